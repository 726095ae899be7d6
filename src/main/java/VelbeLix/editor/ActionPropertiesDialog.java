/*
 * Edits the properties of one ActionLayout box in a non-modal AWT dialog whose CardLayout holds
 * three cards: one for toggle actions, one for mouseover actions, and one shared by link,
 * statusline and highlight actions. setSelection or setAction reads the box's action kind
 * (attribute 46) and calls populateCard, which shows the right card and fills its fields. For the
 * shared card, populateCard also looks at up to two levels of nested ActionLayout children and
 * records the arrangement in a state number. That state decides which fields updateEnabledState
 * enables, and which box each field is written back to when OK is pressed. The Simulate buttons
 * put temporary colours 80/81 into the box's defaultAttributes, and onHide takes them out again.
 * Every handler except itemStateChanged returns early until setAction has supplied a box.
 */
package VelbeLix.editor;

import VelbeLix.color.HelpViewer;
import VelbeLix.editor2.MathEditor;
import VelbeLix.editor2.MathEditorPanel;
import VelbeLix.layout2.ActionLayout;
import VelbeLix.locale.LocaleStrings;
import VelbeLix.operators.Fonts;
import java.applet.Applet;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

// ActionLayout property ids used here: 46 action kind, 68/69 foreground/background
// highlight colours, 70/71 statusline cues, 72 URL, 80/81 simulated highlight colours.
public class ActionPropertiesDialog extends BaseDialog implements TextListener{
    /**
     * Kind code chosen by setAction from attribute 46. It starts at -1 and is reset to -1 for an
     * unrecognised kind. With -1, the switches in populateCard, actionPerformed, commit and onHide
     * match no case, so they do nothing.
     */
    private int kind = -1;
    
    /**
     * Kind codes compared by every switch on kind. KIND_LINK, KIND_STATUSLINE and KIND_HIGHLIGHT
     * all use the "link" card.
     */
    private static final int KIND_TOGGLE = 0;
    private static final int KIND_MOUSEOVER = 1;
    private static final int KIND_LINK = 2;
    private static final int KIND_STATUSLINE = 3;
    private static final int KIND_HIGHLIGHT = 4;
    
    /**
     * Nesting arrangement of the shared card, set only by populateCard's link, statusline and
     * highlight cases. It is read by updateEnabledState and by applyLink, applyStatusline and
     * applyHighlight to route each field to the box that owns it.
     */
    private int state = -1;
    
    /**
     * States 0 to 4 have a statusline box at the top. 0 is statusline > highlight > link, 1 is
     * statusline > link > highlight, 2 is statusline > highlight, 3 is statusline > link, and 4 is
     * statusline alone.
     */
    private static final int STATE_0 = 0;
    private static final int STATE_1 = 1;
    private static final int STATE_2 = 2;
    private static final int STATE_3 = 3;
    private static final int STATE_4 = 4;
    /**
     * States 5 to 9 have a highlight box at the top. 5 is highlight > link > statusline, 6 is
     * highlight > statusline > link, 7 is highlight > statusline, 8 is highlight > link, and 9 is
     * highlight alone.
     */
    private static final int STATE_5 = 5;
    private static final int STATE_6 = 6;
    private static final int STATE_7 = 7;
    private static final int STATE_8 = 8;
    private static final int STATE_9 = 9;
    /**
     * States 10 to 14 have a link box at the top. 10 is link > highlight > statusline, 11 is link
     * > statusline > highlight, 12 is link > statusline, 13 is link > highlight, and 14 is a link
     * whose first child is not an ActionLayout.
     */
    private static final int STATE_10 = 10;
    private static final int STATE_11 = 11;
    private static final int STATE_12 = 12;
    private static final int STATE_13 = 13;
    private static final int STATE_14 = 14;
    
    /**
     * Holds the three cards under the names "toggle", "mouseover" and "link". populateCard
     * switches between them with cards.show.
     */
    private CardLayout cards = new CardLayout();
    
    /**
     * Box being edited. It stays null until setSelection or setAction supplies one, and most
     * handlers return early while it is null.
     */
    private ActionLayout action = null;
    /**
     * First child of action, set only when that child is itself an ActionLayout. It is not cleared
     * between boxes, so only the states assigned alongside it may read it.
     */
    private ActionLayout childAction = null;
    /**
     * First child of childAction, set only for the three-level arrangements. Like childAction, it
     * is read only by the states assigned together with it.
     */
    private ActionLayout grandchildAction = null;
    // toggle card
    private Panel togglePanel = new Panel();
    /**
     * Shows ">>>" beside the currently active expression. Three spaces take its place otherwise,
     * which keeps the column width steady.
     */
    private Label firstMarker = new Label("   ");
    private Label secondMarker = new Label("   ");
    private Label firstCueLabel = new Label(LocaleStrings.localizeLabel("Statusline cue for first expression:  "));
    private Label secondCueLabel = new Label(LocaleStrings.localizeLabel("Statusline cue for second expression:"));
    /**
     * Cue for the first expression, stored as attribute 70. secondField below maps to attribute
     * 71.
     */
    private TextField firstField = new TextField(12);
    private TextField secondField = new TextField(12);
    private Panel toggleButtonPanel = new Panel();
    private Button toggleButton = new Button(LocaleStrings.localizeLabel("Toggle active expression"));
    private Button okButton = new Button(LocaleStrings.getOkLabel());
    private Button helpButton = new Button(LocaleStrings.getHelpLabel());
    /**
     * Makes the two checkboxes mutually exclusive. "Show both" maps to the action's edit mode
     * being true in itemStateChanged.
     */
    private CheckboxGroup showGroup = new CheckboxGroup();
    private Checkbox showBothCheckbox = new Checkbox(LocaleStrings.localizeLabel("show both expressions"), true, showGroup);
    private Checkbox showActiveCheckbox = new Checkbox(LocaleStrings.localizeLabel("show active expression only"), false, showGroup);

