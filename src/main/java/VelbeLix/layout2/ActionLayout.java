/*
 * Lays out an element that either shows one selected child, sizes itself to its largest child
 * while the document is being edited, or in edit mode stacks its first two children with a brace
 * drawn at the left. Which of these happens depends on an action type read from its attributes.
 * measure parses that type on first use and then fixes the box size; positionChildren and paint
 * reuse selectedIndex, editMode and the sizes it leaves behind. cycleSelection and the attribute
 * setters change this state and then call document.refresh. An empty toggle sets hasError in
 * measure, after which positioning, painting and cycling do nothing.
 */
package VelbeLix.layout2;

import java.awt.Graphics;

import VelbeLix.action.Actionable;
import VelbeLix.operators.AttributeTable;
import VelbeLix.editor2.MathDocument;
import VelbeLix.color.PropertyTable;

/**
*
* The various presentation actions allowed by maction.
*
*/
public class ActionLayout extends Row implements Actionable, AttributeTable
{
  public String statusText = ""; 
  /**
   * -1 means no recognised action type yet, so measure calls parseActionType again on each pass
   * until one matches; 0, 1, 2, 4, 5 and 6 are the values it assigns.
   */
  public int actionType = -1;
  /**
   * Zero-based index of the shown child; the attribute stored under index 63 holds the same choice
   * one-based, so "2" there maps to 1 here.
   */
  public int selectedIndex = 0;
  /**
   * Child count cached by measure and cycleSelection; the edit-mode and largest-child branches of
   * measure read it.
   */
  private int childCount = 0;
  private boolean hasError = false;
  private boolean editMode = false;

  PropertyTable selectionCache = new PropertyTable();

  public ActionLayout(MathBox item)   {super(item);}
  public ActionLayout() {}
  public ActionLayout(MathDocument m) {super(m);}

  public void parseActionType() 
  {
    // A string matched by none of the branches below leaves actionType unchanged, and "highlight"
    // and "mouseover" share the value 6.
    String type = getFormattedAttribute((short) 46);

    if(type.equals("link")) 
    {
      actionType = 0;
    }
    else if(type.equals("statusline")) 
    {
      actionType = 1;
    }
    else if(type.equals("highlight") || type.equals("mouseover")) 
    {
      actionType = 6;
    }
    else if(type.equals("toggle")) 
    {
      actionType = 2;
    }
    else if(type.equals("fghilight")) 
    {
      actionType = 4;
    }
    else if(type.equals("bghilight")) 
    {
      actionType = 5;
    }

    // An existing status text is kept; only an empty one is filled from attribute 70.
    if(statusText.equals("")) 
    {
      statusText = getFormattedAttribute((short) 70);
    }

    // toggle
    if(actionType==2)
    {
      // The attribute is one-based, hence the minus one; a value of "0" gives -1, which measure
      // later clamps to 0, and a non-numeric value leaves the previous selectedIndex in place.
      try { selectedIndex = Integer.parseInt(getFormattedAttribute((short) 63))-1; }
      catch (NumberFormatException ex) 
      {
        System.out.println("You can only specify positive integer for the selection attribute on <maction>");
      }
    }
                                              
  }//end method    

  public void setEditMode(boolean onoff)
  {
    this.editMode=onoff;

    // Leaving edit mode removes attribute 80 from the first two children, undoing the "gray" value
    // that measure sets on the unselected one while in edit mode.
    if(!editMode)
    {
      MathBox item=childAt(0);
      if(item!=null)
         item.defaultAttributes.removeByIndex((short) 80);

      item=childAt(1);

      if(item!=null)
         item.defaultAttributes.removeByIndex((short) 80);
    }     
  }

  public boolean isEditMode(){return editMode;}
                      
  public void setAttributeAndRefresh(short attribute,String value)
  {
    defaultAttributes.putByIndex(attribute, value);
                                  
    // Refreshing first lets the repaint that follows draw the changed attribute.
    document.refresh();
                                  
    document.getHost().getComponent().repaint();
  }                                                      
                                              

  public void clearAttributeAndRefresh(short attribute)
  {
    defaultAttributes.removeByIndex(attribute);

    document.refresh();

    document.getHost().getComponent().repaint();
  }

