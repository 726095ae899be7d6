/*
 * Tracks an editing caret inside a tree of MathBox layout nodes as three values: the current box,
 * whether the caret hangs on that box's left edge (atBegin), and a character offset inBox within
 * leaf text. Arrow keys, Home/End, mouse hits and deletions move this position by walking the tree
 * with enterChild, leaveParent and correctForScript, usually looping until the box's parent is a
 * Row or TableCell. Selection handling reads and writes the shared MathEditor's hitFound,
 * firstNode, lastNode and clip region, and most moves reset any selection first. In line-broken
 * layouts, editor.lineBreaks turns up/down/home/end into x targets that moveToPoint hit-tests.
 * paintCursor draws the caret and a parent outline and notifies ChangeListeners when the caret
 * rectangle changes; setAttributes must supply the editor before any method that reads it.
 */
package VelbeLix.editor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

import VelbeLix.color.AtomUtil;
import VelbeLix.operators.AttributeTable;
import VelbeLix.editor2.MathEditor;
import VelbeLix.layout2.ActionLayout;
import VelbeLix.layout2.ActionNode;
import VelbeLix.layout2.BoundedNode;
import VelbeLix.layout2.FracBox;
import VelbeLix.layout2.IdentifierNode;
import VelbeLix.layout2.LeafNode;
import VelbeLix.layout2.MathBox;
import VelbeLix.layout2.MathOperator;
import VelbeLix.layout2.MultiscriptsLayout;
import VelbeLix.layout2.NumberNode;
import VelbeLix.layout2.OverLayout;
import VelbeLix.layout2.Row;
import VelbeLix.layout2.TableCell;
import VelbeLix.layout2.TableRow;
import VelbeLix.layout2.TextNode;

/**
 * Editing cursor inside an equation.
 */
public class EquationCursor extends MathBox implements AttributeTable {

	/**
	 * Shared editor state (root, selection, line breaks, edit mode), supplied by setAttributes;
	 * nearly every movement, deletion and painting method dereferences it.
	 */
	private MathEditor editor = null;

	/**
	 * Current caret box; most methods also dereference its parent and grandparent, so it is
	 * expected to sit below the root.
	 */
	private MathBox box = null;
	/**
	 * Turns on console tracing throughout; nothing here assigns it, so it stays false.
	 */
	private boolean debug = false;

	// the following determines whether the cursor hangs on the left or right
	// a box
	private boolean atBegin = true;

	/**
	 * Set by deleteNode when the table row or column index it restores had to be lowered to fit
	 * the table; read through isColClamped and isRowClamped.
	 */
	private boolean colClamped = false;
	private boolean rowClamped = false;
	/**
	 * When false, getCursorColor returns dark gray and setDimmed does nothing.
	 */
	private boolean colorCoded = false;

	// the position of the cursor within the MathBox if it is a MText or MI
	// or MN
	// ie. -- it is the place char in that node where the user thinks
	// they're editing
	private int inBox = 0;

	/**
	 * Last caret rectangle painted; listeners get a BoundsEvent only when a newly computed
	 * rectangle differs from it.
	 */
	private java.awt.Rectangle caretRect; // used to detect changes to
	// caret for ChangeEvents

	// change listeners notified when the caret moves
	private Vector listeners = new Vector();

	/**
	 * Changed only through setDimmed while color coding is on; it takes effect only on paint calls
	 * that come from the blinker.
	 */
	private boolean dimmed = false;

	/**
	 * The editor reference stays null here, so setAttributes has to be called before moving or
	 * painting.
	 */
	public EquationCursor(MathBox box) {
		this.box = box;
	}

	/* accessor methods */

	public boolean isAtBegin() {
		return atBegin;
	}

	/**
	 * Keeps inBox consistent with the edge: true puts it at 0, false at the text length (3 for a
	 * three-character token).
	 */
	public void setAtBegin(boolean b) {
		atBegin = b;
		if (atBegin)
			inBox = 0;
		else
			inBox = box.getTextLength();
	}

	/**
	 * Binds the cursor to the editor whose tree and selection state the other methods use.
	 */
	public void setAttributes(MathEditor eq) {
		this.editor = eq;
	}

	// used externally with remote controls
	public MathBox getBox() {
		return box;
	}

	// placeAt is used externally via remote control to move around
	public void placeAt(MathBox box, int inBox) {
		// setBox first puts the caret at the end of the box, then setInBox applies the requested
		// place; an out-of-range place is ignored, so placeAt(b, 5) on a three-character box
		// leaves inBox at 3.
		setBox(box);
		setInBox(inBox);
	}

	public void setBox(MathBox newBox) {
		// A null box is ignored and the current position is kept.
		if (newBox == null) return;
		box = newBox;
		// A new box always starts with the caret after its text.
		inBox = box.getTextLength();
		// atBegin is cleared only for non-empty text; on an empty box it keeps its previous value,
		// which is why some callers assign atBegin explicitly after setBox.
		if (inBox > 0) atBegin = false;
		// Syncs the editor's edit mode and any TextNode wrapping with the new position.
		updateCursorState();
		if (debug)
			System.out.println("setBox: " + box);
	}

	public MathBox getParent() {
		// Returns the parent of the caret's box, not a parent of the cursor object.
		return box.getParent();
	}

	public int getInBox() {
		return inBox;
	}

	// for remote control -- moves place position within MathBox (MText or MI
	// or MN)
	public void setInBox(int place) {
		// Valid places run from 0 to the text length inclusive; anything else is ignored without
		// changing atBegin.
		if (place > box.getTextLength() || place < 0)
			return;
		inBox = place;
		// atBegin mirrors place 0, so the two never disagree after a successful call.
		if (inBox == 0)
			atBegin = true;
		else
			atBegin = false;
	}

	/* change listener interface */

	public void addListener(ChangeListener listener) {
		// Listeners are called from paintCursor with a BoundsEvent whenever the caret rectangle
		// changes.
		listeners.addElement(listener);
	}

	public void removeListener(ChangeListener listener) {
		listeners.removeElement(listener);
	}

	public void clearListeners() {
		listeners.removeAllElements();
	}

	/* cursor manipulation and movement */

	/**
	 * x,y are from the mouse and b is the subtree to search. Recursively search
	 * the subtree starting with b, find the box that contains the given point
	 * and place the cursor there.
	 */

	public boolean moveToPoint(int x, int y, MathBox b) {
		if (debug) {
			System.out.println("\nentering move with x=" + x + " y=" + y + " b=" + b + " and current_template=" + editor.getPlaceholderIndex());
		}
		// A click right of the root's right edge goes straight to the end through moveEnd, with no
		// hit test.
		if (x > editor.root.lastX + editor.root.getWidth()) {
			if (debug)
				System.out.println("move to the end of the current line");
			moveEnd();
			return true;
		}
		// findBoxAt returns the deepest box whose bounds contain the point, or null.
		MathBox nearestBox = findBoxAt(x, y, b);
		if (nearestBox != null) {
			// setBox puts the caret at the end of the hit box; the branches below refine inBox and
			// atBegin.
			setBox(nearestBox);
			if (debug)
				System.out.println("found closest: box=" + box + " w=" + box.getWidth() + " x=" + x + " l=" + box.lastX + " id=" + box.getChildIndex() + " pc=" + (box.getParent().getChildCount() - 1) + " and current_template=" + editor.getPlaceholderIndex());
			if (box.getChildCount() == 0) {
				// ok, we've found a leaf
				int min_dist = 100000;
				// Tries every caret place from 0 to the text length, measurePrefix(i) being the
				// width of the first i characters; strict < keeps the earlier place on ties.
				// Example: lastX 10, prefix widths 0, 6, 12 and x 17 give distances 7, 1, 5, so
				// inBox becomes 1.
				for (int i = 0; i <= box.getTextLength(); i++) {
					int dist = Math.abs(x - (box.lastX + box.measurePrefix(i)));
					if (dist < min_dist) {
						if (debug)
						System.out.println("setting min idx to " + i + " (dist=" + dist + ")");
						min_dist = dist;
						inBox = i;
					}
				}
				if (debug)
				System.out.println("closest in_box pos = " + inBox);
				// Place 0 of a leaf is shown as the end of the previous box unless the leaf is a
				// placeholder or its parent's first child.
				if (inBox == 0) { // at the back of the leaf, possibly
					if (box instanceof MathTemplates) {
						atBegin = true;
						return true;
					}
					if (box.getChildIndex() == 0) {
						atBegin = true;
						return true;
					}
					// With atBegin false, inBox 0 and no children, moveLeft takes its
					// between-boxes branch and lands at the end of the previous sibling.
					atBegin = false;
					return moveLeft();
				} else { // nicely within the leaf, which is not empty
					// A click inside text turns on wrapping, the mode whose caret paintCursor
					// draws with bars.
					if (box instanceof TextNode)
						((TextNode) box).setWrapping(true);
					atBegin = false;
					return true;
				}
			} else { // we are at an interior node
				// An interior box not directly inside a row or cell is entered from the side
				// nearer the click, then descended until it is.
				if (!isInTable(box)) {
					boolean recurse = false;
					boolean entereppp = false;
					// Chooses the right end when the click is at or past the box's horizontal
					// middle: lastX 0, width 20 and x 12 give 12 >= 8, so the descent enters at
					// the right end.
					if ((x - box.lastX) >= ((box.lastX + box.getWidth()) - x))
						recurse = true;
					entereppp = enterChild(recurse);
					// The loop stops when enterChild reaches a leaf (false) or the box's parent is
					// a Row or TableCell.
					while (entereppp && !isInTable(box)) {
						entereppp &= enterChild(recurse);
					}
					return entereppp;
				} else
					return true;
			}
		} else if (debug)
			System.out.println("found no box");
		// Reached only when no box contains the point.
		return false;
	}

	/*
	 * Find smallest subtree containing the point
	 */
	private MathBox findBoxAt(int x, int y, MathBox b) {
		// Depth-first search that tests children from last to first, so a later sibling wins where
		// boxes overlap.
		ActionLayout a;
		MathBox result;
		int by, h;

		// if can't box into A, then replace A with selected child
		if (b instanceof ActionLayout && !((ActionLayout) b).isEditMode()) {
			// An action layout that is not in edit mode is looked through: only its selected child
			// is searched, and its own bounds are not checked.
			a = (ActionLayout) b;
			MathBox selectedChild = a.getSelectedChild();
			return findBoxAt(x, y, selectedChild);
		}
		by = b.lastY;
		h = b.getHeight();
		// Identifiers, operators and numbers directly in an MRow or the root take the row's top
		// and height, so a click anywhere in the row's height can hit them.
		if ((( b instanceof IdentifierNode) || ( b instanceof MathOperator) || ( b instanceof NumberNode)) && (b.getParent().getTypeName().equals("VelbeLix.schema.MRow") || b.getParent() == editor.root)) {
			by = b.getParent().lastY; // vertical
			h = b.getParent().height; // alignment inside row
		}
		// Bounds are inclusive on all four sides.
		if (x >= b.lastX && y >= by && x <= b.lastX + b.getWidth() && y <= by + h) {
			// A table row's cells are fetched with cellAt on the parent table, using the row's
			// child index as the row and scanning columns left to right.
			if (b instanceof TableRow) {
				MathBox mT = b.getParent();
				MathBox mc = null;
				for (int i = 0; i < ((ActionNode) mT).getColumnCount(); i++) {
					mc = findBoxAt(x, y, ((ActionNode) mT).cellAt(b.getChildIndex(), i));
					if (mc != null)
						return mc;
				}
			} else
				for (int i = b.children.size() - 1; i >= 0; i--) {
					result = findBoxAt(x, y, b.childAt(i));
					if (result != null)
						return result;
				}
			// Inside b but in none of its children, so b itself is the smallest box containing the
			// point.
			return b;
		}
		return null;
	}

	/* left/right arrow movement */

