/*
 * Measures and paints a run of glyphs: prefix glyphs, the box's own character boxes and suffix
 * glyphs, with the prefix and suffix taken one glyph per character from two attributes. measure()
 * sets the font and grows ascent, descent and width over all three arrays, and paint() needs those
 * arrays, so it must run after measure(). With line wrapping on, paint() breaks text of more than
 * 10 character boxes across lines, drawing a backslash at each break and updating the document's
 * shared line breaks and shifts. writeXmlImpl() writes the box as one element line or hands off to
 * core.
 */
package VelbeLix.layout2;

import java.awt.Color;
import java.awt.Graphics;
import VelbeLix.glyph.GlyphInfo;
import VelbeLix.glyph.GlyphRenderer;
import VelbeLix.operators.CharBoxFactory;
import VelbeLix.color.AtomUtil;
import VelbeLix.color.MathWriter;
import VelbeLix.editor2.MathDocument;

/**
 * Box that draws its text between prefix and suffix glyphs
 */
public class OperatorBox extends MathBox {

  /** Prefix glyphs **/
  GlyphInfo[] prefixGlyphs = null;

  /** Suffix glyphs **/
  GlyphInfo[] suffixGlyphs = null;

  /**
   * Constructs a new box
   */
  public OperatorBox(MathBox parent) {
    super(parent);
    this.serial = 2;
  }

  public OperatorBox() {
    this.serial = 2;
  }

  public OperatorBox(MathDocument document) {
    super(document);
    this.serial = 2;
  }

  public void measure() {
    prefixGlyphs = null;
    suffixGlyphs = null;

    // measure character boxes
    refreshCharBoxes();

    // "small" is 80% and "big" 135% of the font size at this level, and a size that does not parse
    // leaves the font as it is.
    String size = resolveAttributePair((short) 0, (short) 82);

    if ("small".equals(size)) {
      size = "" + (int) (document.getFontSizeAt(fontLevel) * 0.8);
    } else if ("big".equals(size)) {
      size = "" + (int) (document.getFontSizeAt(fontLevel) * 1.35);
    }

    if (!"".equals(size)) {
      try {
        int fs = Integer.parseInt(resolveLength(size, (short) 2,
          (short) 0));
        this.applyFont(AtomUtil.toPixels(fs));
      } catch (NumberFormatException e) {
      }

    } else {
      // font size inherited from parent
      applyScriptFont(fontLevel);
    }

    this.foreground = this.getColor((short) 4);
    this.background = this.getColor((short) 17);

    // get prefix and suffix glyphs
    String prefix = getFormattedAttribute((short) 18);
    String suffix = getFormattedAttribute((short) 19);
    // An empty attribute gives an empty array, which the glyph loops simply skip.
    prefixGlyphs = new GlyphInfo[prefix.length()];
    suffixGlyphs = new GlyphInfo[suffix.length()];

    for (int k = 0; k < prefix.length(); k++) {
      prefixGlyphs[k] = CharBoxFactory.getGlyph(prefix.charAt(k));
    }

    for (int k = 0; k < suffix.length(); k++) {
      suffixGlyphs[k] = CharBoxFactory.getGlyph(suffix.charAt(k));
    }

    // measureGlyphs never resets anything: it raises ascent and descent to the largest glyph
    // values and adds each advance to width. A prefix advance of 5, three text glyphs of 7 and a
    // suffix of 5 therefore add 31.
    measureGlyphs(prefixGlyphs);
    measureGlyphs(charBoxes);
    measureGlyphs(suffixGlyphs);

    height = ascent + descent;

  }

