/*
 * Draws single glyphs onto an AWT Graphics, or renders them into Images, using one of three paths
 * chosen from the GlyphInfo: font text via drawChars, a source image recoloured and scaled by
 * ColorRampScaleFilter, or a symbol drawn from lines, arcs and polygons. The symbol helpers all
 * read one CharInfo from gi.getMetrics(), and drawSymbol first writes the baseline origin into it,
 * so that assignment must come before any helper runs. Filtered images are waited on with a
 * MediaTracker before they are returned. Images from the source-image path are kept in a static
 * table keyed by colours, character and size.
 */
package VelbeLix.glyph;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.util.Hashtable;

public final class GlyphRenderer
{
	/**
	 * Maps a string key of colours, character, height and width to an already filtered Image;
	 * entries are only added, never removed, and are shared by every caller in the process.
	 */
	static final Hashtable imageCache = new Hashtable();

	
	/**
	 * Draws gi with its baseline at (x, y) in colour c1, choosing the same three paths as
	 * renderGlyphSized; c2 is used only by the source-image path, and comp is needed there to
	 * create and observe images.
	 */
	public static void paintGlyph(
		Graphics g,	
		GlyphInfo gi,
		int x,
		int y,
		Color c1,
		Color c2,
		Component comp )
	{
		g.setColor( c1 );
		if ( gi.isTextFont )
			drawCharacter( g, gi, x, y );
		else if ( gi.getFallback() > 0 )
			drawCachedImage( g, gi, x, y - gi.getAscent(), c1, c2, comp );
		else
			drawSymbol( g, gi, x, y );
		// Leaves the Graphics colour black for the caller, whatever c1 was.
		g.setColor( Color.black );
	}
	
	
	/**
	 * Renders at the glyph's own metric width and height; see renderGlyphSized for the path
	 * choice.
	 */
	public static Image renderGlyph(
		GlyphInfo gi, Color c1, Color c2, Component comp )
	{
		return renderGlyphSized(gi, c1, c2, comp, gi.getMetrics().width, gi.getMetrics().height);
	}
	
	/**
	 * Same three-way choice as paintGlyph, but returns an Image of size w by h instead of drawing
	 * on a Graphics; only the source-image branch goes through the cache.
	 */
	public static Image renderGlyphSized(
		GlyphInfo gi, Color c1, Color c2, Component comp, int w, int h )
	{
		if ( gi.isTextFont )
			return renderFilteredGlyph( gi, c1, c2, comp, w, h );
		else if ( gi.getFallback() > 0 )
			return renderCachedGlyphSized( gi, c1, c2, comp, w, h );
		else
			return renderPlainGlyph( gi, c1, c2, comp, w, h );
	}

	/**
	 * Synchronized on the class like renderCachedGlyphSized, so the two never run their cache
	 * lookup and insert at the same time.
	 */
	public static synchronized Image renderCachedGlyph(
		GlyphInfo gi, Color c1, Color c2, Component comp )
	{
		return renderCachedGlyphSized(gi, c1, c2, comp, gi.getMetrics().width, gi.getMetrics().height);
	}
	
	/**
	 * Looks up the cache first and only builds a new filtered image on a miss; the build,
	 * including the MediaTracker wait, happens while the class lock is held, so other cached
	 * renders block until it finishes.
	 */
	public static synchronized Image renderCachedGlyphSized(
		GlyphInfo gi, Color c1, Color c2, Component comp, int w, int h )
	{
		gi.getMetrics();
		String bkey =
	      c1.getRGB() + "-" +
		  c2.getRGB();
		  
		// Black foreground, white background, character 'x', h 20, w 10 gives
		// "-16777216--1-x-20-10"; a change in either colour or size yields a separate entry.
		String key = bkey + "-" + gi.getChar() + "-" + h + "-" + w;
		Image image = (Image)imageCache.get(key);
		if (image != null)
		{
			return image;
		}
		
		Image imsrc = null;
		MediaTracker tracker = new MediaTracker(comp);
		try 
		{
		  imsrc = gi.getImage();
		  // Any width or height of zero or below becomes 1 here, whereas the uncached render
		  // methods only replace exactly zero.
		  int targetWidth = (w > 0) ? w : 1;
		  int targetHeight = (h > 0) ? h : 1;
		  ImageFilter f =
			new ColorRampScaleFilter( targetWidth, targetHeight, c1, c2 );
		  image =
			comp.createImage( new FilteredImageSource(imsrc.getSource(), f) );
		  tracker.addImage( image, 0 );
		  // Blocks until the filtered image is fully produced, so a completed image is stored and
		  // later drawImage calls need no further loading.
		  tracker.waitForID( 0 );
		}
		catch (InterruptedException ex) 
		{}
		// The image is stored even when the wait was interrupted, so later calls with the same key
		// return that same object.
		imageCache.put(key, image);
		return image;
	}
	
