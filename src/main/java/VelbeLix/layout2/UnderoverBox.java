/*
 * Lays out a base with one script below and one above through the shared scripts layout.
 * prepareChildren sets the scripts' font levels, finishLayout stretches operator leaves to
 * matching widths and spaces the scripts, and stretchVertically redoes that spacing after
 * stretching an embellished base. With line wrapping on and a wide result, measure may rebuild the
 * construct as a superscript whose base is a subscript. positionChildren and paint follow
 * whichever layout measure chose.
 */
package VelbeLix.layout2;

import java.awt.Graphics;
import VelbeLix.color.AtomUtil;
import VelbeLix.editor2.MathDocument;

public class UnderoverBox extends ScriptsLayout {

  /**
   * A script flagged here keeps the base font level and gets a tighter separation in finishLayout
   * and stretchVertically.
   */
  boolean hasLowerLimit = false;
  boolean hasUpperLimit = false;

  public UnderoverBox(MathBox parent) {
    super(parent);
    serial = 8;
  }

  public UnderoverBox() {
    serial = 8;
  }

  public UnderoverBox(MathDocument doc) {
    super(doc);
    serial = 8;
  }

  public void measure() {
    wrapped = false;
    super.measure();
    int mWidth = fontMetrics.charWidth('M');
    // Nothing changes unless wrapping is on and the width exceeds six M widths, e.g. above 60 with
    // M at 10.
    if (!document.lineWrap || width <= 6 * mWidth) {
      return;
    }
    simple = false;
    MathBox base = childAt(0);
    MathBox subscript = childAt(1);
    MathBox superscript = childAt(2);
    // A script at most one M wide keeps the normal layout, as does a width that fits the inner
    // width less two line spacings (with simple set true).
    if (subscript.getWidth() <= mWidth || superscript.getWidth() <= mWidth) {
      return;
    }
    if (width < document.getInnerWidth() - 2 * document.lineSpacing) {
      simple = true;
      return;
    }
    wrapped = true;
    // Built once as a SupBox holding a Sub of base and subscript, followed by the superscript.
    // SupBox.measure then inserts its empty middle box, and the three boxes' parents are set back
    // to this box.
    if (wrapper == null) {
      wrapper = new SupBox(parent);
      MathBox unders = new Sub(wrapper);
      wrapper.addChild(unders);
      unders.addChild(base);
      base.setParent(this);
      unders.addChild(subscript);
      subscript.setParent(this);
      wrapper.addChild(superscript);
      superscript.setParent(this);
    }
    wrapper.resetLayout();
    width = wrapper.getWidth();
    ascent = wrapper.getAscent();
    descent = wrapper.getDescent();
    height = ascent + descent;
  }

  public void prepareChildren() {
    /** The accent attributes decide whether a script keeps the base font level */
    String limit = getFormattedAttribute((short) 28);
    // An explicit "true" or "false" on this element decides; any other value defers to the
    // script's active leaf.
    if ("true".equals(limit) || "false".equals(limit))
      hasLowerLimit = "true".equals(limit);
    else {
      MathBox under = AtomUtil.findActiveLeaf(childAt(2));
      if (under != null) {
        hasLowerLimit = "true".equals(under.getFormattedAttribute((short) 28));
      }
      else
        hasLowerLimit = false;
    }
    limit = getFormattedAttribute((short) 27);
    if ("true".equals(limit) || "false".equals(limit))
      hasUpperLimit = "true".equals(limit);
    else {
      MathBox under = AtomUtil.findActiveLeaf(childAt(1));
      if (under != null) {
        hasUpperLimit = "true".equals(under.getFormattedAttribute((short) 28));
      }
      else
        hasUpperLimit = false;
    }
    // Flagged scripts stay at the base's level, the others go one level smaller.
    base.fontLevel = fontLevel;
    if (hasLowerLimit)
      subscript.fontLevel = fontLevel;
    else
      subscript.fontLevel = fontLevel + 1;
    if (hasUpperLimit)
      superscript.fontLevel = fontLevel;
    else
      superscript.fontLevel = fontLevel + 1;
  }

