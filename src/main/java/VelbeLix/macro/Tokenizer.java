/*
 * Turns a character stream into a list of Token objects by reading the whole Reader in the
 * constructor, then hands the tokens out through a cursor. tokenize classifies each character via
 * CharCode and passes backslashes to readControlSequence, digits and dots to readWordOrDot, and
 * '%' to skipLine. Each helper returns the first character it did not consume, which the loop
 * dispatches next. next, nextNonSpace and back move the cursor, and printAll and dumpContext reset
 * it to zero.
 */
package VelbeLix.macro;

import VelbeLix.color.ErrorReporter;

import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

public class Tokenizer implements TokenTypes
	{
	/**
	 * Filled once by the constructor; next, back and dumpContext index into it with position.
	 */
	Vector 		tokens					= null;
	int    		position				= 0;
	
	/**
	 * Same values as CharCode's categories; tokenize compares CharCode.category against these, so
	 * both sets must match.
	 */
	static final int CAT_ESCAPE			= 0;
	static final int CAT_SPACE			= 1;
	static final int CAT_LETTER			= 2;
	static final int CAT_DIGIT			= 3;
	static final int CAT_OTHER			= 4;
	static final int CAT_PERCENT		= 5;
	static final int CAT_NEWLINE		= 6;
	static final int CAT_END			= 7;
	
	Reader reader						= null;

 	public Tokenizer(Reader reader)
		{
        this.tokens 					= new Vector();
        this.reader 					= reader;
        tokenize(tokens);
    	}
	
	public Token next()
		{
        if (position < tokens.size())
        	{
            return (Token)tokens.elementAt(position++);
        	}
		else return (null);
    	}
	
	/**
	* nextNonSpace : return the next token, skipping a single leading space token
	*/
	public Token nextNonSpace()
		{
		Token toke = next();
		int skip = 0;
		// At the end next returns null and hasMore is false, so the short circuit never reads
		// type; a space that is the last token is returned as is.
		if (hasMore() && (toke.type == TYPE_SPACE))
			{
			toke = next();
			}
		return(toke);
		}

	public boolean hasMore()
		{ return(position < tokens.size()); }

	public void back()
		{ position--; }

	/**
	* readChar : read a single char from the input stream
	*/
	private CharCode readChar()
    	{
    	// An IOException is treated like end of stream, -1, which ends tokenizing.
    	try { return (new CharCode(reader.read())); }
		catch (IOException ex) { return(new CharCode(-1)); }
    	}
	
	/**
	* tokenize : create a vector of tokens from the input stream
	* @param v (input) vector to which to append the tokens
	*/
	private void tokenize(Vector v)
		{
		boolean prevWasBlank = false;
		CharCode cc = readChar();
		while (cc.category != CAT_END)
			{
	    	if (cc.category == CAT_ESCAPE)
				{
				cc = readControlSequence(v);
				prevWasBlank = false;
				}
	    	else if (cc.category == CAT_DIGIT)
				{
				cc = readWordOrDot(cc, v);
				prevWasBlank = false;
				}
	    	else if (cc.category == CAT_PERCENT)
				{
				// prevWasBlank is kept, so in "a %x", a newline, then " b", the blanks before and
				// after the comment give only one space token.
				cc = skipLine();
				}
	    	else if ((cc.category==CAT_SPACE) || (cc.category==CAT_NEWLINE))
	    		{
	    		/* we output only one space or newline in a row */
	    		if (prevWasBlank==false)
	    			{
					// A newline is stored as ' ' so it is typed SPACE like a blank.
					if (cc.category==CAT_NEWLINE) { cc = new CharCode(' '); }
		    		v.addElement(new Token(cc));
		    		prevWasBlank = true;
	    			}
	    		cc = readChar();
	    		}
			else
				{
	    		v.addElement(new Token(cc));
	    		cc = readChar();
	    		prevWasBlank = false;
				}
			}
		}
	
	private CharCode skipLine()
		{
		CharCode cc = readChar();
		while (	(cc.category != CAT_END) && 
				(cc.category != CAT_NEWLINE)) {
			cc = readChar();
		}
		return(readChar());
	}
	
    private CharCode readControlSequence(Vector v)
    	{
		CharCode cc = readChar();
		if (cc.category == CAT_LETTER)
			{
			String contrSeq = "\\"+cc.value;
			cc = readChar();
			// Letters are taken greedily, so \alpha2 yields "\alpha" and returns '2' as the next
			// character.
			while (cc.category == CAT_LETTER)
				{
				contrSeq += cc.value;
				cc = readChar();
				}
			v.addElement(new Token(contrSeq, 1));
			}
		else
			{
			// A backslash followed by a space gives no token; any other non-letter, as in \, or
			// \{, makes a two-character sequence.
			if (cc.category != CAT_SPACE)
				{
				v.addElement(new Token("\\"+cc.value, 1));
				}
			cc = readChar();
			}
		return(cc);
    	}

	/**
	 * Entered on CAT_DIGIT, which CharCode also assigns to '.', so the first character may be a
	 * dot or a digit. Example: "3.14" gives one NUMBER token "3.14".
	 */
	private CharCode readWordOrDot(CharCode cc, Vector v)
		{
		String wordOrNumber = null;
		boolean isText = false;
		// Example: ".5" gives NUMBER ".5"; a dot with no digit after it becomes a one-character
		// Token, and the character that follows is returned.
		if (cc.value.equals(".") == true)
			{
			CharCode cDot = cc;
			cc = readChar();
			if (cc.category != CAT_DIGIT)
				{ v.addElement(new Token(cDot)); }
			else
				{
				wordOrNumber = "."+cc.value;
				cc = readChar();
				while (cc.category == CAT_DIGIT)
					{
					wordOrNumber += cc.value;
					cc = readChar();
					}
				v.addElement(new Token(wordOrNumber, 2));
				}
			}
		else
			{
			wordOrNumber = cc.value;
			cc = readChar();
			if (isText==true)
				{
				while ((cc.category == CAT_DIGIT) || 
							cc.value.equals("."))
					{
					wordOrNumber += cc.value;
					cc = readChar();
					}
				v.addElement(new Token(wordOrNumber, 2));
				return(cc);
				}
   
			while (cc.category == CAT_DIGIT)
				{
				wordOrNumber += cc.value;
				cc = readChar();
				}
			// Example: "12.5" collects "12", then "." and "5", giving NUMBER "12.5".
			if (cc.value.equals("."))
				{
				String subString = ".";
				CharCode cPoint = cc;
				cc = readChar();
				while (cc.category == CAT_DIGIT)
					{
					subString += cc.value;
					cc = readChar();
					}
				// subString always begins with ".", so this test is always true; "2." becomes the
				// NUMBER token "2.".
				if (subString.length() >= 1)
					{
					v.addElement(new Token(wordOrNumber+subString, 2));
					}
				else
					{
					v.addElement(new Token(cPoint));
					}
				}
			else
				{
				v.addElement(new Token(wordOrNumber, 2));
				}
			}
		return (cc);
    	}

	public void printAll()
		{
		while (hasMore())
			{
			Token t = nextNonSpace();
			System.out.println(t);
			}
		position = 0;
		}
	
	public void dumpContext(ErrorReporter msgs)
		{
		int nString = 0;
		// Shows up to 20 tokens on each side of the cursor; the second line is indented by the
		// length of the text before the cursor, so the rest starts under that point.
		int start = position-20;
		int end = position+20;
		if (start <= 0) { start = 0; }
		if (end >= tokens.size()) { end = tokens.size(); }
		msgs.write(">>  ");
		for (int i = start; i < position; i ++)
			{
			Token t = (Token)tokens.elementAt(i);
			String str = t.text;
			msgs.write(str);
			nString += str.length();
			}
		msgs.newLine();
		msgs.write(">>  ");
		for (int i = 0; i < nString; i ++)
			{
			msgs.write(" ");
			}
		for (int i = position; i < end; i ++)
			{
			Token t = (Token)tokens.elementAt(i);
			String str = t.text;
			msgs.write(str);
			}
		msgs.newLine();
		msgs.newLine();
		// The cursor is reset to zero, so later next calls start again from the first token.
		position = 0;
		}
	
	public void dump()
		{
		dumpContext(new ErrorReporter());
		}
	}
