/*
 * Edits a tree of MathBox nodes interactively on top of MathDocument. AWT key, mouse and focus
 * listeners forward keys and pointer moves to the host's handler and move an EquationCursor by
 * clicks and drags, while insertNode, splitTextNode and mergeAdjacent change the tree around that
 * cursor. Placeholder nodes of type MathTemplates are kept in an ordered Vector with a current
 * index. movePlaceholder steps through that list and rebuilds it from the tree whenever
 * addPlaceholder has marked it stale. pushUndo and popUndo keep up to three copies of the root,
 * each with the cursor node, anchors and placeholders mapped into that copy, and handleEvent turns
 * AWT 1.0 events into calls on the same listener objects.
 */
package VelbeLix.editor2;

import VelbeLix.SystemInfo;
import VelbeLix.color.AtomUtil;
import VelbeLix.editor.ContextMenu;
import VelbeLix.editor.EquationCursor;
import VelbeLix.editor.MathTemplates;
import VelbeLix.editor.MenuState;
import VelbeLix.layout2.ActionNode;
import VelbeLix.layout2.ContentBox;
import VelbeLix.layout2.FracBox;
import VelbeLix.layout2.IdentifierNode;
import VelbeLix.layout2.MathBox;
import VelbeLix.layout2.MultiscriptsLayout;
import VelbeLix.layout2.Row;
import VelbeLix.layout2.RootLayout;
import VelbeLix.layout2.SubSupLayout;
import VelbeLix.layout2.TableCell;
import VelbeLix.layout2.TableRow;
import VelbeLix.layout2.TextNode;
import VelbeLix.layout2.UnderoverBox;

import java.applet.Applet;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.PopupMenu;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The cursor, edit mode, placeholder list and undo slots are instance state shared by the listener
 * inner classes and the editing methods, and popUndo swaps most of them out at once.
 */
public class MathEditor extends MathDocument {
 
   /**
    * Always assigned together with cursor in setCursor; the focus handlers and paintOverlay use
    * this reference, and release disposes it after disposing cursor.
    */
   private EquationCursor lastCursor;
 
   /**
    * addPlaceholders looks this table up with the getTypeName string of a placeholder's parent and
    * unboxes the value without a null check, so a parent whose type is not a key here ends in a
    * NullPointerException.
    */
   public static Hashtable minChildren;
   /**
    * Keyed the same way as minChildren; 256 serves as the bound for types that take any number of
    * children.
    */
   public static Hashtable maxChildren;
 
   static {
      minChildren = new Hashtable();
      maxChildren = new Hashtable();
 
      // Token types hold exactly one child, so their minimum and maximum are both 1.
      minChildren.put("VelbeLix.schema.MI",        new Integer(1));
      minChildren.put("VelbeLix.schema.MN",        new Integer(1));
      minChildren.put("VelbeLix.schema.MO",        new Integer(1));
      minChildren.put("VelbeLix.schema.MText",     new Integer(1));
      minChildren.put("VelbeLix.schema.MS",        new Integer(1));
      minChildren.put("VelbeLix.schema.MFrac",     new Integer(2));
      // The minimum counts the children as laid out: SqrtNode keeps an empty index box as its
      // second child, so MSqrt needs 2 although the maximum allows 1.
      minChildren.put("VelbeLix.schema.MSqrt",     new Integer(2));
      minChildren.put("VelbeLix.schema.MRoot",     new Integer(2));
      minChildren.put("VelbeLix.schema.MRow",      new Integer(1));
      minChildren.put("VelbeLix.schema.MStyle",    new Integer(1));
      minChildren.put("VelbeLix.schema.MError",    new Integer(1));
      minChildren.put("VelbeLix.schema.MPhantom",  new Integer(1));
      minChildren.put("VelbeLix.schema.MFenced",   new Integer(1));
      // MSub, MSup, MUnder and MOver are laid out with an empty box in their missing script slot,
      // so their minimum of 3 is larger than the maximum.
      minChildren.put("VelbeLix.schema.MSub",      new Integer(3));
      minChildren.put("VelbeLix.schema.MSup",      new Integer(3));
      minChildren.put("VelbeLix.schema.MSubsup",   new Integer(3));
      minChildren.put("VelbeLix.schema.MUnder",    new Integer(3));
      minChildren.put("VelbeLix.schema.MOver",     new Integer(3));
      minChildren.put("VelbeLix.schema.MUnderover",new Integer(3));
      // addPlaceholders ignores this minimum for MMultiscripts and always adds one placeholder
      // row.
      minChildren.put("VelbeLix.schema.MMultiscripts",new Integer(1));
      minChildren.put("VelbeLix.schema.Box",       new Integer(1));
      // With a minimum of 0, addPlaceholders computes a shortfall that is never positive for a
      // table parent, so it adds nothing there.
      minChildren.put("VelbeLix.schema.MTable",    new Integer(0));
      minChildren.put("VelbeLix.schema.MTr",       new Integer(1));
      minChildren.put("VelbeLix.schema.MTd",       new Integer(1));
      // addPlaceholders can raise this minimum to 2, depending on the parent's attributes.
      minChildren.put("VelbeLix.schema.MAction",   new Integer(1));
 
      maxChildren.put("VelbeLix.schema.MI",        new Integer(1));
      maxChildren.put("VelbeLix.schema.MN",        new Integer(1));
      maxChildren.put("VelbeLix.schema.MO",        new Integer(1));
      maxChildren.put("VelbeLix.schema.MText",     new Integer(1));
      maxChildren.put("VelbeLix.schema.MS",        new Integer(1));
      maxChildren.put("VelbeLix.schema.MFrac",     new Integer(2));
      maxChildren.put("VelbeLix.schema.MSqrt",     new Integer(1));
      maxChildren.put("VelbeLix.schema.MRoot",     new Integer(2));
      maxChildren.put("VelbeLix.schema.MRow",      new Integer(256));
      maxChildren.put("VelbeLix.schema.MStyle",    new Integer(256));
      maxChildren.put("VelbeLix.schema.MError",    new Integer(256));
      maxChildren.put("VelbeLix.schema.MPhantom",  new Integer(256));
      maxChildren.put("VelbeLix.schema.MFenced",   new Integer(256));
      maxChildren.put("VelbeLix.schema.MSub",      new Integer(2));
      maxChildren.put("VelbeLix.schema.MSup",      new Integer(2));
      maxChildren.put("VelbeLix.schema.MSubsup",   new Integer(3));
      maxChildren.put("VelbeLix.schema.MUnder",    new Integer(2));
      maxChildren.put("VelbeLix.schema.MOver",     new Integer(2));
      maxChildren.put("VelbeLix.schema.MUnderover",new Integer(3));
      maxChildren.put("VelbeLix.schema.MMultiscripts",new Integer(256));
      maxChildren.put("VelbeLix.schema.Box",       new Integer(256));
      maxChildren.put("VelbeLix.schema.MTable",    new Integer(256));
      maxChildren.put("VelbeLix.schema.MTr",       new Integer(256));
      maxChildren.put("VelbeLix.schema.MTd",       new Integer(256));
      maxChildren.put("VelbeLix.schema.MAction",   new Integer(256));
   }
 
   /**
    * Values for editMode; under any other value insertNode inserts nothing, though it still clears
    * pendingInsert and sets the modified flag.
    */
   public static final int MODE_INSERT = 1;
   public static final int MODE_REPLACE = 2;
 
