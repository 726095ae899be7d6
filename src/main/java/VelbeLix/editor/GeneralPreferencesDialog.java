/*
 * Presents and edits the editor-wide preferences that the owning window holds: which toolbar
 * symbol set to use, a config file path for the custom set, what the spacebar inserts, and whether
 * parentheses are stretchy and single-character variables italic by default. The parent passed to
 * either constructor is also the ToolbarHost that supplies and stores every value. applyValues
 * copies host values into the controls; it runs at construction, in reload and in cancel, and,
 * with the flag set to true, in restoreDefaults. Only save writes back, through setSymbolPair and
 * setSpacingOptions, and then hides the dialog. Cancel and window closing discard edits by
 * reloading the stored values before hiding.
 */
package VelbeLix.editor;

import VelbeLix.color.AlertDialog;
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
 * Every button click, including the browse button, goes through this dialog's own actionPerformed.
 */
public class GeneralPreferencesDialog extends Dialog implements ActionListener {

    private Panel mainPanel = new Panel();
    private Label spacebarLabel = new Label("Pressing Spacebar will insert: ");
    private Choice spaceChoice = new Choice();
    private Checkbox stretchyCheckbox = new Checkbox("Make parentheses stretchy by default");
    private Checkbox italicCheckbox = new Checkbox("Make single-character variables italic by default");

    private Label toolbarLabel = new Label("Toolbar:");
    /**
     * Toolbar set selector; while "custom" is selected, the config label, field and browse button
     * are enabled.
     */
    private Choice toolbarChoice = new Choice();

    private Panel configPanel = new Panel();
    private Label configLabel = new Label("Config file:");
    private TextField configField = new TextField(32);
    private Button browseButton = new Button("...");

    private Panel buttonPanel = new Panel();
    private Button saveButton = new Button(LocaleStrings.getOkLabel());
    private Button cancelButton = new Button(LocaleStrings.getCancelLabel());
    private Button defaultsButton = new Button(LocaleStrings.getRestoreDefaultsLabel());
    private Button helpButton = new Button(LocaleStrings.getHelpLabel());
    /**
     * Set from the parent in each constructor and used by every method. The parent must implement
     * ToolbarHost, or the cast throws ClassCastException before any layout is built.
     */
    private ToolbarHost owner = null;

    public GeneralPreferencesDialog(Frame parent) {
        super(parent, "General Editing Preferences");
        // Assigned before buildLayout, because buildLayout reads the background color and the
        // current values from owner straight away.
        owner = (ToolbarHost) parent;
        buildLayout();
    }

    public GeneralPreferencesDialog(Dialog parent) {
        super(parent, "General Editing Preferences");
        owner = (ToolbarHost) parent;
        buildLayout();
    }

