/*
 * Wraps one character from the input stream with a category code and its text, and Tokenizer's
 * loop decides what to do with each character by that category.
 */
package VelbeLix.macro;

class CharCode
	{
	int    category 				= 0;
	String value 					= null;
	
	static final int CAT_ESCAPE		= 0;
	static final int CAT_SPACE		= 1;
	static final int CAT_LETTER		= 2;
	static final int CAT_DIGIT		= 3;
	static final int CAT_OTHER		= 4;
	static final int CAT_PERCENT	= 5;
	static final int CAT_NEWLINE	= 6;
	static final int CAT_END		= 7;

 	CharCode(int c)
		{
		switch (c) {
		
			// A backslash starts a control sequence in Tokenizer.
			case '\\': 
				category = CAT_ESCAPE;
				break;
			// Both 0 and the Reader's end-of-stream value -1 end the input.
			case 0:
			case -1: 
				category = CAT_END;
				break;
			// '.' gets the digit category, so Tokenizer sends it to readWordOrDot, which reads
			// numbers such as ".5".
			case '.': 
				category = CAT_DIGIT;
				break;
			case ' ': case '\t':
				category = CAT_SPACE;
				break;
			case '\n': case '\r':
				category = CAT_NEWLINE;
				break;
			case '%': 
				category = CAT_PERCENT;
				break;
 			default:
 				if (((c >= 'A') && (c <= 'Z')) ||
 					((c >= 'a') && (c <= 'z'))) { category = CAT_LETTER; }
				else if ((c >= '0') && (c <= '9'))
					{
					category = CAT_DIGIT;
					}
				else {
					category = CAT_OTHER;
					}
				break;
			}
		/* convert tabulation in 2 spaces */
		if (c==9) { value = "  "; }
		else      { value = String.valueOf((char)c); }
		}
	
	public String toString()
		{
		return("catcode="+category+" name="+value);
		}
	}