   private EquationCursor cursor;
   /**
    * Starts as MODE_INSERT.
    */
   private int editMode = 1;
   /**
    * While true, insertNode takes the cursor box itself as the parent; any insert clears it, and
    * the constructor sets it from its mode argument.
    */
   private boolean pendingInsert = false;
   /**
    * When false, insertNode sets attribute 83 of each inserted IdentifierNode to "normal".
    */
   private boolean autoItalics = true;
   /**
    * Written only by FocusHandler; mouseMoved passes events to the highlighter only while it is
    * true.
    */
   private boolean hasFocus = false;
   private int layoutMode;
 
   /**
    * pushUndo and popUndo call it with no null check, so it must be set through setUndoManager
    * before either of them runs.
    */
   private MenuState undoManager = null;
 
   /**
    * MathTemplates nodes in the order collectPlaceholders visits them; placeholderIndex is -1
    * before the first, equals size() past the last, and otherwise names the current one.
    */
   private Vector placeholders = new Vector();
   private int placeholderIndex = -1;
   /**
    * The first placeholder found by the current collectPlaceholders pass, which
    * rebuildPlaceholders then selects.
    */
   private MathTemplates firstPlaceholder;
   /**
    * Cleared by every addPlaceholder; movePlaceholder rescans the whole tree when it is false.
    */
   private boolean placeholdersValid = false;
 
   /**
    * Parallel undo slots: index 0 holds the newest snapshot and 2 the oldest, and the same index
    * across all these arrays describes one snapshot.
    */
   private MathBox[] undoRoots = new MathBox[3];
   private MathBox[] undoCursorNodes = new MathBox[3];
   private MathBox[] undoAnchorA = new MathBox[3];
   private MathBox[] undoAnchorB = new MathBox[3];
   private boolean[] undoCursorFlag = new boolean[3];
   private int[] undoEditMode = new int[3];
   private Vector[] undoPlaceholders = new Vector[3];
   private boolean[] undoPendingInsert = new boolean[3];
   private int[] undoPlaceholderIndex = new int[3];
   private boolean[] undoCursorEnd = new boolean[3];
   private int[] undoCursorPos = new int[3];
   private boolean[] undoRaw = new boolean[3];
   /**
    * True while slot 0 holds a snapshot; popUndo does nothing when it is false.
    */
   private boolean hasUndo;
 
   /**
    * Event time of the last key passed to the host handler.
    */
   private long lastKeyTime = 0L;
   private ContextMenu popupMenu;
 
   private static boolean enabledByDefault = true;
 
   /**
    * Kept as fields so handleEvent can call them even when the constructor did not register them.
    */
   private FocusListener focusListener;
   private KeyListener keyListener;
   private MouseListener mouseListener;
   private MouseMotionListener mouseMotionListener;
 
   /**
    * Splits forwarding so that each key reaches the host handler once: keyPressed forwards
    * navigation and editing keys and any key with a modifier, and keyTyped forwards the remaining
    * plain characters.
    */
   private class KeyHandler implements KeyListener {
 
      public void keyTyped(KeyEvent e) {
         char ch = e.getKeyChar();
         // Characters with a modifier, and the Enter, Tab, Backspace and Delete characters, were
         // already forwarded by keyPressed, so they are skipped here to avoid a second call.
         if (!e.isShiftDown() && !e.isAltDown()
             && !e.isControlDown() && !e.isMetaDown()
             && ch != '\n' && ch != '\t' && ch != '\b' && ch != '\u007f') {
            // For a KEY_TYPED event AWT reports VK_UNDEFINED as the key code, so the handler works
            // from the character alone.
            host.getHandler().handleKeyPress(e.getKeyCode(), e.getKeyChar(),
                                   e.isShiftDown(), e.isAltDown(),
                                   e.isControlDown(), e.isMetaDown());
            lastKeyTime = e.getWhen();
         }
         // Typed events are consumed even when they are not forwarded.
         e.consume();
      }
 
      public void keyPressed(KeyEvent e) {
         int code = e.getKeyCode();
         // A plain letter matches none of these tests and reaches the handler through keyTyped
         // instead; Shift+letter is forwarded here together with its character.
         if (code == KeyEvent.VK_ENTER  || code == KeyEvent.VK_LEFT
          || code == KeyEvent.VK_RIGHT  || code == KeyEvent.VK_UP
          || code == KeyEvent.VK_DOWN   || code == KeyEvent.VK_TAB
          || code == KeyEvent.VK_BACK_SPACE || code == KeyEvent.VK_DELETE
          || code == KeyEvent.VK_HOME   || code == KeyEvent.VK_END
          || e.isShiftDown() || e.isAltDown()
          || e.isControlDown() || e.isMetaDown()) {

            host.getHandler().handleKeyPress(e.getKeyCode(), e.getKeyChar(),
                                   e.isShiftDown(), e.isAltDown(),
                                   e.isControlDown(), e.isMetaDown());
            lastKeyTime = e.getWhen();
         }
         e.consume();
      }
 
      public void keyReleased(KeyEvent e) {
      }
 
      private KeyHandler() { }
   }

   private class MouseHandler extends MouseAdapter {

      public void mousePressed(MouseEvent e) {
         // Right-button presses are left to mouseClicked, which opens the popup menu; the modifier
         // test is an exact equality, so it matches only when no other modifier bit is set.
         if (e.isPopupTrigger() || e.getModifiers() == InputEvent.BUTTON3_MASK) {
            return;
         }
         requestFocus();
         root.resetSelection();
         // Only an editable document records the press point, which mouseDragged also reads as the
         // drag start; otherwise the position below is computed from the point stored by an
         // earlier press.
         if (editable) {
            lastLeft = e.getX();
            lastTop = e.getY();
         }
         // As the code uses it, p[0] and p[1] are the hit x and y, and p[2] is the line index.
         int[] p = pointToPosition(lastLeft, lastTop);
         // A hit past the content width, or before x=0, is treated as a click beside a line; p[2]
         // picks the line, and lineBreaks decides whether the caret goes to the line's start or
         // its end.
         if (p[0] > root.getWidth()) {
            // On the first line, the caret goes to the start and then to the end of that line.
            if (p[2] == 0) {
               cursor.moveToStart();
               cursor.moveEnd();
            } else if (p[2] < lineBreaks.size()) {
               try {
                  int x1 = Math.abs(((Integer)lineBreaks.elementAt(p[2]-1)).intValue());
                  int x2 = Math.abs(((Integer)lineBreaks.elementAt(p[2])).intValue());
                  if (x2 == x1) {
                     cursor.moveToLine(p[2]-1);
                  } else {
                     cursor.moveToLine(p[2]-1);
                     cursor.moveEnd();
                  }
               } catch (Exception pe) {
                  cursor.moveToFinish(); 
               }
            } else {
               cursor.moveToFinish();
            }
         } else if (p[0] < 0) {
            if (p[2] == 0) {
               cursor.moveToStart();
            } else if (p[2] <= lineBreaks.size()) {
               cursor.moveToLine(p[2]-1);
            }
         } else {
            cursor.moveToPoint(p[0], p[1], root);  
         }
         // Runs after every accepted press, whether or not the caret moved.
         host.getHandler().refreshView();
      }

      /**
       * Also reached from handleEvent on every AWT 1.0 mouse-up.
       */
      public void mouseClicked(MouseEvent e) {
         if (e.isPopupTrigger() || e.getModifiers() == InputEvent.BUTTON3_MASK) {
            if (popupMenu != null) {
               popupMenu.show(MathEditor.this, e.getX(), e.getY());
            }
         } else if (highlighter != null) {
            highlighter.handleMouse(e);
         }
      }

   }

