/*
 * Measures, paints and writes the glyph run of an identifier. measure clears the size, refreshes
 * charBoxes, picks a font from a size attribute or the script level, and adds the glyph metrics
 * into width, ascent and descent. paint then draws the glyphs from left to right; when line
 * wrapping is on, it can break the run and moves all later painting through the document's shared
 * horizontalShift, verticalShift and lineBreaks. When the first glyph is U+2032, isPrimeAttached
 * can make both methods raise it by the ex height and use a script font one level smaller.
 */
package VelbeLix.layout2;

import java.awt.Color;
import java.awt.Graphics;
import VelbeLix.color.AtomUtil;
import VelbeLix.color.MathWriter;
import VelbeLix.editor2.MathDocument;
import VelbeLix.glyph.GlyphInfo;
import VelbeLix.glyph.GlyphRenderer;
import VelbeLix.operators.CharBoxFactory;

/**
 * IdentifierNode (MI)
 */

public class IdentifierNode extends MathBox {

    public IdentifierNode(MathBox parent) {
        super(parent);
        serial = 2;
        state = 1;
    }

    public IdentifierNode() {
        serial = 2;
        state = 1;
    }

    public IdentifierNode(MathDocument document) {
        super(document);
        serial = 2;
        state = 1;
    }

    public void measure() {

        // The sizes are cleared first because the loop below only raises ascent and descent and
        // only adds to width.
        width = 0;
        ascent = 0;
        descent = 0;

        refreshCharBoxes();

        String fontSize = resolveAttributePair((short) 0, (short) 82);

        // "small" and "big" turn into pixel sizes from the document size at fontLevel: a size of
        // 20 becomes 16 or 27, since the int cast truncates 27.0.
        if ("small".equals(fontSize)) {
            fontSize = "" + (int) ((document.getFontSizeAt(fontLevel) * 0.8));
        } else if ("big".equals(fontSize)) {
            fontSize = "" + (int) (document.getFontSizeAt(fontLevel) * 1.35);
        }
        if (!"".equals(fontSize)) {
            // If the resolved length is not an integer, the exception is swallowed and the font
            // stays as it was.
            try {
                applyFont(AtomUtil.toPixels(Integer.parseInt(resolveLength(fontSize, (short) 2,
                        (short) 0))));
            } catch (NumberFormatException numberformatexception) {
            }
        } else {
            // With no explicit size, a prime outside a script box gets the next script level, so
            // it is drawn smaller.
            if (isPrimeAttached()) {
                applyScriptFont(fontLevel + 1);
            } else {
                applyScriptFont(fontLevel);
            }
        }
        foreground = getColor((short) 4);
        background = getColor((short) 17);

        for (int a = 0; a < charBoxes.length; a++) {
            GlyphInfo info = charBoxes[a];

            info.setFont(font, document.getHost().getComponent());

            int asc;
            // Adding the ex height to the ascent reserves the room that paint uses to raise the
            // prime above the baseline.
            if (isPrimeAttached()) {
                asc = info.getAscent() + getExHeight();
            } else {
                asc = info.getAscent();
            }
            int desc = info.getDescent();

            if (asc > ascent)
                ascent = asc;
            if (desc > descent)
                descent = desc;

            // Only the first glyph counts its offset, middle glyphs count their advance, and the
            // last glyph counts its full width. A lone glyph counts only its width. Example: three
            // glyphs with offset 1, advance 8 and width 7 give 1+8 + 8 + 7 = 24.
            if (a == 0) {
                if (charBoxes.length > 1) {
                    width = width + info.getOffset() + info.getAdvance();
                } else {
                    width = width + info.getWidth();
                }
            } else if (a == charBoxes.length - 1) {
                width = width + info.getWidth();
            } else {
                width = width + info.getAdvance();
            }
        }

        height = ascent + descent;

    }

