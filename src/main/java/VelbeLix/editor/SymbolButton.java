/*
 * A fixed 45x40 palette button that renders one entity glyph in 36-point Times into an image once,
 * at construction. On release it sends the entity reference to the editor panel as an insert
 * command. The element type given at construction selects command 205, 206 or 207. Borders for the
 * pressed and hovered states are drawn directly through getGraphics, outside paint.
 */
package VelbeLix.editor;

import VelbeLix.glyph.GlyphInfo;
import VelbeLix.glyph.GlyphRenderer;
import VelbeLix.editor2.MathEditorPanel;
import VelbeLix.operators.CharBoxFactory;
import VelbeLix.operators.EntityTable;
import VelbeLix.operators.MenuListener;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * A button in the quick symbol palette.
 */

public class SymbolButton extends Canvas implements MenuListener,
      MouseListener {

   private MathEditorPanel owner;
   private String symbol = "";
   private GlyphInfo glyph = null;
   private int command = -1;
   private Image image;
   private static int width = 45;
   private static int height = 40;
   private int glyphWidth;
   private int glyphHeight;
   private int imageX = 0, imageY = 0;
   private boolean pressed = false, hovered = false;

   /**
    * Initializes the button.
    *
    * @param o the panel receiving the symbol
    * @param s the entity name of the symbol to display on the button
    * @param type the element type of the symbol: MI, MN or another for an operator
    */
   public SymbolButton(MathEditorPanel o, String s, String type) {
      owner = o;
      symbol = s;
      // The comparison is case-sensitive here, so "mi" falls through to the operator command 207.
      if (type.equals("MI")) {
         command = 205;
      } else if (type.equals("MN")) {
         command = 206;
      } else {
         command = 207;
      }

      char codept = EntityTable.toChar(symbol);
      glyph = CharBoxFactory.createGlyph(codept);
      glyph.setFont(new Font("Times", Font.PLAIN, 36), owner.getOwnerWindow());
      image = GlyphRenderer.renderGlyph(glyph, Color.black,
                                              MenuButton.backgroundColor,
                                              owner.getOwnerWindow());
      // center the image on the button
      glyphWidth = glyph.getMetrics().width;
      glyphHeight = glyph.getMetrics().height;
      // Example: a glyph 25 wide and 30 tall gives imageX (45 - 25) / 2 = 10 and imageY (40 - 30)
      // / 2 = 5.
      imageX = (width - glyphWidth) / 2;
      imageY = (height - glyphHeight) / 2;
      setSize(width, height);
      this.addMouseListener(this);
   }

   public void paint(Graphics g) {
      if (image == null) {
         return;
      }
      g.setColor(MenuButton.backgroundColor);
      g.fillRect(0, 0, width, height);
      g.drawImage(image, imageX, imageY, this);
      drawState();
   }

   /**
    * Draws nothing when the button is neither pressed nor hovered; callers erase old borders with
    * drawRaised.
    */
   public void drawState() {
      Graphics g = getGraphics();
      if (pressed) {
         g.setColor(MenuButton.shadowColor);
         g.drawLine(0, 0, width, 0);
         g.drawLine(1, 1, width - 1, 1);
         g.drawLine(0, 0, 0, height);
         g.drawLine(1, 1, 1, height - 1);
         g.setColor(MenuButton.highlightColor);
         g.drawLine(0, height, width, height);
         g.drawLine(1, height - 1, width - 1, height - 1);
         g.drawLine(width, 0, width, height);
         g.drawLine(width - 1, 1, width - 1, height - 1);
      } else if (hovered) {
         g.setColor(MenuButton.highlightColor);
         g.drawLine(0, 0, width, 0);
         g.drawLine(0, 0, 0, height);
         g.setColor(MenuButton.shadowColor);
         g.drawLine(0, height, width, height);
         g.drawLine(1, height - 1, width - 1, height - 1);
         g.drawLine(width, 0, width, height);
         g.drawLine(width - 1, 1, width - 1, height - 1);
      }
   }

   /**
    * Erases both border styles by redrawing every border line in the background color.
    */
   public void drawRaised() {
      Graphics g = getGraphics();
      if (g == null) {
         return;
      }
      g.setColor(MenuButton.backgroundColor);
      g.drawLine(0, 0, width, 0);
      g.drawLine(1, 1, width - 1, 1);
      g.drawLine(0, 0, 0, height);
      g.drawLine(1, 1, 1, height - 1);
      g.drawLine(0, height, width, height);
      g.drawLine(1, height - 1, width - 1, height - 1);
      g.drawLine(width, 0, width, height);
      g.drawLine(width - 1, 1, width - 1, height - 1);
   }

   public void mousePressed(MouseEvent e) {
      pressed = true;
      drawRaised();
      paint(getGraphics());
   }

   /**
    * Every release sends the reference, wherever the pointer ends, and then focus returns to the
    * editor.
    */
   public void mouseReleased(MouseEvent e) {
      pressed = false;
      paint(getGraphics());
      owner.dispatchCommand(command, "&" + symbol + ";");
      owner.focusEditor();
   }

   public void mouseEntered(MouseEvent e) {
      hovered = true;
      drawState();
      if (glyph != null) {
         owner.setStatusMessage("&" + symbol + ";");
      }
   }

   /**
    * drawState draws nothing here because hovered is false, so drawRaised does the erasing.
    */
   public void mouseExited(MouseEvent e) {
      hovered = false;
      drawState();
      drawRaised();
      owner.setStatusMessage("");
   }

   public void mouseClicked(MouseEvent e) {
   }
}
