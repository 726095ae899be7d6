/*
 * Lays out and paints one operator box in a math layout tree. resolveStyle picks an operator-table
 * entry from an explicit form attribute or from the box's position among its siblings. measure
 * calls it, writes attribute overrides into that style, swaps glyphs for context-dependent or
 * large variants, picks a font and sums glyph metrics into width, ascent and descent.
 * stretchVertically and stretchHorizontally can then grow a measured box, and paint draws the
 * glyphs, resizing a single stretchy glyph to fit the box. The style object is shared mutable
 * state: measure and the stretch methods write into it, and copy gives each copy its own.
 */
package VelbeLix.layout2;

import VelbeLix.color.AtomUtil;
import VelbeLix.color.MathWriter;
import VelbeLix.editor2.MathDocument;
import VelbeLix.glyph.GlyphInfo;
import VelbeLix.glyph.GlyphRenderer;
import VelbeLix.operators.AttributeTable;
import VelbeLix.operators.OperatorTable;
import VelbeLix.operators.Style;
import java.awt.Color;
import java.awt.Graphics;

public class MathOperator extends MathBox {

    /**
     * Operator-table entry that drives spacing, stretching, accent and symmetry; it is null until
     * resolveStyle or setStyle runs, which is why isHidden and getLeftSpace fall back to defaults.
     */
    Style   style = null;

    /**
     * True once resolveStyle has run; defaultAttribute uses it to look the style up lazily, while
     * measure re-resolves on every call regardless.
     */
    boolean styleResolved     = false;
    /**
     * When set, the next resetLayout returns without touching the layout and clears the flag;
     * paint also clears it at its start.
     */
    boolean suppressReset     = false;
    /**
     * Makes paint fill a rectangle instead of calling paintBackground; measure resets it to false,
     * so setFixedLayout must be called after measure to take effect.
     */
    boolean fixedLayout       = false;
    /**
     * Set by stretchVertically when ascent or descent moved by more than its tolerance; nothing in
     * this class clears it.
     */
    boolean sizeChanged       = false;
    /**
     * Set by measure for the two characters it renders as a plain D or d; nothing in this class
     * clears it.
     */
    boolean differential      = false;
    /**
     * Records that measure itself added attribute 83, so measure removes only an attribute it
     * added.
     */
    boolean italicApplied     = false;

    /**
     * Chooses the entry in this order: an explicit form attribute, then the position within the
     * first non-wrapped ancestor. Example: with parent children [space-like, this, x, y], markers
     * ends at 1, so childIndex 1 takes the prefix entry, childIndex 3 (the last) the postfix
     * entry, and anything between the plain key. An only child, or a box without a parent, always
     * gets the plain key.
     */
    public void resolveStyle()
    {
        // The raw text is the plain key; prefix and postfix entries are stored under the "_pre_"
        // and "_post_" key prefixes.
        String key = text;

        // Empty text is looked up under a one-character key instead of the empty string.
        if( "".equals(text) )
            key = new Character('\u200b').toString();

        // When an operator is wrapped into another box we move up the parents
        // until we find the first non-wrapped parent MathBox to examine from.

        MathBox target = this;

        // An explicit form of exactly prefix, postfix or infix wins over every position rule; any
        // other value, or none, falls through to the positional guess below.
        String form = getFormattedAttribute((short) 13);

        if( form != null && "prefix".equals(form) ) {
            style = OperatorTable.lookup("_pre_"+key);
        } else if( form != null && "postfix".equals(form) ) {
            style = OperatorTable.lookup("_post_"+key);
        } else if( form != null && "infix".equals(form) ) {
            style = OperatorTable.lookup(key);
        } else {

          while( AtomUtil.isAtEmptyEdge(target, false) == true )
              target = target.getParent();

          if( target.parent != null ) {

            // A lone child can't be told apart as leading or trailing, so it takes the plain
            // entry.
            if (target.getParent().getChildCount() == 1 ) {
                style = OperatorTable.lookup( key);
            } else {

                // markers ends as the index of the first child that isn't space-like, so
                // space-like siblings in front of an operator don't stop it from counting as
                // prefix.
                int markers = 0;
                for(;target.getParent().childAt(markers).isSpaceLike() ;++markers) {
                }

            // A "%" between two identifiers or numbers stays infix, after an identifier or number
            // it becomes postfix. With any other left neighbour it takes the plain (infix) entry.
            if(target.markup.equals("%"))
              {

                    // Neighbours are matched by class or by type name; a number box is recognised
                    // only by its "VelbeLix.schema.MN" type name.
                    MathBox prevbox = target.getPrevSibling();
                    MathBox nextbox = (MathBox)target.o();

                    if(    prevbox !=null
                        && (   prevbox instanceof IdentifierNode
                            || prevbox.getTypeName().equals("VelbeLix.schema.MN") )
                      ) {

                         if(    nextbox !=null
                             && (   nextbox instanceof IdentifierNode
                                 || nextbox.getTypeName().equals("VelbeLix.schema.MN")) ) {
                         style = OperatorTable.lookup( key);
                         } else {
                         style = OperatorTable.lookup( "_post_" + key);
                         }
                    } else {
                         style = OperatorTable.lookup( key);
                    }

              }
              else if( target.childIndex == markers ) {
                    style = OperatorTable.lookup( "_pre_" + key );
            } else if( target.childIndex == target.parent.getChildCount()-1 ) {
                    style = OperatorTable.lookup( "_post_" + key);
            } else {
                    style = OperatorTable.lookup( key);
            }
         }
          } else
            style = OperatorTable.lookup( key);
        }
        // Set on every path, so later defaultAttribute calls don't look the style up again.
        styleResolved = true;
    }

