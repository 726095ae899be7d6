/*
 * Lays out a base with columns of subscript/superscript pairs on either side of it. Child 0 is the
 * base, and later children alternate subscript (odd index) and superscript (even index), each pair
 * forming one column. Children from prescriptIndex onward go left of the base and the rest go
 * right. measure must run before positionChildren, because it fills the column widths, offsets and
 * pads that positionChildren and placeColumns read; stretchVertically reruns both. Painting and
 * MathML output walk the same child order, and output inserts an mprescripts marker at
 * prescriptIndex.
 */
package VelbeLix.layout2;

import VelbeLix.color.AtomUtil;
import VelbeLix.color.MathWriter;
import VelbeLix.editor2.MathDocument;
import java.awt.Graphics;

public class MultiscriptsLayout extends MathBox
{
  /**
   * Set to 0.12 when the base is a character box and 0 otherwise. It turns the base height into
   * extra width, and the base ascent and descent into shifts of superscripts to the right and
   * subscripts to the left.
   */
  double stretchRatio = 0;
  boolean hasStretchyBase = false;
  MathBox baseBox = null;
  MathBox scriptBox = null;
  /**
   * Child index where the left-side scripts start; measure reads 0 as having no left-side scripts
   * and replaces it with the child count.
   */
  int prescriptIndex = 0;
  int baseWidth = 0;
  int leftPad = 0,rightPad = 0;
  int maxSubAscent = 0, maxSubDescent = 0;
  int maxSupAscent = 0, maxSupDescent = 0;
  int subColumnHeight = 0, supColumnHeight = 0;
  /**
   * subOffset is the depth of the bottom of the subscript row below the baseline; supOffset is the
   * height of the top of the superscript row above it.
   */
  int subOffset = 0,supOffset = 0;
  int postscriptsWidth = 0,prescriptsWidth = 0;
  /**
   * One entry per column, holding the wider of its subscript and superscript.
   */
  int columnWidths[] = null;
  
  public MultiscriptsLayout(MathBox parent)
  {
    super(parent);
    serial = 8;
  }
  
  public MultiscriptsLayout(){serial = 8;}
  public MultiscriptsLayout(MathDocument doc)
  {
    super(doc);
    serial = 8;
  }
  
