package VelbeLix.editor;

/**
 * Callback set for a menu owner: run a command and report the selected index, title, label and
 * help text, each in either a default or non-default form.
 */
public interface MenuCallbacks extends ToolbarHost {

    public void runCommand(int commandId, String title, String keyword, String parameter);

    public int getSelectedIndex(boolean defaultCommand);

    public String getTitle(boolean defaultCommand);

    public String getLabel(boolean defaultCommand);

    public String getHelpText(boolean defaultCommand);

    public void onOpen();

    public void onClose();

}
