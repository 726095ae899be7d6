/*
 * Declares callbacks an editor view provides for undo state, paste and menu enabling, the status
 * bar, repainting, save and modification queries.
 */
package VelbeLix.editor;

public interface EditorView {
		public void updateUndoState();
		public void resetUndoState();
    	public void enablePaste();
    	public void disablePaste();
	    public void disableMenus();
   		public void enableMenus();
   		public void updateStatusBar();
   		public void refreshView();

    	void onSaveHook(String text);
    	boolean isStyleFlagSet();
    	boolean isModified();
}