    // mouseover card
    private Panel mouseoverPanel = new Panel();
    private Label mouseoverCueLabel = new Label(LocaleStrings.localizeLabel("Statusline cue:"));
    private TextField mouseoverCueField = new TextField(12);
    private Panel mouseoverCuePanel = new Panel();
    private Label mouseoverForegroundLabel = new Label(LocaleStrings.localizeLabel("Mouseover foreground highlight color:"));
    private TextField mouseoverForegroundField = new TextField(12);
    private Panel mouseoverBackgroundPanel = new Panel();
    private Label mouseoverBackgroundLabel = new Label(LocaleStrings.localizeLabel("Mouseover background highlight color:"));
    private TextField mouseoverBackgroundField = new TextField(12);
    private Panel mouseoverExtraPanel = new Panel();
    private Button mouseoverOkButton = new Button(LocaleStrings.getOkLabel());
    private Button mouseoverSimulateButton = new Button(LocaleStrings.localizeLabel("Simulate mouseover"));
    private Button mouseoverHelpButton = new Button(LocaleStrings.getHelpLabel());
    private Panel mouseoverButtonPanel = new Panel();
    // link card
    private Panel linkPanel = new Panel();
    private Label urlLabel = new Label("URL:");
    private TextField urlField = new TextField(12);
    private Panel linkCuePanel = new Panel();
    private Label linkCueLabel = new Label(LocaleStrings.localizeLabel("Statusline cue:"));
    private TextField linkCueField = new TextField(12);
    private Panel linkForegroundPanel = new Panel();
    private Label linkForegroundLabel =
        new Label(LocaleStrings.localizeLabel("Mouseover foreground highlight color:"));
    private TextField linkForegroundField = new TextField(12);
    private Panel linkBackgroundPanel = new Panel();
    private Label linkBackgroundLabel =
        new Label(LocaleStrings.localizeLabel("Mouseover background highlight color:"));
    private TextField linkBackgroundField = new TextField(12);
    private Panel linkExtraPanel = new Panel();
    private Button linkOkButton = new Button(LocaleStrings.getOkLabel());
    private Button linkSimulateButton = new Button(LocaleStrings.localizeLabel("Simulate mouseover"));
    private Button linkHelpButton = new Button(LocaleStrings.getHelpLabel());
    private Panel linkButtonPanel = new Panel();

    /**
     * True while the mouseover card's simulated colours 80/81 are in defaultAttributes. While it
     * is true, textValueChanged echoes the cue live. onHide or a second Simulate press clears it.
     */
    private boolean mouseoverActive = false;
    /**
     * Same role as mouseoverActive, but for the shared link card and its Simulate button.
     */
    private boolean linkActive = false;
    /**
     * Set only in state 14, when a plain link carries its own cue or colour (70, 68 or 69). It
     * enables every field, and it makes applyLink write all four values onto the link box itself.
     */
    private boolean linkHasProperties = false;

    /**
     * Owner is a Frame. initialize reads document, so it must run after the super call.
     */
    public ActionPropertiesDialog(MathEditorPanel panel, Frame owner) {
        super(panel, owner);
        initialize();
    }

    /**
     * Same as the Frame constructor, for a dialog owned by another Dialog.
     */
    public ActionPropertiesDialog(MathEditorPanel panel, Dialog owner) {
        super(panel, owner);
        initialize();
    }

    /**
     * Builds all three cards once. pack sizes the dialog to the largest card, because a
     * CardLayout's preferred size is the maximum over its cards. The smaller cards then rely on
     * their weighted bottom row to fill the extra space. Being non-modal lets the editor window
     * keep receiving input while the dialog stays open.
     */
    private void initialize() {
        setModal(false);
		setFont(Fonts.defaultFont);
		setBackground(document.background);
        setLayout(cards);
        buildTogglePanel();
        buildMouseoverPanel();
        buildLinkPanel();
        pack();
        setResizable(false);
    }

    /**
     * Lays out the toggle card: two cue labels, each with a marker and a field, then the display
     * checkboxes, then a button strip. A single GridBagConstraints is reused, so every setting
     * carries over to later adds unless it is reset. That is why fill returns to NONE after each
     * stretched field.
     */
    private void buildTogglePanel() {
        togglePanel.setLayout(new GridBagLayout());
        GridBagConstraints cst = new GridBagConstraints();
        cst.insets = new Insets(1, 2, 1, 2);
		cst.weightx = 0;
		cst.weighty = 0;
        
		cst.gridx = 0;
		cst.gridy = 0;
        cst.gridwidth = 3;
		cst.anchor = GridBagConstraints.WEST;
        togglePanel.add(firstCueLabel, cst);
		
		cst.gridx = 0;
		cst.gridy = 1;
        cst.gridwidth = 1;
        togglePanel.add(firstMarker, cst);
		
		cst.gridx = 1;
		cst.gridy = 1;
		cst.gridwidth = 3;
		cst.fill = GridBagConstraints.HORIZONTAL;
		togglePanel.add(firstField, cst);
		cst.fill = GridBagConstraints.NONE;
		
		cst.gridx = 0;
		cst.gridy = 2;
        cst.gridwidth = 3;
		togglePanel.add(secondCueLabel, cst);
		
		cst.gridx = 0;
		cst.gridy = 3;
        cst.gridwidth = 1;
		togglePanel.add(secondMarker, cst);
        
		cst.gridx = 1;
		cst.gridy = 3;
		cst.gridwidth = 3;
		cst.fill = GridBagConstraints.HORIZONTAL;
		togglePanel.add(secondField, cst);
		cst.fill = GridBagConstraints.NONE;
		
		// Extra top inset separates the checkbox row from the fields. The first checkbox is
		// anchored west and the second east on the same row.
		cst.insets = new Insets(5, 2, 1, 2);
		cst.gridx = 0;
		cst.gridy = 4;
        cst.anchor = GridBagConstraints.WEST;
        cst.gridwidth = GridBagConstraints.RELATIVE; //next-to-last
        cst.fill = GridBagConstraints.NONE;
        togglePanel.add(showBothCheckbox, cst);
        cst.gridx = 0;
		cst.gridy = 4;
        cst.anchor = GridBagConstraints.EAST;
        cst.gridwidth = GridBagConstraints.REMAINDER; //end row
        togglePanel.add(showActiveCheckbox, cst);

        // Buttons go in their own nested GridBagLayout so that the strip can be centred as one
        // unit in the card.
        toggleButtonPanel.setLayout(new GridBagLayout());
        
		cst.insets = new Insets(1, 3, 3, 3);
		cst.gridx = 0;
        cst.gridwidth = 1;
        cst.anchor = GridBagConstraints.CENTER;
		cst.fill = GridBagConstraints.NONE;
        toggleButtonPanel.add(okButton, cst);
        // Pressing Enter on a focused button runs the same handler as clicking it. For OK that is
        // commit, which dispatches on kind.
        okButton.addKeyListener(
            new KeyAdapter() {
                public void keyPressed(KeyEvent evt) {
                    if (evt.getKeyCode() == KeyEvent.VK_ENTER) commit();
                }
            });

		cst.gridx = 1;
        cst.gridwidth = GridBagConstraints.RELATIVE; //next-to-last
        toggleButtonPanel.add(toggleButton, cst);
        toggleButton.addKeyListener(
            new KeyAdapter() {
                public void keyPressed(KeyEvent evt) {
                    if (evt.getKeyCode() == KeyEvent.VK_ENTER) toggleActive();
                }
            });
            
		cst.gridx = 2;
        cst.gridwidth = GridBagConstraints.REMAINDER; //end row
        toggleButtonPanel.add(helpButton, cst);
        helpButton.addKeyListener(
            new KeyAdapter() {
                public void keyPressed(KeyEvent evt) {
                    if (evt.getKeyCode() == KeyEvent.VK_ENTER) showHelp();
                }
            });

        // The strip's row takes all spare weight and is anchored south, so it sits at the bottom
        // when pack has made the dialog taller than this card.
        cst.fill = GridBagConstraints.HORIZONTAL;
        cst.anchor = GridBagConstraints.SOUTH;
		cst.insets = new Insets(10, 2, 0, 2);
        cst.weightx = 1;
        cst.weighty = 1;
		cst.gridx = 0;
		cst.gridy = 5;
        cst.gridwidth = 4;
        togglePanel.add(toggleButtonPanel, cst);

        add(togglePanel, "toggle");

        // Add listeners.
        showBothCheckbox.addItemListener(this);
        showActiveCheckbox.addItemListener(this);
        firstField.addTextListener(this);
        secondField.addTextListener(this);
        okButton.addActionListener(this);
        toggleButton.addActionListener(this);
        helpButton.addActionListener(this);
    }

