/*
 * Shows three text fields and four buttons for editing three string options held by an owning
 * window. The owner is the parent frame or dialog cast to ExportOptionsHost. It supplies the
 * current values and the defaults through three getters, and it takes the edited values back
 * through setSchemaTypes. OK stores the values and hides the dialog; Cancel and the window's close
 * control reload the owner's current values and hide it. Restore Defaults only refills the fields,
 * and Help opens a HelpViewer. Each button does the same thing whether it is clicked or given
 * Enter.
 */
package VelbeLix.editor;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import VelbeLix.color.HelpViewer;
import VelbeLix.locale.LocaleStrings;
import VelbeLix.operators.Fonts;

public class ImageTagExportDialog extends Dialog implements ActionListener {
private Panel inputPanel = new Panel();
private Label widthLabel = new Label("Image width:  ");
private TextField widthField = new TextField(8);
private Label heightLabel = new Label("Image height:  ");
private TextField heightField = new TextField(8);
private Label dirLabel = new Label("Image directory URL:  ");
private TextField dirField = new TextField(20);
private Panel buttonPanel = new Panel();
private Button okButton = new Button(LocaleStrings.getOkLabel());
private Button cancelButton = new Button(LocaleStrings.getCancelLabel());
private Button restoreDefaultsButton = new Button(LocaleStrings.getRestoreDefaultsLabel());
private Button helpButton = new Button(LocaleStrings.getHelpLabel());
/**
 * Set in both constructors before buildLayout, which reads colors and values from it. The cast
 * throws ClassCastException when the parent does not implement ExportOptionsHost.
 */
private ExportOptionsHost owner;

public ImageTagExportDialog(Frame parent) {
  super(parent, "Image Tag Export Options");
  owner = (ExportOptionsHost) parent;
  buildLayout();
}
public ImageTagExportDialog(Dialog parent) {
  super(parent, "Image Tag Export Options");
  owner = (ExportOptionsHost) parent;
  buildLayout();
}
private void buildLayout() {
  setBackground(owner.getEditorBackground());
  setFont(Fonts.defaultFont);
  inputPanel.setLayout(new GridBagLayout());
  GridBagConstraints constr = new GridBagConstraints();
  constr.insets = new Insets(3, 3 ,3, 3);
  constr.weightx = 1;
  constr.weighty = 1;
  constr.anchor = GridBagConstraints.WEST;
  // Using RELATIVE for a label and then REMAINDER for its field puts each pair on its own row,
  // label on the left and field on the right. The weights of 1 apply to the first row only, so
  // that row takes the spare space.
  constr.gridwidth = GridBagConstraints.RELATIVE;
  inputPanel.add(widthLabel, constr);
  constr.anchor = GridBagConstraints.EAST;
  constr.gridwidth = GridBagConstraints.REMAINDER;
  inputPanel.add(widthField, constr);
  constr.weightx = 0;
  constr.weighty = 0;
  constr.anchor = GridBagConstraints.WEST;
  constr.gridwidth = GridBagConstraints.RELATIVE;
  inputPanel.add(heightLabel, constr);
  constr.anchor = GridBagConstraints.EAST;
  constr.gridwidth = GridBagConstraints.REMAINDER;
  inputPanel.add(heightField, constr);
  constr.anchor = GridBagConstraints.WEST;
  constr.gridwidth = GridBagConstraints.RELATIVE;
  inputPanel.add(dirLabel, constr);
  constr.anchor = GridBagConstraints.EAST;
  constr.gridwidth = GridBagConstraints.REMAINDER;
  inputPanel.add(dirField, constr);

  buttonPanel.setBackground(owner.getEditorForeground());
  buttonPanel.setLayout(new GridBagLayout());
  constr.weightx = 0;
  constr.weighty = 0;
  // The first three buttons take one cell each. Help ends the row and, with weight 1 and an EAST
  // anchor, absorbs the leftover width and sits at the right edge.
  constr.gridwidth = 1;
  constr.anchor = GridBagConstraints.CENTER;
  buttonPanel.add(okButton, constr);
  buttonPanel.add(cancelButton, constr);
  buttonPanel.add(restoreDefaultsButton, constr);
  constr.gridwidth = GridBagConstraints.REMAINDER;
  constr.anchor = GridBagConstraints.EAST;
  constr.weightx = 1;
  constr.weighty = 1;
  buttonPanel.add(helpButton, constr);

  // Enter on a focused button calls the same method that a click reaches through actionPerformed.
  okButton.addKeyListener(new KeyAdapter() {
    public void keyPressed(KeyEvent e) {
      if (e.getKeyCode() == e.VK_ENTER)
        applyOptions();
    }
  });
  cancelButton.addKeyListener(new KeyAdapter() {
    public void keyPressed(KeyEvent e) {
      if (e.getKeyCode() == e.VK_ENTER)
        resetOptions();
    }
  });
  restoreDefaultsButton.addKeyListener(new KeyAdapter() {
    public void keyPressed(KeyEvent e) {
      if (e.getKeyCode() == e.VK_ENTER)
        loadDefaults();
    }
  });
  helpButton.addKeyListener(new KeyAdapter() {
    public void keyPressed(KeyEvent e) {
      if (e.getKeyCode() == e.VK_ENTER)
        showHelp();
    }
  });
  okButton.addActionListener(this);
  cancelButton.addActionListener(this);
  restoreDefaultsButton.addActionListener(this);
  helpButton.addActionListener(this);

  setLayout(new GridBagLayout());
  // constr still carries gridwidth REMAINDER from the button row, so the input panel and the
  // button panel each take a whole row and stack vertically. The input panel also inherits the
  // EAST anchor.
  constr.insets = new Insets(0, 0, 0, 0);
  constr.weightx = 1;
  constr.weighty = 1;
  constr.fill = GridBagConstraints.HORIZONTAL;
  add(inputPanel, constr);
  constr.weightx = 0;
  constr.weighty = 0;
  constr.anchor = GridBagConstraints.WEST;
  add(buttonPanel, constr);
  pack();
  setResizable(false);
  // Closing the window discards edits in the same way Cancel does.
  addWindowListener(new WindowAdapter() {
    public void windowClosing(WindowEvent event) {
      resetOptions();
    }
  });
  // The fields start from the owner's three getters called with false; loadDefaults calls the same
  // getters with true.
  setFields(owner.getMathML(false),
					  owner.getMathPlayerDeclaration(false),
					  owner.getMozillaDeclaration(false));
}
/**
 * Events are told apart by comparing their source with each button, and an event from any other
 * source is ignored.
 */
public void actionPerformed(ActionEvent e) {
  if (e.getSource() == okButton) {
    applyOptions();
  } else if (e.getSource() == cancelButton) {
    resetOptions();
  } else if (e.getSource() == helpButton) {
    showHelp();
  } else if (e.getSource() == restoreDefaultsButton) {
    loadDefaults();
  }
}
private void setFields(String width, String height, String directory) {
  widthField.setText(width);
  heightField.setText(height);
  dirField.setText(directory);
}

final void applyOptions() {
  String width = widthField.getText();
  String height = heightField.getText();
  String directory = dirField.getText();
  // A non-empty third value gets exactly one trailing slash. For example, images becomes images/,
  // images/ stays as it is, and an empty value stays empty.
  if (directory.length() > 0 && !directory.endsWith("/")) {
     directory = directory + "/";
  }
  owner.setSchemaTypes(width, height, directory);
	// Hiding keeps this instance and its fields, so the same dialog can be shown again.
	hide();
}
/**
 * Refills the fields from the owner before hiding, so the next showing displays the stored values
 * rather than the abandoned edits.
 */
final void resetOptions() {
  setFields(owner.getMathML(false),
					  owner.getMathPlayerDeclaration(false),
					  owner.getMozillaDeclaration(false));
	hide();
}
/**
 * Only refills the fields. The dialog stays open, and nothing reaches the owner until OK runs
 * applyOptions.
 */
final void loadDefaults() {
  setFields(owner.getMathML(true),
					  owner.getMathPlayerDeclaration(true),
					  owner.getMozillaDeclaration(true));
}
final void showHelp() {
	// The cast always succeeds because owner came from a Frame or Dialog parent. The viewer
	// receives this dialog and the topic key ImageTagOption.
	HelpViewer viewer = new HelpViewer((Window) owner, this, "ImageTagOption");
}
}
