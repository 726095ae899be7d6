/*
 * A toolbar button or popup palette item drawn on an AWT canvas: it resolves its symbol to an
 * editor command, quoted text or an entity glyph, draws a scaled icon, and passes mouse actions to
 * an OutputSink. Setup runs in two phases: setContent grows shared metrics (ascent, descent and
 * widest entry) on the toolbar, or on the parent button for popup items, and computeLayout reads
 * those maxima to pick one scale. The scale is therefore common to a row only once every sibling
 * has run setContent. A toolbar button owns a PalettePopup of child MenuButtons, created lazily by
 * findItem. The mouse handlers share the toolbar's selecting flag, so that dragging across the
 * toolbar opens each popup in turn.
 */
package VelbeLix.editor;

import VelbeLix.SystemInfo;
import VelbeLix.glyph.GlyphInfo;
import VelbeLix.d.PngEncoder;
import VelbeLix.locale.LocaleStrings;
import VelbeLix.editor2.MathEditorPanel;
import VelbeLix.operators.CharBoxFactory;
import VelbeLix.operators.EditorCommands;
import VelbeLix.operators.EntityTable;
import VelbeLix.operators.Fonts;
import VelbeLix.operators.MenuListener;
import VelbeLix.operators.OperatorTable;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

/**
 * A button in the toolbar, or an item in the popup of such a button.
 */
public class MenuButton extends Canvas implements MenuListener, MouseListener, MouseMotionListener {
   /**
    * Owner window for the popup; createPopup uses the Frame constructor when this is a Frame.
    */
   private Window window;
   private ExpressionPanel toolbar;
   /**
    * Null for a toolbar button and set for a popup item; many branches pick toolbar metrics or
    * parent metrics from this.
    */
   private MenuButton parent;
   private OutputSink handler;
   private PalettePopup popup;
   /**
    * Holds an editor command name, a quoted literal such as "\"sin\"", or an entity name.
    */
   public String symbol = "";
   private GlyphInfo glyph = null;
   private int spacing = 4;
   /**
    * Stays -1 when no command applies; setContent sets it, and computeLayout resets it to -1 for a
    * button that has a popup.
    */
   private int command = -1;
   /**
    * Index into the ToolbarIcons tables; it stays -1 until a command symbol resolves.
    */
   private int index = -1;
   private String text = null;
   private Image image = null;
   /**
    * The default canvas size; paint places the popup arrow relative to these static values.
    */
   static int width = 40;
   static int height = 35;
   int canvasWidth = width;
   int canvasHeight = height;
   int margin = 2;
   /**
    * style takes the icon's width entry, and extent is the icon's baseline plus its height.
    */
   private int style, extent;
   float scale = 1, offsetRatio = 0.2f;
   private int imageX = 0, imageY = 0;
   /**
    * Maxima over this button's popup items; expandBounds, addGlyph and addText only ever raise
    * them.
    */
   private int ascent, descent, maxWidth;
   public static Color backgroundColor = Fonts.menuFace;
   public static Color shadowColor = backgroundColor.darker();
   public static Color highlightColor = backgroundColor.brighter();
   private Color background = backgroundColor;
   private boolean pressed = false, hovered = false;
   private MenuButton nextItem = null;
   /**
    * Static, so one press time is shared by all buttons, and a release is timed against the last
    * press on any button.
    */
   private static long lastPressTime = 0;
   private static final float MAX_SCALE = 0.8f;
   private static final float MIN_SCALE = 0.4f;

   /**
    * Initializes a toolbar button.
    *
    * @param h receiver of the commands issued by this button
    * @param w window that owns the popup of this button
    * @param t toolbar holding this button
    * @param s symbol shown on this button
    */
   public MenuButton(OutputSink h, Window w, ExpressionPanel t, String s) {
      toolbar = t;
      handler = h;
      window = w;
      symbol = s;
      this.addMouseListener(this);
      this.addMouseMotionListener(this);
   }

   /**
    * Initializes an item belonging to the popup of another button.
    *
    * @param h receiver of the commands issued by this item
    * @param w window that owns the popup
    * @param t toolbar holding the parent button
    * @param p the button whose popup contains this item
    * @param s symbol shown on this item
    */
   public MenuButton(OutputSink h, Window w, ExpressionPanel t, MenuButton p,
                                String s) {
      parent = p;
      toolbar = t;
      handler = h;
      window = w;
      symbol = s;
      this.addMouseListener(this);
      this.addMouseMotionListener(this);
   }

