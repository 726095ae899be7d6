package VelbeLix.layout;

import VelbeLix.operators.Layoutable;
import VelbeLix.layout2.TableCell;

import java.awt.Graphics;
import java.util.Vector;

public class GridLayout2 implements Layoutable {

private int hSpacing = 0,
  vSpacing = 0,
  totalHeight = 0,
  totalWidth = 0,
  baseline = 0,
  remainder = 0,
  columnCount = 0,
  rowCount = 0;
private Vector columns = new Vector(),
  rows = new Vector(),
  cells = new Vector(),
  columnGaps = new Vector(),
  rowGaps = new Vector();
private int // Table attributes
  anchorType = 0,
  anchorIndex = 0,
  borderStyle = 0,
  marginX = 0,
  marginY = 0;
private boolean equalRows = true,
  equalColumns = true;
private int borderWidth = 1,
  minWidth = 0;
private int // Label attributes (mlabeledtr)
  labelSide = 0,
  minLabelSpacing = 0;

public Vector rowAligns = new Vector();
public Vector columnAligns = new Vector();
public Vector rowGapSizes = new Vector();
public Vector columnGapSizes = new Vector();
public Vector rowLineStyles = new Vector();
public Vector columnLineStyles = new Vector();
public Vector rowColumnAligns = new Vector();

  public void setLabelSide(int side) {
    labelSide = side;
  }

  public void setMinLabelSpacing(int spacing) {
    minLabelSpacing = spacing;
  }

  public void setAnchor(int axis, int index) {
    anchorType = axis;
    anchorIndex = index;
  }

  public void setBorderStyle(int border) {
    borderStyle = border;
  }

  public void setMargin(int mx, int my) {
    marginX = mx;
    marginY = my;
  }

  public void setMinWidth(int w) {
    minWidth = w;
  }

  public void setEqualRows(boolean b) {
    equalRows = b;
  }

  public void setEqualColumns(boolean b) {
    equalColumns = b;
  }

  public void setSpacing(int sh, int sv) {
    hSpacing = sh;
    vSpacing = sv;
  }

  public void setColumnAlignment(int index, int alignment) {
    // Columns are created on demand; an existing column keeps a non-zero value.
    if (index >= columns.size())
    {
      TrackSize ts = new TrackSize();
      ts.alignment = alignment;
      columns.addElement(ts);
    }
    else
    {
      TrackSize ts = (TrackSize)columns.elementAt(index);
      if (ts.alignment == 0) ts.alignment = alignment;
    }
  }

  public void setColumnWidth(int index, int width) {
    TrackSize ts = (TrackSize)columns.elementAt(index);
    ts.width = width;
  }

  public void setColumnLineStyle(int index, int lineStyle) {
    Gap g = null;
    if (index >= columnGaps.size())
    {
      g = new Gap();
      columnGaps.addElement(g);
    }
    else
      g = (Gap)columnGaps.elementAt(index);
    g.lineStyle = lineStyle;
  }

  public void setColumnGap(int index, int newGap) {
    Gap g = (Gap)columnGaps.elementAt(index);
    g.extra = newGap;
  }

  public void setRowAlign(int index, int align) {
    NodeBox r = null;	// Row
    if (index >= rows.size())	// Rows automatically created on demand.
    {
      r = new NodeBox();	// TableRow attributes
      rows.addElement(r);
    }
    else
      r = (NodeBox)rows.elementAt(index);
    r.align = align;
  }

  public void setRowLineStyle(int index, int lineStyle) {
    Gap g = null;
    if (index >= rowGaps.size())
    {
      g = new Gap();
      rowGaps.addElement(g);
    }
    else
      g = (Gap)rowGaps.elementAt(index);
    g.lineStyle = lineStyle;
  }

