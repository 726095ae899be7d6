package VelbeLix.color;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens a page in the system's browser, for the programs that run outside a browser.
 */
public class BrowserLauncher {

	public static void open(String url) throws IOException {
		// Checked first so an unsupported platform reports an IOException rather than an unchecked
		// exception.
		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			throw new IOException("No browser to open " + url);
		}
		try {
			URI uri = new URI(url);
			// A plain file path, such as a help directory given on the command line, opens as a file.
			Desktop.getDesktop().browse(uri.isAbsolute() ? uri : new File(url).toURI());
		} catch (URISyntaxException e) {
			// A string that is no valid URI, such as a path with spaces, opens as a file.
			Desktop.getDesktop().browse(new File(url).toURI());
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage());
		}
	}
}
