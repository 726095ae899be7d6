package VelbeLix.symbols;

import java.util.Hashtable;

/**
 * A symbol-font table whose glyph data the source does not hold: it is empty, and FontCache measures
 * and draws each character asked of this font as a text glyph.
 */
public final class SymbolFont13 extends MathFontBase implements FontRefs {
    public SymbolFont13() {
        // Empty rather than null, so every glyph lookup simply misses.
        glyphTable = new Hashtable();
    }
}