    /**
     * Lays out the mouseover card: a cue row, two colour rows and a button strip. It follows the
     * same constraint-reuse pattern as the toggle card.
     */
    private void buildMouseoverPanel() {
        mouseoverPanel.setLayout(new GridBagLayout());
        GridBagConstraints cst = new GridBagConstraints();
        cst.insets = new Insets(15, 2, 3, 2);
		cst.weightx = 0;
		cst.weighty = 0;
        
		cst.gridx = 0;
		cst.gridy = 0;
        cst.gridwidth = 1;
		cst.anchor = GridBagConstraints.WEST;
        mouseoverPanel.add(mouseoverCueLabel, cst);
		
		cst.gridx = 1;
		cst.gridy = 0;
        cst.gridwidth = 2;
        cst.fill = GridBagConstraints.HORIZONTAL;
        mouseoverPanel.add(mouseoverCueField, cst);
		cst.fill = GridBagConstraints.NONE;

		cst.insets = new Insets(3, 2, 3, 2);
		cst.gridx = 0;
		cst.gridy = 1;
        cst.gridwidth = 2;
        cst.anchor = GridBagConstraints.WEST;
		mouseoverPanel.add(mouseoverForegroundLabel, cst);
        
		cst.gridx = 2;
		cst.gridy = 1;
        cst.gridwidth = 1;
		mouseoverPanel.add(mouseoverForegroundField, cst);
        
        cst.gridx = 0;
        cst.gridy = 2;
        cst.gridwidth = 2;
        cst.anchor = GridBagConstraints.WEST;
        mouseoverPanel.add(mouseoverBackgroundLabel, cst);
        cst.gridx = 2;
        cst.gridy = 2;
        cst.gridwidth = 1;
        mouseoverPanel.add(mouseoverBackgroundField, cst);

        // The strip holds OK, Simulate and Help. Their Enter-key listeners mirror the click paths.
        mouseoverButtonPanel.setLayout(new GridBagLayout());
        
		cst.insets = new Insets(1, 3, 5, 3);
		cst.gridx = 0;
        cst.gridwidth = 1;
        cst.anchor = GridBagConstraints.CENTER;
		cst.fill = GridBagConstraints.NONE;
        mouseoverButtonPanel.add(mouseoverOkButton, cst);
        mouseoverOkButton.addKeyListener(
            new KeyAdapter() {
                public void keyPressed(KeyEvent evt) {
                    if (evt.getKeyCode() == KeyEvent.VK_ENTER) commit();
                }
            });

        cst.gridx = 1;
        cst.gridwidth = GridBagConstraints.RELATIVE; //next-to-last
        mouseoverButtonPanel.add(mouseoverSimulateButton, cst);
        mouseoverSimulateButton.addKeyListener(
            new KeyAdapter() {
                public void keyPressed(KeyEvent evt) {
                    if (evt.getKeyCode() == KeyEvent.VK_ENTER) toggleMouseover();
                }
            });

        cst.gridx = 2;
        cst.gridwidth = GridBagConstraints.REMAINDER; //end row
        mouseoverButtonPanel.add(mouseoverHelpButton, cst);
        mouseoverHelpButton.addKeyListener(
            new KeyAdapter() {
                public void keyPressed(KeyEvent evt) {
                    if (evt.getKeyCode() == KeyEvent.VK_ENTER) showHelp();
                }
            });

		cst.weightx = 1;
		cst.weighty = 1;
		cst.gridx = 0;
		cst.gridy = 3;
        cst.gridwidth = 3;
        cst.anchor = GridBagConstraints.SOUTH;
        mouseoverPanel.add(mouseoverButtonPanel, cst);

        add(mouseoverPanel, "mouseover");

        // Add listeners.
        mouseoverCueField.addTextListener(this);
        mouseoverOkButton.addActionListener(this);
        mouseoverSimulateButton.addActionListener(this);
        mouseoverHelpButton.addActionListener(this);
    }

