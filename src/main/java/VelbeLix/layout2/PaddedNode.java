/*
 * Measures its content through the inherited measure and takes the width, ascent and descent that
 * leaves as the natural size. It then overrides or shifts them from three length attributes and
 * adds an extra width from one more attribute. Width values count in em, the width of 'M', and
 * height and depth values count in ex. positionChildren then lays the children out left to right
 * from extraWidth on a shared baseline. paint records the painted position on this node and on the
 * document root.
 */
package VelbeLix.layout2;

import java.awt.Graphics;
import VelbeLix.color.AtomUtil;
import VelbeLix.editor2.MathDocument;

/**
 * PaddedNode.
 */

public class PaddedNode extends MathBox {

    int topOffset = 0;

    int sideOffset = 0;

    /**
     * Width of 'M' in the current script font, in pixels; measure sets it before any width
     * attribute is scaled by it.
     */
    int emWidth = 0;

    boolean flagged = false;

    /**
     * Pixel width from attribute 5. measure adds it to the width, and positionChildren starts the
     * first child at this x, so the extra space lies on the left.
     */
    int extraWidth = 0;

    public PaddedNode(MathBox parent) {
        super(parent);
        serial = 68;
    }

    public PaddedNode() {
        serial = 68;
    }

    public PaddedNode(MathDocument document) {
        super(document);
        serial = 68;
    }

    public void measure() {

        width = 0;
        ascent = 0;
        descent = 0;

        // The script font has to be set before emWidth is read, so that em units follow the
        // current font level.
        applyScriptFont(fontLevel);

        // --- em
        emWidth = fontMetrics.charWidth('M');

        super.measure();

        // spaceLike comes from AtomUtil.analyzeChildren after measuring.
        spaceLike = AtomUtil.analyzeChildren(this)[0];

        // ---------------------- //

        int oldWidth = width;
        int oldAscent = ascent;
        int oldDescent = descent;

        double mspaceWidth = 0.0;
        double mspaceHeight = 0.0;
        double mspaceDepth = 0.0;

        double changeWidth = 0.0;

        char lengthUnit = '\0';

        // ----- 幅の指定

        String width = getFormattedAttribute((short) 14);
        // The first character of the resolved attribute chooses the mode. '+' or '-' adds the
        // value to the natural size; anything else, including a digit or no character, replaces
        // it. Example: emWidth 10, natural width 30, value 0.5: '+' gives 35, otherwise 5.
        String lengthUnitStr = resolveAttribute((short) 14);
        if (lengthUnitStr != null && lengthUnitStr.length() > 0) {
            lengthUnit = lengthUnitStr.charAt(0);
        }

        if (!"".equals(width)) {
            // ----- 数値を読み取る
            try {
                mspaceWidth = Double.valueOf(width).doubleValue();
                switch (lengthUnit) {
                case '-':
                case '+':
                    // 差分
                    oldWidth += (int) (mspaceWidth * emWidth);
                    break;
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                default:
                    oldWidth = (int) (mspaceWidth * emWidth);
                    break;
                }

            } catch (NumberFormatException numberformatexception) {
            }
        }

        // --- 高さの指定

        String height = getFormattedAttribute((short) 15);
        // The mode is set again for each attribute, so a '+' on the width does not carry over to
        // the height.
        lengthUnitStr = resolveAttribute((short) 15);
        if (lengthUnitStr != null && lengthUnitStr.length() > 0) {
            lengthUnit = lengthUnitStr.charAt(0);
        } else {
            lengthUnit = '\0';
        }

        // Height and depth scale by exHeight, not emWidth. A value that does not parse leaves the
        // natural size as it was.
        if (!"".equals(height)) {
            // ----- 数値を読み取る
            try {
                mspaceHeight = Double.valueOf(height).doubleValue();
                switch (lengthUnit) {
                case '-':
                case '+':
                    // 差分
                    oldAscent += (int) (mspaceHeight * exHeight);
                    break;
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                default:
                    oldAscent = (int) (mspaceHeight * exHeight);
                    break;
                }

            } catch (NumberFormatException numberformatexception) {
            }
        }

        // --- 深さの指定

        String depth = getFormattedAttribute((short) 16);

        lengthUnitStr = resolveAttribute((short) 16);
        if (lengthUnitStr != null && lengthUnitStr.length() > 0) {
            lengthUnit = lengthUnitStr.charAt(0);
        } else {
            lengthUnit = '\0';
        }

        if (!"".equals(depth)) {
            // ----- 数値を読み取る
            try {
                mspaceDepth = Double.valueOf(getFormattedAttribute((short) 16)).doubleValue();
                switch (lengthUnit) {
                case '-':
                case '+':
                    oldDescent += (int) (mspaceDepth * exHeight);
                    break;
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                default:
                    oldDescent = (int) (mspaceDepth * exHeight);
                    break;
                }
            } catch (NumberFormatException numberformatexception) {
            }
        }

        if (!"".equals(getFormattedAttribute((short) 5))) {
            try {
                // Attribute 5 always adds to the width, after the width attribute has been
                // applied: with emWidth 10, a value of 0.4 adds 4 pixels.
                changeWidth = Double.valueOf(getFormattedAttribute((short) 5)).doubleValue();
                extraWidth = (int) (changeWidth * emWidth);
                oldWidth += extraWidth;
            } catch (NumberFormatException numberformatexception) {
            }
        }

        // --- width
        if (this.width > 0 && oldWidth < 0) {
            oldWidth = 0;
        }
        // --- ascent
        if (this.ascent > 0 && oldAscent < 0) {
            oldAscent = 0;
        }
        // --- descent
        if (this.descent > 0 && oldDescent < 0) {
            oldDescent = 0;
        }

        this.width = oldWidth;
        this.ascent = oldAscent;
        this.descent = oldDescent;

        this.height = this.ascent + this.descent;

    }

    public void positionChildren() {
        int xoff = extraWidth;
        int yoff = 0;
        int num = children.size();
        for (int a = 0; a < num; a++) {
            MathBox box = childAt(a);
            box.setXOffset(xoff);
            // Each child's y offset is the padded ascent minus its own ascent, so all baselines
            // line up, even when the ascent was overridden.
            box.setYOffset(ascent - box.getAscent());
            xoff = xoff + box.getWidth();
        }
    }

    public void paint(Graphics g, int x, int y) {
        super.paint(g, x, y);

        // The root's last position includes the document shifts, while this node's own lastX and
        // lastY below leave them out.
        document.root.lastX = x + xOffset + document.horizontalShift;

        document.root.lastY = y + yOffset + document.verticalShift;

        lastX = x + xOffset;
        lastY = y + yOffset;
    }

    public boolean isEmbellishedOperator() {
        // Recomputed from the children on every call, and stored in embellishedOperator.
        embellishedOperator = AtomUtil.analyzeChildren(this)[1];
        return embellishedOperator;
    }

    public String getTypeName() {
        return "VelbeLix.schema.MPadded";
    }

}
