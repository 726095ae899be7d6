/*
 * Provides the lookups shared by glyph tables whose subclasses fill glyphTable. The holds method
 * tests membership, and getGlyphImage fetches an entry's image. The getMetrics method turns every
 * stored entry into pixel metrics for a requested size and wraps them in a GlyphMapper.
 */
package VelbeLix.symbols;

import VelbeLix.glyph.CharInfo;
import VelbeLix.glyph.GlyphInfo;
import VelbeLix.glyph.GlyphMapper;
import VelbeLix.locale.LocaleStrings;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Toolkit;
import java.util.Enumeration;
import java.util.Hashtable;

public class MathFontBase {

    protected GlyphSpec[] entries;
    /**
     * Maps each Character key to its GlyphSpec. Subclass constructors must fill it before any
     * method here runs.
     */
    protected Hashtable glyphTable;

    String[][] names;

    /** Whether this table has an entry for the character. */
    public boolean holds(char c) {
        return this.glyphTable.containsKey(new Character(c));
    }

    public Image getGlyphImage(GlyphInfo g, Component owner) {
        // Requires an entry for the glyph's character, so callers can check holds first.
        GlyphSpec gs = (GlyphSpec) this.glyphTable.get(g.getChar());
        return gs.getImage(owner);
    }

    // scales each glyph's stored metrics by the width of a reference character at the given size
    public GlyphMapper getMetrics(int canonicalSize) {
        char l = LocaleStrings.getNetworkMenuChar();
        int pixelSize = canonicalSize;
        FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(new Font("Times", Font.PLAIN, pixelSize));
        // The reference width comes from a plain Times font at the requested size, taken from the
        // default toolkit.
        double nm = fm.charWidth(l);
        if (l != 'M') {
            // For example, a measured width of 10 for a character other than 'M' becomes 8.2.
            nm *= 0.82;
        }
        
        Enumeration criteria = this.glyphTable.keys();
        Hashtable metrics = new Hashtable();
        
        while(criteria.hasMoreElements()) {
            Character c = (Character) criteria.nextElement();
            GlyphSpec info = (GlyphSpec) this.glyphTable.get(c);
            
            CharInfo m = new CharInfo();
            // For example, an nm of 12 with a font size of 60 gives a factor of 0.2.
            double scaleFactor = nm / ((double) (info.getFontSize()));
            
            // Ascent and descent are truncated toward zero, so an ascent of 49 at a factor of 0.2
            // becomes 9 rather than 10.
            m.ascent = (int) (info.getAscent() * scaleFactor);
            m.descent = (int) (info.getDescent() * scaleFactor);
            m.height = m.ascent + m.descent;
            // When the scaled height truncates to 0 for a glyph that still advances, ascent is
            // forced to 1 so that the glyph keeps a height of 1.
            if (m.height == 0 && info.getAdvance() != 0) {
                m.ascent = 1;
                m.height = 1;
            }
            // Width and advance are rounded instead of truncated.
            m.width = (int) Math.round( info.getWidth() * scaleFactor );
            m.advanceWidth = (int) Math.round( info.getAdvance() * scaleFactor );
            metrics.put(c, m);
        }
        return new GlyphMapper(metrics);
    }
}
