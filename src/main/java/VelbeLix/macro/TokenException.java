package VelbeLix.macro;

import VelbeLix.color.ErrorReporter;

/**
* TokenException contains the string of the exception, and the contextual
* tokens for error reporting
*/

public class TokenException extends Exception
	{
	Tokenizer tokenizer = null;
	
 	/**
 	 * tokeni may be null, in which case report prints only the message.
 	 */
 	public TokenException(String msg, Tokenizer tokeni)
 		{
 		super(msg);
		this.tokenizer = tokeni;
 		}
	
	public void report(ErrorReporter msgs)
		{
		msgs.writeLine(getMessage());
		if (tokenizer != null)
			{
			// This also rewinds the tokenizer to its first token.
			tokenizer.dumpContext(msgs);
			}
		}
	}
