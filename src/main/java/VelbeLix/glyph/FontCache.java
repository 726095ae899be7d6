/*
 * Measures glyphs for display and caches the fonts and metrics this needs in two static Hashtables
 * shared by all callers. measure is the entry point. A symbol glyph whose symbol font rejects its
 * character becomes a text glyph. Text glyphs then get AWT FontMetrics values with per-character
 * corrections from computeTextMetrics, and symbol glyphs get a copy of their CharInfo from the
 * GlyphMapper that loadSymbolFont caches. Keys from fontKey link both tables, and symbol font
 * instances are stored in the font table under the name from symbolClassName. A one-time JVM check
 * sets fontAdjust, which changes ascents and widths throughout.
 */
package VelbeLix.glyph;

import VelbeLix.SystemInfo;
import VelbeLix.symbols.SymbolFont13;
import VelbeLix.symbols.SymbolFont12;
import VelbeLix.symbols.SymbolFont11;
import VelbeLix.symbols.NegatedRelationTable;
import VelbeLix.symbols.RelationSymbolTable;
import VelbeLix.symbols.MathSymbolTable;
import VelbeLix.symbols.MathRelationTable;
import VelbeLix.symbols.OrderSymbolTable;
import VelbeLix.symbols.GlyphTable;
import VelbeLix.symbols.MiscSymbolTable;
import VelbeLix.symbols.ArrowShapeTable;
import VelbeLix.symbols.ArrowGlyphTable;
import VelbeLix.symbols.SymbolGlyphTable;
import VelbeLix.symbols.RangeTableNi;
import VelbeLix.symbols.RangeTableNm;
import VelbeLix.symbols.SymbolFont20;
import VelbeLix.symbols.ExtraSymbolTable;
import VelbeLix.symbols.MathFontBase;
import VelbeLix.symbols.CharTableRegistry;
import VelbeLix.symbols.KeyTable;
import VelbeLix.symbols.SymbolTable;
import VelbeLix.symbols.SymbolFont16;
import VelbeLix.symbols.SymbolFont15;
import VelbeLix.symbols.CipherTable;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Hashtable;

/**
 * FontCache builds and caches <code>Font</code> and <code>FontMetrics</code> objects,
 * as well as the symbol font instances and their glyph mappers.
 * After the metrics for a glyph have been gathered, they are stored
 * (as a <code>CharInfo</code>) along with the glyph's other attributes.
 */
public final class FontCache {

    //mapping from font key (or symbol font class name) to Font and Font Metrics objects
    final static Hashtable fonts = new Hashtable();
    /**
     * Holds two kinds of value: an AWT FontMetrics under a text key such as "Serif-p12-s1", and a
     * GlyphMapper under a symbol key such as "sym3-p12". Readers cast by the kind of key, so a key
     * must map only to its own kind. The fonts table beside it likewise holds Font objects under
     * text keys and symbol font instances under names from symbolClassName.
     */
    final static Hashtable metricsCache = new Hashtable();

    //whether to scale symbol glyph images
    static boolean scaleSymbols = false;

    static int nextIndex = 0;

    //private-use large operator forms, each followed by its base character
    static final String LARGE_FORMS = "\ue20f\u220f\ue210\u2210\ue211\u2211\ue22b\u222b\ue22c\u222c\ue22d\u222d\ue22e\u222e\ue295\u2295\ue997\u2297\ue299\u2299";

    //possible drawing modes for a glyph
    final static int MODE_TEXT = 0;
    final static int MODE_SYMBOL = 1;


    /*
	 * Font metrics vary depending on which JVM you use. We keep a static
	 * integer that is used to adjust the font display in
	 * computeTextMetrics() and getScaledAscent().
	 */
    static int fontAdjust = 0;
    
    static {
        // fontAdjust becomes 1 only when the vendor string starts with lowercase "sun" and the
        // version starts with "1.2", or starts with "1.3" and is not exactly "1.3.0_01"; every
        // other JVM keeps 0. The check runs once, at class initialisation, so all later code reads
        // a fixed value.
        if (SystemInfo.javaVendor.startsWith("sun")) {
            if (SystemInfo.javaVersion.startsWith("1.2") || (SystemInfo.javaVersion.startsWith("1.3") && !SystemInfo.javaVersion.equals("1.3.0_01")))
                fontAdjust = 1;
        }
            
    }
    

    /**
     * Synchronized on the class like measure, so a change takes effect between measurements and
     * never midway through one; glyphs measured earlier keep whatever image they already have.
     */
    public static synchronized void setScaleSymbols(boolean scale) {
        scaleSymbols = scale;
    }