    /**
     * serial 2 and the embellished-operator flag are set on every new operator, in each
     * constructor.
     */
    public MathOperator()
    {
        this.serial = 2;
        embellishedOperator = true;
    }

    public MathOperator(MathBox parent)
    {
        super(parent);
        this.serial = 2;
        embellishedOperator = true;
    }

    public MathOperator(MathDocument doc)
    {
        super(doc);
        this.serial = 2;
        embellishedOperator = true;
    }

    /**
     * Table defaults are returned as they are, except attributes 7 and 28, which become "true"
     * when the resolved style is stretchy or an accent respectively; a false style flag leaves the
     * table default in place. Each of the two branches resolves the style first if nothing has
     * yet.
     */
    protected String defaultAttribute(short name)
    {
        String effectiveValue = AttributeTable.defaultValues[name];

        // some style table settings affect
        // the value of certain attributes
        if( name == 28 ) {

             if(!styleResolved) resolveStyle();

             if( style.accent)
                effectiveValue = "true";
        }


        if( name == 7 ) {

             if(!styleResolved) resolveStyle();

             if( style.stretchy)
                effectiveValue = "true";
        }

        return effectiveValue;
    }

    public MathBox copy()
    {
        // The copy receives its own Style, because measure and stretchVertically write into style
        // fields and two boxes must not share those changes.
        MathOperator copy = (MathOperator)super.copy();

        // clone private fields if necessary
        if( style != null )
          copy.style = this.style.copy();

        return copy;
    }

    public Style getStyle()
    {
        return style;
    }

    /**
     * Before any style exists the operator counts as visible and gets no left space.
     */
    public boolean isHidden()
    {
        if( style != null )
           return style.hidden;
        return false;
    }


    public int getLeftSpace()
    {
        if( style != null )
           return style.leftSpace;
        return 0;
    }

    /**
     * After the inherited script font is applied, a box whose first glyph is one of the listed
     * characters, in either its ordinary form or the large-variant form measure swaps in, is drawn
     * italic. charBoxes must hold at least one glyph here.
     */
    public void applyScriptFont(int scriptLevel)
    {
        super.applyScriptFont(scriptLevel);

        char scopmpx = charBoxes[0].getChar();

        switch(scopmpx) {
           case '\u222b':
           case '\u222c':
           case '\u222d':
           case '\u222e':
           case '\ue22b':
           case '\ue22c':
           case '\ue22d':
           case '\ue22e':
             italic = true;
             break;
        }
    }

    void setFixedLayout(boolean mode)
    {
        this.fixedLayout = mode;
    }

    public void setStyle(Style style)
    {
       this.style = style;
    }

    /**
     * Clears offsets and extents and measures again from scratch, unless suppressReset asks to
     * skip this one reset.
     */
    public void resetLayout()
    {
        if( suppressReset == true )
        {
            // skip this reset once and clear the flag

            suppressReset = false;
            return;
        }

        xOffset   = 0;
        yOffset   = 0;
        width     = 0;
        ascent    = 0;
        descent   = 0;

        measure();
    }

