/*
 * Lays a table row's cells into a shared grid at the row index given by bind, which must be called
 * before measure. measure reads the row's column alignment list and row alignment, then places
 * each cell at a free column after the previous cell's span. It lays each cell out, sets its
 * padding and column alignment, writes the row alignment into the row's grid cells, and lets each
 * cell resolve its own alignment. positionChildren copies each cell's x and y from the grid using
 * columnPositions, which measure fills. When wrapped, the Row from buildRowText takes over both
 * steps.
 */
package VelbeLix.layout2;

import java.awt.Graphics;
import java.util.StringTokenizer;
import VelbeLix.editor2.MathDocument;
import VelbeLix.layout.GridLayout2;
import VelbeLix.operators.AttributeTable;
import VelbeLix.operators.Layoutable;

/**
 * A table row that lays its cells into the shared grid at its bound row index, or shows as a
 * bracketed list when wrapped.
 */
public class TableRow extends ElementBox implements Layoutable, AttributeTable {

  GridLayout2 table = null;
  int row = 0;
  /**
   * Grid column of each child, indexed like children, as of the last unwrapped measure;
   * positionChildren reads it.
   */
  int[] columnPositions;

  public TableRow(MathBox parent) {
    super(parent);
    serial = 68;
    state = 5;
  }

  public TableRow() {
    serial = 68;
    state = 5;
  }

  public TableRow(MathDocument doc) {
    super(doc);
    serial = 68;
    state = 5;
  }

  /**
   * Metrics are zeroed before measure. Positions are set here only for the wrapped layout.
   */
  public void resetLayout() {
    xOffset = 0;
    yOffset = 0;
    width = 0;
    ascent = 0;
    descent = 0;
    embellishedOperator = false;
    spaceLike = false;
    measure();
    if (wrapped)
      positionChildren();
  }

  public void measure() {
    background = getColor((short) 17);
    foreground = getColor((short) 4);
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
    else {
      int minColumn = 0;
      TableCell cell;
      int align;
      readColumnAlignments();
      align = readAlignment();
      // An empty row still reserves one 1x1 slot at its first free column.
      if (children.size() == 0)
        table.spanCells(row, findFreeColumn(row, 0, 1), 1, 1);
      else {
        columnPositions = new int[children.size()];
        for (int i = 0; i < children.size(); i++) {
          cell = (TableCell) childAt(i);
          columnPositions[i] = findFreeColumn(row, minColumn, cell.readColumnSpan());
          // minColumn starts the next search past this cell's span. Example: cell 0 spanning 2
          // lands at 0, and if column 2 is filled from a row above, cell 1 lands at 3.
          minColumn = columnPositions[i] + cell.readColumnSpan();
          cell.setCell(row, columnPositions[i]);
          cell.fontLevel = fontLevel;
          cell.resetLayout();
          table.setCellPadding(row, columnPositions[i], cell);
          applyColumnAlignment(row, columnPositions[i], cell);
        }
      }
      // The row alignment is written to the grid before the cells resolve theirs, because a cell
      // without its own vertical keyword reads the row's value from the table.
      applyAlignment(align);
      for (int i = 0; i < children.size(); i++) {
        cell = (TableCell) childAt(i);
        cell.resolveAlignment();
      }
    }
  }

  public void positionChildren() {
    TableCell cell;
    if (wrapped) {
      wrapper.setYOffset(0);
      wrapper.setXOffset(0);
      wrapper.positionChildren();
    }
    else {
      for (int i = 0; i < children.size(); i++) {
        cell = (TableCell) childAt(i);
        cell.setYOffset(table.getCellY(row, columnPositions[i]));
        cell.setXOffset(table.getCellX(row, columnPositions[i]));
      }
    }
  }

  public void bind(GridLayout2 table, int localOffset) {
    this.table = table;
    row = localOffset;
  }

