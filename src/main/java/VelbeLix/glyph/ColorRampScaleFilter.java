/*
 * Scales an image to a fixed size and recolors it, mapping each output pixel's averaged red, green
 * and blue separately onto a ramp between two colors. With top-down complete-scanline delivery,
 * scaleRows area-averages rows into per-column accumulators and renderRow emits each finished row;
 * otherwise inherited replicate scaling applies. Accumulators and saved row positions persist
 * across setPixels calls, so rows must arrive in order from y 0.
 */
package VelbeLix.glyph;

import java.awt.Color;
import java.awt.image.ColorModel;
import java.awt.image.ReplicateScaleFilter;

public class ColorRampScaleFilter extends ReplicateScaleFilter {
  private static final ColorModel rgbModel = ColorModel.getRGBdefault();

  private static final int HINT_MASK = (TOPDOWNLEFTRIGHT | COMPLETESCANLINES);

  /**
   * Averaged channel values at or below LOW_THRESHOLD snap to the start color, and those at or
   * above HIGH_THRESHOLD snap to the end color.
   */
  private static final int LOW_THRESHOLD = 5;

  private static final int HIGH_THRESHOLD = 235;

  private static final float SCALE_FACTOR = 0.95f;

  int charIndex;

  int startR;

  int startG;

  int startB;

  int rowIndex;

  int endR;

  int endG;

  int endB;

  private float alphaStep;

  private float redStep;

  private float greenStep;

  private float blueStep;

  private boolean useSuperPixels;

  private float[] accR;

  private float[] accG;

  private float[] accB;

  private float[] accA;

  private int savedDestY;

  private int savedSrcY;

  public ColorRampScaleFilter(final int width, final int height, final Color from,
      final Color to) {
    super(width, height);
    int rgb = from.getRGB();
    startR = (rgb >> 16) & 0x000000FF;
    startG = (rgb >> 8) & 0x000000FF;
    startB = (rgb) & 0x000000FF;
    rgb = to.getRGB();
    endR = (rgb >> 16) & 0x000000FF;
    endG = (rgb >> 8) & 0x000000FF;
    endB = (rgb) & 0x000000FF;
    // Each step spreads 95 percent of the channel difference over the 230 values between the
    // thresholds, so the ramp stops short of the end color until the high threshold snaps to it.
    redStep = SCALE_FACTOR * (endR - startR) / (HIGH_THRESHOLD - LOW_THRESHOLD);
    greenStep = SCALE_FACTOR * (endG - startG) / (HIGH_THRESHOLD - LOW_THRESHOLD);
    blueStep = SCALE_FACTOR * (endB - startB) / (HIGH_THRESHOLD - LOW_THRESHOLD);
  }

  @Override
  public void setHints(final int hints) {
    // Area averaging runs only when both hints in HINT_MASK are set; otherwise pixels go to the
    // inherited replicate scaling.
    useSuperPixels = ((hints & HINT_MASK) != HINT_MASK);
    super.setHints(hints);
  }

  private void allocateBuffers() {
    accR = new float[destWidth];
    accG = new float[destWidth];
    accB = new float[destWidth];
    accA = new float[destWidth];
  }

  /**
   * Each accumulated sum carries a total weight of srcWidth times srcHeight, so dividing by it
   * gives the average channel value; the inherited output buffer is reused when it is already an
   * int array.
   */
  private int[] renderRow() {
    final float iarea = (float) srcWidth * srcHeight;
    if (outpixbuf == null || !(outpixbuf instanceof int[])) {
      outpixbuf = new int[destWidth];
    }
    final int[] outpix = (int[]) outpixbuf;
    for (int i = 0; i < destWidth; ++i) {
      final int r = Math.round(accR[i] / iarea);
      final int g = Math.round(accG[i] / iarea);
      final int b = Math.round(accB[i] / iarea);

      int red;
      if (r <= LOW_THRESHOLD) {
        red = startR;
      }
      else if (r >= HIGH_THRESHOLD) {
        red = endR;
      }
      else {
        // For example, a ramp from 0 to 255 gives a redStep of about 1.053, so r 120 maps to
        // (int)(115 * 1.053), which is 121.
        red = startR + (int) ((r - LOW_THRESHOLD) * redStep);
      }

      int green;
      if (g <= LOW_THRESHOLD) {
        green = startG;
      }
      else if (g >= HIGH_THRESHOLD) {
        green = endG;
      }
      else {
        green = startG + (int) ((g - LOW_THRESHOLD) * greenStep);
      }

      int blue;
      if (b <= LOW_THRESHOLD) {
        blue = startB;
      }
      else if (b >= HIGH_THRESHOLD) {
        blue = endB;
      }
      else {
        blue = startB + (int) ((b - LOW_THRESHOLD) * blueStep);
      }

      // Pixels landing exactly on the end color become fully transparent, and all others are
      // opaque.
      final int alpha = ((red == endR) && (green == endG) && (blue == endB)) ? 0
          : 255;
      outpix[i] = (alpha << 24) | (red << 16) | (green << 8) | blue;
    }
    return outpix;
  }

