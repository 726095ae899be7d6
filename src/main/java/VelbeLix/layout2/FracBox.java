/*
 * Lays out and paints a two-child fraction: child 0 over a horizontal rule with child 1 under it,
 * or, when the boolean attribute read in measure is set, the two side by side with a slanted line
 * between them. measure reads attributes, sets both children's font level and lays them out. Then,
 * if line wrapping is on and the fraction is too wide, it builds and measures a row of the form
 * "(num) / (den)". Otherwise it derives ascent, descent, gap and rule offset from the height of a
 * minus glyph and axisHeight. positionChildren and paint read the fields measure leaves (wrapped,
 * displayStyle, gap, padding, ruleOffset, ruleThickness), so measure must run before them.
 */
package VelbeLix.layout2;

import java.awt.Color;
import java.awt.Graphics;
import VelbeLix.editor2.MathDocument;
import VelbeLix.glyph.GlyphInfo;
import VelbeLix.operators.CharBoxFactory;

public class FracBox extends ElementBox {

  /**
   * offset of the fraction rule from the top of the box
   */
  int ruleOffset = 0;
  /**
   * the position of the axis
   */
  int axisHeight = 0;
  int ruleThickness = 1;
  /**
   * Multiplies integer and keyword rule thicknesses; measure raises it to 2 when the font size at
   * fontLevel is above 18.
   */
  int scale = 1; // for zooming

  /**
   * Set in measure to 8% of the font size, e.g. size 25 gives (int) 2.0 = 2. It is added at both
   * ends of the box width and trimmed from both ends of the painted rule.
   */
  int padding = 0; // interior margin of the fraction rule

  boolean displayStyle = false; // numerator and denominator side by side with a slanted bar

  /**
   * horizontal separation between numerator and denominator in display style
   */
  int gap = 0;

  String numeratorAlign = "center";
  String denominatorAlign = "center";

  public FracBox() {
    serial = 4;
  }

  public FracBox(MathBox parent) {
    super(parent);
    serial = 4;
  }

  public FracBox(MathDocument doc) {
    super(doc);
    serial = 4;
  }

  /**
   * A fraction never stretches to its surroundings; false reports that its size did not change.
   */
  public boolean stretchVertically(int ascent, int descent) {
    return false;
  }

