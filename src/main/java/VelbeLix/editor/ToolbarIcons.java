package VelbeLix.editor;

import VelbeLix.glyph.GlyphInfo;
import VelbeLix.glyph.GlyphRenderer;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * The pictures of the toolbar buttons. A symbol or quoted text is drawn from its glyphs at the
 * button's scale. The pictures of the command icons are not part of this source, so each command
 * has the same blank placeholder icon, whose metrics are the one entry of the tables below.
 */
public class ToolbarIcons {

    public static int[] widths = {30};
    public static int[] baselines = {20};
    public static int[] heights = {30};

    /**
     * Returns the index of a command's icon in the tables.
     */
    public static int resolveIndex(int cmd) {
        // Every command maps to entry 0, the only one. Any index returned here must exist in
        // widths, baselines and heights alike.
        return 0;
    }

    /**
     * Draws the picture of a button at its scale: its glyph, its quoted text, or else the icon of
     * its command.
     */
    public static IconEntry createItem(MenuButton button) {
        float scale = button.scale;
        GlyphInfo glyph = button.getGlyph();
        String symbol = button.symbol;
        String text = null;
        FontMetrics fm = null;
        int width, ascent, height;
        if (glyph != null) {
            width = glyph.getWidth();
            ascent = glyph.getAscent();
            height = ascent + glyph.getDescent();
        } else if (symbol.length() > 2 && symbol.charAt(0) == '\"'
                   && symbol.charAt(symbol.length() - 1) == '\"') {
            text = symbol.substring(1, symbol.length() - 1);
            fm = button.getFontMetrics(button.getToolbar().font);
            width = fm.stringWidth(text);
            ascent = fm.getAscent();
            height = ascent + fm.getDescent();
        } else {
            int index = resolveIndex(button.getCommand());
            width = widths[index];
            ascent = baselines[index];
            height = heights[index];
        }
        // Example: width 30 at scale 1.5 gives 45 pixels. The floor of 1 is there because
        // BufferedImage rejects a zero size.
        int w = Math.max(1, Math.round(width * scale));
        int h = Math.max(1, Math.round(height * scale));
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(MenuButton.backgroundColor);
        g.fillRect(0, 0, w, h);
        // Scaling follows the fill, so the drawing below uses unscaled units and the baseline
        // ascent is scaled by the Graphics.
        g.scale(scale, scale);
        if (glyph != null) {
            GlyphRenderer.paintGlyph(g, glyph, 0, ascent, Color.black,
                                     MenuButton.backgroundColor, button);
        } else if (text != null) {
            g.setColor(Color.black);
            g.setFont(fm.getFont());
            g.drawString(text, 0, ascent);
        }
        g.dispose();
        // The baseline is scaled like the size: 20 at scale 1.5 gives 30.
        return new IconEntry(null, w, Math.round(ascent * scale), h, image);
    }
}
