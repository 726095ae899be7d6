/*
 * Base for handlers that apply a key/value pair to a MathBox with an ErrorReporter; bind
 * optionally receives the host context.
 */
package VelbeLix.parse;

import VelbeLix.color.ErrorReporter;
import VelbeLix.editor2.HostContext;
import VelbeLix.layout2.MathBox;

public abstract class Action {
   public abstract void apply(String key, String value, MathBox box, ErrorReporter reporter) throws Exception;
   /**
    * Default no-op; subclasses may override.
    */
   public void bind(HostContext host) {}
}
