package VelbeLix.glyph;

import java.awt.Component;
import java.awt.Font;
import java.awt.Image;

/**
 * A GlyphInfo object contains all the information necessary to display a single character.
 */
public class GlyphInfo {

    char       character = '\u0000';
    Font       font = null;
    Image      image = null;
    int        fallback;
    CharInfo   metrics = new CharInfo();

    //true for plain text glyphs, false for symbol font glyphs
    public boolean isTextFont = true;

    /**
     * Creates and returns a new GlyphInfo object 
     * @param c    the character this object represents
     * @param fallb    the symbol font this glyph uses; 0 for a text glyph
     */
    public GlyphInfo(char c, int fallb) {
        character = c;
        fallback = fallb;
        if(fallback!=0)
            isTextFont=false;
    }

    /**
     * Return this glyph's character
     */
    public final char getChar() {
        return character;
    }

    /**
     * Return this glyph's font
     */
    public final Font getFont() {
        return font;
    }

    /**
     * Return this glyph's image.  May be null for text glyphs.
     */
    public final Image getImage() {
        return image;
    }

    /**
     * Return this glyph's font fallback, if any
     */
    public final int getFallback() {
        return fallback;
    }
    
    /**
	 * Sets the GlyphInfo's font and gathers font metrics
	 */
    public void setFont(Font font, Component c) {
        this.font = font;
        FontCache.measure(this,c);
        //pitch is the font's point size
        metrics.pitch = this.font.getSize();
    }
    
    /**
     * Returns the glyph's size (the point size of its font)
     */
    public final int getSize() {
    	return metrics.pitch;
    }
    
    /**
     * Returns this glyph's CharInfo object
     */
    public final CharInfo getMetrics() {
    	return metrics;
    }

    //Next group of methods are convenience methods for accessing metrics

    /**
     * Return this glyph's width
     */
    public final int getWidth() {
        return metrics.width;
    }

    /**
     * Return this glyph's advance width
     */
    public final int getAdvance() {
        return metrics.advanceWidth;
    }

    /**
     * Return this glyph's offset.  This determines the distance
     * from its starting port to the beginning of the moveable part of
     * the glyph.
     */
    public final int getOffset() {
        return metrics.leftSideBearing;
    }

    /**
     * Return this glyph's height
     */
    public final int getHeight() {
        return metrics.height;
    }

    /**
     * Return this glyph's ascent
     */
    public final int getAscent() {
        return metrics.ascent;
    }

    /**
     * Return this glyph's descent
     */
    public final int getDescent() {
        return metrics.descent;
    }

    //Next few methods for setting glyph metrics.

    /**
     * Set this glyph's height
     */
    public final void setHeight(int h) {
        metrics.height = h;
    }

    /**
     * Set this glyph's ascent
     */
    public final void setAscent(int a) {
        metrics.ascent = a;
    }

    /**
     * Set this glyph's descent
     */
    public final void setDescent(int d) {
        metrics.descent = d;
    }

    /**
     * Set this glyph's width
     */
    public final void setWidth(int w) {
        metrics.width = w;
    }

    final void setImage(Image i) {
        image = i;
    }

    /**
     * Print the character, its code and its fallback
     */
    public String toString() {
        return new StringBuffer().append(character).append(" val = ").append((int) character).append(" fb = ").append(fallback).toString();
    }
}
