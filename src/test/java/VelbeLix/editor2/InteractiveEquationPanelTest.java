/*
 * Tests the interactive equation viewer from parsing through to mouse handling. Each viewer is
 * built in a frame whose peer is created without showing it, then given a size, a font size and
 * colours. It is filled by a WebTeX or MathML parser and then laid out. The tests examine the
 * off-screen image, the MathML written back, clicks and pointer moves over maction boxes, a font
 * size set through the editor dialog, and the factory that builds an equation from strings.
 */
package VelbeLix.editor2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import VelbeLix.color.ErrorReporter;
import VelbeLix.layout2.ActionLayout;
import VelbeLix.layout2.MathBox;
import VelbeLix.macro.WebtexParser;
import VelbeLix.mathml2.MathMLParser;
import VelbeLix.parse.Action;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

class InteractiveEquationPanelTest {

    private static Panel page() {
        Frame frame = new Frame();
        Panel page = new Panel();
        frame.add(page);
        // addNotify creates the native peers without showing the frame, so the viewer can get
        // graphics and font metrics; Frame needs a non-headless AWT environment.
        frame.addNotify();
        return page;
    }

    /** The viewer's chain as ViewerControl.init runs it: parse into context, highlights, layout. */
    private static InteractiveEquationPanel viewer(Action parser, String text) throws Exception {
        HostContext host = new HostContext();
        host.setComponent(page(), null);
        InteractiveEquationPanel eq = new InteractiveEquationPanel(host);
        eq.setSize(300, 120);
        eq.setFontSize(24);
        eq.initBackground();
        eq.initForeground();
        parser.bind(host);
        // Parse messages go to a buffer that is never read, so these tests do not check them.
        parser.apply(text, "", eq.context, new ErrorReporter(new StringBuffer()));
        eq.updateHighlights();
        eq.refresh();
        return eq;
    }

    private static InteractiveEquationPanel viewer(String mathml) throws Exception {
        return viewer(new MathMLParser(), mathml);
    }

    private static String mathml(MathDocument eq) {
        // Every serialization uses the same fixed arguments, so two results can be compared as
        // plain strings.
        return eq.serializeMathML(0, 0, false, "", 0, false);
    }

    /** The equation's own off-screen image, as renderEquation drew it. */
    private static BufferedImage drawn(MathDocument eq) {
        Image image = eq.getOffscreenImage();
        // Copied into an RGB image so getRGB reads plain pixel values, whatever kind of image the
        // equation holds.
        BufferedImage copy = new BufferedImage(image.getWidth(null), image.getHeight(null),
                                               BufferedImage.TYPE_INT_RGB);
        copy.getGraphics().drawImage(image, 0, 0, null);
        return copy;
    }

    private static BufferedImage paint(MathDocument eq) {
        // The canvas matches the viewer's 300 by 120 size; the tests that call this ignore the
        // image and call it before they read the boxes' lastX and lastY.
        BufferedImage image = new BufferedImage(300, 120, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 300, 120);
        eq.paint(g);
        return image;
    }

