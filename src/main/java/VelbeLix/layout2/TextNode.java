/*
 * Paints a run of text glyph by glyph and, when the document wraps lines, splits the run across
 * lines. It prefers to break after the last space seen, or mid-word with a backslash mark when no
 * space is available. Each break is appended to the document's lineBreaks and moves the shared
 * horizontalShift and verticalShift, so text and boxes painted later continue on the new line. The
 * rest of the class decides whether the text may wrap, since a single space-like character never
 * does, and turns edge spaces into entities when encoding.
 */
package VelbeLix.layout2;

import java.awt.Color;
import java.awt.Graphics;

import VelbeLix.operators.CharBoxFactory;
import VelbeLix.editor2.MathDocument;
import VelbeLix.glyph.GlyphInfo;
import VelbeLix.glyph.GlyphRenderer;

public class TextNode extends NumberNode
{
  /**
   * Starts true; setWrapping and normalizeWrap force it false for single-space text.
   */
  private boolean bWrap = true;
  public TextNode( MathBox parent )
  {
    super( parent );
    serial = 2;
    state = 7;
    spaceLike = true;
  }
  public TextNode()
  {
    serial = 2;
    state = 7;
    spaceLike = true;
  }
  /**
   * Unlike the other constructors, this one sets state to 0 rather than 7.
   */
  public TextNode( MathDocument d ){ super( d ); serial = 2; state = 0; spaceLike = true; }
  /**
   * spaceLike is set after super.measure so it is true whatever measuring did.
   */
  public void measure(){ super.measure(); spaceLike = true; }
  //----------------------------------------------------------------------
  public void paint( Graphics g, int left, int top )
  {
    paintBackground( g, left, top );
    int xPos, xNew = 0, ground;
    int limit = document.getInnerWidth();
    int x, y, xt, xe, i, cs;
    if ( document.lineWrap )
    {
      // ground is the running x of the glyph under test, xt is where the next unpainted glyph
      // goes, and y is the start of the current line, used to total the painted width in xNew.
      ground = xt = y = left + xOffset + document.horizontalShift;
      // The backslash glyph is the mark drawn at a mid-word break, and its width is reserved in
      // the break test.
      GlyphInfo newLine = CharBoxFactory.getGlyph( '\\' );
      newLine.setFont( font, document.getHost().getComponent() );
      // xe is the first unpainted glyph; i is the index just after the last space, the preferred
      // break.
      xe = i = 0;
      for( x = 0; x < charBoxes.length; x++ )
        {
          GlyphInfo cb = charBoxes[x];
          cs = ( x != 0 ) ? 0 : cb.getOffset();
          // A space in the final position is never taken as a break point.
          if ( isSpace( cb ) && x < charBoxes.length-1 )
            i = x+1;
          // Breaks when the glyph plus the mark would pass the limit, unless this is the last
          // glyph and it fits without the mark. With limit 100, ground 90, a mark 6 wide and
          // advance 8, 104 passes the limit, but 98 does not, so a last glyph stays on this line.
          if ((( highlight > 0 && width+left+xOffset+document.horizontalShift-(ground+cs) < highlight
                  && ground+cs+newLine.getWidth()+cb.getAdvance()+highlight > limit )
              || ground+cs+newLine.getWidth()+cb.getAdvance() > limit ) &&
            ( ground+cs+cb.getAdvance() > limit || x != charBoxes.length-1 ))
            {
              boolean bEndl = false;
              // No space since the segment start: break mid-word at x with the mark, or, for x of
              // 0 or 1, paint nothing.
              if ( i <= xe )
                if ( x > 1 )
                  {
                    i = x;
                    bEndl = true;
                  }
                else
                  i = 0;
              for ( int j = xe; j < i; j++ )
                {
                  GlyphInfo gb = charBoxes[j];
                  cs = ( j != 0 ) ? 0 : gb.getOffset();
                  if ( selected )
                    GlyphRenderer.paintGlyph( g, gb, xt+cs, top+yOffset+document.verticalShift+ascent, background, foreground, document.getHost().getComponent() );
                  else
                    GlyphRenderer.paintGlyph( g, gb, xt+cs, top+yOffset+document.verticalShift+ascent, foreground, background, document.getHost().getComponent() );
                  xt += gb.getAdvance()+cs;
                }
              if ( bEndl )
                {
                  if ( selected )
                    GlyphRenderer.paintGlyph( g, newLine, xt, top+yOffset+document.verticalShift+ascent, background, foreground, document.getHost().getComponent() );
                  else
                    GlyphRenderer.paintGlyph( g, newLine, xt, top+yOffset+document.verticalShift+ascent, foreground, background, document.getHost().getComponent() );
                }
              // xNew accumulates the width already painted on earlier lines.
              xNew += xt-y;
              Integer lb = new Integer( xt-document.horizontalShift );
              document.lineBreaks.addElement( lb );
              // The next line starts at lineSpacing. With xt 250 and lineSpacing 20, both shifts
              // and ground move left by 230.
              xPos = xt-document.lineSpacing;
              document.horizontalShift -= xPos;
              document.verticalShift += 5+document.root.getHeight();
              ground -= xPos;
              xe = i;  //start of next segment
              xt = y = document.lineSpacing;
              fillRectWithColor( g, left+xOffset+document.horizontalShift+xNew, top+yOffset+document.verticalShift, width-xNew, height );
            }
          ground += cb.getAdvance()+cs;
        }
      // Paints whatever follows the last break, or the whole run if no break was made.
      for ( x = xe; x < charBoxes.length; x++ )
        {
          GlyphInfo cb = charBoxes[x];
          cs = ( x != 0 ) ? 0 : cb.getOffset();
          // A red bar at the limit flags overflow when the border is shown.
          if ( xt+cb.getAdvance() > limit && document.borderVisible )
            {
              g.setColor( Color.red );
              g.fillRect( limit-2, top+yOffset+document.verticalShift+1, 3, height+2 );
            }
          // Selected text swaps foreground and background.
          if ( selected )
            GlyphRenderer.paintGlyph( g, cb, xt+cs, top+yOffset+document.verticalShift+ascent, background, foreground, document.getHost().getComponent() );
          else
            GlyphRenderer.paintGlyph( g, cb, xt+cs, top+yOffset+document.verticalShift+ascent, foreground, background, document.getHost().getComponent() );
          xt += cb.getAdvance()+cs;
        }
    }
    else
      {  // No text wrapping
        x = left+xOffset+document.horizontalShift;
        for ( int j = 0; j < charBoxes.length; j++ )
          {
            GlyphInfo cb = charBoxes[j];
            cs = ( j != 0 ) ? 0 : cb.getOffset();
            if ( x+cb.getAdvance() > limit && document.borderVisible )
              {
                g.setColor( Color.red );
                g.fillRect( limit-2, top+yOffset+document.verticalShift+1, 3, height+2 );
              }
            if ( selected )
              GlyphRenderer.paintGlyph( g, cb, x+cs, top+yOffset+document.verticalShift+ascent, background, foreground, document.getHost().getComponent() );
            else
              GlyphRenderer.paintGlyph( g, cb, x+cs, top+yOffset+document.verticalShift+ascent, foreground, background, document.getHost().getComponent() );
            x += cb.getAdvance()+cs;
          }
      }
    lastX = left+xOffset;
    lastY = top+yOffset;
  }
  //----------------------------------------------------------------------------------------------
  private boolean isSpace( GlyphInfo gb )
  {
    char ch = gb.getChar();
    // No-break space is listed because Character.isWhitespace rejects it.
    return ( ch =='\u2009' || ch == '\u00a0' || ch == '\u2003' || // common space char's
             ch == '\uf365' || ch == '\uf380' || ch == '\uf382' ||
             ch == '\uf383' || ch == '\uf384' || Character.isWhitespace( ch ));
  }
  //----------------------------------------------------------------------------------------------
  public void refreshCharBoxes(){ super.refreshCharBoxes(); normalizeWrap(); }
  public boolean getWrapping(){ return bWrap; }
  public void setWrapping( boolean b ){ if ( isSingleSpace() ) bWrap = false; else bWrap = b; }
  public void normalizeWrap(){ if ( isSingleSpace() ) setWrapping( false ); }
  public boolean isSingleSpace()
  {
    // Only text of exactly one character can qualify; empty or longer text returns false.
    if ( text.length() == 1 )
      {
        char ch = text.charAt( 0 );
        if ( ( ch == '\u200a' || ch == '\u2009' || ch == '\u205f' ||
               ch == '\u2003' || ch == '\uf365' || ch == '\u00a0' ||
               ch == '\uf380' || ch == '\uf385' || ch == '\uf386' ||
               ch == '\ufeff' || ch == '\uf388' || ch == '\uf389' ||
               ch == '\u200b' ))
          return true;
      }
    return false;
  }
  /**
   * Also true when there is no markup at all.
   */
  public boolean isConditional(){ return ( markup == null || markup.startsWith( "if" ) || markup.startsWith( "otherwise" )); }
  /**
   * At position 0, one leading and one trailing space become entities, so " a " gives
   * "&nbsp;a&nbsp;".
   */
  public String getEncodedText( int pos ){ String ret = super.getEncodedText( pos ); if ( pos == 0 ){ if ( ret.startsWith( " "  )) ret = "&nbsp;"+ret.substring( 1 ); if ( ret.endsWith( " " )) ret = ret.substring( 0, ret.length()-1 )+"&nbsp;";} return ret; }
  public String getTypeName(){ return "VelbeLix.schema.MText"; }
}
