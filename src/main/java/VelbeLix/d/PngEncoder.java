package VelbeLix.d;

import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.zip.Deflater;

/**

   This class is used to save PNG images.
*/
public class PngEncoder 
{

   public final static byte FILTER_SUB		= (byte) 1;

   public final static byte FILTER_UP		= (byte) 2;

   public final static byte FILTER_AVERAGE	= (byte) 4;

   public final static byte FILTER_PAETH	= (byte) 8;

   public final static byte FILTER_ADAPTIVE	= (byte) 16;

   public final static byte INTERLACE_NONE  = (byte) 1;

   public final static byte INTERLACE_ADAM7 = (byte) 2;

   public final static byte COLOR_PALETTE   = (byte) 4;

   public final static byte COMPRESSION_DEFLATE = (byte) 0;

   public final static byte FILTER_NONE	= (byte) 0;

   public final static byte METHOD_ZERO	= (byte) 0;

   public final static byte COLOR_GRAY  = (byte) 1;



/*
   The following byte arrays contain the four-byte type codes of the
   PNG chunks written by this class.
*/

   private static final int MAX_CHUNK_LENGTH = Integer.MAX_VALUE;

   /**
    * Each type array must hold exactly four bytes. PngChunk copies only the first four into its
    * buffer, counts them in the CRC and leaves them out of the length.
    */
   private static final byte[] IHDR_TYPE = { 73, 72, 68, 82 };
   private static final byte[] IDAT_TYPE = { 73, 68, 65, 84 };
   private static final byte[] IEND_TYPE = { 73, 69, 78, 68 };
   private static final byte[] TRNS_TYPE = { 116, 82, 78, 83 };
   private static final byte[] PHYS_TYPE = { 112, 72, 89, 115 };


/*
   The following fields contain the image data and image dimensions,
   respectively. The data array consists of one RGB int per pixel.
*/

   private int[] pixels;

   /**
    * The pixels array must hold at least width * height entries in row-major order, because
    * writeImageData reads it row by row.
    */
   private int height,
      width;

/*
   The following fields are set by methods setTransparentColor
   and setDpi, respectively. They are used by writeTo when
   writing the optional chunks.
*/

   private boolean hasTransparency = false;
   /**
    * The six bytes are three 16-bit big-endian samples for red, green and blue. At bit depth 8 the
    * high byte of each is zero.
    */
   private byte[] transparentColor;

   private boolean hasPhysicalDimensions = false;
   private int pixelsPerMeterX,
      pixelsPerMeterY;

/*
   Initializes the pixel data, width and height fields from the
   given values and sets the dpi.

   @param pixelVals int array of all pixels in the image
   @param widthInt the width of the image in pixels
   @param heightInt the height of the image in pixels
   @param res The desired dpi of the saved file
*/

   public PngEncoder(int[] pixelVals, int widthInt, int heightInt, int res) 
   {
      // The array is kept by reference, so later changes by the caller show up in the written
      // image. Only the low 24 bits of each int are written.
      pixels = pixelVals;
      width = widthInt;
      height = heightInt;
      setDpi(res);
   }

/*

   Creates a PngEncoder object by grabbing the pixels of the image

   @param img Image object to be stored in the PNG format
*/

   public PngEncoder(Image img) 
   {

      // Both sizes must already be known. With no observer, AWT returns -1 for a dimension that is
      // not yet available.
      height = img.getHeight(null);
      width = img.getWidth(null);
      pixels = new int[height * width];
      PixelGrabber grabber = new PixelGrabber(
         img, 0, 0, width, height, pixels, 0, width);
      try 
      {
         // This blocks until the pixels are delivered in the default ARGB model.
         grabber.grabPixels();

      } 
      catch (InterruptedException ex) 
      {
         System.out.println("InterruptedException " + ex);
         System.out.println("Cannot continue");
         // The object is still built on interruption; pixels not yet delivered stay zero and
         // encode as black.
         return;
      }

   }

/*

   Creates a PngEncoder object from the image and calls
   setTransparentColor

   @param img a transparent image to be stored in PNG format
   @param r byte value for the red component of the transparent color
   @param g byte value for the green component of the transparent color
   @param b byte value for the blue component of the transparent color

*/

