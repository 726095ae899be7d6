package VelbeLix.layout2;

import java.awt.Graphics;
import VelbeLix.color.AtomUtil;
import VelbeLix.editor2.MathDocument;

public class Phantom extends MathBox {

  int offsetX = 0;
  int offsetY = 0;
  int mWidth = 0;
  boolean plain = true;

  /**
   * Create a new phantom object.
   */
  public Phantom(MathBox parent) {
    super(parent);
    serial = 68;
  }

  public Phantom() {
       serial = 68;
  }

  public Phantom(MathDocument doc) {
       super(doc);
       serial = 68;
  }

  /**
   * Phantoms ignore the sizes of their children
   * and are given sizes specified explicitly,
   * or have empty layout if no sizes are specified.
   */
  public void measure() {
    width = 0;
    ascent = 0;
    // Width, ascent and descent start at zero so a phantom with no size attributes has an empty
    // box regardless of its children.
    descent = 0;
    applyScriptFont(fontLevel);
    mWidth = fontMetrics.charWidth('M');
    simple = false;
    // Children are still measured so they have sizes for positionChildren, even though those sizes
    // never feed this box.
    super.measure();
    spaceLike = AtomUtil.analyzeChildren(this)[0];
    String w;
    String h;
    double w1 = 0;
    double h1 = 0;
    double d = 0;
    w = getFormattedAttribute((short) 14);
    if (! "".equals(w)) {
      try {
      // Width is given in units of the letter M; a value of "2" at an M width of 10 pixels gives
      // width 20. A value that does not parse leaves width at zero.
      width = (int) (mWidth * Double.valueOf(w).doubleValue());
      }
      catch (NumberFormatException nfe) {}
    }
    h = getFormattedAttribute((short) 15);
    if (! "".equals(h)) {
      try {
      // Ascent is given in units of exHeight; "1.5" at an exHeight of 8 gives ascent 12.
      ascent = (int) (exHeight * Double.valueOf(h).doubleValue());
      }
      catch (NumberFormatException nfe) {}
    }
    if (! "".equals(getFormattedAttribute((short) 16))) {
      try {
      descent = (int) (exHeight * Double.valueOf(getFormattedAttribute((short) 16)).doubleValue());
      }
      catch (NumberFormatException nfe) {}
    }
    height = ascent + descent;
    String s2 = getFormattedAttribute((short) 48);
    // Only a single-character attribute value switches to anchored mode; any other value keeps the
    // phantom plain.
    if ((s2 != null) && (s2.length() == 1)) {
      plain = false;
      offsetY = ascent;
      switch (s2.charAt(0)) {
        case 'l':
          // Children are shifted left by the full width, so they end at this box's origin while
          // taking no horizontal space.
          offsetX = -width;
          width = 0;
          break;
        case 'r':
          width = 0;
          break;
        case 'd':
          ascent = 0;
          descent = 0;
          height = 0;
          break;
        case 'u':
          // Children sit above the baseline by the descent, with the box itself reduced to zero
          // height.
          offsetY = -descent;
          ascent = 0;
          descent = 0;
          height = 0;
          break;
        default:
        }
    }
  }

  public void positionChildren() {
    // Children are laid out left to right from offsetX, on a baseline offsetY below the top.
    int childLeft = offsetX;

    int limit = children.size();
    MathBox child;
    for (int i = 0; i < limit; i++) {
      child = childAt(i);
      child.setXOffset(childLeft);
      child.setYOffset(offsetY - child.getAscent());
      childLeft += child.getWidth();
    }
  }
  
  /**
   * Paint a phantom to the screen.  Phantoms aren't visible,
   * but while wrapping their background is painted across lines.
   */
  public void paint(Graphics g, int x, int y) {
      // A non-plain phantom paints through the parent class; a plain one only paints its
      // background when wrapping.
      if (! plain){
          super.paint(g, x, y);
      }
      else if (document.lineWrap) {
	// PAINT BACKGROUND OF WORD, IF ANY
	paintBackground(g,x,y);	  
	// UPDATE WORD POSITION
	int xRef = x + xOffset + document.horizontalShift;
      	int rightEdge = document.getInnerWidth() - highlight;
      	// IS WORD CLOSE TO RIGHT EDGE?
      	if (xRef + width > rightEdge){
      	  // YES...PAINT WORD ONTO NEXT LINE(S)
      	  int wrapCount = (xRef + width) / rightEdge;
      	  int overlapX = xRef + width - (wrapCount * rightEdge);
      	  // record the break position of each wrapped line
      	  int xWrap = rightEdge - document.horizontalShift;
      	  Integer temp = new Integer(xWrap);
 	  document.lineBreaks.addElement(temp);
      	  // Each full middle line gets its own break position and background strip, stepping down
      	  // one line height plus 5 pixels.
      	  for (int j=1; j < wrapCount; j++){
      	    temp = new Integer(xWrap + j*(rightEdge - document.lineSpacing));
 	    document.lineBreaks.addElement(temp);
      	    int xCoord = document.lineSpacing;
      	    int availWidth = width - (rightEdge - xRef) - ((j-1) * (rightEdge - document.lineSpacing));
            // PAINT FOR EACH NEW NON-ZERO LINE w/indentation 
      	    fillRectWithColor(g,xCoord,y + yOffset + document.verticalShift + 
      	    	j*(5+document.root.getHeight()) ,availWidth,height); 
      	  }
      	  // Shifts later drawing so the next box starts right after the overlap on the last
      	  // wrapped line.
      	  document.horizontalShift = document.lineSpacing - xRef - (width - overlapX);
      	  document.verticalShift += wrapCount * (5+document.root.getHeight());
  	  // paint LAST WRAP-LINE
      	  fillRectWithColor(g,document.lineSpacing,y + yOffset + document.verticalShift,overlapX,height); 
      	}
      }
    // Records the screen position that Row.paint compares against the break positions.
    lastX = x + xOffset;
    lastY = y + yOffset;
  }

  /**
   * Recompute the embellished-operator flag from the flags of this phantom's children.
   */
  public boolean isEmbellishedOperator() {
    embellishedOperator = AtomUtil.analyzeChildren(this)[1];
    return embellishedOperator;
  }

     /**
      * Provides the xml element for the phantom class.
      *
      * @return class name which corresponds to mathml phantom element
      */    
    public String getTypeName() {
        return "VelbeLix.schema.MPhantom";
    }

}
