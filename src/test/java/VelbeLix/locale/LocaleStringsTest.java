/*
 * Tests LocaleStrings, whose notes are read through static methods. formatNote substitutes its
 * argument only into notes that contain a placeholder. The constructor switches the shared note
 * table, so the second test restores English in a finally block.
 */
package VelbeLix.locale;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;
import org.junit.jupiter.api.Test;

class LocaleStringsTest {

    @Test
    void aNoteIsFilledInOnlyWhereItHoldsAPlaceholder() {
        assertEquals("Interval value must be greater than 5.", LocaleStrings.formatNote(27, "5"));
        // Note 0 has no placeholder, so the argument is ignored.
        assertEquals("Terminated", LocaleStrings.formatNote(0, "5"));
    }

    @Test
    void withNoAuthorizationCodeAChineseLocaleGetsTheChineseTexts() {
        try {
            new LocaleStrings(Locale.CHINESE, "");
            assertEquals("终止", LocaleStrings.getNote(0));
            new LocaleStrings(Locale.JAPANESE, "");
            assertEquals("Terminated", LocaleStrings.getNote(0));
        } finally {
            new LocaleStrings(Locale.ENGLISH);
        }
    }
}
