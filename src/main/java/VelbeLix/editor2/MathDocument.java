/*
 * Lays out and paints a tree of MathML boxes into an offscreen image on an AWT canvas. It also
 * turns a selection rectangle into selection flags on the boxes, maps mouse points back into the
 * layout across wrapped lines, and writes the tree out as MathML text in several forms. Callers
 * install a tree with attachRoot. They set font size and colours, which go into the root's
 * inherited attributes, and then call renderEquation, which lays out, sizes the image, paints the
 * root and repaints once more at the wrapped size. The lineBreaks list is emptied before each
 * paint of the root, and the size, hit-testing and painting code all read it afterwards. The class
 * also acts as a DOM document whose only element is the root, which the append and replace methods
 * swap for an imported copy.
 */
package VelbeLix.editor2;

import VelbeLix.SystemInfo;
import VelbeLix.color.AtomUtil;
import VelbeLix.color.MathWriter;
import VelbeLix.mathml2.CompileException;
import VelbeLix.mathml2.Emitter;
import VelbeLix.mathml2.MathmlNameTable;
import VelbeLix.dom.AttributeNode;
import VelbeLix.dom.NodeList;
import VelbeLix.editor.EquationCursor;
import VelbeLix.editor.MathMLComponent;
import VelbeLix.editor.MathTemplates;
import VelbeLix.glyph.FontCache;
import VelbeLix.render.Highlight;
import VelbeLix.render.MouseHandler;
import VelbeLix.render.RepaintThread;
import VelbeLix.layout2.ActionLayout;
import VelbeLix.layout2.ActionNode;
import VelbeLix.layout2.ArgumentNode;
import VelbeLix.layout2.BoundedNode;
import VelbeLix.layout2.ContentBox;
import VelbeLix.layout2.Enclose;
import VelbeLix.layout2.ErrorLayout;
import VelbeLix.layout2.FencedNode;
import VelbeLix.layout2.FracBox;
import VelbeLix.layout2.IdentifierNode;
import VelbeLix.layout2.LabeledTrLayout;
import VelbeLix.layout2.LeafNode;
import VelbeLix.layout2.MathBox;
import VelbeLix.layout2.MathNormalizer;
import VelbeLix.layout2.MathOperator;
import VelbeLix.layout2.MultiscriptsLayout;
import VelbeLix.layout2.NumberNode;
import VelbeLix.layout2.OperatorBox;
import VelbeLix.layout2.OverLayout;
import VelbeLix.layout2.PaddedNode;
import VelbeLix.layout2.Phantom;
import VelbeLix.layout2.RootLayout;
import VelbeLix.layout2.Row;
import VelbeLix.layout2.ScriptsLayout;
import VelbeLix.layout2.SqrtNode;
import VelbeLix.layout2.Sub;
import VelbeLix.layout2.SubSupLayout;
import VelbeLix.layout2.SupBox;
import VelbeLix.layout2.TableCell;
import VelbeLix.layout2.TableRow;
import VelbeLix.layout2.TextNode;
import VelbeLix.layout2.UnderoverBox;
import VelbeLix.operators.AttributeTable;
import VelbeLix.operators.ColorParser;
import VelbeLix.operators.XmlException;

import a.a.a.b_2;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ScrollPane;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.util.Enumeration;
import java.util.Vector;

import netscape.security.PrivilegeManager;

/**
 * Subclasses can override refresh, paintOverlay and onLoad. When the instance is a MathEditor, the
 * root-replacing DOM methods also rebuild its row structure, cursor and placeholders.
 */
