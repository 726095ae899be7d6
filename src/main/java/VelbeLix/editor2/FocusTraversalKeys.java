package VelbeLix.editor2;

import java.awt.KeyboardFocusManager;
import java.util.Collections;
import java.util.Set;

/**
 * Takes Tab and Shift+Tab away from focus traversal while the editor has the focus, and gives the
 * saved keys back when it loses it.
 */
public class FocusTraversalKeys {
   private Set forward;
   private Set backward;

   public void disableFocusTraversal() {
      KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
      // Saved before clearing, so that restore gives back the keys that were in force before.
      forward = manager.getDefaultFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);
      backward = manager.getDefaultFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS);
      // Empty sets let Tab and Shift+Tab reach the editor as key events instead of moving the
      // focus.
      manager.setDefaultFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
      manager.setDefaultFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
   }

   public void restoreFocusTraversal() {
      // Nothing saved yet, so the keys are left as they are. A second disable without a restore
      // would save the empty sets.
      if (forward == null) {
         return;
      }
      KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
      manager.setDefaultFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forward);
      manager.setDefaultFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backward);
   }
}
