/*
 * Collects the selected nodes of a formula tree and sorts them by node kind. select walks a whole
 * tree: it sets top to the first selected node in preorder and files every selected node into
 * per-kind lists, setting the matching has flags. setTop instead files only the node it is given
 * and records that node's nearest ActionLayout ancestor in firstBox. The lists are read back
 * through the enumeration methods, and copy gives a snapshot whose lists are separate. Both select
 * and setTop first clear the has flags and the lists, so those never carry over from an earlier
 * call.
 */
package VelbeLix.editor;

import java.util.Enumeration;
import java.util.Vector;

import VelbeLix.layout2.ActionLayout;
import VelbeLix.layout2.ActionNode;
import VelbeLix.layout2.ArgumentNode;
import VelbeLix.layout2.BoundedNode;
import VelbeLix.layout2.FracBox;
import VelbeLix.layout2.IdentifierNode;
import VelbeLix.layout2.MathBox;
import VelbeLix.layout2.MathOperator;
import VelbeLix.layout2.NumberNode;
import VelbeLix.layout2.OverLayout;
import VelbeLix.layout2.TableCell;
import VelbeLix.layout2.TableRow;

public class SelectionState implements Cloneable {

	/**
	 * Lists and flags are paired by classify. hasMatrix goes with matrices for ActionNode, hasLink
	 * with actions for TableRow and TableCell, and hasAction with boxes for ActionLayout. The
	 * remaining pairs follow their names.
	 */
	private Vector textNodes = new Vector();
	private Vector operators = new Vector();
	private Vector rows = new Vector();
	private Vector fractions = new Vector();
	private Vector unders = new Vector();
	private Vector overs = new Vector();
	private Vector matrices = new Vector();
	private Vector actions = new Vector();
	private Vector boxes = new Vector();
	public boolean hasSelection = false;
	public boolean hasRow = false;
	public boolean hasOp = false;
	public boolean hasText = false;
	public boolean hasFrac = false;
	public boolean hasUnder = false;
	public boolean hasOver = false;
	public boolean hasMatrix = false;
	public boolean hasLink = false;
	public boolean hasAction = false;
	private boolean topPending;
	/**
	 * Becomes true when scan finds the first selected node, and false again once a later selected
	 * node shares top's parent. select does not reset it, so when nothing is selected it keeps its
	 * previous value.
	 */
	private boolean topChanged;
	public MathBox top;
	/**
	 * Nearest ActionLayout above the node given to findFirstBox. clear resets it to null, and
	 * select does not call findFirstBox, so it stays null after select.
	 */
	public MathBox firstBox = null;

	/**
	 * Clears all flags and lists, then walks the tree from root.
	 */
	public void select(MathBox root) {
		this.hasSelection = false;
		this.hasRow = false;
		this.hasOp = false;
		this.hasText = false;
		this.hasFrac = false;
		this.hasUnder = false;
		this.hasOver = false;
		this.hasMatrix = false;
		this.hasLink = false;
		this.hasAction = false;
		clear();
		top = null;
		topPending = true;
		scan(root);
		if (!topPending) {
			top = null;
		} else if (top != null && top.getTypeName().equals("VelbeLix.schema.Box")) {
			// Reached only when top's type name is VelbeLix.schema.Box. A Box with exactly one
			// child is replaced by that child; for example, a Box wrapping a single fraction
			// leaves the fraction as top. Any other child count sets top to null.
			if (top.getChildCount() == 1) {
				top = top.childAt(0);
			} else {
				top = null;
			}
		}
	}

	/**
	 * Classifies only the given node, not its descendants, and leaves hasSelection false. The node
	 * must be non-null, because classify and findFirstBox both dereference it.
	 */
	public void setTop(MathBox selectedTop) {
		this.hasSelection = false;
		this.hasRow = false;
		this.hasOp = false;
		this.hasText = false;
		this.hasFrac = false;
		this.hasUnder = false;
		this.hasOver = false;
		this.hasMatrix = false;
		this.hasLink = false;
		this.hasAction = false;
		clear();
		top = selectedTop;
		classify(top);
		findFirstBox(top);
	}

	/**
	 * Depth-first and preorder: a selected node is classified before its children, and the
	 * children of a selected node are still visited, so selected descendants are classified too.
	 * Example: if sibling nodes a and b are both selected, a becomes top with topChanged true, and
	 * then b, which shares a's parent, sets topChanged to false.
	 */
	private void scan(MathBox current) {
		if (current.isSelected()) {
			this.hasSelection = true;
			if (top == null) {
				top = current;
				topChanged = true;
			} else if (current.getParent() == top.getParent()) {
				topChanged = false;
			}
			classify(current);
		}
		for (int i = 0; i < current.children.size(); i++) {
			scan(current.childAt(i));
		}
	}

