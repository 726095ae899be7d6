package VelbeLix.operators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * Checks EntityTable both ways: toChar accepts an entity name, a #x hex or #decimal reference, or
 * a single character, which it returns as itself, and gives U+EFFE for a name it does not know;
 * entityNameOf maps a character back to its name and gives null for a plain character such as x.
 */
class EntityTableTest {

    @Test
    void mapsEntityNamesToCharactersAndBack() {
        assertEquals('\u03b1', EntityTable.toChar("alpha"));
        assertEquals('\u2062', EntityTable.toChar("InvisibleTimes"));
        assertEquals('\u03b1', EntityTable.toChar("#x3B1"));
        assertEquals('\u03b1', EntityTable.toChar("#945"));
        assertEquals('\u2192', EntityTable.toChar("to"));
        assertEquals('\u22c5', EntityTable.toChar("cdot"));
        assertEquals('x', EntityTable.toChar("x"));
        assertEquals('\ueffe', EntityTable.toChar("nosuchname"));

        assertEquals("sum", EntityTable.entityNameOf('\u2211'));
        assertEquals("alpha", EntityTable.entityNameOf('\u03b1'));
        assertEquals("cub", EntityTable.entityNameOf('\ufe37'));
        assertNull(EntityTable.entityNameOf('x'));
    }
}
