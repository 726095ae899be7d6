/*
 * Builds a dialog for editing the style of the current math selection (colours, script level,
 * display style, fraction line thickness, and whether under- and overscripts are accents), then
 * writes those choices into the selected boxes. loadSelection must run first: it stores the
 * selection state and fills the controls from it. commit then checks the values with isDirty,
 * reuses an existing MStyle around the selection or wraps the selection in a new ArgumentNode, and
 * sets or removes attributes on the outermost style nodes, on under- and overscripts and on
 * fractions. The newRow and newWrapper fields remember the inserted node across commits, so a
 * later commit that returns every setting to its default can take that node out again.
 */
package VelbeLix.editor;

import VelbeLix.color.ColorPickerDialog;
import VelbeLix.editor2.MathEditor;
import VelbeLix.editor2.MathEditorPanel;
import VelbeLix.layout2.ArgumentNode;
import VelbeLix.layout2.MathBox;
import VelbeLix.layout2.Row;
import VelbeLix.locale.LocaleStrings;
import VelbeLix.operators.ColorParser;
import VelbeLix.operators.Fonts;
import java.awt.Button;
import java.awt.Canvas;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Enumeration;

/**
 * Each colour row pairs a text field with a swatch Canvas and a button that opens a shared
 * ColorPickerDialog. Choices for display style, script level and the two accent flags offer
 * "automatic", which means the attribute is removed.
 */
public class MathStyleDialog extends BaseDialog {

    private Panel layoutPanel;

    private Label layoutLabel;
    /**
     * Holds "automatic", "true" and "false"; any choice except "automatic" is written as attribute
     * 21 on the outermost style nodes.
     */
    private Choice displayStyleChoice;

    private Label foregroundLabel;
    /**
     * Repainted from the foreground text whenever that text parses as a colour, so it shows the
     * last valid colour typed.
     */
    Canvas foregroundSwatch;
    /**
     * Public so the colour picker can target it; commit fills it with "black" when it is empty,
     * and "black" counts as the default, so the attribute is removed.
     */
    public TextField foreground;
    protected Button foregroundButton;

    private Label backgroundLabel;
    Canvas backgroundSwatch;
    public TextField background;
    protected Button backgroundButton;

    private Label scriptLevelLabel;
    private Choice  scriptLevelChoice;

    private Label fractionLineLabel;
    private TextField fractionLineField;

    private Choice underscriptChoice;
    private Label underscriptLabel;
    private Choice overscriptChoice;
    private Label overscriptLabel;

    private ArgumentNode newRow;                   // style node - null if none added
    private Row  newWrapper;                // row between style and old top

    /**
     * Created on first use and then shared by both colour rows; setTarget switches which text
     * field it writes into.
     */
    private ColorPickerDialog  colorPicker;
    /**
     * Set only by the Frame constructor, and used only as the owner when the colour picker is
     * first created.
     */
    private Frame     frame;

    /**
     * The picker is built and packed once, with whichField as its first target; later calls only
     * retarget it. If the field already holds a parseable colour, the picker starts from that
     * colour, otherwise it keeps its last one.
     */
    public void showColorPicker(TextField whichField)
    {
        if (colorPicker == null)  {
            colorPicker = new ColorPickerDialog(whichField, frame);
            colorPicker.pack();
        }
        Color color = ColorParser.parseColor(whichField.getText());
        if (color != null) colorPicker.updateColor(color);
        colorPicker.setTarget(whichField);
        colorPicker.getBounds();
        colorPicker.setLocation(1,100);
        colorPicker.show();
    }

