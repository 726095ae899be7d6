package VelbeLix.editor;

import VelbeLix.editor2.MathEditorPanel;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * Operations a toolbar and the option dialogs need from the editor frame. The boolean getters
 * return the default value when their flag is set.
 */
public interface ToolbarHost {
   public void setSymbolPair(String symbol, String name);

   public String getSymbolName();
   public String getToolbarName(boolean defaultValues);
   public String getToolbarFile(boolean defaultValues);
   public void setSpacingOptions(int spacebar, boolean autoStretchy,
                      boolean autoItalics);
   public int getSpacebar(boolean defaultValues);
   public boolean isAutoStretchy(boolean defaultValues);
   public boolean isAutoItalics(boolean defaultValues);
   public Color getEditorBackground();
   public Color getEditorForeground();
   public Rectangle getBounds();
   public MathEditorPanel getEditorPanel();
}
