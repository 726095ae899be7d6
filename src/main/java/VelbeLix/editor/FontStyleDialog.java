/*
 * Lets the user edit the font type, size, colour and background of the current selection in an AWT
 * dialog built on BaseDialog. loadSettings copies attribute values from the selection into the
 * controls. Unset values show as "inherited", and values that differ across the selected elements
 * show as empty. Edits to the fields and the choice enable the apply button. commit checks the
 * fields with isDirty, then writes the four values either to one style node around the top element
 * or to each selected text and operator element. The suppressItemChange flag carries a check box
 * choice from itemStateChanged into the next loadSettings call.
 */
package VelbeLix.editor;

import VelbeLix.editor2.MathEditorPanel;
import VelbeLix.layout2.ArgumentNode;
import VelbeLix.layout2.MathBox;
import VelbeLix.locale.LocaleStrings;
import VelbeLix.operators.ColorParser;
import VelbeLix.operators.Fonts;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Enumeration;

// the font style dialog.  provides font type, font size, color
// and background color settings, applied either to the selected
// elements or to an MStyle node
public class FontStyleDialog extends BaseDialog
{
	/**
	 * Holds every setting control in one GridBag grid; the dialog stacks it above buttonPanel.
	 */
	private java.awt.Panel settingsPanel = new java.awt.Panel();

	// font type settings
	private java.awt.Label fontTypeLabel = new java.awt.Label("字体类型");
	/**
	 * Entries with spaces are display names: commit turns them into hyphenated values and
	 * loadSettings turns them back, so "sans serif bold" is stored as "sans-serif-bold";
	 * single-word entries such as "automatic" pass through unchanged.
	 */
	Choice fontTypeChoice = new Choice();

	// font size settings
	private java.awt.Label fontSizeLabel = new java.awt.Label("字体大小");
	private java.awt.TextField fontSizeField = new java.awt.TextField(8);

	// font color settings
	private java.awt.Label fontColorLabel = new java.awt.Label("字体颜色");
	java.awt.TextField fontColorField = new java.awt.TextField(8);

	private java.awt.Label fontBackgroundLabel = new java.awt.Label("字体背景");
	/**
	 * Created in each constructor before layoutComponents runs, because layoutComponents adds it
	 * to the panel and attaches listeners to it.
	 */
	java.awt.TextField background;

	/**
	 * Makes the two check boxes exclusive; commit edits a single style node only while
	 * sameStyleCheckbox is both enabled and checked.
	 */
	private java.awt.CheckboxGroup styleGroup;
	private java.awt.Checkbox sameStyleCheckbox;
	private java.awt.Checkbox otherStyleCheckbox;

	private MathBox targetEquation = null;

	// flag to keep the check box state on the next reload
	private boolean suppressItemChange = false;

	protected java.awt.Button fontColorButton = new java.awt.Button("设置");
	protected java.awt.Button fontBackgroundButton = new java.awt.Button("设置");

	/**
	 * Colour swatches beside the colour fields; the text listeners repaint them whenever the field
	 * text parses as a colour.
	 */
	java.awt.Canvas fontColorSample = new java.awt.Canvas();
	java.awt.Canvas fontBackgroundSample = new java.awt.Canvas();

/**
 * Created on the first request and reused afterwards, with only its target field changed between
 * calls.
 */
private VelbeLix.color.ColorPickerDialog colorChooser;

/**
 * Shows the shared colour picker for the given field, preset to the field's current colour when
 * that text parses; unparsable text leaves the picker's previous colour. The picker is retargeted
 * on every call, so one instance serves both the font colour and background fields.
 */
public void showColorChooser(java.awt.TextField field) {
 if (colorChooser == null) {
   colorChooser = new
     VelbeLix.color.ColorPickerDialog(field, super.parentFrame);

   colorChooser.pack();
}

java.awt.Color color =
     VelbeLix.operators.ColorParser.parseColor(field.getText());
 if (color != null) {
   colorChooser.updateColor(color);
}

colorChooser.setTarget(field);
colorChooser.getBounds();
colorChooser.setLocation(1, 100);
colorChooser.show();
}

