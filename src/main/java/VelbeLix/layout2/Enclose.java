package VelbeLix.layout2;

import java.awt.Graphics;
import VelbeLix.color.MathWriter;
import VelbeLix.editor2.MathDocument;

/**
 * Enclosure drawn around a single operand.
 */
public final class Enclose extends MathBox {

  /**
   * Indicates a plain enclosure, with round corners,
   * which looks like a ")"
   */
  private static final int STYLE_PLAIN = 1;

  /**
   * Indicates an actuarial enclosure which looks like a "]".
   */
  private static final int STYLE_ACTUARIAL = 2;

  /**
   * Indicates an enclosure which appears like the radical,
   * but without the gradual sloped left side.
   */
  private static final int STYLE_RADICAL = 3;

  /**
   * Number of grid units per width of the letter M.
   */
  private static final int CHAR_UNITS = 60;

  /**
   * Width of the symbol, in grid units.
   */
  private static final int WIDTH = 30;

  /**
   * Padding added on each side of the enclosure.
   */
  private static final int PADDING = 2;

  /**
   * Element type code.
   */
  private static final int TYPE_ENCLOSE = 4;

  /**
   * Style code.
   */
  private int style;

  /**
   * Added white space between the enclose symbol and its operand.
   */
  private int gap;

  /**
   * Font size.
   */
  private int size;

  /**
   * Width taken by the plain or radical symbol.
   */
  private int radicalWidth = 0;

  /**
   * Extra space added for the actuarial symbol.
   */
  private int actuarialPad = 0;


  /**
   * Reference to the operand, which is also stored as a child node.
   */
  private MathBox body = null;

  /**
   * Create an empty enclosure for editing.
   */
  public Enclose(MathBox parent) {
    super(parent);
    serial = TYPE_ENCLOSE;
  }

  /**
   * Create an empty enclosure for editing.
   */
  public Enclose() {
       serial = TYPE_ENCLOSE;
  }

  /**
   * Create an enclosure for the given document.
   */
  public Enclose(MathDocument doc) {
       super(doc);
       serial = TYPE_ENCLOSE;
  }

    public void measure() {
    // ensure the operand is a single MathBox
    if (children.size() == 1) {
      body = childAt(0);
    }
    else {
      body = new Row(this);
      while (children.size() > 0) {
        body.addChild(removeChildAt(0));
      }
      addChild(body);
    }

    // cache result of foreground color inheritance
    foreground = getColor((short) 4);
    background = getColor((short) 17);

    body.fontLevel = fontLevel;
    body.resetLayout();

    applyScriptFont(fontLevel);
    size = font.getSize();
    parseStyle();
    // parseStyle must run first, since padding depends on the chosen style.
    computePadding();

    gap = (int) (0.5 * exHeight);
    // With M width 60 and the plain style, radicalWidth is 30; plus gap, body width and 2 pixels
    // of padding on each side.
    width = radicalWidth + gap + body.getWidth() + actuarialPad + (2 * PADDING);
    ascent = (int) (body.getAscent() + (0.15 * exHeight));
    descent = (int) (body.getDescent() + (0.20 * exHeight));
    height = ascent + descent;
  }

  /**
   * Position the only child
   * at an offset from the left edge
   * that is determined by the space taken by the symbol,
   * and at a y-offset below the top of the enclosure.
   */
  public void positionChildren() {
    body = childAt(0);
    // When the body nearly fills the ascent, it is pushed 2 pixels further down to clear the top
    // bar.
    if ((ascent - body.getAscent()) <= 1) {
      body.setYOffset((ascent - body.getAscent()) + 2);
    }
    else {
      body.setYOffset(ascent - body.getAscent());
    }
    // Right-aligns the body, leaving one fifth of the gap on the right.
    body.setXOffset(width - body.getWidth() - (gap / 5));
  }

  /**
   * Paint the operand, then the enclosure symbol
   * based on the value of the style.
   */
  public void paint(Graphics g, int x, int y) {
    int xRef = x + xOffset + document.horizontalShift;
    int yRef = y + yOffset + document.verticalShift;
    super.paint(g, x, y);
    if (selected) {
      g.setColor(background);
    }
    else {
      g.setColor(foreground);
    }
    switch (style) {
      case STYLE_PLAIN:
        // The arc's box starts radicalWidth left of the reference x and a full height above it, so
        // its lower-right quarter curves down the left side.
        drawArcs(g, xRef + 2 - radicalWidth, yRef - height, size);
        break;
      case STYLE_ACTUARIAL:
        // The actuarial side is drawn on the right, inside the reserved actuarialPad.
        drawActuarial(g, xRef + width - actuarialPad + 1, yRef, size);
        break;
      case STYLE_RADICAL:
        drawRadical(g, xRef + 2, yRef, size);
        break;
      default:
    }

    // draw the horizontal bar of the enclosure
    g.drawLine(xRef + 2 + radicalWidth, yRef, xRef + width - actuarialPad, yRef);
    // thicken the bar at larger sizes
    if (size > 18) {
             // The second bar line reaches the full width, including the actuarial padding.
             g.drawLine(xRef + 2 + radicalWidth, yRef + 1, xRef + width, yRef + 1);
    }
    lastX = x + xOffset;
    lastY = y + yOffset;
  }

