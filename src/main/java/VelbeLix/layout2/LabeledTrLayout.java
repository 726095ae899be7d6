/*
 * Lays out a table row whose first child is a label and whose remaining children are table cells.
 * measure reads the row's column alignments into the shared table and assigns each cell a free
 * column. It then lays the cell out, hands it to the table, and settles the label's horizontal and
 * vertical alignment. positionChildren places cells at the table's coordinates, shifting them
 * right when the label sits on the left, and positionLabel puts the label beside the table.
 * positionChildren relies on columnPositions, alignment and verticalAlignment as measure leaves
 * them.
 */
package VelbeLix.layout2;

import java.util.StringTokenizer;

import VelbeLix.editor2.MathDocument;

/**
* A table row whose first child is a label.
*/
public class LabeledTrLayout extends TableRow
{
  private String alignment;
  private String verticalAlignment;
  /**
   * Only ever 1 in this class, so the multi-row sums in positionLabel cover just this row.
   */
  private int rowSpan=1;
  /**
   * Left inset of a label on sides 1 and 15, and right inset on sides 3 and 16 when right aligned.
   */
  private int indent=5;

  private MathBox label; 

  public LabeledTrLayout() { serial=68; state = 5; }
  public LabeledTrLayout(MathBox item) { super(item); }
  public LabeledTrLayout(MathDocument m) {super(m);}  

  public void measure()
  {
     background    = getColor((short) 17);
     foreground    = getColor((short) 4);

     // Tracks the next free column index. Each cell starts its search after the previous cell's span.
     int index=0;     //The starting column index
     wrapped=false;
                    
     //Determine column alignments and assign to table
     readColumnAlignments(); 
            
     // Child 0 is the label; it is laid out at this row's font level before any cell.
     label = this.children.size()>0 ? childAt(0) : null;
     if(label!=null)
     {
       label.fontLevel=this.fontLevel;
       label.resetLayout();
     }
                   
     //No need to expect cells if this mlabeledtr is empty
     if(this.children.size()==0) 
     {
       // An empty row still reserves one slot so the table keeps its row position. columnPositions
       // stays unset in this case.
       table.spanCells(row, findFreeColumn(row, 0, 1),1,1);	//Reserve Spot
     }                                                              
     else
       this.columnPositions = new int[this.children.size()-1];//Label is not a cell, so subtract one

     // Cells are children 1 onward, so column slot i-1 belongs to child i, and each must be a
     // TableCell or the cast throws. Example: if findFreeColumn places a two-column cell at 0, the
     // search for the next cell starts at column 2.
     for (int i = 1; i < this.children.size(); i++) 
     {
       TableCell cell = (TableCell)childAt(i);               
       columnPositions[i-1] = findFreeColumn(row, index, cell.readColumnSpan());	
       index = columnPositions[i-1] + cell.readColumnSpan();                  
       cell.setCell(row, columnPositions[i-1]);

       cell.fontLevel=this.fontLevel;
       cell.resetLayout();
       // Pass the cell to the table, where the cells
       // are allocated.
       table.setCellPadding(row, columnPositions[i-1], cell);

       // Apply the column alignment required by the table
       applyColumnAlignment(row, columnPositions[i-1], cell);
     }                                         

     // Cell alignments are resolved only after every cell has its column and the row alignment is
     // applied.
     applyAlignment(readAlignment());
                    
     for (int i = 1; i < this.children.size(); i++) { 
       TableCell cell = (TableCell)childAt(i);
       cell.resolveAlignment();
     }

     // The label's own attribute 30 wins; otherwise the row's formatted value is used.
     this.verticalAlignment= label==null ? null : label.getOwnAttribute((short) 30);
     if(verticalAlignment==null)
       verticalAlignment=getFormattedAttribute((short) 30);
     
     //The label's own alignment overrides the row's
     if(label!=null && label.getOwnAttribute((short) 31)!=null) 
       this.alignment=label.getOwnAttribute((short) 31);
                   
   }//end initChildren

   public void positionChildren() 
   {
     int x=0;		
     // With the label on side 1 or 15 the cells shift right by the parent's available width,
     // leaving that strip for the label; the parent must be an ActionNode.
     if(table.getLabelSide()==1 || table.getLabelSide()==15)
     {
       setXOffset(0);                        
       x= ((ActionNode)getParent()).getAvailableWidth(); 
     }
              
     if(label!=null) this.positionLabel();
                          
     for (int i = 1; i < children.size(); i++) 
     {
       TableCell e = (TableCell)childAt(i);

       e.setYOffset(table.getCellY(row, columnPositions[i-1]));

       e.setXOffset( x + table.getCellX(row, columnPositions[i-1]) );
     } 
   }

