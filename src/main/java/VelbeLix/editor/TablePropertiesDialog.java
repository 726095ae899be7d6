/*
 * Edits the table attributes of the element selected in a math editor, using a dialog with two
 * layouts: a full set of table fields, or a reduced set with only row and column alignment.
 * loadElement starts at the selection's top box and descends through single-child rows. It picks
 * the layout by whether it reaches a table row or cell or an ActionNode, then fills the controls
 * from that element's resolved attributes. commit fills empty fields with defaults, checks their
 * syntax with isDirty, then writes the values back as numbered attributes and repaints. The
 * tableMode flag, set by layoutFields, decides which fields get defaults and checks, and one
 * GridBagConstraints object is shared by every layout method, so the order in which they change it
 * matters.
 */
package VelbeLix.editor;

import java.awt.Checkbox;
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
import java.util.StringTokenizer;
import VelbeLix.editor2.MathEditorPanel;
import VelbeLix.layout2.ActionNode;
import VelbeLix.layout2.MathBox;
import VelbeLix.layout2.TableCell;
import VelbeLix.layout2.TableRow;
import VelbeLix.locale.LocaleStrings;
import VelbeLix.operators.Fonts;

/**
 * This class implements editing table tag attributes.
 */
public class TablePropertiesDialog
	extends BaseDialog
{
	/**
	 * Holds the label and control pairs; layoutFields fills it, and loadElement empties and
	 * refills it when it switches layouts.
	 */
	private Panel fieldPanel = new Panel();

        /**
         * Each label below is placed in the same grid row as the control declared after it.
         */
        private Label alignmentLabel = new Label(LocaleStrings.localizeLabel("Alignment"));
        private Choice alignmentChoice = new Choice();
	private Label rowAlignmentLabel = new Label(LocaleStrings.localizeLabel("Row Alignment"));
	private TextField rowAlignmentField = new TextField(10);
	private Label columnAlignmentLabel = new Label(LocaleStrings.localizeLabel("Column Alignment"));
	private TextField columnAlignmentField = new TextField(10);
	private Label rowSpacingLabel = new Label(LocaleStrings.localizeLabel("Row Spacing"));
	private TextField rowSpacingField = new TextField(10);
	private Label columnSpacingLabel = new Label(LocaleStrings.localizeLabel("Column Spacing"));
	private TextField columnSpacingField = new TextField(10);
	private Label rowLinesLabel = new Label(LocaleStrings.localizeLabel("Row Lines"));
	private Choice rowLinesChoice = new Choice();
	private Label columnLinesLabel = new Label(LocaleStrings.localizeLabel("Column Lines"));
	private Choice columnLinesChoice = new Choice();
	private Label frameLabel = new Label(LocaleStrings.localizeLabel("Frame"));
	private Choice frameChoice = new Choice();
	private Label frameSpacingLabel = new Label(LocaleStrings.localizeLabel("Frame Spacing"));
	private TextField frameSpacingField = new TextField(10);
	private Label labelSideLabel = new Label(LocaleStrings.localizeLabel("Label Side"));
	private Choice labelSideChoice = new Choice();
	private Label minLabelSpacingLabel = new Label(LocaleStrings.localizeLabel("Minimum Label Spacing"));
	private TextField minLabelSpacingField = new TextField(10);
	/**
	 * The two checkboxes are paired with attributes 38 and 39, stored as the strings "true" or
	 * "false".
	 */
	private Checkbox equalRowsCheckbox =
		new Checkbox(LocaleStrings.localizeLabel("Equal Rows"));
	private Checkbox equalColumnsCheckbox =
		new Checkbox(LocaleStrings.localizeLabel("Equal Columns"));

	/**
	 * Shared by layoutFields, layoutButtons and buildDialog; each sets only the properties it
	 * needs and inherits the rest from the previous call, so reordering those calls changes the
	 * layout.
	 */
	private GridBagConstraints gridConstraints = new GridBagConstraints();

	/**
	 * True while the full field set is shown, and changed only by layoutFields; commit, isDirty
	 * and loadElement read it to choose defaults, how many fields to check and whether to rebuild
	 * the panel.
	 */
	private boolean tableMode = true;

	/**
	 * Creates the table properties dialog box within a frame.
	 * @param editor the editor that has the table to edit.
	 */
        public TablePropertiesDialog(MathEditorPanel editor, Frame parent) {
		super(editor, parent);	// build Dialog and button pane.
		// buildDialog must run before pack so that pack sizes the window to the laid-out fields
		// and buttons.
		buildDialog(editor.background, editor.foreground);
		pack();
		setResizable(false);
	}

	/**
	 * Creates the table properties dialog box within a dialog box.
	 * @param editor the editor that has the table to edit.
	 */
        public TablePropertiesDialog(MathEditorPanel editor, Dialog parent) {
		super(editor, parent);	// build Dialog and button pane.
		// Same order as the Frame constructor: controls first, then pack, then a fixed size.
		buildDialog(editor.background, editor.foreground);
		pack();
		setResizable(false);
	}

	/**
	 * Fill the choices and lay out the dialog.
	 * @param background the background color of the dialog.
	 * @param foreground the background color of the button panel.
	 */
	private void buildDialog(Color background, Color foreground) {
		setTitle(LocaleStrings.localizeLabel("Table Properties"));
		setBackground(foreground);
		setFont(Fonts.defaultFont);
		try {
			// The item lists are fixed here; loadElement selects among them by the attribute text,
			// and commit writes the selected item's text back.
			alignmentChoice.addItem("axis");
			alignmentChoice.addItem("top");
			alignmentChoice.addItem("center");
			alignmentChoice.addItem("bottom");
			alignmentChoice.addItem("baseline");

                        frameChoice.addItem("none");
                        frameChoice.addItem("solid");
                        frameChoice.addItem("dashed");

                        rowLinesChoice.addItem("none");
                        rowLinesChoice.addItem("solid");
                        rowLinesChoice.addItem("dashed");

                        columnLinesChoice.addItem("none");
                        columnLinesChoice.addItem("solid");
                        columnLinesChoice.addItem("dashed");

                        labelSideChoice.addItem("left");
                        labelSideChoice.addItem("right");
                        labelSideChoice.addItem("leftoverlap");
                        labelSideChoice.addItem("rightoverlap");

		} catch (NullPointerException e) {}
		// Lay out the fields in the dialog.
		setBackground(background);
		// The dialog has two grid rows: the field panel above and the button panel below.
		setLayout(new GridBagLayout());
		// layoutFields runs first and sets tableMode to true; layoutButtons leaves gridwidth at
		// REMAINDER, which the two add calls below rely on, so each panel takes a whole row.
		layoutFields(true);
		layoutButtons(foreground);
		// Insets are reset to zero here because layoutFields left them at 4 on every side.
		gridConstraints.insets = new Insets(0, 0, 0, 0);
		gridConstraints.weightx = 1;
		gridConstraints.weighty = 1;
		// HORIZONTAL fill lets the field panel stretch to the dialog's width, and it is still set
		// when the button panel is added.
		gridConstraints.fill = GridBagConstraints.HORIZONTAL;
		add(fieldPanel, gridConstraints);
		// Zero weights leave any extra space with the field panel, and the WEST anchor keeps the
		// button panel at the left.
		gridConstraints.weightx = 0;
		gridConstraints.weighty = 0;
		gridConstraints.anchor = GridBagConstraints.WEST;
		add(buttonPanel, gridConstraints);
	}

	/**
	 * Apply the current values in the dialog to the current table.
	 */
	protected void commit() {
            // With no selection there is nothing to edit, so the fields stay unchanged and valid
            // keeps its previous value.
            if(editor==null || editor.top==null){
                return ;
            }
		// Use default values for any empty fields if dialog is in table mode.
		if (tableMode) {
			// Defaults are written into the fields themselves, so the user sees the value that
			// will be applied, and the caret goes to the end of the text: "baseline" has 8
			// characters, so position 8. These defaults also ensure that isDirty, when called from
			// here, never reads the first character of an empty minimum label spacing field.
			if (rowAlignmentField.getText().length() == 0) {
				rowAlignmentField.setText("baseline");
				rowAlignmentField.setCaretPosition(8);
			}
			if (columnAlignmentField.getText().length() == 0) {
				columnAlignmentField.setText("center");
				columnAlignmentField.setCaretPosition(6);
			}
			if (rowSpacingField.getText().length() == 0) {
				rowSpacingField.setText("1.0ex");
				rowSpacingField.setCaretPosition(5);
			}
			if (columnSpacingField.getText().length() == 0) {
				columnSpacingField.setText("0.8em");
				columnSpacingField.setCaretPosition(5);
			}
			if (frameSpacingField.getText().length() == 0) {
				frameSpacingField.setText("0.4em 0.5ex");
				frameSpacingField.setCaretPosition(11);
			}
			if (minLabelSpacingField.getText().length() == 0) {
				minLabelSpacingField.setText("0.8em");
				minLabelSpacingField.setCaretPosition(5);
			}
		// Use default values for any empty fields if dialog is not in table mode.
		} else {
			// The reduced layout shows only the two alignment fields, so only they get a default;
			// "inherited" has 9 characters.
			if (rowAlignmentField.getText().length() == 0) {
				rowAlignmentField.setText("inherited");
				rowAlignmentField.setCaretPosition(9);
			}
			if (columnAlignmentField.getText().length() == 0) {
				columnAlignmentField.setText("inherited");
				columnAlignmentField.setCaretPosition(9);
			}
		}
		// isDirty returns true only when every checked field passes; on a failure it has already
		// shown an error, and commit stops with valid false and the Apply button left as it was.
		valid = isDirty();
		if (!valid) {
			return;
		}
		// Skip down through rows that hold a single child.
		MathBox child = editor.top;
		while (child.getTypeName().equals("VelbeLix.schema.MRow")
		       && child.getChildCount() == 1) {
			child = child.childAt(0);
		}
		// Set the alignment attributes of the elements outside the table rows.
		for (Enumeration e = editor.actionElements(); e.hasMoreElements(); ) {
			// Alignment attributes 30 and 31 go to every action element that is neither a TableRow
			// nor inside a matrix, with the extra true argument that the table-level calls below
			// omit.
			MathBox element = (MathBox) e.nextElement();
			if (!(element instanceof TableRow) && !editor.isInMatrix(element)) {
				applyProperty(element, (short) 30,
					      rowAlignmentField.getText(), true);
				applyProperty(element, (short) 31,
					      columnAlignmentField.getText(), true);
			}
		}
		// Set the attributes of the table itself.
		for (Enumeration e = editor.matrixElements(); e.hasMoreElements(); ) {
			MathBox element = (MathBox) e.nextElement();
			// Only the matrix element that is the box reached by the descent receives the full
			// set; every other matrix element is skipped.
			if (element == child) {
				applyProperty(element, (short) 29,
					      alignmentChoice.getSelectedItem());
				applyProperty(element, (short) 30,
					      rowAlignmentField.getText());
				applyProperty(element, (short) 31,
					      columnAlignmentField.getText());
				applyProperty(element, (short) 32,
					      rowSpacingField.getText());
				applyProperty(element, (short) 33,
					      columnSpacingField.getText());
				applyProperty(element, (short) 34,
					      rowLinesChoice.getSelectedItem());
				applyProperty(element, (short) 35,
					      columnLinesChoice.getSelectedItem());
				applyProperty(element, (short) 36,
					      frameChoice.getSelectedItem());
				applyProperty(element, (short) 37,
					      frameSpacingField.getText());

				applyProperty(element, (short) 77,
					      labelSideChoice.getSelectedItem());
				applyProperty(element, (short) 78,
					      minLabelSpacingField.getText());

				// A checkbox attribute is written only when its state differs from the current
				// value: a checked box over "false" compares true != false and writes "true",
				// while a checked box over "true" writes nothing.
				if (equalRowsCheckbox.getState() != ("true".equals(element.getFormattedAttribute((short) 38)))) {
					if (equalRowsCheckbox.getState()) {
						element.setAttributeValue((short) 38, "true");
					} else {
						element.setAttributeValue((short) 38, "false");
					}
				}
				if (equalColumnsCheckbox.getState() != ("true".equals(element.getFormattedAttribute((short) 39)))) {
					if (equalColumnsCheckbox.getState()) {
						element.setAttributeValue((short) 39, "true");
					} else {
						element.setAttributeValue((short) 39, "false");
					}
				}
			}
		}
		// Reached only after a successful write: clears the selection state, redraws the editor,
		// and disables Apply until a control changes again.
		document.clearSelectionState();
		document.repaintEditor();
		applyButton.setEnabled(false);
	}


	//+--------------------------------------------------------------------------
	// Other Dialog (superclass) Methods
	//+--------------------------------------------------------------------------

	/**
	 * Load properties from element.
	 * @param editor the selection that is being viewed.
	 */
	public void loadElement(SelectionState editor) {
		// The toolbar target is updated even when the selection turns out to be empty.
		document.updateToolbarTarget();
		// commit reads this selection later, so an element must be loaded before a commit can
		// apply anything.
		this.editor = editor;
		MathBox element = editor.top;
		// An empty selection returns before the title, the fields or the Apply button change.
		if (element == null) {
			return;
		}
		// Skip down through rows that hold a single child, as commit does.
		while (element.getTypeName().equals("VelbeLix.schema.MRow")
		    && element.getChildCount() == 1) {
			element = element.childAt(0);
		}
		// Rows and cells use the reduced layout, and the title text differs between the two
		// branches.
		if (element instanceof TableRow || element instanceof TableCell) {
			if (element instanceof TableRow) {
				setTitle("\u8868\u683c\u884c\u5c5e\u6027");
			} else {
                            setTitle("\u8868\u683c\u5355\u5143\u5c5e\u6027");
			}
			// The panel is rebuilt only when switching away from the full layout; layoutFields
			// adds action listeners to the two alignment fields again, so they are removed first,
			// and it also sets tableMode to false.
			if (tableMode) {
				// Rebuild the panel with only the alignment fields.
				rowAlignmentField.removeActionListener(this);
				columnAlignmentField.removeActionListener(this);
                                fieldPanel.removeAll();
				layoutFields(false);
				pack();
				repaint();
			}
			// Only an attribute set on the element itself, and not empty, is shown as its resolved
			// value; otherwise the field reads "inherited", which isDirty accepts as a token.
			if (element.getOwnAttribute((short) 30) != null
			    && element.getOwnAttribute((short) 30).length() > 0) {
				rowAlignmentField.setText(element.resolveAttribute((short) 30));
			} else {
				rowAlignmentField.setText("inherited");
			}
			if (element.getOwnAttribute((short) 31) != null
			    && element.getOwnAttribute((short) 31).length() > 0) {
				columnAlignmentField.setText(element.resolveAttribute((short) 31));
			} else {
				columnAlignmentField.setText("inherited");
			}
		} else if (element instanceof ActionNode) {
                    // An ActionNode gets the full layout, rebuilt only if the reduced one is
                    // showing.
                    setTitle("\u8868\u683c\u5c5e\u6027");
			if (!tableMode) {
				// Rebuild the panel with all of the fields.
				rowAlignmentField.removeActionListener(this);
				columnAlignmentField.removeActionListener(this);
				fieldPanel.removeAll();
				layoutFields(true);
				pack();
				repaint();
			}
		    // Each control is filled from the resolved attribute whose code commit later uses for
		    // that control's value.
		    alignmentChoice.select(element.resolveAttribute((short) 29));
			rowAlignmentField.setText(element.resolveAttribute((short) 30));
			columnAlignmentField.setText(element.resolveAttribute((short) 31));
			rowSpacingField.setText(element.resolveAttribute((short) 32));
			columnSpacingField.setText(element.resolveAttribute((short) 33));
			rowLinesChoice.select(element.resolveAttribute((short) 34));
			columnLinesChoice.select(element.resolveAttribute((short) 35));
			frameChoice.select(element.resolveAttribute((short) 36));
			frameSpacingField.setText(element.resolveAttribute((short) 37));
			labelSideChoice.select(element.resolveAttribute((short) 77));
			minLabelSpacingField.setText(element.resolveAttribute((short) 78));
			// A box is checked only when the resolved value is exactly "true"; any other text, or
			// null, leaves it unchecked.
			equalRowsCheckbox.setState("true".equals(element.resolveAttribute((short) 38)));
			equalColumnsCheckbox.setState("true".equals(element.resolveAttribute((short) 39)));
			// Enable the label controls only when the table has labels.
			if (((ActionNode) element).isLabeled()) {
				labelSideLabel.setEnabled(true);
				labelSideChoice.setEnabled(true);
				minLabelSpacingLabel.setEnabled(true);
				minLabelSpacingField.setEnabled(true);
			} else {
				labelSideLabel.setEnabled(false);
				labelSideChoice.setEnabled(false);
				minLabelSpacingLabel.setEnabled(false);
				minLabelSpacingField.setEnabled(false);
			}
		}
		// Freshly loaded values are not yet changes, so Apply starts disabled; this also runs for
		// rows, for cells and for elements of neither kind.
		applyButton.setEnabled(false);
	}


	//+--------------------------------------------------------------------------
	// Layout Methods
	//+--------------------------------------------------------------------------

	/**
	 * Lay out the fields in the dialog panel.
	 * if isTableMode, then display all fields. Otherwise, just display
	 * the row and column alignment fields.
	 */
	private void layoutFields (boolean isTableMode) {
		// A new GridBagLayout is set on each call; loadElement empties fieldPanel first, so only
		// the chosen set of controls is placed.
		fieldPanel.setLayout(new GridBagLayout());
		// Each pair uses RELATIVE for the label and REMAINDER for the control, so every pair fills
		// one grid row with the label anchored west and the control anchored east.
		if (isTableMode) {        // Display all of the fields in the dialog.
	 		gridConstraints.weightx = 1;
	  		gridConstraints.weighty = 1;
			gridConstraints.insets = new Insets(4, 4, 4, 4);
			gridConstraints.anchor = GridBagConstraints.WEST;
			gridConstraints.gridwidth = GridBagConstraints.RELATIVE;
			fieldPanel.add(alignmentLabel, gridConstraints);
			gridConstraints.anchor = GridBagConstraints.EAST;
			gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
			fieldPanel.add(alignmentChoice, gridConstraints);
			// Only the first row carries weight 1 and takes any extra space; all later rows have
			// weight 0.
			gridConstraints.weightx = 0;
			gridConstraints.weighty = 0;
			gridConstraints.anchor = GridBagConstraints.WEST;
                        gridConstraints.gridwidth = GridBagConstraints.RELATIVE;
			fieldPanel.add(rowAlignmentLabel, gridConstraints);
			gridConstraints.anchor = GridBagConstraints.EAST;
			gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
			fieldPanel.add(rowAlignmentField, gridConstraints);
                        gridConstraints.anchor = GridBagConstraints.WEST;
 			gridConstraints.gridwidth = GridBagConstraints.RELATIVE;
			fieldPanel.add(columnAlignmentLabel, gridConstraints);
                        gridConstraints.anchor = GridBagConstraints.EAST;
			gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
			fieldPanel.add(columnAlignmentField, gridConstraints);
                        gridConstraints.anchor = GridBagConstraints.WEST;
			gridConstraints.gridwidth = GridBagConstraints.RELATIVE;
			fieldPanel.add(rowSpacingLabel, gridConstraints);
			gridConstraints.anchor = GridBagConstraints.EAST;
			gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
			fieldPanel.add(rowSpacingField, gridConstraints);
			gridConstraints.anchor = GridBagConstraints.WEST;
  			gridConstraints.gridwidth = GridBagConstraints.RELATIVE;
			fieldPanel.add(columnSpacingLabel, gridConstraints);
			gridConstraints.anchor = GridBagConstraints.EAST;
			gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
			fieldPanel.add(columnSpacingField, gridConstraints);
			gridConstraints.anchor = GridBagConstraints.WEST;
   			gridConstraints.gridwidth = GridBagConstraints.RELATIVE;
			fieldPanel.add(rowLinesLabel, gridConstraints);
			gridConstraints.anchor = GridBagConstraints.EAST;
			gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
			fieldPanel.add(rowLinesChoice, gridConstraints);
			gridConstraints.anchor = GridBagConstraints.WEST;
   			gridConstraints.gridwidth = GridBagConstraints.RELATIVE;
			fieldPanel.add(columnLinesLabel, gridConstraints);
			gridConstraints.anchor = GridBagConstraints.EAST;
			gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
			fieldPanel.add(columnLinesChoice, gridConstraints);
			gridConstraints.anchor = GridBagConstraints.WEST;
			gridConstraints.gridwidth = GridBagConstraints.RELATIVE;
			fieldPanel.add(frameLabel, gridConstraints);
			gridConstraints.anchor = GridBagConstraints.EAST;
			gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
			fieldPanel.add(frameChoice, gridConstraints);
			gridConstraints.anchor = GridBagConstraints.WEST;
			gridConstraints.gridwidth = GridBagConstraints.RELATIVE;
			fieldPanel.add(frameSpacingLabel, gridConstraints);
			gridConstraints.anchor = GridBagConstraints.EAST;
			gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
			fieldPanel.add(frameSpacingField, gridConstraints);
			gridConstraints.anchor = GridBagConstraints.WEST;
			gridConstraints.gridwidth = GridBagConstraints.RELATIVE;
			fieldPanel.add(labelSideLabel, gridConstraints);
			gridConstraints.anchor = GridBagConstraints.EAST;
			gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
			fieldPanel.add(labelSideChoice, gridConstraints);
			gridConstraints.anchor = GridBagConstraints.WEST;
			gridConstraints.gridwidth = GridBagConstraints.RELATIVE;
			fieldPanel.add(minLabelSpacingLabel, gridConstraints);
			gridConstraints.anchor = GridBagConstraints.EAST;
			gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
			fieldPanel.add(minLabelSpacingField, gridConstraints);
			// Both checkboxes share the last row: RELATIVE width for the first, REMAINDER for the
			// second.
			gridConstraints.anchor = GridBagConstraints.WEST;
  			gridConstraints.gridwidth = GridBagConstraints.RELATIVE;
			fieldPanel.add(equalRowsCheckbox, gridConstraints);
  			gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
			fieldPanel.add(equalColumnsCheckbox, gridConstraints);
			// tableMode changes only after the fields are placed; commit, isDirty and loadElement
			// then read it.
			tableMode = true;
		} else {        // Display only the row/column alignment fields.
			// In the reduced layout the row alignment pair is the first row, so it gets weight 1
			// here instead.
			gridConstraints.insets = new Insets(4, 4, 4, 4);
	 		gridConstraints.weightx = 1;
	  		gridConstraints.weighty = 1;
			gridConstraints.anchor = GridBagConstraints.WEST;
  			gridConstraints.gridwidth = GridBagConstraints.RELATIVE;
			fieldPanel.add(rowAlignmentLabel, gridConstraints);
			gridConstraints.anchor = GridBagConstraints.EAST;
			gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
			fieldPanel.add(rowAlignmentField, gridConstraints);
			gridConstraints.weightx = 0;
			gridConstraints.weighty = 0;
  			gridConstraints.anchor = GridBagConstraints.WEST;
 			gridConstraints.gridwidth = GridBagConstraints.RELATIVE;
			fieldPanel.add(columnAlignmentLabel, gridConstraints);
                        gridConstraints.anchor = GridBagConstraints.EAST;
			gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
			fieldPanel.add(columnAlignmentField, gridConstraints);
			tableMode = false;
		}
		// Listeners are registered on every control in both modes, including controls the reduced
		// layout does not show, and the dialog itself handles their events.
		alignmentChoice.addItemListener(this);
		rowLinesChoice.addItemListener(this);
		columnLinesChoice.addItemListener(this);
		frameChoice.addItemListener(this);
		labelSideChoice.addItemListener(this);
		equalRowsCheckbox.addItemListener(this);
		equalColumnsCheckbox.addItemListener(this);
		rowAlignmentField.addKeyListener(this);
		columnAlignmentField.addKeyListener(this);
		rowSpacingField.addKeyListener(this);
		columnSpacingField.addKeyListener(this);
		frameSpacingField.addKeyListener(this);
		minLabelSpacingField.addKeyListener(this);
		rowAlignmentField.addActionListener(this);
		columnAlignmentField.addActionListener(this);
		rowSpacingField.addActionListener(this);
		columnSpacingField.addActionListener(this);
		frameSpacingField.addActionListener(this);
		minLabelSpacingField.addActionListener(this);
	}

	/**
	 * Lay out the buttons along the bottom of the dialog.
	 */
	private void layoutButtons(Color background) {
		// The color passed in is the foreground color that buildDialog receives.
		buttonPanel.setBackground(background);
		buttonPanel.setLayout(new GridBagLayout());
                gridConstraints.weightx = 0;
                gridConstraints.weighty = 0;
		// OK, Apply and Cancel each take one centered cell; Help then takes the rest of the row
		// with weight 1 and an EAST anchor, so it sits at the right edge.
		gridConstraints.gridwidth = 1;
		gridConstraints.anchor = GridBagConstraints.CENTER;
		buttonPanel.add(okButton, gridConstraints);
		buttonPanel.add(applyButton, gridConstraints);
		buttonPanel.add(cancelButton, gridConstraints);
		gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridConstraints.anchor = GridBagConstraints.EAST;
		// These weights and the REMAINDER width stay in gridConstraints for buildDialog's add
		// calls.
		gridConstraints.weightx = 1;
		gridConstraints.weighty = 1;
		buttonPanel.add(helpButton, gridConstraints);
	}

	/**
	* Check the syntax of the fields.
	* Returns false and reports the first field with an invalid value.
	*/
	protected boolean isDirty() {
			// Check the syntax of the row alignment field.
		String rowAlign = rowAlignmentField.getText().toLowerCase();
		// StringTokenizer splits on whitespace, so "top  bottom" gives two tokens and an empty
		// field gives none and passes; the text was lowercased, so "Top" matches "top".
		StringTokenizer st = new StringTokenizer(rowAlign);
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (!token.equals("top") && !token.equals("bottom")
			    && !token.equals("center") && !token.equals("baseline")
			    && !token.equals("axis") && !token.equals("inherited")) {
				// On a bad token the whole field is selected and stored in textField before the
				// error is shown; the method stops at the first bad field, so later fields go
				// unchecked.
				rowAlignmentField.selectAll();
				textField = rowAlignmentField;		// store the field with the error
				showInvalidValueError(LocaleStrings.localizeLabel("row alignment"));
				return false;
			}
		}
			// Check the syntax of the column alignment field.
		String colAlign = columnAlignmentField.getText().toLowerCase();
		st = new StringTokenizer(colAlign);
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (!token.equals("left") && !token.equals("center")
			    && !token.equals("right") && !token.equals("inherited")) {
				columnAlignmentField.selectAll();
				textField = columnAlignmentField;	// store the field with the error
				showInvalidValueError(LocaleStrings.localizeLabel("column alignment"));
				return false;
			}
		}
		// In the reduced layout only the two alignment fields are checked.
		if (!tableMode) {
			return true;
		}
			// Check the syntax of the row spacing field.
		String rowSpace = rowSpacingField.getText().toLowerCase();
		st = new StringTokenizer(rowSpace);
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			// A row spacing token passes only if it begins with a digit: "1.0ex" passes and ".5ex"
			// fails.
			if (!Character.isDigit(token.charAt(0))) {
				rowSpacingField.selectAll();
				textField = rowSpacingField;	// store the field with the error
				showInvalidValueError("row spacing");
				return false;
			}
		}
			// Check the syntax of the column spacing field.
		String colSpace = columnSpacingField.getText().toLowerCase();
		st = new StringTokenizer(colSpace);
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			// A column spacing token also passes when isMathSpace accepts it.
			if (!Character.isDigit(token.charAt(0)) && !isMathSpace(token)) {
				columnSpacingField.selectAll();
				textField = columnSpacingField;	// store the field with the error
				showInvalidValueError(LocaleStrings.localizeLabel("column spacing"));
				return false;
			}
		}
			// Check the syntax of the frame spacing field.
		String frameSpace = frameSpacingField.getText().toLowerCase();
		// "0.4em 0.5ex" gives two tokens and passes; one token or three fail even if each token
		// alone would pass.
		st = new StringTokenizer(frameSpace);
			// Exactly 2 tokens are required.
		if (st.countTokens() == 2) {
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				if (!Character.isDigit(token.charAt(0)) && !isMathSpace(token)) {
					frameSpacingField.selectAll();
					textField = frameSpacingField;	// store the field with the error
					showInvalidValueError(LocaleStrings.localizeLabel("frame spacing"));
					return false;
				}
			}
		} else {
			frameSpacingField.selectAll();
			textField = frameSpacingField;		// store the field with the error
			showInvalidValueError("frame spacing");
			return false;
		}
			// Check the syntax of the minimum label spacing field.
		String minSpace = minLabelSpacingField.getText().toLowerCase();
		// Only the first character is checked, so "0.8em" and "5xyz" both pass; commit fills an
		// empty field with "0.8em" before calling here, so charAt(0) has a character to read.
		if (!Character.isDigit(minSpace.charAt(0))) {
			minLabelSpacingField.selectAll();
			textField = minLabelSpacingField;	// store the field with the error
			showInvalidValueError(LocaleStrings.localizeLabel("minimum label spacing"));
			return false;
		}
		// true means every field checked in the current mode passed.
		return true;
	}
}
