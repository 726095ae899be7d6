/*
 * Lays out its children as its parent class does, but with attribute 80 set to "red" during
 * layout. It writes itself to XML as a wrapping element, through its core, or as its bare
 * children.
 */
package VelbeLix.layout2;

import VelbeLix.editor2.MathDocument;
import VelbeLix.color.MathWriter;

public class ErrorLayout extends ArgumentNode {

  public ErrorLayout()  { serial = 68; }

  public ErrorLayout(MathBox item)  { super(item); serial = 68; }

  public ErrorLayout(MathDocument m) { super(m); serial = 68; }  
                                              
  /**
   * The value is put before and removed after super.resetLayout, so it applies only while the
   * layout runs and is not left in the stored attributes.
   */
  public void resetLayout()
  {
      defaultAttributes.putByIndex((short) 80,"red");
      super.resetLayout();
      defaultAttributes.removeByIndex((short) 80);
  }

  public String getTypeName() { return "VelbeLix.schema.MError"; }

  public void writeXmlImpl(String spaces,
                          MathWriter out,
                          boolean writeMath,
                          boolean writeAll,
                          String rootTag,
                          boolean illegalUseOfAssert,
                          int type) {
    // An unselected box writing math emits only its children, with no wrapping element.
    if(writeMath && selected==false) {
      for (int i = 0; i < children.size(); i++) {
        MathBox cur=childAt(i);
        cur.writeXmlImpl(spaces,out,writeMath,writeAll,rootTag,illegalUseOfAssert,type);
      }
      return;
    }

    // With illegalUseOfAssert set and a core present, the core is written in place of this
    // element.
    if(illegalUseOfAssert &&
       this.core!=null) {
      core.writeXmlImpl(spaces,out,writeMath,writeAll,rootTag,illegalUseOfAssert,type);
      return;
    }

    if(children.size()==0) {
      out.writeLine(spaces+"<"+qualifyName(rootTag)+"></"+qualifyName(rootTag)+">");
    } else {
      out.writeLine(spaces+"<"+qualifyName(rootTag)+">");

      // Children are indented two spaces deeper and receive the same rootTag.
      String s = spaces + "  ";
      for (int i = 0; i < children.size(); i++) {
        MathBox cur=childAt(i);
        cur.writeXmlImpl(s,out,writeMath,writeAll,rootTag,illegalUseOfAssert,type);
      }
      out.writeLine(spaces+"</"+qualifyName(rootTag)+">");
    }
  }
}