  public void setRowGap(int index, int newGap) {
    Gap g = (Gap)rowGaps.elementAt(index);
    g.extra = newGap;
  }

/** Create new rows and columns if they don't already exist and set up the grid for
  humongous cells which span multiple rows/columns.
*/
  public void spanCells(int row, int column, int rowSpan, int columnSpan) {
    // Rows are created on demand; every new row gets a Cell per existing column so the grid stays
    // rectangular.
    if (row + rowSpan - 1 >= cells.size())  // Rows added on demand!
    {
      for (int r = cells.size(); r < row + rowSpan; r++)
      {
        cells.addElement(new Vector());
        setRowAlign(r, getRowAlignCode(r));
        // Gaps between cells
        if (r > 0)
        {
          // Gap settings for row r go in slot r - 1; with too few entries the last one repeats,
          // and an empty list throws.
          if (r <= rowLineStyles.size())
            setRowLineStyle(r - 1, parseLineStyle((String)rowLineStyles.elementAt(r - 1)));
          else
            setRowLineStyle(r - 1, parseLineStyle((String)rowLineStyles.lastElement()));
          if (r <= rowGapSizes.size())
            setRowGap(r - 1, (int)((Float)rowGapSizes.elementAt(r - 1)).floatValue());
          else	// Not enough gap values. Duplicate last gap parameter.
            setRowGap(r - 1, (int)((Float)rowGapSizes.lastElement()).floatValue());
        }
        for (int cl = 0; cl < columnCount; cl++)
          ((Vector)cells.elementAt(r)).addElement(new Cell());
      }
      rowCount = row + rowSpan;
    }
    if (column + columnSpan - 1 >= columnCount)
    {
      for (int cl = columnCount; cl < column + columnSpan; cl++)
      {
        // The column's TrackSize.alignment stores the parsed hAlign code, and
        // setCellAlign reads it back as the fallback.
        if (cl < columnAligns.size())
          setColumnAlignment(cl, parseHAlign((String)columnAligns.elementAt(cl)));
        else
          setColumnAlignment(cl, parseHAlign((String)columnAligns.lastElement()));
        // Gaps between cells
        if (cl > 0)
        {
          if (cl <= columnLineStyles.size())
            setColumnLineStyle(cl - 1, parseLineStyle((String)columnLineStyles.elementAt(cl - 1)));
          else
            setColumnLineStyle(cl - 1, parseLineStyle((String)columnLineStyles.lastElement()));
          if (cl <= columnGapSizes.size())
            setColumnGap(cl - 1, (int)((Float)columnGapSizes.elementAt(cl - 1)).floatValue());
          else	// Not enough gap values. Duplicate last gap parameter.
            setColumnGap(cl - 1, (int)((Float)columnGapSizes.lastElement()).floatValue());
        }
        // New columns add a Cell to every existing row, keeping all rows the same length.
        for (int r = 0; r < cells.size(); r++)
          ((Vector)cells.elementAt(r)).addElement(new Cell());
      }
      columnCount = column + columnSpan;
    }
    getCell(row, column).rowSpan = rowSpan;
    getCell(row, column).columnSpan = columnSpan;
    for (int r = row; r < row + rowSpan; r++)
      for (int cl = column; cl < column + columnSpan; cl++)
      {
        if (r < rowAligns.size())
          getCell(r, cl).align = parseVAlign((String)rowAligns.elementAt(r));
        else	// Not enough alignment parameters. Take last one.
          getCell(r, cl).align = parseVAlign((String)rowAligns.lastElement());
        if (cl < columnAligns.size())
          getCell(r, cl).hAlign = parseHAlign((String)columnAligns.elementAt(cl));
        else	// Not enough alignment parameters. Take last one.
          getCell(r, cl).hAlign = parseHAlign((String)columnAligns.lastElement());
        getCell(r, cl).filled = true;
        // First row and column have no top or left separator; cells inside a span lose their inner
        // lines too.
        if (r == 0) getCell(r, cl).topLine = false;	// Omit top and left lines
        if (cl == 0) getCell(r, cl).leftLine = false;	// for first row and column
        if (r > row) getCell(r, cl).topLine = false;	// Omit spanned lines too
        if (cl > column) getCell(r, cl).leftLine = false;
      }
  }

  public void setCellAlign(int row, int column, int align, int hAlign) {
    Cell c = getCell(row, column);
    // A zero alignment falls back to the row's / column's alignment.
    c.align = (align == 0) ? ((NodeBox)rows.elementAt(row)).align : align;
    // Falls back to the column's stored hAlign code.
    c.hAlign = (hAlign == 0) ? ((TrackSize)columns.elementAt(column)).alignment : hAlign;
  }

  public void setCellPadding(int row, int column, TableCell cell) {
    int remainderHeight = 0,
      remainderWidth = 0,
      spanHeight = 0,
      spanWidth = 0;
    Cell rootCell = getCell(row, column);
    // How to divide additional heights among spanned rows:
    remainderHeight = cell.getHeight() % rootCell.rowSpan;
    remainderWidth = cell.getWidth() % rootCell.columnSpan;
    spanHeight = cell.getHeight() / rootCell.rowSpan;
    spanWidth = cell.getWidth() / rootCell.columnSpan;
    for (int r = row; r < row + rootCell.rowSpan; r++)
      for (int cl = column; cl < column + rootCell.columnSpan; cl++)
      {
        Cell gC = getCell(r, cl);
        if (r - row < remainderHeight)	// One extra pixel per row to divide <remainderHeight>
          gC.heightShare = spanHeight + 1;
        else
          gC.heightShare = spanHeight;
        if (cl - column < remainderWidth) // One extra pixel per column to divide <remainderWidth>
          gC.widthShare = spanWidth + 1;
        else
          gC.widthShare = spanWidth;
        // Only unspanned cells pass ascent and descent on; spanned cells keep 0.
        if (rootCell.rowSpan == 1)	// No spanning, just pass ascent & descent values to cell.
        {
          gC.cellAscent = cell.getAscent();
          gC.cellDescent = cell.getDescent();
        }
      }
  }

