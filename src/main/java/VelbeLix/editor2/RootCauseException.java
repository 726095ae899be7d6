/*
 * A checked exception that carries an optional underlying Throwable next to its message. Each
 * printStackTrace variant prints this exception's trace, then, when a cause is held, a "Root
 * Cause:" line followed by the cause's trace. The no-argument variant prints that line to
 * System.out while both traces go to System.err.
 */
package VelbeLix.editor2;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 *带有根本原因的异常
 */

public class RootCauseException extends Exception { 
   /**
    * Held separately from Throwable's own cause, which these constructors never set; read it
    * through getRootCause.
    */
   protected Throwable cause;

   public RootCauseException(String message) {
      super(message);
   } 
   
   public RootCauseException(Throwable cause) {
      // The message becomes the cause's toString text.
      this(cause.toString(), cause);
   }

   public RootCauseException(String message, Throwable cause) {
      super(message);
      this.cause = cause;
   }

   public Throwable getRootCause() {
      return cause;
   }

   public void printStackTrace() {
      super.printStackTrace();
      if (cause != null) {
         System.out.println("Root Cause: " + cause);
         cause.printStackTrace();
      }
   }
   
   public void printStackTrace(PrintStream ps) {
      super.printStackTrace(ps);
      if (cause != null) {
         ps.println("Root Cause: " + cause);
         cause.printStackTrace(ps);
      }    
   }
    
   public void printStackTrace(PrintWriter pw) {
      super.printStackTrace(pw);
      if (cause != null) {
         pw.println("Root Cause: " + cause);
         cause.printStackTrace(pw);
      }    
   }
}
