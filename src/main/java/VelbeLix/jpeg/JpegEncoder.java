package VelbeLix.jpeg;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes an image as JPEG; building the encoder does the writing. Quality runs from 0 to 100;
 * colour mode 1 writes colour, 0 grey.
 */
public class JpegEncoder {

	public static final int DEFAULT_QUALITY = 75;

	/**
	 * Writes the image to the file; a "file:" URL names a file too. A failure is printed to
	 * standard output.
	 */
	public JpegEncoder(Image image, String path, int quality, int colorMode) {
		try {
			// A file: URL must be an absolute file URI, with a space written as %20. A plain path
			// is taken as it is.
			File file = path.startsWith("file:") ? new File(new URI(path)) : new File(path);
			OutputStream out = new FileOutputStream(file);
			try {
				encode(image, out, quality, colorMode);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// Every failure, a bad URI included, ends here; the caller gets no exception.
			System.out.println("error writing " + path + ": " + e);
		}
	}

	/**
	 * Writes the image in colour, at the default quality, to the stream.
	 */
	public JpegEncoder(Image image, OutputStream out) {
		try {
			encode(image, out, DEFAULT_QUALITY, 1);
		} catch (IOException e) {
			System.out.println("error writing JPEG: " + e);
		}
	}

	private static void encode(Image image, OutputStream out, int quality, int colorMode) throws IOException {
		// Any colour mode other than 0 writes colour.
		BufferedImage picture = new BufferedImage(image.getWidth(null), image.getHeight(null),
				colorMode == 0 ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_INT_RGB);
		// The image must be fully loaded; an unknown size of -1 makes the constructor above throw.
		picture.getGraphics().drawImage(image, 0, 0, null);
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		// Example: quality 75 gives 0.75. Values outside 0..100 are clamped first, so 150 gives
		// 1.0.
		param.setCompressionQuality(Math.max(0, Math.min(100, quality)) / 100f);
		ImageOutputStream stream = ImageIO.createImageOutputStream(out);
		try {
			writer.setOutput(stream);
			writer.write(null, new IIOImage(picture, null, null), param);
		} finally {
			// The caller's stream is left open here; the file constructor closes its own stream.
			stream.close();
			writer.dispose();
		}
	}
}