  public int getRowGapTotal(int index) {
    return (index < rowGaps.size()) ? ((Gap)rowGaps.elementAt(index)).spacing
      + ((Gap)rowGaps.elementAt(index)).extra
    : 0;
  }

  public int getColumnGapTotal(int index) {
    return (index < columnGaps.size()) ? ((Gap)columnGaps.elementAt(index)).spacing
      + ((Gap)columnGaps.elementAt(index)).extra
    : 0;
  }

  public int getRowAscent(int i) {
    return ((NodeBox)rows.elementAt(i)).ascent;
  }

  public int getRowDescent(int i) {
    return ((NodeBox)rows.elementAt(i)).descent;
  }

  public int getRowSize(int i) {
    return ((NodeBox)rows.elementAt(i)).size;
  }

  public int getRowAlign(int i) {
    return ((NodeBox)rows.elementAt(i)).align;
  }

  public int getRowAlignCode(int i) {
    return i >= rowAligns.size() ? parseVAlign((String)rowAligns.lastElement()) : parseVAlign((String)rowAligns.elementAt(i));
  }

  public int getColumnWidth(int i) {
    return ((TrackSize)columns.elementAt(i)).width;
  }

  public int getColumnAlignment(int i) {
    return ((TrackSize)columns.elementAt(i)).alignment;
  }

  public int getCellY(int r, int c) {
    return getCell(r, c).offsetY;
  }

  public int getCellX(int r, int c) {
    return getCell(r, c).offsetX;
  }

  public int getCellWidthShare(int r, int c) {
    return getCell(r, c).widthShare;
  }

  public int getCellAscent(int r, int c) {
    return getCell(r, c).cellAscent;
  }

  public int getCellDescent(int r, int c) {
    return getCell(r, c).cellDescent;
  }

  public int getCellHAlign(int r, int c) {
    return getCell(r, c).hAlign;
  }

  public int getCellAlign(int r, int c) {
    return getCell(r, c).align;
  }

/** Returns the vertical border/margin, where the first row starts.
*/
  public int getOriginY() {
    return marginY + borderWidth;
  }

/** Returns the horizontal border/margin, where the cells start.
*/
  public int getOriginX() {
    return marginX + borderWidth;
  }

  public int getLabelSide() {
    return labelSide;
  }

  public int getMinLabelSpacing() {
    return minLabelSpacing;
  }

  public int getTotalWidth() {
    return totalWidth;
  }

  public int getBaselinePosition() {
    return baseline;
  }

  public int getRemainder() {
    return remainder;
  }

