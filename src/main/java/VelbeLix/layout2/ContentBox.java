package VelbeLix.layout2;

import VelbeLix.color.MathWriter;
import VelbeLix.editor2.MathDocument;
import VelbeLix.mathml2.MathmlNameTable;

/**
 * MathBox within a tree of a content markup.
 */
public class ContentBox extends MathBox {

  /**
   * Prefix-free element name (e.g. mfrac).
   */
  public String tagName = null;

  /**
   * Element class constant.
   */
  public int kind = 0;

  /**
   * Encoding type.
   */
  public int variant2 = 0;

  /**
   * Whether a childless element is written as an empty tag.
   */
  public boolean selfClosing2 = true;

  /**
   * Create an empty contentbox.
   */
  public ContentBox(MathDocument doc) {
    super(doc);
  }

  /**
   * Create a new contentbox with given element code,
   * and hookup the element as a child of the parent,
   * for a node with the given grouping and coding type.
   */
  public ContentBox(MathBox parent, short kind, int variant2) {
    super(parent);
    this.kind = (int) kind;
    // Both constructors set tagName; when it is left null, qualifyName writes
    // "math".
    tagName = MathmlNameTable.getElementName(kind);
    this.variant2 = variant2;
  }

  /**
   * Create a new contentbox with the element code of the given name,
   * and hookup the element as a child of the parent,
   * for a node with the given coding type.
   */
  public ContentBox(MathBox parent, String elementName, int variant2) {
    super(parent);
    kind = (int) MathmlNameTable.getElementCode(elementName);
    tagName = elementName;
    this.variant2 = variant2;
  }

  /**
   * Used to copy a mathbox.
   */
  public ContentBox() {}

  /**
   * Return a deep copy of the subtree of this mathbox.
   */
  public MathBox copy() {
    ContentBox piece = null;

    try {
      // If instantiation fails, piece stays null and the next line throws.
      piece = (ContentBox) getClass().newInstance();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    piece.parent = parent;
    piece.document = document;
    piece.hostNode = hostNode;
    piece.core = core;
    piece.setAttributes(attributes);
    piece.text = text;
    piece.markup = markup;
    // Children are copied recursively and re-parented, so the copy shares no child boxes with the
    // original.
    for (int i=0; i < getChildCount(); i++) {
      MathBox child = childAt(i).copy();
      child.setParent(piece);
      piece.addChild(child);
    }
    piece.kind = kind;
    piece.variant2 = variant2;
    piece.tagName = tagName;
    piece.selfClosing2 = selfClosing2;
    return piece;
  }

  /**
   * Return an XML open tag for this contentbox,
   * with any attributes included,
   * and optionally a xmlns declaration if the element is math.
   */
  public String buildOpenTag(boolean useDefaultNamespace, String prefix) {
    String tag = "<" + qualifyName(prefix);
    // The namespace declaration is only written for the untagged root element, which is named
    // math.
    if ((tagName == null) && useDefaultNamespace) {
      if (! "".equals(prefix)) {
        tag = tag + " xmlns:" + prefix + "='http://www.w3.org/1998/Math/MathML'";
      }
      else {
        tag = tag + " xmlns='http://www.w3.org/1998/Math/MathML'";
      }
    }
    String[][] attrv = attributes.toArrays();
    for (int i=0; i < attributes.size(); i++) {
      // Attributes with null or empty values are left out of the tag.
      if ((attrv[1][i] != null) && (! attrv[1][i].equals(""))) {
        tag = tag + " " + attrv[0][i] + "='" + attrv[1][i] + "'";
      }
    }
    return tag + ">";
  }

  public String getTypeName() {
	return "VelbeLix.schema.ContentBox";
  }

  public String qualifyName(String prefix) {
    if (prefix == null) {
      prefix = "";
    }
    // A prefix without a trailing colon gets one, so "m" and "m:" both give "m:mfrac".
    if ((! "".equals(prefix)) && (prefix.charAt(prefix.length() - 1) != ':')) {
      prefix = prefix + ":";
    }
    if (tagName == null) {
      // no name found for this element!
      return prefix + "math";
    }
    return prefix + tagName;
  }

  /**
   * Write this subtree as XML markup.
   */
  public void writeXmlImpl(
    String indent, MathWriter writer, boolean optRecord,
    boolean useNS, String prefix, boolean mathmlMode, int precision) {
    if (children.size() == 0) {
      if (selfClosing2) {
        String openTag = buildOpenTag(useNS, prefix);
        // Turns "<x a='1'>" into "<x a='1'/>" by replacing the closing bracket.
        openTag = openTag.substring(0, openTag.length() - 1) + "/>";
        writer.writeLine(indent + openTag);
      }
      else {
        writer.writeLine(indent + buildOpenTag(useNS, prefix) +
          getEncodedText(precision) +
          "</" + qualifyName(prefix) + ">");
      }
    }
    else {
      writer.writeLine(indent + buildOpenTag(useNS, prefix));
      String extraIndent = indent + "  ";
      for (int i=0; i < children.size(); i++) {
        childAt(i).writeXmlImpl(
          extraIndent, writer, false, useNS, prefix, mathmlMode, precision);
      }
      writer.writeLine(indent + "</" + qualifyName(prefix) + ">");
    }
  }
}
