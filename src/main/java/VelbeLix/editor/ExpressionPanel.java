/*
 * Lays out a single horizontal strip of MenuButton rows and SpacerPanel separators, and tracks the
 * largest glyph ascent, descent and width seen so far. Rows are held both in the rows vector,
 * counted by rowCount, and as AWT children; separators exist only as children, counted by
 * separatorCount. RowLayout places the children left to right by each MenuButton's canvasWidth and
 * each spacer's width, and sizes the panel to their sum. A mouse press, or leaving through the top
 * edge, calls selectCell(null) so rows hide their popups; clear removes all rows and spacers and
 * resets both counts.
 */
package VelbeLix.editor;

import VelbeLix.glyph.FontCache;
import VelbeLix.glyph.GlyphInfo;
import VelbeLix.editor2.MathEditorPanel;
import VelbeLix.operators.CharBoxFactory;
import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

/**
   Panel holding the rows of the current expression
 */
public class ExpressionPanel extends Panel implements MouseListener{

    /**
     * Holds only MenuButtons added by addRow; every loop indexes it up to rowCount, so the two
     * must stay in step.
     */
    Vector rows;
    private int rowCount = 0;
    /**
     * Counts spacers added by addSeparator; getTotalWidth charges 4 pixels for each.
     */
    private int separatorCount = 0;

    public OutputSink host;
    public Window window;

	private boolean selecting = false;

    /**
     * Running maxima that only ever grow; they start at 1, and clear leaves them unchanged.
     */
    private int maxAscent, maxDescent, maxWidth;

    private int fontSize = 36;
	private MediaTracker mediaTracker = null;

	/**
	 * nextId pre-increments, so the first id it returns is 0.
	 */
	private int lastId = -1; // latest unique component id

    Font font = new Font("宋体", Font.PLAIN, fontSize);

	private Color bg = null;

	private boolean drawBorder = true;
	
    public ExpressionPanel(OutputSink host, Window window, Color bg)
    {
    	this.host = host;
		this.window = window;
        // The tracker is bound to the window; clear sets it to null, so getMediaTracker returns
        // null afterwards.
        mediaTracker = new MediaTracker(this.window);
        rows = new Vector();
	    this.bg = bg;
  		setBackground(this.bg);

  		// initialize metrics
  		maxAscent = 1;
  		maxDescent = 1;
  		maxWidth = 1;

		FontCache.setScaleSymbols(true);

		// no border when the editor sits inside an applet
		try {
			// Any exception here, such as a host that is not a MathEditorPanel, is swallowed and
			// leaves drawBorder true.
			if (((MathEditorPanel)host).getModel().getComponent() instanceof Applet)
				drawBorder = false;
		} catch (Exception e) {}

  		// Must run after drawBorder is settled, because the RowLayout constructor reads it to
  		// choose vPadding.
  		setLayout(new RowLayout(this, FlowLayout.LEFT, 0, 0));
  		addMouseListener(this);
  	}

    /**
     * The button is appended to rows and to the children in the same call, so the layout order
     * follows the call order, interleaved with separators.
     */
    public MenuButton addRow(String label)
    {
        rowCount++;
        MenuButton c = new MenuButton(host, window, this, label);
        rows.addElement(c);
        add(c);
        return c;
    }

    public void addSeparator() {
        add(new SpacerPanel(1, this));
        separatorCount++;
    }

    public int getMaxAscent() { return maxAscent; }

    public int getMaxDescent() { return maxDescent; }

    public int getMaxWidth() { return maxWidth; }

    /**
     * base is ascent plus descent, so the descent is derived: ascent 20 and base 28 give descent
     * 8, which raises maxDescent only if it exceeds the current value.
     */
    public void updateMetrics(int ascent, int base, int width) {
		int descent = base - ascent;
		if (maxAscent < ascent) maxAscent = ascent;
		if (maxDescent < descent) maxDescent = descent;
		if (maxWidth < width) maxWidth = width;
	}