    /**
     * Both constructors create the same set of widgets. buildLayout must run after all of them
     * exist, because it adds every one of them to the panels and registers listeners on them.
     */
    public MathStyleDialog(MathEditorPanel app, Frame f)
    {
        super(app,f);
        frame = f;
        layoutPanel = new Panel();
        layoutLabel = new Label(LocaleStrings.localizeLabel("Layout in Display Style"));
        displayStyleChoice = new Choice();

        foregroundLabel = new Label(LocaleStrings.localizeLabel("Foreground Color"));
        foregroundSwatch = new Canvas();
        foreground = new TextField(8);
        backgroundLabel = new Label(LocaleStrings.localizeLabel("Background Color"));
        backgroundSwatch = new Canvas();
        background = new TextField(8);

        scriptLevelLabel = new Label(LocaleStrings.localizeLabel("Script Level"));
        scriptLevelChoice = new Choice();

        fractionLineLabel = new Label(LocaleStrings.localizeLabel("Fraction Line Thickness"));
        fractionLineField = new TextField(8);

        underscriptChoice = new Choice();
        underscriptLabel = new Label(LocaleStrings.localizeLabel("Treat Underscript as Accent"));
        overscriptChoice = new Choice();
        overscriptLabel = new Label(LocaleStrings.localizeLabel("Treat Overscript as Accent"));

        foregroundButton = new Button("设置");
        backgroundButton = new Button("设置");

        // The app's background colour becomes the dialog background, and its foreground colour
        // becomes the button panel background.
        buildLayout(app.background, app.foreground);
        pack();
        this.setResizable(false);
    }

    /**
     * Same as the Frame constructor, except that frame stays unset.
     */
    public MathStyleDialog(MathEditorPanel app, Dialog f)
    {
        super(app,f);
        layoutPanel = new Panel();
        layoutLabel = new Label(LocaleStrings.localizeLabel("Layout in Display Style"));
        displayStyleChoice = new Choice();

        foregroundLabel = new Label(LocaleStrings.localizeLabel("Foreground Color"));
        foregroundSwatch = new Canvas();
        foreground = new TextField(8);
        backgroundLabel = new Label(LocaleStrings.localizeLabel("Background Color"));
        backgroundSwatch = new Canvas();
        background = new TextField(8);

        scriptLevelLabel = new Label(LocaleStrings.localizeLabel("Script Level"));
        scriptLevelChoice = new Choice();

        fractionLineLabel = new Label(LocaleStrings.localizeLabel("Fraction Line Thickness"));
        fractionLineField = new TextField(8);

        underscriptChoice = new Choice();
        underscriptLabel = new Label(LocaleStrings.localizeLabel("Treat Underscript as Accent"));
        overscriptChoice = new Choice();
        overscriptLabel = new Label(LocaleStrings.localizeLabel("Treat Overscript as Accent"));

        foregroundButton = new Button("设置");
        backgroundButton = new Button("设置");

        buildLayout(app.background, app.foreground);
        pack();
        this.setResizable(false);
    }

