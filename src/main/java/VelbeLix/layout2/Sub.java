package VelbeLix.layout2;

import VelbeLix.color.MathWriter;
import VelbeLix.editor2.MathDocument;

/**
 * Expression which includes a subscript.
 */
public class Sub extends SubSupLayout {


  public Sub(MathBox parent) {
    super(parent);
    serial = 8;
  }

  public Sub() {
       serial = 8;
  }

  public Sub(MathDocument doc) {
       super(doc);
       serial = 8;
  }

  /**
   * Add an empty child when there are fewer than three children.
   */
  public void measure() {
    // Pads the child list up to three so the base layout always finds the slots it reads.
    if (children.size() < 3) {
      addChild(new MathBox(this));
    }
    super.measure();
  }

    public String getTypeName() {
       return "VelbeLix.schema.MSub";
    }

  /**
   * Write a subscript expression to xml.
   * Only the first two children are written.
   */
    public void writeXmlImpl(
    String indent, MathWriter writer, boolean optRecord,
       boolean useNS, String prefix, boolean mathmlMode, int precision) {
	     if (optRecord && (! selected)) {
	      // write only the children, without this element
	      for (int i=0; i < children.size(); i++) {
		  childAt(i).writeXmlImpl(
						indent, writer, optRecord, useNS, prefix, mathmlMode, precision);
	      }
	     }
	     else if (mathmlMode && (core != null)) {
			// delegate to the core node
			core.writeXmlImpl(indent, writer, optRecord, useNS, prefix, mathmlMode, precision);
	     }
	     else {
			writer.writeLine(indent + buildOpenTag(false, prefix));
			String extraIndent = indent + "  ";
			// Only the base and subscript are written; the padding child added by measure is left
			// out.
			childAt(0).writeXmlImpl(
					extraIndent, writer, optRecord, useNS, prefix, mathmlMode, precision);
			childAt(1).writeXmlImpl(
					extraIndent, writer, optRecord, useNS, prefix, mathmlMode, precision);
			writer.writeLine(indent + "</" + qualifyName(prefix) + ">");
	     }
  }
}
