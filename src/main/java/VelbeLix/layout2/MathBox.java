/*
 * Holds one box of a laid-out math tree: its children in visual order, its visible text with the
 * source markup kept beside it, its glyph boxes, and its size and offset within its parent. Layout
 * runs top-down: resetLayout calls measure, which lays out each child recursively and sums their
 * widths, then positionChildren places them on a shared baseline. paint draws in the same order
 * and can also fill extra background rows when the document wraps lines. Attribute values are
 * resolved from the box's own table, then from the defaultAttributes of this box and each
 * ancestor, then from defaultValues. The one- and two-letter methods are the DOM element
 * interface: they insert copies of the given nodes, notify a MathEditor document and mark the
 * document dirty.
 */
package VelbeLix.layout2;

import VelbeLix.SystemInfo;
import VelbeLix.color.AtomUtil;
import VelbeLix.color.MathWriter;
import VelbeLix.color.PropertyTable;
import VelbeLix.dom.AttributeNode;
import VelbeLix.dom.NamedNodeMap;
import VelbeLix.dom.NodeList;
import VelbeLix.editor.MathTemplates;
import VelbeLix.editor2.MathDocument;
import VelbeLix.editor2.MathEditor;
import VelbeLix.glyph.FontCache;
import VelbeLix.glyph.GlyphInfo;
import VelbeLix.operators.AttributeTable;
import VelbeLix.operators.CharBoxFactory;
import VelbeLix.operators.ColorParser;
import VelbeLix.operators.ElementSpec;
import VelbeLix.operators.EntityTable;
import VelbeLix.render.ElementStyle;

import a.a.a.DomAttribute;
import a.a.a.DomDocument;
import a.a.a.DomElement;
import a.a.a.DomException;
import a.a.a.DomNamedNodeMap;
import a.a.a.DomNode;
import a.a.a.DomNodeList;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.PrintStream;
import java.util.StringTokenizer;
import java.util.Vector;

public class MathBox implements DomElement, AttributeTable, ElementSpec {

    /**
     * Attributes set on this box itself, read by index or by name; copy() and setAttributes give
     * each box its own table instead of sharing one.
     */
    public PropertyTable attributes;
    /**
     * Values this box hands down: resolveInheritedAttribute checks this table on this box and then
     * on each ancestor, so an entry here applies to the whole subtree unless a nearer box has its
     * own entry.
     */
    public PropertyTable defaultAttributes;

    /**
     * DOM attribute view; bn() reports whether it holds any entries, and setAttributeNodeValue
     * writes into it.
     */
    public NamedNodeMap attributeMap;


    /**
     * Message of the most recent DOM error, set just before the matching DomException is thrown.
     */
    String errorMessage = null;
    /**
     * Every constructor overwrites this initial 1 with 68.
     */
    public int serial = 1;

    public int state = 0;

    protected final static short ALIGN_LEFT = 0;
    protected final static short ALIGN_CENTER = 1;
    protected final static short ALIGN_RIGHT = 2;

    protected static final int DEFAULT_MAX_WIDTH = 600;

    /**
     * Null for the root or a box not yet placed; inheritance walks and needsBackground read it.
     */
    MathBox parent;

    /**
     * Set by copy() to the box the copy was made from; setSelected forwards selection to it when
     * styleInfo is set.
     */
    MathBox prototype;

    /**
     * Child boxes in left-to-right order; each child's childIndex must equal its position here,
     * which insertChild, removeChildAt and replaceChildAt maintain.
     */
    public Vector children;

    public MathDocument document;

    public MathBox hostNode = null;

    /**
     * When set and either attached or non-empty, writeXmlImpl writes this box in place of this one
     * while simplify is on.
     */
    public ContentBox core = null;

    public int childIndex = 0;

    /**
     * Visible characters with each entity already turned into one character; markup keeps the
     * source form, and appendText, insertText and removeCharAt edit the two in step.
     */
    public String text = "";

    /**
     * The text that charBoxes was last built from, so refreshCharBoxes can skip rebuilding.
     */
    private String cachedText = "";

    public String markup = "";

    /**
     * One glyph per character of text, rebuilt by refreshCharBoxes; removeCharAt expects it to
     * have the same length as text.
     */
    GlyphInfo[] charBoxes = new GlyphInfo[0];

    /**
     * Offsets are relative to the parent's origin; positionChildren sets them.
     */
    public int xOffset = 0;

    public int yOffset = 0;

    public int width = 0;

    public int height = 0;

    /**
     * Ascent is measured above the baseline and descent below it; measure sets height to their
     * sum.
     */
    public int ascent = 0;

    public int descent = 0;

    /**
     * Origin recorded at the end of paint; paintChildRange compares a child's lastX with
     * line-break positions.
     */
    public int lastX = 0;

    public int lastY = 0;

    int extraX = 0;

    int extraY = 0;

    /**
     * Script level copied from the parent in measure and turned into a font size by
     * document.getFontSizeAt.
     */
    protected int fontLevel = 0;

    protected Font font = null;

    protected FontMetrics fontMetrics = null;

    protected Color foreground = null;

    protected Color background = null;

    /**
     * Set by selectFont to 0.63 of the font's scaled ascent; convertLength uses it for ex units.
     */
    protected int exHeight = 0;

    protected boolean italic = false;

    protected boolean selected = false;

    /**
     * Cleared by resetLayout; both stretch methods only visit children with this flag set.
     */
    protected boolean embellishedOperator = false;

    protected boolean spaceLike = false;

    /**
     * Classification code; describeStype names codes 1 to 7, and the isXxx tests compare against
     * them.
     */
    protected int stype = 0;

    protected int sform = 0;

    protected int variant = 0;

    protected int displayFlag = 0;

    /**
     * When present, its colors win over attributes in getColor.
     */
    protected ElementStyle styleInfo = null;

    /**
     * Cleared by refreshCharBoxes once there are more than 10 glyphs; nothing in this class sets
     * it back to true.
     */
    protected boolean simple = true;

    public int highlight = 0;

    /**
     * Only leaves store this (see setCollapsed); it changes escaping in getEncodedText.
     */
    protected boolean collapsed = false;

    /**
     * A self-closing box writes "/>" at the end of its open tag and no closing tag.
     */
    protected boolean selfClosing = false;

    int debugLevel = 0;

    PrintStream printStream = System.out;

    /**
     * A box bound to a document but with no parent, such as a root.
     */
    public MathBox(MathDocument doc) {

        children = new Vector();

        document = doc;

        parent = null;

        initAttributes();

				serial = 68;
    }

    /**
     * Takes the parent's document; the new box is not added to the parent's children, so the
     * caller must still call addChild or insertChild.
     */
    public MathBox(MathBox _parent) {

				children = new Vector();

        parent = _parent;

        document = parent.document;

        initAttributes();
				serial = 68;
    }

    /**
     * copy() creates instances through this constructor, so document stays null until copy assigns
     * it.
     */
    public MathBox() {

				children = new Vector();

        parent = null;

        initAttributes();

				serial = 68;
    }

    /**
     * Returns null instead of throwing when the index is out of range or the element is not a
     * MathBox, so callers can probe positions freely.
     */
    public final MathBox childAt(int i) {

    	try {

    		return (MathBox) children.elementAt(i);

    	} catch (Exception ex) {

            return null;
        }
    }

    public MathBox getChild(int i) {

			return childAt(i);
		}

    /**
     * Places the child at position and renumbers only the children after it; position may range
     * from 0 to the current size.
     */
    public void insertChild(MathBox child, int position) {

    	child.setParent(this);

			child.childIndex = position;

			children.insertElementAt(child, position);

			for (int k = position + 1; k < children.size(); k++)

	    	childAt(k).childIndex = k;
		}

    /**
     * Appends and sets childIndex to the old size, so no other child needs renumbering.
     */
    public void addChild(MathBox child) {

    	child.setParent(this);

			child.childIndex = children.size();

			children.addElement(child);
		}
		
    /**
     * Returns null on an empty list; for a bad index the exception is printed and null returned.
     * The removed child keeps its parent reference; only the DOM removal clears it.
     */
    public MathBox removeChildAt(int idx) {

	    MathBox child = null;

			if (children.size() <= 0) return null;

	    try {

	    	child = childAt(idx);

				children.removeElementAt(idx);

				// Every child after the gap moves down one place, so its index is rewritten.
				for (int k = idx; k < children.size(); k++)

		    	childAt(k).childIndex = k;

			} catch (Exception ex) {

				ex.printStackTrace();
			}

	    return child;
		}

    /**
     * On an empty list removeChildAt returns before the index -1 is ever used.
     */
    public MathBox removeLastChild() {

	    return removeChildAt(children.size() - 1);
		}

    /**
     * The given box becomes the only child.
     */
    public void setContent(MathBox content) {

	    // Earlier children are dropped without having their parent cleared.
	    children.removeAllElements();

	    addChild(content);
		}

    /**
     * Returns the replaced child, or null when there are no children; the replaced child's parent
     * is left as it was.
     */
    public MathBox replaceChildAt(MathBox newchild, int idx) {

	    MathBox oldchild = null;

			if (children.size() <= 0) return null;

	    try {

	    	oldchild = (MathBox) children.elementAt(idx);

				children.setElementAt(newchild, idx);

				newchild.setParent(this);

				newchild.childIndex = idx;

			} catch (Exception ex) {

				ex.printStackTrace();
			}

	    return oldchild;
		}

    /**
     * Moves every child of from at position firstindex or later to the end of to, keeping their
     * order. Example: from holds a, b, c, d with firstindex 1; the first loop pops d, c, b into
     * tmp, and the second loop walks tmp backwards to append b, c, d.
     */
    private void moveChildren(MathBox from, int firstindex, MathBox to) {

	    int k = 0;

	    Vector tmp = new Vector();

	    MathBox child = null;

			int size = from.getChildCount();

	    // The bound is the size read before the loop, so it runs size minus firstindex times while
	    // the list shrinks.
	    for (k = firstindex; k < size; k++) {

				child = from.removeLastChild();

	    	child.setParent(to);

				tmp.addElement(child);
			}

	    for (k = tmp.size() - 1; k >= 0; k--) {

				to.addChild((MathBox) tmp.elementAt(k));
			}
		}

    public MathBox getPrototype() { return prototype; }

    /**
     * Deep copy built through the runtime class's no-argument constructor, so every subclass needs
     * one. Layout values, fonts, colors and glyph boxes are not copied and start at their defaults
     * until the next layout.
     */
    public MathBox copy() {

    	MathBox mb = null;

			try {

				mb = (MathBox) getClass().newInstance();

			} catch (Exception ex) {

				System.out.println(ex);

				ex.printStackTrace();
			}

			// The copy points at the same parent but is not in that parent's children; a caller
			// that inserts it fixes the parent again.
			mb.parent = this.parent;

			mb.prototype = this;

	    mb.document = this.document;

	    // Defaults are copied into a new table owned by the copy, so edits to either box stay
	    // separate.
	    mb.defaultAttributes = new PropertyTable(this.defaultAttributes);

	    mb.defaultAttributes.setParent(mb);

			mb.setAttributes(this.attributes);

			String tagOverride = getTagOverride();

			if (tagOverride != null) {

				mb.setTagOverride(tagOverride);

			}		

			// Subclass state that the generic copy would otherwise lose.
			if (this instanceof ActionLayout) {

				((ActionLayout)mb).setEditMode(((ActionLayout)this).isEditMode());

			}

			if (this instanceof MultiscriptsLayout) {

				((MultiscriptsLayout)mb).prescriptIndex = ((MultiscriptsLayout)this).prescriptIndex;

			}


			mb.text = this.text;

			mb.markup = this.markup;

			mb.stype = this.stype;

			mb.sform = this.sform;

			mb.variant = this.variant;

			mb.displayFlag = this.displayFlag;

			mb.embellishedOperator = this.embellishedOperator;

			mb.spaceLike  = this.spaceLike;

			mb.selected  = this.selected;

			// Children are copied recursively; addChild points each copy at mb and numbers it.
			for (int k = 0; k < this.getChildCount(); k++) {

				mb.addChild(childAt(k).copy());
			}

			return mb;
		}

    /**
     * Appends raw markup as given and the decoded form to text. Example: "&alpha;x" adds the
     * character EntityTable.toChar gives for "alpha", then 'x'.
     */
    public void appendText(String newtext) {

    	int i = 0;

			char c;

	    StringBuffer buf = new StringBuffer();

	    String tmp = "";

	    markup = markup + newtext;

			for (i = 0; i < newtext.length(); i++) {

	    	if ((c = newtext.charAt(i)) == '&') {

		    	int j = newtext.indexOf(';', i);

					// An '&' with no later ';' is dropped together with the character after it,
					// since the else branch and the loop both advance i.
					if (j > -1) {

			    	tmp = newtext.substring(i + 1, j);

			    	buf.append(EntityTable.toChar(tmp));

			    	i = j;

					} else

			    	i++;

				} else

		    	buf.append(c);
			}

	    text = text + buf;
		}

