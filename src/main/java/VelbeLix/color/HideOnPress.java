package VelbeLix.color;

import java.awt.Canvas;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 *	Hides the canvas of a BasePanel when it is pressed.
 */
class HideOnPress extends MouseAdapter {
    private final Canvas canvas;

    HideOnPress(Canvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Hides only the canvas, not the window. Consuming the press keeps it from being handled
     * further.
     */
    public void mousePressed(MouseEvent e) {
        // Any button hides it; neither the button nor the click count is checked.
        this.canvas.hide();
        e.consume();
    }
}
