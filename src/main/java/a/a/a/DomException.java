package a.a.a;

/**
 * The DOM exception of the equation tree, with the W3C error codes (3 hierarchy, 4 wrong document,
 * 8 not found, 9 not supported, 10 attribute in use).
 */
public class DomException extends org.w3c.dom.DOMException {

    public DomException(short code, String message) {

        // The code is handed to org.w3c.dom.DOMException and lands in its public code field.
        super(code, message);
    }
}
