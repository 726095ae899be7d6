package VelbeLix.editor;

/**
 * The applet export options of the editor: set them, and report each in either a default or
 * non-default form.
 */
public interface MenuCallbacks extends ToolbarHost {

    public void setFontOptions(int pointSize, String codebase, String background, String foreground);

    public int getPointSize(boolean defaultCommand);

    public String getCodebase(boolean defaultCommand);

    public String getBackgroundColorName(boolean defaultCommand);

    public String getForegroundColorName(boolean defaultCommand);

    public void copyAppletTag();

    public void saveAsApplet();

}
