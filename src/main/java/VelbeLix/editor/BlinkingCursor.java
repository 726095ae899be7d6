package VelbeLix.editor;

import VelbeLix.editor2.MathEditorPanel;

/**
 * Toggles the cursor on the target panel every 600 ms on its own thread. The thread starts in the
 * constructor.
 */
public class BlinkingCursor implements EditorListener {

  private volatile MathEditorPanel target;
  private BlinkThread thread = new BlinkThread(this);

  public BlinkingCursor() {
    thread.start();
  }
  public void attach(MathEditorPanel p) {
    target = p;
  }
  /**
   * The loop exits on its next check once thread no longer points to the running thread. A call to
   * attach does not restart it afterward.
   */
  public void detach() {
    thread = null;
  }

  private static class BlinkThread extends Thread {
    private final BlinkingCursor cursor;

    private BlinkThread(BlinkingCursor cursor) {
      this.cursor = cursor;
    }
    public void run() {
      boolean on = false;
      while (cursor.thread == currentThread()) {
        // Each tick waits first, so attach, called right after the constructor, comes before the
        // first check. With no target then, the thread ends for good.
        try {
          sleep(600);
        } catch (Exception e) { }
        if (cursor.target == null) {
          cursor.thread = null;
          return; // Stop blinking when there is no target
        }
        on = !on;
        if (on) {
          cursor.target.showCursor();
        } else {
          cursor.target.hideCursor();
        }
      }
    }
  }
}