	public boolean moveLeft() {
		// An empty root or an empty first child leaves nothing to move through.
		if (editor.root.getChildCount() == 0
				|| editor.root.childAt(0).getChildCount() == 0)
			return false;
		if (debug)
			System.out.println("\nmoveLeft cursor starts on box " + box + " at_begin=" + atBegin + " in_box=" + inBox);

		// if doing a selection, leave it and move to its left edge
		if (editor.hitFound) {
			if (debug)
				System.out.println("moveLeft exiting selection");
			// Collapses the selection to its left edge; when it starts at the root or the root's
			// first child, the box returned by q() on that first child is used instead.
			MathBox Start = editor.firstNode;
			if (
					Start == editor.root ||
					Start == editor.root.childAt(0))
				Start = (MathBox) editor.root.childAt(0).q();
			MathBox neighbor = null;
			// A selected table cell that is not first in its parent moves to the cell in the
			// previous column of the same row.
			if (Start instanceof TableCell && Start.getChildIndex() > 0)
				neighbor = ((ActionNode) Start.getParent().getParent()).cellAt(((TableCell) Start).getRow(), ((TableCell) Start).getColumn() - 1);
			if (neighbor == null)
				neighbor = Start.getPrevSibling();
			// With no neighbour the caret sits on Start's left edge; otherwise it goes to the end
			// of the neighbour.
			if (neighbor == null)
				placeAt(Start, 0);
			else
				setBox(neighbor);
			editor.root.resetSelection();
			// Outside a row or cell, a further moveLeft continues from the new position.
			if (!isInTable(box))
				return moveLeft();
			else
				return true;
		}

		// The first Left at the end of a multi-character text box only turns wrapping on, without
		// moving; moveRight has the matching step that turns it off.
		if (box instanceof TextNode && !((TextNode) box).isSingleSpace() && inBox == box.getTextLength() && !((TextNode) box).getWrapping()) {
			if (debug)
				System.out.println("moveLeft turn on the text mode for MText");
			((TextNode) box).setWrapping(true);
			return true;
		}

		// At a left edge the caret must leave the enclosing structure; leftChild holds the box's
		// parent and d the grandparent.
		if (atBegin) {
			if (debug)
				System.out.println("moveLeft at_begin case");
			MathBox leftChild = box.getParent();
			MathBox d = leftChild.getParent();

			// From the start of an MRoot's child 0 the caret jumps to the end of child 1, which
			// enterChild also treats as the first part of a root.
			if (d.getTypeName().equals("VelbeLix.schema.MRoot") && leftChild.getChildIndex() == 0) {
				if (debug)
					System.out.println("move leftChild from base to radix in MRoot");
				setBox(d.childAt(1));
				boolean entered = enterChild(true);
				while (entered && !isInTable(box)) {
					entered &= enterChild(true);
				}
				return entered;
			}

			// In a display-style fraction, the start of child 1 leads to the end of child 0.
			if (d instanceof FracBox && ((FracBox) d).isDisplayStyle() && leftChild.getChildIndex() == 1) {
				if (debug)
					System.out.println("move leftChild in bevelled MFrac");
				setBox(d.childAt(0));
				boolean entered = enterChild(true);
				while (entered && !isInTable(box)) {
					entered &= enterChild(true);
				}
				return entered;
			}
			// From the first cell of a column other than 0 the caret moves to the end of the cell
			// to its left; if cellAt returns null, the generic leave path below is used.
			if (leftChild instanceof TableCell && ((TableCell) leftChild).getColumn() > 0) {
				if (debug)
					System.out.println("move leftChild between table cells");
				// Here row is the first argument to getCell and column the second. Half the span
				// is added so a spanning cell maps to the middle of what it covers. For example,
				// row 2 with span 4 uses 4.
				int row = ((TableCell) leftChild).getRow() + ((TableCell) leftChild).readRowSpan() / 2;
				int column = ((TableCell) leftChild).getColumn();
				TableCell destCell = ((ActionNode) d.getParent()).cellAt(row, column - 1);
				// Falls through to the generic case when no cell exists at that position.
				if (destCell != null) {
					setBox(destCell);
					boolean entered = enterChild(true);
					while (entered && !isInTable(box)) {
						entered &= enterChild(true);
					}
					return entered;
				}
			}

			if (d instanceof MultiscriptsLayout) {
				MultiscriptsLayout m = (MultiscriptsLayout) d;
				// mscrIdx is where the prescripts begin and lcIdx is the index of the caret's
				// enclosing child in the multiscripts.
				int mscrIdx = m.getPrescriptIndex();
				int lcIdx = box.getParent().getChildIndex();

				// MultiscriptsLayout children sit in pairs with a prescript index, and placeholder
				// pairs have type "VelbeLix.schema.Box". Each scan steps by 2 and skips those
				// placeholders so that only real scripts are visited.
				if (lcIdx == mscrIdx || lcIdx == mscrIdx + 1) {// empty
					// prescripts at beginning
					placeAt(m, 0);
					// After placing the caret on the multiscripts itself, leaveParent with
					// jumpToEnd moves out toward its left.
					leaveParent(true);
				} else if (lcIdx < mscrIdx && (lcIdx == 1 || lcIdx == 2)) { // base
					// Indexes 1 and 2 before the prescripts step back to the base.
					setBox(m.childAt(0));
				} else if (lcIdx >= mscrIdx) {

					// Steps back two places at a time and skips placeholder pairs until a real
					// script at or after mscrIdx is found. Example: mscrIdx 5 and lcIdx 8 test 6;
					// if 6 is a placeholder, 4 is below 5, so the caret leaves the structure.
					int leftChildIdx = lcIdx - 2;
					while (leftChildIdx >= mscrIdx && m.childAt(leftChildIdx).getTypeName().equals("VelbeLix.schema.Box"))
						leftChildIdx = leftChildIdx - 2;
					if (leftChildIdx >= mscrIdx)
						setBox(m.childAt(leftChildIdx));
					else {
						placeAt(m, 0);
						leaveParent(true);
					}
				} else if (lcIdx > 0) { // before or on subscript
					// The same backward step for scripts before the prescripts; if none is real,
					// the caret returns to the base.
					int leftChildIdx = lcIdx - 2;

					while (leftChildIdx >= 0 && m.childAt(leftChildIdx).getTypeName().equals("VelbeLix.schema.Box"))
						leftChildIdx = leftChildIdx - 2;
					if (leftChildIdx >= 0)
						setBox(m.childAt(leftChildIdx));
					else
						setBox(m.childAt(0)); // return to base
				} else if (lcIdx == 0) { // i.e., left edge of base
					// From the base's left edge the caret goes to the last real prescript,
					// checking the final index's parity first and then the other parity, and
					// leaves the structure if both are placeholders.
					int leftChildIdx = m.getChildCount() - 1;
					while (leftChildIdx >= mscrIdx && m.childAt(leftChildIdx).getTypeName().equals("VelbeLix.schema.Box"))
						leftChildIdx = leftChildIdx - 2;
					if (leftChildIdx >= mscrIdx)
						setBox(m.childAt(leftChildIdx));
					else {
						leftChildIdx = m.getChildCount() - 2;
						while (leftChildIdx >= mscrIdx && m.childAt(leftChildIdx).getTypeName().equals("VelbeLix.schema.Box"))
							leftChildIdx = leftChildIdx - 2;
						if (leftChildIdx >= mscrIdx) {
							setBox(m.childAt(leftChildIdx));
						} else {
							placeAt(m, 0);
							leaveParent(true);
						}
					}
				}
				// entered starts true, so the descent runs unless the chosen box is already
				// directly in a row or cell.
				boolean entered = true;
				while (entered && !isInTable(box)) {
					entered &= enterChild(true);
				}
				updateCursorState();
				return entered;
			}
			// Generic case: keep leaving leftward while still on a left edge, then descend from
			// the right until the box sits directly in a row or cell.
			boolean leftParent = leaveParent(true);
			while (atBegin && leftParent && !isInTable(box)) {
				leftParent &= leaveParent(true);
			}
			while (leftParent && !isInTable(box)) {
				leftParent &= enterChild(true);
			}
			return leftParent;
		} else if (box.getChildCount() > 0) {
			if (debug)
				System.out.println("moveLeft into container");
			// Not at the left edge of a container, so the caret enters it from its right end.
			boolean entered = enterChild(true);
			while (entered && !isInTable(box)) {
				entered &= enterChild(true);
			}
			return entered;
		} else {
			// the cursor is in an MI or MN or MText
			if (inBox > 1) {
				// An operator that is not first in its parent is skipped as a whole, going to the
				// previous box instead of stepping through its characters.
				if (box instanceof MathOperator) {
					if (box.getChildIndex() != 0) {
						return moveLeftBetweenBoxes();
					}
					// A first-child operator is marked as on its left edge before stepping one
					// character left.
					atBegin = true;
				}
				if (debug) System.out.println("moveLeft doing in_box > 1 case");
				return moveLeftInToken();
			}
			// Place 0 or 1 in a first-child leaf becomes that leaf's left edge.
			if (inBox <= 1 && box.getChildIndex() == 0 && box.getChildCount() == 0) {
				if (debug)
					System.out.println("moveLeft doing in_box=1 to in_box=0 case");
				atBegin = true;
				return moveLeftInToken();
			} else {
				if (debug)
					System.out.println("moveLeft doing in_box=1 case");
				// Place 0 or 1 in a later leaf is the same spot as the end of the previous
				// sibling, so the caret moves there.
				return moveLeftBetweenBoxes();
			}
		}
	}

	// Move one place left within a token
	public boolean moveLeftInToken() {
		// Returns false at place 0; only text boxes re-sync wrapping after the step, so "abc" at 2
		// goes to 1.
		if (inBox < 1)
			return false;
		else {
			inBox--;
			if (box instanceof TextNode)
				updateCursorState();
			return true;
		}
	}

	// Move to the last place in the preceding box
	public boolean moveLeftBetweenBoxes() {
		if (debug)
			System.out.println("doing moveLeftBetweenBox");
		// Resets any selection before moving.
		editor.root.resetSelection();
		// Uses the parent's child at index minus one; setBox puts the caret at that box's end.
		setBox(box.getParent().childAt(box.getChildIndex() - 1));
		// A placeholder is always shown with the caret on its left edge.
		if (box instanceof MathTemplates)
			setAtBegin(true);
		// correctForScript may redirect to another script child or leave the parent; when it
		// returns true it has already left, so no descent follows.
		boolean c = correctForScript(true);
		boolean entered = true;
		while (entered && !c && !isInTable(box)) {
			entered &= enterChild(true);
		}
		updateCursorState();
		return entered;
	}

	public boolean moveRight() {
		// An empty root or first child leaves nothing to move through.
		if (editor.root.getChildCount() == 0
				|| editor.root.childAt(0).getChildCount() == 0)
			return false;
		boolean entered = true;
		if (debug) {
			System.out.println("\nentering moveRight cursor on " + box + " at_begin=" + atBegin + " in_box=" + inBox + " children=" + box.getChildCount() + " box.dl=" + box.getTextLength());
		}

		// if doing a selection, leave it and move to its right edge
		if (editor.hitFound) {
			if (debug)
				System.out.println("moveRight exiting selection");
			// Collapses the selection to its right end; a selection ending at the root or its
			// first child uses the box returned by u() on that first child.
			MathBox rootEnd = editor.lastNode;
			if (
					rootEnd == editor.root ||
					rootEnd == editor.root.childAt(0))
				rootEnd = (MathBox) editor.root.childAt(0).u();
			setBox(rootEnd);
			editor.root.resetSelection();
			// Outside a row or cell, a further moveRight continues from the new position.
			if (!isInTable(box))
				return moveRight();
			else
				return true;
		}

		// On a left edge, a container is entered from the left; a leaf instead moves past its
		// first step.
		if (atBegin) {
			if (box.getChildCount() > 0) {
				if (debug)
					System.out.println("moveRight from at_begin case");
				entered = enterChild(false);
				while (entered && !isInTable(box))
					entered &= enterChild(false);
				return entered;
			} else {
				atBegin = false;
				// An operator is passed in one step (a three-letter operator goes to 3), other
				// leaves to place 1.
				if (box instanceof MathOperator)
					inBox = box.getTextLength();
				else
					inBox = 1;
				updateCursorState();
				return true;
			}
		}

		// The first Right at the end of text with wrapping on only turns wrapping off, the reverse
		// of moveLeft's step.
		if (box instanceof TextNode
				&& inBox == box.getTextLength()
				&& ((TextNode) box).getWrapping()) {
			if (debug)
				System.out.println("moveRight turn off the text mode");
			((TextNode) box).setWrapping(false);
			return true;
		}

		// at the end of the last child of the parent
		if (!atBegin
				&& inBox >= (box.getTextLength())
				&& box.getChildIndex() == box.getParent().getChildCount() - 1) {
			// The caret is at the end of the last child in its parent, so the grandparent decides
			// where it goes next.
			MathBox d = box.getParent().getParent();

			// From the end of an MRoot's child 1 the caret moves into child 0 from the left.
			if (d.getTypeName().equals("VelbeLix.schema.MRoot") && box.getParent().getChildIndex() == 1) {
				if (debug)
					System.out.println("move rightChild from radix to base in MRoot");
				setBox(d.childAt(0));
				entered = enterChild(false);
				while (entered && !isInTable(box)) {
					entered &= enterChild(false);
				}
				return entered;
			}

			// In a display-style fraction, the end of child 0 leads into child 1.
			if ((d instanceof FracBox) && ((FracBox) d).isDisplayStyle()
					&& box.getParent().getChildIndex() == 0) {
				if (debug)
					System.out.println("move rightChild in bevelled MFrac");
				setBox(d.childAt(1));
				entered = enterChild(false);
				while (entered && !isInTable(box)) {
					entered &= enterChild(false);
				}
				return entered;
			}

			if ((d instanceof TableRow)) {
				TableCell currentCol = ((TableCell) (box.getParent()));
				ActionNode tableDef = (ActionNode) ((d.getParent()));
				// Row is offset by half the row span, as in moveLeft; the target column skips the
				// whole span, so column 1 with column span 2 moves to column 3 when the table has
				// more than 3 columns.
				int row = currentCol.getRow() + currentCol.readRowSpan() / 2;
				int column = currentCol.getColumn();
				if (column + currentCol.readColumnSpan() < tableDef.getColumnCount()) {
					TableCell destCell = tableDef.cellAt(row, column + currentCol.readColumnSpan());
					if (destCell != null) {
						if (debug)
							System.out.println("move rightChild to spanning cell from previous mtr");
						setBox(destCell);
						entered = enterChild(false);
						while (entered && !isInTable(box)) {
							entered &= enterChild(false);
						}
						return entered;
					}
				}
			}

			// The end of the last child, when it lies in the prescript range, wraps to the base.
			if ((d instanceof MultiscriptsLayout) && box.getParent().getChildIndex() == d.getChildCount() - 1 &&
					box.getParent().getChildIndex() >= ((MultiscriptsLayout) d).getPrescriptIndex()) {
				setBox(d.childAt(0)); // base
				entered = true;
				while (entered && !isInTable(box)) {
					entered &= enterChild(false);
				}
				updateCursorState();
				return entered;
			}

			if (debug)
				System.out.println("moveRight at end of parent case");
			// Generic case: leave rightward, keep leaving while at the end of a last child outside
			// rows and cells, then move right again from there.
			entered = leaveParent(false);

			while (atBegin == false && box.getChildIndex() == box.getParent().getChildCount() - 1 && !isInTable(box)) {
				if (debug)
					System.out.println("looping: at_begin=" + atBegin + " box.getBoxID()=" + box.getChildIndex() + " nc=" + (box.getParent().getChildCount() - 1) +
							" vip=" + isInTable(box));
				entered &= leaveParent(false);
			}
			if (isInTable(box))
				return entered;
			else
				return moveRight();
		}

		// Characters remain to the right, so step within the token; otherwise move to the next
		// box.
		if (inBox < box.getTextLength()) {
			if (debug)
				System.out.println("moveRight within token case");
			// now we know it has chars and is not at the right end
			return moveRightInToken();
		} else {
			if (debug)
				System.out.println("moveRight between boxes case");
			return moveRightBetweenBoxes();
		}
	}

