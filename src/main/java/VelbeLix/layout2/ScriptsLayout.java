/*
 * Base class for a box with a base and two scripts. measure lays out child 0 as the base and
 * children 1 and 2 as scripts, works out padding, skew and whether limits go above, then leaves
 * the subclass to finish. Two placement schemes follow. computeHorizontal with placeSide sets the
 * scripts beside the base, child 1 below the baseline and child 2 above. computeMetrics with
 * placeAligned stacks child 1 under the base and child 2 over it, each centred. Each placement
 * method reads the sizes and shifts its matching compute method stores in fields.
 */
package VelbeLix.layout2;

import VelbeLix.editor2.MathDocument;
import VelbeLix.color.AtomUtil;

abstract public class ScriptsLayout extends ElementBox   
{
  MathBox base = null, superscript = null, subscript = null;
  /**
   * Fraction of the base's ascent or descent used to slant script positions: 0.06 for an italic
   * character base, else 0.
   */
  double skewOffset = 0;
  /**
   * Holds the base's width less any operator padding, not a height.
   */
  int baseHeight=0;		
  int leftPad=0;		
  int rightPad=0;		
  /**
   * Distance from the baseline up to the top of child 2 in side placement.
   */
  int subscriptTop=0;		
  /**
   * Distance from the baseline down to the bottom of child 1 in side placement.
   */
  int superscriptShift=0;	
  boolean limitsAbove=false,     
      centered=false;		 

  public ScriptsLayout(MathBox item) {super(item);}
  public ScriptsLayout() {}
  public ScriptsLayout(MathDocument m) {super(m);}  

  /**
   *  Resolves the children and measures the base.
   */  
  public void measure()
  {
    applyScriptFont(fontLevel);
    background    = getColor((short) 17);
    foreground    = getColor((short) 4);

    base       = childAt(0);
    superscript= childAt(1);
    subscript  = childAt(2);

    // The subclass prepares the children before all three are laid out.
    prepareChildren();

    base.resetLayout();
    superscript.resetLayout();
    subscript.resetLayout();

    MathBox op = AtomUtil.findActiveLeaf(base);
  
    // The base operator's style decides how the limits are laid out
    if(isEmbellishedOperator())
    {       
      // The active leaf is cast to MathOperator here, so for an embellished base it has to be one.
      if(op!=null && ((MathOperator)op).style.largeOp)
          centered=true;

      if(op!=null && ((MathOperator)op).style.movable)
          limitsAbove=true;     

      // A "true" value of attribute 21 clears limitsAbove, as does a base at a font level above 0.
      String limitsAboveValue=getFormattedAttribute((short) 21);
      if("true".equals(limitsAboveValue))
        limitsAbove=false;

      if(base.fontLevel>0)
          limitsAbove=false;
    }
          
    if(isCharacterBox(base))
      skewOffset=0.06;
    else 
      skewOffset=0.0;
    
    // Example: a base operator 20 wide with 3 and 2 of padding leaves 15.
    baseHeight = base.getWidth();		 
    if(base instanceof MathOperator)
    {
      //Operators may need padding
      leftPad  = ((MathOperator)base).style.leftSpace;
      rightPad = ((MathOperator)base).style.rightSpace;

      //Subtract padding from available baseHeight width
      baseHeight=baseHeight-leftPad-rightPad;
    }

    // A non-character base with an italic script gains 0.2 ex of room.
    if(!isCharacterBox(base) && (subscript.isItalic() ||superscript.isItalic()))
      baseHeight += (int)(.2*exHeight);

    finishLayout();
  }


