/*
 * Shows a non-resizable AWT dialog that lists the current export settings for one kind of data and
 * lets the user copy or save that data, or open the matching preference editor. The constructor
 * casts its parent window to ToolbarHost and keeps it as owner. initialize works out the kind from
 * the data-kind string, builds the button row and calls createOptionsPanel to build the settings
 * labels. Later steps cast owner to the interface that kind needs (MenuCallbacks, ToolState or
 * ExportOptionsHost), so the parent window must implement that one too. copyMode is fixed at
 * construction and chooses between the copy and save forms of the title, the button text and the
 * owner call.
 */
package VelbeLix.editor;

import VelbeLix.color.AlertDialog;
import VelbeLix.editor2.MathEditorPanel;
import VelbeLix.locale.LocaleStrings;
import VelbeLix.operators.Fonts;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Dialog that shows the export options for a kind of data
 *  and copies or saves that data.
 *
 */

public class ExportDialog extends java.awt.Dialog 
        implements java.awt.event.ActionListener {

    /**
     * Parent window, doubling as the source of settings and the target of every export call.
     */
    private ToolbarHost owner;
    private Panel contentPanel;

    private Button actionButton;
    private Button closeButton;
    private Button editPrefsButton;

    /**
     * One of the KIND_ constants, set once in initialize and read again by refresh, copyOrSave and
     * editPreferences.
     */
    private int kind;
    /**
     * True for copy, false for save; never changed after construction.
     */
    private boolean copyMode;
    private static final int KIND_APPLET = 0;
    private static final int KIND_MATHML = 1;
    private static final int KIND_OTHER = 2;
    
    // Content panel components
    // Applet
    private Label pointSizeLabel;
    private Label codebaseLabel;
    private Label backgroundLabel;
    private Label foregroundLabel;
    // MathML
    private Label markupTypeLabel;
    private Label encodingLabel;
    private Label whitespaceLabel;
    private Label namespaceDeclLabel;
    private Label usePrefixLabel;
    private Label prefixLabel;
    // Other
    private Label imageTypeLabel;
    private Label imageBaseNameLabel;
    private Label imageWidthLabel;
    private Label imageHeightLabel;
    private Label imageUrlLabel;
    private Label imageNameLabel;

    /** Creates an options dialog. 
     *  @param dest The ToolbarHost that owns the dialog and performs the export.
     *  @param dataKind The kind of data being dealt with.
     *  @param cmode <code>True</code> if copying, <code>false</code>
     *  if saving.
     */
    public ExportDialog (Frame dest, String dataKind, boolean cmode)  {

	super (dest);

	// The cast runs after super, and a parent that is not a ToolbarHost throws ClassCastException
	// out of the constructor, since nothing here catches it.
	owner = (ToolbarHost) dest;
	copyMode = cmode;
    
	initialize( dataKind);

    }

    /** Creates an options dialog. 
     *  @param dest The ToolbarHost that owns the dialog and performs the export.
     *  @param dataKind The kind of data being dealt with.
     *  @param cmode <code>True</code> if copying, <code>false</code>
     *  if saving.
     */
    public ExportDialog (Dialog dest, String dataKind, boolean cmode)  {

	super (dest);

	owner = (ToolbarHost) dest;
	copyMode = cmode;
    
	initialize( dataKind);

    }
    
    
    // Create the dialog window and set it up.
    private void initialize( String dataKind)  {
	Panel p; 
	GridBagConstraints c;
	CloseHandler cl_hl;
	final ExportDialog me = this;
	setBackground( owner.getEditorBackground());
	setFont (Fonts.defaultFont);
        if (copyMode)
            setTitle( "Copy As " + dataKind);
        else
            setTitle( "Save As " + dataKind);
	    
        // The match is on a case-sensitive prefix, so "MathML (content)" gives KIND_MATHML and
        // "GIF" falls to KIND_OTHER. dataKind must be non-null here, although the title
        // concatenation above would have accepted null.
        if (dataKind.startsWith( "Applet"))
            kind = KIND_APPLET;
        else if (dataKind.startsWith( "MathML"))
            kind = KIND_MATHML;
        else
            kind = KIND_OTHER;
	p = new Panel();
	p.setBackground (owner.getEditorBackground());
	p.setLayout (new GridBagLayout());
	c = new GridBagConstraints();
        if (copyMode)
            actionButton = new Button( "Copy");
        else
            actionButton = new Button( "Save...");
        // Pressing Enter on a focused button runs the same method as clicking it, through these
        // key listeners.
        actionButton.addKeyListener( new KeyAdapter() {
                public void keyPressed(KeyEvent evt) {
                    if (evt.getKeyCode() == KeyEvent.VK_ENTER)
                        me.copyOrSave();
                }});
	closeButton = new Button (LocaleStrings.getCancelLabel());
        closeButton.addKeyListener( new KeyAdapter() {
                public void keyPressed(KeyEvent evt) {
                    if (evt.getKeyCode() == KeyEvent.VK_ENTER)
                        me.dispose();
                }});
        editPrefsButton = new Button( "Edit Export Preferences...");
        editPrefsButton.addKeyListener( new KeyAdapter() {
                public void keyPressed(KeyEvent evt) {
                    if (evt.getKeyCode() == KeyEvent.VK_ENTER)
                        me.editPreferences();
                }});
        // One constraints object is shared by all three buttons. With the default relative gridx
        // they sit in a single row, left to right, in the order added.
        c.insets = new Insets( 3, 3, 3, 3);
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.CENTER;

        p.add( actionButton, c);
	p.add (closeButton, c);
        p.add( editPrefsButton, c);
        // If owner lacks the interface for this kind, createOptionsPanel shows an alert before the
        // dialog itself appears and returns an empty panel.
        contentPanel = createOptionsPanel( kind);
	add (contentPanel, BorderLayout.CENTER);
	add (p, BorderLayout.SOUTH);
	setResizable (false);
	// pack fixes the dialog at its preferred size once; refresh later swaps the panel without
	// packing again.
	pack();
	cl_hl = new CloseHandler();
	addWindowListener( cl_hl);
	actionButton.addActionListener( this);
	closeButton.addActionListener( this);
	editPrefsButton.addActionListener( this);
    }
	    
    /**
     * Only copyOrSave casts owner here. When that cast fails, the alert is shown and the dialog
     * stays open, because copyOrSave never reaches its dispose.
     */
    public void actionPerformed (ActionEvent e)  {
    try {
        if (e.getSource() == closeButton)
            dispose();
        else if (e.getSource() == actionButton)
            copyOrSave();
        else if (e.getSource() == editPrefsButton) 
            editPreferences();
    } catch (ClassCastException cce) {
        System.err.println( "Operation not supported: " + cce.toString());
        new AlertDialog( this, "Operation not performed",
                         "The operation requested is not supported").show();
    }
    }
        

    /** Clear and reinitialize the options panel.
     *
     */

    public void refresh() {
	// Rebuilds the labels from the owner's current values. validate is needed so the new panel
	// gets laid out, and the dialog keeps its earlier packed size.
	remove (contentPanel);
	contentPanel = createOptionsPanel (kind);
	add (contentPanel, BorderLayout.CENTER);
        validate();
	repaint();
    }
    
    /* Create a panel with relevant options information. */
    private Panel createOptionsPanel( int kind)  {
	Panel p =  new Panel();
	// One column with rows added as needed: four labels for applets, six for MathML, and four
	// (copy) or two (save) for the other kind.
	p.setLayout (new GridLayout( 0, 1));
    try {
	switch (kind) {
	  case KIND_APPLET:
	    // Each case casts owner before building any label, so a failed cast leaves the panel
	    // empty.
	    MenuCallbacks options =  (MenuCallbacks) owner;
	    pointSizeLabel =  new Label ("Default point size:           " +
                                         options.getPointSize(false));
	    codebaseLabel =  new Label ("Codebase URL:                 " +
                                        options.getCodebase(false));
	    backgroundLabel =  new Label ("Background color:             " +
                                          options.getBackgroundColorName( false));
	    foregroundLabel =  new Label ("Foreground color:             " +
                                          options.getForegroundColorName( false));
	    p.add (pointSizeLabel);
	    p.add (codebaseLabel);
	    p.add (backgroundLabel);
	    p.add (foregroundLabel);
	    break;
	  case KIND_MATHML:
	    ToolState mathmlOptions =  (ToolState) owner;
	    // Turns the owner's integer codes into text: 1 presentation, 2 content, 3 normalized
	    // presentation. The encoding switch below maps 0, 1 and 2 in the same way.
	    switch (mathmlOptions.getMarkupType(false)) {
	      case 1:
		markupTypeLabel =  new Label ("Markup type: presentation");
		break;
	      case 2:
		markupTypeLabel =  new Label ("Markup type: content");
		break;
	      case 3:
		markupTypeLabel =  new Label ("Markup type: normalized presentation");
		break;
	    }
	    switch (mathmlOptions.getEncoding(false)) {
	      case 0:
		encodingLabel =  new Label ("Character encoding:  entity names");
		break;
	      case 1:
		encodingLabel =  new Label ("Character encoding:  numerical references");
		break;
	      case 2:
		encodingLabel =  new Label ("Character encoding:  UTF8");
		break;
	    }
        	    
	    if (mathmlOptions.isStripWhitespace( false))
		whitespaceLabel =  new Label ("Strip extra whitespace:  true");
	    else
		whitespaceLabel =  new Label ("Strip extra whitespace:  false");
	    if (mathmlOptions.isUseDecl( false))
		namespaceDeclLabel =  new Label ("Include namespace declaration:  true");
	    else
		namespaceDeclLabel =  new Label ("Include namespace declaration:  false");
	    if (mathmlOptions.isUsePrefix( false))  {
		usePrefixLabel =  new Label ("Use namespace prefix:  true");
		prefixLabel =  new Label ("Namespace prefix:  " +
                                          mathmlOptions.getPrefix( false));
            } else  {
		usePrefixLabel =  new Label ("Use namespace prefix:  false");
		// An empty label still takes a row, so the MathML panel keeps six rows whether or not a
		// prefix is used.
		prefixLabel =  new Label ("");
            }
		
	    p.add (markupTypeLabel);
	    p.add (encodingLabel);
	    p.add (whitespaceLabel);
	    p.add (namespaceDeclLabel);
	    p.add (usePrefixLabel);
	    p.add (prefixLabel);
	    break;
	  case KIND_OTHER:
	    ExportOptionsHost exportOptions =  (ExportOptionsHost) owner;
	    // Copy mode shows four settings and save mode shows two, so the panel height depends on
	    // copyMode as well as kind.
	    if (copyMode) {
		imageWidthLabel =  new Label ("Image width:    " +
                                              exportOptions.getMathML( false));
		imageHeightLabel =  new Label ("Image height:    " +
                                               exportOptions.getMathPlayerDeclaration( false));
		imageUrlLabel =  new Label ("Image URL:    " +
                                            exportOptions.getMozillaDeclaration( false));
		imageNameLabel =  new Label ("Image name:    " + exportOptions.getSelectionText());
		p.add (imageWidthLabel);
		p.add (imageHeightLabel);
		p.add (imageUrlLabel);
		p.add (imageNameLabel);
	    } else {
		imageTypeLabel =  new Label ("Type of image:        " +
                                             exportOptions.getHtmlApplet( false));
		imageBaseNameLabel =  new Label ("Image base name:      " +
                                                 exportOptions.getHtmlImage( false));
		p.add (imageTypeLabel);
		p.add (imageBaseNameLabel);
            }
            break;
        }
    } catch (ClassCastException cce) {
        System.err.println( "Operation not supported: " + cce.toString());
        new AlertDialog( this, "Operation not performed",
                         "The operation requested is not supported").show();
    }
        return (p);
    }


    /**
     * Dispatches first on copyMode and then on kind, each pair mapping to one owner method. The
     * dialog closes only if that call returns normally; a ClassCastException skips dispose and
     * reaches the caller.
     */
    final void copyOrSave() {
	if (copyMode)
	    switch (kind) {
	      case KIND_APPLET:
		((MenuCallbacks) owner).copyAppletTag();
		break;
	      case KIND_MATHML:
		((ToolState) owner).copyMathMl();
		break;
	      case KIND_OTHER:
		((ExportOptionsHost) owner).clearSelection();
		break;
	    }
	else
	    switch (kind) {
	      case KIND_APPLET:
		((MenuCallbacks) owner).saveAsApplet();
		break;
	      case KIND_MATHML:
		((ToolState) owner).saveAsMathMl();
		break;
	      case KIND_OTHER:
		((ExportOptionsHost) owner).deleteSelection();
		break;
            }
	dispose();
    }

    /**
     * Sends one fixed key code to the owner's editor panel through insertKey, chosen by kind and,
     * for KIND_OTHER, also by copyMode. The dialog is not disposed here.
     */
    final void editPreferences() {
        owner.getBounds();
        MathEditorPanel editor = owner.getEditorPanel();
        switch (kind) {
          case KIND_APPLET:
            editor.insertKey(121);
            break;
          case KIND_MATHML:
            editor.insertKey(124);
            break;
          case KIND_OTHER:
	    if (copyMode)
	        editor.insertKey(139);
            else
                editor.insertKey(123);
            break;
        }
    }
            
    /** Handle WindowCloseEvents. */

    class CloseHandler extends WindowAdapter {
	/**
	 * The window close box discards the dialog without exporting, the same as Cancel.
	 */
	public void windowClosing (WindowEvent e)
	    {
		dispose();
	    }
    }
}