	// increments the place marker, i.e., moves the caret one character right
	public boolean moveRightInToken() {
		// Returns false at the end of the text; "ab" at 1 goes to 2.
		if (inBox >= box.getTextLength())
			return false;
		inBox++;
		atBegin = false;
		return true;
	}

	// increment to the next box
	public boolean moveRightBetweenBoxes() {
		if (debug)
			System.out.println("moveRightBetweenBox not rightmost child case");
		boolean entered = true;
		MathBox nextP = null;
		// For a table cell, the next candidate is the cell in the following column of the same
		// row; a null result falls back to the next sibling below.
		if (box instanceof TableCell) {
			nextP = ((ActionNode) box.getParent().getParent()).cellAt(((TableCell) box).getRow(), ((TableCell) box).getColumn() + 1);
		} else if (box.getParent() instanceof MultiscriptsLayout) {
			MultiscriptsLayout m = (MultiscriptsLayout) box.getParent();
			int mscrIdx = m.getPrescriptIndex();

			// The indexes just before the prescripts are the last script pair before them, so the
			// caret leaves the structure and descends.
			if (box.getChildIndex() == mscrIdx - 1 || box.getChildIndex() == mscrIdx - 2) { // from base to first prescript
				leaveParent(false);
				entered = true;
				while (entered && !isInTable(box)) {
					entered &= enterChild(false);
				}
				updateCursorState();
				return entered;
			} else if (box.getChildIndex() >= mscrIdx && (box.getChildIndex() == m.getChildCount() - 1 || box.getChildIndex() == m.getChildCount() - 2)) { // return to base
				nextP = m.childAt(0);
			} else if (box.getChildIndex() >= mscrIdx) {
				// Steps forward two places, skipping placeholder pairs; running past the last
				// child returns to the base.
				int rightChildIdx = box.getChildIndex() + 2;

				while (rightChildIdx < m.getChildCount() && m.childAt(rightChildIdx).getTypeName().equals("VelbeLix.schema.Box"))
					rightChildIdx = rightChildIdx + 2;
				if (rightChildIdx < m.getChildCount())
					nextP = m.childAt(rightChildIdx);
				else {
					nextP = m.childAt(0);
				}
			} else if (box.getChildIndex() > 0) { // base and subscripts
				// Steps forward by two through the scripts before the prescripts; reaching the
				// prescript range leaves the structure instead.
				int rightChildIdx = box.getChildIndex() + 2;

				while (rightChildIdx < mscrIdx && m.childAt(rightChildIdx).getTypeName().equals("VelbeLix.schema.Box"))
					rightChildIdx = rightChildIdx + 2;
				if (rightChildIdx >= mscrIdx) {
					leaveParent(false);
					entered = true;
					while (entered && !isInTable(box)) {
						entered &= enterChild(false);
					}
					updateCursorState();
					return entered;
				}
				nextP = m.childAt(rightChildIdx);
			} else if (box.getChildIndex() == 0) { // from base to first subscript
				// From the base, even indexes 2, 4, … are tried first, then odd indexes 1, 3, …;
				// if every script before the prescripts is a placeholder, the caret leaves.
				int rightChildIdx = 2;
				while (rightChildIdx < mscrIdx && m.childAt(rightChildIdx).getTypeName().equals("VelbeLix.schema.Box"))
					rightChildIdx = rightChildIdx + 2;
				if (rightChildIdx < mscrIdx)
					nextP = m.childAt(rightChildIdx);
				else {
					rightChildIdx = 1;
					while (rightChildIdx < mscrIdx && m.childAt(rightChildIdx).getTypeName().equals("VelbeLix.schema.Box"))
						rightChildIdx = rightChildIdx + 2;
					if (rightChildIdx >= mscrIdx) { // jump out of msub
						leaveParent(false);
						entered = true;
						while (entered && !isInTable(box)) {
							entered &= enterChild(false);
						}
						updateCursorState();
						return entered;
					} else
						nextP = m.childAt(rightChildIdx);
				}
			}
		}
		// Default: the next sibling in the same parent.
		if (nextP == null)
			nextP = box.getParent().childAt(box.getChildIndex() + 1);

		setBox(nextP);
		// When correctForScript left the parent, no extra enterChild is made.
		boolean c = correctForScript(false);
		if (!c)
			entered &= enterChild(false);
		// Descends from the left until the box is directly in a row or cell or a leaf is reached.
		while (entered && !isInTable(box)) {
			entered &= enterChild(false);
		}
		updateCursorState();
		return entered;
	}

	public synchronized void extendSelection(boolean left) {
		// Nothing to select in an empty equation.
		if (editor.root.getChildCount() == 0
				|| editor.root.childAt(0).getChildCount() == 0)
			return;
		if (left) {
			if (editor.hitFound) {
				// At the left edge of a selection, Shift+Left grows it by the previous visible
				// sibling of firstNode.
				if (atBegin) {				// add selection to the left
					if (debug)
						System.out.println("cursor at the leftChild edge of selection, moving leftChild extends the current selection");
					// A selection that starts at the root or its first child cannot grow further
					// left.
					if (
							editor.firstNode == editor.root ||
							editor.firstNode == editor.root.childAt(0))
						return;
					int box_id = editor.firstNode.getChildIndex();
					MathBox par = editor.firstNode.getParent();
					// Zero-width siblings are skipped so each step adds something visible.
					while (box_id > 0 && par.childAt(box_id - 1).width == 0)
						box_id--;
					if (box_id > 0) {
						if (debug) {
							System.out.println("at begin case, box_id > 0:");
							System.out.println("moving leftChild adds the previous sibling to current selection");
						}
						// The new clip region covers the added sibling through lastNode.
						Rectangle myRect = unionRect(par.childAt(box_id - 1), editor.lastNode);
						editor.setClipRegion(myRect.x, myRect.x + myRect.width, myRect.y, myRect.y + myRect.height);
					} else {
						if (debug) {
							System.out.println("at begin case, box_id = 0:");
							System.out.println("moving leftChild highlight the parent");
						}
						// With no earlier visible sibling, the whole parent becomes the clip
						// region.
						editor.setClipRegion(par.lastX, par.lastX + par.width, par.lastY, par.lastY + par.height);
					}
					// The caret is placed on the left edge of editor.firstNode as it stands after
					// setClipRegion.
					if (
							editor.firstNode == editor.root ||
							editor.firstNode == editor.root.childAt(0))
						placeAt((MathBox) editor.root.childAt(0).q(), 0);
					else if (editor.firstNode != null)
						placeAt(editor.firstNode, 0);
				} else {				// shrink the selection from the right
					// At the right edge, Shift+Left shrinks the selection from the right.
					if (debug)
						System.out.println("cursor at the rightChild edge of selection, moving leftChild shrinks the current selection");
					// A selection ending at the root is narrowed to the root's first child before
					// shrinking.
					if (editor.lastNode == editor.root) {
						editor.firstNode = editor.root.childAt(0);
						editor.lastNode = editor.root.childAt(0);
					}
					// if there is actually only one char selected
					if (editor.firstNode == editor.lastNode) {
						if (debug)
							System.out.println("leftmost selection = rightmost selection case");
						// A single selected row with children is clipped from its left edge to the
						// left edge of the box u() returns for it.
						MathBox Node = editor.lastNode;
						if (Node.getTypeName().equals("VelbeLix.schema.MRow") && Node.getChildCount() > 0) {
							if (debug)
								System.out.println("tunnel into the wrapper MRow");
							MathBox nodeEnd = (MathBox) Node.u();
							editor.setClipRegion(Node.lastX, nodeEnd.lastX, Node.lastY, Node.lastY + Node.height);
						} else {
							if (debug)
								System.out.println("clear the current selection");
							// Otherwise a zero-width clip at the node's left edge empties the
							// selection.
							editor.setClipRegion(Node.lastX, Node.lastX, Node.lastY, Node.lastY + Node.height);
						}
					}
					// general case
					else
						editor.setClipRegion(editor.firstNode.lastX, editor.lastNode.lastX, editor.firstNode.lastY, editor.firstNode.lastY + editor.firstNode.height);
					// The caret goes to the right end of what remains, falling back to the
					// previous sibling or the box's left edge when lastNode is null.
					if (editor.lastNode == editor.root || editor.lastNode == editor.root.childAt(0)) {
						setBox((MathBox) editor.root.childAt(0).u());
					} else if (editor.lastNode != null)
						setBox(editor.lastNode);
					else {
						MathBox tmpContainer = box.getPrevSibling();
						if (tmpContainer == null)
							placeAt(box, 0);
						else
							setBox(tmpContainer);
					}
				}
			} else {
				// no selection and cursor is at the beginning of a node
				if (atBegin) {				// add character to selection on the left
					// No selection and on a left edge: select the previous visible sibling, or the
					// parent when there is none, and put the caret on its left edge.
					if (debug)
						System.out.println("no selection, at begin case:");
					MathBox prev = box.getPrevSibling();
					while (prev != null && prev.width == 0) {
						prev = prev.getPrevSibling();
					}
					if (prev != null) {
						if (debug)
							System.out.println("moving leftChild highlight the previous sibling");
						selectNode(prev);
						placeAt(prev, 0);
					} else {
						if (debug)
							System.out.println("moving leftChild highlight the parent");
						selectNode(box.getParent());
						placeAt(box.getParent(), 0);
					}
				} else {
					// No selection and on a right edge: select the current box and move the caret
					// to its left edge.
					if (debug) {
						System.out.println("no selection, at end case:");
						System.out.println("moving leftChild highlight the current cursor box");
					}
					if (box.width == 0) {
						// A zero-width box is not selected; placeAt puts the caret at place 0, so
						// the recursive call takes the left-edge branch and selects the previous
						// visible sibling.
						placeAt(box, 0);
						extendSelection(left);
					} else {
						selectNode(box);
						placeAt(box, 0);
					}
				}
			}
		} else {
			if (editor.hitFound) {
				// At the left edge of a selection, Shift+Right shrinks it from the left.
				if (atBegin) {				// shrink the selection from the left
					if (debug)
						System.out.println("cursor at the leftChild edge of selection, moving rightChild shrinks the current selection");
					// A selection starting at the root is narrowed to the root's first child.
					if (editor.firstNode == editor.root) {
						editor.firstNode = editor.root.childAt(0);
						editor.lastNode = editor.root.childAt(0);
					}
					// if there is actually only one char selected
					if (editor.firstNode == editor.lastNode) {
						if (debug)
							System.out.println("leftmost selection = rightmost selection case");
						// A single selected row with children is clipped from the right edge of
						// its first child to its own right edge.
						MathBox Node = editor.firstNode;
						if (Node.getTypeName().equals("VelbeLix.schema.MRow") && Node.getChildCount() > 0) {
							if (debug)
								System.out.println("tunnel into the wrapper MRow");
							MathBox nodeStart = Node.childAt(0);
							editor.setClipRegion(nodeStart.lastX + nodeStart.width, Node.lastX + Node.width, Node.lastY, Node.lastY + Node.height);
						} else {
							if (debug)
								System.out.println("clear the current selection");
							editor.setClipRegion(Node.lastX, Node.lastX, Node.lastY, Node.lastY + Node.height);
						}
					}
					// general case
					else {
						// This shrinks from the left by dropping firstNode and reselecting from its
						// next sibling to lastNode.
						MathBox startEnd = editor.firstNode.getParent().childAt(editor.firstNode.getChildIndex() + 1);
						// Without a next sibling, the clip runs from firstNode's right edge to
						// lastNode's right edge.
						if (startEnd != null) {
							Rectangle myRect = unionRect(startEnd, editor.lastNode);
							editor.setClipRegion(myRect.x, myRect.x + myRect.width, myRect.y, myRect.y + myRect.height);
						} else {
							editor.setClipRegion(editor.firstNode.lastX + editor.firstNode.width, editor.lastNode.lastX + editor.lastNode.width, editor.firstNode.lastY, editor.firstNode.lastY + editor.firstNode.height);
						}
					}
					// The caret goes to the left edge of what remains.
					if (editor.firstNode == editor.root || editor.firstNode == editor.root.childAt(0)) {
						placeAt((MathBox) editor.root.childAt(0).q(), 0);
					} else if (editor.firstNode != null)
						placeAt(editor.firstNode, 0);
					else
						setBox(box);
				} else {
					// At the right edge, Shift+Right grows the selection; a selection already
					// ending at the root cannot grow.
					if (debug)
						System.out.println("cursor at the rightChild edge of selection, moving rightChild extends the current selection");
					if (editor.lastNode == editor.root) return;
					int box_id = editor.lastNode.getChildIndex();
					MathBox par = editor.lastNode.getParent();
					// Skips zero-width following siblings, then takes the next visible one or, if
					// none, the whole parent.
					while (box_id < par.getChildCount() - 1 && par.childAt(box_id + 1).width == 0)
						box_id++;
					if (box_id < par.getChildCount() - 1) {
						if (debug)
							System.out.println("rightmost selection not the last child case");
						Rectangle myRect = unionRect(editor.firstNode, par.childAt(box_id + 1));
						editor.setClipRegion(myRect.x, myRect.x + myRect.width, myRect.y, myRect.y + myRect.height);
					} else
						editor.setClipRegion(par.lastX, par.lastX + par.width, par.lastY, par.lastY + par.height);
					// The caret follows the right end of the selection.
					if (editor.lastNode == editor.root || editor.lastNode == editor.root.childAt(0))
						setBox((MathBox) editor.root.childAt(0).u());
					else if (editor.lastNode != null)
						setBox(editor.lastNode);
				}
			} else {
				// no selection
				if (atBegin) {
					// No selection and on a left edge: select the current box and keep the caret
					// at its end.
					if (debug) {
						System.out.println("no selection, at begin case:");
						System.out.println("moving rightChild highlight the current cursor box");
					}
					// Same as the left case: the caret moves to the end of a zero-width box, even an
					// empty one, and the call recurses so the next visible sibling is selected.
					if (box.width == 0) {
						// setBox leaves atBegin unchanged for empty text, so it is cleared
						// explicitly and the recursive call takes the right-edge branch.
						setBox(box);
						atBegin = false;
						extendSelection(left);
					} else {
						selectNode(box);
						setBox(box);
					}
				} else {
					if (debug)
						System.out.println("no selection, at end case:");
					// Follows o() from the box, skipping zero-width results, to find what to
					// select next.
					MathBox next = (MathBox) box.o();
					while (next != null && next.width == 0) {
						next = (MathBox) next.o();
					}
					if (next == null) {
						if (debug)
							System.out.println("moving rightChild highlight the parent");
						// With nothing found, the parent is selected and the caret goes to the box
						// u() returns for the parent.
						selectNode(box.getParent());
						setBox((MathBox) box.getParent().u());
					} else {
						if (debug)
							System.out.println("moving rightChild highlight the next sibling");
						selectNode(next);
						setBox(next);
					}
				}
			}
		}
	}

