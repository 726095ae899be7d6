/*
 * Round-trips a 7 by 5 gradient through the PNG encoder and ImageIO's reader, checking the size
 * and every pixel's RGB.
 */
package VelbeLix.d;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;

class PngEncoderTest {

    @Test
    void writesPngThatReadsBackWithTheSamePixels() throws Exception {
        BufferedImage image = new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 5; y++)
            for (int x = 0; x < 7; x++)
                image.setRGB(x, y, (x * 36) << 16 | (y * 50) << 8 | (x + y) * 10);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new PngEncoder(image, 96).writeTo(out);

        BufferedImage back = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(7, back.getWidth());
        assertEquals(5, back.getHeight());
        for (int y = 0; y < 5; y++)
            for (int x = 0; x < 7; x++)
                assertEquals(image.getRGB(x, y) & 0xffffff, back.getRGB(x, y) & 0xffffff, "pixel " + x + "," + y);
    }
}
