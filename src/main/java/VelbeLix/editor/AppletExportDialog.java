/*
 * Lets the user edit four applet export values (point size, codebase, background and foreground
 * colour) that are read from and written back to the owning window. After the layout is built, the
 * fields are filled from the owner's getters called with false. OK parses the point size and
 * passes all four values to setFontOptions. Cancel and closing the window refill the fields from
 * the owner and hide the dialog. Restore Defaults refills the fields from the same getters called
 * with true, and Help opens a HelpViewer. A mouse click and the Enter key on a button run the same
 * method.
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

import VelbeLix.locale.LocaleStrings;
import VelbeLix.operators.Fonts;
import VelbeLix.color.AlertDialog;
import VelbeLix.color.HelpViewer;

/**
 * <code>AppletExportDialog</code> offers choices to set some of the applet exported properties.
 */
public class AppletExportDialog extends Dialog implements ActionListener
    {
    private Panel fieldPanel = new Panel();
    private Label pointSizeLabel = new Label("Default point size:          ");
    private TextField pointSizeField = new TextField(2);
    private Label codebaseLabel = new Label("Codebase URL:              ");
    private TextField codebaseField = new TextField(20);
    private Label backgroundLabel = new Label("Background color:      ");
    private TextField backgroundField = new TextField(7);
    private Label foregroundLabel = new Label("Foreground color:      ");
    private TextField foregroundField = new TextField(7);

    private Panel buttonPanel = new Panel();
    private Button okButton = new Button(LocaleStrings.getOkLabel());
    private Button cancelButton = new Button(LocaleStrings.getCancelLabel());
    private Button restoreDefaultsButton = new Button("Restore Defaults");
    private Button appletOptionsButton = new Button(LocaleStrings.getHelpLabel());

    /**
     * The owner, cast to MenuCallbacks. It supplies the colours, the current and default values,
     * and receives setFontOptions; openAppletOptions also casts it to Window.
     */
    private MenuCallbacks parent = null;

    /**
     * Constructor.
     */
    public AppletExportDialog(Frame frame)
        {
        super(frame, "Applet Export Preferences");
        // The cast throws ClassCastException unless the owning frame is a MenuCallbacks.
        parent = (MenuCallbacks)frame;
        buildLayout();
    	}

    /**
     * Constructor.
     */
    public AppletExportDialog(Dialog dialog)
        {
        super(dialog, "Applet Export Preferences");
        // The restore button is replaced with a localized label before buildLayout runs, because
        // buildLayout adds and registers whichever button this field holds at that moment.
        restoreDefaultsButton = new Button(LocaleStrings.getRestoreDefaultsLabel());
        parent = (MenuCallbacks)dialog;
        buildLayout();
        }

    private void buildLayout()
        {
        this.setFont(Fonts.defaultFont);
        this.setBackground(parent.getEditorBackground());

        // field Panel

        fieldPanel.setLayout(new GridBagLayout());
        fieldPanel.setBackground(parent.getEditorBackground());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(3,3,3,3);
        constraints.weightx = 1;
        constraints.weighty = 1;
        constraints.anchor = GridBagConstraints.WEST;
        // RELATIVE puts the label in the next-to-last cell and REMAINDER ends the row, so each
        // label and field pair forms one row.
        constraints.gridwidth = GridBagConstraints.RELATIVE;
        fieldPanel.add(pointSizeLabel, constraints);
        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        fieldPanel.add(pointSizeField, constraints);
        // Only the first row gets weight 1; GridBagLayout gives extra space by the largest weight
        // in a row or column, so any extra space goes to the point size row.
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = GridBagConstraints.RELATIVE;
        fieldPanel.add(codebaseLabel, constraints);
        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        fieldPanel.add(codebaseField, constraints);

        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = GridBagConstraints.RELATIVE;
        fieldPanel.add(backgroundLabel, constraints);
        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        fieldPanel.add(backgroundField, constraints);

        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = GridBagConstraints.RELATIVE;
        fieldPanel.add(foregroundLabel, constraints);
        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        fieldPanel.add(foregroundField, constraints);

        // button Panel

        buttonPanel.setBackground(parent.getEditorForeground());
        buttonPanel.setLayout(new GridBagLayout());
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.gridwidth = 1;
        constraints.anchor = GridBagConstraints.CENTER;
        buttonPanel.add(okButton,constraints);
        buttonPanel.add(cancelButton,constraints);
        buttonPanel.add(restoreDefaultsButton,constraints);
        // REMAINDER with weightx 1 and anchor EAST makes the Help button's column take the spare
        // width and sit at the right edge.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.weightx = 1;
        constraints.weighty = 1;
        buttonPanel.add(appletOptionsButton,constraints);

        okButton.addKeyListener(new KeyAdapter()
            {
            public void keyPressed( KeyEvent event )
                {
                if ( event.getKeyCode() == KeyEvent.VK_ENTER ) applyFields();
                }
            });

        cancelButton.addKeyListener(new KeyAdapter()
            {
            public void keyPressed( KeyEvent event )
                {
                if ( event.getKeyCode() == KeyEvent.VK_ENTER )  cancelChanges();
                }
            });

        restoreDefaultsButton.addKeyListener(new KeyAdapter()
            {
            public void keyPressed( KeyEvent event )
                {
                if ( event.getKeyCode() == KeyEvent.VK_ENTER ) restoreDefaults();
                }
            });

        appletOptionsButton.addKeyListener(new KeyAdapter()
            {
            public void keyPressed( KeyEvent event )
                {
                if ( event.getKeyCode() == KeyEvent.VK_ENTER ) openAppletOptions();
                }
            });

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        restoreDefaultsButton.addActionListener(this);
        appletOptionsButton.addActionListener(this);

        this.setLayout(new GridBagLayout());
        // The same constraints object is reused, so gridwidth stays REMAINDER from the button row;
        // that stacks fieldPanel and buttonPanel in separate rows.
        constraints.insets = new Insets(0,0,0,0);
        constraints.weightx = 1;
        constraints.weighty = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        this.add(fieldPanel,constraints);
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.anchor = GridBagConstraints.WEST;
        this.add(buttonPanel,constraints);
        // pack sizes the dialog to the preferred sizes of the components already added, and
        // setResizable(false) then fixes that size.
        pack();
        this.setResizable(false);

        // when the window's close button is pressed
        this.addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent event)
                        {
                        cancelChanges();
                        }
                    });

        // This runs last, after every component exists, so the dialog first shows the owner's
        // current values.
        fillFields(parent.getPointSize(false), parent.getCodebase(false), parent.getBackgroundColorName(false), parent.getForegroundColorName(false));
        }

    /**
     * Process <code>ActionEvent</code>.
     */
    public void actionPerformed( ActionEvent event )
        {
        // The source is matched by reference against each button field, so a button created after
        // the listeners were registered would not match.
        if  ( event.getSource() == okButton )
            applyFields();
        else if ( event.getSource() == cancelButton )
            cancelChanges();
	else if ( event.getSource() == appletOptionsButton )
            openAppletOptions();
	else if ( event.getSource() == restoreDefaultsButton )
            restoreDefaults();
	}

    private void fillFields(int pointSize, String apletBase, String background, String foreground)
        {
        // Concatenation turns the int into its decimal text, e.g. 12 becomes "12".
        pointSizeField.setText(""+pointSize);
        codebaseField.setText(apletBase);
        backgroundField.setText(background);
        foregroundField.setText(foreground);
        }

    /**
     * Reads all four fields into the owner. A point size that is not an integer keeps the dialog
     * open and shows an alert.
     */
    final void applyFields()
        {
        int errorFlag = 0;
        // This is the fallback used when parsing fails, so setFontOptions then receives the
        // owner's current size unchanged.
        int pointSize = parent.getPointSize(false);

        try{
            // parseInt accepts an optional sign and digits only: "14" gives 14, while "14pt" or "
            // 14" throws and sets errorFlag.
            pointSize = Integer.parseInt(pointSizeField.getText());
           }
           catch(NumberFormatException ne){
            errorFlag = 1;
            AlertDialog alert = new AlertDialog(this, LocaleStrings.localizeLabel("Error"),"For default point size, you can only input numbers without unit");
            alert.show();
        }

	String codebase = codebaseField.getText();
	String background = backgroundField.getText();
	String foreground = foregroundField.getText();

        // This call is made even after a parse error, so the codebase and colour edits are still
        // applied with the fallback point size.
        parent.setFontOptions(pointSize, codebase, background, foreground);

	// The dialog hides only when the parse succeeded; otherwise it stays up so the user can
	// correct the value.
	if(errorFlag==0)
	    hide();
	}

    /**
     * Drops unsaved edits by refilling the fields from the owner's current values, so the next
     * time the dialog is shown it matches stored state. This also runs when the window is closed.
     */
    final void cancelChanges()
        {
        fillFields(parent.getPointSize(false), parent.getCodebase(false), parent.getBackgroundColorName(false), parent.getForegroundColorName(false));
        hide();
        }

    /**
     * Changes only the text fields; nothing reaches the owner until OK runs applyFields.
     */
    final void restoreDefaults()
        {
        fillFields(parent.getPointSize(true), parent.getCodebase(true), parent.getBackgroundColorName(true), parent.getForegroundColorName(true));
        }

    final void openAppletOptions()
        {
        // Opens the help topic keyed "AppletOption", with the owner window and this dialog as
        // arguments.
        new HelpViewer( (Window)parent, this, "AppletOption" );
        }
    }