    /**
	 * Gathers metrics for the given <code>GlyphInfo</code> object. If we're
	 * using a symbol glyph and symbol scaling is enabled,
	 * then sets the glyph's image from its symbol font.
	 * <p>
	 * This version is thread-safe. It also loads the font metrics for symbol fonts.
	 */
    public static synchronized void measure(GlyphInfo info, Component c) {
        // A symbol that its font's table lacks is measured and drawn as a text glyph, a large
        // operator form as its base character.
        if (!info.isTextFont) {
            // The symbol key depends on fallback, e.g. fallback 3 at 12 points gives "sym3-p12".
            // Loading it when absent ensures the symbol font instance exists in the fonts table
            // before holds is called on it.
            String symbolKey = fontKey(info);
            if (!metricsCache.containsKey(symbolKey)) loadSymbolFont(symbolKey);
            // The font instance is looked up by class name, so one instance serves all sizes. When
            // holds rejects the character, the glyph is switched to text before its final key is
            // built, so the rest of measure takes the text path and the symbol mapper is not asked
            // for that character.
            if (!((MathFontBase) fonts.get(symbolClassName(symbolKey))).holds(info.getChar())) {
                // Forms sit at even indices with their base character right after. For the
                // character at index 4 the match is even, so it becomes the character at index 5.
                // A base character matches at an odd index, and a character not in the string
                // gives -1; since -1 % 2 is -1 in Java, both are left unchanged.
                int large = LARGE_FORMS.indexOf(info.character);
                if (large % 2 == 0) info.character = LARGE_FORMS.charAt(large + 1);
                info.isTextFont = true;
                // Fallback 0 is what the constructor gives a text glyph, so getFallback and
                // toString then report the glyph as text.
                info.fallback = 0;
            }
        }
        // Recomputed because the branch above may have turned the glyph into a text glyph, giving
        // a text key such as "Serif-p12-s0". For a glyph that stays symbolic it equals symbolKey,
        // whose entry already exists.
        String key = fontKey(info);
        CharInfo metrics = new CharInfo();

        //if we don't already have the font metrics, go get 'em
        if (!metricsCache.containsKey(key)) {
            //for text glyphs, we just use the system's metrics
            if (info.isTextFont) {
                Font f = info.getFont();
                // The Font is stored under the same key as its metrics, so fontForKey later
                // returns this instance for the key instead of building a new one; an existing
                // entry is kept.
                if (null == fonts.get(key)) fonts.put(key, f);
                // Metrics come from the component passed to the first measure call for this key;
                // later calls reuse them whatever component they pass.
                FontMetrics fm = c.getFontMetrics(f);
                metricsCache.put(key, fm);
            } else {
                //for symbol glyphs, we get the metrics from the appropriate symbol font
                loadSymbolFont(key);
            }
        }
        // computeTextMetrics reads the FontMetrics cached under this key, so it must run after the
        // block above has filled it.
        if (info.isTextFont)
            computeTextMetrics(info);
        else {
            //create a new CharInfo object to avoid destructively modifying the cache
            info.metrics = ((GlyphMapper)metricsCache.get(key)).lookupMetrics(info);

            //if symbol scaling is on and the glyph has a fallback other than -1,
            //take its image from the symbol font
            if (!(info.fallback == -1)) {
                // Only glyphs whose fallback is not -1 reach here, and the image comes from the
                // symbol font instance cached by class name. With scaling off the glyph keeps
                // whatever image it already had.
                if (scaleSymbols)
                    info.setImage(((MathFontBase) fonts.get(symbolClassName(key))).getGlyphImage(info, c));
            }
        }
    }

