/*
 * Plots an expression as a plain polyline. recompute samples it at the canvas curve x-values and
 * tracks the y range. paint recomputes when flagged, then joins consecutive samples with clipped
 * lines in the item's colour and restores the previous colour.
 */
package VelbeLix.graph;

import java.awt.Color;
import java.awt.Graphics;

public class InequalityLeaf extends Annotation {

    double[] xValues;
    double[] yValues; 
    
  
    public void paint(Graphics g) throws Exception {
        int[] point1;
        int[] point2;
        
        // The first paint recomputes because both flags start true in the constructor.
        if (isRedrawNeeded()) {
            if (recomputeNeeded) {
                recompute();
            }
            redrawNeeded = false;
        }

        Color originalC = g.getColor();
        g.setColor(color);
        point1 = canvas.dataToPixel(xValues[0], yValues[0]);
        for (int i = 1; i < xValues.length; i++) {
            point2 = canvas.dataToPixel(xValues[i], yValues[i]);
            canvas.drawClippedLine(point1[0], point1[1],
                            point2[0], point2[1], g);
            point1[0] = point2[0];
            point1[1] = point2[1];
        }
        g.setColor(originalC);
    }
    
    
    public void recompute() throws Exception {
        max = -Double.MAX_VALUE;
        min = Double.MAX_VALUE;
        xValues = canvas.getCurvePoints();
        yValues = new double[xValues.length];
        for (int i = 0; i < xValues.length ; i++ ){
            try {
                yValues[i] = expression.evaluateAtOrThrow(xValues[i]);
            } catch (Exception e) {
                String msg = e.getMessage();
                // A null message is treated like a NaN message, so the sample becomes NaN instead
                // of aborting the resample.
                if (msg != null && !msg.startsWith("NaN")) {
                    throw e;
                }
                yValues[i] = Double.NaN;
                canvas.reportError(msg);
            }
            // NaN samples fail both comparisons and leave max and min as they were.
            if (yValues[i] > max) {
                max = yValues[i];
            }
            if (yValues[i] < min) {
                min = yValues[i];
            }
        }
        recomputeNeeded = false;
        ensureRange();
    }
}
