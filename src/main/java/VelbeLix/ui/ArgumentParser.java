/*
 * Reads the argument array once, in the constructor, into a table keyed by option name; every
 * getter then looks its name up through getString. The boolean, int and double getters add a
 * conversion step, and getUrl resolves the value against the base URL. Each failed conversion is
 * rethrown as ConversionException carrying the option's name and raw value.
 */
package VelbeLix.ui;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

/**
 * Command-line options given as "-name value" pairs, plus one bare argument (the source), which
 * is read under the name "". The typed getters return the default when the option is absent and
 * throw ConversionException when its value does not convert.
 */
public class ArgumentParser {

    private URL base;
    private Hashtable<String, String> values = new Hashtable<String, String>();

    public ArgumentParser(URL base, String[] args) {
        this.base = base;
        for (int i = 0; i < args.length; i++) {
            // A lone "-" has length 1, so it counts as the bare argument. A "-name" that ends the
            // array gets "". The next argument is taken as the value even if it starts with '-',
            // so "-a -b" gives a = "-b".
            if (args[i].length() > 1 && args[i].charAt(0) == '-') {
                // The ++i consumes the value so the loop does not read it again; a repeated option
                // keeps its last value.
                values.put(args[i].substring(1), i + 1 < args.length ? args[++i] : "");
            } else {
                // Each bare argument overwrites the last, so only the final one is kept.
                values.put("", args[i]);
            }
        }
    }

    public String getString(String name, String def) {
        String value = values.get(name);
        return value == null ? def : value;
    }

    public boolean getBoolean(String name, boolean def) throws ConversionException {
        String value = getString(name, null);
        if (value == null) {
            return def;
        }
        // Matching ignores case, so "TRUE" is accepted, while "yes" or "1" reaches the throw.
        if (value.equalsIgnoreCase("true")) {
            return true;
        }
        if (value.equalsIgnoreCase("false")) {
            return false;
        }
        throw new ConversionException(name, value);
    }

    public int getInt(String name, int def) throws ConversionException {
        String value = getString(name, null);
        if (value == null) {
            return def;
        }
        try {
            // A NumberFormatException from either call becomes a ConversionException; for example
            // "1.5" fails Integer.parseInt.
            NumberValidator.checkNumeric(value);
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new ConversionException(name, value);
        }
    }

    public double getDouble(String name, double def) throws ConversionException {
        String value = getString(name, null);
        if (value == null) {
            return def;
        }
        try {
            NumberValidator.checkNumeric(value);
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new ConversionException(name, value);
        }
    }

    /**
     * A relative value is resolved against the base, which names a directory.
     */
    public URL getUrl(String name, URL def) throws ConversionException {
        String value = getString(name, null);
        if (value == null) {
            return def;
        }
        try {
            // With no base, the value must be an absolute URL.
            if (base == null) {
                return new URL(value);
            }
            String dir = base.toExternalForm();
            // The slash makes the base's last segment a directory: base "file:/work/app" with
            // "classes" gives file:/work/app/classes, not file:/work/classes. An absolute value
            // replaces the base.
            return new URL(new URL(dir.endsWith("/") ? dir : dir + "/"), value);
        } catch (MalformedURLException e) {
            throw new ConversionException(name, value);
        }
    }
}
