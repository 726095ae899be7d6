/*
 * Pairs a MathBox with a status text and, on construction, gives the box an active style whose
 * alternative index is STYLE_RED_HIGHLIGHT, or STYLE_YELLOW_HIGHLIGHT when red is false.
 */
package VelbeLix.render;

import VelbeLix.layout2.MathBox;

public class Highlight
{
    public MathBox node;
    public String text;

    public Highlight(MathBox node, String text)
    {
        this(node, text, true);
    }

    public Highlight(MathBox node, String text, boolean red)
    {
        this.node = node;
        this.text = text;
        ElementStyle style = this.node.getStyleInfo();
        // Reuses the box's existing style, so its styleIndex is kept. A box without one gets the
        // default style.
        if (style == null)
        {
            style = new ElementStyle();
        }

        if (red)
        {
            style.setAltIndex(7);
        }
        else
        {
            style.setAltIndex(6);
        }

        style.setActive(true);
        this.node.setStyleInfo(style);
    }

    public void setNode(MathBox node)
    {
        this.node = node;
    }

    public void setText(String text)
    {
        this.text = text;
    }
}
