/*
 * Exception that carries a message and an optional Reporter; report writes the message line first,
 * then hands on to that Reporter.
 */
package VelbeLix.mathml2;

import VelbeLix.color.ErrorReporter;

public class ParseError extends Exception {
    Reporter cause;
    public ParseError(String msg, Reporter c) {
	super(msg);
	this.cause = c;
    }

    /**
     * 报告错误：先报告本异常的信息，再由 cause（若有）继续报告。
     */
    public void report(ErrorReporter er) {
	er.writeLine(this.getMessage());
	if (cause != null) {
	    cause.report(er);
	}
    }
}
