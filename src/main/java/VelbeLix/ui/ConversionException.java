package VelbeLix.ui;

/**
 * Thrown when an option or field holds a value that cannot be turned into the type asked for.
 */
public class ConversionException extends Exception {

    public ConversionException(String name, String value) {
        // The message holds both the name and the raw value.
        super("bad value for " + name + ": " + value);
    }
}
