/*
 * Holds a set of integer glyph metrics (origin, ascent, descent, height, width, advance width,
 * left side bearing and pitch) as public fields.
 */
package VelbeLix.glyph;

public class CharInfo {
  public int originX;
  public int originY;
  public int ascent;
  public int descent;
  public int height;
  public int width;
  public int advanceWidth;
  public int leftSideBearing;
  public int pitch;

  /**
   * Copies every field into a new instance; since all fields are ints, the two share no state.
   */
  public CharInfo copy() {
    CharInfo s = new CharInfo();
    s.width = width;
    s.advanceWidth = advanceWidth;
    s.leftSideBearing = leftSideBearing;
    s.height = height;
    s.ascent = ascent;
    s.descent = descent;
    s.originX = originX;
    s.originY = originY;
    s.pitch = pitch;
    return s;
  }

  public String toString() {
    String s = "CharInfo[";
    s += "x=" + originX + ", y=" + originY + ", a=" + ascent + ", d=" + descent;
    s += ", h=" + height + ", w=" + width + ", aw=" + advanceWidth;
    s += ", lsb=" + leftSideBearing + ", p=" + pitch;
    return s;
  }
}
