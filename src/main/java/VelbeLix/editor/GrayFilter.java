/*
 * Remaps pixel colors for a dimmed image: one exact color becomes Fonts.menuFace, and every other
 * color has each channel shifted relative to menuFace when that channel lies near a fixed
 * reference gray. The input pixel's alpha byte is kept, and the position is ignored.
 */
package VelbeLix.editor;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

import VelbeLix.operators.Fonts;

/**
 * 灰度过滤器.
 */
class GrayFilter extends RGBImageFilter
{
    /**
     * .创建灰度过滤器的新实例.
     */
    public GrayFilter()
    {
        // The mapping ignores x and y, so it may be applied once to an indexed palette instead of
        // to every pixel.
        canFilterIndexColorModel = true;
    }

    /**
     * 过滤rgb颜色.
     *
     * @参数   x 横坐标
     * @参数   y 纵坐标
     * @参数   color 颜色
     *
     * @return int 过滤结果
     */
    public int filterRGB(int x, int y, int color)
    {
        if(color == 0xffd4d0c8)
            return(Fonts.menuFace.getRGB());
        else
            return(remapColor(color));
    }

    /**
     * 重新映射颜色，按特定系数覆盖或增大/减小RGB值.
     *
     * @参数   rgb 颜色值
     *
     * @return int 重新映射颜色
     */
    public int remapColor(int rgb)
    {
        final int DELTA = 75;
        int red, green, blue; // color components
        Color c = new Color(rgb);

        red = c.getRed();
        green = c.getGreen();
        blue = c.getBlue();

        final int DKGRAY = 212;
        final int GRAY = 208;
        final int DGRAY = 200;

        c = new Color(Fonts.menuFace.getRGB());

        int darkRed, darkGreen, darkBlue;
        darkRed = darkGreen = darkBlue = 0;
        darkRed = c.getRed();
        darkGreen = c.getGreen();
        darkBlue = c.getBlue();

        // A channel changes only when it lies strictly within 75 of its reference; red 150 is in
        // (137, 287) and becomes max(0, menuFace red - 62), while red 100 is left unchanged.
        if((red > (DKGRAY - DELTA)) && (red < (DKGRAY + DELTA)))
        {
            red = Math.max(0, darkRed - (DKGRAY - red));

            // The lower bound is clamped above, the upper bound here.
            if(red > 255)
                red = 255;
        }

        if((green > (GRAY - DELTA)) && (green < (GRAY + DELTA)))
        {
            green = Math.max(0, darkGreen - (GRAY - green));

            if(green > 255)
                green = 255;
        }

        if((blue > (DGRAY - DELTA)) && (blue < (DGRAY + DELTA)))
        {
            blue = Math.max(0, darkBlue - (DGRAY - blue));

            if(blue > 255)
                blue = 255;
        }

        return((rgb & 0xff000000) | ((new Color(red, green, blue)).getRGB() & 0x00ffffff));
    }

}
