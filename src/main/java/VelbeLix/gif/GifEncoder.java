package VelbeLix.gif;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes an image as GIF. The equation source given with setSource travels in a GIF comment
 * extension as UTF-8 bytes, where GifImageLoader reads it back.
 */
public class GifEncoder {

	/** Name of the GIF metadata format of javax.imageio, which holds the comment extensions. */
	static final String METADATA_FORMAT = "javax_imageio_gif_image_1.0";

	private Image image;
	private String source;

	public GifEncoder(Image image) {
		this.image = image;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * Writes the GIF to the stream, then closes the stream.
	 */
	public void write(OutputStream out) throws IOException {
		BufferedImage picture = new BufferedImage(image.getWidth(null), image.getHeight(null),
				BufferedImage.TYPE_INT_RGB);
		// Drawn onto an RGB copy so any Image can be written. The image must be fully loaded,
		// because an unknown size of -1 makes the BufferedImage constructor throw.
		picture.getGraphics().drawImage(image, 0, 0, null);
		// next() throws NoSuchElementException when no GIF writer is installed.
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		IIOMetadata metadata = writer.getDefaultImageMetadata(
				ImageTypeSpecifier.createFromRenderedImage(picture), param);
		if (source != null) {
			// The comment is added to a tree of the default metadata. Only setFromTree carries
			// that edit into the metadata that gets written.
			IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(METADATA_FORMAT);
			IIOMetadataNode comments = new IIOMetadataNode("CommentExtensions");
			// Example: é becomes the UTF-8 bytes C3 A9 and is stored as the two chars Ã©.
			// GifImageLoader reverses this.
			IIOMetadataNode comment = new IIOMetadataNode("CommentExtension");
			// javax.imageio keeps comments as Latin-1 text, one char a byte.
			comment.setAttribute("value",
					new String(source.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1));
			comments.appendChild(comment);
			root.appendChild(comments);
			metadata.setFromTree(METADATA_FORMAT, root);
		}
		ImageOutputStream stream = ImageIO.createImageOutputStream(out);
		try {
			writer.setOutput(stream);
			writer.write(null, new IIOImage(picture, null, metadata), param);
		} finally {
			// The image stream is closed first, then the writer is disposed, then the caller's
			// stream is closed, even when writing fails.
			stream.close();
			writer.dispose();
			out.close();
		}
	}

	public void encode(OutputStream out) throws IOException {
		write(out);
	}
}