	/**
	 * Forces the text path at the glyph's own metric size, whatever kind of glyph gi is.
	 */
	public static Image renderGlyphDefault(
		GlyphInfo gi, Color c1, Color c2, Component comp )
	{
		return renderFilteredGlyph(gi, c1, c2, comp, gi.getMetrics().width, gi.getMetrics().height);
	}


	/**
	 * Draws the character black on white into an image of the glyph's natural size, then runs that
	 * through ColorRampScaleFilter to produce a w by h image in c1/c2; the result is not cached.
	 */
	public static Image renderFilteredGlyph(
		GlyphInfo gi, Color c1, Color c2, Component comp, int w, int h )
	{
		CharInfo ci = gi.getMetrics();
		int w2 = w;
		int h2 = h;
		if (w2 == 0)
			w2 = 1;
		if (h2 == 0)
			h2 = 1;
		// The scratch image uses the glyph metrics, not w and h; resizing is left to the filter.
		Image image0 = comp.createImage( ci.width, ci.height );
		
		Graphics g = image0.getGraphics();
		g.setColor ( Color.white );
		g.fillRect( 0, 0, ci.width, ci.height );
		g.setColor ( Color.black );
		// Passing ci.ascent as y puts the baseline so the whole ascent fits inside the image from
		// its top row.
		GlyphRenderer.drawCharacter( g, gi, 0, ci.ascent );

		Image image = null;
		MediaTracker tracker = new MediaTracker(comp);
		try {
		  // Only an exact zero size was replaced by 1 above; a negative w or h reaches the filter
		  // unchanged.
		  ImageFilter f = new ColorRampScaleFilter( w2, h2, c1, c2 );
		  image =
			comp.createImage( new FilteredImageSource(image0.getSource(), f) );
		  tracker.addImage( image, 0);
		  // If this wait is interrupted the image is returned at once without further waiting.
		  tracker.waitForID( 0 );
		} 
		catch (InterruptedException ex) 
		{
		}
		return image;
	}

	/**
	 * Forces the symbol path at the glyph's own metric size.
	 */
	public static Image renderGlyphImage(
		GlyphInfo gi, Color c1, Color c2, Component comp )
	{
		return renderPlainGlyph(gi, c1, c2, comp, gi.getMetrics().width, gi.getMetrics().height);
	}
	
	/**
	 * Paints the symbol in c1 on a c2 background into a w by h image with no filter, so w and h
	 * size only the canvas; the symbol itself is drawn from the CharInfo metrics and may be cut
	 * off or leave a margin.
	 */
	public static Image renderPlainGlyph(
		GlyphInfo gi, Color c1, Color c2, Component comp, int w, int h )
	{
		CharInfo ci = gi.getMetrics();
		int w2 = w;
		int h2 = h;
		if (w2 == 0)
			w2 = 1;
		if (h2 == 0)
			h2 = 1;
		// Zero sizes were raised to 1 above since createImage cannot make an empty image; negative
		// sizes pass through.
		Image image0 = comp.createImage( w2, h2 );
		Graphics g = image0.getGraphics();
		g.setColor ( c2 );
		g.fillRect( 0, 0, w2, h2 );
		g.setColor ( c1 );
		// Uses the Graphics colour c1 set on the line before; drawSymbol reads the colour from g
		// rather than taking it as an argument.
		GlyphRenderer.drawSymbol( g, gi, 0, ci.ascent );

		return image0;
	}

	//---------------------------------------------Text------------------------------------------------
	
	static void drawCharacter( Graphics g, GlyphInfo gi, int x, int y )
	{
		// Draws the glyph's one character with its font, y being the baseline; the caller sets the
		// colour.
		char c[] = new char[1];
		c[0] = gi.getChar();
		g.setFont( gi.getFont( ) );
		g.drawChars( c, 0, 1, x, y );
	}
	
	
	//---------------------------------------------Cache based Symbols------------------------------------------------
	
	static void drawCachedImage( Graphics g, GlyphInfo gi, int x, int y, Color c1, Color c2, Component comp )
	{
		// Goes through the synchronized cache, so repeated paints with the same colours and metric
		// size reuse one image.
		g.drawImage( renderCachedGlyph( gi, c1, c2, comp ), x, y, comp );
	}
	
