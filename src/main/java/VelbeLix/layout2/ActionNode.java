package VelbeLix.layout2;

import java.awt.Graphics;
import java.util.StringTokenizer;
import VelbeLix.layout.GridLayout2;
import VelbeLix.color.AtomUtil;
import VelbeLix.editor2.MathDocument;
import VelbeLix.operators.AttributeTable;
import VelbeLix.operators.Layoutable;

/**
 * Grid-laid table box. measure() lays the rows out on a GridLayout2, or switches to a bracketed,
 * comma-separated Row (wrapper) when wrapping is on and the grid is too wide.
 */
public class ActionNode extends ElementBox implements Layoutable, AttributeTable{

	private GridLayout2 grid = null;
	private int defaultSpacing = 2;
	private int exWidth = 0;
	private int emWidth = 0;
	/**
	 * Both start at -1, meaning no cell is selected.
	 */
	public int selectedRow = -1;
	public int selectedColumn = -1;
	private int availableWidth;
	private int alignOffset;	
	/**
	 * Set once any row is a LabeledTrLayout and never cleared here, so a labeled table keeps the
	 * full available width.
	 */
	private boolean labeled = false;	
	/**
	 * Constructs a new schema table 
	 */
	public ActionNode(MathBox parent) {
		super(parent);
		serial = 80;
	}

	public ActionNode(){
		this.serial = 80;
	}

	public ActionNode(MathDocument document) {
		super(document);
		this.serial = 80;
	}



	
	/**
	 * Runs in this order: reset the layout flags, fetch fonts and metrics, load the attributes
	 * into a fresh grid, bind the rows, then compute. The spacing and widths read later depend on
	 * fontMetrics, so the font must be applied before them.
	 */
	public void measure() {

		grid = new GridLayout2();
		this.wrapped = false;
		for(int row = 0; row < children.size(); row++){
			TableRow r = (TableRow)childAt(row);
			r.wrapped = false;
			int startCol = 0;
			if(r instanceof LabeledTrLayout){
				labeled = true;
				// Column 0 of a labeled row holds the label, so its cells start at index 1 and
				// grid columns run one lower than child indices.
				startCol = 1;
			}
			for(int col = startCol; col < r.children.size(); col++){
				TableCell c = (TableCell)r.childAt(col);
				c.wrapped = false;
			}	
		}

		background = getColor((short) 17);
		foreground = getColor((short) 4);

		applyScriptFont(fontLevel);

		exWidth = fontMetrics.charWidth('x');
		emWidth = fontMetrics.charWidth('M');

		grid.setSpacing(exWidth,exHeight);

		// copy attribute values to grid layout
		applyGridAttributes();
		applyGridLists();

		for(int row = 0; row < children.size(); row++){
			TableRow r = (TableRow)childAt(row);
			r.fontLevel = this.fontLevel;
			r.bind(grid, row);
			r.resetLayout();
		}

		grid.computeLayout();

		int lineWidthLimit = document.getInnerWidth();

		int marginWidth = 2 * document.padding;

		availableWidth = lineWidthLimit - marginWidth;

		// test for overflow, switch to Table layout if necessary

		if(document.lineWrap && grid.getTotalWidth() > lineWidthLimit * 0.85){

			// switch to Table layout for wrapped tables	
			this.wrapped = true;
			Row tableRow = null;
			for(int row = 0; row < children.size(); row++){
				TableRow r = (TableRow)childAt(row);
				r.wrapped = true;
				for(int col = (r instanceof LabeledTrLayout) ? 1 : 0; col < r.children.size(); col++){
					TableCell c = (TableCell)r.childAt(col);
					c.wrapped = true;	
				}				
			}

			// The table Row is built once and reused. Rows added later are not picked up, because
			// buildTable is not called again.
			if(this.wrapper == null){
				this.wrapper = buildTable();
			}

			wrapper.resetLayout();
			this.width = wrapper.getWidth();
			ascent = wrapper.getAscent();
			descent = wrapper.getDescent();
			this.height = ascent + descent;

		}else{

			// test for grid overflow, set new size if necessary
			boolean rebind = false;
			for(int row = 0; row < children.size(); row++){
				TableRow r = (TableRow)childAt(row); 
				int startCol = 0;
				if(r instanceof LabeledTrLayout){
					startCol = 1;
				}
				for(int col = startCol; col < r.getChildCount (); col++){
					TableCell c = (TableCell)r.childAt(col);

					// A non-short-circuit | is used so that every cell gets both stretchVertically and
					// stretchHorizontally, even after one has asked for a rebind.
					rebind = rebind | c.stretchVertically(grid.getRowAscent(row), grid.getRowDescent(row)) |
									c.stretchHorizontally(grid.getColumnWidth(col - startCol));

				}
			}

			// A rebind builds a fresh grid, because sizes changed by the cell layouts above have
			// to be measured again. The font level is not reassigned on this pass.
			if(rebind){
				// rebind to grid factory if necessary
				grid = new GridLayout2();
				grid.setSpacing(exWidth,exHeight);

				applyGridAttributes();
				applyGridLists();

				for(int row = 0; row < children.size(); row++){
					TableRow r = (TableRow)childAt(row);
					r.bind(grid, row);
					r.resetLayout();
				}

				grid.computeLayout();

			}

			// set layout specific initial values for enclosed objects

			for(int row = 0; row < children.size(); row++){
				TableRow r = (TableRow)childAt(row);					

				// always set pack width;

				if(r instanceof LabeledTrLayout){
					// A labeled row reaches from the left edge to the right end of a centred grid.
					// For example, with 500 available and a grid 300 wide: 500 - (200/2) = 400.
					r.width = availableWidth - ((availableWidth - grid.getTotalWidth()) / 2);
				}else{
					r.width = grid.getTotalWidth();	
				}
				r.ascent = grid.getRowAscent(row);
				r.descent = grid.getRowDescent(row);
				r.height = grid.getRowSize(row);
	
			}

			// set pack width;

			this.width = grid.getTotalWidth();	

			this.ascent = grid.getBaselinePosition();	
			this.descent = grid.getRemainder();				
			this.height = ascent + descent; 

		}
		
		// This overrides the width from either branch, so a labeled table fills the line.
		if(labeled){
			width = availableWidth;
		}
		
	}