    /**
     * Lays out the card shared by link, statusline and highlight kinds: URL, cue, two colours and
     * a button strip. updateEnabledState later greys out the fields that the current nesting has
     * no box for.
     */
    private void buildLinkPanel() {
        linkPanel.setLayout(new GridBagLayout());
        GridBagConstraints cst = new GridBagConstraints();
        cst.insets = new Insets(10, 2, 2, 2);
		cst.weightx = 0;
		cst.weighty = 0;
        
		cst.gridx = 0;
		cst.gridy = 0;
        cst.gridwidth = 1;
		cst.anchor = GridBagConstraints.WEST;
        linkPanel.add(urlLabel, cst);
		
		cst.gridx = 1;
		cst.gridy = 0;
        cst.gridwidth = 2;
        cst.fill = GridBagConstraints.HORIZONTAL;
        linkPanel.add(urlField, cst);
		cst.fill = GridBagConstraints.NONE;

		cst.insets = new Insets(2, 2, 2, 2);
		cst.gridx = 0;
		cst.gridy = 1;
        cst.gridwidth = 1;
        cst.anchor = GridBagConstraints.WEST;
        linkPanel.add(linkCueLabel, cst);
		
		cst.gridx = 1;
		cst.gridy = 1;
        cst.gridwidth = 2;
        cst.fill = GridBagConstraints.HORIZONTAL;
        linkPanel.add(linkCueField, cst);
		cst.fill = GridBagConstraints.NONE;

		cst.gridx = 0;
		cst.gridy = 2;
        cst.gridwidth = 2;
        cst.anchor = GridBagConstraints.WEST;
		linkPanel.add(linkForegroundLabel, cst);
        
		cst.gridx = 2;
		cst.gridy = 2;
        cst.gridwidth = 1;
		linkPanel.add(linkForegroundField, cst);
        
        cst.gridx = 0;
        cst.gridy = 3;
        cst.gridwidth = 2;
        cst.anchor = GridBagConstraints.WEST;
        linkPanel.add(linkBackgroundLabel, cst);
        cst.gridx = 2;
        cst.gridy = 3;
        cst.gridwidth = 1;
        linkPanel.add(linkBackgroundField, cst);

        linkButtonPanel.setLayout(new GridBagLayout());
        
		cst.insets = new Insets(1, 3, 5, 3);
		cst.gridx = 0;
        cst.gridwidth = 1;
        cst.anchor = GridBagConstraints.CENTER;
		cst.fill = GridBagConstraints.NONE;
        linkButtonPanel.add(linkOkButton, cst);
        linkOkButton.addKeyListener(
            new KeyAdapter() {
                public void keyPressed(KeyEvent evt) {
                    if (evt.getKeyCode() == KeyEvent.VK_ENTER) commit();
                }
            });

        cst.gridx = 1;
        cst.gridwidth = GridBagConstraints.RELATIVE; //next-to-last
        linkButtonPanel.add(linkSimulateButton, cst);
        linkSimulateButton.addKeyListener(
            new KeyAdapter() {
                public void keyPressed(KeyEvent evt) {
                    if (evt.getKeyCode() == KeyEvent.VK_ENTER) toggleLinkMouseover();
                }
            });

        cst.gridx = 2;
        cst.gridwidth = GridBagConstraints.REMAINDER; //end row
        linkButtonPanel.add(linkHelpButton, cst);
        linkHelpButton.addKeyListener(
            new KeyAdapter() {
                public void keyPressed(KeyEvent evt) {
                    if (evt.getKeyCode() == KeyEvent.VK_ENTER) showHelp();
                }
            });

		cst.weightx = 1;
		cst.weighty = 1;
		cst.gridx = 0;
		cst.gridy = 4;
        cst.gridwidth = 3;
        cst.anchor = GridBagConstraints.SOUTH;
        linkPanel.add(linkButtonPanel, cst);

        add(linkPanel, "link");

        // Add listeners.
        linkCueField.addTextListener(this);
        linkOkButton.addActionListener(this);
        linkSimulateButton.addActionListener(this);
        linkHelpButton.addActionListener(this);
    }

