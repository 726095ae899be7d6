/*
 * Exercises MathMLExpression and EquationComparer, each built on a host bound to a Frame.
 * MathMLExpression takes presentation or content MathML through setMathML and named values through
 * setVariable, then is evaluated at a point for its one free variable. Failures show up as NaN, a
 * false evaluate() and an error message. EquationComparer takes two MathML strings and reports
 * which of its equality tests hold.
 */
package VelbeLix.mathml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import VelbeLix.editor2.HostContext;
import java.awt.Frame;
import org.junit.jupiter.api.Test;

/** The evaluator and comparer services as ServiceProvider hands them to a page script. */
class MathMLExpressionTest {

    /**
     * Each call makes a new host, so the tests share no state.
     */
    static HostContext host() {
        HostContext host = new HostContext();
        host.setComponent(new Frame(), null);
        return host;
    }

    @Test
    void evaluatesTheGivenMathMLAtAPoint() throws Exception {
        MathMLExpression f = new MathMLExpression(host());
        f.setMathML("<math><mfrac><mn>1</mn><mrow><mn>1</mn><mo>+</mo><msup><mi>e</mi><mrow><mo>-</mo><mi>x</mi>"
            + "</mrow></msup></mrow></mfrac><mo>+</mo><mi>ln</mi><mo>&ApplyFunction;</mo><mi>x</mi></math>");
        // At x = 2 the expected value is 1/(1+e^-2) + ln 2, about 0.8808 + 0.6931 = 1.5739.
        assertEquals(1 / (1 + Math.exp(-2)) + Math.log(2), f.evaluateAt(2), 1e-12);
        f.setMathML("<math><mi>a</mi><mo>&InvisibleTimes;</mo><mi>&pi;</mi><mo>&InvisibleTimes;</mo>"
            + "<msqrt><mi>t</mi></msqrt></math>");
        // Setting a to 3 leaves t as the only free variable; at t = 4 the value is 3 * pi *
        // sqrt(4) = 6 pi.
        f.setVariable("a", 3);
        assertEquals(6 * Math.PI, f.evaluateAt(4), 1e-12);
        // a function application stands wherever an operand can: after "(" and inside content
        f.setMathML("<math><msup><mrow><mo>(</mo><mi>cos</mi><mo>&ApplyFunction;</mo><mi>x</mi><mo>)</mo></mrow>"
            + "<mn>2</mn></msup></math>");
        assertEquals(Math.pow(Math.cos(2), 2), f.evaluateAt(2), 1e-12);
        // Content MathML is evaluated too: at x = 2, 2 sin 2 + (cos 2)^2 is about 1.8186 + 0.1732
        // = 1.9918.
        f.setMathML("<math><apply><plus/><apply><times/><cn>2</cn><apply><sin/><ci>x</ci></apply></apply>"
            + "<apply><power/><apply><cos/><ci>x</ci></apply><cn>2</cn></apply></apply></math>");
        assertEquals(2 * Math.sin(2) + Math.pow(Math.cos(2), 2), f.evaluateAt(2), 1e-12);
    }

    @Test
    void failuresGiveNaNOrKeepTheFormerContent() throws Exception {
        MathMLExpression f = new MathMLExpression(host());
        f.setMathML("<math><mi>x</mi><mo>&InvisibleTimes;</mo><mi>y</mi></math>");
        // With two free variables evaluateAt gives NaN, evaluate gives false, and the message
        // names both variables.
        assertTrue(Double.isNaN(f.evaluateAt(1)));
        assertFalse(f.evaluate());
        assertEquals("Error evaluating: More than one variable, x and y, encountered", f.getErrorMessage());
        String before = f.getContent();
        // The mismatched end tag makes setMathML throw, and getContent is expected to be
        // unchanged, so a failed set leaves the last good expression in place.
        assertThrows(Exception.class, () -> f.setMathML("<math><mi>x</mo></math>"));
        assertEquals(before, f.getContent());
    }

    @Test
    void comparerTellsEqualFormulasFromDifferentOnes() {
        EquationComparer compare = new EquationComparer(host());
        compare.setVerbose(false);
        compare.setMathML("<math><mn>2</mn><mo>&InvisibleTimes;</mo><mi>x</mi></math>",
            "<math><mi>x</mi><mo>+</mo><mi>x</mi></math>");
        // 2x and x+x count as equivalent and agree numerically, but their content trees and their
        // texts differ, so the two stricter tests are false.
        assertTrue(compare.isEquivalent());
        assertTrue(compare.equalsNumerically());
        assertFalse(compare.equalsAsContent());
        assertFalse(compare.equalsTextually());
        // An empty second string makes the comparison report failure with an error message instead
        // of throwing.
        compare.setMathML("<math><mi>x</mi></math>", "");
        assertFalse(compare.isEquivalent());
        assertEquals("Error comparing: empty MathML string", compare.getErrorMessage());
    }
}
