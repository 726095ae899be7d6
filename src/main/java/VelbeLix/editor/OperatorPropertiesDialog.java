/*
 * Edits the operator attributes of the current math selection: form, left and right spacing,
 * stretchiness, symmetric stretching, maximum and minimum size, display-style enlarging, limit
 * movement and accent treatment. loadOperator fills the controls from the top box of a
 * SelectionState, showing "automatic", "infinity" or "1" where an attribute is empty. commit fills
 * blank text fields with those placeholders and validates with isDirty. It then sets or removes
 * each attribute on every box from operatorElements, so placeholders are never stored as values.
 * The choices and text fields report item, key and action events to this dialog, and both
 * loadOperator and a successful commit leave applyButton disabled.
 */
package VelbeLix.editor;

import VelbeLix.layout2.MathBox;
import VelbeLix.layout2.MathOperator;
import VelbeLix.editor2.MathEditorPanel;
import VelbeLix.locale.LocaleStrings;
import VelbeLix.operators.Fonts;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.util.Enumeration;

/**
 * Relies on inherited fields: editor (the SelectionState given to loadOperator), document, valid,
 * textField, buttonPanel, and the OK, Apply, Cancel and Help buttons.
 */
public class OperatorPropertiesDialog extends BaseDialog {

    private Panel propertiesPanel = new Panel();

    private Label formLabel = new Label(LocaleStrings.localizeLabel("Form"));
    private Choice formChoice = new Choice();

    private Label leftSpaceLabel = new Label(LocaleStrings.localizeLabel("Space to leftChild of operator"));
    private TextField leftSpaceField = new TextField(8);

    private Label rightSpaceLabel = new Label(LocaleStrings.localizeLabel("Space to rightChild of operator"));
    private TextField rightSpaceField = new TextField(8);

    private Label stretchLabel = new Label(LocaleStrings.localizeLabel("Allow stretching"));
    private Choice stretchChoice = new Choice();

    private Label symmetricLabel = new Label(LocaleStrings.localizeLabel("Stretch symmetrically"));
    private Choice symmetricChoice = new Choice();

    private Label maxSizeLabel = new Label(LocaleStrings.localizeLabel("Max Size"));
    private TextField maxSizeField = new TextField(8);

    private Label minSizeLabel = new Label(LocaleStrings.localizeLabel("Min Size"));
    private TextField minSizeField = new TextField(8);

    private Label displayLabel = new Label(LocaleStrings.localizeLabel("Enlarge in display style"));
    private Choice displayChoice = new Choice();

    private Label limitsLabel = new Label(LocaleStrings.localizeLabel("Move limits to script positions in inline style"));
    private Choice limitsChoice = new Choice();

    private Label accentLabel = new Label(LocaleStrings.localizeLabel("Treat as an accent for positioning"));
    private Choice accentChoice = new Choice();

    public OperatorPropertiesDialog(MathEditorPanel panel, Frame parent) {
        super(panel, parent);
        // Colors come from the editor panel. pack runs after initComponents so the size covers
        // every row, and setResizable(false) then fixes that size.
        initComponents(panel.background, panel.foreground);
        pack();
        setResizable(false);
    }

    public OperatorPropertiesDialog(MathEditorPanel panel, Dialog parent) {
        super(panel, parent);
        initComponents(panel.background, panel.foreground);
        pack();
        setResizable(false);
    }