	public boolean enterFromLeft() {
		return enterChild(false);
	}

	/**
	 * Moves one level down from the current box; returns true after entering a child and false
	 * when the box is a leaf, which is what ends the callers' descent loops.
	 */
	public boolean enterChild(boolean jumpToEnd) {
		if (debug)
			System.out.println("enter (goingLeft=" + jumpToEnd + ") box=" + box);
		// Clears any lingering selection first.
		editor.root.resetSelection(); // in case another selection was
																		// lingering

		if (box.getChildCount() == 0) {	// we begin at an empty node
			if (debug)
				System.out.println("enter found no children to go into");
			// A leaf can't be entered; entering from the left sets its position as moveRight
			// would, while entering from the right leaves the position as it is.
			if (!jumpToEnd) {				// start on left edge
				if (box.getChildIndex() == 0) {
					atBegin = true;
					inBox = 0;
				} else {
					atBegin = false;
					// Try to figure out whether or not to set inBox to the
					// textLength or 1.
					if (box instanceof MathOperator)
						inBox = box.getTextLength();
					else
						inBox = 1;
				}
			}
			// A leaf is refreshed and repainted here because the false result makes callers stop
			// without updating.
			editor.refresh();
			editor.repaint();
			return false;
		}

		// Tables are entered at the middle row: 5 rows give index 2, 4 rows give index 1. The
		// caller's loop then enters that row.
		if (box instanceof ActionNode) {
			if (debug)
				System.out.println("enter moving cursor to middle matrix row");
			int childCount = box.getChildCount();
			int id = 0;
			if (childCount % 2 != 0)
				id = (childCount - 1) / 2;
			else
				id = (childCount) / 2 - 1;
			setBox(box.childAt(id));
		} else if (box instanceof ActionLayout) {
			// Attribute 46 is read and compared with "toggle" to pick which child to enter.
			String A_SelectionMode = box.getFormattedAttribute((short) 46);
			if (debug)
				System.out.println("looking at MAction in enter()");
			if ("toggle".equals(A_SelectionMode)) {
				if (debug)
					System.out.println("enter moving cursor into active child for toggle");
				int selected = ((ActionLayout) box).selectedIndex;
				setBox(box.childAt(selected));
				// Recursing immediately means the caret never stays on the action layout itself.
				return enterChild(jumpToEnd);
			} else {
				if (debug)
					System.out.println("enter moving cursor into only child");
				setBox(box.childAt(0));
				return enterChild(jumpToEnd);
			}
		}
		else {
			MathBox c;
			if (jumpToEnd) { // start on right edge
				if (debug)
					System.out.println("enter moving cursor to rightmost child");
				c = null;
				// Entering a table row from the right lands in its last column's cell.
				if (box instanceof TableRow) {
					ActionNode mt = (ActionNode) box.getParent();
					c = mt.cellAt(box.getChildIndex(), mt.getColumnCount() - 1);
				} else if (box instanceof MultiscriptsLayout) {
					// For multiscripts, the right end is the last real script before the
					// prescripts: indexes mscrIdx-1, -3, … are tried, then mscrIdx-2, -4, …, and
					// the base last. Example: prescripts at 5 test 4, 2, then 3, 1.
					int nearestPrescriptIdx = ((MultiscriptsLayout) box).getPrescriptIndex() - 1;
					while (nearestPrescriptIdx > 0 && box.childAt(nearestPrescriptIdx).getTypeName().equals("VelbeLix.schema.Box"))
						nearestPrescriptIdx = nearestPrescriptIdx - 2;
					if (nearestPrescriptIdx > 0)
						c = box.childAt(nearestPrescriptIdx);
					else {
						if (((MultiscriptsLayout) box).getPrescriptIndex() == 1)
							c = box.childAt(0); // base
						else {
							nearestPrescriptIdx = ((MultiscriptsLayout) box).getPrescriptIndex() - 2;
							while (nearestPrescriptIdx > 0 && box.childAt(nearestPrescriptIdx).getTypeName().equals("VelbeLix.schema.Box"))
								nearestPrescriptIdx = nearestPrescriptIdx - 2;
							if (nearestPrescriptIdx > 0)
								c = box.childAt(nearestPrescriptIdx);
							else
								c = box.childAt(0);
						}
					}
				}
				// Otherwise the last child.
				if (c == null)
					c = box.childAt(box.getChildCount() - 1);
				setBox(c);
				// correctForScript may switch to another script child or leave; the caret is then
				// put at the end of whichever box is current.
				correctForScript(jumpToEnd);
				atBegin = false;
				// A placeholder's end is place 1.
				if (box instanceof MathTemplates)
					inBox = 1;
				else
					inBox = box.getTextLength();
			} // start on left edge
			else {
				if (debug)
					System.out.println("enter moving cursor to leftmost child");
				c = null;
				// Entering a table row from the left lands in column 0.
				if (box instanceof TableRow) {
					ActionNode mt = (ActionNode) box.getParent();
					c = mt.cellAt(box.getChildIndex(), 0);
				} else if (box instanceof MultiscriptsLayout) {
					// For multiscripts the left end is the first real prescript, trying odd
					// offsets from mscrIdx+1 first and then mscrIdx, mscrIdx+2; when the
					// prescripts start at the child count there are none and the base is used.
					int nearestPostscriptIdx = ((MultiscriptsLayout) box).getPrescriptIndex() + 1;
					while (nearestPostscriptIdx < box.getChildCount() && box.childAt(nearestPostscriptIdx).getTypeName().equals("VelbeLix.schema.Box"))
						nearestPostscriptIdx = nearestPostscriptIdx + 2;
					if (nearestPostscriptIdx < box.getChildCount())
						c = box.childAt(nearestPostscriptIdx);
					else {
						if (((MultiscriptsLayout) box).getPrescriptIndex() == box.getChildCount())
							c = box.childAt(0); // base
						else {
							nearestPostscriptIdx = ((MultiscriptsLayout) box).getPrescriptIndex();
							while (nearestPostscriptIdx < box.getChildCount() && box.childAt(nearestPostscriptIdx).getTypeName().equals("VelbeLix.schema.Box"))
								nearestPostscriptIdx = nearestPostscriptIdx + 2;
							if (nearestPostscriptIdx < box.getChildCount())
								c = box.childAt(nearestPostscriptIdx);
							else
								c = box.childAt(0); // base
						}
					}
				} else if ((box.getTypeName()).equals("VelbeLix.schema.MRoot")) { // move to the radix instead
					// An MRoot is entered at child 1, the part that moveLeft and moveRight treat
					// as coming first.
					c = box.childAt(1);
				}

				if (c == null)
					c = box.childAt(0);
				setBox(c);
				// Entering from the left always lands on the left edge.
				atBegin = true;
				inBox = 0;
			}
		}
		updateCursorState();
		return true;
	}

	// Surrender marker and move to parent
	public boolean leaveRightEdge() {
		return leaveParent(false);
	}

	/**
	 * Moves the caret from the current box to its parent, placed on the left or right edge;
	 * returns false without moving when that would leave the top of the tree.
	 */
	public boolean leaveParent(boolean jumpToEnd) {
		editor.root.resetSelection(); // in case another selection was lingering
		MathBox par = box.getParent();
		// The grandparent decides whether leaving is allowed and where the caret lands.
		MathBox gp = par.getParent(); // we use gp to decide whether or not
																	// to leave
		if (debug)
			System.out.println("leave: box=" + box.getTypeName() + " par=" + par.getTypeName() + " gpar=" + gp.getTypeName() + " gp=" + gp);
		// refuse to leave at the top of the tree
		if (gp == null || gp.getTypeName().equals("VelbeLix.schema.Box")) {
			if (debug)
				System.out.println("refusing to leave");
			editor.refresh();
			editor.repaint();
			return false;
		}
		// a top-level style wrapper is not left either
		if ((gp).getTypeName().equals("VelbeLix.schema.MStyle")) {
			// An MStyle grandparent is also a top level when its own parent is missing or of type
			// Box.
			MathBox ggp = gp.getParent();
			if (ggp == null || ggp.getTypeName().equals("VelbeLix.schema.Box")) {// top of the tree
				if (debug) System.out.println("refusing to leave top-level style wrapper");
				editor.refresh();
				editor.repaint();
				return false;
			}
		}
		setBox(box.getParent());
		if (debug) {
			System.out.println("leave setting box to " + box + " box_id=" + box.getChildIndex());
		}
		// A child of an action layout is never a resting place, so leaving continues one more
		// level.
		if (gp instanceof ActionLayout) {
			if (debug) {
				System.out.println("leave() is intervening with MAction");
			}
			return leaveParent(jumpToEnd);
		}
		// Leaving leftward from a box that is not first in its parent normally lands at the end of
		// the previous sibling.
		if (jumpToEnd) {
			if (box.getChildIndex() > 0) {
				// For child 1 of bounded nodes and fractions, children after the first of
				// MUnderover, any MRoot child and table rows, the previous sibling is a script or
				// another part of one structure, so leaving continues upward.
				if ((gp instanceof BoundedNode) && (box.getChildIndex() == 1)) {
					return leaveParent(jumpToEnd);
				}
				if ((gp.getTypeName()).equals("VelbeLix.schema.MUnderover") && (box.getChildIndex() >= 1)) {
					return leaveParent(jumpToEnd);
				}
				if ((gp.getTypeName()).equals("VelbeLix.schema.MRoot")) {
					return leaveParent(jumpToEnd);
				}
				if ((gp instanceof FracBox) && (box.getChildIndex() == 1)) {
					return leaveParent(jumpToEnd);
				}
				if (box instanceof TableRow) {
					return leaveParent(jumpToEnd);
				}
				if (debug)
					System.out.println("leave moving cursor over to leftChild sibling of parent");
				// The caret moves to the end of the previous sibling, after any script
				// redirection.
				setBox(gp.childAt(box.getChildIndex() - 1));
				correctForScript(jumpToEnd);
				atBegin = false;
				inBox = box.getTextLength();
			} else {
				if (debug)
					System.out.println("leave moving cursor over to leftChild edge of parent");
				// A first child: the caret goes to the parent's left edge.
				correctForScript(jumpToEnd);
				atBegin = true;
				inBox = 0;
			}
		} else {
			// Leaving rightward always lands on the parent's right edge, except table rows, which
			// are left again so the caret sits outside the table.
			if (box instanceof TableRow) {
				return leaveParent(jumpToEnd);
			}
			if (debug)
				System.out.println("leave moving cursor to rightChild edge of parent");
			atBegin = false; // we're on the right side
			// we're on the right side so we begin at a place after the datum
			// box number of places is the size of the datum as an int
			inBox = box.getTextLength();
		}
		updateCursorState();
		return true;
	}

