/*
 * Shows a dialog for choosing an image format (PNG, JPEG or GIF) and a base name, and keeps those
 * two values in step with the parent window, which must act as an ExportOptionsHost. Construction
 * builds the form and then fills it from the host's current values. OK writes the chosen pair back
 * through setDeclaration and hides the dialog. Cancel, or closing the window, reloads the host's
 * values so edits are discarded. Restore defaults refills the form without closing, and Help opens
 * a viewer on the host window.
 */
package VelbeLix.editor;

import VelbeLix.color.HelpViewer;
import VelbeLix.locale.LocaleStrings;
import VelbeLix.operators.Fonts;

import java.awt.Button;
import java.awt.Choice;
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

// ======================================
// -----------------------------------
public class ImageExportDialog extends Dialog implements ActionListener {
// -----------------------------------
//
// Dialog for displaying and modifying the image export preferences
// (image type and image base name).
//

    private Panel		formatPanel		= new Panel();
    private Label		typeLabel		= new Label("Type of image:      ");
    private Choice		formatChoice	= new Choice();
    private Label		baseNameLabel	= new Label("Image base name:    ");
    private TextField 	baseNameField	= new TextField( 20 );
    private Panel		buttonPanel		= new Panel();
    private Button 		okButton 		= new Button( LocaleStrings.getOkLabel() );
    private Button 		cancelButton 	= new Button( LocaleStrings.getCancelLabel() );
    private Button 		resetButton 	= new Button( LocaleStrings.getRestoreDefaultsLabel() );
    private Button 		helpButton 		= new Button( LocaleStrings.getHelpLabel() );