   public PngEncoder(Image img, byte r, byte g, byte b) {
      // The pixels are grabbed before the transparent color is set, so the tRNS data always sits
      // alongside a complete header state.
      this(img);
      setTransparentColor(r, g, b);
   }

/**

   Creates a PngEncoder object from the image and calls setDpi

   @param img The Image to be stored to file
   @param res The desired dpi of the saved file
*/

   public PngEncoder(Image img, int res) {
      this(img);
      setDpi(res);
   }

/*

   Creates a PngEncoder object from the image and calls setTransparentColor
   and setDpi using the specified parameters as values

   @param img The Image object to be stored in PNG format
   @param r The red component of the transparent color
   @param g The green component of the transparent color
   @param b The blue component of the transparent color
   @param res The desired dpi of the stored image
*/

   public PngEncoder(Image img, byte r, byte g, byte b, int res) 
   {
      this(img, r, g, b);
      setDpi(res);
   }

/**
   Saves the image array to the file with the specified fileName

   @param fileName The filename of the file to be saved
*/

   public void save(String fileName) 
   {
      OutputStream out = null;
      try 
      {
         out = new FileOutputStream(fileName);
      } 
      catch (IOException ex) 
      {
         System.out.println("Couldn't open PNG file for output: skipping");
         System.out.println(ex);
         return;
      }
      // writeTo closes the stream after a successful write.
      try 
      {
         writeTo(out);
      } 
      catch (UncheckedIOException ex) 
      {
         new File(fileName).delete();
      }
   }

/*
   Saves the image array to the specified file

   @param file The file where the image is to be stored
*/

   public void save(File file) 
   {
      OutputStream out = null;
      try 
      {
         out = new FileOutputStream(file);
      } 
      catch (IOException ex) 
      {
         System.out.println("Couldn't open PNG file for output: skipping");
         System.out.println(ex);
         return;
      }
      try 
      {
         writeTo(out);
      } 
      catch (UncheckedIOException ex) 
      {
         file.delete();
      }
   }

/*

   Writes the PNG image to the specified output stream.

   @param out OutputStream to which the PNG image is written

*/
   public void writeTo(OutputStream out) 
   {

      try 
      {
         // This order is fixed by PNG: the signature, then IHDR first, tRNS and pHYs before IDAT,
         // and IEND last.
         writeSignature(out);
         writeHeader(out);
         if (hasTransparency)
            writeTransparency(out);
         if (hasPhysicalDimensions)
            writePhysicalDimensions(out);
         writeImageData(out);
         writeEnd(out);
      } 
      catch (IOException ex) 
      {
         System.out.println("Problems writing the PNG file");
         System.out.println(ex);
         try 
         {
            out.close();
         } 
         catch (IOException closeEx) 
         {
         }
         throw new UncheckedIOException(ex);
      }
      try 
      {
         out.close();
      } 
      catch (IOException ex) 
      {
         System.out.println("Problems closing the PNG file!");
         System.out.println(ex);
      }
   }

/*
   Sets the color that is transparent in the image

   @param r The red component of the transparent color
   @param g The green component of the transparent color
   @param b The blue component of the transparent color
*/

   public void setTransparentColor(byte r, byte g, byte b) 
   {
      hasTransparency = true;
      // Setting this again replaces the earlier color; only one transparent color is written.
      transparentColor = new byte[6];
      transparentColor[0] = (byte) 0;
      transparentColor[1] = r;
      transparentColor[2] = (byte) 0;
      transparentColor[3] = g;
      transparentColor[4] = (byte) 0;
      transparentColor[5] = b;
   }

/*
   Sets the desired dots-per-inch for this image when saved

   @param res The desired dpi for the image
*/

   public void setDpi(int res) 
   {
      hasPhysicalDimensions = true;
      double mpi = 0.0254d; // meters per inch
      // The value is truncated, not rounded: 72 dpi gives 2834 and 300 dpi gives 11811 pixels per
      // meter.
      pixelsPerMeterX = (int) ((double) res / mpi);
      pixelsPerMeterY = pixelsPerMeterX;
   }

/*
   Writes the PNG file signature to the stream

   @param out Outputstream that contains the PNG file
   @exception IOException if writing fails
*/

   private void writeSignature(OutputStream out) throws IOException 
   {
      // This is the fixed PNG signature; decoders reject a file that does not start with it.
      byte[] sig = {(byte) 137, (byte) 80, (byte) 78, (byte) 71, 
         (byte) 13, (byte) 10, (byte) 26, (byte) 10};
      out.write(sig);
   }

/*

   Writes the IHDR element to the output stream

   @param out OutputStream used to write info
   @exception IOException if writing fails
*/

