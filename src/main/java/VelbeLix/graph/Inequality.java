/*
 * Base for plotted items that hold a canvas, a colour, a cached y range and two flags.
 * redrawNeeded asks paint to rebuild its pixel data, and recomputeNeeded asks for the data to be
 * resampled. Subclasses implement paint and recompute, and getMax and getMin recompute lazily
 * before answering.
 */
package VelbeLix.graph;

import java.awt.Color;
import java.awt.Graphics;

public abstract class Inequality {
    GraphCanvas canvas;
    boolean redrawNeeded;
    private static final Color DEFAULT_COLOR =Color.black;
    private static final double EPSILON = 0.001; // Padding for auto-scaler
    Color color;
    double max;  // Maximum y value
    double min;  // Minimum y value
    boolean recomputeNeeded;
    
    public Inequality(GraphCanvas canvas, Color color) {
        this.canvas = canvas;
        this.color = color;
        redrawNeeded = true;
        recomputeNeeded = true;
    }
    
    /**
     * Leaves canvas null, so setCanvas must come before draw, paint or recompute.
     */
    public Inequality() {
        redrawNeeded = true;
        recomputeNeeded = true;
        color = DEFAULT_COLOR;
    }
    
    
    public abstract void paint(Graphics g) throws Exception;
    
    
    public void draw() throws Exception {
        paint(canvas.getGraphics());
    }
    
    
    public void setRedrawNeeded(boolean redraw) {
        // Both flags are set together, so flagging a redraw also forces a resample on the next
        // paint or range query.
        redrawNeeded = redraw;
        recomputeNeeded = redraw;
    }
    
    
    public boolean isRedrawNeeded() {
        return redrawNeeded;
    }
    
    
    public void setCanvas(GraphCanvas canvas) {
        this.canvas = canvas;
    }
    
    
    public GraphCanvas getCanvas() {
        return canvas;
    }
    
    
    public void setColor(Color color) {
        this.color = color;
    }
    
    
    public Color getColor() {
        return color;
    }
    
    
    public double getMax() throws Exception {
        if (recomputeNeeded) {
            recompute();
        }
        return max;
    }
    
    
    public double getMin() throws Exception {
        if (recomputeNeeded) {
            recompute();
        }
        return min;
    }  
    
    
    protected void ensureRange() {
        // Keeps the auto-scaler from getting a zero-height range; for example, max and min both 2
        // become 1.999 and 2.001.
        if (Math.abs(max - min) < EPSILON) {
            min -= EPSILON;
            max += EPSILON;
        }
    }
    
    
    public abstract void recompute() throws Exception;
}
