/*
 * An AWT canvas that plots a table of inequalities, keyed by integer id, over a data rectangle. It
 * draws a framed plot area, tick marks, number labels and two axes, and lets the user drag a
 * rectangle to zoom in, or zoom out while Control is held. Most settings come in numeric and
 * string forms; the string forms parse numbers, and several of them also accept "auto". paint runs
 * updateLayout to turn the ranges and canvas size into plotArea and pixel scales, draws the frame,
 * ticks and axes, then asks each inequality to paint itself clipped to plotArea. Changes to the
 * range, sample count or plot area go through markCurveStale, which flags the shared sample points
 * and every inequality for recomputation. plotArea and the scales exist only after the first
 * layout, so the coordinate converters need a prior paint.
 */
package VelbeLix.graph;

import VelbeLix.GraphControl;
import VelbeLix.color.AppInfo;
import VelbeLix.operators.ColorParser;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Hashtable;

public class GraphCanvas extends Canvas {
  /**
   * Every tenth tick along an axis is a major tick: it is drawn twice as long and gets a label.
   * drawTicks counts ticks against this value.
   */
  static final int MINOR_TICKS_PER_MAJOR = 10;
  /**
   * Default inequality colors, picked by id modulo the 10 entries, so id 12 gets the third entry,
   * blue.
   */
  private static final Color[] PALETTE = {Color.green.darker().darker(),
    Color.red.darker(), Color.blue, Color.cyan.darker(), Color.magenta,
    Color.orange, Color.darkGray, Color.pink, Color.yellow, Color.black};
  private static final Color WHITE = Color.white;
  private static final Color PLOT_BACKGROUND_COLOR = Color.white;
  private static final Color CURVE_COLOR = Color.red;
  private static final Color AXIS_COLOR = Color.black;
  private static final Color HATCH_COLOR = Color.lightGray;
  private static final Font DEFAULT_FONT = new Font("Serif", Font.PLAIN, 10);
  private static final double DEFAULT_X_MIN = -1.0;
  private static final double DEFAULT_X_MAX = 1.0;
  private static final double DEFAULT_Y_MIN = -1.0;
  private static final double DEFAULT_Y_MAX = 1.0;
  private static final double DEFAULT_X_CROSS = 0.0;
  private static final double DEFAULT_Y_CROSS = 0.0;
  /**
   * With the default range of 2, 40 divisions give a tick step of 0.05, so major ticks fall every
   * 0.5.
   */
  private static final double DEFAULT_X_DIVISIONS = 40;
  private static final double DEFAULT_Y_DIVISIONS = 40;
  private static final int DEFAULT_SAMPLE_COUNT = 100;
  private static final int DEFAULT_MARGIN = 20;
  private static final double DEFAULT_GRID_STEP = 0.02;
  private static final int DEFAULT_WIDTH = 200;
  private static final int DEFAULT_HEIGHT = 200;
  private static final int X_TICK_LENGTH = 4;
  private static final int Y_TICK_LENGTH = 4;
  private static final int DEFAULT_TICKS_PER_MAJOR = 10;
  private static final int LABEL_PADDING = 3;
  /**
   * Mantissas in scientific labels keep at most two decimal places, so 1.2345 prints as 1.23.
   */
  private static final DecimalFormat NUMBER_FORMAT = new DecimalFormat("0.##");
  /**
   * When set, updateLayout replaces yMin or yMax with the smallest or largest value reported by
   * the inequalities, on every layout.
   */
  boolean autoYMin;
  boolean autoYMax;
  /**
   * When set, updateLayout places the matching axis at the middle of the current range.
   */
  boolean autoXCross;
  boolean autoYCross;
  /**
   * Set by markCurveStale; paint and getCurvePoints rebuild curvePoints and then clear it.
   */
  boolean curveStale;
  /**
   * True between a mouse press and its release; mouseDragged only draws the rubber band while it
   * holds.
   */
  boolean dragging;
  /**
   * Tracks whether Control is held, using the key events this canvas receives; while it holds, a
   * drag zooms out instead of in.
   */
  boolean ctrlDown;
  double xMin;
  double xMax;
  double yMin;
  double yMax;
  double xCross;
  double yCross;
  /**
   * Number of tick intervals across each range; updateLayout divides the range by it to get
   * xTickStep and yTickStep.
   */
  double xDivisions;
  double yDivisions;
  double xTickStep;
  double yTickStep;
  int sampleCount;
  /**
   * margin is the requested value. effectiveMargin is that value clamped to fit the canvas, and
   * leftMargin and bottomMargin widen it to make room for labels.
   */
  int margin;
  int effectiveMargin;
  int leftMargin;
  int bottomMargin;
  double gridStep;
  Color axisColor;
  Color curveColor;
  Color plotBackgroundColor;
  Color background;
  Font font;
  FontMetrics fontMetrics;
  int ascent;
  int descent;
  int fontHeight;
  /**
   * Pixels per data unit, set in updateLayout from plotArea and the current ranges.
   */
  private double xScale;
  private double yScale;
  /**
   * Null until the first layout.
   */
  private Rectangle plotArea;
  private int canvasWidth;
  private int canvasHeight;
  /**
   * Maps Integer ids to the plotted objects; putting an id again replaces the earlier entry.
   */
  private Hashtable inequalities;
  private double[] curvePoints;
  /**
   * Horizontal pixel bounds that the next x label must stay clear of. layoutLabels resets them on
   * each paint.
   */
  private int lastXLabelEnd;
  private int xLabelLimit;
  /**
   * Vertical pixel bounds for y labels; each y label that is drawn moves yLabelBottom up to its
   * own top.
   */
  private int yLabelBottom;
  private int yLabelTop;
  /**
   * Press point of the current drag, followed by the normalized selection rectangle. Its top-left
   * corner is dragX, dragY and its size is the absolute value of dragWidth and dragHeight.
   */
  int pressX;
  int pressY;
  int dragWidth;
  int dragHeight;
  int dragX;
  int dragY;

  public void doNothing(){
  }

