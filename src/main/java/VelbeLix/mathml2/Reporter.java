package VelbeLix.mathml2;

import VelbeLix.color.ErrorReporter;

import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

/**
 * Splits the whole input into tokens in the constructor. Callers then walk the list with
 * nextRawToken, nextToken and unread, and report prints the text around tokenIndex.
 */
public class Reporter
{
  Vector tokens = null;
  int tokenIndex = 0;
  private StringReader source;
  private int current=' ';

  /**
   * Class bits for character codes 0..255. readToken treats codes of 256 and above as letters
   * without looking here.
   */
  private byte[] charFlags=new byte[256];
  private static final byte
    LETTER_FLAG=4,
    SPACE_FLAG=8;

  public int tokenKind;
  public String tokenText;

  public static final int
    END_TOKEN=-1,
    SPACE_TOKEN=-2,

    WORD_TOKEN=-3;

  public Reporter(StringReader r)
  {
    source=r;

    tokens = new Vector();

    setCharFlags(97,122, LETTER_FLAG);
    setCharFlags(65,90, LETTER_FLAG);
    // '-' counts as a letter, so "a-b" becomes one word token.
    charFlags['-'] |= LETTER_FLAG;
    // Codes 0..20 and the blank are whitespace.
    setCharFlags(0,20,SPACE_FLAG);
    setCharFlags(' ',' ',SPACE_FLAG);

    tokenizeAll();
  }

  private void setCharFlags(int c1,int c2,int bits)
  {
    if(c1<0) c1=0;
    if(c2>charFlags.length) c2=charFlags.length;
    for(int i=c1; i <= c2; charFlags[i++] |= bits)
      ;
  }

  /**
   * The END token is appended before the loop test, so after a normal read the list ends with it.
   * If read throws, the loop stops without adding a token.
   */
  private void tokenizeAll()
  {
    Token token;

    try
    {
      current = source.read();
    }
    catch (IOException e)
    {
      // -1 here makes the first readToken return END at once.
      current = END_TOKEN;
    }
    do
    {
      try
      {
        token=readToken();
        tokens.addElement(token);
      }
      catch (IOException e)
      {
        token=new Token(END_TOKEN,null);
      }
    } while(token.tokenType!=END_TOKEN);
  }


  public Token nextRawToken()
  {
    if(tokenIndex < tokens.size())
      return (Token)tokens.elementAt(tokenIndex++);
    else
      return null;
  }

  public Token nextToken()
  {
    Token t = nextRawToken();
    // Skips one space token only; that is enough because readToken collapses each whitespace run
    // into a single token. When the list is exhausted t is null, and the size test fails before t
    // is read.
    if ((tokenIndex < tokens.size())&&(t.tokenType == SPACE_TOKEN))
      t = nextRawToken();
    return t;
  }

  /**
   * No lower bound; call only after a nextRawToken or nextToken that returned a token.
   */
  public void unread()
  {
    tokenIndex--;
  }

  /**
   * Token type is END_TOKEN, SPACE_TOKEN, WORD_TOKEN, or else the character code itself. Codes are
   * never negative, so they cannot clash with the three kinds. On return, current holds the first
   * unread character.
   */
  private Token readToken() throws IOException
  {
    StringReader source=this.source;
    byte[] charFlags=this.charFlags;
    int c=current;
    char text[]=new char[10];
    int charcount;
    byte flag;

    if(c<0)
      return new Token(Reporter.END_TOKEN,null);
    if(c>=256)
      flag=LETTER_FLAG;
    else
      flag=charFlags[c];
    if((flag&LETTER_FLAG)!=0)
    {
      // A word
      charcount=0;
      do {
        // The buffer starts at 10 chars and doubles as needed: 10, 20, 40.
        if(charcount>=text.length)
        {
          char oldtext[]=text;

          text=new char[oldtext.length*2];
          System.arraycopy(oldtext,0,text,0,oldtext.length);
        }

        text[charcount++]=(char)c;
        c=source.read();

        if(c>=0)
        {
          if(c>=256)
            flag=LETTER_FLAG;
          else
            flag=charFlags[c];
        }
        else
          flag=-1;
      } while(flag==LETTER_FLAG);
      current=c;
      return new Token(Reporter.WORD_TOKEN,String.copyValueOf(text,0,charcount));
    }
    else if((flag&SPACE_FLAG)!=0)
    {
      // A space or invisible char
      charcount=0;
      do
      {
        c=source.read();

        if(c>=0)
        {
          if(c>=256)
            flag=LETTER_FLAG;
          else
            flag=charFlags[c];
        }
        else
          flag=-1;
      } while (flag==SPACE_FLAG);
      current=c;
      // A whole whitespace run is reported as one " ".
      return new Token(Reporter.SPACE_TOKEN," ");
    }

    //A single symbol
    else
    {
      current=source.read();
      return new Token(c,""+(char)c);
    }
  }

  public void printTokens()
  {
    while (tokenIndex < tokens.size())
    {
      System.out.println(nextRawToken());
    } 
    // Rewinds so parsing can start from the first token after printing.
    tokenIndex = 0;
  } 

  public void report(ErrorReporter console)
  {
    int errorIndex, length = 0;
    Token t;

    //clamp to the last token, which is where the error was found
    tokenIndex = (tokenIndex < tokens.size()) ? tokenIndex : tokens.size() - 1;
    errorIndex = tokenIndex;

    //determine how far back and forward to show
    int backTrack = (errorIndex - 30 <= 0) ? 0 : errorIndex - 30;
    // Capping at size-1 and stopping before it keeps the last token, the END token with null text,
    // from being written.
    int forwardTrack = (errorIndex + 20 >= tokens.size() - 1) ?
        tokens.size() - 1 : errorIndex + 20;

    //print first line
    console.write(">>  ");
        //print tokens before error
    for (int i = backTrack ; i < errorIndex; i++)  
    {
      t = (Token)tokens.elementAt(i);
      console.write(t.sval);
      length = t.sval.length() + length;
    } 
    console.newLine();

    //print second line, indented up to the token that caused error
    console.write(">>  ");
    // Pads the second line by the character count of the first, so the error token starts where
    // the first line ends.
    for (int i = 0; i < length; i++)  
    {
      console.write(" ");
    } 
        //print tokens from the one that caused error onward
    for (int i = errorIndex; i < forwardTrack; i++)  
    {
      t = (Token)tokens.elementAt(i);
      console.write(t.sval);
    }
    console.newLine();
    // Rewinds for a fresh pass.
    tokenIndex = 0;
  } 
}