  public void computeLayout() {
    totalWidth = totalHeight = baseline = remainder = 0;
    int dY = 0;	// Small number for lining up cell elements in-line.
    dY = (int)(0.6 *  vSpacing);
    //
    // C o l u m n   w i d t h s :
    //
    int maxColumnWidth = 0;
    Gap prevRowGap = new Gap(), currRowGap = new Gap();
    try	// Check that Xxx.elementAt(x) && Xxx[x] don't go out of range [0,xxx..]!
    {
      // Columns are measured by their widthShare, which setCellPadding fills with the cell's
      // width split across its spanned columns.
      for (int cl = 0; cl < columnCount; cl++)	// No. of columns: max (sum (colSpans))
      {
	int maxVal = 0;	// Column width
	for (int r = 0; r < rowCount; r++)	// No. of rows: sum (rowSpans)
	{
	  Cell gC = getCell(r, cl);
	  maxVal = (gC.widthShare > maxVal) ? gC.widthShare : maxVal;
	}
	TrackSize cInfo = (TrackSize)columns.elementAt(cl);
	// The column keeps at least its widest cell.
	cInfo.width = (maxVal > cInfo.width) ? maxVal : cInfo.width;

	if (cInfo.width > maxColumnWidth) maxColumnWidth = cInfo.width;
	// Adds the column's own width, which includes any preset larger than every cell.
	totalWidth += cInfo.width;
	if (cl > 0)
	{
	  Gap g = (Gap)columnGaps.elementAt(cl - 1);
	  // Round up normal gap to at least 1.
	  g.spacing = (1 > 0.2 * hSpacing) ? 1 : (int)(0.2 * hSpacing);
	  totalWidth += g.extra + g.spacing;
	}
      }
      // Equalize column widths?
      if (equalColumns)
	for (int cl = 0; cl < columnCount; cl++)
	{
	  TrackSize cInfo = (TrackSize)columns.elementAt(cl);
	  if (cInfo.width != 0)
	  {
	    // Widening a column to the widest one adds only the difference, keeping totalWidth
	    // consistent; empty (zero) columns stay zero.
	    totalWidth += maxColumnWidth - cInfo.width;
	    cInfo.width = maxColumnWidth;
	  }
	}
      totalWidth += 2 * (marginX + borderWidth);	// Add margins and border.
      // Set minimum width for table expansion:
      if (totalWidth < minWidth)	// Distribute extra width among columns and gaps
      {
	// Extra width is split evenly; e.g. 23 pixels over 5 columns gives 4 each and a remainder of
	// 3.
	int quotient = (minWidth - totalWidth) / columnCount;
	// This local remainder shadows the field of the same name, which is set only at the end of the
	// method.
	int remainder = (minWidth - totalWidth) - (minWidth - totalWidth) / columnCount * columnCount;
	for (int cl = 0; cl < columnCount; cl++)
	{
	  TrackSize cInfo = (TrackSize)columns.elementAt(cl);
	  if (cInfo.width != 0)
	    cInfo.width += quotient;
	  // Leftover pixels go one per gap, so with a single column the remainder is dropped.
	  if (cl > 0 && remainder > 0)
	  {
	    ((Gap)columnGaps.elementAt(cl - 1)).extra++;
	    remainder--;
	  }
	}
	// Forced to minWidth even if empty columns did not absorb their quotient.
	totalWidth = minWidth;
      }

      //
      // R o w   h e i g h t s   ( a s c e n t s   &   d e s c e n t s ) :
      //
      int maxRowAscent = 0, maxRowDescent = 0;
      for (int r = 0; r < rowCount; r++)
      {
	int rowAscent = 0, rowDescent = 0, rowSize = 0;
	NodeBox row = (NodeBox)rows.elementAt(r);
	if (r > 0)	// Adjust gaps through all rows.
	{
	  currRowGap = (Gap)rowGaps.elementAt(r - 1);
	  // Ensure normal gap is at least 1:
	  currRowGap.spacing = (1 > 0.2 * hSpacing) ? 1 : (int)(0.2 * hSpacing);
	}
	int spanColumn = 0, spanVal = 0, spanSpan = 0;
	for (int cl = 0; cl < columnCount; cl++)
	{
	  Cell gC = getCell(r, cl);
	  // Remembers only the spanning cell with the largest height share in this row, so one cell
	  // drives adjustSpannedRows.
	  if (gC.rowSpan > 1 && gC.heightShare > spanVal)
	  {
	    spanVal = gC.heightShare;
	    spanColumn = cl;
	    spanSpan = gC.rowSpan;
	  }
	  int cellAscent = gC.cellAscent;
	  int cellDescent = gC.cellDescent;
	  int tVal = cellAscent + cellDescent;
	  int align = row.align;
	  if (gC.align != 0) align = gC.align;	// Specific cell alignment takes over.
	  switch (align)
	  {
	    case 13:	// axis
	    {
	      int axisAscent = cellAscent - dY;
	      int axisDescent = cellDescent + dY;
	      // Axis alignment centres the cell on dY; the larger half is used for both ascent and
	      // descent so the row is symmetric around the axis.
	      rowAscent = rowDescent = (axisAscent > axisDescent) ? axisAscent : axisDescent;
	      break;
	    }
	    case 11:	// bottom
	    case 2:	// center
	    case 10:	// top
	      if (tVal > rowSize) rowSize = tVal;
	      break;
	    case 12:	// baseline
	      if (cellAscent > rowAscent) rowAscent = cellAscent;
	      if (cellDescent > rowDescent) rowDescent = cellDescent;
	      break;
	    default:
	      break;
	  }
	  if (align == 12)
	  {
	    row.ascent = (row.ascent > rowAscent) ? row.ascent : rowAscent;
	    row.descent = (row.descent > rowDescent) ? row.descent : rowDescent;
	    row.size = row.ascent + row.descent;
	  }
	  else if (align == 13)
	  {
	    // For axis rows the ascent is made equal to the larger descent, so rows grow
	    // symmetrically.
	    row.ascent = row.descent = (row.descent > rowDescent) ? row.descent : rowDescent;
	    row.size = row.ascent + row.descent;
	  }
	  else if (rowSize > row.size)
	  {
	    row.size = rowSize;
	    row.ascent = cellAscent;
	    row.descent = cellDescent;
	  }
	} // endfor cl columns
// Adjust existing cells so that their space requirements are met within the
//	row range they occupy (<spanSpan> rows):
	if (spanVal > row.size)
	  adjustSpannedRows(r, spanColumn, spanSpan);
	// Largest ascent and descent are tracked over all rows for the equalRows pass below.
	if (row.ascent > maxRowAscent) maxRowAscent = row.ascent;
	if (row.descent > maxRowDescent) maxRowDescent = row.descent;
	totalHeight += row.size;	// Vertical table direction
	if (r > 0) totalHeight += currRowGap.spacing + currRowGap.extra;
      }	// endfor r rows
      // Equalize row heights?
      if (equalRows)
	for (int r = 0; r < rowCount; r++)
	{
	  NodeBox row = ((NodeBox)rows.elementAt(r));
	  Gap prevGap = (0 < r) ? (Gap)rowGaps.elementAt(r - 1) : null;
	  row.ascent = maxRowAscent;
	  row.descent = maxRowDescent;
	  // Replaces the row's old size in totalHeight with the equalized size instead of re-summing.
	  totalHeight += maxRowAscent + maxRowDescent - row.size;
	  row.size = maxRowAscent + maxRowDescent;
	}
      totalHeight += 2 * (marginY + borderWidth);	// Add margins and border.
//
//  C e l l   a l i g n m e n t   ( c e l l   p o s i t i o n s ) :
//
      int cellPos = 0;
      for (int r = 0; r < rowCount; r++)
      {
        // Starts each row at the inner left edge, after margin and border.
        int cLabel = marginX + borderWidth;
	for (int cl = 0; cl < columnCount; cl++)
	{
	  // Cell align refers to rowSpan; hAlign refers to columnSpan.
	  Cell aCell = getCell(r, cl);
	  if (0 < cl)
	  {
	    Gap g = (Gap)columnGaps.elementAt(cl - 1);
	    cLabel += g.spacing + g.extra;
	  }
	  int rowVSpacing = 0;
	  // Total width available to a spanning cell: its columns plus the gaps between them.
	  for (int ri = 0; ri < aCell.columnSpan; ri++)
	  {
	    TrackSize cInfo = (TrackSize)columns.elementAt(cl + ri);
	    rowVSpacing += cInfo.width;
	    if (0 < ri)
	    {
	      Gap g = (Gap)columnGaps.elementAt(cl + ri - 1);
	      rowVSpacing += g.spacing + g.extra; // Intermediate gaps count too
	    }
	  }	// total horizontal spacing for current cell
	  aCell.offsetY = 0;
	  // Step 1: adjust around x-axis:
	  switch (aCell.align)
	  {
	    case 10:	// top
	      // Values are added with += to an offset cleared at the start of each layout.
	      aCell.offsetY += 0;
	      break;
	    case 11:	// bottom
	    {
	      // Sum all rowSpan heights
	      int sum = 0;
	      for (int rt = 0; rt < aCell.rowSpan; rt++)
	      {
		sum += ((NodeBox)rows.elementAt(r + rt)).size;
		if (0 < rt)
		  sum += getRowGapTotal(r + rt - 1); // get intermediate gaps too
	      }
	      // Bottom alignment pushes the cell down by the free space between the spanned rows and
	      // its height shares.
	      aCell.offsetY += sum - sumSpanRows(r, cl, aCell);
	      break;
	    }
	    case 2:	// center
	    {
	      // Sum all rowSpan heights
	      int rVSpacing = 0;
	      for (int rt = 0; rt < aCell.rowSpan; rt++)
	      {
		rVSpacing += ((NodeBox)rows.elementAt(r + rt)).size;
		if (0 < rt)
		  rVSpacing += getRowGapTotal(r + rt - 1); // get intermediate gaps too
	      }
	      int rDiscard = sumSpanRows(r, cl, aCell);
	      aCell.offsetY += (rVSpacing - rDiscard) / 2;
	      break;
	    }
	    case 12:	// baseline
	      if (aCell.rowSpan == 1)
	      {
		// Baseline alignment drops the cell so its ascent meets the row's ascent; e.g. row ascent
		// 12, cell ascent 8 gives offset 4.
		aCell.offsetY += ((NodeBox)rows.elementAt(r)).ascent - aCell.cellAscent;
	      }
	      else // rowSpan > 1
	      {
		// Like center alignment.
		// Sum all rowSpan heights
		int rVSpacing2 = 0;
		for (int rt = 0; rt < aCell.rowSpan; rt++)
		{
		  rVSpacing2 += ((NodeBox)rows.elementAt(r + rt)).size;
		  if (0 < rt)
		    rVSpacing2 += getRowGapTotal(r + rt - 1); // get intermediate gaps too
		}
		// Add all rowSpan discarded Y-values
		int rDiscard = sumSpanRows(r, cl, aCell);
		aCell.offsetY += (rVSpacing2 - rDiscard) / 2;
	      }
	      break;
	    case 13:	// axis
	      if (aCell.rowSpan == 1)
	      {
		aCell.offsetY += ((NodeBox)rows.elementAt(r)).ascent - (aCell.cellAscent - dY);
	      }
	      else // rowSpan > 1
	      {
		// Like center alignment.
		// Sum all rowSpan heights
		int rVSpacing2 = 0;
		for (int rt = 0; rt < aCell.rowSpan; rt++)
		{
		  rVSpacing2 += ((NodeBox)rows.elementAt(r + rt)).size;
		  if (0 < rt)
		    rVSpacing2 += getRowGapTotal(r + rt - 1); // get intermediate gaps too
		}
		// Add all rowSpan discarded Y-values
		int rDiscard = sumSpanRows(r, cl, aCell);
		aCell.offsetY += (rVSpacing2 - rDiscard) / 2;
	      }
	      break;
	    default: ;
	  }
	  // Step2: adjust around y-axis:
	  switch (aCell.hAlign)
	  {
	    case 1:	// left
	      aCell.offsetX = cLabel;
	      break;
	    case 3:	// right
	      // Right alignment places the cell at the far edge minus its own width shares.
	      aCell.offsetX = cLabel + rowVSpacing - sumSpanColumns(r, cl, aCell);
	      break;
	    case 2:	// center
	      int cDiscard = sumSpanColumns(r, cl, aCell);	// columnSpans, command-driven
	      aCell.offsetX = cLabel + (rowVSpacing - cDiscard) / 2;
	      break;
	    default: ;
	  }
	  // Advance past this column.
	  cLabel += ((TrackSize)columns.elementAt(cl)).width;
	}
      }	// Done adjusting individual cells.

      // A negative anchor counts from the bottom: -1 with 4 rows gives index 4.
      if (anchorIndex < 0)		// value counted from bottom
        anchorIndex = rowCount + anchorIndex + 1;
      // Valid anchors run from 1 to rowCount + 1; anything else means no internal baseline.
      if (anchorIndex < 1 || anchorIndex > rowCount + 1)
	anchorIndex = 0; 		// range check

      // BASELINE Processing:
      // ----------------------------
      if (anchorIndex == 0)	// No baseline. Table is generic.
      {
	// Align the table as a whole around its own axis.
	switch (anchorType)
	{
	  case 10:	// top
	    baseline = marginY + borderWidth; // Distance between ORIGIN and top baseline.
	    break;
	  case 11:	// bottom
	    baseline = totalHeight - marginY - borderWidth; // ORIGIN to bottom baseline.
	    break;
	  case 2:	// center
	  case 12:	// baseline
	    baseline = totalHeight / 2; // ORIGIN to middle vertical axis
	    break;
	  case 13:	// axis
	    baseline = totalHeight / 2 + dY;
	    break;
	  default: ;
	}
      }
      else	// Table has an internal baseline attribute.
      {
	baseline = marginY + borderWidth; // ORIGIN to top baseline
	NodeBox rowT = null;
	// Sums the heights and gaps of all rows above the anchored row.
	for (int r = 1; r < anchorIndex; r++)
	{
	  rowT = (NodeBox)rows.elementAt(r - 1);
	  baseline += rowT.size;
	  if (r < rowCount)
	    baseline += getRowGapTotal(r - 1);
	}
	// An anchor of rowCount + 1 lies below the last row and adds no row height.
	rowT = (anchorIndex <= rowCount) ? (NodeBox)rows.elementAt(anchorIndex - 1) : new NodeBox();
	switch (anchorType)
	{
	  case 11:		// ORIGIN to bottom baseline
	    baseline += rowT.size;
	    break;
	  case 12:		// ORIGIN to middle baseline
	    baseline += rowT.ascent;
	    break;
	  case 2:		// ORIGIN to middle vertical axis
	    baseline += rowT.size / 2;
	    break;
	  case 13:		// axis
	    baseline += rowT.size / 2 + dY;
	    break;
	  default: // default [ignored] is: TOP
	}
      }
      // Distance from baseline to bottom.
      remainder = totalHeight - baseline;
    }
    catch (Exception e) {
      System.out.println("Error processing array; check for indices out of range");
    }
    return;
  }

/** Draws the cell separator lines and the table border.
*/
  public void drawGrid(java.awt.Graphics g, int x, int y) {
    NodeBox r = null;
    TrackSize ci = null;
    int cy = y + marginY + borderWidth;
    int cnext = 0;
    // Set up column inner separators
    int[] cX = new int[columnCount + 1];
    cX[0] = x + marginX + borderWidth;	// Left x position
    for (int i = 1; i < columnCount + 1; i++)
    {
      ci = (TrackSize)columns.elementAt(i - 1);
      if (i == 1)		// Left boundary
      {
	if (1 < columnCount)
	  cX[1] = cX[0] + ci.width + getColumnGapTotal(i - 1) / 2;
	else
	  cX[1] = cX[0] + ci.width;
      }
      // Middle boundaries
      if (i > 1 && i < columnCount)
	cX[i] = cX[i - 1] + ci.width + getColumnGapTotal(i - 2) -
	  getColumnGapTotal(i - 2) / 2 + getColumnGapTotal(i - 1) / 2;
      if (i > 1 && i == columnCount)	// Right boundary
	cX[i] = cX[i - 1] + ci.width + getColumnGapTotal(i - 2) -
	  getColumnGapTotal(i - 2) / 2;
    }
    // Cell separator lines
    for (int i = 0; i < rowCount; i++)
    {
      r = (NodeBox)rows.elementAt(i);
      if (i == 0)			// Top boundary
      {
	if (1 < rowCount)
	  cnext = cy + r.size + getRowGapTotal(i) / 2;
	else
	  cnext = cy + r.size;
      }
      // Middle and bottom boundaries
      if (i > 0 && i < rowCount - 1)
	cnext = cy + r.size + getRowGapTotal(i - 1) -
	  getRowGapTotal(i - 1) / 2 + getRowGapTotal(i) / 2;
      else if (i > 0 && i == rowCount - 1)
	cnext = cy + r.size + getRowGapTotal(i - 1) -
	  getRowGapTotal(i - 1) / 2;
      for (int j = 0; j < columnCount; j++)
      { // Draw left boundary of cell
	// Lines are skipped where spanCells cleared leftLine or topLine, so spanned cells show no
	// inner separators.
	if (j > 0 && getCell(i, j).leftLine)
	  switch (((Gap)columnGaps.elementAt(j - 1)).lineStyle)
	  {
	    case 5:	// solid
	      g.drawLine(cX[j], cy, cX[j], cnext);
	      break;
	    case 6:	// dashed
	      drawVerticalDashes(g, cX[j], cy, cnext - cy);
	      break;
	    default: ;	// No drawing
	  }
	// Draw upper boundary of cell
	if (i > 0 && getCell(i, j).topLine)
	  switch (((Gap)rowGaps.elementAt(i - 1)).lineStyle)
	  {
	    case 5:	// solid
	      g.drawLine(cX[j], cy, cX[j + 1], cy);
	      break;
	    case 6:	// dashed
	      drawHorizontalDashes(g, cX[j], cy, cX[j + 1] - cX[j]);
	      break;
	    default: ;	// No drawing
	  }
      }
      cy = cnext;
    }
    // Inset the border by one pixel where the margin is at least 3.
    int omitLMargin = (marginX >= 3) ? 1 : 0;
    int omitRMargin = omitLMargin;
    int omitTMargin = (marginY >= 3) ? 1 : 0;
    int omitBMargin = omitTMargin;
    switch (borderStyle)
    {
      case 5:	// solid
	g.drawRect(x + omitLMargin, y + omitTMargin, totalWidth - 1 - omitLMargin -
	  omitRMargin, totalHeight - 1 - omitTMargin - omitBMargin);
	break;
      case 6:	// dashed
	drawHorizontalDashes(g, x + omitLMargin, y + omitTMargin, totalWidth - 1 -
	  omitLMargin - omitRMargin);	// top
	drawHorizontalDashes(g, x + omitLMargin, y + totalHeight - omitBMargin,
	  totalWidth - 1 - omitLMargin - omitRMargin);	// bottom
	drawVerticalDashes(g, x + omitLMargin, y + omitTMargin, totalHeight - 1 -
	  omitTMargin - omitBMargin);	// left
	drawVerticalDashes(g, x + totalWidth - omitRMargin, y + omitTMargin,
	  totalHeight - 1 - omitTMargin - omitBMargin);	// right
	break;
      default: ;
    }
    return;
  }

/** Access cell shortcut.
*/
  public Cell getCell(int row, int column) {
    return (Cell)(((Vector)cells.elementAt(row)).elementAt(column));
  }

