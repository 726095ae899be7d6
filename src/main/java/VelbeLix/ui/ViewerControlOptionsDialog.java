/*
 * Lets the user edit the codebase URL, automatic linebreaking with its wrap width, size control
 * and cut and paste, and copies these values into a Converter. buildLayout stacks three option
 * panels above the button row and registers this object as listener. loadSettings fills the
 * controls from stored preferences with defaults, validateInput checks the wrap width, and
 * applyOptions writes the values. The wrap label and width field are enabled only while the
 * linebreak checkbox is ticked, and every edit enables Apply.
 */
package VelbeLix.ui;

import VelbeLix.Publisher;
import VelbeLix.color.HelpViewer;
import VelbeLix.operators.Fonts;

import java.awt.Checkbox;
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
 * ViewerControlOptionsDialog is an options dialog for specifying
 * applet-related conversion options.
 */

public class ViewerControlOptionsDialog extends OptionsDialog implements ItemListener, TextListener {

    /**
     * These controls are created in buildLayout, so every other method needs buildLayout to have
     * run first.
     */
    private Checkbox  linebreakCheckbox;
    private Label wrapLabel;
    private TextField breakWidthField;

    private Checkbox sizeControlCheckbox;
    private Checkbox cutPasteCheckbox;

    private TextField codebaseField;

    public ViewerControlOptionsDialog(Frame parent,Publisher publisher) {
        super(parent,publisher);
        setTitle("Viewer Control Options");
    }

    protected void buildLayout()  {

        setLayout( new GridBagLayout() );
        GridBagConstraints gridbag = new GridBagConstraints();

//  Build the top panel which will hold the various options

        Panel p = new Panel();
        p.setLayout( new GridBagLayout() );
        p.setBackground(Fonts.menuBackground);

        gridbag.insets = new Insets(4,4,2,4);

        gridbag.weightx = 1;
        gridbag.weighty = 1;

        // The linebreak row holds the checkbox, then the label and the width field. The field's
        // REMAINDER width ends the row.
        gridbag.gridwidth = 1;
        gridbag.anchor = GridBagConstraints.WEST;
        linebreakCheckbox = new Checkbox( "Enable automatic linebreaking" );
        p.add(linebreakCheckbox,gridbag);

        gridbag.weightx = 0;
        wrapLabel = new Label("Wrap lines to width:");
        p.add( wrapLabel,gridbag );

        gridbag.gridwidth = GridBagConstraints.REMAINDER;
        breakWidthField = new TextField(5);
        // The two text fields get their text listeners when they are created. The checkboxes get
        // item listeners at the end of buildLayout.
        breakWidthField.addTextListener(this);
        p.add(breakWidthField,gridbag);

        // The second panel holds the two checkboxes, each on its own row because each is added
        // with REMAINDER.
        Panel p2 = new Panel();
        p2.setLayout( new GridBagLayout() );
        p2.setBackground(Fonts.menuBackground);


        gridbag.insets = new Insets(2,4,2,4);
        gridbag.weightx = 1;
        gridbag.weighty = 1;

        gridbag.gridwidth = 2;
        gridbag.anchor = GridBagConstraints.WEST;

        gridbag.gridwidth = GridBagConstraints.REMAINDER;
        sizeControlCheckbox = new Checkbox("Enable size control (overrides base font size)");
        p2.add(sizeControlCheckbox,gridbag);

        gridbag.weightx = 0;
        gridbag.weighty = 0;

        gridbag.gridwidth = 1;
        gridbag.anchor = GridBagConstraints.WEST;

        gridbag.gridwidth = GridBagConstraints.REMAINDER;

        cutPasteCheckbox = new Checkbox("Enable Cut and Paste");
        p2.add(cutPasteCheckbox,gridbag);

        // The codebase panel is added to the dialog first, so it appears above the linebreak and
        // checkbox panels.
        Panel urlp = new Panel();
        urlp.setLayout( new GridBagLayout() );
        urlp.setBackground(Fonts.menuBackground);

        gridbag.weightx = 1;
        gridbag.weighty = 1;
        gridbag.gridwidth = 1;
        gridbag.gridwidth = 1;
        gridbag.insets = new Insets(4,4,4,4);
        urlp.add(new Label("Codebase URL"),gridbag);

        gridbag.weightx = 0;
        gridbag.weighty = 0;
        gridbag.gridwidth = 2;
        codebaseField = new TextField( 40 );
        codebaseField.addTextListener(this);
        urlp.add( codebaseField,gridbag );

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

        gridbag.anchor = GridBagConstraints.EAST;
        gridbag.weightx = 1;
        gridbag.weighty = 1;
        gridbag.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.insets = new Insets(3,2,3,3);

        buttonPanel.add(helpButton, gridbag);

//  Adjust main panel's layout

        gridbag.insets = new Insets(0,0,1,0);

        gridbag.weightx = 0;
        gridbag.weighty = 0;

        gridbag.anchor = GridBagConstraints.WEST;
        gridbag.gridwidth = GridBagConstraints.REMAINDER;


        // Fill HORIZONTAL and REMAINDER make each option panel and the button panel span the full
        // width, one per row, in the order they are added.
        gridbag.fill = GridBagConstraints.HORIZONTAL;
        add(urlp,gridbag);

        gridbag.insets = new Insets(0,0,0,0);
        add(p,gridbag);
        add(p2,gridbag);

//  layout the button panel

        gridbag.weightx = 1;
        gridbag.weighty = 1;
        gridbag.insets = new Insets(0,0,0,0);
        add(buttonPanel, gridbag);

//  register listeners

        linebreakCheckbox.addItemListener(this);
        sizeControlCheckbox.addItemListener(this);
        cutPasteCheckbox.addItemListener(this);
    }

