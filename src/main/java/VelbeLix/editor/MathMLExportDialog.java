/*
 * Edits the MathML export preferences held by a ToolState owner. Both constructors create the same
 * widgets, set owner from the parent and call buildLayout, which arranges the widgets, wires the
 * listeners and loads the owner's current settings through applyOptions. confirm converts the
 * widget states back to option codes and passes all seven values to owner.setMarkupOptions. cancel
 * reloads the saved values so unconfirmed edits are dropped. resetDefaults loads the owner's
 * defaults into the widgets without storing them. Both confirm and cancel hide the dialog rather
 * than dispose it.
 */
package VelbeLix.editor;

import VelbeLix.color.HelpViewer;
import VelbeLix.locale.LocaleStrings;
import VelbeLix.operators.Fonts;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.FlowLayout;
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Preferences dialog for MathML export. The owner passed to either constructor must implement
 * ToolState, or the cast throws ClassCastException before any layout is built.
 */
public class MathMLExportDialog extends Dialog implements ActionListener {


    private Panel mainPanel;
    private Label markupTypeLabel;
    private Choice markupChoice;
    private Label encodingLabel;
    private Choice encodingChoice;
    private Checkbox stripWhitespaceBox;
    private Checkbox namespaceDeclBox;
    private Checkbox usePrefixBox;
    private Panel prefixPanel;
    private Label prefixLabel;
    private TextField prefixField;
    private Checkbox clipboardBox;
    private Panel buttonPanel;
    private Button okButton;
    private Button cancelButton;
    private Button defaultsButton;
    private Button optionsButton;

    /**
     * Supplies colors, current values and default values, and receives the confirmed settings.
     */
    private ToolState owner = null;

    public MathMLExportDialog(Frame f) {
	super(f, "MathML Export Preferences");
	mainPanel = new Panel();
	markupTypeLabel = new Label("Markup type: ");
	markupChoice = new Choice();
	encodingLabel = new Label("Character encoding: ");
	encodingChoice = new Choice();
	stripWhitespaceBox = new Checkbox("Strip extra whitespace");
	namespaceDeclBox = new Checkbox("Include namespace declaration");
	usePrefixBox = new Checkbox("Use namespace prefix");
	prefixPanel = new Panel();
	prefixLabel = new Label("prefix:");
	prefixField = new TextField(10);
	clipboardBox = new Checkbox("Set as default clipboard format");
	buttonPanel = new Panel();
	okButton = new Button(LocaleStrings.getOkLabel());
	cancelButton = new Button(LocaleStrings.getCancelLabel());
	defaultsButton = new Button(LocaleStrings.getRestoreDefaultsLabel());
	optionsButton = new Button(LocaleStrings.getHelpLabel());
	// owner must be set before buildLayout, because buildLayout reads the colors and initial
	// values from it.
	owner = (ToolState)f;
	buildLayout();
    }
	
    public MathMLExportDialog(Dialog d) {
	super(d, "MathML Export Preferences");
	mainPanel = new Panel();
	markupTypeLabel = new Label("Markup type: ");
	markupChoice = new Choice();
	encodingLabel = new Label("Character encoding: ");
	encodingChoice = new Choice();
	stripWhitespaceBox = new Checkbox("Strip extra whitespace");
	namespaceDeclBox = new Checkbox("Include namespace declaration");
	usePrefixBox = new Checkbox("Use namespace prefix");
	prefixPanel = new Panel();
	prefixLabel = new Label("prefix:");
	prefixField = new TextField(10);
	clipboardBox = new Checkbox("Set as default clipboard format");
	buttonPanel = new Panel();
	okButton = new Button(LocaleStrings.getOkLabel());
	cancelButton = new Button(LocaleStrings.getCancelLabel());
	defaultsButton = new Button(LocaleStrings.getRestoreDefaultsLabel());
	optionsButton = new Button(LocaleStrings.getHelpLabel());
	// Same requirement as the Frame constructor: the parent dialog must also implement
	// ToolState.
	owner = (ToolState)d;
	buildLayout();
    }