	public boolean moveUp() {
		Vector vBreaks;
		// An empty equation gives nothing to move through.
		if (editor.root.getChildCount() == 0
				|| editor.root.childAt(0).getChildCount() == 0)
			return false;

		if (editor.hitFound) {				// move caret to the left
			if (debug)
				System.out.println("moveUp exiting selection");
			// With a selection, Up collapses it to its left end, like moveLeft but without
			// descending afterwards.
			MathBox Start = editor.firstNode;
			if (
					Start == editor.root ||
					Start == editor.root.childAt(0))
				Start = (MathBox) editor.root.childAt(0).q();
			MathBox selection = Start.getPrevSibling();
			if (selection == null)
				placeAt(Start, 0);
			else
				setBox(selection);
			editor.root.resetSelection();
			return true;
		} else {
			// Structural neighbours come first: the part above in a fraction, script, root, table
			// or multiscripts.
			MathBox neighbor = findUpperNeighbor(box);
			if (neighbor != null) {
				setBox(neighbor);
				if (debug)
					System.out.println("moveUp found upperNeighbor=" + neighbor);
				boolean entered = enterChild(false);
				while (entered && !isInTable(box)) {
					entered &= enterChild(false);
				}
				updateCursorState();
				return entered;
			} else if (editor.lineBreaks.size() > 0) { // moving inside line breaks
				// A box for which AtomUtil returns this break character is the line start itself;
				// Up goes to the previous line's break box, or to the start of the equation from
				// the first.
				if (AtomUtil.getBreakChar(box) == '\uf385') {
					Vector linebreakBoxes = getLinebreakBoxes();
					// The index is found by identity; it stays 0 when the box is not among the
					// break boxes.
					int lineindex = 0;
					for (int i = 0; i < linebreakBoxes.size(); i++)
						if ((MathBox) linebreakBoxes.elementAt(i) == box) lineindex = i;
					if (lineindex == 0) {
						moveToStart();
						return true;
					}
					moveToLine(lineindex - 1);
					return true;
				}
				// The x to keep is the box's right edge minus one, or its left edge when the caret
				// is on a left edge or the box has no width.
				int mytarget = box.lastX + box.width - 1;
				if (atBegin || box.width == 0)
					mytarget = box.lastX;
				int lindent = 0;
				vBreaks = editor.lineBreaks;
				// At a break or on an operator right after one, the operator's left space is added
				// to or taken from the target so the indent is not counted as a column.
				if (isNewline(box)) { // special case moveUp
					MathBox next = (MathBox) box.o();
					if (next != null && next instanceof MathOperator) {
						lindent = ((MathOperator) next).getLeftSpace();
						mytarget += lindent;
					}
				} else if (box instanceof MathOperator && isNewline(box.getPrevSibling())) { // special
					// case moveUp
					lindent = ((MathOperator) box).getLeftSpace();
					mytarget -= lindent;
				}
				// Lines are compared by x position only, so a target on another line is expressed
				// as an x shift and hit-tested at a fixed y of half the root height.
				int vc = editor.root.getHeight() / 2; // vertical center used to set point
				int i = vBreaks.size() - 1;
				// Finds the last break at or left of the box; the box's line starts at break i.
				// The target then shifts left by the previous line's length. Example: breaks 100
				// and -180 with the box at 200 give i 1 and a shift of 80, minus lineSpacing since
				// the sign goes from positive to negative.
				for (; i >= 0; i--) {
					// Break entries are signed x positions. The absolute value is where the line
					// starts, and a positive sign means that line also carries editor.lineSpacing.
					// The same convention is read in moveDown, moveHome, moveEnd and paintCursor.
					int breakl = Math.abs(((Integer) (vBreaks.elementAt(i))).intValue());
					if (box.lastX + lindent >= breakl) {
						if (i == 0) { // first break case
							// On the second line, the shift is the first break's x, plus
							// lineSpacing when that break is positive: 130 with a break at 100
							// becomes 30 plus lineSpacing.
							mytarget -= Math.abs(((Integer) (vBreaks.elementAt(0))).intValue());
							if (((Integer) (vBreaks.elementAt(0))).intValue() > 0) {
								mytarget += editor.lineSpacing;
							}
						} else {
							mytarget -= Math.abs(((Integer) (vBreaks.elementAt(i))).intValue()) - Math.abs(((Integer) (vBreaks.elementAt(i - 1))).intValue());
							if (((Integer) (vBreaks.elementAt(i))).intValue() > 0 && ((Integer) (vBreaks.elementAt(i - 1))).intValue() < 0) {
								mytarget += editor.lineSpacing;
							} else if (((Integer) (vBreaks.elementAt(i))).intValue() < 0 && ((Integer) (vBreaks.elementAt(i - 1))).intValue() > 0) {
								mytarget -= editor.lineSpacing;
							}
						}
						break;
					}
					// The box is left of every break, so it is on the first line and Up fails.
					if (i == 0)
						return false;
				}
				int rightl, leftl;
				// rightl and leftl bound the target line: break i and break i-1, each minus its
				// line indent, with 0 for the first line.
				rightl = Math.abs(((Integer) (vBreaks.elementAt(i))).intValue()) - getLineIndent(i);
				if (i == 0)
					leftl = 0;
				else
					leftl = Math.abs(((Integer) (vBreaks.elementAt(i - 1))).intValue()) - getLineIndent(i - 1);
				// Equal bounds mean the previous line has no width, so the caret goes to that
				// line's break box.
				if (rightl == leftl) {
					moveToLine(i - 1);
					return true;
				}
				// Keeps the target strictly inside the line so the hit test lands on it.
				if (mytarget >= rightl)
					mytarget = rightl - 1;
				if (mytarget <= leftl)
					mytarget = leftl + 1;
				if (debug)
					System.out.println("In linebreaking case, moveUp goes to the previous line");
				return moveToPoint(mytarget, vc, editor.root);
			}
		}
		return false;
	}

	/**
	 * Climbs the ancestors until one has a part above the caret's branch; returns null near the
	 * top of the tree.
	 */
	private MathBox findUpperNeighbor(MathBox b) {
		MathBox p, gp;
		int bi;

		p = b.getParent();
		String pType = p.getTypeName();

		bi = b.getChildIndex();
		// Both the parent and its grandparent must exist.
		if ((gp = p.getParent()) == null || (gp = gp.getParent()) == null)
			return null;

		// Child 1 of fractions, bounded nodes, edit-mode action layouts of type 2 and MUnderover
		// has child 0 above it.
		if (((p instanceof FracBox) && (bi == 1)) ||
				((p instanceof BoundedNode) && (bi == 1)) ||
				(p instanceof ActionLayout && bi == 1 && ((ActionLayout) p).actionType == 2 && ((ActionLayout) p).isEditMode()) ||
				((pType.equals("VelbeLix.schema.MUnderover")) && (bi == 1))) {
			return p.childAt(0);
		} else if ((pType.equals("VelbeLix.schema.MRoot")) && (bi == 0)) {
			return p.childAt(1); // to inside the radical
		} else if ((p instanceof OverLayout) && (bi == 0) ||
				((pType.equals("VelbeLix.schema.MSubsup")) && (bi <= 1)) ||
				((pType.equals("VelbeLix.schema.MUnderover")) && (bi == 0))) {
			return p.childAt(2);
		} else if (p instanceof TableCell) {
			return findMtdUp();
		} else if (p instanceof MultiscriptsLayout) {
			if (bi == 0)
				return null;
			else if (bi % 2 == 0)
				return null;
			MathBox neighbor = p.childAt(bi + 1);
			if (neighbor.getTypeName().equals("VelbeLix.schema.Box"))
				return null;
			else
				return neighbor;
		} else
			return findUpperNeighbor(p);
	}

	public boolean moveDown() {
		Vector vBreaks;
		// An empty equation gives nothing to move through.
		if (editor.root.getChildCount() == 0
				|| editor.root.childAt(0).getChildCount() == 0)
			return false;

		if (editor.hitFound) {				// move caret to the right
			if (debug)
				System.out.println("moveDown exiting selection");
			// With a selection, Down collapses it to its right end without descending.
			MathBox rootEnd = editor.lastNode;
			if (
					rootEnd == editor.root ||
					rootEnd == editor.root.childAt(0))
				rootEnd = (MathBox) editor.root.childAt(0).u();
			setBox(rootEnd);
			editor.root.resetSelection();
			return true;
		} else {
			// Structural neighbours below come first.
			MathBox neighbor = findLowerNeighbor(box);
			if (debug)
				System.out.println("moveDown found lowerNeighbor=" + neighbor);
			if (neighbor != null) {
				setBox(neighbor);
				if (debug)
					System.out.println("moveDown should tunnel now");
				boolean entered = enterChild(false);
				while (entered && !isInTable(box)) {
					entered &= enterChild(false);
				}
				updateCursorState();
				return entered;
			} else if (editor.lineBreaks.size() > 0) {				// moving inside a line break
				// On a break box, Down goes to the next break box, and fails on the last one.
				if (AtomUtil.getBreakChar(box) == '\uf385') {
					Vector linebreakBoxes = getLinebreakBoxes();
					int lineindex = 0;
					for (int i = 0; i < linebreakBoxes.size(); i++)
						if ((MathBox) linebreakBoxes.elementAt(i) == box) lineindex = i;
					if (lineindex == linebreakBoxes.size() - 1)
						return false;
					else
						moveToLine(lineindex + 1);
					return true;
				}
				// Same x target as moveUp: right edge minus one, or left edge when on a left edge
				// or the box has no width.
				int mytarget = box.lastX + box.width - 1;
				int lindent = 0;
				if (atBegin || box.width == 0)
					mytarget = box.lastX;
				vBreaks = editor.lineBreaks;
				if (isNewline(box)) { // special case moveDown
					MathBox next = (MathBox) box.o();
					if (next != null && next instanceof MathOperator) {
						lindent = ((MathOperator) next).getLeftSpace();
						mytarget += lindent;
					}
				} else if (box instanceof MathOperator && isNewline(box.getPrevSibling())) { // special
					// case moveDown
					lindent = ((MathOperator) box).getLeftSpace();
					mytarget -= lindent;
				}

				int vc = editor.root.getHeight() / 2; // vertical center used to set point
				int rightl, leftl;
				// Finds the box's line; on the last line Down fails.
				int i = vBreaks.size() - 1;
				for (; i >= 0; i--) {
					int breakl = Math.abs(((Integer) (vBreaks.elementAt(i))).intValue());
					if (box.lastX + lindent >= breakl) {
						if (i == vBreaks.size() - 1)
							return false; // already on the last line
						// Shifts right by the length of the box's line, with the lineSpacing
						// correction opposite to moveUp.
						mytarget += Math.abs(((Integer) (vBreaks.elementAt(i + 1))).intValue()) - Math.abs(((Integer) (vBreaks.elementAt(i))).intValue());
						if (((Integer) (vBreaks.elementAt(i + 1))).intValue() > 0 && ((Integer) (vBreaks.elementAt(i))).intValue() < 0) {
							mytarget -= editor.lineSpacing;
						} else if (((Integer) (vBreaks.elementAt(i + 1))).intValue() < 0 && ((Integer) (vBreaks.elementAt(i))).intValue() > 0) {
							mytarget += editor.lineSpacing;
						}
						// rightl is the start of the next line and leftl its end (the break after
						// it or the root width), each minus its line indent.
						rightl = Math.abs(((Integer) (vBreaks.elementAt(i + 1))).intValue()) - getLineIndent(i + 1);
						if (i < vBreaks.size() - 2) {
							leftl = Math.abs(((Integer) (vBreaks.elementAt(i + 2))).intValue()) - getLineIndent(i + 2);
						} else {
							leftl = editor.root.getWidth();
						}
						// An empty next line gets its break box; otherwise the target is clamped
						// strictly inside the line.
						if (leftl == rightl) {
							moveToLine(i + 1);
							return true;
						} else if (mytarget >= leftl)
							mytarget = leftl - 1;
						else if (mytarget <= rightl)
							mytarget = rightl + 1;
						break;
					} else {
						// The box is before every break: shift right by the first break's x, less
						// lineSpacing if it is positive. Example: break 100 and root width 250
						// give a box at 30 the target 130, kept within 100 and 250.
						if (i == 0) {
							mytarget += Math.abs(((Integer) (vBreaks.elementAt(0))).intValue());
							if (((Integer) (vBreaks.elementAt(0))).intValue() > 0) {
								mytarget -= editor.lineSpacing;
							}
							rightl = Math.abs(((Integer) (vBreaks.elementAt(0))).intValue()) - getLineIndent(0);
							if (vBreaks.size() > 1) {
								leftl = Math.abs(((Integer) (vBreaks.elementAt(1))).intValue()) - getLineIndent(1);
							} else {
								leftl = editor.root.getWidth();
							}
							if (leftl == rightl) {
								moveToLine(i);
								return true;
							} else if (mytarget >= leftl)
								mytarget = leftl - 1;
							else if (mytarget <= rightl)
								mytarget = rightl + 1;
						}
					}
				}
				if (debug)
					System.out.println("In linebreaking case, moveDown goes to the next line");
				return (moveToPoint(mytarget, vc, editor.root));
			}
		}
		return false;
	}

