package VelbeLix.symbols;

import java.awt.Component;
import java.awt.Font;
import java.awt.Image;

/**
 * One entry of a symbol-font table: the glyph's design metrics and, for a bitmap glyph, the packed
 * words of the GIF picture that draws it.
 */
public class GlyphSpec {

    int ascent;
    int descent;
    int width;
    int advance;
    int length;
    int[] words;
    int fontSize;
    Font font;
    Image image;

    /**
     * The metrics are in units of fontSize. The image stays null until getImage first unpacks the
     * words.
     */
    public GlyphSpec(int ascent, int descent, int width, int advance, int length, int[] words, int fontSize, Font font) {
        this.ascent = ascent;
        this.descent = descent;
        this.width = width;
        this.advance = advance;
        this.length = length;
        this.words = words;
        this.fontSize = fontSize;
        this.font = font;
    }

    /** The design ascent. */
    public int getAscent() { return ascent; }

    /** The design descent. */
    public int getDescent() { return descent; }

    /** The design width of the ink. */
    public int getWidth() { return width; }

    /** The design advance width. */
    public int getAdvance() { return advance; }

    /** The design size that the metrics above are given in. */
    public int getFontSize() { return fontSize; }

    /**
     * Unpacks the glyph's GIF picture, once; null for an entry that holds metrics only.
     */
    public Image getImage(Component owner) {
        // Unpacked at most once and then cached. For a metrics-only entry (words null) every call
        // returns null.
        if (image == null && words != null) {
            PackedData data = new PackedData();
            data.setWords(words, length);
            image = data.getImage();
        }
        return image;
    }
}
