/*
 * Lets the user pick a directory and a base filename for saved images, prefilled from the
 * preferences entries "usersimgdir" and "imgname". The base constructor runs buildLayout,
 * loadSettings and saveState in that order, so the fields exist before they are filled and the
 * first snapshot holds the loaded text. On OK or Apply, applyOptions hands each non-empty field to
 * the converter and saveState takes a new snapshot; Cancel or closing the window writes that
 * snapshot back. Editing either field re-enables Apply.
 */
package VelbeLix.ui;

import VelbeLix.Publisher;
import VelbeLix.color.HelpViewer;
import VelbeLix.operators.Fonts;

import java.awt.Button;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

/**
 * Class for the image options dialog box
 */
public class ImageOptionsDialog extends OptionsDialog
     implements TextListener {

  // Form controls for output image settings
  private TextField imageDirField;
  private TextField baseNameField;
  /**
   * Created at the end of buildLayout; the browse button's listener reads this field only when
   * clicked, so it is set by then.
   */
  private FileDialog imageDirDialog;

  /**
   * Snapshot written by saveState and read by restoreState. These fields have no initializer, so
   * the values saveState writes during the superclass constructor are not reset when this class's
   * own field initialization runs.
   */
  private String savedImageDir;
  private String savedBaseName;


  /**
   * Constructor for image options dialog.
   */
  public ImageOptionsDialog(Frame parent, Publisher publisher) {
    // By the time this runs, the superclass has already built, loaded and packed the dialog, so
    // the title is applied last.
    super(parent, publisher);
    setTitle("Image Options");
  }


  /**
   * Build layout for the dialog box.
   */
  protected void buildLayout()
  {
    setLayout (new GridBagLayout ());
    GridBagConstraints constraints = new GridBagConstraints();

    //Panel 1: Image Output
    Panel imagePanel = new Panel();
    imagePanel.setLayout (new GridBagLayout());
    imagePanel.setBackground(Fonts.menuBackground);

    constraints.insets = new Insets (6, 3, 3, 3);
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    constraints.gridwidth = 1;
    constraints.anchor = GridBagConstraints.WEST;
    imagePanel.add(
          new Label ("Save images in directory:"), constraints);

    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    constraints.anchor = GridBagConstraints.WEST;
    imageDirField = new TextField(30);
    imagePanel.add(imageDirField, constraints);
    // Switching to REMAINDER after the text field makes the browse button the last cell of the
    // first row.
    constraints.gridwidth = GridBagConstraints.REMAINDER;

    Button dirBrowseButton = new Button("...");
    imagePanel.add(dirBrowseButton, constraints);
    dirBrowseButton.addActionListener(
        new ActionListener () {
          public void actionPerformed(ActionEvent e) {
            PublisherFrame.browseForDirectory(imageDirDialog, imageDirField);
          }
        } );

    // Message for base name
    constraints.gridwidth = 1;
    constraints.insets = new Insets (3, 3, 6, 3);
    constraints.anchor = GridBagConstraints.WEST;
    imagePanel.add(new Label ("Base filename for images:"), constraints);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    baseNameField = new TextField(30);
    imagePanel.add(baseNameField, constraints);
    // Reset so the buttons added next are not stretched horizontally.
    constraints.fill = GridBagConstraints.NONE;

    // buttonPanel and its four buttons are inherited; OptionsDialog.addListeners wires them after
    // this method returns.
    buttonPanel.setLayout(new GridBagLayout());
    buttonPanel.setBackground(Fonts.menuFace);

    constraints.insets = new Insets (3, 5, 3, 2);
    constraints.weightx = 0;
    constraints.weighty = 0;
    constraints.gridwidth = 1;
    constraints.anchor = GridBagConstraints.CENTER;
    buttonPanel.add(okButton, constraints);

    constraints.insets = new Insets (3, 2, 3, 2);
    buttonPanel.add(applyButton, constraints);
    buttonPanel.add(cancelButton, constraints);

    constraints.anchor = GridBagConstraints.EAST;
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.insets = new Insets (3, 2, 3, 3);
    // With REMAINDER, an EAST anchor and weight 1, Help takes the leftover width and sits at the
    // right end of the row.
    buttonPanel.add(helpButton, constraints);

    constraints.insets = new Insets (0, 0, 1, 0);
    constraints.anchor = GridBagConstraints.WEST;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.weightx = 0.0;
    constraints.weighty = 0.0;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    // The image panel gets no extra space; the button panel added next with weight 1 absorbs any
    // growth.
    add(imagePanel, constraints);

    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    add(buttonPanel, constraints);

    imageDirDialog = createFileDialog("Select directory:", FileDialog.LOAD);

    imageDirField.addTextListener(this);
    baseNameField.addTextListener(this);
  }


  public void textValueChanged(TextEvent e) {
    // onApply disables Apply again after a successful apply, so it stays enabled only while there
    // are unapplied edits.
    applyButton.setEnabled(true);
  }


  /**
   * Load values from publisher settings.
   */
  protected void loadSettings()
  {
    loadTextField(imageDirField, "usersimgdir", "");
    loadTextField(baseNameField, "imgname", "");
  }


  /**
   * Apply settings from the image tab to the publisher settings.
   */
  public void applyOptions (ConversionOptions options,
                            Converter converter)
  {
    // An empty field skips the setter, so clearing a field leaves the converter's previous
    // directory in place rather than resetting it.
    if (imageDirField.getText() != null &&
       imageDirField.getText().length() > 0) {
      converter.setUserImageDir(imageDirField.getText());
    }

    if (baseNameField.getText() != null &&
       baseNameField.getText().length() > 0) {
      converter.setUserImageBase(baseNameField.getText());
    }
  }


  /**
   * Save current image option settings.
   */
  protected void saveState()
  {
    savedImageDir = imageDirField.getText();
    savedBaseName = baseNameField.getText();
  }


  /**
   * Restore previous image option settings from Cancel.
   */
  protected void restoreState()
  {
    imageDirField.setText(savedImageDir);
    baseNameField.setText(savedBaseName);
  }


  /**
   * Trigger help for the image options dialog.
   */
  protected void showHelp() {
    new HelpViewer(parentFrame, this, "PublisherImageOptions");
  }


  /**
   * Check the validity of dialog box input on image options.
   */
  protected boolean validateInput() {
    // no validation for the input
    return true;
  }

}
