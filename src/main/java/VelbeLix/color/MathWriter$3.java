package VelbeLix.color;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MathWriter$3 extends WindowAdapter {
    private final MathWriter this$0;

    MathWriter$3(MathWriter owner) {
        this.this$0 = owner;
    }

    /**
     * An AWT frame ignores its close box unless a listener disposes of it.
     */
    public void windowClosing(WindowEvent e) {
        this.this$0.dispose();
    }
}