  public void measure() {
    // Cleared first so that a fraction that now fits leaves the wrapped layout it may have had
    // before.
    wrapped = false;
    MathBox numerator, denominator;

    numerator = childAt(0);
    denominator = childAt(1);


    // Boolean.valueOf is true only for "true" in any case; null or any other text gives false.
    displayStyle = Boolean.valueOf(getFormattedAttribute((short) 86)).
        booleanValue();

    numeratorAlign = getFormattedAttribute((short) 84);
    denominatorAlign = getFormattedAttribute((short) 85);

    // zoom if needed
    if (document.getFontSizeAt(fontLevel) > 18)
      scale = 2;

    // set a ruleThickness
    String thickness = resolveAttribute((short) 24);
    try {
      ruleThickness = Integer.parseInt(thickness) * scale;
    }
    catch (java.lang.NumberFormatException e) {
      if ("thick".equals(thickness)) {
        ruleThickness = 2 * scale;
      }
      else if ("medium".equals(thickness)) {
        ruleThickness = 1 * scale;
      }
      else if ("thin".equals(thickness)) {
        // "thin" is half the zoom scale, but never less than one pixel so the rule is drawn.
        ruleThickness = Math.max(1, scale / 2);
      }
      else {
        // a positive thickness that rounds down to zero still draws one pixel
        float lw;
        String lineWidth = getFormattedAttribute((short) 24);
        try {
          if (lineWidth.equals(thickness))
            lw = Float.valueOf(lineWidth).floatValue() * scale;
          else
            lw = Float.valueOf(lineWidth).floatValue() * getExHeight();
          // Example: "0.3" in ex heights with exHeight 3 gives 0.9, which truncates to 0 and is
          // raised to 1 below.
          ruleThickness = (int) lw;
          if (lw > 0.001 && ruleThickness == 0) {
            ruleThickness = 1;
          }
        }
        catch (java.lang.NumberFormatException e2) {}
      }
    }

    // The rule is painted in foreground, or in background while the box is selected.
    foreground = getColor((short) 4);
    background = getColor((short) 17);

    applyScriptFont(fontLevel);

    // The children go one font level smaller unless this box is at level 0 and the attribute at
    // index 21 formats as "true".
    boolean dirty;
    if (fontLevel == 0 && "true".equals(getFormattedAttribute((short) 21)))
      dirty = false;
    else
      dirty = true;

    numerator.fontLevel = fontLevel + (dirty ? 1 : 0);
    denominator.fontLevel = fontLevel + (dirty ? 1 : 0);
    // Index 21 is set to "false" in the default attributes only while the children lay out, so
    // they read "false" there during resetLayout. It must be removed only after both resets.
    defaultAttributes.putByIndex((short) 21, "false");

    numerator.resetLayout();
    denominator.resetLayout();

    defaultAttributes.removeByIndex((short) 21);

    int numeratorWidth = numerator.getWidth();
    int denominatorWidth = denominator.getWidth();
    // Width becomes the wider child plus 20%, with the extra clamped to 2..10 pixels. For example,
    // 30 becomes 36, 100 becomes 120 and is cut to 110, and 5 becomes 6 and is raised to 7.
    width = numeratorWidth <= denominatorWidth ? denominatorWidth :
        numeratorWidth;
    // stretch
    int strechedWidth = (int) (1.20 * width);

    // keep the extra width between 2 and 10
    if (strechedWidth - width > 10) {
      strechedWidth = width + 10;
    }
    if (strechedWidth - width < 2) {
      strechedWidth = width + 2;
    }

    // divider indentation
    padding = (int) (0.08 * document.getFontSizeAt(fontLevel));

    width = strechedWidth + 2 * padding;

    // Wrapping happens only with lineWrap on and a width above 85% of the inner width less line
    // spacing, e.g. inner 500 and spacing 20 allow up to 408.
    int availWidth = document.getInnerWidth();
    if (!document.lineWrap ||
        width <= .85 * (availWidth - document.lineSpacing)) {
      // direct layout, no wrapping
      applyScriptFont(denominator.fontLevel);
      axisHeight = exHeight;
      applyScriptFont(fontLevel);
    }
    else {
      // Wrapped layout
      wrapped = true;
      // The wrapper is built once and reused on later measures. Each child is wrapped in "(" and
      // ")", with "/" between the two rows, and each child's parent is set back to this box after
      // it is added.
      if (wrapper == null) {
        wrapper = new Row(parent);
        Row row;
        MathOperator operator;
        row = new Row(wrapper);
        wrapper.addChild(row);
        operator = new MathOperator(row);
        operator.appendText("(");
        row.addChild(operator);
        row.addChild(numerator);
        numerator.setParent(this);
        operator = new MathOperator(row);
        operator.appendText(")");
        row.addChild(operator);
        operator = new MathOperator(wrapper);
        operator.appendText("/");
        wrapper.addChild(operator);
        row = new Row(wrapper);
        wrapper.addChild(row);
        operator = new MathOperator(row);
        operator.appendText("(");
        row.addChild(operator);
        row.addChild(denominator);
        denominator.setParent(this);
        operator = new MathOperator(row);
        operator.appendText(")");
        row.addChild(operator);
      }

      // In the wrapped layout all metrics come from the wrapper, and the return skips the
      // glyph-based metrics, leaving ruleOffset and gap unchanged.
      wrapper.resetLayout();
      width = wrapper.getWidth();
      ascent = wrapper.getAscent();
      descent = wrapper.getDescent();
      height = ascent + descent;
      return;
    }

    // testHeight is 0.9 of the minus glyph's height: for a text font, the negated top of its
    // visual bounds (y is negative above the baseline), otherwise the glyph's ascent. For example,
    // a bounds top of -6 gives 5.4.
    GlyphInfo csy3 = CharBoxFactory.getGlyph('\u2212');
    csy3.setFont(font, document.getHost().getComponent());
    // A text minus (its symbol table is absent) carries the font's ascent; its ink top marks the axis.
    double testHeight = (0.9) * (csy3.isTextFont ? -font.createGlyphVector(
        new java.awt.font.FontRenderContext(null, false, false), "\u2212").getVisualBounds().getY() : csy3.getAscent());

    // Side by side, the ascent adds testHeight plus 0.15 axis above the numerator, and the descent
    // adds 1.2 axis less testHeight below the denominator. The gap is half the height, e.g. height
    // 40 gives gap 20. The width then becomes the child widths plus the gap, dropping the
    // stretched width computed above.
    if (displayStyle) {

      ascent = numerator.getAscent() + (int) (testHeight + (0.15 * axisHeight));

      descent = denominator.getDescent() +
          (int) ( (1.20 * axisHeight) - testHeight);
      height = ascent + descent;

      gap = (int) (0.5 * height);
      width = numerator.getWidth() + denominator.getWidth() + gap;
    }
    else {
      // Determine ascent

      ascent = numerator.getAscent() + (int) (testHeight + (0.35 * axisHeight) +
                                              (ruleThickness / 2));
      if ( (0.35 * axisHeight) - (ruleThickness / 2) < numerator.getDescent() + 2)
        ascent += (int) ( (numerator.getDescent() -
                           ( (0.35 * axisHeight)) + (ruleThickness / 2)) + 2);

      descent = denominator.getDescent() +
          (int) ( (1.40 * axisHeight) - testHeight);
      // The denominator's top is kept about a quarter axis below the rule. Example: testHeight
      // 5.4, axis 6, thickness 2 allow 2, so a denominator of height 12 with descent 6 raises the
      // descent to 10.
      if (denominator.getHeight() >
          descent + (int) (testHeight - (0.25 * axisHeight) - (ruleThickness / 2)))
        descent = denominator.getHeight() -
            (int) (testHeight - (0.25 * axisHeight) - (ruleThickness / 2));

      height = ascent + descent;
      // compute new offset

      ruleOffset = ascent -
          (int) (testHeight + (ruleThickness / 2) + .5);
    }
  }