    /**
     * Turns a position in text into a position in markup. Example: markup "a&beta;c" with idx 2:
     * 'a' moves tmpidx to 1, the entity jumps to its ';' at 6 and then to 7, which is the 'c'.
     */
    private int markupOffset(int idx) {

	    int tmpidx = 0;

	    // entities count as one character, as in removeCharAt
	    for (int i = 0; i < idx; i++) {

	    	if (markup.charAt(tmpidx) == '&') tmpidx = markup.indexOf(';', tmpidx);

	    	tmpidx++;
	    }

	    return tmpidx;
		}

    /**
     * Inserts at a text position and returns how many decoded characters were added. Every '&' in
     * newtext must be closed by a ';', because the decoding loop takes the substring up to it
     * without checking.
     */
    public int insertText(String newtext, int start) {

    	int i = 0;

			char c;

	    StringBuffer buf = new StringBuffer();

	    String tmp = "";

	    // getTextLength is 1 for a box with children, so there any start of 1 or more appends.
	    if (start <= 0)
	    
	    	markup = newtext + markup;

			else if (start >= getTextLength())

	    	markup = markup + newtext;

			else
	
	    	markup = markup.substring(0, markupOffset(start)) + newtext + markup.substring(markupOffset(start));

			for (i = 0; i < newtext.length(); i++) {

	    	if ((c = newtext.charAt(i)) == '&') {

		    	int j = newtext.indexOf(';', i);

				tmp = newtext.substring(i + 1, j);

				buf.append(EntityTable.toChar(tmp));

				i = j;

			} else

		    	buf.append(c);
			}

	    // Text is spliced at the same logical position as markup, keeping the two aligned.
	    if (start <= 0)

	    	text = buf.toString() + text;

			else if (start >= getTextLength())

	    	text = text + buf.toString();

			else

	    	text = text.substring(0, start) + buf.toString() + text.substring(start);

	    return buf.length();
		}

    public void setMarkup(String s) {

	    markup = s;
		}

    public void setText(String s) {

	    text = s;
		}

    /**
     * Must run after text changes and before measurePrefix or selectFont read the glyphs; when
     * neither length nor content changed it does nothing.
     */
    public void refreshCharBoxes() {

    	if (text.length() != charBoxes.length || !cachedText.equals(text)) {

	    	charBoxes = new GlyphInfo[text.length()];

	    	for (int i = 0; i < text.length(); i++)

					charBoxes[i] = CharBoxFactory.getGlyph(text.charAt(i));

	    	cachedText = text;
			}
	 
	    if (charBoxes.length > 10) simple = false;
		}

    /**
     * Removes one visible character and the matching markup. An entity such as "&alpha;" counts as
     * one character, so the whole entity is cut from the markup.
     */
    public boolean removeCharAt(int idx) {

    	// An index at or past the end leaves everything unchanged and returns false.
    	if (text.length() <= idx) return false;

	    // Drops the glyph at idx by copying the parts before and after it.
	    GlyphInfo[] tmp = new GlyphInfo[charBoxes.length - 1];

	    System.arraycopy(charBoxes, 0, tmp, 0, idx);

	    System.arraycopy(charBoxes, idx + 1, tmp, idx, charBoxes.length - 1 - idx);

	    charBoxes = tmp;

	    String str = text.substring(0, idx);

	    text = str + text.substring(idx + 1);

	    int tmpidx = 0, start = 0, end =0;

	    // find the markup position of the idx-th character, entities count as one
	    for (int i = 0; i < idx; i++) {

	    	if (markup.charAt(tmpidx) == '&') {

		    	tmpidx = markup.indexOf(';', tmpidx);
				}

				tmpidx++;
			}

	    // When the character came from an entity, the whole span from '&' to ';' is cut. Example:
	    // markup "x&lt;y" with idx 1 gives start 1 and end 4, then 5 after the increment, leaving
	    // "xy".
	    if (markup.charAt(tmpidx) == '&') {

	    	start = tmpidx;
	    	end = markup.indexOf(';', tmpidx);

			} else {

				start = tmpidx;
				end = start;
			}

	    // end becomes exclusive for the substring below.
	    ++end;

	    str = markup.substring(0, start);

	    markup = str + markup.substring(end);

	    return true;
		}

    /**
     * Collects the selected part of a table into a new ActionNode. It tries three shapes in turn:
     * whole rows, then whole columns, then a rectangle of cells. detach moves the boxes out of
     * this table, leaving empty cells where cells are taken; otherwise it copies them. Returns
     * null when nothing qualifies. The column branch casts this to ActionNode, and every row's
     * children must be TableCells, so callers use it only on ActionNode tables.
     */
    protected MathBox groupIntoTable(boolean detach) {

	    ActionNode table = null;

	    // 1000 marks "no selected cell seen"; the cell branch below is only taken when smallCol
	    // dropped below it.
	    int smallCol = 1000;
	    int smallRow = 1000;
	    int highCol = -1;
	    int highRow = -1;

			boolean ok = true;

			int k = 0;

			// A table may consist of selected rows (consisting of separate cells)
			//
			// or of selected columns (consisting of cells)

	    for (k = getChildCount() - 1; k >= 0; k--) {

				// Rows are scanned bottom to top, and each kept row is inserted at 0, so the new
				// table keeps the original row order.
				MathBox row = childAt(k);

				// An empty row never counts as selected unless the row box itself is selected.
				ok = (row.getChildCount() != 0);

				if (row.isSelected()) {

					ok = true;
	    	}

		    else {

					for (int i = 0; i < row.getChildCount(); i++) {

						TableCell item = (TableCell) row.childAt(i);

						if (item.isSelected()) {

							// The bounds are start-inclusive and end-exclusive. Example: selected
							// cells in columns 1 and 2, each one column wide, give smallCol 1 and
							// highCol 3.
							if (item.getColumn() < smallCol) smallCol = item.getColumn();
			    	
							if (item.getColumn() + item.readColumnSpan() > highCol) highCol = item.getColumn() + item.readColumnSpan();
			    	
							if (item.getRow() < smallRow) smallRow = item.getRow();
					
							if (item.getRow() + item.readRowSpan() > highRow) highRow = item.getRow() + item.readRowSpan();
					
							ok &= true;
					
						} else

							ok = false;  // Any unselected cell breaks the match

					}	
				}

				// A partly selected row with a single cell is not taken as a whole row

				if (ok && !row.isSelected() && row.getChildCount() == 1)

		    	ok = false;

				if (ok) {

					// Scanning the children with detach set removes from this list; because k runs
					// downward, the rows still to be scanned keep their positions.
					if (table == null)	table = new ActionNode(this);

					if (detach)

		    		table.insertChild(removeChildAt(k), 0);
		    
					else

		    		table.insertChild(childAt(k).copy(), 0);
				}
			}

	    if (table != null) {

				table.selectedRow = smallCol;
				table.selectedColumn = smallRow;

				return table;
			}

	    // If fell-through try the case of selected columns

	    if (smallRow == 0 && highRow == getChildCount()) {

				// The column branch is tried only when the selected cells run from the first row
				// through the last row.
				ok = true;

				for (int j = highCol - 1; j >= smallCol; j--) {

		    	for (int i = smallRow; i < highRow; i++) {

						TableCell item = ((ActionNode) this).cellAt(i, j);

						ok &= item.isSelected();

						if (!ok) break;
		
						// A cell spanning several rows covers them, so the scan skips its extra
						// rows.
						if (item.readRowSpan() > 1) i += item.readRowSpan() - 1;
					}

					if (!ok) break;
				}

				// A single selected cell is not taken as a column selection

				if (ok && highCol - smallCol == 1 && highRow - smallRow == 1) ok = false;

				// Slicing removes the columns from this table, while copying leaves it as it was.
				if (ok) {

					if (detach)

						table = ((ActionNode) this).sliceColumns(smallCol, highCol);

					else

						table = ((ActionNode) this).copyColumns(smallCol, highCol);
				}
			}

	    if (table != null) {

				table.selectedRow = smallCol;
				table.selectedColumn = smallRow;
		
				return table;
			}

	    // If fell-through try the case of selected cells

	    if (smallCol < 1000) {

				if (table == null)

		    	table = new ActionNode(this);

				// Builds one new row for each selected row band and puts the selected cells of
				// that band into it.
				for (int j = smallRow; j < highRow; j++) {

		    	MathBox row = new TableRow(table);

					table.addChild(row);

		    	for (int i = smallCol; i < highCol; i++) {

						// i is used as a position in the row, and a cell that starts at or past
						// highCol is skipped.
						TableCell item = (TableCell) childAt(j).childAt(i);

						// Cells that start at or past the exclusive column limit are skipped.
						if (item == null || item.getColumn() >= highCol) continue;

						if (item.isSelected()) {

							// The taken cell is replaced by an empty cell with the same spans that
							// holds a placeholder, so the table shape stays intact; this path
							// needs the document to be a MathEditor.
							if (detach) {

								// leave an empty cell with the same spans behind
								TableCell cell = new TableCell(childAt(j));
                
								// Row and column span counts are written under attribute indexes
								// 40 and 41 only when they exceed 1.
								if (item.readRowSpan() > 1) cell.setAttributeValue((short) 40, "" + item.readRowSpan());
				
								if ((item.readColumnSpan() > 1)) cell.setAttributeValue((short) 41, "" + item.readColumnSpan());
                
								MathTemplates op = new MathTemplates(cell);
					    
								cell.addChild(op);
					    
								((MathEditor) document).addPlaceholder(op);
					    
								row.addChild(childAt(j).replaceChildAt(cell,i));

							} else

								row.addChild(childAt(j).childAt(i).copy());
						}
					}
				}

				table.selectedRow = smallCol;
				table.selectedColumn = smallRow;

				return table;
			}

			return null;
		}

    /**
     * Cuts the selected parts out of the tree and returns them, or returns null when nothing is
     * selected. A selected box removes itself from its parent and is returned whole; otherwise the
     * results from the children are gathered.
     */
    public MathBox simplify() {

    	if (isSelected() && getParent() != null) {

				return getParent().removeChildAt(childIndex);
			}

			// A table first tries to give back its selection as a table.
			if (this instanceof ActionNode) {

				MathBox table = groupIntoTable(true);

				if (table != null) return table;

			}

			Vector tmp = new Vector();

			int newidx = getChildCount();

			// Children are visited from last to first, so a child that removes itself does not
			// shift the positions still to be visited.
			for (int i = getChildCount() - 1; i >= 0; i--) {

				MathBox child = childAt(i);

    		if ((child = child.simplify()) != null) {

					tmp.addElement(child);

	    		newidx = i;
				}
			}

			if (tmp.size() > 0) {

				// Several pieces are wrapped in a new Row; its childIndex is the lowest position
				// that gave a result.
				if (tmp.size() > 1) {

					MathBox row = new Row(this);

					// tmp was filled last-first, so walking it backwards restores the original
					// order.
					for (int i = tmp.size() - 1; i >= 0; i--) {

		    		row.addChild((MathBox) tmp.elementAt(i));
					}

					row.childIndex = newidx;

	    		return row;

	    	} else {

					return (MathBox) tmp.elementAt(0);
				}
			}

			return null;
		}

    /**
     * Same result shape as simplify, but built from copies, so this tree is left unchanged.
     */
    public MathBox simplifyCopy() {

    	if (isSelected()) return copy();

			if (this instanceof ActionNode) {

				MathBox table = groupIntoTable(false);

				if (table != null) return table;

			}

			MathBox tmp = this.getParent();

			// The temporary row hangs off this box's parent when there is one, so attribute
			// lookups from the copies reach the same ancestors.
			MathBox mrow = new Row(tmp != null ? tmp : this);

			for (int i = 0; i < getChildCount(); i++) {

	    	MathBox child = childAt(i).simplifyCopy();

	    	if (child != null) mrow.addChild(child);
	    
			}

			if (mrow.getChildCount() > 0) {

	    	// A single result is taken back out of the temporary row, so the caller gets the piece
	    	// itself.
	    	if (mrow.getChildCount() > 1) return mrow;

	    	else return mrow.removeLastChild();
			}

			return null;
		}

