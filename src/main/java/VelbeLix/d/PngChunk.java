package VelbeLix.d;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;

/**

   This class writes chunks to be used in the .png file format
*/
class PngChunk 
{

/*
   Holds the chunk type followed by the chunk data
*/

   ByteArrayOutputStream buffer = new ByteArrayOutputStream(4);


/*
   Constructs PngChunk object, initializes byte array buffer

   @param chunkType Byte array of type that this chunk represents
*/

   PngChunk(byte[] chunkType) 
   {
      // Exactly four bytes are taken; a shorter array throws.
      buffer.write(chunkType, 0, 4);
   }

/*
   Writes bytes of data to the buffer

   @param bufToWrite The array of data to write.
   @param offset Location in bufToWrite where start writing
   @param num Number of bytes to write
*/

   void write(byte[] bufToWrite, int offset, int num) 
   {
      buffer.write(bufToWrite, offset, num);
   }

/*
   Writes bytes of data that are given to it

   @param bufToWrite The array of data to write.
*/

   void write(byte[] bufToWrite) 
   {
      write(bufToWrite, 0, bufToWrite.length);
   }

/*
   Writes a byte of data to the buffer

   @param byteToWrite The byte of data to be written
*/

   void writeByte(byte byteToWrite) 
   {
      // Only the low eight bits of the value reach the buffer.
      buffer.write(byteToWrite);
   }

/*
   Writes an int to the buffer as four big-endian bytes

   @param intToWrite The integer of data to be written
*/

   void writeInt(int intToWrite) 
   {
      write(intToBytes(intToWrite));
   }

/*
   Writes the chunk length, the buffer contents and the CRC

   @param out The OutputStream used to send data through
   @exception IOException if writing fails
*/

   void writeTo(OutputStream out) throws IOException
   {
      byte[] data = buffer.toByteArray();
      int crc;

      /*
         Calculate crc
      */

      int chunkLen = data.length - 4;
      CRC32 crc32 = new CRC32();
      // The CRC covers the type and the data but not the length, as PNG requires.
      crc32.update(data, 0, data.length);

      // getValue returns the 32-bit CRC in a long; the cast keeps those bits for big-endian
      // output.
      crc = (int) crc32.getValue();

      /*
         Write to the output stream.
      */

      out.write(intToBytes(chunkLen));
      out.write(data);
      out.write(intToBytes(crc));
   }

/*
   Converts an integer to four bytes that represent it

   @param i Integer to be converted
   @return Four bytes in the form of an array which represent integer i
*/

   private byte[] intToBytes(int i) 
   {
      byte[] out = new byte[4];
      // This is big-endian byte order, as PNG requires: 300 becomes 0, 0, 1, 44.
      out[0] = (byte) (255 & (i >> 24));
      out[1] = (byte) (255 & (i >> 16));
      out[2] = (byte) (255 & (i >> 8));
      out[3] = (byte) (255 & (i));

      return out;
   }
}
