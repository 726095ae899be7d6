/*
 * Tests how glyphs are measured. A symbol with a table entry is measured from the table's metrics
 * scaled to the font size. A glyph without an entry falls back to the text font, which sets its
 * fallback to 0 and may change the character it draws.
 */
package VelbeLix.glyph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import VelbeLix.locale.LocaleStrings;
import VelbeLix.operators.CharBoxFactory;
import java.awt.Canvas;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import org.junit.jupiter.api.Test;

class FontCacheTest {

    private final Canvas canvas = new Canvas();
    private final Font font = new Font("Serif", Font.PLAIN, 24);

    @Test
    void symbolIsMeasuredWithItsTablesMetricsScaledToTheFontSize() {
        GlyphInfo dot = CharBoxFactory.getGlyph('\u00b7');
        // The middle dot has a table entry, so its fallback is non-zero before setFont.
        assertEquals(6, dot.getFallback());
        dot.setFont(font, canvas);

        FontMetrics times = Toolkit.getDefaultToolkit().getFontMetrics(new Font("Times", Font.PLAIN, 24));
        char reference = LocaleStrings.getNetworkMenuChar();
        // The scale divides the reference character's width in 24-point Times, taken as is for 'M'
        // and times 0.82 otherwise, by 59: a 20-pixel 'M' gives 20 / 59, about 0.339.
        double scale = times.charWidth(reference) * (reference == 'M' ? 1 : 0.82) / 59;
        assertFalse(dot.isTextFont);
        // With that scale, ascent is (int) 7.46 = 7 and descent (int) -4.75 = -4, since the cast
        // cuts toward zero, while width rounds 2.71 to 3 and advance rounds 6.78 to 7.
        assertEquals((int) (22 * scale), dot.getAscent());
        assertEquals((int) (-14 * scale), dot.getDescent());
        assertEquals(Math.round(8 * scale), dot.getWidth());
        assertEquals(Math.round(20 * scale), dot.getAdvance());
    }

    @Test
    void symbolItsTableLacksFallsBackToText() {
        // '+' built with fallback 5 has no table entry, so setFont moves it to the text font and
        // resets its fallback to 0.
        GlyphInfo plus = new GlyphInfo('+', 5);
        plus.setFont(font, canvas);
        assertTrue(plus.isTextFont);
        assertEquals(0, plus.getFallback());
        assertTrue(plus.getWidth() > 0 && plus.getAscent() > 0);

        // Falling back to text, the private-use character U+E211 is drawn as the ordinary sum sign
        // U+2211.
        GlyphInfo largeSum = new GlyphInfo('\ue211', 11);
        largeSum.setFont(font, canvas);
        assertTrue(largeSum.isTextFont);
        assertEquals('\u2211', largeSum.getChar());

        GlyphInfo letter = CharBoxFactory.getGlyph('x');
        assertEquals(0, letter.getFallback());
        assertTrue(letter.isTextFont);
    }
}