    /**
	 * Computes the metrics of a text glyph from the system font metrics, with
	 * character-specific adjustments of ascent, descent, width, offset and advance
	 * width that depend on the font style, the font family and the JVM.
	 * @param info the <code>GlyphInfo</code> for the glyph to measure
	 */
    private static void computeTextMetrics(GlyphInfo info) {
        // Precondition: measure has already cached this key's FontMetrics; a missing entry leaves
        // fm null and the calls below throw a NullPointerException.
        String key = fontKey(info);
        CharInfo metrics = new CharInfo();

        // Each case below switches on this character, and the family and style tests apply to
        // info's own font, so the corrections depend on character, family, style and JVM together.
        char c = info.getChar();

        //look up, act on the fontmetrics
        FontMetrics fm = (FontMetrics) metricsCache.get(key);

        // The raw values a, d and w stay unchanged. Later steps derive from them or from
        // metrics.width, which matters because some cases multiply w and others the already
        // changed width.
        int a = fm.getAscent(); //what java thinks is the ascent
        int d = fm.getDescent(); //what java thinks is the descent
        int w = fm.charWidth(c); //what java thinks is the width

        //approximations of the real values for ascent and width
        metrics.ascent = (int) (a * .85);
        // Width starts as Java's value and changes below only for listed characters.
        metrics.width = w;

        //whether the font style code (last digit of the key) is 2 or more
        boolean heavy = Integer.parseInt(key.substring(key.length() - 1)) >= 2 ? true : false;

        //decide whether we're using a sans serif font
        boolean sans = info.getFont().getFamily().toLowerCase().startsWith("sansserif");

        //scale the ascent down on JVMs that need the adjustment
        if (fontAdjust == 1) {
            // The factor multiplies the already reduced value, so under fontAdjust 1 the ascent is
            // about 0.747 of Java's.
            metrics.ascent = (int) (metrics.ascent * 0.879);
        }

        //set up ascent
        switch (c) {
            // Lowercase letters with no ascender get 72 percent of the ascent computed so far;
            // letters with ascenders such as 'b' or 'd', capitals and digits keep it.
            case 'a' :
            case 'c' :
            case 'e' :
            case 'g' :
            case 'm' :
            case 'n' :
            case 'o' :
            case 'p' :
            case 'q' :
            case 'r' :
            case 's' :
            case 'u' :
            case 'v' :
            case 'w' :
            case 'x' :
            case 'y' :
            case 'z' :
                metrics.ascent = (int) (metrics.ascent * .72);
                break;
        }

        //set up descent
        switch (c) {
            // For 'f' the descent is set to d only when the style is heavy and the font is not
            // sans; in every other case it is left untouched.
            case 'f' :
                if (heavy)
                    if (!sans)
                        metrics.descent = d;
                    else
                        break;
                break;
            // Characters that drop below the baseline, including brackets, parentheses, braces and
            // the comma, take Java's full descent.
            case 'g' :
            case 'j' :
            case 'y' :
            case 'p' :
            case 'q' :
            case '[' :
            case ']' :
            case '(' :
            case ')' :
            case '{' :
            case '}' :
            case ',' :
                metrics.descent = d;
                break;
            // 'Q' is handled separately but gets the same full descent as the group above.
            case 'Q' :
                metrics.descent = d;
                break;
            default :
                // Characters above U+00FF, such as Greek letters or math symbols, take their
                // ascent from Java's raw value at 96 percent, discarding the 0.85 and fontAdjust
                // reductions, plus the full descent. Every other unlisted character, e.g. 'A' or
                // 'b', gets zero descent.
                if (c > '\u00ff') {
                    metrics.ascent = (int) (a * 0.9599999999999999);
                    metrics.descent = d;
                } else {
                    metrics.descent = 0;
                }
                break;
        }
        //kludges for serifs and non-serifs
        if (heavy) {
            // Heavy styles take one of three tables: sans fonts here, serif fonts under fontAdjust
            // 1, and serif fonts otherwise. Negative left side bearings pull a slanted glyph back
            // to the left. Example for 'f' with w = 10: width becomes (int)(15.0) = 15.
            if (sans) {
                switch (c) {
                    case 'f' :
                        metrics.width = (int) (w * 1.5);
                        break;
                    case 'i' :
                        metrics.width = (int) (w * 1.15);
                        break;
                    case 'j' :
                        metrics.width = (int) (w * 1.75);
                        // The 39 percent offset for 'j' is added only when fontAdjust is 0; with w
                        // = 10 the width is (int)(17.5) = 17 and the offset (int)(6.63) = 6.
                        if (fontAdjust != 1)
                            metrics.leftSideBearing = (int) (metrics.width * .39);
                        break;
                    case 'r' :
                        metrics.width = (int) (w * 1.25);
                        break;
                    case 'l' :
                        metrics.width = (int) (w * 1.13);
                        break;
                    case 't' :
                        metrics.width = (int) (w * 1.15);
                        metrics.leftSideBearing = -(int) (metrics.width * .09);
                        break;
                    case 'y' :
                        metrics.width = (int) (w * 1.06);
                        break;
                    case 'w' :
                        metrics.width = (int) (w * 1.04);
                        metrics.leftSideBearing = -(int) (metrics.width * .08);
                        break;
                    case 'v' :
                        metrics.width = (int) (w * 1.028);
                        metrics.leftSideBearing = -(int) (metrics.width * .11);
                        break;
                    case 'q' :
                        metrics.leftSideBearing = -(int) (metrics.width * .05);
                        break;
                    case 'd' :
                        metrics.width = (int) (w * 1.05);
                        metrics.leftSideBearing = -(int) (metrics.width * .05);
                        break;
                    case 'c' :
                        metrics.leftSideBearing = -(int) (metrics.width * .06);
                        break;
                    case 'a' :
                        metrics.width = (int) (w * .95);
                        metrics.leftSideBearing = -(int) (metrics.width * .06);
                        break;
                    case 'e' :
                        metrics.width = (int) (w * .95);
                        metrics.leftSideBearing = -(int) (metrics.width * .06);
                        break;
                    case 'o' :
                        metrics.width = (int) (w * .95);
                        metrics.leftSideBearing = -(int) (metrics.width * .06);
                        break;
                    case 's' :
                        metrics.leftSideBearing = -(int) (metrics.width * .06);
                        break;
                    case 'u' :
                        metrics.leftSideBearing = -(int) (metrics.width * .05);
                        break;
                    case 'g' :
                        metrics.leftSideBearing = -(int) (metrics.width * .05);
                        break;
                    case 'G' :
                        metrics.width = (int) (w * .9);
                        metrics.leftSideBearing = -(int) (metrics.width * .11);
                        break;
                    case 'V' :
                        metrics.leftSideBearing = -(int) (metrics.width * .17);
                        break;
                    case 'X' :
                        metrics.width = (int) (w * 1.11);
                        break;
                    case 'T' :
                        metrics.leftSideBearing = -(int) (metrics.width * .19);
                        break;
                    case 'S' :
                        metrics.width = (int) (w * .92);
                        metrics.leftSideBearing = -(int) (metrics.width * .1);
                        break;
                    case 'O' :
                        metrics.width = (int) (w * .9);
                        metrics.leftSideBearing = -(int) (metrics.width * .1);
                        break;
                    case 'C' :
                        metrics.width = (int) (w * .91);
                        metrics.leftSideBearing = -(int) (metrics.width * .11);
                        break;
                    case 'W' :
                        metrics.width = (int) (w * 1.06);
                        metrics.leftSideBearing = -(int) (metrics.width * .09);
                        break;
                    case 'U' :
                        metrics.width = (int) (w * .95);
                        metrics.leftSideBearing = -(int) (metrics.width * .11);
                        break;
                    case 'Y' :
                        metrics.leftSideBearing = -(int) (metrics.width * .15);
                        break;
                    case 'Q' :
                        metrics.width = (int) (w * .90);
                        metrics.leftSideBearing = -(int) (metrics.width * .10);
                        break;
                    case 'P' :
                        metrics.width = (int) (w * 1.063);
                        metrics.leftSideBearing = -(int) (metrics.width * .02);
                        break;
                }
            } else if (fontAdjust == 1) {
                // Under fontAdjust 1 each width is a fixed multiple of Java's w and the default
                // resets width to w, so no offsets are set here. Example: 'B' with w = 12 gives
                // (int)(12.96) = 12.
                switch (c) {
                    case 'B' :
                    case 'C' :
                    case 'D' :
                    case 'O' :
                    case 'P' :
                    case 'Q' :
                    case 'R' :
                        metrics.width = (int) (w * 1.08);
                        break;
                    case 'E' :
                    case 'F' :
                    case 'H' :
                    case 'K' :
                    case 'M' :
                    case 'N' :
                    case 'S' :
                    case 'T' :
                    case 'U' :
                    case 'V' :
                    case 'W' :
                    case 'Y' :
                    case 'Z' :
                        metrics.width = (int) (w * 1.18);
                        break;
                    case 'I' :
                    case 'J' :
                    case 'X' :
                        metrics.width = (int) (w * 1.3);
                        break;
                    case 'c' :
                    case 'r' :
                        metrics.width = (int) (w * 1.08);
                        break;
                    case 'd' :
                    case 'g' :
                    case 'i' :
                    case 'k' :
                    case 'l' :
                    case 't' :
                    case 'x' :
                    case 'z' :
                        metrics.width = (int) (w * 1.17);
                        break;
                    case 'f' :
                        metrics.width = (int) (w * 2.3);
                        break;
                    case 'j' :
                        metrics.width = (int) (w * 1.86);
                        break;
                    case 'p' :
                    case 'y' :
                        metrics.width = (int) (w * 1.25);
                        break;
                    default :
                        metrics.width = w;
                        break;
                }
            } else {
                // Without fontAdjust most cases add a share of the current width and some set an
                // offset from it. Order matters: capitals take the offset before the width grows,
                // lowercase letters after. Example 'M' with w = 10: offset (int)(1.0) = 1, width
                // 10 + (int)(2.5) = 12; 'f' with w = 10: width 24, offset (int)(6.48) = 6.
                switch (c) {
                    case 'A' :
                        metrics.leftSideBearing = (int) (metrics.width * .15);
                        break;
                    case 'C' :
                        metrics.leftSideBearing = -(int) (metrics.width * .05);
                        break;
                    case 'V' :
                        metrics.leftSideBearing = -(int) (metrics.width * .1);
                        metrics.width += (int) (metrics.width * .12);
                        break;
                    case 'Y' :
                        metrics.leftSideBearing = -(int) (metrics.width * .1);
                        metrics.width += (int) (metrics.width * .08);
                        break;
                    case 'S' :
                    case 'H' :
                    case 'Z' :
                        metrics.width += (int) (metrics.width * .1);
                        break;
                    case 'M' :
                    case 'N' :
                        metrics.leftSideBearing = (int) (metrics.width * .1);
                        metrics.width += (int) (metrics.width * .25);
                        break;
                    case 'W' :
                        metrics.leftSideBearing = -(int) (metrics.width * .1);
                        metrics.width += (int) (metrics.width * .05);
                        break;
                    case 'T' :
                    case 'K' :
                    case 'U' :
                    case 'F' :
                        metrics.width += (int) (metrics.width * .15);
                        break;
                    case 'I' :
                        metrics.leftSideBearing = (int) (metrics.width * .1);
                        metrics.width += (int) (metrics.width * .3);
                        break;
                    case 'J' :
                        metrics.leftSideBearing = (int) (metrics.width * .16);
                        metrics.width += (int) (metrics.width * .4);
                        break;
                    case 'X' :
                        metrics.leftSideBearing = (int) (metrics.width * .18);
                        metrics.width += (int) (metrics.width * .35);
                        break;
                    case 'f' :
                        metrics.width = (int) (metrics.width * 2.4);
                        metrics.leftSideBearing = (int) (metrics.width * .27);
                        break;
                    case 'j' :
                        metrics.width = (int) (metrics.width * 1.7);
                        metrics.leftSideBearing = (int) (metrics.width * .39);
                        break;
                    case 'x' :
                        metrics.width = (int) (metrics.width * 1.1);
                        metrics.leftSideBearing = (int) (metrics.width * .1);
                        break;
                    case 'y' :
                        metrics.width = (int) (metrics.width * 1.3);
                        metrics.leftSideBearing = (int) (metrics.width * .2);
                        metrics.leftSideBearing = (int) (metrics.width * .15);
                        break;
                    case 'p' :
                        metrics.width = (int) (metrics.width * 1.3);
                        metrics.leftSideBearing = (int) (metrics.width * .2);
                        break;
                    case 'd' :
                        metrics.width = (int) (metrics.width * 1.2);
                        break;
                }
            }
        } else if (fontAdjust == 1) {
            // Regular and bold styles under fontAdjust 1 widen only the serif 'f' and 'j'; sans
            // fonts keep w.
            if (!sans) {
                switch (c) {
                    case 'f' :
                        metrics.width = (int) (w * 1.38);
                        break;
                    case 'j' :
                        metrics.width = (int) (w * 1.22);
                        break;
                    default :
                        break;
                }
            }
        } else {
            // Regular and bold styles without fontAdjust: 'j' gets an offset of 30 percent of its
            // width in every family, and only a serif 'f' is widened.
            switch (c) {
                case 'j' :
                    metrics.leftSideBearing = (int) (metrics.width * .3);
                    break;
                case 'f' :
                    if (!sans)
                        metrics.width = (int) (metrics.width * 1.4);
                    break;
            }
        }
        // The advance, the distance to the next glyph, starts at the final width and is then
        // reduced for some letters, so the next glyph starts inside this one's box. Example heavy
        // sans 'f' without fontAdjust and w = 10: width 15, advance 15 - (int)(6.0) = 9.
        metrics.advanceWidth = metrics.width;
        // Under fontAdjust 1, heavy styles shorten 'f' by 20 percent in any family and 'i' or 'j'
        // by 30 percent for serif and 20 for sans; regular and bold styles shorten only 'f', by 25
        // percent.
        if (fontAdjust == 1) {
            if (heavy) {
                switch (c) {
                    case 'f' :
                        metrics.advanceWidth -= (int) (metrics.width * .2);
                        break;
                    case 'i' :
                    case 'j' :
                        if (!sans)
                            metrics.advanceWidth -= (int) (metrics.width * .3);
                        else
                            metrics.advanceWidth -= (int) (metrics.width * .2);
                        break;
                }
            } else if (c == 'f') {
                metrics.advanceWidth -= (int) (metrics.width * .25);
            }
        } else if (heavy) {
            if (sans) {
                switch (c) {
                    case 'f' :
                        metrics.advanceWidth -= (int) (metrics.width * .4);
                        break;
                    case 'i' :
                    case 'j' :
                        metrics.advanceWidth -= (int) (metrics.width * .5);
                        break;
                    case 'q' :
                        metrics.advanceWidth -= (int) (metrics.width * .15);
                        break;
                    case 'w' :
                        metrics.advanceWidth -= (int) (metrics.width * .1);
                        break;
                    case 'p' :
                        metrics.advanceWidth -= (int) (metrics.width * .25);
                        break;
                    case 'y' :
                        metrics.advanceWidth -= (int) (metrics.width * .25);
                        break;
                    case 'x' :
                        metrics.advanceWidth -= (int) (metrics.width * .1);
                        break;
                }
            } else {
                switch (c) {
                    case 'f' :
                        metrics.advanceWidth -= (int) (metrics.width * .65);
                        break;
                    case 'i' :
                    case 'j' :
                        metrics.advanceWidth -= (int) (metrics.width * .5);
                        break;
                    case 'p' :
                        metrics.advanceWidth -= (int) (metrics.width * .25);
                        break;
                    case 'q' :
                        metrics.advanceWidth -= (int) (metrics.width * .15);
                        break;
                    case 'w' :
                        metrics.advanceWidth -= (int) (metrics.width * .1);
                        break;
                    case 'x' :
                        metrics.advanceWidth -= (int) (metrics.width * .1);
                        break;
                    case 'y' :
                        metrics.advanceWidth -= (int) (metrics.width * .25);
                        break;
                }
            }
        } else {
            // Regular and bold styles without fontAdjust shorten only 'f': 25 percent for serif,
            // 10 for sans.
            switch (c) {
                case 'f' :
                    if (!sans)
                        metrics.advanceWidth -= (int) (metrics.width * .25);
                    else
                        metrics.advanceWidth -= (int) (metrics.width * .1);
                    break;
            }
        }

        //extra ascent on mac and sun systems
        if (SystemInfo.osName.startsWith("mac") || SystemInfo.osName.startsWith("sun")) {
            // Added after all the case tables, so every character gains three units of ascent on
            // these systems; the test depends on the OS name string starting with lowercase "mac"
            // or "sun".
            metrics.ascent += 3;
        }
        // Height is derived last so it includes every ascent change above, e.g. ascent 10 plus
        // descent 4 gives 14.
        metrics.height = metrics.ascent + metrics.descent;

        // The glyph gets a fresh CharInfo, so values set on its old one through the setters are
        // dropped; GlyphInfo.setFont sets pitch after calling measure, so pitch lands on the new
        // object.
        info.metrics = metrics;
    }