  public void cycleSelection() 
  {
    // An empty toggle flagged by measure returns here; a childCount of zero would otherwise make
    // the modulo below throw ArithmeticException.
    if(hasError) return;

    childCount   = getChildCount();
    // Wraps around: with 3 children an index of 2 becomes (2+1)%3 = 0, and the attribute is
    // written as "1".
    selectedIndex = (selectedIndex + 1) % childCount;
    setAttributeValue((short) 63,""+(selectedIndex+1));

    // The first child takes its status text from attribute 70, every other child from attribute
    // 71.
    if(selectedIndex == 0) 
    {
      statusText = getFormattedAttribute((short) 70);
    }
    else 
    {
      statusText = getFormattedAttribute((short) 71);
    }

     document.refresh();

  } //end cycleSelection

  public void measure() 
  {
    foreground = getColor((short) 4);
    background = getColor((short) 17);

    MathBox item;
    int width1,width2;

    if(actionType == -1) parseActionType();

    // statusline
    if(actionType == 1) 
    {
      // A status line with exactly two children, the second a TextNode, copies that text's markup
      // into attribute 70, where parseActionType and cycleSelection read the status text.
      if(getChildCount() == 2) 
      {
   	   item = childAt(1);

        if(item instanceof TextNode) 
        {
          defaultAttributes.putByIndex((short) 70, item.markup);
        }
      }
    }
    // toggle
    else if(actionType == 2) 
    {
      childCount = getChildCount();

      if(childCount==0)
      {
        System.out.println("The toggle <maction> must have at least one child");
        hasError=true;
        return;
      }
      else if(selectedIndex+1 > childCount) 
      {
         selectedIndex = childCount-1;
      }   
      else if(selectedIndex < 0)
      {
         selectedIndex = 0;
      }
    }

    //In edit mode the first two children are shown stacked, the unselected one grayed
    if(this.editMode && actionType == 2 && childCount > 1)
    {
      if(this.selectedIndex==0)
      {
        childAt(0).defaultAttributes.removeByIndex((short) 80);
        childAt(1).defaultAttributes.putByIndex((short) 80,"gray");
      }
      else
      {
        childAt(1).defaultAttributes.removeByIndex((short) 80);
        childAt(0).defaultAttributes.putByIndex((short) 80,"gray");
      }

      // Half the font size serves both as the gap between the stacked children and as extra width
      // for the brace. Example: font size 20 gives sp 10; children 12 and 14 high and 30 and 40
      // wide give height 36, width 50, ascent 18+5=23 and descent 13.
      int sp=document.getFontSizeAt(fontLevel)/2; //give a little space
      
      item=childAt(0);
      item.fontLevel=this.fontLevel;
      item.resetLayout();

      this.height=item.getHeight();
      width1=item.getWidth();

      item=childAt(1);
      item.fontLevel=this.fontLevel;
      item.resetLayout();

      this.height+=(sp + item.getHeight());
      width2=item.getWidth();

      this.width=width1>width2 ? width1 : width2;

      this.width+=sp;

      this.ascent=this.height/2 + sp/2;
      this.descent=this.height-this.ascent;
    }
    //Size to the largest child
    else if( (document.isEditing()) && actionType == 2) 
    {
      // With inline selection, the box is sized to the largest child so toggling does not reflow.
      // Ascent and descent are taken from the largest child extents.
      int maxAscent=0, maxDescent=0, maxWidth=0;

      // childCount was set by the toggle branch above, the only type that reaches this branch.
      for(int i=0; i<childCount; i++) 
      {
        item = childAt(i);

        item.fontLevel=this.fontLevel;

        item.resetLayout();

        if(item.getAscent() > maxAscent) 
        {
          maxAscent = item.getAscent();
        }

        if(item.getDescent() > maxDescent) 
        {
          maxDescent = item.getDescent();
        }
     
        if(item.getWidth()>maxWidth)
          maxWidth=item.getWidth();
      }
      this.width =maxWidth;
      this.ascent =maxAscent;
      this.descent=maxDescent;
      this.height=maxAscent+maxDescent;
    }
    else    //size of the selected child
    {
       MathBox item2=childAt(selectedIndex);

       item2.fontLevel=this.fontLevel;

       item2.resetLayout();

       // The box takes the selected child's metrics and spaceLike flag unchanged.
       this.ascent = item2.getAscent();
       this.descent= item2.getDescent();
       this.width  = item2.getWidth();

       this.height = ascent+descent;
       this.spaceLike=item2.spaceLike;
    }
  }//end measure

