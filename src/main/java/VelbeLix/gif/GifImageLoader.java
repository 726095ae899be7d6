package VelbeLix.gif;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads a GIF and the equation source that GifEncoder put into its comment extension.
 */
public class GifImageLoader {

	private String source;

	/**
	 * Reads the GIF at the URL. Without a comment the source is null.
	 */
	public void load(URL url) throws IOException {
		// Cleared first, so a failed or comment-free read leaves no source from an earlier image.
		source = null;
		InputStream in = url.openStream();
		try {
			ImageInputStream stream = ImageIO.createImageInputStream(in);
			ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
			reader.setInput(stream);
			// Only the metadata of the first image is read.
			Node root = reader.getImageMetadata(0).getAsTree(GifEncoder.METADATA_FORMAT);
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				// Only the first comment of each CommentExtensions node is read; a later node
				// replaces the source.
				if (n.getNodeName().equals("CommentExtensions") && n.getFirstChild() != null) {
					String value = ((Element) n.getFirstChild()).getAttribute("value");
					// Reverses GifEncoder: each char becomes one byte again, decoded as UTF-8.
					source = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
				}
			}
			reader.dispose();
		} finally {
			in.close();
		}
	}

	/**
	 * The equation source read by load.
	 */
	public String getEquationSource() {
		return source;
	}
}
