/*
 * Shows, in one horizontal strip, the chain from a selected MathBox up through its parents, at
 * most five levels, with the innermost box at the right. setAncestors fills the parallel slot
 * arrays. paint works out each label's pixel span into leftX/rightX, and the mouse handlers
 * hit-test against those spans, so clicks are only meaningful after a paint. A left ellipsis moves
 * the view one level outward and pushes the dropped box onto history; a right ellipsis pops it
 * back. Clicking a label selects that box in the host editor, and a double click also sends a key
 * code chosen by the box's type.
 */
package VelbeLix.editor;

import VelbeLix.SystemInfo;
import VelbeLix.editor2.MathEditorPanel;
import VelbeLix.layout2.ActionLayout;
import VelbeLix.layout2.ActionNode;
import VelbeLix.layout2.ArgumentNode;
import VelbeLix.layout2.FracBox;
import VelbeLix.layout2.IdentifierNode;
import VelbeLix.layout2.MathBox;
import VelbeLix.layout2.MathOperator;
import VelbeLix.layout2.NumberNode;
import VelbeLix.layout2.RootLayout;
import VelbeLix.layout2.SubSupLayout;
import VelbeLix.layout2.TableCell;
import VelbeLix.layout2.TableRow;
import VelbeLix.layout2.UnderoverBox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

