/*
 * Parses MathML into a MathDocument with MathMLParser, using the same set-up as the webtex tests,
 * and checks the box each element becomes. The content helper then runs Emitter over the parsed
 * document and writes the document's context as XML through MathWriter. It strips all whitespace,
 * so the expected content MathML can be compared as one string. Errors go into a shared buffer and
 * are checked both by their message and by the ">>" source context the reporter writes.
 */
package VelbeLix.mathml2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import VelbeLix.color.ErrorReporter;
import VelbeLix.color.MathWriter;
import VelbeLix.editor2.HostContext;
import VelbeLix.editor2.MathDocument;
import VelbeLix.layout2.ActionNode;
import VelbeLix.layout2.ArgumentNode;
import VelbeLix.layout2.BoundedNode;
import VelbeLix.layout2.ContentBox;
import VelbeLix.layout2.MathBox;
import VelbeLix.layout2.Sub;
import VelbeLix.layout2.SupBox;
import VelbeLix.layout2.TableCell;
import VelbeLix.layout2.TableRow;
import java.awt.Frame;
import org.junit.jupiter.api.Test;

/** MathML text to boxes (MathMLParser), and boxes to content MathML (Emitter), as the viewer and the evaluator join them. */
class MathMLParserTest {

    final StringBuffer errors = new StringBuffer();

    /**
     * Returns the whole document rather than a box, because content() needs it for Emitter; box
     * tests take its root. No macro text is passed.
     */
    MathDocument parse(String mathml) throws Exception {
        HostContext host = new HostContext();
        host.setComponent(new Frame(), null);
        MathDocument document = new MathDocument(host);
        document.attachRoot(new MathBox(document), new ContentBox(document));
        MathMLParser parser = new MathMLParser();
        parser.bind(host);
        parser.apply(mathml, null, document.context, new ErrorReporter(errors));
        return document;
    }

    /**
     * Removing all whitespace makes the comparison independent of the writer's indentation and
     * line breaks, though it would also drop spaces inside token text.
     */
    String content(String mathml) throws Exception {
        MathDocument document = parse(mathml);
        Emitter.run(document);
        StringBuffer out = new StringBuffer();
        document.context.writeXml("", new MathWriter(out));
        return out.toString().replaceAll("\\s+", "");
    }

    @Test
    void eachElementBuildsTheBoxTheDocumentMapsItTo() throws Exception {
        MathBox root = parse("<math><msub><mi>x</mi><mn>2</mn></msub><mstyle><mi>y</mi></mstyle>"
            + "<munder><mo>lim</mo><mi>n</mi></munder><mtable><mtr><mtd><mn>1</mn></mtd></mtr></mtable>"
            + "<mi mathvariant='bold'>&alpha;</mi></math>").root;
        // The root's children follow the source order msub, mstyle, munder, mtable, mi, and each
        // assertion checks the box class one of them maps to.
        assertInstanceOf(Sub.class, root.childAt(0));
        assertInstanceOf(ArgumentNode.class, root.childAt(1));
        assertInstanceOf(BoundedNode.class, root.childAt(2));
        assertInstanceOf(ActionNode.class, root.childAt(3));
        // A table's children are rows and a row's children are cells.
        assertInstanceOf(TableCell.class, root.childAt(3).childAt(0).childAt(0));
        assertInstanceOf(TableRow.class, root.childAt(3).childAt(0));
        assertEquals("\u03b1", root.childAt(4).text);
        // The attribute is fetched by the code MathmlNameTable gives its name, and the entity
        // &alpha; is stored as U+03B1.
        assertEquals("bold", root.childAt(4).getOwnAttribute(MathmlNameTable.getAttributeCode("mathvariant")));
    }

    @Test
    void malformedMarkupIsReportedWithItsContext() {
        assertThrows(ParseError.class, () -> parse("<math><mi>x</mo></math>"));
        // The stray </mo> does not close <mi>, so reading runs to the end of input and reports the
        // missing end tag for mi.
        assertTrue(errors.toString().startsWith("unexpected EOF: missing end tag for <mi>"), errors.toString());
        // The context shows the text read so far on one line and the rest on the next, indented so
        // it starts at the column where reading stopped: both ">>" lines reach column 19 before
        // the text goes on.
        assertTrue(errors.toString().contains(">>  <math><mi>x</mo\n>>                 ></math>"), errors.toString());
        ParseError bad = assertThrows(ParseError.class, () -> parse("<math><mi colour='red'>x</mi></math>"));
        // An unknown attribute name is an error rather than being ignored.
        assertEquals("colour is an invalid parameter name", bad.getMessage());
    }

