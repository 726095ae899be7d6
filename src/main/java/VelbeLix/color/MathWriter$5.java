package VelbeLix.color;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class MathWriter$5 extends KeyAdapter {
    private final MathWriter this$0;

    MathWriter$5(MathWriter owner) {
        this.this$0 = owner;
    }

    /**
     * Only Enter disposes of the window. Other keys are left to the button.
     */
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            this.this$0.dispose();
        }
    }
}
