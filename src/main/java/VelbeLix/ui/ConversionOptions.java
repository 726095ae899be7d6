package VelbeLix.ui;

import java.net.URL;

public class ConversionOptions {
    public String  source = null, outputName = null, imageDirectory = null,
    format = null, imageName = null, errorFile = null;
    public URL sourceUrl = null;
}