    /**
	 * Loads the symbol font for the given key if needed and caches its glyph mapper
	 */
    private static void loadSymbolFont(String key) {
        // Builds the symbol font name, e.g. "sym3-p12" gives "VelbeLix.symfonts.sym3".
        String s = symbolClassName(key);
        //get the base class for this symfont
        MathFontBase font = (MathFontBase) fonts.get(s);

        // Symbol font instances are created once per class name and reused for every size. Each
        // size still gets its own mapper, read from the digits after the first 'p' in the key, so
        // "sym3-p12" asks the font for size 12.
        if (font == null) {
            //if it's not already stored, instantiate it
            try {
                // Names are compared ignoring case; sym1 to sym28 and symm1 each map to a fixed
                // class, and a name matching no branch leaves font null.
                if (s.equalsIgnoreCase("VelbeLix.symfonts.sym1")) {
                    font = (MathFontBase) new GlyphTable().getClass().newInstance();
                } else if (s.equalsIgnoreCase("VelbeLix.symfonts.sym2")) {
                    font = (MathFontBase) new VelbeLix.symbols.GreekGlyphTable().getClass().newInstance();
                } else if (s.equalsIgnoreCase("VelbeLix.symfonts.sym3")) {
                    font = (MathFontBase) new VelbeLix.symbols.ArrowSymbolTable().getClass().newInstance();
                } else if (s.equalsIgnoreCase("VelbeLix.symfonts.sym4")) {
                    font = (MathFontBase) new VelbeLix.symbols.SetSymbols().getClass().newInstance();
                } else if (s.equalsIgnoreCase("VelbeLix.symfonts.sym5")) {
                    font = (MathFontBase) new VelbeLix.symbols.ArithmeticSymbols().getClass().newInstance();
                } else if (s.equalsIgnoreCase("VelbeLix.symfonts.sym6")) {
                    font = (MathFontBase) new VelbeLix.symbols.MathSymbols().getClass().newInstance();
                } else if (s.equalsIgnoreCase("VelbeLix.symfonts.sym7")) {
                    font = (MathFontBase) new MathRelationTable().getClass().newInstance();
                } else if (s.equalsIgnoreCase("VelbeLix.symfonts.sym8")) {
                    font = (MathFontBase) new MathSymbolTable().getClass().newInstance();
                } else if (s.equalsIgnoreCase("VelbeLix.symfonts.sym9")) {
                    font = (MathFontBase) new RelationSymbolTable().getClass().newInstance();
                } else if (s.equalsIgnoreCase("VelbeLix.symfonts.sym10")) {
                    font = (MathFontBase) new NegatedRelationTable().getClass().newInstance();
                } else if (s.equalsIgnoreCase("VelbeLix.symfonts.sym11")) {
                    font = (MathFontBase) new SymbolFont11().getClass().newInstance();
                } else if (s.equalsIgnoreCase("VelbeLix.symfonts.sym12")) {
                    font = (MathFontBase) new SymbolFont12().getClass().newInstance();
                } else if (s.equalsIgnoreCase("VelbeLix.symfonts.sym13")) {
                    font = (MathFontBase) new SymbolFont13().getClass().newInstance();
                } else if (s.equalsIgnoreCase("VelbeLix.symfonts.sym14")) {
                    font = (MathFontBase) new CipherTable().getClass().newInstance();
                } else if (s.equalsIgnoreCase("VelbeLix.symfonts.sym15")) {
                    font = (MathFontBase) new SymbolFont15().getClass().newInstance();
                } else if (s.equalsIgnoreCase("VelbeLix.symfonts.sym16")) {
                    font = (MathFontBase) new SymbolFont16().getClass().newInstance();
                } else if (s.equalsIgnoreCase("VelbeLix.symfonts.sym17")) {
                    font = (MathFontBase) new SymbolTable().getClass().newInstance();
                } else if (s.equalsIgnoreCase("VelbeLix.symfonts.sym18")) {
                    font = (MathFontBase) new KeyTable().getClass().newInstance();
                } else if (s.equalsIgnoreCase("VelbeLix.symfonts.sym19")) {
                    font = (MathFontBase) new CharTableRegistry().getClass().newInstance();
                } else if (s.equalsIgnoreCase("VelbeLix.symfonts.sym20")) {
                    font = (MathFontBase) new SymbolFont20().getClass().newInstance();
                } else if (s.equalsIgnoreCase("VelbeLix.symfonts.sym21")) {
                    font = (MathFontBase) new RangeTableNm().getClass().newInstance();
                } else if (s.equalsIgnoreCase("VelbeLix.symfonts.sym22")) {
                    font = (MathFontBase) new RangeTableNi().getClass().newInstance();
                } else if (s.equalsIgnoreCase("VelbeLix.symfonts.sym23")) {
                    font = (MathFontBase) new SymbolGlyphTable().getClass().newInstance();
                } else if (s.equalsIgnoreCase("VelbeLix.symfonts.sym24")) {
                    font = (MathFontBase) new ArrowGlyphTable().getClass().newInstance();
                } else if (s.equalsIgnoreCase("VelbeLix.symfonts.sym25")) {
                    font = (MathFontBase) new ArrowShapeTable().getClass().newInstance();
                } else if (s.equalsIgnoreCase("VelbeLix.symfonts.sym26")) {
                    font = (MathFontBase) new MiscSymbolTable().getClass().newInstance();
                } else if (s.equalsIgnoreCase("VelbeLix.symfonts.sym27")) {
                    font = (MathFontBase) new OrderSymbolTable().getClass().newInstance();
                }
                else if (s.equalsIgnoreCase("VelbeLix.symfonts.sym28")) {
                    font = (MathFontBase) new VelbeLix.symbols.SymbolFont28().getClass().newInstance();
                }
				else if (s.equalsIgnoreCase("VelbeLix.symfonts.symm1")) {
                    font = (MathFontBase) new ExtraSymbolTable().getClass().newInstance();
                }

                //cache the symbol font instance
                fonts.put(s, font);
            } catch (Exception e) {
                // Failure is reported on standard output with the key, and nothing is cached for
                // the class name.
                System.out.println("Couldn't instantiate symfont for "+key);        
            }
        }

        //grab the mapper for this symbol font and size
        GlyphMapper map = font.getMetrics(Integer.parseInt(key.substring(key.indexOf("p") + 1)));

        //and stick it in the metrics cache
        metricsCache.put(key, map);
    }