	//---------------------------------------------Symbols------------------------------------------------
	
	
	static void drawSymbol( Graphics g, GlyphInfo gi, int x, int y )
	{
		// Each shape helper reads its origin from this CharInfo rather than from parameters, so
		// the origin must be stored before the switch; the baseline is at originY, with ascent
		// above it and descent below.
		CharInfo ci = gi.getMetrics();
		ci.originX = x;
		ci.originY = y;
		
		// Any character not listed falls to the default branch and nothing is drawn.
		switch( gi.getChar() )
		{
			case '¨' :     drawDots( ci, g ); break;
			case '\u02D9' :drawDot( ci, g ); break;
			case '¯' :     drawOverline( ci, g ); break;
			// The third argument is a bit set: 1 adds a horizontal stroke at the bottom, 2 one at
			// the top, 3 both; the second picks the left (0) or right (1) vertical side.
			case '[' :     drawBrackets( ci, 0, 3, g ); break;
			case ']' :     drawBrackets( ci, 1, 3, g ); break;
			case '\u2308' :drawBrackets( ci, 0, 2, g ); break;
			case '\u2309' :drawBrackets( ci, 1, 2, g ); break;
			case '\u230A' :drawBrackets( ci, 0, 1, g ); break;
			case '\u230B' :drawBrackets( ci, 1, 1, g ); break;
			case '\u221A' :drawRadical( ci, g ); break;
			case '(' :     drawParenthesis( ci, 0, g ); break;
			case ')' :     drawParenthesis( ci, 1, g ); break;
			case '\uE1C0': drawSlash( ci, g ); break;
			case '\uE190': drawHorizontalArrow( ci, g, 0 ); break;
			case '\uE191': drawVerticalArrow( ci, g, 0 );   break;
			case '\uE192': drawHorizontalArrow( ci, g, 1 ); break;
			case '\uE193': drawVerticalArrow( ci, g, 1 );   break;
			case '\uE194': drawHorizontalArrow( ci, g, 2 ); break;
			case '\uE195': drawVerticalArrow( ci, g, 2 );   break;
			case '\u2329' :drawAngleBrackets( ci, 0, g ); break;
			case '\u232A' :drawAngleBrackets( ci, 1, g ); break;
			case '|' :     drawBars( ci, g, false ); break;
			case '\u2016' :drawBars( ci, g, true ); break;
			case '{' :     drawBrace( ci, 0, g ); break;
			case '}' :     drawBrace( ci, 1, g ); break;
            case '^' :     drawCaret(ci, g, false); break;
            case '\u2713' : drawCaret(ci, g, true); break;
			case '\uEFFE' : drawFrame( ci, g ); break;
			case '\uEFFA' : drawBox( ci, g ); break;
			case '\u02DC' :drawWave( ci, g ); break;
			case '\uFE37' :drawHorizontalBrace( ci, g, false ); break;
			case '\uFE38' :drawHorizontalBrace( ci, g, true ); break;
			
			// Two characters each share one shape with the case below them; true draws the bar at
			// the top, false at the baseline.
			case '\uF001' :											
			case '\u23B4' :drawTickedBar(ci, g, true); break;
			case '\uF000' :											
			case '\u23B5' :drawTickedBar(ci, g, false); break;

			default : break;
		}
	}
	
	/**
	 * A long line runs from the top-right corner down to x2 on the baseline, a filled
	 * quadrilateral forms the lower stroke, and a short tail leaves it leftward at half height;
	 * plusWidth widens that stroke with pitch: pitch 12 gives 0, 20 gives 1, 30 gives 2.
	 */
	static void drawRadical( CharInfo ci, Graphics g )
	{
		int originX = ci.originX;
		int originY = ci.originY;
		int width = ci.width;
		int height = ci.height;
			
		int x1 = originX + (int)(0.1 * width );
		int x2 = originX + (int)(0.4 * width );
		
		int plusWidth;	
		if (ci.pitch <= 24) 
			plusWidth = ci.pitch <= 12 ? 0 : 1;
		else
			plusWidth = 2;
		
		int xs[] = { x2, x1 + plusWidth, x1, x2 - plusWidth,  x2 };
		// The quadrilateral spans from the baseline to half the height above it, with x1 on the
		// left and x2 on the right.
		int ys[] = { originY, (int)(originY - (double)height /2), (int)(originY - (double)height/2),  originY, originY };
		
		g.drawLine( originX + width, originY - height, x2, originY);
		g.drawPolygon( xs, ys, 5 );
		g.fillPolygon( xs, ys, 5 );
		// The tail ends two pixels below the half-height point at the left edge.
		g.drawLine( x1, (int)(originY - (double)height/2), originX,(int)(originY - (double)height/2 + 2) );					
	}
	
