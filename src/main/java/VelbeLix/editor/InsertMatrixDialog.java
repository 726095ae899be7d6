/*
 * Modal dialog that reads a row and column count and inserts a matrix built by
 * MathTemplates.repeatedGroup into the owner's editor. Both constructors create the same widgets
 * under a Frame or a Dialog parent, then call buildLayout, which arranges two fields and four
 * buttons with GridBagLayout and wires click and Enter-key handlers. OK parses the fields, builds
 * the group from the cursor's parent and hides the dialog; Cancel and closing the window only hide
 * it; reset puts both fields back to 2. insertButton opens help for "InsertMatrix", through the
 * owner's link inside an applet or through a HelpViewer otherwise.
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

public class InsertMatrixDialog extends Dialog implements ActionListener {

    private Panel inputPanel = new Panel();

    private Label rowsLabel;
    private TextField rowsField;
    private Label columnsLabel;
    private TextField columnsField;
    private Panel buttonPanel;
    private Button okButton;
    private Button cancelButton;
    private Button resetButton;
    private Button insertButton;

	/**
	 * Supplies colors, the editor model, insertion and help routes; buildLayout reads
	 * owner.background at once, so it must be set before that call.
	 */
	private MathEditorPanel owner = null;

    public InsertMatrixDialog(MathEditorPanel owner, Frame frame) {
        super(frame,LocaleStrings.getInsertLabel()+LocaleStrings.getTableLabel(),true);
        rowsLabel=new Label(LocaleStrings.getRowsLabel()+":");
        rowsField= new TextField(2);
        columnsLabel=new Label(LocaleStrings.getColumnsLabel()+":");
        columnsField= new TextField(2);
        buttonPanel=new Panel();
        okButton = new Button(LocaleStrings.getOkLabel());
        cancelButton = new Button(LocaleStrings.getCancelLabel());
        resetButton = new Button(LocaleStrings.getRestoreDefaultsLabel());
        // insertButton carries the Help label, and its handler insertMatrix opens help.
        insertButton = new Button(LocaleStrings.getHelpLabel());
        this.owner = owner;
        buildLayout();
    }

    public InsertMatrixDialog(MathEditorPanel owner, Dialog dialog) {
        super(dialog, LocaleStrings.getInsertLabel()+LocaleStrings.getTableLabel(), true);
        // This constructor uses fixed English labels for the two fields.
        rowsLabel=new Label("Rows:");
        rowsField= new TextField(2);
        columnsLabel=new Label("Columns:");
        columnsField= new TextField(2);
        buttonPanel=new Panel();
        okButton = new Button(LocaleStrings.getOkLabel());
        cancelButton = new Button(LocaleStrings.getCancelLabel());
        resetButton = new Button(LocaleStrings.getRestoreDefaultsLabel());
        insertButton = new Button(LocaleStrings.getHelpLabel());
        this.owner = owner;
        buildLayout();
    }

    private void buildLayout() {
        this.setBackground(owner.background);
        this.setFont(Fonts.cjkFont);

        // input panel
        inputPanel.setLayout(new GridBagLayout());
        inputPanel.setBackground(owner.background);

        // One constraints object is reused for every add; GridBagLayout copies the constraints on
        // each add, so later changes do not affect components already placed.
        GridBagConstraints layout = new GridBagConstraints();
        layout.insets = new Insets(3,3,3,3);
        layout.weightx = 1.0;
        layout.weighty = 1.0;
        layout.anchor=GridBagConstraints.EAST;
        // RELATIVE followed by REMAINDER puts each label and its field on one line, with the field
        // ending it.
        layout.gridwidth=GridBagConstraints.RELATIVE;
        inputPanel.add(rowsLabel, layout);
        layout.anchor=GridBagConstraints.WEST;
        layout.gridwidth=GridBagConstraints.REMAINDER;
        inputPanel.add(rowsField, layout);
        rowsField.setText("2");
        // Weights drop to 0 here, so only the rows line takes spare space.
        layout.weightx = 0.0;
        layout.weighty = 0.0;
        layout.anchor=GridBagConstraints.EAST;
        layout.gridwidth=GridBagConstraints.RELATIVE;
        inputPanel.add(columnsLabel,layout);
        layout.anchor=GridBagConstraints.WEST;
        layout.gridwidth=GridBagConstraints.REMAINDER;
        inputPanel.add(columnsField,layout);
        columnsField.setText("2");

        // button panel
        buttonPanel.setBackground(owner.foreground);
        buttonPanel.setLayout(new GridBagLayout());

        layout.weightx = 0.0;
        layout.weighty = 0.0;
        // A gridwidth of 1 sets OK, Cancel and reset side by side; the help button then ends the
        // line and, with weight 1 and an east anchor, takes the spare width.
        layout.gridwidth=1;
        layout.anchor=GridBagConstraints.CENTER;

        buttonPanel.add(okButton, layout);
        buttonPanel.add(cancelButton, layout);
        buttonPanel.add(resetButton, layout);

        layout.gridwidth=GridBagConstraints.REMAINDER;
        layout.anchor=GridBagConstraints.EAST;
        layout.weightx = 1.0;
        layout.weighty = 1.0;
        buttonPanel.add(insertButton, layout);

        // Enter on a focused button runs the same method as clicking it.
        okButton.addKeyListener(
        		new KeyAdapter() {
        			public void keyPressed(KeyEvent ke) {
        				if (ke.getKeyCode() == KeyEvent.VK_ENTER)
        					confirm();
        			}
        		});
        cancelButton.addKeyListener(
        		new KeyAdapter() {
        			public void keyPressed(KeyEvent ke) {
        				if (ke.getKeyCode() == KeyEvent.VK_ENTER)
        					hide();
        			}
        		});
        resetButton.addKeyListener(
        		new KeyAdapter() {
        			public void keyPressed(KeyEvent ke) {
        				if (ke.getKeyCode() == KeyEvent.VK_ENTER)
        					resetFields();
        			}
        			});
        insertButton.addKeyListener(
        		new KeyAdapter() {
        			public void keyPressed(KeyEvent ke) {
        				if (ke.getKeyCode() == KeyEvent.VK_ENTER)
        					insertMatrix();
        			}
        		});

        this.setLayout(new GridBagLayout());

        // gridwidth is still REMAINDER from the help button, so inputPanel and buttonPanel stack
        // vertically, and HORIZONTAL fill stretches them across the dialog.
        layout.insets = new Insets(0,0,0,0);
        layout.weightx = 1.0;
        layout.weighty = 1.0;
        layout.fill=GridBagConstraints.HORIZONTAL;
        this.add(inputPanel, layout);

        layout.weightx = 0.0;
        layout.weighty = 0.0;
        layout.anchor=GridBagConstraints.WEST;
        this.add(buttonPanel, layout);

        this.pack();

        setResizable(false);

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        resetButton.addActionListener(this);
      	insertButton.addActionListener(this);

        // Closing hides rather than disposes, so the dialog can be shown again with its field
        // values kept.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                hide();
            }
        });
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) confirm();
        else if (e.getSource() == cancelButton) hide();
        else if (e.getSource() == resetButton) resetFields();
        else if (e.getSource() == insertButton) insertMatrix();
    }

    final void confirm() {

		// If the rows text fails to parse, both stay 2; if only the columns text fails, m keeps
		// its parsed value: "3" and "x" give a 3 by 2 matrix. Zero or negative numbers are passed
		// on as parsed.
		int m = 2;
		int n = 2;
		try {
		    m = Integer.parseInt(rowsField.getText());
		    n = Integer.parseInt(columnsField.getText());
		}
		catch (NumberFormatException nfe) {
		}

  		// getEditorModel must return a MathEditor, or this cast throws before anything is inserted.
  		final MathEditor mej = (MathEditor)owner.getEditorModel();

		// build the m x n matrix at the caret and hand it to the editor
       	owner.insertContent(MathTemplates.repeatedGroup(mej.getEquationCursor().getParent(), mej, m, n), true);
        // Reached only after insertContent returns, so a throw there leaves the dialog open.
        hide();
    }

    /**
     * Restores the same defaults that buildLayout and confirm use.
     */
    final void resetFields() {
        rowsField.setText("2");
		columnsField.setText("2");
    }

    protected void insertMatrix() {
		if (isEmbedded()) {
			owner.openLink("InsertMatrix");
		} else {
			new HelpViewer(owner.getOwnerWindow(), this, "InsertMatrix");
		}
	}

	/**
	 * Returns true if the owner itself or any ancestor reached through getParent is an Applet, and
	 * false once the chain ends in null.
	 */
	protected boolean isEmbedded(){
		// Walk up the parents looking for an enclosing applet
		Container p = owner;

		while (! (p instanceof Applet) && (p != null))
        	p = ((Component)p).getParent();

       	if (p != null)
       		return true;

       	return false;
	}
}