   /**
    * Scales the icon to the largest entry among its siblings. Example: a 40x35 canvas with margin
    * 2 leaves 36x31; with a widest entry of 60 and a combined ascent plus descent of 50, scalew is
    * 0.6 and scaleh is 0.62, so the scale is 0.6.
    */
   public void computeLayout() {
      setSize(canvasWidth, canvasHeight);
      int usableWidth = canvasWidth - 2 * margin;
      int usableHeight = canvasHeight - 2 * margin;
      float scalew = 0, scaleh = 0;

      // calculate image coordinates for an icon in a normal button or an item
      // in a popup area
      if (parent == null) {
         scalew = (float)usableWidth / (float)toolbar.getMaxWidth();
         scaleh = (float)usableHeight /
               (float)(toolbar.getMaxAscent() + toolbar.getMaxDescent());
      } else {
         scalew = (float)usableWidth / (float)parent.getMaxWidth();
         scaleh = (float)usableHeight
               / (float)(parent.getAscent() + parent.getDescent());
      }

      // The smaller factor is taken so the icon fits both ways; any result above MAX_SCALE is
      // capped to it.
      scale = scalew >= scaleh ? scaleh : scalew;
      if (scale > MAX_SCALE) {
         scale = MAX_SCALE;
      }

      // A name supplied with the icon replaces the status text shown on hover.
      IconEntry item = ToolbarIcons.createItem(this);
      image = item.image;
      if (item.name != null) {
         text = item.name;
      }
      int maxHeight;
      if (parent == null) {
         maxHeight = toolbar.getMaxAscent() + toolbar.getMaxDescent();
      } else {
         maxHeight = parent.getAscent() + parent.getDescent();
      }

      // Centers the row vertically. Example: maxHeight 40 at scale 0.6 is 24, which is below 31,
      // so delta is (31 - 24) / 2 = 3.5, truncated to 3.
      int delta = 0;
      if (maxHeight * scale < canvasHeight - 2 * margin) {
         delta = (int)((canvasHeight - 2 * margin - maxHeight * scale) / 2.0f);
      }
      // There is no centering when the icon already fills the usable height or when the index is
      // 91 or more.
      if (item.height == canvasHeight - 2 * margin || index >= 91) {
         delta = 0;
      }
      if (parent == null) {
         // Puts the scaled baseline at the same height for every sibling; y0Pos is the icon's own
         // offset from that baseline.
         imageY = margin + delta + (int)(toolbar.getMaxAscent() * scale)
               - item.y0Pos;
      } else {
         imageY = margin + delta + (int)(parent.getAscent() * scale)
               - item.y0Pos;
      }
      // Centers the icon horizontally using the icon's x0Pos.
      imageX = (canvasWidth - item.x0Pos) / 2;

      // Blocks until the image has loaded, so paint has a complete image; an interruption is
      // swallowed and layout continues.
      try {
         int id = toolbar.nextId();
         toolbar.getMediaTracker().addImage(image, id);
         toolbar.getMediaTracker().waitForID(id);
      } catch (InterruptedException ex) {}
      // A button that opens a popup issues no command of its own.
      if (popup != null) {
         command = -1;
      }
   }

