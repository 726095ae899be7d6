/*
 * Fills a 255 by 255 array with hue across and saturation upward at fixed brightness 0.75, builds
 * its image once, paints that image, and reads colours back from the same array.
 */
package VelbeLix.color;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.MemoryImageSource;

/**
 * A 255x255 color bitmap of hue (horizontal) and saturation (vertical).
 */
public class ColorWheel extends Canvas {

    /**
     * height of the bitmap is 255 pixels.
     */
    final static int HEIGHT = 255;

    /**
     * width of the bitmap is 255 pixels.
     */
    final static int WIDTH = 255;

    private int[] pixels = new int[HEIGHT*WIDTH];
    private Image image = null;
    private Point hoverPoint = new Point();

    ColorWheel() {
        super.resize(WIDTH, HEIGHT);
        for (int i=0; i<WIDTH; i++) {
            for (int j=1; j<=HEIGHT; j++) {
                // Row HEIGHT-j puts full saturation (j=255) in row 0 at the top and j=1 in row
                // 254; the index is column plus row times WIDTH.
                pixels[i+(HEIGHT-j)*WIDTH] = Color.HSBtoRGB((float)i/WIDTH, (float)j/HEIGHT, .75f);
            }
        }
        image = createImage(
            new MemoryImageSource(WIDTH, HEIGHT, pixels, 0, WIDTH));
    }

    public Color colorAt(int i, int j) {
        // Out-of-range points are clamped to the edge, so (300, -5) reads pixel (254, 0).
        i = Math.max(0, Math.min(i, WIDTH-1));
        j = Math.max(0, Math.min(j, HEIGHT-1));
        return new Color(pixels[i + j*WIDTH]);
    }

    public void paint(Graphics g) {
        g.drawImage(image, 0, 0, this);
    }

}