	public void positionChildren() {
		if(this.wrapped){

			wrapper.setYOffset(0);
			wrapper.setXOffset(0);
			wrapper.positionChildren();


		}else{

			int x = 0;
			int y = this.grid.getOriginY();
			// Centres the grid in the available width, matching the row widths set in measure. The
			// same x is stored as alignOffset for painting and hit testing.
			if(labeled)	x = (availableWidth - grid.getTotalWidth()) / 2;
			for(int row = 0; row < children.size(); row++){
				MathBox c = childAt(row);
				c.setXOffset(x);
				c.setYOffset(y);
				c.positionChildren();
				// Each row advances by its own size plus the gap after it, starting below the grid
				// inset.
				y = y + grid.getRowSize(row) + grid.getRowGapTotal(row);
			}

			alignOffset = x;

		}
	}



	public void paint(Graphics g, int xOffset, int yOffset) {

		if(this.wrapped){
			wrapper.paint(g, xOffset + this.xOffset, yOffset + this.yOffset);
		}else{
			super.paint(g, xOffset, yOffset);
			if(selected){
				g.setColor(background);
			}else{
				g.setColor(foreground);
			}
			// The grid lines are shifted by alignOffset so they follow the centred rows placed in
			// positionChildren().
			grid.drawGrid(g, xOffset + this.xOffset + this.document.horizontalShift + alignOffset, 
					yOffset + this.yOffset + this.document.verticalShift);
		}
		lastX = xOffset + this.xOffset;
		lastY = yOffset + this.yOffset;

	}



