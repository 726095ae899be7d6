/*
 * Asks a ServiceProvider, hosted in an AppletPage, for services by name, and checks what they do.
 * The evaluator evaluates content MathML at a point. The comparator decides whether two
 * presentation equations are numerically equal, names the one it could not read, and allows for
 * rounding at large magnitudes. An unknown name gives null and leaves a status message listing the
 * known names.
 */
package VelbeLix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import VelbeLix.mathml.EquationComparer;
import VelbeLix.mathml.MathMLExpression;
import org.junit.jupiter.api.Test;

class ServiceProviderTest {

    /**
     * The left-hand equation shared by several comparisons.
     */
    private static final String X_PLUS_ONE = "<math><mi>x</mi><mo>+</mo><mn>1</mn></math>";

    @Test
    void givesAnEvaluatorAComparatorAndAStatusForUnknownNames() throws Exception {
        ServiceProvider services = new ServiceProvider();
        AppletPage page = new AppletPage(services, "width=10", "height=10");

        // Surrounding spaces and a capital letter in the name still find the evaluator.
        MathMLExpression evaluator = (MathMLExpression) services.getService(" Evaluator ");
        evaluator.setMathML("<math><apply><plus/><apply><sin/><ci>x</ci></apply>"
                            + "<apply><power/><ci>x</ci><cn>2</cn></apply></apply></math>");
        // The content MathML is sin(x) + x^2, so at 3 it gives sin 3 + 9, about 9.1411, within
        // 1e-12.
        assertEquals(Math.sin(3) + 9, evaluator.evaluateAt(3), 1e-12);

        EquationComparer comparator = (EquationComparer) services.getService("comparator");
        // x + 1 and 1 + x agree numerically although their terms come in a different order, while
        // x + 2 differs from x + 1 by 1 everywhere.
        comparator.setMathML(X_PLUS_ONE, "<math><mn>1</mn><mo>+</mo><mi>x</mi></math>");
        assertTrue(comparator.equalsNumerically());
        comparator.setMathML(X_PLUS_ONE, "<math><mi>x</mi><mo>+</mo><mn>2</mn></math>");
        assertFalse(comparator.equalsNumerically());

        // An unknown name returns null and sets a status that lists the two accepted names
        // separated by "|".
        assertNull(services.getService("plotter"));
        assertEquals("Service requested was none of evaluator|comparator", services.getStatus());
        page.close();
    }

    @Test
    void theComparatorNamesWhichEquationItCouldNotRead() throws Exception {
        ServiceProvider services = new ServiceProvider();
        AppletPage page = new AppletPage(services);
        EquationComparer comparator = (EquationComparer) services.getService("comparator");
        comparator.setVerbose(false);

        // The second equation ends in a dangling "+", so it cannot be read, and the message starts
        // with "Expression 2 - " to name it.
        comparator.setMathML(X_PLUS_ONE, "<math><mi>x</mi><mo>+</mo></math>");
        assertFalse(comparator.equalsNumerically());
        assertTrue(comparator.getErrorMessage().startsWith("Expression 2 - "), comparator.getErrorMessage());
        page.close();
    }

    @Test
    void theComparatorAllowsForRoundingInLargeValues() throws Exception {
        ServiceProvider services = new ServiceProvider();
        AppletPage page = new AppletPage(services);
        EquationComparer comparator = (EquationComparer) services.getService("comparator");

        // (x + 1000)^2 and x^2 + 2000x + 1000000 are the same polynomial, but its values run past
        // a million, so rounding can make the two computations differ slightly and they must still
        // count as equal.
        comparator.setMathML("<math><msup><mrow><mo>(</mo><mi>x</mi><mo>+</mo><mn>1000</mn><mo>)</mo></mrow>"
                             + "<mn>2</mn></msup></math>", "<math><msup><mi>x</mi><mn>2</mn></msup><mo>+</mo>"
                             + "<mn>2000</mn><mi>x</mi><mo>+</mo><mn>1000000</mn></math>");
        assertTrue(comparator.equalsNumerically(), comparator.getErrorMessage());
        // Whatever allowance covers that rounding must still be too small to hide a difference of
        // 0.000001 next to values near 1.
        comparator.setMathML(X_PLUS_ONE, "<math><mi>x</mi><mo>+</mo><mn>1.000001</mn></math>");
        assertFalse(comparator.equalsNumerically());
        page.close();
    }
}