	/**
	 * Draws one vertical bar at the centre, or two at one fifth and four fifths of the width when
	 * doubled, running from the top of the box (originY - ascent) down to height - ascent below
	 * the baseline.
	 */
	static void drawBars( CharInfo ci, Graphics g, boolean doubled )
	{
		int originX = ci.originX;
		int originY = ci.originY;
		int width = ci.width;
		int height = ci.height;
		int ascent = ci.ascent;
		int xs[] = new int[2];
		if (doubled)
		{
			xs[0] = width / 5;
			xs[1] = 4 * width / 5;
			// On narrow boxes the two bars would touch, so they move to the edges: width 3 gives 0
			// and 2, a gap of 2, and becomes 0 and 3; width 10 keeps 2 and 8.
			if (xs[1] - xs[0] < 3)
			{
				xs[0] = 0;
				xs[1] = width;
			}
		}
		else 
		{
			xs[0] = width / 2;
			xs[1] = xs[0];
		}
		for (int i = 0; i < 2; i++) {
		g.drawLine
		(originX + xs[i], 
		originY + height - ascent, originX + xs[i],  originY - ascent);
		// Above pitch 18 each bar gets a second pixel column, except doubled bars whose gap is 2
		// or less, which would merge into one thick stroke.
		if (ci.pitch > 18 &&
			(doubled && xs[1] - xs[0] > 2 || !doubled))
		{
		g.drawLine 
			(originX + xs[i]+1, 
			originY + height - ascent, originX + xs[i]+1,  originY - ascent);
		}
		}
	}
	
	/**
	 * y is the bottom row of the box, placed height - ascent - 1 below the baseline, and height is
	 * reduced by one so y - height is the top row; plusWidth doubles every stroke above pitch 18.
	 */
	static void drawBrackets
		(CharInfo ci, int location, int type, Graphics g)
	{
		int height = ci.height;
		int originX = ci.originX;
		int y = ci.originY + height - ci.ascent - 1;
		height -= 1;
		int width = ci.width - 1;
		int plusWidth = ci.pitch <= 18 ? 0 : 1;
		if( location == 0 ) 
		{						
			g.drawLine( originX, y, originX, y - height );
			g.drawLine( originX + plusWidth, y, originX + plusWidth, y - height );
		}
		else 
		{							
			g.drawLine
				( originX + width, y, originX + width, y - height );
			g.drawLine
				( originX + width - plusWidth, y, originX + width - plusWidth, y - height );
		}
		// Bit 1 of type gives the bottom horizontal stroke, drawn at y and, when thickened, one
		// row above.
		if( (type & 1) != 0 ) 
		{								
			g.drawLine( originX, y, originX + width, y );
			g.drawLine
				( originX, y - plusWidth, originX + width, y - plusWidth );
		}
		// Bit 2 gives the top horizontal stroke, thickened one row downward so it stays inside the
		// box.
		if( (type & 2) != 0 ) 
		{					
			g.drawLine
				( originX, y - height, originX + width, y - height );
			g.drawLine
				( originX, y - height + plusWidth, originX + width, y - height +plusWidth );
		}
	}
	
	/**
	 * Draws two lines meeting at half the height, the point at the left edge for location 0 and at
	 * the right edge for 1; above pitch 18 a copy is shifted one pixel toward the open side.
	 */
	static void drawAngleBrackets( CharInfo ci, int location, Graphics g )
	{
		int height = ci.height;
		int originX = ci.originX;
		int y = ci.originY + height - ci.ascent;
		int width = ci.width - 1;
		int plusWidth = ci.pitch <= 18 ? 0 : 1;
		if( location == 0 ) 
		{
			g.drawLine( originX + width,y, originX, y - height / 2 );
			g.drawLine( originX, y - height / 2, originX + width,  y - height );
			g.drawLine( originX + width + plusWidth,y, originX + plusWidth, y - height / 2 );
			g.drawLine( originX + plusWidth, y - height / 2, originX + width + plusWidth,  y - height );
		}
		else
		{
			g.drawLine( originX, y, originX + width, y - height / 2 );
			g.drawLine( originX + width, y - height / 2, originX, y - height );
			g.drawLine( originX - plusWidth, y, originX + width - plusWidth, y - height / 2 );
			g.drawLine( originX + width - plusWidth, y - height / 2,  originX - plusWidth, y - height );
		}
	}
	