    /**
     * The font is set before the metrics are read, because the glyph's ascent, descent and width
     * depend on it.
     */
    public void addGlyph(GlyphInfo glyph) {
		glyph.setFont(font, this);
		if (maxAscent < glyph.getAscent()) maxAscent = glyph.getAscent();
		if (maxDescent < glyph.getDescent()) maxDescent = glyph.getDescent();
		if (maxWidth < glyph.getWidth()) maxWidth = glyph.getWidth();
	}

    /**
     * Ascent and descent are per-character maxima, but the width is the sum over the string: glyph
     * widths 10 and 12 give a candidate of 22. An empty string leaves w at 0 and changes nothing.
     */
    public void addText(String text) {
		GlyphInfo g = null;
		int w = 0;
		for (int i = 0; i < text.length(); i++) {
			g = CharBoxFactory.getGlyph(text.charAt(i));
			g.setFont(font, this);
			if (maxAscent < g.getAscent()) maxAscent = g.getAscent();
			if (maxDescent < g.getDescent()) maxDescent = g.getDescent();
			w = w + g.getWidth();
		}
		if (maxWidth < w) maxWidth = w;
	}

    /**
     * Synchronized, so concurrent callers each receive a distinct id.
     */
    public synchronized int nextId() {
		return ++lastId;
	}

    public boolean isSelecting() {
      return selecting;
    }

	public void setSelecting(boolean selecting){
		this.selecting = selecting;
	}
	
	public void updateRows() {
    	for (int i = 0; i < rowCount; i++) {
		    ((MenuButton)rows.elementAt(i)).paintFrame();
    	}
	}

	public void clearSelection() {
		selectCell(null);
	}
  	
  	/**
  	 * For each row that has a popup, hides it unless that row is the given button or its popup
  	 * contains it; an index error from rows shrinking below rowCount is swallowed.
  	 */
  	public void selectCell(MenuButton button) {
		try {
            for (int i = 0; i < rowCount; i++) {
            	MenuButton m = (MenuButton)rows.elementAt(i);
            	if ((m.getPopup() != null) &&
            			(! m.getPopup().contains(button))) {
            		if (m != button){
            			m.hidePopup();
            		}
            	}
            }
		}
		catch (ArrayIndexOutOfBoundsException e) {}
  	}

    /**
     * Every row's layout is computed in a first pass before any row repaints.
     */
    public void repaintRows() {

    	for (int i = 0; i < rowCount; i++)
	    	((MenuButton)rows.elementAt(i)).computeLayout();

    	for (int i = 0; i < rowCount; i++)
	    	((MenuButton)rows.elementAt(i)).repaint();
    }

    public void resetRows() {
		for (int i = 0; i < rowCount; i++)
			 ((MenuButton)rows.elementAt(i)).packPopup();
    }

    /**
     * Example: rows 50 and 30 wide with one separator give 50 + 30 + 4 + 2 = 86.
     */
    public int getTotalWidth() {
		int width=0;
		for (int i = 0; i < rowCount; i++)
	    	width += ((MenuButton)rows.elementAt(i)).canvasWidth;
		// 4:separator; 2:border
		return width + 4 * separatorCount + 2;
    }

    /**
     * Draws a lighter line along the bottom and a darker one along the top; when drawBorder is
     * false nothing is painted.
     */
    public void paint(Graphics g) {
		if (drawBorder) {
			g.setColor(getBackground().brighter());
			g.drawLine(0, getSize().height-1, getSize().width, getSize().height-1);
			g.setColor(getBackground().darker());
			g.drawLine(0, 0, getSize().width, 0);
		}
    }
    
   
	
		public void mousePressed(MouseEvent event)
		{
		selecting =false;
		clearSelection();
		}
	
	
		public void mouseReleased(MouseEvent event)
		{
		}
	
		public void mouseEntered(MouseEvent event)
		{
		}
	