    /**
     * Clears selection on this box and its whole subtree, then resets the document's hit-test
     * state.
     */
    public void resetSelection() {

			setSelected(false);

			for (int i = 0; i < children.size(); i++) {

	    	childAt(i).resetSelection();
			}

	    document.hitFound = false;
	    document.firstNode = null;
	    document.lastNode = null;

		}

    public void writeXml(String in, MathWriter mw) {

	    writeXmlFull(in, mw, false, false, "", true);
		}

    public void writeXmlPrefixed(String in, MathWriter mw, boolean includeNS, String prefix) {

	    writeXmlFull(in, mw, false, includeNS, prefix, true);
		}

    public void writeXmlDeep(String in, MathWriter mw) {

	    writeXmlFull(in, mw, true, false, "", true);
		}

    public void writeXmlFlagged(String in, MathWriter mw, boolean select) {

	    writeXmlFull(in, mw, select, false, "", true);
		}

    public void writeXmlOptions(String in, MathWriter mw, boolean select, boolean includeNS, String prefix) {

	    writeXmlFull(in, mw, select, includeNS, prefix, false);
		}

    /**
     * All the writeXml wrappers funnel here: writeXml and writeXmlPrefixed use select off and
     * simplify on, writeXmlDeep and writeXmlFlagged pass select, and only writeXmlOptions turns
     * simplify off.
     */
    public void writeXmlFull(String in, MathWriter mw, boolean select, boolean includeNS, String prefix, boolean simplify) {

			writeXmlImpl(in, mw, select, includeNS, prefix, simplify, 0);

		}

    /**
     * Writes this subtree as indented XML through mw. level is passed down unchanged.
     */
    public void writeXmlImpl(String in, MathWriter mw, boolean select, boolean includeNS, String prefix, boolean simplify, int level) {

// select == true means that this tree is a structure copy
// that may contain selected element islands (not necessarily contiguous)
//
// recurse until we find the smallest selected sub-tree

			if (select && !selected) {

	    	// In select mode an unselected box writes nothing of its own and passes the same
	    	// indentation to its children, so each selected subtree appears at the caller's
	    	// indentation.
	    	for (int i = 0; i < countChildren(); i++) {

					MathBox child = getChild(i);

					child.writeXmlImpl(in, mw, select, includeNS, prefix, simplify, level);

	    	}

			} else

	    	if (simplify && core != null && (core.getParent() != null || core.getChildCount() > 0)) {

					// With simplify on, the core box replaces this box in the output.
					core.writeXmlImpl(in, mw, select, includeNS, prefix, simplify, level);

	    	} else

	    	if (children.size() == 0) {

					// A leaf gives one line: either a self-closing tag or an open tag followed
					// right away by its closing tag.
					if (selfClosing)

		    		mw.writeLine(in + buildOpenTag(includeNS, prefix));

					else

		    		mw.writeLine(in + buildOpenTag(includeNS, prefix) + "</" + qualifyName(prefix) + ">");

	    	} else {

					mw.writeLine(in + buildOpenTag(includeNS, prefix));

					// Each level of nesting adds two spaces.
					String newIn = in + "  ";

					for (int i = 0; i < getChildCount(); i++)

		    		childAt(i).writeXmlImpl(newIn, mw, select, includeNS, prefix, simplify, level);

					mw.writeLine(in + "</" + qualifyName(prefix) + ">");
	    }
		}

    public String openTag() {

	    return buildOpenTag(false, "");
		}

    public String getTypeName() { return "VelbeLix.schema.Box"; }

    public String buildOpenTag(boolean includeNS, String prefix) {

			int k=0;

			String str = "<" + qualifyName(prefix);

			if (getTypeName().equals("VelbeLix.schema.Box")) {

				if (!"".equals(prefix) && includeNS) {

					// The colon belongs to the tag name, not to the xmlns declaration, so it is
					// cut here.
					if (prefix.endsWith(":")) {

						prefix = prefix.substring(0,prefix.length()-1);

					}

					str += " xmlns:" + prefix + "='http://www.w3.org/1998/Math/MathML'";

				} else if (includeNS) {

					str += " xmlns='http://www.w3.org/1998/Math/MathML'";

				}

			}

			// Row 0 holds names and row 1 values; attributes whose value is null are left out, and
			// values are written in single quotes as they stand.
			String attrs[][] = attributes.toArrays();

			for (k=0; k < attributes.size(); k++) {

				if (attrs[1][k]!=null)

					str += " " + attrs[0][k] + "='" + attrs[1][k] + "'";

			}

			if (selfClosing)

				return str+"/>";

			else

				return str+">";

		}

    public String getQualifiedName() {

			return qualifyName("");
		}

    /**
     * The tag name is the type name after "VelbeLix.schema." in lower case, with the root mapped
     * to "math". A prefix without a trailing ':' gets one.
     */
    public String qualifyName(String prefix) {

	    String typeName = getTypeName();
	    String tmpprefix = prefix;

	    if (!"".equals(prefix) && prefix.charAt(prefix.length() - 1) != ':')

	    	tmpprefix = tmpprefix + ":";

			if (typeName.equals("VelbeLix.schema.Box"))

				return tmpprefix + "math";

			else {

				// Example: type "VelbeLix.schema.MRow" with prefix "m" becomes "m:mrow".
				return tmpprefix + typeName.substring("VelbeLix.schema.".length()).toLowerCase();

			}
		}

    public String getEncodedText(int textHandling) {

	    String tmp = "";

	    // textHandling 2 returns the raw text. 1 escapes everything outside 33 to 127, and every
	    // character of a MathOperator, as a four-digit hex reference: 'é' (233) becomes
	    // "&#x00e9;".
	    if (textHandling == 2) {

				return text;

			} else if (textHandling == 1) {

				for (int k = 0; k < text.length(); k++) {

					char c = text.charAt(k);

					if ((c > 32 && c < 128) && !(this instanceof MathOperator))

		    		tmp += c;

					else {

		    		String hex = Integer.toHexString(c);

						hex = "0000" + hex;

						hex = hex.substring(hex.length()-4);

		    		tmp += "&#x" + hex + ";";
					}
				}

				return tmp;
			}

	    // Other modes start from markup: a single character of code 127 or more becomes its entity
	    // name when EntityTable has one, and longer markup is used as written.
	    if (markup != null && !"".equals(markup)) {
	
				if (markup.length() == 1 && markup.charAt(0) >= 127) {

		    	// a single non-ASCII character is written as its entity name when it has one

                String ent = EntityTable.entityNameOf(markup.charAt(0));

                if (ent != null) tmp = "&" + ent + ";"; else tmp = markup;

				} else tmp = markup;

			} else {

	    	for (int k = 0; k < markup.length(); k++) {

		    	String ent = EntityTable.entityNameOf(markup.charAt(k));

		    	if (ent != null) {

						tmp = ent;

					} else {

						tmp += markup.charAt(k);

					}
				}
			}

			// In collapsed mode each of the first "&amp;", "&lt;" and "&gt;" gets "amp;" inserted
			// after its '&', so "&lt;" becomes "&amp;lt;". Only the first occurrence of each is
			// changed.
			if (collapsed) {

	    	// indexOf finds only the first match of each entity, so any later ones are left as
	    	// they are.
	    	int amp = tmp.indexOf("&amp;");
	    	if (amp > -1) {

		    	String tmp_head = tmp.substring(0, amp + 1);
		    	String tmp_tail = tmp.substring(amp + 1);
		    	String tmp_middle = "amp;";

		    	tmp = tmp_head + tmp_middle + tmp_tail;
				}

	    	amp = tmp.indexOf("&lt;");
	    	if (amp > -1) {

		    	String tmp_head = tmp.substring(0, amp + 1);
		    	String tmp_tail = tmp.substring(amp + 1);
	   	 		String tmp_middle = "amp;";

		    	tmp = tmp_head + tmp_middle + tmp_tail;
				}

	    	amp = tmp.indexOf("&gt;");
	    	if (amp > -1) {

		    	String tmp_head = tmp.substring(0, amp + 1);
		    	String tmp_tail = tmp.substring(amp + 1);
	    		String tmp_middle = "amp;";

		    	tmp = tmp_head + tmp_middle + tmp_tail;
				}	

			} else if (document.doubleEscape) {

				// Here every '&' is doubled, so "&lt;" becomes "&amp;lt;" at each occurrence, not
				// just the first.
				StringBuffer work = new StringBuffer();

				for (int k = 0; k < tmp.length(); k++) {

					char c = tmp.charAt(k);

					if (c == '&')
	
		    		work.append("&amp;");
	    		else

		    		work.append(c);
				}

				tmp = work.toString();
			}

	    return tmp;
		}

    public void writeTo(MathWriter mw) { writeIndented("", mw); }

    /**
     * Writes a dump of the subtree with the describeStype text after each tag. Childless leaves of
     * the four token types print open tag, markup and closing tag; other childless boxes print
     * only a closing tag.
     */
    public void writeIndented(String in, MathWriter mw) {

	    if (children.size() == 0) {

				if (this instanceof IdentifierNode ||

		    	this instanceof NumberNode ||

		    	this instanceof MathOperator ||

		    	this instanceof OperatorBox) {

		    	mw.writeLine(in + openTag() + markup + "</" + getQualifiedName() + "> " + describeStype());

				} else if (children.size() == 0)

		    	mw.writeLine(in + "</" + qualifyName("") + "> " + describeStype());

	    } else {

	    	mw.writeLine(in + openTag() + describeStype());

				String newIn = in + "  ";

				for (int i = 0; i < getChildCount(); i++)

		    	childAt(i).writeIndented(newIn, mw);

				mw.writeLine(in + "</" + qualifyName("") + ">");
	    }
		}

    public void printTree() { printTreeIndented(""); }

    /**
     * Prints the subtree to System.out using each box's toString and markup, indenting two spaces
     * per level; content boxes also show their tagName.
     */
    public void printTreeIndented(String in) {

	    String tn = getTypeName().substring(14);

	    if (children.size() == 0) {

				System.out.print(in + "<" + this);

				if (!"".equals(markup)) System.out.print(" [" + markup + "]");

				if (this instanceof ContentBox)

		    	System.out.println(" " + ((ContentBox)this).tagName + "> " + describeStype());
	    
				else

					System.out.println("> " + describeStype());

	    } else {

				System.out.print(in + "<" + this);

				if (!"".equals(markup)) System.out.print(" [" + markup + "]");

				if (this instanceof ContentBox)

		    	System.out.println(" " + ((ContentBox)this).tagName + "> " + describeStype());

				else

					System.out.println("> " + describeStype());

				String newIn = in + "  ";

				for (int i = 0; i < countChildren(); i++)

		    	getChild(i).printTreeIndented(newIn);

				System.out.println(in + "</" + tn + ">");
	    }
		}

    /**
     * Builds a debug label such as "stype=operator sform=0", adding the attribute table when it
     * has any entries.
     */
    protected String describeStype() {

	    String str = "stype=";

	    switch(stype) {

	    case 1:

				str += "operator";
				break;

	    case 2:

				str += "left fence";
				break;

	    case 3:

				str += "right fence";
				break;

			case 4:

				str +="space";
				break;

	    case 5:

				str += "operand";
				break;

	    case 6:

				str += "ambiguous fence";
				break;

	    case 7:

				str += "bvar";
				break;

	    default:

				str += "unknown";
				break;
	    }

	    str += " sform=" + sform;

	    if (!attributes.isEmpty()) {

				str += " attribute=" + attributes;
	    }

	    return str;
		}

    /**
     * Draws the box's bounds as a rectangle shifted by the document's current shifts, in a color
     * picked by code: 1 red, 2 green, 3 blue, 4 white, anything else black.
     */
    public void drawOutline(Graphics g, int ofx, int ofy, int code) {

	    int x = ofx + document.horizontalShift;

	    int y = ofy + document.verticalShift;

	    // debugLevel is set to 3 on every call, so both the rectangle and the console dump below
	    // always run.
	    debugLevel=3;

	    if (debugLevel > 1) {

				switch(code) {

				case 1:

		    	g.setColor(Color.red);
		    	break;

				case 2:

		    	g.setColor(Color.green);
		    	break;

				case 3:

					g.setColor(Color.blue);
					break;

	    	case 4:

					g.setColor(Color.white);
					break;

				default:

		    	g.setColor(Color.black);
		    	break;
				}

				g.drawLine(x + xOffset, y + yOffset,

		   x + xOffset + width, y + yOffset);

				g.drawLine(x + xOffset + width, y + yOffset,

		   x + xOffset + width, y + yOffset + height);

				g.drawLine(x + xOffset + width, y + yOffset + height,

		   x + xOffset, y + yOffset + height);

				g.drawLine(x + xOffset, y + yOffset + height,

		   x + xOffset, y + yOffset);

				if (debugLevel > 2) {

					System.out.println("-----------------------------------------");

					System.out.print(getTypeName());

					System.out.print(" nchld = " + children.size());

					System.out.print(" left = " + xOffset);

					System.out.print(" baseleft = " + ofx);

					System.out.println(" ofx = " + document.horizontalShift);

					System.out.print("width = " + width);

					System.out.print(" height = " + height);

					System.out.print(" ascent = " + ascent);

					System.out.println(" descent = " + descent);

					System.out.println("-----------------------------------------");

	    	}

				// Leaves the Graphics color at black for whoever draws next.
				g.setColor(Color.black);
	    }
		}

