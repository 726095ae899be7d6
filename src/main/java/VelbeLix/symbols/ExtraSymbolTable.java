/*
 * Builds the glyph table for delimiters, accents, Unicode space characters and invisible
 * operators, mapping each character to a GlyphSpec made of fixed numbers. All of the work is in
 * the constructor, which fills the inherited glyphTable. After that, the holds, getGlyphImage and
 * getMetrics methods of MathFontBase read from that table. Every entry gets the same seventh
 * argument and FontRefs.spacingFont, which is null.
 */
package VelbeLix.symbols;

import java.util.Hashtable;

public final class ExtraSymbolTable extends MathFontBase implements FontRefs {

	public ExtraSymbolTable() {
		// The inherited field starts out null, so it must be assigned before any put here and
		// before any inherited method reads it.
		this.glyphTable = new Hashtable();

		// This one value is passed to every entry, so changing it changes them all at once.
		int mid = 60;

		// Keys are boxed Characters, which compare equal by their char value, so holds finds them
		// with a fresh Character. Putting a repeated key would replace the earlier entry.
		this.glyphTable.put(new Character('('), new GlyphSpec(49, 11, 15, 16, 0, null, mid, FontRefs.spacingFont));
		this.glyphTable.put(new Character(')'), new GlyphSpec(49, 11, 15, 18, 0, null, mid, FontRefs.spacingFont));
		this.glyphTable.put(new Character('['), new GlyphSpec(49, 11, 10, 11, 0, null, mid, FontRefs.spacingFont));
		this.glyphTable.put(new Character(']'), new GlyphSpec(49, 11, 10, 13, 0, null, mid, FontRefs.spacingFont));
		// The floor and ceiling brackets reuse exactly the numbers given to '[' and ']'.
		this.glyphTable.put(new Character('\u230A'), new GlyphSpec(49, 11, 10, 11, 0, null, mid, FontRefs.spacingFont));
		this.glyphTable.put(new Character('\u230B'), new GlyphSpec(49, 11, 10, 13, 0, null, mid, FontRefs.spacingFont));
		this.glyphTable.put(new Character('\u2308'), new GlyphSpec(49, 11, 10, 11, 0, null, mid, FontRefs.spacingFont));
		this.glyphTable.put(new Character('\u2309'), new GlyphSpec(49, 11, 10, 13, 0, null, mid, FontRefs.spacingFont));
		// The vertical bar and the double vertical line share their first two arguments and differ
		// in the next two.
		this.glyphTable.put(new Character('|'), new GlyphSpec(50, 4, 8, 12, 0, null, mid, FontRefs.spacingFont));
		this.glyphTable.put(new Character('\u2016'), new GlyphSpec(50, 4, 16, 21, 0, null, mid, FontRefs.spacingFont));
		this.glyphTable.put(new Character('{'), new GlyphSpec(24, 3, 6, 6, 0, null, mid, FontRefs.spacingFont));
		this.glyphTable.put(new Character('}'), new GlyphSpec(24, 3, 6, 6, 0, null, mid, FontRefs.spacingFont));
		// The left and right angle brackets differ only in the fourth argument.
		this.glyphTable.put(new Character('\u2329'), new GlyphSpec(49, 11, 13, 14, 0, null, mid, FontRefs.spacingFont));
		this.glyphTable.put(new Character('\u232A'), new GlyphSpec(49, 11, 13, 15, 0, null, mid, FontRefs.spacingFont));
		this.glyphTable.put(new Character('\uE1C0'), new GlyphSpec(9, 13, 32, 36, 0, null, mid, FontRefs.spacingFont));
		// The accent characters (diaeresis, dot above, circumflex, macron and, below, small tilde)
		// each carry their own numbers.
		this.glyphTable.put(new Character('\u00A8'), new GlyphSpec(10, 10, 24, 27, 0, null, mid, FontRefs.spacingFont));
		this.glyphTable.put(new Character('\u02D9'), new GlyphSpec(10, 10, 10, 14, 0, null, mid, FontRefs.spacingFont));
		this.glyphTable.put(new Character('^'), new GlyphSpec(14, 6, 26, 30, 0, null, mid, FontRefs.spacingFont));
		this.glyphTable.put(new Character('\u00AF'), new GlyphSpec(4, 6, 32, 38, 0, null, mid, FontRefs.spacingFont));
		this.glyphTable.put(new Character('\u2713'), new GlyphSpec(9, 5, 32, 38, 0, null, mid, FontRefs.spacingFont));
		// The square root sign is the only entry whose third argument exceeds its fourth.
		this.glyphTable.put(new Character('\u221A'), new GlyphSpec(75, 10, 30, 20, 0, null, mid, FontRefs.spacingFont));
		this.glyphTable.put(new Character('\u02DC'), new GlyphSpec(5, 8, 32, 38, 0, null, mid, FontRefs.spacingFont));
		// The vertical-form braces and the top and bottom square brackets come in pairs with
		// identical numbers.
		this.glyphTable.put(new Character('\uFE37'), new GlyphSpec(10, 3, 40, 46, 0, null, mid, FontRefs.spacingFont));
		this.glyphTable.put(new Character('\uFE38'), new GlyphSpec(10, 3, 40, 46, 0, null, mid, FontRefs.spacingFont));
		this.glyphTable.put(new Character('\u23B4'), new GlyphSpec(11, 8, 40, 46, 0, null, mid, FontRefs.spacingFont));
		this.glyphTable.put(new Character('\u23B5'), new GlyphSpec(11, 8, 40, 46, 0, null, mid, FontRefs.spacingFont));
		this.glyphTable.put(new Character('\uF001'), new GlyphSpec(11, 8, 20, 24, 0, null, mid, FontRefs.spacingFont));
		this.glyphTable.put(new Character('\uF000'), new GlyphSpec(11, 8, 20, 24, 0, null, mid, FontRefs.spacingFont));
		// The Unicode hair, thin, medium mathematical, no-break and em spaces have a second
		// argument of 0 and equal third and fourth arguments that grow from 3 to 20.
		this.glyphTable.put(new Character('\u200A'), new GlyphSpec(3, 0, 3, 3, 0, null, mid, FontRefs.spacingFont));
		this.glyphTable.put(new Character('\u2009'), new GlyphSpec(5, 0, 6, 6, 0, null, mid, FontRefs.spacingFont));
		this.glyphTable.put(new Character('\u205F'), new GlyphSpec(5, 0, 10, 10, 0, null, mid, FontRefs.spacingFont));
		this.glyphTable.put(new Character('\uF365'), new GlyphSpec(5, 0, 15, 15, 0, null, mid, FontRefs.spacingFont));
		this.glyphTable.put(new Character('\u00A0'), new GlyphSpec(5, 0, 20, 20, 0, null, mid, FontRefs.spacingFont));
		this.glyphTable.put(new Character('\u2003'), new GlyphSpec(5, 0, 20, 20, 0, null, mid, FontRefs.spacingFont));
		// These four entries are the only ones with negative third and fourth arguments.
		this.glyphTable.put(new Character('\uF380'), new GlyphSpec(0, 0, -3, -3, 0, null, mid, FontRefs.spacingFont));
		this.glyphTable.put(new Character('\uF382'), new GlyphSpec(0, 0, -6, -6, 0, null, mid, FontRefs.spacingFont));
		this.glyphTable.put(new Character('\uF383'), new GlyphSpec(0, 0, -15, -15, 0, null, mid, FontRefs.spacingFont));
		this.glyphTable.put(new Character('\uF384'), new GlyphSpec(0, 0, -30, -30, 0, null, mid, FontRefs.spacingFont));
		this.glyphTable.put(new Character('\uF385'), new GlyphSpec(0, 0, 0, 0, 0, null, mid, FontRefs.spacingFont));
		this.glyphTable.put(new Character('\uF386'), new GlyphSpec(0, 0, 0, 0, 0, null, mid, FontRefs.spacingFont));
		// The zero width no-break space and the zero width space (below) have all five leading
		// numbers set to zero.
		this.glyphTable.put(new Character('\uFEFF'), new GlyphSpec(0, 0, 0, 0, 0, null, mid, FontRefs.spacingFont));
		this.glyphTable.put(new Character('\uF388'), new GlyphSpec(0, 0, 0, 0, 0, null, mid, FontRefs.spacingFont));
		this.glyphTable.put(new Character('\uF389'), new GlyphSpec(0, 0, 0, 0, 0, null, mid, FontRefs.spacingFont));
		this.glyphTable.put(new Character('\u200B'), new GlyphSpec(0, 0, 0, 0, 0, null, mid, FontRefs.spacingFont));
		// Invisible times gets a first argument of 5, while function application on the next line
		// gets 0.
		this.glyphTable.put(new Character('\u2062'), new GlyphSpec(5, 0, 0, 0, 0, null, mid, FontRefs.spacingFont));
		this.glyphTable.put(new Character('\u2061'), new GlyphSpec(0, 0, 0, 0, 0, null, mid, FontRefs.spacingFont));
		this.glyphTable.put(new Character('\uEFFE'), new GlyphSpec(52, 0, 40, 45, 0, null, mid, FontRefs.spacingFont));
		this.glyphTable.put(new Character('\uEFFA'), new GlyphSpec(36, 8, 38, 38, 0, null, mid, FontRefs.spacingFont));

		// These three entries are the only ones with a negative second argument, -10.
		this.glyphTable.put(new Character('\uE190'), new GlyphSpec(28, -10, 100, 105, 0, null, mid, FontRefs.spacingFont));
		this.glyphTable.put(new Character('\uE192'), new GlyphSpec(28, -10, 100, 105, 0, null, mid, FontRefs.spacingFont));
		this.glyphTable.put(new Character('\uE194'), new GlyphSpec(28, -10, 100, 105, 0, null, mid, FontRefs.spacingFont));

		this.glyphTable.put(new Character('\uE191'), new GlyphSpec(50, 20, 25, 30, 0, null, mid, FontRefs.spacingFont));
		this.glyphTable.put(new Character('\uE193'), new GlyphSpec(50, 20, 25, 30, 0, null, mid, FontRefs.spacingFont));
		this.glyphTable.put(new Character('\uE195'), new GlyphSpec(50, 20, 25, 30, 0, null, mid, FontRefs.spacingFont));

		// The double-struck italic small d and capital D both get third and fourth arguments of 1.
		this.glyphTable.put(new Character('\u2146'), new GlyphSpec(0, 0, 1, 1, 0, null, mid, FontRefs.spacingFont));

		this.glyphTable.put(new Character('\u2145'), new GlyphSpec(0, 0, 1, 1, 0, null, mid, FontRefs.spacingFont));
	}
}