		public void mouseExited(MouseEvent event)
		{
		
		// Only exits across the top edge, where y is 0 or less, clear the selection; leaving by
		// the sides or the bottom keeps it.
		if(event.getY()<=0){
			clearSelection();
			setSelecting(false);
		}
		}
	
		public void mouseClicked(MouseEvent event)
		{
		}


/**
 * Spacers are found by scanning the children, since they are not in rows; the counts are reset so
 * that later rows are indexed from 0 again, while lastId and the metrics are kept.
 */
public void clear() {
	mediaTracker = null;
	Enumeration en = rows.elements();
	MenuButton m;
	while (en.hasMoreElements()) {
		m =(MenuButton)en.nextElement();

		// release the row's popup before removing the row
		if (m.getPopup() != null)
			m.getPopup().removeAllItems();

		remove(m);
	}
	Component[] c = getComponents();
	for (int i = 0; i < c.length; i++)
		if (c[i] instanceof SpacerPanel)
			remove(c[i]);
	rows.removeAllElements();
	rowCount = 0;
	separatorCount = 0;
}

public MediaTracker getMediaTracker() {return mediaTracker;}

	/**
	 * Ignores the alignment and gaps passed to FlowLayout and positions the panel's children
	 * itself, in one line.
	 */
	static class RowLayout extends FlowLayout {
		private int hPadding, vPadding;
		private final ExpressionPanel panel;

	  public void layoutContainer(Container target)
	  {
	    synchronized (target.getTreeLock())
	    {
	      Insets insets = target.getInsets();
	      // Every child shares the same y, offset by insets plus padding, so rows never wrap.
	      int x = insets.left + hPadding, y = insets.top + vPadding;

		  Component[] c = panel.getComponents();
		  for (int i = 0; i < c.length; i++) {
		  	if (c[i] instanceof MenuButton) {
				MenuButton cr = (MenuButton)c[i];
				cr.setLocation(x, y);
				x += cr.canvasWidth;
		  	} else if (c[i] instanceof SpacerPanel) {
				SpacerPanel s = (SpacerPanel)c[i];
				s.setLocation(x, y);
				x += (s.getWidth());
		  	}
		  }
	    }
	  }

	  /**
	   * The width sums canvasWidth and spacer widths, and the height is the tallest canvasHeight;
	   * padding counts on both sides. On an exception it prints the error and returns null.
	   */
	  public Dimension minimumLayoutSize(Container target)
	  {
	    synchronized (target.getTreeLock())
	    {
	      try {
	      Insets insets = target.getInsets();
	      int width = 0, height = 0;
	      MenuButton cr;
	      Component[] c = panel.getComponents();

		  for (int i = 0; i < c.length; i++) {
		  	if (c[i] instanceof MenuButton) {
				cr = (MenuButton)c[i];
				width += cr.canvasWidth;
				if (cr.canvasHeight > height) {
					height = cr.canvasHeight;
				}
		  	} else if (c[i] instanceof SpacerPanel){
				width += ((SpacerPanel)c[i]).getWidth();
			}
		  }
	      width += (insets.left + insets.right + 2 * hPadding);
	      height += (insets.top + insets.bottom + 2 * vPadding);
	      return new Dimension(width, height);
	      } catch (Exception e) {
	      	System.out.print("Exception:"+e);
	      }
	    }
            return null;
	  }

	  public Dimension preferredLayoutSize(Container target)
	  {
		    // Preferred equals minimum, so the panel is sized exactly to its content.
		    return minimumLayoutSize(target);
	  }

	  public RowLayout(final ExpressionPanel panel, int align, int hgap, int vgap)
	  {
	    super(align, hgap, vgap);
	    this.panel = panel;
	    hPadding = 1;
	    // With a border there are 2 pixels of vertical padding, without one there is 1.
	    vPadding = (panel.drawBorder ? 2 : 1);
	  }

	}

} // class ExpressionPanel