	// initializes the dialog
	public FontStyleDialog(MathEditorPanel editor, Frame parentFrame)
	{
		// Same body as the Dialog-parent constructor below; only the owner type differs.
		super(editor, parentFrame);

		background = new java.awt.TextField(8);

		styleGroup = new java.awt.CheckboxGroup();
		sameStyleCheckbox = new java.awt.Checkbox(LocaleStrings.getSetAsDefaultsLabel(), styleGroup, false);
		// Apply-to-selection starts selected, so by default commit changes the selected elements
		// individually.
		otherStyleCheckbox = new java.awt.Checkbox(LocaleStrings.getApplyToSelectionLabel(), styleGroup, true);

		// Must follow the field creation above, since layoutComponents adds listeners to
		// background and the check boxes and would fail on null.
		layoutComponents(editor.background, editor.foreground);
		// Packing after layout sizes the dialog to the finished grid; resizing is then disabled.
		pack();
		setResizable(false);
	}

	/**
	 * Variant for a dialog owner; keep its body in step with the Frame constructor.
	 */
	public FontStyleDialog(MathEditorPanel editor, Dialog parentDialog)
	{
		super(editor, parentDialog);

		background = new java.awt.TextField(8);

		styleGroup = new java.awt.CheckboxGroup();
		sameStyleCheckbox = new java.awt.Checkbox(LocaleStrings.getSetAsDefaultsLabel(), styleGroup, false);
		otherStyleCheckbox = new java.awt.Checkbox(LocaleStrings.getApplyToSelectionLabel(), styleGroup, true);

		layoutComponents(editor.background, editor.foreground);
		pack();
		setResizable(false);
	}