    public void paint(Graphics g, int x, int y) {

        paintBackground(g, x, y);

        // cx includes the document's current horizontalShift, so an earlier break in any box
        // carries over to this one.
        int cx = x + xOffset + document.horizontalShift;
        int thresh = document.getInnerWidth();

        int begin = cx;
        int length = 0;

        GlyphInfo hy = null;
        // The backslash glyph is the marker painted where a run is broken. It is only loaded when
        // wrapping is on, and it is only used under that same condition.
        if (document.lineWrap) {
            hy = CharBoxFactory.getGlyph('\\');
            hy.setFont(font, document.getHost().getComponent());
        }

        for (int a = 0; a < charBoxes.length; a++) {
            GlyphInfo box = charBoxes[a];

            int offset = 0;
            if (a == 0) {
                offset = box.getOffset();
            }

            // ハイフネーション
            if (document.lineWrap && (charBoxes.length > 10)) {
                // Runs of more than 10 glyphs break before glyph a when the marker plus this glyph
                // would pass the inner width. They also break when highlight is positive, the
                // unpainted width left is under highlight, and marker, glyph and highlight
                // together would pass it. The last glyph breaks only if it plus highlight still
                // overflows.
                if (((highlight > 0 && (width - length - (cx - begin) < highlight) && (cx + hy.getWidth() + box
                        .getAdvance()) + highlight > thresh)
                        || (cx + hy.getWidth() + box.getAdvance() > thresh))
                        && ((cx + box.getAdvance() + highlight > thresh) || (a != charBoxes.length - 1))

                ) {
                    if (selected) {
                        GlyphRenderer.paintGlyph(g, hy, cx, y + yOffset + document.verticalShift + ascent, background, foreground,
                                document.getHost().getComponent());
                    } else {
                        GlyphRenderer.paintGlyph(g, hy, cx, y + yOffset + document.verticalShift + ascent, foreground, background,
                                document.getHost().getComponent());
                    }
                    Integer position = new Integer(cx - document.horizontalShift);
                    document.lineBreaks.addElement(position);
                    length = length + (cx - begin);
                    // After this, x + xOffset + horizontalShift + length equals lineSpacing, so
                    // both the fill below and every later box continue on the new line. The new
                    // line sits 5 pixels plus the root height lower.
                    document.horizontalShift = document.lineSpacing - length - x - xOffset;
                    document.verticalShift += 5 + document.root.getHeight();
                    cx = document.lineSpacing;
                    begin = cx;
                    // Paints the background for the part of the box still to be drawn, now at the
                    // start of the new line.
                    fillRectWithColor(g, x + xOffset + document.horizontalShift + length, y + yOffset + document.verticalShift, width - length,
                            height);
                }
            }

            // Debug aid: while borderVisible is on, a red bar at the inner width marks each glyph
            // that overflows it.
            if ((cx + box.getAdvance() > thresh) && document.borderVisible) { // テストモード
                g.setColor(Color.red);
                g.fillRect(thresh - 2, y + yOffset + document.verticalShift + 1, 3, height + 2);
            }

            int adjust = ascent;
            if (isPrimeAttached()) {
                // Drawing at ascent minus the ex height puts the prime's baseline one ex above the
                // box baseline; measure added that ex height to the ascent.
                adjust = ascent - getExHeight();
            }
            // Selected glyphs swap foreground and background to show the selection.
            if (selected) {
                GlyphRenderer.paintGlyph(g, box, cx + offset, y + yOffset + document.verticalShift + adjust, background,
                        foreground, document.getHost().getComponent());
            } else {
                GlyphRenderer.paintGlyph(g, box, cx + offset, y + yOffset + document.verticalShift + adjust, foreground,
                        background, document.getHost().getComponent());
            }
            // offset is nonzero only for the first glyph, so it shifts the whole run once.
            cx += box.getAdvance() + offset;
        }

        // lastX and lastY exclude the document shifts, unlike the painting coordinates.
        lastX = x + xOffset;
        lastY = y + yOffset;

    }

    public void writeXmlImpl(String indent, MathWriter out, boolean selective, boolean keyin, String namespace,
            boolean check, int sel) {

        // In selective output an unselected identifier writes nothing, because it has no children
        // that could be selected.
        if (selective && !selected)
            return;

        if (!check || core == null) {
            // The whole element goes on one line: the open tag, the encoded text (which depends on
            // sel) and the closing tag.
            out.writeLine(indent + buildOpenTag(false, namespace) + getEncodedText(sel) + "</" + qualifyName(namespace)
                    + ">");
        } else {
            core.writeXmlImpl(indent, out, selective, keyin, namespace, check, sel);
        }

        return;

    }

    /**
     * Returns false when charBoxes has no first glyph or it is not U+2032. Otherwise it climbs the
     * parents: it returns false only when it reaches a SupBox or SubSupLayout through single-child
     * ArgumentNode parents alone. Any other parent, an ArgumentNode with more than one child, or
     * reaching the root gives true.
     */
    private boolean isPrimeAttached() {

        try {
            if (charBoxes[0].getChar() != '\u2032') {
                return false;
            }
        } catch (Exception excpection) {
            return false; // 何もなかったぽい
        }

        // SupBox / SubSupLayout の中にあれば false
        MathBox parent = getParent();
        while (parent != null && !(parent instanceof SupBox) && !(parent instanceof SubSupLayout)) {
            if (!(parent instanceof ArgumentNode)) {
                return true;
            }
            if (parent.getChildCount() != 1) {
                return true;
            }
            parent = parent.getParent();
        }

        return parent == null;
    }

    private String text3;

    public void setTagOverride(String s) {
        text3 = s;
    }

    public String getTagOverride() {
        return text3;
    }

    public String getTypeName() {
        return "VelbeLix.schema.MI";
    }

}