   /**
    * A name known to EditorCommands becomes that command, and its icon metrics feed the toolbar or
    * parent, but only for an index below 91. Any other symbol becomes quoted text or an entity
    * glyph, and the command is then chosen from the type, from the symbol's form, or from the
    * operator table.
    */
   public void setContent(String type) {
      int c = EditorCommands.getCommandId(symbol);
      if (c != -1) {
         command = c;
         index = ToolbarIcons.resolveIndex(c);
         style = ToolbarIcons.widths[index];
         extent = ToolbarIcons.baselines[index] +
               ToolbarIcons.heights[index];
         if (index < 91) {
            if (parent == null) {
               toolbar.updateMetrics(ToolbarIcons.baselines[index],
                                   ToolbarIcons.heights[index],
                                   style);
            } else {
               parent.expandBounds(ToolbarIcons.baselines[index],
                                   ToolbarIcons.heights[index],
                                   style);
            }
         }
      } else {
         // Holds the resolved character for the operator test below; quoted text leaves it at the
         // marker value that EntityTable returns for an unknown entity.
         char cval = '\ueffe';
         // Needs at least one character between the quotes; for example "\"sin\"" yields the text
         // sin.
         if (symbol.length() > 2 && symbol.charAt(0) == '\"' &&
             symbol.charAt(symbol.length() - 1) == '\"') {
            text = symbol.substring(1, symbol.length() - 1);
            glyph = null;
            if (parent == null) {
               toolbar.addText(text);
            } else {
               parent.addText(text);
            }
         } else {
            char ch = EntityTable.toChar(symbol);
            // An unknown entity name leaves command at -1 and adds no metrics.
            if (ch == '\ueffe') {
               command = -1;
               return;
            }
            cval = ch;
            glyph = CharBoxFactory.createGlyph(ch);
            // With a zero fallback, hover shows the raw symbol name, because mouseEntered prefers
            // text over the glyph description.
            if (glyph.getFallback() == 0) {
               text = symbol;
            }
            if (parent == null) {
               toolbar.addGlyph(glyph);
            } else {
               parent.addGlyph(glyph);
            }
         }
         // The type is compared case-insensitively, so "mi", "mn" and "mo" map to 205, 206 and 207
         // like their uppercase forms.
         if (type.toUpperCase().equals("MI")) {
            command = 205;
         } else if (type.toUpperCase().equals("MN")) {
            command = 206;
         } else if (type.toUpperCase().equals("MO")) {
            command = 207;
         } else if (symbol.length() > 1 && symbol.charAt(0) == '\"' &&
                    symbol.charAt(symbol.length() - 1) == '\"') {
            command = 205;
         } else if (OperatorTable.isOperator("" + cval)) {
            command = 207;
         } else {
            // Any string parseInt accepts counts as a number. For example, "12" and "-3" give 206,
            // while "x" or a value too large for an int gives 205.
            try {
               Integer.parseInt(symbol);
            } catch (NumberFormatException ex) {
               command = 205;
               return;
            }
            command = 206;
         }
      }
   }

   /**
    * Creates the popup on first use and returns whatever popup.addItem yields for the symbol.
    */
   public MenuButton findItem(String symbol) {
      if (popup == null) {
         createPopup();
      }
      return popup.addItem(symbol);
   }

   /**
    * Adds a sibling: the parent's popup gets it for a popup item, and the toolbar gets it as a new
    * row for a top-level button.
    */
   public MenuButton findParentItem(String symbol) {
      if (parent != null) {
         return parent.findItem(symbol);
      } else {
         return toolbar.addRow(symbol);
      }
   }

   /**
    * On two vendor VMs this first asks for the privilege to open top-level windows without a
    * warning. A failure only prints a message and the popup is still built. Each call replaces any
    * earlier popup.
    */
   public PalettePopup createPopup() {
      if (SystemInfo.javaVendor.indexOf("netscape") != -1) {
         try {
            Class whatever[] = new Class[1];
            Class pmanager =
                  Class.forName("netscape.security.PrivilegeManager");
            Method method =
                  pmanager.getDeclaredMethod("enablePrivilege",
                                             whatever);
            // The static method is invoked with a null target, and the privilege name is passed as
            // its single argument.
            method.invoke(null, new String[] {"UniversalTopLevelWindow"});
         } catch (Exception ex) {
            System.out.println("couldn't get permission to open top level windows w/o warnings");
         }
      } else if (SystemInfo.javaVendor.indexOf("microsoft") != -1) {
         try {
            PolicyEngine.assertPermission(PermissionID.SYSTEM);
         } catch (Exception ex) {
            System.out.println("couldn't get permission to open top level windows w/o warnings");
         }
      }

      if (window instanceof Frame) {
         popup = new PalettePopup(handler, (Frame)window, toolbar,
                                        this);
      } else {
         popup = new PalettePopup(handler, window, toolbar,
                                        this);
      }
      popup.setBackground(background);
      return popup;
   }

   /**
    * Returns the popup menu for this menu button.
    *
    * @return the popup menu if one exists for this menu item and null otherwise
    */
   public PalettePopup getPopup() {
      return popup;
   }

   public MenuButton getParentButton() {
      return parent;
   }

   public ExpressionPanel getToolbar() {
      return toolbar;
   }

   public OutputSink getOwner() {
      return handler;
   }

   /**
    * Returns the preferred size of the menu button.
    *
    * @return the menu button's size
    */
   public Dimension getPreferredSize() {
      return new Dimension(canvasWidth, canvasHeight);
   }

   public Dimension getMinimumSize() {
      return getPreferredSize();
   }

