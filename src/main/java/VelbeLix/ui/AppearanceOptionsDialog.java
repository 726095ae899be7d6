/*
 * Lets the user edit the base font size, background and foreground colour, dimension padding and
 * vertical alignment, and copies these values into a Converter. buildLayout creates the controls
 * and registers this object as their listener, so any edit enables Apply. loadSettings fills the
 * controls from stored preferences, with defaults. validateInput checks the size and the two
 * colours, and applyOptions turns the values into Converter settings. saveState and restoreState
 * copy the field contents to and from the saved fields declared above saveState.
 */
package VelbeLix.ui;

import VelbeLix.Publisher;
import VelbeLix.color.HelpViewer;
import VelbeLix.operators.ColorParser;
import VelbeLix.operators.Fonts;

import java.awt.Choice;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

/**
 * AppearanceOptionsDialog is an options dialog for specifying appearance
 * conversion options.
 */

public class AppearanceOptionsDialog extends OptionsDialog implements ItemListener, TextListener {

    /**
     * These controls are created in buildLayout and are null until then, so loadSettings,
     * applyOptions and the state methods need buildLayout to have run first.
     */
    TextField fontSizeField, backgroundField, foregroundField;
    Choice padChoice, verticalAlignChoice;

    public AppearanceOptionsDialog(Frame parent, Publisher publisher) {
        super(parent,publisher);
        setTitle("Appearance Options");
    }

    protected void buildLayout()  {

        setLayout( new GridBagLayout() );
        GridBagConstraints gridbag = new GridBagConstraints();

//  Build the top panel which will hold the various options

        Panel p = new Panel();
        p.setLayout( new GridBagLayout() );
        p.setBackground(Fonts.menuBackground);

        gridbag.insets = new Insets(4,4,4,4);
        gridbag.weightx = 1.0;
        gridbag.weighty = 1.0;

        // A component added with gridwidth REMAINDER ends its row. Font size and background
        // therefore share the first row, padding and foreground the second, and vertical alignment
        // the third.
        gridbag.gridwidth = 1;
        gridbag.anchor = GridBagConstraints.WEST;
        p.add(new Label("Base font size:"), gridbag);

        gridbag.weightx = 0;
        gridbag.weighty = 0;
        fontSizeField = new TextField(3);
        p.add(fontSizeField, gridbag);

        p.add(new Label("Background color:"), gridbag);

        gridbag.gridwidth = GridBagConstraints.REMAINDER;
        backgroundField = new TextField(6);
        p.add(backgroundField, gridbag);

        gridbag.gridwidth = 1;
        p.add( new Label("Pad dimensions by:"), gridbag );

        // Item order matters because applyOptions derives the scale from the selected index, not
        // from the label text. Inserting or reordering items changes the padding that is applied.
        padChoice = new Choice();
        padChoice.addItem("None");
        padChoice.addItem("1%");
        padChoice.addItem("5%");
        padChoice.addItem("10%");
        padChoice.addItem("15%");
        padChoice.addItem("20%");
        padChoice.addItem("25%");
        p.add(padChoice, gridbag);

        p.add( new Label("Foreground color:"), gridbag );
        gridbag.gridwidth = GridBagConstraints.REMAINDER;
        foregroundField = new TextField(6);
        p.add(foregroundField, gridbag);

        gridbag.gridwidth = 1;
        p.add( new Label("Vertical alignment:"), gridbag );
        verticalAlignChoice = new Choice();
        verticalAlignChoice.addItem( "baseline on centerline of bounding box " );
        verticalAlignChoice.addItem( "use true bounding box");
        // Only the alignment choice stretches across its row. fill is reset right after, so the
        // components added later keep their preferred size.
        gridbag.fill = GridBagConstraints.HORIZONTAL;
        gridbag.gridwidth = GridBagConstraints.REMAINDER;
        p.add( verticalAlignChoice, gridbag );
        gridbag.fill = GridBagConstraints.NONE;

// build button panel

        buttonPanel.setLayout( new GridBagLayout() );
        buttonPanel.setBackground(Fonts.menuFace );
        gridbag.insets = new Insets(3,5,3,2);
        gridbag.weightx = 0;
        gridbag.weighty = 0;

        gridbag.gridwidth = 1;
        gridbag.anchor = GridBagConstraints.CENTER;
        buttonPanel.add(okButton,gridbag);

        gridbag.insets = new Insets(3,2,3,2);
        buttonPanel.add( applyButton, gridbag );

        buttonPanel.add(cancelButton, gridbag);

        // Help takes the spare width (weightx 1) and is anchored east. This pushes it to the right
        // edge while OK, Apply and Cancel stay packed on the left.
        gridbag.anchor = GridBagConstraints.EAST;
        gridbag.weightx = 1;
        gridbag.weighty = 1;
        gridbag.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.insets = new Insets(3,2,3,3);

        buttonPanel.add(helpButton, gridbag);

//  Adjust main panel's layout

        gridbag.insets = new Insets(0,0,1,0);

        gridbag.weightx = 1;
        gridbag.weighty = 1;

        gridbag.anchor = GridBagConstraints.CENTER;
        gridbag.gridwidth = GridBagConstraints.REMAINDER;
        add(p,gridbag);

//  layout the button panel

        gridbag.weightx = 0;
        gridbag.weighty = 0;
        // The button panel spans the dialog width, while the option panel p above it stays centred
        // at its own size.
        gridbag.fill = GridBagConstraints.HORIZONTAL;
        add(buttonPanel, gridbag);

//  register listeners

        fontSizeField.addTextListener(this);
        backgroundField.addTextListener(this);
        foregroundField.addTextListener(this);
        padChoice.addItemListener(this);
        verticalAlignChoice.addItemListener(this);

    }