    @Test
    void presentationBecomesContentWithOperandsInOrder() throws Exception {
        // x^2 - 5/x becomes a minus of a power and a divide, so the division binds tighter than
        // the subtraction and operands keep their order.
        assertEquals("<math><apply><minus/><apply><power/><ci>x</ci><cn>2</cn></apply>"
            + "<apply><divide/><cn>5</cn><ci>x</ci></apply></apply></math>",
            content("<math><msup><mi>x</mi><mn>2</mn></msup><mo>-</mo><mn>5</mn><mo>/</mo><mi>x</mi></math>"));
        // A pair of bars becomes abs, and sin followed by ApplyFunction becomes an application of
        // sin to x.
        assertEquals("<math><apply><plus/><apply><abs/><ci>y</ci></apply><apply><sin/><ci>x</ci></apply></apply></math>",
            content("<math><mo>|</mo><mi>y</mi><mo>|</mo><mo>+</mo><mi>sin</mi><mo>&ApplyFunction;</mo><mi>x</mi></math>"));
        // An empty script slot, as webtex writes x^2 and y_1, stands for no script.
        assertEquals("<math><apply><minus/><apply><power/><ci>x</ci><cn>2</cn></apply>"
            + "<ci><msub><mi>y</mi><mn>1</mn></msub></ci></apply></math>",
            content("<math><msubsup><mi>x</mi><mrow></mrow><mn>2</mn></msubsup><mo>-</mo>"
                + "<msubsup><mi>y</mi><mn>1</mn><mrow></mrow></msubsup></math>"));
    }

    @Test
    void aSumWithSubscriptAndSuperscriptTakesThemAsItsLimits() throws Exception {
        // The subscript i=1 gives the bound variable i and the lower limit 1, the superscript n
        // the upper limit, and the following i the summand.
        assertEquals("<math><apply><sum/><bvar><ci>i</ci></bvar><lowlimit><cn>1</cn></lowlimit>"
            + "<uplimit><ci>n</ci></uplimit><ci>i</ci></apply></math>",
            content("<math><msubsup><mo>&sum;</mo><mrow><mi>i</mi><mo>=</mo><mn>1</mn></mrow><mi>n</mi></msubsup>"
                + "<mi>i</mi></math>"));
    }

    @Test
    void contentElementsAreDrawnAsPresentation() throws Exception {
        // Content MathML is drawn as presentation boxes: power becomes a SupBox with base x and
        // exponent 2.
        MathBox power = parse("<math><apply><power/><ci>x</ci><cn>2</cn></apply></math>").root.childAt(0);
        assertInstanceOf(SupBox.class, power);
        assertEquals("x", power.childAt(0).text);
        assertEquals("2", power.childAt(1).text);
    }

    @Test
    void aDerivativeWithASymbolicDegreeShowsTheSymbolicTotalOrder() throws Exception {
        // The test descends three first-child levels to reach the box it inspects; y's degree n
        // makes the total order symbolic, and n is expected as the exponent's child at index 2.
        MathBox top = parse("<math><apply><partialdiff/><bvar><ci>x</ci></bvar><bvar><ci>y</ci><degree><ci>n</ci></degree>"
            + "</bvar><ci>f</ci></apply></math>").root.childAt(0).childAt(0).childAt(0);
        assertInstanceOf(SupBox.class, top.childAt(0));
        assertEquals("n", top.childAt(0).childAt(1).childAt(2).text);
    }

    @Test
    void aBoxNoRuleKnowsIsAMalformedExpression() {
        CompileException e = assertThrows(CompileException.class,
            () -> content("<math><menclose><mi>x</mi></menclose></math>"));
        // Emitter has no conversion for menclose, so it raises CompileException with the message
        // "Malformed expression".
        assertEquals("Malformed expression", e.getErrorMessage());
    }
}