  private void scaleRows(final int x, final int y, final int w, final int h,
      final ColorModel cm, final Object pix, int off, final int scansize) {
    if (accR == null) {
      allocateBuffers();
    }
    int sy = y;
    // Vertically, each source row spans destHeight units and each destination row spans srcHeight
    // units; destYRem holds what remains of the source row, and srcY what remains of the
    // destination row.
    int destYRem = destHeight;
    int destY;
    int srcY;
    if (sy == 0) {
      destY = 0;
      srcY = 0;
    }
    else {
      // Continue where the previous call left off.
      destY = savedDestY;
      srcY = savedSrcY;
    }
    while (sy < y + h) {
      if (srcY == 0) {
        // Starting a fresh destination row, reset all the accumulators.
        for (int acc0 = 0; acc0 < destWidth; ++acc0) {
          accR[acc0] = accG[acc0] = accB[acc0] = accA[acc0] = 0;
        }
        srcY = srcHeight;
      }
      int acc = destYRem < srcY ? destYRem : srcY;
      int sx = 0;
      int destX = 0;
      int srcX = 0;
      // Horizontally, each source pixel spans destWidth units and each destination pixel spans
      // srcWidth units; when scaling 3 pixels to 2, pixel 1 gives 1 unit to each column.
      int destXRem = srcWidth;
      float blues;
      float alpha;
      float greens;
      float reds;

      blues = greens = reds = alpha = 0.0f;
      while (sx < w) {
        // The current source pixel is used up, load the next one.
        if (srcX == 0) {
          srcX = destWidth;
          int index;
          if (pix instanceof byte[]) {
            // Byte indexes are masked so they read as unsigned values from 0 to 255.
            index = ((byte[]) pix)[off + sx] & 0xff;
          }
          else {
            index = ((int[]) pix)[off + sx];
          }
          final int rgb = cm.getRGB(index);
          alpha = (rgb >>> 24);
          reds = (rgb >> 16) & 0x000000FF;
          greens = (rgb >> 8) & 0x000000FF;
          blues = (rgb) & 0x000000FF;
        }
        final int span = srcX < destXRem ? srcX : destXRem;
        final float partial = (float) span * acc;
        accA[destX] += (partial * alpha);
        accR[destX] += (partial * reds);
        accG[destX] += (partial * greens);
        accB[destX] += (partial * blues);
        if ((srcX -= span) == 0) {
          ++sx;
        }
        if ((destXRem -= span) == 0) {
          ++destX;
          destXRem = srcWidth;
        }
      }
      if ((srcY -= acc) == 0) {
        // A full destination row has been accumulated, send it to the consumer.
        final int[] rec = renderRow();
        // When acc equals srcHeight (upscaling), one rendered row is repeated while the source row
        // still covers a whole destination row; with srcHeight 2 and destHeight 4, each source row
        // yields two rows.
        do {
          consumer.setPixels(0, destY, destWidth, 1, rgbModel, rec, 0, destWidth);
          ++destY;
        } while ((destYRem -= acc) >= acc && acc == srcHeight);
      }
      else {
        destYRem -= acc;
      }
      // Each call therefore ends on a source row boundary, which lets destYRem restart at
      // destHeight on the next call.
      if (destYRem == 0) {
        // The source row is fully consumed, move on to the next scanline.
        destYRem = destHeight;
        ++sy;
        off += scansize;
      }
    }
    // Save the loop state for the next call.
    savedSrcY = srcY;
    savedDestY = destY;
  }

  @Override
  public void setPixels(final int x, final int y, final int w, final int h,
      final ColorModel model, final byte[] pixel, final int off, final int scan) {
    if (useSuperPixels) {
      super.setPixels(x, y, w, h, model, pixel, off, scan);
    }
    else {
      scaleRows(x, y, w, h, model, pixel, off, scan);
    }
  }

  @Override
  public void setPixels(final int x, final int y, final int w, final int h,
      final ColorModel model, final int[] pixel, final int off, final int scan) {
    if (useSuperPixels) {
      super.setPixels(x, y, w, h, model, pixel, off, scan);
    }
    else {
      scaleRows(x, y, w, h, model, pixel, off, scan);
    }
  }
}
