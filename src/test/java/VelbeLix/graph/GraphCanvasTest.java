/*
 * Tests rectangle zoom on the graph canvas by sending mouse events through dispatchEvent to its
 * listeners. Holding Control while dragging zooms out about the rectangle. A plain drag zooms to
 * the rectangle between the press and the final drag point, wherever the pointer went in between.
 */
package VelbeLix.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

class GraphCanvasTest {

    private static GraphCanvas shownIn(Frame frame) {
        // The canvas is added to a frame whose peer is created, sized and painted once into a
        // throwaway image before any data point is mapped to pixels.
        GraphCanvas canvas = new GraphCanvas();
        frame.add(canvas);
        frame.addNotify();
        canvas.setSize(200, 200);
        canvas.paint(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB).getGraphics());
        return canvas;
    }

    @Test
    void controlDragZoomsOutAboutTheRectangle() {
        Frame frame = new Frame();
        GraphCanvas canvas = shownIn(frame);

        // The Control press goes straight to the first key listener; no release follows, so
        // Control stays down for the drag below.
        canvas.getKeyListeners()[0].keyPressed(
                new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED));
        // The rectangle is one unit on each side, centred on the origin; zooming out about it is
        // expected to give a range of -2 to 2 on both axes.
        int[] from = canvas.dataToPixel(-0.5, 0.5), to = canvas.dataToPixel(0.5, -0.5);
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, 0, from[0], from[1], 1, false));
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, 0, 0, to[0], to[1], 1, false));
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 0, 0, to[0], to[1], 1, false));
        // The 0.05 tolerance absorbs the rounding of data points to whole pixels.
        assertEquals(-2, canvas.getXMin(), 0.05);
        assertEquals(2, canvas.getXMax(), 0.05);
        assertEquals(-2, canvas.getYMin(), 0.05);
        assertEquals(2, canvas.getYMax(), 0.05);
        frame.dispose();
    }

    @Test
    void aDragThatTurnsBackPastItsStartZoomsToWhereItEnds() {
        Frame frame = new Frame();
        GraphCanvas canvas = shownIn(frame);

        // The first drag goes to (-1, 1), up and left beyond the start, before ending at (0.5,
        // -0.5); the expected range matches the rectangle from the press to that end point alone.
        int[] from = canvas.dataToPixel(-0.5, 0.5), back = canvas.dataToPixel(-1, 1), to = canvas.dataToPixel(0.5, -0.5);
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, 0, from[0], from[1], 1, false));
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, 0, 0, back[0], back[1], 1, false));
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, 0, 0, to[0], to[1], 1, false));
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 0, 0, to[0], to[1], 1, false));
        assertEquals(-0.5, canvas.getXMin(), 0.05);
        assertEquals(0.5, canvas.getXMax(), 0.05);
        assertEquals(-0.5, canvas.getYMin(), 0.05);
        assertEquals(0.5, canvas.getYMax(), 0.05);
        frame.dispose();
    }
}
