package VelbeLix;

import host.AppletHost;
import java.applet.Applet;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

/** A page holding one applet, started through the example host as a browser would start it. */
class AppletPage {

    final AppletHost host;

    AppletPage(Applet applet, String... params) throws Exception {
        host = new AppletHost(params);
        // Started on the event thread, so no paint of the window runs while init sets the applet up.
        EventQueue.invokeAndWait(() -> host.start(applet));
    }

    void close() {
        // Only the host's frame is disposed. The test JVM keeps running.
        host.getFrame().dispose();
    }

    /** What the component draws, on white; drawn on the event thread, which also paints the window. */
    static BufferedImage paint(Component component) throws Exception {
        BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(),
                                                BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(java.awt.Color.white);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        // Drawing on the event thread cannot race a repaint of the window, and invokeAndWait
        // returns only after the picture is complete.
        EventQueue.invokeAndWait(() -> component.paint(g));
        return image;
    }

    /** The pixels of exactly this colour, and the leftmost column holding one (-1 if none). */
    static int[] pixels(BufferedImage image, int rgb) {
        int count = 0, left = -1;
        // Columns are scanned right to left, so the last match found is in the leftmost column.
        for (int x = image.getWidth() - 1; x >= 0; x--)
            for (int y = 0; y < image.getHeight(); y++)
                if ((image.getRGB(x, y) & 0xffffff) == rgb) {
                    count++;
                    left = x;
                }
        return new int[] {count, left};
    }
}