    public void writeXmlImpl(
    String indent, MathWriter writer, boolean optRecord,
    boolean useNS, String prefix, boolean mathmlMode, int precision) {
    // An unselected box in record mode writes its children without its own tag.
    if (optRecord && (! selected)) {
      // write only the children, without this element
      for (int i=0; i < children.size(); i++) {
        childAt(i).writeXmlImpl(indent, writer, optRecord, useNS, prefix, mathmlMode, precision);
      }
    }
    else if (mathmlMode && (core != null)) {
      // delegate to the core node
      core.writeXmlImpl(indent, writer, optRecord, useNS, prefix, mathmlMode, precision);
    }
    else if (children.size() == 0) {
      writer.writeLine(indent + buildOpenTag(false, prefix) + "</" + qualifyName(prefix) + ">");
    }
    else {
      writer.writeLine(indent + buildOpenTag(false, prefix));
      String extraIndent = indent + "  ";
      // Only the single child is written, which measure wraps into one Row.
      childAt(0).writeXmlImpl(
        extraIndent, writer, optRecord, useNS, prefix, mathmlMode, precision);
      writer.writeLine(indent + "</" + qualifyName(prefix) + ">");
    }
  }

  /**
   * Based on the style attribute, set the parsed value to one of the three
   * enclose styles: actuarial, radical, or plain otherwise.
   */
  private void parseStyle() {
    String styleValue = getFormattedAttribute((short) 76);
    // An unknown or empty style value falls back to plain.
    if (styleValue.equals("actuarial")) {
      style = STYLE_ACTUARIAL;
    }
    else if (styleValue.equals("radical")) {
      style = STYLE_RADICAL;
    }
    else {
      style = STYLE_PLAIN;
    }
  }

  /**
   * Adjust padding depending on font size.
   */
  private void computePadding() {
      int mWidth = fontMetrics.charWidth('M');
    // For example, an M width of 12 gives ratio 0.2 and radicalWidth round(0.2 × 30) = 6.
    double ratio = mWidth / (double) CHAR_UNITS;
    radicalWidth = 0;
    actuarialPad = 0;
    switch (style) {
      case STYLE_RADICAL: // fall thru
      case STYLE_PLAIN:
        radicalWidth = (int) Math.round(ratio * WIDTH);
        break;
      case STYLE_ACTUARIAL:
        actuarialPad = PADDING;
        break;
      default:
    }
  }

  /**
   * Draw the radical symbol at the
   * given x, y position, and given font size.
   */
  private void drawRadical(Graphics g, int x, int y, int fontSize) {
    // derived from example polygon
    int xLeft = x + (int)(radicalWidth * .1);
    int xMid = x + (int)(radicalWidth * .4);
    // Bias is 0 up to size 12, 1 up to size 24 and 2 above, so the lower stroke thickens with the
    // font.
    int bias = (fontSize <= 24)? ((fontSize <= 12)? 0: 1): 2;
    int[] xp = {
      xMid, xLeft + bias, xLeft,
      xMid - bias, xMid};
    int[] yp = {
      y + height, (int)(y + height/2.0), (int)(y + height/2.0),
      y + height, y + height};

    // draw primary line plus relief poly from lower left to half way up
    g.drawLine(x + radicalWidth, y, xMid, y + height);
    g.drawPolygon(xp, yp, 5);
    g.fillPolygon(xp, yp, 5);
    g.drawLine(xLeft, (int)(y + height/2.0), x, (int)(y + height/2.0 + 2));
  }

  /**
   * Draw arc curves (a, b, c, d) for the round edge
   * of the plain enclosure.
   */
  private void drawArcs(Graphics g, int x, int y, int fontSize) {
    if (fontSize <= 18) {
      // Draws an 80-degree clockwise sweep from the right of the ellipse; larger fonts add a
      // second, offset arc for thickness.
      g.drawArc(x, y, 2 * radicalWidth, 2 * height, 0, -80); // a
    }
    else if (fontSize <= 30) {
      g.drawArc(x, y, 2 * radicalWidth, 2 * height, 0, -80); // a
      g.drawArc(x + 1, y, 2 * radicalWidth, 2 * height, 0, -80); // b
    }
    else {
      g.drawArc(x - 1, y + 1, 2 * radicalWidth, 2 * height, 0, -80); // c
      g.drawArc(x, y + 1, 2 * radicalWidth, 2 * height, 0, -80); // d
    }
  }

  /**
   * Draw the actuarial symbol at the given position and size.
   */
  private void drawActuarial(Graphics g, int x, int y, int fontSize) {
    int hOffset = 4; // based on example rectangle

    // a short horizontal stroke, then the vertical side
    g.drawLine(x, y, x + hOffset - 1, y);
    g.drawLine(x + hOffset, y, x + hOffset, y + height);
    // for larger sizes, draw second line
    if (fontSize > 18) {
      g.drawLine(x, y + 1, x + hOffset - 1, y + 1);
      g.drawLine(x + hOffset + 1, y, x + hOffset + 1, y + height);
    }
  }
  
   /**
   * Return the classname to use in xml mapping.
   */
     public String getTypeName() {
    	  return "VelbeLix.schema.MEnclose";
    } 
}