    public void itemStateChanged(ItemEvent e) {
        applyButton.setEnabled(true);
    }

    public void textValueChanged(TextEvent e) {
        applyButton.setEnabled(true);
    }

    protected void loadSettings() {
        loadTextField(fontSizeField, "size", "18");
        loadTextField(backgroundField, "bg", "white");
        loadTextField(foregroundField, "fg", "black");
        loadChoiceByName(padChoice, "padsize", "None");
        // A missing valign preference falls back to baseline. Any stored value that does not start
        // with baseline selects the second item, use true bounding box.
        String valign = (String)PublisherFrame.preferences.get("valign");
        if ( valign==null )
            valign = "baseline";
        if (valign.startsWith( "baseline" ) )
            verticalAlignChoice.select(0);
        else
            verticalAlignChoice.select(1);
    }


    public void applyOptions(ConversionOptions opt,Converter c) {
        // parseInt throws NumberFormatException on non-integer text; validateInput rejects that
        // case for this field.
        c.setPointSize(Integer.parseInt(fontSizeField.getText()));
        c.setBackground(backgroundField.getText());
        c.setForeground(foregroundField.getText());

        // Indices 0 and 1 give 1+i/100, so None gives 1.0 and 1% gives 1.01. From index 2 on, each
        // step adds 0.05: index 2 (5%) gives 1+1*0.05 = 1.05, and index 6 (25%) gives 1.25. The
        // same factor goes to both axes.
        float ratio = padChoice.getSelectedIndex();
        if ( ratio < 2 ) {
            c.setXScale(1+(ratio/100));
            c.setYScale(1+(ratio/100));
        } else {
            c.setXScale(1+(ratio-1)*.05);
            c.setYScale(1+(ratio-1)*.05);
        }

        // The selected label itself, such as 10%, is kept on the options object alongside the
        // numeric scale.
        opt.padSize = this.padChoice.getSelectedItem();

        // The first item's label ends in a space, so matching is by prefix. The baseline item maps
        // to baseline and the bounding-box item maps to top; a label matching neither leaves the
        // Converter's current value in place.
        String valign = this.verticalAlignChoice.getSelectedItem();
        if ( valign.startsWith( "baseline" ) )
            c.setVerticalAlignment( "baseline" );
        else
           if (valign.startsWith("use true")) {
               c.setVerticalAlignment("top");
        }

    }

    String savedFontSize, savedBackground, savedForeground, savedPadding, savedVerticalAlign;

    /**
     * Records the raw text and item labels. restoreState writes them back and selects the choice
     * items by label.
     */
    protected void saveState() {
        savedFontSize = fontSizeField.getText();
        savedBackground = backgroundField.getText();
        savedForeground = foregroundField.getText();
        savedPadding = padChoice.getSelectedItem();
        savedVerticalAlign = verticalAlignChoice.getSelectedItem();
    }

    protected void restoreState() {
        fontSizeField.setText(savedFontSize);
        backgroundField.setText(savedBackground);
        foregroundField.setText(savedForeground);
        padChoice.select(savedPadding);
        verticalAlignChoice.select(savedVerticalAlign);
    }

    protected void showHelp() {
        new HelpViewer(parentFrame,this,"PublisherGeneralOptions");
    }

    /**
     * Checks font size, then background, then foreground, and stops at the first failure. It
     * selects that field's text, records the field in invalidField and shows one error. Colours
     * are lowercased before ColorParser, which reports an unrecognised colour by returning null.
     */
    protected boolean validateInput() {

     //  Check font size field

        String s = fontSizeField.getText();
        try {
            Integer.parseInt(s);
        } catch ( NumberFormatException e ) {
            fontSizeField.selectAll();
            invalidField = fontSizeField;
            showInvalidInputError( "font size" );
            return false;
        }

     //  Check color fields

        if ( ColorParser.parseColor(backgroundField.getText().toLowerCase()) == null ) {
            backgroundField.selectAll();
            invalidField = backgroundField;
            showInvalidInputError( "background color" );
            return false;
        }

        if ( ColorParser.parseColor(foregroundField.getText().toLowerCase()) == null ) {
            foregroundField.selectAll();
            invalidField = foregroundField;
            showInvalidInputError( "foreground color" );
            return false;
        }

        return true;
    }

}
