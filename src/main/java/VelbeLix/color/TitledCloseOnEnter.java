/*
 * Disposes the MathWriter built from a color and title when Enter is pressed on its Close button;
 * other keys do nothing.
 */
package VelbeLix.color;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class TitledCloseOnEnter extends KeyAdapter {
    private final MathWriter owner;

    TitledCloseOnEnter(MathWriter owner) {
        this.owner = owner;
    }

    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            this.owner.dispose();
        }
    }
}