    /**
     * Shows the card for kind, sets the title and loads field values from the box or boxes that
     * own them. For the shared card it also sets state and calls updateEnabledState. An
     * unrecognised kind matches no case and changes nothing.
     */
    public void populateCard() {
        if (action == null) return;

        switch (kind) {
        case KIND_TOGGLE:
            cards.show(this, "toggle");
			this.setTitle(LocaleStrings.localizeLabel("Toggle Action Properties"));
            //only replace field text if it differs from the editbox; a missing
            //cue empties the editbox.
            String firstText = action.resolveAttribute((short) 70);
            if (firstText == null) firstText = "";
            if (!firstText.equals(firstField.getText())) {
                firstField.setText(firstText);
            }
            String secondText = action.resolveAttribute((short) 71);
            if (secondText == null) secondText = "";
            if (!secondText.equals(secondField.getText())) {
                secondField.setText(secondText);
            }

            // A selected index of 0 marks the first expression. Any other index marks the second.
            // The status line shows the cue of whichever one is marked.
            if (action.selectedIndex == 0) {
                firstMarker.setText(">>>");
                secondMarker.setText("   ");
                document.setStatusMessage(LocaleStrings.localizeLabel("toggle statusline cue: ") + firstField.getText());
            } else {
                firstMarker.setText("   ");
                secondMarker.setText(">>>");
                document.setStatusMessage(LocaleStrings.localizeLabel("toggle statusline cue: ") + secondField.getText());
            }
            
            // Syncs the radio pair to the action's current edit mode: edit mode selects "show
            // both".
            if (action.isEditMode())
                showBothCheckbox.setState(true);
            else
                showActiveCheckbox.setState(true);

            break;

        case KIND_MOUSEOVER:
            cards.show(this, "mouseover");
			this.setTitle(LocaleStrings.localizeLabel("Mouseover Action Properties"));
            // The mouseover card reads inherited values through resolveAttribute for the cue and
            // both colours. It clears the status line because no simulation is running yet.
            mouseoverCueField.setText(action.resolveAttribute((short) 70));
            mouseoverForegroundField.setText(action.resolveAttribute((short) 68));
            mouseoverBackgroundField.setText(action.resolveAttribute((short) 69));

            document.setStatusMessage("");
                                
            break;
        
        case KIND_LINK:
            cards.show(this, "link");
            document.setStatusMessage("");
            // Reset on every load of a link, because only the plain-link branch below can set it
            // again.
            linkHasProperties = false;
            
            // A nested arrangement is detected when the first child is itself an ActionLayout. Its
            // kind is then read from attribute 46 to decide which level owns each field.
            if (action.getChild(0) instanceof ActionLayout) {
                this.setTitle(LocaleStrings.localizeLabel("Nested Action Properties"));
                childAction = (ActionLayout)(action.getChild(0));
                String childK = childAction.resolveAttribute((short) 46);
                
                if (childAction.getChild(0) instanceof ActionLayout) {
                    grandchildAction = (ActionLayout)(childAction.getChild(0));
                    String grandchildK = grandchildAction.resolveAttribute((short) 46);

                    // Example: a link whose child is a statusline and whose grandchild is a
                    // highlight gives state 11. The URL comes from the top box, the cue from the
                    // child and the colours from the grandchild.
                    if (childK.equals("statusline") &&
                        grandchildK.equals("highlight")) {
                        state = STATE_11;
                        urlField.setText(action.resolveAttribute((short) 72));
                        linkCueField.setText(childAction.resolveAttribute((short) 70));
                        linkForegroundField.setText(grandchildAction.resolveAttribute((short) 68));
                        linkBackgroundField.setText(grandchildAction.resolveAttribute((short) 69));
                    } else if (childK.equals("highlight") &&
                        grandchildK.equals("statusline")) {
                        state = STATE_10;
                        urlField.setText(action.resolveAttribute((short) 72));
                        linkForegroundField.setText(childAction.resolveAttribute((short) 68));
                        linkBackgroundField.setText(childAction.resolveAttribute((short) 69));
                        linkCueField.setText(grandchildAction.resolveAttribute((short) 70));
                    }
                } else if (childK.equals("highlight")) {
                    state = STATE_13;
                    urlField.setText(action.resolveAttribute((short) 72));
                    linkForegroundField.setText(childAction.resolveAttribute((short) 68));
                    linkBackgroundField.setText(childAction.resolveAttribute((short) 69));
                    linkCueField.setText("");
                } else if (childK.equals("statusline")) {
                    state = STATE_12;
                    urlField.setText(action.resolveAttribute((short) 72));
                    linkCueField.setText(childAction.resolveAttribute((short) 70));
                    linkForegroundField.setText("");
                    linkBackgroundField.setText("");
                }
            } else {
                state = STATE_14;
				this.setTitle(LocaleStrings.localizeLabel("Link Action Properties"));
                urlField.setText(action.resolveAttribute((short) 72));
                if (action.getOwnAttribute((short) 70) != null) {
                    linkHasProperties = true;
                    linkCueField.setText(action.getOwnAttribute((short) 70));
                } else {
                    linkCueField.setText("");
                }
                if (action.getOwnAttribute((short) 68) != null) {
                    linkHasProperties = true;
                    linkForegroundField.setText(action.getOwnAttribute((short) 68));
                } else {
                    linkForegroundField.setText("");
                }
                if (action.getOwnAttribute((short) 69) != null) {
                    linkHasProperties = true;
                    linkBackgroundField.setText(action.getOwnAttribute((short) 69));
                } else {
                    linkBackgroundField.setText("");
                }
            }

            updateEnabledState();
            break;

        // Statusline at the top: the cue always comes from this box. The child and grandchild
        // supply the URL and colours according to their kinds. linkHasProperties is not reset
        // here, but updateEnabledState reads it only for state 14, which this case never sets.
        case KIND_STATUSLINE:
            cards.show(this, "link");
            document.setStatusMessage("");
            
            if (action.getChild(0) instanceof ActionLayout) {
                this.setTitle(LocaleStrings.localizeLabel("Nested Action Properties"));
                childAction = (ActionLayout)(action.getChild(0));
                String childK = childAction.resolveAttribute((short) 46);
                
                if (childAction.getChild(0) instanceof ActionLayout) {
                    grandchildAction = (ActionLayout)(childAction.getChild(0));
                    String grandchildK = grandchildAction.resolveAttribute((short) 46);

                    // Example: statusline > highlight > link gives state 0. The cue comes from the
                    // top, the colours from the child and the URL from the grandchild.
                    if (childK.equals("highlight") &&
                        grandchildK.equals("link")) {
                        state = STATE_0;
                        linkCueField.setText(action.resolveAttribute((short) 70));
                        linkForegroundField.setText(childAction.resolveAttribute((short) 68));
                        linkBackgroundField.setText(childAction.resolveAttribute((short) 69));
                        urlField.setText(grandchildAction.resolveAttribute((short) 72));
                    } else if (childK.equals("link") &&
                        grandchildK.equals("highlight")) {
                        state = STATE_1;
                        linkCueField.setText(action.resolveAttribute((short) 70));
                        urlField.setText(childAction.resolveAttribute((short) 72));
                        linkForegroundField.setText(grandchildAction.resolveAttribute((short) 68));
                        linkBackgroundField.setText(grandchildAction.resolveAttribute((short) 69));
                    }
                } else if (childK.equals("link")) {
                    state = STATE_3;
                    linkCueField.setText(action.resolveAttribute((short) 70));
                    urlField.setText(childAction.resolveAttribute((short) 72));
                    linkForegroundField.setText("");
                    linkBackgroundField.setText("");
                } else if (childK.equals("highlight")) {
                    state = STATE_2;
                    linkCueField.setText(action.resolveAttribute((short) 70));
                    linkForegroundField.setText(childAction.resolveAttribute((short) 68));
                    linkBackgroundField.setText(childAction.resolveAttribute((short) 69));
                    urlField.setText("");
                }
            } else {
                state = STATE_4;
				this.setTitle(LocaleStrings.localizeLabel("Statusline Action Properties"));
                linkCueField.setText(action.resolveAttribute((short) 70));
                urlField.setText("");
                linkForegroundField.setText("");
                linkBackgroundField.setText("");
            }

            updateEnabledState();
            break;

        // Highlight at the top: the colours always come from this box. The cue and URL come from
        // whichever nested statusline or link box exists, in the same pattern as the statusline
        // case.
        case KIND_HIGHLIGHT:
            cards.show(this, "link");
            document.setStatusMessage("");
            
            if (action.getChild(0) instanceof ActionLayout) {
                this.setTitle(LocaleStrings.localizeLabel("Nested Action Properties"));
                childAction = (ActionLayout)(action.getChild(0));
                String childK = childAction.resolveAttribute((short) 46);
                
                if (childAction.getChild(0) instanceof ActionLayout) {
                    grandchildAction = (ActionLayout)(childAction.getChild(0));
                    String grandchildK = grandchildAction.resolveAttribute((short) 46);

                    if (childK.equals("statusline") &&
                        grandchildK.equals("link")) {
                        state = STATE_6;
                        linkForegroundField.setText(action.resolveAttribute((short) 68));
                        linkBackgroundField.setText(action.resolveAttribute((short) 69));
                        linkCueField.setText(childAction.resolveAttribute((short) 70));
                        urlField.setText(grandchildAction.resolveAttribute((short) 72));
                    } else if (childK.equals("link") &&
                        grandchildK.equals("statusline")) {
                        state = STATE_5;
                        linkForegroundField.setText(action.resolveAttribute((short) 68));
                        linkBackgroundField.setText(action.resolveAttribute((short) 69));
                        urlField.setText(childAction.resolveAttribute((short) 72));
                        linkCueField.setText(grandchildAction.resolveAttribute((short) 70));
                    }
                } else if (childK.equals("link")) {
                    state = STATE_8;
                    linkForegroundField.setText(action.resolveAttribute((short) 68));
                    linkBackgroundField.setText(action.resolveAttribute((short) 69));
                    urlField.setText(childAction.resolveAttribute((short) 72));
                    linkCueField.setText("");
                } else if (childK.equals("statusline")) {
                    state = STATE_7;
                    linkForegroundField.setText(action.resolveAttribute((short) 68));
                    linkBackgroundField.setText(action.resolveAttribute((short) 69));
                    linkCueField.setText(childAction.resolveAttribute((short) 70));
                    urlField.setText("");
                }
            } else {
                state = STATE_9;
				this.setTitle(LocaleStrings.localizeLabel("Highlight Action Properties"));
                linkForegroundField.setText(action.resolveAttribute((short) 68));
                linkBackgroundField.setText(action.resolveAttribute((short) 69));
                linkCueField.setText("");
                urlField.setText("");
            }

            updateEnabledState();
            break;
        }
    }

