package VelbeLix.editor;

import VelbeLix.editor2.MathEditorPanel;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * Operations a toolbar needs from the editor it drives. Several take flags for whether layout
 * should be recalculated.
 */
public interface ToolbarHost {
   public void applyCommand(String symbol, String name);

   public String getContent();
   public String getSelection(boolean textField);
   public String getSource(boolean textField);
   public void setOption(int option, boolean recalculate,
                      boolean resetCaret);
   public int getAlignment(boolean align);
   public boolean updateLayout(boolean recalculate);
   public boolean updateCaret(boolean recalculate);
   public Color getForegroundColor();
   public Color getHighlightColor();
   public Rectangle getBounds();
   public MathEditorPanel getOwnerFrame();
}
