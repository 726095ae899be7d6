/*
 * Disposes the owning MathWriter when its window is closed, for a MathWriter that shows its output
 * in a frame.
 */
package VelbeLix.color;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseOnWindowClosing extends WindowAdapter {
    private final MathWriter owner;

    CloseOnWindowClosing(MathWriter owner) {
        this.owner = owner;
    }

    public void windowClosing(WindowEvent e) {
        this.owner.dispose();
    }
}