    //**** TextListener ********************************************* */
    public void textValueChanged(TextEvent evt) {
        if (action == null) return;

        if (evt.getSource() == firstField) {
            if (action.selectedIndex == 0)
                document.setStatusMessage(LocaleStrings.localizeLabel("toggle statusline cue: ") + firstField.getText());
        } else if (evt.getSource() == secondField) {
            if (action.selectedIndex == 1)
                document.setStatusMessage(LocaleStrings.localizeLabel("toggle statusline cue: ") + secondField.getText());
        } else if (evt.getSource() == mouseoverCueField) {
            if (mouseoverActive)
                document.setStatusMessage(LocaleStrings.localizeLabel("mouseover statusline cue: ") +
                                          mouseoverCueField.getText());
        } else if (evt.getSource() == linkCueField) {
            if (linkActive)
                document.setStatusMessage(LocaleStrings.localizeLabel("link statusline cue: ") +
                                          linkCueField.getText());
        }
    }

    //**** ActionListener ********************************************* */
    public void actionPerformed(ActionEvent evt) {
        if (action == null) return;

        if (evt.getActionCommand().equals(LocaleStrings.getHelpLabel())) {
            showHelp();
            return;
        }
        switch (kind) {
        case KIND_TOGGLE: if (evt.getSource() == okButton) applyToggle();
                        else toggleActive();
                        break;
        case KIND_MOUSEOVER: if (evt.getSource() == mouseoverOkButton) applyMouseover();
                        else toggleMouseover();
                        break;
        case KIND_LINK: if (evt.getSource() == linkOkButton) applyLink();
                        else toggleLinkMouseover();
                        break;
        case KIND_STATUSLINE: if (evt.getSource() == linkOkButton) applyStatusline();
                        else toggleLinkMouseover();
                        break;
        case KIND_HIGHLIGHT: if (evt.getSource() == linkOkButton) applyHighlight();
                        else toggleLinkMouseover();
                        break;
        }
    }

    //**** ItemListener ********************************************* */
    public void itemStateChanged(ItemEvent evt) {
        action.setEditMode(showBothCheckbox.getState());
        MathEditor mathEditor = (MathEditor)(document.getEditorModel());
        mathEditor.getEquationCursor().setBox(action.getSelectedChild());
        mathEditor.getEquationCursor().updateCursorState();
        document.clearSelectionState();
        document.refreshView();
        document.focusEditor();
    }

    /**
     * Takes the box from the selection's firstBox, cast to ActionLayout. If firstBox is null, it
     * uses the selection's top when that is an ActionLayout. If neither applies, action keeps its
     * previous value and that box is loaded again.
     */
    public void setSelection(SelectionState selection) {
        editor = selection;
        if (editor.firstBox != null)
            action = (ActionLayout)(editor.firstBox);
        else if (editor.top instanceof ActionLayout)
            action = (ActionLayout)(editor.top);
        setAction(action);
    }

    /**
     * A null box only clears action; kind and the fields keep their old contents. Putting the
     * literal first in each equals comparison means a missing attribute 46 simply falls through to
     * kind -1.
     */
    public void setAction(ActionLayout newAction) {
        action = newAction;
        if (action != null) {
            String k = action.resolveAttribute((short) 46);
            if ("toggle".equals(k)) {
                kind = KIND_TOGGLE;
            } else if ("highlight".equals(k)) {
                kind = KIND_HIGHLIGHT;
            } else if ("statusline".equals(k)) {
                kind = KIND_STATUSLINE;
            } else if ("mouseover".equals(k)) {
                kind = KIND_MOUSEOVER;
            } else if ("link".equals(k)) {
                kind = KIND_LINK;
            } else {
                kind = -1;
            }
            populateCard();
        }
    }
    
    /**
     * Keyboard path for OK. It runs the same apply method that actionPerformed picks for the OK
     * button of the current kind.
     */
    protected void commit() {
        switch (kind) {
        case KIND_TOGGLE: applyToggle(); break;
        case KIND_MOUSEOVER: applyMouseover(); break;
        case KIND_LINK: applyLink(); break;
        case KIND_STATUSLINE: applyStatusline(); break;
        case KIND_HIGHLIGHT: applyHighlight(); break;
        }
    }

    /**
     * Ends any running simulation by removing the temporary colours 80/81 and restoring the
     * Simulate label, so the box does not keep simulated highlight colours after the dialog
     * closes. Link, statusline and highlight share linkActive because they share one card.
     */
    protected void onHide() {
        if (action == null) return;

        switch (kind) {
        case KIND_MOUSEOVER: if (mouseoverActive) {
                                action.defaultAttributes.removeByIndex((short) 80);
                                action.defaultAttributes.removeByIndex((short) 81);
                                document.repaintEditor();
                                document.setStatusMessage("");
                                mouseoverActive = false;
                                mouseoverSimulateButton.setLabel(LocaleStrings.localizeLabel("Simulate mouseover"));
                            }
                            break;
        case KIND_LINK:
        case KIND_STATUSLINE:
        case KIND_HIGHLIGHT: if (linkActive) {
                                action.defaultAttributes.removeByIndex((short) 80);
                                action.defaultAttributes.removeByIndex((short) 81);
                                document.repaintEditor();
                                document.setStatusMessage("");
                                linkActive = false;
                                linkSimulateButton.setLabel(LocaleStrings.localizeLabel("Simulate mouseover"));
                            }
                            break;
        }
    }