    /**
     * Adds the choice items, then lays out each property as a label in a RELATIVE cell and its
     * control in a REMAINDER cell, so every pair shares one row. The shared constraints carry each
     * setting on to later adds until it is changed.
     */
    private void initComponents(Color background, Color foreground) {
        setTitle(LocaleStrings.localizeLabel("Operator Properties"));
        setBackground(foreground);
        setFont(Fonts.defaultFont);

        try {
            // Every Choice starts with "automatic", which loadOperator and commit treat as
            // "attribute not set". The remaining items are the literal values commit writes.
            formChoice.addItem("automatic");
            formChoice.addItem("prefix");
            formChoice.addItem("infix");
            formChoice.addItem("postfix");

            stretchChoice.addItem("automatic");
            stretchChoice.addItem("true");
            stretchChoice.addItem("false");

            symmetricChoice.addItem("automatic");
            symmetricChoice.addItem("true");
            symmetricChoice.addItem("false");

            displayChoice.addItem("automatic");
            displayChoice.addItem("true");
            displayChoice.addItem("false");

            limitsChoice.addItem("automatic");
            limitsChoice.addItem("true");
            limitsChoice.addItem("false");

            accentChoice.addItem("automatic");
            accentChoice.addItem("true");
            accentChoice.addItem("false");
        } catch (NullPointerException e) {
        }

        setBackground(background);
        setLayout(new GridBagLayout());
        GridBagConstraints cc = new GridBagConstraints();

        propertiesPanel.setLayout(new GridBagLayout());
        cc.weightx = 1;
        cc.weighty = 1;
        cc.insets = new Insets(4, 4, 4, 4);
        cc.anchor = GridBagConstraints.WEST;
        cc.gridwidth = GridBagConstraints.RELATIVE;
        propertiesPanel.add(formLabel, cc);
        cc.anchor = GridBagConstraints.EAST;
        cc.gridwidth = GridBagConstraints.REMAINDER;
        propertiesPanel.add(formChoice, cc);
        // Weights drop to 0 after the first row, so only the form row absorbs extra space.
        cc.weightx = 0;
        cc.weighty = 0;
        cc.anchor = GridBagConstraints.WEST;
        cc.gridwidth = GridBagConstraints.RELATIVE;
        propertiesPanel.add(leftSpaceLabel, cc);
        cc.anchor = GridBagConstraints.EAST;
        cc.gridwidth = GridBagConstraints.REMAINDER;
        propertiesPanel.add(leftSpaceField, cc);

        cc.anchor = GridBagConstraints.WEST;
        cc.gridwidth = GridBagConstraints.RELATIVE;
        propertiesPanel.add(rightSpaceLabel, cc);
        cc.anchor = GridBagConstraints.EAST;
        cc.gridwidth = GridBagConstraints.REMAINDER;
        propertiesPanel.add(rightSpaceField, cc);
        cc.anchor = GridBagConstraints.WEST;
        cc.gridwidth = GridBagConstraints.RELATIVE;
        propertiesPanel.add(maxSizeLabel, cc);
        cc.anchor = GridBagConstraints.EAST;
        cc.gridwidth = GridBagConstraints.REMAINDER;
        propertiesPanel.add(maxSizeField, cc);

        cc.anchor = GridBagConstraints.WEST;
        cc.gridwidth = GridBagConstraints.RELATIVE;
        propertiesPanel.add(minSizeLabel, cc);
        cc.anchor = GridBagConstraints.EAST;
        cc.gridwidth = GridBagConstraints.REMAINDER;
        propertiesPanel.add(minSizeField, cc);

        cc.anchor = GridBagConstraints.WEST;
        cc.gridwidth = GridBagConstraints.RELATIVE;
        propertiesPanel.add(stretchLabel, cc);
        cc.anchor = GridBagConstraints.EAST;
        cc.gridwidth = GridBagConstraints.REMAINDER;
        propertiesPanel.add(stretchChoice, cc);
        cc.anchor = GridBagConstraints.WEST;
        cc.gridwidth = GridBagConstraints.RELATIVE;
        propertiesPanel.add(symmetricLabel, cc);
        cc.anchor = GridBagConstraints.EAST;
        cc.gridwidth = GridBagConstraints.REMAINDER;
        propertiesPanel.add(symmetricChoice, cc);

        cc.anchor = GridBagConstraints.WEST;
        cc.gridwidth = GridBagConstraints.RELATIVE;
        propertiesPanel.add(displayLabel, cc);
        cc.anchor = GridBagConstraints.EAST;
        cc.gridwidth = GridBagConstraints.REMAINDER;
        propertiesPanel.add(displayChoice, cc);

        cc.anchor = GridBagConstraints.WEST;
        cc.gridwidth = GridBagConstraints.RELATIVE;
        propertiesPanel.add(limitsLabel, cc);
        cc.anchor = GridBagConstraints.EAST;
        cc.gridwidth = GridBagConstraints.REMAINDER;
        propertiesPanel.add(limitsChoice, cc);

        cc.anchor = GridBagConstraints.WEST;
        cc.gridwidth = GridBagConstraints.RELATIVE;
        propertiesPanel.add(accentLabel, cc);
        cc.anchor = GridBagConstraints.EAST;
        cc.gridwidth = GridBagConstraints.REMAINDER;
        propertiesPanel.add(accentChoice, cc);

        // Buttons keep their natural size with weight 0; Help alone gets weight 1 and REMAINDER,
        // so it takes the spare width and sits at the east end.
        buttonPanel.setBackground(foreground);
        buttonPanel.setLayout(new GridBagLayout());
        cc.weightx = 0;
        cc.weighty = 0;
        cc.gridwidth = 1;
        cc.anchor = GridBagConstraints.CENTER;
        buttonPanel.add(okButton, cc);
        buttonPanel.add(applyButton, cc);
        buttonPanel.add(cancelButton, cc);
        cc.gridwidth = GridBagConstraints.REMAINDER;
        cc.anchor = GridBagConstraints.EAST;
        cc.weightx = 1;
        cc.weighty = 1;
        buttonPanel.add(helpButton, cc);

        // Outer layout: insets are cleared and fill is horizontal. gridwidth is still REMAINDER
        // from the Help button, so the properties panel and the button panel each fill a full row,
        // one above the other.
        cc.insets = new Insets(0, 0, 0, 0);
        cc.weightx = 1;
        cc.weighty = 1;
        cc.fill = GridBagConstraints.HORIZONTAL;
        add(propertiesPanel, cc);
        cc.weightx = 0;
        cc.weighty = 0;
        cc.anchor = GridBagConstraints.WEST;
        add(buttonPanel, cc);

        formChoice.addItemListener(this);
        stretchChoice.addItemListener(this);
        symmetricChoice.addItemListener(this);
        displayChoice.addItemListener(this);
        limitsChoice.addItemListener(this);
        accentChoice.addItemListener(this);

        // Text fields get both key and action listeners, so typing and Enter are each reported.
        leftSpaceField.addKeyListener(this);
        rightSpaceField.addKeyListener(this);
        maxSizeField.addKeyListener(this);
        minSizeField.addKeyListener(this);
        leftSpaceField.addActionListener(this);
        rightSpaceField.addActionListener(this);
        maxSizeField.addActionListener(this);
        minSizeField.addActionListener(this);
    }