  public void positionChildren() 
  {
    if(hasError)return;
    int sp=document.getFontSizeAt(fontLevel)/2;   //space from left edge

    MathBox item;

    // Mirrors the edit-mode branch of measure: both children start sp in from the left, leaving
    // room for the brace, and the second is pushed to the bottom so the sp gap lies between them.
    if( this.editMode && actionType == 2 && getChildCount() > 1)
    {
      item = childAt(0);
      item.setXOffset(sp);  
      item.setYOffset(0);

      item = childAt(1); 
      item.setXOffset(sp);  
      item.setYOffset(height - item.getHeight());
    }
    else
    {
      item = childAt(selectedIndex);
      item.setXOffset(0);
      // Aligns the selected child's baseline with this box's; when the box was sized to its
      // largest child, a smaller child sits at the left on the shared baseline.
      item.setYOffset(ascent - item.getAscent());
    }
  }

  public void paint(Graphics g, int offx, int offy) 
  {
    if(hasError)return;

    paintBackground(g,offx, offy); 

    MathBox selectedChild;

    if(this.editMode && actionType == 2 && getChildCount() > 1)
    {
      childAt(0).paint(g, offx+xOffset, offy+yOffset);
      childAt(1).paint(g, offx+xOffset, offy+yOffset);

      // Here sp is a sixth of the font size, so the brace, 2*sp wide, fits in the half-font-size
      // margin measure reserved; font size 18 gives sp 3 and a 6-pixel brace in a 9-pixel margin.
      int sp=document.getFontSizeAt(fontLevel)/6;
      int[] targetxy = findChildOffset(offx+this.xOffset, offy+this.yOffset);
      int target_x=targetxy[0];
      int target_y=targetxy[1];

      // A selected box draws its brace in the background colour, otherwise in the foreground
      // colour.
      if(this.isSelected())
        g.setColor(this.background);
      else
        g.setColor(this.foreground);

      // The six segments form a left brace: top hook, upper stem, the point at mid-height on the
      // left edge, lower stem and bottom hook.
      g.drawLine( target_x + sp, target_y + sp, target_x + 2*sp, target_y);

      g.drawLine( target_x + sp , target_y + sp ,
                  target_x + sp , target_y + this.height/2 - sp); 

      g.drawLine( target_x+0 , target_y + this.height/2 ,
                  target_x + sp , target_y + this.height/2 - sp);

      g.drawLine( target_x+0 , target_y + this.height/2 ,
                  target_x + sp , target_y + this.height/2 + sp);
                   
      g.drawLine( target_x + sp , target_y + this.height/2 + sp, 
                  target_x + sp, target_y + this.height - sp);

      g.drawLine( target_x + sp      , target_y + this.height - sp , 
                  target_x + 2*sp    , target_y + this.height);

    }
    else
    {
        selectedChild = childAt(selectedIndex);
        selectedChild.paint(g, offx+xOffset, offy+yOffset);
    }
    this.lastX = offx + xOffset; 
    this.lastY = offy + yOffset;
  }

  private int[] findChildOffset(int offx, int offy)
  {
    // Scans the line breaks from the last; the first width that offx reaches is subtracted, and y
    // moves down by i+1 lines of root height plus 5. Example: breaks 300 and 600 with offx 650
    // give offx 50 and two line steps.
    for (int i = document.lineBreaks.size() - 1; i >=0 ; i--) 
    {
      int tempWidth=
       Math.abs(((Integer)document.lineBreaks.elementAt(i)).intValue());

      if(offx >= tempWidth) 
      {
         offx = offx - tempWidth;
         offy += (i+1)*(document.root.getHeight() + 5);

         break;
      }
    }
    return new int[]{offx,offy};
  }

  protected String describeStype()
  {
    String returnValue = super.describeStype();
    return returnValue + " editmode="+editMode;
  }

  public MathBox getSelectedChild() {return childAt(selectedIndex);}

  public void setStatusText(String tagName)
  {
    // Only the status line type keeps a status text; other types ignore the call.
    if(actionType!=1) return;

    //A text child holds the status text, otherwise it is kept as an attribute
    if(getChildCount() == 2 && childAt(1) instanceof TextNode)
    {
      childAt(1).setMarkup(tagName); 
    }
    else
      this.setAttributeValue((short) 70, tagName);
  }

  public boolean isEmbellishedOperator()
  {
    // The flag is refreshed from the selected child unless this is a toggle in edit mode or in an
    // editing document; in that case the last stored value is returned unchanged.
    if(actionType!=2 || (!this.editMode && ! document.isEditing()))
    {
       MathBox selectedChild = childAt(selectedIndex);

       if(selectedChild!=null)
          this.embellishedOperator = selectedChild.isEmbellishedOperator();
    }

    return embellishedOperator;
  }

  public String getTypeName(){return "VelbeLix.schema.MAction";}

}//end of class