    /**
     * Enables the shared card's fields according to which kinds exist in the nesting. A missing
     * link disables the URL, and a missing statusline disables the cue. A missing highlight
     * disables the colours and also Simulate, since the simulation needs colours. Example: state 3
     * (statusline > link) enables only the cue and URL.
     */
    private void updateEnabledState() {
        switch (state) {
        case STATE_0:
        case STATE_1:
        case STATE_5:
        // Arrangements containing all three kinds enable every field.
        case STATE_6:
        case STATE_10:
        case STATE_11:
            linkCueLabel.setEnabled(true);
            linkCueField.setEnabled(true);
            urlLabel.setEnabled(true);
            urlField.setEnabled(true);
            linkForegroundLabel.setEnabled(true);
            linkForegroundField.setEnabled(true);
            linkBackgroundLabel.setEnabled(true);
            linkBackgroundField.setEnabled(true);
            linkSimulateButton.setEnabled(true);
            break;
        case STATE_2:
        case STATE_7:
            linkCueLabel.setEnabled(true);
            linkCueField.setEnabled(true);
            urlLabel.setEnabled(false);
            urlField.setEnabled(false);
            linkForegroundLabel.setEnabled(true);
            linkForegroundField.setEnabled(true);
            linkBackgroundLabel.setEnabled(true);
            linkBackgroundField.setEnabled(true);
            linkSimulateButton.setEnabled(true);
            break;
        case STATE_3:
        case STATE_12:
            linkCueLabel.setEnabled(true);
            linkCueField.setEnabled(true);
            urlLabel.setEnabled(true);
            urlField.setEnabled(true);
            linkForegroundLabel.setEnabled(false);
            linkForegroundField.setEnabled(false);
            linkBackgroundLabel.setEnabled(false);
            linkBackgroundField.setEnabled(false);
            linkSimulateButton.setEnabled(false);
            break;
        case STATE_4:
            linkCueLabel.setEnabled(true);
            linkCueField.setEnabled(true);
            urlLabel.setEnabled(false);
            urlField.setEnabled(false);
            linkForegroundLabel.setEnabled(false);
            linkForegroundField.setEnabled(false);
            linkBackgroundLabel.setEnabled(false);
            linkBackgroundField.setEnabled(false);
            linkSimulateButton.setEnabled(false);
            break;
        case STATE_8:
        case STATE_13:
            linkCueLabel.setEnabled(false);
            linkCueField.setEnabled(false);
            urlLabel.setEnabled(true);
            urlField.setEnabled(true);
            linkForegroundLabel.setEnabled(true);
            linkForegroundField.setEnabled(true);
            linkBackgroundLabel.setEnabled(true);
            linkBackgroundField.setEnabled(true);
            linkSimulateButton.setEnabled(true);
            break;
        case STATE_9:
            linkCueLabel.setEnabled(false);
            linkCueField.setEnabled(false);
            urlLabel.setEnabled(false);
            urlField.setEnabled(false);
            linkForegroundLabel.setEnabled(true);
            linkForegroundField.setEnabled(true);
            linkBackgroundLabel.setEnabled(true);
            linkBackgroundField.setEnabled(true);
            linkSimulateButton.setEnabled(true);
            break;
        // For a plain link, only the URL is editable unless the link already carries its own cue
        // or colours. In that case every field, and Simulate, is enabled.
        case STATE_14:
            if (linkHasProperties) {
                linkCueLabel.setEnabled(true);
                linkCueField.setEnabled(true);
                urlLabel.setEnabled(true);
                urlField.setEnabled(true);
                linkForegroundLabel.setEnabled(true);
                linkForegroundField.setEnabled(true);
                linkBackgroundLabel.setEnabled(true);
                linkBackgroundField.setEnabled(true);
                linkSimulateButton.setEnabled(true);
            } else {
                linkCueLabel.setEnabled(false);
                linkCueField.setEnabled(false);
                urlLabel.setEnabled(true);
                urlField.setEnabled(true);
                linkForegroundLabel.setEnabled(false);
                linkForegroundField.setEnabled(false);
                linkBackgroundLabel.setEnabled(false);
                linkBackgroundField.setEnabled(false);
                linkSimulateButton.setEnabled(false);
            }
            break;
        }
    }

    /*****************************************************************
     * Handlers for the toggle card.
     */
    private void applyToggle() {
        String toText = firstField.getText();
        if (toText == null || toText.length() == 0)
            action.removeAttributeValue((short) 70);
        else
            action.setAttributeValue((short) 70, firstField.getText());
        toText = secondField.getText();
        if (toText == null || toText.length() == 0)
            action.removeAttributeValue((short) 71);
        else
            action.setAttributeValue((short) 71, secondField.getText());
        hide();
    }

    /**
     * Advances the action to its next child with cycleSelection. It then moves the marker and
     * status line to the newly active expression and places the equation cursor on that child, so
     * editing continues inside what is now shown.
     */
    final void toggleActive() {
        document.clearSelectionState();
        action.cycleSelection();
        if (action.selectedIndex == 0) {
            firstMarker.setText(">>>");
            secondMarker.setText("   ");
            document.setStatusMessage(LocaleStrings.localizeLabel("toggle statusline cue: ") + firstField.getText());
        } else {
            firstMarker.setText("   ");
            secondMarker.setText(">>>");
            document.setStatusMessage(LocaleStrings.localizeLabel("toggle statusline cue: ") + secondField.getText());
        }
        MathEditor mathEditor = (MathEditor)(document.getEditorModel());
        mathEditor.getEquationCursor().setBox(action.getChild(action.selectedIndex));
        mathEditor.getEquationCursor().updateCursorState();
        document.refreshView();
    }
    
    /*****************************************************************
     * Handlers for the mouseover card.
     */
    private void applyMouseover() {
        action.setAttributeValue((short) 70, mouseoverCueField.getText());
        action.setAttributeValue((short) 68,
                                mouseoverForegroundField.getText());
        action.setAttributeValue((short) 69,
                                mouseoverBackgroundField.getText());
        hide();
        onHide();
    }

    /**
     * Switches the preview on and off. Switching it on copies the current colour fields into
     * defaultAttributes as 80/81 and shows the cue, so the display reflects unsaved edits.
     * Switching it off removes them. The button label tells the user which action comes next.
     */
    final void toggleMouseover() {
        document.clearSelectionState();
        if (!mouseoverActive) {
            action.defaultAttributes.putByIndex((short) 80,
                                          mouseoverForegroundField.getText());
            action.defaultAttributes.putByIndex((short) 81,
                                          mouseoverBackgroundField.getText());
            document.repaintEditor();
            document.setStatusMessage(LocaleStrings.localizeLabel("mouseover statusline cue: ") + 
                                            mouseoverCueField.getText());
            mouseoverActive = true;
            mouseoverSimulateButton.setLabel(LocaleStrings.localizeLabel("Return to normal view"));
        } else {
            action.defaultAttributes.removeByIndex((short) 80);
            action.defaultAttributes.removeByIndex((short) 81);
            document.repaintEditor();
            document.setStatusMessage("");
            mouseoverActive = false;
            mouseoverSimulateButton.setLabel(LocaleStrings.localizeLabel("Simulate mouseover"));
        }
    }
    