	/**
	 * Builds a curly brace from six segments per pass: a slanted tip at the top, a vertical run
	 * down the centre column, a slant to the point at mid-height, and the mirror of those below;
	 * location 0 puts the point on the left, 1 on the right.
	 */
	static void drawBrace( CharInfo ci, int location, Graphics g )
	{
		int height = ci.height;
		int originX = ci.originX;
		int y = ci.originY + height - ci.ascent;
		int width = ci.width;
		int halfWidth = (ci.pitch + 3)/2;
		// delta1 is the height of each end tip, a tenth of the height but at most halfWidth:
		// height 40 and pitch 12 give halfWidth 7 and delta1 4, so delta2 is 16 and the point sits
		// 20 above the bottom.
		int delta1 = (height / 10 <= halfWidth ? height / 10 : halfWidth);
		int delta2 = height /2 - delta1;
		int delta3 = width / 2;
		int i, j;
		if (location == 0) 
		{
			i = width * 3 / 4 + 1;
			j = width * 1 / 4 - 1;			
		}
		else 
		{
			i = width * 1 / 4 - 1;
			j = width * 3 / 4 + 1;
		}

		// The loop repeats the whole shape shifted one pixel right when pitch exceeds 18, giving a
		// two-pixel stroke.
		int plusWidth = ci.pitch > 18 ? 2 : 1;
		for (int k = 0; k < plusWidth; k++) 
		{
			g.drawLine
				(originX + delta3 + k, y - height + delta1, originX + i + k,  y - height);
			g.drawLine
				(originX + delta3 + k, y - height + delta2, originX + delta3 + k,  y - height + delta1);
			g.drawLine
				(originX + j + k, y - height / 2, originX + delta3 + k, y - height + delta2);
			g.drawLine
				(originX + delta3 + k, y - delta2, originX + j + k,  y - height / 2);
			g.drawLine
				(originX + delta3 + k, y - delta1, originX + delta3 + k, y - delta2);
			g.drawLine
				(originX + i + k, y, originX + delta3 + k,  y - delta1);
		}
	}
	
	
	/**
	 * angle is the half-sweep in degrees of an ellipse arc 2w wide and h tall: h 20 and w 5 give
	 * atan(2), about 63.4, truncated to 63, so the left arc runs from 117 to 243 degrees.
	 */
	static void drawParenthesis( CharInfo ci, int location, Graphics g )
	{
		 
		int originX = ci.originX;
		int originY = ci.originY;
		int width = ci.width;
		int height = ci.height;
		int ascent = ci.ascent;						        		
		int angle = (int)(Math.atan((double) height / (double)(2 * width)) / 3.1415926535897932384626433832795 * 180d);
		
		// For location 0 the ellipse box starts right of originX so only its left edge falls in
		// the glyph; location 1 starts it 1.2 widths to the left so only its right edge shows,
		// drawn with a negative sweep from +angle.
		if( location == 0 ) 
		{
		 			g.drawArc( 
			   (int)(originX + 0.2 * width + 1), originY - ascent, 2 * width, height, 180 - angle, 2 * angle );
				// Each pitch step above 18, 24, 30, 36 and 48 adds one or more arcs shifted and
				// widened by a pixel or two, thickening the stroke for large sizes.
				if (ci.pitch > 18)
			    	g.drawArc( 
			   (int)(originX + 0.2 * width), originY - ascent, 2 * width + 2, height, 180 - angle, 2 * angle );
				if (ci.pitch > 24)
			    	g.drawArc( 
			   (int)(originX + 0.2 * width) - 1, originY - ascent, 2 * width + 4, height, 180 - angle, 2 * angle );
				if (ci.pitch > 30)
			    	g.drawArc( 
			   (int)(originX + 0.2 * width), originY - ascent, 2 * width, height, 180 - angle, 2 * angle );
				if (ci.pitch > 36)
				{
			    	g.drawArc( 
			   (int)(originX + 0.2 * width) - 2, originY - ascent, 2 * width + 6, height, 180 - angle, 2 * angle );
			    	g.drawArc( 
			   (int)(originX + 0.2 * width) - 3, originY - ascent, 2 * width + 8, height, 180 - angle, 2 * angle );
			    }
				if (ci.pitch > 48)
				{
			    	g.drawArc( 
			   (int)(originX + 0.2 * width) - 4, originY - ascent, 2 * width + 10, height, 180 - angle, 2 * angle );
			    }
		}
		else 
		{
		  
			g.drawArc( 
			   (int)(originX - 1.2 * width), originY - ascent, 2 * width, height, angle, -2 * angle );
			if (ci.pitch > 18)
				g.drawArc( 
			   (int)(originX - 1.2 * width) - 1, originY - ascent, 2 * width + 2, height, angle, -2 * angle );
			if (ci.pitch > 24)
				g.drawArc( 
			   (int)(originX - 1.2 * width) - 2, originY - ascent, 2 * width + 4, height, angle, -2 * angle );
			if (ci.pitch > 30)
				g.drawArc( 
			   (int)(originX - 1.2 * width) + 1, originY - ascent, 2 * width, height, angle, -2 * angle );
		    if (ci.pitch > 36)
			{
				g.drawArc( 
			   (int)(originX - 1.2 * width) - 3, originY - ascent, 2 * width + 6, height, angle, -2 * angle );
				g.drawArc( 
			   (int)(originX - 1.2 * width) - 4, originY - ascent, 2 * width + 8, height, angle, -2 * angle );
			}
			if (ci.pitch > 48)
			{
				g.drawArc( 
			   (int)(originX - 1.2 * width) - 5, originY - ascent, 2 * width + 10, height, angle, -2 * angle );
			}
		}
	}
	
	
	/**
	 * The shaft runs across the full width at the middle of ascent plus descent; each arrowhead
	 * has two lines reaching back 1.4 times the half-height, so ascent 10 and descent 4 give a
	 * half-height of 7 and heads about 9 pixels long; type 0 puts a head on the left, 1 on the
	 * right, 2 on both.
	 */
	static void drawHorizontalArrow
		(CharInfo ci, Graphics g, int type)
	{
		int originX = ci.originX;
		int originY = ci.originY;
		int width = ci.width;
		int height = (ci.ascent + ci.descent) / 2;
		int y = originY - ci.ascent + height + 1;
		g.drawLine( originX, y, originX + width, y );
        // Above pitch 24 each stroke is doubled one pixel lower or inward.
        if (ci.pitch > 24) 
        g.drawLine( originX, y + 1, originX + width, y + 1 );
		if( type == 1 || type == 2 ) 
		{							// arrowhead on right
			g.drawLine
				( originX + width - (int)(1.4 * height), y - height, originX + width,  y );
			g.drawLine
				( originX + width - (int)(1.4 * height), y + height, originX + width,  y );
			if (ci.pitch > 24)
			{
				g.drawLine
					( originX + width - (int)(1.4 * height) - 1, y - height,
						originX + width - 1,  y );
				g.drawLine
					( originX + width - (int)(1.4 * height), y + height + 1,
						originX + width,  y + 1 );
			}
		}
		if( type == 0 || type == 2 ) 
		{					// arrowhead on left
			g.drawLine
				( originX + (int)(1.4 * height), y - height, originX,  y );
			g.drawLine
				( originX + (int)(1.4 * height), y + height, originX,  y );
			if (ci.pitch > 24)
			{
				g.drawLine
					( originX + (int)(1.4 * height) + 1, y - height, 
						originX + 1,  y );
				g.drawLine
					( originX + (int)(1.4 * height), y + height + 1,
						originX,  y + 1 );
			}
		}
	}
	