    /**
     * Clears this box's metrics and flags, then measures and positions. The order matters because
     * positionChildren reads the ascent that measure computes.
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

			positionChildren();
		}

    /**
     * Computes this box's size from its children: each child gets this box's font level and is
     * laid out first. Example: children with ascent, descent and width of 10, 3, 8 and 12, 2, 5
     * give ascent 12, descent 3, width 13 and height 15.
     */
    public void measure() {

			int count = 0;

			int childIdx = 0;

			// Attribute 17 supplies the background and attribute 4 the foreground.
			background = getColor((short) 17);
			foreground = getColor((short) 4);

			// Loads the font and metrics for the current level before the children are measured.
			applyScriptFont(fontLevel);

			// The root pushes its background to the document, unless its only child is an MStyle
			// box.
			if (this == document.root && !background.equals(document.getBackground())) {

	    	if (getChildCount() != 1 || !childAt(0).getTypeName().equals("VelbeLix.schema.MStyle")) {

		    	document.setBackground(background);
				}
			}

			count = children.size();

			// With children, the descent starts very low so that the largest child descent wins
			// even when it is negative; a childless box keeps 0.
			if (count > 0)

	    	descent = -1000;

			for (int i = 0; i < count; i++) {

				childIdx = i;

				MathBox child = childAt(childIdx);

				child.fontLevel = fontLevel;

				// Lays out the child fully before its ascent, descent and width are read.
				child.resetLayout();

				if (ascent  < child.getAscent())

		    	ascent = child.getAscent();

				if (descent < child.getDescent())

					descent = child.getDescent();

				width += child.getWidth();
	    }

	    height = ascent + descent;
		}

    /**
     * Places children left to right on a shared baseline. Example: box ascent 12 and child ascent
     * 10 give the child yOffset 2.
     */
    public void positionChildren() {

			int x = 0;

			int count = children.size();

			for (int i = 0; i < count; i++) {

				MathBox child = childAt(i);

				child.setXOffset(x);

	    	child.setYOffset(ascent - child.getAscent());

				x += child.getWidth();
	    }
		}

    /**
     * Stretches only embellished-operator children, then grows this box's ascent and descent to
     * cover them. Returns true when any child reported a change.
     */
    public boolean stretchVertically(int arg0, int arg1) {

			int count = children.size();

	    boolean childDirty = false;

			for (int i = 0; i < count; i++) {

				MathBox child = childAt(i);

	    	if (!child.isEmbellishedOperator()) continue;
	    
				childDirty |= child.stretchVertically(arg0, arg1);

				if (ascent < child.getAscent())

		    	ascent = child.getAscent();

				if (descent < child.getDescent())

					descent = child.getDescent();

				// Once an embellished operator has been stretched, its core MathOperator is
				// told to skip its next reset. childDirty stays true for every later child once
				// any child reports it.
				if (childDirty && child.isEmbellishedOperator()) {

					MathBox tmp = AtomUtil.findActiveLeaf(child);

					if (tmp instanceof MathOperator)

		    		((MathOperator) tmp).suppressReset = true;
				}
	    }

	    height = ascent + descent;

	    return childDirty;
		}

    /**
     * Only direct MathOperator children get the reset-suppression flag here; this box's width is
     * not recomputed.
     */
    public boolean stretchHorizontally(int arg0) {

			int count = children.size();

	    boolean childDirty = false;

			for (int i = 0; i < count; i++) {

				MathBox child = childAt(i);

	    	if (!child.isEmbellishedOperator()) continue;
	    
				childDirty |= child.stretchHorizontally(arg0);

				if (childDirty && child instanceof MathOperator)

		    	((MathOperator) child).suppressReset = true;
	    }

	    return childDirty;
		}

    /**
     * Paints the background, then the children, and records the origin in lastX and lastY. In
     * wrapping mode it also fills background rows for the continuation lines this box runs onto.
     */
    public void paint(Graphics g, int bx, int by) {

			MathBox tmp = null;
			int py = 0;
			int n=0;
			int m=0;
			boolean inTally = false;

			paintBackground(g, bx, by);

			// Wrapping mode is on when either ArgumentNode.bDirect or the document's lineWrap is
			// set.
			if (ArgumentNode.bDirect || document.lineWrap) {

	    	if (needsBackground()) {

					py = by + yOffset + document.verticalShift;

		    	int cellWidth = document.getInnerWidth();

					// px is how far this box's right edge reaches past the inner width. Example:
					// right edge 900 and inner width 600 give px 300, so one extra row is filled;
					// px then drops by 600 minus lineSpacing and the loop ends.
					int px = bx + xOffset + document.horizontalShift + width;

					px -= cellWidth;

		    	while (px > 0 && !document.lineBreaks.isEmpty()){
		    
						// Each continuation line sits 5 pixels below the root's full height.
						py += (5 + document.root.getHeight());
			    		
						fillRectWithColor(g, 0, py, cellWidth, height);

			    	px -= (cellWidth - document.lineSpacing);

						inTally = true;
					}
		    }

	    	// py is the lowest filled row, passed as the limit for the fills done during child
	    	// painting.
	    	inTally |= paintChildRange(g, bx, by, 0, children.size(), py);

	    	// When any continuation was filled, the rest of the current line to the right of this
	    	// box is filled with the parent's color.
	    	if (inTally) {

					fillSpanRect(g, bx + xOffset + document.horizontalShift + width, by + yOffset + document.verticalShift, document.getSize().width, height);
	    	}

			} else {

				for (int i = 0; i < children.size(); i++) {

					tmp = childAt(i);

					tmp.paint(g, bx + xOffset, by + yOffset);
	    	}
		}

			lastX = bx + xOffset;

	    lastY = by + yOffset;
	}

    /**
     * Paints children from through upto minus 1. When a child's painting moves the document's
     * vertical shift past limit, the child wrapped: the rows it covered are filled, the shifts and
     * line breaks are put back, and the child is painted again over the fill with its saved
     * highlight. Returns whether any fill happened.
     */
    boolean paintChildRange(Graphics g, int bx, int by, int from, int upto, int limit) {

	    MathBox tmp = null;

			int dex = 0;

			int cellWidth = document.getInnerWidth();

			boolean inTally = false;

	    for (int i = from; i < upto; i++) {

				int yNest = document.verticalShift;

				int xNest = document.horizontalShift;

				// Saved count of line breaks, so breaks added while painting this child can be
				// dropped before the repaint.
				int nested = document.lineBreaks.size();

				tmp = childAt(i);

				// Painting can change the child's highlight, so it is saved and restored for the
				// second pass.
				int tmpHL = tmp.highlight;

				tmp.paint(g, bx + xOffset, by + yOffset);

				if ((ArgumentNode.bDirect || document.lineWrap) && limit < document.verticalShift && needsBackground()) {

		    		if (background != null) {

							if (this.selected) {

			    			g.setColor(foreground);

							} else {

			    			g.setColor(background);
			    	
			    		}
					
			    	} else {

							if (selected)	g.setColor(Color.black);
			    							    
			    	}

			    	int tmpY = by + yOffset + yNest;

		    		// Fills one inner-width row at the child's x position for each line from this
		    		// box's top down to limit.
		    		while (tmpY <= limit) {

		    			g.fillRect(bx + xOffset + xNest + tmp.getXOffset(), tmpY, cellWidth, height);

		    			tmpY += (5 + document.root.getHeight());
		    		}
		    
					// the child wrapped onto further lines: fill those up to the current line
					while (limit < document.verticalShift) {
		    
			    		// Each pass moves limit down one line and fills a full-width row there,
			    		// until it reaches the line where the child ended.
			    		limit += (5 + document.root.getHeight());
		    
			    		int k = 0;
		    
			    		for (int j = 0; j < document.lineBreaks.size(); j++) {

							if (tmp.lastX < Math.abs(((Integer)document.lineBreaks.elementAt(j)).intValue())) k = j;
			    
						}
		    
						if (((Integer)document.lineBreaks.elementAt(k)).intValue() < 0) {
		    
							g.fillRect(0, limit,  cellWidth, height);
		    
						} else {
		    
							g.fillRect(0, limit,  cellWidth, height);
		    
						}
		    
						inTally = true;
					}

					// Restoring the shifts makes the second paint start from the same place as the
					// first.
					document.horizontalShift = xNest;
					document.verticalShift = yNest;

					for (int ck = document.lineBreaks.size() - 1; ck >= nested; ck--) {

		    		document.lineBreaks.removeElementAt(ck);
					}
		    
					tmp.setHighlight(tmpHL);

					tmp.paint(g, bx + xOffset, by + yOffset);
		    }
			}

			return inTally;

		}

    /**
     * Fills a strip in the parent's style when this box differs from its parent in background or
     * selection, or has no parent; a selected parent fills with this box's foreground.
     */
    void fillSpanRect(Graphics g, int px, int py, int pwidth, int pheight ) {

	    MathBox pb = getParent();

			Color pbg = (pb != null) ? pb.background : this.background;
			Color pfg = (pb != null) ? pb.foreground : this.foreground;
			boolean pbs = (pb != null) ? pb.selected : this.selected;

			if (!pbg.equals(this.background) || pbs != selected || pb == null) {

	    	if (pb != null) {

					if (pbs) {

						g.setColor(this.foreground);

					} else  {

						g.setColor(pbg);
					}

	    	} else {

						if (pbs) {

							g.setColor(pbg);
						}
					}

					g.fillRect(px, py, pwidth, pheight);
	    }

		}

    /**
     * True when the background color or selection state differs from the parent's, or when the
     * parent is an ActionLayout. False when no background is known. For the root the comparison is
     * with itself, so only the selection test can be true there, and the root's pselect is false.
     */
    public boolean needsBackground() {

			Color pbg;
	    boolean pselect;

			if (parent == null) {

				pbg = this.background;
				pselect = false;

			} else {

				pbg = parent.background != null ? parent.background : this.background;
				pselect = parent.selected;

	    }

	    if (pbg == null) return false;

	    return (!pbg.equals(this.background) || selected != pselect) ||

		(parent instanceof ActionLayout);

		}

    public void paintBackground(Graphics g, int bx, int by) {

	    int yy = by + yOffset + document.verticalShift;

			int adj = height;

			// Tokens, fractions and script boxes directly inside a Row or the root fill from the
			// parent's top with the parent's height, so the fill spans the whole band rather than
			// the token's own height.
			if (this instanceof IdentifierNode ||

		    this instanceof MathOperator ||

		    this instanceof NumberNode ||

		    this instanceof OperatorBox ||

		    this instanceof FracBox ||

		    this instanceof ScriptsLayout) {

		if (getParent() instanceof Row || getParent() == document.root) {

		    yy = by + document.verticalShift;

		    adj = getParent().height;

		}
	    }

	    fillRectWithColor(g, bx + xOffset + document.horizontalShift, yy, width, adj);

		}

    protected void fillRectWithColor(Graphics g, int x, int y, int width, int height) {

	    // With a background, the fill is the foreground when selected and the background
	    // otherwise. Without one, a selected box fills with black and an unselected box fills with
	    // whatever color the Graphics already holds.
	    if (needsBackground()) {

				if (background != null) {

					if (selected) {

		    		g.setColor(foreground);

					} else {

		    		g.setColor(background);

					}

					} else {

						if (selected) {

							g.setColor(Color.black);
						}
					}

					g.fillRect(x, y, width, height);

		}

		}

    /**
     * Sets the same highlight on this box and its whole subtree.
     */
    public void setHighlight(int hl) {

			highlight = hl;

	    for (int i = 0; i < children.size(); i++) {

				childAt(i).setHighlight(hl);

	    }

		}

    /**
     * Order is own value, then defaults from this box and its ancestors, then defaultValues; the
     * result is lower-cased and trimmed. An own empty string is not null, so it is returned as ""
     * with no fallback.
     */
    public String resolveAttribute(short attr_index) {

	    String value = null;

	    value = getOwnAttribute(attr_index);

	    if(value == null) {

				value = resolveInheritedAttribute(attr_index);

	    }

	    if (value == null) {

				value = defaultAttribute(attr_index);

	    }

	    if (value != null && value.length() > 0) {

				value = value.toLowerCase().trim();

	    }

	    return value;

		}

