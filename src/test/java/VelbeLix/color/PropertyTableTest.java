/*
 * Tests a box's attribute table: a value put by name is read back by its numeric code, the
 * attribute node for a name is reused while the value stays the same and belongs to the box, a
 * change made by code gives a fresh node carrying the new value, and removal by code touches only
 * that entry.
 */
package VelbeLix.color;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import VelbeLix.editor2.HostContext;
import VelbeLix.editor2.MathDocument;
import VelbeLix.layout2.MathBox;
import a.a.a.DomAttribute;
import org.junit.jupiter.api.Test;

class PropertyTableTest {

    /**
     * The code under which the table files "color", as the first assertion shows.
     */
    private static final short COLOR = 4;

    @Test
    void anAttributeSetByNameIsFoundByCodeAndItsNodeFollowsTheValue() {
        MathBox box = new MathBox(new MathDocument(new HostContext()));
        PropertyTable table = box.attributes;
        table.put("fontsize", "12pt");
        table.put("color", "red");
        assertEquals("red", table.getByIndex(COLOR));

        DomAttribute node = table.getOrCreateProperty("color");
        // While the value is unchanged, asking again returns the very same node.
        assertSame(node, table.getOrCreateProperty("color"));
        assertSame(box, node.aV());
        table.putByIndex(COLOR, "blue");
        assertEquals("blue", table.get("color"));
        DomAttribute changed = table.getOrCreateProperty("color");
        // After the value changes by code, the table hands out a new node rather than the one held
        // from before.
        assertNotSame(node, changed);
        assertEquals("blue", changed.getValue());

        table.removeByIndex(COLOR);
        assertNull(table.get("color"));
        assertEquals("12pt", table.get("fontsize"));
        // Only "color" was removed, so "fontsize" remains and the count is 1.
        assertEquals(1, table.size());
    }
}
