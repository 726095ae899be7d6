package VelbeLix.editor;

import java.awt.Component;
import java.awt.Font;

/**
 Pop-up menu of the editor.
 */

public interface ContextMenu {
		/**
		 * Action methods take no arguments, so implementations act on state they already hold,
		 * such as that set through updateMenuState.
		 */
		public void disableEditPaste();
		public void enableEditPaste();
		public void disableFileSave();
    	public void enableFileSave();
	    public void setFileSaveLabel(String name);
   		public void disableEditUndo();
   		public void enableEditUndo();
   		public void disableEditCut();
    	public void enableEditCut();
    	public void disableEditCopy();
    	public void enableEditCopy();
    	public void disableCopyMenuItems();

    	public void updateMenuState(SelectionState parent_state);
    	public void updateItemsForNodeType(boolean forEquation, String mEquation, String nEquation);
    	public void buildMenus(Font font);
    	public void show(Component c, int x, int y);
}
