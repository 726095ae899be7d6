package VelbeLix.symbols;

import static org.junit.jupiter.api.Assertions.assertEquals;

import VelbeLix.glyph.GlyphInfo;
import java.awt.Image;
import javax.swing.ImageIcon;
import org.junit.jupiter.api.Test;

class GlyphSpecTest {

    /** The packed words of a table entry unpack to a picture as wide as its width and as high as ascent plus descent. */
    @Test
    void packedGlyphDecodesToAnImageOfItsListedSize() {
        Image dot = new MathSymbols().getGlyphImage(new GlyphInfo('\u00b7', 6), null);
        // ImageIcon waits for the image to load, so the width and height are known instead of -1.
        ImageIcon loaded = new ImageIcon(dot);
        assertEquals(8, loaded.getIconWidth());
        assertEquals(22 - 14, loaded.getIconHeight());

        Image letter = new SymbolFont20().getGlyphImage(new GlyphInfo('\ue51e', 20), null);
        loaded = new ImageIcon(letter);
        assertEquals(32, loaded.getIconWidth());
        assertEquals(36 + 3, loaded.getIconHeight());
    }
}
