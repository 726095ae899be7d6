package VelbeLix.color;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/*
    Closes the window when Enter is pressed on the close button.
 */
class MathWriter$2 extends KeyAdapter {
    private final MathWriter this$0;

    MathWriter$2(MathWriter owner) {
        this.this$0 = owner;
    }

    /**
     * Only Enter closes the window. Other keys keep their normal button handling.
     */
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            this.this$0.dispose();
        }
    }
}
