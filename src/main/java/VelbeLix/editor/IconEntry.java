/*
 * Holds a named image with its position and size; width is computed as h minus y, e.g. 40 and 10
 * give 30.
 */
package VelbeLix.editor;

import java.awt.Image;

public class IconEntry {

    public int x0Pos = 0;
    public int y0Pos = 0;
    public int width = 0;
    public int height = 0;
    public Image image = null;
    public String name = null;

    public IconEntry(String n, int x, int y, int h, Image anImage){
        name = n;
        x0Pos = x;
        y0Pos = y;
        height = h;
        width = h - y;
        image = anImage;
    }

}
