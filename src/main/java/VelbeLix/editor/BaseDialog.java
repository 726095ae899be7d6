/*
 * Supplies the shared behavior of modal property dialogs over a math editor panel: a subclass
 * implements commit, while this class owns the Done, Apply, Cancel and Help buttons and routes
 * their clicks and Enter keys to confirm, apply, cancel or showHelp. Apply and confirm push an
 * undo step before commit, and the valid flag read afterwards decides whether the document is
 * marked modified and where focus goes. Typing or item changes enable Apply, and confirm reads
 * that to decide whether anything needs committing. Closing or cancelling hides the dialog and
 * resyncs the panel's selection and toolbar target.
 */
package VelbeLix.editor;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import VelbeLix.color.AlertDialog;
import VelbeLix.color.HelpViewer;
import VelbeLix.editor2.MathEditor;
import VelbeLix.editor2.MathEditorPanel;
import VelbeLix.locale.LocaleStrings;
import VelbeLix.layout2.MathBox;
import VelbeLix.operators.AttributeTable;

public abstract class BaseDialog extends Dialog implements
	AttributeTable, WindowListener, ActionListener, ItemListener, KeyListener
{
	protected SelectionState editor = null;
	protected Window owner = null;
	protected MathEditorPanel document = null;
	protected Frame parentFrame = null;
	protected Dialog parentDialog = null;
	protected Panel buttonPanel = new Panel();
	protected Button okButton = new Button(LocaleStrings.getDoneLabel());
	protected Button applyButton = new Button(LocaleStrings.getApplyLabel());
	protected Button cancelButton = new Button(LocaleStrings.getCancelLabel());
	protected Button helpButton = new Button(LocaleStrings.getHelpLabel());
	/**
	 * Read after each commit to choose between marking the document modified and sending focus
	 * back to textField; it starts true and this class never assigns it.
	 */
	protected boolean valid = true;
	protected TextField textField;

    public BaseDialog(MathEditorPanel mathEditorPanel, Dialog dialog)
    {
        // Modal (third argument true) with an empty title; the owner window comes from the panel,
        // not from the parent, and is what HelpViewer receives.
        super(dialog, "", true);
        parentDialog = dialog;
        document = mathEditorPanel;
        owner = mathEditorPanel.getOwnerWindow();
        addWindowListener(this);
        // Runs after the button fields exist, since field initializers run before the constructor
        // body; an override in a subclass would run before that subclass's own fields are set.
        registerListeners();
    }

    public BaseDialog(MathEditorPanel mathEditorPanel, Frame frame)
    {
        super(frame, "", true);
        parentFrame = frame;
        document = mathEditorPanel;
        owner = mathEditorPanel.getOwnerWindow();
        addWindowListener(this);
        registerListeners();
    }

    protected void applyProperty(MathBox mathBox, short word, String s)
    {
        applyProperty(mathBox, word, s, false);
    }

    /**
     * Empty, "inherited" and "automatic" remove the attribute from the box; any other value is
     * written when quotient is true, or else only when it differs from what resolveAttribute
     * returns, so with s "red" and a resolved "red" nothing is stored.
     */
    protected void applyProperty(MathBox mathBox, short word, String s, boolean quotient)
    {
        if(s.equals("") || s.equals("inherited") || s.equals("automatic"))
            mathBox.removeAttributeValue(word);
        else
        if(quotient)
            mathBox.setAttributeValue(word, s);
        else
        if(!s.equals(mathBox.resolveAttribute(word)))
            mathBox.setAttributeValue(word, s);
    }

    protected boolean isDirty()
    {
        return false;
    }

    /**
     * Exact, case-sensitive match against the seven named math space keywords only.
     */
    protected boolean isMathSpace(String s)
    {
        return s.equals("veryverythinmathspace") || s.equals("verythinmathspace") || s.equals("thinmathspace") || s.equals("mediummathspace") || s.equals("thickmathspace") || s.equals("verythickmathspace") || s.equals("veryverythickmathspace");
    }

    protected abstract void commit();

    protected void onHide()
    {
    }

    protected void showInvalidValueError(String s)
    {
        // Puts the rejected value between a fixed prefix and suffix; the alert goes to whichever
        // parent is set, and nothing is shown if both are null.
        String s1 = (new StringBuffer()).append("\u5C5E\u6027\u503C\uFF1A ").append(s).append(" \u65E0\u6548\uFF0C\u8BF7\u68C0\u67E5.").toString();
        if(parentFrame != null)
        {
            (new AlertDialog(parentFrame, LocaleStrings.localizeLabel("Error"), s1)).show();
        } else
        if(parentDialog != null)
        {
            (new AlertDialog(parentDialog, LocaleStrings.localizeLabel("Error"), s1)).show();
        }
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        String s = actionevent.getActionCommand();
        MathEditor mathEditor = (MathEditor)document.getEditorModel();
        // Cancel and Help are matched by action command, which for these buttons is their label;
        // the other actions are matched by source identity.
        if(LocaleStrings.getCancelLabel().equals(s))
            cancel();
        else
        if(LocaleStrings.getHelpLabel().equals(s))
            showHelp();
        else
        {
            // Enter in any text field commits at once with its own undo step, skipping apply's
            // focus handling.
            if(actionevent.getSource() instanceof TextField)
            {
                mathEditor.pushUndo();
                commit();
            } else
            if(actionevent.getSource() == applyButton)
            {
                apply();
            } else
            if(actionevent.getSource() == okButton)
            {
                confirm();
            }
            // Reached for every action except Cancel and Help, including one from an unmatched
            // source.
            if(valid)
            	mathEditor.setModified(true);
        }
    }

    public void windowOpened(WindowEvent windowevent)
    {
    }

    public void windowClosing(WindowEvent windowevent)
    {
        // Same cleanup as cancel, except that the onHide hook runs and editor focus is not
        // restored.
        hide();
        onHide();
        document.syncSelection();
        document.updateToolbarTarget();
    }

    public void windowClosed(WindowEvent windowevent)
    {
    }

    public void windowIconified(WindowEvent windowevent)
    {
    }

    public void windowDeiconified(WindowEvent windowevent)
    {
    }

    public void windowActivated(WindowEvent windowevent)
    {
    }

    public void windowDeactivated(WindowEvent windowevent)
    {
    }

    public void itemStateChanged(ItemEvent itemevent)
    {
        // Any checkbox or choice change counts as an edit, so a later confirm will commit it.
        applyButton.setEnabled(true);
        document.updateToolbarTarget();
    }

    public void keyPressed(KeyEvent keyevent)
    {
        // Key code 10 is VK_ENTER, which activates whichever of the four buttons has focus; 127 is
        // VK_DELETE, which enables Apply only when the text field has a non-empty selection.
        if(keyevent.getKeyCode() == 10)
        {
            if(keyevent.getSource() == okButton)
                confirm();
            else
            if(keyevent.getSource() == applyButton)
                apply();
            else
            if(keyevent.getSource() == cancelButton)
                cancel();
            else
            if(keyevent.getSource() == helpButton)
                showHelp();
        } else
        if(keyevent.getKeyCode() == 127 && (keyevent.getSource() instanceof TextField))
        {
            String s1 = ((TextField)keyevent.getSource()).getSelectedText();
            if(s1 != null && s1.length() > 0)
                applyButton.setEnabled(true);
        }
    }

    public void keyReleased(KeyEvent keyevent)
    {
    }

    public void keyTyped(KeyEvent keyevent)
    {
        // Any typed key that reaches this listener, including one on the four buttons, enables
        // Apply.
        applyButton.setEnabled(true);
        document.updateToolbarTarget();
    }

    protected void confirm()
    {
        // Commits only when Apply is enabled, which the key and item handlers do on edits; either
        // way the dialog closes and the panel's selection state and toolbar target are cleared.
        if(applyButton.isEnabled())
        {
            ((MathEditor)document.getEditorModel()).pushUndo();
            commit();
        }
        hide();
        document.clearSelectionState();
        document.repaintEditor();
        document.setToolbarTarget(null);
        document.focusEditor();
    }

    protected void apply()
    {
        ((MathEditor)document.getEditorModel()).pushUndo();
        // commit always runs here; valid then picks focus: Done for an accepted value, the text
        // field so a rejected one can be corrected.
        commit();
        if(valid)
            okButton.requestFocus();
        else
            textField.requestFocus();
    }

    protected void cancel()
    {
        hide();
        document.syncSelection();
        document.updateToolbarTarget();
        document.focusEditor();
    }

    protected void showHelp()
    {
        // Inside an applet the topic is opened as a link; otherwise a HelpViewer is created over
        // the owner window, and a dialog of none of the five listed types gets no help.
        if(isInApplet())
        {
            if(this instanceof ActionPropertiesDialog)
                document.openLink("ActionProp");
            else
            if(this instanceof FontStyleDialog)
                document.openLink("FontProp");
            else
            if(this instanceof OperatorPropertiesDialog)
                document.openLink("OpProp");
            else
            if(this instanceof MathStyleDialog)
                document.openLink("LayoutProp");
            else
            if(this instanceof TablePropertiesDialog)
                document.openLink("MatrixProp");
        } else
        if(this instanceof ActionPropertiesDialog)
            new HelpViewer(owner, this, "ActionProp");
        else
        if(this instanceof FontStyleDialog)
            new HelpViewer(owner, this, "FontProp");
        else
        if(this instanceof OperatorPropertiesDialog)
            new HelpViewer(owner, this, "OpProp");
        else
        if(this instanceof MathStyleDialog)
            new HelpViewer(owner, this, "LayoutProp");
        else
        if(this instanceof TablePropertiesDialog)
            new HelpViewer(owner, this, "MatrixProp");
    }

    protected boolean isInApplet()
    {
        Container container;
        // 沿父容器向上查找，判断是否嵌在Applet中
        for(container = document; !(container instanceof Applet) && container != null; container = container.getParent())
            ;
        if(container != null)
            return true;
        else
            return false;
    }

    protected void registerListeners()
    {
        okButton.addActionListener(this);
        applyButton.addActionListener(this);
        cancelButton.addActionListener(this);
        helpButton.addActionListener(this);
        okButton.addKeyListener(this);
        applyButton.addKeyListener(this);
        cancelButton.addKeyListener(this);
        helpButton.addKeyListener(this);
    }
}
