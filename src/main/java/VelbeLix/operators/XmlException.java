/*
 * Checked exception that also keeps its message in detail and may carry a MathBox; context stays
 * null when the one-argument constructor is used.
 */
package VelbeLix.operators;

import VelbeLix.layout2.MathBox;

public class XmlException extends Exception {
   MathBox context = null;
   String detail;

   public XmlException(String msg) {
      super(msg);
      this.detail = msg;
   }

   public XmlException(String msg,MathBox b) {
      super(msg);
      detail = msg;
      context = b;
   }

   public MathBox getContext() {
      return context;
   }

   public String getDetail() {
      return detail;
   }
}