   private class MouseMotionHandler extends MouseMotionAdapter {

      /**
       * The drag start is the point stored by mousePressed, and both ends go through
       * pointToPosition; markVisibleNodes(root) then sets changed, hitFound, firstNode and
       * lastNode from the clip rectangle.
       */
      public void mouseDragged(MouseEvent e) {
         if (e.isPopupTrigger() || e.getModifiers() == InputEvent.BUTTON3_MASK) {
            return;
         }
         if (editable) {
            lastRight = e.getX();
            lastBottom = e.getY();
            int[] p1 = pointToPosition(lastLeft, lastTop);
            clipLeft = p1[0];
            clipTop = p1[1];
            int[] p2 = pointToPosition(lastRight, lastBottom); 
            clipRight = p2[0];
            clipBottom = p2[1];
            boolean flip = false;
            // The hit points are ordered so that clipLeft<=clipRight and clipTop<=clipBottom; flip
            // records a right-to-left drag so the caret lands at the start of the selection
            // instead of the end.
            if (clipRight < clipLeft) {
               int swap = clipLeft;
               clipLeft = clipRight;
               clipRight = swap;
               flip = true;
            } 
            if (clipBottom < clipTop) {
               int swap = clipBottom;
               clipBottom = clipTop;
               clipTop = swap;
            }
            // These are reset before each marking pass so that values left from the previous drag
            // position cannot move the caret.
            changed = false;
            hitFound = false;
            firstNode = null;
            lastNode = null;
            markVisibleNodes(root);
            if (changed) {
               // A forward drag puts the caret on the last marked node; when that node is the root
               // or its first child, a node taken from the first child is used instead.
               if (!flip && lastNode != null) {
                  if (lastNode != root && lastNode != root.childAt(0)) {
                     cursor.setBox(lastNode);
                  } else {
                     cursor.setBox((MathBox)root.childAt(0).u());
                  }
               } else if (flip && firstNode != null) {
                  if (firstNode != root && firstNode != root.childAt(0)) {
                     cursor.placeAt(firstNode, 0);
                  } else {
                     cursor.setBox((MathBox)root.childAt(0).q());
                  }
               }
               // Only a pass that changed the marks triggers a refresh.
               host.getHandler().refreshView();
            }
         }
      }

      /**
       * The pointer move goes to the host handler whether or not the editor has focus.
       */
      public void mouseMoved(MouseEvent e) {
         if (highlighter != null && hasFocus) {
            highlighter.handleMouse(e);
         }
         host.getHandler().pointerMoved();
      }

   }

   /**
    * A static nested class that reaches the editor through outer; it always updates hasFocus, but
    * changes the color coding, repaints and touches focus traversal only when a cursor exists.
    */
   private static class FocusHandler extends FocusAdapter {

      /**
       * Stays null unless the constructor below creates it.
       */
      FocusTraversalKeys focusHook;

      public void focusGained(FocusEvent e) {
         outer.hasFocus = true;
         if (outer.lastCursor != null) {
            outer.lastCursor.enableColorCoding();
            outer.repaint();
            if (focusHook != null) {
               focusHook.disableFocusTraversal();
            } 
         }
      }

      public void focusLost(FocusEvent e) {
         outer.hasFocus = false;
         if (outer.lastCursor != null) {
            outer.lastCursor.disableColorCoding();
            outer.repaint();
            if (focusHook != null) {
               focusHook.restoreFocusTraversal();
            }
         }
      }

      private final MathEditor outer;

      public FocusHandler(MathEditor opt_outer) {
         this.outer = opt_outer;
         // The focus-traversal hook is created only when the Java version string starts with
         // "1.4"; elsewhere focusHook stays null, and the editor's constructor turns its
         // traversal keys off.
         if (SystemInfo.javaVersion.startsWith("1.4")) {
            try {
               // Creates a second instance by reflection from the class of a fresh one; any
               // exception leaves focusHook null.
               focusHook = ((FocusTraversalKeys)((new FocusTraversalKeys()).getClass()).newInstance());
            } catch (Exception ex) {
               // no action
            }
         }
      }

   }

   /**
    * Sets up no host, root, cursor or listeners; the fields keep their initial values.
    */
   public MathEditor() {
   }

   /**
    * Passes true, so the first insertNode goes into the cursor box itself.
    */
   public MathEditor(HostContext context) {
      this(context, true);
   }

   public MathEditor(HostContext context, boolean mode) {
      host      = context;
      attachRoot(new MathBox(this), new ContentBox(this));
      dirty = false;
      pendingInsert = mode;
      layoutMode = 3;
      // Tab and Shift+Tab move between placeholders, so AWT must not take them for focus traversal.
      setFocusTraversalKeysEnabled(false);

      // On an applet host whose OS name starts with "mac" and whose major version is 10, or on an
      // OS whose name starts with "sun" under Java 1.3, the listeners are built but not
      // registered. In that case the listeners receive events only through handleEvent.
      boolean broken = false; 
      if ((host.getComponent() instanceof Applet)
          && SystemInfo.osName.startsWith("mac")
          && SystemInfo.osMajorNumber == 10) {
          broken = true;
      } else if (SystemInfo.osName.startsWith("sun")
                 && SystemInfo.javaShortVersion.equals("1.3")) {
          broken = true;
      }

      // Built in every case, because handleEvent calls these objects directly.
      focusListener = new FocusHandler(this);
      keyListener = new KeyHandler();
      mouseListener = new MouseHandler();
      mouseMotionListener = new MouseMotionHandler();

      if (!broken) { 
      addFocusListener(focusListener);

      addKeyListener(keyListener);

      addMouseListener(mouseListener);
      addMouseMotionListener(mouseMotionListener);
      }

   }

   /**
    * Makes a copy of box the root, through the document's appendChild: one Row under the root,
    * the placeholders rebuilt and the cursor placed.
    */
   public void setRootBox(MathBox box) {
      box.attachTo(this);
      if__2(box);
   }

   /**
    * Chooses the parent from the cursor and wraps the box in whatever row or cell that parent
    * needs. It then inserts or replaces according to editMode and marks the document modified.
    */
   public void insertNode(MathBox box) {
      if (!autoItalics && box instanceof IdentifierNode) {
         box.setAttributeValue((short) 83, "normal");
      }
      MathBox parent;
      // With pendingInsert false, a cursor box that sits in a row puts the new box into that row;
      // a cursor box without a parent becomes the parent itself.
      if (pendingInsert) {
         parent = cursor.getBox();
      } else {
         if (cursor.getParent() == null) {
            parent = cursor.getBox();
         } else {
            parent = cursor.getParent();
         }
      }
      // Under an ActionNode, an ordinary box is wrapped as TableRow, then TableCell, then the box;
      // a TableCell is wrapped only in a TableRow, and a TableRow goes in unchanged.
      if (parent instanceof ActionNode && !(box instanceof TableRow)) {
         MathBox row = new TableRow(parent);
         if (!(box instanceof TableCell)) {
            MathBox cell = new TableCell(parent);
            cell.insertChild(box, 0);
            row.insertChild(cell, 0);
            box = row;
         } else {
            row.insertChild(box, 0);
            box = row;
         }
      }
      // Under a TableRow, a box that is not a TableCell gets one cell around it.
      if (parent instanceof TableRow && !(box instanceof TableCell)) {
         MathBox cell = new TableCell(parent);
         cell.insertChild(box, 0);
         box = cell;
      }
      if (editMode == MODE_INSERT) {
         // In insert mode, the box goes before the cursor box when pendingInsert is set or the
         // cursor is at its start, and after it otherwise.
         if (pendingInsert || cursor.isAtBegin()) {
            parent.insertChild(box, cursor.getBox().childIndex);
            cursor.setBox(box);
         } else {
            parent.insertChild(box, cursor.getBox().childIndex + 1);
            // After an insert behind the cursor, a leaf gets the caret; a box with children puts
            // the caret on its last child and then calls leaveParent(false).
            if (box.getChildCount() == 0) {
               cursor.setBox(box);
            } else {
               cursor.setBox(box.childAt(box.getChildCount() - 1));
               cursor.leaveParent(false);
            }
         }  
      } else if (editMode == MODE_REPLACE) {
         MathBox old = null;
         int index = cursor.getBox().childIndex;
         old = parent.removeChildAt(index);
         parent.insertChild(box, index);
         cursor.setBox(box);
         if (cursor.isAtBegin()) {
            cursor.setAtBegin(false);
         }
         if (old != null && (old instanceof MathTemplates)) {
            if (placeholders.indexOf(old) <= placeholderIndex) {
               --placeholderIndex;
            }
            placeholders.removeElement(old);
         }
      }
      // pendingInsert lasts for one insert only.
      if (pendingInsert) {
         pendingInsert = false;
      }
      setModified(true);
   }

