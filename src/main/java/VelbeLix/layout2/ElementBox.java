package VelbeLix.layout2;

import VelbeLix.editor2.MathDocument;

// While bChanged is set, ebox stands in as the only child.
public class ElementBox extends MathBox
{
  MathBox ebox;
  boolean bChanged = false;
  public ElementBox( MathBox parent ){ super( parent ); }
  public ElementBox(){  }
  public ElementBox( MathDocument d ){ super( d ); }
  /**
   * While bChanged is set, every index returns ebox, matching the count of 1.
   */
  public MathBox getChild( int i ){ if ( bChanged ) return ebox; else return childAt( i ); }
  public int countChildren(){ if ( bChanged ) return 1; else return children.size(); }
  /**
   * Reports simple whenever bChanged is clear, whatever the children are.
   */
  public boolean isSimple(){ if ( bChanged ) return ebox.isSimple(); return true; }
  public String getTypeName(){ return "VelbeLix.schema.LineBreakRewriter"; }
}
