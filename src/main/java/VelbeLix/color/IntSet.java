package VelbeLix.color;

import java.util.Vector;

/** 
 * This class provides a set of integers.
 * In a set, no two elements are the same. 
 */
public class IntSet {
   /**
    * Holds boxed Integers, each at most once, kept in insertion order.
    */
   private Vector values = new Vector();

   /** Adds i to the set. 
     * If an integer equal to i is already in the set, this method has no effect.. 
     */
   public void add(int i) {
      Integer x = new Integer(i);

      // A linear scan keeps values unique, so adding n items costs O(n²) comparisons.
      for (int k = 0; k < values.size(); k++) {
         if (values.elementAt(k).equals(x))
            return;
      } 
      values.addElement(x);
   } 

   /** Tests whether i is an element of the set.
     *  @return true if i is an element, false if not.
     */
   public boolean contains(int i) {
      Integer x = new Integer(i);

      for (int k = 0; k < values.size(); k++) {
         if (values.elementAt(k).equals(x))
            return true;
      } 
      return false;
   } 

   /** Gets the size of the set. */
   public int size() {
      return values.size();
   } 

   /** Clear the set. */
   public void clear() {
      values.removeAllElements();
   } 

   /** Gets the set in string, for test. 
     *    */
   public String toString() {
      // Prints in insertion order; for example, adding 3, 1, 3 gives "[3, 1]".
      return values.toString();
   } 

}
