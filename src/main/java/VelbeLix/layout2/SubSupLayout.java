/*
 * Lays out a base with a subscript and a superscript on the same side, using the ScriptsLayout
 * placement methods. With line wrapping on, measure may mark the box not simple, or switch it to a
 * wrapper built once as (base_sub)^sup. After that switch, positioning, stretching and painting
 * all go through the wrapper. Otherwise, when the box crosses the right inner edge, paint fills
 * continuation rows and then either records a break before a simple base or widens the base
 * highlight.
 */
package VelbeLix.layout2;

import VelbeLix.editor2.MathDocument;
import java.awt.Graphics;

public class SubSupLayout extends ScriptsLayout
{
  public SubSupLayout(MathBox parent){super(parent);serial = 8;}
  public SubSupLayout(){serial = 8;}
  public SubSupLayout(MathDocument doc){super(doc);serial = 8;}
  
  /**
   * The base keeps the box's font level and both scripts go one level smaller.
   */
  public void prepareChildren()
  {
    base.fontLevel = fontLevel;
    superscript.fontLevel = fontLevel+1;
    subscript.fontLevel = fontLevel+1;
  }
  
  public void measure()
  {
    // Reset on each pass so a box that now fits goes back to side placement.
    wrapped = false;
    
    super.measure();
    if (document.lineWrap &&
	width > 3*fontMetrics.charWidth('M'))
      {
	MathBox base = childAt(0);
	MathBox sub = childAt(1);
	MathBox sup = childAt(2);
	// Any non-simple child marks the box not simple. The else below pairs with the inner width
	// test, so it runs only when both scripts are wider than one 'M'.
	if (!base.isSimple() || !sub.isSimple() || !sup.isSimple())
	  {
	    simple = false;
	    // Check size
	    int w = fontMetrics.charWidth('M'); // Get the width
	    // When both scripts exceed one 'M', a box narrower than 90% of the inner width less line
	    // spacing becomes simple again; a wider one is wrapped.
	    if (sub.getWidth() > w && sup.getWidth() > w)
	      if (width < 0.9*(document.getInnerWidth()-document.lineSpacing))
		simple = true;
	      else 
		{
		  wrapped = true;
		  if (wrapper == null)
		    {
		      wrapper = new SupBox(parent);
		      MathBox w0 = new Sub(wrapper);
		      wrapper.addChild(w0);
		      w0.addChild(base);
		      w0.addChild(sub);
		      wrapper.addChild(sup);
		    }
		  wrapper.resetLayout();
		  // Owner completely changed
		  base.setParent(this);
		  sub.setParent(this);
		  sup.setParent(this);
		  width = wrapper.getWidth();
		  ascent = wrapper.getAscent();
		  descent = wrapper.getDescent();
		  height = ascent + descent;
		}
	  }
      }
  }
  
  public void finishLayout()
  {
    computeHorizontal();
  }
  
  public void positionChildren()
  {
    if(wrapped)
      {
	wrapper.setYOffset(0);
	wrapper.setXOffset(0);
      }
    else
      placeSide();
  }
  
  public boolean stretchVertically(int x, int y)
  {
    // A wrapped box passes stretching to its wrapper. Otherwise only an embellished-operator base
    // stretches, after which the horizontal metrics and side placement are recomputed.
    if (wrapped)
      return wrapper.stretchVertically(x,y);
    boolean result = false;
    MathBox base = childAt(0);
    if (base.isEmbellishedOperator())
      {
	result = base.stretchVertically(x,y);
	computeHorizontal();
	placeSide();
      }
    return result;
  }
  
  public String getTypeName()
  {
    return "VelbeLix.schema.MSubsup";
  }
  