	/**
	 * Mirror of findUpperNeighbor: climbs until an ancestor has a part below, returning null near
	 * the top.
	 */
	private MathBox findLowerNeighbor(MathBox b) {
		MathBox p, gp;
		int bi;

		p = b.getParent();
		String pType = p.getTypeName();
		bi = b.getChildIndex();
		if ((gp = p.getParent()) == null || (gp = gp.getParent()) == null) {
			if (debug)
				System.out.println("gln thinks its at the top -- returning null");
			return null;
		}

		// Child 1 lies below child 0 of fractions, bounded nodes, edit-mode action layouts of type
		// 2, MSubsup and MUnderover.
		if ((p instanceof FracBox) && bi == 0 ||
				((p instanceof BoundedNode) && (bi == 0)) ||
				(p instanceof ActionLayout && bi == 0 && ((ActionLayout) p).actionType == 2 && ((ActionLayout) p).isEditMode()) ||
				(pType.equals("VelbeLix.schema.MSubsup") && (bi == 0)) ||
				(pType.equals("VelbeLix.schema.MUnderover")) && (bi == 0)) {
			return p.childAt(1);
		} else if (pType.equals("VelbeLix.schema.MRoot") && (bi == 1)) {
			return p.childAt(0);
		} else if ((p instanceof OverLayout) && (bi == 2) ||
				(pType.equals("VelbeLix.schema.MUnderover")) && (bi == 2)) {
			return p.childAt(0);
		} else if (pType.equals("VelbeLix.schema.MSubsup") && (bi == 2)) {
			return p.childAt(1);
		} else if (p instanceof TableCell) {
			return findMtdDown();
		} else if (p instanceof MultiscriptsLayout) {
			if (bi == 0)
				return null;
			else if (bi % 2 == 1)
				return null;
			MathBox neighbor = p.childAt(bi - 1);
			if (neighbor.getTypeName().equals("VelbeLix.schema.Box"))
				return null;
			else
				return neighbor;
		} else
			return findLowerNeighbor(p);
	}

	public void moveHome() {
		if (editor.hitFound)
			editor.root.resetSelection();
		// Without breaks, Home goes to the start of the whole equation.
		if (editor.lineBreaks.size() == 0) {
			if (debug)
				System.out.println("In non-linebreaking case, moveHome goes to the start of equation");
			moveToStart();
		} else {
			// On a break box the caret is already at a line start and stays.
			if (AtomUtil.getBreakChar(box) == '\uf385') return;
			int eolindent = 0;
			if (isNewline(box)) { // special case moveHome
				MathBox next = (MathBox) box.o();
				if (next != null && next instanceof MathOperator) {
					eolindent = ((MathOperator) next).getLeftSpace();
				}
			} else if (box instanceof MathOperator && isNewline(box.getPrevSibling())) { // special
				// case moveHome
				eolindent = ((MathOperator) box).getLeftSpace();
			}
			int vc = editor.root.getHeight() / 2; // vertical center used to set point
			int lastBreak = 0;
			// Takes the x of the last break at or left of the box, counting operator indent; on
			// the first line this stays 0, and the hit test at that x lands at the line's start.
			for (int i = editor.lineBreaks.size() - 1; i >= 0; i--) {
				int breakl = Math.abs(((Integer) (editor.lineBreaks.elementAt(i))).intValue());
				if (box.lastX + eolindent >= breakl) {
					lastBreak = breakl;
					break;
				}
			}

			if (debug)
				System.out.println("In linebreaking case, moveHome goes to the start of current line");
			moveToPoint(lastBreak, vc, editor.root);
		}
	}

	public void moveEnd() {
		if (editor.hitFound) {
			editor.root.resetSelection();
		}

		// Without breaks, End goes to the end of the whole equation.
		if (editor.lineBreaks.size() == 0) {
			if (debug)
				System.out.println("In non-linebreaking case, moveEnd goes to the end of equation");
			moveToFinish();
		} else {
			// On a break box, End goes to the end of its line: the whole equation's end on the
			// last line; nothing when the next break box has the same x (an empty line); otherwise
			// just before the next break box.
			if (AtomUtil.getBreakChar(box) == '\uf385') {
				Vector linebreakBoxes = getLinebreakBoxes();
				int lineindex = 0;
				for (int i = 0; i < linebreakBoxes.size(); i++)
					if ((MathBox) linebreakBoxes.elementAt(i) == box) lineindex = i;
				if (lineindex == linebreakBoxes.size() - 1)
					moveToFinish();
				else {
					MathBox nextLine = (MathBox) linebreakBoxes.elementAt(lineindex + 1);
					if (box.lastX == nextLine.lastX) return;
					else {
						setBox(nextLine);
						moveLeftBetweenBoxes();
					}
				}
				return;
			}
			int eolindent = 0;
			if (isNewline(box)) { // special case moveEnd
				MathBox next = (MathBox) box.o();
				if (next != null && next instanceof MathOperator) {
					eolindent = ((MathOperator) next).getLeftSpace();
				}
			} else if (box instanceof MathOperator && isNewline(box.getPrevSibling())) { // special
				// case moveEnd
				eolindent = ((MathOperator) box).getLeftSpace();
			}
			int breakl = 0;
			int vc = editor.root.getHeight() / 2; // vertical center used to set point
			// The line's end is the next break minus its indent, or the root width on the last
			// line; the first line ends at the first break. The click at that x minus one lands on
			// the line's last box.
			for (int i = editor.lineBreaks.size() - 1; i >= 0; i--) {
				breakl = Math.abs(((Integer) (editor.lineBreaks.elementAt(i))).intValue());
				if (box.lastX + eolindent >= breakl) {
					if (i == editor.lineBreaks.size() - 1) {
						breakl = editor.root.getWidth();
					} else {
						breakl = Math.abs(((Integer) (editor.lineBreaks.elementAt(i + 1))).intValue()) - getLineIndent(i + 1);
					}
					break;
				} else if (i == 0) { // on the first line
					breakl = Math.abs(((Integer) (editor.lineBreaks.elementAt(0))).intValue()) - getLineIndent(0);
				}
			}

			if (debug)
				System.out.println("In linebreaking case, moveEnd goes to the end of current line");
			moveToPoint(breakl - 1, vc, editor.root);
		}
	}

	public void moveToStart() {
		// Follows first children down to the first MRow, then places the caret on the left edge of
		// that row's first child, or of the row when it is empty.
		MathBox current = editor.root.childAt(0);

		while (! (current.getTypeName().equals("VelbeLix.schema.MRow"))) {
			current = current.childAt(0);
		}
		if (current.getChildCount() > 0)
			current = current.childAt(0);

		placeAt(current, 0);
	}

	public void moveToFinish() {
		// Same descent as moveToStart but ends on the row's last child; setBox leaves the caret
		// after it.
		MathBox current = editor.root.childAt(0);

		while (! (current.getTypeName().equals("VelbeLix.schema.MRow"))) {
			current = current.childAt(0);
		}
		if (current.getChildCount() > 0)
			current = current.childAt(current.getChildCount() - 1);

		setBox(current);
	}

	/* tunneling */

	public void tunnelLeft() {
		tunnel2(false);
	}

	/**
	 * Descends through first or last children until the box has serial bit 1 or 2 set or no
	 * children, then syncs the edit state.
	 */
	public void tunnel2(boolean jumpToEnd) {
		if (debug) {
			System.out.println("tunnel() into " + box);
		}
		if (
			(box.serial & 2) != 0 ||
							(box.serial & 1) != 0 ||
							box.children.size() <= 0)
			updateCursorState();
		else {
			if (jumpToEnd)
				setBox(box.childAt(box.children.size() - 1));
			else
				setBox(box.childAt(0));
			tunnel2(jumpToEnd);
		}
	}

	/* table movement */

	public MathBox findMtdUp() {
		if (debug)
			System.out.println("entering moveMtdUp");
		// Uses the current box's parent cell and looks up the same column one row higher in the
		// table (the cell's grandparent); null in row 0.
		TableCell C = ((TableCell) box.getParent());
		int rowid = C.getRow();
		int colid = C.getColumn();
		if (rowid > 0) {
			return (MathBox) (((ActionNode) C.getParent().getParent()).cellAt(rowid - 1, colid));
		}
		return null;
	}

	public MathBox findMtdDown() {
		if (debug)
			System.out.println("entering moveMtdDown");
		TableCell C = ((TableCell) box.getParent());
		ActionNode T = (ActionNode) (C.getParent().getParent());
		// The next row starts after the cell's row span: row 1 with span 2 looks at row 3, if the
		// table has more than 3 rows.
		if (C.getRow() + C.readRowSpan() < T.getChildCount()) {
			return T.cellAt(C.getRow() + C.readRowSpan(), C.getColumn());
		} else
			return null;
	}

	public boolean backSpace() {
		boolean result = true;
		if (debug)
			System.out.println("\nbackSpace cursor starts on box " + box + " at_begin=" + atBegin + " in_box=" + inBox);

		// A non-null result from simplify is the node that deleteNode then removes.
		MathBox cutNode = editor.root.simplify();
		if (debug)
			System.out.println("backspace got " + cutNode + " from cutSelected()");
		if (cutNode == null) {
			// With nothing cut, a caret on a left edge has nothing before it to delete.
			if (atBegin) { // box is empty or the beginning of empty
				return false;
			}
			if (box.getTextLength() > 1) { // there are a few characters in this box
				if (debug)
					System.out.println("pre del In position " + inBox + " of " + box.getTextLength() + ", in a box: " + box.getTypeName());
				// Place 0 has no character before it to delete.
				if (inBox < 1)
					return false;

				// Deleting from the end of text first turns wrapping on.
				if (box instanceof TextNode && inBox == box.getTextLength()) { // turn on the text mode first
					((TextNode) box).setWrapping(true);
				}
				// Removes the character before the caret: "abc" at 3 becomes "ab" at 2.
				box.removeCharAt(inBox - 1); // delete one character inside the Box
				inBox--; // change the caret place
				if (debug)
					System.out.println("post del In position " + inBox + " of " + box.getTextLength() + ", in a box: " + (box).getTypeName());
				// Once the caret reaches place 0 it moves left to the previous box.
				if (inBox == 0) // go back to the previous box
					moveLeft();
			} else if (box.getChildCount() > 0) {
				// the box has children, so select it
				selectNode(box);
				// A box with children is selected instead of removed.
				editor.refresh();
				editor.repaint();
			} else {
				// we are at a box which is not empty but doesn't have any
				// other characters in it
				result = deleteBox();
			}
		} else {
			result = deleteNode(cutNode); // delete a box and change the caret
		}
		return result;
	}

	/**
	 * Deletes the character after the caret, the box after it, or selects a following container.
	 */
	public boolean deleteForward() { // DEL
		boolean result = true;

		if (debug)
			System.out.println("\ndelete cursor starts on box " + box + " at_begin=" + atBegin + " in_box=" + inBox);

		// A non-null result from simplify is the node that deleteNode then removes.
		MathBox cutNode = editor.root.simplify();
		if (cutNode == null) {
			// removeCharAt(inBox) returns true when a character after the caret was removed.
			if (box != null && box.removeCharAt(inBox)) { // box had a datum
				if (debug)
					System.out.println("deleted datum b.dl=" + box.getTextLength() + " in_box=" + inBox + " box=" + box + " b.nc=" + box.getChildCount());
				// A box left with no text and no children is removed entirely.
				if (box.getTextLength() == 0 && inBox == 0 && box.getChildCount() == 0) { // now empty, so it is deleted
					if (debug)
						System.out.println("and then removing box");
					result = deleteBox();
					if (!result)
						return result;
					else
						inBox = 0; // move to the beginning of a box
				}
				if (debug)
					System.out.println("returning after datum delete");
				return true;
			} else if (box.getChildIndex() < box.getParent().getChildCount() - 1) {
				// At the end of a box, the next sibling is the target.
				MathBox next = box.getParent().childAt(box.getChildIndex() + 1);
				if (debug)
					System.out.println("next box delete:" + next);
				// A following container is selected rather than deleted.
				if (next.getChildCount() > 0) {
					selectNode(next);
					editor.refresh();
					editor.repaint();
					return true;
				}
				if (debug)
					System.out.println("moveRight and backSpace");
				// A following leaf is handled by stepping right and deleting backwards.
				moveRight();
				return backSpace();
			} else
				return false;
		} else {
			result = deleteNode(cutNode); // delete a box and change the caret
		}
		return result;
	}

	public boolean deleteBox() {
		// Passing null makes deleteNode cut the current box.
		return deleteNode(null);
	}

