package VelbeLix.color;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/*
    Closes the window when Enter is pressed on the close button.
 */
class CloseOnEnter extends KeyAdapter {
    private final MathWriter owner;

    CloseOnEnter(MathWriter owner) {
        this.owner = owner;
    }

    /**
     * Only Enter closes the window. Other keys keep their normal button handling.
     */
    public void keyPressed(KeyEvent e) {
        // Checked on press, not release, so the window goes while Enter is still down.
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            this.owner.dispose();
        }
    }
}
