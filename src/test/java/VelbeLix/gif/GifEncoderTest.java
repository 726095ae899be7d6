/*
 * Tests that the GIF encoder writes an image ImageIO reads back at its size with a pixel's colour
 * intact. It also tests that an equation source set on the encoder is returned by the GIF loader,
 * or null when none was set.
 */
package VelbeLix.gif;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;

class GifEncoderTest {

    /**
     * Writes to a temporary file removed when the JVM exits and returns it, so the caller can read
     * it through ImageIO or a file URL.
     */
    private File write(BufferedImage image, String source) throws Exception {
        File file = Files.createTempFile("equation", ".gif").toFile();
        file.deleteOnExit();
        GifEncoder encoder = new GifEncoder(image);
        encoder.setSource(source);
        encoder.write(new FileOutputStream(file));
        return file;
    }

    @Test
    void gifReadsBackAtItsSizeAndGivesItsSourceBack() throws Exception {
        BufferedImage image = new BufferedImage(33, 17, BufferedImage.TYPE_INT_RGB);
        image.setRGB(4, 4, 0xff0000);
        // The source holds a non-ASCII character and, with sixty appended terms, runs past a
        // thousand characters, more than one GIF data sub-block of at most 255 bytes can carry.
        StringBuilder source = new StringBuilder("<math><mi>\u7f51</mi>");
        for (int i = 0; i < 60; i++) source.append("<mo>+</mo><mn>").append(i).append("</mn>");
        source.append("</math>");
        File file = write(image, source.toString());

        BufferedImage back = ImageIO.read(file);
        assertEquals(33, back.getWidth());
        assertEquals(17, back.getHeight());
        // One red pixel on black must come back exactly red.
        assertEquals(0xff0000, back.getRGB(4, 4) & 0xffffff);

        GifImageLoader loader = new GifImageLoader();
        loader.load(file.toURI().toURL());
        assertEquals(source.toString(), loader.getEquationSource());

        // The same loader is reused; after loading a file written without a source it reports
        // null, so a new load replaces the earlier source.
        loader.load(write(image, null).toURI().toURL());
        assertNull(loader.getEquationSource());
    }
}