  /**
   * autoYMin and autoYMax are not set here and keep their default of false, so the y range starts
   * fixed at -1 to 1.
   */
  public GraphCanvas() {
    super();

    curveStale = true;
    autoXCross = true;
    autoYCross = true;
    dragging = false;
    ctrlDown = false;
    xMin = DEFAULT_X_MIN;
    xMax = DEFAULT_X_MAX;
    yMin = DEFAULT_Y_MIN;
    yMax = DEFAULT_Y_MAX;
    xCross = DEFAULT_X_CROSS;
    yCross = DEFAULT_Y_CROSS;
    xDivisions = DEFAULT_X_DIVISIONS;
    yDivisions = DEFAULT_Y_DIVISIONS;
    // Initial steps of 0.05; updateLayout recomputes them from the live range.
    xTickStep = (xMax - xMin) / xDivisions;
    yTickStep = (yMax - yMin) / yDivisions;
    sampleCount = DEFAULT_SAMPLE_COUNT;
    font = DEFAULT_FONT;
    gridStep = DEFAULT_GRID_STEP;
    axisColor = AXIS_COLOR;
    curveColor = CURVE_COLOR;
    plotBackgroundColor = PLOT_BACKGROUND_COLOR;
    background = WHITE;
    inequalities = new Hashtable(10);
    canvasWidth = DEFAULT_WIDTH;
    canvasHeight = DEFAULT_HEIGHT;
    setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
    addMouseListener(new MouseAdapter() {
      // Starts a zero-size selection at the press point, so the first drag event has a rectangle
      // to erase.
      public void mousePressed(MouseEvent e) {
        pressX = e.getX();
        pressY = e.getY();
        dragX = pressX;
        dragY = pressY;
        dragWidth = 0;
        dragHeight = 0;
        dragging = true;
      }

      public void mouseReleased(MouseEvent e) {
        // A release whose selection is 3 pixels or less in either direction counts as a click and
        // leaves the range alone.
        if (dragging && Math.abs(dragWidth) > 3 && Math.abs(dragHeight) > 3) {
          // The top-left pixel maps to the selection's (xMin, yMax) and the bottom-right pixel to
          // its (xMax, yMin), because pixel y grows downward while data y grows upward.
          double[] corner1 = toDataPoint(dragX, dragY);
          double[] corner2 = toDataPoint(dragX + Math.abs(dragWidth),
                                         dragY + Math.abs(dragHeight));
          double cx;
          double cy;
          double wx;
          double wy;
          // Without Control, the view zooms into the selected rectangle.
          if (!ctrlDown) {
            xMin = corner1[0];
            yMax = corner1[1];
            xMax = corner2[0];
            yMin = corner2[1];
          }
          else {
            // With Control, the view zooms out around the selection centre: the new half-width is
            // half the old width squared, divided by the selected width. For an old x range of 2
            // and a selection 0.5 wide, wx = 0.5*2*2/0.5 = 4, so the new range is 8 units wide.
            cx = (corner1[0] + corner2[0]) / 2.0;
            cy = (corner1[1] + corner2[1]) / 2.0;
            wx = 0.5 * (xMax - xMin) * (xMax - xMin)
                / (corner2[0] - corner1[0]);
            // corner1 is the upper corner, so corner1[1] - corner2[1] is positive.
            wy = 0.5 * (yMax - yMin) * (yMax - yMin)
                / (corner1[1] - corner2[1]);
            xMin = cx - wx;
            xMax = cx + wx;
            yMin = cy - wy;
            yMax = cy + wy;
          }
          // If automatic y limits stayed on, the next layout would overwrite the chosen range.
          autoYMin = false;
          autoYMax = false;
          markCurveStale();
        }
        dragging = false;
        repaint();
      }
    });
    addMouseMotionListener(new MouseMotionAdapter() {
      public void mouseDragged(MouseEvent e) {
        if (dragging) {
          // Draws straight onto the screen outside paint. In XOR mode, the first call erases the
          // rectangle drawn by the previous event and the second call draws the new one.
          Graphics g = ((Canvas)e.getSource()).getGraphics();
          drawSelectionRect(g);
          dragWidth = e.getX() - pressX;
          dragHeight = e.getY() - pressY;
          dragX = pressX;
          dragY = pressY;
          // Normalizes the rectangle so that dragX, dragY is always its top-left corner, even when
          // the drag goes left or up.
          if (dragWidth < 0) {
            dragX = e.getX();
          }
          if (dragHeight < 0) {
            dragY = e.getY();
          }
          drawSelectionRect(g);
        }
      }

      public void mouseMoved(MouseEvent e) {
      // The parent must be an Applet, since the status text is shown through it; any other parent
      // raises ClassCastException on every mouse move.
      String s=AppInfo.getAppName()+" (c) 2003 Example Software Co.";

      ((Applet)getParent()).showStatus(s);
      }
    });
    addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        int keyCode = e.getKeyCode();
        if (!ctrlDown && keyCode == KeyEvent.VK_CONTROL) {
          ctrlDown = true;
        }
      }

