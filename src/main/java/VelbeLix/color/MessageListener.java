/*
 * Event listener type whose one method receives a message string.
 */
package VelbeLix.color;

import java.util.EventListener;

public interface MessageListener extends EventListener {
  public void onMessage(String msg);
}
