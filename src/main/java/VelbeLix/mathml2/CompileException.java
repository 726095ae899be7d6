/*
 * Exception carrying a message and, when built with the two-argument constructor, the MathBox
 * where compilation failed; otherwise getErrorNode returns null.
 */
package VelbeLix.mathml2;

import VelbeLix.layout2.MathBox;

public class CompileException extends Exception
{
  MathBox errorNode=null;
  String errorMessage;

  public CompileException(String message)
  {
    super(message);
    errorMessage = message;
  }
  
  public CompileException(String message,MathBox n)
  {
    super(message);
    errorMessage = message;
    errorNode=n;
  }

  public MathBox getErrorNode()
  {
    return errorNode;
  }
  
  public String getErrorMessage() 
  {
    return this.errorMessage;
  }
}
