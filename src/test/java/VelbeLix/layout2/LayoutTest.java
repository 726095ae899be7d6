/*
 * Tests the layout of rendered MathML. It covers the placement of fraction, script and table
 * parts, the alignment attributes on fractions, cells and labelled rows, and the breaking of a row
 * too wide for its line. It also checks that odd but readable input still lays out. render is also
 * used by the DOM scripting and normaliser tests.
 */
package VelbeLix.layout2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import VelbeLix.color.ErrorReporter;
import VelbeLix.editor2.HostContext;
import VelbeLix.editor2.InteractiveEquationPanel;
import VelbeLix.editor2.MathDocument;
import VelbeLix.mathml2.MathMLParser;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Panel;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

class LayoutTest {

    /** The viewer's chain: parse into the document's context, then lay out and paint. */
    static InteractiveEquationPanel render(String mathml, int wrapWidth) throws Exception {
        Frame frame = new Frame();
        Panel page = new Panel();
        frame.add(page);
        frame.addNotify();
        HostContext host = new HostContext();
        host.setComponent(page, null);
        InteractiveEquationPanel eq = new InteractiveEquationPanel(host);
        // The width doubles as the wrap width; the height is always 300.
        eq.setSize(wrapWidth, 300);
        eq.setFontSize(24);
        // Wrapping is on only below 300, so 400-wide renders never break and the 90-wide one may.
        eq.setLineWrap(wrapWidth < 300);
        eq.initBackground();
        eq.initForeground();
        MathMLParser parser = new MathMLParser();
        parser.bind(host);
        parser.apply(mathml, "", eq.context, new ErrorReporter(new StringBuffer()));
        // renderEquation both lays out and draws, so the box sizes and offsets read by the tests
        // are set once this returns.
        eq.renderEquation();
        return eq;
    }

    @Test
    void boxesPlaceTheirPartsAsTheElementsSay() throws Exception {
        MathDocument eq = render("<math><mfrac><mi>a</mi><mi>b</mi></mfrac><msub><mi>x</mi><mn>2</mn></msub>"
            + "<mtable><mtr><mtd><mn>1</mn></mtd></mtr><mtr><mtd><mn>3</mn></mtd></mtr></mtable></math>", 400);
        MathBox frac = eq.root.childAt(0), sub = eq.root.childAt(1), table = eq.root.childAt(2);

        MathBox num = frac.childAt(0), den = frac.childAt(1);
        // The denominator's top lies at or below the numerator's bottom.
        assertTrue(den.getYOffset() >= num.getYOffset() + num.getHeight(), "denominator below numerator");
        assertEquals(frac.getAscent() + frac.getDescent(), frac.getHeight());
        assertTrue(sub.childAt(1).getYOffset() > sub.childAt(0).getYOffset(), "subscript lowered");
        // The subscript box starts at or after the fraction's right edge.
        assertTrue(sub.getXOffset() >= frac.getXOffset() + frac.getWidth(), "boxes follow each other");
        assertTrue(table.childAt(1).getYOffset() > table.childAt(0).getYOffset(), "rows stacked");
    }

    @Test
    void fractionsTablesAndLabelsAlignAsTheirAttributesSay() throws Exception {
        MathDocument eq = render("<math><mfrac numalign=\"left\" denomalign=\"right\"><mn>1</mn><mn>2</mn></mfrac>"
            + "<mtable><mtr><mtd columnalign=\"left\"><mn>1</mn></mtd></mtr><mtr><mtd columnalign=\"right\">"
            + "<mn>2</mn></mtd></mtr><mtr><mtd><mn>333</mn></mtd></mtr></mtable></math>", 400);
        MathBox frac = eq.root.childAt(0), table = eq.root.childAt(1);
        assertTrue(frac.getDescent() > 0, "the denominator hangs below the baseline");
        // Both parts are single digits, so with numalign left and denomalign right the numerator
        // starts further left.
        assertTrue(frac.childAt(0).getXOffset() < frac.childAt(1).getXOffset());
        assertTrue(table.childAt(0).childAt(0).getXOffset() < table.childAt(1).childAt(0).getXOffset());

        String row = "<mlabeledtr><mtd><mtext>(1)</mtext></mtd><mtd><mi>x</mi></mtd></mlabeledtr></mtable></math>";
        for (String side : new String[] {"left", "right"}) {
            // The labelled row is the table's first child; its child 0 is the label and child 1 is
            // the cell.
            MathBox labeled = render("<math><mtable side=\"" + side + "\">" + row, 400).root.childAt(0);
            MathBox line = labeled.childAt(0), label = line.childAt(0), cell = line.childAt(1);
            // The label lies left of the cell exactly when side is "left", and right of it for
            // "right".
            assertTrue(side.equals("left") == label.getXOffset() < cell.getXOffset(), side);
            for (MathBox part : new MathBox[] {label, cell})
                assertTrue(line.getXOffset() + part.getXOffset() + part.getWidth() <= labeled.getWidth(), side);
        }
    }

    @Test
    void aRowTooWideForTheLineBreaksAfterAnOperator() throws Exception {
        String row = "<math><mrow><mi>a</mi><mo>+</mo><mi>b</mi><mo>+</mo><mi>c</mi><mo>+</mo><mi>d</mi>"
            + "<mo>+</mo><mi>e</mi><mo>+</mo><mi>f</mi></mrow></math>";
        // At width 400 the eleven-part row fits and gets no breaks.
        assertTrue(render(row, 400).lineBreaks.isEmpty());

        MathDocument narrow = render(row, 90);
        assertFalse(narrow.lineBreaks.isEmpty());
        // More than twice the root's own height shows that continuation lines were stacked below
        // the first line.
        assertTrue(narrow.getRequiredHeight() > 2 * narrow.root.getHeight(), "continuation lines added");

        Image image = narrow.renderToImage(18, 96, "black", "white", 0, false, "left", "top", 2, 90, 0, 0);
        BufferedImage copy = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
        copy.getGraphics().drawImage(image, 0, 0, null);
        assertTrue(copy.getHeight() > 100, "taller than the size it starts from");
        // The bottom-right pixel is the white background, so the background fills the whole
        // enlarged image.
        assertEquals(0xffffff, copy.getRGB(copy.getWidth() - 1, copy.getHeight() - 1) & 0xffffff, "background to the corner");
    }

    @Test
    void unusualButReadablePartsStillLayOut() throws Exception {
        // A percent sign between parentheses, a toggle with selection 0, a blank scriptlevel and
        // an empty labelled row: each must still produce a box of positive width.
        String[] parts = {"<mo>(</mo><mo>%</mo><mo>)</mo>",
            "<maction actiontype=\"toggle\" selection=\"0\"><mi>a</mi><mi>b</mi></maction>",
            "<mstyle scriptlevel=\" \"><mi>a</mi></mstyle>",
            "<mtable><mlabeledtr></mlabeledtr><mtr><mtd><mi>x</mi></mtd></mtr></mtable>"};
        for (String part : parts) {
            MathDocument eq = render("<math>" + part + "</math>", 400);
            // The width is read after resetLayout, not taken straight from the render pass.
            eq.root.resetLayout();
            assertTrue(eq.root.getWidth() > 0, part);
        }
    }
}