   /**
    * Splits the cursor's node at the caret into two copies holding the text before and after it,
    * for nodes in states 1, 2 or 7 only. Returns false and changes nothing when the caret is at
    * either end or the state does not match.
    */
   public boolean splitTextNode() {
      boolean result = false;
      MathBox box = cursor.getBox();
      int pos = cursor.getInBox();
      if (box.state == 1
          || box.state == 2
          || box.state == 7) {
         if (box.getTextLength() > pos && pos > 0) {
            MathBox left = box.copy();
            MathBox right = box.copy();
            int mpos = 0;
            String mk = box.markup;
            String tx = box.text;
            // entity references such as "&...;" count as one character
            for (int i = 0; i < pos; i++) {
               // Example: with markup "a&lt;b", text "a<b" and pos 2, the first step moves mpos to
               // 1, and the second jumps from the '&' to the ';' at 4 and on to 5, so the left
               // markup is "a&lt;" and the right markup is "b".
               if (mk.charAt(mpos) == '&') {
                  mpos = mk.indexOf(';', mpos);
               }
               ++mpos;
            }
            // Markup is cut at mpos and plain text at pos, because the two differ in length
            // whenever entities are present.
            left.setMarkup(mk.substring(0, mpos));
            right.setMarkup(mk.substring(mpos));
            left.setText(tx.substring(0, pos));
            right.setText(tx.substring(pos));
            left.refreshCharBoxes();
            right.refreshCharBoxes();
            // The left part takes the original's index, the right part follows it, and the caret
            // moves to the left part.
            MathBox parent = box.getParent();
            int at = box.childIndex;
            parent.removeChildAt(at);
            parent.insertChild(left, at);
            parent.insertChild(right, at + 1);
            cursor.setBox(left);
            result = true;
         }
      }
      return result;
   }

   /**
    * Joins the cursor's node first with its next sibling and then with its previous one when they
    * share the same state, keeping the caret on the same character. Returns true when at least one
    * merge happened.
    */
   public boolean mergeAdjacent() {
      MathBox result = null;
      MathBox box = cursor.getBox();
      MathBox parent = box.getParent();
      int at = box.getChildIndex();
      MathBox next = parent.childAt(at + 1);
      MathBox prev = parent.childAt(at - 1);
      if (next != null && box.state == next.state) {
         if ((box.state == 1) 
             || (box.state == 2)
             || ((box instanceof TextNode)
                 && box.text.length() > 0
                 && box.text.charAt(0) != '\uF385'
                 && next.text.length() > 0
                 && next.text.charAt(0) != '\uF385')) {
            // The merged node copies the cursor's node but takes the next sibling's attributes and
            // appends its markup.
            result = box.copy();
            result.setAttributes(next.getAttributes());
            result.appendText(next.markup);
            result.refreshCharBoxes();
            // Removing at the same index twice takes out the node and then its next sibling, which
            // has shifted into that index.
            parent.removeChildAt(at);
            parent.removeChildAt(at);
            parent.insertChild(result, at);
            int where = cursor.getInBox();
            cursor.setBox(result);
            cursor.setInBox(where);
            // box now names the merged node, so the check against the previous sibling compares
            // that node.
            box = result;
         }
      } 
      // Only states 1 and 2 merge with the previous sibling, and the result copies the previous
      // sibling, keeping its attributes.
      if (prev != null && box.state == prev.state) {
         if ((box.state == 1) 
             || (box.state == 2)) {
            result = prev.copy();
            result.appendText(box.markup);
            result.refreshCharBoxes();
            parent.removeChildAt(at - 1);
            parent.removeChildAt(at - 1);
            parent.insertChild(result, at - 1);
            int where = cursor.getInBox();
            cursor.setBox(result);
            // The caret offset moves by the length of the previous text: with "ab" before "c" and
            // the caret at 1 in "c", it ends at 3 in "abc".
            cursor.setInBox(where + prev.getTextLength());
         }
      }
      if (result == null) {
         return false;
      }
      // The layout is reset only on the last merged node.
      result.resetLayout();
      return true;
   }

   /**
    * Puts the caret on the placeholder at the current index without changing the index, except to
    * clamp it: -1 becomes 0, and an index past the end becomes size-1 while the caret stays where
    * it was.
    */
   public void selectPreviousPlaceholder() {
      int size = placeholders.size();
      if (size == 0) {
         return;
      } else if (placeholderIndex < 0) {
         placeholderIndex = 0;
      } else if (placeholderIndex >= size) {
         placeholderIndex = size - 1;
         return;
      }
      cursor.setBox((MathBox)placeholders.elementAt(placeholderIndex));
      // After tunnelLeft, the caret is set to the start only if it still rests on a placeholder.
      cursor.tunnelLeft();
      if (cursor.getBox() instanceof MathTemplates) {
         cursor.setAtBegin(true);
      }
   }

   /**
    * Replaces the current placeholder, with the index clamped into range, by box in the
    * placeholder's parent. Nested single-child MRows are unwrapped first, and a multi-child MRow
    * is spliced in child by child: MRow(a, b) puts a at the placeholder's index and b after it. A
    * placeholder without a parent stays in the tree and in the list.
    */
   public void fillPlaceholder(MathBox box) {
      int size = placeholders.size();
      if (size == 0) {
         return;
      } else if (placeholderIndex < 0) {
         placeholderIndex = 0;
      }
      if (placeholderIndex >= size) {
         placeholderIndex = size - 1;
      }
      MathBox placeholder = 
        (MathBox)placeholders.elementAt(placeholderIndex);
      MathBox parent = placeholder.getParent();
      int index = placeholder.getChildIndex();
      if (parent != null) {
         parent.removeChildAt(index);
         while (box.getTypeName().equals("VelbeLix.schema.MRow") 
                 && (box.getChildCount() == 1)) {
            box = box.childAt(0);
         }
         if (box.getTypeName().equals("VelbeLix.schema.MRow")) {
            for (int i = 0; i < box.getChildCount(); i++) {
               parent.insertChild(box.childAt(i), index + i);
            }
         } else {
            parent.insertChild(box, index);
         }
         // removePlaceholder leaves the index on the placeholder that followed the filled one.
         removePlaceholder((MathTemplates)placeholder); 
      }
   } 

