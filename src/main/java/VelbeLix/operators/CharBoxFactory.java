package VelbeLix.operators;

import VelbeLix.glyph.GlyphInfo;
import VelbeLix.symbols.ExtraSymbolTable;
import VelbeLix.symbols.MathFontBase;
import VelbeLix.symbols.SymbolFont20;
import VelbeLix.symbols.MathSymbols;

/**
 * Makes the glyph for a character: a glyph of the symbol font whose table holds the character, or
 * a text glyph (font 0) when none does.
 */
public class CharBoxFactory {

    /** The symbol fonts whose tables the tree holds, with their font numbers. */
    private static final MathFontBase[] TABLES = { new MathSymbols(), new SymbolFont20(), new ExtraSymbolTable() };
    /**
     * Parallel to TABLES: FONT_NUMBERS[i] is the font of TABLES[i]. When several tables hold a
     * character, the first one in this order wins.
     */
    private static final int[] FONT_NUMBERS = { 6, 20, -1 };

    public static GlyphInfo getGlyph(char c) {
        for (int i = 0; i < TABLES.length; i++) {
            if (TABLES[i].holds(c)) return new GlyphInfo(c, FONT_NUMBERS[i]);
        }
        return new GlyphInfo(c, 0);
    }

    public static GlyphInfo createGlyph(char c) { return getGlyph(c); }
}
