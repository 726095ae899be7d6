/*
 * An AWT event raised by an EquationCursor that carries one rectangle, always using the fixed
 * event id 2000.
 */
package VelbeLix.editor;

import java.awt.AWTEvent;
import java.awt.Rectangle;

/**
 * An event carrying a bounding rectangle.
 */
public class BoundsEvent extends AWTEvent {
   private static final int EVENT_ID = 2000;
   private Rectangle bounds;

   public BoundsEvent(EquationCursor source, Rectangle b) {
      super(source, EVENT_ID);
      bounds = b;
   }

   public Rectangle getBounds() {
      return bounds;
   }

}
