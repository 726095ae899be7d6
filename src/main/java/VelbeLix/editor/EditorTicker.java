/*
 * Blinks the editor's text cursor: a java.util.Timer fires every 600 ms and posts tickTask to the
 * AWT event queue, which flips a visibility flag and calls showCursor or hideCursor. The timer
 * starts in the constructor, ticks do nothing until attach supplies an editor, and detach stops
 * the timer, which attach then recreates.
 */
package VelbeLix.editor;

import java.awt.EventQueue;
import java.util.Timer;
import java.util.TimerTask;
import VelbeLix.editor2.MathEditorPanel;

public class EditorTicker implements EditorListener {
    private MathEditorPanel editor;
	private Timer timer;

    final Runnable tickTask = new Runnable() {
      private boolean visible = false;
      public void run() {
        // With no editor set, the tick does nothing.
        if (editor==null) return;
        else if (visible=!visible) editor.showCursor(); else editor.hideCursor();
      }
    };

    TimerTask timerTask = new TimerTask() {
      public void run () {
          try {
              EventQueue.invokeLater(tickTask);
          } catch (Exception e) {
              // Ignore it.
          }
      }
    };

    public EditorTicker() {
        timer = new Timer();
		timer.schedule(timerTask, 0, 600);
    }

    public void attach(MathEditorPanel editor) {
        this.editor = editor;
        // Only true after detach.
        if (timer == null) {
            timerTask = new TimerTask() {
                public void run () {
                    EventQueue.invokeLater(tickTask);
                }
            };
            timer = new Timer();
            timer.schedule(timerTask, 0, 600);
        }
    }

    public void detach() {
        if (timer != null) timer.cancel();
        timer = null;
        editor = null;
    }
}