    /**
     * Grows a stretchy, non-accent operator so it spans ascentInEx above and decentInEx below the
     * baseline. Returns false with no change for a non-stretchy style or for an accent, and true
     * otherwise, even when the size stayed within tolerance.
     */
    public boolean stretchVertically(int ascentInEx, int decentInEx)
    {
        String accentUnder = "";

        // only stretchy operators are laid out here
        if (style.stretchy) {

                // accents are stretched in stretchHorizontally, not here
                if( isAccent() ) return false;

                // guess if this operator is over or under its operand before we start
                String accent = getFormattedAttribute((short) 8);
                // A non-empty attribute 8 decides; an empty one falls back to the style's accent
                // flag.
                if( accent.length() != 0 )
                    accentUnder = accent;
                else if( style.accent )
                    accentUnder = "true";
                else
                    accentUnder = "false";

                int command;
                if( "false".equals(accentUnder) )
                {
                  // The shift centres the span: for ascentInEx 30 and decentInEx 4, command is 13,
                  // so both halves become 17. For any accentUnder other than "false" and an
                  // exHeight of 10, the shift is a fixed 4.
                  command = (ascentInEx-decentInEx)/2;
                } else {
                  command = (int)(0.4*exHeight);
                }

                int lowerInEx  = ascentInEx - command;
                int upperInEx  = decentInEx + command;

                // Both halves are set to the larger one, which keeps the operator symmetric about
                // the shifted axis: 26 and 8 become 26 and 26.
                if( lowerInEx > upperInEx ) {
                   upperInEx = lowerInEx;
                } else
                   lowerInEx = upperInEx;

                double minstretchfactor = 0;
                double maxstretchfactor = 0;

                String ominsize = resolveAttribute((short) 10);
                String nminsize = getFormattedAttribute((short) 10);

                // The minimum factor is the formatted attribute. If the resolved attribute is
                // absent or isn't a plain number, the factor is rescaled by exHeight/height. If
                // the formatted value doesn't parse, style.minSize is used.
                try {
                  minstretchfactor = Double.valueOf(nminsize);
                  try {
                      Double.valueOf(ominsize.trim()).doubleValue();
                  } catch (Exception ex) {
                      minstretchfactor = minstretchfactor*exHeight/height;
                  }

                } catch( Exception ex ) {

                    minstretchfactor = style.minSize;
                }

                // The maximum factor follows the same rules, falls back to style.maxSize, and
                // starts at 10000 before parsing.
                String omaxsize = resolveAttribute((short) 9);
                String nmaxsize = getFormattedAttribute((short) 9);

                // we map the infinity reference to any arbitrary big float
                // number that serves as a substitute here
                if(nmaxsize.equals("infinity"))
                   nmaxsize = "10000.0";

                maxstretchfactor = 10000.0;

                try {
                  maxstretchfactor = Double.valueOf(nmaxsize);
                  try {
                      Double.valueOf(omaxsize.trim()).doubleValue();
                  } catch (Exception ex) {
                      maxstretchfactor = maxstretchfactor*exHeight/height;
                  }
                } catch( Exception ex ) {
                    maxstretchfactor = style.maxSize;
                }

                // Clamps the total span between the two factors times height, splitting it evenly:
                // with height 20 and a minimum factor of 2, a span under 40 becomes 20 and 20.
                if( (upperInEx + lowerInEx) < minstretchfactor*height ) {
                    lowerInEx = (int)(minstretchfactor*height/2.0);
                    upperInEx = (int)(minstretchfactor*height-lowerInEx);
                }

                if( (upperInEx + lowerInEx) > maxstretchfactor*height ) {
                    lowerInEx = (int)(maxstretchfactor*height/2.0);
                    upperInEx = (int)(maxstretchfactor*height-lowerInEx);

                }

                // allow a slightly thicker layout
                int fontSize =  1 + getExHeight()/6;

                // Ascent and descent change only when off by more than 1 + exHeight/6, and each is
                // then set 6% larger than needed. Example: upper 15, command 5, descent 4 and a
                // tolerance of 3 give |4-15+5| = 6, so descent becomes (int)(1.06*10) = 10.
                if( Math.abs(descent-upperInEx+command) > fontSize ) {

                    descent  = (int)(1.06*(upperInEx-command));
                    sizeChanged = true;
                }

                if( Math.abs(ascent-lowerInEx-command) >  fontSize ) {

                    ascent   = (int)(1.06*(lowerInEx+command));

                    sizeChanged = true;
                }
                // switch vertical arrows to their stretched glyphs
                if(sizeChanged) {

                    // Only the three vertical arrows swap glyphs here; other characters keep
                    // theirs, and paint resizes a single stretchy glyph to the box.
                    switch(charBoxes[0].getChar()) {

                        case '\u2191': charBoxes[0] = new GlyphInfo('\ue191', -1); break;
                        case '\u2193': charBoxes[0] = new GlyphInfo('\ue193', -1); break;
                        case '\u2195': charBoxes[0] = new GlyphInfo('\ue195', -1); break;
                    }
               }

                height   = ascent + descent;
                return true;
        }
       return false;
    }

