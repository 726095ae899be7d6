/*
 * Holds one operator's layout properties as public fields: boolean flags, left and right spacing,
 * size bounds, precedence, priority and a pair id. The flag constructors decode a bit mask, and
 * the longer ones add a separator or precedence by chaining to the shorter ones. copy makes a
 * partial duplicate, and toString names the fence kind.
 */
package VelbeLix.operators;

/**
 * this class wraps operator properties
 */
public class Style implements OperatorEntry {
   public boolean stretchy = false;
   public boolean largeOp = false;
   public boolean symmetric = false;
   public boolean movable = true;
   public boolean accent = true;
   public boolean separator = false;
   public boolean leftFence = false;
   public boolean rightFence = false;
   public int leftSpace = 0;
   public int rightSpace = 0;
   public double minSize = 0;
   public double maxSize = 10000;
   public int precedence = 0;
   public int priority = 0;
   public int pairId = 0;
   public boolean hidden = false;

   /**
    * Leaves every field at its declared default, so movable and accent start true and maxSize is
    * 10000. A flag constructor given flags 0 turns movable and accent off instead.
    */
   public Style() {
   }

   /**
    * Bits of flags: 0x1 largeOp, 0x2 stretchy, 0x4 movable, 0x8 symmetric, 0x10 accent, 0x20
    * leftFence, 0x40 rightFence. movable and accent, true by default, become false unless their
    * bits are set; flags 0x14 sets only those two.
    */
   public Style(int flags,int left,int right) {
      leftSpace = left;
      rightSpace = right;
      largeOp = (flags & 1) != 0;
      stretchy = (flags & 2) != 0;
      movable = (flags & 4) != 0;
      symmetric = (flags & 8) != 0;
      accent = (flags & 0x10) != 0;
      leftFence = (flags & 0x20) != 0;
      rightFence = (flags & 0x40) != 0;
   }

   /**
    * Decodes the mask the same way as the three-argument constructor; separator comes from the
    * boolean rather than from a mask bit.
    */
   public Style(int flags,int left,int right,boolean separate) {
      leftSpace = left;
      rightSpace = right;
      largeOp = (flags & 1) != 0;
      stretchy = (flags & 2) != 0;
      movable = (flags & 4) != 0;
      symmetric = (flags & 8) != 0;
      accent = (flags & 0x10) != 0;
      separator = separate;
      leftFence = (flags & 0x20) != 0;
      rightFence = (flags & 0x40) != 0;
   }

   /**
    * Precedence is set after the delegated decoding, which leaves it at 0.
    */
   public Style(int flags,int left,int right,int precedence) {
      this(flags,left,right);
      this.precedence = precedence;
   }

   public Style(int flags,int left,int right,boolean separate,int precedence) {
      this(flags,left,right,separate);
      this.precedence = precedence;
   }

   public boolean isRightFence() {
      return rightFence;
   }
   public boolean isLeftFence() {
      return leftFence;
   }

   /**
    * Copies every flag, both spacings and precedence; minSize, maxSize and priority keep their defaults
    * 0, 10000 and 0.
    */
   public Style copy() {
      Style style = new Style();
      style.leftSpace = leftSpace;
      style.rightSpace = rightSpace;
      style.stretchy = stretchy;
      style.largeOp = largeOp;
      style.symmetric = symmetric;
      style.movable = movable;
      style.accent = accent;
      style.separator = separator;
      style.leftFence = leftFence;
      style.rightFence = rightFence;
      style.precedence = precedence;
      return style;
   }

   public String toString() {
      // Both fences are checked first on purpose: with both flags set, testing leftFence alone
      // would report "L_FENCE".
      if(leftFence && rightFence) {
         return "A_FENCE";
      }
      if(leftFence) {
         return "L_FENCE";
      }
      if(rightFence) {
         return "R_FENCE";
      }
      return "OP";
   }

   /**
    * Maps 0–3 to form names; for example, 2 gives "PREFIX". Any other value, negative ones
    * included, gives "???".
    */
   public static String formName(int form) {
      if(form == 0) {
         return "UNKNOWN";
      }
      if(form == 1) {
         return "INFIX";
      }
      if(form == 2) {
         return "PREFIX";
      }
      if(form == 3) {
         return "POSTFIX";
      }
      return "???";
   }
}
