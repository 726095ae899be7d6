package VelbeLix.ui;

import VelbeLix.Publisher;
import VelbeLix.color.AlertDialog;
import VelbeLix.locale.LocaleStrings;
import VelbeLix.operators.Fonts;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Base class for common behavior in publisher option dialog boxes.
 */
public abstract class OptionsDialog extends Dialog
    implements ActionListener, KeyListener {

  protected Publisher publisher;
  protected Frame parentFrame;

  /**
   * Base-class field initializers run before the constructor body. The buttons therefore already
   * exist when a subclass's buildLayout adds them to buttonPanel.
   */
  protected Panel buttonPanel = new Panel();
  protected Button okButton = new Button(LocaleStrings.getOkLabel());
  protected Button applyButton = new Button(LocaleStrings.getApplyLabel());
  protected Button cancelButton = new Button(LocaleStrings.getCancelLabel());
  protected Button helpButton = new Button(LocaleStrings.getHelpLabel());
  protected boolean inputValid = false;
  protected TextField invalidField;


  /**
   * Public constructor for class members.
   */
  public OptionsDialog (Frame parent, Publisher publisher) {
    // The order matters. Controls must exist before loadSettings fills them, and saveState must
    // capture the loaded values so an immediate Cancel restores them. pack follows so the size
    // fits the finished layout.
    super(parent);
    parentFrame = parent;
    this.publisher = publisher;
    setBackground(Fonts.menuFace);
    setFont(Fonts.cjkFont);

    buildLayout();
    loadSettings();
    saveState();

    pack();
    setResizable(false);

    // Closing the window behaves exactly like Cancel.
    addWindowListener(new WindowAdapter() {
       public void windowClosing (WindowEvent e) {
         onCancel();
       }
    } );

    addListeners();
  }


  /**
   * Check user input in this options dialog box.
   */
  protected abstract boolean validateInput();


  /**
   * Build layout for the dialog box.
   */
  protected abstract void buildLayout();


  /**
   * Load the current publisher settings.
   */
  protected abstract void loadSettings();


  /**
   * Save the dialog state in case the user changes values and hits Cancel.
   */
  protected abstract void saveState();


  /**
   * Restore dialog state in case the user changes values and hits Cancel.
   */
  protected abstract void restoreState();


  /**
   * Trigger help for this dialog box.
   */
  protected abstract void showHelp();


  /**
   * Apply options to the publisher settings.
   */
  public abstract void applyOptions (ConversionOptions options, Converter converter);


  /**
   * Apply the dialog box state to the publisher settings.
   */
  protected void applyPublisherSettings()
  {
    Converter converter = publisher.getConverter();
    applyOptions(publisher.getOptions(), converter);
    // Re-saving after apply means a later Cancel returns to the applied values, not to those shown
    // when the dialog opened.
    saveState();
  }


  /**
   * Return a new file dialog box for the given mode (LOAD or SAVE).
   */
  protected FileDialog createFileDialog (String prompt, int mode)
  {
    FileDialog dialog = new FileDialog (parentFrame, prompt, mode);
    dialog.setFile("");
    dialog.setDirectory(PublisherFrame.currentDir);
    return dialog;
  }


  /**
   * Load text field with stored value, or with default value if not set.
   */
  protected void loadTextField (TextField field, String prefName,
                                String defaultVal) {
    // Stored preferences are cast to String; any other value type throws ClassCastException.
    String value = (String) PublisherFrame.preferences.get(prefName);
    if (value == null)
      value = defaultVal;
    field.setText(value);
  }


  /**
   * Load a choice widget by checking for names matching the stored value.
   */
  protected void loadChoiceByName (Choice choice, String prefName,
                                   String defaultVal) {
    String value = (String) PublisherFrame.preferences.get(prefName);
    if (value == null)
      value = defaultVal;
    choice.select(value);
  }


  /**
   * Load a choice widget by selecting an index indicated by the stored value.
   */
  protected void loadChoiceByIndex (Choice choice, String prefName,
                                    int defaultIndex) {
    int index = defaultIndex;
    String value = (String) PublisherFrame.preferences.get(prefName);
    // An unparseable value keeps the default index. An index outside the list still makes
    // Choice.select throw IllegalArgumentException.
    if (value != null) {
      try {
        index = Integer.parseInt(value);
      }
      catch (Exception e) {}
    }
    choice.select(index);
  }


  /**
   * Load checkbox with boolean state as stored, or with default value.
   */
  protected void loadCheckbox (Checkbox checkbox, String prefName,
                               String defaultVal) {
    String value = (String) PublisherFrame.preferences.get(prefName);
    if (value == null)
      value = defaultVal;
    // Only the exact text "false" unchecks the box. "False", "no" or an empty string all leave it
    // checked.
    if (value.equals("false"))
      checkbox.setState (false);
    else
      checkbox.setState (true);
  }


  /**
   * Load last user-selected directory from preferences.
   */
  protected void loadDirectory (FileDialog fileDialog, String prefDirName) {
    String lastDir = (String) PublisherFrame.preferences.get(prefDirName);
    if (lastDir != null)
      fileDialog.setDirectory(lastDir);
  }


  /**
   * Show an error dialog for invalid input on this options dialog.
   */
  protected void showInvalidInputError(String fieldName)
  {
    String msg = "The input value for " + fieldName +
       " is invalid, please check again.";

    // With no parent frame nothing is shown, but validation still fails and focus still moves to
    // the invalid field.
    if (parentFrame != null) {
      new AlertDialog(parentFrame,
        LocaleStrings.localizeLabel("Error"), msg).show();
    }
  }


  /**
   * Set up user action listeners for this dialog.
   */
  protected void addListeners()
  {
    okButton.addActionListener(this);
    applyButton.addActionListener(this);
    cancelButton.addActionListener(this);
    helpButton.addActionListener(this);

    okButton.addKeyListener(this);
    applyButton.addKeyListener(this);
    cancelButton.addKeyListener(this);
    helpButton.addKeyListener(this);
  }


  /**
   * Handler for button clicks for an options dialog box.
   */
  public void actionPerformed (ActionEvent e) {
    Object source = e.getSource();

    if (source == okButton)
      onOk();
    else if (source == helpButton)
      showHelp();
    else if (source == applyButton)
      onApply();
    else if (source == cancelButton)
      onCancel();
  }


  /**
   * Key handler for Enter on the buttons of an options dialog box.
   */
  public void keyPressed(KeyEvent e) {
    // Enter on a focused button does the same as clicking it.
    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
      if (e.getSource() == okButton)
        onOk();
      else if (e.getSource() == applyButton)
        onApply();
      else if (e.getSource() == cancelButton)
        onCancel();
      else if (e.getSource() == helpButton)
        showHelp();
    }
  }


  public void keyReleased (KeyEvent e) {};
  public void keyTyped (KeyEvent e) {};

  /**
   * Apply changes in the dialog box to the preferences and exit.
   */
  protected void onOk() {
    // A false result requires validateInput to have set invalidField, otherwise the requestFocus
    // below throws NullPointerException.
    inputValid = validateInput();
    if (inputValid) {
      applyPublisherSettings();
      hide();
    }
    else {
      invalidField.requestFocus();
    }
  }


  /**
   * Restore the previous settings if the user hits Cancel.
   */
  protected void onCancel() {
    // The dialog is hidden first, then the controls are reset to the last saved snapshot.
    hide();
    restoreState();
  }


  /**
   * Apply changes in the dialog box to the preferences.
   */
  protected void onApply() {
    inputValid = validateInput();
    if (inputValid) {
      applyPublisherSettings();
      // Apply stays disabled until the next edit re-enables it through a subclass listener.
      applyButton.setEnabled(false);
      okButton.requestFocus();
    }
    else {
      invalidField.requestFocus();
    }
  }


  /**
   * Disable the apply button for the dialog (generally on open).
   */
  public void disableApplyButton() {
    applyButton.setEnabled(false);
 }
}
