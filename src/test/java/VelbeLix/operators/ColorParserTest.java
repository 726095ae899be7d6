package VelbeLix.operators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Color;
import org.junit.jupiter.api.Test;

/**
 * Checks ColorParser both ways: color names (matched regardless of case, as "Red" shows),
 * three-digit hex with each digit doubled (#f80 gives ff8800) and six-digit hex parse to Colors,
 * while unknown names or a bad hex digit give null; toColorName returns a name where a named color
 * matches and #rrggbb otherwise.
 */
class ColorParserTest {

    @Test
    void parsesNamesShortAndLongHexAndNamesColoursBack() {
        assertEquals(Color.red, ColorParser.parseColor("Red"));
        assertEquals(new Color(0xf5deb3), ColorParser.parseColor("wheat"));
        assertEquals(new Color(0xff8800), ColorParser.parseColor("#f80"));
        assertEquals(new Color(0x12ab3c), ColorParser.parseColor("#12ab3c"));
        assertNull(ColorParser.parseColor("nocolour"));
        assertNull(ColorParser.parseColor("#12345g"));

        assertEquals("navy", ColorParser.toColorName(new Color(0x000080)));
        assertEquals("#ff0801", ColorParser.toColorName(new Color(255, 8, 1)));
    }
}