    /**
     * Counts pixels whose blue byte is below 128; with dark ink on a light ground this tracks the
     * inked area.
     */
    private static int darkPixels(BufferedImage image) {
        int n = 0;
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++)
                if ((image.getRGB(x, y) & 0xff) < 128) n++;
        return n;
    }

    /**
     * Pre-order, depth-first search that includes the box itself; it returns null when no
     * ActionLayout lies below.
     */
    private static ActionLayout firstAction(MathBox box) {
        if (box instanceof ActionLayout) return (ActionLayout) box;
        for (int i = 0; i < box.getChildCount(); i++) {
            ActionLayout found = firstAction(box.childAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    void webtexAndMathMLAreDrawnInImagesSizedByTheEquation() throws Exception {
        BufferedImage fraction = drawn(viewer(new WebtexParser(), "x^2+\\frac{a}{b}"));
        BufferedImage row = drawn(viewer(new WebtexParser(), "x+a"));
        BufferedImage root = drawn(viewer("<math><mi>x</mi><mo>=</mo><msqrt><mn>2</mn></msqrt></math>"));
        BufferedImage longer = drawn(viewer("<math><mi>x</mi><mo>=</mo><msqrt><mn>2</mn></msqrt>"
                                            + "<mo>+</mo><mn>1</mn></math>"));

        for (BufferedImage image : new BufferedImage[] {fraction, row, root, longer})
            assertTrue(darkPixels(image) > 50);
        assertTrue(fraction.getHeight() > row.getHeight(), fraction.getHeight() + " " + row.getHeight());
        // Appending "+1" widens the image but leaves its height alone, so the height follows the
        // tallest part, the square root, not the length.
        assertTrue(longer.getWidth() > root.getWidth() && longer.getHeight() == root.getHeight());
        assertTrue(darkPixels(drawn(viewer("<math><mo>&sum;</mo></math>"))) > 20, "a symbol its table lacks");
    }

    @Test
    void theMathMLWrittenBackParsesToTheSameMathML() throws Exception {
        String written = mathml(viewer(new WebtexParser(), "x^2+\\frac{a}{b}"));

        // The fraction is written as mfrac, and a newline follows each operator, which the round
        // trip below must reproduce.
        assertTrue(written.contains("<mfrac>") && written.contains("<mo>+</mo>\n"), written);
        // Reading the written MathML back and writing it again must give an identical string.
        assertEquals(written, mathml(viewer(written)));
    }

    @Test
    void aClickOnAToggleShowsItsNextChild() throws Exception {
        InteractiveEquationPanel eq =
            viewer("<math><maction actiontype=\"toggle\"><mi>a</mi><mi>b</mi></maction></math>");
        paint(eq);
        ActionLayout toggle = firstAction(eq.root);

        // The box's centre in panel coordinates is its last drawn position plus the panel origin
        // and padding, plus half its size: origin 10, padding 2, lastX 30 and width 20 give x =
        // 52.
        int x = eq.originX + eq.padding + toggle.lastX + toggle.getWidth() / 2;
        int y = eq.originY + eq.padding + toggle.lastY + toggle.getHeight() / 2;
        eq.mouseClicked(new MouseEvent(eq, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false));

        // The click moves the toggle on to index 1, its second child.
        assertEquals(1, toggle.selectedIndex);
    }

    @Test
    void thePointerOverALinkInsideALinkColoursBoth() throws Exception {
        InteractiveEquationPanel eq = viewer("<math><maction actiontype=\"link\"><mrow><mi>a</mi>"
            + "<maction actiontype=\"link\"><mi>b</mi></maction></mrow></maction></math>");
        paint(eq);
        ActionLayout outer = firstAction(eq.root);
        // The inner link is the first ActionLayout below the outer link's first child, the mrow.
        ActionLayout inner = firstAction(outer.childAt(0));
        outer.setAttributeValue((short) 68, "red");
        inner.setAttributeValue((short) 68, "red");
        int x = eq.originX + eq.padding + inner.lastX + inner.getWidth() / 2;
        int y = eq.originY + eq.padding + inner.lastY + inner.getHeight() / 2;
        eq.mouseMoved(new MouseEvent(eq, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));

        // Code 4 is the one PropertyTableTest uses for "color"; the pointer over the inner link
        // gives both it and the enclosing link the red set on them.
        assertEquals("red", outer.getFormattedAttribute((short) 4));
        assertEquals("red", inner.getFormattedAttribute((short) 4));
    }

    @Test
    void theSizeDialogAppliesASizeToEveryEditableViewer() throws Exception {
        InteractiveEquationPanel first = viewer("<math><mi>a</mi></math>");
        InteractiveEquationPanel second = viewer("<math><mi>b</mi></math>");
        first.setEditable(true);
        second.setEditable(true);
        first.openEditorUpdated(true);
        // Both viewers are made editable and have their editor opened, so the dialog belonging to
        // the first can reach the second.
        second.openEditorUpdated(true);

        // A single call on the first viewer's dialog is expected to change both viewers.
        first.editorDialog.setFontSizeAll(30);

        assertEquals(30, first.getFontSize());
        assertEquals(30, second.getFontSize());
        first.dispose();
        second.dispose();
    }

    @Test
    void theFactoryBuildsAnEquationFromStringsAndRefusesABadSize() throws Exception {
        // The font size arrives as text and is parsed: "24" gives 24, while "big" is refused with
        // a RootCauseException.
        MathDocument eq = EquationFactory.createFromStrings("<math><mi>x</mi></math>", "24",
                                                            "black", "white", page());

        assertEquals(24, eq.getFontSize());
        assertTrue(eq.serializeMathML(0, 0, false, "", 0, false).contains("<mi>x</mi>"));
        assertThrows(RootCauseException.class, () ->
            EquationFactory.createFromStrings("<math><mi>x</mi></math>", "big", "black", "white", page()));
    }
}