   public void selectNextPlaceholder() {
     movePlaceholder(false);
   }

   /**
    * Moves the caret to the next placeholder, or to the previous one when backward is true,
    * passing through the end or start of the document before wrapping around. The cursor box must
    * have a parent, since its grandparent is read.
    */
   public void movePlaceholder(boolean backward) {
      // A stale list is rebuilt from the root, keeping the current placeholder if the index was
      // valid; otherwise the index starts before the first placeholder when moving forward, or
      // past the last when moving backward.
      if (!placeholdersValid) {
         MathTemplates current = null;
         if (placeholderIndex > -1 
             && placeholderIndex < placeholders.size()) {
            current = currentPlaceholder();
         }
         placeholders.removeAllElements();
         collectPlaceholders(root);
         if (current != null) {
            setCurrentPlaceholder(current);
         } else if (backward) {
            setPlaceholderIndex(placeholders.size());
         } else {
            setPlaceholderIndex(-1);
         }
         // Set only after the rescan, because each addPlaceholder during the rescan clears the
         // flag.
         placeholdersValid = true;
      }
      int size = placeholders.size();
      // With no placeholders, the caret goes to the document's start or end.
      if (size == 0) {
         if (backward) {
            cursor.moveToStart();
         } else {
            cursor.moveToFinish();
         }
         return;
      }
      MathBox box = cursor.getBox();
      MathBox parentBox = box.getParent();
      MathBox gp = parentBox.getParent();
      int offset = -1;
      if (!backward) {
         // When the caret is not on a placeholder, the index is derived again from the caret's
         // position before stepping. Under a FracBox, RootLayout, SubSupLayout or UnderoverBox
         // grandparent, the step starts from that grandparent's first placeholder; otherwise it
         // starts from the last placeholder at or before the caret.
         if (!(box instanceof MathTemplates)) {
            if ((gp instanceof FracBox)
                || (gp instanceof RootLayout)
                || (gp instanceof SubSupLayout)
                || (gp instanceof UnderoverBox)) {
                offset = indexOfFirst(box.getParent().getParent());
            }
            // When the cursor reports isAtEnd or isAtStart, the forward step begins from -1 and so
            // lands on placeholder 0.
            if (cursor.isAtEnd() || cursor.isAtStart()) {
               placeholderIndex = -1;
            } else {
               if (offset > -1) {
                  placeholderIndex = offset - 1;
               } else {
                  placeholderIndex = indexNear(box);
               }
            }
         }
         // Past the last placeholder, the caret goes to the end and the index resets: with 3
         // placeholders and index 2, the caret goes to the finish and the next forward step
         // reaches 0.
         if (placeholderIndex >= size - 1) {
            cursor.moveToFinish();
            placeholderIndex = -1;
            return;
         }
         ++placeholderIndex;
      } else {
         // The backward case mirrors the forward one: the step starts one after the grandparent's
         // last placeholder, or one after the nearest preceding placeholder, so the decrement
         // lands on it.
         if (!(box instanceof MathTemplates)) {
            if ((gp instanceof FracBox)
                || (gp instanceof RootLayout)
                || (gp instanceof SubSupLayout)
                || (gp instanceof UnderoverBox)) {
               offset = lastIndexIn(box.getParent().getParent());
            } 
            if (cursor.isAtEnd() || cursor.isAtStart()) {
               placeholderIndex = size;
            } else {
               if (offset > -1) {
                  placeholderIndex = offset + 1;
               } else {
                  placeholderIndex = indexNear(box) + 1;
               }
            }
         }
         // Before the first placeholder, the caret goes to the start and the index is set to size,
         // so the next backward step lands on the last one.
         if (placeholderIndex <= 0) {
            cursor.moveToStart();
            placeholderIndex = size;
            return;
         }
         --placeholderIndex;
      }
      // Uses the same placement rule as selectPreviousPlaceholder.
      cursor.setBox((MathBox)placeholders.elementAt(placeholderIndex));
      cursor.tunnelLeft();
      if (cursor.getBox() instanceof MathTemplates) {
         cursor.setAtBegin(true);
      }
   }

   /**
    * Returns null when the index lies outside 0..size-1.
    */
   public MathTemplates currentPlaceholder() {
      if (placeholderIndex < 0) {
         return null;
      }
      if (placeholderIndex >= placeholders.size()) {
         return null;
      }
      return (MathTemplates)placeholders.elementAt(placeholderIndex);
   }

   /**
    * A placeholder that is not in the list sets the index to -1.
    */
   public void setCurrentPlaceholder(MathTemplates placeholder) {
      placeholderIndex = placeholders.indexOf(placeholder);
   }

   public int getPlaceholderIndex() {
      return placeholderIndex;
   }

   public void setPlaceholderIndex(int value) {
      placeholderIndex = value;
   }

   /**
    * Selecting the placeholder before removing it leaves the index on its successor: removing B
    * from [A, B, C] leaves index 1, which names C, and removing the last one leaves the index
    * equal to the new size.
    */
   public void removePlaceholder(MathTemplates placeholder) {
      setCurrentPlaceholder(placeholder);
      placeholders.removeElement(placeholder);
   }

   /**
    * Fills the shortfall between the parent's child count and its minimum from minChildren by
    * inserting placeholders at src's index. Returns the last placeholder created, or null when
    * nothing was missing.
    */
   public MathTemplates addPlaceholders(MathBox src) {
      int needed;
      MathTemplates result = null;
      MathBox parent = src.getParent();
      String type = parent.getTypeName();
      needed = ((Integer)minChildren.get(type)).intValue();
      // The test holds for an MAction whose own attribute 46 is "toggle", or for any parent whose
      // own attribute 46 is "statusline" and which has no own attribute 70.
      if ("VelbeLix.schema.MAction".equals(type) &&
          "toggle".equals(parent.getOwnAttribute((short) 46))
          || "statusline".equals(parent.getOwnAttribute((short) 46))
            && (parent.getOwnAttribute((short) 70) == null)) {
           needed = 2;
      }
      // Example: an MFrac with one child needs 2, so one placeholder is added.
      int size = needed - parent.getChildCount();
      if ("VelbeLix.schema.MMultiscripts".equals(type)) {
         size = 1;
      }
      if (size > 0) {
         // Structural types get one Row per missing child, each holding a MathTemplates, inserted
         // at src.childIndex + i.
         if ("VelbeLix.schema.Box".equals(type)
             || "VelbeLix.schema.MFrac".equals(type)
             || "VelbeLix.schema.MSqrt".equals(type)
             || "VelbeLix.schema.MRoot".equals(type)
             || "VelbeLix.schema.MSub".equals(type)
             || "VelbeLix.schema.MSup".equals(type)
             || "VelbeLix.schema.MSubsup".equals(type)
             || "VelbeLix.schema.MMultiscripts".equals(type)
             || "VelbeLix.schema.MUnder".equals(type)
             || "VelbeLix.schema.MOver".equals(type)
             || "VelbeLix.schema.MUnderover".equals(type)
             || "VelbeLix.schema.MAction".equals(type)) {
            for (int i = 0; i < size; i++) {
               MathBox row = new Row(parent);
               parent.insertChild(row, src.childIndex + i);
               result = new MathTemplates(row);
               row.addChild(result);
               addPlaceholder(result);
            }
         } else {
            // Other types get a single bare MathTemplates at src's index, whatever the shortfall.
            result = new MathTemplates(parent);
            parent.insertChild(result, src.childIndex);
            addPlaceholder(result);
         }
      }
      return result;
   }