public class MathDocument
  extends Canvas
  implements a.a.a.DomDocument, AttributeTable, ClipboardOwner
{
  /**
   * Set by setEditor, which casts the editor itself, or directly by setApplet.
   */
  public Applet   applet;
  public MathMLComponent editor;
  /**
   * Holds the text of the last DomException thrown by the append or replace methods. It is written
   * only there.
   */
  private String errorMessage;

  /**
   * Tree being drawn. attachRoot links it to context in both directions, and most methods
   * dereference it without a null check.
   */
  public MathBox root;
  /**
   * Per-document content box. It is replaced on every attachRoot call and whenever editing is
   * switched on.
   */
  public ContentBox   context;
  protected boolean editing = false;
  /**
   * Three pixel sizes filled by FontCache.computeSizes. Index 0 is the base size that getFontSize
   * returns and renderToImage saves.
   */
  protected int[] fontSizes = new int[3];

  /**
   * Supplies the component used for createImage, font metrics and the image observer. Most
   * rendering methods therefore need it set first.
   */
  public HostContext host;

  /**
   * Created lazily. ActionLayout nodes are registered with it by collectHighlights, and
   * resetHighlights clears it or creates it.
   */
  public MouseHandler highlighter;

  /**
   * Repaint thread for overlays added through addOverlay. paint starts it once it has entries, and
   * resetHighlights and clearCaret shut it down and drop it.
   */
  public RepaintThread caret;
  /**
   * Last rendered equation. allocateImage and allocateWrappedImage replace it only when the
   * required size differs from its current size.
   */
  protected Image offscreenImage = null;
  protected Graphics offscreenGraphics = null;

  /**
   * True only during the render inside renderToImage. While set, the alignment offset is painted
   * into the image, the ScrollPane relayout is skipped, and getRequiredHeight leaves out originY.
   */
  public boolean measuring = false;

  public boolean dirty = false;

  /**
   * Stored by setEditable; no method shown here reads it.
   */
  public boolean editable = false;
  /**
   * Serialization writes '&' as "&amp;" when set.
   */
  public boolean doubleEscape = false;

  /**
   * Together with ArgumentNode.bDirect, makes pointToPosition treat the layout as stacked wrapped
   * lines when lineBreaks is non-empty.
   */
  public boolean lineWrap = false;
  public boolean highlighted = false;
  /**
   * "center" or "middle" centres the image and "right" right-aligns it. Any other value places it
   * at offsetX.
   */
  public String horizontalAlign = "left";
  /**
   * One of baseline, edit, center, middle, top, bottom, or a number of pixels as text.
   * computeOrigin turns a value it cannot parse as a number into 0.
   */
  public String verticalAlign = "baseline";
  /**
   * Horizontal origin for left alignment. getPreferredSize also adds it on both sides of the width
   * when the size is not fixed.
   */
  public int offsetX = 0;

  /**
   * Pixels on each side of the equation. paint draws the image at origin plus padding, and the
   * required sizes add twice this value.
   */
  public int padding = 0;

  /**
   * When set, allocateImage sizes the image and the canvas from fixedWidth and fixedHeight instead
   * of the tree. allocateWrappedImage then skips the second paint.
   */
  public boolean fixedSize = false;

  public int fixedWidth = 0;
  public int fixedHeight = 0;
  public boolean borderVisible = false;
  /**
   * Set by setFontSize to 1.3 em. It is added to the width of each line that follows a positive
   * break value.
   */
  public int lineSpacing = 0;
  /**
   * Zeroed before every paint of the root. pointToPosition subtracts them from clicks on an
   * unwrapped equation.
   */
  public int horizontalShift = 0;
  public int verticalShift = 0;
  /**
   * Integer break positions along the unwrapped root width. The absolute value gives the position,
   * and a positive value also means the next line is indented by lineSpacing. getRequiredWidth and
   * pointToPosition both rely on this convention.
   */
  public Vector lineBreaks = new Vector();
  /**
   * Set when markVisibleNodes leaves a box selected in the branch for boxes that overlap the clip
   * rectangle.
   */
  public boolean hitFound = false;
  /**
   * Set whenever markVisibleNodes changes a selection flag. setClipRegion and resetClipRegion
   * clear it before each pass so callers can tell whether a repaint is needed.
   */
  public boolean changed = false;
  /**
   * Leftmost and rightmost selected boxes found by the last pass, compared by lastX and by lastX
   * plus width.
   */
  public MathBox firstNode = null;
  public MathBox lastNode = null;
  public int lastLeft = 0;
  public int lastTop = 0;
  public int lastRight = 0;
  public int lastBottom = 0;
  /**
   * Top-left of the image inside the canvas, before padding. computeOrigin sets it on each paint,
   * and pointToPosition subtracts it.
   */
  public int originX = 0;
  public int originY = 0;
  /**
   * Selection rectangle in layout coordinates, tested by markVisibleNodes against each box's last
   * painted bounds.
   */
  public int clipLeft = 0;
  public int clipRight = 0;
  public int clipTop = 0;
  public int clipBottom = 0;
  /**
   * System clipboard, fetched lazily by ensureClipboard. lostOwnership drops it so the next
   * ensureClipboard call fetches it again.
   */
  public Clipboard clipboard;

  /**
   * Values returned by detectPlatform. The switch in ensureClipboard uses the literals 1 and 2 for
   * the last two.
   */
  public static final int PLATFORM_OTHER = 0;
  public static final int PLATFORM_NETSCAPE = 1;
  public static final int PLATFORM_MICROSOFT = 2;
  private int platform;

  public boolean pendingRepaint = false;

  public boolean ignoreEvents = false;

  // markup kinds for serializeMathML
  public static final int SOURCE_MODE = 0;
  /**
   * Any mode other than these three, SOURCE_MODE included, reaches the final branch of
   * serializeMathML. That branch writes the live tree with the sixth writeXmlImpl argument set to
   * true.
   */
  public static final int RAW_PRESENTATION_MODE = 1;
  public static final int CONTENT_MODE = 2;
  public static final int PRESENTATION_MODE = 3;

  // output forms for serializeMathML
  public static final int RAW_OUTPUT = 0;
  /**
   * RAW_OUTPUT, or any value not listed, leaves the written markup unchanged before character
   * escaping.
   */
  public static final int WIRE_ENCODED = 1;
  public static final int URI_ENCODED = 2;
  public static final int FORMATTED = 3;

  public static final int ENCODING_NONE = 0;
  public static final int ENCODING_ASCII = 1;
  public static final int ENCODING_UNICODE = 2;

  /**
   * Leaves host null. setHost must be called before rendering, font sizing or copying, since those
   * paths dereference host.
   */
  public MathDocument() {}

  /**
   * Only stores the host; the tree must still be installed with attachRoot.
   */
  public MathDocument(HostContext host) {
    this.host = host;
  }

  /**
   * Besides linking root and context, it empties lineBreaks so sizes are computed unwrapped until
   * the next paint. It also stops the caret thread and clears or creates the highlighter through
   * resetHighlights.
   */
  public void attachRoot(MathBox root, ContentBox context) {
    this.root = root;
    this.context = context;
    // Marks the new context as not self-closing, so a context reused from earlier starts from the
    // same state.
    this.context.selfClosing2 = false;
    this.root.core = this.context;
    this.context.hostNode = this.root;
  lineBreaks.removeAllElements();
  resetHighlights();
  }

  public void setHost(HostContext host) {
    this.host = host;
  }

  public HostContext getHost() {
    return host;
  }

  public void setModified(boolean modified) {
    dirty = modified;
  }

  public boolean isModified() {
    return dirty;
  }

  public void setEditable(boolean editable) {
    this.editable = editable;
  }

  public int getLineSpacing() {
    return lineSpacing;
  }

  public void setLineSpacing(int lineSpacing) {
    this.lineSpacing = lineSpacing;
  }

  /**
   * A new document on the same host over a copy of the tree, with the same font size and colours.
   */
  public MathDocument copy() {
    // The copied tree is attached to d before attachRoot so its boxes belong to the new document.
    // setFontSize recomputes d's fontSizes and lineSpacing through d's own host.
    MathDocument d = new MathDocument(host);
    MathBox r = root.copy();
    r.attachTo(d);
    d.attachRoot(r, new ContentBox(d));
    d.setFontSize(getFontSize());
    d.setForeground(getForeground());
    d.setBackground(getBackground());
    return d;
  }

  public void setNodeText(String expr) {
    // Null or empty text leaves the root untouched. Otherwise the text is stored under root
    // attribute index 3.
    if(expr == null || "".equals(expr)) return;
    root.attributes.putByIndex((short)3, expr);
  }

  /**
   * Falls back to white and stores the colour in root attribute 17, which renderEquation fills the
   * image with. The colours go into the root's inherited attributes, which every box reads.
   */
  public void initBackground() {
    Color c = this.getBackground();
    // AWT returns null here when neither this canvas nor a parent has a colour set. White is then
    // also set on the canvas so later reads agree with what is painted.
    if(c==null) {
      c = Color.white;
      this.setBackground(c);
    }
    setBackgroundColor(c);
  }

  public void setBackgroundColor(Color c) {
    // The colour name goes into the root's inherited attributes at index 17. renderToImage saves
    // and restores that raw string around its render.
    String html = ColorParser.toColorName(c);
    root.defaultAttributes.putByIndex((short)17, html);
  }

  public void initForeground() {
    Color c = this.getForeground();
    // Same fallback as initBackground, with black as the default. The colour is stored at
    // inherited index 4.
    if(c==null) {
      c = Color.black;
      this.setForeground(c);
    }
    setForegroundColor(c);
  }

  public void setForegroundColor(Color c) {
    String html = ColorParser.toColorName(c);
    root.defaultAttributes.putByIndex((short)4, html);
  }

  public void lostOwnership(Clipboard cb, Transferable t) {
    // Forgetting the reference makes the next ensureClipboard call fetch the system clipboard
    // again.
    clipboard = null;
  }

  /**
   * Returns true only when a clipboard reference is held. Platform detection runs again every time
   * the reference is missing.
   */
  protected boolean ensureClipboard() {
    if(clipboard == null) {
      platform = detectPlatform();
      switch(platform) {
        case 1: // Netscape
          try {
            // Under the Netscape VM the privilege is requested first. A denial is only logged, and
            // fetching the clipboard is still attempted below.
            netscape.security.PrivilegeManager
                    .enablePrivilege("UniversalSystemClipboardAccess");
          }
          catch(Exception ex) {
            System.out.println("User denied access to systemClipboard.");
          }
          break;
        case 2: // Microsoft
          break;
        case 0: // other systems
      }

      try {
        // getSystemClipboard can throw a SecurityException in a restricted applet. That is caught
        // and logged, so the method returns false.
        clipboard = getToolkit().getSystemClipboard();
      }
      catch(Exception e) {
        System.out.println("couldn't get system clipboard: " + e);
      }
    }
    return clipboard != null;
  }

  /**
   * Matches lowercase substrings of SystemInfo.javaVendor, so the test is case-sensitive. The
   * result is also stored in the platform field; for example, a vendor string containing
   * "microsoft" gives 2.
   */
  private int detectPlatform() {
    if(SystemInfo.javaVendor.indexOf("netscape") != -1) {
      platform = PLATFORM_NETSCAPE;
    }
    else
    if(SystemInfo.javaVendor.indexOf("microsoft") != -1) {
      platform = PLATFORM_MICROSOFT;
    }
    else  {
      platform = PLATFORM_OTHER;
    }
    return platform;
  }

  /**
   * Recursively updates selection flags so that boxes overlapping the clip rectangle end up
   * selected. A box overlapping the rectangle is taken whole, unless the rectangle lies wholly
   * inside it and it has children; otherwise its children are tested and it may be promoted
   * afterwards. It must run after a paint, because bounds come from lastX and lastY.
   */
  protected void markVisibleNodes(MathBox p) {
    int w = p.getWidth();
    int h = p.getHeight();
    int top = p.lastY;
    int bottom = top + h;
    int left = p.lastX;
    int right = left + w;
    // Example: a box spanning x 10 to 40 and y 0 to 20 with children. A clip of x 15 to 25, y 5 to
    // 10 lies inside it, so the else branch descends into its children. A clip of x 0 to 100, y 0
    // to 50 covers it, so it is selected whole.
    if(right > clipLeft && left < clipRight && top < clipBottom && bottom > clipTop
    && (!(clipLeft >= left&&clipRight <= right&&clipTop >= top&&clipBottom <= bottom&&p.getChildCount() != 0))) {
      // A table row never carries a selection itself. Each of its cells is tested on its own, so
      // only the overlapping cells become selected.
      if(p instanceof TableRow) {
        for(int i = 0; i < p.getChildCount(); i++) {
          markVisibleNodes(p.getChild(i));
        }
      }
      else {
        // The flag is set only when it was clear, so changed reports real changes.
        // selectDescendants then marks the whole subtree.
        if(!p.isSelected()) {
          p.setSelected(true);
          changed = true;
          AtomUtil.selectDescendants(p);
        }
      }

      if(p.isSelected()) {
        hitFound = true;
        // Strict comparisons here, but the promotion branches below use <= and >=. On equal edges,
        // a parent promoted later replaces a child recorded earlier.
        if(firstNode == null || left < firstNode.lastX) {
          firstNode = p;
        }

        if(lastNode == null || right > lastNode.lastX + lastNode.getWidth()) {
          lastNode = p;
        }
      }
    }
    else  {
      // A box that misses the rectangle, or fully contains it, loses its own flag. Its descendants
      // are re-evaluated by the recursion that follows.
      if(p.isSelected()) {
        p.setSelected(false);
        changed = true;
      }

      // For an ActionLayout with actionType 2 that is not in edit mode, only the child returned by
      // getSelectedChild is visited. Its other children keep their flags.
      if(p instanceof ActionLayout
      && ((ActionLayout)p).actionType == 2
      && !((ActionLayout)p).isEditMode()) {
        markVisibleNodes(((ActionLayout)p).getSelectedChild());
      }
      else {
        for(int i = 0; i < p.getChildCount(); i++) {
          markVisibleNodes(p.getChild(i));
        }
      }

      // Counts selected children, or selected cells for a table, after the recursion has updated
      // them.
      int selectCount = 0;

      // Table case: rows are deselected, cells are counted across all rows, and a bounding box of
      // the selected cells is built in column and row units that include spans.
      if(p instanceof ActionNode) {
        boolean spanning = false;
        int childCount = 0;
        int spanAdjust = 0;
        // Start values that the first selected cell's indices replace. If no cell is selected they
        // stay inverted, and the area test below keeps rectArea at 0.
        int selStartX = 1000;
        int selStartY = 1000;
        int selEndX = -1;
        int selEndY = -1;

        for(int ri = 0; ri < p.getChildCount(); ri++) {
          MathBox row = p.childAt(ri);
          childCount += row.getChildCount();
          row.setSelected(false);

          for(int ci = 0; ci < row.getChildCount(); ci++) {
            TableCell tdata = (TableCell)row.childAt(ci);
            if(tdata.isSelected()) {
              selectCount++;
              if(tdata.getColumn() < selStartX) {
                selStartX = tdata.getColumn();
              }

              if(tdata.getColumn() + tdata.readColumnSpan() > selEndX) {
                selEndX = tdata.getColumn() + tdata.readColumnSpan();
              }

              if(tdata.getRow() < selStartY) {
                selStartY = tdata.getRow();
              }

              if(tdata.getRow() + tdata.readRowSpan() > selEndY) {
                selEndY = tdata.getRow() + tdata.readRowSpan();
              }

              if(tdata.readRowSpan() > 1 || tdata.readColumnSpan() > 1) {
                spanning = true;
                // A spanning cell fills rowSpan times columnSpan grid slots but counts as one
                // cell. A 2 by 2 cell therefore adds 3.
                spanAdjust += tdata.readRowSpan() * tdata.readColumnSpan() - 1;
              }
            }
          }
        }


        // Every cell selected: the whole table becomes selected and may become firstNode or
        // lastNode.
        if(selectCount == childCount && selectCount > 0) {
          AtomUtil.selectDescendants(p);
          p.setSelected(true);
          changed = true;
          if(firstNode == null || left <= firstNode.lastX) {
            firstNode = p;
          }

          if(lastNode == null || right >= lastNode.lastX + lastNode.getWidth()) {
            lastNode = p;
          }
        }
        else  {
          // Number of cells the bounding box would hold. Example: cell A at column 0, row 0
          // spanning two columns, and cell B at column 0, row 1. The box is 2 by 2, giving 4 minus
          // 1 for A's span, so 3. Only 2 are selected, so selectCells widens the selection to the
          // rectangle.
          int rectArea = 0;
          if(selEndX >= selStartX && selEndY >= selStartY) {
            rectArea = (selEndX - selStartX) * (selEndY - selStartY) - spanAdjust;
          }

          // Widening happens only when a spanning cell is involved. A ragged selection of plain
          // cells is left as it is.
          if(spanning && rectArea != selectCount) {
            ((ActionNode)p).selectCells(selStartX, selEndX, selStartY, selEndY);
            changed = true;
          }
        }
      }
      else
      if(p instanceof ActionLayout
      && ((ActionLayout)p).actionType == 2
      && !((ActionLayout)p).isEditMode()) {
        // The action element follows the state of its shown child. If that child is not selected,
        // the whole subtree is cleared.
        if(((ActionLayout)p).getSelectedChild().isSelected()) {
          p.setSelected(true);
          changed = true;
          if(firstNode == null || left <= firstNode.lastX) {
            firstNode = p;
          }

          if(lastNode == null || right >= lastNode.lastX + lastNode.getWidth()) {
            lastNode = p;
          }
        }
        else  {
          p.setSelectedDeep(false);
        }
      }
      else {
        int lastSel = -1;
        boolean gap = false;
        for(int i = 0; i < p.getChildCount(); i++) {
          if(p.childAt(i).isSelected()) {
            // fill selection gaps between selected children of a style node
            if(gap == true && p instanceof ArgumentNode) {
              for(int j = lastSel + 1; j < i; j++) {
                p.childAt(j).setSelected(true);
                AtomUtil.selectDescendants(p.childAt(j));
              }

              gap = false;
            }

            lastSel = i;
            selectCount++;
          }
          else
            if(lastSel >= 0) {
              gap = true;
            }
        }

        // For script layouts, two or more selected children count as all of them, so the whole
        // construct gets selected.
        if((p instanceof ScriptsLayout
        ||  p instanceof MultiscriptsLayout)
        && selectCount > 1) {
          selectCount = p.getChildCount();
        }

        // All children selected promotes the parent. A table row is left out because row flags are
        // handled by the table.
        if(selectCount == p.children.size()
        && selectCount > 0
        && !(p instanceof TableRow)) {
          AtomUtil.selectDescendants(p);
          p.setSelected(true);
          changed = true;
          if(firstNode == null || left <= firstNode.lastX) {
            firstNode = p;
          }

          if(lastNode == null || right >= lastNode.lastX + lastNode.getWidth()) {
            lastNode = p;
          }
        }
        else
        if(selectCount == p.children.size() - 1 &&
        (p instanceof Sub || p instanceof SupBox || p instanceof BoundedNode || p instanceof OverLayout)) {
          p.setSelected(true);
          changed = true;
          if(firstNode == null || left <= firstNode.lastX) {
            firstNode = p;
          }

          if(lastNode == null || right >= lastNode.lastX + lastNode.getWidth()) {
            lastNode = p;
          }
        }
      }
    }
  }

  /**
   * Arguments are left, right, top, bottom, not x, y, width, height. The result fields are cleared
   * before the pass, so callers read changed, hitFound, firstNode and lastNode afterwards.
   */
  public void setClipRegion(int x1, int x2, int y1, int y2) {
    clipLeft = x1;
    clipRight = x2;
    clipTop = y1;
    clipBottom = y2;
    changed = false;
    hitFound = false;
    firstNode = null;
    lastNode = null;
    markVisibleNodes(root);
  }

  /**
   * The clip runs from 0 to Integer.MAX_VALUE. Any box whose right and bottom edges exceed 0
   * overlaps it, and only a box containing that whole area would be descended into instead.
   */
  public void resetClipRegion() {
    clipLeft = 0;
    clipTop = 0;
    clipRight = Integer.MAX_VALUE;
    clipBottom = Integer.MAX_VALUE;
    changed = false;
    hitFound = false;
    firstNode = null;
    lastNode = null;
    markVisibleNodes(root);
  }

  /**
   * Converts a canvas point into layout coordinates and a line index, and returns them as {x, y,
   * line}.
   */
  public int[] pointToPosition(int xm, int ym) {

    // adjust for origin and padding
    xm -= (originX + padding);
    // Undoes the offset at which paint draws the image.
    ym -= (originY + padding);

    int line = 0;
    if((ArgumentNode.bDirect || lineWrap) && !lineBreaks.isEmpty()) {
      int inc = 5 + root.getHeight();
      line = ym / inc;

      // only adjust ym if line number isn't out of bounds
      if(line > 0 && line <= lineBreaks.size()) {
        // Below the last line, ym is left unreduced, so the point stays below the equation.
        ym -= line * inc;
      }

      // map the position on a wrapped line back to the unwrapped equation
      Integer prevBreak = null;
      if(line > 0 && line <= lineBreaks.size()) {
        // The break before this line, or 0 on the first line.
        prevBreak = (Integer)lineBreaks.elementAt(line - 1);
      }

      if(prevBreak == null) {
        prevBreak = new Integer(0);
      }

      Integer nextBreak = null;
      if(line >= 0 && line < lineBreaks.size()) {
        nextBreak = (Integer)lineBreaks.elementAt(line);
      }

      if(nextBreak == null) {
        // The last line ends at the full root width.
        nextBreak = new Integer(root.getWidth());
      }

      // Visible width of this line. Example: breaks 0 and 120 give 120. Breaks 120 and 250 with
      // lineSpacing 13 give 130 plus 13, so 143.
      int insetWidth = Math.abs(nextBreak.intValue()) - Math.abs(prevBreak.intValue());
      if(prevBreak.intValue() > 0) {
        insetWidth += lineSpacing;
      }

      int lineStart = 0;
      // Lines after a positive break start indented by lineSpacing, so clicks left of that indent
      // count as before the line.
      if(prevBreak.intValue() > 0) {
        lineStart += lineSpacing;
      }

      if(prevBreak.intValue() != nextBreak.intValue()) {
      }

      if(xm > insetWidth) { // click was after the line
        // A point past the line's end is moved by the root width, so it lies beyond the equation's
        // right end. A point before the indent is moved to the left of 0.
        xm += root.getWidth();
      }
      else
      if(xm < lineStart) { // click was before the line
        xm -= root.getWidth();
      }
      else { // click was within the line
        // Inside a line after the first, x is shifted by the break position. Example: a break of
        // 120 with lineSpacing 13 maps x 20 to 127, while a break of -120 maps x 20 to 140.
        if(line > 0) {
          if(line <= lineBreaks.size()) {
            if(prevBreak.intValue() < 0) {
              xm -= prevBreak.intValue();
            }
            else {
              xm += prevBreak.intValue() - lineSpacing;
            }
          }
          else {
            // A line index past the last break maps beyond the right end of the equation.
            xm += root.getWidth();
          }
        }
      }
    }
    else {
      // Unwrapped layout: only the shifts are removed, and they are zeroed on every paint.
      xm -= horizontalShift;
      ym -= verticalShift;
    }
    // Line is clamped to 0 through lineBreaks.size(). ym -30 with a step of 25 gives line -1,
    // which becomes 0.
    if(line < 0) {
      line = 0;
    }
    else
    if(line > lineBreaks.size()) {
      line = lineBreaks.size();
    }
    return new int[] {xm, ym, line};
  }

  // can be overriden by other classes
  public void refresh() {
    // The default re-renders the whole equation; subclasses can override this.
    renderEquation();
  }

  public void paint(Graphics g) {
    // The origin is recomputed on each paint from the current canvas size, so resizing realigns
    // the image without re-rendering. Nothing is drawn before the first successful render.
    if(offscreenImage != null) {
      computeOrigin();
      g.drawImage(offscreenImage, originX + padding, originY + padding,
      host.getImageObserver());
    }

    // The overlay is drawn after the image, so it appears on top.
    paintOverlay(g);
    if(caret != null && caret.hasEntries()) {
      caret.startRunning();
    }
  }

  public void renderEquation() {
    try {
      // A layout failure is only logged. Painting continues with whatever sizes the tree holds.
      root.resetLayout();
    }
    catch(Exception e) {
      System.out.println("layout errors -- rendering failed");
      e.printStackTrace();
    }
          // This first allocation is sized from the breaks left by the previous paint, since
          // lineBreaks is emptied only below. The second pass corrects the size from the breaks
          // present after this paint.
          allocateImage();
          // AWT's createImage returns null while the host component is not displayable. Nothing is
          // painted then, and offscreenGraphics keeps its earlier value.
          if(offscreenImage == null) {
            return;
          }
          offscreenGraphics = offscreenImage.getGraphics();
          offscreenGraphics.setColor(root.getColor((short)17));
          // The whole image is filled with the background from root attribute 17, because a reused
          // image still holds the previous pixels.
          offscreenGraphics.fillRect(0, 0, offscreenImage.getWidth(host.getComponent()), offscreenImage.getHeight(host.getComponent()));
          offscreenGraphics.setColor(Color.black);

          // The alignment offset goes into the image only while measuring. Otherwise computeOrigin
          // positions the image at paint time.
          if(measuring) {
            translateForAlignment(offscreenGraphics);
          }
          horizontalShift = 0;
          verticalShift = 0;

          lineBreaks.removeAllElements();
          try {
            root.paint(offscreenGraphics, 0, 0);
          }
          catch(Exception e) {
            System.out.println("graphics error painting equation");
          }

          // A ScrollPane parent is laid out again so its scrollbars follow the new size. This is
          // skipped while measuring because that size is temporary.
          if(getParent() instanceof ScrollPane
          && !measuring) {
            getParent().doLayout();
          }

          // line breaks may change the required size, so paint again at that size
          if(allocateWrappedImage()) {
          offscreenGraphics = offscreenImage.getGraphics();
          offscreenGraphics.setColor(root.getColor((short)17));
          offscreenGraphics.fillRect(0, 0, offscreenImage.getWidth(host.getComponent()), offscreenImage.getHeight(host.getComponent()));
          offscreenGraphics.setColor(Color.black);

          if(measuring) {
            translateForAlignment(offscreenGraphics);
          }
          horizontalShift = 0;
          verticalShift = 0;

          lineBreaks.removeAllElements();
          try {
            root.paint(offscreenGraphics, 0, 0);
          }
          catch(Exception e) {
            System.out.println("graphics error painting equation");
          }
          }

    // Releases the graphics context obtained from the image in either pass.
    offscreenGraphics.dispose();
  }

  private void computeOrigin() {
    if(horizontalAlign.equals("center") || horizontalAlign.equals("middle")) {
      // Example: canvas 300 wide, padding 5, image 100 gives (300 - 10 - 100) / 2 = 95. A negative
      // result is clamped to 0 only for centring.
      originX = (getSize().width - 2 * padding - offscreenImage.getWidth(host.getComponent())) / 2;
      if(originX < 0) {
        originX = 0;
      }
    }
    else
    if(horizontalAlign.equals("right")) {
      originX = getSize().width - padding - offscreenImage.getWidth(host.getComponent());
    }
    else {
      originX = offsetX;
    }

    if(verticalAlign.equals("baseline")) {
      // Puts the root's baseline at the canvas's mid-height.
      originY = getSize().height / 2 - root.getAscent();
    }
    else
    if(verticalAlign.equals("edit")) {
      // The edit margin is 1.2 times the base font size, kept between 14 and 55. Example: font 20
      // gives 24, and a root ascent of 18 gives originY 24 - 18 + 1 = 7.
      int ascent = (int)(1.2 * fontSizes[0]);
      if(ascent < 14) {
        ascent = 14;
      }

      if(ascent > 55) {
        ascent = 55;
      }

      originY = ascent <= root.getAscent() ? 1 : ascent - root.getAscent() + 1;
    }
    else
    if(verticalAlign.equals("center") || verticalAlign.equals("middle")) {
      originY = (getSize().height - 2 * padding - offscreenImage.getHeight(host.getComponent())) / 2;
    }
    else
    if(verticalAlign.equals("top")) {
      originY = 0;
    }
    else
      if(verticalAlign.equals("bottom")) {
        originY = getSize().height - padding - offscreenImage.getHeight(host.getComponent());
      }
      else {
        int offsetY;
        // Any other value is read as a pixel offset, and text that is not a number gives 0.
        try {
          offsetY = Integer.parseInt(verticalAlign);
        }
        catch(NumberFormatException e) {
          offsetY = 0;
        }

          originY = offsetY;
        }
  }

  /**
   * Called only while measuring, to move the drawing inside the image. Without a fixed size it
   * applies just the padding.
   */
  private void translateForAlignment(Graphics g) {
    int offsetX = padding;
    int offsetY = padding;

    if(fixedSize) {
      if(horizontalAlign.equals("center") || horizontalAlign.equals("middle")) {
        // Example: fixed width 200 and a required width of 120 give a gap of 40, so drawing starts
        // at padding plus 40. getRequiredWidth already includes both paddings.
        int gap = (fixedWidth - getRequiredWidth()) / 2;
        if(gap < 0) {
          gap = 0;
        }

        offsetX += gap;
      }
      else
      if(horizontalAlign.equals("right")) {
        offsetX = fixedWidth + padding - getRequiredWidth();
      }
      else {
        // Uses the field, because the local offsetX shadows it.
        offsetX += this.offsetX;
      }

      if(verticalAlign.equals("baseline")) {
        // Places the baseline at mid-height of the fixed box; the subtracted padding cancels the
        // padding added above.
        offsetY += fixedHeight / 2 - root.getAscent() - padding;
      }
      else
      if(verticalAlign.equals("center") || verticalAlign.equals("middle")) {
        offsetY += (fixedHeight - getRequiredHeight()) / 2;
      }
      else
        if(verticalAlign.equals("bottom")) {
          offsetY = fixedHeight + padding - getRequiredHeight();
        }
        else {
          // "top" and any other value that is not a number add nothing beyond the padding.
          int extra;
          try {
            extra = Integer.parseInt(verticalAlign);
          }
          catch(NumberFormatException e) {
            extra = 0;
          }
            offsetY += extra;
          }
    }
    g.translate(offsetX, offsetY);
  }

  /**
   * Fixed size outside measuring gives an image smaller by the padding on each side and resizes
   * the canvas to the fixed size. While measuring the image takes the full fixed size. A variable
   * size uses the required size, which already includes padding.
   */
  private void allocateImage() {
    int w = 0;
    int h = 0;
    try {
      if(fixedSize) {
        w = fixedWidth;
        h = fixedHeight;
        if(!measuring) {
          w -= 2 * padding;
          h -= 2 * padding;

          this.setSize(fixedWidth, fixedHeight);
        }
      } else {
        w = getRequiredWidth();
        h = getRequiredHeight();
      }

      // Kept at least 1 by 1 so createImage gets a positive size even for an empty tree.
      if(w <= 0) {
        w = 1;
      }
      if(h <= 0) {
        h = 1;
      }
      // The image is reused when its size already matches, so repeated renders at the same size
      // allocate nothing.
      if(offscreenImage == null
        || offscreenImage.getWidth(host.getComponent()) != w
        || offscreenImage.getHeight(host.getComponent()) != h) {
          offscreenImage = host.getComponent().createImage(w, h);
      }
    }
    catch(Exception e) {
      System.out.println("error verifying equation image size");
    }
  }

  /**
   * Same sizing as the variable branch of allocateImage, but read after the first paint has
   * refreshed lineBreaks. Its result tells renderEquation whether to paint again.
   */
  private boolean allocateWrappedImage() {
    int w = 0;
    int h = 0;
    try {
      if(fixedSize) {
        return false;
      } else {
        w = getRequiredWidth();
        h = getRequiredHeight();
      }

      if(w <= 0) {
        w = 1;
      }
      if(h <= 0) {
        h = 1;
      }
      if(offscreenImage == null
        || offscreenImage.getWidth(host.getComponent()) != w
        || offscreenImage.getHeight(host.getComponent()) != h) {
          offscreenImage = host.getComponent().createImage(w, h);
      }
    }
    catch(Exception e) {
      System.out.println("error adjusting equation size for linewrapping");
      return false;
    }
    return true;
  }

  public void paintOverlay(Graphics g) {
    // does nothing -- meant to be overriden
  }

  public Image getOffscreenImage() {
    return offscreenImage;
  }

      /**
       * renders the equation with the specified font point size, foreground color,
       * background color, etc. and restores the previous settings afterwards.
       * fontSize is in points
       */
      public Image renderToImage(int fontPointSize, // points
          int resolution, // DPI
          String htmlColor,
          String htmlBackground,
          int offsetX,
    boolean borderVisible,
    String horizontalAlign,
    String verticalAlign,
    int padding,
    int lineWrapWidth,
    int fixedWidth,
    int fixedHeight) {
    // save all changes to state so we can reset when done
    Image image = null;
    // Only the base size is saved, because setFontSize recomputes the other sizes and lineSpacing
    // from it on restore.
    int oldFontSize = fontSizes[0];

    if(resolution == 0) {
      // Resolution 0 leaves the point-to-pixel conversion to AtomUtil.toPixels. Otherwise pixels
      // are points times DPI over 72, rounded: 10 points at 96 DPI gives 13.33 plus 0.5, so 13.
      setFontSize(AtomUtil.toPixels(fontPointSize));
    }
    else {
      setFontSize((int)(fontPointSize * resolution / 72. + 0.5));
    }

    // The colour strings are saved raw so that restoring writes back exactly what was stored, not
    // a re-parsed colour.
    String oldBackground = root.defaultAttributes.getByIndex((short)17);
    Color c = ColorParser.parseColor(htmlBackground);
    // A colour that cannot be parsed falls back to white here and to black for the foreground
    // below.
    if(c==null) {
      c = Color.white;
    }
    setBackgroundColor(c);
    String oldForeground = root.defaultAttributes.getByIndex((short)4);
    c = ColorParser.parseColor(htmlColor);
    if(c==null) {
      c = Color.black;
    }

    setForegroundColor(c);
    int oldPadding = this.padding;
    setPadding(padding);

    int oldOffsetX = this.offsetX;
    setOffsetX(offsetX);

    boolean oldVisible = this.borderVisible;
    setBorderVisible(borderVisible);
    String oldHAlign = this.horizontalAlign;
    setHorizontalAlign(horizontalAlign);

    String oldVAlign = this.verticalAlign;
    setVerticalAlign(verticalAlign);

    boolean oldSize = this.fixedSize;
    boolean oldWrap = this.lineWrap;
    int oldWidth = host.getSize().width;
    int oldHeight = host.getSize().height;

    // A zero in either dimension gives a variable-size render.
    if(fixedWidth == 0 || fixedHeight == 0) {
      fixedSize = false;
    }
    else {
      enableFixedSize(fixedWidth, fixedHeight);
    }

    if(lineWrapWidth != 0) {
      // The canvas width becomes the wrap width plus padding, and wrapping is laid out from the
      // top left. The height of 100 is replaced by the required height after painting.
      setSize(lineWrapWidth + 2 * this.padding, 100);
      setLineWrap(true);
      setVerticalAlign("top");
      setHorizontalAlign("left");
    }
    else {
      setLineWrap(false);
    }

    // Switched on only for this render, so the alignment offset is painted into the returned
    // image.
    measuring = true;
    renderEquation();
    measuring = false;

    // Keeps a reference to the measured image before the state is restored.
    image = getOffscreenImage();

    // reset all state
    setFontSize(oldFontSize);
    root.defaultAttributes.putByIndex((short)17, oldBackground);
    root.defaultAttributes.putByIndex((short)4, oldForeground);
    setPadding(oldPadding);

    setOffsetX(oldOffsetX);
    setBorderVisible(oldVisible);
    setHorizontalAlign(oldHAlign);
    setVerticalAlign(oldVAlign);
    fixedSize = oldSize;
    lineWrap = oldWrap;

    // Restores the size recorded from the host before the render.
    setSize(oldWidth, oldHeight);

    // The restoring render must paint into a new buffer; reusing the old one at the same size
    // would overwrite the image being returned.
    offscreenImage = null; // force regeneration of internal image buffer
    renderEquation();

    return image;
  }

  /**
   * registers every action node of the equation with the highlighter
   */
  public void updateHighlights() {
    // Walks the tree from the root; the highlighter is created when the first action node is
    // found.
    collectHighlights(root);
  }

  /**
   * Depth-first walk that registers every ActionLayout, nested ones included. Each call registers
   * the nodes again, so the list is normally cleared first by resetHighlights.
   */
  private void collectHighlights(MathBox p) {
    int gen = p.children.size();
    if(p instanceof ActionLayout) {
      if(highlighter == null) {
        highlighter = new MouseHandler(this);
      }
      highlighter.addNode((ActionLayout)p);
    }

    for(int i = 0; i < gen; i++) {
      collectHighlights(p.childAt(i));
    }
  }

  public void addOverlay(Highlight h) {
    // The repaint thread is created with the first overlay; paint starts it.
    if(caret == null) {
      caret = new RepaintThread(this);
    }
    caret.addEntry(h);
  }

  /**
   * Afterwards the caret thread is gone and the highlighter exists and is empty. attachRoot relies
   * on this when a new tree is installed.
   */
  public void resetHighlights() {
    if(caret != null) {
      caret.shutdown();
      caret = null;
    }

    if(highlighter != null) {
      highlighter.clear();
    }
    else {
      highlighter = new MouseHandler(this);
    }
  }

  public String getHorizontalAlign() {
    return horizontalAlign;
  }

      /**
       * @param align center, middle or rightChild; anything else aligns left using offsetX
       */
      public void setHorizontalAlign(String align) {
    this.horizontalAlign = align;
  }

      // numeric pixel argument or edit, center, middle, top, bottom, baseline ("edit" means baseline plus margin)
      public String getVerticalAlign() {
    return verticalAlign;
  }

  public void setVerticalAlign(String verticalAlign) {
    this.verticalAlign = verticalAlign;
  }

  public int getOffsetX() {
    return offsetX;
  }

  public void setOffsetX(int offsetX) {
    this.offsetX = offsetX;
  }

  public int getPadding() {
    return padding;
  }

  public void setPadding(int padding) {
    this.padding = padding;
  }

  public void setLineWrap(boolean lineWrap) {
    this.lineWrap = lineWrap;
  }

  public void setHighlighted(boolean highlighted) {
    this.highlighted = highlighted;
  }

  public void setBorderVisible(boolean borderVisible) {
    this.borderVisible = borderVisible;
  }

  public int getFontSize() {
    // Base pixel size, index 0 of fontSizes.
    return fontSizes[0];
  }

  public void setFontSize(int fontSizePixels) {
    // Fills all three sizes from the base. Example: with a 20-pixel base, metrics are cached under
    // "TimesRoman-p20-s0". An em width of 15 gives lineSpacing 19. It needs host for font metrics
    // the cache does not hold yet.
    FontCache.computeSizes(fontSizePixels, fontSizes);

    String key = "TimesRoman-p" + fontSizePixels + "-s" + Font.PLAIN;
    FontMetrics fm = FontCache.getMetrics(key);
    if(fm == null) {
      Font f = new Font("Times", Font.PLAIN, fontSizePixels);
      fm = getHost().getComponent().getFontMetrics(f);
      FontCache.putMetrics(key, fm);
    }

    lineSpacing = (int)(1.3 * FontCache.getEmWidth(fm));
  }

  public Dimension getPreferredSize() {
    // A variable size adds offsetX on both sides; a fixed size returns the fixed dimensions
    // unchanged.
    Dimension d = getMinimumSize();
    if(fixedSize) {
      return d;
    }
    else return new Dimension(d.width + 2 * offsetX, d.height);
  }

      /**
       * establishes the bounds for what would otherwise be a variable layout
       * use to over-ride the intrinsic width of an equation, e.g. for page layout.
       */
      public void setFixedDimensions(int width, int height) {
    // Only stores the dimensions. fixedSize stays as it is; enableFixedSize sets both.
    fixedWidth = width;
    fixedHeight = height;
  }

  public int getInnerWidth() {
    // Canvas width without the padding on both sides.
    return getSize().width - 2 * padding;
  }

  public Dimension getMinimumSize() {
    if(fixedSize) {
      return new Dimension(fixedWidth, fixedHeight);
    }
    else return new Dimension(getRequiredWidth(), getRequiredHeight());
  }

  // padding is included
  public int getAscent() {
      // With baseline alignment the larger of ascent and descent is used. This matches
      // getRequiredHeight, which centres the baseline. The cast of 1.0 times the value leaves it
      // unchanged.
      int max = root.getAscent() <= root.getDescent() ? root.getDescent() : root.getAscent();
    return (int)(1. * (verticalAlign.equals("baseline")? max : root.getAscent())) + padding;
  }

      public int getRequiredHeight() {
    int h = 0;
    if(lineBreaks.size() == 0) {
    int max = root.getAscent() <= root.getDescent() ? root.getDescent() : root.getAscent();
      // Baseline alignment reserves the larger half on both sides so the baseline sits at
      // mid-height. Example: ascent 15, descent 5 and padding 2 give 2 times 17, so 34.
      h = verticalAlign.equals("baseline") ? 2 * (max + padding) : root.getHeight() + 2 * padding;
    }
    else {
                // n breaks make n + 1 lines. Example: root height 20 with 2 breaks gives 25 times
                // 3 minus 5, so 70.
                h = (root.getHeight() + 5) * (lineBreaks.size() + 1) - 5;// consistent 5-pixel spacing
                // but leave out spacing btwn last line and edge of border
      if (!measuring && getParent() instanceof ScrollPane ) {
                  h += 2 * padding + originY;
            } else {
            h += 2 * padding;
      }
    }
    return h;
  }

  /**
   * Width of the widest wrapped line plus a 5-pixel margin and padding. Example: breaks 120 and
   * 250, root width 300 and lineSpacing 13 give lines of 120, 143 and 63. The result is 148 plus
   * twice the padding.
   */
  public int getRequiredWidth() {
    int w = 0;
    if(lineBreaks.size() > 0) {
      int elemWidth = 0;
      int sum = 0;
      int inc = 0;
      int max = 0;
      int productSum = 0;
      Integer prevBreak = null;
      Object curBreak = null;
      Enumeration e = lineBreaks.elements();
      while(e.hasMoreElements()) {
        Integer nextBreak = (Integer)e.nextElement();
        elemWidth = (Math.abs(nextBreak.intValue()) - (prevBreak != null ? Math.abs(prevBreak.intValue()) : 0));
        if(prevBreak != null && prevBreak.intValue() > 0) {
          elemWidth += lineSpacing;
        }
        if(elemWidth > max) {
          max = elemWidth;
        }
        prevBreak = nextBreak;
      }
      // The last line runs from the last break to the end of the root.
      elemWidth = root.getWidth() - Math.abs(prevBreak.intValue());
      if(prevBreak.intValue() > 0) {
        elemWidth += lineSpacing;
      }
      if(elemWidth > max) {
        max = elemWidth;
      }

      // 5-pixel margin
      max += 5;

      w = max + 2 * padding;
    }
    else {
      w = root.getWidth() + 2 * padding;
    }
    return w;
  }

  public boolean isEditing() {
    return editing;
  }

  public void setEditing(boolean editing) {
    // Without a tree the call does nothing, and the flag is not changed either.
    if(root == null) {
      return;
    }

    // Only the switch from off to on clears cached data for the tree and installs a fresh context
    // linked to the root.
    if(!this.editing && editing) {
      AtomUtil.clearCache(root);
      context = new ContentBox(this);
      root.core = context;
      context.hostNode = root;
    }

    this.editing = editing;
  }

      /**
       * escapes characters above U+0100 as XML hexadecimal character references
       */
      public static String escapeCharacters(String unicode) {
    // Null and empty input both return an empty string. Other characters are copied or replaced
    // one at a time.
    String tmp = "";

    if(unicode == null || unicode.equals("")) {
      return tmp;
    }

    for(int index = 0, len = unicode.length(); index < len; index++) {
      // Example: U+03B1 becomes "&#x3b1;", in lowercase hex with no leading zeros.
      char character = unicode.charAt(index);
      if(character > 256 || character < 0) {
      tmp = tmp + "&#x" + Integer.toHexString(character) + ";"; // create an entity reference
      }
      else tmp += character;
    }
    return tmp;
  }

  public static String toHex(byte data) {
    // Gives the high nibble then the low nibble in lowercase. The masks keep negative bytes
    // correct, so (byte)0xAB gives "ab".
    char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    char[] pair = new char[] {hexDigits[(data >> 4) & 0x0F], hexDigits[data & 0x0F]};
    return new String(pair);
  }

  public static String charToHex(char c) {
      // Four hex digits, high byte first: U+03B1 gives "03b1".
      return toHex((byte)(c >>> 8)) + toHex((byte)(c & 0x00FF));
  }

      /**
       * writes the equation as MathML markup in the requested kind and output form
       */
      public String serializeMathML(int collectionFlag, int wireFlag, boolean rel, String attributeFlag, int encodingDirective, boolean displayFlag) {
          // All writing goes through this buffer, and the output-form steps below may replace it
          // with a new one.
          StringBuffer mlMarkup = new StringBuffer();
          MathWriter writer = new MathWriter(mlMarkup);
          // For a MathEditor the root's first child is checked for emptiness; the writing below
          // still starts at root.
          MathBox term = this instanceof MathEditor ? root.childAt(0) : root;
          // With no content, or only a template placeholder, displayFlag true writes nothing and
          // the result is an empty string. Otherwise a bare math skeleton is written, without mrow
          // in content mode.
          if (term.getChildCount() == 0 || (term.getChildCount() == 1 && term.childAt(0) instanceof MathTemplates)) {
            if(!displayFlag) {
                if(collectionFlag == CONTENT_MODE) {
                    writer.writeLine("<math>");
                    writer.writeLine("</math>");
                }
                else {
                    writer.writeLine("<math>");
                    writer.writeLine("  <mrow>");
                    writer.writeLine("  </mrow>");
                    writer.writeLine("</math>");
                }
          }
      }
      else
      if(collectionFlag == PRESENTATION_MODE || collectionFlag == CONTENT_MODE) {
        MathBox oldRoot = null;
        MathBox oldCachedRoot = null;
        Vector oldLineBreaks = new Vector();
        try {
          oldRoot = root;
          MathBox newRoot = root.copy();
          // Cloned because attachRoot empties lineBreaks, and the wrap positions must come back
          // with the original tree.
          oldLineBreaks = (Vector)lineBreaks.clone();
          attachRoot(newRoot, new ContentBox(this));
          setBackgroundColor(Color.white);
          setForegroundColor(Color.black);
          root.resetLayout();
          MathNormalizer.normalizeRow(root);
          if(collectionFlag == CONTENT_MODE) {
            Emitter emitter = new Emitter();
            // Converts the normalized copy to content markup through an Emitter; a
            // CompileException restores the original tree and returns a message instead of markup.
            emitter.processExpression(root, context);
          }
        } catch (XmlException ex) {
          // An XmlException restores the original tree and lines. Only content mode gives up with
          // a message here.
          attachRoot(oldRoot, new ContentBox(this));
          lineBreaks = oldLineBreaks;
          if (collectionFlag == CONTENT_MODE) {
            return "couldn't convert to content markup";
          }
        } catch (CompileException ex) {
          attachRoot(oldRoot, new ContentBox(this));
          lineBreaks = oldLineBreaks;
          ex.printStackTrace();
          return "couldn't convert to content markup";
        }

          if(collectionFlag == CONTENT_MODE) {
            root.writeXmlImpl("", writer, displayFlag, rel, attributeFlag, true, encodingDirective);
          }
          else root.writeXmlImpl("", writer, displayFlag, rel, attributeFlag, false, encodingDirective);

                  // Puts the original tree back with a new ContentBox. Because attachRoot runs
                  // again, highlights and the caret thread are also reset by every serialization
                  // in these modes.
                  attachRoot(oldRoot, new ContentBox(this));
                  lineBreaks = oldLineBreaks;
              }
              else
                  if(collectionFlag == RAW_PRESENTATION_MODE) {
                      // Raw presentation writes the live tree as it is, without copying or
                      // normalizing.
                      root.writeXmlImpl("", writer, displayFlag, rel, attributeFlag, false, encodingDirective);
                  }
                  else root.writeXmlImpl("", writer, displayFlag, rel, attributeFlag, true, encodingDirective);

              if(wireFlag == WIRE_ENCODED) {
                  // Wire form collapses white space, URI form percent-encodes, and formatted form
                  // also breaks lines longer than 70 characters after a tag.
                  mlMarkup = formatMarkup(mlMarkup, false);
              }
              else
                  if(wireFlag == URI_ENCODED) {
                      mlMarkup = encodeForUrl(mlMarkup);
                  }
                  else
                      if(wireFlag == FORMATTED) {
                          mlMarkup = formatMarkup(mlMarkup, true); // break long lines
                      }

              // Characters outside the escaped range become character references last, after the
              // output form has been applied.
              return escapeCharacters(mlMarkup.toString());
          }

          /**
           * Percent-encodes + & ? = < > and spaces, and drops white space after a tag's '>' until
           * text starts. Example: "<mi>x</mi> <mo>+</mo>" becomes
           * "%3Cmi%3Ex%3C/mi%3E%3Cmo%3E%2B%3C/mo%3E".
           */
          private StringBuffer encodeForUrl(StringBuffer xml) {
              StringBuffer httpString = new StringBuffer();
              boolean inTagWhiteSpace = false;
              boolean mTextOn = false;
              for(int i = 0; i < xml.length(); i++) {
                if (xml.charAt(i) == '<') {
                  inTagWhiteSpace = false;
                  // Inside mtext the closing '>' of the start tag does not set inTagWhiteSpace, so
                  // spaces in the text are kept and encoded as %20.
                  if (xml.toString().substring(i, i + 7).equals("<mtext>")) {
                    mTextOn = true;
                  }
                  else {
                    if (xml.toString().substring(i,i+8).equals("</mtext>")) {
                        mTextOn = false;
                    }
                  }
                }
                if(xml.charAt(i) == '>' && !mTextOn) { // signals start of possible white space
                  inTagWhiteSpace = true;
                }
                if(xml.charAt(i) == '+') {
                  httpString.append("%2B");
                }
                else
                  if(xml.charAt(i) == '&') {
                    httpString.append("%26");
                  }
                  else
                    if(xml.charAt(i) == '?') {
                      httpString.append("%3F");
                    }
                    else
                      if(xml.charAt(i) == '=') {
                        httpString.append("%3D");
                      }
                      else
                        if(xml.charAt(i) == '<') {
                          httpString.append("%3C");
                        }
                        else
                          if(xml.charAt(i) == '>') {
                            httpString.append("%3E");
                          }
                          else
                            if(Character.isWhitespace(xml.charAt(i)) && inTagWhiteSpace) {
                              // suppress white space between tags -- do nothing
                            }
                            else
                              if(xml.charAt(i) == ' ') {
                                httpString.append("%20");
                              }
                              else {
                                httpString.append(xml.charAt(i));
                              }
      }
      return httpString;
  }

      /**
       * appropriate for a document that's been encoded for HTML or XHTML
       */
      public static String unescapeMarkup(String encodedMarkup) {
    // Decodes only when the text starts with "&lt;". Null and unescaped markup are returned
    // unchanged.
    if(encodedMarkup != null && encodedMarkup.startsWith("&lt;")) {
      return unescapeEntities(encodedMarkup);
    }
    else return encodedMarkup;
  }

      /**
       * decodes the &lt; &gt; &amp; and &apos; entities
       */
      public static String unescapeEntities(String escapedMarkup) {
    // Example: "&lt;mi&gt;a&amp;b" becomes "<mi>a&b". Other entities, such as &quot;, are copied
    // unchanged.
    StringBuffer markup = new StringBuffer();
    int y;
    // Stops four characters early so substring(y, y + 4) stays in range. The remaining tail is
    // decoded only if it is exactly "&lt;" or "&gt;".
    for(y = 0; y < escapedMarkup.length() - 4; y++) {
      if(escapedMarkup.substring(y, y + 4).equals("&lt;")) {
        markup.append('<');
        y += 3;
        continue;
      }

      if(escapedMarkup.substring(y, y + 4).equals("&gt;")) {
        markup.append('>');
        y += 3;
        continue;
      }

      // The length checks keep the five- and six-character comparisons inside the string.
      if(y+4<escapedMarkup.length() && escapedMarkup.substring(y, y + 5).equals("&amp;")) {
        markup.append('&');
        y += 4;
        continue;
      }

      if(y+5<escapedMarkup.length() && escapedMarkup.substring(y, y + 6).equals("&apos;")) {
        markup.append('\'');
        y += 5;
        continue;
      }

      markup.append(escapedMarkup.charAt(y));
    }

      String str2 =  escapedMarkup.substring(y);
      if (str2.equals("&lt;")) {
          markup.append('<');
      }
      else if (str2.equals("&gt;")){
          markup.append('>');
      }
      else {
          markup.append(str2);
      }
    return markup.toString();
  }

  // collapses white space between tags and optionally breaks long lines
      private StringBuffer formatMarkup(StringBuffer mlMarkup, boolean breakLines) {
    // Collapses white space around tags. When breakLines is set, it also inserts a newline after a
    // tag once the current line passes 70 counted characters.
    StringBuffer formattedMarkup = new StringBuffer();
    boolean inTagWhiteSpace = false;
    boolean mTextOn = false;
    boolean breakIt = false;
    int lineMax = 70;
    int lineSize = 0;
    for(int y = 0; y < mlMarkup.length(); y++) {
                      // The pending break is written before the next character, so the newline
                      // follows the '>' that triggered it.
                      if (breakIt) {
                          formattedMarkup.append('\n');
                          lineSize = 0;
                          breakIt = false;
                      }
        if(mlMarkup.charAt(y) == '<') {
          inTagWhiteSpace = false;
          // Spaces and tabs left before a '<' on the current line are trimmed, stopping at a
          // newline. Text ending in "a " followed by "</mi>" therefore becomes "a</mi>".
          int whitespaceStart = formattedMarkup.length();
          while (whitespaceStart > 0
                  &&Character.isWhitespace(formattedMarkup.charAt(whitespaceStart-1))
                          && formattedMarkup.charAt(whitespaceStart-1) != '\n'
                          ) {
              whitespaceStart--;
          }
          formattedMarkup = new StringBuffer(formattedMarkup.toString().substring(0,whitespaceStart)); // trim white space
            }
        else if(mlMarkup.charAt(y) == '>') {// signals start of possible white space
            inTagWhiteSpace = true;
            // The '>' itself is not counted in lineSize, only text and collapsed spaces are. A
            // line breaks at the first tag end after more than 70 counted characters.
            if (breakLines && lineSize > lineMax) {// break the line after this '>'
                    breakIt = true;
            }
            formattedMarkup.append('>');
            // All white space directly after '>' is skipped, so text starts right after the tag.
            while (y+1<mlMarkup.length()
                    && Character.isWhitespace(mlMarkup.charAt(y+1))) {
                    y++;
            }
            continue;
        }
        // A run of white space inside text after a tag becomes one space. "<mtext>a   b</mtext>"
        // becomes "<mtext>a b</mtext>".
        if(Character.isWhitespace(mlMarkup.charAt(y)) && inTagWhiteSpace) { // collapse white space between tags
          formattedMarkup.append(" ");
          lineSize++;
          while (y+1<mlMarkup.length()
                    && Character.isWhitespace(mlMarkup.charAt(y+1))) {
            y++;
          }
        }
        else {
          formattedMarkup.append(mlMarkup.charAt(y));
          lineSize++;
        }
      }
      return formattedMarkup;
  }

      public a.a.a.DomNode if__2(a.a.a.DomNode newChild) throws a.a.a.DomException {
          // Only a Box node named math is accepted; anything else throws HIERARCHY_REQUEST_ERR. A
          // node that has no owner is adopted, and a node from another document is refused.
          if(newChild == null
          || !((MathBox)newChild).getTypeName().equals("VelbeLix.schema.Box")
          || !((MathBox)newChild).getQualifiedName().equals("math")) {
              this.errorMessage = "The child must not be null and must be a <math> node";
              throw new a.a.a.DomException(a.a.a.DomException.HIERARCHY_REQUEST_ERR, this.errorMessage);
          }
          if(newChild.r() == null) {
              ((MathBox)newChild).setOwnerDocument(this);
          }
          else
          if(newChild.r() != this) {
              this.errorMessage = "Atempting to append a node created from another document";
              throw new a.a.a.DomException(a.a.a.DomException.WRONG_DOCUMENT_ERR, this.errorMessage);
          }
          // A copy is installed as the new root and returned, so later changes to newChild do not
          // reach the document.
          MathBox imported = ((MathBox)newChild).copy();
          imported.attachTo(this);
          this.attachRoot(imported, new ContentBox(this));
          // The canvas colours are applied again to the new root's inherited attributes.
          this.initBackground();
          this.initForeground();
          if(this instanceof MathEditor) {
              if(root.getChildCount() > 0) {
                  // Several children, or a single child that is not an mrow, are wrapped in one
                  // row.
                  if(root.getChildCount() > 1
                  || (root.getChildCount() == 1
                  && !root.childAt(0).getTypeName().equals("VelbeLix.schema.MRow"))) {
                      MathBox row = new Row(root);
                      // Children move back to front, each inserted at index 0, which keeps their
                      // order: [a, b, c] gives [c], then [b, c], then [a, b, c].
                      for(int i = root.children.size() - 1; i >= 0; i--) {
                          row.insertChild(root.childAt(i), 0);
                          root.removeChildAt(i);
                      }

                      root.addChild(row);
                  }
                  MathNormalizer.wrapBareRows(root);

                  if(root.q().w()) {
                      ((MathEditor)this).getEquationCursor().setBox((MathBox)root.q().u());
                      ((MathEditor)this).setPendingInsert(false);
                  }
                  else {
                      ((MathEditor)this).getEquationCursor().setBox((MathBox)root.q());
                      ((MathEditor)this).setPendingInsert(true);
                  }
                  ((MathEditor)this).getEquationCursor().tunnelLeft();
                  ((MathEditor)this).clearPlaceholders();
                  ((MathEditor)this).rebuildPlaceholders(imported);
              }
              else
              {
                  // An empty math element gets one empty row and a new cursor on it, with an
                  // insert pending.
                  Row row = new Row(root);
                  root.addChild(row);
                  EquationCursor cursor = new EquationCursor(row);
                  cursor.setAttributes((MathEditor)this);
                  ((MathEditor)this).setCursor(cursor);
                  ((MathEditor)this).setPendingInsert(true);
              }
          }

          // Repaints through the editor when one is attached.
          if(editor != null) {
              editor.refresh();
          }
          return imported;
      }


      public a.a.a.DomNode if__3(boolean deep) {
          // Cloning the document is not supported and gives null; the other factory and lookup
          // methods below that return null do nothing either.
          return null;
      }

      public a.a.a.DomAttribute r(String name) throws a.a.a.DomException {
          // Attribute nodes are created bound to this document, for any name.
          return new AttributeNode(this, name);
      }

      public a.a.a.DomAttribute for_(String namespaceURI, String qualifiedName) throws a.a.a.DomException {
          return null;
      }

      public a.a.a.g v(String name) {
          return null;
      }

      public a.a.a.DomEntityReference u(String name) throws a.a.a.DomException {
          return null;
      }

      public b_2 N() {
          return null;
      }

      public a.a.a.DomElement s(String tagName) throws a.a.a.DomException {
          // Maps a MathML tag name, ignoring case, to its box class: "MFrac" gives a FracBox, and
          // "mtable" gives the ActionNode that markVisibleNodes treats as a table. An unknown name
          // throws NOT_SUPPORTED_ERR.
          MathBox el = null;
          String name = tagName.toLowerCase();
          if(name.equals("math")) {
              el = new MathBox();
          }
          else
          if(name.equals("mrow")) {
              el = new Row();
          }
          else
          if(name.equals("mi")) {
              el = new IdentifierNode();
          }
          else
          if(name.equals("mn")) {
              el = new NumberNode();
          }
          else
          if(name.equals("mo")) {
              el = new MathOperator();
          }
          else
          if(name.equals("maction")) {
              el = new ActionLayout();
          }
          else
              if(name.equals("menclose")) {
                  el = new Enclose();
              }
              else
                  if(name.equals("merror")) {
                      el = new ErrorLayout();
                  }
                  else
                      if(name.equals("mfenced")) {
                          el = new FencedNode();
                      }
                      else
                          if(name.equals("mfrac")) {
                              el = new FracBox();
                          }
                          else
                              if(name.equals("mmultiscripts")) {
                                  el = new MultiscriptsLayout();
                              }
                              else
                                  if(name.equals("mover")) {
                                      el = new OverLayout();
                                  }
                                  else
                                      if(name.equals("mpadded")) {
                                          el = new PaddedNode();
                                      }
                                      else
                                          if(name.equals("mphantom")) {
                                              el = new Phantom();
                                          }
                                          else
                                              if(name.equals("mroot")) {
                                                  el = new RootLayout();
                                              }
                                              else
                                                  if(name.equals("ms")) {
                                                      el = new OperatorBox();
                                                  }
                                                  else
                                                      if(name.equals("mspace")) {
                                                          el = new LeafNode();
                                                      }
                                                      else
                                                          if(name.equals("msqrt")) {
                                                              el = new SqrtNode();
                                                          }
                                                          else
                                                              if(name.equals("mstyle")) {
                                                                  el = new ArgumentNode();
                                                              }
                                                              else
                                                                  if(name.equals("msub")) {
                                                                      el = new Sub();
                                                                  }
                                                                  else
                                                                      if(name.equals("msubsup")) {
                                                                          el = new SubSupLayout();
                                                                      }
                                                                      else
                                                                          if(name.equals("msup")) {
                                                                              el = new SupBox();
                                                                          }
                                                                          else
                                                                              if(name.equals("mtable")) {
                                                                                  el = new ActionNode();
                                                                              }
                                                                              else
                                                                                  if(name.equals("mtd")) {
                                                                                      el = new TableCell();
                                                                                  }
                                                                                  else
                                                                                      if(name.equals("mtext")) {
                                                                                          el = new TextNode();
                                                                                      }
                                                                                      else
                                                                                          if(name.equals("mtr")) {
                                                                                              el = new TableRow();
                                                                                          } 
                                                                                          else
                                                                                              if(name.equals("mlabeledtr")) {
                                                                                                  el = new LabeledTrLayout();
                                                                                              }
                                                                                              else
                                                                                                  if(name.equals("munder")) {
                                                                                                      el = new BoundedNode();
                                                                                                  }
                                                                                                  else
                                                                                                      if(name.equals("munderover")) {
                                                                                                          el = new UnderoverBox();
                                                                                                      }
                                                                                                      else {
                                                                                                          throw new a.a.a.DomException(a.a.a.DomException.NOT_SUPPORTED_ERR, "Unknown MathML tag");
                                                                                                      }
              // The new element belongs to this document but has no parent until it is inserted
              // somewhere.
              el.setOwnerDocument(this);
              return (a.a.a.DomElement)el;
      }

      public a.a.a.DomElement int_(String namespaceURI, String qualifiedName) throws a.a.a.DomException {
          return null;
      }

      public a.a.a.f o(String data) throws a.a.a.DomException {
          return null;
      }

      public a.a.a.DomProcessingInstruction if__4(String target, String data) throws a.a.a.DomException {
          return null;
      }

      public a.a.a.k p(String data) {
          return null;
      }

      public a.a.a.DomNamedNodeMap t() {
          return null;
      }

      public a.a.a.DomNodeList p() {
          // A list holding only the root.
          NodeList list = new NodeList();
          list.addChild(root);
          return list;
      }

      public a.a.a.d Q() {
          return null;
      }

      public a.a.a.DomElement P() {
          return root;
      }

      public a.a.a.DomElement q(String id) {
          return null;
      }

      public a.a.a.DomNodeList t(String tagname) {
          // The search by tag name is handed to the root's own search.
          return root.J(tagname);
      }

      public a.a.a.DomNodeList do_(String namespaceURI, String localName) {
          return null;
      }

      public a.a.a.DomNode q() {
          return root;
      }

      public a.a.a.a_2 O() {
          return null;
      }

      public a.a.a.DomNode u() {
          return root;
      }

      public String C() {
          // Returns the same fixed text as v().
          return this.v();
      }

      public String y() {
          return null;
      }

      public a.a.a.DomNode o() {
          return null;
      }

      public String v() {
          return "#mathml_document";
      }

      public short B() {
          return 9;
      }

      public String x() throws a.a.a.DomException {
          return null;
      }

      public void k(String nodeValue) throws a.a.a.DomException {
          // A document has no value, so setting one always throws.
          throw new a.a.a.DomException(a.a.a.DomException.NOT_SUPPORTED_ERR, "Document doesn't have a value property");
      }

      public a.a.a.DomDocument r() {
          return null;
      }

      public a.a.a.DomNode n() {
          return null;
      }

      public String s() {
          return null;
      }

      public void l(String prefix) throws a.a.a.DomException {
      }

      public a.a.a.DomNode z() {
          return null;
      }

      public boolean ah() {
          return false;
      }

      public boolean w() {
          // True once a root is installed, and false again after release.
          return root != null;
      }

      public a.a.a.DomNode a(a.a.a.DomNode refChild, boolean deep) throws a.a.a.DomException {
          return null;
      }

      /**
       * the document has exactly one root node, so nothing can be inserted beside it
       */
      public a.a.a.DomNode a(a.a.a.DomNode newChild, a.a.a.DomNode refChild) throws a.a.a.DomException {
          throw new a.a.a.DomException(a.a.a.DomException.HIERARCHY_REQUEST_ERR, "Cannot insert an additional root node into the document");
      }

      public void A() {
      }

      public a.a.a.DomNode if_(a.a.a.DomNode newChild, a.a.a.DomNode oldChild) throws a.a.a.DomException {
          // Same checks and import steps as the append method. In addition, oldChild must be the
          // current root or NOT_FOUND_ERR is thrown. The old root is returned with its parent
          // cleared.
          if(newChild == null
          || !((MathBox)newChild).getTypeName().equals("VelbeLix.schema.Box")
          || !((MathBox)newChild).getQualifiedName().equals("math")) {
              this.errorMessage = "Attempting to replace with a null node or the node of the wrong type.\nThe node must be a <math> node.";
              throw new a.a.a.DomException(a.a.a.DomException.HIERARCHY_REQUEST_ERR, this.errorMessage);
          }
          if(newChild.r() == null) {
              ((MathBox)newChild).setOwnerDocument(this);
          }
          else
          if(newChild.r() != this) {
              this.errorMessage = "Atempting to replace with a node created from other document";
              throw new a.a.a.DomException(a.a.a.DomException.WRONG_DOCUMENT_ERR, this.errorMessage);
          }

          if(oldChild != root) {
              this.errorMessage = "Node to replace is not the root node of this document";
              throw new a.a.a.DomException(a.a.a.DomException.NOT_FOUND_ERR, this.errorMessage);
          }
          MathBox imported = ((MathBox)newChild).copy();
          imported.attachTo(this);
          this.attachRoot(imported, new ContentBox(this));
          this.initBackground();
          this.initForeground();
          if(this instanceof MathEditor) {
              if(root.getChildCount() > 0) {
                  if(root.getChildCount() > 1
                  || (root.getChildCount() == 1
                  && !root.childAt(0).getTypeName().equals("VelbeLix.schema.MRow"))) {
                      MathBox row = new Row(root);
                      for(int i = root.children.size() - 1; i >= 0; i--) {
                          row.insertChild(root.childAt(i), 0);
                          root.removeChildAt(i);
                      }

                      root.addChild(row);
                  }
                  MathNormalizer.wrapBareRows(root);

                  if(root.q().w()) {
                      ((MathEditor)this).getEquationCursor().setBox((MathBox)root.q().u());
                      ((MathEditor)this).setPendingInsert(false);
                  }
                  else {
                      ((MathEditor)this).getEquationCursor().setBox((MathBox)root.q());
                      ((MathEditor)this).setPendingInsert(true);
                  }
                  ((MathEditor)this).getEquationCursor().tunnelLeft();
                  ((MathEditor)this).clearPlaceholders();
                  ((MathEditor)this).rebuildPlaceholders(imported);
              }
              else
              {
                  Row row = new Row(root);
                  root.addChild(row);
                  EquationCursor cursor = new EquationCursor(row);
                  cursor.setAttributes((MathEditor)this);
                  ((MathEditor)this).setCursor(cursor);
                  ((MathEditor)this).setPendingInsert(true);
              }
          }

          if(editor != null) {
              editor.refresh();
          }
          ((MathBox)oldChild).setParent(null);
          return oldChild;
      }

      public a.a.a.DomNode a(a.a.a.DomNode oldChild) throws a.a.a.DomException {
          // Removing the root is always refused, so a document never loses its tree through the
          // DOM.
          throw new a.a.a.DomException(a.a.a.DomException.HIERARCHY_REQUEST_ERR, "Can't remove the root node");
      }

      public boolean a(String feature, String version) {
          // Returns false for every feature and version.
          return false;
      }

      public boolean new__2(String feature, String version) {
          return false;
      }

  public void setEditor(MathMLComponent editor) {
    // The editor must also be an Applet, because the cast throws ClassCastException otherwise.
    this.editor = editor;
    this.applet = (Applet)editor;
  }

  public MathMLComponent getEditor() {
    return editor;
  }

  public void setApplet(Applet applet) {
    this.applet = applet;
  }

  public static short getAttributeCode(String attributeName) {
    // Looks the name up in MathmlNameTable.
    return MathmlNameTable.getAttributeCode(attributeName);
  }

          public void enableFixedSize(int width, int height) {
    // Sets the flag and the dimensions together, unlike setFixedDimensions.
    fixedSize = true;
    setFixedDimensions(width, height);
  }

        /**
         * Hook for subclasses; it does nothing here.
         */
        public void onLoad() {
        // does nothing
    }

  public int getFontSizeAt(int level) {
    // Levels above 2 use the smallest stored size. Negative levels continue the first ratio: a
    // base of 20 with level 1 at 16 gives level -1 as 20 times 20/16, so 25.
    if(level > 2) {
      level = 2;
    }

    if(level < 0) {
      return (int)(fontSizes[0] * Math.pow((double)fontSizes[1]/fontSizes[0], level));
    }
    else return fontSizes[level];
  }

  /**
   * Clamps to 0 through 255 and returns two lowercase digits: 171 gives "ab", 300 gives "ff" and
   * -5 gives "00".
   */
  private static String toHexPair(int data) {
    String[] hexDigits = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};
    if(data>0xFF) data=0xFF;
    if(data<0) data=0;
    int hi=data/16;
    int lo=data-hi*16;
    return hexDigits[hi]+hexDigits[lo];
  }

  public void clearCaret()
  {
    // Stops only the caret thread; resetHighlights would also clear the highlighter.
    if (caret!=null)
    {
      caret.shutdown();
      caret = null;
    }
  }

  public void release()
  {
    // Frees the tree, context, highlighter and image, and sets root, lineBreaks and fontSizes to
    // null. After this, rendering, sizing or font methods would throw NullPointerException, so
    // this must be the last call on the document.
    if(root != null)
    {
      root.dispose();
    }

    if(context != null)
    {
      context.dispose();
    }

    root = null;
    context = null;

    if(highlighter != null)
    {
      highlighter.dispose();
    }
    highlighter = null;

    if(lineBreaks != null && !lineBreaks.isEmpty())
    {
      lineBreaks.removeAllElements();
    }
    lineBreaks = null;

    fontSizes = null;
    if(offscreenImage != null)
    {
      offscreenImage.flush();
      offscreenImage = null;
    }

    if(offscreenGraphics != null)
    {
      offscreenGraphics.dispose();
      offscreenGraphics = null;
    }
  }
}