    // ==============================
    // apply values
    // ==============================
    protected void commit() {
        // only commit if an actual selection exists
        if (editor == null) {
            // With no selection there is nothing to update, so not even the blank-field
            // placeholders are written.
            return;
        }

        // Blank fields are replaced by their placeholders first, which also guarantees that
        // isDirty never calls charAt(0) on an empty string. The caret goes to the end of the
        // inserted text: 9 is the length of "automatic", 8 of "infinity" and 1 of "1".
        if (leftSpaceField.getText().length() == 0) {
            leftSpaceField.setText("automatic");
            leftSpaceField.setCaretPosition(9);
        }
        if (rightSpaceField.getText().length() == 0) {
            rightSpaceField.setText("automatic");
            rightSpaceField.setCaretPosition(9);
        }
        if (maxSizeField.getText().length() == 0) {
            maxSizeField.setText("infinity");
            maxSizeField.setCaretPosition(8);
        }
        if (minSizeField.getText().length() == 0) {
            minSizeField.setText("1");
            minSizeField.setCaretPosition(1);
        }

        // valid records the validation result. On failure, isDirty has already selected the bad
        // field and shown an error, and no element is changed.
        valid = isDirty();
        if (!valid) {
            return;
        }

        // apply values to all selected operator elements
        for (Enumeration<MathBox> e = editor.operatorElements();
                e.hasMoreElements();) {
            // Every operator element in the selection gets the same values, even though
            // loadOperator read them from the top box only.
            MathBox element = e.nextElement();
            // apply form
            if (!formChoice.getSelectedItem().equals("automatic")) {
                // Each attribute follows one rule: its placeholder removes the attribute, and any
                // other text or selected item is stored as is. Each numeric code must match the
                // one loadOperator reads for the same control.
                element.setAttributeValue((short) 13, formChoice.getSelectedItem());
            } else {
                element.removeAttributeValue((short) 13);
            }

            // apply leftSpace
            if (!leftSpaceField.getText().equals("automatic")) {
                element.setAttributeValue((short) 5, leftSpaceField.getText());
            } else {
                element.removeAttributeValue((short) 5);
            }

            // apply rightSpace
            if (!rightSpaceField.getText().equals("automatic")) {
                element.setAttributeValue((short) 6, rightSpaceField.getText());
            } else {
                element.removeAttributeValue((short) 6);
            }

            // apply stretchy
            if (!stretchChoice.getSelectedItem().equals("automatic")) {
                element.setAttributeValue((short) 7, stretchChoice.getSelectedItem());
            } else {
                element.removeAttributeValue((short) 7);
            }

            // apply symmetric
            if (!symmetricChoice.getSelectedItem().equals("automatic")) {
                element.setAttributeValue((short) 8, symmetricChoice.getSelectedItem());
            } else {
                element.removeAttributeValue((short) 8);
            }

            // apply maxSize
            if (!maxSizeField.getText().equals("automatic") && !maxSizeField.getText().equals("infinity")) {
                // maxsize is removed for both "automatic" and "infinity", the two placeholders
                // loadOperator can show. For example, loading an element with no maxsize shows
                // "infinity", and committing that unchanged removes the attribute again.
                element.setAttributeValue((short) 9, maxSizeField.getText());
            } else {
                element.removeAttributeValue((short) 9);
            }

            // apply minSize
            if (!minSizeField.getText().equals("automatic") && !minSizeField.getText().equals("1")) {
                // Likewise for minsize: "1", shown for an empty attribute, and "automatic", shown
                // for non-operators, both remove it. As a result, typing 1 cannot store a minsize
                // of 1.
                element.setAttributeValue((short) 10, minSizeField.getText());
            } else {
                element.removeAttributeValue((short) 10);
            }

            // apply displaystyle
            if (!displayChoice.getSelectedItem().equals("automatic")) {
                element.setAttributeValue((short) 11, displayChoice.getSelectedItem());
            } else {
                element.removeAttributeValue((short) 11);
            }

            // apply inline LIMITS
            if (!limitsChoice.getSelectedItem().equals("automatic")) {
                element.setAttributeValue((short) 12, limitsChoice.getSelectedItem());
            } else {
                element.removeAttributeValue((short) 12);
            }
            
            // apply accent
            if (!accentChoice.getSelectedItem().equals("automatic")) {
                // The accent code lies outside the 5 to 13 run used by the other controls; it must
                // stay identical to the code loadOperator reads.
                element.setAttributeValue((short) 28, accentChoice.getSelectedItem());
            } else {
                element.removeAttributeValue((short) 28);
            }
        }

        // Once all elements are updated, the selection state is cleared and the editor is
        // repainted once; Apply stays disabled until the next change.
        document.clearSelectionState();
        document.repaintEditor();
        applyButton.setEnabled(false);
    }

