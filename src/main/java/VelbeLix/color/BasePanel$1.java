package VelbeLix.color;

import java.awt.Canvas;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 *	Hides the canvas of a BasePanel when it is pressed.
 */
class BasePanel$1 extends MouseAdapter {
    private final Canvas this$1;

    BasePanel$1(Canvas canvas) {
        this.this$1 = canvas;
    }

    /**
     * Hides only the canvas, not the window. Consuming the press keeps it from being handled
     * further.
     */
    public void mousePressed(MouseEvent e) {
        this.this$1.hide();
        e.consume();
    }
}