	static void drawVerticalArrow( CharInfo ci, Graphics g, int type )
	{
		
		int originX = ci.originX;
		int originY = ci.originY;
		int width = ci.width;
		int descent = ci.descent;
		int ascent = ci.ascent;
		int x = width / 2;
			
		g.drawLine( originX + x, originY + descent, originX + x, originY - ascent );
		if (ci.pitch > 24) 
			g.drawLine( originX + x + 1, originY + descent, originX + x + 1, originY - ascent );
			
		if( type == 0 || type == 2 ) 
		{							// arrowhead on top
			g.drawLine
				( originX, originY - ascent + (int)(1.1 * x),  originX + x, originY - ascent );
			g.drawLine
				( originX + width, originY - ascent + (int)(1.1 * x), originX + x, originY - ascent );
			if (ci.pitch > 24)
			{
				g.drawLine
					( originX + 1, originY - ascent + (int)(1.1 * x), originX + x + 1, originY - ascent );
				g.drawLine
					( originX + width - 1, originY - ascent + (int)(1.1 * x),  originX + x, originY - ascent );
			}
		}
			
		if( type == 1 || type == 2 ) 
        {					// arrowhead on bottom
			g.drawLine
				( originX, originY + descent - (int)(1.1 * x),  originX + x, originY + descent );
			g.drawLine
				( originX + width, originY + descent - (int)(1.1 * x),  originX + x, originY + descent);
			if (ci.pitch > 24)
			{
				g.drawLine
					( originX + 1, originY + descent - (int)(1.1 * x),  originX + x + 1, originY + descent );
				g.drawLine
					( originX + width - 1, originY + descent - (int)(1.1 * x),  originX + x, originY + descent );
			}
		}
	}
	
	/**
	 * Draws a rectangle inset by plusWidth at the sides and 2 * plusWidth from the top of the
	 * ascent, with plusWidth 1 up to pitch 18 and 2 above it.
	 */
	static void drawFrame( CharInfo ci, Graphics g )
	{
		int originX = ci.originX;
		int originY = ci.originY;
		int width = ci.width;
		int height = ci.height;
		int plusWidth = ci.pitch <= 18 ? 1 : 2;
		g.drawRect(  originX + plusWidth, originY - ci.ascent + 2 * plusWidth, 
		 width - 2 * plusWidth, height - 2 * plusWidth - 1  );		
	}

