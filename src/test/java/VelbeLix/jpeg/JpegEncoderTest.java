/*
 * Tests both JPEG encoder constructors, each of which writes as soon as it is built. The one given
 * a stream produces a three-band colour image. The one given a file URL string, 50 and 0 produces
 * a single-band grey image. Both keep the 40 by 24 size.
 */
package VelbeLix.jpeg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;

class JpegEncoderTest {

    @Test
    void writesColourToStreamAndGreyToFileUrlAtTheImageSize() throws Exception {
        BufferedImage image = new BufferedImage(40, 24, BufferedImage.TYPE_INT_ARGB);
        // An ARGB image with a filled square in the default drawing colour, so the output has
        // content to encode.
        image.getGraphics().fillRect(5, 5, 10, 10);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new JpegEncoder(image, out);
        BufferedImage colour = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(40, colour.getWidth());
        assertEquals(24, colour.getHeight());
        // Three bands means ImageIO decodes the stream as colour.
        assertEquals(3, colour.getRaster().getNumBands());

        File file = Files.createTempFile("equation", ".jpg").toFile();
        // The file is passed as a URI string such as "file:/...", not as a path; with these
        // arguments the result comes out single-band.
        new JpegEncoder(image, file.toURI().toString(), 50, 0);
        BufferedImage grey = ImageIO.read(file);
        assertEquals(40, grey.getWidth());
        assertEquals(24, grey.getHeight());
        assertEquals(1, grey.getRaster().getNumBands());
        file.delete();
    }
}
