package VelbeLix.color;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 *	Requests the focus back for the BasePanel while it is showing.
 */
class BasePanel$3 extends FocusAdapter {
    private final BasePanel this$0;

    BasePanel$3(BasePanel panel) {
        this.this$0 = panel;
    }

    /**
     * Reclaiming focus while showing keeps key events, and so Escape and Enter, coming here. Once
     * the panel is hidden, focus is released.
     */
    public void focusLost(FocusEvent e) {
        if (this.this$0.isShowing()) {
            this.this$0.requestFocus();
        }
    }
}
