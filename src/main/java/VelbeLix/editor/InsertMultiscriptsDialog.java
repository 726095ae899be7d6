/*
 * Shows a modal dialog that asks how many postscripts and prescripts to insert, then inserts a
 * generated multiscripts template into the owning math editor panel. Both counts start as the text
 * "2" and "0". OK parses them, builds the template around the parent of the editor's equation
 * cursor, and hides the dialog. Cancel and closing the window only hide it, and Restore defaults
 * puts the two starting values back. Help opens either a link through the owner, when the owner
 * sits inside an applet, or a separate help viewer.
 */
package VelbeLix.editor;

import VelbeLix.color.HelpViewer;
import VelbeLix.editor2.MathEditor;
import VelbeLix.editor2.MathEditorPanel;
import VelbeLix.locale.LocaleStrings;
import VelbeLix.operators.Fonts;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Component;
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
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// ======================================
// -----------------------------------
public class InsertMultiscriptsDialog extends Dialog implements ActionListener {
// -----------------------------------
//
// Dialog for displaying and modifying parameters for generating
// multiscripts
//

	private Panel				inputPanel		= new Panel();
	private Label				postscriptLabel	= new Label("Postscripts:");
	private TextField 			postscriptField	= new TextField( 2 );
	private Label 				prescriptLabel	= new Label("Prescripts:");
	private TextField 			prescriptField	= new TextField( 2 );
	private Panel				buttonPanel		= new Panel();
	private Button 				okButton 		= new Button( LocaleStrings.getOkLabel() );
	private Button 				cancelButton 	= new Button( LocaleStrings.getCancelLabel() );
	private Button 				resetButton 	= new Button( LocaleStrings.getRestoreDefaultsLabel() );
	private Button 				helpButton 		= new Button( LocaleStrings.getHelpLabel() );

	/**
	 * Set by each constructor before buildLayout, which reads its background and foreground
	 * colours; it is later used for insertion, the help link and the owner window.
	 */
	private   MathEditorPanel   owner= null;

	// -----------------------------------
	// Dialog Construction
	// -----------------------------------
	public InsertMultiscriptsDialog ( MathEditorPanel p, Frame parent ) {
// -----------------------------------
//
		super ( parent, "Insert Multiscripts", true );
		owner = p;
		buildLayout();
    }
	public InsertMultiscriptsDialog ( MathEditorPanel p, Dialog parent ) {
// -----------------------------------
//
		super ( parent, "Insert Multiscripts", true );
		owner = p;
		buildLayout();
    }

	private void buildLayout() {

		setBackground( owner.background );
		setFont(Fonts.defaultFont);

		// Input panel
		inputPanel.setLayout( new GridBagLayout() );
		inputPanel.setBackground( owner.background );

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets( 3, 3, 3, 3 );
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		inputPanel.add( postscriptLabel, gbc );
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		inputPanel.add( postscriptField, gbc );
		// These starting texts match the fallback values in insertMultiscripts and the values that
		// resetFields restores.
		postscriptField.setText( "2" );

		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		inputPanel.add( prescriptLabel, gbc );
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		inputPanel.add( prescriptField, gbc );
		prescriptField.setText( "0" );

		buttonPanel.setBackground( owner.foreground );

		// Button panel
		buttonPanel.setLayout( new GridBagLayout() );
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.CENTER;
		buttonPanel.add( okButton, gbc);
		buttonPanel.add( cancelButton, gbc);
		buttonPanel.add( resetButton, gbc);

		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		buttonPanel.add( helpButton, gbc);

		okButton.addKeyListener( new KeyAdapter() {
			public void keyPressed( KeyEvent e ) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					insertMultiscripts();
				}
			}
		});
		cancelButton.addKeyListener( new KeyAdapter() {
			public void keyPressed( KeyEvent e ) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					// Cancel only hides the dialog, and the typed counts stay in the fields.
					hide();
				}
			}
		});
		resetButton.addKeyListener( new KeyAdapter() {
			public void keyPressed( KeyEvent e ) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					resetFields();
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

		// Finish dialog
		setLayout( new GridBagLayout() );
		// gridwidth remains REMAINDER from the Help button, so the input panel and the button
		// panel stack as two full-width rows.
		gbc.insets = new Insets( 0, 0, 0, 0 );
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add( inputPanel, gbc );
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		add( buttonPanel, gbc );
		pack();

		setResizable( false );

		okButton.	   addActionListener ( this );
		cancelButton.  addActionListener ( this );
		resetButton.   addActionListener ( this );
		helpButton.    addActionListener ( this );

	   	addWindowListener( new WindowAdapter() {
	   		public void windowClosing( WindowEvent e ) {
	   			hide();
	   		}
	   	});
	}
	// -----------------------------------
	// Event handling
	// -----------------------------------
	public void actionPerformed( ActionEvent event ) {
//	----------------------
//	Dispatch a button press to the matching action.
//

		if ( event.getSource() == okButton ) {
		// -----------------------
			insertMultiscripts();
		}
		else if ( event.getSource() == cancelButton ) {
		// -----------------------
			hide();
		}
		else if ( event.getSource() == resetButton ) {
		// -----------------------
			resetFields();
		}
		else if ( event.getSource() == helpButton ) {
		// -----------------------
			showHelp();
		}
	}
	final void insertMultiscripts () {
// -----------------------
		int newPostscripts = 2;
		int newPrescripts = 0;
		try {
			newPostscripts = Integer.parseInt( postscriptField.getText() );
			newPrescripts = Integer.parseInt( prescriptField.getText() );
		} catch( NumberFormatException nfx ) {
			// Keep the defaults for fields that could not be parsed
		}
		// getEditorModel must return a MathEditor, or this cast throws ClassCastException.
		MathEditor mathEditor = (MathEditor) owner.getEditorModel();
		// The template is built for the parent of the node under the equation cursor and handed to
		// the panel for insertion before the dialog hides.
		owner.insertContent( MathTemplates.repeatedSequence( mathEditor.getEquationCursor().getParent(), mathEditor, newPostscripts, newPrescripts ), true );
		hide();
	}
	final void resetFields() {
// -----------------------
		postscriptField.setText( "2" );
		prescriptField.setText( "0" );
	}
	/**
	 * Both branches use the same help topic, shown through the owner's link mechanism inside an
	 * applet and otherwise in a viewer owned by the panel's window.
	 */
	protected void showHelp() {
//	----------------------
//
		if ( hasApplet () ) {
			owner.openLink( "InsertMMultiscripts" );
		}
		else {
			new HelpViewer( owner.getOwnerWindow(), this, "InsertMMultiscripts" );
		}
	}
	/**
	 * Climbs getParent from the owner until it meets an Applet, and the owner itself counts if it
	 * is one; reaching a null parent ends the loop and yields false.
	 */
	protected boolean hasApplet () {
//	-------------------
//	Is the owner contained in an applet?

		Container w = owner;
		while ( ! ( w instanceof Applet ) ) {
			if ( w != null ) w = ((Component)w).getParent();
			else break;
		}
		if ( w != null ) return true;
		else return false;
	}
}
