package VelbeLix.mathml;

import VelbeLix.color.ErrorReporter;
import VelbeLix.editor2.HostContext;
import VelbeLix.editor2.MathDocument;
import VelbeLix.glyph.FontCache;
import VelbeLix.layout2.ContentBox;
import VelbeLix.layout2.MathBox;
import VelbeLix.layout2.MathNormalizer;
import VelbeLix.operators.EntityTable;
import VelbeLix.operators.XmlException;
import VelbeLix.mathml2.CompileException;
import VelbeLix.mathml2.Emitter;
import VelbeLix.mathml2.MathMLParser;
import VelbeLix.mathml2.MathmlNameTable;
import VelbeLix.mathml2.ParseError;

import java.util.Hashtable;

/**
 * Wraps one MathML formula: parses presentation MathML, converts it to content MathML and
 * evaluates the content tree with at most one unknown variable plus any named variables set by the
 * caller.
 */
public class MathMLExpression {

  private String errorMessage;

  private String mathML = "";

  private MathDocument document;

  private MathMLParser parser;

  private Hashtable variables; // Holds additional variable name/value pairs

  private boolean verbose; // Controls whether to write error message at time of error

  private HostContext context;

  private Emitter converter; // Converts presentation MathML to content MathML

  ///////////////////////////////////////////////////////////////
  /**
   * Creates a new instance.
   * @param context the host context
   */
  public MathMLExpression(HostContext context) {

    errorMessage = "";

    variables = new Hashtable(10);
    this.context = context;
    document = new MathDocument(this.context);

    parser = new MathMLParser();
    parser.bind(this.context);
    // This sets a static flag on FontCache, so creating any instance changes it for the whole
    // program.
    FontCache.setScaleSymbols(true);

    converter = new Emitter();

    verbose = false;
  }