    /**
	 * Returns the cache key for a glyph. For text glyphs the key is built
	 * from the font's name, size and style; for symbol glyphs it is built
	 * from the glyph's symbol font number and the font size.
	 */
    static String fontKey(GlyphInfo info) {
        // The glyph's font must be set first, since both key forms read its size.
        Font f = info.getFont();
        String key;
        if (info.isTextFont) {
            // Example: a 12-point bold font named "Serif" gives "Serif-p12-s1"; fontForKey parses
            // this same layout back, and computeTextMetrics reads the style from its last
            // character.
            key = f.getName() + "-p" + f.getSize() + "-s" + f.getStyle();
        } else {
            // Example: fallback 3 at 12 points gives "sym3-p12". Style is not part of the key, so
            // every style at one size shares a mapper; fallback -1 gives "sym-1-p12".
            key = "sym" + info.getFallback() + "-p" + f.getSize();
        }
        return key;
    }
    
    /**
     * Takes the key text before the first '-' and prefixes the package name, so "sym3-p12" gives
     * "VelbeLix.symfonts.sym3". For "sym-1-p12", built from fallback -1, the prefix is just "sym",
     * which the check below maps to symm1.
     */
    static String symbolClassName(String key) {
        //make sure we're trying to load for a symfont
        String s = "VelbeLix.symfonts." + key.substring(0, key.indexOf("-"));
        
        //if we were passed the general symfont, substitute symm1
        if(s.equals("VelbeLix.symfonts.sym"))
            s = "VelbeLix.symfonts.symm1";
        return s;
    }