    /**
     * Only accent operators stretch sideways: this returns false for all others and true for every
     * accent, stretched or not. When targetSize exceeds width by more than 1 + exHeight/6, width
     * takes targetSize, some characters swap to wide glyphs, and ascent and descent scale by the
     * ratio clamped to 0.8..1.3. Example: width 20 and target 40 give a ratio of 2.0, clamped to
     * 1.3, so an ascent of 10 becomes 13.
     */
    public boolean stretchHorizontally( int targetSize )
    {
        if( isAccent() == false )
            return false;

        double scaleFactor = (double)(targetSize)/(double)width;

        if(scaleFactor > 1.3)
           scaleFactor = 1.3;

        if(scaleFactor < 0.8)
           scaleFactor = 0.8;

        int fontSize =  1 + getExHeight()/6;

        // only stretch when the target is noticeably wider
        if( targetSize-width > fontSize ) {

                width = targetSize;
                switch(charBoxes[0].getChar()) {
                        case   '~': charBoxes[0] = new GlyphInfo('\u02dc', -1); break;
                        case '\u2190': charBoxes[0] = new GlyphInfo('\ue190', -1); break;
                        case '\u2192': charBoxes[0] = new GlyphInfo('\ue192', -1); break;
                        case '\u2194': charBoxes[0] = new GlyphInfo('\ue194', -1); break;
                        case '\u21c0': charBoxes[0] = new GlyphInfo('\ue1c0', -1); break;
                }

                ascent  = (int)(ascent  *scaleFactor+0.5);
                descent = (int)(descent *scaleFactor+0.5);
                height  = ascent + descent;
            } else {
                // An accent already close to the target width stops counting as stretchy, so paint
                // draws its glyph without resizing and stretchVertically skips it.
                style.stretchy = false;
        }
        return true;
    }