	/**
	 * The tests are independent ifs, so one node can enter several lists. A node whose type name
	 * is MUnderover, for example, lands in both unders and overs.
	 */
	public void classify(MathBox current) {
		if (current instanceof ArgumentNode) {
			hasRow = true;
			rows.addElement(current);
		}
		if (current instanceof IdentifierNode || current instanceof NumberNode) {
			textNodes.addElement(current);
			hasText = true;
		}
		if (current instanceof BoundedNode || current.getTypeName().equals("VelbeLix.schema.MUnderover")) {
			hasUnder = true;
			unders.addElement(current);
		}
		if (current instanceof OverLayout || current.getTypeName().equals("VelbeLix.schema.MUnderover")) {
			hasOver = true;
			overs.addElement(current);
		}
		if (current instanceof MathOperator) {
			hasOp = true;
			operators.addElement(current);
		}
		if (current instanceof FracBox) {
			hasFrac = true;
			fractions.addElement(current);
		}
		if (current instanceof ActionNode) {
			hasMatrix = true;
			matrices.addElement(current);
		}
		if (current instanceof TableRow || current instanceof TableCell) {
			hasLink = true;
			actions.addElement(current);
		}
		if (current instanceof ActionLayout) {
			hasAction = true;
			boxes.addElement(current);
		}
	}

	public String toString() {
		return " hasSelection =" + hasSelection + " hasRow=" + hasRow + " hasOp=" + hasOp + " hasText=" + hasText
				+ " hasFrac=" + hasFrac + " hasUnder=" + hasUnder + " hasOver=" + hasOver + " hasMatrix=" + hasMatrix
				+ " hasAction=" + hasAction + " top=" + top + "\n";
	}

	/**
	 * These methods enumerate the lists themselves rather than copies, so a later clear, select or
	 * setTop changes what they yield. Call copy first to keep a snapshot.
	 */
	public Enumeration textElements() {
		return textNodes.elements();
	}

	public Enumeration operatorElements() {
		return operators.elements();
	}

	public Enumeration rowElements() {
		return rows.elements();
	}

	public Enumeration fractionElements() {
		return fractions.elements();
	}

	public Enumeration underElements() {
		return unders.elements();
	}

	public Enumeration overElements() {
		return overs.elements();
	}

	public Enumeration matrixElements() {
		return matrices.elements();
	}

	public Enumeration actionElements() {
		return actions.elements();
	}

	public Enumeration boxElements() {
		return boxes.elements();
	}

	/**
	 * Adds to rows without setting hasRow, so rowElements can yield entries while hasRow is still
	 * false.
	 */
	public void addRow(MathBox newArg) {
		rows.addElement(newArg);
	}

	public void clear() {
		textNodes.removeAllElements();
		operators.removeAllElements();
		rows.removeAllElements();
		overs.removeAllElements();
		unders.removeAllElements();
		fractions.removeAllElements();
		matrices.removeAllElements();
		actions.removeAllElements();
		boxes.removeAllElements();
		firstBox = null;
	}

	/**
	 * Climbs from row itself to the nearest ActionNode, then matches that node by identity against
	 * the matrices list. Returns false when there is no such ancestor or when it was never
	 * classified.
	 */
	public boolean isInMatrix(MathBox row) {
		MathBox matrix = row;
		while (!(matrix instanceof ActionNode) && matrix != null) {
			matrix = matrix.getParent();
		}
		if (matrix == null) {
			return false;
		}

		Enumeration menum = matrixElements();

		while (menum.hasMoreElements()) {
			if (matrix == (MathBox) menum.nextElement()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Testing starts at parent's parent, so an ActionLayout passed in is not taken itself. done
	 * keeps the first, nearest match, although the loop still climbs to the root. With no
	 * ActionLayout above, firstBox keeps its earlier value.
	 */
	public void findFirstBox(MathBox parent) {
		MathBox probe = parent;
		boolean done = false;
		while (probe.getParent() != null) {
			probe = probe.getParent();
			if (probe instanceof ActionLayout) {
				if (!done) {
					firstBox = probe;
				}
				done = true;
			}
		}
	}

	/**
	 * Counts only text nodes and operators; the other kinds do not add to it.
	 */
	public int elementCount() {
		return textNodes.size() + operators.size();
	}

	public boolean isTopChanged() {
		return topChanged;
	}

	/**
	 * Object.clone is shallow, so the Vector instances are cloned separately, and a later clear()
	 * on either object leaves the other intact. If cloning fails, this same instance is returned.
	 */
	public SelectionState copy() {
		SelectionState newState = null;
		try {
			newState = (SelectionState) clone();
			newState.textNodes = (Vector) textNodes.clone();
			newState.operators = (Vector) operators.clone();
			newState.rows = (Vector) rows.clone();
			newState.fractions = (Vector) fractions.clone();
			newState.unders = (Vector) unders.clone();
			newState.overs = (Vector) overs.clone();
			newState.matrices = (Vector) matrices.clone();
			newState.actions = (Vector) actions.clone();
			newState.boxes = (Vector) boxes.clone();
		} catch (CloneNotSupportedException e) {
			newState = this;
		}
		return newState;
	}
}