  /**
   * Marks the current child count as the start of the left-side scripts, so children added
   * afterwards go left of the base.
   */
  public void resetPrescriptIndex()
  {
    prescriptIndex = children.size();
  }
  public int getPrescriptIndex(){return prescriptIndex;}
  public void measure()
  {
    // Every metric is zeroed because measure accumulates maxima and sums into these fields on each
    // pass.
    maxSubAscent = 0;
    maxSubDescent = 0;
    maxSupAscent = 0;
    maxSupDescent = 0;
    subColumnHeight = 0;
    supColumnHeight = 0;
    subOffset = 0;
    supOffset = 0;
    postscriptsWidth = 0;
    prescriptsWidth = 0;
    baseWidth = 0;
    leftPad = 0;
    rightPad = 0;
    // With 5 children (the base plus two pairs) this gives (5-1)/2+1 = 3 entries. Child i maps to
    // column (i-1)/2 when odd and (i-2)/2 when even, so children 1 and 2 share column 0, and
    // children 3 and 4 share column 1.
    columnWidths = new int[(children.size()-1) / 2 + 1];
    if (prescriptIndex == 0)
      prescriptIndex = children.size();
    applyScriptFont(fontLevel);
    background = getColor((short)17);
	foreground = getColor((short)4);
	baseBox = childAt(0);
    baseBox.fontLevel = this.fontLevel;
	baseBox.resetLayout();
    baseWidth = baseBox.getWidth();
    // A base that is not a character box gets 0.2 ex of extra room and no slant shifts.
    if(!ScriptsLayout.isCharacterBox(baseBox))
      {
	baseWidth +=(int)(0.2*exHeight);
	stretchRatio=0.0;
      }
    else
      stretchRatio=0.12;                          
	
    // For an embellished operator, the operator's own left and right spacing goes into leftPad and
    // rightPad and is removed from baseWidth, so it is counted only once in width.
    if (baseBox.isEmbellishedOperator())
      {
	MathOperator opr = (MathOperator)AtomUtil.findActiveLeaf(baseBox);
	leftPad = opr.style.leftSpace;
	rightPad = opr.style.rightSpace;
	baseWidth = baseWidth  - leftPad - rightPad;
	if (opr.style.stretchy)
	  this.hasStretchyBase = true;
      }
    for (int i=1; i<children.size(); i++)
      {
	scriptBox = childAt(i);
	// Scripts are measured one font level smaller than the box.
	scriptBox.fontLevel = this.fontLevel + 1;
	scriptBox.resetLayout();
	if (i%2!=0) // Subscript
	  {
	    columnWidths[(i-1)/2] = scriptBox.getWidth();
	    if (maxSubAscent < scriptBox.getAscent())
	      maxSubAscent = scriptBox.getAscent();
	    if (maxSubDescent < scriptBox.getDescent())
	      maxSubDescent = scriptBox.getDescent();
	  }
	else // Superscript
	  {
	    if (columnWidths[(i-2)/2] < scriptBox.getWidth())
	      columnWidths[(i-2)/2] = scriptBox.getWidth();
	    if (maxSupAscent < scriptBox.getAscent())
	      maxSupAscent = scriptBox.getAscent();
	    if (maxSupDescent < scriptBox.getDescent())
	      maxSupDescent = scriptBox.getDescent();
	  }
      }
    // Each row spans the tallest ascent plus the deepest descent of its scripts, so all scripts in
    // a row share one baseline.
    supColumnHeight = maxSupAscent + maxSupDescent;
    subColumnHeight = maxSubAscent + maxSubDescent;
    // Columns before prescriptIndex's column sum into prescriptsWidth and the rest into
    // postscriptsWidth, which positionChildren places left of the base. Example: 5 children with
    // prescriptIndex 3 give prescriptsWidth = columnWidths[0] and postscriptsWidth =
    // columnWidths[1].
    for (int i=0; i<(prescriptIndex-1)/2; i++)
      prescriptsWidth += columnWidths[i];
    for (int i=(prescriptIndex-1)/2; i<(children.size()-1)/2; i++)
      postscriptsWidth += columnWidths[i];
    width = leftPad + postscriptsWidth + baseWidth + (int)(stretchRatio*baseBox.getHeight());
    width += prescriptsWidth + rightPad;
    // With line wrapping on, a base wider than eight 'M' glyphs, or a box wider than the inner
    // width less 1.5 line spacings, marks the box as not simple.
    if(document.lineWrap&&baseWidth>8*fontMetrics.charWidth('M')||
       width >document.getInnerWidth()-1.5*document.lineSpacing)
      simple = false;

    // subOffset starts at 0.3 ex plus the deepest subscript descent and drops below a deep base.
    // It is then pushed down until the subscript row rises at most 0.65 ex above the baseline, or
    // 0.8 ex when there are no superscripts. Example with exHeight 10 and a row of ascent 7 and
    // descent 3: subOffset is 3+3 = 6, and 10-6 = 4 stays under the 6 limit.
    if (subColumnHeight!=0)
      {
	subOffset = (int)(0.3*exHeight) + maxSubDescent;
	if (subOffset < baseBox.getDescent()-(int)(0.2*exHeight))
	  subOffset = baseBox.getDescent() + (int)(0.1*exHeight);
	if (supColumnHeight!=0){if (subColumnHeight - subOffset > (int)(0.65*exHeight)) subOffset = subColumnHeight - (int)(0.65*exHeight);}
	else{if (subColumnHeight - subOffset > (int)(0.8*exHeight)) subOffset = subColumnHeight - (int)(0.8*exHeight);}
      }
    // supOffset starts at 0.8 ex (0.55 ex from font level 2) plus the tallest superscript ascent
    // and is raised for a tall base. It is then raised so the bottom of the superscript row stays
    // at least 0.8 ex above the baseline when subscripts exist, or 0.25 ex otherwise.
    if (supColumnHeight!=0)
      {
	supOffset = (int)(((baseBox.fontLevel<2)?0.8:0.55)*exHeight) + maxSupAscent;
	if (supOffset < baseBox.getAscent()+maxSupAscent-(int)(0.8*exHeight))
	  supOffset = baseBox.getAscent() + maxSupAscent - (int)(0.8*exHeight);
	if (subColumnHeight!=0){if (supOffset-supColumnHeight<(int)(0.8*exHeight)) supOffset = supColumnHeight + (int)(0.8*exHeight);}
	else {if (supOffset-supColumnHeight<(int)(0.25*exHeight)) supOffset = supColumnHeight + (int)(0.25*exHeight);}
      }
    ascent = (baseBox.getAscent()>=supOffset)? baseBox.getAscent() : supOffset;
    descent = (baseBox.getDescent()>=subOffset)? baseBox.getDescent() : subOffset;
    height = ascent + descent;
  }
  
  public void positionChildren()
  {
    baseBox.setYOffset(ascent-baseBox.getAscent());
    // A character base shifts right by stretchRatio times its descent; any other base shifts right
    // by 0.1 ex.
    int horShift = (stretchRatio!=0.0)? (int)(stretchRatio*baseBox.getDescent()) : (int)(0.1*exHeight);
    baseBox.setXOffset(postscriptsWidth + horShift);
    // Left-side scripts start at leftPad; right-side scripts start after them and the base.
    placeColumns(prescriptIndex,children.size(),leftPad+(int)(stretchRatio*baseBox.getDescent()));
    placeColumns(1,prescriptIndex,leftPad+postscriptsWidth+baseWidth+(int)(stretchRatio*baseBox.getDescent()));
  }
  