    /**
     * Assigned from the parent in each constructor and used for colours, initial values, saving,
     * and as the help viewer's owner window.
     */
    private   ExportOptionsHost   exportHost;
    // -----------------------------------
    // Dialog Construction
    // -----------------------------------
    public ImageExportDialog( Frame parent ) {
// -----------------------------------
//
        super ( parent, "Image Export Preferences" );
        // The parent must implement ExportOptionsHost, otherwise the cast throws ClassCastException
        // during construction.
        exportHost = (ExportOptionsHost) parent;
        // exportHost must be assigned before this call, because buildLayout reads the host's
        // colours and current values.
        buildLayout();
    }
    public ImageExportDialog( Dialog parent ) {
// -----------------------------------
//
        super ( parent, "Image Export Preferences" );
        // As in the Frame constructor, a Dialog parent that is not an ExportOptionsHost fails here
        // with ClassCastException.
        exportHost = (ExportOptionsHost) parent;
        buildLayout();
    }
    private void buildLayout() {

        setBackground( exportHost.getEditorBackground() );
		setFont(Fonts.defaultFont);
				
        // Format panel
        formatPanel.setLayout( new GridBagLayout() );

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets( 3, 3, 3, 3 );
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        // RELATIVE makes the label the next-to-last cell and the REMAINDER below ends the row, so
        // each label shares one line with its input.
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        formatPanel.add( typeLabel, gbc );
        formatChoice.addItem( "PNG" );
        formatChoice.addItem( "JPEG" );
        formatChoice.addItem( "GIF" );
        gbc.anchor = GridBagConstraints.EAST;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        formatPanel.add( formatChoice, gbc );

        // Only the first row carries weight, so any extra space in the panel goes to the type row.
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        formatPanel.add( baseNameLabel, gbc );
        gbc.anchor = GridBagConstraints.EAST;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        formatPanel.add( baseNameField, gbc );

        buttonPanel.setBackground( exportHost.getEditorForeground() );

        // Button panel
        buttonPanel.setLayout( new GridBagLayout() );
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        buttonPanel.add( okButton, gbc);
        buttonPanel.add( cancelButton, gbc);
        buttonPanel.add( resetButton, gbc);

        // Help ends the row with weight 1 and an EAST anchor, so it takes the leftover width and
        // sits at the right edge after the three single-cell buttons.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        buttonPanel.add( helpButton, gbc);

        // Enter on a focused button runs the same action as clicking it.
        okButton.addKeyListener( new KeyAdapter() {
            public void keyPressed( KeyEvent e ) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    saveAndClose();
                }
            }
        });
        cancelButton.addKeyListener( new KeyAdapter() {
            public void keyPressed( KeyEvent e ) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    cancelChanges();
                }
            }
        });
        resetButton.addKeyListener( new KeyAdapter() {
            public void keyPressed( KeyEvent e ) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    resetToDefaults();
                }
            }
        });
        helpButton.addKeyListener( new KeyAdapter() {
            public void keyPressed( KeyEvent e ) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    showHelp();
                }
            }
        });

		okButton.	   addActionListener ( this );
		cancelButton.  addActionListener ( this );
		resetButton.   addActionListener ( this );
		helpButton.    addActionListener ( this );

        // Finish dialog
        setLayout( new GridBagLayout() );
        // gridwidth is still REMAINDER from the Help button, so the form panel and the button
        // panel each take a full row and stack vertically, both stretched to the dialog width.
        gbc.insets = new Insets( 0, 0, 0, 0 );
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add( formatPanel, gbc );
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        add( buttonPanel, gbc );
        pack();
		
        setResizable( false );

        // Listen
        addWindowListener( new WindowAdapter() {
            // Closing the window goes through cancelChanges, so edits are dropped exactly as with
            // Cancel.
            public void windowClosing( WindowEvent e ) {
                cancelChanges();
            }
        });

        // Fill the controls from the host's stored settings, so the dialog opens showing what is
        // currently saved.
        setFormat(  exportHost.getHtmlApplet(false),
        			exportHost.getHtmlImage(false) );
    }
	// -----------------------------------
	// Event handling
	// -----------------------------------
	public void actionPerformed( ActionEvent event ) {
//	----------------------
//	Dispatch a button press to the matching action.
//
		if ( event.getSource() == okButton ) {
			saveAndClose();
		}
		else if ( event.getSource() == cancelButton ) {
			cancelChanges();
		}
		else if ( event.getSource() == helpButton ) {
			showHelp();
		}
		else if ( event.getSource() == resetButton ) {
			resetToDefaults();
		}
	}
    /**
     * Maps the name to a choice index in the order the items were added: "PNG" gives 0, "JPEG"
     * gives 1, and any other string, "png" included since the comparison is case sensitive, falls
     * through to GIF at 2; a null fmt throws NullPointerException.
     */
    private void setFormat( String fmt, String baseName ) {
// -----------------------------------
//
        if ( fmt.equals( "PNG" ) ) {
			formatChoice.select( 0 );
		}
        else if ( fmt.equals( "JPEG" ) ) {
			formatChoice.select( 1 );
		}
        else {
			formatChoice.select( 2 );
        }
        baseNameField.setText( baseName );
    }
    // -----------------------------------
    // Explicit behavior
    // -----------------------------------
    final void saveAndClose () {
// -----------------------------------
//
        String fmt = formatChoice.getSelectedItem();
        String baseName = baseNameField.getText();
        exportHost.setDeclaration( fmt, baseName );
        hide();
    }
    /**
     * Reloads the values the host currently holds, undoing edits made since the last save, then
     * hides the dialog.
     */
    final void cancelChanges () {
// -----------------------------------
//
        setFormat(  exportHost.getHtmlApplet(false),
        			exportHost.getHtmlImage(false) );
        hide();
    }
    /**
     * Queries the host with the flag true instead of false and refills the controls, but leaves
     * the dialog open; nothing reaches the host until OK calls setDeclaration.
     */
    final void resetToDefaults () {
// -----------------------------------
//
        setFormat(  exportHost.getHtmlApplet(true),
        			exportHost.getHtmlImage(true) );
    }
    /**
     * The cast of the host to Window holds because every constructor takes a Frame or Dialog
     * parent, and both are Windows.
     */
    final void showHelp () {
//	----------------------
//
		new HelpViewer( (Window)exportHost, this, "ImageOption" );
    }
}
