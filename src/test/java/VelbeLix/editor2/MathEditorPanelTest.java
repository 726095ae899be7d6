/*
 * JUnit tests that drive a MathEditorPanel and check the presentation MathML, the cursor's box,
 * the current placeholder or painted pixels. Each test builds a fresh panel through panel(), which
 * gives it a native parent and a size before createParts runs, then wires an EditorMenu2 in as the
 * editor listener. Most keystrokes go straight to handleKeyPress through key(), skipping the AWT
 * event queue. Only the Tab check goes through the KeyboardFocusManager, and only the table test
 * dispatches a real MouseEvent.
 */
package VelbeLix.editor2;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import VelbeLix.editor.EditorMenu2;
import VelbeLix.layout2.MathBox;
import VelbeLix.operators.Fonts;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class MathEditorPanelTest {

    /** The panel as InputControl builds it, without the toolbar: editor, then its menus. */
    private static MathEditorPanel panel() {
        MathEditorPanel panel = new MathEditorPanel();
        panel.removeToolbarPanel();
        Frame frame = new Frame();
        frame.add(panel);
        frame.setSize(400, 200);
        // addNotify makes the frame displayable without showing it, and validate then lays the
        // panel out at 400 by 200, so createParts works on a sized component.
        frame.addNotify();
        frame.validate();
        panel.createParts();
        EditorMenu2 menus = new EditorMenu2(panel);
        menus.buildMenus(Fonts.defaultFont);
        // The listener is set only after buildMenus, so the menus are complete before the editor
        // can report to them.
        panel.setEditorListener(menus);
        return panel;
    }

    private static void key(MathEditorPanel panel, int code, char c, boolean control) {
        // Only the fifth argument varies with control; the third, fourth and sixth are always
        // false.
        panel.handleKeyPress(code, c, false, false, control, false);
    }

    private static int[] pixels(BufferedImage image) {
        // getRGB with a scan size equal to the width returns the pixels row by row, so two images
        // of the same size compare element for element with Arrays.equals.
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    @Test
    void loadsMathMLAndTypesIntoIt() {
        MathEditorPanel panel = panel();
        panel.setMathMLText("<math><mi>x</mi><mo>+</mo><mn>1</mn></math>");
        assertTrue(panel.getPresentationMathML().contains("<mn>1</mn>"), panel.getPresentationMathML());

        key(panel, KeyEvent.VK_Y, 'y', false);  // the caret stands before x

        String markup = panel.getPresentationMathML();
        // The typed y joins the existing identifier as yx instead of forming a new mi, and the
        // number after it is left as it was.
        assertTrue(markup.contains("<mi>yx</mi>") && markup.contains("<mn>1</mn>"), markup);
    }

    @Test
    void typingAfterAnEntityInsertsTheLetterAfterItInTheMarkup() {
        MathEditorPanel panel = panel();
        panel.setMathMLText("<math><mi>&alpha;b</mi></math>");

        key(panel, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED, false);  // past the alpha
        key(panel, KeyEvent.VK_C, 'c', false);

        String markup = panel.getPresentationMathML();
        // One right-arrow step moves past the whole alpha entity, and the output keeps it spelled
        // as &alpha; with c placed between it and b.
        assertTrue(markup.contains("<mi>&alpha;cb</mi>"), markup);
    }

    @Test
    void selectAllSurvivesTheLayoutOfAPercentSign() {
        MathEditorPanel panel = panel();
        panel.setMathMLText("<math><mn>5</mn><mo>%</mo></math>");

        key(panel, KeyEvent.VK_A, 'a', true);  // selects, then lays the equation out again

        // getEditorModel is cast to MathEditor to reach its hitFound flag, which must still be
        // true after Ctrl+A has laid the equation out again.
        assertTrue(((MathEditor) panel.getEditorModel()).hitFound);
    }

    @Test
    void anEquationTakenOutComesBackAfterTheEditorIsCleared() {
        MathEditorPanel panel = panel();
        panel.setMathMLText("<math><msqrt><mi>z</mi></msqrt></math>");
        MathDocument equation = panel.getEquation();

        panel.clearEquation();
        // Checking that z is gone after the clear means the final assertion can only pass if
        // setEquation restores the saved document.
        assertFalse(panel.getPresentationMathML().contains("<mi>z</mi>"));
        panel.setEquation(equation);

        assertTrue(panel.getPresentationMathML().contains("<mi>z</mi>"), panel.getPresentationMathML());
    }

    @Test
    void theCaretIsPaintedOverTheEquation() {
        MathEditorPanel panel = panel();
        MathEditor editor = (MathEditor) panel.getEditorModel();
        editor.setSize(200, 100);
        // The editor is sized to match the images below before refresh lays the equation out.
        editor.refresh();

        BufferedImage withCaret = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        Graphics g = withCaret.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 200, 100);
        editor.paint(g);
        BufferedImage equationOnly = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        g = equationOnly.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 200, 100);
        // The offscreen equation is drawn at the origin plus the padding, so the two images differ
        // only where paint draws something beyond that image, such as the caret.
        g.drawImage(editor.getOffscreenImage(), editor.originX + editor.padding,
                    editor.originY + editor.padding, null);

        assertFalse(Arrays.equals(pixels(withCaret), pixels(equationOnly)));
    }

    @Test
    void tabReachesTheEditorAndMovesToTheNextPlaceholder() {
        MathEditorPanel panel = panel();
        MathEditor editor = (MathEditor) panel.getEditorModel();
        KeyEvent tab = new KeyEvent(editor, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_TAB, '\t');
        KeyboardFocusManager.getCurrentKeyboardFocusManager().processKeyEvent(editor, tab);
        // DefaultKeyboardFocusManager consumes a key that it uses for focus traversal, so an
        // unconsumed event shows that Tab is left for the editor to handle.
        assertFalse(tab.isConsumed());

        key(panel, KeyEvent.VK_F, 'f', true);  // a fraction: two placeholders
        Object before = editor.currentPlaceholder();
        key(panel, KeyEvent.VK_TAB, '\t', false);

        assertNotEquals(before, editor.currentPlaceholder());
    }

    @Test
    void aClickOrTheLeftArrowTakesTheCaretIntoTheLastCellOfAWideTable() {
        MathEditorPanel panel = panel();
        panel.setMathMLText("<math><mtable><mtr><mtd><mi>a</mi></mtd><mtd><mi>b</mi></mtd><mtd><mi>c</mi></mtd>"
                            + "</mtr></mtable><mi>z</mi></math>");
        MathEditor editor = (MathEditor) panel.getEditorModel();
        editor.setSize(300, 100);
        editor.refresh();
        // Walks from the root down to the table's only row; row.childAt(2) is the third cell, and
        // c is the first box inside it.
        MathBox row = editor.root.childAt(0).childAt(0).childAt(0);
        MathBox c = row.childAt(2).childAt(0);

        // Box positions are in layout coordinates, so the click adds the same origin and padding
        // offset that the painting test uses, aiming at the centre of c.
        editor.dispatchEvent(new MouseEvent(editor, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_MASK,
                                            c.lastX + c.getWidth() / 2 + editor.originX + editor.padding,
                                            c.lastY + c.getHeight() / 2 + editor.originY + editor.padding, 1, false));

        assertTrue(editor.getEquationCursor().getBox() == c, String.valueOf(editor.getEquationCursor().getBox()));

        key(panel, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED, false);
        for (int i = 0; i < 3; i++)
            key(panel, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED, false);  // before z, the table's end, into it
        // The check is by identity, so the keyboard route must reach the very same box object that
        // the click reached.
        assertTrue(editor.getEquationCursor().getBox() == c, String.valueOf(editor.getEquationCursor().getBox()));
    }
}
