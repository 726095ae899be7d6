/*
 * Holds the highlight state of a rendered element and turns it into up to three colours, looked up
 * by style index in three parallel eight-entry tables. Setters that change an index or the level
 * recompute the colours at once. setActive and a change of the flashing flag, which RepaintThread
 * flips, take effect only at the next updateColors call.
 */
package VelbeLix.render;

import java.awt.Color;

public class ElementStyle
{
    public static final int STYLE_DEFAULT = 0;
    public static final int STYLE_RED = 1;
    public static final int STYLE_BLUE = 2;
    public static final int STYLE_GREEN = 3;
    public static final int STYLE_PLAIN = 4;
    public static final int STYLE_GRAY_HIGHLIGHT = 5;
    public static final int STYLE_YELLOW_HIGHLIGHT = 6;
    public static final int STYLE_RED_HIGHLIGHT = 7;
    /**
     * The three tables are indexed by the STYLE_ constants, so styleIndex and altIndex must lie in
     * 0..7 or updateColors throws ArrayIndexOutOfBoundsException.
     */
    private static Color[] BASE_COLORS = { Color.black, Color.red, Color.blue, Color.green.darker(), Color.black, Color.black, Color.black, Color.black };
    private static Color[] OVERLAY_COLORS = { null, null, null, null, null, null, Color.yellow, Color.red };
    private static Color[] HIGHLIGHT_COLORS = { Color.white, Color.white, Color.white, Color.white, Color.white, Color.gray, Color.yellow, Color.red };
    public int styleIndex = 0;
    public int altIndex = 0;
    public int level;
    public boolean active;
    private Color primaryColor;
    private Color secondaryColor;
    private Color tertiaryColor;
    protected boolean flashing;

    public ElementStyle()
    {
        styleIndex = 0;
        updateColors();
    }

    public ElementStyle(int styleIndex)
    {
        this.styleIndex = styleIndex;
        updateColors();
    }

    public Color getPrimaryColor()
    {
        return primaryColor;
    }

    public Color getSecondaryColor()
    {
        return secondaryColor;
    }

    public Color getTertiaryColor()
    {
        return tertiaryColor;
    }

    public void setStyleIndex(int styleIndex)
    {
        this.styleIndex = styleIndex;
        updateColors();
    }

    /**
     * Marking the style active is what lets updateColors alternate. An inactive style with a
     * non-zero altIndex always shows the altIndex colours.
     */
    public void setAltIndex(int altIndex)
    {
        this.altIndex = altIndex;
        active = true;
        updateColors();
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public void setLevel(int level)
    {
        this.level = level;
        updateColors();
    }

    // An active style alternates between two colour sets as the flashing flag toggles.
    protected void updateColors()
    {
        // Example: styleIndex 0 and altIndex 7 give black, null and white while not flashing, then
        // black, red and red while flashing. With altIndex 0, an active, non-flashing style has
        // all three colours null; otherwise it uses the styleIndex entries.
        if (altIndex != 0)
        {
            if (!flashing && active)
            {
                primaryColor = BASE_COLORS[styleIndex];
                secondaryColor = OVERLAY_COLORS[styleIndex];
                tertiaryColor = HIGHLIGHT_COLORS[styleIndex];
            }
            else
            {
                primaryColor = BASE_COLORS[altIndex];
                secondaryColor = OVERLAY_COLORS[altIndex];
                tertiaryColor = HIGHLIGHT_COLORS[altIndex];
            }
        }
        else if (!flashing && active)
        {
            primaryColor = null;
            secondaryColor = null;
            tertiaryColor = null;
        }
        else
        {
            primaryColor = BASE_COLORS[styleIndex];
            secondaryColor = OVERLAY_COLORS[styleIndex];
            tertiaryColor = HIGHLIGHT_COLORS[styleIndex];
        }
    }
}