	/**
	 * The value of attribute 29 can carry a row number after a space, for example "top 2", which
	 * sets the anchor row. If that number does not parse, the value keeps the leading space, and
	 * the comparisons below fall through to the default anchor.
	 */
	private void applyGridAttributes(){
		int baselineRow = 0;
		String valign = getFormattedAttribute((short) 29);
		int index = valign.indexOf(" ");
		if(index > 0){
			try{
				baselineRow = Integer.parseInt(valign.substring(index + 1).trim());
				valign = valign.substring(0, index);
			}catch(NumberFormatException e){
				valign = valign.substring(index);
			}
		}
		if(valign.equals("top")){
			grid.setAnchor(10, baselineRow);
		}else if(valign.equals("bottom")){
			grid.setAnchor(11, baselineRow);
		}else if(valign.equals("center")){
			grid.setAnchor(2, baselineRow);
		}else if(valign.equals("baseline")){
			grid.setAnchor(12, baselineRow);
		}else {
			grid.setAnchor(13, baselineRow);
		}
		String frame = getFormattedAttribute((short) 36);
		if(frame.equals("solid")){
			grid.setBorderStyle(5);
		}else if(frame.equals("dashed")){
			grid.setBorderStyle(6);
		}else{
			grid.setBorderStyle(7);
		}

		// Rule spacing is read only when there is a frame. A missing first value gives 0.4 em
		// horizontally, and a missing second value gives 0.5 ex vertically. A value that does not
		// parse leaves the grid margin unchanged.
		if(!frame.equals("none")){
			String rule = getFormattedAttribute((short) 37);
			StringTokenizer st = new StringTokenizer(rule.toLowerCase());
			try{
				float horz, vert;
				if(st.hasMoreTokens()){
					horz = Float.valueOf(resolveLength(st.nextToken(), (short) 0, (short) 37));
					if(st.hasMoreTokens()){
						vert = Float.valueOf(resolveLength(st.nextToken(), (short) 1, (short) 37));

					}else{
						vert = 0.5f;
					}
				}else{
					horz = 0.4f;
					vert = 0.5f;
				}
				grid.setMargin(((int)(horz * emWidth)), ((int)(vert * exWidth)));
			}catch(NumberFormatException e){	
			}			
		}


		String equalRow = getFormattedAttribute((short) 38);
		if(equalRow.equals("false")){
			grid.setEqualRows(false);
		}

		String equalCol = getFormattedAttribute((short) 39);
		if(equalCol.equals("false")){
			grid.setEqualColumns(false);
		}

		// Only this element's own attribute is used, not an inherited one. A null or "auto" value
		// leaves no minimum width. Otherwise the value is taken as ems, so 3 gives 3 * emWidth
		// pixels.
		String w = getOwnAttribute((short) 14);
		if(w != null && w.length() > 0){
			w = w.trim();
			w = resolveLength(w, (short) 0, (short) 14);
		}
		if(w != null && !w.equals("auto")){
			try{	
				int width = (int)(Float.valueOf(w) * emWidth);
				grid.setMinWidth(width);
			}catch(NumberFormatException e){	
			}			
		}

		String side = getFormattedAttribute((short) 77);
		if(side.equals("left")){
			grid.setLabelSide(1);
		}else if(side.equals("leftoverlap")){
			grid.setLabelSide(15);
		}else if(side.equals("rightoverlap")){
			grid.setLabelSide(16);
		}else{
			grid.setLabelSide(3);
		}

		// There is no NumberFormatException guard here, so a value that is not numeric aborts
		// measure().
		int labelSpacing = (int)(Float.valueOf(getFormattedAttribute((short) 78)) * emWidth);
		grid.setMinLabelSpacing(labelSpacing);
	}

	/**
	 * Lists are appended to the grid in token order, one entry per row or column. Row spacing is
	 * scaled by exWidth and column spacing by emWidth. A token that is not numeric in the spacing
	 * lists throws out of measure().
	 */
	private void applyGridLists(){
		StringTokenizer st;
		Float dimension;
		String align = null;

		String rowalign = getFormattedAttribute((short) 30);
		st = new StringTokenizer(rowalign.toLowerCase());
		while(st.hasMoreTokens()){
			align = st.nextToken();
			grid.rowAligns.addElement(align);
		}

		String columnalign =  getFormattedAttribute((short) 31);
		st = new StringTokenizer(columnalign.toLowerCase());
		while(st.hasMoreTokens()){
			align = st.nextToken();
			grid.columnAligns.addElement(align);
		}

		String rowspacing = getFormattedAttribute((short) 32);
		st = new StringTokenizer(rowspacing.toLowerCase());
		while(st.hasMoreTokens()){
			align = st.nextToken();
			dimension = new Float(Float.valueOf(align).floatValue()* this.exWidth);
			grid.rowGapSizes.addElement(dimension);
		}

		String columnspacing = getFormattedAttribute((short) 33);
		st = new StringTokenizer(columnspacing.toLowerCase());
		while(st.hasMoreTokens()){
			align = st.nextToken();
			dimension = new Float(Float.valueOf(align).floatValue() * this.emWidth);
			grid.columnGapSizes.addElement(dimension);
		}

		String rowlines = getFormattedAttribute((short) 34);
		st = new StringTokenizer(rowlines.toLowerCase());
		while(st.hasMoreTokens()){
			String rule = st.nextToken();
			grid.rowLineStyles.addElement(rule);
		}

		String columnlines = getFormattedAttribute((short) 35);
		st = new StringTokenizer(columnlines.toLowerCase());
		while(st.hasMoreTokens()){
			String rule = st.nextToken();
			grid.columnLineStyles.addElement(rule);
		}		

	}

