/*
 * Plots a function curve from a MathML expression and overlays hatching strokes that run from a
 * baseline at the top or bottom of the plot area to points on the curve. recompute samples the
 * expression at the canvas's curve x-values and tracks the y range. paint recomputes when flagged
 * and rebuilds the stroke endpoints in pixel space when a redraw is flagged or its arrays are
 * missing. It then draws the curve, dashed for some styles, followed by the strokes. evaluateY
 * maps a pixel x back to data, evaluates it and returns a pixel y, and a static counter gives
 * successive instances different stroke phases.
 */
package VelbeLix.graph;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import VelbeLix.mathml2.MathmlNameTable;

public class FunctionLeaf extends Annotation {
    /**
     * DIVISIONS sets how many dashes fit across the plot width, and STEP_PIXELS and SPACING are
     * the pixel gaps between vertical strokes.
     */
    private static final int    DIVISIONS        =  50;
    private static final int    STEP_PIXELS      =  20;
    private static final double HALF_PI          =  1.57079632679;
    private static final double QUARTER_PI       =  0.7853981634;
    private static final double SPACING          =  20;
    /**
     * Shared by all instances and advanced by each constructor call.
     */
    private static int          scaleDenominator =  1;
    private static int          counter          =  0;
    boolean                     hollow           =  false;
    double[]                    xs;
    double[]                    ys;
    int                         style;
    int[]                       xPixels;
    int[]                       yPixels;
    int                         baseline;
    int[]                       dashX;
    double                      dashLength;
    double                      scale;


    /**
     * Successive instances get scale 0, 0.5, 0.25, 0.75, 0.125 and so on. For example, counter 1
     * with denominator 2 gives 0.5; counter becomes 3, which exceeds 2, so the denominator doubles
     * to 4 and counter restarts at 1.
     */
    public FunctionLeaf() {
        scale        =  ((double) counter) / scaleDenominator;
        style        =  102;
        counter      += 2;
        if (counter > scaleDenominator) {
            scaleDenominator *= 2;
            counter = 1;
        }
    }