    /**
     * Recomputes glyphs, font and extents from the attributes and resolves the style anew. paint
     * and the stretch methods read the style and the extents this sets.
     */
    public void measure()
    {
        // initial cleanup
        boolean largeOp = false;
        ascent = 0;
        // Descent starts far below zero, so the first glyph's descent always replaces it, even a
        // negative one; ascent starts at 0, so it never ends negative.
        descent = -999;
        height = 0;
        width = 0;

        foreground = getColor( (short) 4 );
        background = getColor( (short) 17 );

        String plarge = getFormattedAttribute((short) 21);
        if( plarge != null && "true".equals(plarge) ) {
           largeOp = true;
        }

        refreshCharBoxes();

        simple = true;
        fixedLayout = false;

        // Style is resolved on every measure, so the overrides below are applied again to the
        // looked-up style each time.
        resolveStyle();

        // An empty attribute 11 keeps the table's symmetric flag; only exactly "true" or "false"
        // change it.
        String weather = getFormattedAttribute((short) 11);

        if(weather.length() > 0) {

           if("true".equals(weather))
             style.symmetric = true;
           if("false".equals(weather))
             style.symmetric = false;
        }

        char asym = '\u200b';

        // special treatment of some symbols
        try     {
            // With no glyphs at all the box gets a single invisible glyph, so the code below can
            // always read charBoxes[0].
            asym = charBoxes[0].getChar();
        }
        catch(ArrayIndexOutOfBoundsException ex) {
            charBoxes = new GlyphInfo[1];
            charBoxes[0] =  new GlyphInfo(asym, -1);
        }

        // now morph some of the symbols that depend on their surrounding
        switch(asym) {
            case '-' : charBoxes[0] = new GlyphInfo('\u2212', 5); break;
            case '+' : charBoxes[0] = new GlyphInfo('+', 5); break;
            case '=' : charBoxes[0] = new GlyphInfo('=', 5); break;
            case '\u2062' :

                  if(charBoxes.length == 1) {

                    if( styleInfo != null ) {

                            charBoxes[0] = new GlyphInfo('*', 0);
                    } else {

                             // show a visible dot between two neighbours of state 2
                        if(    parent.getChildCount() > childIndex+1
                            && childIndex-1 >= 0
                            && parent.childAt(childIndex- 1).state == 2
                            && parent.childAt(childIndex+ 1).state == 2) {

                             charBoxes[0] = new GlyphInfo('\u22c5', 6);
                       }
                   }
                } break;
            case '\u2061' : // turn the invisible function application into a space unless a row follows

                if(charBoxes.length == 1)  {

                   if( parent.getChildCount() >= childIndex+1
                         && !(parent.childAt(childIndex+1) instanceof Row) )
                       charBoxes[0] = new GlyphInfo('\u00a0', -1);
                } break;

            case '\u2145' :                            // use italic d
                charBoxes[0] = new GlyphInfo('D', 0);
                differential = true;
                break;
            case '\u2146' :
                charBoxes[0] = new GlyphInfo('d', 0);
                differential = true;
                break;
            }


            // A large, symmetric operator swaps to its large-variant glyph; every other case maps
            // large variants back to their ordinary characters, so changing attribute 21 reverses
            // the swap on the next measure.
            if( largeOp == true && style.symmetric == true) {
                switch(asym) {

                     case '\u220f': charBoxes[0] = new GlyphInfo('\ue20f', 11); break;
                     case '\u2210': charBoxes[0] = new GlyphInfo('\ue210', 11); break;
                     case '\u2211': charBoxes[0] = new GlyphInfo('\ue211', 11); break;
                     case '\u222b': charBoxes[0] = new GlyphInfo('\ue22b', 11); break;
                     case '\u222c': charBoxes[0] = new GlyphInfo('\ue22c', 11); break;
                     case '\u222d': charBoxes[0] = new GlyphInfo('\ue22d', 11); break;
                     case '\u222e': charBoxes[0] = new GlyphInfo('\ue22e', 11); break;
                     case '\u2227': charBoxes[0] = new GlyphInfo('\u22c0', 11); break;
                     case '\u2228': charBoxes[0] = new GlyphInfo('\u22c1', 13); break;
                     case '\u2229': charBoxes[0] = new GlyphInfo('\u22c2', 11); break;
                     case '\u222a': charBoxes[0] = new GlyphInfo('\u22c3', 11); break;
                     case '\u2295': charBoxes[0] = new GlyphInfo('\ue295', 11); break;
                     case '\u2297': charBoxes[0] = new GlyphInfo('\ue997', 11); break;
                     case '\u2299': charBoxes[0] = new GlyphInfo('\ue299', 13); break;
               }
           }
            else if( largeOp == false || style.symmetric == false)
            {
               switch(asym) {

                    case '\ue20f': charBoxes[0] = new GlyphInfo('\u220f', 5); break;
                    case '\ue210': charBoxes[0] = new GlyphInfo('\u2210', 24); break;
                    case '\ue211': charBoxes[0] = new GlyphInfo('\u2211', 5); break;
                    case '\ue22b': charBoxes[0] = new GlyphInfo('\u222b', 5); break;
                    case '\ue22c': charBoxes[0] = new GlyphInfo('\u222c', 5); break;
                    case '\ue22d': charBoxes[0] = new GlyphInfo('\u222d', 5); break;
                    case '\ue22e': charBoxes[0] = new GlyphInfo('\u222e', 5); break;
                    case '\u22c0': charBoxes[0] = new GlyphInfo('\u2227', 5); break;
                    case '\u22c1': charBoxes[0] = new GlyphInfo('\u2228', 25); break;
                    case '\u22c2': charBoxes[0] = new GlyphInfo('\u2229', 4); break;
                    case '\u22c3': charBoxes[0] = new GlyphInfo('\u222a', 4); break;
                    case '\ue295': charBoxes[0] = new GlyphInfo('\u2295', 5); break;
                    case '\ue997': charBoxes[0] = new GlyphInfo('\u2297', 5); break;
                    case '\ue299': charBoxes[0] = new GlyphInfo('\u2299', 13); break;

               }
           }


            // asym is reread from the possibly swapped glyph; the four listed characters always
            // take their prefix table entry, overriding the form rules of resolveStyle.
            switch((asym=charBoxes[0].getChar())) {

                 case '\u222c':
                 case '\u222d':
                 case '\ue22c':
                 case '\ue22d':
                    style =   OperatorTable.lookup("_pre_"+String.valueOf(asym));
                    break;

            }

        String mover = getFormattedAttribute((short) 12);
        if(mover.length() > 0) {

           if("true".equals(mover))
             style.movable = true;
           if("false".equals(mover))
             style.movable = false;
        }

        // Attribute 28 is read only when attribute 12 was non-empty; otherwise the accent flag
        // stays as looked up.
        if(mover.length() > 0) {

           mover = getFormattedAttribute((short) 28);

           if("true".equals(mover))
             style.accent = true;
           if("false".equals(mover))
             style.accent = false;
        }

        // This override runs before the character filter below, so even an explicit "true" is
        // cleared for characters not listed there.
        String growing = getFormattedAttribute((short) 7);

        if(growing.length() > 0) {

            if("true".equals(growing))
               style.stretchy = true;
            if("false".equals(growing))
               style.stretchy = false;
        }

        // only fences, arrows and accents may stretch
        switch(asym) {

                 case '(' :
                 case '[' :
                 case '{' :
                 case ')' :
                 case ']' :
                 case '}' :
                 case '|' :

                 case '~' :
                 case '\u02dc' :

                 case '\u2190' :
                 case '\u2192' :
                 case '\u2194' :
                 case '\u2191' :
                 case '\u2193' :
                 case '\u2195' :
                 case '\u21c0' :

                 case '\u23b4' :
                 case '\u23b5' :
                 case '^' :
                 case '\u0302' :

                 case '\u00af' :

                 case '\u2308' :
                 case '\u2309' :

                 case '\u230a' :
                 case '\u230b' :

                 case '\u2329' :
                 case '\u232a' :

                 case '\u2016' :

                 case '\ue190' :
                 case '\ue191' :
                 case '\ue192' :
                 case '\ue193' :
                 case '\ue194' :
                 case '\ue195' :

                 case '\ufe37' :
                 case '\ufe38' :

                 case '\u2713' :
                 case '\ue1c0' : break;
                 default       : style.stretchy = false;
         }

         // Attribute 83 is set to "italic" only when the box has none of its own. It is set before
         // the font is applied and removed after the glyphs are measured, so the font picks up
         // italic while the box keeps no attribute it didn't have.
         if( differential == true && getOwnAttribute((short) 83) == null ) {

                setAttributeValue((short) 83, "italic");
                italicApplied = true;
        }

        // Delegate layout change caused by changing the size of an operator.
        String size = resolveAttributePair((short) 0, (short) 82);
        // Keywords scale the document font size at this script level: 20 becomes 16 for "small"
        // and 27 for "big". Other values go through resolveLength as given.
        if("small".equals(size)) {
            size = ""+ (int)(document.getFontSizeAt(fontLevel)*0.8);
        } else if("big".equals(size)) {
            size = ""+ (int)(document.getFontSizeAt(fontLevel)*1.35);
        }
        if (!"".equals(size)) try {
            int sizeval = Integer.parseInt(resolveLength(size, (short) 2, (short) 0));
            applyFont(AtomUtil.toPixels(sizeval));
        } catch(NumberFormatException ex) {
            // an unparsable size keeps the current font
        } else {
            applyScriptFont( fontLevel );
        }

        // correct the default operator dictionary
        // values depending on the font size
        String leftspace = getFormattedAttribute((short) 5);
        // An explicit space is a multiple of the width of 'M'; otherwise the table value counts
        // tenths of that width, so 3 with an 'M' 12 pixels wide gives 36/10 = 3 pixels.
        if(leftspace.length() > 0) {

          style.leftSpace = (int)(fontMetrics.charWidth('M')*Double.valueOf(leftspace));
        }  else
          style.leftSpace = (fontMetrics.charWidth('M')*style.leftSpace)/10;

        String rightspace = getFormattedAttribute((short) 6);

        // correct the default operator dictionary
        // values depending on the font size
        if(rightspace.length() > 0) {

           style.rightSpace = (int)(fontMetrics.charWidth('M')*Double.valueOf(rightspace));
        }
        else
           style.rightSpace = (fontMetrics.charWidth('M')*style.rightSpace)/10;


        // tighter spacing inside scripts
        if( fontLevel > 0 ) {

            style.leftSpace = style.leftSpace/2;
            style.rightSpace = style.rightSpace/2;
        }

        // The width sum mirrors how paint advances. A single glyph adds its full width; otherwise
        // the first adds offset plus advance, middle ones their advance, and the last its full
        // width. Three glyphs with advance 8, offset 1 and width 7 give 9 + 8 + 7 = 24.
        for( int i=0 ; i<charBoxes.length ; i++) {
            GlyphInfo glyph = charBoxes[i];
            glyph.setFont(font, document.getHost().getComponent());

            int n = glyph.getAscent();
            int m = glyph.getDescent();

            if( n > ascent )
                ascent = n;
            if( m > descent )
                descent = m;

            if( i == 0 ) {
               if( charBoxes.length > 1 ) {
                  width +=  glyph.getOffset()+glyph.getAdvance();
               } else {
                  width +=  glyph.getWidth();
               }
            } else if( i == charBoxes.length-1 ) {
               width +=  glyph.getWidth();
            } else {
               width +=  glyph.getAdvance();
            }
        }

        if( differential == true && italicApplied == true) {

            removeAttributeValue((short) 83);
            italicApplied = false;
        }


        // Side spaces are part of width, so paint shifts drawing right by leftSpace and subtracts
        // both spaces when sizing a stretchy glyph.
        width += style.leftSpace+style.rightSpace;
        height = ascent + descent;


        if( charBoxes.length == 1 && charBoxes[0].getChar() == '\ufe37' && height < 3) {

                    ascent = 3; height = 3;
        }
    }

