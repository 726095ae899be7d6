/*
 * Plain holder of conversion settings, all public and initially null.
 */
package VelbeLix.ui;

import java.net.URL;

public class ConversionOptions {
    public String  sourceText = null, outputFile = null, outputFormat = null,
    errors = null, padSize = null, macroFile = null;
    public URL sourceUrl = null;
}
