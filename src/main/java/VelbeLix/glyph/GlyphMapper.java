package VelbeLix.glyph;

import java.util.Hashtable;

/**
 * Maps glyph metrics.
 */
public class GlyphMapper {

    /** Character metrics, keyed by character */
    Hashtable table;

    /**
     * Creates a new mapper
     * @param table character -> CharInfo mapping
     */
    public GlyphMapper(Hashtable table) {
        this.table = table;
    }

    /**
     * Look up the metrics for this glyph from a character table
     * @param info the glyph to look up
     * @return a copy of the metrics for the glyph
     */
    public CharInfo lookupMetrics(GlyphInfo info) {
        // Every character looked up must be in the table; a missing one gives null and the
        // cast-and-copy throws. The copy keeps callers from changing cached metrics.
        return ((CharInfo)table.get(new Character(info.getChar()))).copy();
    }

}
