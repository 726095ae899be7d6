package VelbeLix.editor;

/**
 * 工具状态的接口: the MathML export options of the editor.
 */
public interface ToolState extends ToolbarHost {
    //~ Methods ----------------------------------------------------------------------------------------------------------

    void setMarkupOptions(int markupType, int encoding, boolean stripWhitespace, boolean useDecl, boolean usePrefix,
           String prefix, boolean setClipboard);

    /**
     * The boolean argument asks for the default value instead of the current one.
     */
    int getMarkupType(boolean flag);

    int getEncoding(boolean flag);

    boolean isStripWhitespace(boolean flag);

    boolean isUseDecl(boolean flag);

    boolean isUsePrefix(boolean flag);

    String getPrefix(boolean flag);

    boolean isSetClipboard(boolean flag);

    void copyMathMl();

    void saveAsMathMl();
}