      public void keyReleased(KeyEvent e) {
        if (ctrlDown && e.getKeyCode() == KeyEvent.VK_CONTROL) {
          ctrlDown = false;
        }
      }
    });
  }


  public int getInequalityCount(){
    return inequalities.size();
  }


  /**
   * A null string leaves xMin unchanged. Any other text must parse as a double, or the
   * NumberFormatException propagates.
   */
  public void setXMin(String xMinExpression) throws Exception {
    if (xMinExpression != null) {
      setXMin(Double.valueOf(xMinExpression).doubleValue());
    }
  }

  public void setXMin(double xMin) {
    this.xMin = xMin;
    markCurveStale();
  }

  public double getXMin() {
    return xMin;
  }

  public void setXMax(String xMaxExpression) throws NumberFormatException {
    if (xMaxExpression != null) {
      setXMax(Double.valueOf(xMaxExpression).doubleValue());
    }
  }

  public void setXMax(double xMax) {
    this.xMax = xMax;
    markCurveStale();
  }

  public double getXMax() {
    return xMax;
  }

  /**
   * Null counts as "auto". A number switches automatic mode off. "auto", in any letter case, only
   * sets the flag, and the next updateLayout fills in the value. Any other text rethrows the parse
   * exception.
   */
  public void setYMin(String yMinExpression) throws Exception {
    if (yMinExpression == null) {
      yMinExpression = "auto";
    }
    try {
      setYMin(Double.valueOf(yMinExpression).doubleValue());
      autoYMin = false;
    }
    catch (Exception e) {
      if (yMinExpression.toLowerCase().equals("auto")) {
        autoYMin = true;
      }
      else {
        throw e;
      }
    }
  }

  public void setYMin(double yMin) {
    this.yMin = yMin;
    markCurveStale();
  }

  public double getYMin() {
    return yMin;
  }

  /**
   * Unlike setYMin, "auto" here also computes the maximum at once through findMaxValue, which
   * gives 1.0 when no inequalities are registered.
   */
  public void setYMax(String yMaxExpression) throws Exception {
    if (yMaxExpression == null) {
      yMaxExpression = "auto";
    }
    try {
      setYMax(Double.valueOf(yMaxExpression).doubleValue());
      autoYMax = false;
    }
    catch (Exception e) {
      if (yMaxExpression.toLowerCase().equals("auto")) {
        autoYMax = true;
        setYMax(findMaxValue());
      }
      else {
        throw e;
      }
    }
  }

  public void setYMax(double yMax) {
    this.yMax = yMax;
    markCurveStale();
  }

  public double getYMax() {
    return yMax;
  }

  /**
   * A null string is ignored. The count must be at least 1 for computeCurve, which always writes
   * index 0.
   */
  public void setSampleCount(String sampleCountExpression)
      throws NumberFormatException {
    if (sampleCountExpression != null) {
      setSampleCount(Integer.parseInt(sampleCountExpression));
    }
  }

  public void setSampleCount(int sampleCount) {
    this.sampleCount = sampleCount;
    markCurveStale();
  }

  public int getSampleCount() {
    return sampleCount;
  }

  /**
   * Division counts do not mark the curve stale; the tick steps pick them up at the next
   * updateLayout.
   */
  public void setXDivisions(int xDivisions) {
    this.xDivisions = xDivisions;
  }

  public void setXDivisions(String divisions) throws Exception {
    if (divisions != null) {
      setXDivisions(Integer.valueOf(divisions).intValue());
    }
  }

  public double getXDivisions() {

    return xDivisions;
  }

  public void setYDivisions(int yDivisions) {
    this.yDivisions = yDivisions;
  }

  public void setYDivisions(String divisions) throws Exception {
    if (divisions != null) {
      setYDivisions(Integer.valueOf(divisions).intValue());
    }
  }

  public double getYDivisions() {
    return yDivisions;
  }

  /**
   * ColorParser returns null for text it cannot read. That becomes an Exception with no message,
   * and the previous color stays.
   */
  public void setCurveColor(String colorExpression) throws Exception {
    if (colorExpression != null) {
      Color colorl = ColorParser.parseColor(colorExpression);
      if (colorl == null) {
        throw new Exception();
      }
      curveColor = colorl;
    }
  }

  public Color getCurveColor() {
    return curveColor;
  }

  /**
   * The x crossing is set first, so if it fails the y crossing is left untouched.
   */
  public void setAxisCrossings(String xCorssExpression, String yCrossExpression)
      throws Exception {
    setXCross(xCorssExpression);
    setYCross(yCrossExpression);
  }

  /**
   * Unlike the y limits, null here keeps the current setting. A number fixes the crossing and
   * clears auto; "auto" restores centring.
   */
  public void setXCross(String xCrossExpression) throws Exception {
    if (xCrossExpression != null) {
      try {
        setXCross(Double.valueOf(xCrossExpression).doubleValue());
      }
      catch (Exception e) {
        if (xCrossExpression.toLowerCase().equals("auto")) {
          autoXCross = true;
        }
        else {
          throw e;
        }
      }
    }
  }

  /**
   * Returns "auto" while the crossing is automatic, otherwise the stored number as text.
   */
  public String getXCross() {
    if (autoXCross) {
      return "auto";
    }
    return String.valueOf(xCross);
  }

  public void setYCross(String yCrossExpression) throws Exception {
    if (yCrossExpression != null) {
      try {
        setYCross(Double.valueOf(yCrossExpression).doubleValue());
      }
      catch (Exception e) {
        if (yCrossExpression.toLowerCase().equals("auto")) {
          autoYCross = true;
        }
        else {
          throw e;
        }
      }
    }
  }

  public String getYCross() {
    if (autoYCross) {
      return "auto";
    }
    return String.valueOf(yCross);
  }

  /**
   * A numeric crossing always switches automatic placement off.
   */
  public void setXCross(double xCross) {
    this.xCross = xCross;
    autoXCross = false;
  }

  public void setYCross(double yCross) {
    this.yCross = yCross;
    autoYCross = false;
  }

  public void setAxisColor(String colorExpression) throws Exception {
    if (colorExpression != null) {
      Color color = ColorParser.parseColor(colorExpression);
      if (color == null) {
        throw new Exception();
      }
      axisColor = color;
    }
  }

  public Color getAxisColor() {
    return axisColor;
  }

  public void setPlotBackgroundColor(String colorExpression) throws Exception {
    if (colorExpression != null) {
      Color color = ColorParser.parseColor(colorExpression);
      if (color == null) {
        throw new Exception();
      }
      plotBackgroundColor = color;
    }
  }

  public Color getPlotBackgroundColor() {
    return plotBackgroundColor;
  }

  /**
   * The color is only stored here; paint applies it to the component through setBackground.
   */
  public void setBackgroundColor(String colorExpression)throws Exception{
    if(colorExpression!= null){
      Color color= ColorParser.parseColor(colorExpression);
      if(color==null){
        throw new Exception();
      }
      background=color;
    }

  }

  /**
   * Returns the stored field, so a value set by setBackgroundColor is visible before the first
   * paint applies it.
   */
  public Color getBackground() {

    return background;
  }



  /**
   * On a 200 by 200 canvas, a margin of 150 does not fit twice, so effectiveMargin becomes
   * min(100, 100) = 100. The result uses canvasWidth and canvasHeight as they were at the call.
   * updateLayout only calls this while margin is 0, so a later resize keeps the old values.
   */
  public void setMargin(int margin) {
    this.margin = margin;
    if (canvasWidth - 2 * this.margin >= 0
        && canvasHeight - 2 * this.margin >= 0) {
      effectiveMargin = this.margin;
    }
    else {
      effectiveMargin = Math.min(canvasWidth / 2, canvasHeight / 2);
    }
    // The left margin widens to fit a wide sample label plus padding on both sides, and the bottom
    // margin to fit one line of text. Each widens only when the canvas still has room for both
    // margins.
    fontMetrics=getFontMetrics(font);
    final String SAMPLE_HORZ_LABEL = "-0.00E-00";
    int minLeftMargin =
        fontMetrics.stringWidth(SAMPLE_HORZ_LABEL) + 2 * LABEL_PADDING;
    if (minLeftMargin > effectiveMargin
        && canvasWidth > effectiveMargin + minLeftMargin) {
      leftMargin = minLeftMargin;
    }
    else {
      leftMargin = effectiveMargin;
    }
    int minBottomMargin =
        fontMetrics.getHeight() + 2 * LABEL_PADDING;
    if (minBottomMargin > effectiveMargin
        && canvasHeight > effectiveMargin + minBottomMargin) {
      bottomMargin = minBottomMargin;
    }
    else {
      bottomMargin = effectiveMargin;
    }
  }

  public void setMargin(String marginExpression) throws Exception {
    if (marginExpression != null) {
      setMargin(Integer.parseInt(marginExpression));
    }
  }

  public int getEffectiveMargin() {
    return effectiveMargin;
  }

  /**
   * A null expression picks the palette color for the id, so id 12 gets PALETTE[2]. Unreadable
   * text also assigns that palette color before throwing. The id must be registered, since
   * getInequality returns null otherwise.
   */
  public void setInequalityColor(String colorExpression, int id)throws Exception{
    if (colorExpression != null) {
      Color colorl = ColorParser.parseColor(colorExpression);
      if (colorl==null) {
        getInequality(id).setColor(PALETTE[id % PALETTE.length]);
        throw new Exception();
      }
      else{
        getInequality(id).setColor(colorl);
      }
    }else{
      getInequality(id).setColor(PALETTE[id % PALETTE.length]);
    }
  }

  public Color getInequalityColor(int id) throws Exception {
    return getInequality(id).getColor();
  }
  /**
   * hatchesExpression must be non-null because it is lowercased first. Only "true" or "-1" turns
   * hatching on. An object that is not a FunctionLeaf silently accepts a request for no hatching
   * and rejects a request for hatching.
   */
  public void setInequalityHatching(String hatchesExpression,int id)throws Exception{
     Inequality inequality=getInequality(id);
     boolean hatches = false;
     String  hatchesLowerExpression=hatchesExpression.toLowerCase();

     if(inequality==null)
        throw (new Exception("Error: no inequality "+id+" to set hatching"));
     else{
        try{//attempt to cast it, does it have hatching
           hatches=(hatchesLowerExpression!=null)?
                   hatchesLowerExpression.equals("true")||
                   hatchesLowerExpression.equals("-1"):false;
          ((FunctionLeaf)getInequality(id)).setHollow(hatches);
        }
        catch(ClassCastException e){
          if(hatches!=false){
            throw (new Exception("Error: only inequalities can have hatching"));
          }
        }
     }
  }
  /**
   * Objects that are not FunctionLeaf report false. The id must be registered, since only
   * ClassCastException is caught.
   */
  public boolean isInequalityHatched(int id){
    boolean output=false;
    try{//attempt to cast it, does it have hatching
       output=((FunctionLeaf)getInequality(id)).isHollow();
    }catch(ClassCastException e){
    }
    return output;
  }

  /**
   * Integer keys compare by value, so a later add with the same id replaces the earlier object.
   */
  public void addInequality(Inequality inequality, int id) {
    inequalities.put(new Integer(id), inequality);
  }

  public void removeInequality(int id) {
    inequalities.remove(new Integer(id));
  }

  public Inequality getInequality(int id) {
    return (Inequality)inequalities.get(new Integer(id));
  }

  /**
   * The stored object must also be an Annotation, otherwise the cast throws.
   */
  public String getInequalityLabel(int id) throws Exception{
  return ((Annotation) inequalities.
                                     get(new Integer(id))).getFormula();
  }
  public void setInequalityLabel(int id,String label)throws Exception{
    ((Annotation) inequalities.get(new Integer(id))).setFormula(label);
  }