public class MathMLAncestryView
    extends Component
    implements MouseListener, MouseMotionListener {

    private MathEditorPanel host;
    
    private FontMetrics fontMetrics;
    /**
     * Caps the number of slots; every parallel array below is sized by it, and index 0 is always
     * the box passed to setAncestors.
     */
    private final int MAX_ANCESTORS = 5;
    private MathBox[] ancestors;
    private String[] labels;
    /**
     * Pixel spans of each label, filled by paint and read by mouseClicked/mouseMoved; they stay
     * zero until the first paint.
     */
    private int[] leftX;
    private int[] rightX;
    private String leftEllipsis;
    private String rightEllipsis;
    /**
     * Stack of innermost boxes dropped by the left ellipsis; the right ellipsis pops the last one.
     */
    private Vector history;
    private Color[] colors;
    private Color highlightColor;
    /**
     * Time of the last label click that was not itself treated as a double click; used only when
     * useClickDelay is set.
     */
    private long lastClickTime = 0;
    private boolean useClickDelay = false;
    

    public MathMLAncestryView(MathEditorPanel e) {
	super();
	ancestors = new MathBox[MAX_ANCESTORS];
	labels = new String[MAX_ANCESTORS];
	leftX = new int[MAX_ANCESTORS];
	rightX = new int[MAX_ANCESTORS];
	leftEllipsis = null;
	rightEllipsis = null;
	history = new Vector();
	highlightColor = Color.red;
	colors = new Color[MAX_ANCESTORS];
	host = e;
	// on linux, double clicks are detected from the time between clicks
	if (SystemInfo.osName.startsWith("linux")) {
	    useClickDelay = true;
	}
	addMouseListener(this);
	addMouseMotionListener(this);
    }

    public void setHighlightColor(Color c) {
	highlightColor = c;
    }

    /**
     * A null b (no target) clears every slot. Slots after the last ancestor are nulled so loops
     * stop there.
     */
    public void setAncestors(MathBox b) {
	int i = 0;
	MathBox parent;
	// The parent is read before the loop, so each pass can advance b to it and stop when the
	// root's parent is null.
	parent = b == null ? null : b.getParent();
	while (i < MAX_ANCESTORS && b != null) {
	    ancestors[i] = b;
	    labels[i] = new StringBuffer("<")
		.append(b.getQualifiedName())
		.append(">")
		.toString();
	    // Resetting colors here drops any hover highlight left over from the previous chain.
	    colors[i] = getForeground();
	    i++;
	    b = parent;
	    if (b != null) {
		parent = b.getParent();
	    }
	}
	// Trailing slots are nulled so every loop that stops at the first null ignores leftovers from
	// a longer earlier chain.
	if (i < MAX_ANCESTORS) {
	    for (int j = i; j < MAX_ANCESTORS; j++) {
		ancestors[j] = null;
	    }
	}
	repaint();
    }

    public Dimension getMinimumSize() {
	return new Dimension(200, 30);
    }

    public Dimension getPreferredSize() {
	return new Dimension(200, 30);
    }

    public void paint(Graphics g) {
	g.setFont(getFont());
	if (fontMetrics == null) {
	    fontMetrics = getFontMetrics(getFont());
	}
	// Vertical offset added to the font height for the text baseline; it is larger on sun and mac.
	int baselineOffset = 2;
	if (SystemInfo.osName.startsWith("sun") ||
	    SystemInfo.osName.startsWith("mac")) {
	    baselineOffset = 6;
	}
	int xLoc = 5;
	String caption = "MathML ancestry";
	int pt = fontMetrics.getHeight();
	int separatorWidth = fontMetrics.stringWidth(" : ");
	// First pass sums widths to find the right edge. Example: caption 100 px gives 5+100+12=117;
	// labels of 30 and 40 px with a 10 px separator give 117+30+10+40+10=207.
	int currX = xLoc + fontMetrics.stringWidth(caption) + 12;
	int i = 0;
	while (i < MAX_ANCESTORS && ancestors[i] != null) {
	    if (i == MAX_ANCESTORS - 1) {
		currX += fontMetrics.stringWidth(labels[i]);
		currX += fontMetrics.stringWidth("... ");
	    }
	    else {
		currX += fontMetrics.stringWidth(labels[i]);
		currX += separatorWidth;
	    }
	    i++;
	}
	// Second pass places labels right to left from that edge. Continuing the example: slot 0 spans
	// 177–207, then slot 1 spans 127–167.
	for (i = 0; i < MAX_ANCESTORS && ancestors[i] != null; i++) {
	    rightX[i] = currX;
	    leftX[i] = currX - fontMetrics.stringWidth(labels[i]);
	    currX = leftX[i] - separatorWidth;
	}
	g.setColor(getBackground());
	g.fillRect(0, 0, getBounds().width, getBounds().height);
	g.setColor(Color.black);
	g.drawString(caption, xLoc, pt + baselineOffset);
	for (i = 0; i < MAX_ANCESTORS && ancestors[i] != null; i++) {
	    g.setColor(colors[i]);
	    g.drawString(labels[i], leftX[i], pt + baselineOffset);
	    g.setColor(getForeground());
	    if (i < MAX_ANCESTORS - 1 && ancestors[i + 1] != null) {
		// The separator sits in the gap between the outer label's right edge and this label's left
		// edge.
		g.drawString(" : ", rightX[i + 1], pt + baselineOffset);
	    }
	}
	// i only reaches MAX_ANCESTORS when all five slots are filled; the ellipsis then shows that
	// the outermost box still has a parent. leftEllipsis also tells mouseClicked whether the
	// ellipsis is active.
	if (i == MAX_ANCESTORS && ancestors[MAX_ANCESTORS - 1].getParent() != null) {
	    leftEllipsis = "... ";
	    g.setColor(getForeground());
	    g.drawString(leftEllipsis,
			 leftX[MAX_ANCESTORS - 1] - fontMetrics.stringWidth(leftEllipsis),
			 pt + baselineOffset);
	}
	else {
	    leftEllipsis = null;
	}
	if (history.size() != 0) {
	    rightEllipsis = " ...";
	    g.setColor(getForeground());
	    g.drawString(rightEllipsis, rightX[0], pt + baselineOffset);
	}
	else {
	    rightEllipsis = null;
	}
    }

    public void mousePressed(MouseEvent e) {
    }
    
    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
	if (!host.isToolbarEnabled()) {
	    return;
	}
	host.setStatusMessage("MathML Ancestry: click to highlight parts of equation.");
    }
    
    public void mouseExited(MouseEvent e) {
	if (!host.isToolbarEnabled()) {
	    return;
	}
	for (int i = 0; i < MAX_ANCESTORS; i++) {
	    colors[i] = getForeground();
	}
	host.setStatusMessage("");
	repaint();
    }

    public void mouseClicked(MouseEvent e) {
	if (!host.isToolbarEnabled()) {
	    return;
	}
	// Left ellipsis hit: the view is re-rooted at ancestors[1], which shifts the strip one level
	// outward.
	if (leftEllipsis != null &&
	    e.getX() > leftX[MAX_ANCESTORS - 1] - fontMetrics.stringWidth(leftEllipsis) &&
	    e.getX() < leftX[MAX_ANCESTORS - 1]) {
	    history.addElement(ancestors[0]);
	    setAncestors(ancestors[1]);
	}
	else if (rightEllipsis != null &&
		 e.getX() > rightX[0] &&
		 e.getX() < rightX[0] + fontMetrics.stringWidth(rightEllipsis)) {
	    MathBox b = (MathBox)history.lastElement();
	    history.removeElementAt(history.size() - 1);
	    setAncestors(b);
	}
	else {
	    int i = 0;
	    boolean fakeDbl = false;
	    while (i < MAX_ANCESTORS && ancestors[i] != null) {
		if (e.getX() > leftX[i] &&
		    e.getX() < rightX[i]) {
		    // Here a click within 400 ms of the recorded time counts as a double click. The time
		    // is recorded only when the gap is longer than that.
		    if (useClickDelay) {
			if (e.getWhen() - lastClickTime <= 400) {
			    fakeDbl = true;
			}
			else {
			    lastClickTime = e.getWhen();
			}
		    }
		    // A single click selects the box and updates the status bar. A double click also
		    // selects it, then sends a key code by box type; types not listed send nothing.
		    if (e.getClickCount() <= 1 && !fakeDbl) {
			host.selectBox(ancestors[i]);
			host.repaintEditor();
			host.syncSelection();
			host.updateStatusBar();
		    }
		    else {
			host.selectBox(ancestors[i]);
			host.repaintEditor();
			host.syncSelection();
			MathBox b = ancestors[i];
			if (b instanceof IdentifierNode || b instanceof NumberNode) {
			    host.insertKey(132);
			}
			else if (b instanceof MathOperator) {
			    host.insertKey(133);
			}
			else if (b instanceof ActionLayout) {
			    host.insertKey(136);
			}
			else if (b instanceof ActionNode) {
			    host.insertKey(134);
			}
			else if (b instanceof TableRow) {
			    host.insertKey(134);
			}
			else if (b instanceof TableCell) {
			    host.insertKey(134);
			}
			else if (b instanceof UnderoverBox ||
				 b instanceof FracBox ||
				 b instanceof ArgumentNode ||
				 b instanceof SubSupLayout ||
				 b instanceof RootLayout) {
			    host.insertKey(135);
			}
		    }
		    // The first span containing the pointer wins.
		    break;
		}
		i++;
	    }
	}
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
	if (!host.isToolbarEnabled()) {
	    return;
	}
	Color baseColor = getForeground();
	boolean needRepaint = false;
	int i = 0;
	while (i < MAX_ANCESTORS && ancestors[i] != null) {
	    if (e.getX() > leftX[i] && e.getX() < rightX[i]) {
		// Colors are compared by reference, and a repaint happens only if some slot changed.
		if (colors[i] != highlightColor) {
		    colors[i] = highlightColor;
		    needRepaint = true;
		}
	    }
	    else {
		if (colors[i] != baseColor) {
		    colors[i] = baseColor;
		    needRepaint = true;
		}
	    }
	    i++;
	}
	if (needRepaint) {
	    repaint();
	}
    }

    /**
     * Highlights the slot holding exactly b and resets every other slot to the foreground color.
     */
    public void highlightNode(MathBox b) {
	for (int i = 0; i < MAX_ANCESTORS; i++) {
	    if (ancestors[i] == b) {
		colors[i] = highlightColor;
	    }
	    else {
		colors[i] = getForeground();
	    }
	}
	repaint();
    }

    public void clearHistory() {
	history.removeAllElements();
    }

}
