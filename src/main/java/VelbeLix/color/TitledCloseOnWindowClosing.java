/*
 * Disposes the MathWriter built from a color and title when its window is closed, as its Close
 * button does.
 */
package VelbeLix.color;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class TitledCloseOnWindowClosing extends WindowAdapter {
    private final MathWriter owner;

    TitledCloseOnWindowClosing(MathWriter owner) {
        this.owner = owner;
    }

    public void windowClosing(WindowEvent e) {
        this.owner.dispose();
    }
}