	/**
	 * Produces "[row, row, ..., row]". Each row is added to the new Row but reparented to this
	 * table. An empty table fails, because the last-row fetch uses index -1.
	 */
	private Row buildTable(){

		Row r = new Row(this.getParent());

		MathBox open = new MathOperator(r);
		open.appendText("[");
		r.addChild(open);

		for(int row = 0; row < children.size() - 1; row++){
			TableRow cr = (TableRow)childAt(row);
			r.addChild(cr);

			// keep this table as the row's parent
			cr.setParent(this);

			// build text path
			cr.buildRowText();

			MathBox comma = new MathOperator(r);
			comma.appendText(",");
			r.addChild(comma);

		}

		TableRow cr = (TableRow)childAt(children.size() - 1);
		r.addChild(cr);
		// keep this table as the row's parent
		cr.setParent(this);

		// build text path
		cr.buildRowText();
		
		MathBox close = new MathOperator(r);
		close.appendText("]");
		r.addChild(close);

		return r;
	}

	public int getAlignOffset(){
		return alignOffset;
	}

	/** The width a centred grid leaves free on either side, where a row's label goes. */
	public int getAvailableWidth(){
		return (availableWidth - grid.getTotalWidth()) / 2;
	}

	public boolean isLabeled(){
		return labeled;
	}

	/**
	 * Indexes childAt(x) as a row and childAt(y) as a cell, so callers pass (row, col), as
	 * selectCells does. When the slot is empty, the nearest earlier cell in that row is used. The
	 * span test compares getColumn() against y.
	 */
	public TableCell cellAt(int x, int y){
		TableCell c = (TableCell)childAt(x).childAt(y);

		if(c == null){
			for(int index = y - 1; index >=0; index--){
				if(childAt(x).childAt(index) != null){
					c = (TableCell)childAt(x).childAt(index);
					break;
				}
			}
		}

		// test for span 
		if(c.getColumn() <= y && 
		 (c.getColumn() + c.readColumnSpan() - 1)>= y){

			if(c.getRow() != x){
				System.out.println("row index doesn't match");
			}			
			return c;
		}else{
			for(int i = x; i >=0; i--){
				for(int j = y; j >=0; j--){
					TableCell cc = (TableCell)childAt(i).childAt(j);
					if(cc != null && 
							cc.getColumn() <= y && 
							(cc.getColumn() + cc.readColumnSpan() - 1)>= y){
						return cc;					
					}
				}			
			}

		}

		return null;
	}

	/**
	 * The end bounds are exclusive. Cells that are already selected are skipped, so the document's
	 * first and last selection only widen to take in newly selected boxes.
	 */
	public void selectCells(int scol, int ecol, int srow, int erow){
		int x, y;
		for(y = srow; y < erow; y++){
			for(x = scol; x < ecol; x++){
				MathBox b = cellAt(y, x);
				if(b != null){
					if(!b.isSelected()){
						b.setSelected(true);

						AtomUtil.selectDescendants(b);						
						int begin = b.lastX;
						int end = begin + b.getWidth();

						if(document.firstNode == null || begin <= document.firstNode.lastX){
							document.firstNode = b;
						}

						if(document.lastNode == null || end >= (document.lastNode.lastX + document.lastNode.getWidth())){
							document.lastNode = b;
						}
					}

				}
			}
		}
	}

	/**
	 * Moves cells (they are removed from this table) whose getColumn() lies in [sc, ec). The scan
	 * runs backward from ec-1 and stops at the first cell before sc, and insertion at index 0
	 * keeps the order. Every row is visited, even ones left empty.
	 */
	public ActionNode sliceColumns(int sc, int ec){

		ActionNode table = new ActionNode(this); 
		for(int i = 0; i < this.getChildCount (); i++){
			TableRow row = new TableRow(table);
			table.addChild(row);
			for(int k = ec - 1; k >= 0; k--){
				TableCell c = (TableCell)childAt(i).childAt(k);
				if(c != null && c.getColumn() <= ec - 1){
					if(c.getColumn() >= sc) {
						row.insertChild(childAt(i).removeChildAt(k),0);
					}else{
						break;
					}
				}				
			}			
		}


		return table;
	}

	/**
	 * Same selection rule as sliceColumns, but it inserts copies and leaves this table unchanged.
	 */
	public ActionNode copyColumns(int sc, int ec){

		ActionNode table = new ActionNode(this); 
		for(int i = 0; i < this.getChildCount (); i++){
			TableRow row = new TableRow(table);
			table.addChild(row);
			for(int k = ec - 1; k >= 0; k--){
				TableCell c = (TableCell)childAt(i).childAt(k);
				if(c != null && c.getColumn() <= ec - 1){
					if(c.getColumn() >= sc) {
						row.insertChild(c.copy(), 0);
					}else{
						break;
					}
				}				
			}			
		}

		return table;

	}

	public int getColumnCount(){
		return this.grid.getColumnCount();
	}
	
	public String getTypeName() {
		return "VelbeLix.schema.MTable";
	}
	
}