    protected void loadSettings() {

        // The defaults are linebreaking off, width 400, size control off, cut and paste on and
        // codebase ./. The wrap controls are matched to the loaded checkbox state here in the same
        // way updateWrapControls does it.
        loadCheckbox(linebreakCheckbox,"linebreak", "false");
        loadTextField(breakWidthField, "breakwidth","400");
        wrapLabel.setEnabled(linebreakCheckbox.getState());
        breakWidthField.setEnabled(linebreakCheckbox.getState());

        loadCheckbox(sizeControlCheckbox,"controls","false");

        loadCheckbox(cutPasteCheckbox,"allowcut","true");

        loadTextField(codebaseField,"codebase","./");
    }

    public void applyOptions(ConversionOptions opt,Converter c) {

         c.setCodebase(codebaseField.getText());

         // The width is parsed only when linebreaking is on, and parseInt throws
         // NumberFormatException on non-integer text, which validateInput rejects. When
         // linebreaking is off, 0 is stored whatever the field holds.
         c.setLineBreak(linebreakCheckbox.getState());
         if ( c.isLineBreak() )
            c.setBreakWidth(Integer.parseInt(breakWidthField.getText()));
         else
            c.setBreakWidth(0);

         c.setShowControls(sizeControlCheckbox.getState());
         c.setAllowCut(cutPasteCheckbox.getState());
     }

    public void itemStateChanged(ItemEvent e) {
        // Only the linebreak checkbox affects other controls, but a change to any listened control
        // enables Apply.
        if ( e.getSource()==linebreakCheckbox ) {
            updateWrapControls();
        }
        applyButton.setEnabled(true);
    }

    public void textValueChanged(TextEvent e) {
        applyButton.setEnabled(true);
    }

    private void updateWrapControls() {
        wrapLabel.setEnabled(linebreakCheckbox.getState());
        breakWidthField.setEnabled(linebreakCheckbox.getState());
    }

    boolean savedLineBreak,savedSizeControl,savedCutPaste;
    String savedBreakWidth,savedCodebase;

    protected void saveState() {
        savedLineBreak = linebreakCheckbox.getState();
        savedBreakWidth = breakWidthField.getText();
        savedSizeControl = sizeControlCheckbox.getState();
        savedCutPaste = cutPasteCheckbox.getState();
        savedCodebase = codebaseField.getText();
    }

    /**
     * Checkbox.setState does not fire an ItemEvent. Without the explicit updateWrapControls call,
     * the wrap controls would not follow the restored linebreak state.
     */
    protected void restoreState() {
        linebreakCheckbox.setState(savedLineBreak);
        breakWidthField.setText(savedBreakWidth);
        sizeControlCheckbox.setState(savedSizeControl);
        cutPasteCheckbox.setState(savedCutPaste);
        codebaseField.setText(savedCodebase);
        updateWrapControls();
    }

    protected void showHelp() {
        new HelpViewer(parentFrame,this,"PublisherAppletOptions");
    }

    /**
     * Only the wrap width is checked, and it is checked even when linebreaking is off, so
     * non-integer text left in the disabled field still fails. On failure the text is selected,
     * the field is recorded in invalidField and one error is shown. The codebase is not checked.
     */
    protected boolean validateInput() {

     //  Check break width field

        String s = breakWidthField.getText();
        try {
            Integer.parseInt(s);
        } catch ( NumberFormatException e ) {
            breakWidthField.selectAll();
            invalidField = breakWidthField;
            showInvalidInputError( "linewrapping width" );
            return false;
        }

        return true;

    }

}