    /**
     * Starts at this box itself, so its own defaultAttributes take precedence over those of any
     * ancestor; the nearest non-empty value wins.
     */
    protected String resolveInheritedAttribute(short attr_index) {

			MathBox node = this;

	    while (node != null) {

				if (node.defaultAttributes != null && !node.defaultAttributes.isEmpty()) {

		    	String value = node.defaultAttributes.getByIndex(attr_index);

		    	if (value != null && value.length() > 0) {

						return value.toLowerCase().trim();

					}
				}

				node = node.getParent();
	    }

	    return null;
		}

    /**
     * Same walk as resolveInheritedAttribute, but keyed by attribute name.
     */
    protected String resolveInheritedName(String attr_name) {

			MathBox node = this;

	    while (node != null) {

				if (node.defaultAttributes != null && !node.defaultAttributes.isEmpty()) {

		    	String value = node.defaultAttributes.get(attr_name);
		    
					if (value != null && value.length() > 0) {

						return value.toLowerCase().trim();

					}
		    }

				node = node.getParent();
	    }

	    return null;
		}

    /**
     * Looks up the per-index fallback in defaultValues directly, so the index must fall within
     * that table.
     */
    protected String defaultAttribute(short attr_index) {  return defaultValues[attr_index];  }

    /**
     * Skips the box's own attributes and goes straight to the inherited value, then defaultValues.
     */
    protected String resolveAttributeOrDefault(short attr_index) {

	    String str = resolveInheritedAttribute(attr_index);

	    return str == null ? defaultAttribute(attr_index) : str;

		}

    public String getOwnAttribute(short attr_index) { return attributes.getByIndex(attr_index); }

    /**
     * Resolves an attribute and rewrites its lengths as numbers. Attributes 32 and 33 are lists:
     * each whitespace-separated token is resolved, vertically for 32 and horizontally for 33, then
     * joined with single spaces. Example: "1em 2em" for 33 becomes "1.0 2.0".
     */
    public String getFormattedAttribute(short attr_index) {

	    String tmp = resolveAttribute(attr_index);
	    
	    String ret = "";

	    if (attr_index == 32) {

				StringTokenizer scan = new StringTokenizer(tmp);

				while(scan.hasMoreTokens()) {

		    	if (ret.length() > 0) ret += " ";

		    	tmp = scan.nextToken();

		    	ret += resolveLength(tmp , (short) 1, attr_index);
				}

				return ret;
	
	    } else if (attr_index == 33) {

				StringTokenizer scan = new StringTokenizer(tmp);

				while(scan.hasMoreTokens()) {

		    	if (ret.length() > 0)  ret += " ";

		    	tmp = scan.nextToken();

		    	ret += resolveLength(tmp, (short) 0, attr_index);
				}

				return ret;
	    }

	    // For other attributes the directions table picks vertical, horizontal or point
	    // resolution; any other entry returns the resolved string unchanged.
	    if (directions[attr_index] == 'v') {

				tmp = resolveLength(tmp, (short) 1, attr_index);

			} else if (directions[attr_index] == 'h') {

				tmp = resolveLength(tmp, (short) 0, attr_index);

			} else if (directions[attr_index] == 'p') {

				tmp = resolveLength(tmp, (short) 2, attr_index);

	    	}

			return tmp;
		}

    public void applyScriptFont(int scriptLevel) {

			// Turns the script level into a pixel size through the document and loads that font.
			int sz = document.getFontSizeAt(scriptLevel);

	    selectFont(sz);

		}

    public void applyFont(int px) {

			selectFont(px);

		}

    /**
     * Picks family, weight and slant, then loads the font, metrics and ex height. A variant value
     * (attribute 83, own or inherited) maps to a fixed family and style; without one, attributes
     * 3, 1 and 2 are resolved through inheritance and defaults. The font is cached under
     * "family-p<size>-s<modifier>", for example "Times-p12-s3" for bold italic at 12.
     */
    private void selectFont(int pts) {

			String family = null;
			String weight = null;
			String slant = null;

	    String variant = attributes.getByIndex((short) 83);

	    if (variant == null || variant.length() == 0)

				variant = resolveInheritedAttribute((short) 83);

			// Variant names not listed below leave family, weight and slant null.
			if (variant != null && variant.length() > 0) {

				if ("normal".equals(variant)) {

	    		family = "Times";
		    	weight = "";
		    	slant = "normal";

				} else if ("bold".equals(variant)) {

		    	family = "Times";
		    	weight = "bold";
		    	slant = "normal";

				} else if ("italic".equals(variant)) {

		    	family = "Times";
		    	weight = "normal";
		    	slant = "italic";

				} else if ("bold-italic".equals(variant)) {

		    	family = "Times";
		    	weight = "bold";
		    	slant = "italic";

				} else if ("sans-serif".equals(variant)) {

		    	family = "Helvetica";
		    	weight = "normal";
		    	slant = "normal";

				} else if ("sans-serif-bold".equals(variant)) {

		    	family = "Helvetica";
		    	weight = "bold";
		    	slant = "normal";

				} else if ("sans-serif-italic".equals(variant)) {

		    	family = "Helvetica";
		    	weight = "normal";
		    	slant = "italic";

				} else if ("sans-serif-bold-italic".equals(variant)) {

		    	family = "Helvetica";
		    	weight = "bold";
		    	slant = "italic";

				} else if ("monospace".equals(variant)) {

		    	family = "Courier";
		    	weight = "normal";
		    	slant = "normal";

				} else if ("script".equals(variant) || "bold-script".equals(variant)) {

		    	family = "script";
		    	slant = "normal";
		    	weight = "bold-script".equals(variant) ? "bold" : "normal";

				} else if ("fraktur".equals(variant) || "bold-fraktur".equals(variant)) {

		    	family = "fraktur";
		    	slant = "normal";
		    	weight = "bold-fraktur".equals(variant) ? "bold" : "normal";

				} else if ("double-struck".equals(variant)) {

		    	family = "double-struck";
		    	slant = "normal";
		    	weight = "normal";
	    	}

			} else {

	    	family = resolveAttributeOrDefault((short) 3);
	    	weight = resolveAttributeOrDefault((short) 1);
	    	slant = resolveAttributeOrDefault((short) 2);
	    }

	    // Without a variant on this box itself, its own attributes 3, 1 and 2 override whatever
	    // came from inheritance or from an inherited variant.
	    variant = attributes.getByIndex((short) 83);

	    if (variant == null || variant.length() == 0) {

				// without a local mathvariant the explicit local font attributes win

				String str = attributes.getByIndex((short) 3);

				if (str != null && str.length() > 0) {

		    	family = str;
				}

				str = attributes.getByIndex((short) 1);

				if (str != null && str.length() > 0) {

					weight = str;
				}

				str = attributes.getByIndex((short) 2);

				if (str != null && str.length() > 0) {

					slant = str;
				}
	    }

			// These three families have no font of their own: the text is rewritten into
			// private-use glyphs and drawn with Times.
			if ("script".equals(family)) {

				mapToMathAlphabet(0);

				family = "Times";

			} else if ("fraktur".equals(family)) {

				mapToMathAlphabet(1);

				family = "Times";

			} else if ("double-struck".equals(family)) {

				mapToMathAlphabet(2);

				family = "Times";
	    	}

			// 1 = bold, 2 = italic
			int modifier = 0;

			// modifier is a bit set in which bold adds 1 and italic adds 2.
			if ("bold".equals(weight)) modifier = 1;

			if ("italic".equals(slant)) {

	    	modifier += 2;

	    } else if (!"normal".equals(slant)) {
	 
				// Any other slant value turns on italic for an identifier with a single glyph.
				if ((charBoxes != null && this instanceof IdentifierNode) && charBoxes.length == 1)	{

	    		modifier += 2;
				}
	    }
	
	    // The first glyph decides whether italic is kept; with no glyphs, 'a' stands in and italic
	    // is kept.
	    char firstChar = charBoxes != null && charBoxes.length > 0 ? charBoxes[0].getChar() : 'a';

			// On Mac OS 10 this family name is replaced by a styled Times family name with
			// modifier 0, and the italic flag is set directly for the italic forms.
			if (SystemInfo.osName.startsWith("mac") && SystemInfo.osMajorNumber == 10 && family.equals("宋体")) {

	    	if (modifier == 0) {

					family = "Times";

				} else if (modifier == 1) {

					family = "Times Bold";

				} else if (modifier == 2) {

					family = "Times Italic";
					modifier = 0;
					italic = true;

				} else if (modifier == 3) {

					family = "Times Bold Italic";
					modifier = 0;
					italic = true;
				}	
	    }

			// On systems whose name starts with "sun", Times and Helvetica map to the Java logical
			// fonts serif and sansserif.
			if (SystemInfo.osName.startsWith("sun")) {

	    	if (family.equals("Times")) {

					family = "serif";

	    	} else if (family.equals("Helvetica")) {

					family = "sansserif";
				}
	    }

			String fontKey = family + "-p" + pts + "-s" + modifier;

			// Letters, digits under an italic slant, and characters 946 to 968 keep the italic
			// bit; anything else has it cleared. Example: modifier 3 with first character '+'
			// gives a key ending in "-s1".
			if ((firstChar >= 'A' && firstChar <= 'Z') ||

	    (firstChar >= 'a' && firstChar <= 'z') ||

	    ("italic".equals(slant) && (firstChar >= '0' && firstChar <= '9')) ||

	    (firstChar > 945 && firstChar < 969)) {

				font = FontCache.fontForKey(fontKey );

			} else {

	    	fontKey = family + "-p" + pts + "-s" + (modifier & ~2);

				font = FontCache.fontForKey(fontKey);
			}

	    // italic follows the font actually returned, not the requested style.
	    if (font.isItalic()) {

				italic = true;

	    } else {

				italic = false;
	    }

			// Metrics are cached under the same key; on a miss they come from the host component
			// and are stored.
			fontMetrics = FontCache.getMetrics(fontKey);

	    if (fontMetrics == null) {

				fontMetrics = document.getHost().getComponent().getFontMetrics(font);

				FontCache.putMetrics(fontKey, fontMetrics);

			}

	    // Example: scaled ascent 20 gives (int) 12.6, so exHeight is 12.
	    exHeight = (int)(0.63 * FontCache.getScaledAscent(fontMetrics));
		}

    /**
     * Shifts letters of text into a private-use range by a fixed offset for each alphabet, then
     * rebuilds the glyphs. Upper-case letters always shift; lower-case letters shift only for
     * alphabet 1. markup is left unchanged.
     */
    private void mapToMathAlphabet(int alphabet) {

	    int k = 0;

	    StringBuffer tmp = new StringBuffer();

			// Letters are shifted into the private-use area by a fixed offset
			// per alphabet: 0 = script, 1 = fraktur, 2 = double-struck.
			// Only fraktur maps lower case letters too.

			int upperoffset = 0;

			int loweroffset = 0;

			switch(alphabet) {

			case 1:

	    		upperoffset = 58563;
				loweroffset = 58557;
				break;

			case 2:

				upperoffset = 58615;
				break;

			case 0:

				upperoffset = 58459;
				break;
	    }

	    for (k=0; k < text.length(); k++) {

				if (Character.isUpperCase(text.charAt(k))) {

	    		tmp.append((char)(text.charAt(k)+upperoffset));

				} else if (alphabet == 1 && Character.isLowerCase(text.charAt(k))) {

		    	tmp.append((char)(text.charAt(k)+loweroffset));

				} else {

					tmp.append(text.charAt(k));	
		    }
	    } 

	    setText(tmp.toString());

			refreshCharBoxes();
		}