    public void paint(Graphics g) throws Exception {
        Color     originalC;
        int[]     point1;
        int[]     point2;
        Rectangle plotArea;
        double    tempY;

        // Arrays that are still null force a rebuild on the first paint even if no redraw was
        // flagged.
        if (isRedrawNeeded() || dashX == null || xPixels == null || yPixels == null) {
            if (recomputeNeeded) {
                recompute();
            }
            plotArea = canvas.getPlotArea();
            // A 500-pixel-wide plot gives dashes 10 pixels long.
            dashLength = ((double)(plotArea.width))/(DIVISIONS);
            // Styles 104 and 105 hang the hatching from the top of the plot area.
            if (style == 104 ||
                style == 105) {
                baseline =  plotArea.y;
            } else {
                baseline =  plotArea.y+plotArea.height;
            }

            // Pixel positions of the first and last curve points.
            double [] leftPixel = canvas.dataToPixelRaw(xs[0], ys[0]);
            double [] rightPixel = canvas.dataToPixelRaw(xs[xs.length-1],
                ys[ys.length-1]);
            
            if (!hollow) {
                
                double startX = leftPixel[0];
                double xDiff = Math.abs(rightPixel[0] - startX);
                // Capped at 1000 strokes. For example, a 400-pixel span gives 400 / 20 = 20
                // strokes.
                int numDashes = (int)Math.round(Math.min(xDiff / STEP_PIXELS, 1000));
                
                dashX = new int[numDashes];
                xPixels = new int[numDashes];
                yPixels = new int[numDashes];

                // Offsetting the first stroke by scale times one step makes curves created one
                // after another interleave their strokes; at scale 0.5 the first stroke sits 10
                // pixels in.
                double x = startX + scale * STEP_PIXELS;
                xPixels[0] = (int)Math.round(x);
                tempY = evaluateY(x);
                
                yPixels[0] = (int)Math.round(tempY);
                dashX[0] = xPixels[0];
                for (int i = 1; i < xPixels.length; i++) {
                    // Later strokes are spaced from the rounded first x, so rounding error does
                    // not build up.
                    x = xPixels[0] + i * SPACING;
                    xPixels[i] = (int)Math.round(x);
                    tempY = evaluateY(x);
                    yPixels[i] = (int)Math.round(tempY);
                    dashX[i] = xPixels[i];
                }
            } else {
                
                // Compute the slope and angle of the line in pixel space.
                double slope = (leftPixel[1] - rightPixel[1]) /
                    (rightPixel[0] - leftPixel[0]);
                // Pixel y grows downward, so the slope above subtracts the right y from the left
                // y, which makes rising lines positive.
                double theta = Math.atan(slope);
            
                double cosf = Math.cos(theta);
                double normalize = Math.sqrt(2);
                double firstOffset;
                
                // Choose the angle of the mirror lines from the steepness
                // of the line.
                if (Math.abs(theta) <= QUARTER_PI) {
                    // For a flat line, theta 0 gives an offset of minus half pi, a huge tangent
                    // and a sine of 1, so the strokes are vertical and step 20 pixels apart.
                    firstOffset = theta - HALF_PI;
                    normalize = 1;
                } else {
                    if (theta > 0) {
                        firstOffset = theta - 2.35619449019;
                    } else {
                        firstOffset = theta - QUARTER_PI;
                    }
                }
                
                // mirrorNormal is the slope of the mirror lines.
                double mirrorNormal = Math.tan(firstOffset);
                // Sine of the mirror line angle.
                double cosd = Math.abs(Math.sin(firstOffset));
    
                // Widen the range by the horizontal reach of a mirror line
                // across the plot height.
                double heightA = Math.abs(plotArea.height / mirrorNormal);
                // The range is widened on both sides so slanted strokes that start off the line's
                // ends still cover the area under it.
                double left1 = leftPixel[0] - heightA;
                double right1 = rightPixel[0] + heightA;
    
                double xIncrement = Math.max(SPACING / cosd, 5);
                // The curve end moves by xStep while the baseline end moves by xIncrement. The two
                // match for flat lines and differ when the line is tilted.
                double xStep = xIncrement * normalize * cosd * cosf;
    
                double xDiff = Math.abs(right1 - left1);
                int numContours = (int)Math.round(Math.min(xDiff / xIncrement, 1000));
                
    
                dashX   =  new int[numContours];
                xPixels      =  new int[numContours];
                yPixels      =  new int[numContours];
                // Deal with the offset of the line from the y-axis intercept:
                // add in an adjustment for the translation.
                tempY = evaluateY(left1);
                // The gap between the curve at left1 and the baseline, divided by the difference
                // of the two slopes, moves the first curve endpoint to where a stroke from left1
                // meets the line.
                double adjustment = (tempY-baseline) / (slope - mirrorNormal);
                double x = left1+adjustment;
                xPixels[0] = (int)Math.round(x);
                tempY = evaluateY(x);
                yPixels[0] = (int)Math.round(tempY);
                // The baseline end of each stroke is measured from left1, not from the shifted
                // curve x.
                dashX[0] = (int)Math.round(left1);
                
                for (int i = 1; i < xPixels.length; i++) {
                    x = xPixels[0] + i * xStep;
                    xPixels[i] = (int)Math.round(x);
                    tempY = evaluateY(x);
                    yPixels[i] = (int)Math.round(tempY);
                    dashX[i] = (int)Math.round(left1 + i * xIncrement);
                }
            }
            
            // Only the redraw flag is cleared here; recompute clears recomputeNeeded itself.
            redrawNeeded = false;
        }

        originalC = g.getColor();
        g.setColor(color);
        // point1 is reused as the previous point, and its values are overwritten by point2's after
        // each segment.
        point1 = canvas.dataToPixel(xs[0], ys[0]);
        double accumulated = 0;
        boolean draw = true;
        
        for (int i = 1; i < xs.length; i++) {
            point2 = canvas.dataToPixel(xs[i], ys[i]);
            // Styles 102 and 104 draw the curve dashed.
            if (style != 102 &&
                style != 104) {
                canvas.drawClippedLine(point1[0], point1[1],
                    point2[0], point2[1], g);
            } else {
                // Accumulated length toggles drawing each time it reaches dashLength. With
                // 10-pixel dashes and 4-pixel segments, the third segment brings the total to 12,
                // so that segment is skipped and the count restarts.
                accumulated += chebyshevDistance( point1, point2);
                if (accumulated >= dashLength) {
                    accumulated = 0;
                    draw = (draw==true) ? false : true;
                }
                if (draw) {
                    canvas.drawClippedLine(point1[0], point1[1],
                        point2[0], point2[1], g);
                }
            }
            point1[0] = point2[0];
            point1[1] = point2[1];
        }
        // Each stroke runs from its baseline x up or down to its curve point.
        for (int i = 0; i < dashX.length; i++) {
             canvas.drawClippedLine(dashX[i], baseline, xPixels[i], yPixels[i], g);
        }
        g.setColor(originalC);
    }