  /**
   *  Compute the width and the values of ascent and descent.
   */  
  public void computeHorizontal() 
  {
    MathBox superscript=this.superscript;  // shortcut name
    MathBox subscript  =this.subscript;

    double superScale=0, subScale=0;

    int supWidth;

    // supWidth is the wider script after skew: child 1 pulled in by the skewed base descent, child
    // 2 pushed out by the skewed base ascent.
    supWidth = superscript.getWidth()-(int)(skewOffset*base.getDescent()+0.5);
    if(subscript.getWidth()+(int)(skewOffset*base.getAscent())>supWidth)
      supWidth=subscript.getWidth()+(int)(skewOffset*base.getAscent()+0.5);

    width = leftPad + baseHeight + supWidth + rightPad + 1;

    // Now look for the shifts.
    if(superscript.getHeight() != 0) 
    {
      // A non-numeric value leaves the scale at 0, which the floor below raises to 0.35.
      try{superScale = Double.valueOf(getFormattedAttribute((short) 25)).doubleValue();}
      catch (NumberFormatException ex){}

      if(superScale<0.35) superScale=0.35;

      superscriptShift = (int)(superScale*exHeight) + superscript.getDescent();

      if(base instanceof IdentifierNode)
      {
        if( superscriptShift < base.getDescent()-(int)(.2*exHeight) )
          superscriptShift = base.getDescent()+(int)(.1*exHeight); 
      } 
      else if( superscriptShift < base.getDescent()+(int)(.1*exHeight) )
        superscriptShift = base.getDescent()+(int)(.1*exHeight);

      if(this.subscript.getHeight() != 0)
      {
        // Caps how far child 1's top rises above the baseline (its height minus the shift) to 0.6
        // ex when child 2 is present, else 0.8 ex. Example: ex 10, shift 5 and height 12 give 7,
        // above 6, so the shift becomes 6.
        if(this.superscript.getHeight()-superscriptShift > (int)(.6*exHeight))
          superscriptShift = this.superscript.getHeight() - (int)(.6*exHeight);
      }
      else 
      {
        if(this.superscript.getHeight()-superscriptShift > (int)(.8*exHeight))
          superscriptShift = this.superscript.getHeight() - (int)(.8*exHeight);
      }
    }

    if(subscript.getHeight() != 0) 
    {
      try{subScale = Double.valueOf(getFormattedAttribute((short) 26)).doubleValue();} 
      catch (NumberFormatException ex){}

      // Floor for the scale: 0.55, or 0.80 when child 2's font level is below 3.
      double subscriptShift=0.55;
      if(subscript.fontLevel<3) 
          subscriptShift=0.80;

      if(subscriptShift>subScale)
          subScale=subscriptShift;

      subscriptTop = (int)(subScale*exHeight) + subscript.getAscent();

      // Keeps child 2's top at least base ascent plus its own ascent minus 0.65 ex above the
      // baseline.
      if(subscriptTop < base.getAscent() + subscript.getAscent()-(int)(.65*exHeight))   
        subscriptTop = base.getAscent() + subscript.getAscent()-(int)(.65*exHeight); 

      if(superscript.getHeight() != 0) 
      {
        // Child 2's bottom must clear the baseline by 0.8 ex when child 1 is present, else by 0.25
        // ex.
        if(subscriptTop-subscript.getHeight() < (int)(.8*exHeight))
          subscriptTop = subscript.getHeight()+(int)(.8*exHeight);
      }
      else 
      {
        if(subscriptTop-subscript.getHeight() < (int)(.25*exHeight))
          subscriptTop = subscript.getHeight()+(int)(.25*exHeight);
      }
    }

    // The box covers whichever reaches farther, the base or the script.
    ascent  = base.getAscent()  >= subscriptTop ?
               base.getAscent()  : subscriptTop;

    descent = base.getDescent() >= superscriptShift ?
               base.getDescent() : superscriptShift;

    height = ascent + descent;

   }

  public void computeMetrics(int height_dx,int ascent_dx) 
  {
    //Start with the base centered, then widen each half for the scripts
    int halfWidth=baseHeight/2;		//start centered
    // Example: a base width of 15 splits into halves of 7 and 8; each half then grows to cover a
    // script's half width shifted by skew.
    int halfWidthLeft = baseHeight - halfWidth;

    //Look out for superscripts, subscripts overhanging the base
    if( (int)( superscript.getWidth()/2+ skewOffset*base.getDescent() + 0.5 ) > halfWidth) 
    {
      halfWidth =(int)(superscript.getWidth()/2+skewOffset*base.getDescent() + 0.5);
    }
    if((int)(superscript.getWidth()/2-skewOffset*base.getDescent()+0.5) > halfWidthLeft) 
    {
      halfWidthLeft=(int)(superscript.getWidth()/2-skewOffset*base.getDescent()+0.5);
    }
    if((int)(subscript.getWidth()/2-skewOffset*base.getAscent()+0.5) > halfWidth) 
    { 
      halfWidth=(int)(subscript.getWidth()/2-skewOffset*base.getAscent()+0.5);		
    }
    if((int)(subscript.getWidth()/2+skewOffset*base.getAscent()+0.5) > halfWidthLeft)
    {
      halfWidthLeft=(int)(subscript.getWidth()/2+skewOffset*base.getAscent()+0.5);
    }
      
    width=halfWidth+halfWidthLeft+leftPad+rightPad;

    // The scripts stack fully: child 1's height adds to the descent and child 2's to the ascent,
    // plus the caller's adjustments.
    descent = base.getDescent() + superscript.getHeight() + height_dx;

    ascent  = base.getAscent()  + subscript.getHeight()+ ascent_dx;

    height = ascent + descent;
  }     