    public Color getColor(short attr_index) {

			Color color = null;

	    // styleInfo colors win: the primary color for 4 or 80, the secondary for 17 or 81.
	    if (styleInfo != null) {
	    
	    	if ((attr_index == 4 || attr_index == 80) && styleInfo.getPrimaryColor() != null)
		
					return styleInfo.getPrimaryColor();
		
				else if ((attr_index == 17 || attr_index == 81) && styleInfo.getSecondaryColor() != null)
		  
	    				return styleInfo.getSecondaryColor();
			}

			String str = null;

			// Foreground reads the pair 4 and 80, background the pair 17 and 81; for any other
			// index str stays null and the method returns null.
			if (attr_index == 4 || attr_index == 80)
	    
	    	str = resolveAttributePair((short) 4 , (short) 80);
		
			if (attr_index == 17 || attr_index == 81)
	    
	    	str = resolveAttributePair((short) 17 , (short) 81);
		
			try {

				// The cache is checked first, using the lower-cased string.
				if (ColorParser.COLOR_CACHE.containsKey(str.toLowerCase())) {

	    		color = (Color)ColorParser.COLOR_CACHE.get(str.toLowerCase());

				} else if (str.length() == 7 && str.startsWith("#")) {
		
	    		color = new Color(Integer.parseInt(str.substring(1), 16));

					ColorParser.COLOR_CACHE.put(str, color);

				} else if (str.length() == 4 && str.startsWith("#")) {

					// Short hex form: each digit is doubled, so "#f0a" becomes "ff00aa".
					String tmp = "";

					tmp = tmp + str.charAt(1);

					tmp = tmp + str.charAt(1);

					tmp = tmp + str.charAt(2);

					tmp = tmp + str.charAt(2);

					tmp = tmp + str.charAt(3);

					tmp = tmp + str.charAt(3);

					color = new Color(Integer.parseInt(tmp, 16));

					ColorParser.COLOR_CACHE.put(str, color);

				} else if (ColorParser.BASIC_COLORS.containsKey(str.toLowerCase())) {

	    		// The named-color tables map a lower-case name to a hex string.
	    		color = new Color(Integer.parseInt((String)ColorParser.BASIC_COLORS.get(str.toLowerCase()), 16));
		    
					ColorParser.COLOR_CACHE.put(str, color);

				} else if (ColorParser.EXTENDED_COLORS.containsKey(str.toLowerCase())) {

					color = new Color(Integer.parseInt((String)ColorParser.EXTENDED_COLORS.get(str.toLowerCase()) , 16));

					ColorParser.COLOR_CACHE.put(str, color );

				} else {

					// An unknown name gives gray; the thrown exception is caught silently, so gray
					// is returned. A malformed hex value is printed and null is returned.
					color = Color.gray;

					throw new Exception();
				}

			} catch (NumberFormatException numerr) {

				System.out.println(numerr);

			} catch (Exception ex) {
	 		}

			return color;

		}

    /**
     * Resolves a pair of attributes where attr_override is checked before attr_args at each level:
     * own override, own args, inherited override, inherited args, default override, default args.
     * A value set on this box therefore wins over any inherited one, whichever index it uses.
     */
    public String resolveAttributePair(short attr_args , short attr_override) {

			String str = attributes.getByIndex(attr_override);

			if (str == null || str.length() == 0) str = attributes.getByIndex(attr_args);

			if (str == null || str.length() == 0) str = resolveInheritedAttribute(attr_override);

			if (str == null || str.length() == 0) str = resolveInheritedAttribute(attr_args);

			if (str == null || str.length() == 0) str = defaultAttribute(attr_override);

			if (str == null || str.length() == 0) str = defaultAttribute(attr_args);

			if (str != null && str.length() > 0) {

	    		str.toLowerCase();
		    	str = str.trim();
	    }

	    return str;
		}

    public String resolveLength(String str, short adjustDirection, short attr_index) {

			// Empty input gives an empty result, "auto" passes through, and "infinity" passes
			// through for attribute 9.
			if ("".equals(str)) return "";

			float length = 1.000f;

	    String lengthType = "";

	    if (attr_index == 9 && str.equals("infinity")) {

	    	return str;
	    }

	    if (str.equals("auto")) {

	    	return str;

			} else if (str.equals("veryverythinmathspace")) {

				// Named spaces are swapped for the value of their attribute (93 to 99) and then
				// parsed like any other length.
				str = resolveAttribute((short) 93);
	
	    } else if (str.equals("verythinmathspace")) {

				str = resolveAttribute((short) 94);

			} else if (str.equals("thinmathspace")) {

				str = resolveAttribute((short) 95);

			} else if (str.equals("mediummathspace")) {

				str = resolveAttribute((short) 96);

			} else if (str.equals("thickmathspace")) {

				str = resolveAttribute((short) 97);

			} else if (str.equals("verythickmathspace")) {

				str = resolveAttribute((short) 98);

			} else if (str.equals("veryverythickmathspace")) {

				str = resolveAttribute((short) 99);
	    }

	    int index = 0;

			// The number part ends at the first letter or '%'. Example: "2.5ex" gives length 2.5
			// and unit "ex".
			while (index < str.length() && !Character.isLetter(str.charAt(index)) && str.charAt(index) != '%') { 

				index++;
			}

			// A value that starts with a unit counts as one of that unit, so "em" means 1em.
			if (index == 0) {

				lengthType = str.toString();

			} else if (index == str.length()) {

	    	length = Float.valueOf(str.trim()).floatValue();

	    	// A bare number gets the unit "  ", so convertLength meets ' ' first and returns the
	    	// number unchanged.
	    	lengthType="  ";

			} else {

	    	lengthType = str.substring(index);

	    	length = Float.valueOf(str.substring(0, index).trim()).floatValue();
	    }

	    // Point resolution truncates to an integer; the other directions give a float string.
	    if (adjustDirection == 2) {

				return Integer.toString((int)convertLength(length, lengthType,  adjustDirection, attr_index));

	    } else {

				return Float.toString(convertLength(length, lengthType,  adjustDirection, attr_index));	    
			}

	}

    /**
     * Converts to ems, taken as multiples of the width of 'M', then applies the direction: 0
     * returns ems, 1 multiplies by mwidth over exHeight, and 2 multiplies by the font size.
     * Example: "12pt" at font size 12 gives 1 em, which direction 2 turns back into 12.
     */
    private float convertLength(float length, String lengthType, short adjustDirection, short attr_index) {

	    float colwidth = 0;
	    float tmp = length;
	    
	    int fontSize = document.getFontSizeAt(fontLevel);

			// Metrics may not exist before the first layout, so the base font is loaded here.
			if (fontMetrics == null) applyScriptFont(0);

	    int mwidth = fontMetrics.charWidth('M');
    
	    switch(lengthType.charAt(0)) {

	    case ' ':		// bare number

				return length;

	    case 'e':

				switch(lengthType.charAt(1)) {

	    	default:
				case 'm':	/* em's */
	       		length = tmp;
		    	break;

	    	case 'x':	/* ex's */
		    	// Example: 2ex with exHeight 12 and mwidth 10 gives 2.4 em.
		    	length = tmp * getExHeight() / mwidth;
		    	break;
	    	}

	    	break;

        case 'w':	/* width */
		    length = tmp * width / mwidth;
		    break;

	    case 'd':	/* depth */
		    length = tmp * descent / mwidth;
		    break;

    	case 'h':	/* height */
		    length = tmp * ascent / mwidth;
		    break;

	    case 'p':

				switch(lengthType.charAt(1)) {

		    case 't':	/* pt's */

	    		length = tmp * 1 / fontSize;
		    	break;

	    	case 'c':	/* pc's */

		    	length = tmp * 12 / fontSize;
		    	break;

	    	case 'x':	/* pixels */

		    	// Example: 20px with mwidth 10 gives 2 em.
		    	length = tmp / mwidth;
		    	break;
	    	}

	    	break;

		    case 'c':

		    	length = tmp * 28.3f / fontSize;
		    	break;

	    	case 'm':

		    	length = tmp * 2.83f / fontSize;
		    	break;

		    case 'i':

	    		length = tmp * 72 / fontSize;
		    	break;

	    	case '%':

		    	// For padded boxes and attributes 14, 15, 16 and 5, the text after '%' can name a
		    	// reference, such as "50%height", which takes 0.5 of the ascent. A bare "%" lets
		    	// the attribute decide: 14 uses the width, 15 the ascent, 16 the descent, and 5
		    	// gives 0.
		    	if (this instanceof PaddedNode && (attr_index == 14 || attr_index == 15 ||

		    attr_index == 16 || attr_index == 5)) {

						int i = 1;
		
						while (i < lengthType.length() && lengthType.charAt(i) == ' ') {
		
		    		++i;
		    	}
		
						// A bare "%" makes i 0, so the switch sees '%' and falls into the
						// per-attribute default.
						if (lengthType.length() == 1) i = 0;
		    
						if (fontMetrics == null) applyScriptFont(0);
		    
						switch(lengthType.charAt(i)) {
		    
		    		case 'h':	// % of ascent
							length = .01f * tmp * ascent / mwidth;
		
		    			break;
		
		    		case 'd':	// % of descent
							length = .01f * tmp * descent / mwidth;
		
		    			break;
		    
						case 'w':	// % of current width
							length = .01f * tmp * width / mwidth;
		
		    			break;
		    
						case 'l':
							length = 0;
	
		    			break;						

	        	default:

	    				switch(attr_index) {		// the attribute itself decides the reference
		
								case 5:

									length = 0;
					
		    					break;
		    
									case 14:
										length = .01f * tmp * width / mwidth;
								
			    					break;
						    			
									case 15:
										length = .01f * tmp * ascent / mwidth;
		
			    					break;
											
									case 16:
										length = .01f * tmp * descent / mwidth;
					
			    					break;

								default:
									break;
		    				}
		    		}
		    
						break;
					}

		    	// A table's attribute 14 percentage is taken of the fixed 600. Example: 50% with
		    	// mwidth 10 gives 30 em.
		    	if (this instanceof ActionNode && attr_index == 14) {

						length = .01f * tmp * DEFAULT_MAX_WIDTH / mwidth;

						break;
					}
		
					// Other percentages are taken of the inherited or default value of the same
					// attribute, and these results return early, skipping the direction step.
					String str = resolveInheritedAttribute(attr_index);
		
					if (str == null || str.length() == 0) str = defaultAttribute(attr_index);
		
					if (str.equals("infinity")) {

						return 10000;

					}
		
					// Attributes 0 and 82 take a percentage of the font size. Example: 150% at 12
					// gives 18.
					if (attr_index == 0 || attr_index == 82) {
								
						return .01f * tmp * fontSize;

					} else {
		
		    			// A reference that is itself a percentage yields 0, which stops the
		    			// resolution from recursing.
		    			if (str.indexOf('%') >= 0) return 0;						// don't recurse into %
		
							if (directions[attr_index] == 'v') {
		
								str = resolveLength(str, (short) 1, attr_index);

							} else if (directions[attr_index] == 'h') {

			   		  str = resolveLength(str, (short) 0, attr_index);

							} else if (directions[attr_index] == 'p') {

			     		str = resolveLength(str, (short) 2, attr_index);
		    	}
			
			
		    		if (str.equals("")) colwidth = 0;

						else colwidth = .01f * tmp * Float.valueOf(str).floatValue();

					return colwidth;
				}

		    default:

		    	length = tmp;
		    	break;
		}

	    // Units without an early return fall through to this direction step.
	    switch(adjustDirection) {

			case 0:

				return length;

	    	case 1:

				return length * mwidth / getExHeight();

	    	case 2:

				return length * fontSize;

	    	default:
				return length;
		}
	}

    /**
     * Unlike the DOM setter else_, this neither refreshes the editor nor marks the document dirty.
     */
    public final void setAttributeValue(short attr_index, String value) {

			attributes.putByIndex(attr_index, value);

		}

    public final void removeAttributeValue(short attr_index) {

			attributes.removeByIndex(attr_index);

		}

    /**
     * Every constructor calls this, so each box starts with empty tables of its own.
     */
    protected void initAttributes() {

			attributes = new PropertyTable(this);

			defaultAttributes = new PropertyTable(this);

			attributeMap = new NamedNodeMap(this);

		}