  public void positionChildren() {
    MathBox numerator, denominator;
    numerator = childAt(0);
    denominator = childAt(1);

    if (wrapped) {
      wrapper.setXOffset(0);
      wrapper.setYOffset(0);
    }
    else if (displayStyle) {
      // Side by side, the numerator is top-aligned at x 0 and the denominator is bottom-aligned
      // just past the gap, which is where paint draws the slanted line.
      numerator.setXOffset(0);
      denominator.setXOffset(numerator.getWidth() + gap);
      numerator.setYOffset(yOffset);
      denominator.setYOffset(yOffset + height - denominator.getHeight());
    }
    else {
      // Example: width 50, child width 20, padding 2 put "left" at 2, "right" at 28 and anything
      // else at 15.
      if (numeratorAlign.equals("left")) {
        numerator.setXOffset(padding);
      }
      else if (numeratorAlign.equals("right")) {
        numerator.setXOffset(width - numerator.getWidth() - padding);
      }
      else { // centered and any other value
        numerator.setXOffset( (width - numerator.getWidth()) / 2);
      }

      if (denominatorAlign.equals("left")) {
        denominator.setXOffset(padding);
      }
      else if (denominatorAlign.equals("right")) {
        denominator.setXOffset(width - denominator.getWidth() - padding);
      }
      else { // centered and any other value
        denominator.setXOffset( (width - denominator.getWidth()) / 2);
      }
      numerator.setYOffset(yOffset);
      denominator.setYOffset(yOffset + height - denominator.getHeight());
    }
  }

  public void paint(Graphics g, int x, int y) {
    if (wrapped)
      wrapper.paint(g, x + xOffset, y + yOffset);
    else if (displayStyle) {
      int numeratorWidth;
      paintBackground(g, x, y);
      childAt(0).paint(g, x + xOffset, y + yOffset);
      childAt(1).paint(g, x + xOffset, y + yOffset);
      numeratorWidth = childAt(0).getWidth();
      // Selected boxes paint the line in the background colour. The line runs from the bottom of
      // the gap's left edge to its top right.
      if (selected)
        g.setColor(background);
      else
        g.setColor(foreground);
      g.drawLine(x + xOffset + document.horizontalShift + numeratorWidth,
                 y + yOffset + document.verticalShift +
                 height,
                 x + xOffset + document.horizontalShift + numeratorWidth +
                 gap,
                 y + yOffset + document.verticalShift);
      // larger sizes get a thicker line
      if (document.getFontSizeAt(fontLevel) > 18) {
        g.drawLine(x + xOffset + document.horizontalShift + numeratorWidth + 1,
                   y + yOffset + document.verticalShift +
                   height,
                   x + xOffset + document.horizontalShift + numeratorWidth +
                   gap + 1,
                   y + yOffset + document.verticalShift);
      }
      g.setColor(Color.black);
    }
    else {
      paintBackground(g, x, y);
      childAt(0).paint(g, x + xOffset, y + yOffset);
      childAt(1).paint(g, x + xOffset, y + yOffset);

      if (selected)
        g.setColor(background);
      else
        g.setColor(foreground);
      // The rule is inset by padding at both ends, with its top at ruleOffset and ruleThickness
      // pixels tall.
      g.fillRect(x + xOffset + document.horizontalShift + padding,
                 y + yOffset + document.verticalShift +
                 ruleOffset, width - 2 * padding, ruleThickness);
      g.setColor(Color.black);
    }

    lastX = x + xOffset;
    lastY = y + yOffset;
  }

  public boolean isDisplayStyle() {
    return displayStyle;
  }

  public void setDisplayStyle(boolean displayStyle) {
    this.displayStyle = displayStyle;
  }

  /**
   * Only the numerator's state is checked, so an embellished operator as denominator does not
   * make the fraction one.
   */
  public boolean isEmbellishedOperator() {
    MathBox numerator = childAt(0);
    // Without a numerator, the flag stored by an earlier call is returned unchanged.
    if (numerator != null)
      embellishedOperator = numerator.isEmbellishedOperator();
    return embellishedOperator;
  }

  public String getTypeName() {
    return "VelbeLix.schema.MFrac";
  }
}
