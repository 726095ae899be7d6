package VelbeLix.color;

import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 *	Hides the BasePanel on Escape or Enter and beeps on any other key.
 */
class HideOnEscapeOrEnter extends KeyAdapter {
    private final BasePanel panel;

    HideOnEscapeOrEnter(BasePanel panel) {
        this.panel = panel;
    }

    /**
     * Escape and Enter hide the panel. Any other key only beeps and leaves it showing.
     */
    public void keyPressed(KeyEvent e) {
        // Only these two keys hide the panel; the beep signals that any other key does nothing
        // here.
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE || e.getKeyCode() == KeyEvent.VK_ENTER) {
            this.panel.hide();
        } else {
            Toolkit.getDefaultToolkit().beep();
        }
    }
}
