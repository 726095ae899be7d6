package VelbeLix.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;

import VelbeLix.editor2.HostContext;
import VelbeLix.mathml.MathMLExpression;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

class GraphCanvasTest {

    private static GraphCanvas shownCanvas() {
        GraphCanvas canvas = new GraphCanvas();
        Frame frame = new Frame();
        frame.add(canvas);
        frame.addNotify();
        canvas.setSize(200, 200);
        canvas.paint(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB).getGraphics());
        return canvas;
    }

    private static void drag(GraphCanvas canvas, int[] from, int[] to) {
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, 0, from[0], from[1], 1, false));
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, 0, 0, to[0], to[1], 1, false));
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 0, 0, to[0], to[1], 1, false));
        canvas.paint(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB).getGraphics());
    }

    @Test
    void dragZoomsInToTheRectangleAndControlDragZoomsOut() {
        GraphCanvas canvas = shownCanvas();
        drag(canvas, canvas.dataToPixel(-0.5, 0.5), canvas.dataToPixel(0.5, -0.5));
        assertEquals(-0.5, canvas.getXMin(), 0.02);
        assertEquals(0.5, canvas.getXMax(), 0.02);
        assertEquals(-0.5, canvas.getYMin(), 0.02);
        assertEquals(0.5, canvas.getYMax(), 0.02);

        canvas.getKeyListeners()[0].keyPressed(
                new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED));
        drag(canvas, canvas.dataToPixel(-0.25, 0.25), canvas.dataToPixel(0.25, -0.25));
        assertEquals(-1, canvas.getXMin(), 0.05);
        assertEquals(1, canvas.getXMax(), 0.05);
        assertEquals(-1, canvas.getYMin(), 0.05);
        assertEquals(1, canvas.getYMax(), 0.05);
    }

    @Test
    void automaticYRangeFollowsThePlottedFunction() throws Exception {
        GraphCanvas canvas = shownCanvas();
        canvas.setXMin(-2);
        canvas.setXMax(2);
        HostContext host = new HostContext();
        host.setComponent(canvas, new String[0]);
        MathMLExpression expression = new MathMLExpression(host);
        expression.setMathML("<math><mi>y</mi><mo>=</mo><msup><mi>x</mi><mn>2</mn></msup></math>");
        assertEquals(101, expression.getFunctionType());
        InequalityLeaf leaf = new InequalityLeaf();
        leaf.setExpression(expression);
        leaf.setCanvas(canvas);
        canvas.addInequality(leaf, 0);
        canvas.setYMin("auto");
        canvas.setYMax("auto");
        canvas.paint(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB).getGraphics());
        assertEquals(0, canvas.getYMin(), 0.01);
        assertEquals(4, canvas.getYMax(), 0.01);
    }
}
