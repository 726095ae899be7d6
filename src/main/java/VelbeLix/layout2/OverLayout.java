/*
 * Lays out an over-script above a base by reusing the under/over layout with an empty middle slot.
 * measure pads a two-child box to three by inserting an empty box before the last child, so the
 * script sits in slot 2. writeXmlImpl writes only slots 0 and 2.
 */
package VelbeLix.layout2;

import VelbeLix.color.MathWriter;
import VelbeLix.editor2.MathDocument;

public class OverLayout extends UnderoverBox
{
  double accentSkew=0;
  
  public OverLayout(MathBox parent)
  {
    super(parent);
    serial = 8;
  }
  
  public OverLayout(){serial = 8;}
  public OverLayout(MathDocument doc)
  {
    super(doc);
    serial = 8;
  }
  
  public void measure()
  {
    // Only one placeholder is inserted; with three or more children nothing changes.
    if (children.size() < 3)
      {
	MathBox endBox = removeLastChild();
	addChild(new MathBox(this));
	addChild(endBox);
      }
    super.measure();
  }
  
  public void writeXmlImpl(String indent, MathWriter out,
			  boolean recurse,
			  boolean singleLine,
			  String namespace,boolean annotation, int start)
  {  
    // Unselected recursion writes the children without an enclosing element; an annotation with a
    // core writes the core instead.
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
    else
      {
	out.writeLine(indent + buildOpenTag(false, namespace));
	childAt(0)
	  .writeXmlImpl(indent+"  ", out, recurse, singleLine, namespace, annotation, start);
	childAt(2)
	  .writeXmlImpl(indent+"  ", out, recurse, singleLine, namespace, annotation, start);
	out.writeLine(indent + "</" + qualifyName(namespace) + ">");
      }
  }
    
  public String getTypeName()
  {
    return "VelbeLix.schema.MOver";
  }
}