    /**
     * Paints the background, then the glyphs at the parent position plus this box's offsets and
     * the document shifts.
     */
    public void paint(Graphics g, int pposx, int pposy)
    {
        suppressReset = false;

        if ( fixedLayout )
        {
            int ypos      = pposy + yOffset + document.verticalShift;
            int itemHeight = height;

            // Inside a Row or at the root, the fill starts at the parent position without this
            // box's vertical offset and spans the parent's height.
            if (getParent() instanceof Row || getParent() == document.root)
            {
                ypos = pposy + document.verticalShift;
                itemHeight = getParent().height;
            }

            fillRectWithColor(g, pposx + xOffset + document.horizontalShift + style.leftSpace, ypos,
                    width - style.leftSpace, itemHeight);

        } else paintBackground(g, pposx, pposy);

        int x = pposx + xOffset + document.horizontalShift  + style.leftSpace;
        GlyphInfo glyph = charBoxes[0];

        // A single stretchy glyph is fitted to the box minus the side spaces. The listed arrows
        // and the tilde keep their glyph, the wide variants get only the width, and any other
        // glyph is set to this ascent, height and width when any of the three differ.
        if(charBoxes.length == 1 && style.stretchy == true) {

           int wid = width - style.leftSpace - style.rightSpace;
    hasAccentSize:
           do {
              switch(glyph.getChar()) {
                     case '\u2190' :
                     case '\u2192' :
                     case '\u2194' :
                     case '\u2191' :
                     case '\u2193' :
                     case '\u2195' :
                     case   '~'    :
                     case '\u21c0' :
                          break hasAccentSize;
                     case '\ue190' :
                     case '\ue192' :
                     case '\ue194' :
                     case '\ue1c0' :
                          // stretched arrows only follow the width
                          if( glyph.getWidth() != wid ) {
                              glyph.setFont(font, document.getHost().getComponent());
                              glyph.setWidth( wid );
                          }
                          break hasAccentSize;
              }

             // A glyph whose fallback isn't -1 is replaced by a new one for this call only;
             // charBoxes keeps the old glyph.
             if(    !(    glyph.getAscent()  == ascent
                       && glyph.getDescent() == descent
                       && glyph.getWidth()   == wid) ) {

                      // start from a fresh glyph before resizing
                      if( glyph.getFallback() != -1)
                          glyph = new GlyphInfo(glyph.getChar(), -1);
                      glyph.setFont(font, document.getHost().getComponent());
                      glyph.setHeight(height);
                      glyph.setAscent(ascent);
                      glyph.setWidth( wid );
               }
           } while(false);
       }

       // Any glyph reaching past the document's inner width gets a 3-pixel red bar at that edge
       // when borders are visible; drawing still continues.
       int caretStart = document.getInnerWidth();

       if( x+glyph.getWidth() > caretStart ) {

           if(document.borderVisible) {

               g.setColor( Color.red );
               g.fillRect(caretStart-2, pposy+yOffset+document.verticalShift+1, 3, this.height+2);
           }
       }

       // Draw each character.
       int xAdvance = glyph.getOffset();

       // A selected box swaps its foreground and background colours.
       if(selected) {

           GlyphRenderer.paintGlyph(g, glyph, x + xAdvance,
                 pposy+yOffset+document.verticalShift+ascent,
                 background, foreground, document.getHost().getComponent());
       } else {

           GlyphRenderer.paintGlyph(g, glyph, x + xAdvance,
                 pposy+yOffset+document.verticalShift+ascent,
                 foreground, background, document.getHost().getComponent());
        }

       // The first glyph is drawn at its offset, and x moves by offset plus advance, the same
       // amount measure counts for it when there are several glyphs.
       x += (xAdvance+glyph.getAdvance());

       for( int i=1 ; i<charBoxes.length ; i++) {

           glyph = charBoxes[i];
           if( x + glyph.getWidth() > caretStart ) {

               if(document.borderVisible) {

                       g.setColor( Color.red );
                       g.fillRect(caretStart-2, pposy+yOffset+document.verticalShift+1, 3, this.height+2);
               }
           }

           if(selected) {
               GlyphRenderer.paintGlyph(g, glyph,  x,pposy+yOffset+document.verticalShift+ascent,
                        background, foreground, document.getHost().getComponent());
           } else {

               GlyphRenderer.paintGlyph(g, glyph,  x,pposy+yOffset+document.verticalShift+ascent,
                        foreground, background, document.getHost().getComponent());
           }

           x += glyph.getAdvance();
        }
        // lastX and lastY store the position without the document shifts.
        lastX = pposx+xOffset;
        lastY = pposy+yOffset;
    }

