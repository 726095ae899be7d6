/*
 * Lays out an indexed radical, with child 0 as the radicand and child 1 as the index. measure
 * sizes the radical glyph, the index shifts and the box. When line wrapping finds the root too
 * wide, measure builds a reusable wrapper showing (base)^(1/index) and copies its metrics, and
 * positionChildren and paint then defer to that wrapper. Otherwise paint draws the glyph and the
 * overbar around the positioned children.
 */
package VelbeLix.layout2;

import VelbeLix.editor2.MathDocument;
import VelbeLix.glyph.GlyphInfo;
import VelbeLix.glyph.GlyphRenderer;
import java.awt.Graphics;

public class RootLayout extends ElementBox
{
  int radicalGap = 0;
  int radicalAscent = 0;
  int subShift = 0;
  int indexShift = 2;
  GlyphInfo radicalSymbol = new GlyphInfo('\u221a',-1);
  
  public RootLayout(MathBox parent){super(parent);serial = 4;}
  public RootLayout(){}
  public RootLayout(MathDocument doc){super(doc);serial = 4;}
  
  public void measure()
  {
    MathBox base = childAt(0);
    MathBox index = childAt(1);
	foreground = getColor((short)4);
	background = getColor((short)17);
    base.fontLevel = fontLevel;
	base.resetLayout();
    // The index is measured two font levels smaller than the box.
    index.fontLevel = this.fontLevel + 2;
    index.resetLayout();
    applyScriptFont(fontLevel);
    radicalSymbol.setFont(font,(document.getHost().getComponent()));
    radicalGap = (int)(0.5*exHeight);
    width  = radicalSymbol.getWidth() + radicalGap+base.getWidth();
    // The index may overlap 70% of the glyph width. A wider index pushes the glyph right by the
    // excess, while a narrower one is shifted right to end at that point. Example with glyph width
    // 20: the limit is 14, so an index 10 wide gets subShift 4, and one 18 wide gets indexShift 4
    // plus 4 more width.
    if(index.getWidth() > (int)(0.7*radicalSymbol.getWidth())){
      indexShift = index.getWidth() - (int)(0.7*radicalSymbol.getWidth());
      width += indexShift;
      subShift = 0;
    }
    else {
      indexShift = 2;
      subShift =  (int)(0.7*radicalSymbol.getWidth()) - index.getWidth();
    }
    wrapped = false;
    
    if (document.lineWrap && width > (document.getInnerWidth()*0.85))
      {
	wrapped = true;
	// The wrapper is built on the first wide measure and reused afterwards; it holds the same base
	// and index objects as this box.
	if (wrapper == null)
	  {
	    // Too wide: show the root as (base)^(1/index)
	    wrapper = new SupBox(parent);
	    MathBox box = new Row(wrapper);
	    wrapper.addChild(box);
	    
	    // Left delimiter
	    MathBox leftDelim = new MathOperator(box);
	    leftDelim.setText("(");
	    box.addChild(leftDelim);
	    
	    // Expression
	    box.addChild(base);
	    
	    // Right delimiter
	    MathBox rightDelim = new MathOperator(box);
	    rightDelim.setText(")");
	    box.addChild(rightDelim);
	    
	    // Fraction
	    MathBox frac = new FracBox(wrapper);
	    wrapper.addChild(frac);
	    
	    // Numerator
	    MathBox num = new NumberNode(frac);
	    num.setText("1");
	    frac.addChild(num);
	    
	    // Denominator
	    MathBox den;
	    // An empty index becomes the number 2, giving an exponent of 1/2.
	    if(index.getTypeName().equals("VelbeLix.schema.Box"))
	      {
		den = new NumberNode(frac);
		den.setText("2");
	      }
	    else
	      den = index;
	    frac.addChild(den);
	    
	  }
	wrapper.resetLayout();
	width = wrapper.width;
	ascent = wrapper.ascent;
	descent = wrapper.descent;
	height = ascent + descent;
      }
    else
      {
	// radicalAscent records the overbar height before the index is fitted; ascent then grows so
	// the index plus 1 ex of clearance fits above the baseline.
	ascent = (int)(base.getAscent()+0.15*exHeight);
	//make sure the base is surrounded
	if (ascent < radicalSymbol.getAscent())
	  ascent = radicalSymbol.getAscent();
	radicalAscent = ascent;
	if((index.getHeight()+(int)(1.0*exHeight))>ascent)
	  ascent +=(index.getHeight()+(int)(1.0*exHeight))-ascent;
	descent = (int)(base.getDescent()+0.2*exHeight);
	//keep a minimum descent
	if (descent < (0.6*exHeight))
	  descent =(int)(0.6*exHeight);
	height = ascent + descent;
      }
  }
  public void positionChildren()
  {
    if(wrapped)
      {
	wrapper.setYOffset(0);
	wrapper.setXOffset(0);
	return;
      }
    MathBox base = childAt(0);
    MathBox index = childAt(1);
    // Puts the bottom of the index 1 ex above the baseline.
    index.setYOffset(ascent - index.getHeight()-(int)(1.0*exHeight));
    index.setXOffset(subShift);
    //make sure the base is surrounded		
    if (ascent-base.getAscent()<=1)
      base.setYOffset(ascent-base.getAscent()+2);
    else
      base.setYOffset(ascent-base.getAscent());
    // Right-aligns the base, leaving a fifth of the radical gap on its right.
    base.setXOffset(width-base.getWidth()-radicalGap/5);
  }
  public void paint(Graphics g, int x, int y)
  {
    if(wrapped)
      {
	wrapper.paint(g,x + xOffset,y + yOffset);
      }
    else
      {
	int xBase =x + xOffset+document.horizontalShift;
	int yBase = y+yOffset+document.verticalShift;
	super.paint(g,x,y);
	//paint a radical symbol
	radicalSymbol.setHeight(descent + radicalAscent);
	// The glyph is stretched to span descent plus radicalAscent and drawn with its bottom at the
	// box bottom; selection swaps the foreground and background colours.
	if(selected)
	  GlyphRenderer.paintGlyph(g,radicalSymbol, xBase + indexShift, 
				   yBase + height, background,foreground,
				   document.getHost().getComponent());
	else
	  GlyphRenderer.paintGlyph(g,radicalSymbol, xBase + indexShift, 
				   yBase + height, foreground,background,
				   document.getHost().getComponent());
	//paint a line
	if(selected)
	  g.setColor(background);
	else
	  g.setColor(foreground);
	// The overbar runs from the glyph's right end to the box's right edge at the radicalAscent
	// height, and is drawn double for glyphs above size 18.
	int yy = yBase + ascent - radicalAscent;
	g.drawLine(xBase + indexShift + radicalSymbol.getWidth(),
		   yy, xBase + width, yy);
	if (radicalSymbol.getSize() > 18)  {
	  g.drawLine(xBase + indexShift + radicalSymbol.getWidth(),
		     yy + 1, xBase + width,yy+1);      
	}
      }
    lastX = x + xOffset;
    lastY = y + yOffset;
  }
  public String getTypeName()
  {
    return "VelbeLix.schema.MRoot";
  }
  
}
