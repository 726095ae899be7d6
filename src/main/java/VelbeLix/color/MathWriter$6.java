package VelbeLix.color;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MathWriter$6 extends WindowAdapter {
    private final MathWriter this$0;

    MathWriter$6(MathWriter owner) {
        this.this$0 = owner;
    }

    /**
     * Without this, the frame's close box would do nothing.
     */
    public void windowClosing(WindowEvent e) {
        this.this$0.dispose();
    }
}