  public int sumSpanRows(int row, int column, Cell cell) {
    int sum = 0;
    for (int r = row; r < row + cell.rowSpan; r++)
      sum += getCell(r, column).heightShare;	// RowSpan height component
    return sum;
  }

  public int sumSpanColumns(int row, int column, Cell cell) {
    int sum = 0;
    for (int cl = column; cl < column + cell.columnSpan; cl++)
      sum += getCell(row, cl).widthShare;	// ColumnSpan width component
    return sum;
  }

  public void drawVerticalDashes(Graphics g, int x, int y, int dy) {
    // y-origin is top corner, according to 1st drawLine(x, y...) of drawGrid()
    double coverage = (totalWidth <= 30 && totalHeight <= 30) ? 0.25 : 0.5;
    // Dash count depends on vSpacing; a vSpacing of 0 draws one unbroken line.
    int dashes = (vSpacing == 0) ? 1 : (int)((double)dy / (coverage * vSpacing));
    // An odd count makes the pattern start and end with a drawn dash.
    if (dashes % 2 == 0) dashes++; // Odd number = line to begin with
    double dist = (double)dy / dashes;
    for (int i = 0; i < dashes; i++)
      if (i % 2 == 0) g.drawLine(x, (int)(y + i * dist), x, (int)(y + (i + 1) * dist));
    return;
  }