    /**
	 * Produces a <code>Font</code> object if passed a valid font key.
	 * If the <code>Font</code> object has not yet been requested, then
	 * it is created and stored for later re-use.
	 */
    public static synchronized Font fontForKey(String key) {
        // Shares the fonts table with measure, so a Font cached there under a text key is returned
        // directly.
        Font f = (Font) fonts.get(key);
        if (f == null) {
            // The key must contain "-p" and then "-s", as fontKey builds it. Example
            // "Serif-p12-s1": pIndex 5, sIndex 9, name "Serif", size 12, style 1.
            int pIndex = key.indexOf("-p");
            int sIndex = key.indexOf("-s");

            String name = key.substring(0, pIndex);
            int size = 0;
            int style = 0;
            try {
                size = Integer.parseInt(key.substring(pIndex + 2, sIndex));
                style = Integer.parseInt(key.substring(sIndex + 2));
            } catch (NumberFormatException e) {
                // A bad number is only reported: whichever of size or style was not parsed stays
                // 0, and the Font is still built and cached under the key.
                System.out.println("invalid number format in font key");
            }
            f = new Font(name, style, size);
            fonts.put(key, f);
        }
        return f;
    }

    /**
	 * Generates the correct status-level (scriptstyle, scriptscriptstyle) font sizes.
	 * @param p the current point size
	 * @param pts array that receives the three sizes
	 */
    public static void computeSizes(int p, int[] pts) {
        // Sizes above 18 use the first band, 13 to 18 the second, and 12 or less the last; pts
        // needs at least three entries. In the first two bands the third factor is the square of
        // the second (0.5041 = 0.71 squared, 0.7225 = 0.85 squared). Example p = 24: 24, 17, 12; p
        // = 14: 14, 11, 10; p = 10: 10, 9, 8.
        if (p > 18) {
            pts[0] = p;
            pts[1] = (int) (0.71 * p);
            pts[2] = (int) (0.5041 * p);
        } else if (p > 12) {
            pts[0] = p;
            pts[1] = (int) (0.85 * p);
            pts[2] = (int) (0.7224999999999999 * p);
        } else {
            pts[0] = p;
            pts[1] = (int) (0.92 * p);
            pts[2] = (int) (0.85 * p);
        }
    }