  public void paint(Graphics g, int xOffset, int yOffset) {

    // lineStart is the pen position including the wrap shift, lastLineStart is where the current
    // line began, and lastOffset is how much of this box went onto earlier lines.
    int lineStart = xOffset + this.xOffset + document.horizontalShift;
    int lineEnd = document.getInnerWidth();
    int lastLineStart = lineStart;
    int lastOffset = 0;

    // The backslash is drawn at breaks inside long text, so its width is measured in this box's
    // font.
    GlyphInfo backslashGlyph = CharBoxFactory.getGlyph('\\');
    backslashGlyph.setFont(this.font, this.document.getHost().getComponent());

    paintBackground(g, xOffset, yOffset);

    GlyphInfo glyph = null;

    int backslashOffset = 0;
    int endOffset = 0;

    if (document.lineWrap) {

      // Here backslashOffset holds the total prefix width and endOffset the total suffix width,
      // which are used in the fit tests.
      for (int k = 0; k < prefixGlyphs.length; k++) {
        backslashOffset += prefixGlyphs[k].getAdvance();
      }

      for (int k = 0; k < suffixGlyphs.length; k++) {
        endOffset += suffixGlyphs[k].getAdvance();
      }

      // If even the first text glyph can't follow the prefix, the whole box moves to the next line
      // before anything is drawn.
      boolean block = document.lineWrap && (charBoxes.length > 10);

      if (block
          && ((lineStart + backslashOffset + charBoxes[0].getAdvance()) > lineEnd)) {
        // wrap if block operator
        document.lineBreaks.addElement(new Integer(lineStart
            - document.horizontalShift));
        lastOffset += (lineStart - lastLineStart);
        // The shift is chosen so that xOffset + this.xOffset + horizontalShift + lastOffset equals
        // lineSpacing, which puts the undrawn rest at the next line's left margin, one step of 5
        // plus the root height lower. The fill below covers that rest, width - lastOffset wide.
        document.horizontalShift = document.lineSpacing - lastOffset - xOffset
            - this.xOffset;
        document.verticalShift = document.verticalShift
            + 5
            + document.root.getHeight();
        lineStart = document.lineSpacing;
        lastLineStart = lineStart;

        fillRectWithColor(g, xOffset + this.xOffset + document.horizontalShift
                + lastOffset,
            yOffset + this.yOffset + document.verticalShift,
            width - lastOffset,
            height);

      }
    }

    for (int k = 0; k < prefixGlyphs.length; k++) {

      glyph = prefixGlyphs[k];

      // When borders are visible, a 3-pixel red bar at the line end marks a glyph that crosses it.
      if (((lineStart + glyph.getAdvance()) > lineEnd)
          && document.borderVisible) {
        g.setColor(Color.red);
        g.fillRect(lineEnd - 2,
          yOffset + this.yOffset
              + document.verticalShift + 1,
          3,
          height + 2);
      }

      // Selection swaps the foreground and background passed to the renderer.
      if (selected) {
        GlyphRenderer.paintGlyph(g, glyph, lineStart, yOffset + this.yOffset
            + document.verticalShift + ascent, this.background, this.foreground, 
            document.getHost().getComponent());
      } else {
        GlyphRenderer.paintGlyph(g, glyph, lineStart, yOffset + this.yOffset
            + this.document.verticalShift + this.ascent, this.foreground, this.background, 
            document.getHost().getComponent());
      }

      lineStart += glyph.getAdvance();
    }

    for (int k = 0; k < charBoxes.length; k++) {
      glyph = charBoxes[k];

      // Break before glyph k when it, a backslash and the suffix would pass lineEnd, adding
      // highlight when that is positive and more than what remains of the box. A last glyph that
      // fits with only the suffix and highlight is never broken. For example, lineEnd 100,
      // lineStart 85, backslash 4, advance 8, suffix 5 and highlight 0 give 102 > 100, but a last
      // glyph needs only 98, so it stays on the line.
      if (document.lineWrap
          && (charBoxes.length > 10)
          && (((highlight > 0)
              && (width - lastOffset - (lineStart - lastLineStart)) < highlight)
              && (lineStart + backslashGlyph.getWidth()
                  + glyph.getAdvance() + endOffset + highlight) > lineEnd || (lineStart
              + backslashGlyph.getWidth() + glyph.getAdvance() + endOffset) > lineEnd)
          && ((lineStart + endOffset + glyph.getAdvance() + highlight) > lineEnd || k != (charBoxes.length - 1))) {

        if (selected) {
          GlyphRenderer.paintGlyph(g, backslashGlyph, lineStart,
            yOffset + this.yOffset + document.verticalShift + ascent, this.background, 
            this.foreground, document.getHost().getComponent());
        } else {
          GlyphRenderer.paintGlyph(g, backslashGlyph, lineStart,
            yOffset + this.yOffset + document.verticalShift + ascent, this.foreground, 
            this.background, document.getHost().getComponent());
        }

        // The break is stored unshifted, and the new-line setup matches the block break above.
        document.lineBreaks.addElement(new Integer(lineStart
            - document.horizontalShift));
        lastOffset += (lineStart - lastLineStart);

        document.horizontalShift = document.lineSpacing - lastOffset - xOffset
            - this.xOffset;
        document.verticalShift = document.verticalShift
            + 5
            + document.root.getHeight();
        lineStart = document.lineSpacing;
        lastLineStart = lineStart;

        fillRectWithColor(g, xOffset + this.xOffset + document.horizontalShift
                + lastOffset,
            yOffset + this.yOffset + document.verticalShift,
            width - lastOffset,
            height);

      }

      if (((lineStart + glyph.getAdvance()) > lineEnd)
          && document.borderVisible) {
        g.setColor(Color.red);
        g.fillRect(lineEnd - 2,
          yOffset + this.yOffset
              + document.verticalShift + 1,
          3,
          height + 2);
      }

      if (selected) {
        GlyphRenderer.paintGlyph(g, glyph, lineStart, yOffset + this.yOffset
            + document.verticalShift + ascent, this.background, this.foreground, 
            document.getHost().getComponent());
      } else {
        GlyphRenderer.paintGlyph(g, glyph, lineStart, yOffset + this.yOffset
            + this.document.verticalShift + this.ascent, this.foreground, this.background, 
            document.getHost().getComponent());
      }

      lineStart += glyph.getAdvance();
    }

    for (int k = 0; k < suffixGlyphs.length; k++) {
      glyph = suffixGlyphs[k];

      if (((lineStart + glyph.getAdvance()) > lineEnd)
          && document.borderVisible) {
        g.setColor(Color.red);
        g.fillRect(lineEnd - 2,
          yOffset + this.yOffset
              + document.verticalShift + 1,
          3,
          height + 2);
      }

      if (selected) {
        GlyphRenderer.paintGlyph(g, glyph, lineStart, yOffset + this.yOffset
            + document.verticalShift + ascent, this.background, this.foreground, 
            document.getHost().getComponent());
      } else {
        GlyphRenderer.paintGlyph(g, glyph, lineStart, yOffset + this.yOffset
            + this.document.verticalShift + this.ascent, this.foreground, this.background, 
            document.getHost().getComponent());
      }

      lineStart += glyph.getAdvance();
    }

    lastX = xOffset + this.xOffset;
    lastY = yOffset + this.yOffset;

  }