  public void paint(Graphics g, int ox, int oy)
  {
    this.paintBackground(g,ox,oy);
    if(wrapped)
      {
	wrapper.paint(g, ox + xOffset,oy + yOffset);
      }
    else
      if(document.lineWrap)
	{
	  int x = ox + xOffset + document.horizontalShift, rLen = 0;
	  int pW =document.getInnerWidth();
	  int noOfLineBreak=0;
	  boolean breaked=false;         
	  int y = oy + yOffset+document.verticalShift;
	  // Fills one background row per continuation line; each row sits 5 pixels plus the root
	  // height lower and absorbs pW minus lineSpacing of overflow. Example with pW 500,
	  // lineSpacing 20 and a right edge at 1000: the overflow of 500 leaves 20 after one row and
	  // -460 after two, so two rows are filled.
	  if(pW<x+width)
	    {
	      int tmpLen = x+width - pW;
	      while(tmpLen>0)
		{
		  y+=5+document.root.getHeight();
		  this.fillRectWithColor(g,document.lineSpacing,y,pW,this.height);
		  tmpLen -=pW-document.lineSpacing;
		  breaked=true;
		}
	    }
	  MathBox base = childAt(0);
	  MathBox sub = childAt(1);
	  MathBox sup = childAt(2);
	  int w = fontMetrics.charWidth('M');
	  boolean changeHighlight=false;
	  // Acts when the base's right end is within one 'M' of the edge, or a simple script straddles
	  // the edge, and the whole box runs past the edge.
	  if(Math.abs(pW-(x+base.getXOffset()+base.getWidth()+highlight))<w || 
	     (0<pW-(x+sup.getXOffset()+highlight) && 
	      pW-(x+sup.getXOffset()+highlight)<sup.getWidth() && sup.isSimple()) || 
	     (0<pW-(x+sub.getXOffset()+highlight) &&
	      pW-(x+sub.getXOffset()+highlight)<sub.getWidth() && sub.isSimple()) )
	    {
	      if(x+width+highlight>pW)
		{
		  // A simple base moves to a new line with a recorded break. Otherwise the base highlight
		  // is widened to reach 2 pixels past the edge, or one 'M' further when no simple script
		  // straddles it.
		  if(base.isSimple())
		    {
		      document.horizontalShift = document.lineSpacing - (ox + xOffset  + base.getXOffset());
		      document.verticalShift +=5+document.root.getHeight();
		      Integer lastX=new Integer(ox + xOffset  + base.getXOffset());
		      document.lineBreaks.addElement(lastX);
		    }
		  else
		    {
		      if(pW-(x+base.getXOffset()+base.getWidth()+highlight)+2>0 &&
			 ((pW-(x+sup.getXOffset()+highlight)< sup.getWidth() && sup.isSimple()) ||
			  (pW-(x+sub.getXOffset()+highlight)< sub.getWidth() && sub.isSimple())))
			{
			  int offset=pW-(x+base.getXOffset()+base.getWidth())-highlight+2;
			  base.setHighlight(highlight+offset);
			  changeHighlight=true;
			}
		      else
			{
			  int offset=pW-(x+base.getXOffset()+base.getWidth())-highlight+w+2;
			  base.setHighlight(highlight+offset);
			  changeHighlight=true;
			}
		    }
		}
	    }
	  // Whether any line broke decides whether the rest of the row to the right of this box is
	  // filled.
	  boolean breakedByChild = paintChildRange(g,ox,oy,0,children.size(),y);
	  breaked |=breakedByChild;
	  if(breaked)
	    {   
	      this.fillSpanRect(g,ox + xOffset  + document.horizontalShift +width , oy + yOffset +document.verticalShift,document.getSize().width,this.height);
	    }
	  // The base highlight is reset to 0.
	  if(changeHighlight) base.setHighlight(0);
	}
      else
	{
	  for(int i = 0; i < children.size(); i++)
	    {
	      MathBox current = childAt(i);
	      current.paint(g, ox + xOffset,oy + yOffset);
	    }
	}
    lastX = ox + xOffset;
    lastY = oy + yOffset;
  }
}
