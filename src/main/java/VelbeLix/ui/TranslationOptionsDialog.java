/*
 * Edits translation preferences in three panels: where errors go, which MathML namespace
 * declaration and prefix to use with which symbol encoding, and WebTeX handling with a macro file.
 * The base constructor calls buildLayout, loadSettings and saveState in that order, so controls
 * exist before preferences fill them and the first snapshot reflects loaded values. Checkbox and
 * choice changes pass through itemStateChanged, which keeps the two error checkboxes opposite and
 * re-runs updatePrefixControls, which can force the prefix and add or drop the entity-name symbol
 * item. applyOptions copies the controls into the converter and the ConversionOptions fields, and
 * validateInput guards it on OK and Apply.
 */
package VelbeLix.ui;

import VelbeLix.Publisher;
import VelbeLix.color.HelpViewer;
import VelbeLix.operators.Fonts;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

/**
 * Class to display translation preferences.
 */
public class TranslationOptionsDialog extends OptionsDialog
     implements ItemListener, TextListener {

  // Error output controls
  private Checkbox errorFileCheckbox;
  /**
   * Enabled only while HTML error output is off; updateErrorOutputControls toggles it together
   * with the browse button.
   */
  private TextField errorFileField;
  private Button errorFileBrowseButton;
  private Checkbox htmlErrorsCheckbox;

  /**
   * Kept as a field so updatePrefixControls can grey it out when namespace index 0 is selected.
   */
  private Label prefixLabel;

  // Namespace and symbol representation
  private Choice namespaceChoice;
  /**
   * Must be non-empty, per validateInput, whenever a namespace other than index 0 is chosen.
   */
  private TextField prefixField;
  /**
   * Item positions shift: for namespace indexes 1 and 5 the entity-name item is removed, so index
   * 0 then means Numerical references, and the index given to the converter counts from the items
   * actually present.
   */
  private Choice symbolChoice;

  // WebTeX settings
  private TextField macroFileField;
  private Checkbox webTeXCheckbox;

  private FileDialog errorFileDialog;
  private FileDialog macroFileDialog;

  /**
   * Snapshot of every control for Cancel; without initializers, values stored by saveState during
   * the superclass constructor survive this class's field initialization.
   */
  boolean savedErrorToFile;           // Errors to file (instead of HTML)
  boolean savedErrorToHtml;           // Errors to HTML (instead of file)
  boolean savedWebTeX;                // Translate WebTeX in applets?
  String savedErrorFilename;          // Error output file name
  String savedPrefix;                 // Namespace prefix
  String savedMacroFile;              // Local macro file
  /**
   * Holds the item text, not its index, because the symbol list can lose or regain its first item
   * between save and restore.
   */
  String savedSymbolMode;             // Symbol translation encoding
  int savedNamespaceIndex;            // Translation namespace declaration


  /**
   * Public constructor for translation options.
   */
  public TranslationOptionsDialog (Frame parent, Publisher publisher) {
    // The superclass has already built and loaded the controls and taken the first snapshot before
    // this line runs.
    super(parent, publisher);
    setTitle("Translation Options");
  }


  /**
   * Build layout for translation options dialog.
   */
  protected void buildLayout()
  {
    setLayout (new GridBagLayout ());
    GridBagConstraints constraints = new GridBagConstraints();

    //Panel 1: Error output
    Panel errorPanel = new Panel();
    errorPanel.setLayout (new GridBagLayout());
    errorPanel.setBackground(Fonts.menuBackground);

    constraints.insets = new Insets (3, 3, 3, 3);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.anchor = GridBagConstraints.WEST;
    htmlErrorsCheckbox = new Checkbox("Send error output to HTML");
    errorPanel.add(htmlErrorsCheckbox, constraints);

    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    constraints.gridwidth = 1;
    constraints.anchor = GridBagConstraints.WEST;
    errorFileCheckbox = new Checkbox("Send error output to file:");
    errorPanel.add(errorFileCheckbox, constraints);

    constraints.weightx = 0;
    constraints.weighty = 0;
    constraints.anchor = GridBagConstraints.WEST;
    // The text field spans two columns, leaving the browse button as the final cell of the row.
    constraints.gridwidth = 2;
    errorFileField = new TextField(40);
    errorPanel.add(errorFileField, constraints);

    constraints.gridwidth = GridBagConstraints.REMAINDER;
    errorFileBrowseButton = new Button("...");
    errorPanel.add(errorFileBrowseButton, constraints);
    errorFileBrowseButton.addActionListener(
       new ActionListener() {
          public void actionPerformed (ActionEvent e) {
             PublisherFrame.browseForFile(errorFileDialog, errorFileField);
          }
       } );

    // Panel 2: MathML output
    Panel mathmlPanel = new Panel();
    mathmlPanel.setLayout (new GridBagLayout());
    mathmlPanel.setBackground(Fonts.menuBackground);

    constraints.gridwidth = 1;
    constraints.weightx = 0;
    constraints.weighty = 1.0;
    constraints.anchor = GridBagConstraints.WEST;
    namespaceChoice = new Choice();
    mathmlPanel.add(namespaceChoice, constraints);
    // Item order is the index contract: updatePrefixControls tests 0, 1, 4 and 5, and applyOptions
    // passes the selected index straight to setHeaderDeclaration.
    namespaceChoice.addItem ("No namespace prefix");
    namespaceChoice.addItem ("Mozilla namespace declaration");
    namespaceChoice.addItem ("Viewer Control namespace declaration");
    namespaceChoice.addItem ("MathPlayer namespace declaration");
    namespaceChoice.addItem ("Techexplorer namespace declaration");
    namespaceChoice.addItem ("Math Stylesheet namespace declaration");

    constraints.weightx = 1.0;
    constraints.anchor = GridBagConstraints.EAST;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    prefixLabel = new Label("Use namespace prefix:", Label.RIGHT);
    mathmlPanel.add(prefixLabel, constraints);

    constraints.weightx = 0;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.fill = GridBagConstraints.NONE;
    prefixField = new TextField(3);
    mathmlPanel.add(prefixField, constraints);

    // add items for symbol choices
    Container symbolPanel = new Panel();
    Label symbolLabel = new Label("Export symbols as:");
    symbolPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    symbolPanel.add(symbolLabel);
    symbolChoice = new Choice();
    // This label must match the literal in updatePrefixControls, which finds, removes and
    // re-inserts the item by its text.
    symbolChoice.addItem ("MathML entity names");
    symbolChoice.addItem ("Numerical references");
    symbolChoice.addItem ("Unicode characters");
    symbolPanel.add(symbolChoice);

    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    mathmlPanel.add(symbolPanel, constraints);

    // Panel 3: TeX to MathML translation
    Panel webTeXPanel = new Panel();
    webTeXPanel.setLayout (new GridBagLayout());
    webTeXPanel.setBackground(Fonts.menuBackground);

    constraints.fill = GridBagConstraints.NONE;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.anchor = GridBagConstraints.WEST;
    webTeXCheckbox = new Checkbox("Translate WebTeX to MathML in applets");
    webTeXPanel.add (webTeXCheckbox, constraints);

    constraints.gridwidth = 1;
    webTeXPanel.add (new Label ("Local macro file for WebTeX:"), constraints);

    constraints.gridwidth = 2;
    macroFileField = new TextField(40);
    webTeXPanel.add(macroFileField, constraints);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    Button macroBrowseButton = new Button("...");
    webTeXPanel.add (macroBrowseButton, constraints);
    macroBrowseButton.addActionListener(
       new ActionListener () {
         public void actionPerformed(ActionEvent e) {
           PublisherFrame.browseForFile(macroFileDialog, macroFileField);
         }
       } );

    // Assemble the button panel
    buttonPanel.setLayout(new GridBagLayout());
    buttonPanel.add(okButton, constraints);
    buttonPanel.add(applyButton, constraints);
    buttonPanel.add(cancelButton, constraints);
    buttonPanel.add(helpButton, constraints);


    // Arrange all the panels
    buttonPanel.setLayout(new GridBagLayout());
    buttonPanel.setBackground(Fonts.menuFace);
    constraints.insets = new Insets (2, 3, 2, 3);
    constraints.weightx = 0;
    constraints.weighty = 0;
    constraints.gridwidth = 1;

    constraints.anchor = GridBagConstraints.CENTER;
    buttonPanel.add(okButton, constraints);
    buttonPanel.add(applyButton, constraints);
    buttonPanel.add(cancelButton, constraints);

    constraints.anchor = GridBagConstraints.EAST;
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    buttonPanel.add(helpButton, constraints);

    constraints.insets = new Insets (0, 0, 1, 0);
    constraints.anchor = GridBagConstraints.WEST;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.weightx = 0.0;
    constraints.weighty = 0.0;
    // The three option panels stack full width with no weight; the button panel added afterwards
    // with weight 1 takes any extra space.
    add(errorPanel, constraints);
    add(mathmlPanel, constraints);
    add(webTeXPanel, constraints);
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    add(buttonPanel, constraints);

    // Create the file dialogs
    errorFileDialog = createFileDialog("Save Errors in...", FileDialog.SAVE);
    macroFileDialog = createFileDialog("Select Local Macro file:", FileDialog.LOAD);

    errorFileField.addTextListener(this);
    prefixField.addTextListener(this);
    macroFileField.addTextListener(this);

    // Item listeners are attached before loadSettings runs; programmatic Checkbox.setState and
    // Choice.select do not fire ItemEvents, so loading and restoring do not re-enter
    // itemStateChanged.
    errorFileCheckbox.addItemListener(this);
    htmlErrorsCheckbox.addItemListener(this);
    namespaceChoice.addItemListener(this);
    symbolChoice.addItemListener(this);
    webTeXCheckbox.addItemListener(this);
  }


  /**
   * Load current publisher settings.
   */
  protected void loadSettings() {
    // updateErrorOutputControls must follow the checkbox load so the file checkbox, field and
    // button match it; loadCheckbox treats any stored value but "false" as checked.
    loadTextField(errorFileField, "errors", "");
    loadCheckbox(htmlErrorsCheckbox, "htmlerrors", "true");
    updateErrorOutputControls();

    // The prefix is loaded before the namespace so updatePrefixControls can overwrite it with mml:
    // for index 4, and the symbol index is applied after the entity item may have been removed.
    loadTextField(prefixField, "prefix", "m:");
    loadChoiceByIndex(namespaceChoice, "namespace", 2);
    updatePrefixControls();
    loadChoiceByIndex(symbolChoice, "unicode", 0);

    loadCheckbox(webTeXCheckbox, "domathml", "true");
    loadTextField(macroFileField, "lmacro", "");
  }


  /**
   * Apply values to publisher settings.
   */
  public void applyOptions (ConversionOptions options,
                            Converter converter) {
    converter.setHtmlErrors (htmlErrorsCheckbox.getState());
    // The error filename is kept only when HTML output is off and the field is non-empty.
    // Otherwise options.errors becomes null.
    if (!htmlErrorsCheckbox.getState() && errorFileField.getText() != null &&
        errorFileField.getText().length() > 0)
      options.errors = errorFileField.getText();
    else
      options.errors = null;

    // The prefix reaches the converter only when its header declaration is non-zero; with index 0
    // it is cleared to an empty string whatever the field holds.
    converter.setHeaderDeclaration(namespaceChoice.getSelectedIndex());
    if (converter.getHeaderDeclaration() != 0)
      converter.setPrefix(prefixField.getText());
    else
      converter.setPrefix("");

    converter.setUnicode(symbolChoice.getSelectedIndex());
    converter.setDoMathML(webTeXCheckbox.getState());

    // When getText returns null, options.macroFile keeps its previous value.
    if (macroFileField.getText() != null) {
    if (macroFileField.getText().length() > 0)
      options.macroFile = macroFileField.getText();
    else
      options.macroFile = null;
    }
  }


  public void textValueChanged(TextEvent e) {
    applyButton.setEnabled(true);
  }


  /**
   * Event handler for checkbox and choice changes in the Translation Options dialog box.
   */
  public void itemStateChanged(ItemEvent e) {
    Object source = e.getSource();

    if (source == namespaceChoice)
      updatePrefixControls();
    else if (source == errorFileCheckbox || source == htmlErrorsCheckbox) {
      // Keeps exactly one error target: for example, unchecking the file checkbox turns HTML on,
      // and updateErrorOutputControls then disables the file field and button.
      if (source == errorFileCheckbox)
        htmlErrorsCheckbox.setState(!errorFileCheckbox.getState());
      else
        errorFileCheckbox.setState(!htmlErrorsCheckbox.getState());

      updateErrorOutputControls();
    }

    applyButton.setEnabled(true);
  }


  /**
   * Update the enabled/disabled state of the namespace prefix controls.
   */
  private void updatePrefixControls() {
    int namespace = namespaceChoice.getSelectedIndex();

    if (namespace != 0) {
      prefixLabel.setEnabled(true);
      // Index 4 fixes the prefix, so the field is disabled against edits; saveState then stores
      // mml: as the prefix.
      if (namespace == 4) {
        // force the prefix to mml: for the Techexplorer namespace
        prefixField.setText("mml:");
        prefixField.setEnabled(false);
      }
      else {
        prefixField.setEnabled(true);
      }
    }
    else {
      prefixLabel.setEnabled(false);
      prefixField.setEnabled(false);
    }

    // entity names are not offered for the Mozilla and
    // Math Stylesheet namespaces
    if (namespace == 1 ||
        namespace == 5) {
      // Checking item 0 first makes this idempotent. Example: switching from index 1 to 2 finds
      // Numerical references at 0 and inserts the entity item back; a second call finds it already
      // there and does nothing.
      if (symbolChoice.getItem(0).equals("MathML entity names"))
        symbolChoice.remove("MathML entity names");
    }
    else {
      if (!symbolChoice.getItem(0).equals("MathML entity names"))
        symbolChoice.insert("MathML entity names", 0);
    }
  }


  /**
   * Update controls in the Translation Options dialog for error output.
   */
  private void updateErrorOutputControls() {
    // The HTML checkbox decides; the file checkbox is forced to its opposite so the two never
    // agree, and focus is requested on the file field whenever file output is on, including during
    // loadSettings and restoreState.
    if (!htmlErrorsCheckbox.getState()) {
      errorFileField.setEnabled(true);
      errorFileField.requestFocus();
      errorFileBrowseButton.setEnabled(true);
      errorFileCheckbox.setState(true);
      errorFileCheckbox.setForeground(Color.black);
      htmlErrorsCheckbox.setForeground(Color.gray);
    }
    else {
      errorFileField.setEnabled(false);
      errorFileBrowseButton.setEnabled(false);
      errorFileCheckbox.setState(false);
      errorFileCheckbox.setForeground(Color.gray);
      htmlErrorsCheckbox.setForeground(Color.black);
    }
  }


  /**
   * Save current Translation Options dialog state for Cancel.
   */
  protected void saveState() {
    savedErrorToFile = errorFileCheckbox.getState();
    savedErrorFilename = errorFileField.getText();

    savedErrorToHtml = htmlErrorsCheckbox.getState();
    savedNamespaceIndex = namespaceChoice.getSelectedIndex();
    savedPrefix = prefixField.getText();

    savedSymbolMode = symbolChoice.getSelectedItem();

    savedMacroFile = macroFileField.getText();
    savedWebTeX = webTeXCheckbox.getState();
  }


  /**
   * Restore translation options dialog state saved previously for Cancel.
   */
  protected void restoreState() {
    // Both error checkboxes are restored before updateErrorOutputControls, which then reconciles
    // the file checkbox from the HTML one.
    errorFileCheckbox.setState(savedErrorToFile);
    errorFileField.setText(savedErrorFilename);

    htmlErrorsCheckbox.setState(savedErrorToHtml);
    namespaceChoice.select(savedNamespaceIndex);
    prefixField.setText(savedPrefix);

    macroFileField.setText(savedMacroFile);
    webTeXCheckbox.setState(savedWebTeX);

    // updatePrefixControls must run after the namespace is restored, since it decides the enabled
    // state, any forced prefix and whether the entity item exists.
    updateErrorOutputControls();
    updatePrefixControls();
    // Selected after the entity item is put back or taken out, since inserting it selects item 0.
    symbolChoice.select(savedSymbolMode);
  }


  /**
   * Show help for the translation preferences.
   */
  protected void showHelp() {
    new HelpViewer(parentFrame, this, "PublisherTranslatorOptions");
  }


  /**
   * Check user input in this options dialog box.
   */
  protected boolean validateInput() {
    String prefix = prefixField.getText();

    // Any namespace above index 0 needs a prefix, so an empty one fails; with index 4 the field
    // was forced to mml:, so this check passes.
    if (namespaceChoice.getSelectedIndex() > 0 &&
       prefix.length() == 0) {
      prefixField.selectAll();
      // onOk and onApply call requestFocus on invalidField when validation fails, so it must be
      // set before returning false.
      invalidField = prefixField;
      showInvalidInputError("namespace prefix");
      return false;
    }

    else if (!htmlErrorsCheckbox.getState() &&
       (errorFileField.getText() == null ||
        errorFileField.getText().length() == 0)) {
      // An error file name is required only while HTML error output is off, the same condition
      // applyOptions uses to keep it.
      errorFileField.selectAll();
      invalidField = errorFileField;
      showInvalidInputError("error output filename");
      return false;
    }

    // Returning true lets onOk or onApply go on to applyPublisherSettings.
    return true;    // validation passed
  }

}
