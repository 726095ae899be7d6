/*
 * Exercises the plotting applet end to end: each test starts a GraphControl through AppletPage
 * with page parameters, paints its graph component off screen and counts pixels of exact colours.
 * Zooming is driven by mouse events, and errors are read back through getError or a handleError
 * override. Each test closes its page so its window is disposed.
 */
package VelbeLix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class GraphControlTest {

    /**
     * Compared against getRGB masked to 24 bits, so only exact colours count, not anti-aliased
     * blends.
     */
    private static final int MAGENTA = 0xff00ff, BLUE = 0x0000ff, GREEN = 0x00ff00;
    /**
     * eq0 is the curve y = x², eq1 the inequality y < x.
     */
    private static final String PARABOLA = "eq0=<math><mi>y</mi><mo>=</mo><msup><mi>x</mi><mn>2</mn></msup></math>";
    private static final String BELOW_LINE = "eq1=<math><mi>y</mi><mo>&lt;</mo><mi>x</mi></math>";

    private static int count(GraphControl plot, int rgb) throws Exception {
        return AppletPage.pixels(AppletPage.paint(plot.graph), rgb)[0];
    }

    /**
     * Press, drag and release are dispatched straight to the graph on the calling thread, as one
     * zoom box.
     */
    private static void drag(GraphControl plot, int[] from, int[] to) {
        plot.graph.dispatchEvent(new MouseEvent(plot.graph, MouseEvent.MOUSE_PRESSED, 0, 0, from[0], from[1], 1, false));
        plot.graph.dispatchEvent(new MouseEvent(plot.graph, MouseEvent.MOUSE_DRAGGED, 0, 0, to[0], to[1], 1, false));
        plot.graph.dispatchEvent(new MouseEvent(plot.graph, MouseEvent.MOUSE_RELEASED, 0, 0, to[0], to[1], 1, false));
    }

    @Test
    void plotsAnEquationAndAnInequalityZoomsAndFollowsItsSetters() throws Exception {
        GraphControl plot = new GraphControl();
        AppletPage page = new AppletPage(plot, PARABOLA, BELOW_LINE, "eqcolor0=#ff00ff", "eqcolor1=blue",
                                         "angledhatch1=true", "xmin=-2", "xmax=2", "width=300", "height=300");
        assertEquals("", plot.getError());
        assertEquals(2, plot.getNumEquations());
        assertTrue(count(plot, MAGENTA) > 100 && count(plot, BLUE) > 100);
        // With x from -2 to 2 and no y limits given, the range spans both plots: x² peaks at 4 and
        // y = x falls to -2.
        assertEquals(4, plot.getYMax(), 0.01);
        assertEquals(-2, plot.getYMin(), 0.01);
        assertTrue(plot.getAngledHatching(1));

        // Dragging a box from data (-1, 1) to (1, -1) zooms to it; the 0.05 tolerance allows for
        // rounding to whole pixels.
        drag(plot, plot.graph.dataToPixel(-1, 1), plot.graph.dataToPixel(1, -1));
        assertEquals(-1, plot.getXMin(), 0.05);
        assertEquals(1, plot.getXMax(), 0.05);

        plot.setGraphColor("lime", 0);
        assertEquals("lime", plot.getGraphColor(0));
        plot.setXMin("-3");
        plot.setXMax("3");
        // "auto" recomputes the top from the curves: on -3..3, x² reaches 9.
        plot.setYMax("auto");
        assertEquals(0, count(plot, MAGENTA));
        assertTrue(count(plot, GREEN) > 100);
        assertEquals(9, plot.getYMax(), 0.01);
        assertTrue(plot.removeEquation(1));
        // A paint that was already drawing the removed curve reports its NaN on the event thread.
        java.awt.EventQueue.invokeAndWait(() -> { });
        assertEquals(0, count(plot, BLUE));
        page.close();
    }

    /** Pixels of the colour above the line y = x by more than a stroke's width, and all of them. */
    private static int[] aboveTheDiagonal(GraphControl plot, int rgb) throws Exception {
        // Screen y grows downward, so a pixel lies above the line when its row is less than the
        // row of the point (x, x); the 3-pixel margin keeps the line's own stroke out of the
        // count.
        BufferedImage image = AppletPage.paint(plot.graph);
        int above = 0, all = 0;
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++)
                if ((image.getRGB(x, y) & 0xffffff) == rgb) {
                    double dataX = plot.graph.toDataPoint(x, y)[0];
                    above += y < plot.graph.dataToPixel(dataX, dataX)[1] - 3 ? 1 : 0;
                    all++;
                }
        return new int[] {above, all};
    }

    @Test
    void hatchingStaysUnderItsLineWithFixedLimitsAndAfterAResize() throws Exception {
        GraphControl plot = new GraphControl();
        AppletPage page = new AppletPage(plot, PARABOLA, BELOW_LINE, "eqcolor1=#ff00ff", "angledhatch1=true",
                                         "eq2=<math><mi>y</mi><mo>=</mo><mi>sin</mi><mo>&ApplyFunction;</mo>"
                                         + "<mo>(</mo><mn>2</mn><mi>x</mi><mo>)</mo></math>",
                                         "xmin=-2", "xmax=2", "ymin=-2", "ymax=3", "width=320", "height=320");
        // No hatch pixel may lie above y = x, and more than 500 must exist, so the check cannot
        // pass on an empty plot.
        int[] hatch = aboveTheDiagonal(plot, MAGENTA);
        assertEquals(0, hatch[0]);
        assertTrue(hatch[1] > 500, "" + hatch[1]);
        // Resize and validate run on the event thread, as a browser resize would, so layout and
        // the next paint see the new size.
        java.awt.EventQueue.invokeAndWait(() -> {
            page.host.appletResize(420, 250);
            plot.validate();
        });
        assertEquals(0, aboveTheDiagonal(plot, MAGENTA)[0]);
        page.close();
    }

    @Test
    void anInequalityIsHatchedWhereItsFunctionIsDefined() throws Exception {
        GraphControl plot = new GraphControl();
        // √x is undefined for negative x, yet hatching must still be drawn for the x ≥ 0 part.
        AppletPage page = new AppletPage(plot, "eqcolor0=#ff00ff", "xmin=-2", "xmax=2", "ymin=-2", "ymax=3",
                                         "eq0=<math><mi>y</mi><mo>&lt;</mo><msqrt><mi>x</mi></msqrt></math>");
        assertTrue(count(plot, MAGENTA) > 100);
        page.close();
    }

    @Test
    void badValuesAreReportedThroughGetErrorAndLeaveThePlotAsItWas() throws Exception {
        Vector<String> reported = new Vector<>();
        // Records each message handed to handleError and still passes it on, so getError keeps
        // working.
        GraphControl plot = new GraphControl() {
            public void handleError(String message) {
                reported.add(message);
                super.handleError(message);
            }
        };
        // xmin and xmax are given as the constants pi and e; eq1 is √x, which gives NaN for the
        // negative x in range.
        AppletPage page = new AppletPage(plot, PARABOLA, "xmin=-pi", "xmax=e",
                                         "eq1=<math><mi>y</mi><mo>=</mo><msqrt><mi>x</mi></msqrt></math>");
        // A NaN met while init sets the equations is reported, and the equation stays.
        assertTrue(reported.get(0).startsWith("NaN when evaluating root"), reported.toString());
        assertTrue(plot.removeEquation(1));
        // A paint that was already drawing the removed curve reports its NaN on the event thread.
        java.awt.EventQueue.invokeAndWait(() -> { });
        assertEquals(-Math.PI, plot.getXMin(), 1e-12);
        assertEquals(Math.E, plot.getXMax(), 1e-12);

        // A value that is not a number leaves the previous limit of -π in place.
        plot.setXMin("left");
        assertTrue(plot.getError().startsWith("Error setting XMin"), plot.getError());
        assertEquals(-Math.PI, plot.getXMin(), 1e-12);
        // Bad MathML in slot 2 is rejected, so only eq0 remains after eq1's removal.
        plot.setMathML("<math><mi>y</mi><mo>=</mo><mo>+</mo></math>", 2);
        assertTrue(plot.getError().startsWith("Error in equation 2"), plot.getError());
        assertEquals(1, plot.getNumEquations());
        // Equation 0 is an equation, not an inequality, so hatching is refused.
        plot.setAngledHatching("true", 0);
        assertTrue(plot.getError().contains("only inequalities can have hatching"), plot.getError());
        assertNull(plot.getEvaluator(7));
        assertEquals("Error: no such leafObject 7", plot.getError());
        plot.showControls("sometimes");
        assertTrue(plot.getError().startsWith("Error: invalid showControls value"), plot.getError());
        page.close();
    }
}
