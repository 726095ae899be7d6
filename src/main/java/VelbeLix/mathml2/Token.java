/*
 * Pairs a numeric token type with a string value; toString prints both and quotes the string.
 */
package VelbeLix.mathml2;

class Token {
    int tokenType;
    String sval;
    
    Token(int type, String sval) {
	this.tokenType = type;
	this.sval = sval;
    }

    public String toString() {
	return "ttype: " + this.tokenType + " sval: \"" + this.sval + "\"";
    }
}