   public void setCanvasHeight(int h) {
      canvasHeight = h;
   }

   public void setCanvasWidth(int w) {
      canvasWidth = w;
   }

   public void setMargin(int m) {
      margin = m;
   }

   public String getText() {
      return text;
   }

   public void setText(String t) {
      text = t;
   }

   public void setSpacing(int s) {
      spacing = s;
   }

   public int getSpacing() {
      return spacing;
   }

   public int getCommand() {
      return command;
   }

   /**
    * Returns the symbol for displaying the item.
    *
    * @return the text between the quotes for a quoted symbol, else the entity
    *      reference for a symbol longer than one character, otherwise the
    *      symbol itself
    */
   public String getDisplayText() {
      if (symbol.length() > 2 && symbol.charAt(0) == '\"' &&
          symbol.charAt(symbol.length() - 1) == '\"') {
         return symbol.substring(1, symbol.length() - 1);
      } else if (symbol.length() > 1) {
         // For example, "alpha" gives "&alpha;" and "x" stays "x".
         return "&" + symbol + ";";
      } else {
         return symbol;
      }
   }

   public GlyphInfo getGlyph() {
      return glyph;
   }

   /**
    * Draws through getGraphics and returns when the canvas has no graphics yet. Pressed looks
    * sunken. Hovered looks raised, with thinner top-left lines for popup items. When idle, toolbar
    * buttons look raised and popup items get no border. An open popup forces the sunken look.
    */
   public void paintBorder() {
      Graphics g = getGraphics();
      if (g == null) {
         return;
      }
      if (pressed) {
         g.setColor(shadowColor);
         drawShadowTopLeft(g);
         g.drawLine(1, 1, canvasWidth - 1, 1);
         g.setColor(highlightColor);
         drawShadowBottomRight(g);
         g.drawLine(canvasWidth - 2, 2,
                    canvasWidth - 2, canvasHeight - 2);
      } else {
         if (hovered) {
            g.setColor(highlightColor);
            drawShadowTopLeft(g);
            if (parent == null) {
               g.drawLine(1, 1 , canvasWidth - 1, 1);
               g.drawLine(1, 1, 1, canvasHeight - 1);
            }
            g.setColor(shadowColor);
            drawShadowBottomRight(g);
         } else if (parent == null) {
            g.setColor(highlightColor);
            drawShadowTopLeft(g);
            g.setColor(shadowColor);
            drawShadowBottomRight(g);
         }
      }
      if (popup != null && popup.isVisible()) {
         g.setColor(shadowColor);
         drawShadowTopLeft(g);
         g.drawLine(1, 1 , canvasWidth - 1, 1);
         g.setColor(highlightColor);
         drawShadowBottomRight(g);
      }
   }

   /**
    * Erases the border by redrawing its lines in the background color, then restores the resting
    * raised border for toolbar buttons.
    */
   public void paintFrame() {
      Graphics g = getGraphics();
      if (g != null) {
         g.setColor(backgroundColor);
         drawShadowTopLeft(g);
         g.drawLine(1, 1, 1, canvasHeight - 1);
         g.drawLine(1, 1, canvasWidth - 1, 1);
         drawShadowBottomRight(g);
         if (parent == null) {
            g.setColor(highlightColor);
            drawShadowTopLeft(g);
            g.setColor(shadowColor);
            drawShadowBottomRight(g);
         }
      }
   }

   /**
    * Draws two lines per side: one at the canvas edge and one a pixel inward.
    */
   private void drawShadowBottomRight(Graphics g) {
      g.drawLine(0, canvasHeight, canvasWidth, canvasHeight);
      // shift slightly inward for outer border
      g.drawLine(1, canvasHeight - 1, canvasWidth - 1, canvasHeight - 1);
      g.drawLine(canvasWidth, 0, canvasWidth, canvasHeight);
      // shift slightly inward for outer border
      g.drawLine(canvasWidth - 1, 1, canvasWidth - 1, canvasHeight - 1);
   }

   private void drawShadowTopLeft(Graphics g) {
      g.drawLine(0, 0, canvasWidth, 0);
      g.drawLine(0, 0, 0, canvasHeight);
   }

   /**
    * Repositions the popup on every call, but paints the border and shows the popup only when it
    * is hidden.
    */
   public void showPopup() {
      if (popup == null) {
         return;
      }

      positionPopup();
      if (!popup.isVisible()) {
         paintBorder();
         popup.setVisible(true);
      }
   }