    // ==============================
    // load values
    // ==============================
    public void loadOperator(SelectionState selection) {
        // The toolbar target is updated before the new selection replaces editor. Only editor.top
        // is read, and its values stand for the whole selection.
        document.updateToolbarTarget();
        editor = selection;
        MathBox o = editor.top;

        // A top box that is not a MathOperator falls through to the else branch, which shows
        // placeholders for every control.
        if (o instanceof MathOperator) {
            // get form
            String form = o.getFormattedAttribute((short) 13);
            // Form, stretchy, symmetric, displaystyle, limits and accent are read with
            // getFormattedAttribute; the spacing and size values use resolveAttribute. In both
            // cases an empty result shows the placeholder.
            formChoice.select(form.equals("") ? "automatic" : form);
            // get lspace
            String leftSpace = o.resolveAttribute((short) 5);
            // An empty space value shows "automatic", which commit turns back into removing the
            // attribute.
            leftSpaceField.setText(leftSpace.equals("") ? "automatic" : leftSpace);
            // get rspace
            String rightSpace = o.resolveAttribute((short) 6);
            rightSpaceField.setText(rightSpace.equals("") ? "automatic" : rightSpace);
            // get stretchy
            String stretchy = o.getFormattedAttribute((short) 7);
            stretchChoice.select(stretchy.equals("") ? "automatic" : stretchy);
            // get symmetric
            String symmetric = o.getFormattedAttribute((short) 8);
            symmetricChoice.select(symmetric.equals("") ? "automatic" : symmetric);
            // get maxsize (if any)
            String maxSize = o.resolveAttribute((short) 9);
            // Size placeholders differ: an empty maxsize shows "infinity" and an empty minsize
            // shows "1", and commit treats both as removal.
            maxSizeField.setText(maxSize.equals("") ? "infinity" : maxSize);
            // get minsize (if any)
            String minSize = o.resolveAttribute((short) 10);
            minSizeField.setText(minSize.equals("") ? "1" : minSize);
            // get displaystyle
            String displayStyle = o.getFormattedAttribute((short) 11);
            displayChoice.select(displayStyle.equals("") ? "automatic" : displayStyle);
            // get inline limits
            String limits = o.getFormattedAttribute((short) 12);
            limitsChoice.select(limits.equals("") ? "automatic" : limits);
            // get accent
            String accent = o.getFormattedAttribute((short) 28);
            accentChoice.select(accent.equals("") ? "automatic" : accent);
        } else {
            formChoice.select("automatic");
            leftSpaceField.setText("automatic");
            rightSpaceField.setText("automatic");
            stretchChoice.select("automatic");
            symmetricChoice.select("automatic");
            // For a non-operator the size fields show "automatic"; commit treats that as clearing
            // both maxsize and minsize.
            maxSizeField.setText("automatic");
            minSizeField.setText("automatic");
            displayChoice.select("automatic");
            limitsChoice.select("automatic");
            accentChoice.select("automatic");
        }
        // Freshly loaded values equal the stored ones, so Apply starts disabled.
        applyButton.setEnabled(false);
    }