  /**
   * Centres each script in its column and advances to the next column only after a superscript, so
   * a subscript and the superscript after it share one column.
   */
  void placeColumns(int lIdx, int rIdx, int horOffset)
  {
    for (int i=lIdx; i<rIdx; i++)
      {
	scriptBox = childAt(i);
	if (i%2!=0) // Subscript
	  {
	    // Subscript baselines sit subOffset - maxSubDescent below the box baseline.
	    scriptBox.setYOffset(ascent + subOffset - maxSubDescent - scriptBox.getAscent());
	    scriptBox.setXOffset(horOffset + (columnWidths[(i-1)/2] - scriptBox.getWidth()) / 2 - (int)(stretchRatio*baseBox.getDescent()));
	  }
	else // Superscript
	  {
	    // Superscript baselines sit supOffset - maxSupAscent above the box baseline.
	    scriptBox.setYOffset(ascent - supOffset + maxSupAscent - scriptBox.getAscent());
	    scriptBox.setXOffset(horOffset + (columnWidths[(i-1)/2] - scriptBox.getWidth()) / 2 + (int)(stretchRatio*baseBox.getAscent()));
	    horOffset += columnWidths[(i-2)/2];
	  }
      }
  }
  
  /**
   * Only an embellished-operator base can stretch; once it changes size, the whole box is
   * remeasured and repositioned.
   */
  public boolean stretchVertically(int x, int y)
  {
    MathBox baseBox = childAt(0);
    boolean result = false;
    if (baseBox.isEmbellishedOperator())
      {
	result |= baseBox.stretchVertically(x,y);
	measure();
	positionChildren();
      }
    return result;
  }
  
  public void writeXmlImpl(String indent, MathWriter out,
			   boolean recurse,
			   boolean singleLine,
			   String namespace,boolean annotation, int start)
  {  
    // When recursing over an unselected box, only the children are written, at the same indent and
    // without an enclosing element.
    if (recurse && !selected)
      {
	for (int i=0; i<children.size(); i++)
	  {
	    MathBox child = childAt(i);
	    child.writeXmlImpl(indent, out, recurse, singleLine, namespace, annotation, start);
	  }
      }
    else if(annotation && (core != null))
      {
	core.writeXmlImpl(indent, out, recurse, singleLine, namespace, annotation,start);
      }
    else if (children.size() == 0)
      {
	out.writeLine(indent + buildOpenTag(false, namespace) +"</" + qualifyName(namespace) + ">");
      }
    else
      {
	out.writeLine(indent + buildOpenTag(false, namespace));
	for (int i=0; i<children.size(); i++)
	  {
	    MathBox child = childAt(i);
	    
	    // Adds a trailing colon to a non-empty prefix; the endsWith check keeps later iterations
	    // from adding a second one.
	    if (namespace != null && !namespace.equals("") && !namespace.endsWith(":"))
	      namespace = namespace + ":";
	    
	    if (i==prescriptIndex)
	      out.writeLine(indent + "  " + "<" + namespace + "mprescripts/>");
	    
	    // Empty placeholder children are written as none elements so the sub/sup pairing survives
	    // in the output.
	    if(child.getTypeName().equals("VelbeLix.schema.Box"))
	      out.writeLine(indent + "  " + "<" + namespace + "none/>");
	    else
	      child.writeXmlImpl(indent + "  ", out, recurse, singleLine, namespace, annotation, start);
	  }
	out.writeLine(indent + "</" + qualifyName(namespace) + ">");
      }
  }
  
  public void paint(Graphics g, int ox, int oy)
  {
    this.paintBackground(g,ox,oy);
    // A base that starts within one 'M' width plus highlight of the right inner edge moves to a
    // new line. The document shifts are updated and the break position is recorded.
    if(document.lineWrap)
      {
	int x =ox + xOffset  + document.horizontalShift;
	int pW =document.getInnerWidth();
	MathBox base = childAt(0);
	if(pW-(x+base.getXOffset() + fontMetrics.charWidth('M')+highlight)<0)
	  {
            document.horizontalShift = document.lineSpacing - (ox + xOffset);
	    document.verticalShift +=5+document.root.getHeight();
	    Integer lastX=new Integer(ox + xOffset);
	    document.lineBreaks.addElement(lastX);
	  }
	// Left-side scripts paint first, then the base, then the right-side scripts.
	for(int i = prescriptIndex; i < children.size(); i++)
	  {
	    MathBox current = childAt(i);
	    current.paint(g, ox + xOffset,oy + yOffset);
	  }
	// The base highlight is widened to reach this box's right edge for painting, then restored.
	int offset = width - (base.getXOffset()+base.getWidth());
	base.setHighlight(highlight+offset);
	base.paint(g, ox + xOffset,oy + yOffset);
	base.setHighlight(highlight);
	for(int i = 1; i < prescriptIndex; i++)
	  {
	    MathBox current = childAt(i);
	    current.paint(g, ox + xOffset,oy + yOffset);
	  }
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
  
  /**
   * Follows the base and caches the answer in embellishedOperator; when there is no base, the
   * cached value is returned.
   */
  public boolean isEmbellishedOperator()
  {
    MathBox baseBox = childAt(0);
    if (baseBox!=null)
      embellishedOperator = baseBox.isEmbellishedOperator();
    return embellishedOperator;
  }
  
  public String getTypeName(){return "VelbeLix.schema.MMultiscripts";}
  
}