  protected void readColumnAlignments() 
  {
    // Clears the table's list first, so each row's alignments replace the previous row's.
    table.rowColumnAligns.removeAllElements();
    String s = attributes.getByIndex((short) 31);
    if (s == null || s.length() == 0) 
    {
      this.alignment = null;
      return;
    }
                    
    String token = null;

    StringTokenizer st = new StringTokenizer(s.toLowerCase());
    // The first token becomes the row alignment. A single token is also the sole column alignment;
    // with more, only the tokens after the first go to the table. Example: "right center left"
    // gives row alignment right and columns center and left.
    this.alignment = st.nextToken();
                    
    if (st.countTokens() == 0) 
    {
      table.rowColumnAligns.addElement(alignment);
    } 
    else 
    {
      while (st.hasMoreTokens()) 
      {
        token = st.nextToken();
        table.rowColumnAligns.addElement(token);
      }
    }
   }

   private void positionLabel()
   {
     int x=0;	

     //Position is relative to table     	
     int availWidth=((ActionNode)getParent()).getAvailableWidth();
          
     int side=table.getLabelSide();

     int padding=table.getMinLabelSpacing();

     // Sides 1 and 15 place the label within the strip before the cells, sides 3 and 16 after the
     // table's total width; any other side leaves x at 0.
     switch(side)
     {
       case 1:
       case 15:
         // Left is the default. Example: availWidth 100, label width 30 and padding 10 give 60 for
         // right, 35 for center and 5 for left.
         if(alignment==null || alignment.equals("left"))
           x= indent;
         else if(alignment.equals("right"))
           x= availWidth - label.getWidth() - padding;
         else if(alignment.equals("center"))
           x= (availWidth - label.getWidth())/2;

         // Keeps the label's right edge at least padding away from the cells.
         if(x > availWidth - label.getWidth() - padding)
           x= availWidth - label.getWidth() - padding;

         break;

       case 3:
       case 16:
         if(alignment==null || alignment.equals("right"))
           x= table.getTotalWidth() + availWidth - label.getWidth() - indent;
         else if(alignment.equals("left"))
            x= table.getTotalWidth() + padding;
         else if(alignment.equals("center"))
            x= table.getTotalWidth() + (availWidth - label.getWidth())/2;

         // Keeps at least padding between the table and the label.
         if(x < table.getTotalWidth() + padding)
           x=table.getTotalWidth() + padding;
         break;
     }
     label.setXOffset(x);

     //Vertical Alignment
     int y=0;
     // Axis alignment places the label 0.6 ex higher than baseline alignment would.
     int dy=(int)(.6*exHeight);

     int sum=0;

     // A value matching none of the cases leaves the label at the row's top.
     if(this.verticalAlignment.equals("top"))
     {			 //y via row first row
       y+=0;
     }     
     else if(this.verticalAlignment.equals("center"))
     {
       sum=0;
       // The spanned height is the rows' sizes plus the gaps between them, without a gap after the
       // last row.
       for(int i=0; i<rowSpan;i++)
       {
         sum+=table.getRowSize(row+i);
         if(i>0)
           sum+=table.getRowGapTotal(row+i-1);
       }
       y+=(sum - label.getHeight())/2;
     }
     else if(this.verticalAlignment.equals("bottom"))
     {
       sum=0;
       for(int i=0; i<rowSpan;i++)
       {
         sum+=table.getRowSize(row+i);
         if(i>0)
           sum+=table.getRowGapTotal(row+i-1);
       }      
       y+=sum - label.getHeight();
     }
     else if(this.verticalAlignment.equals("axis"))
     {
       if(rowSpan==1)
         y+= table.getRowAscent(row)-label.getAscent() - dy;
       else
       {
         sum=0;
         for(int i=0; i<rowSpan;i++)
         {
           sum+=table.getRowSize(row+i);
           if(i>0) // not first row
             sum+=table.getRowGapTotal(row+i-1);
         }      
         y+=(sum - label.getHeight())/2;
       }
     }
     else if(this.verticalAlignment.equals("baseline"))
     {
       if(rowSpan==1)
         y+= table.getRowAscent(row)-label.getAscent();
       else
       {
         sum=0;
         for(int i=0; i<rowSpan;i++)
         {
           sum+=table.getRowSize(row+i);
           if(i>0) 
             sum+=table.getRowGapTotal(row+i-1);
         }      
         y+=(sum - label.getHeight())/2;
       }
     }

     label.setYOffset(y);

   }
    
   public String getTypeName() {return "VelbeLix.schema.MLabeledTr";}

}