  public void finishLayout() {
    MathBox cBox = null;

    cBox = AtomUtil.findActiveLeaf(subscript);
    if (cBox != null && cBox instanceof MathOperator) {
      int subWidth = base.getWidth();
      // Example: base width 40, height 20, skewOffset 0.1 stretch the lower operator to 40 - 8 =
      // 32. suppressReset is set before the script's resetLayout.
      if (skewOffset != 0.0)
        subWidth = (int) (subWidth - (4 *skewOffset * base.getHeight()));
      ( (MathOperator) cBox).stretchHorizontally(subWidth);
      ( (MathOperator) cBox).suppressReset = true;
      subscript.resetLayout();
    }

    cBox = AtomUtil.findActiveLeaf(superscript);
    if (cBox != null && cBox instanceof MathOperator) {
      ( (MathOperator) cBox).stretchHorizontally(base.getWidth());
      ( (MathOperator) cBox).suppressReset = true;
      superscript.resetLayout();
    }

    cBox = AtomUtil.findActiveLeaf(base);
    if (cBox != null && cBox instanceof MathOperator) {
      int refWidth = superscript.getWidth();
      // The base operator stretches to the wider script. Arrow characters take 1.4 times that,
      // e.g. 30 becomes 42.
      refWidth = refWidth <= subscript.getWidth() ? subscript.getWidth() :
          superscript.getWidth();
      if (cBox.text.length() == 1) {
        char theChar = cBox.text.charAt(0);
        // arrow bases reach further than the scripts
        if (theChar == '\ue190'
            || theChar == '\ue192'
            || theChar == '\ue194'
            || theChar == '\u2190'
            || theChar == '\u2192'
            || theChar == '\u2194'
            || theChar == '\u21c0')
          refWidth = (int)(1.4 * refWidth);
      }
      ( (MathOperator) cBox).stretchHorizontally(refWidth);
      ( (MathOperator) cBox).suppressReset = true;
      base.resetLayout();
      // baseHeight receives the base's width, less leftPad and rightPad when the base itself is an
      // operator, plus 0.2 ex when skewed.
      baseHeight = base.getWidth();
      if (base instanceof MathOperator)
        baseHeight = baseHeight - leftPad - rightPad;
      if (skewOffset != 0.0) {
        baseHeight += (int) (.2 * exHeight);
      }

    }

    if (limitsAbove)
      computeHorizontal();
    else {
      int lowerScriptSep = 0;
      int upperScriptSep = 0;

      /** Lower script metrics */
      if (hasLowerLimit || subscript.getHeight() == 0)
        lowerScriptSep = (int) (.07 * exHeight);
      else
        lowerScriptSep = (int) (.25 * exHeight);
      if (lowerScriptSep < 1)
        lowerScriptSep = 1;
      /** Upper script metrics: if the superscript is not tall enough,
       * it is raised by the missing amount.
       */
      if (!hasUpperLimit && superscript.getHeight() != 0)
        upperScriptSep = (int) (.25 * exHeight)
            + (superscript.getHeight() >= 0.6 * exHeight ? 0 :
               (int) (0.9 * exHeight - superscript.getHeight()));
      else
        upperScriptSep = (int) (.10 * exHeight);
      if (upperScriptSep < 2)
        upperScriptSep = 2;
      computeMetrics(upperScriptSep, lowerScriptSep);
    }
  }

  public void positionChildren() {
    if (wrapped) {
      wrapper.setYOffset(0);
      wrapper.setXOffset(0);
    }
    else if (limitsAbove) {
      placeSide();
    }
    else {
      placeAligned();
    }
  }

  public boolean stretchVertically(int desiredAscent, int desiredDescent) {
    // Only an embellished base stretches, and only when this box is short of the request. The
    // spacing is recomputed regardless, here with zero separation for limits or empty scripts. The
    // result reports only the base's change.
    if (wrapped)
      return wrapper.stretchVertically(desiredAscent, desiredDescent);
    MathBox base = childAt(0);
    boolean sizeChanged = false;
    if (base.isEmbellishedOperator()) {
      if ( (ascent < desiredAscent) || (descent < desiredDescent)) {
        sizeChanged |= base.stretchVertically(desiredAscent, desiredDescent);
      }
      if (limitsAbove) {
        computeHorizontal();
        placeSide();
      }
      else {
        int lowerScriptSep = 0;
        int upperScriptSep = 0;
        if (hasLowerLimit || subscript.getHeight() == 0)
          lowerScriptSep = 0;
        else
          lowerScriptSep = (int) (.25 * exHeight);
        if (hasUpperLimit || superscript.getHeight() == 0)
          upperScriptSep = 0;
        else
          upperScriptSep = (int) (.25 * exHeight);
        computeMetrics(upperScriptSep, lowerScriptSep);
        placeAligned();
      }
    }

    return sizeChanged;
  }

  public String getTypeName() {
    return "VelbeLix.schema.MUnderover";
  }

  public void paint(Graphics g, int x, int y) {
    // The background is painted before either layout, so the wrapped form gets it too.
    paintBackground(g, x, y);
    if (wrapped)
      wrapper.paint(g, x + xOffset, y + yOffset);
    else
      super.paint(g, x, y);
    lastX = x + xOffset;
    lastY = y + yOffset;
  }
}
