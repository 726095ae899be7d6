/*
 * A non-resizable dialog holding a grid of SymbolButtons, seven per row, all sending to the same
 * editor panel. Closing the window only hides it, so the same dialog and its buttons can be shown
 * again. The two constructors accept either a Frame or a Dialog as owner.
 */
package VelbeLix.editor;

import VelbeLix.color.AppInfo;
import VelbeLix.editor2.MathEditorPanel;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Displays a list of symbols for the user to insert into the document.
 */

public class SymbolPaletteDialog extends Dialog {
   private MathEditorPanel owner;
   private Panel palette;

   public SymbolPaletteDialog(MathEditorPanel panel, Frame parent) {
      super(parent, AppInfo.getProductName() + " Symbol Palette");
      owner = panel;
      buildPalette();
   }

   public SymbolPaletteDialog(MathEditorPanel panel, Dialog parent) {
      super(parent, AppInfo.getProductName() + " Symbol Palette");
      owner = panel;
      buildPalette();
   }

   private void buildPalette() {
      palette = new Panel();
      // Zero rows lets the grid grow as needed; the 28 symbols below fill 4 rows of 7.
      palette.setLayout(new GridLayout(0, 7));
      addSymbol("alpha", "MI");
      addSymbol("beta", "MI");
      addSymbol("gamma", "MI");
      addSymbol("delta", "MI");
      addSymbol("epsi", "MI");
      addSymbol("eta", "MI");
      addSymbol("lambda", "MI");
      addSymbol("rho", "MI");
      addSymbol("theta", "MI");
      addSymbol("phi", "MI");
      addSymbol("psi", "MI");
      addSymbol("omega", "MI");
      addSymbol("Omega", "MI");
      addSymbol("pi", "MI");
      addSymbol("empty", "MI");
      addSymbol("infin", "MI");
      addSymbol("plus", "MO");
      addSymbol("minus", "MO");
      addSymbol("times", "MO");
      addSymbol("divide", "MO");
      addSymbol("lt", "MO");
      addSymbol("gt", "MO");
      addSymbol("le", "MO");
      addSymbol("ge", "MO");
      addSymbol("cup", "MO");
      addSymbol("cap", "MO");
      addSymbol("sub", "MO");
      addSymbol("sube", "MO");
      // "Center" places the grid in the dialog's default BorderLayout.
      add(palette, "Center");
      setResizable(false);
      this.addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
               // hide keeps the dialog and its rendered buttons alive for reuse.
               hide();
         }
      });
   }

   private void addSymbol(String symbol, String type) {
      SymbolButton b = new SymbolButton(owner, symbol, type);
      palette.add(b);
   }

}
