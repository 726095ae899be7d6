package VelbeLix.editor;

import java.awt.Component;
import java.awt.Font;

/**
 Pop-up menu of the editor.
 */

public interface ContextMenu {
		/**
		 * Action methods take no arguments, so implementations act on state they already hold,
		 * such as that set through setSelectionState.
		 */
		public void insertRowAbove();
		public void insertRowBelow();
		public void insertColumnLeft();
    	public void insertColumnRight();
	    public void setCellName(String name);
   		public void deleteRow();
   		public void deleteColumn();
   		public void deleteCell();
    	public void mergeCells();
    	public void splitCell();
    	public void clearCell();
    	public void selectCell();

    	public void setSelectionState(SelectionState parent_state);
    	public void updateEquationItems(boolean forEquation, String mEquation, String nEquation);
    	public void setMenuFont(Font font);
    	public void show(Component c, int x, int y);
}