   public int getPlaceholderCount() {
      return placeholders.size();
   }

   /**
    * Each add also makes the new placeholder current and marks the list stale for movePlaceholder.
    */
   public void addPlaceholder(MathTemplates placeholder) {
      placeholders.addElement(placeholder);
      setCurrentPlaceholder(placeholder);
      placeholdersValid = false;
   }

   /**
    * placeholderIndex is left unchanged.
    */
   public void clearPlaceholders() {
      placeholders.removeAllElements();
   }

   /**
    * Removes from the list every placeholder found in box's subtree, or all of them when box is
    * the root; the index is not adjusted.
    */
   public void removePlaceholdersIn(MathBox box) {
      if (box == root) {
         placeholders.removeAllElements();
      } else if (box instanceof MathTemplates) {
         placeholders.removeElement(box);
      } else {
         MathBox tmp;
         int num = box.getChildCount();
         for (int i = 0; i < num; i++) {
            tmp = box.childAt(i);
            if (tmp instanceof MathTemplates) {
               placeholders.removeElement(tmp);
            }
            removePlaceholdersIn(tmp);
         }
      }
   }

   /**
    * Appends the placeholders under box to the current list and then puts the caret on the first
    * of them in visit order. Synchronized on the editor.
    */
   public synchronized void rebuildPlaceholders(MathBox box) {
      firstPlaceholder = null;
      collectPlaceholders(box);
      if (firstPlaceholder != null) {
         setCurrentPlaceholder(firstPlaceholder);
         selectPreviousPlaceholder();
      }
   }

   /**
    * Visits children before their parent, so a placeholder is listed after any placeholders nested
    * inside it. For MultiscriptsLayout, the children from the prescript index onward come first:
    * with 5 children and index 3, the order is 3, 4, 0, 1, 2. Each find goes through
    * addPlaceholder, leaving the index on the last one.
    */
   private void collectPlaceholders(MathBox box) {
      int index;
      int width;
      if ((box instanceof MultiscriptsLayout)) {
         index = ((MultiscriptsLayout)box).getPrescriptIndex();
         width = box.getChildCount();
         for (int i = index; i < width; i++) {
            collectPlaceholders(box.childAt(i));
         }
         for (int i = 0; i < index; i++) {
            collectPlaceholders(box.childAt(i));
         }
      } else {
         width = box.getChildCount();
         for (int i = 0; i < width; i++) {
            collectPlaceholders(box.childAt(i));
         }
      }
      if (box instanceof MathTemplates) {
         addPlaceholder((MathTemplates)box);
         if (firstPlaceholder == null) {
            firstPlaceholder = (MathTemplates)box;
         }
      }
   }

   /**
    * Finds the list index of the first placeholder in mb's subtree, searching children left to
    * right before mb itself; returns -1 if none is listed.
    */
   private int indexOfFirst(MathBox mb) {
      int index = -1;
      MathBox node;
      int size = mb.getChildCount();
      for (int i = 0; i < size; i++) {
         node = mb.childAt(i);
         index = indexOfFirst(node);
         if (index > -1) {
            return index;
         }
      }
      if (mb instanceof MathTemplates) {
         return placeholders.indexOf(mb);
      }
      return index;
   }

   /**
    * Mirrors indexOfFirst, scanning children right to left to find the last listed placeholder.
    */
   private int lastIndexIn(MathBox box) {
      int index = -1;
      MathBox node;
      for (int i = box.getChildCount() - 1; i >= 0; i--) {
         node = box.childAt(i);
         index = lastIndexIn(node);
         if (index > -1) {
            return index;
         }
      }
      if (box instanceof MathTemplates) {
         return placeholders.indexOf(box);
      }
      return index;
   }

   /**
    * Returns the last placeholder inside box if there is one. Otherwise it climbs toward the
    * root's first child, checking the last placeholder inside each earlier sibling at every level,
    * and returns -1 when no placeholder precedes the caret.
    */
   private int indexNear(MathBox box) {
      int index = lastIndexIn(box);
      if (index > -1) {
         return index;
      }
      MathBox node = box;
      while (node != root.childAt(0)) {
         for (int i = node.childIndex - 1; i >= 0; i--) {
            index = lastIndexIn(node.getParent().childAt(i));
            if (index > -1) {
               return index;
            }
         }
         node = node.getParent();
      }
      return -1;
   }

   /**
    * Pushes a snapshot into slot 0, shifting the two older ones down and dropping the oldest. The
    * root is copied, and the cursor box, drag anchors and placeholders are stored as the nodes
    * findMatchingNode returns for them in that copy, so that popUndo can hand the copy out as the
    * live tree.
    */
   public void pushUndo() {
      // Running i from 1 down to 0 moves slot 1 into slot 2 before slot 0 overwrites slot 1.
      for (int i = 1; i >= 0; i--) {
         undoRoots[i + 1]          = undoRoots[i];
         undoCursorNodes[i + 1]    = undoCursorNodes[i];
         undoCursorFlag[i + 1]     = undoCursorFlag[i];
         undoEditMode[i + 1]       = undoEditMode[i];
         undoPendingInsert[i + 1]  = undoPendingInsert[i];
         undoRaw[i + 1]            = undoRaw[i];
         undoCursorEnd[i + 1]      = undoCursorEnd[i];
         undoCursorPos[i + 1]      = undoCursorPos[i];
         undoAnchorA[i + 1]        = undoAnchorA[i];
         undoAnchorB[i + 1]        = undoAnchorB[i];
         undoPlaceholders[i + 1]   = undoPlaceholders[i];
         undoPlaceholderIndex[i + 1] = undoPlaceholderIndex[i];
      }
      undoRoots[0] = root.copy();
      undoCursorNodes[0] = AtomUtil.findMatchingNode(root, undoRoots[0], cursor.getBox());
      // undoCursorFlag holds dirty, undoRaw holds hitFound and undoCursorEnd holds isAtBegin;
      // popUndo restores them in the same pairs.
      undoCursorFlag[0]  = dirty;
      undoEditMode[0] = editMode;
      undoPendingInsert[0] = pendingInsert;
      undoRaw[0] = hitFound;
      undoCursorEnd[0] = cursor.isAtBegin();
      undoCursorPos[0] = cursor.getInBox();
      if (firstNode != null) {
         undoAnchorA[0] = AtomUtil.findMatchingNode(root, undoRoots[0], firstNode);
      }
      if (lastNode != null) {
         undoAnchorB[0] = AtomUtil.findMatchingNode(root, undoRoots[0], lastNode);
      }
      undoPlaceholders[0] = new Vector();
      MathBox item;
      for (int i = 0; i < placeholders.size(); i++) {
         item = AtomUtil.findMatchingNode(root, undoRoots[0],
                             (MathBox)placeholders.elementAt(i));
         // Placeholders with no match in the copy are left out of the snapshot, while the index is
         // saved unchanged.
         if (item != null) {
            undoPlaceholders[0].addElement(item);
         }
      }
      undoPlaceholderIndex[0] = placeholderIndex;
      // onEnter is called on every push.
      undoManager.onEnter();
      hasUndo = true;
   }

   /**
    * Drops all snapshots by allocating fresh arrays; undoManager is not notified.
    */
   public void clearUndo() {
      undoRoots          = new MathBox[3];
      undoCursorNodes     = new MathBox[3];
      undoAnchorA        = new MathBox[3];
      undoAnchorB        = new MathBox[3];
      undoCursorFlag     = new boolean[3];
      undoEditMode       = new int[3];
      undoPlaceholders     = new Vector[3];
      undoPendingInsert  = new boolean[3];
      undoPlaceholderIndex  = new int[3];
      undoCursorEnd      = new boolean[3];
      undoCursorPos      = new int[3];
      undoRaw            = new boolean[3];
      hasUndo            = false;
   }

