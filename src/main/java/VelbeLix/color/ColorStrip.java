package VelbeLix.color;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

/**
 * A vertical strip of shades of a base colour beside the ColorWheel: white at the top, the base
 * colour in the middle row, black at the bottom. The marker holds the chosen row.
 */
public class ColorStrip extends Canvas {

    final static int HEIGHT = ColorWheel.HEIGHT;
    final static int WIDTH = 20;

    private Color baseColor = Color.gray;
    private int marker = HEIGHT / 2;

    ColorStrip() {
        super.resize(WIDTH, HEIGHT);
    }

    public void setBaseColor(Color color) {
        baseColor = color;
        repaint();
    }

    public void setMarker(int y) {
        // Clamped to 0..HEIGHT-1, so a y outside the strip marks an end row.
        marker = Math.max(0, Math.min(HEIGHT - 1, y));
    }

    public Color getSelectedColor() {
        return getColorAt(0, marker);
    }

    /**
     * The shade of row y; the column does not matter.
     */
    public Color getColorAt(int x, int y) {
        int middle = HEIGHT / 2;
        y = Math.max(0, Math.min(HEIGHT - 1, y));
        if (y == middle) {
            return baseColor;
        }
        int end = y < middle ? 255 : 0;
        // Example with HEIGHT 101: middle is 50, row 0 gives t = 1 (white), row 25 gives 0.5, row
        // 100 gives 1 (black). The lower half divides by HEIGHT-1-middle so the last row reaches
        // black even for an even HEIGHT.
        float t = y < middle ? (float) (middle - y) / middle : (float) (y - middle) / (HEIGHT - 1 - middle);
        return new Color(mix(baseColor.getRed(), end, t), mix(baseColor.getGreen(), end, t),
                mix(baseColor.getBlue(), end, t));
    }

    private static int mix(int from, int to, float t) {
        return Math.round(from + (to - from) * t);
    }

    public void paint(Graphics g) {
        for (int y = 0; y < HEIGHT; y++) {
            g.setColor(getColorAt(0, y));
            g.drawLine(0, y, WIDTH - 1, y);
        }
        // Black on the light upper half, white on the dark lower half, so the marker stays
        // visible.
        g.setColor(marker < HEIGHT / 2 ? Color.black : Color.white);
        g.drawRect(0, marker - 1, WIDTH - 1, 2);
    }
}