    /**
     * DOM-style append. A node without a document is adopted; one from another document, a
     * non-box, a root-type box, or an ancestor of this box is rejected. A node already inside this
     * subtree is detached first. A copy, not the argument, is appended and returned, after which
     * the editor is notified and the document marked dirty.
     */
    public DomNode if__2(DomNode node) throws DomException {

	if (node.r()==null) {

	    ((MathBox)node).setOwnerDocument(document);

	} else if (node.r() != document) {

	    errorMessage = "Atempting to append a node created from other document";
            throw new DomException(DomException.WRONG_DOCUMENT_ERR, errorMessage);

        }

	if(!(node instanceof MathBox)) {

	    errorMessage = "Appended node must be of type Box.";
            throw new DomException(DomException.HIERARCHY_REQUEST_ERR, errorMessage);

        }

	if (((MathBox)node).getTypeName().equals("VelbeLix.schema.Box")) {

	    errorMessage = "Atempting to append a root node";
            throw new DomException(DomException.HIERARCHY_REQUEST_ERR, errorMessage);

        }

        MathBox side = this.parent;

	while (side != null) {

	    if (side == node) {

		errorMessage = "Attempting to insert an ancestor of this node";
                throw new DomException(DomException.HIERARCHY_REQUEST_ERR, errorMessage);

            }

	    side = side.parent;

        }

	// removeFromTree detaches the node through its parent's removal method, which also drops its
	// placeholders.
	if (AtomUtil.containsNode(this,(MathBox)node)) {

	    // take the node out of its current place in this tree first
	    removeFromTree(this,(MathBox)node);

	    if (document instanceof MathEditor) {

                ((MathEditor) document).removePlaceholdersIn((MathBox)node);

            }

        }

	// The copy gets this document throughout its subtree before it is added.
	MathBox side_node = ((MathBox)node).copy();

	side_node.attachTo(document);

	addChild(side_node);

	if (document instanceof MathEditor) {

	    // Appending to the root when its first child is an MRow moves the copy into that row
	    // instead.
	    if (getTypeName().equals("VelbeLix.schema.Box")) {

                MathBox front = childAt(0);

		if (front!=null && front.getTypeName().equals("VelbeLix.schema.MRow")) {

		    MathNormalizer.wrapBareRows(side_node);
		    // Takes the just-appended copy back out of this root's children before front adopts
		    // it.
		    a(side_node);
		    front.addChild(side_node);

		} else {

		    MathNormalizer.wrapBareRows(side_node.getParent());

                }

	    } else {

		MathNormalizer.wrapBareRows(side_node.getParent());

            }

	    ((MathEditor) document).getEquationCursor().setBox(side_node);

	    // A childless MRow leaves the editor waiting for content to be inserted into it.
	    if (side_node.getTypeName().equals("VelbeLix.schema.MRow") && 

		        !side_node.w()) {

		((MathEditor) document).setPendingInsert(true);

	    } else {

		((MathEditor) document).setPendingInsert(false);

            }

	    ((MathEditor) document).getEquationCursor().updateCursorState();
	    ((MathEditor) document).rebuildPlaceholders(side_node);

        }

	if (document.getEditor() != null) {

	    document.getEditor().refresh();

        }

	// Any change through the DOM marks the document dirty, whether or not an editor is attached.
	document.dirty = true;

	return side_node;

    }

    /**
     * Both forms copy the whole subtree and then detach the copy from its document; the shallow
     * form then drops the copied children. The clone still points at this box's parent and is not
     * among its children; its copied descendants keep the document.
     */
    public DomNode if__3(boolean deep) {

	if (deep) {

	    MathBox clone = copy();
 
	    clone.setOwnerDocument(null);

	    return clone;

	} else {

	    MathBox clone = copy();

	    clone.children.removeAllElements();

	    clone.setOwnerDocument(null);

	    return clone;

        }
    }

    public String K(String name) { return attributes.get(name); }

    /**
     * Sets an attribute by name, refreshes the editor when there is one, and marks the document
     * dirty.
     */
    public void else_(String name, String value) {

	attributes.put(name, value);

	if (document.getEditor() != null) {

	    document.getEditor().refresh();

        }

	document.dirty = true;

    }

    public final void setAttributeByCode(int idx, String value) {

	attributes.putByIndex((short)idx, value);

    }

    /**
     * Removes an attribute by name with the same refresh and dirty marking as else_.
     */
    public void G(String name) {

	attributes.remove(name);

	if (document.getEditor() != null) {

	    document.getEditor().refresh();

        }

	document.dirty = true;

    }

    public DomNamedNodeMap t() { return attributeMap; }

    public String goto_(String namespaceUri, String localName) { return null; }

    public void a(String namespaceUri, String qualifiedName, String value) throws DomException { }

    public void byte_(String namespaceUri, String localName) throws DomException { }

    /**
     * Returns the attribute node for name, creating one when there is none.
     */
    public DomAttribute I(String name) {

        return attributes.getOrCreateProperty(name);

    }

    /**
     * Sets an attribute node. A node without a document or owner is adopted by this document and
     * this element; one from another document or owned by another element is rejected. Returns
     * what attributes.put returns; a null argument returns null with no change.
     */
    public DomAttribute do_(DomAttribute anode) throws DomException {

	if (anode != null) {

	    if (anode.r()==null) {

		((AttributeNode)anode).setDocument(document);

            }

	    if (anode.aV() == null) {

		((AttributeNode)anode).setOwnerElement(this);

            }

	    if (anode.r()!=document) {

		errorMessage = "This attribute was created from a different document";
                throw new DomException(DomException.WRONG_DOCUMENT_ERR, errorMessage);

            }

	    if (anode.aV() != this) {

		errorMessage = "This attribute is already is use by another element.\nTo re-use it, you must explicitly clone it first.";
                throw new DomException(DomException.INUSE_ATTRIBUTE_ERR, errorMessage);

            }

	    DomAttribute ret = attributes.put(anode);

	    if (document.getEditor() != null) {

		document.getEditor().refresh();

            }

	    document.dirty = true;

	    return ret;

	} else {

	    return null;

        }
    }

    public DomAttribute if__4(DomAttribute oattr) throws DomException {

	// Only an attribute owned by this element can be removed; otherwise NOT_FOUND_ERR is thrown.
	if (oattr.aV()!=this) {

	    throw new DomException(DomException.NOT_FOUND_ERR, "no such attribute");

        }

	DomAttribute it = attributes.removeProperty(oattr.aY());

	if (it == null) {

	    throw new DomException(DomException.NOT_FOUND_ERR, "no such attribute");

        }

	if (document.getEditor()!=null) {

	    document.getEditor().refresh();

        }

	document.dirty = true;

	return it;

    }

    public DomAttribute long_(String arg_one, String arg_two) { return null; }

    public DomAttribute a(DomAttribute arg_one) throws DomException { return null; }

    public DomNodeList p() {

	NodeList result = new NodeList();

	int size = children.size();

	for (int i = 0; i < size; i++) {

		// Returns a new list on each call that holds every child except root-type boxes.
		if (!((MathBox)children.elementAt(i)).getTypeName().equals("VelbeLix.schema.Box")) {

		result.addChild((DomNode)children.elementAt(i));

	    }
	}

	return result;

    }

    /**
     * Collects matching boxes in preorder, starting with this box; "*" matches every box.
     */
    public DomNodeList J(String tagname) {

	boolean matchAll = false;

	if (tagname.equals("*")) matchAll = true;

	NodeList result = new NodeList();

	collectByName(this, result, tagname, matchAll);

	return result;

    }

    public DomNodeList case_(String ns, String local) { return null; }

    public final DomNode q() {

	if (children.size() > 0) {

	    Object last = children.elementAt(0);

	    int count = 0;

	    // skip root boxes
	    while (((MathBox)last).getTypeName().equals("VelbeLix.schema.Box")) {

	        // Moves forward past root-type children to the first child of any other type.
	        last = children.elementAt(++count);

	    }

	    return (DomNode)last;

	}

	return null;

    }

    public final DomNode u() {

	if (children.size() > 0) {

	    int count = children.size() - 1;

	    Object last = children.elementAt(count);

	    // Moves backward past root-type children to the last child of any other type.
	    while (((MathBox)last).getTypeName().equals("VelbeLix.schema.Box")) {

	        last = children.elementAt(--count);

	    }

	    return (DomNode)last;

	}

	return null;

    }

    public String C() {    return qualifyName(""); }

    public String y() { return null; }

    /**
     * Next sibling, skipping root-type boxes; null when there is no parent or this is the last
     * child.
     */
    public final DomNode o() {

	if (parent!=null) {

	    if (childIndex < parent.getChildCount() - 1) {

		int count = childIndex + 1;

		Object last = parent.childAt(count);

		while (((MathBox)last).getTypeName().equals("VelbeLix.schema.Box")) {

		    last = parent.childAt(++count);

                }

		return (DomNode)last;

	    }

	}

	return null;

    }

    public String v() { return qualifyName(""); }

    /**
     * Node type 1 is the DOM element node type.
     */
    public final short B() { return 1; }

    public String x() throws DomException { return markup; }

    /**
     * Replaces the content with v, decoding entities through appendText. The editor is refreshed
     * and the document marked dirty only when this box lies inside the document's root tree and an
     * editor exists.
     */
    public void k(String v) throws DomException {

	setMarkup("");

	setText("");

	appendText(v);

	if (AtomUtil.containsNode(document.root, this)) {

	    if (document.getEditor() != null) {

		document.getEditor().refresh();

        	document.dirty = true;

            }

        }

    }

    public final DomDocument r() { return document; }

    /**
     * Sets the document on this box only; attachTo covers a whole subtree.
     */
    public void setOwnerDocument(DomDocument doc) {

	if (doc != null) {

	    document = (MathDocument) doc;

	} else {

	    document = null;

        }
    }

    /**
     * Clears the whole document's selection before returning the parent.
     */
    public final DomNode n() {

	document.root.resetSelection();

	return parent;

    }

    /**
     * The DOM's previous sibling: clears the whole document's selection first.
     */
    public final DomNode z() {

	document.root.resetSelection();

	return getPrevSibling();
    }

    /**
     * Previous sibling, skipping root boxes; the selection stays.
     */
    public final MathBox getPrevSibling() {

	if (parent != null) {

	    if (childIndex > 0) {

		int count = childIndex - 1;

		Object last = parent.childAt(count);

		while (((MathBox)last).getTypeName().equals("VelbeLix.schema.Box")) {

		    last = parent.childAt(--count);

                }

		return (MathBox)last;

	    }

	}

	return null;

    }

    public String s() { return null; }

    public void l(String v) throws DomException { }

    public String a5() { return qualifyName(""); }

    public boolean H(String name) { return attributes.containsKey(name); }

    public boolean char_(String ns, String local) { return false; }

    public boolean bn() { return (attributeMap.getLength() != 0); }

    /**
     * True when the box has at least one child.
     */
    public final boolean w() {

	return (children.size() > 0);
    
    }

    /**
     * DOM-style insert-before, with the same checks as if__2 plus a test that ref_child is a child
     * of this box. Without ref_child it appends. A copy is inserted, but the argument is returned.
     */
    public DomNode a(DomNode new_child, DomNode ref_child) throws DomException {

	if (!(new_child instanceof MathBox)) {

	    errorMessage = "Inserted node must be of type Box or subtype of Box.";

            throw new DomException(DomException.HIERARCHY_REQUEST_ERR, errorMessage);

        }

	if (((MathBox)new_child).getTypeName().equals("VelbeLix.schema.Box")) {

	    errorMessage = "Atempting to insert a root node";

            throw new DomException(DomException.HIERARCHY_REQUEST_ERR, errorMessage);

        }

	if (new_child.r()==null) {

	    ((MathBox)new_child).setOwnerDocument(document);

	} else if (new_child.r()!=document) {

	    errorMessage = "Attemping to insert node created from other document";

            throw new DomException(DomException.WRONG_DOCUMENT_ERR, errorMessage);

        }

        MathBox side = this.parent;

	while (side != null) {

	    if (side == new_child) {

		errorMessage = "Attempting to insert an ancestor of this node";

                throw new DomException(DomException.HIERARCHY_REQUEST_ERR, errorMessage);

            }

	    side = side.parent;

        }

	if (ref_child != null) {

	    boolean isChild = false;

	    for (int i = 0; i < children.size() && isChild == false; i++) {

		if (children.elementAt(i) == ref_child) isChild = true;

            }

	    if (!isChild) {

		errorMessage = "Reference node is not a child of this node";

                throw new DomException(DomException.NOT_FOUND_ERR, errorMessage);

            }

        }

	// without a reference node the new child is appended
	if (ref_child == null) {

	    return if__2(new_child);

        }

	if (AtomUtil.containsNode(this,(MathBox)new_child)) {

	    removeFromTree(this, (MathBox)new_child);

	    if (document instanceof MathEditor) {

                ((MathEditor) document).removePlaceholdersIn((MathBox)new_child);

            }

        }

	// The position is looked up after the possible detach, so it is correct even if the detach
	// shifted this box's children.
	int position = children.indexOf(ref_child);

	MathBox side_node = ((MathBox)new_child).copy();

	side_node.attachTo(document);

	insertChild(side_node, position);

	if (document instanceof MathEditor) {

	    if (getTypeName().equals("VelbeLix.schema.Box")) {

		MathBox front = childAt(0);

		if (front != null && front.getTypeName().equals("VelbeLix.schema.MRow")) {

		    MathNormalizer.wrapBareRows(side_node);

		    a(side_node);

		    front.addChild(side_node);

		} else {

		    MathNormalizer.wrapBareRows(side_node.getParent());

                }

	    } else {

		MathNormalizer.wrapBareRows(side_node.getParent());

            }

	    ((MathEditor) document).getEquationCursor().setBox(side_node);

	    if (side_node.getTypeName().equals("VelbeLix.schema.MRow") && !side_node.w()) {

		((MathEditor) document).setPendingInsert(true);

	    } else {

		((MathEditor) document).setPendingInsert(false);

            }

	    ((MathEditor) document).getEquationCursor().updateCursorState();

	    ((MathEditor) document).rebuildPlaceholders(side_node);

        }

	if (document.getEditor()!=null) {

	    document.getEditor().refresh();

        }

	document.dirty = true;

        return new_child;

    }