	// delete a node or current node from an MRow
	public boolean deleteNode(MathBox sibling) {
		// With null, the current box is removed from its parent and becomes the node to clean up.
		if (sibling == null) { // need to cut
			if (box == null)
				return false;
			if (box.getParent() == null)
				return false;
			// The removed node takes the place of the sibling argument for all later steps.
			sibling = box.getParent().removeChildAt(box.getChildIndex());
		}

		// clean up all placeholders when deleting
		editor.removePlaceholdersIn(sibling);
		// add first placeholder if can
		MathBox newPlaceholderFirst = editor.addPlaceholders(sibling);

		// for the case we delete the first line-break
		if (sibling.getParent() != null && sibling.getChildIndex() == 0 && isNewline(sibling.getParent().childAt(0))) {
			sibling.getParent().removeChildAt(0);
		}

		// The caret goes to the first new placeholder if there is one; otherwise a nearby box is
		// chosen.
		if (newPlaceholderFirst == null) {
			if (sibling.getParent() instanceof ActionNode) {
				// In a table the stored selected row and column are clamped to the table's size,
				// setting the clamp flags; row 4 in a 3-row table becomes 2.
				int rowA = ((ActionNode) sibling).selectedRow;
				int colA = ((ActionNode) sibling).selectedColumn;
				rowClamped = false;
				colClamped = false;
				if (rowA > sibling.getParent().getChildCount() - 1) {
					rowA = sibling.getParent().getChildCount() - 1;
					rowClamped = true;
				}
				if (colA > sibling.getParent().childAt(rowA).getChildCount() - 1) {
					colA = sibling.getParent().childAt(rowA).getChildCount() - 1;
					colClamped = true;
				}
				newPlaceholderFirst = sibling.getParent().childAt(rowA).childAt(colA).childAt(0);
			} else {
				// Otherwise the caret goes to the end of the box before the removed node's index.
				newPlaceholderFirst = sibling.getParent().childAt(sibling.childIndex - 1);
				atBegin = false; // Descend into the prev box
			}
		}
		// Fallbacks: the box now at the removed index, then the parent itself.
		if (newPlaceholderFirst == null)
			newPlaceholderFirst = sibling.getParent().childAt(sibling.childIndex);
		if (newPlaceholderFirst == null)
			newPlaceholderFirst = sibling.getParent();

		setBox(newPlaceholderFirst);
		// Adjacent boxes are merged after the caret's box is set.
		editor.mergeAdjacent();
		// Removing index 0 puts the caret on the left edge of its new box.
		if (sibling.childIndex == 0) { // edge case
			inBox = 0; // go to the beginning of the empty cell
			atBegin = true;
		}
		editor.root.resetSelection();
		return true;
	}

	/* selection methods by cursor */

	public void selectNode(MathBox nodeSlc) {
		int nodeLeft = nodeSlc.lastX;
		int nodeRight = nodeLeft + nodeSlc.getWidth();

		// Marks the editor as having a selection; paintCursor draws no caret while this is set.
		editor.hitFound = true;
		nodeSlc.setSelected(true);
		// firstNode and lastNode grow to the leftmost and rightmost selected nodes by x position.
		// Every descendant is flagged as selected.
		if (editor.firstNode == null || nodeLeft < editor.firstNode.lastX) {
			editor.firstNode = nodeSlc;
		}
		if (editor.lastNode == null || nodeRight > editor.lastNode.lastX + editor.lastNode.getWidth()) {
			editor.lastNode = nodeSlc;
		}
		// An action layout of type 2 that is not in edit mode passes selection only to its
		// selected child; every other node passes it to all its children.
		if (nodeSlc instanceof ActionLayout && ((ActionLayout) nodeSlc).actionType == 2 && !((ActionLayout) nodeSlc).isEditMode()) {
			selectNode(((ActionLayout) nodeSlc).getSelectedChild());
		} else {
			for (int i = 0; i < nodeSlc.countChildren(); i++) {
				selectNode(nodeSlc.childAt(i));
			}
		}
		return;
	}

	/**
	 * Smallest rectangle covering both boxes: (10,0,5,8) and (30,2,4,10) give x 10 to 34 and y 0
	 * to 12, so Rectangle(10,0,24,12).
	 */
	private Rectangle unionRect(MathBox node1, MathBox node2) {
		int xLeft, xRight, yTop, yBottom;
		xLeft = (node1.lastX >= node2.lastX) ? (node2.lastX) : node1.lastX;
		xRight = ((node1.lastX + node1.width) <= (node2.lastX + node2.width)) ? (node2.lastX + node2.width) : (node1.lastX + node1.width);
		yTop = (node1.lastY >= node2.lastY) ? (node2.lastY) : node1.lastY;
		yBottom = ((node1.lastY + node1.height) <= (node2.lastY + node2.height)) ? (node2.lastY + node2.height) : (node1.lastY + node1.height);
		return new Rectangle(xLeft, yTop, xRight - xLeft, yBottom - yTop);
	}

	// not used function
	private void deselectNode(MathBox nodeSlc) {
		if (nodeSlc == editor.root) {
			nodeSlc.resetSelection();
			return;
		}
		if (editor.firstNode == editor.lastNode && nodeSlc == editor.firstNode) {
			clearSelectionFlags(nodeSlc);
			editor.hitFound = false;
			editor.firstNode = null;
			editor.lastNode = null;
		} else if (nodeSlc == editor.firstNode) {
			clearSelectionFlags(nodeSlc);
			editor.firstNode = nodeSlc.getParent().childAt(nodeSlc.getChildIndex() + 1);
		} else if (nodeSlc == editor.lastNode) {
			clearSelectionFlags(nodeSlc);
			editor.lastNode = nodeSlc.getParent().childAt(nodeSlc.getChildIndex() - 1);
		}
	}

	// recursively clear selection flags
	private void clearSelectionFlags(MathBox nodeSlc) {
		// Clears the flag on the node and each descendant, depth first.
		nodeSlc.setSelected(false);
		for (int i = 0; i < nodeSlc.countChildren(); i++) {
			clearSelectionFlags(nodeSlc.childAt(i));
		}

		return;
	}

	public boolean isRowClamped() {
		return rowClamped;
	}

	public boolean isColClamped() {
		return colClamped;
	}

	/* drawing */

	public synchronized void paint(Graphics g) {
		// blinked is false, so the parent outline is drawn too.
		paintCursor(g, false);
	}

	/**
	 * Draws the caret at the current position, moving it to the right line for line-broken
	 * layouts; blinked calls skip the outline.
	 */
	public synchronized void paintCursor(Graphics g, boolean blinked) {
		int x, y;

		// No caret is drawn while a selection exists.
		if (editor.hitFound) {
			return;
		}

		if (debug) {
			System.out.println("\n--------");
			System.out.println("painting cursor box=" + box + "  fromBlinker=" + blinked);
			System.out.println("at_begin=" + atBegin);
			System.out.println("eq=" + editor);
		}

		if (debug) {
			System.out.println("box=" + box + " previous=" + box.getPrevSibling() + " next=" + box.o());
			System.out.println("number of breaks: " + editor.lineBreaks.size());
			for (int i = 0; i < editor.lineBreaks.size(); i++) {
				System.out.println("break " + (i + 1) + " :" + editor.lineBreaks.elementAt(i));
			}
		}

		// Calculate horizontal offset
		int w = box.getWidth();
		MathBox par = box.getParent();

		// absleft is the box's x in root coordinates; ofx and ofy shift it to the editor's origin
		// plus padding.
		int absleft = box.lastX;
		int ofx = editor.originX + editor.padding;
		int ofy = editor.originY + editor.padding;
		// Each line break moves the caret down by the root height plus 5.
		int disp_height = editor.root.getHeight(), dline = 5;
		int absofy = disp_height + dline;
		int extraofy = 0;
		int multil = -1;
		// Set to false when the box lies past a break, which lets the outline extend to the left
		// of a continuation line.
		boolean xordMO = true; // in case of linebreaking, we need to treate MO
		// differently
		if (editor.lineBreaks.size() > 0 && isNewline(box)) { // newline case
			Vector linebreakBoxes = getLinebreakBoxes();
			int lineindex = 0;
			for (int i = 0; i < linebreakBoxes.size(); i++)
				if ((MathBox) linebreakBoxes.elementAt(i) == box) {
					lineindex = i;
					break;
				}
			Integer breakli = (Integer) editor.lineBreaks.elementAt(lineindex);
			int tbreak = Math.abs(breakli.intValue());
			extraofy = 0;
			if (breakli.intValue() > 0) {
				extraofy = editor.lineSpacing;
			}
			ofx = editor.originX + editor.padding + extraofy - tbreak;
			ofy += (lineindex + 1) * absofy;
			// multil is the x where the box's line ends, 100000 on the last line, and it limits
			// the outline.
			if (lineindex == linebreakBoxes.size() - 1) {
				multil = 100000;
			} else
				multil = Math.abs(((Integer) (editor.lineBreaks.elementAt(lineindex + 1))).intValue());
			xordMO = false;
		} else {
			// Every break the box is at or past (including operator indent, or a break inside the
			// box) shifts ofx back and drops one line. multil ends as the first break not passed,
			// or 100000 when all are passed.
			boolean torightl = true;
			int reallindex = 0;
			for (reallindex = 0; reallindex < editor.lineBreaks.size() && torightl; reallindex++) {
				Integer breakli = (Integer) editor.lineBreaks.elementAt(reallindex);
				int tbreak, lextraofy;
				if (breakli.intValue() < 0) {
					tbreak = -breakli.intValue();
					lextraofy = 0;
				} else {
					tbreak = breakli.intValue();
					lextraofy = editor.lineSpacing;
				}
				if (torightl) {
					multil = tbreak;
					torightl = false;
				}
				if (debug)
					System.out.println("looking at break[" + reallindex + "]=" + tbreak + " absleft=" + absleft);
				int nodeindent = 0;
				if (par != null && (box.getChildIndex() < par.getChildCount() - 1)) {
					MathBox next = par.childAt(box.getChildIndex() + 1);
					if (next instanceof MathOperator) {
						nodeindent = ((MathOperator) next).getLeftSpace();
					}
				}
				if (box instanceof MathOperator && nodeindent == 0) {
					nodeindent = ((MathOperator) box).getLeftSpace();
				}

				// A break at or left of the box's start, or inside its width, counts as passed.
				if (tbreak <= absleft + nodeindent || tbreak < absleft + w) {
					ofx = editor.originX + editor.padding + lextraofy - tbreak;
					ofy += absofy;
					torightl = true;
				}
			}
			if (torightl)
				multil = 100000;
			// False exactly when the box has passed the first break.
			if ((editor.lineBreaks.size() == 1 && torightl) || reallindex > 1)
				xordMO = false;
		}
		int inOffset = 0;
		// Identifiers and numbers put the caret at the measured prefix width; other boxes use
		// their full width unless the caret is on their left edge.
		if (box instanceof IdentifierNode || box instanceof NumberNode)
			inOffset = box.measurePrefix(inBox);
		else if (!atBegin)
			inOffset = w;

		int h, j;
		// The caret normally spans its parent's height; boxes with state 4, fractions, table rows
		// and styled children of fractions use their own height.
		if (box.state != 4 && !(box instanceof FracBox) && !(box instanceof TableRow)) {
			if ((par instanceof FracBox) && box.getStyleInfo() != null) {
				h = box.getHeight();
				j = box.lastY;
			} else {
				h = par.getHeight();
				j = par.lastY;
			}
		} else {
			h = box.getHeight();
			j = box.lastY;
		}

		// A box with no height gets the ex height plus 2 and is drawn that far above its y.
		if (h < 1) {
			h = box.getExHeight() + 2;
			j -= h;
		}

		// the following code is called so that any listeners that might
		// be listening on the cursor position can get events about it
		Rectangle rect = new Rectangle(absleft + inOffset + ofx - 1, j + ofy, 2, h);

		// Listeners are notified only when the rectangle changed; caretRect is updated either way.
		if (listeners != null && listeners.size() > 0
				&& !rect.equals(caretRect)) {
			BoundsEvent be;
			synchronized (listeners) {
				for (int index = 0; index < listeners.size(); index++) {
					be = new BoundsEvent(this, rect);
					ChangeListener l = (ChangeListener) listeners
							.elementAt(index);
					l.onBoundsChanged(be);
				}
			}
		}
		caretRect = rect;

		if (debug)
			System.out.println("absleft=" + absleft + " in_offset=" + inOffset + " ofx=" + ofx);

		if (debug) {
			x = absleft + inOffset + ofx;
			y = j + ofy;
			System.out.println("drawing cursor at" + x + ", " + y + ", " + (x) + ", " + (y + h));
		}

		// Dimming applies only to blinker calls.
		boolean dimmedC = dimmed && blinked;

		if (dimmedC)
			g.setColor(Color.lightGray);
		else
			g.setColor(getCursorColor());
		// Two adjacent one-pixel lines give a two-pixel caret.
		g.drawLine(absleft + inOffset + ofx - 1, j + ofy, absleft + inOffset + ofx - 1, j + h + ofy);
		g.drawLine(absleft + inOffset + ofx, j + ofy, absleft + inOffset + ofx, j + h + ofy);

		// Wrapping text gets 6-pixel bars, two rows thick, at the caret's top and bottom.
		if (box instanceof TextNode && ((TextNode) box).getWrapping()) {
			g.drawLine(absleft + inOffset + ofx - 3, j + ofy, absleft + inOffset + ofx + 2, j + ofy);
			g.drawLine(absleft + inOffset + ofx - 3, j + ofy - 1, absleft + inOffset + ofx + 2, j + ofy - 1);
			g.drawLine(absleft + inOffset + ofx - 3, j + h + ofy, absleft + inOffset + ofx + 2, j + h + ofy);
			g.drawLine(absleft + inOffset + ofx - 3, j + h + ofy + 1, absleft + inOffset + ofx + 2, j + h + ofy + 1);
		} else if (box.state == 1 && inBox < box.getTextLength() && inBox > 0 || box.state == 2 && inBox < box.getTextLength() && inBox > 0) {
			// For state 1 or 2 with the caret strictly inside the text, the whole box is
			// underlined.
			g.drawLine(absleft + ofx, j + h + ofy, absleft + w + ofx, j + h + ofy);
			g.drawLine(absleft + ofx, j + h + ofy + 1, absleft + w + ofx, j + h + ofy + 1);
		}
		// outline of the parent box
		if (par != null && par.getStyleInfo() == null && !blinked) {

			// XOR mode lets a second identical draw erase the outline.
			g.setXORMode(Color.lightGray);
			g.setColor(Color.white);

			if (debug) {
				System.out.println("\n***********************");
				System.out.println("drawing outline for " + box);
				System.out.println("Its parent is " + par);
				System.out.println("Its EEquation is " + editor);
			}

			int absxb = par.lastX + ofx;
			int absyb = par.lastY + ofy;

			boolean xstart = false;
			int sx = 0;
			// xstart is set when the parent straddles a break.
			for (int i = 0; i < editor.lineBreaks.size(); i++) {
				int breakp = Math.abs(((Integer) (editor.lineBreaks.elementAt(i))).intValue());
				if (par.lastX < breakp && par.lastX + par.getWidth() >= breakp) {
					xstart = true;
					break;
				}
			}
			// On a continuation line, sx moves the outline's left side off the drawing area's left
			// edge so it appears open.
			if (xordMO == false && xstart && absxb > 0) {
				sx = absxb + 1;
			}
			// A parent reaching past the line end is cut at multil, with a closing line at the
			// cut.
			if (par.lastX + par.getWidth() > multil) {
				int nw = multil - par.lastX;
				g.drawRect(absxb - sx, absyb, nw + sx, par.getHeight());
				g.drawLine(absxb + nw, absyb, absxb + nw, absyb + par.getHeight());
			} else
				g.drawRect(absxb - sx, absyb, par.getWidth() + sx, par.getHeight());
		}
	}