    /**
     * Lays out two-column label/control rows in layoutPanel, adds the buttons the base class
     * supplies in buttonPanel, and registers the dialog itself as item, key and action listener.
     * One GridBagConstraints object is reused for every add, so each field it changes stays in
     * force until it is set again.
     */
    private void buildLayout(Color backgroundColor, Color foregroundColor)
    {
        this.setTitle(LocaleStrings.getLayoutsLabel() + LocaleStrings.getPropertiesLabel());

        this.setBackground(backgroundColor);
        this.setFont(Fonts.defaultFont);

        // The item strings double as attribute values: commit writes the selected text straight
        // into the attribute, and loadSelection selects the stored value by the same text.
        try  {
            displayStyleChoice.addItem("automatic");
            displayStyleChoice.addItem("true");
            displayStyleChoice.addItem("false");

            overscriptChoice.addItem("automatic");
            overscriptChoice.addItem("true");
            overscriptChoice.addItem("false");

            underscriptChoice.addItem("automatic");
            underscriptChoice.addItem("true");
            underscriptChoice.addItem("false");

            scriptLevelChoice.addItem("automatic");
            scriptLevelChoice.addItem("0");
            scriptLevelChoice.addItem("1");
            scriptLevelChoice.addItem("2");

        }
        catch (NullPointerException e)  {
        }
        
        this.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        layoutPanel.setLayout(new GridBagLayout());

        constraints.weightx = 1.0;
        constraints.weighty = 1.0;

        constraints.insets = new Insets(4,4,4,4);
        constraints.anchor = GridBagConstraints.WEST;
        // RELATIVE puts the label in the next-to-last cell and REMAINDER ends the row with its
        // control, which gives one row per label/control pair.
        constraints.gridwidth = GridBagConstraints.RELATIVE;
        layoutPanel.add(layoutLabel,constraints);
        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        layoutPanel.add(displayStyleChoice,constraints);

        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = GridBagConstraints.RELATIVE;
        layoutPanel.add(scriptLevelLabel,constraints);
        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        layoutPanel.add(scriptLevelChoice,constraints);

        constraints.anchor = GridBagConstraints.WEST;
        // Colour rows have four cells: label and swatch with width 4, the text field as RELATIVE,
        // and the set button as REMAINDER.
        constraints.gridwidth = 4;

        layoutPanel.add(foregroundLabel,constraints);
        constraints.anchor = GridBagConstraints.EAST;
        // show initial color
        foregroundSwatch.resize(55,15);
        foregroundSwatch.setBackground(Color.red);
        layoutPanel.add(foregroundSwatch,constraints);
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.gridwidth = GridBagConstraints.RELATIVE;

        layoutPanel.add(foreground,constraints);
        // Any edit enables Apply, even text that is not a colour; the swatch changes only when the
        // text parses, and isDirty rejects bad text at commit.
        foreground.addTextListener(
            new TextListener() {
              public void textValueChanged(TextEvent evt) {
                applyButton.setEnabled(true);
                Color color = ColorParser.parseColor(foreground.getText());
                if (color != null) foregroundSwatch.setBackground(color);
              }
            }
        );

        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        layoutPanel.add(foregroundButton,constraints);
        // The picker opens on both click and release, and showColorPicker reuses the one dialog
        // each time.
        foregroundButton.addMouseListener(
            new MouseAdapter() {
              public void mouseClicked(MouseEvent e) {
                showColorPicker(foreground);
              }
              public void mouseReleased(MouseEvent e) {
                showColorPicker(foreground);
              }
            });

        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = 4;
        layoutPanel.add(backgroundLabel,constraints);
        constraints.anchor = GridBagConstraints.EAST;
        // show initial color
        backgroundSwatch.resize(55,15);
        backgroundSwatch.setBackground(Color.red);
        layoutPanel.add(backgroundSwatch,constraints);
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.gridwidth = GridBagConstraints.RELATIVE;
        layoutPanel.add(background,constraints);
        background.addTextListener(
            new TextListener() {
              public void textValueChanged(TextEvent evt) {
                applyButton.setEnabled(true);
                Color color = ColorParser.parseColor(background.getText());
                if (color != null) backgroundSwatch.setBackground(color);
              }
            }
        );
        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        layoutPanel.add(backgroundButton,constraints);
        backgroundButton.addMouseListener(
            new MouseAdapter() {
              public void mouseClicked(MouseEvent e) {
                showColorPicker(background);
              }
              public void mouseReleased(MouseEvent e) {
                showColorPicker(background);
              }
            });

        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = GridBagConstraints.RELATIVE;
        layoutPanel.add(fractionLineLabel,constraints);
        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        layoutPanel.add(fractionLineField,constraints);

        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = GridBagConstraints.RELATIVE;
        layoutPanel.add(underscriptLabel,constraints);
        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        layoutPanel.add(underscriptChoice,constraints);

        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = GridBagConstraints.RELATIVE;
        layoutPanel.add(overscriptLabel,constraints);
        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        layoutPanel.add(overscriptChoice,constraints);

        this.buttonPanel.setBackground(foregroundColor);
        this.buttonPanel.setLayout(new GridBagLayout());
        // Weights are cleared so OK, Apply and Cancel keep their natural size side by side, while
        // the Help button takes the extra space and ends the row.
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.gridwidth = 1;
        constraints.anchor = GridBagConstraints.CENTER;
        this.buttonPanel.add(okButton,constraints);
        this.buttonPanel.add(applyButton, constraints);
        this.buttonPanel.add(cancelButton, constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        this.buttonPanel.add(helpButton, constraints);

        // Insets are zeroed, and the two panels are stacked with HORIZONTAL fill so each spans the
        // dialog width; the gridwidth is still REMAINDER from the Help button, so each panel takes
        // a row of its own.
        constraints.insets = new Insets(0,0,0,0);
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        this.add(layoutPanel, constraints);

        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.WEST;
        this.add(this.buttonPanel, constraints);

        // The dialog itself handles these events; this class only covers commit, loadSelection and
        // isDirty.
        displayStyleChoice.addItemListener(this);
        scriptLevelChoice.addItemListener(this);

        underscriptChoice.addItemListener(this);
        overscriptChoice.addItemListener(this);
        foreground.addKeyListener(this);
        background.addKeyListener(this);
        fractionLineField.addKeyListener(this);
        foreground.addActionListener(this);
        background.addActionListener(this);
        fractionLineField.addActionListener(this);
    }

    /**
     * Steps run in a fixed order: fill blanks, validate, find or make the style node, then write
     * attributes. Validation has to come before any tree change so that a rejected value leaves
     * the document untouched.
     */
    protected void commit()
    {
        // handle this dialog being setup but no selection yet
        if (editor.top == null)  {
            return;
        }

        // fill blank bits in if needed
        if (background.getText().length() == 0) {
          // The caret goes to the end of the inserted text: 5 is the length of "white" and
          // "black", and 1 is the length of "1".
          background.setText("white");
          background.setCaretPosition(5);
        }
        if (foreground.getText().length() == 0) {
          foreground.setText("black");
          foreground.setCaretPosition(5);
        }
        if (fractionLineField.getText().length() == 0) {
          fractionLineField.setText("1");
          fractionLineField.setCaretPosition(1);
        }
        // on failure isDirty leaves the offending field in textField
        valid = isDirty();
        // valid is left false, and textField points at the rejected field, for the base dialog to
        // use.
        if (!valid)  {
          return;
        }

        /**
         * If the selection already sits in an MStyle, select that MStyle
         * instead of making a new one.
         */
        MathBox style, row, parent = editor.top.getParent();
        // Only a sole child is promoted, so an MStyle holding siblings of the selection is not
        // reused. For example, with top inside MRow inside MStyle, each with one child, the MStyle
        // becomes top and gets top's selected flag.
        if (parent != null && parent.getChildCount() == 1) {
            String type = parent.getTypeName();
            if (type.equals("VelbeLix.schema.MStyle")) {
              // parent is an MStyle -- select it
              parent.setSelected(editor.top.isSelected());
              editor.addRow(parent);
              editor.top = parent;
            } else if (type.equals("VelbeLix.schema.MRow")) {
                row = parent;
                style = row.getParent();
                if (style != null && style.getChildCount() == 1) {
                  type = style.getTypeName();
                  if (type.equals("VelbeLix.schema.MStyle")) {
                    style.setSelected(editor.top.isSelected());
                    editor.addRow(style);
                    editor.top = style;
                  }
                }
            }
        }

        // Only colours, script level and display style decide whether a style node is needed;
        // fraction thickness and the accent flags go on their own elements, so they never force
        // one.
        if ( (background.getText().length() == 0 || background.getText().toLowerCase().equals("white")) &&
             (foreground.getText().length() == 0 || foreground.getText().toLowerCase().equals("black")) &&
             scriptLevelChoice.getSelectedItem().equals("automatic") &&
             displayStyleChoice.getSelectedItem().equals("automatic"))   {
          /**
           * If we have inserted an mstyle to handle some things,
           * and now getting rid of it, get rid of style node and put old top
           * in its place.
           */

          if ((newRow != null) && (editor.top == newRow)) {
              // Undoes the earlier wrap: the original box is newRow's first child, or newWrapper's
              // first child when a Row was put between them. It then takes newRow's place in the
              // parent, and the cursor is moved to it.
              MathBox original;
              if (newWrapper == null)  {
                original = newRow.childAt(0);
              } else  {
                original = newWrapper.childAt(0);
              }
              int index = newRow.getChildIndex();
              MathBox newParent = newRow.getParent();
              newParent.replaceChildAt(original, index);
              editor.top = original;
              MathEditor mathEditor = (MathEditor)document.getEditorModel();
              mathEditor.getEquationCursor().setBox(original);
              document.onLoadHook();
          }
        } else {
            // No node is added when top is already an MStyle, for instance after the promotion
            // above; otherwise each commit with non-default values wraps top once more.
            if (editor.top != null && ! editor.top.getTypeName().equals("VelbeLix.schema.MStyle"))  {
              newRow = new ArgumentNode(parent);
              newWrapper = null;
              String type = editor.top.getTypeName();
              // An MRow goes straight into the new node; any other box is first wrapped in a Row,
              // which newWrapper records so that a later default commit can unwrap it.
              if (type.equals("VelbeLix.schema.MRow"))  {
                parent.replaceChildAt(newRow,editor.top.childIndex);
                newRow.addChild(editor.top);
              } else {
                newWrapper = new Row(newRow);
                newRow.addChild(newWrapper);
                parent.replaceChildAt(newRow, editor.top.childIndex);
                newWrapper.addChild(editor.top);
              }
              // The new nodes copy top's selected flag, and addRow adds newRow to the selection
              // rows, so the attribute loop below reaches it.
              newRow.setSelected(editor.top.isSelected());
              if (newWrapper != null) newWrapper.setSelected(editor.top.isSelected());
              editor.addRow(newRow);
              document.onLoadHook();
            }
        }

        // set attributes: 81 background, 80 color, 20 script level, 21 display style
        boolean isOutermost;
        // Only outermost groups get the style attributes, so nested selected rows inherit from
        // them rather than repeating them.
        java.util.Enumeration e, en;
        e = editor.rowElements();
        while (e.hasMoreElements())  {
            style = (MathBox)e.nextElement();
            // Plain rows, which are not ArgumentNode, and style nodes inside another selected row
            // are skipped.
            isOutermost = isOutermostGroup(style);
            if (isOutermost)  {
              // Default values ("white", or an empty field) remove the attribute instead of
              // storing it, so the markup stays minimal.
              if (background.getText().length() > 0 &&
                  ! background.getText().toLowerCase().equals("white")) {
                  style.setAttributeValue((short)81, background.getText());
                  // hack:  if this is the outermost, set doc background, too. 
                  if (style == style.document.root.childAt(0))  {
                      // When the node is the root's first child, the document colour is also set,
                      // so the editor background matches the outermost style.
                      Color color = ColorParser.parseColor(background.getText());
                      if (color != null) style.document.setBackgroundColor(color);
                  }
              } else {
                  style.removeAttributeValue((short)81);
                  // Going back to the default also resets the document colour to white or black,
                  // but only for the root's first child.
                  if (style == style.document.root.childAt(0))  {
                      style.document.setBackgroundColor(Color.white);
                  }
              }
              
              if (foreground.getText().length() > 0 &&
                  ! foreground.getText().toLowerCase().equals("black")) {
                  style.setAttributeValue((short)80, foreground.getText());
                  if (style == style.document.root.childAt(0))  {
                      Color color = ColorParser.parseColor(foreground.getText());
                      if (color != null) style.document.setForegroundColor(color);
                  }
              } else {
                  style.removeAttributeValue((short)80);
                  if (style == style.document.root.childAt(0))  {
                      style.document.setForegroundColor(Color.black);
                  }
              }
              
              // Here "automatic" means the attribute is removed; any other item text is stored as
              // the value.
              if (!scriptLevelChoice.getSelectedItem().equals("automatic"))
                  style.setAttributeValue((short)20, scriptLevelChoice.getSelectedItem());
              else
                  style.removeAttributeValue((short)20);
                  
              if (!displayStyleChoice.getSelectedItem().equals("automatic"))
                  style.setAttributeValue((short)21, displayStyleChoice.getSelectedItem());
              else
                  style.removeAttributeValue((short)21);
            }
        }
        // Attribute 27 carries the underscript choice and attribute 28 the overscript choice; each
        // element the editor lists is set the same way, whatever value it had.
        en = editor.underElements();
        while (en.hasMoreElements())  {
          MathBox accent = (MathBox)en.nextElement();
          if (!underscriptChoice.getSelectedItem().equals("automatic"))
            accent.setAttributeValue((short)27, underscriptChoice.getSelectedItem());
          else      // automatic
            accent.removeAttributeValue((short)27);
        }
        en = editor.overElements();
        while (en.hasMoreElements())  {
            MathBox accent = (MathBox)en.nextElement();
            if (!overscriptChoice.getSelectedItem().equals("automatic"))
              accent.setAttributeValue((short)28, overscriptChoice.getSelectedItem());
            else
              accent.removeAttributeValue((short)28);
        }
        // A thickness of "1", or an empty field, removes attribute 24; commit fills an empty field
        // with "1" earlier, so a mixed selection that loadSelection left blank resets every
        // fraction.
        en = editor.fractionElements();
        while (en.hasMoreElements())  {
          MathBox frac = (MathBox)en.nextElement();
          if (fractionLineField.getText().length() > 0 &&
              ! fractionLineField.getText().equals("1"))  {
            frac.setAttributeValue((short)24,fractionLineField.getText());
          } else {
            frac.removeAttributeValue((short)24);
          }
        }
        // Apply is disabled again only after all attributes are written, so a failed validation
        // leaves it enabled for another try.
        document.clearSelectionState();
        document.repaintEditor();
        applyButton.setEnabled(false);
    }

    /**
     * Replaces the dialog's selection state with s and fills every control from it; commit relies
     * on the editor set here.
     */
    public void loadSelection(SelectionState s)  {
          document.updateToolbarTarget();

          String val;
          editor = s;

          // process existing styles, if any
          MathBox style = editor.top;
          if (style != null && style.state == 6) {
            MathBox focused = style;
          }
          // Empty or missing colours are shown as "inherited", and empty script level or display
          // style values become "automatic".
          if (style != null)  {
              // Colours are read through a pair of attribute codes, the second being the one
              // commit writes (81 for background, 80 for foreground).
              val = style.resolveAttributePair((short)17, (short)81);
              if (val == null || val.length() == 0) val = "inherited";
              background.setText(val);
              val = style.resolveAttributePair((short)4, (short)80);
              if (val == null || val.length() == 0) val = "inherited";
              foreground.setText(val);
              val = style.getFormattedAttribute((short)20);
              if (val == null || val.length() == 0) val = "automatic";
              scriptLevelChoice.select(val);
              val = style.getFormattedAttribute((short)21);
              if (val == null || val.length() == 0) val = "automatic";
              displayStyleChoice.select(val);
          }

          int count;
          MathBox thef, theover, theunder;

          // The fraction field is enabled only when the selection has fractions, and it shows a
          // value only when there is exactly one. With two or more it is left blank, which commit
          // turns into "1".
          if (editor.hasFrac)  {
            fractionLineField.setEnabled(true);
            fractionLineLabel.setEnabled(true);
            thef = null;
            count = 0;
            // Counts the fractions while keeping the last one seen, so a count of one means thef
            // is that single fraction.
            Enumeration e = editor.fractionElements();
            while (e.hasMoreElements())  {
              thef = (MathBox)e.nextElement();
              count++;
            }
            if (count == 1 && thef != null)  {
                fractionLineField.setText(thef.resolveAttribute((short)24));
            }
            else  {
            fractionLineField.setText("");
            }
          } else  {
            fractionLineField.setEnabled(false);
            fractionLineLabel.setEnabled(false);
            // With no fractions the field holds "1", which is a valid thickness, so isDirty
            // accepts it and commit's fraction loop has nothing to change.
            fractionLineField.setText("1");
          }

          if (editor.hasUnder)  {
            underscriptChoice.setEnabled(true);
            underscriptLabel.setEnabled(true);
            theunder = null;
            count = 0;
            Enumeration e = editor.underElements();
            while (e.hasMoreElements())  {
              theunder = (MathBox)e.nextElement();
              count++;
            }
            // A single underscript shows its own attribute 27; several, or none, fall back to
            // "automatic".
            if (count == 1 && theunder != null)  {
              val = theunder.getFormattedAttribute((short)27);
              if (val == null) val = "automatic";
              underscriptChoice.select(val);
            }
            else  {
              underscriptChoice.select("automatic");
            }
          } else  {
            underscriptChoice.setEnabled(false);
            underscriptLabel.setEnabled(false);
            underscriptChoice.select("automatic");
          }

          // Works like the underscript block, using attribute 28 and the overscript elements.
          if (editor.hasOver)  {
            overscriptChoice.setEnabled(true);
            overscriptLabel.setEnabled(true);
            theover = null;
            count = 0;
            Enumeration e = editor.overElements();
            while (e.hasMoreElements())  {
              theover = (MathBox)e.nextElement();
              count++;
            }
            if (count == 1 && theover != null)  {
              val = theover.getFormattedAttribute((short)28);
              if (val == null) val = "automatic";
              overscriptChoice.select(val);
            }
            else  {
              overscriptChoice.select("automatic");
            }
          } else  {
            overscriptChoice.setEnabled(false);
            overscriptLabel.setEnabled(false);
            overscriptChoice.select("automatic");
          }
          // Disabled last, after all fields are filled, so the dialog opens with nothing pending
          // to apply.
          applyButton.setEnabled(false);
    }

    /**
     * isOutermostGroup returns true iff box is a style node
     * that is not contained in any other selected row.
     */

    private boolean isOutermostGroup(MathBox box)
    {
      // Anything that is not an ArgumentNode (for example a plain Row) is never outermost.
      if ( !(box instanceof ArgumentNode))  {
          return false;
      }
      // Walks every selection row and fails when one of them is a strict ancestor of box. For rows
      // A containing B: for B, A is an ancestor, so the result is false; for A, B is not its
      // ancestor, so the result is true.
      java.util.Enumeration rowEnum = editor.rowElements();
      MathBox trialStyle;
      while (rowEnum.hasMoreElements()) {
        trialStyle = (MathBox)rowEnum.nextElement();
        if (trialStyle != box)  {
          if (isDescendantOrSelf(trialStyle,box))  {
            return false;
          }
        }
      }
      return true;
    }

    /**
     * Climbs from other through its parents and returns true when moi is other itself or one of
     * its ancestors. The cost is linear in other's depth.
     */
    private boolean isDescendantOrSelf(MathBox moi, MathBox other)  {
      MathBox scratch = other;
      while (scratch != null)  {
        if (scratch == moi)  {
          return true;
        }
        scratch = scratch.getParent();
      }
      return false;
    }

    /**
     * Are the values entered in the dialog valid?
     * If not, sets textField to the offending field and shows why.
     */
    protected boolean isDirty()  {
      // Checks the fields in a fixed order (background, foreground, thickness) and stops at the
      // first bad one, so only one error is reported per attempt.
      String text;
      Color color;

      // check background
      if ( (color = ColorParser.parseColor(background.getText().toLowerCase())) == null)  {
        // have invalid color
        background.selectAll();
        // Selecting all the text lets the user type a replacement straight away.
        textField = background;
        showInvalidValueError(LocaleStrings.localizeLabel("Background Color"));
        return false;
      }

      // check foreground
      if ( (color = ColorParser.parseColor(foreground.getText().toLowerCase())) == null)  {
        // have invalid color
        foreground.selectAll();
        textField = foreground;
        showInvalidValueError(LocaleStrings.localizeLabel("Foreground Color"));
        return false;
      }

      // check fractionLineField
      text = fractionLineField.getText().toLowerCase();
      // The words thin, medium and thick, in any case, are accepted as they are; any other value
      // must start with a digit. Only the first character is checked, so "2px" passes and "x2"
      // fails.
      if (! text.equals("thin") && ! text.equals("medium") && ! text.equals("thick"))
      {
         // charAt(0) needs a non-empty field; commit fills an empty thickness with "1" before
         // calling here.
         if (! Character.isDigit(text.charAt(0)) )  {
           fractionLineField.selectAll();
           textField = fractionLineField;
           showInvalidValueError(LocaleStrings.localizeLabel("fraction line thickness"));
           return false;
         }
      }
      // Returns true when every field is valid, and commit stores that result in valid.
      return true;
    }
}
