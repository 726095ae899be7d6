/*
 * Declares what an export-options host supplies beyond ToolbarHost: setters for declarations and
 * schema captions, getters for HTML, MathML, declaration and selection text, and clearing or
 * deleting the selection.
 */
package VelbeLix.editor;

public interface ExportOptionsHost extends ToolbarHost {
	void setDeclaration(String mimeType, String declaration);
	void setSchemaTypes(String caption, String verticalAlign, String okButton);

    String getHtmlApplet(boolean useLatin);
    String getHtmlImage(boolean useLatin);
    String getMathML(boolean useLatin);
    String getMathPlayerDeclaration(boolean replaceLastAttribute);
    String getMozillaDeclaration(boolean useLatin);
    String getSelectionText();

    void clearSelection();
	void deleteSelection();
}