	/**
	 * Draws the same inset rectangle as drawFrame.
	 */
	static void drawBox( CharInfo ci, Graphics g )
	{
		int originX = ci.originX;
		int originY = ci.originY;
		int width = ci.width;
		int height = ci.height;
		int plusWidth = ci.pitch <= 18 ? 1 : 2;
		g.drawRect(  originX + plusWidth, originY - ci.ascent + 2 * plusWidth, 
		 width - 2 * plusWidth, height - 2 * plusWidth - 1  );
	}
	
	
	/**
	 * A single horizontal line on the baseline itself, doubled one row lower above pitch 24.
	 */
	static void drawOverline( CharInfo ci, Graphics g )
	{
		int originX = ci.originX;
		int originY = ci.originY;
		int width = ci.width;
		int height = ci.height;
		g.drawLine( originX, originY, originX + width, originY );
		if (ci.pitch > 24)
			g.drawLine
				(originX, originY + 1, originX + width, originY + 1 );
	}
	
	
	/**
	 * The diameter equals the ascent, at least 1; below 3 a square is filled instead of an oval.
	 * Width 9 and diameter 4 give x offset (int)(1.5 + 2) = 3 and a top 2 above the baseline.
	 */
	static void drawDot( CharInfo ci, Graphics g )
	{
		int originX = ci.originX;
		int originY = ci.originY;
		int width = ci.width;
		int diameter = (ci.ascent >= 1 ? ci.ascent : 1);
		// (width - diameter) / 2 and diameter / 2 are integer divisions done before the double
		// arithmetic, so odd values round down first.
		if (diameter < 3)
			g.fillRect(  originX + (int) (1.5 + (width - diameter)/2), originY - (int) (diameter/2 + .6), diameter, diameter );  
		else
			g.fillOval(  originX + (int) (1.5 + (width - diameter)/2), originY - (int) (diameter/2 + .6), diameter, diameter );  
				
	}

	/**
	 * Two dots of the diameter used by drawDot sit on either side of the centre: the first ends at
	 * width / 2 and the second starts at (width + diameter) / 2, so width 10 and diameter 3 place
	 * them at 2 and 6.
	 */
	static void drawDots( CharInfo ci, Graphics g )
	{
		int originX = ci.originX;
		int originY = ci.originY;
		int width = ci.width;
		int diameter = (ci.ascent >= 1 ? ci.ascent : 1);
		if (diameter < 3)
		{
		g.fillRect(  originX + width / 2 - diameter, originY - (int) (diameter/2 + .6), diameter, diameter );  
		g.fillRect(  originX + (width + diameter) / 2, originY - (int) (diameter/2 + .6), diameter, diameter );
		}
		else
		{
		g.fillOval(  originX + width / 2 - diameter, originY - (int) (diameter/2 + .6), diameter, diameter );  
		g.fillOval(  originX + (width + diameter) / 2, originY - (int) (diameter/2 + .6), diameter, diameter );
		}
	}
	
	
	 /**
	  * Two lines meet at the centre column: unchecked, the ends lie on the baseline and the apex
	  * ascent - 1 above it; with check the ys values are swapped so the ends are at the top and
	  * the apex on the baseline.
	  */
	 static void drawCaret( CharInfo ci, Graphics g, boolean check )
    {    	
		int originX = ci.originX;
		int originY = ci.originY;
		int width = ci.width;
		int ascent = ci.ascent;
		
		int ys[] = { 0, ascent - 1 };
		if (check)
		{
			ys[0] = ascent - 1;
			ys[1] = 0;
		}
		
        g.drawLine
        	( originX,originY - ys[0],originX + width /2, originY - ys[1] );
        g.drawLine
        	(originX  + width - 1, originY - ys[0],originX + width /2, originY - ys[1] );
        // Above pitch 24 both strokes are repeated one row lower.
        if (ci.pitch > 24) 
        {
	        g.drawLine
	        	( originX,originY + 1 - ys[0],originX + width /2, originY + 1 - ys[1] );
	        g.drawLine
	        	(originX  + width/2, originY + 1 - ys[1], originX + width - 1, originY + 1 - ys[0]);
        }
    }
    
    
	/**
	 * A horizontal line on the baseline plus a diagonal that rises from its right end to the top
	 * of the ascent, 1.3 times the ascent back toward the left.
	 */
	static void drawSlash( CharInfo ci, Graphics g )
	{
		int originX = ci.originX;
		int originY = ci.originY;
		int width = ci.width - 1;
        int ascent = ci.ascent;
		
        
        g.drawLine(originX, originY, originX + width, originY);
		g.drawLine(originX + width - (int)(1.3 * ascent), originY - ascent, originX + width, originY);
		if (ci.pitch > 24)
		{
        	g.drawLine(originX, originY + 1, originX + width, originY + 1);
			g.drawLine(originX + width - (int)(1.3 * ascent) - 1, originY - ascent, originX + width - 1, originY);
		}	
	}
	
