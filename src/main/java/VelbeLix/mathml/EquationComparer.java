package VelbeLix.mathml;

import VelbeLix.color.AppInfo;
import VelbeLix.editor2.HostContext;

import java.util.Random;

/**
 * Holds one pair of MathML strings and tests them in rising strictness: not empty, parsed,
 * evaluated, then compared as text, as content or by value. The two expression objects are reused
 * for every pair, so state from one call carries into the next.
 */
public class EquationComparer {

  private MathMLExpression firstExpression;

  private MathMLExpression secondExpression;

  private String firstMathML;

  private String secondMathML;

  private String errorMessage;

  private boolean verbose;

  // Points at which equality is checked
  private static final int sampleCount = 100; // num doubles to evaluate at

  // Constants that control tolerance
  private static final double tolerance = 1.0E-14;

  // Source of the sample values
  private static final Random random = new Random();

  private double[] sampleValues = new double[sampleCount];

  ///////////////////////////////////////////////////////////////
  /**
   * Creates a new instance. The instance creates the expression
   * objects once and reuses them for every test instead of
   * calling new for every test.
   * @param host the host context
   */
  public EquationComparer(HostContext host) {

    firstExpression = new MathMLExpression(host);
    firstExpression.setVerbose(false);
    secondExpression = new MathMLExpression(host);
    secondExpression.setVerbose(false);

    errorMessage = "";
    verbose = true;

    // Generate values on [0,1) to plug into equations
    for (int i = 0; i < sampleValues.length; i++) {
      // The samples are drawn once per instance, so every pair tested by one comparer is checked
      // at the same 100 points, all in [0,1).
      sampleValues[i] = random.nextDouble(); // init all to random nums on
    }
  }

  ///////////////////////////////////////////////////////////////
  /**
   * Sets the two MathML strings.
   * These remain the same untill this method is called
   * again with new strings.
   * @param firstMathML the MathML string of an equation
   * @param secondMathML the MathML string of an equation
   */
  public void setMathML(String firstMathML, String secondMathML) {

    this.firstMathML = firstMathML;
    this.secondMathML = secondMathML;
  }

  ///////////////////////////////////////////////////////////////
  /**
   * Checks three conditions on the two MathML strings:
   * 1. Test that the strings are not empty
   * 2. Parse the strings
   * 3. Validate that they evaluate
   * @return true iff the strings pass all three checks
   */
  public boolean isEquivalent() {

    // Each later check repeats the earlier ones itself, so the short circuit only stops work
    // early; validate alone would give the same result.
    return (checkNotEmpty() && parseBoth() && validate());

  }

  ///////////////////////////////////////////////////////////////
  /**
   * Checks whether the MathML strings have non-zero length.
   * @return true iff both MathML strings are non-empty.
   */
  public boolean checkNotEmpty() {

    // A null string passes this test, because only the empty string is rejected.
    if ("".equals(firstMathML) || "".equals(secondMathML)) {
      setError("Error comparing: empty MathML string");
      return false;

    } else {
      // A passing check clears any message left by an earlier failure, so getErrorMessage only
      // reports the latest check.
      errorMessage = "";
      return true;
    }
  }

  ///////////////////////////////////////////////////////////////
  /**
   * Checks whether the two MathML strings were parsed without errors.
   * @return true iff both MathML strings were parsed without errors.
   */
  public boolean parseBoth() {

    // test empty for safety first, redundant if used with isEquivalent()
    if (!checkNotEmpty()) {
      return false;
    }

    // do not continue if one expression fails to parse

    // check first equation
    firstExpression.trySetMathML(firstMathML);
    // The result of trySetMathML is ignored; failure is detected through the error message, which
    // setMathML clears on success.
    if (!firstExpression.getErrorMessage().equals("")) {
      setError("Expression 1 - " + firstExpression.getErrorMessage());
      return false;
    }
    // check second equation
    secondExpression.trySetMathML(secondMathML);
    if (!secondExpression.getErrorMessage().equals("")) {
      setError("Expression 2 - " + secondExpression.getErrorMessage());
      return false;
    }
    errorMessage = "";
    return true;
  }

