package VelbeLix.editor;

/**
 * 工具状态的接口.
 */
public interface ToolState extends MainFrame {
    //~ Methods ----------------------------------------------------------------------------------------------------------

    void setToolState(int undoCount, int redoCount, boolean deleteEnabled, boolean cutEnabled, boolean editable,
           String mode, boolean saveEnabled);

    /**
     * The boolean argument is passed through to implementations; its meaning is not fixed here.
     */
    int getUndoCount(boolean flag);

    int getRedoCount(boolean flag);

    boolean isDeleteEnabled(boolean flag);

    boolean isCutEnabled(boolean flag);

    boolean isEditable(boolean flag);

    String getMode(boolean flag);

    boolean isSaveEnabled(boolean flag);

    /**
     * Switches the entry mode reported by getMode.
     */
    void toggleEntryMode();

    void updateState();
}
