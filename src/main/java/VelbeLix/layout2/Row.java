package VelbeLix.layout2;

import java.awt.Color;
import java.awt.Graphics;
import VelbeLix.color.AtomUtil;
import VelbeLix.editor2.MathDocument;

/**
 * Horizontal container of one or more symbols.
 */
public class Row extends ArgumentNode {

  /**
   * Maximum ascent at top level, for use in ensuring
   * the height remains the same during editing,
   * as long as the math expression uses the same fonts
   * (where it needs this kind of care, anyway).
   */
  private int maxAscent = 0;

  /**
   * Maximum descent at top level, for use in ensuring
   * the height remains the same during editing,
   * as long as the math expression uses the same fonts
   * (where it needs this kind of care, anyway).
   */
  private int maxDescent = 0;

  public Row() {
    serial = 68;
    state = 3;
  }

  public Row(MathBox parent) {
       super(parent);
       serial = 68;
       state = 3;
  }

  public Row(MathDocument doc) {
       super(doc);
       serial = 68;
       state = 3;
  }

  public void paint(Graphics g, int x, int y) {
       super.paint(g, x, y);
       int dOffsetX = document.horizontalShift;
       int dOffsetY = document.verticalShift;
       if (styleInfo != null && getChildCount() > 1) {
	  int size = getChildCount();
	  // A row of exactly "(", something, ")" gets no outline.
	  if (size == 3) {
	    if (childAt(0) instanceof MathOperator &&
	      "(".equals(childAt(0).text) &&
	      childAt(2) instanceof MathOperator &&
	     ")".equals(childAt(2).text)) {
	      return;
	    }
	  }
	  if (document.lineBreaks.size() > 0) {
	    boolean invisible = false;
	    int xPos;
	    // The outline is skipped when any break position falls inside this row's horizontal span,
	    // because a wrapped row would be drawn in the wrong place.
	    for (int k=0; k < document.lineBreaks.size(); k++) {
              xPos = Math.abs((((Integer) document.lineBreaks.elementAt(k)).intValue()));
	      if (lastX < xPos) {
	        if ((lastX+width) >= xPos) {
	          invisible = true;
	          break;
	        }
	      }
	    }
	    if (invisible) { return; }
	  }
          g.setColor(Color.lightGray.darker());
          g.drawRect(lastX+dOffsetX,lastY+dOffsetY,width-1,height-1);
       }
  }

  /**
   * Place children left to right on a common baseline.
   */
  public void positionChildren() {
    int childLeft = 0;

    int offsetY = 0;
        int limit = children.size();
    MathBox child;
    applyScriptFont(fontLevel);
    int xWidth = fontMetrics.charWidth('x');
    // xWidth and width2 are computed here but not used in the placement below.
    int width2 = 2*xWidth;
    for (int i = 0; i < limit; i++) {
      child = childAt(i);
      child.setXOffset(childLeft);
      // Every child's baseline is aligned to the row's ascent.
      child.setYOffset(ascent-child.getAscent() + offsetY);
      childLeft += child.getWidth();
    }
  }

  public void measure() {
      // cache result of foreground color inheritance
      foreground = getColor((short) 4);
      background = getColor((short) 17);
      int limit = children.size();
      maxAscent = 0;
      // With children present, the descent maximums start very negative so the first child's
      // values always win, even when they are negative.
      maxDescent = (limit > 0)? -10000: 0;
      if (limit > 0) {
          descent = -10000;
      }
      MathBox child;
      for (int i = 0; i < limit; i++) {
          child = childAt(i);
          child.fontLevel = fontLevel;
          child.resetLayout();
          MathBox prominent = child;
          if (child.isEmbellishedOperator()) {
              // For embellished operators, the core's extents feed maxAscent and
              // maxDescent, while the raw child still sets ascent and descent.
              prominent = AtomUtil.findActiveLeaf(child);
          }
          if (maxAscent < prominent.getAscent()) {
              maxAscent = prominent.getAscent();
          }
          if (maxDescent < prominent.getDescent()) {
              maxDescent = prominent.getDescent();
          }
          if (ascent < child.getAscent()) {
              ascent = child.getAscent();
          }
          if (descent < child.getDescent()) {
              descent = child.getDescent();
          }
          width += child.getWidth();
      }
      if(styleInfo != null) {
	  // Adds one pixel so the style outline drawn in paint fits inside the box.
	  descent += 1;
	  width += 1;
      }
      height = ascent + descent;
      spaceLike = AtomUtil.analyzeChildren(this)[0];
      // Keeps the height steady during editing by using the maximum extents at top level.
      stretchVertically(maxAscent, maxDescent);
      switch (limit) {
          case 0:
              simple = true;
              break;
          case 1:
              child = childAt(0);
              italic = child.isItalic();
              simple = child.isSimple();
              break;
          default:
              simple = false;
      }
  }

  public boolean isEmbellishedOperator() {
      embellishedOperator = AtomUtil.analyzeChildren(this)[1];
      return embellishedOperator;
  }

    /**
     Provides the xml element for the row class.
     
     @return class name which corresponds to mathml row element
     */
     public String getTypeName() {
	        return "VelbeLix.schema.MRow";
	    }
}