    /**
     * Ignores the component and gives the same sizes as computeSizes.
     */
    public static void computeSizesFor(int p, int[] pts, Component c) {
        computeSizes(p, pts);
    }

    /**
	 * Resets the current font size.
	 */
    public static void setSize(int p, int[] pts, Component c) {
        // Only the first entry changes; pts[1] and pts[2] keep their earlier values until
        // computeSizes recomputes them.
        pts[0] = p;
    }

    /*-----------------------------------------------------------------------------------
					Accessors and modifiers for the metrics cache.
	*/
    public static synchronized FontMetrics getMetrics(String key) {
        // Returns null for a key not yet measured; a symbol key holds a GlyphMapper, so the cast
        // holds only for text keys.
        return (FontMetrics) metricsCache.get(key);
    }

    /**
     * Once metrics are stored under a key, measure skips its own lookup for that key, and
     * computeTextMetrics then uses these metrics.
     */
    public static synchronized void putMetrics(String key, FontMetrics fm) {
        metricsCache.put(key, fm);
    }

    /**
	 * Returns the font's ascent, scaled down on JVMs that need the adjustment.
	 */
    public static int getScaledAscent(FontMetrics fm) {
        int a = fm.getAscent();
        
        // The compound assignment truncates back to int: an ascent of 20 becomes (int)(17.58) =
        // 17. Unlike computeTextMetrics, no 0.85 factor is applied.
        if (fontAdjust == 1)
            a *= .879;
        return a;
    }
    
    /**
     * Returns the descent unchanged.
     * 
     * @param fm the font metrics to read
     */
    public static int getDescent(FontMetrics fm) {
        // No JVM adjustment is applied here, unlike getScaledAscent.
        return fm.getDescent();
    }

    /**
     * Returns the em width.
     * As of now, this is just the width of a capital M.
     */
    public static int getEmWidth(FontMetrics fm) {
        return fm.charWidth('M');
    }
}