    /*****************************************************************
     * Handlers for the link-based cards.
     */
    private void applyLink() {
        if (linkHasProperties) {
            action.setAttributeValue((short) 70, linkCueField.getText());
            action.setAttributeValue((short) 72, urlField.getText());
            action.setAttributeValue((short) 68,
                                    linkForegroundField.getText());
            action.setAttributeValue((short) 69,
                                    linkBackgroundField.getText());
        } else {
            switch (state) {
            case STATE_10:
                action.setAttributeValue((short) 72, urlField.getText());
                childAction.setAttributeValue((short) 68,
                                        linkForegroundField.getText());
                childAction.setAttributeValue((short) 69,
                                        linkBackgroundField.getText());
                grandchildAction.setStatusText(linkCueField.getText());
                break;
            case STATE_11:
                action.setAttributeValue((short) 72, urlField.getText());
                childAction.setStatusText(linkCueField.getText());
                grandchildAction.setAttributeValue((short) 68,
                                        linkForegroundField.getText());
                grandchildAction.setAttributeValue((short) 69,
                                        linkBackgroundField.getText());
                break;
            case STATE_12:
                action.setAttributeValue((short) 72, urlField.getText());
                childAction.setStatusText(linkCueField.getText());
                break;
            case STATE_13:
                action.setAttributeValue((short) 72, urlField.getText());
                childAction.setAttributeValue((short) 68,
                                        linkForegroundField.getText());
                childAction.setAttributeValue((short) 69,
                                        linkBackgroundField.getText());
                break;
            // A plain link without its own properties has only the URL enabled, so only the URL is
            // saved.
            case STATE_14:
                action.setAttributeValue((short) 72, urlField.getText());
                break;
            }
        }
        hide();
        onHide();
    }

    /**
     * Same preview as toggleMouseover, for the shared card. The cue is echoed only when its field
     * is enabled. Example: in state 13 (link > highlight) the colours are previewed but the status
     * line stays blank.
     */
    final void toggleLinkMouseover() {
        document.clearSelectionState();
        if (!linkActive) {
            action.defaultAttributes.putByIndex((short) 80,
                                          linkForegroundField.getText());
            action.defaultAttributes.putByIndex((short) 81,
                                          linkBackgroundField.getText());
            document.repaintEditor();
            if (linkCueField.isEnabled())
                document.setStatusMessage(LocaleStrings.localizeLabel("link statusline cue: ") +
                                          linkCueField.getText());
            linkActive = true;
            linkSimulateButton.setLabel(LocaleStrings.localizeLabel("Return to normal view"));
        } else {
            action.defaultAttributes.removeByIndex((short) 80);
            action.defaultAttributes.removeByIndex((short) 81);
            document.repaintEditor();
            document.setStatusMessage("");
            linkActive = false;
            linkSimulateButton.setLabel(LocaleStrings.localizeLabel("Simulate mouseover"));
        }
    }

    /**
     * The top box is a statusline, so the cue is always saved with setStatusText on it. Colours
     * and URL go to the nested highlight and link boxes according to state. In state 4 only the
     * cue is written.
     */
    private void applyStatusline() {
        switch (state) {
        case STATE_0:
            action.setStatusText(linkCueField.getText());
            childAction.setAttributeValue((short) 68,
                                            linkForegroundField.getText());
            childAction.setAttributeValue((short) 69,
                                            linkBackgroundField.getText());
            grandchildAction.setAttributeValue((short) 72, urlField.getText());
            break;
        case STATE_1:
            action.setStatusText(linkCueField.getText());
            childAction.setAttributeValue((short) 72, urlField.getText());
            grandchildAction.setAttributeValue((short) 68,
                                            linkForegroundField.getText());
            grandchildAction.setAttributeValue((short) 69,
                                            linkBackgroundField.getText());
            break;
        case STATE_2:
            action.setStatusText(linkCueField.getText());
            childAction.setAttributeValue((short) 68,
                                            linkForegroundField.getText());
            childAction.setAttributeValue((short) 69,
                                            linkBackgroundField.getText());
            break;
        case STATE_3:
            action.setStatusText(linkCueField.getText());
            childAction.setAttributeValue((short) 72, urlField.getText());
            break;
        case STATE_4:
            action.setStatusText(linkCueField.getText());
            break;
        }
        hide();
        onHide();
    }

    /**
     * The top box is a highlight, so both colours are always written to it. The cue and URL go to
     * the nested statusline and link boxes according to state. In state 9 only the colours are
     * written.
     */
    private void applyHighlight() {
        switch (state) {
        case STATE_5:
            action.setAttributeValue((short) 68,
                                    linkForegroundField.getText());
            action.setAttributeValue((short) 69,
                                    linkBackgroundField.getText());
            childAction.setAttributeValue((short) 72, urlField.getText());
            grandchildAction.setStatusText(linkCueField.getText());
            break;
        case STATE_6:
            action.setAttributeValue((short) 68,
                                    linkForegroundField.getText());
            action.setAttributeValue((short) 69,
                                    linkBackgroundField.getText());
            childAction.setStatusText(linkCueField.getText());
            grandchildAction.setAttributeValue((short) 72, urlField.getText());
            break;
        case STATE_7:
            action.setAttributeValue((short) 68,
                                    linkForegroundField.getText());
            action.setAttributeValue((short) 69,
                                    linkBackgroundField.getText());
            childAction.setStatusText(linkCueField.getText());
            break;
        case STATE_8:
            action.setAttributeValue((short) 68,
                                    linkForegroundField.getText());
            action.setAttributeValue((short) 69,
                                    linkBackgroundField.getText());
            childAction.setAttributeValue((short) 72, urlField.getText());
            break;
        case STATE_9:
            action.setAttributeValue((short) 68,
                                    linkForegroundField.getText());
            action.setAttributeValue((short) 69,
                                    linkBackgroundField.getText());
            break;
        }
        hide();
        onHide();
    }
    
// Help ************************************************************* */
	protected void showHelp() {
		if (isInApplet()) {
			document.openLink("ActionProp");
		} else {
			new HelpViewer(owner, this, "ActionProp");
		}
	}

	/**
	 * Walks getParent from document, starting with document itself, and returns true at the first
	 * Applet found. Reaching a null parent means there is no applet ancestor, so it returns false.
	 */
	protected boolean isInApplet() {
		Container container;
		// Walk up the parent chain until an applet or the top is reached.
		for (container = document; !(container instanceof Applet) && container != null;
				container = container.getParent()) {
		}
		if (container != null) return true;
		return false;
	}
}