  public void drawHorizontalDashes(Graphics g, int x, int y, int dx) {
    // Short edges in a small table use denser dashes (coverage 0.25).
    double coverage = (dx <= 30 && totalHeight <= 30) ? 0.25 : 0.5;
    int dashes = (vSpacing == 0) ? 1 : (int)((double)dx / (coverage * vSpacing));
    if (dashes % 2 == 0) dashes++;
    double dist = (double)dx / dashes;
    for (int i = 0; i < dashes; i++)
      if (i % 2 == 0) g.drawLine((int)(x + i * dist), y, (int)(x + (i + 1) * dist), y);
    return;
  }

  public int getColumnCount () {
    return columnCount;
  }
  public int parseVAlign(String vAlignment) {
    // Unknown strings fall back to baseline (12).
    int align = 12;
    if (vAlignment.equals("top")) align = 10;
    if (vAlignment.equals("bottom")) align = 11;
    if (vAlignment.equals("center")) align = 2;
    if (vAlignment.equals("baseline")) align = 12;
    if (vAlignment.equals("axis")) align = 13;
    return align;
  }

  public int parseHAlign(String hAlignment) {
    // Unknown strings fall back to center (2).
    int align = 2;
    if (hAlignment.equals("left")) align = 1;
    if (hAlignment.equals("center")) align = 2;
    if (hAlignment.equals("right")) align = 3;
    return align;
  }