	private Color getCursorColor() {
		// The box's background is read into fg and its foreground into bg; the tests below use
		// these variables as named.
		Color fg = box.getBackground();
		Color bg = box.getForeground();

		if (!colorCoded)
			return Color.darkGray;

		// A missing color falls back to red.
		if (fg == null || bg == null)
			return Color.red;

		int red_fg = bg.getRed();
		int red_bg = fg.getRed();
		int green_fg = bg.getGreen();
		int green_bg = fg.getGreen();
		int blue_fg = bg.getBlue();
		int blue_bg = fg.getBlue();
		boolean is_red_fg = false, is_red_bg = false, is_blue_fg = false, is_blue_bg = false;

		// A channel counts as red or blue when it is above 200 and the other two are below 100:
		// RGB (230,40,40) is red.
		if (red_fg > 200 && green_fg < 100 && blue_fg < 100) // light red
			is_red_fg = true;
		if (red_bg > 200 && green_bg < 100 && blue_bg < 100) // light red
			is_red_bg = true;
		if (blue_fg > 200 && red_fg < 100 && green_fg < 100) // light blue
			is_blue_fg = true;
		if (blue_bg > 200 && red_bg < 100 && green_bg < 100) // light blue
			is_blue_bg = true;

		// Red on either side gives a blue caret, or green when the opposite side is blue; anything
		// else gives red.
		if (is_red_fg) {
			if (
					!is_blue_bg)
				return Color.blue;
			else
				return Color.green;
		}
		if (is_red_bg) {
			if (
					!is_blue_fg)
				return Color.blue;
			else
				return Color.green;
		}
		return Color.red;
	}

	public void disableColorCoding() {
		colorCoded = false;
	}

	public void enableColorCoding() {
		colorCoded = true;
	}

	public String toString() {
		// The box's opening tag followed by a matching closing tag.
		return box.openTag() + "</" + box.getQualifiedName() + ">";
	}

	/* miscellaneous */

	private boolean isInTable(MathBox nod) {
		// True when the node's parent is a Row or a TableCell; the descend loops stop there.
		if (
			nod.getParent() instanceof Row || nod.getParent() instanceof TableCell)
			return true;
		else
			return false;
	}

	public void updateCursorState() {
		// Does nothing until setAttributes has supplied the editor.
		if (editor != null) {
			// Placeholders switch the editor to mode 2 and register the placeholder; any other box
			// uses mode 1.
			if (box instanceof MathTemplates) {
				editor.setEditMode(2);
				editor.setCurrentPlaceholder((MathTemplates) box);
			} else
				editor.setEditMode(1);

			// Wrapping goes off at place 0 of non-empty text and on when inside it or after a
			// single character; at the end of longer text it is left unchanged, so "ab" at 2 keeps
			// its mode.
			if (box instanceof TextNode) {
				if (inBox == 0 && box.getTextLength() > 0
						) { // text mode off at the beginning
					((TextNode) box).setWrapping(false);
				} else if (inBox < box.getTextLength() || (box.getTextLength() == 1 && inBox == 1)) { // text mode on in the middle
					((TextNode) box).setWrapping(true);
				}
			}
		}
	}

	/**
	 * Redirects the caret when it lands on a script or other secondary child; returns true only
	 * when it left the parent, after which callers skip their descent.
	 */
	private boolean correctForScript(boolean jumpToEnd) {
		boolean corrected = false;
		int newid;
		MathBox p = (box.getParent());
		String pType = p.getTypeName();
		newid = box.getChildIndex();
		// In MSup, child 1 is swapped for child 0 when moving left and child 2 when moving right.
		if (pType.equals("VelbeLix.schema.MSup")) {
			if (newid == 1) {
				if (debug)
					System.out.println("doing msup correction ");
				if (jumpToEnd) {
					newid = newid - 1;
				} else {
					newid = newid + 1;
				}
			}
		} else if (pType.equals("VelbeLix.schema.MOver")) {
			if (debug)
				System.out.println("doing mover correction ");
			// In MOver, moving right from child 1 or later leaves rightward, moving left onto
			// child 1 leaves leftward, and child 2 moving left becomes child 0.
			if ((newid >= 1) && !jumpToEnd) {
				corrected = true;
				leaveParent(false);
				return corrected;
			}
			if (jumpToEnd && newid == 1) {
				leaveParent(jumpToEnd);
				corrected = true;
				return corrected;
			}
			if (jumpToEnd && newid == 2) {
				newid = 0;
			}
		} else if (pType.equals("VelbeLix.schema.MSub")) {
			// In MSub, child 2 moving right leaves the structure and moving left becomes child 1.
			if (newid == 2) {
				if (debug)
					System.out.println("doing msub correction");
				if (!jumpToEnd) {
					leaveParent(jumpToEnd);
					corrected = true;
					return corrected;
				}
				newid = newid - 1;
			}
		} else if (pType.equals("VelbeLix.schema.MUnder")) {
			if (debug) System.out.println("doing munder correction newid=" + newid);
			// In MUnder, moving right from child 1 or later leaves; child 2 moving left becomes
			// child 0.
			if ((newid >= 1) && !(jumpToEnd)) {
				if (debug) System.out.println("leaving...");
				corrected = true;
				leaveParent(false);
				return corrected;
			}
			if (jumpToEnd && newid == 2) {
				newid = 0;
			}
		} else if (pType.equals("VelbeLix.schema.MSubsup")) {
			if (debug) System.out.println("doing MSubsup superscript correction");
			// In MSubsup, child 1 becomes child 0 or 2 by direction, and child 2 moving right
			// leaves.
			if (box.getChildIndex() == 1) {
				if (jumpToEnd) {
					newid = newid - 1;
				} else {
					newid = newid + 1;
				}
			} else if (box.getChildIndex() == 2 && !jumpToEnd) {
				leaveParent(jumpToEnd);
				corrected = true;
				return corrected;
			}
		} else if (pType.equals("VelbeLix.schema.MUnderover")) {
			if (debug) System.out.println("doing Underover correction ");
			// In MUnderover any later child becomes child 0 when moving left and leaves when
			// moving right.
			if (box.getChildIndex() >= 1 && jumpToEnd) {
				newid = 0;
			} else if (box.getChildIndex() >= 1 && !jumpToEnd) {
				leaveParent(jumpToEnd);
				corrected = true;
				return corrected;
			}
		} else if (pType.equals("VelbeLix.schema.MSqrt")) {
			if (debug) System.out.println("doing msqrt correction ");
			// In MSqrt, child 1 leaves moving right and becomes child 0 moving left.
			if (box.getChildIndex() == 1) {
				if (!jumpToEnd) {
					leaveParent(jumpToEnd); // don't adjust cursor state
					corrected = true; // because leaveParent does it for us
					return corrected;
				}
				newid = newid - 1;
			}
		} else if (pType.equals("VelbeLix.schema.MRoot")) {
			if (debug) System.out.println("doing mroot correction ");
			// In MRoot, child 1 becomes child 0 moving left and leaves moving right.
			if (jumpToEnd && newid == 1) {
				newid = 0;
			} else if (box.getChildIndex() == 1 && !jumpToEnd) {
				corrected = true;
				leaveParent(false);
				return corrected;
			}
		} else if (box.getParent() instanceof FracBox) {
			if (debug) System.out.println("doing mfrac correction ");
			FracBox thisMFrac = (FracBox) box.getParent();
			// In a fraction, child 1 leaves moving right and, unless in display style, becomes
			// child 0 moving left.
			if (box.getChildIndex() == 1 && jumpToEnd && !(thisMFrac.isDisplayStyle())) {
				newid = newid - 1;
			} else if (box.getChildIndex() == 1 && !jumpToEnd) {
				corrected = true;
				leaveParent(false);
				return corrected;
			}
		}
		// setBox runs only when the index changed, putting the caret at that box's end.
		if (newid != box.getChildIndex())
			setBox(box.getParent().childAt(newid));
		return corrected;
	}

	public synchronized void dispose() {
		// Empties and drops the listener list; paintCursor checks listeners for null before
		// notifying.
		if (listeners != null && !listeners.isEmpty())
			listeners.removeAllElements();
		listeners = null;
		attributes = null;
		attributeMap = null;
		children = null;
	}

	public boolean isAtEnd() {
		// The end is the last child of the first MRow reached through first children, with the
		// caret on its right edge.
		MathBox el = editor.root.childAt(0);
		while (!el.getTypeName().equals("VelbeLix.schema.MRow")) {
			el = el.childAt(0);
		}
		if (el.getChildCount() > 0)
			el = el.childAt(el.getChildCount() - 1);
		return box == el && !atBegin;
	}

	public boolean isAtStart() {
		// True on the left edge of the root's first child's first child, or whenever the box sits
		// directly under the root.
		MathBox el = editor.root.childAt(0);
		if (el.getChildCount() > 0)
			el = el.childAt(0);
		return (box == el && atBegin) || (box.getParent() == editor.root);
	}

	// returns the line break boxes in tree order, or null without breaks
	public Vector getLinebreakBoxes() {
		// Returns null without breaks, so callers use it only in their line-break branches.
		if (editor.lineBreaks.size() == 0)
			return null;
		Vector linebreakBoxes = new Vector();
		MathBox currbox = editor.root;
		// Break boxes come in pre-order; paintCursor pairs the i-th one with lineBreaks entry i.
		collectBreakBoxes(currbox, linebreakBoxes);
		return linebreakBoxes;
	}

	public void moveToLine(int indexline) {
		// Places the caret after the break box of the given line.
		MathBox linebox = (MathBox) getLinebreakBoxes().elementAt(indexline);
		setBox(linebox);
	}

	// returns the left space of the operator that follows the given line break
	public int getLineIndent(int indexline) {
		// Collects the break boxes again on every call; an index outside them gives 0.
		int eolspaces = 0;
		Vector linebreakBoxes = new Vector();
		MathBox currbox = editor.root;
		collectBreakBoxes(currbox, linebreakBoxes);
		if (indexline < 0 || indexline > linebreakBoxes.size() - 1)
			return 0;
		currbox = (MathBox) linebreakBoxes.elementAt(indexline);
		// Only an operator returned by o() contributes its left space.
		MathBox next = (MathBox) currbox.o();
		if (next != null && next instanceof MathOperator)
			eolspaces = ((MathOperator) next).getLeftSpace();
		return eolspaces;
	}

	private void collectBreakBoxes(MathBox b, Vector linebreakBoxes) {
		// Pre-order: the box itself, then each child's subtree in index order.
		if (isNewline(b))
			linebreakBoxes.addElement(b);
		for (int i = 0; i < b.getChildCount(); i++) {
			collectBreakBoxes(b.childAt(i), linebreakBoxes);
		}
	}

	private boolean isNewline(MathBox b) {
		if (b == null)
			return false;
		// A break is a text node with markup "&NewLine;" or a leaf whose attribute 73 is "newline"
		// or "indentingnewline".
		if (
			b instanceof TextNode && b.markup.equals("&NewLine;"))
			return true;
		if (b instanceof LeafNode && b.getFormattedAttribute((short) 73) != null && (b.getFormattedAttribute((short) 73).equals("newline") || b.getFormattedAttribute((short) 73).equals("indentingnewline")))
			return true;
		return false;
	}

	public synchronized void setDimmed(boolean b) {
		// Repaints at once as a blinker call, so the outline is skipped and a dimmed caret is
		// drawn light gray.
		if (colorCoded) {
			dimmed = b;
			paintCursor(editor.getGraphics(), true);
		}
	}

	public boolean isColorCoded() {
		return colorCoded;
	}
}