    /**
     * Writes nothing when pureSchema is set and the box isn't selected. Otherwise it delegates to
     * core when idDepend is set and core exists, else it writes one line holding the opening tag,
     * the encoded text and the closing tag.
     */
    public void writeXmlImpl( String indent,
            MathWriter output,
            boolean pureSchema,
            boolean pszMode,
            String format,
            boolean idDepend,
            int level)
    {
         boolean copyVerbatim = idDepend&&core!=null;

         if (pureSchema&&!selected) return;

         if (copyVerbatim)
            core.writeXmlImpl(indent, output, pureSchema, pszMode, format, idDepend, level);
         else
            output.writeLine(indent + buildOpenTag(false, format)+
                            getEncodedText(level) +
                         "</"+qualifyName(format)+">");
       }

    public boolean hasResized() {

        return sizeChanged;
    }

    /**
     * Tests the box text, not the possibly replaced glyph, and only single-character text can
     * count as an accent.
     */
    private boolean isAccent() {
        if(text.length() == 1) {

             char accent = text.charAt(0);
             if  (    accent == '\ue190' // short left arrow
                    || accent == '\ue192' // short right arrow
                    || accent == '\ue194' // short left right arrow

                    || accent == '\u2190' // left arrow
                    || accent == '\u2192' // right arrow
                    || accent == '\u2194' // left right arrow
                    || accent == '\u21c0'
                    || accent == '\u00af' // overline
                    || accent == '\ufe38' // underbrace
                    || accent == '\ufe37' // overbrace
                    || accent == '\u23b4' // top square bracket
                    || accent == '\u23b5' // bottom square bracket
                    || accent == '^'       // circumflex
                    || accent == '\u0302'
                    || accent == '\u2713'
                    || accent == '\u02dc'
                    || accent == '~'    // tilde
                    || accent == '\ue1c0'
                   ) return true;
        }
        return false;
    }

    /**
     * This is the name that type-name checks, such as the neighbour test in resolveStyle, compare
     * against.
     */
    public String getTypeName() { return "VelbeLix.schema.MO"; }

}