   /**
    * Restores slot 0 and shifts the remaining snapshots up. The stored copy itself becomes the
    * live root, so each snapshot is used once; the old cursor is disposed and a new one is built
    * on the stored node.
    */
   public void popUndo() {
      if (!hasUndo) {
         return;
      }
      root = undoRoots[0];
      cursor.dispose();
      cursor = new EquationCursor(undoCursorNodes[0]);
      hitFound = undoRaw[0];
      firstNode = undoAnchorA[0];
      lastNode = undoAnchorB[0];
      // setCursor also points lastCursor at the new cursor, which the focus handlers and
      // paintOverlay use.
      cursor.setAttributes(this);
      setCursor(cursor);
      cursor.setAtBegin(undoCursorEnd[0]);
      cursor.setInBox(undoCursorPos[0]);
      dirty           = undoCursorFlag[0];
      editMode      = undoEditMode[0];
      placeholders = undoPlaceholders[0];
      placeholderIndex = undoPlaceholderIndex[0];
      pendingInsert = undoPendingInsert[0];
      cursor.enableColorCoding();
      undoManager.onReset();
      for (int i = 0; i < 2; i++) {
         undoRoots[i]          = undoRoots[i + 1];
         undoCursorNodes[i]    = undoCursorNodes[i + 1];
         undoCursorFlag[i]     = undoCursorFlag[i + 1];
         undoEditMode[i]       = undoEditMode[i + 1];
         undoPendingInsert[i]  = undoPendingInsert[i + 1];
         undoRaw[i]            = undoRaw[i + 1];
         undoCursorEnd[i]      = undoCursorEnd[i + 1];
         undoCursorPos[i]      = undoCursorPos[i + 1];
         undoAnchorA[i]        = undoAnchorA[i + 1];
         undoAnchorB[i]        = undoAnchorB[i + 1];
         undoPlaceholders[i]     = undoPlaceholders[i + 1];
         undoPlaceholderIndex[i]  = undoPlaceholderIndex[i + 1];
      }
      undoRoots[2]          = null;
      undoCursorNodes[2]    = null;
      undoAnchorA[2]        = null;
      undoAnchorB[2]        = null;
      undoPlaceholders[2]     = null;
      // Once slot 0 holds no root, hasUndo turns false and onExit is called.
      if (undoRoots[0] == null) {
         hasUndo = false;
         undoManager.onExit();
      }
   }

   public boolean isPendingInsert() {
      return pendingInsert;
   }

   public void setPendingInsert(boolean mode) {
      pendingInsert = mode;
   }

   public EquationCursor getEquationCursor() {
      return cursor;
   }

   /**
    * Keeps cursor and lastCursor on the same object.
    */
   public void setCursor(EquationCursor value) {
      lastCursor = cursor = value;
   }

   public int getEditMode() {
      return editMode;
   }

   /**
    * Expects MODE_INSERT or MODE_REPLACE.
    */
   public void setEditMode(int value) {
      editMode = value;
   }

   public boolean isAutoItalics() {
      return autoItalics;
   }

   public void setAutoItalics(boolean value) {
      autoItalics = value;
   }

   public void setUndoManager(MenuState manager) {
      undoManager = manager;
   }

   /**
    * A non-null menu is stored and, when it is a PopupMenu, added to this component; null removes
    * the stored menu from the component and clears the reference.
    */
   public void setPopupMenu(ContextMenu menu) {
      if (menu != null) {
         popupMenu = menu;
         if (popupMenu instanceof PopupMenu) {
            add((PopupMenu)popupMenu);
         }
      } else if (popupMenu != null) {
         if (popupMenu instanceof PopupMenu) {
            remove((PopupMenu)popupMenu);
         }
         popupMenu = null;
      }
   }

   /**
    * The caret is drawn only while hitFound is false; the drag handler resets that flag before
    * each marking pass.
    */
   public void paintOverlay(Graphics g) {
      if (!hitFound && lastCursor != null) {
         lastCursor.paint(g);
      }
   }

   /**
    * Disposes cursor and lastCursor, empties and drops the placeholder list and the undo
    * placeholder lists in slots 0 and 1, and then lets MathDocument release the rest.
    */
   public void release() {
      if (cursor != null) {
         cursor.dispose();
         cursor = null;
      }
      if (placeholders != null) {
         if (!placeholders.isEmpty()) {
            placeholders.removeAllElements();
         }
         placeholders = null;
      }
      for (int i = 0; i < 2; i++) {
         if (undoPlaceholders[i] != null) {
            if (!undoPlaceholders[i].isEmpty()) {
               undoPlaceholders[i].removeAllElements();
            }
            undoPlaceholders[i] = null;
         }
      }
      if (lastCursor != null) {
         lastCursor.dispose();
         lastCursor = null;
      }
      super.release();
   }

   /**
    * Feeds AWT 1.0 events to the same listener objects, which is how they receive input when the
    * constructor did not register them. The 1.0 ids reused for focus, press, drag and move events
    * have the same values as the matching listener event ids. Returns true for the handled kinds
    * and false otherwise.
    */
   public boolean handleEvent(Event ev) {
      if (ev.id == Event.LOST_FOCUS) {
         FocusEvent e = new FocusEvent(this, Event.LOST_FOCUS);
         focusListener.focusLost(e);
         return true;
      } else if (ev.id == Event.GOT_FOCUS) {
         FocusEvent e = new FocusEvent(this, Event.GOT_FOCUS);
         focusListener.focusGained(e);
         return true;
      } else if (ev.id == Event.MOUSE_DOWN) {
         MouseEvent e = new MouseEvent(this, Event.MOUSE_DOWN, ev.when,
             ev.modifiers, ev.x, ev.y, ev.clickCount, false);
         mouseListener.mousePressed(e);
         return true;
      } else if (ev.id == Event.MOUSE_UP) {
         // A mouse-up becomes a click with count 1, so every release runs the popup or highlighter
         // code.
         MouseEvent e = new MouseEvent(this, MouseEvent.MOUSE_CLICKED, ev.when,
             ev.modifiers, ev.x, ev.y, 1, false);
         mouseListener.mouseClicked(e);
         return true;
      } else if (ev.id == Event.MOUSE_DRAG) {
         MouseEvent e = new MouseEvent(this, Event.MOUSE_DRAG, ev.when,
             ev.modifiers, ev.x, ev.y, 0, false);
         mouseMotionListener.mouseDragged(e);
         return true;
      } else if (ev.id == Event.MOUSE_MOVE) {
         MouseEvent e = new MouseEvent(this, Event.MOUSE_MOVE, ev.when,
             ev.modifiers, ev.x, ev.y, 0, false);
         mouseMotionListener.mouseMoved(e);
         return true;
      } else if (ev.id == Event.KEY_PRESS || ev.id == Event.KEY_ACTION) {
         // KEY_PRESS and KEY_ACTION both go through keyPressed; a KEY_PRESS with a defined
         // character also gets a typed event, which keyTyped forwards only for plain characters.
         KeyEvent en = toKeyEvent(ev);
         keyListener.keyPressed(en);
         if (ev.id == Event.KEY_PRESS && en.getKeyChar() != KeyEvent.CHAR_UNDEFINED) {
            keyListener.keyTyped(new KeyEvent(this, KeyEvent.KEY_TYPED, ev.when,
                en.getModifiers(), KeyEvent.VK_UNDEFINED, en.getKeyChar()));
         }
         return true;
      }
      return false;
   }

