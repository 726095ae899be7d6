/*
 * Drives WebtexParser the way the parse helper sets it up: a host tied to an AWT Frame, then a
 * MathDocument with a fresh root. The helper then calls bind and apply with the webtex text,
 * optional \define text and an ErrorReporter writing into the errors buffer. The tests inspect the
 * box tree under the root's first child, the parser's expanded text from getOutput, and the error
 * report left in the buffer.
 */
package VelbeLix.macro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import VelbeLix.color.ErrorReporter;
import VelbeLix.editor2.HostContext;
import VelbeLix.editor2.MathDocument;
import VelbeLix.layout2.ActionNode;
import VelbeLix.layout2.ArgumentNode;
import VelbeLix.layout2.ContentBox;
import VelbeLix.layout2.FracBox;
import VelbeLix.layout2.MathBox;
import VelbeLix.layout2.MathOperator;
import VelbeLix.layout2.SubSupLayout;
import VelbeLix.layout2.UnderoverBox;
import java.awt.Frame;
import org.junit.jupiter.api.Test;

/** Webtex text, with macros, to boxes, as the viewer and the publisher call the parser. */
class WebtexParserTest {

    /**
     * Collects what the ErrorReporter writes; JUnit makes a new test instance for each test, so it
     * starts empty each time.
     */
    final StringBuffer errors = new StringBuffer();
    final WebtexParser parser = new WebtexParser();

    /**
     * Binds the host before apply, and returns the root's first child, the row that the parsed
     * text is placed in.
     */
    MathBox parse(String webtex, String macros) throws Exception {
        HostContext host = new HostContext();
        host.setComponent(new Frame(), null);
        MathDocument document = new MathDocument(host);
        document.attachRoot(new MathBox(document), new ContentBox(document));
        parser.bind(host);
        // macros may be null when the text uses no definitions, as the \log test passes.
        parser.apply(webtex, macros, document.context, new ErrorReporter(errors));
        return document.root.childAt(0);
    }

    @Test
    void delimitersScriptsAndMacrosBuildTheirBoxes() throws Exception {
        MathBox row = parse("\\left( \\sq{x} + \\frac{1}{\\alpha} \\right) \\sum_{i=1}^n",
            "\\define{\\sq}[1]{#1^2}");
        // getOutput gives the input with macros expanded: \sq{x} becomes x^2 while the rest of the
        // text is kept as written.
        assertEquals("\\left( x^2 + \\frac{1}{\\alpha} \\right) \\sum_{i=1}^n", parser.getOutput());
        // The \left( ... \right) group is the row's first child; its children 0 to 4 are the "(",
        // x^2 as a SubSupLayout, "+", the fraction and ")".
        MathBox fenced = row.childAt(0);
        assertEquals("(", fenced.childAt(0).text);
        assertInstanceOf(SubSupLayout.class, fenced.childAt(1));
        assertInstanceOf(FracBox.class, fenced.childAt(3));
        // Child 1 of the fraction is the denominator, whose first child holds \alpha as U+03B1.
        assertEquals("\u03b1", fenced.childAt(3).childAt(1).childAt(0).text);
        assertEquals(")", fenced.childAt(4).text);
        // \sum with both scripts becomes an UnderoverBox whose base is a MathOperator.
        assertInstanceOf(UnderoverBox.class, row.childAt(1));
        assertInstanceOf(MathOperator.class, row.childAt(1).childAt(0));
    }

    @Test
    void aFunctionNameTakesItsOwnScriptBeforeTheApplyFunction() throws Exception {
        MathBox row = parse("\\log_2 x", null);
        assertInstanceOf(SubSupLayout.class, row.childAt(0));
        assertEquals("log", row.childAt(0).childAt(0).text);
        // The function name takes the subscript first, then U+2061 (function application) stands
        // as its own child before the argument x.
        assertEquals("\u2061", row.childAt(1).text);
        assertEquals("x", row.childAt(2).text);
    }

    @Test
    void arrayOptionsAreChecked() throws Exception {
        // "left right" are accepted colalign values and "middle" is not, so the second parse
        // throws with the message asserted below.
        assertInstanceOf(ActionNode.class, parse("\\array{\\arrayopts{\\colalign{left right}} a & b}", null).childAt(0));
        TokenException e = assertThrows(TokenException.class,
            () -> parse("\\array{\\arrayopts{\\colalign{middle}} a & b}", null));
        assertEquals("invalid array/row/cell option value", e.getMessage());
    }

    @Test
    void anEmptyStyleGroupLeavesThePrecedingSymbolInPlace() throws Exception {
        MathBox row = parse("x \\mathbf{}", null);
        assertEquals("x", row.childAt(0).text);
        // An empty \mathbf{} still yields its own ArgumentNode after x rather than taking x into
        // it.
        assertInstanceOf(ArgumentNode.class, row.childAt(1));
    }

    @Test
    void unfinishedInputIsReportedWithItsContext() {
        assertThrows(TokenException.class, () -> parse("\\frac{1}", null));
        // The report opens with the error message and further on shows the source line behind a
        // ">>  " marker.
        assertTrue(errors.toString().startsWith("script missing; unexpected EOF"), errors.toString());
        assertTrue(errors.toString().contains(">>  \\frac{1}"), errors.toString());
    }
}
