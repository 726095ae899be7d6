/*
 * Lays out an under/over box, topping up its children to three with an empty box when fewer are
 * present, and writes it as XML either as its bare children, as its core, or as an element holding
 * its first two children.
 */
package VelbeLix.layout2;

import VelbeLix.editor2.MathDocument;

public class BoundedNode extends UnderoverBox
{
  public BoundedNode( MathBox parent )
  {
    super( parent );
    serial = 8;
  }
  public BoundedNode(){ serial = 8; }
  public BoundedNode( MathDocument d ){ super( d ); serial = 8; }
  public void measure()
  {
    int l = children.size();
    // Only one empty box is added per call, so a box with a single child ends this measure with
    // two.
    if ( l < 3 ) addChild( new MathBox( this ));
    super.measure();
  }
  public String getTypeName(){ return "VelbeLix.schema.MUnder"; }
  public void writeXmlImpl( String lead0, VelbeLix.color.MathWriter in, boolean hard, boolean merge, String NS, boolean replace, int depth )
  {
    // Hard, unselected output drops the element's own tags and writes each child in place.
    if ( hard && !selected )
      for ( int i = 0; i < children.size(); i++ )
        childAt( i ).writeXmlImpl( lead0, in, hard, merge, NS, replace, depth );
    else
      if ( replace && core != null )
        core.writeXmlImpl( lead0, in, hard, merge, NS, replace, depth );
      else
        {
          in.writeLine( lead0+buildOpenTag( false, NS ));
          childAt( 0 ).writeXmlImpl( lead0+"  ", in, hard, merge, NS, replace, depth );
          childAt( 1 ).writeXmlImpl( lead0+"  ", in, hard, merge, NS, replace, depth );
          in.writeLine( lead0+"</"+qualifyName( NS )+">" );
        }
  }
}