    /**
     * Each row uses a RELATIVE label followed by a REMAINDER control that ends the row. Only the
     * first row gets weight 1, so extra space goes there.
     */
    private void buildLayout() {
	setBackground(owner.getEditorBackground());
	setFont(Fonts.defaultFont);
	mainPanel.setLayout(new GridBagLayout());
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.insets = new Insets(2, 2, 2, 2);
	gbc.weightx = 1.0;
	gbc.weighty = 1.0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.gridwidth = GridBagConstraints.RELATIVE;
	mainPanel.add(markupTypeLabel, gbc);
	gbc.anchor = GridBagConstraints.EAST;
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	markupChoice.addItem("Content markup");
	markupChoice.addItem("Presentation markup");
	markupChoice.addItem("Normalized presentation markup");
	mainPanel.add(markupChoice, gbc);
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.gridwidth = GridBagConstraints.RELATIVE;
	mainPanel.add(encodingLabel, gbc);
	gbc.anchor = GridBagConstraints.EAST;
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	encodingChoice.addItem("Entity names");
	encodingChoice.addItem("Numerical references");
	encodingChoice.addItem("UTF-8");
	mainPanel.add(encodingChoice, gbc);
	gbc.anchor = GridBagConstraints.WEST;
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	mainPanel.add(stripWhitespaceBox, gbc);
	gbc.anchor = GridBagConstraints.WEST;
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	mainPanel.add(namespaceDeclBox, gbc);
	gbc.anchor = GridBagConstraints.WEST;
	gbc.gridwidth = GridBagConstraints.RELATIVE;
	mainPanel.add(usePrefixBox, gbc);
	// Keeps the prefix label and field enabled only while the prefix checkbox is ticked.
	usePrefixBox.addItemListener(new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
		    setPrefixEnabled(usePrefixBox.getState());
		}
	    });
	gbc.anchor = GridBagConstraints.EAST;
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	prefixPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 0));
	prefixPanel.add(prefixLabel);
	prefixPanel.add(prefixField);
	mainPanel.add(prefixPanel, gbc);
	gbc.anchor = GridBagConstraints.WEST;
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	mainPanel.add(clipboardBox, gbc);
	buttonPanel.setBackground(owner.getEditorForeground());
	buttonPanel.setLayout(new GridBagLayout());
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	gbc.gridwidth = 1;
	gbc.anchor = GridBagConstraints.CENTER;
	buttonPanel.add(okButton, gbc);
	buttonPanel.add(cancelButton, gbc);
	buttonPanel.add(defaultsButton, gbc);
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	gbc.anchor = GridBagConstraints.EAST;
	gbc.weightx = 1.0;
	gbc.weighty = 1.0;
	buttonPanel.add(optionsButton, gbc);

	// Pressing Enter on a focused button runs the same method as its action event.
	okButton.addKeyListener(new KeyAdapter() {
		public void keyPressed(KeyEvent evt) {
		    if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
			MathMLExportDialog.this.confirm();
		    }
		}
	    });
	cancelButton.addKeyListener(new KeyAdapter() {
		public void keyPressed(KeyEvent evt) {
		    if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
			MathMLExportDialog.this.cancel();
		    }
		}
	    });
	defaultsButton.addKeyListener(new KeyAdapter() {
		public void keyPressed(KeyEvent evt) {
		    if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
			MathMLExportDialog.this.resetDefaults();
		    }
		}
	    });
	optionsButton.addKeyListener(new KeyAdapter() {
		public void keyPressed(KeyEvent evt) {
		    if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
			MathMLExportDialog.this.showHelp();
		    }
		}
	    });

	okButton.addActionListener(this);
	cancelButton.addActionListener(this);
	defaultsButton.addActionListener(this);
	optionsButton.addActionListener(this);
	// gbc.gridwidth is still REMAINDER from the options button, so mainPanel and buttonPanel each
	// take a whole row of the dialog.
	gbc.insets = new Insets(5, 3, 5, 3);
	setLayout(new GridBagLayout());
	gbc.weightx = 1.0;
	gbc.weighty = 1.0;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	add(mainPanel, gbc);
	gbc.insets = new Insets(0, 0, 0, 0);
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	gbc.anchor = GridBagConstraints.WEST;
	add(buttonPanel, gbc);
	pack();
	setResizable(false);
	// Closing the window behaves like Cancel, so edits are discarded.
	addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent evt) {
		    MathMLExportDialog.this.cancel();
		}
	    });
	// Loads the saved values with the flag false, as cancel does; resetDefaults passes true
	// instead.
	applyOptions(owner.getMarkupType(false),
		     owner.getEncoding(false),
		     owner.isStripWhitespace(false),
		     owner.isUseDecl(false),
		     owner.isUsePrefix(false),
		     owner.getPrefix(false),
		     owner.isSetClipboard(false));
    }


    /**
     * Dispatches by source identity; Enter on a button reaches the same methods through the key
     * listeners.
     */
    public void actionPerformed(ActionEvent evt) {
	if (evt.getSource() == okButton) {
	    confirm();
	}
	else if (evt.getSource() == cancelButton) {
	    cancel();
	}
	else if (evt.getSource() == optionsButton) {
	    showHelp();
	}
	else if (evt.getSource() == defaultsButton) {
	    resetDefaults();
	}
    }

    private void setPrefixEnabled(boolean b) {
	prefixLabel.setEnabled(b);
	prefixField.setEnabled(b);
    }

    /**
     * Codes other than those handled leave the current choice unchanged. Encoding codes 0–2 map to
     * the same choice index.
     */
    private void applyOptions(int markupOpt,
			      int encodingOpt,
			      boolean stripWhitespaceOpt,
			      boolean namespaceDeclOpt,
			      boolean usePrefixOpt,
			      String prefixOpt,
			      boolean clipboardOpt) {
	// markup codes: 1 presentation, 2 content, 3 normalized presentation
	switch (markupOpt) {
	case 1:
	    markupChoice.select(1);
	    break;
	case 2:
	    markupChoice.select(0);
	    break;
	case 3:
	    markupChoice.select(2);
	    break;
	}
	switch(encodingOpt) {
	case 0:
	    encodingChoice.select(0);
	    break;
	case 1:
	    encodingChoice.select(1);
	    break;
	case 2:
	    encodingChoice.select(2);
	    break;
	}
	stripWhitespaceBox.setState(stripWhitespaceOpt);
	namespaceDeclBox.setState(namespaceDeclOpt);
	usePrefixBox.setState(usePrefixOpt);
	prefixField.setText(prefixOpt);
	// Checkbox.setState does not fire an ItemEvent, so the prefix enabled state is set directly
	// here.
	setPrefixEnabled(usePrefixOpt);
	clipboardBox.setState(clipboardOpt);
    }
	
    /**
     * Reverses the mapping in applyOptions: for example, choice index 0 ("Content markup") stores
     * code 2. With no selection (index -1), markupOpt stays 0.
     */
    final void confirm() {
	int markupOpt = 0;
	int encodingOpt = 0;
	switch (markupChoice.getSelectedIndex()) {
	case 0:
	    markupOpt = 2;
	    break;
	case 1:
	    markupOpt = 1;
	    break;
	case 2:
	    markupOpt = 3;
	    break;
	}
	switch(encodingChoice.getSelectedIndex()) {
	case 0:
	    encodingOpt = 0;
	    break;
	case 1:
	    encodingOpt = 1;
	    break;
	case 2:
	    encodingOpt = 2;
	    break;
	}
	boolean stripWhitespaceOpt = stripWhitespaceBox.getState();
	boolean namespaceDeclOpt = namespaceDeclBox.getState();
	boolean usePrefixOpt = usePrefixBox.getState();
	String prefixOpt = prefixField.getText();
	boolean clipboardOpt = clipboardBox.getState();
	owner.setMarkupOptions(markupOpt,
				encodingOpt,
				stripWhitespaceOpt,
				namespaceDeclOpt,
				usePrefixOpt,
				prefixOpt,
				clipboardOpt);
	// Hidden, not disposed, so the same dialog can be shown again with its widgets intact.
	hide();
    }

    /**
     * Reloads the owner's saved values so that discarded edits don't reappear the next time the
     * dialog is shown.
     */
    final void cancel() {
	applyOptions(owner.getMarkupType(false),
		     owner.getEncoding(false),
		     owner.isStripWhitespace(false),
		     owner.isUseDecl(false),
		     owner.isUsePrefix(false),
		     owner.getPrefix(false),
		     owner.isSetClipboard(false));
	hide();
    }

    /**
     * Changes only the widgets; nothing reaches the owner until confirm.
     */
    final void resetDefaults() {
	applyOptions(owner.getMarkupType(true),
		     owner.getEncoding(true),
		     owner.isStripWhitespace(true),
		     owner.isUseDecl(true),
		     owner.isUsePrefix(true),
		     owner.getPrefix(true),
		     owner.isSetClipboard(true));
    }

    final void showHelp() {
	// owner came from a Frame or Dialog parent, so the Window cast holds. The viewer is built with
	// the help key and is not kept.
	HelpViewer hv = new HelpViewer((Window)owner, this, "MathMLExportOption");
    }


}
