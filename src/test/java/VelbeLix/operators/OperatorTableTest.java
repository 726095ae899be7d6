package VelbeLix.operators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Checks OperatorTable.lookup, which finds an operator's Style by key: the plain symbol for the
 * infix form, "_pre_" before it for the prefix form, and the postfix entry when, as for "!", no
 * other form exists. Spacing and the flags largeOp, movable, stretchy, symmetric and leftFence
 * come from the entry found. An unknown string gets a default entry, the char lookup gives null
 * for an unknown character, and isOperator is false for it. Each lookup returns a fresh copy, so
 * changing one result leaves the table as it was.
 */
class OperatorTableTest {

    @Test
    void lookupFindsTheEntryOfEachForm() {
        Style infix = OperatorTable.lookup("+");
        assertEquals(3, infix.leftSpace);
        assertEquals(3, infix.rightSpace);
        Style prefix = OperatorTable.lookup("_pre_+");
        assertEquals(2, prefix.leftSpace);
        assertEquals(1, prefix.rightSpace);
        // "!" has only a postfix entry, which the plain lookup falls back to
        Style postfix = OperatorTable.lookup("!");
        assertEquals(0, postfix.leftSpace);
        assertEquals(0, postfix.rightSpace);

        Style sum = OperatorTable.lookup("_pre_\u2211");
        assertTrue(sum.largeOp);
        assertTrue(sum.movable);
        assertFalse(sum.stretchy);
        Style paren = OperatorTable.lookup("(");
        assertTrue(paren.stretchy);
        assertTrue(paren.symmetric);
        assertTrue(paren.leftFence);
        assertFalse(paren.largeOp);
    }

    @Test
    void unknownOperatorGetsTheDefaultEntryAndEachLookupAFreshCopy() {
        Style unknown = OperatorTable.lookup("qq");
        assertEquals(3, unknown.leftSpace);
        assertTrue(unknown.symmetric);
        assertFalse(unknown.stretchy);
        assertNull(OperatorTable.lookup('q'));
        assertNotNull(OperatorTable.lookup('!'));
        assertFalse(OperatorTable.isOperator("qq"));

        OperatorTable.lookup("+").leftSpace = 99;
        assertEquals(3, OperatorTable.lookup("+").leftSpace);
    }
}