	/**
	 * Five segments per row: a rise over one amplitude, a flat run, a diagonal down across the
	 * middle, another flat run and a rise back to the baseline at the right edge. Width 20 and
	 * pitch 30 give amplitude 4 and plusHeight 2, with breaks at x 4, 8, 12 and 16.
	 */
	static void drawWave( CharInfo ci, Graphics g )
	{
		int originX = ci.originX;
		int originY = ci.originY;
		int width = ci.width;
		// width / 5 is an integer division, so amplitude is always a whole number before it is
		// clamped to at least 1.
		double amplitude = (width / 5);
		int plusHeight = (ci.pitch / 15);		

		if (amplitude < 1)
			amplitude = 1;
		if (plusHeight < 1)
			plusHeight = 1;

		int y = originY;
		// One row is drawn, or two rows one pixel apart above pitch 24.
		int k = y + (ci.pitch > 24 ? 2 : 1);
		while( y < k ) 
		{
		  g.drawLine
				(originX, y, (int)(originX + amplitude), y - plusHeight);
		  g.drawLine
				( (int)(originX + amplitude), y - plusHeight,
				 (int)(originX + 2 * amplitude), y - plusHeight);
		  g.drawLine
				( (int)(originX + 2 * amplitude), y - plusHeight,
				 (int)(originX + width - 2 * amplitude), y + plusHeight);
		  g.drawLine
				( (int)(originX + width - 2 * amplitude), y + plusHeight,
				 (int)(originX + width - amplitude), y + plusHeight);
		  g.drawLine
				( (int)(originX + width - amplitude), y + plusHeight,
				 originX + width, y);
		  y++;
		}
	}
	
	/**
	 * ys holds three heights above the baseline: the outer ends, the two arms, and the central
	 * point. Depth 20 gives {2, 10, 17}; position true swaps the first and last to {17, 10, 2},
	 * flipping the brace vertically.
	 */
	static void drawHorizontalBrace
		( CharInfo ci, Graphics g, boolean position )
	{
		int originX = ci.originX;
		int originY = ci.originY;
		int width = ci.width - 1;
		int depth = ci.ascent;
		int plusWidth = (ci.pitch / 24) + 1;
		 
		// plusWidth is the horizontal run of each end hook; the clamp keeps it at least 1.
		if (plusWidth < 1)
		plusWidth = 1;
		
		// plusWidth2 is where each arm ends on its way to the centre, half the width minus the
		// hook length.
		int plusWidth2 = (width / 2)- plusWidth;
		if (depth < 3)
			depth = 3;
		int plusDepth = (int)(0.1 * depth);
		if (plusDepth < 1)
			plusDepth = 1;
	
		int ys[] = {plusDepth,  (int)(depth / 2.0 + 0.5) , depth - (int)(0.15 * depth) };
		if( position ) 
		{
			int tmp = ys[0];
			ys[0] = ys[2];
			ys[2] = tmp;
		}
		int k = (ci.pitch > 24) ? 2 : 1;
		for (int i = 0; i < k; i++)
		{
			g.drawLine
				( originX + width, originY - ys[0] + i,originX + width - plusWidth, originY - ys[1] + i );
			g.drawLine
				( originX + width - plusWidth2, originY - ys[1] + i, originX + width - plusWidth,   originY - ys[1] + i);
			g.drawLine
				( originX + width / 2, originY - ys[2] + i, originX +  width - plusWidth2,  originY - ys[1] + i  );
			g.drawLine
				( originX + plusWidth2, originY - ys[1] + i, originX + width / 2,  originY - ys[2] + i );
			g.drawLine
				( originX + plusWidth, originY - ys[1] + i, originX + plusWidth2,  originY - ys[1] + i );
			g.drawLine
				( originX, originY - ys[0] + i, originX + plusWidth, originY - ys[1] + i );
        }
	}
	
	/**
	 * A horizontal bar at the top of the ascent when position is true or on the baseline when
	 * false, with vertical ticks at both ends spanning from the top down to the baseline; ascent
	 * is raised to at least 2 so the ticks have length.
	 */
	static void drawTickedBar
		( CharInfo ci, Graphics g, boolean position )
	{
		int originX = ci.originX;
		int originY = ci.originY;
		int width = ci.width - 1;
		int ascent = (ci.ascent >= 2 ? ci.ascent : 2);
		int plusWidth = ci.pitch <= 24 ? 0 : 1;
		int k = ci.pitch > 18 ? 1 : 0;
		int y = position ? ascent : 0;
		
		g.drawLine
			( originX, originY - y,originX +  width, originY - y );	     		     						
        // Above pitch 18 the bar is doubled toward the inside of the glyph: below the top bar,
        // above the baseline bar.
        if( k != 0 ) 
        {
			if( position )					
				g.drawLine
					( originX, originY - y + 1, originX +  width, originY - y + 1 );
			else
				g.drawLine
					( originX, originY - y - 1, originX +  width, originY - y - 1 );   		
        }		
		
		// plusWidth 1 above pitch 24 runs this loop twice, thickening each tick one pixel inward.
		for (int i = 0; i <= plusWidth; i++) {
			g.drawLine
				( originX + i, originY - ascent, originX + i,  originY );				
			g.drawLine
				( originX + width - i, originY - ascent, originX +  width - i,  originY ); 
        }
	}

}