    public void setStyle(int shape) {
        style = shape;
        redrawNeeded = true;
    }
    
    
    public void setStyleName(String shape) {
        // The style is looked up as the MathML element code for the name.
        style = MathmlNameTable.getElementCode(shape);
        redrawNeeded = true;
    }


    public int getStyle() {
        return style;
    }


    public void setHollow(boolean hollow) {
        this.hollow = hollow;
        redrawNeeded = true;
    }


    public boolean isHollow() {
        return hollow;
    }


    /**
     * Only exceptions whose message starts with "NaN" are absorbed: the sample becomes NaN and the
     * message is reported, while any other exception aborts the resample.
     */
    public void recompute() throws Exception {
        max = -Double.MAX_VALUE;
        min = Double.MAX_VALUE;
        xs  = canvas.getCurvePoints();
        ys = new double[xs.length];
        for (int i = 0; i < xs.length; i++) {
            try {
                ys[i] = expression.evaluateAtOrThrow(xs[i]);
            } catch (Exception e1) {
                if (!e1.getMessage().startsWith("NaN")) {
                    throw e1;
                }
                ys[i] = Double.NaN;
                canvas.reportError(e1.getMessage());
            }
            // NaN never compares greater or smaller, so failed samples leave max and min
            // untouched.
            if (ys[i] > max) {
                max = ys[i];
            }
            if (ys[i] < min) {
                min = ys[i];
            }
        }
        recomputeNeeded = false;
        // ensureRange runs only after both extremes are known.
        ensureRange();
    }


    /**************************************************************
     *  Returns the y-coordinate of a point on the function curve at
     *  the x-value given by adjustedX.
     * 
     *  @throws Exception
     *  @param adjustedX Double that is the pixel, not data, x-coordinate of the point
     *  @return the pixel y-coordinate of the point from the function evaluated at this
     *  x-value.
     */
    private double evaluateY(double adjustedX) throws Exception {
        // Only the x component of the inverse mapping is used, so the y passed in does not matter.
        double newDataX = canvas.pixelToData(adjustedX, 0)[0];
        double newDataY;
        try {
            newDataY = expression.evaluateAtOrThrow(newDataX);
        } catch (Exception e1) {
            if (!e1.getMessage().startsWith("NaN")) {
                throw e1;
            }
            // A NaN evaluation puts the stroke's curve end on the baseline.
            return baseline;
        }
        double[] newAdjustedPixPoint = canvas.dataToPixelRaw(newDataX, newDataY);
        return newAdjustedPixPoint[1];
    }


    private double chebyshevDistance(int [] p1, int [] p2) {
        // The larger of the two axis distances, so (0,0) to (3,5) counts as 5.
        return Math.max(Math.abs(p1[0]-p2[0]), Math.abs(p1[1]-p2[1]));
    }
}