    /**
     * Builds both panels with one shared GridBagConstraints, so each add inherits every setting
     * not reset since the previous add. It then wires listeners, fixes the size with pack, and
     * loads the current values last.
     */
    private void buildLayout() {
        setBackground(owner.getEditorBackground());
        setFont(Fonts.defaultFont);

        mainPanel.setLayout(new GridBagLayout());
        GridBagConstraints cc = new GridBagConstraints();

        // Item order is an index contract: applyValues and save map positions 0 to 4 to stored
        // names. Reordering or inserting items here must be mirrored in both methods.
        toolbarChoice.addItem("standard");
        toolbarChoice.addItem("extra symbols");
        toolbarChoice.addItem("basic");
        toolbarChoice.addItem("web safe");
        toolbarChoice.addItem("custom");
        cc.insets = new Insets(3, 3, 3, 3);
        cc.weightx = 1;
        cc.weighty = 1;
        cc.anchor = GridBagConstraints.WEST;
        cc.gridwidth = 1;
        mainPanel.add(toolbarLabel, cc);
        // RELATIVE makes the choice the next-to-last cell of its row, so configPanel, added with
        // REMAINDER, ends that same row.
        cc.gridwidth = GridBagConstraints.RELATIVE;
        mainPanel.add(toolbarChoice, cc);
        // Enables the config controls only while "custom" is selected; any other item disables
        // them, so a path is entered only for the custom set.
        toolbarChoice.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                String item = toolbarChoice.getSelectedItem();
                if (item != null && item.equals("custom")) {
                    configField.setEnabled(true);
                    configLabel.setEnabled(true);
                    browseButton.setEnabled(true);
                } else {
                    configField.setEnabled(false);
                    configLabel.setEnabled(false);
                    browseButton.setEnabled(false);
                }
            }
        });

        configPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        configPanel.add(configLabel);
        configPanel.add(configField);
        configPanel.add(browseButton);
        browseButton.addActionListener(this);
        cc.anchor = GridBagConstraints.EAST;
        cc.gridwidth = GridBagConstraints.REMAINDER;
        mainPanel.add(configPanel, cc);

        // Item order is the spacebar mode number: save stores the selected index 0 to 3 unchanged,
        // and applyValues selects by that number.
        spaceChoice.addItem("Invisible times after an operand, space otherwise");
        spaceChoice.addItem("Invisible times always");
        spaceChoice.addItem("Space always");
        spaceChoice.addItem("Nothing");
        cc.anchor = GridBagConstraints.WEST;
        cc.gridwidth = GridBagConstraints.RELATIVE;
        mainPanel.add(spacebarLabel, cc);
        cc.anchor = GridBagConstraints.EAST;
        cc.gridwidth = GridBagConstraints.REMAINDER;
        mainPanel.add(spaceChoice, cc);
        cc.anchor = GridBagConstraints.WEST;
        cc.gridwidth = GridBagConstraints.REMAINDER;
        mainPanel.add(stretchyCheckbox, cc);
        cc.anchor = GridBagConstraints.WEST;
        cc.gridwidth = GridBagConstraints.REMAINDER;
        mainPanel.add(italicCheckbox, cc);

        // Weights drop to 0 so the three action buttons stay at natural size. Only Help, with
        // weight 1 and REMAINDER, takes the spare width and sits at the east end.
        buttonPanel.setBackground(owner.getEditorBackground());
        buttonPanel.setLayout(new GridBagLayout());
        cc.weightx = 0;
        cc.weighty = 0;
        cc.gridwidth = 1;
        cc.anchor = GridBagConstraints.CENTER;
        buttonPanel.add(saveButton, cc);
        buttonPanel.add(cancelButton, cc);
        buttonPanel.add(defaultsButton, cc);
        cc.gridwidth = GridBagConstraints.REMAINDER;
        cc.anchor = GridBagConstraints.EAST;
        cc.weightx = 1;
        cc.weighty = 1;
        buttonPanel.add(helpButton, cc);
        // Enter on a focused button runs the same method as clicking it; these four key listeners
        // mirror the dispatch in actionPerformed.
        saveButton.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    save();
                }
            }
        });
        cancelButton.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    cancel();
                }
            }
        });
        defaultsButton.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    restoreDefaults();
                }
            }
        });
        helpButton.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    showHelp();
                }
            }
        });

        saveButton.addActionListener(this);
        cancelButton.addActionListener(this);
        defaultsButton.addActionListener(this);
        helpButton.addActionListener(this);

        setLayout(new GridBagLayout());
        // Insets are cleared and fill is set for the outer layout. gridwidth is still REMAINDER
        // from the Help button, so mainPanel and buttonPanel each take a full row and stack
        // vertically.
        cc.insets = new Insets(0, 0, 0, 0);
        cc.weightx = 1;
        cc.weighty = 1;
        cc.fill = GridBagConstraints.HORIZONTAL;
        this.add(mainPanel, cc);
        cc.weightx = 0;
        cc.weighty = 0;
        cc.anchor = GridBagConstraints.WEST;
        this.add(buttonPanel, cc);

        // pack sizes the dialog to its components' preferred size, and setResizable(false) keeps
        // it at that size.
        pack();
        setResizable(false);

        // Closing the window goes through cancel, so unsaved edits are discarded just as with the
        // Cancel button.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });

        // Runs only after every component exists and each choice has its items. Passing false asks
        // owner for the values in use, whereas restoreDefaults passes true.
        applyValues(owner.getToolbarName(false),
                owner.getToolbarFile(false),
                owner.getSpacebar(false),
                owner.isAutoStretchy(false),
                owner.isAutoItalics(false));
    }

    /**
     * Dispatches by event source. Browse asks owner for a file name and leaves the field's text
     * unchanged when the result is null.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == saveButton) {
            save();
        } else if (e.getSource() == cancelButton) {
            cancel();
        } else if (e.getSource() == helpButton) {
            showHelp();
        } else if (e.getSource() == defaultsButton) {
            restoreDefaults();
        } else if (e.getSource() == browseButton) {
            String configFile = owner.getSymbolName();
            if (configFile != null) {
                configField.setText(configFile);
            }
        }

    }

    /**
     * Re-reads the stored values from owner into the controls; unlike cancel, it leaves the
     * dialog's visibility unchanged.
     */
    public void reload() {
        applyValues(owner.getToolbarName(false),
                owner.getToolbarFile(false),
                owner.getSpacebar(false),
                owner.isAutoStretchy(false),
                owner.isAutoItalics(false));
    }

    /**
     * Maps a stored toolbar name to a choice index: "#standard" 0, "#extrasymbols" 1, "#basic" 2,
     * "#websafe" 3, and any other string, "custom" included, 4. For example, "#basic" selects
     * index 2 ("basic"), and save turns index 2 back into "#basic". symbols must be non-null
     * because equals is called on it first.
     */
    private void applyValues(String symbols, String config, int spaceMode,
            boolean stretchyDefault, boolean italicDefault) {
        int toolbar;
        if (symbols.equals("#standard")) {
            toolbar = 0;
        } else if (symbols.equals("#extrasymbols")) {
            toolbar = 1;
        } else if (symbols.equals("#basic")) {
            toolbar = 2;
        } else if (symbols.equals("#websafe")) {
            toolbar = 3;
        } else {
            toolbar = 4;
        }
        toolbarChoice.select(toolbar);
        configField.setText(config);
        // Enables the config controls only when the stored name is exactly "custom", the name save
        // writes for index 4.
        if (symbols != null && symbols.equals("custom")) {
            configField.setEnabled(true);
            configLabel.setEnabled(true);
            browseButton.setEnabled(true);
        } else {
            configField.setEnabled(false);
            configLabel.setEnabled(false);
            browseButton.setEnabled(false);
        }
        // spaceMode is used directly as an index, so it must be 0 to 3; Choice.select throws
        // IllegalArgumentException outside that range.
        spaceChoice.select(spaceMode);
        stretchyCheckbox.setState(stretchyDefault);
        italicCheckbox.setState(italicDefault);
    }

    /**
     * Reads every control, validates, and writes back through two owner calls. If custom is chosen
     * with an empty path, an alert is shown and the method returns with nothing written and the
     * dialog still open.
     */
    final void save() {
        int spaceMode = 0;
        boolean stretchyDefault = false;
        boolean italicDefault = false;
        String symbols = "";
        String config = "";

        int toolbar = toolbarChoice.getSelectedIndex();
        config = configField.getText();
        if (toolbar == 4 && config.length() == 0) {
            Dialog d = new AlertDialog(this, "Alert", "Configuration file missing");
            d.setVisible(true);
            return;
        }

        // Index-to-name mapping, the inverse of applyValues; custom is stored as plain "custom",
        // without the "#" prefix that the built-in sets carry.
        switch (toolbar) {
            case 0:
                symbols = "#standard";
                break;
            case 1:
                symbols = "#extrasymbols";
                break;
            case 2:
                symbols = "#basic";
                break;
            case 3:
                symbols = "#websafe";
                break;
            case 4:
                symbols = "custom";
                break;
        }

        // Each index maps to the same number, so the selected index passes through unchanged; if
        // no case matches, spaceMode stays 0.
        switch (spaceChoice.getSelectedIndex()) {
            case 0:
                spaceMode = 0;
                break;
            case 1:
                spaceMode = 1;
                break;
            case 2:
                spaceMode = 2;
                break;
            case 3:
                spaceMode = 3;
                break;
        }

        stretchyDefault = stretchyCheckbox.getState();
        italicDefault = italicCheckbox.getState();

        // Toolbar name and config path are written together, then the spacing options. hide comes
        // only after both, so an exception from either call leaves the dialog open.
        owner.setSymbolPair(symbols, config);
        owner.setSpacingOptions(spaceMode, stretchyDefault, italicDefault);
        hide();
    }

    /**
     * Puts the stored values back into the controls before hiding, so the next time the dialog is
     * shown it displays what is saved rather than the discarded edits.
     */
    final void cancel() {
        applyValues(owner.getToolbarName(false),
                owner.getToolbarFile(false),
                owner.getSpacebar(false),
                owner.isAutoStretchy(false),
                owner.isAutoItalics(false));
        hide();
    }

    /**
     * Fills the controls with the values owner returns for true, without saving or hiding; they
     * take effect only if save follows.
     */
    final void restoreDefaults() {
        applyValues(owner.getToolbarName(true),
                owner.getToolbarFile(true),
                owner.getSpacebar(true),
                owner.isAutoStretchy(true),
                owner.isAutoItalics(true));
    }

    // ==============================
    // show help
    // ==============================
    protected void showHelp() {
        // Constructing the HelpViewer is all this method does. Owner is cast to Window, which
        // always succeeds because owner is the Frame or Dialog given to a constructor.
        HelpViewer viewer = new HelpViewer((Window) owner, this ,"GeneralPreference");
    }
}