  /**
   *  Place all the children independently of each other.
   */  
  public void placeAligned() 
  {
    int itemWidth = width-leftPad-rightPad;
    base.setYOffset(ascent - base.getAscent());
    // Centres the base within the width less both pads.
    base.setXOffset((itemWidth-baseHeight)/2);

    // Child 1 sits at the bottom and child 2 at the top, each centred and skewed in opposite
    // directions.
    superscript.setYOffset(height - superscript.getHeight());	

    superscript.setXOffset(leftPad+(int)((itemWidth-superscript.getWidth())/2 
                                         - skewOffset*base.getDescent()));

    subscript.setYOffset(0);

    subscript.setXOffset(leftPad+(int)((itemWidth-subscript.getWidth())/2 
                                          + skewOffset*base.getAscent()));
  }

  /**
   *  Place all the children.
   */  
  public void placeSide() 
  {
    base.setYOffset(ascent - base.getAscent());
    base.setXOffset(0);

    superscript.setYOffset(ascent + superscriptShift - superscript.getHeight());

    // Child 1 starts after the base, pulled left by the skewed shift, and moves to the right edge
    // if it would overflow or child 2 has no width.
    int supOffset = (leftPad + baseHeight - (int)(skewOffset*superscriptShift + 0.5));

    if(supOffset > width - superscript.getWidth() - rightPad || subscript.getWidth()==0) {
      supOffset = width - superscript.getWidth() - rightPad; 
    }

    // When the base's active leaf is one of three particular single characters, child 1 moves left
    // by 40% of its offset, so an offset of 20 becomes 12.
    MathBox glyph = AtomUtil.findActiveLeaf(base);
    if(glyph!=null &&
       glyph.charBoxes!=null && glyph.charBoxes.length==1) {
          char c = glyph.charBoxes[0].getChar();
          if ((c == '\ue22b') ||
              (c == '\ue22c') ||
                 (c == '\ue22d')) {
            supOffset -= (int)(supOffset*.4);
          }
    }	
    superscript.setXOffset(supOffset);

    subscript.setYOffset(ascent - subscriptTop);

    // Child 2 starts after the base, pushed right by the skewed top, and follows the same
    // right-edge rule.
    int subOffset  = leftPad + baseHeight + (int)(skewOffset*subscriptTop + 0.5);
    if( subOffset > width - subscript.getWidth() - rightPad || superscript.getWidth()==0) {
      subOffset = width - subscript.getWidth() - rightPad;
    }

    subscript.setXOffset(subOffset);
  }

  abstract void prepareChildren();

  abstract void finishLayout();


  public boolean isSimple()
  { 
    // A wrapped box reports its wrapper's answer.
    if(wrapped)
        return wrapper.isSimple();
    else
        return simple; 
  }

  public MathBox getBase() {return base;}
  public MathBox getSuperscript() {return superscript;}
  public MathBox getSubscript() {return subscript;}

  public boolean isEmbellishedOperator()
  {
    MathBox first = this.childAt(0);

    // Only the first child decides. The stored flag is returned unchanged when there are
    // no children.
    if(first!=null)
        this.embellishedOperator = first.isEmbellishedOperator();

    return embellishedOperator;
  }

  public static boolean isCharacterBox(MathBox item)
  {
    MathBox current=item; 

    // Follows the chain of pass-through boxes, an ActionLayout through its selected child and the
    // others through child 0, stopping at null or any other box.
    while(isPassThrough(current))
    {
      if(current instanceof ActionLayout)
         current = current.childAt(((ActionLayout)current).selectedIndex);
      else 
         current = current.childAt(0);
    }

    // Only identifier, operator and number leaves count, and only when italic.
    if(current instanceof IdentifierNode || current instanceof MathOperator || 
       current instanceof NumberNode)
      return current.isItalic();   

    return false;
  }

  private static boolean isPassThrough(MathBox item)
  {
    if(item==null) return false;

    // Script and action boxes always pass through, whatever their children.
    if(item instanceof ScriptsLayout || item instanceof MultiscriptsLayout
       || item instanceof ActionLayout)
      return true;

    //These only pass through when they have a single child
    if(item instanceof ArgumentNode ||
       item instanceof PaddedNode ||
       item instanceof Phantom)
    {
      if(item.getChildCount()==1) 
         return true;
    }

    return false;
  }

  public String getTypeName() { return "VelbeLix.schema.MScripts"; }

}//end of class