   private void writeHeader(OutputStream out) throws IOException 
   {
      PngChunk chunk = new PngChunk(IHDR_TYPE);
      chunk.writeInt(width);
      chunk.writeInt(height);
      // Bit depth 8 with color type 2 means three bytes per pixel, matching the layout built in
      // writeImageData. Changing either needs that layout changed too.
      chunk.writeByte((byte) 8); // bit depth
      chunk.writeByte((byte) 2); // color type: truecolor RGB
      chunk.writeByte(COMPRESSION_DEFLATE);
      chunk.writeByte(FILTER_NONE);
      chunk.writeByte((byte) 0); // no interlacing
      chunk.writeTo(out);
   }

/*
   Writes the transparent color information to the output stream

   @param out OutputStream used to write
   @exception IOException if writing fails
*/

   private void writeTransparency(OutputStream out) throws IOException 
   {
      PngChunk chunk = new PngChunk(TRNS_TYPE);
      chunk.write(transparentColor);
      chunk.writeTo(out);
   }

/*
   Writes the physical proportions of the image to the output stream

   @param out OutputStream used in the writing
   @exception IOException if writing fails
*/

   private void writePhysicalDimensions(OutputStream out) throws IOException 
   {
      PngChunk chunk = new PngChunk(PHYS_TYPE);
      chunk.writeInt(pixelsPerMeterX);
      chunk.writeInt(pixelsPerMeterY);
      // Unit 1 makes both values pixels per meter, the reason setDpi converts from inches.
      chunk.writeByte((byte) 1); // unit = meters
      chunk.writeTo(out);
   }

/*
   Writes the end information to the output stream

   @param out OutputStream used in the writing
   @exception IOException if writing fails
*/

   private void writeEnd(OutputStream out) throws IOException 
   {
      PngChunk chunk = new PngChunk(IEND_TYPE);
      chunk.writeTo(out);
   }

/*
   Compresses image data and writes to output stream

   @param out The OutputStream used to send the image data
   @exception IOException if writing fails
*/

   private void writeImageData(OutputStream out) throws IOException 
   {
      int i, j;
      // Three bytes per pixel plus one filter byte per row; a 2x2 image needs 4 * 3 + 2 = 14
      // bytes.
      byte rawData[] = new byte[pixels.length * 3 + height];
      int k = 0, l = 0;
      // each row: one filter byte followed by R, G, B per pixel
      for (i=0; i<height; i++) 
      {
         // Filter 0 means the row bytes are stored unchanged.
         rawData[k] = FILTER_NONE;
         for (j=0; j<width; j++) 
         {
            // Alpha in bits 24-31 is dropped.
            rawData[3 * j + 1 + k] = (byte) ((pixels[l] >> 16) & 255);
            rawData[3 * j + 2 + k] = (byte) ((pixels[l] >> 8) & 255);
            rawData[3 * j + 3 + k] = (byte) ((pixels[l]) & 255);
            l++;
         }
         // The row stride is 3 * width + 1; a width of 10 gives 31.
         k += width * 3 + 1;
      }

      Deflater compresser = new Deflater(Deflater.BEST_COMPRESSION);

      // Because MAX_CHUNK_LENGTH is Integer.MAX_VALUE, numChunks is 0 and the whole image goes
      // into one IDAT chunk.
      int numChunks = (rawData.length / MAX_CHUNK_LENGTH);
      for (i=0; i <= numChunks; i++) 
      {
         PngChunk chunk = new PngChunk(IDAT_TYPE);
         int len = Math.min(MAX_CHUNK_LENGTH, rawData.length - (i * MAX_CHUNK_LENGTH));
		   compresser.reset();
         compresser.setInput(rawData, i*MAX_CHUNK_LENGTH, len);
         // compressed output can be larger than the input
         byte[] data = new byte[len + len / 1000 + 64];
         // Without finish(), deflate stops returning output once the input is used up, finished()
         // stays false and the loop never ends.
         compresser.finish();
         while (!compresser.finished())
         {
            // The data array is only scratch space; the loop drains it repeatedly, so its size
            // does not limit the output. Deflater writes the zlib wrapper that IDAT data requires.
            int bytesWritten = compresser.deflate(data);
		      chunk.write(data, 0, bytesWritten);
         }
         chunk.writeTo(out);
      }
   }

}