   public void positionPopup() {
      if (popup != null && isVisible()) {
         Point point = getLocationOnScreen();
         getBounds();
         // Places the popup 2 pixels right of the button's left edge, directly below the button;
         // mouseExited relies on this same offset.
         popup.setLocation(point.x + 2, point.y + canvasHeight);
      }
   }

   /**
    * Hover state is cleared both before and after hiding, and paintFrame then restores the resting
    * border.
    */
   public void hidePopup() {
      if (popup == null) {
         return;
      }
      if (popup.isVisible()) {
         popup.clearHover();
         popup.setVisible(false);
         popup.clearHovered();
         paintFrame();
      }
   }

   /**
    * pt is in this button's coordinates and is changed in place into the popup's coordinates.
    * Example: with the button on screen at (100,50) and the popup at (102,85), the point (10,40)
    * becomes (8,5).
    */
   public boolean containsPoint(Point pt) {
      if (contains(pt)) {
         return true;
      }
      if (popup == null || !popup.isVisible()) {
         return false;
      }
      Point my = this.getLocationOnScreen();
      Point its = popup.getLocationOnScreen();
      pt.translate(my.x - its.x, my.y - its.y);
      return popup.containsInHierarchy(pt);
   }

   /**
    * Nothing is painted until computeLayout has loaded the image. Buttons with a popup get a small
    * three-row arrow near the bottom-right corner.
    */
   public void paint(Graphics g) {
      if (image == null) {
         return;
      }
      g.setColor(backgroundColor);
      g.fillRect(0, 0, canvasWidth, canvasHeight);
      g.drawImage(image, imageX, imageY, this);
      if (popup != null) {
         g.setColor(new Color(100, 100, 100));
         g.drawLine(width - 8, height - 7, width - 4, height - 7);
         g.drawLine(width - 7, height - 6, width - 5, height - 6);
         g.drawLine(width - 6, height - 5, width - 6, height - 5);
      }
      paintBorder();
   }

   private boolean saveImage(String file) {
      try {
         PngEncoder png = new PngEncoder(image);
         BufferedOutputStream bos =
               new BufferedOutputStream(new FileOutputStream(file));
         png.writeTo(bos);
      } catch (Exception ex) {
         return false;
      }
      return true;
   }

   public void packPopup() {
      if (popup != null) {
         popup.pack();
      }
   }

   /**
    * Ignored while the toolbar is disabled. Pressing the button of an open popup closes it and
    * leaves selecting mode; otherwise selecting mode starts and the popup opens.
    */
   public void mousePressed(MouseEvent e) {
      if (!toolbar.isEnabled()) {
         return;
      }
      pressed = true;
      hovered = false;
      paintFrame();
      toolbar.clearSelection();
      paint(getGraphics());
      e.consume();
      lastPressTime = e.getWhen();
      if (popup != null) {
         if (popup.isVisible()) {
            toolbar.setSelecting(false);
            popup.setVisible(false);
         } else {
            toolbar.setSelecting(true);
            showPopup();
         }
      }
   }

   /**
    * doAction is true for a press held longer than 300 ms; for example, a press at 1000 and a
    * release at 1400 qualifies, and the popup then handles the release. The command is sent only
    * when the release point lies inside this button. A quick release on a plain button other than
    * BIGGER and SMALLER ends the selection.
    */
   public void mouseReleased(MouseEvent e) {
      if (!toolbar.isEnabled()) {
         return;
      }
      boolean doAction =
          ((e.getWhen() - lastPressTime) > 300);
      pressed = false;
      hovered = false;
      paint(getGraphics());
      if (contains(new Point(e.getX(), e.getY()))) {
         handler.dispatchCommand(command, getDisplayText());
      }
      if (doAction) {
         if (popup != null) {
            popup.handleRelease(e);
         } else {
            toolbar.clearSelection();
            toolbar.setSelecting(false);
         }
         toolbar.setSelecting(false);
      } else if (popup == null && !symbol.equals("BIGGER") &&
                 !symbol.equals("SMALLER")) {
         // clean up most toolbars after a command is issued
         toolbar.setSelecting(false);
         toolbar.clearSelection();
      }
   }