   // translates an AWT 1.0 key event into a KEY_PRESSED event with a virtual key code
   private KeyEvent toKeyEvent(Event e) {
      int code = e.key;
      char c = (char)code;
      int mod = 0;

      // Each AWT 1.0 modifier bit is mapped to its KeyEvent mask.
      if ((e.modifiers & Event.SHIFT_MASK) != 0) {
         mod |= KeyEvent.SHIFT_MASK;
      }
      if ((e.modifiers & Event.ALT_MASK) != 0) {
         mod |= KeyEvent.ALT_MASK;
      }
      if ((e.modifiers & Event.CTRL_MASK) != 0) {
         mod |= KeyEvent.CTRL_MASK;
      }
      if ((e.modifiers & Event.META_MASK) != 0) {
         mod |= KeyEvent.META_MASK;
      }

      // Lower-case a to z (97..122) become 65..90, the VK_A..VK_Z codes, while c keeps the typed
      // letter. With Ctrl held, control characters 1..26 move up by 64: Ctrl+C arrives as 3 and
      // becomes 67, which is VK_C, with no character.
      if (code >= 97 && code <= 122) {
         code -= 32;
      } else if (code >= 1 && code <= 26
                && e.controlDown()) {
         code += 64;
         c = KeyEvent.CHAR_UNDEFINED;
      }
      // Arrow, lock and paging keys get their VK codes and no character, so handleEvent derives no
      // typed event for them.
      switch (code) {
         case Event.DOWN: code = KeyEvent.VK_DOWN; c = KeyEvent.CHAR_UNDEFINED; break;
         case Event.UP: code = KeyEvent.VK_UP; c = KeyEvent.CHAR_UNDEFINED; break;
         case Event.LEFT: code = KeyEvent.VK_LEFT; c = KeyEvent.CHAR_UNDEFINED; break;
         case Event.RIGHT: code = KeyEvent.VK_RIGHT; c = KeyEvent.CHAR_UNDEFINED; break;

         case Event.F1: code = KeyEvent.VK_F1; c = KeyEvent.CHAR_UNDEFINED; break;
         case Event.F2: code = KeyEvent.VK_F2; c = KeyEvent.CHAR_UNDEFINED; break;
         case Event.F3: code = KeyEvent.VK_F3; c = KeyEvent.CHAR_UNDEFINED; break;
         case Event.F4: code = KeyEvent.VK_F4; c = KeyEvent.CHAR_UNDEFINED; break;
         case Event.F5: code = KeyEvent.VK_F5; c = KeyEvent.CHAR_UNDEFINED; break;
         case Event.F6: code = KeyEvent.VK_F6; break;
         case Event.F7: code = KeyEvent.VK_F7; c = KeyEvent.CHAR_UNDEFINED; break;
         case Event.F8: code = KeyEvent.VK_F8; c = KeyEvent.CHAR_UNDEFINED; break;
         case Event.F9: code = KeyEvent.VK_F9; c = KeyEvent.CHAR_UNDEFINED; break;
         case Event.F10: code = KeyEvent.VK_F10; c = KeyEvent.CHAR_UNDEFINED; break;
         case Event.F11: code = KeyEvent.VK_F11; c = KeyEvent.CHAR_UNDEFINED; break;
         case Event.F12: code = KeyEvent.VK_F12; c = KeyEvent.CHAR_UNDEFINED; break;

         case Event.INSERT: code = KeyEvent.VK_INSERT; c = KeyEvent.CHAR_UNDEFINED; break;
         case Event.PAUSE: code = KeyEvent.VK_PAUSE; c = KeyEvent.CHAR_UNDEFINED; break;
         case Event.CAPS_LOCK: code = KeyEvent.VK_CAPS_LOCK; c = KeyEvent.CHAR_UNDEFINED; break;
         case Event.NUM_LOCK: code = KeyEvent.VK_NUM_LOCK; c = KeyEvent.CHAR_UNDEFINED; break;
         case Event.SCROLL_LOCK: code = KeyEvent.VK_SCROLL_LOCK; c = KeyEvent.CHAR_UNDEFINED; break;
         case Event.PRINT_SCREEN: code = KeyEvent.VK_PRINTSCREEN; c = KeyEvent.CHAR_UNDEFINED; break;

         // Shifted punctuation keeps its character but takes the key code of the unshifted key it
         // shares, so '!' becomes VK_1.
         case 33: code = KeyEvent.VK_1; break; // !
         case 64: code = KeyEvent.VK_2; break; // @
         case 35: code = KeyEvent.VK_3; break; // #
         case 36: code = KeyEvent.VK_4; break; // $
         case 37: code = KeyEvent.VK_5; break; // %
         case 94: code = KeyEvent.VK_6; break; // ^
         // With Ctrl held, 30 and 31 are taken as Ctrl+6 and Ctrl+minus.
         case 30: if (e.controlDown()) { code = KeyEvent.VK_6; c = KeyEvent.CHAR_UNDEFINED; } break;
         case 38: code = KeyEvent.VK_7; break; // &
         case 42: code = KeyEvent.VK_8; break; // *
         case 40: code = KeyEvent.VK_9; break; // (
         case 41: code = KeyEvent.VK_0; break; // )

         case 95: code = KeyEvent.VK_MINUS; break; // _
         case 31: if (e.controlDown()) { code = KeyEvent.VK_MINUS; c = KeyEvent.CHAR_UNDEFINED; } break;
         case 43: code = KeyEvent.VK_EQUALS; break; // +

         case 123: code = KeyEvent.VK_OPEN_BRACKET; break; // {
         case 125: code = KeyEvent.VK_CLOSE_BRACKET; break; // }
         case 124: code = KeyEvent.VK_BACK_SLASH; break; // |

         case 58: code = KeyEvent.VK_SEMICOLON; break; // :
         case 39: code = KeyEvent.VK_QUOTE; break; // '
         case 34: code = KeyEvent.VK_QUOTE; break; // "

         case 60: code = KeyEvent.VK_COMMA; break; // <
         case 62: code = KeyEvent.VK_PERIOD; break; // >
         case 63: code = KeyEvent.VK_SLASH; break; // ?

         case 96: code = KeyEvent.VK_BACK_QUOTE; break; // `
         case 126: code = KeyEvent.VK_BACK_QUOTE; break; // ~

         case Event.HOME: code = KeyEvent.VK_HOME; c = KeyEvent.CHAR_UNDEFINED; break;
         case Event.END: code = KeyEvent.VK_END; c = KeyEvent.CHAR_UNDEFINED; break;
         case Event.PGDN: code = KeyEvent.VK_PAGE_DOWN; c = KeyEvent.CHAR_UNDEFINED; break;
         case Event.PGUP: code = KeyEvent.VK_PAGE_UP; c = KeyEvent.CHAR_UNDEFINED; break;

         // Codes not listed pass through unchanged; without Ctrl, 8, 9, 10, 27 and 127 already
         // equal VK_BACK_SPACE, VK_TAB, VK_ENTER, VK_ESCAPE and VK_DELETE.
         default: break;
      }
      // The event is always built as KEY_PRESSED; handleEvent derives a typed event from it for
      // character keys.
      return new KeyEvent(this, KeyEvent.KEY_PRESSED, e.when, mod, code, c);
   }

}
