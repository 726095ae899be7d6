package VelbeLix.layout2;

import java.awt.Graphics;

import VelbeLix.operators.CharBoxFactory;
import VelbeLix.color.AtomUtil;
import VelbeLix.color.PropertyTable;
import VelbeLix.editor2.MathDocument;

public class ArgumentNode extends MathBox
{
  public static boolean bDirect = true;
  public ArgumentNode( MathBox parent )
  {
    super( parent ); serial = 68;
    state = 6;
  }
  public ArgumentNode( MathDocument d ){ super( d ); serial = 68; }
  public ArgumentNode(){ serial = 68; }
  //----------------------------------------------------------------------
  public void resetLayout()
  {
    xOffset = 0;
    yOffset = 0;
    width = 0;
    ascent = 0;
    descent = 0;
    spaceLike = false;
    if ( getTypeName().equals( "VelbeLix.schema.MStyle" ))
      defaultAttributes = new PropertyTable( attributes );
    measure();
    positionChildren();
  }
  //----------------------------------------------------------------------
  public void measure()
  {
    foreground = getColor( (short)4 );
    background = getColor( (short)17 );
    applyScriptFont( fontLevel );
    if ( getParent() == document.root && !background.equals( document.getBackground())) document.setBackground( background );
    int i = 0, j = 0, cc = children.size(), sl;
    if ( cc > 0 ) descent = -1000;
    String scl = attributes.getByIndex( (short)20 );
    sl = fontLevel;
    CharBoxFactory.getGlyph( '\u2212' );  // U+2212
    if ( scl != null && scl.trim().length() > 0 )
      {
        char pre = scl.trim().charAt( 0 );
        try
          {
            if ( pre == '+' || pre == '-' )
              {
                i = Integer.parseInt( scl.substring( scl.indexOf( pre )+1 ).trim());
                j = ( pre == '-' ) ? -1 : 1;
                sl = fontLevel+j*i;
              }
            else
              sl = Integer.parseInt( scl.substring( scl.indexOf( pre )).trim());
          }
        catch( Exception e )
          {
            System.out.println( "MStyle Error: SCRIPTLEVEL attribute not specified correctly." ); 
          }
      }
    MathBox ch;
    for ( i = 0; i < cc; i++ )
      {
        ch = childAt( i );
        ch.fontLevel = sl;
        ch.resetLayout();
        if ( ascent < ch.getAscent()) ascent = ch.getAscent();
        if ( descent < ch.getDescent()) descent = ch.getDescent();
        width += ch.getWidth();
      }
    height = ascent+descent;
    spaceLike = AtomUtil.analyzeChildren( this )[0];

    switch( cc )
      {
        case 1:
          MathBox ein = childAt( 0 );
          italic = ein.isItalic();
          simple = ein.isSimple();
          break;
        case 0:
          simple = true;
          break;
        default:
          simple = false;
        }
  }
  //----------------------------------------------------------------------
  public void paint( Graphics g, int left, int top )
  {
    if ( !bDirect && !document.lineWrap || getParent() == null )
      {
        paintBackground( g, left, top );
        for ( int i = 0; i < children.size(); i++ )
          childAt( i ).paint( g, left+xOffset, top+yOffset );
      }
    else
      {
        MathBox cn = null, ln = null, brk = null;
        int x = left+xOffset+document.horizontalShift;  // initial x position
        int limit = document.getInnerWidth(), k = 0;
        int bi = 0, rb = 0;  // best break index, indent of the segment's first operator
        int[] score = new int[children.size()];
        boolean bDo = false;
  
        for ( int i = 0; i < children.size(); i++ )
          {
            ln = cn;
            cn = childAt( i );
            boolean bBreak = false;
            if ( document.lineWrap )
              {
                // score operators as break candidates
                if ( cn instanceof MathOperator )
                  {
                    char mo = cn.text.length() <= 0 ? '\u0000' : cn.text.charAt( 0 );
                    if ( mo == ',' || mo == ']' || mo == ')' || mo == '}' ||  mo == ';' || mo == '!' ||
                         mo == '\u232A' || mo == '\u2309' || mo == '\u230B' )
                      {
                        if ( i < children.size()-1 )
                          {
                            score[i+1]++;
                            if ( mo == ',' || mo == ';' )
                              score[i+1] += 2;
                          }
                        if ( i > 0 && childAt( i-1 ).isSimple())
                          score[i] -= 2;
                      }
                    else
                      if ( mo == '[' || mo == '(' || mo == '{' ||
                           mo == '\u2329' || mo == '\u2308' || mo == '\u230A' )
                        {
                          score[i]++;
                          if ( i+1 < children.size() && childAt( i+1 ).isSimple())
                            score[i+1] -= 2;
                        }
                      else
                        if ( ln instanceof MathOperator )
                          score[i]--;
                        else
                          if ((( MathOperator )cn ).isHidden())
                            {
                              score[i]--;
                              if ( i+1 < children.size())
                                score[i+1]--;
                            }
                          else
                            if ( mo == '\u2061' )  // function application
                              {
                                if ( i > 0 ) score[i-1] += 3;
                              }
                            else
                              score[i] += 2;
                  }
                if ( !cn.isSimple() && score[i] <= 0 ) score[i]++;
                if ( cn instanceof IdentifierNode && ln instanceof IdentifierNode )
                  score[i]++;
              }
            if ( cn instanceof IdentifierNode || cn instanceof TextNode  || cn instanceof LeafNode )
              {
                char ch = AtomUtil.getBreakChar( cn );
                int id = 0;
                if ( ch == '\uf385' || ch == '\uf386' )
                  id = 10;
                if ( document.lineWrap )
                  {
                    if ( ch == '\ufeff' ) id = -10;
                    if ( ch == '\uf388' ) id = 3;
                    if ( ch == '\uf389' ) id = -2;
                  }
                if ( id >= 0 )
                  {
                    if ( i < children.size()-1 )
                      if ( AtomUtil.isNewlineBreak( childAt( i+1 )))
                        score[i] += id;
                      else
                        score[i+1] += id;
                    else
                      score[i] += id;
                  }
                else
                  {
                    if ( i < children.size()-1 )
                      score[i+1] += id;
                    score[i] += id;
                  }
              }
            if ( score[i] > 7 )
              bBreak = true;
            if ( document.lineWrap )
              {
                if ( highlight > 0 && cn.getXOffset()+cn.getWidth()+highlight > width
                     && x+cn.getXOffset()+cn.getWidth()+highlight > limit )
                  bBreak = true;
                if ( x+cn.getXOffset()+cn.getWidth() > limit )
                  bBreak = true;
              }
            if ( bBreak )
              {
                bDo = true;
                int best = 0;
                for ( int j = k; j <= i; j++ )
                  if ( score[j] >= best )
                    {
                      best = score[j];
                      bi = j;
                    }
                if ( best < 3 && !cn.isSimple())
                  bi = i;
                score[bi] = 0;
                if ( bi < k || bi >= i )
                  bi = i;
                else
                  cn = childAt( bi );
                boolean bEndl = false;
                boolean bLine = false;
                int bdims = document.lineSpacing;
                if ( bi > 0 )
                  {
                    brk = childAt( bi );
                    MathBox lf = childAt( bi-1 );
                    char c1 = '\ueffe';
                    if ( AtomUtil.isNewlineBreak( brk ))
                      c1 = AtomUtil.getBreakChar( brk );
                    else
                      if ( AtomUtil.isNewlineBreak( lf ))
                        c1 = AtomUtil.getBreakChar( lf );
                    if ( c1 == '\uf385' || c1 == '\uf386' )
                      {
                        bEndl = true;
                        if ( c1 == '\uf385' )
                          bdims = 0;
                        else
                          bLine = true;
                      }
                    else
                      if ( left+xOffset+childAt( bi ).getXOffset() > document.lineSpacing ) bLine = true;
                  }
                
                if ( cn.isSimple())
                  {
                    if ( highlight > 0 && width-childAt( bi ).getXOffset() < 0.8*limit ) document.root.setHighlight( 0 );
                    MathBox mbox = childAt( k );
                    if ( mbox instanceof MathOperator )
                      if ((( MathOperator)mbox ).fixedLayout && k<bi )
                        rb = (( MathOperator)mbox ).style.leftSpace;
                      else
                        rb = 0;
                    int left0 = mbox.getXOffset()+left+xOffset+document.horizontalShift+rb;  // start of this segment
                    fillRectWithColor( g, left0, top+yOffset+document.verticalShift, limit-left0, height );
                    int shift0 = document.verticalShift;
                    paintChildRange( g, left, top, k, bi, top+yOffset+document.verticalShift );
                    brk = childAt( bi );
                    rb = 0;
                    if ( brk instanceof MathOperator )
                      {
                        rb = (( MathOperator)brk ).style.leftSpace;
                        (( MathOperator)brk ).setFixedLayout( true );
                      }
                    if ( bLine )
                      {
                        g.setColor( document.root.background );
                        g.fillRect( 0, document.verticalShift+5+document.root.getHeight(), document.lineSpacing, document.root.getHeight());
                      }
                    if ( shift0 != document.verticalShift && !bEndl )
                      {
                        if ( childAt( bi ) instanceof MathOperator )
                          (( MathOperator )childAt( bi )).setFixedLayout( false );
                      }
                    else
                      {
                        brk = childAt( bi );
                        document.horizontalShift = bdims-(left+xOffset+brk.getXOffset()+rb);
                        document.verticalShift += 5+document.root.getHeight();
                        if ( bdims == 0 )
                          document.lineBreaks.addElement( new Integer( -(left+xOffset+brk.getXOffset()+rb)));
                        else
                          document.lineBreaks.addElement( new Integer( left+xOffset+brk.getXOffset()+rb ));
                      }
                    k = bi;
                    x = left+xOffset+document.horizontalShift;  // calc after because information may have changed
                  }
                else  /* non simple greater layout */
                  {
                    MathBox mbox = childAt( k );
                    int left0 = mbox.getXOffset()+left+xOffset+document.horizontalShift;
                    if ( mbox instanceof MathOperator )
                      {
                        if ((( MathOperator)mbox ).fixedLayout )
                          rb = (( MathOperator)mbox ).style.leftSpace;
                        else
                          rb = 0;
                      }
                    fillRectWithColor( g, left0+rb, top+yOffset+document.verticalShift, limit-left0, height );
                    brk = childAt( bi );
                    int left2 = brk.getXOffset()+left+xOffset+document.horizontalShift;  // start of space
                    int width = (brk.getWidth()-(limit-left2))/limit+1;
                    int left3 = top+yOffset+document.verticalShift;
                    for ( int m = 0; m < width; m++ )
                      {
                        left3 += 5+document.root.getHeight();
                        fillRectWithColor( g, 0, left3, limit, height );
                      }
                    left0 = limit-(left+xOffset+document.horizontalShift+brk.getXOffset()+brk.getWidth())+2;
                    if ( left0 > 0 )
                      brk.setHighlight( left0 );
                    if ( bEndl )
                      {
                        paintChildRange( g, left, top, k, bi, left3 );     // paint first part before break
                        brk = childAt( bi );
                        document.horizontalShift = bdims-(left+xOffset+brk.getXOffset()+rb);
                        document.verticalShift += 5+document.root.getHeight();
                        if ( bdims == 0 )
                          document.lineBreaks.addElement( new Integer( -(left+xOffset+brk.getXOffset()+rb)));
                        else
                          document.lineBreaks.addElement( new Integer( left+xOffset+brk.getXOffset()+rb ));
                        paintChildRange( g, left, top, bi, bi+1, left3 );
                      }
                    else
                      paintChildRange( g, left, top, k, bi+1, left3 );
  
                    left0 = left+xOffset+brk.getXOffset()+brk.getWidth()+document.horizontalShift;
                    fillSpanRect( g, left0, top+yOffset+document.verticalShift, limit-left0, height );
                    k = bi+1;  //start of next segment
                    x = left+xOffset+document.horizontalShift;
                  }
              }
          }
        if ( k < children.size() )
          {
            brk = childAt( k );
            int left0 = brk.getXOffset()+left+xOffset+document.horizontalShift;  // start of segment
            int xfirst = left+xOffset+document.horizontalShift+width-left0; // width of this segment
            if ( brk instanceof MathOperator )
              {
                if ((( MathOperator )brk ).fixedLayout )
                  rb = (( MathOperator)brk ).style.leftSpace;
                else
                  rb = 0;
              }
            fillRectWithColor( g, left0+rb, top+yOffset+document.verticalShift, xfirst-rb, height );
            int top4 = top+yOffset+document.verticalShift;
            bDo |= paintChildRange( g, left, top, k, children.size(), top4 );
            MathBox last = childAt( children.size()-1 );
            int xe = left+xOffset+last.getXOffset()+last.getWidth()+document.horizontalShift;  // end of last child
            int left3 = left+xOffset+document.horizontalShift+width-xe-rb;
            fillSpanRect( g, xe, top+yOffset+document.verticalShift, left3, height );
          }
        if ( bDo )
          {
            int left4 = left+xOffset+width+document.horizontalShift;
            fillSpanRect( g, left4, top+yOffset+document.verticalShift, limit-left4, height );
          }
      }
    lastX = left+xOffset;
    lastY = top+yOffset;
  }
  //----------------------------------------------------------------------
  public boolean isEmbellishedOperator()
  {
    embellishedOperator = AtomUtil.analyzeChildren( this )[1];
    return embellishedOperator;
  }
  public String getTypeName(){ return "VelbeLix.schema.MStyle"; }
}
