/*
 * Checked exception that carries only a caller-supplied message string.
 */
package VelbeLix.mathml2;

public class MathmlException extends Exception {
    public MathmlException(String msg) {
        super(msg);
    }
}
