/*
 * Each case renders MathML, normalises the root in place and inspects the root's first child. One
 * test checks that "a+b*c" becomes a plus b*c, with the product in its own three-child row. The
 * other checks that parentheses and bars are paired and that the groups are joined by an invisible
 * times. A bar without a partner is refused with an XmlException.
 */
package VelbeLix.layout2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import VelbeLix.editor2.MathDocument;
import VelbeLix.operators.XmlException;
import org.junit.jupiter.api.Test;

/** The content translation's first step: operators typed from the operator dictionary, rows grouped. */
class MathNormalizerTest {

    private static MathBox normalized(String mathml) throws Exception {
        MathDocument eq = LayoutTest.render(mathml, 400);
        // normalizeRow changes the tree in place; the grouped row replaces the parsed children as
        // the root's first child.
        MathNormalizer.normalizeRow(eq.root);
        return eq.root.childAt(0);
    }

    @Test
    void operatorsAreGroupedByTheirPrecedence() throws Exception {
        MathBox row = normalized("<math><mi>a</mi><mo>+</mo><mi>b</mi><mo>*</mo><mi>c</mi></math>");

        // Three children, a, + and the b*c row, show that '*' was grouped before '+'.
        assertEquals(3, row.getChildCount());
        MathBox plus = row.childAt(1), product = row.childAt(2);
        assertEquals(1, plus.getStype());
        assertEquals(1, plus.getSform());
        assertTrue(product instanceof Row && product.getChildCount() == 3, "b*c grouped first");
        // '*' is grouped first and is expected to get a larger variant than '+'.
        assertTrue(product.childAt(1).getVariant() > plus.getVariant());
    }

    @Test
    void fencesAndBarsPairUpAndOperandsGetAnInvisibleTimes() throws Exception {
        // "(x)|y|" becomes three children: the parenthesised row at 0, the bar-enclosed row at 2,
        // and an invisible times between them.
        MathBox row = normalized("<math><mo>(</mo><mi>x</mi><mo>)</mo><mo>|</mo><mi>y</mi><mo>|</mo></math>");

        MathBox parens = row.childAt(0), bars = row.childAt(2);
        assertEquals(2, parens.childAt(0).getStype());
        assertEquals(3, parens.childAt(2).getStype());
        assertEquals(parens.childAt(0).getDisplayFlag(), parens.childAt(2).getDisplayFlag());
        // Both bars are the same character, yet the first is typed as opening (2) and the second
        // as closing (3), as for the parentheses.
        assertEquals(2, bars.childAt(0).getStype());
        assertEquals(3, bars.childAt(2).getStype());
        // U+2062 is the invisible times placed between the two adjacent groups.
        assertEquals("\u2062", row.childAt(1).text);

        // A bar with no partner cannot be paired and is refused.
        assertThrows(XmlException.class, () -> normalized("<math><mo>|</mo><mi>y</mi></math>"));
    }
}
