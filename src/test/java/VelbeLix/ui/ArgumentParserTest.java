package VelbeLix.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import org.junit.jupiter.api.Test;

/**
 * Checks ArgumentParser over "-name value" pairs, where a value may itself begin with "-", as "-eq
 * -x" shows. getInt, getString, getBoolean ("TRUE" accepted), getDouble and getUrl return a named
 * value converted or else the default. The word without a name is read under the name "" and
 * placed under the base URL's path. A value that does not convert throws ConversionException,
 * including a decimal for an int, "yes" for a boolean and "help" for a URL with no base.
 */
class ArgumentParserTest {

    @Test
    void readsNamedPairsAndTheBareSource() throws Exception {
        ArgumentParser options = new ArgumentParser(new URL("file:/work/pages"),
                new String[] {"-size", "24", "-eq", "-x", "page.html", "-linebreak", "TRUE", "-xscale", "1.5"});
        assertEquals(24, options.getInt("size", 18));
        assertEquals("-x", options.getString("eq", null));
        assertTrue(options.getBoolean("linebreak", false));
        assertEquals(1.5, options.getDouble("xscale", 1.0));
        assertEquals(new URL("file:/work/pages/page.html"), options.getUrl("", null));
    }

    @Test
    void badValuesThrowConversionException() {
        ArgumentParser options = new ArgumentParser(null,
                new String[] {"-size", "big", "-breakwidth", "2.5", "-controls", "yes", "-hp", "help"});
        assertThrows(ConversionException.class, () -> options.getInt("size", 18));
        assertThrows(ConversionException.class, () -> options.getInt("breakwidth", 0));
        assertThrows(ConversionException.class, () -> options.getBoolean("controls", true));
        assertThrows(ConversionException.class, () -> options.getUrl("hp", null));
    }
}
