package VelbeLix.editor;

public interface EditorView {
		public void undoEdit();
		public void redoEdit();
    	public void cutSelection();
    	public void copySelection();
	    public void pasteClipboard();
   		public void selectAllContent();
   		public void clearContent();
   		public void refreshView();

    	/**
    	 * Interface methods are implicitly public, so these match the rest.
    	 */
    	void insertText(String text);
    	boolean isModified();
}