  /**
   * Each glyph gets this box's font before its metrics are read.
   */
  private void measureGlyphs(GlyphInfo[] glyphBoxes) {
    GlyphInfo cb = null;
    int cbHeight = 0;
    int cbDepth = 0;

    for (int k = 0; k < glyphBoxes.length; k++) {

      cb = glyphBoxes[k];
      cb.setFont(this.font, this.document.getHost().getComponent());

      cbHeight = cb.getAscent();
      cbDepth = cb.getDescent();

      if (cbHeight > ascent) {
        ascent = cbHeight;
      }

      if (cbDepth > descent) {
        descent = cbDepth;
      }

      width += cb.getAdvance();
    }
  }

  

  public String getTypeName() {
    return "VelbeLix.schema.MS";
  }
  
  public void writeXmlImpl(String indent, MathWriter writer, boolean selectionFormatFlag, 
		  boolean attributeForamtFlag, String namespace, boolean streamForamtFlag, int index){
	  
	  // With selectionFormatFlag set, an unselected box writes nothing.
	  if(selectionFormatFlag && !selected){
		  return;
	  }
	  
	  // In stream format a non-null core writes itself; otherwise a single line holds the open
	  // tag, the encoded text and the closing tag.
	  if(streamForamtFlag && core != null){
		  core.writeXmlImpl(indent, writer, selectionFormatFlag, attributeForamtFlag, 
	        		namespace, streamForamtFlag, index);
	  }else{
	  
		  writer.writeLine(indent + this.buildOpenTag(false, namespace) + this.getEncodedText(index) + 
	        		"</" + this.qualifyName(namespace) + ">");
	  }
  }  
  
}