  ///////////////////////////////////////////////////////////////
  /**
   * Try to set the MathML. Returns success of operation.
   * If set operation fails set it back to the old expression,
   * else set it to the new expression.
   * @param mathML existing expression
   * @return true if operation succeeds, false otherwise.
   */
  public boolean trySetMathML(String mathML) {
    // The exception is swallowed; callers learn of a failure only through the return value or
    // getErrorMessage.
    try {
      setMathML(mathML);
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  ///////////////////////////////////////////////////////////////
  /**
   * Sets the MathML to the given presentation MathML string.
   * @param mathML the MathML string of an equation
   * @throws Exception thrown when an error occurs
   */
  public void setMathML(String mathML) throws Exception {

    ContentBox old = null;
    if (document.context != null) {
      // The old content tree is copied before parse, because parse replaces the roots and a failed
      // parse would otherwise leave a half-built tree.
      old = (ContentBox) document.context.copy();
    }

    try {
      parse(mathML);
    } catch (Exception e) {
      if (old != null) {
        // Only the content root is restored; the presentation root and the stored MathML string
        // keep whatever parse left.
        document.context = old;
      }
      reportError("Error setting MathML: " + e.getMessage());
      throw e;
    }
    this.mathML = mathML;

    // Clear any recorded unknown variable 
    unknownVariable = null;
    // Also clear any additional variables held.
    variables.clear();

    // No error occured
    errorMessage = "";
  }

  private void parse(String mathML)
    throws ParseError, XmlException, CompileException {

    // The order matters: the content root is filled by the parser, the document is rebuilt and
    // updated, then the presentation tree is prepared and normalized before it is converted back
    // into the content root.
    document.attachRoot(
      new MathBox(document),
      new ContentBox(document));
    parser.apply(mathML, null, document.context,
      new ErrorReporter());
    document.initBackground();
    document.initForeground();

    document.root.resetLayout();
    MathNormalizer.normalizeRow(document.root);

    converter.processExpression(document.root, document.context);
  }

  ///////////////////////////////////////////////////////////////
  /**
   * Returns the MathML
   * @return Current MathML string.
   */
  public String getMathML() {
    return mathML;
  }

  ///////////////////////////////////////////////////////////////
  /**
   * Returns the MathML converted to content MathML.
   * @return Current MathML string in content MathML.
   */
  public String getContent() {
    // Clears the error message on success, so calling this hides an earlier error.
    if (document.context != null) {
      StringBuffer buffer = new StringBuffer();
      VelbeLix.color.MathWriter writer = 
        new VelbeLix.color.MathWriter(buffer);
      document.context.writeXml("", writer);
      errorMessage = "";
      return buffer.toString();
    } else {
      reportError("Error getting content: empty");
      return null;
    }
  }

  ///////////////////////////////////////////////////////////////
  /**
   * Returns the MathML document converted to content MathML.
   * @return Current MathML document.
   */
  public MathDocument getDocument() {
    return document;
  }

  ////////////////////////////////////////////////////////////////////////
  /**
   * Returns the type of the function post conversion to content MathML.
   * For a relation, the content root is replaced by its right-hand side.
   * @return the element code of the top-level operator, or 101 when the
   * formula is not in the required form
   */
  public int getFunctionType() {

    // Clone content tree so don't mangle with it's contents.
    ContentBox content = (ContentBox) document.context.copy();
    // first sib must be <apply> (or <semantics> for other applications)
    String firstName = content.tagName;
    // Keep descending into <semantics> until get to the applys
    while (firstName == null && content.w()) {
      content = (ContentBox) content.childAt(0);
      firstName = content.tagName;
    }

    if (!(firstName != null && firstName.equals("apply"))) {
      System.out.print(
        "The formula is not in the required form:  y (=|<|>|..) f(x).");
      System.out.println("We'll assume it is a function");
      return 101;
    }

    // get first sib of first apply
    ContentBox firstApply = (ContentBox) content.childAt(0);
    // The five element codes accepted below are the relation operators; any other operator gives
    // 101, the same value returned when the form is wrong.
    int firstNameElmtCode =
      MathmlNameTable.getElementCode(firstApply.tagName);
    if (!(
      firstNameElmtCode == 101
        || firstNameElmtCode == 103
        || firstNameElmtCode == 105
        || firstNameElmtCode == 102
        || firstNameElmtCode == 104)) {
      System.out.print(
        "The formula is not in the required form:  y (=|<|>|..) f(x).");
      System.out.println("We'll assume it is a function");
      return 101;
    } else {
      // get second sib of apply (parms)
      document.context = (ContentBox) content.childAt(2);
      return firstNameElmtCode;
    }

  }

  ////////////////////////////////////////////////////////////////////////
  /* Variables */
  ///////////////////////////////////////////////////////////////////////
  /**
   * Sets the value of the named variable to the given double.
   * @param name the Content MathML name of the variable
   * @param value the value to set the named variable to.
   */
  public void setVariable(String name, double value) {

    if (name == null || name.equals("")) {
      reportError("Error setting variable name: empty string");
      return;
    }

    // Test for invalid numbers
    if (Double.isNaN(value)) {
      reportError("Error setting variable " + name + " value: not a number");
      return;
    }

    // Replace html entity names by the character they stand for
    if (name.charAt(0) == '&' && name.charAt(name.length() - 1) == ';') {
      String entity = name.substring(1, name.length() - 1);
      name = "" + EntityTable.toChar(entity);
    }

    // Put in hashtable
    variables.put(name, new Double(value));
    // no errors
    errorMessage = "";
  }

  ///////////////////////////////////////////////////////////////
  /**
   * Remove the previously stored additional variables.
   * @param name the name of the variable to remove.
   */
  public void removeVariable(String name) {
    // Unlike setVariable, the name is not converted from an entity, so a variable set as "&alpha;"
    // must be removed by its resolved character.
    variables.remove(name);
  }

  ////////////////////////////////////////////////////////////////////////
  /* Evaluation */
  ///////////////////////////////////////////////////////////////////////
  /**
   * Evaluate the content MathML and store any error message.
   * @return true if evaluation succeeded without error.
   */
  public boolean evaluate() {
    try {
      // The check uses 1.0 as the sample value; the first free variable met is recorded as the
      // unknown and stays recorded for later evaluateAt calls.
      evaluateNode(document.context, 1.0);
      errorMessage = "";
      return true; // if no exceptions thrown
    } catch (Exception e) {
      reportError("Error evaluating: " + e.getMessage());
      return false; // if any exception thrown
    }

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
    return VelbeLix.color.AppInfo.getVersion();
  }

  ///////////////////////////////////////////////////////////////
  /**
   * Evaluates the 'single' unknown variable in the equation.  
   * This can only be used for equation where only one unknown
   * variable exists (other than pi and e).  Otherwise NaN is
   * returned.
   * @param value the value to set the variable to
   * @return the value of the equation
   */
  public double evaluateAt(double value) {

    // NaN is returned on any failure, and the error message is cleared afterwards anyway, so
    // callers can detect failure only by testing for NaN.
    double result = Double.NaN;
    try {
      result = evaluateAtOrThrow(value);
    } catch (Exception e) {
      reportError("Error evaluating: " + e.getMessage());
    }
    errorMessage = "";
    return result;
  }

  ///////////////////////////////////////////////////////////////
  /**
   * Evaluates the 'single' unknown variable in the equation.  
   * This can only be used for equation where only one unknown
   * variable exists (other than pi and e).  Otherwise exception
   * will be thrown. On error the recorded unknown variable is
   * cleared.  Exceptions thrown at all 
   * sub-evaluation levels are passed through.
   * @param value the value to set the variable to
   * @return the value of the equation
   * @throws Exception thrown when error occurs during evaluation
   */
  public double evaluateAtOrThrow(double value) throws Exception {

    double result = Double.NaN;
    try {
      // Start evaluating at top level, return result
      return evaluateNode(document.context, value);
    } catch (Exception e) {
      // Clear any recorded unknown variable
      unknownVariable = null;
      throw e; // Pass it on
    }
  }

  ///////////////////////////////////////////////////////////////
  // - MathML evaluator
  /**
   * Recursively evalutes the ContentBox contained in the given
   * ContentBox using the given value.
   * @param node Given MathML ContentBox to evalutate.
   * @param value The value to plug into the node
   * @return The value of the given ContentBox construct at the given value.
   */
  private double evaluateNode(ContentBox node, double value)
    throws EvaluationException, NumberFormatException {

    double result = 0;
    String tag = node.tagName;

    // Figure out whether it is ci, cn, or apply.
    if (tag == null) {
      // Assume wrapper - Other wrappers must use apply
      // Assume single child
      if (node.getChildCount() == 1) {
        result = evaluateNode((ContentBox) node.childAt(0), value);
      } else if (node.getChildCount() == 0) {
        throw new EvaluationException(this, "The equation is empty");
      } else {
        throw new EvaluationException(this,
          "Content construct not supported in evaluator");
      }

    } else if (tag.equals("pi")) {
      result = Math.PI;
    } else if (tag.equals("ci")) {
      result = this.evaluateCi(node, value);
    } else if (tag.equals("cn")) {
      result = evaluateCn(node, value);
    } else if (tag.equals("apply")) {
      result = evaluateApply(node, value);
    } else {
      // some other construct
      throw new EvaluationException(this,
        "Content construct not supported in evaluator");
    }

    return result;
  }

  ///////////////////////////////////////////////////////////////
  /**
   * Evalutates the given ContentBox variable using the double value.
   * @param node the ContentBox ci construct
   * @param value the value to assign to the variable
   * @return The value of the given ci.
   */
  double evaluateCi(ContentBox node, double value)
    throws EvaluationException {

    String cont = node.text;

    // Are argument empty, return error
    if (cont == null || cont.equals("")) {
      throw new EvaluationException(this,
        "Encountered empty CI: " + cont);
    }

    // The names pi and e are constants and can never be the unknown or a set variable, even if
    // setVariable stores a value under them.
    if (cont.equals("pi")) {
      return Math.PI;
    } else if (cont.equals("e")) {
      return Math.E;
    }

    // Is it the unknown? 
    if (cont.equals(unknownVariable)) {
      return value;
    }

    // Is it a known variable
    Object storedValue = variables.get(cont);
    if (storedValue != null) {
      return ((Double) storedValue).doubleValue();
    }

    // unknown must be unknown, assign it to it
    // but first check that noth has already been assigned
    if (unknownVariable == null) {
      unknownVariable = cont;
      return value;
    } else {
      throw new EvaluationException(this,
        "More than one variable, " + unknownVariable
        + " and " + cont + ", encountered"); //error
    }
  }

  ///////////////////////////////////////////////////////////////
  /**
   * Evaluates the given cn construct.
   * @param node the ContentBox node containing the cn token
   * @param value the value to assign to the variable
   * @return the value contained in the cn or value represented
   * by the symbol
   * @throws EvaluationException thrown when an error occurs
   * @throws NumberFormatException thrown if the CN construct cannot be parsed
   */
  double evaluateCn(ContentBox node, double value)
    throws EvaluationException, NumberFormatException {
    // text is lowercased before the null check, so a null text throws NullPointerException rather
    // than the empty CN error.
    String cont = node.text.toLowerCase();

    if (cont == null || cont.equals("")) {
      throw new EvaluationException(this, "Encountered empty CN");
    } // Are argument empty? Test

    if (cont.equals("pi")) {
      return Math.PI;
    } else if (cont.equals("e")) {
      return Math.E;
    } else {
      // Double.valueOf also accepts forms such as "1e3" and "infinity", so those parse as numbers.
      return Double.valueOf(cont);
    } //otherwise must be a number, may throw exception

  }

  ///////////////////////////////////////////////////////////////
  /**
   * Evaluates the given apply node.
   * @param node the ContentBox node to evaluate
   * @param value the value to assign to the variable
   * @return the value of the applied function
   * @throws NumberFormatException thrown if cn string can't be parsed.
   * @throws EvaluationException thrown if an error occurs during evaluation.
   */
  double evaluateApply(ContentBox node, double value)
    throws NumberFormatException, EvaluationException {

    double result = 0;

    ContentBox first = (ContentBox)node.childAt(0);
    int firstNameElmtCode = 
      MathmlNameTable.getElementCode(first.tagName);

    switch (firstNameElmtCode) {

      case 122 : // plus
        // Child 0 is the operator; the operands start at index 1. With no operands, plus gives 0
        // and times gives 1.
        for (int i = 1; i < node.children.size(); i++) {
          result += evaluateNode((ContentBox) node.childAt(i), value);
        }
        break;
      case 119 : // minus
        // Two children means the operator plus one operand, so this is unary minus; otherwise only
        // operands 1 and 2 are used and any further ones are ignored.
        if (node.getChildCount() == 2) {
          // Perform negation, e.g. -x
          result = -1
            * evaluateNode((ContentBox) node.childAt(1), value);
        } else {
          // Perform subtraction
          result = evaluateNode((ContentBox) node.childAt(1), value)
            - evaluateNode((ContentBox) node.childAt(2), value);
        }
        break;
      case 123 : // times
        result = 1;
        for (int i = 1; i < node.children.size(); i++) {
          result *= evaluateNode((ContentBox) node.childAt(i), value);
        }
        break;
      case 118 : // divide
        // Division by zero gives an infinity rather than NaN, so it is not caught by the NaN check
        // below.
        result = evaluateNode((ContentBox) node.childAt(1), value)
          / evaluateNode((ContentBox) node.childAt(2), value);
        break;
      case 120 : // power
        result = Math.pow(
          evaluateNode((ContentBox) node.childAt(1), value),
          evaluateNode((ContentBox) node.childAt(2), value));
        break;

      case 115 : // exp
        result = Math.exp(
          evaluateNode((ContentBox) node.childAt(1), value));
        break;
      case 127 : // root
        // Look for degree
        if (
          ((ContentBox) node.childAt(1)).tagName.equals("degree")) {
          result = Math.pow(
            evaluateNode((ContentBox) node.childAt(2), value),
            1.0
              / evaluateNode(
                (ContentBox) node.childAt(1).childAt(0),
                value));
        } else
          result = Math.sqrt(
            evaluateNode((ContentBox) node.childAt(1), value));
        break;
      case 128 : // ln
        result = Math.log(
          evaluateNode((ContentBox) node.childAt(1), value));
        break;
      case 129 : // log
        // Look for base
        if (
          ((ContentBox) node.childAt(1)).tagName.equals("logbase")) {
          // Change of base: log_b(a) = ln(a)/ln(b). For base 2 and 8 this gives ln 8 / ln 2 = 3.
          result =
            Math.log(
              evaluateNode((ContentBox) node.childAt(2), value))
              / Math.log(
                evaluateNode(
                  (ContentBox) node.childAt(1).childAt(0),
                  value)); //log, 2 logbase
        } else {
          result = Math.log(
            evaluateNode((ContentBox) node.childAt(1), value))
            / Math.log(10); // assume log base 10
        }
        break;
      case 192 : // abs
        result = Math.abs(
          evaluateNode((ContentBox) node.childAt(1), value));
        break;

      case 137 : // sin
        result = Math.sin(
          evaluateNode((ContentBox) node.childAt(1), value));
        break;
      case 138 : // cos
        result = Math.cos(
          evaluateNode((ContentBox) node.childAt(1), value));
        break;
      case 139 : // tan
        result = Math.tan(
          evaluateNode((ContentBox) node.childAt(1), value));
        break;
      case 140 : // sec
        result = 1
          / Math.cos(
            evaluateNode((ContentBox) node.childAt(1), value));
        break;
      case 141 : // csc
        result = 1
          / Math.sin(
            evaluateNode((ContentBox) node.childAt(1), value));
        break;
      case 142 : // cot
        result = 1
          / Math.tan(
            evaluateNode((ContentBox) node.childAt(1), value));
        break;
      case 149 : // arcsin
        result = Math.asin(
          evaluateNode((ContentBox) node.childAt(1), value));
        break;
      case 150 : // arccos
        result = Math.acos(
          evaluateNode((ContentBox) node.childAt(1), value));
        break;
      case 151 : // arctan
        result = Math.atan(
          evaluateNode((ContentBox) node.childAt(1), value));
        break;

      case 143 : // sinh
        double tempSH =
          evaluateNode((ContentBox) node.childAt(1), value);
        // sinh, cosh and tanh are built from exp, so large arguments overflow: tanh at 800 gives
        // infinity over infinity, which is NaN and raises the error below.
        result = 0.5 * (Math.exp(tempSH) - Math.exp(-tempSH));
        break;

      case 144 : // cosh
        double tempCH =
          evaluateNode((ContentBox) node.childAt(1), value);
        result = 0.5 * (Math.exp(tempCH) + Math.exp(-tempCH));
        break;
      case 145 : // tanh
        double tempTH =
          evaluateNode((ContentBox) node.childAt(1), value);
        result =
          (Math.exp(tempTH) - Math.exp(-tempTH))
            / (Math.exp(tempTH) + Math.exp(-tempTH));
        break;

      default :
        throw new EvaluationException(this,
          "Function not implemented in evaluator");
    }

    // Every NaN result, such as the log of a negative number or asin(2), becomes an exception, so
    // the comparer treats it as a failed evaluation rather than a value.
    if (Double.isNaN(result)) {
      throw new EvaluationException(this,
        "NaN when evaluating " + first.tagName + " at " + value);
    }

    return result;
  }

  ///////////////////////////////////////////////////////////////
  private void reportError(String errorMessage) {
    this.errorMessage = errorMessage;
    if (verbose) {
      System.out.println(this.errorMessage);
    }
  }

  ///////////////////////////////////////////////////////////////
  // Instance Data

  // Holds the unknown variable encountered when evaluating
  private String unknownVariable = null;

  // Nested  classes
  static class EvaluationException extends Exception {
    public EvaluationException(MathMLExpression outer, String msg) {
      super(msg);
      this.outer = outer;
    }

    private final MathMLExpression outer;
  }

  /**
   * Set to true to write out error message at time of error.
   * @param verbose the new verbosity level.
   */
  public void setVerbose(boolean verbose) {
    this.verbose = verbose;
  }

}