    public void A() {}

    /**
     * Removes a direct child and returns it with its parent cleared. In an editor the cursor moves
     * to the previous sibling, or to this box with a pending insert when the removed child was
     * first. A node that is not a child gives NOT_FOUND_ERR.
     */
    public DomNode a(DomNode new_child) throws DomException {

	boolean isChild = false;

	for (int i = 0; i < children.size() && isChild == false; i++) {

	    if (children.elementAt(i) == new_child) isChild=true;

        }

	if (isChild) {

	    int deletedIndex = children.indexOf(new_child);

	    removeChildAt(deletedIndex);

	    if (document instanceof MathEditor) {

		if (deletedIndex > 0) {

		    ((MathEditor) document).getEquationCursor().setBox(childAt(deletedIndex-1));

                } else {

		    ((MathEditor) document).getEquationCursor().setBox(this);

		    ((MathEditor) document).setPendingInsert(true);

                }

	        ((MathEditor) document).getEquationCursor().updateCursorState();

		((MathEditor) document).removePlaceholdersIn((MathBox)new_child);

            }

	    if (document.getEditor() != null) {

		document.getEditor().refresh();

            }

	    document.dirty = true;

	    ((MathBox)new_child).setParent(null);

	    return new_child;

	} else {

	    errorMessage = "Child is not in the tree of this node";

            throw new DomException(DomException.NOT_FOUND_ERR, errorMessage);

        }

    }

    /**
     * DOM-style replace. It rejects null, non-box nodes, nodes whose name is "math", nodes from
     * another document and ancestors, and requires old_child to be a child. A copy of new_child
     * takes old_child's position; old_child is returned with its parent cleared.
     */
    public DomNode if_(DomNode new_child, DomNode old_child) throws DomException {

	if (new_child == null) {

	    errorMessage = "Attempting to replace with a null node.";

            throw new DomException(DomException.HIERARCHY_REQUEST_ERR, errorMessage);

        }

	if (!(new_child instanceof MathBox)) {

	    errorMessage = "Attempting to replace with a node of the wrong type.\nThe node must be of type Box or subtype of Box.";

            throw new DomException(DomException.HIERARCHY_REQUEST_ERR, errorMessage);

        }

	if (((MathBox)new_child).a5().equals("math")) {

	    errorMessage = "Attempting to replace with a node of the wrong type.\n"+

				"A equation can't have more than two <math> nodes";

            throw new DomException(DomException.HIERARCHY_REQUEST_ERR, errorMessage);

        }    

	if (new_child.r()==null) {

	    ((MathBox)new_child).setOwnerDocument(document);

	} else if (new_child.r()!=document) {

	    errorMessage = "Atempting to replace with a node created from other document";

            throw new DomException(DomException.WRONG_DOCUMENT_ERR, errorMessage);

        }

        MathBox side = this.parent;

	while (side != null) {

	    if (side == new_child) {

		errorMessage = "Attempting to replace with an ancestor of this node";

                throw new DomException(DomException.HIERARCHY_REQUEST_ERR, errorMessage);

            }

	    side = side.parent;

        }

        boolean isChild = false;

	for (int i = 0; i < children.size() && isChild == false; i++) {

	    if (children.elementAt(i) == old_child) isChild = true;

        }

	if (!isChild) {

	    throw new DomException(DomException.NOT_FOUND_ERR, "Node to replace is not a child of this node");

        }

	if (AtomUtil.containsNode(this,(MathBox)new_child)) {

	    removeFromTree(this, (MathBox)new_child);

	    if (document instanceof MathEditor) {

                ((MathEditor) document).removePlaceholdersIn((MathBox)new_child);

            }

        }

	MathBox side_node = ((MathBox)new_child).copy();

	side_node.attachTo(document);

	this.replaceChildAt(side_node,((MathBox)old_child).childIndex);

	if (document instanceof MathEditor) {

	    if (getTypeName().equals("VelbeLix.schema.Box")) {

		MathBox front = childAt(0);

		// Unlike append and insert, the move into the first row happens only when the root has
		// more than one child.
		if (front != null && 

		    front.getTypeName().equals("VelbeLix.schema.MRow") && 

			getChildCount() > 1) {

		    MathNormalizer.wrapBareRows(side_node);

		    a(side_node);

		    front.addChild(side_node);

		} else {

		    MathNormalizer.wrapBareRows(side_node.getParent());

                }

	    } else {

		MathNormalizer.wrapBareRows(side_node.getParent());

            }

	    ((MathEditor) document).getEquationCursor().setBox(side_node);

	    if (side_node.getTypeName().equals("VelbeLix.schema.MRow") && !side_node.w()) {

		((MathEditor) document).setPendingInsert(true);

	    } else {

		((MathEditor) document).setPendingInsert(false);

            }

	    ((MathEditor) document).getEquationCursor().updateCursorState();

	    ((MathEditor) document).removePlaceholdersIn((MathBox)old_child);

	    ((MathEditor) document).rebuildPlaceholders(side_node);

        }

	if (document.getEditor()!=null) {

	    document.getEditor().refresh();

        }

	document.dirty = true;

	((MathBox)old_child).setParent(null);

        return old_child;

    }

    public boolean a(String feature, String version) { return false; }

    public boolean null__3(String arg_one, String arg_two) { return false; }

    /**
     * Preorder walk that adds box before its descendants whenever it matches.
     */
    private void collectByName(MathBox box, NodeList result, String tagname, boolean matchAll) {

	if (box != null) {

	    if (matchAll || box.qualifyName("").equals(tagname)) result.addChild(box);

	    if (box.children.size() > 0) {

		for (int j=0; j < box.children.size(); j++) {

        	    collectByName((MathBox)box.children.elementAt(j), result, tagname, matchAll);

                }

            }

        }

    }

    /**
     * Finds clean by identity inside tree and removes it through its parent's DOM removal; when
     * clean is tree itself, tree must have a parent.
     */
    private void removeFromTree(MathBox tree, MathBox clean) {

	if (clean == tree) {

	    tree.parent.a(clean);

	} else {

	    for (int j=0; j < tree.children.size(); j++) {

        	removeFromTree((MathBox)tree.children.elementAt(j), clean);

            }

	}

    }

    /**
     * The existence test uses the attributes table, while the node that gets updated comes from
     * attributeMap.
     */
    public final void setAttributeNodeValue(String elementName, String value) throws DomException {

	if (elementName != null) {

	    if (H(elementName)) {

		AttributeNode side_attr = (AttributeNode) attributeMap.getNamedItem(elementName);

		side_attr.updateValue(value);

		attributeMap.setNamedItem(side_attr);

	    } else {

		AttributeNode side_attr = new AttributeNode(this, elementName, value);

		attributeMap.setNamedItem(side_attr);

            }

	}

    }

    /**
     * Sets the document on this box and on every box below it.
     */
    public void attachTo(MathDocument doc) {

	if (this.w()) {

	    setOwnerDocument(doc);

	    for (int j=0; j < this.getChildCount(); j++) {

        	childAt(j).attachTo(doc);

            }

	} else {

	    setOwnerDocument(doc);

        }

    }

    public int getStype() { return stype; }

    public int getSform() { return sform; }

    public int getVariant() { return variant; }

    public int getDisplayFlag() { return displayFlag; }

    public String typeLabel() { return "{" + stype + "}"; }

    public void setStype(int value) { stype = value; }

    public void setSform(int value) { sform = value; }

    public void setVariant(int value) { variant = value; }

    public void setDisplayFlag(int value) { displayFlag = value; }

    public ElementStyle getStyleInfo() { return styleInfo; }

    public void setStyleInfo(ElementStyle styleInfo) { this.styleInfo =  styleInfo; }

    public final int getXOffset() { return xOffset; }

    public final void setXOffset(int ofx) { xOffset = ofx; }

    public final int getYOffset() { return yOffset; }

    public final void setYOffset(int ofy) { yOffset = ofy; }

    public final int getWidth() { return width; }

    public final int getHeight() { return height; }

    public final int getAscent() { return ascent; }

    public final int getDescent() { return descent; }

    public final int getExHeight() { return exHeight; }

    public int countChildren() { return children.size(); }

    public final int getChildCount() { return children == null ? 0 : children.size(); }
    
    public final int getChildIndex() { return childIndex; }

    public final void setChildIndex(int idx) { childIndex = idx; }

    /**
     * A box with children counts as one cursor position; a leaf counts its characters.
     */
    public final int getTextLength() { return children.size() > 0 ? 1 : text.length(); }

    /**
     * Pixel width of the first pos glyphs, or 0 when pos is out of range. Example with three
     * glyphs and pos 3: first glyph advance plus offset, plus second glyph advance, plus the full
     * width of the last.
     */
    public final int measurePrefix(int pos) {

	int w = 0;

	if (pos > charBoxes.length || pos < 0) return 0; 

	for (int i = 0; i < pos; i++) {

	    if (i == 0) {

		if (charBoxes.length > 1) w += charBoxes[i].getAdvance() + charBoxes[i].getOffset();

		else w += charBoxes[i].getWidth();

	    } else if (i == charBoxes.length - 1) {

		w += charBoxes[i].getWidth();

	    } else {

		w += charBoxes[i].getAdvance();

            }

	}

	return w;

    }

    public final Color getForeground() { return foreground; }

    public final Color getBackground() { return background; }

    public boolean isItalic() { return italic; }

    public boolean isSimple() { return simple; }

    public boolean isEmbellishedOperator() { return embellishedOperator; }

    public boolean isSpaceLike() { return spaceLike; }

    public boolean isSelected() { return selected; }

    public void setSelected(boolean value) { 
	
	selected = value;	
	// Selection is mirrored to the prototype only when the box also has styleInfo.
	if (prototype!=null && styleInfo!=null) {
	
	    prototype.setSelected(value);
	
	}	
    
    }

    public boolean isSelfClosing() { return selfClosing; }

    public void setSelfClosing(boolean value) { selfClosing = value; }

    public boolean isAmbiguousFence() { return stype == 6; }

    public boolean isLeftFence() { return stype == 2; }

    public boolean isRightFence() { return stype == 3; }

    public boolean isOperand() { return stype == 5; }

    public boolean isOperator() { return stype == 1; }

    public final PropertyTable getAttributes() { return attributes; }

    /**
     * The table is copied and reparented, so later edits to the source table do not reach this
     * box.
     */
    public final void setAttributes(PropertyTable table) { attributes = new PropertyTable(table); attributes.setParent(this); }

    public MathBox getParent() { return parent; }

    public final void setParent(MathBox mb) { parent = mb; }

    public int getFontLevel() { return fontLevel; }

    /**
     * For an embellished operator, the text comes from its active leaf. Empty text is returned as
     * a single zero-width space.
     */
    public String getDisplayText() {

	MathBox tmp = this;

	if (isEmbellishedOperator()) tmp = AtomUtil.findActiveLeaf(this);

	String str = tmp.text;

	if ("".equals(tmp.text)) str = new Character('\u200B').toString();

	return str;

    }

    public String getTagOverride() { return null; }

    public void setTagOverride(String name) { }

    /**
     * Releases the tables and glyphs and disposes of every child recursively; the box cannot be
     * used afterwards.
     */
    public void dispose() {

	attributeMap = null;

	attributes = null;

	defaultAttributes = null;

	if (children != null && !children.isEmpty()) {

	    for (int i = 0; i < getChildCount(); i++) {

		childAt(i).dispose();

            }

	    if (children != null) children.removeAllElements();

	    children = null;

	}

	charBoxes = null;

    }
    
    /**
     * Inner boxes only pass the value down; leaves alone store it, since only getEncodedText on
     * text reads it.
     */
    public void setCollapsed(boolean value) {


	if (this.w()) {

	    for (int j=0; j < this.getChildCount(); j++) {

        	childAt(j).setCollapsed(value);

            }

	} else {
	    collapsed = value;
	}

    }

    /**
     * Sets selection on this box and on every box below it.
     */
    public void setSelectedDeep(boolean value) {

	setSelected(value);

	for (int j=0; j < this.getChildCount(); j++) {

            childAt(j).setSelectedDeep(value);

        }

    }

}