    /**
     * Checks the four text fields in order and stops at the first bad one. A value passes if,
     * lowercased, it is a placeholder, is accepted by isMathSpace, or starts with a digit; "2em"
     * passes on its first character, while "abc" fails unless isMathSpace accepts it. On failure,
     * the field's text is selected, textField records that field, and an error naming it is shown.
     * No field may be empty, as commit ensures, because charAt(0) throws on empty text.
     */
    protected boolean isDirty() {
        String s = leftSpaceField.getText().toLowerCase();
        if (!s.equals("automatic")
                && !isMathSpace(s) && !Character.isDigit(s.charAt(0))) {
            leftSpaceField.selectAll();
            textField = leftSpaceField;
            showInvalidValueError("operator leftChild space");
            return false;
        }

        s = rightSpaceField.getText().toLowerCase();
        if (!s.equals("automatic")
                && !isMathSpace(s) && !Character.isDigit(s.charAt(0))) {
            rightSpaceField.selectAll();
            textField = rightSpaceField;
            showInvalidValueError("operator rightChild space");
            return false;
        }

        s = maxSizeField.getText().toLowerCase();
        // maxsize also accepts "infinity", its load-time placeholder; the two spacing fields
        // accept only "automatic".
        if (!s.equals("infinity") && !s.equals("automatic")
                && !isMathSpace(s) && !Character.isDigit(s.charAt(0))) {
            maxSizeField.selectAll();
            textField = maxSizeField;
            showInvalidValueError("max size");
            return false;
        }

        s = minSizeField.getText().toLowerCase();
        // "automatic" is accepted as the minsize sentinel; "1" passes through the digit test.
        if (!s.equals("automatic")
                && !isMathSpace(s) && !Character.isDigit(s.charAt(0))) {
            minSizeField.selectAll();
            textField = minSizeField;
            showInvalidValueError("min size");
            return false;
        }

        return true;
    }
}
