/*
 * Shows a modal dialog with three exclusive save choices, MathML selected at first, and on OK
 * calls the owner method tied to the checked box and then closes. The owner is kept as a
 * ToolbarHost and cast to other interfaces in applyChoice, so it must implement each of them.
 * Cancel, Enter on Cancel and the window close button only dispose the dialog.
 */
package VelbeLix.editor;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import VelbeLix.locale.LocaleStrings;

public class SaveAsDialog extends Dialog implements ActionListener {

    /**
     * Its background colour is read in buildLayout, and it receives the save call in applyChoice.
     */
    private ToolbarHost owner;

    /**
     * Grouping the checkboxes makes them behave as radio buttons, so checking one clears the
     * others.
     */
    private CheckboxGroup saveGroup;
    private Checkbox htmlAppletBox;
    private Checkbox imageBox;
    private Checkbox mathmlBox;
    private Button okButton, cancelButton;

    /**
     * The owner must be a ToolbarHost, or this cast throws ClassCastException. buildLayout also
     * reads its background colour.
     */
    public SaveAsDialog(Frame owner) {

        super(owner, "Save as...", true);
        this.owner = (ToolbarHost) owner;
        buildLayout();
    }

    /**
     * This constructor applies the same ToolbarHost cast to a Dialog owner.
     */
    public SaveAsDialog(Dialog owner) {

        super(owner, "Save as...", true);
        this.owner = (ToolbarHost) owner;
        buildLayout();
    }

    private void buildLayout() {

        setFont(new Font("Dialog", Font.PLAIN, 12));
        setBackground(owner.getEditorBackground());
        setLayout(new BorderLayout());

        saveGroup = new CheckboxGroup();
        htmlAppletBox = new Checkbox("Save as HTML Applet", saveGroup, false);
        imageBox = new Checkbox("Save as Image", saveGroup, false);
        mathmlBox = new Checkbox("Save as MathML", saveGroup, true);
        GridBagLayout gbag = new GridBagLayout();
        GridBagConstraints gc = new GridBagConstraints();

        Panel boxes = new Panel();
        boxes.setLayout(gbag);

        gc.insets = new Insets(3, 3, 3, 3);
        // REMAINDER gives each checkbox a row of its own, aligned to the left.
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.anchor = GridBagConstraints.WEST;
        boxes.add(mathmlBox, gc);
        boxes.add(htmlAppletBox, gc);
        boxes.add(imageBox, gc);

        Panel buttonsPanel = new Panel();
        buttonsPanel.setLayout(gbag);

        gc.insets = new Insets(10, 3, 3, 3);
        // RELATIVE puts OK next to last in its row, so Cancel, with REMAINDER, ends the same row.
        gc.gridwidth = GridBagConstraints.RELATIVE;
        gc.anchor = GridBagConstraints.CENTER;
        okButton = new Button(LocaleStrings.getOkLabel());
        // Enter pressed while OK has focus applies the choice, just as a click does.
        okButton.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent ke) {

                if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
                    applyChoice();
                }
            }
        });
        buttonsPanel.add(okButton, gc);

        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.anchor = GridBagConstraints.CENTER;
        cancelButton = new Button(LocaleStrings.getCancelLabel());
        buttonsPanel.add(cancelButton, gc);
        cancelButton.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent ke) {

                if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
                    dispose();
                }
            }
        });

        add(boxes, java.awt.BorderLayout.CENTER);
        add(buttonsPanel, java.awt.BorderLayout.SOUTH);

        addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);

        setResizable(false);
        setSize(250, 150);

    }

    /**
     * OK and Cancel both report here. Any other source is ignored.
     */
    public void actionPerformed(ActionEvent ae) {

        if (ae.getSource() == okButton) {
            applyChoice();
        } else if (ae.getSource() == cancelButton) {
            dispose();
        }
    }

    /**
     * The first checked box decides. The group starts with MathML checked, so the else branch
     * covers MathML whenever neither of the other two is checked.
     */
    final void applyChoice() {


        if (htmlAppletBox.getState()) {
            ((MenuCallbacks) owner).saveAsApplet();
        } else if (imageBox.getState()) {
            ((ExportOptionsHost) owner).deleteSelection();
        } else {
            ((ToolState) owner).saveAsMathMl();
        }
        // The dialog is disposed only after the owner call returns.
        dispose();
    }
}
