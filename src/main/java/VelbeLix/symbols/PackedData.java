package VelbeLix.symbols;

import java.awt.Image;
import java.awt.Toolkit;

/**
 * Stores one byte buffer together with its packed int form. The setters recompute one form from
 * the other, so the two always stay in sync.
 */
public class PackedData {
    
    int length = 0;
    byte[] bytes = null;
    int[] words = null;

    public int getLength() { return this.length; }
    public int[] getWords() { return this.words; }
    public byte[] getBytes() { return this.bytes; }

    /** The picture that the bytes encode (the packed tables hold GIF files). */
    public Image getImage() { return Toolkit.getDefaultToolkit().createImage(this.bytes); }
    
    public void setBytes(byte[] bytes) {
        this.length = bytes.length;
        this.bytes = bytes;
        this.words = PackedData.bytesToWords(bytes);
    }

    /**
     * sizeInBytes cuts off the trailing padding. For example, 2 words with a size of 5 give back 5
     * bytes.
     */
    public void setWords(int[] words, int sizeInBytes) {
        this.length = sizeInBytes;
        this.words = words;
        this.bytes = PackedData.wordsToBytes(words, sizeInBytes);
    }
    
    
    /**
     * pack four bytes into a word, each byte offset by 128
     * @param byte0 high-order byte
     * @param byte1 high-middle-order byte
     * @param byte2 low-middle-order byte
     * @param byte3 low-order byte
     * @return word value
     */
    static int packWord(byte byte0, byte byte1, byte byte2, byte byte3) {
        // Each byte is shifted by 128 into the range 0..255, so there is no sign extension before
        // the OR. For example, the byte -128 packs to 0x00 and the byte 0 packs to 0x80.
        return (byte0 + 128) << 24 | (byte1 + 128) << 16 | (byte2 + 128) << 8 | (byte3 + 128);
    }

    /**
     * unpack a word into four bytes
     * @param word packed word value
     * @return byte array
     */
    static byte[] unpackWord(int word) {
        byte[] bytes = new byte[4];
        // The unsigned shift and the mask isolate one byte before the 128 is taken away again,
        // which undoes packWord exactly.
        bytes[0] = (byte)((((word >>> 24) & 0xFF)) - 128);
        bytes[1] = (byte)((((word >>> 16) & 0xFF)) - 128);
        bytes[2] = (byte)((((word >>> 8) & 0xFF)) - 128);
        bytes[3] = (byte)(((word & 0xFF)) - 128);
        return bytes;
    }
    
    /**
     * expand words to bytes
     * @param length number of valid bytes
     * @return array of bytes
     */
    static byte[] wordsToBytes(int[] words, int length) {
        // Words beyond length are ignored. If there are too few words, the rest of the array stays
        // zero.
        byte[] bytes = new byte[length];
        int k = 0;
        for(int i=0; i<words.length; i++) {
            byte[] subbytes = unpackWord(words[i]);
            if(k<length)
                bytes[k++] = subbytes[0];
            if(k<length)
                bytes[k++] = subbytes[1];
            if(k<length)
                bytes[k++] = subbytes[2];
            if(k<length)
                bytes[k++] = subbytes[3];
        }
        return bytes;
    }
    
    
    /**
     * compact bytes into words
     * @param bytes given array of bytes
     * @return array of words
     */
    static int[] bytesToWords(byte[] bytes) {
        // The length is rounded up so that a partial final word still gets a slot. For example, 5
        // bytes give 2 words.
        int length = bytes.length / 4;
        int remainder = bytes.length % 4;
        if(remainder > 0) {length++;}
        int[] result = new int[length];
        for(int i=0; i<(bytes.length/4); i++) {
            result[i] = packWord(bytes[4*i], bytes[4*i+1], bytes[4*i+2], bytes[4*i+3]);
        }
        switch(remainder) {
            // Missing trailing bytes are padded with 0, which packs to 0x80. wordsToBytes then
            // trims them away by using the stored length.
            case 1: result[(bytes.length/4)] = packWord(bytes[4*(bytes.length/4)], (byte) 0, (byte) 0, (byte) 0);
                break;
            case 2: result[(bytes.length/4)] = packWord(bytes[4*(bytes.length/4)], bytes[4*(bytes.length/4)+1], (byte) 0, (byte) 0);
                break;
            case 3: result[(bytes.length/4)] = packWord(bytes[4*(bytes.length/4)], bytes[4*(bytes.length/4)+1], bytes[4*(bytes.length/4)+2], (byte) 0);
                break;
        }
        return result;
    }
}