/**
 * With plotArea.x = 20, width 160 and x from -1 to 1, xScale is 80, so x = 0 maps to pixel 100.
 * The y pixel is measured up from the bottom edge of the plot area. drawClippedLine checks for the
 * Integer.MIN_VALUE marker to skip a segment.
 */
public int[] dataToPixel(double dataX, double dataY) {
  // Returns a screen pixel location of the data point (x,y).
  // If x and/or y are Double.Nan, returns Integer.MIN_VALUE as the
  // corresponding coordinate(s).
  int[] point = new int[2];
  if (Double.isNaN(dataX)) {
    point[0] = Integer.MIN_VALUE;
  }
  else {
    point[0] = (int)Math.round(plotArea.x + xScale * (dataX - xMin));
  }

  if (Double.isNaN(dataY)) {
    point[1] = Integer.MIN_VALUE;
  }
  else {
    point[1] = (int)Math.round(plotArea.y + plotArea.height
     - yScale * (dataY - yMin));
  }

  return point;
}

public double[] dataToPixelRaw(double dataX, double dataY) {
  // Similar to dataToPixel but no rounding is done and non-integer
  // screen coordinates may be returned.  Double.Nan may be returned
  // as one or both coordinates in this case.
  double[] point = new double[2];
  if (Double.isNaN(dataX)) {
    point[0] = Double.NaN;
  }
  else {
    point[0] = plotArea.x + xScale * (dataX - xMin);
  }

  if (Double.isNaN(dataY)) {
    point[1] = Double.NaN;
  }
  else {
    point[1] = plotArea.y + plotArea.height
     - yScale * (dataY - yMin);
  }

  return point;
}

