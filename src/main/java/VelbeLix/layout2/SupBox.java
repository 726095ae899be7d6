/*
 * Lays out a superscript through the shared sub/sup layout by making sure it has three children,
 * with an empty box in the middle slot. It writes itself back as markup using only its first and
 * third children.
 */
package VelbeLix.layout2;

import VelbeLix.color.MathWriter;
import VelbeLix.editor2.MathDocument;

public class SupBox extends SubSupLayout {
  public SupBox(MathBox parent) {
    super(parent);
    serial = 8;
  }

  public SupBox() {
    serial = 8;
  }

  public SupBox(MathDocument doc) {
    super(doc);
    serial = 8;
  }

  public void measure() {
    /** With fewer than three children an empty element is put before the last one */
    if (children.size() < 3) {
      // Example: [base, script] becomes [base, empty, script], so the script sits in slot 2 when
      // super.measure runs.
      MathBox child = removeLastChild();
      addChild(new MathBox(this)); // empty element
      addChild(child);
    }
    super.measure();
  }

  public String getTypeName() {
    return "VelbeLix.schema.MSup";
  }

  public void writeXmlImpl(
      String escapePrefix, MathWriter writer, boolean inSourceMode,
      boolean expandNewline, String prefix, boolean printWrapped,
      int serial) {
    // In source mode an unselected box writes only its children, with no tag. printWrapped with a
    // core delegates to the core. Otherwise children 0 and 2 are written two spaces deeper between
    // the tags, so the inserted empty box is never written.
    if (inSourceMode && ! (selected)) {
      for (int i = 0; i < children.size(); i++)
        childAt(i).writeXmlImpl(escapePrefix, writer, inSourceMode,
                               expandNewline, prefix, printWrapped, serial);
    }
    else if (printWrapped && core != null)
      core.writeXmlImpl(escapePrefix, writer, inSourceMode, expandNewline,
                       prefix, printWrapped, serial);
    else {
      writer.writeLine(escapePrefix + buildOpenTag(false, prefix));
      childAt(0).writeXmlImpl(escapePrefix + "  ", writer, inSourceMode,
                             expandNewline, prefix, printWrapped, serial);
      childAt(2).writeXmlImpl(escapePrefix + "  ", writer, inSourceMode,
                             expandNewline, prefix, printWrapped, serial);
      writer.writeLine(escapePrefix + "</" + qualifyName(prefix) + ">");
    }
  }
}
