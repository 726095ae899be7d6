/*
 * Measures, paints and writes the glyph run of a number. measure picks a font from a size
 * attribute or the script level and adds the glyph metrics into width, ascent and descent. paint
 * then draws the glyphs from left to right; when line wrapping is on, it can break the run onto a
 * new line. The break updates the document's shared horizontalShift, verticalShift and lineBreaks,
 * which also moves every box painted after it. writeXmlImpl writes the encoded text as one
 * element, or hands the write to core.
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

public class NumberNode extends MathBox {

    public NumberNode(MathBox parent) {
        super(parent);
        serial = 2;
        state = 2;
    }

    public NumberNode() {
        serial = 2;
        state = 2;
    }

    public NumberNode(MathDocument document) {
        super(document);
        serial = 2;
        state = 2;
    }

    public void measure() {
        refreshCharBoxes();
        String fontSize = resolveAttributePair((short) 0, (short) 82);

        // "small" and "big" scale the document size at fontLevel by 0.8 and 1.35: 20 becomes 16 or
        // 27.
        if ("small".equals(fontSize)) {
            fontSize = "" + (int) ((document.getFontSizeAt(fontLevel) * 0.8));
        } else if ("big".equals(fontSize)) {
            fontSize = "" + (int) (document.getFontSizeAt(fontLevel) * 1.35);
        }
        if (!"".equals(fontSize)) {
            // A length that does not parse as an integer is ignored, so the font stays unchanged.
            try {
                applyFont(AtomUtil.toPixels(Integer.parseInt(resolveLength(fontSize, (short) 2,
                        (short) 0))));
            } catch (NumberFormatException numberformatexception) {
            }
        } else {
            applyScriptFont(fontLevel);
        }

        foreground = getColor((short) 4);
        background = getColor((short) 17);

        // Ascent and descent are the maxima over all glyphs. Width adds the first glyph's offset
        // and advance, the middle glyphs' advances and the last glyph's full width; a lone glyph
        // adds only its width.
        for (int a = 0; a < charBoxes.length; a++) {
            GlyphInfo info = charBoxes[a];
            info.setFont(font, document.getHost().getComponent());
            int asc = info.getAscent();
            int desc = info.getDescent();

            if (asc > ascent)
                ascent = asc;
            if (desc > descent)
                descent = desc;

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

        // Painting starts at the document's current horizontalShift, so an earlier break in
        // another box carries over to this one.
        int cx = x + xOffset + document.horizontalShift;
        int thresh = document.getInnerWidth();

        int begin = cx;

        GlyphInfo hy = null;
        // The backslash glyph is drawn as the break marker. It is loaded only when wrapping is on,
        // which is the only case in which the loop uses it.
        if (document.lineWrap) {
            hy = CharBoxFactory.getGlyph('\\');
            hy.setFont(font, document.getHost().getComponent());
        }

        int length = 0;

        for (int a = 0; a < charBoxes.length; a++) {
            GlyphInfo box = charBoxes[a];
            // ハイフネーション
            if (document.lineWrap && (charBoxes.length > 10)) {
                // Wrapping applies only to runs of more than 10 glyphs. A break comes before glyph
                // a when the marker plus this glyph would pass the inner width. It also comes when
                // highlight is positive, the unpainted width is under highlight, and marker, glyph
                // and highlight would pass that width. The last glyph breaks only if it plus
                // highlight still overflows.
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
                    // The break is stored in coordinates without the current horizontalShift, so the
                    // recorded positions do not depend on the shift that follows.
                    Integer position = new Integer(cx - document.horizontalShift);
                    document.lineBreaks.addElement(position);
                    length = length + (cx - begin);
                    // Shifting horizontalShift and verticalShift moves all later painting, including later
                    // boxes, onto the next line. The offset subtracts what has already been
                    // painted so that the text continues at lineSpacing.
                    document.horizontalShift = document.lineSpacing - length - x - xOffset;
                    // The next line starts 5 pixels plus the root height lower.
                    document.verticalShift += 5 + document.root.getHeight();
                    cx = document.lineSpacing;
                    begin = cx;
                    // Paints the background of the remaining width - length pixels at the start of
                    // the new line.
                    fillRectWithColor(g, x + xOffset + document.horizontalShift + length, y + yOffset + document.verticalShift, width - length,
                            height);
                }
            }
            // Debug aid: with borderVisible on, a red bar at the inner width marks each glyph that
            // would overflow it.
            if ((cx + box.getAdvance() > thresh) && document.borderVisible) { // テストモード
                g.setColor(Color.red);
                g.fillRect(thresh - 2, y + yOffset + document.verticalShift + 1, 3, height + 2);
            }

            // Selection swaps the foreground and background colors.
            if (selected) {
                GlyphRenderer.paintGlyph(g, box, cx, y + yOffset + document.verticalShift + ascent, background, foreground,
                        document.getHost().getComponent());
            } else {
                GlyphRenderer.paintGlyph(g, box, cx, y + yOffset + document.verticalShift + ascent, foreground, background,
                        document.getHost().getComponent());
            }
            cx += box.getAdvance();
        }

        // The recorded position leaves out the document shifts.
        lastX = x + xOffset;
        lastY = y + yOffset;

    }

    public void writeXmlImpl(String indent, MathWriter out, boolean selective, boolean keyin, String namespace,
            boolean check, int sel) {
        // An unselected number writes nothing in selective output, because it has no children that
        // could hold a selection.
        if (selective && !selected)
            return;
        if (!check || core == null) {
            out.writeLine(indent
                    + buildOpenTag(false, namespace)
                    + getEncodedText(sel) + "</" + qualifyName(namespace) + ">");
        } else {
            core.writeXmlImpl(indent, out, selective, keyin, namespace, check,
                    sel);
        }

        return;
    }

    private String text2;

    public void setTagOverride(String s) {
        text2 = s;
    }

    public String getTagOverride() {
        return text2;
    }

    public String getTypeName() {
        return "VelbeLix.schema.MN";
    }

}