   /**
    * A toolbar button selects itself in the toolbar, and a popup item reports its hover through
    * the parent's popup. In selecting mode, entering opens this button's popup, which is how a
    * drag opens popups one after another.
    */
   public void mouseEntered(MouseEvent e) {
      if (!toolbar.isEnabled()) {
         return;
      }
      if (parent == null) {
         toolbar.selectCell(this);
      } else {
         parent.getPopup().propagateHover(this);
      }
      if (text != null) {
         handler.setStatusMessage(text);
      } else if (glyph != null) {
         // Shows the entity's localized description followed by its reference, such as
         // "(&alpha;)".
         handler.setStatusMessage(LocaleStrings.lookupEntity(symbol) + "(&" +
                          symbol + ";)");
      }
      if (toolbar.isSelecting()) {
         showPopup();
      }
      hovered = true;
      pressed = false;
      paintBorder();
   }

   public void mouseExited(MouseEvent e) {
      if (!toolbar.isEnabled()) {
         return;
      }
      hovered = false;
      pressed = false;
      Point pt = new Point(e.getX(), e.getY());
      // translate into the coordinates of the popup
      pt.translate(-2, -getSize().height);
      if (popup != null && popup.isVisible() && popup.contains(pt)) {
         return;
      }
      if (popup == null || !popup.isVisible()) {
         paintFrame();
         handler.setStatusMessage("");
      }

      if (!toolbar.isSelecting()) {
         // clean up popups when cursor moves away
         toolbar.selectCell(this.parent);
      } else {
         // applets on Mac OS before 10 use twice the button height as margin
         boolean fixApplet = false;
         // handler must be a MathEditorPanel here, or the cast throws ClassCastException.
         if (((MathEditorPanel) handler).getModel().getComponent() instanceof Applet
             && SystemInfo.osName.startsWith("mac")
             && SystemInfo.osMajorNumber < 10) {
            fixApplet = true;
         }
         if (fixApplet) {
            // pt.y is e.getY() minus the height. Example: with a height of 35 and an exit at y =
            // -5, pt.y is -40. The normal test gives -5 <= 0 and ends selecting, while this test
            // gives 30 and keeps it.
            if (parent == null && pt.y + 2 * getSize().height <= 0) {
               toolbar.clearSelection();
               toolbar.setSelecting(false);
            }
         } else {
            if (parent == null && pt.y + getSize().height <= 0) {
               toolbar.clearSelection();
               toolbar.setSelecting(false);
            }
         }
      }
   }

   public void mouseClicked(MouseEvent e) {
   }

   /**
    * Passes drags to the popup so its items can respond while the button is held.
    */
   public void mouseDragged(MouseEvent e) {
      if (!toolbar.isEnabled()) {
         return;
      }
      if (popup != null) {
         popup.handleMouseMove(e);
      }
   }

   public void mouseMoved(MouseEvent e) {
   }

   /* layout utilities */
   public int getAscent() {
      return ascent;
   }

   public int getDescent() {
      return descent;
   }

   public int getMaxWidth() {
      return maxWidth;
   }

   /**
    * a is the ascent and h the total height, so the descent is h - a; for example a = 12 and h =
    * 18 give a descent of 6.
    */
   public void expandBounds(int a, int h, int w) {
      int d = h - a;
      if (ascent < a) {
         ascent = a;
      }
      if (descent < d) {
         descent = d;
      }
      if (maxWidth < w) {
         maxWidth = w;
      }
   }

   /**
    * The toolbar font is set on the glyph before measuring, since its metrics depend on that font.
    */
   public void addGlyph(GlyphInfo glyph) {
      glyph.setFont(toolbar.font, this);
      if (ascent < glyph.getAscent()) {
         ascent = glyph.getAscent();
      }
      if (descent < glyph.getDescent()) {
         descent = glyph.getDescent();
      }
      if (maxWidth < glyph.getWidth()) {
         maxWidth = glyph.getWidth();
      }
   }

   /**
    * The width is the sum of character widths, while ascent and descent are per-character maxima;
    * for example, widths 5, 3 and 6 give 14.
    */
   public void addText(String text) {
      int w = 0;
      for (int i = 0; i < text.length(); i++) {
         GlyphInfo glyph = CharBoxFactory.createGlyph(text.charAt(i));
         glyph.setFont(toolbar.font, this);
         if (ascent < glyph.getAscent()) {
            ascent = glyph.getAscent();
         }
         if (descent < glyph.getDescent()) {
            descent = glyph.getDescent();
         }
         w += glyph.getWidth();
      }
      if (maxWidth < w) {
         maxWidth = w;
      }
   }
}
