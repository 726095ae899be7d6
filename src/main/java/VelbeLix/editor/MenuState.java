/*
 * Holds an int state that starts at DEFAULT_STATE and is set by setState; the input, enter, exit
 * and reset hooks are empty here.
 */
package VelbeLix.editor;

import java.awt.event.InputEvent;

public class MenuState {
    public static final int DEFAULT_STATE = 0;

    public int state = DEFAULT_STATE;

    public void setState(int s) {
        state = s;
    }

    public void handleInput(InputEvent event) {
    }

    public void onEnter() {
    }

    public void onExit() {
    }

    public void onReset() {
    }

}
