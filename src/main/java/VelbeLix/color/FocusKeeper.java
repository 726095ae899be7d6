package VelbeLix.color;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 *	Requests the focus back for the BasePanel while it is showing.
 */
class FocusKeeper extends FocusAdapter {
    private final BasePanel panel;

    FocusKeeper(BasePanel panel) {
        this.panel = panel;
    }

    /**
     * Reclaiming focus while showing keeps key events, and so Escape and Enter, coming here. Once
     * the panel is hidden, focus is released.
     */
    public void focusLost(FocusEvent e) {
        // Without this check a hidden panel would keep pulling the focus from every other
        // component.
        if (this.panel.isShowing()) {
            this.panel.requestFocus();
        }
    }
}