public double[] toDataPoint(int i, int j) {
  // Returns the data coordinates of a given screen pixel.
  return pixelToData(i, j);
}

/**
 * Inverse of dataToPixelRaw. With the numbers above, pixel 100 maps back to x = (100 - 20) / 80 -
 * 1 = 0.
 */
public double[] pixelToData(double i, double j) {
  // Returns the data coordinates of a given screen pixel.  No error
  // correction is performed for out-of-bounds coordinates.
  double[] dataPoint = new double[2];
  dataPoint[0] = (i - plotArea.x) / xScale + xMin;
  dataPoint[1] = (plotArea.y + plotArea.height - j) / yScale + yMin;
  return dataPoint;
}


  /**
   * The steps run in a fixed order: margins, plot area, automatic y limits, swap, scales,
   * crossings, tick steps. Each later step reads values from the earlier ones.
   */
  private void updateLayout() {
    // Updates the canvasWidth and canvasHeight if the Canvas been
    // resized.  Updates plotArea to fit the current drawing area.
    // Other layout parameters are updated as necessary.
    canvasWidth = getSize().width;
    canvasHeight = getSize().height;
    // A margin of 0 means none has been set, so the default of 20 is applied and the label-driven
    // left and bottom margins are computed.
    if (margin == 0) {
      setMargin(DEFAULT_MARGIN);
    }
    Rectangle oldPlotArea = plotArea;
    plotArea = new Rectangle(leftMargin,
                             effectiveMargin,
                             canvasWidth - leftMargin - effectiveMargin,
                             canvasHeight - effectiveMargin - bottomMargin);
    // The inequalities keep their hatching in pixels, so a new plot area redraws them.
    if (!plotArea.equals(oldPlotArea)) {
      markCurveStale();
    }
    // setYMin and setYMax mark the curve stale, so while automatic limits are on, every paint
    // flags all inequalities for redraw.
    if (autoYMin) {
      setYMin(findMinValue());
    }
    if (autoYMax) {
      setYMax(findMaxValue());
    }

    if(yMin>yMax){//automatically exchange the values
    // when yMin is higher than yMax
      double temp=yMax;
      yMax=yMin;
      yMin=temp;
    }

    // The scales use the range after the swap, so yScale stays positive and a larger data y maps
    // to a smaller pixel y.
    xScale = plotArea.width / (xMax - xMin);

    yScale = plotArea.height / (yMax - yMin);

    // With x from -1 to 3, the automatic y axis is drawn at x = 1.
    if (autoXCross) {
      xCross = (xMax + xMin) / 2;
    }
    if (autoYCross) {
      yCross = (yMax + yMin) / 2;
    }


    xTickStep = (xMax - xMin) / xDivisions;
    yTickStep = (yMax - yMin) / yDivisions;

  }

  public Rectangle getPlotArea() {
    return plotArea;
  }

  /**
   * The order matters. The clip is widened to the whole canvas so ticks and labels in the margins
   * show, then narrowed to plotArea so inequalities are cut at the border. An exception from one
   * inequality is reported to the parent and the others are still painted. The clip is left at
   * plotArea afterwards.
   */
  public void paint(Graphics g) {
    Color oldColor = g.getColor();
    updateLayout();
    setBackground(background);
    g.setColor(plotBackgroundColor);
    g.fillRect(plotArea.x, plotArea.y, plotArea.width, plotArea.height);
    g.setColor(axisColor);
    g.drawRect(plotArea.x, plotArea.y, plotArea.width, plotArea.height);
    g.setClip(0, 0, getSize().width, getSize().height);

    // Draw the ticks with their labels, then the axes
    drawTicks(g);
    drawAxes(g);

    g.setClip(plotArea);
    if (curveStale) {
      computeCurve();
      curveStale = false;
    }

    // Draw the inequalities
    Enumeration iter = inequalities.elements();
    // Hashtable enumeration does not follow id order, so the drawing order of overlapping
    // inequalities is not fixed.
    while (iter.hasMoreElements()) {
      try {
        Inequality ineq = (Inequality) iter.nextElement();
        ineq.paint(g);

      }
      catch (Exception ex) {
        reportError(ex.getMessage());
        ex.printStackTrace();
      }
    }
    g.setColor(oldColor);
  }

  public double[] getCurvePoints() {
    if (curveStale) {
      computeCurve();
      curveStale = false;
    }
    return curvePoints;
  }

  /**
   * Every registered inequality is flagged, so changing the range, the sample count or the plot
   * area redraws all of them.
   */
  public void markCurveStale() {
    curveStale = true;
    Enumeration iter = inequalities.elements();
    while (iter.hasMoreElements()) {
      ((Inequality)iter.nextElement()).setRedrawNeeded(true);
    }
  }

  private void computeCurve() {
    // This function fills in the values of curvePoints with x-values
    // in equal increments between xMin and xMax.
    curvePoints = new double[sampleCount];

    // 100 samples from -1 to 1 step by 2/99. The values are built by repeated addition, so the
    // last one can differ from xMax by rounding.
    double dataDelta = (xMax - xMin) / (sampleCount - 1);

    curvePoints[0] = xMin;
    for (int i = 1; i < curvePoints.length; i++) {
      curvePoints[i] = curvePoints[i - 1] + dataDelta;
    }
  }

  /**
   * Each axis runs from edge to edge of the plot range through the crossing point.
   */
  private void drawAxes(Graphics g) {
    // Draw the y axis at xCross and the x axis at yCross
    Color oldColor = g.getColor();
    g.setColor(axisColor);
    int[] axisImage=dataToPixel(xCross, yMin);
    int[] axisEnd=dataToPixel(xCross, yMax);

    g.drawLine(axisImage[0], axisImage[1], axisEnd[0], axisEnd[1]);


    axisImage=dataToPixel(xMin,yCross);
    axisEnd=dataToPixel(xMax, yCross);

    g.drawLine(axisImage[0], axisImage[1], axisEnd[0], axisEnd[1]);
    g.setColor(oldColor);
  }

  private void drawTicks(Graphics g) {
    // This function draws ticks at appropriate points along the x and y
    // axes, together with the labels of the major ticks.  It does not draw
    // grid lines or axes.  If the yticks or ylabels fall outside the y
    // range, they are not drawn; and if the xticks or xlabels fall outside
    // the x range, they are not drawn.
    Color oldColor = g.getColor();
    g.setColor(axisColor);
    g.setFont(font);
    fontMetrics = g.getFontMetrics();
    ascent = fontMetrics.getAscent();
    descent = fontMetrics.getDescent();
    fontHeight = fontMetrics.getHeight();

    // Compute the appropriate label positions
    layoutLabels(g);

    // Now draw the ticks themselves, using the precomputed label positions
    int[] point1;
    int xMajorCounter;

    // Ticks are counted from the crossing point, not from xMin. The defaults (xMin -1, xCross 0,
    // step 0.05) give a start of -20, an end of 21 and 41 candidate ticks. The counter starts at
    // 10 minus the distance to the previous multiple of 10, so for a start of -23 it is 7, and the
    // tick at index -20 is the first major one.
    int xTicksStart = (int) ((xMin - xCross) / xTickStep);
    int xTicksEnd = (int) ((xMax - xCross) / xTickStep) + 1;
    xMajorCounter = MINOR_TICKS_PER_MAJOR - Math.abs(xTicksStart
        % MINOR_TICKS_PER_MAJOR);
    double x = xCross + xTicksStart * xTickStep;
    for (int ticksDrawn = 1; ticksDrawn <= xTicksEnd - xTicksStart;
         ++ticksDrawn) {
      // Ticks at or past xMax are skipped. X ticks sit on the bottom edge of the plot area and
      // point upward.
      if (x < xMax) {
        point1 = dataToPixel(x, yMin);

        if (xMajorCounter != MINOR_TICKS_PER_MAJOR) {
          // Minor ticks are 4 pixels long and major ticks 8.
          g.drawLine(point1[0], point1[1], point1[0], point1[1] -X_TICK_LENGTH);
          ++xMajorCounter;
        }
        else {
          int x_TICK_PLUS_Y_TICK_LENGTHS= X_TICK_LENGTH + Y_TICK_LENGTH;
          g.drawLine(point1[0], point1[1], point1[0],
                     point1[1] - x_TICK_PLUS_Y_TICK_LENGTHS);
          drawXLabel(g, x);
          xMajorCounter = 1;
        }
      }
      x += xTickStep;
    }

    int yTicksStart = (int) ((yMin - yCross) / yTickStep);
    int yTicksEnd = (int) ((yMax - yCross) / yTickStep) + 1;
    int yMajorCounter = MINOR_TICKS_PER_MAJOR
        - Math.abs(yTicksStart % MINOR_TICKS_PER_MAJOR);
    double y = yCross + yTicksStart * yTickStep;
    for (int i = 1; i <= yTicksEnd - yTicksStart; ++i) {
      // continue also skips the y increment, so once y reaches yMax every later pass skips as
      // well. Y ticks sit on the left edge and point right.
      if (y >= yMax) {
        continue;
      }
      point1 = dataToPixel(xMin, y);

      if (yMajorCounter != MINOR_TICKS_PER_MAJOR) {
        g.drawLine(point1[0], point1[1], point1[0] + Y_TICK_LENGTH, point1[1]);
        ++yMajorCounter;
      }
      else {
        g.drawLine(point1[0], point1[1], point1[0] + X_TICK_LENGTH + Y_TICK_LENGTH, point1[1]);
        drawYLabel(g, y);
        yMajorCounter = 1;
      }
      y += yTickStep;
    }
    g.setColor(oldColor);
  }

  /**
   * The xMax label is drawn first with open bounds, so it always appears, and its left edge
   * becomes xLabelLimit. The xMin label then bounds the left side. yMin is drawn next, and yMax
   * only if it fits above it. Finally the vertical bounds are set half a line inside the plot
   * edges, so tick labels at yMin or yMax are not drawn a second time.
   */
  private void layoutLabels(Graphics g) {
    // Draw the labels of xMin, xMax, yMin and yMax and set the limits
    // that the tick labels must not cross
    lastXLabelEnd = Integer.MIN_VALUE;
    xLabelLimit = Integer.MAX_VALUE;
    yLabelBottom = Integer.MAX_VALUE;
    yLabelTop =Integer.MIN_VALUE;

    // Process the high value first
    xLabelLimit = plotArea.x + plotArea.width - drawXLabel(g, xMax);
    lastXLabelEnd = Integer.MIN_VALUE;
    // Overwrites the value drawXLabel set, so the bound is the right end of the xMin label whether
    // or not that label fit.
    lastXLabelEnd = drawXLabel(g, xMin) + plotArea.x;
    drawYLabel(g, yMin);
    drawYLabel(g, yMax);

    // Reset the vertical label bounds to the plot area
    yLabelBottom = plotArea.y + plotArea.height - fontHeight / 2;
    yLabelTop =  plotArea.y + fontHeight / 2;
  }

  /**
   * A positive value tiny against the range prints as "0.0". For example, 1e-16 left by repeated
   * addition, with xMax = 1, gives a ratio of 1e16.
   */
  public String formatValue(double value, boolean abscissa) {
    double affectedUponRange;
    //if "absissa" is true, set the affectedUponRange
    // based on the range of x,otherwise based on y
    if(abscissa){//we ve got X here
      affectedUponRange=
          Math.max(Math.abs(xMin), Math.abs(xMax))/Math.abs(value);
    }
    else{//we ve got Y here
      affectedUponRange=
          Math.max(Math.abs(yMin), Math.abs(yMax))/Math.abs(value);
    }
     if(value<0.0001&&affectedUponRange>1e3){
         return "0.0";
    }
    StringBuffer sb = new StringBuffer();
    double absValue = Math.abs(value);

    // Magnitudes of 1e3 or more, or below 1e-3, use a mantissa and an exponent: 12345 gives log10
    // 4.09, exponent 4 and "1.23E4".
    if (absValue >= 1.0e3  || absValue < 1.0e-3) {
      double log10 = Math.log(absValue) / Math.log(10.0);
      int exponent = (int) log10;
      // The cast truncates toward zero, so for small values one is subtracted. For 0.0005, log10
      // is -3.30, the cast gives -3, the decrement makes -4, and the mantissa 10^0.70 = 5 gives
      // "5E-4".
      if (absValue < 1.0e-3){
        exponent--;
      }
      double normalized = Math.pow(10, log10 - exponent);

      sb.append(NUMBER_FORMAT.format(normalized));
      sb.append("E");
      sb.append(exponent);
      if (value < 0.0) {
        return "-"+sb.toString();
      }
      else {
        return sb.toString();
      }
    }
    // Other values print through float and are cut to 6 characters, so 0.123456 becomes "0.1234".
    String retval = Float.toString((float)value);
    if (retval.length() > 6) {
      retval = retval.substring(0, 6);
    }
    return  retval;
  }

  /**
   * Labels are centred under the tick and drawn in the curve color just below the plot bottom. The
   * half width is returned even when the label is skipped, and layoutLabels uses it to set
   * xLabelLimit.
   */
  private int drawXLabel(Graphics g, double x) {
    // This function draws the label for the x-axis tick at data value x
    // if it stays clear of lastXLabelEnd and xLabelLimit.  Returns half
    // the label width.
    String label = formatValue(x, true);
    int[] datumPoint = dataToPixel(x, yMin);

    int labelWidth = fontMetrics.stringWidth(label);
    int labelHalfWidth = labelWidth / 2;
    if (datumPoint[0] - labelHalfWidth >=
        lastXLabelEnd + LABEL_PADDING &&
        datumPoint[0] + labelHalfWidth <=
        xLabelLimit - LABEL_PADDING) {
      Color oldColor = g.getColor();
      g.setColor(curveColor);
      g.drawString(label, (datumPoint[0] - labelHalfWidth),
                       datumPoint[1] + LABEL_PADDING + ascent);
      g.setColor(oldColor);
      lastXLabelEnd = datumPoint[0] + labelHalfWidth;
      return labelHalfWidth;
    }
    return labelHalfWidth;
  }


  /**
   * Labels are right-aligned against the left edge with padding and centred vertically on the tick
   * line. Because a drawn label moves yLabelBottom to its top, labels drawn going upward cannot
   * overlap.
   */
  private int drawYLabel(Graphics g, double y) {
    // This function draws the label for the y-axis tick at data value y
    // if it stays clear of yLabelBottom and yLabelTop.  Returns half the
    // label width.
    String label = formatValue(y, false);
    int[] datumPoint = dataToPixel(xMin, y);
    int labelWidth = fontMetrics.stringWidth(label);

    if (datumPoint[0] - LABEL_PADDING < 0) {
      int labelX = datumPoint[0];
    }
    if (datumPoint[1] + fontHeight / 2 <= yLabelBottom - LABEL_PADDING &&
        datumPoint[1] - fontHeight / 2 >= yLabelTop + LABEL_PADDING) {
      Color oldColor = g.getColor();
      g.setColor(curveColor);
      g.drawString(label, datumPoint[0] - labelWidth - LABEL_PADDING,
                   datumPoint[1] + fontHeight / 2 - descent);
      g.setColor(oldColor);
      yLabelBottom = datumPoint[1] - fontHeight / 2;
      return labelWidth / 2;
    }
    return labelWidth / 2;
  }


  /**
   * XOR against the plot background swaps its pixels with the hatch color, so drawing the same
   * rectangle twice restores the screen.
   */
  private void drawSelectionRect(Graphics g) {
    Color oldColor = g.getColor();
    g.setColor(HATCH_COLOR);
    g.setXORMode(plotBackgroundColor);
    g.drawRect(dragX, dragY, Math.abs(dragWidth), Math.abs(dragHeight));
    g.setPaintMode();
    g.setColor(oldColor);
  }


  /**
   * Returns 1.0 when there is nothing to scan. If every getMax call fails, the starting
   * -Double.MAX_VALUE is returned.
   */
  private double findMaxValue() {
    // Attempt to catch errors arising from empty inequalities
    if (inequalities.isEmpty()) {
      return 1.0;
    }
    double maxSoFar = -Double.MAX_VALUE;
    double valueOfIneq = maxSoFar;
    Enumeration iter = inequalities.elements();
    while (iter.hasMoreElements()) {
      try {
        // If getMax throws, the previous value is compared again, so one failure does not
        // stop the scan.
        valueOfIneq = ((Inequality)iter.nextElement()).getMax();
      }
      catch (Exception e) {
        reportError(e.getMessage());
      }
      if (valueOfIneq > maxSoFar) {
        maxSoFar = valueOfIneq;
      }
    }
    return maxSoFar;
  }

  /**
   * Mirrors findMaxValue: it returns -1.0 when empty, and after a failed getMin the previous value
   * is compared again.
   */
  private double findMinValue() {
    // Attempt to catch errors arising from empty inequalities
    if (inequalities.isEmpty()) {
      return -1.0;
    }
    double minSoFar = Double.MAX_VALUE;
    double valueOfIneq = minSoFar;
    Enumeration iter = inequalities.elements();
    while (iter.hasMoreElements()) {
      try {
        valueOfIneq = ((Inequality)iter.nextElement()).getMin();
      }
      catch (Exception e) {
        reportError(e.getMessage());
      }
      if (valueOfIneq < minSoFar) {
        minSoFar = valueOfIneq;
      }
    }
    return minSoFar;
  }

  /**
   * The parent must be a GraphControl.
   */
  void reportError(String errorMessage) {
    ((GraphControl)getParent()).handleError(errorMessage);
  }

  String getError2(){
  return ((GraphControl)getParent()).getError();
  }

  /**
   * Returns true when some part of the segment was drawn. Integer.MIN_VALUE coordinates, which
   * dataToPixel produces for NaN, reject the segment.
   */
  boolean drawClippedLine(int px1, int py1, int px2, int py2, Graphics g) {
    // clip the line specified in pixel coordinates to the interior of
    // plotArea and draw it, if possible
    int debug=0;
    if (debug != 0) {
      System.out.println(px1 + "::" + py1 + "::" + px2 + "::" + py2);
    }
    if (px1 == Integer.MIN_VALUE ||
        py1 == Integer.MIN_VALUE ||
        px2 == Integer.MIN_VALUE ||
        py2 == Integer.MIN_VALUE) {
      return false;
    }
    // right and bottom edges of plotArea
    int plotRight = plotArea.x + plotArea.width;
    int plotBottom = plotArea.y + plotArea.height;
    if (py1 >= plotArea.y && py2 >= plotArea.y &&
        py1 <= plotBottom && py2 <= plotBottom &&
        px1 >= plotArea.x && px2 >= plotArea.x &&
        px1 <= plotRight && px2 <= plotRight) {
      g.drawLine(px1, py1, px2, py2);
      if (debug != 0) {
        System.out.println(px1 + "++" + py1 + "++" + px2 + "++" + py2);
      }
      return true;
    }
    // A segment with both ends beyond the same edge cannot cross the plot area.
    if ((px1 < plotArea.x && px2 < plotArea.x) ||
        (px1 > plotRight && px2 > plotRight) ||
        (py1 < plotArea.y && py2 < plotArea.y) ||
        (py1 > plotBottom && py2 > plotBottom)) {
      return false;
    }
    // Edges are tested in the order top, bottom, left, right, and drawing happens as soon as two
    // crossings are found, so at most two slots are ever filled.
    int intersectionCount = 0;
    int[][] intersection = new int[2][2];
    intersection[intersectionCount] = intersectSegment(px1, py1, px2, py2,
        plotArea.x, plotArea.y, plotRight, plotArea.y);
    if (intersection[intersectionCount] != null) {
      if (debug != 0) {
        System.out.print("Top ");
      }
      ++intersectionCount;
    }
    intersection[intersectionCount] = intersectSegment(px1, py1, px2, py2,
        plotArea.x, plotBottom, plotRight, plotBottom);
    if (intersection[intersectionCount] != null) {
      if (debug != 0) {
        System.out.print("Bottom ");
      }
      ++intersectionCount;
    }
    if (intersectionCount == 2) {
      g.drawLine(intersection[0][0], intersection[0][1],
                     intersection[1][0], intersection[1][1]);
      if (debug != 0) {
        System.out.println(intersection[0][0] + "++" + intersection[0][1] +
            "++" + intersection[1][0] + "++" + intersection[1][1]);
      }
      return true;
    }
    intersection[intersectionCount] = intersectSegment(px1, py1, px2, py2,
        plotArea.x, plotArea.y, plotArea.x, plotBottom);
    if (intersection[intersectionCount] != null) {
      if (debug != 0) {
        System.out.print("Left ");
      }
      ++intersectionCount;
    }
    if (intersectionCount == 2) {
      g.drawLine(intersection[0][0], intersection[0][1],
                     intersection[1][0], intersection[1][1]);
      if (debug != 0) {
        System.out.println(intersection[0][0] + "++" + intersection[0][1] +
            "++" + intersection[1][0] + "++" + intersection[1][1]);
      }
      return true;
    }
    intersection[intersectionCount] = intersectSegment(px1, py1, px2, py2,
        plotRight, plotArea.y, plotRight, plotBottom);
    if (intersection[intersectionCount] != null) {
      if (debug != 0) {
        System.out.print("Right ");
      }
      ++intersectionCount;
    }
    if (debug != 0) {
      System.out.println();
    }
    if (intersectionCount == 2) {
      g.drawLine(intersection[0][0], intersection[0][1],
                     intersection[1][0], intersection[1][1]);
      if (debug != 0) {
        System.out.println(intersection[0][0] + "++" + intersection[0][1] +
            "++" + intersection[1][0] + "++" + intersection[1][1]);
      }
      return true;
    }
    // One crossing means one end lies inside. For example, (10,50)-(100,50), with the area
    // spanning 20 to 180, crosses only the left edge at (20,50); (100,50) is inside, so the piece
    // between them is drawn.
    if (intersectionCount == 1) {
      if (py1 >= plotArea.y && py1 <= plotBottom &&
          px1 >= plotArea.x && px1 <= plotRight) {
        g.drawLine(px1, py1, intersection[0][0], intersection[0][1]);
        if (debug != 0) {
          System.out.println(px1 + "++" + py1 + "++" + intersection[0][0] +
              "++" + intersection[0][1]);
        }
      }
      else {
        g.drawLine(px2, py2, intersection[0][0], intersection[0][1]);
        if (debug != 0) {
          System.out.println(px2 + "++" + py2 + "++" + intersection[0][0] +
              "++" + intersection[0][1]);
        }
      }
      return true;
    }
    return false;
  }

  /**
   * u is the position along the first segment and t the position along the second, each as a
   * numerator over XDenominator. The test 0 <= u, t <= 1 is done on the numerators for either sign
   * of the denominator, which avoids a division. Parallel or collinear segments give a zero
   * denominator and return null. The point is taken on the first segment and rounded.
   */
  private int[] intersectSegment(int px1, int py1, int px2, int py2,
                                 int px3, int py3, int px4, int py4) {
    // Compute the intersection between line segments (px1, py1)-(px2, py2)
    // and (px3, py3)-(px4, py4);
    // return a one by two vector containing the coordinates of the
    // intersection point or null if there is no unique intersection
    int[] intersection = null;
    int XDenominator = ((px2 - px1) * (py4 - py3) - (py2 - py1) * (px4 - px3));
    if (XDenominator == 0) {
      return null;
    }
    int uNumerator = ((py1 - py3) * (px4 - px3) - (px1 - px3) * (py4 - py3));
    int tNumerator = ((py1 - py3) * (px2 - px1) - (px1 - px3) * (py2 - py1));
    if ((uNumerator >= 0 && uNumerator <= XDenominator) ||
        (uNumerator <= 0 && uNumerator >= XDenominator)) {
      if ((tNumerator >= 0 && tNumerator <= XDenominator) ||
          (tNumerator <= 0 && tNumerator >= XDenominator)) {
        intersection = new int[2];
        double u = uNumerator / (double)XDenominator;
        intersection[0] = (int)Math.round(px1 + (px2 - px1) * u);
        intersection[1] = (int)Math.round(py1 + (py2 - py1) * u);
      }
    }
    return intersection;
  }

}