  ///////////////////////////////////////////////////////////////
  /**
   * Checks whether the two MathML strings evaluated without errors
   * when variables were substituted.
   * @return true iff both MathML strings were evaluated without errors
   * when variables were substituted.
   */
  public boolean validate() {

    // test parse for safety
    if (!parseBoth()) {
      return false;
    }

    // do not continue if one expression fails to evaluate
    if (!firstExpression.evaluate()) {
      setError("Expression 1 - " + firstExpression.getErrorMessage());
      return false;
    }

    // check second equation
    if (!secondExpression.evaluate()) {
      setError("Expression 2 - " + secondExpression.getErrorMessage());
      return false;
    }

    errorMessage = "";
    return true;
  }

  ///////////////////////////////////////////////////////////////
  /**
   * Getter for the class most recent error message string.
   * @return the most recent error message
   */
  public String getErrorMessage() {
    return errorMessage;
  }

  ////////////////////////////////////////////////////////////////////////
  /**
   * Returns the product version.
   * @return the product version
   */
  public String getVersion() {
    return AppInfo.getVersion();
  }

  ////////////////////////////////////////////////////////////////////////
  /* Comparison Section */
  ///////////////////////////////////////////////////////////////////////
  /**
   * Compares the two MathML strings.
   * @return true iff two MathML string are identicaly, ignoring
   * leading and trailing whitespace.
   */
  public boolean equalsTextually() {

    // must first do test below, otherwise nullPointerException when trimming
    // Pass error from check through
    if (checkNotEmpty()) {
      // Only leading and trailing whitespace is ignored; a difference inside the markup, such as
      // extra spaces between tags, makes the strings unequal.
      return firstMathML.trim().equals(secondMathML.trim());
    } else {
      return false;
    }

  }

  ///////////////////////////////////////////////////////////////////////
  /**
   * Compares the two MathML strings after converting each
   * to content MathML.
   * @return true iff the two MathML string are syntactically
   * equivalent content MathML.
   */
  public boolean equalsAsContent() {

    if (parseBoth()) {
      // This is an exact text match of the written content trees, so a+b and b+a are different
      // here even though equalsNumerically accepts them.
      return firstExpression.getContent().trim().equals(
        secondExpression.getContent().trim());
    } else {
      return false;
    }

  }

  ///////////////////////////////////////////////////////////////////////
  /**
   * Compares the value of the two MathML strings by
   * assigning random values to the variable.
   * @return true iff all values are equivalent up
   * to the static tolerance.
   */
  public boolean equalsNumerically() {

    if (validate()) {

      // Compare values
      for (int i = 0; i < sampleValues.length; i++) {
        // The tolerance is relative to values above 1, so rounding in large values is allowed
        // for. A NaN difference fails no comparison, so it counts as equal.
        if (Math.abs(firstExpression.evaluateAt(sampleValues[i])
          - secondExpression.evaluateAt(sampleValues[i]))
          > tolerance * Math.max(1.0, Math.abs(firstExpression.evaluateAt(sampleValues[i])))) 

          return false; // equation failed
        
      }
      // Agreement at the samples in [0,1) says nothing about values outside that range.
      return true; // all comparisons true
    } else {

      return false; // Something don't evaluate
    }
  }

  ///////////////////////////////////////////////////////////////
  private void setError(String errorMessage) {
    this.errorMessage = errorMessage;
    if (verbose) {
      System.out.println(this.errorMessage);
    }
  }

  /**
   * Set to true to write out error message at time of error.
   * @param verbose the new verbosity level.
   */
  public void setVerbose(boolean verbose) {
    this.verbose = verbose;
  }

}
