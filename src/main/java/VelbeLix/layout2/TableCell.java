/*
 * A table cell that, when measured inside a TableRow, takes that row's grid, reserves its row and
 * column span in it, and then lays out as a regular element. resolveAlignment records its vertical
 * and horizontal alignment codes in the grid, taking the row's and table's settings when its own
 * are absent. TableRow calls setCell before laying the cell out and resolveAlignment afterwards,
 * so row and column are set when the span is reserved. When wrapped, metrics, positions and
 * painting come from the Row built by linkChildren.
 */
package VelbeLix.layout2;

import java.awt.Graphics;
import VelbeLix.editor2.MathDocument;
import VelbeLix.layout.GridLayout2;
import VelbeLix.operators.Layoutable;

public class TableCell extends ElementBox implements Layoutable {

  int row = 0;
  int column = 0;
  int rowSpan = 1;
  int columnSpan = 1;
  GridLayout2 table = null;

  public TableCell(MathBox parent) {
    super(parent);
    serial = 68;
  }

  public TableCell() {
    serial = 68;
  }

  public TableCell(MathDocument doc) {
    super(doc);
    serial = 68;
  }

  public void measure() {
    background = getColor((short) 17);
    foreground = getColor((short) 4);
    // The wrapper's metrics are zeroed before its measure so it starts fresh; the cell then copies
    // the result.
    if (wrapped) {
      wrapper.xOffset = 0;
      wrapper.yOffset = 0;
      wrapper.width = 0;
      wrapper.ascent = 0;
      wrapper.descent = 0;
      wrapper.embellishedOperator = false;
      wrapper.spaceLike = false;
      wrapper.measure();
      width = wrapper.getWidth();
      ascent = wrapper.getAscent();
      descent = wrapper.getDescent();
      height = ascent + descent;
    }
    else if (parent instanceof LabeledTrLayout && this == parent.childAt(0)) {
      super.measure();
    }
    else if (parent instanceof TableRow) {
      // table must be taken from the parent row before addToTable, which reserves slots in it.
      table = ( (TableRow) parent).table;
      addToTable();
      super.measure();
    }
    else {
      // Outside a row nothing is measured, and the previous metrics stay.
      System.out.println("Wrong syntax: MTd element should be included in a MTr element");
    }
  }

  public void positionChildren() {
    if (wrapped) {
      wrapper.setYOffset(0);
      wrapper.setXOffset(0);
      wrapper.positionChildren();
    }
    else {
      super.positionChildren();
    }
  }

  public void setCell(int row, int column) {
    this.row = row;
    this.column = column;
  }

  /**
   * A missing, unparsable or "0" value gives 1 (Integer.parseInt throws NumberFormatException on
   * null), e.g. "2" gives 2 and "abc" gives 1. Negative numbers pass through.
   */
  public int readRowSpan() {
    int def = 1;
    int span = 0;
    String value = getFormattedAttribute((short) 40);
    try {
      span = Integer.parseInt(value);
    }
    catch (NumberFormatException e) {
    }
    if (span == 0) {
      span = def;
    }
    return span;
  }

  public int readColumnSpan() {
    int def = 1;
    int span = 0;
    String value = getFormattedAttribute((short) 41);
    try {
      span = Integer.parseInt(value);
    }
    catch (NumberFormatException e) {
    }
    if (span == 0) {
      span = def;
    }
    return span;
  }

  private void addToTable() {
    int rowSpan = 1;
    int colSpan = 1;
    rowSpan = readRowSpan();
    colSpan = readColumnSpan();
    // Uses the row and column set by setCell.
    table.spanCells(row, column, rowSpan, colSpan);
  }

  public void resolveAlignment() {
    int vAlign = 0;
    int hAlign = 0;

    String verticalAlign = attributes.getByIndex((short) 30);
    if (verticalAlign == null)
      verticalAlign = "";
    else
      verticalAlign = verticalAlign.trim();
    // Any other value, including empty, falls back to the table's setting for this cell's row.
    if (verticalAlign.equals("top"))
      vAlign = 10;
    else if (verticalAlign.equals("bottom"))
      vAlign = 11;
    else if (verticalAlign.equals("center"))
      vAlign = 2;
    else if (verticalAlign.equals("baseline"))
      vAlign = 12;
    else if (verticalAlign.equals("axis"))
      vAlign = 13;
    else
      vAlign = table.getRowAlign(row);

    String columnAlign = attributes.getByIndex((short) 31);
    if (columnAlign == null)
      columnAlign = "";
    else
      columnAlign = columnAlign.trim();
    // Horizontal precedence: the cell's own keyword, then the table's column alignment when the
    // row gave no list, then the row list's entry at this column, reusing the last entry past its
    // end. Example: list ["left","right"] at column 3 gives "right".
    if (columnAlign.equals("left"))
      hAlign = 1;
    else if (columnAlign.equals("right"))
      hAlign = 3;
    else if (columnAlign.equals("center"))
      hAlign = 2;
    else if (table.rowColumnAligns.size() == 0) {
      hAlign = table.getColumnAlignment(column);
    }
    else if (column >= table.rowColumnAligns.size()) {
      hAlign = table.parseHAlign( (String) table.rowColumnAligns.lastElement());
    }
    else {
      hAlign = table.parseHAlign( (String) table.rowColumnAligns.elementAt(column));
    }

    table.setCellAlign(row, column, vAlign, hAlign);
  }

  /**
   * Every child goes into a new Row and then has its parent set back to this cell.
   * TableRow.buildRowText calls this when building the row's wrapped form.
   */
  protected void linkChildren() {
    wrapper = new Row(getParent());
    for (int i = 0; i < children.size(); i++) {
      wrapper.addChild(childAt(i));
      childAt(i).setParent(this);
    }
  }

  public void paint(Graphics g, int x, int y) {
    if (wrapped)
      wrapper.paint(g, x + xOffset, y + yOffset);
    else
      super.paint(g, x, y);

    // Records the painted origin whether or not the cell is wrapped.
    lastX = x + xOffset;
    lastY = y + yOffset;
  }

  public int getRow() {
    return row;
  }

  public int getColumn() {
    return column;
  }

  public String getTypeName() {
    return "VelbeLix.schema.MTd";
  }
}
