package VelbeLix.layout2;

import VelbeLix.editor2.MathDocument;

// While wrapped is set, wrapper stands in as the only child.
public class ElementBox extends MathBox
{
  MathBox wrapper;
  boolean wrapped = false;
  public ElementBox( MathBox parent ){ super( parent ); }
  public ElementBox(){  }
  public ElementBox( MathDocument d ){ super( d ); }
  /**
   * While wrapped is set, every index returns wrapper, matching the count of 1.
   */
  public MathBox getChild( int i ){ if ( wrapped ) return wrapper; else return childAt( i ); }
  public int countChildren(){ if ( wrapped ) return 1; else return children.size(); }
  /**
   * Reports simple whenever wrapped is clear, whatever the children are.
   */
  public boolean isSimple(){ if ( wrapped ) return wrapper.isSimple(); return true; }
  public String getTypeName(){ return "VelbeLix.schema.LineBreakRewriter"; }
}