	/**
	 * Fills the choice, lays out the settings grid and the button row, and registers the dialog as
	 * listener for item, key and action events on the inputs.
	 */
	private void layoutComponents(Color panelBackground, Color foreground)
	{
		setTitle(LocaleStrings.getFontLabel() + LocaleStrings.getPropertiesLabel());
		this.setBackground(foreground);
		setFont(Fonts.defaultFont);

		try {
			fontTypeChoice.addItem("automatic");
			fontTypeChoice.addItem("normal");
			fontTypeChoice.addItem("bold");
			fontTypeChoice.addItem("italic");
			fontTypeChoice.addItem("bold italic");
			fontTypeChoice.addItem("fraktur");
			fontTypeChoice.addItem("script");
			fontTypeChoice.addItem("double struck");
			fontTypeChoice.addItem("sans serif");
			fontTypeChoice.addItem("sans serif bold");
			fontTypeChoice.addItem("sans serif italic");
			fontTypeChoice.addItem("sans serif bold italic");
			fontTypeChoice.addItem("monospace");
		} catch (NullPointerException x) {
		}

		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		settingsPanel.setLayout(new GridBagLayout());
		settingsPanel.setBackground(panelBackground);

		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.insets = new Insets(1, 2, 1, 2);
		// In this GridBag grid, REMAINDER ends a row and RELATIVE makes a cell next-to-last, so
		// each label sits on the left and its control on the right.
		gbc.anchor = GridBagConstraints.WEST;
		settingsPanel.add(fontTypeLabel, gbc);
		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		settingsPanel.add(fontTypeChoice, gbc);

		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		settingsPanel.add(fontSizeLabel, gbc);
		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		settingsPanel.add(fontSizeField, gbc);

		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = 4;
		settingsPanel.add(fontColorLabel, gbc);
		gbc.anchor = GridBagConstraints.EAST;
		// Gives the swatch a fixed 55 by 15 size; an empty canvas would otherwise get no visible
		// area.
		fontColorSample.resize(55, 15);
		fontColorSample.setBackground(java.awt.Color.black);
		settingsPanel.add(fontColorSample, gbc);

		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		settingsPanel.add(fontColorField, gbc);
		// Any text change enables apply, but the swatch is repainted only when the text parses, so
		// a half-typed colour keeps the last valid swatch.
		fontColorField.addTextListener(new TextListener() {
			public void textValueChanged(TextEvent e) {
				applyButton.setEnabled(true);

				java.awt.Color color =
					ColorParser.parseColor(fontColorField.getText());
				if (color != null)
				fontColorSample.setBackground(color);
			}
		});


		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		settingsPanel.add(fontColorButton, gbc);
		// Opens the colour picker targeted at the font colour field.
		fontColorButton.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				showColorChooser(fontColorField);
			}
			public void mouseReleased(MouseEvent e) {
				showColorChooser(fontColorField);
			}
		});

		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = 4;
		settingsPanel.add(fontBackgroundLabel, gbc);
		gbc.anchor = GridBagConstraints.EAST;
		fontBackgroundSample.resize(55, 15);
		fontBackgroundSample.setBackground(java.awt.Color.white);
		settingsPanel.add(fontBackgroundSample, gbc);

		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		settingsPanel.add(background, gbc);
		// Same behaviour as the font colour listener, applied to the background field and its
		// swatch.
		background.addTextListener(new TextListener() {
			public void textValueChanged(TextEvent e) {
				applyButton.setEnabled(true);

				java.awt.Color color =
					ColorParser.parseColor(background.getText());
				if (color != null)
				fontBackgroundSample.setBackground(color);
			}
		});

		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		settingsPanel.add(fontBackgroundButton, gbc);
		fontBackgroundButton.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				showColorChooser(background);
			}
			public void mouseReleased(MouseEvent e) {
				showColorChooser(background);
			}
		});

		// The larger top inset sets the check boxes apart from the colour rows.
		gbc.insets = new Insets(6, 2, 1, 2);
		gbc.anchor = GridBagConstraints.WEST;
		settingsPanel.add(otherStyleCheckbox, gbc);

		gbc.insets = new Insets(1, 2, 4, 2);
		settingsPanel.add(sameStyleCheckbox, gbc);

		buttonPanel.setBackground(foreground);
		buttonPanel.setLayout(new GridBagLayout());
		gbc.insets = new Insets(1, 2, 1, 2);
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.CENTER;
		buttonPanel.add(okButton, gbc);
		buttonPanel.add(applyButton, gbc);
		buttonPanel.add(cancelButton, gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		buttonPanel.add(helpButton, gbc);

		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		// The settings panel fills the dialog's width; the button panel below is anchored to the
		// left.
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 0, 0, 0);
		add(settingsPanel, gbc);
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		add(buttonPanel, gbc);

		sameStyleCheckbox.addItemListener(this);
		otherStyleCheckbox.addItemListener(this);

		fontTypeChoice.addItemListener(this);
		fontSizeField.addKeyListener(this);
		fontColorField.addKeyListener(this);
		background.addKeyListener(this);

		fontSizeField.addActionListener(this);
		fontColorField.addActionListener(this);
		background.addActionListener(this);
	}


	// apply the settings to the selected equation
	protected void commit()
	{
		// Nothing is selected, so there is nothing to apply.
		if (editor.top == null) return;

		boolean setGlobal =
			(sameStyleCheckbox.isEnabled() && sameStyleCheckbox.getState());

		// Turns the display name into its stored form; see the reverse mapping in loadSettings.
		String fontType = fontTypeChoice.getSelectedItem();
		if (fontType.equals("bold italic")) {
			fontType = "bold-italic";
		} else if (fontType.equals("double struck")) {
			fontType = "double-struck";
		} else if (fontType.equals("sans serif")) {
			fontType = "sans-serif";
		} else if (fontType.equals("sans serif bold")) {
			fontType = "sans-serif-bold";
		} else if (fontType.equals("sans serif italic")) {
			fontType = "sans-serif-italic";
		} else if (fontType.equals("sans serif bold italic")) {
			fontType = "sans-serif-bold-italic";
		}

		String size = fontSizeField.getText();

		String color = fontColorField.getText();

		String _background = background.getText();
		// empty fields fall back to "inherited"
		if (size.length() == 0) {
			fontSizeField.setText("inherited");
			// 9 is the length of "inherited", so the caret lands at the end of the filled-in text.
			fontSizeField.setCaretPosition(9);
		}

		if (color.length() == 0) {
			fontColorField.setText("inherited");
			fontColorField.setCaretPosition(9);
		}

		if (_background.length() == 0) {
			background.setText("inherited");
			background.setCaretPosition(9);
		}

		// isDirty reads the field text, so a field just filled with "inherited" passes; on any
		// invalid field, commit stops here and changes nothing.
		valid = isDirty();
		if (!valid) return;

		if (setGlobal) {
			ArgumentNode style = null;

			// Finds a style node to hold the settings: the top element itself if its type name
			// matches exactly, or else its parent if that parent matches and the top element is
			// its only child.
			MathBox child = editor.top;
			// match exactly,  don't allow subclass
			if (child.getTypeName().equals("VelbeLix.schema.MStyle")) {
				style = (ArgumentNode)child;
			} else if (child.getParent().getTypeName().equals("VelbeLix.schema.MStyle") &&
					   child.getParent().getChildCount() == 1)
			{
				style = (ArgumentNode)child.getParent();
			} else {
				// wrap the element in a new MStyle node
				int childIndex = child.getChildIndex();

				MathBox parent = child.getParent();

				// Puts a new node between the parent and the element, at the element's old index,
				// so sibling order is kept.
				style = new ArgumentNode(parent);
				style.addChild(child);
				parent.replaceChildAt(style, childIndex);

				document.onLoadHook();
			}

			if (style != null) {
				// Clears per-node styling in the whole subtree first, so only the style node's new
				// values take effect.
				resetStyleRecursive(style);

				// Keys 83, 82, 80 and 81 carry font type, size, colour and background;
				// loadSettings reads the same keys back.
				applyProperty(style,
					(short) 83, fontType);
				applyProperty(style,
					(short) 82, size);
				applyProperty(style, 
					(short) 80, color);
				applyProperty(style, 
					(short) 81, _background);
			}
			// Later edits in this dialog now target the style node instead of the wrapped element.
			editor.top = style;
		} else {
			// Each selected text element has its styling reset before the four values are written.
			Enumeration e = editor.textElements();
			while (e.hasMoreElements()) {
				MathBox o = (MathBox)e.nextElement();

				resetStyle(o);

				applyProperty(o,
					(short) 83, fontType);
				applyProperty(o,
					(short) 82, size);
				applyProperty(o,
					(short) 80, color);
				applyProperty(o,
					(short) 81, _background);
			}
			// Operator elements get the same four values but without a reset.
			e = editor.operatorElements();
			while (e.hasMoreElements()) {
				MathBox o = (MathBox)e.nextElement();

				applyProperty(o,
					(short) 83, fontType);
				applyProperty(o,
					(short) 82, size);
				applyProperty(o,
					(short) 80, color);
				applyProperty(o,
					(short) 81, _background);
			}
		}

		// Once the change is applied, apply stays disabled until the next edit.
		document.clearSelectionState();
		document.repaintEditor();

		applyButton.setEnabled(false);
	}


	/**
	 * Shows the selection's current settings. It is also called by itemStateChanged to reload
	 * after a check box switch.
	 */
	public void loadSettings(SelectionState selection)
	{
		editor = selection;

		MathBox top = editor.top;
		if (top == null) return;

		document.updateToolbarTarget();
		// The style-node option is offered only when isTopChanged reports true.
		if (editor.isTopChanged()) {
			sameStyleCheckbox.setEnabled(true);
		} else {
			sameStyleCheckbox.setEnabled(false);
		}

		// A pending check box choice from itemStateChanged is kept once; otherwise the check box
		// is chosen from the top element's state.
		if (suppressItemChange) {
			suppressItemChange = false;
		} else {
			if (top.state == 6) {
				sameStyleCheckbox.setState(true);
			} else {
				otherStyleCheckbox.setState(true);
			}
		}

		String fontType, fontSize, _background, color;

		// In this case the top element's own attributes are shown directly, and missing values are
		// shown as "automatic" or "inherited".
		if ((top.state == 6 && sameStyleCheckbox.getState()) ||
			(top.serial == 2 && editor.elementCount() == 1))
		{
			fontType = top.getOwnAttribute((short) 83);
			if (fontType != null && !fontType.equals("")) {
				if (fontType.equals("bold-italic")) {
					fontType = "bold italic";
				} else if (fontType.equals("double-struck")) {
					fontType = "double struck";
				} else if (fontType.equals("sans-serif")) {
					fontType = "sans serif";
				} else if (fontType.equals("sans-serif-bold")) {
					fontType = "sans serif bold";
				} else if (fontType.equals("sans-serif-italic")) {
					fontType = "sans serif italic";
				} else if (fontType.equals("sans-serif-bold-italic")) {
					fontType = "sans serif bold italic";
				}
			} else {
				fontType = "automatic";
			}
			fontTypeChoice.select(fontType);

			fontSize = top.getOwnAttribute((short) 82);
			if (fontSize == null || "".equals(fontSize)) {
				fontSize = "inherited";
			}
			fontSizeField.setText(fontSize);

			color = top.getOwnAttribute((short) 80);
			if (color == null || "".equals(color)) {
				color = "inherited";
			}
			fontColorField.setText(color);

			_background = top.getOwnAttribute((short) 81);
			if (_background == null || "".equals(_background)) {
				_background = "inherited";
			}
			background.setText(_background);
		} else {
			// if an attribute is inherited (null) then we tell
			// the user it's "inherited"

			// if attributes of all the children are not the same
			// then we set to an empty ("") value
			fontType = fontSize = _background = color = null;
			// Each accumulator is null before any element is seen, holds the shared value while
			// all elements agree, and becomes "" at the first mismatch. For example, a bold
			// operator followed by an operator without a type gives "bold", then "automatic", then
			// "".
			Enumeration e;

			// first do operators
			e = editor.operatorElements();
			while (e.hasMoreElements()) {
				MathBox cur = (MathBox)e.nextElement();

				if (fontType == null || fontType.length() > 0) {
					String s = cur.getOwnAttribute((short) 83);
					if (s == null || s.length() == 0) {
						s = "automatic";
					}

					if (fontType == null) {
						fontType = s;
					} else if (!fontType.equals(s)) {
						fontType = "";
					}
				}

				if (fontSize == null || fontSize.length() > 0) {
					String s = cur.getOwnAttribute((short) 82);
					if (s == null || s.length() == 0) {
						s = "inherited";
					}

					if (fontSize == null) {
						fontSize = s;
					} else if (!fontSize.equals(s)) {
						fontSize = "";
					}
				}

				if (color == null || color.length() > 0) {
					String s = cur.getOwnAttribute((short) 80);
					if (s == null || s.length() == 0) {
						s = "inherited";
					}

					if (color == null) {
						color = s;
					} else if (!color.equals(s)) {
						color = "";
					}
				}

				if (_background == null || _background.length() > 0) {
					String s = cur.getOwnAttribute((short) 81);
					if (s == null || s.length() == 0) {
						s = "inherited";
					}

					if (_background == null) {
						_background = s;
					} else if (!_background.equals(s)) {
						_background = "";
					}
				}

				// Once all four values are mixed, the remaining elements cannot change the result,
				// so the loop stops early.
				if (fontType.length() == 0 &&
					fontSize.length() == 0 &&
					color.length() == 0 &&
					_background.length() == 0)
				{
					break;
				}
			}

			// Text elements continue the same accumulators, so the result covers operators and
			// text together.
			e = editor.textElements();
			while (e.hasMoreElements()) {
				MathBox cur = (MathBox)e.nextElement();
				if (fontType == null || fontType.length() > 0) {
					String s = cur.getOwnAttribute((short) 83);
					if (s == null || s.length() == 0) {
						s = "automatic";
					}

					if (fontType == null) {
						fontType = s;
					} else if (!fontType.equals(s)) {
						fontType = "";
					}
				}

				if (fontSize == null || fontSize.length() > 0) {
					String s = cur.getOwnAttribute((short) 82);
					if (s == null || s.length() == 0) {
						s = "inherited";
					}

					if (fontSize == null) {
						fontSize = s;
					} else if (!fontSize.equals(s)) {
						fontSize = "";
					}
				}

				if (color == null || color.length() > 0) {
					String s = cur.getOwnAttribute((short) 80);
					if (s == null || s.length() == 0) {
						s = "inherited";
					}

					if (color == null) {
						color = s;
					} else if (!color.equals(s)) {
						color = "";
					}
				}

				if (_background == null || _background.length() > 0) {
					String s = cur.getOwnAttribute((short) 81);
					if (s == null || s.length() == 0) {
						s = "inherited";
					}

					if (_background == null) {
						_background = s;
					} else if (!_background.equals(s)) {
						_background = "";
					}
				}

				if (fontType.length() == 0 &&
					fontSize.length() == 0 &&
					color.length() == 0 &&
					_background.length() == 0)
				{
					break;
				}
			}

			// mixed font types: add and select an empty entry
			if (fontType.length() == 0 &&
				fontTypeChoice.getItem(fontTypeChoice.getItemCount() - 1).length() > 0)
			{
				// A mixed font type adds an empty entry to the choice, since Choice cannot
				// otherwise show an empty selection. The guard avoids adding a second one, and the
				// mouse listener removes the entry once the user opens the list.
				fontTypeChoice.addItem(fontType);
				fontTypeChoice.select(fontType);
				fontTypeChoice.addMouseListener(new MouseAdapter()
				{
					// remove the empty last entry on mouse press
					public void mousePressed(MouseEvent me) {
						if (fontTypeChoice.getItem(fontTypeChoice.getItemCount() - 1).length() == 0) {
							fontTypeChoice.remove("");
						}
					}
				});
			}

			fontTypeChoice.select(fontType);
			fontSizeField.setText(fontSize);
			fontColorField.setText(color);
			background.setText(_background);
		}

		// The fields now match the model, so there is nothing to apply.
		applyButton.setEnabled(false);
	}


	/**
	 * Saves markup before clearing markup and text, then re-appends the saved markup through
	 * appendText; clearing first would lose it.
	 */
	private void resetStyle(MathBox node)
	{
		String markup = node.markup;
		node.markup = "";
		node.text = "";
		node.appendText(markup);
	}


	/**
	 * Resets the node and then each descendant, depth first.
	 */
	private void resetStyleRecursive(MathBox node)
	{
		resetStyle(node);
		for (int x = 0; x < node.getChildCount(); ++x) {
			resetStyleRecursive(node.childAt(x));
		}
	}


	// a check box change reloads the settings unless there are
	// pending changes; any other change enables apply
	public void itemStateChanged(ItemEvent e)
	{
		// A check box switch reloads the settings only when nothing is pending, so unapplied edits
		// are not overwritten. The flag keeps the user's new choice through that reload.
		if (e.getSource() instanceof java.awt.Checkbox) {
			if (!applyButton.isEnabled()) {
				suppressItemChange = true;
				loadSettings(editor);
			}
		} else {
			applyButton.setEnabled(true);
			document.updateToolbarTarget();
		}
	}


	// validate text fields
	protected boolean isDirty()
	{
		// Checks the three text fields in order and stops at the first invalid one, selecting its
		// text and showing an error. A size passes if it is small, normal, big or inherited, or if
		// it begins with a digit, so "12pt" passes and "pt12" fails. Colours pass if they are
		// "inherited" or parse as a colour.
		String s;

		s = fontSizeField.getText().toLowerCase();
		if (!s.equals("small") &&
			!s.equals("normal") &&
			!s.equals("big") &&
			!s.equals("inherited") &&
			!Character.isDigit(s.charAt(0)))
		{
			fontSizeField.selectAll();

			textField = fontSizeField;
			showInvalidValueError("font size");
			return false;
		}

		s = fontColorField.getText().toLowerCase();
		if (!s.equals("inherited") && ColorParser.parseColor(s) == null) {
			fontColorField.selectAll();

			textField = fontColorField;
			showInvalidValueError("font color");
			return false;
		}

		s = background.getText().toLowerCase();
		if (!s.equals("inherited") && ColorParser.parseColor(s) == null) {
			background.selectAll();

			textField = background;
			showInvalidValueError("font background");
			return false;
		}

		return true;
	}
}