  public int parseLineStyle(String lineStyle) {
    // Unknown strings fall back to none (7), which draws nothing.
    int lStyle = 7;
    if (lineStyle.equals("none")) lStyle = 7;
    if (lineStyle.equals("solid")) lStyle = 5;
    if (lineStyle.equals("dashed")) lStyle = 6;
    return lStyle;
  }

/**
 * Spreads a spanning cell's height over the rows it covers.
*/
  private void adjustSpannedRows(int row, int column, int span) {
    for (int r = row; r < row + span; r++)
    {
      NodeBox rowX = (NodeBox)rows.elementAt(r);
      Cell rootCell = getCell(r, column);
      switch (rootCell.align)
      {
        case 12:	// baseline
          // Keeps the baseline centred in the grown row: the ascent gains half the added height.
          rowX.ascent += (rootCell.heightShare - rowX.size) / 2;
          rowX.size = rootCell.heightShare;
          rowX.descent = rowX.size - rowX.ascent;
          break;
        case 10:	// top
        case 11:	// bottom
        case 2:	// center
        case 13:	// axis
          // Other alignments split the new size evenly; e.g. size 15 gives ascent 7, descent 8.
          rowX.size = rootCell.heightShare;
          rowX.ascent = rowX.size / 2;
          rowX.descent = rowX.size - rowX.ascent;
          break;
        default: ;
      }
    }
    return;
  }

/** One grid position; a spanning cell's root holds the spans. */
  public static class Cell {
    public int rowSpan = 1, columnSpan = 1, align, hAlign, heightShare, widthShare, cellAscent, cellDescent, offsetY, offsetX;
    public boolean filled, topLine = true, leftLine = true;
  }

/** The gap between two rows or two columns, and the line drawn in it. */
  static class Gap {
    int lineStyle = 7, spacing, extra;
  }

/** The measures of one row. */
  static class NodeBox {
    int align, ascent, descent, size;
  }
}
