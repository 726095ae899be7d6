/*
 * Gives an empty box a size taken from three numeric attributes and paints nothing but an optional
 * background fill. measure() picks a font (explicit size, "small", "big" or inherited) only to get
 * em and ex units. When line wrapping is on, paint() splits an over-long box across lines, adding
 * break offsets to the document and moving its shared shifts so that boxes painted afterwards
 * continue on the new line.
 */
package VelbeLix.layout2;

import java.awt.Color;
import java.awt.Graphics;
import VelbeLix.color.AtomUtil;
import VelbeLix.editor2.MathDocument;

public class LeafNode extends MathBox {

  int spaceLeft = 0;
  int minSpace = 0;
  int emWidth = 0;
  boolean backgroundVisible = false;
  Color backgroundColor = null;

  public LeafNode(MathBox parent) {
    super(parent);
    this.serial = 2;
    state = 8;
  }

  public LeafNode() {
    this.serial = 2;
    state = 8;
  }

  public LeafNode(MathDocument document) {
    super(document);
    this.serial = 2;
    state = 8;
  }

  public void measure() {
    simple = true;
    background = getColor((short) 17);

    String size = resolveAttributePair((short) 0, (short) 82);

    // The keywords scale the font size at this level: with a size of 20, "small" gives "16" and
    // "big" gives "27", since the cast truncates.
    if ("small".equals(size)) {
      size = "" + (int) (document.getFontSizeAt(fontLevel) * 0.8);
    } else if ("big".equals(size)) {
      size = "" + (int) (document.getFontSizeAt(fontLevel) * 1.35);
    }

    if (!"".equals(size)) {
      // If the size does not parse, no font is applied here and the box keeps the font it already
      // has.
      try {
        int fs = Integer.parseInt(resolveLength(size, (short) 2,
          (short) 0));
        this.applyFont(AtomUtil.toPixels(fs));
      } catch (NumberFormatException e) {
      }

    } else {
      // font size inherited from parent
      applyScriptFont(fontLevel);
    }

    emWidth = fontMetrics.charWidth('M');
    double wd = 0;
    double ht = 0;
    double dp = 0;

    // Each value stays 0 when its attribute does not parse. Width counts in em widths and ascent
    // and descent in ex heights, so wd = 1.5 with an em of 10 gives a width of 15.
    try {
      wd = Double.valueOf(getFormattedAttribute((short) 14))
          .doubleValue();
    } catch (NumberFormatException e) {
    }

    try {
      ht = Double.valueOf(getFormattedAttribute((short) 15))
          .doubleValue();
    } catch (NumberFormatException e) {
    }
    try {
      dp = Double.valueOf(getFormattedAttribute((short) 16))
          .doubleValue();
    } catch (NumberFormatException e) {
    }

    ascent = (int) (ht * exHeight);
    descent = (int) (dp * exHeight);
    width = (int) (wd * emWidth);
    height = ascent + descent;
    backgroundVisible = getFormattedAttribute((short) 49)
        .equals("true");

    backgroundColor = getColor((short) 4);
    spaceLike = false;
  }

  public void paint(Graphics g, int xOffset, int yOffset) {
    if (backgroundVisible) {
      g.setColor(backgroundColor);
      g.fillRect(xOffset + this.xOffset + document.horizontalShift, yOffset
          + this.yOffset + document.verticalShift, width, height);
    }

    paintBackground(g, xOffset, yOffset);

    if (document.lineWrap) {
      int lineStart = xOffset + this.xOffset + document.horizontalShift;
      int lineEnd = document.getInnerWidth();

      // The break goes at the line end in unshifted coordinates, lines counts the further full
      // lines of lineEnd - lineSpacing pixels, and last is what is left for the final line. For
      // example, lineStart 90, width 50, lineEnd 100, lineSpacing 10 and highlight 0 give 40, 0
      // and 40.
      if ((lineStart + width + highlight) > lineEnd) {
        Integer os = new Integer(lineEnd - document.horizontalShift - highlight);
        document.lineBreaks.addElement(os);

        int testOffset = (lineStart + width + highlight) - lineEnd;
        int lines = (testOffset) / (lineEnd - document.lineSpacing);
        int last = testOffset - (lines * (lineEnd - document.lineSpacing));

        // Each full line adds a break and a background strip one step lower, where a step is 5
        // plus the root height.
        for (int k = 1; k <= lines; k++) {
          Integer offset = new Integer(lineEnd - document.horizontalShift + k
              * (lineEnd - document.lineSpacing));
          document.lineBreaks.addElement(offset);

          if (backgroundVisible) {
            g.setColor(backgroundColor);
            g.fillRect(document.lineSpacing, yOffset + this.yOffset
                + document.verticalShift
                + k
                * (5 + document.root.getHeight()),
              (width - (lineEnd - lineStart) - ((k - 1) * (lineEnd - document.lineSpacing))),
              height);
          }

          fillRectWithColor(g, document.lineSpacing, yOffset + this.yOffset
              + document.verticalShift
              + k
              * (5 + document.root.getHeight()), lineEnd,
            height);
        }

        // Every later box reads these shared shifts, so painting order matters; the next box
        // starts after last pixels, lines + 1 steps down.
        document.horizontalShift = document.lineSpacing - lineStart - (width - last);
        document.verticalShift = document.verticalShift + (lines + 1)
            * (5 + document.root.getHeight());

        if (backgroundVisible) {
          g.setColor(backgroundColor);
          g.fillRect(document.lineSpacing, yOffset + this.yOffset
              + document.verticalShift, last,
            height);
        }

        fillRectWithColor(g, document.lineSpacing, yOffset + this.yOffset
                + document.verticalShift,
            last, height);

      }
    }

    lastX = xOffset + this.xOffset;
    lastY = yOffset + this.yOffset;
  }

  public String getTypeName() {
    return "VelbeLix.schema.MSpace";
  }

}