  /**
   * Returns the first index at or after columnIndex where columnSpan slots in a row are free; each
   * occupied slot restarts the search just past it. Slots beyond the grid count as free.
   */
  public int findFreeColumn(int currRow, int columnIndex,
                         int columnSpan) {
    int found = 0;
    for (int i = 0; i < columnSpan; i++) {
      if ( (columnIndex + i) <= table.getColumnCount() - 1)
        try {
          table.getCell(currRow, columnIndex + i);
          // an occupied cell pushes the search past it
          if (table.getCell(currRow, (columnIndex + i)).filled) {
            columnIndex = columnIndex + i + 1;
            return findFreeColumn(currRow, columnIndex, columnSpan);
          }
        }
        catch (ArrayIndexOutOfBoundsException e) {
        }
      if (i > table.getColumnCount() - 1)
        return columnIndex;
    }
    return columnIndex;
  }

  protected int readAlignment() {
    int align = 0;
    String rowAl = attributes.getByIndex((short) 30);
    if (rowAl == null)
      rowAl = "";
    else
      rowAl = rowAl.trim();
    // Keywords are matched case-sensitively after trimming and map to the same codes as
    // TableCell's vertical alignment.
    if (rowAl.equals("top"))
      return 10;
    if (rowAl.equals("bottom"))
      return 11;
    if (rowAl.equals("center"))
      return 2;
    if (rowAl.equals("baseline"))
      return 12;
    if (rowAl.equals("axis"))
      return 13;
    // With no valid attribute the table's code for this row is used.
    return table.getRowAlignCode(row);
  }

  protected void applyAlignment(int align) {
    // Every column of the grid in this row gets the code, including slots no cell of this row
    // occupies.
    table.setRowAlign(row, align);
    for (int i = 0; i < table.getColumnCount(); i++) {
      table.getCell(row, i).align = align;
    }
  }

  /**
   * Collects the lower-cased column alignment tokens of this row into the table's list.
   */
  protected void readColumnAlignments() {
    StringTokenizer iter = null;
    // The shared list is cleared first, so it holds only this row's tokens. These are read by
    // applyColumnAlignment and by each cell's resolveAlignment during this row's measure. Example:
    // " Left  CENTER " gives ["left","center"].
    table.rowColumnAligns.removeAllElements();
    String colAlign = attributes.getByIndex((short) 31);
    if (colAlign == null)
      colAlign = "";
    else
      colAlign = colAlign.trim();
    String tok;
    iter = new StringTokenizer(colAlign.toLowerCase());
    while (iter.hasMoreTokens()) {
      tok = iter.nextToken();
      table.rowColumnAligns.addElement(tok);
    }
  }

  protected void applyColumnAlignment(int currRow, int currColumn, TableCell cell) {
    // Without a list the grid cell's hAlign is left as it is; columns past the list's end reuse
    // its last entry.
    if (table.rowColumnAligns.size() == 0)
      return;
    else if (currColumn >= table.rowColumnAligns.size()) {
      table.getCell(currRow, currColumn).hAlign =
          table.parseHAlign( (String) table.rowColumnAligns.lastElement());
    }
    else {
      table.getCell(currRow, currColumn).hAlign =
          table.parseHAlign( (String) table.rowColumnAligns.elementAt(currColumn));
    }
  }

  /** Builds the bracketed, comma separated form of the row */
  protected void buildRowText() {
    MathOperator open, close, comma;
    TableCell cell;
    // Example: three cells give "[", c0, ",", c1, ",", c2, "]". Each cell also links its own
    // children into its wrapper.
    wrapper = new Row(getParent());
    open = new MathOperator(wrapper);
    open.appendText("[");
    wrapper.addChild(open);
    for (int i = 0; i < children.size() - 1; i++) {
      cell = (TableCell) childAt(i);
      wrapper.addChild(cell);
      cell.setParent(this);
      cell.linkChildren();
      comma = new MathOperator(wrapper);
      comma.appendText(",");
      wrapper.addChild(comma);
    }
    cell = (TableCell) childAt(children.size() - 1);
    wrapper.addChild(cell);
    cell.setParent(this);
    cell.linkChildren();
    close = new MathOperator(wrapper);
    close.appendText("]");
    wrapper.addChild(close);
  }

  public void paint(Graphics g, int x, int y) {
    if (wrapped)
      wrapper.paint(g, x + xOffset, y + yOffset);
    else
      super.paint(g, x, y);
    lastX = x + xOffset;
    lastY = y + yOffset;

  }

  public String getTypeName() {
    return "VelbeLix.schema.MTr";
  }
}
