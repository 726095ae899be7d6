/*
 * Splits a Reader's characters into tokens using one character of lookahead, read first in the
 * constructor. Each run of word characters (ASCII letters, plus any code of 256 or more) becomes a
 * type -3 token with its text in tokenText. Every other character is a token typed by its own
 * code, and -1 marks end of input or a failed first read.
 */
package VelbeLix.macro;

import java.io.IOException;
import java.io.Reader;

public class MacroTokenizer
{

    public MacroTokenizer(Reader r)
    {
        lookahead = 32;
        charFlags = new byte[256];
        input = r;
        buffer = new char[20];
        addCharRange(97, 122);
        addCharRange(65, 90);
        try
        {
            lookahead = input.read();
        }
        catch(IOException e)
        {
            lookahead = -1;
        }
    }

    /**
     * Clamps the range to 0..255; addCharRange(48, 57) would make digits part of words.
     */
    public void addCharRange(int low, int hi)
    {
        if(low < 0)
            low = 0;
        if(hi >= charFlags.length)
            hi = charFlags.length - 1;
        while(low <= hi) 
            charFlags[low++] |= 4;
    }

    public int nextToken()
        throws IOException
    {
        if(pushedBack)
        {
            pushedBack = false;
            return tokenType;
        }
        Reader r = input;
        byte flags[] = charFlags;
        int c = lookahead;
        tokenText = null;
        if(c < 0)
        {
            tokenType = -1;
            return tokenType;
        }
        // The first non-word character ends a word and stays in lookahead; the buffer doubles when
        // full, from 20 to 40 at a 21st letter.
        byte t = c < 256 ? flags[c] : 4;
        if((t & 4) != 0)
        {
            int i = 0;
label0:
            do
            {
                if(i >= buffer.length)
                {
                    char newbuf[] = new char[buffer.length * 2];
                    System.arraycopy(buffer, 0, newbuf, 0, buffer.length);
                    buffer = newbuf;
                }
                buffer[i++] = (char)c;
                c = r.read();
                t = c < 0 ? -1 : c < 256 ? flags[c] : 4;
                switch(t)
                {
                case -1: 
                    break label0;

                case 4: // '\004'
                    break;

                default:
                    break label0;
                }
            } while(true);
            lookahead = c;
            tokenText = String.copyValueOf(buffer, 0, i);
            tokenType = -3;
        } else
        {
            tokenType = c;
            lookahead = r.read();
        }
        return tokenType;
    }

    /**
     * One level only: the next nextToken returns the same tokenType, and tokenText is left
     * unchanged.
     */
    public void pushBack()
    {
        pushedBack = true;
    }

    private Reader input;
    private char buffer[];
    private int lookahead;
    private boolean pushedBack;
    private byte charFlags[];
    private static final byte WORD_FLAG = 4;
    public int tokenType;
    public String tokenText;
    public static final int TOKEN_EOF = -1;
    public static final int TOKEN_WORD = -3;
}
