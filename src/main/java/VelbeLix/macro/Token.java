/*
 * Represents one lexical unit of the macro input as its text plus a type code from TokenTypes. For
 * a control sequence, classify removes the first character and tests the rest against a fixed
 * series of keyword tables, and the first table that holds the name decides the type. Names in no
 * table fall back to the entity and operator tables. One-character tokens are typed by their
 * character in classifyFirstChar, and numeric text is typed NUMBER with no lookup. The static
 * initializer fills the tables once when the class loads, and only their keys matter.
 */
package VelbeLix.macro;

import VelbeLix.operators.EntityTable;
import VelbeLix.operators.OperatorTable;

import java.util.Hashtable;

/**
 * Implements TokenTypes so its TYPE_ constants can be used without qualification.
 */
public class Token implements TokenTypes 
	{
	/**
	 * Source text of the token: a control sequence with its backslash, a number such as "3.14", or
	 * a single character, where a tab gives two spaces.
	 */
	String text							= null;
	/**
	 * Type code from TokenTypes; it keeps its initial 0 when classify finds the name in no table,
	 * OperatorTable.lookup returns null and the entity value equals the char classify compares it
	 * against.
	 */
	int    type						= 0;
	
	/**
	 * Each keyword table maps a control-sequence name, without the backslash, to an empty string;
	 * classify only calls containsKey on them, so they act as sets, and the constructor arguments
	 * are only initial capacities.
	 */
	static Hashtable fontCommands		= new Hashtable(20);
	static Hashtable greekLetters		= new Hashtable(65);
	static Hashtable symbols			= new Hashtable(150);
	static Hashtable spacingCommands	= new Hashtable(15);
	static Hashtable accentCommands		= new Hashtable(15);
	static Hashtable extraCommands		= new Hashtable(5);
	static Hashtable specialCommands	= new Hashtable(5);
	static Hashtable operatorNames		= new Hashtable(35);
	static Hashtable delimiters			= new Hashtable(10);
	static Hashtable layoutCommands		= new Hashtable(15);
	static Hashtable tableCommands		= new Hashtable(15);

	/**
	* Constructor for a named token: kind 2 makes a NUMBER token,
	* any other kind is classified as a control sequence
	*/
	public Token(String str, int type)
		{
		this.text = str;
		// readWordOrDot passes kind 2 for digit text such as "12.5", so numbers skip the table
		// lookup entirely.
		if (type == 2) { this.type = TYPE_NUMBER; }
		else { classify(str); }
		}
	
	/**
	* Constructor for a CharCode token
	*/
	public Token(CharCode cc)
		{
		// A CharCode value always has one character, or two spaces for a tab, so classifyFirstChar
		// can safely read charAt(0), and a tab is typed SPACE.
		this.text = cc.value;
		classifyFirstChar(cc.value);
		}
	
	public String toString()
		{ return(text+"  type="+type); }
	
	/**
	* classify: from the input word, set the 'type' variable
	*/
	private void classify(String word)
		{
		// Drops the first character, normally the backslash, so \alpha is looked up as "alpha"; an
		// empty word would make substring throw.
		String subStr = word.substring(1);
		// The order of checks decides overlaps: "arg" is in both symbols and operatorNames and
		// resolves to OPERATOR; "underline" is in layoutCommands and tableCommands and resolves to
		// LAYOUT.
		if (fontCommands.containsKey(subStr)==true) {
			// Example: mathbf is in fontCommands, so \mathbf gets TYPE_FONT, 1.
			type = TYPE_FONT;
		} else if (greekLetters.containsKey(subStr)==true) {
			// Greek letters and letter-like names such as infty become IDENTIFIER, the same type a
			// plain letter gets in classifyFirstChar.
			type = TYPE_IDENTIFIER;
		} else if (symbols.containsKey(subStr)==true) {
			type = TYPE_OPERATOR;
		} else if (spacingCommands.containsKey(subStr)==true) {
			type = TYPE_SPACING;
		} else if (accentCommands.containsKey(subStr)==true) {
			type = TYPE_ACCENT;
		} else if (extraCommands.containsKey(subStr)==true) {
			type = TYPE_EXTRA;
		} else if (specialCommands.containsKey(subStr)==true) {
			type = TYPE_SPECIAL;
		} else if (operatorNames.containsKey(subStr)==true) {
			// Reached only for names absent from every table checked above; for example sin gives
			// TYPE_FUNCTION, 128.
			type = TYPE_FUNCTION;
		} else if (delimiters.containsKey(subStr)==true) {
			// An escaped brace or bar such as \{ lands here, unlike a bare '{', which
			// classifyFirstChar types BRACE_OPEN.
			type = TYPE_DELIMITER;
		} else if (layoutCommands.containsKey(subStr)==true) {
			type = TYPE_LAYOUT;
		} else if (tableCommands.containsKey(subStr)==true) {
			type = TYPE_TABLE;
		} else {
           // Fallback for names in no table: EntityTable.toChar turns the name into a character,
           // which becomes OPERATOR if OperatorTable.lookup knows it and otherwise IDENTIFIER,
           // unless it equals the char compared below, in which case type is left unchanged.
           char charEntityValue = EntityTable.toChar(subStr);
            if (OperatorTable.lookup(charEntityValue) != null) {
                type = TYPE_OPERATOR;
            } else if (charEntityValue != '\ueffe') {
                type = TYPE_IDENTIFIER;
            }
		}
		}
	
	/**
	* classifyFirstChar: from the first character of the input word, 
	* set the 'type' variable
	*/
	private void classifyFirstChar(String word)
		{
		char c = word.charAt(0);
		switch (c) {
		// ASCII operator characters; any character not listed in a case, such as '*', '!' or a
		// lone '.' from readWordOrDot, reaches the default branch.
		case '+': case ',': case '-': case ':':
		case ';': case '/': case '<': case '=':
		case '>':
			type = TYPE_OPERATOR;
			return;
		case '[': case '(': case ']': case ')': case '|':
			type = TYPE_DELIMITER;
			return;
		// '^' and '_' share the SCRIPT type with both quote characters.
		case '^' : case '_' :
		case '"' : case '\'' :
			type = TYPE_SCRIPT;
			return;
		// Only the opening brace has its own type; '}' is grouped with '$' and '&' as SPECIAL.
		case '{':
			type = TYPE_BRACE_OPEN;
			return;
		case '$' : case '&' :
		case '}':
			type = TYPE_SPECIAL;
			return;
		// Every space token is a single ' ': tokenize rewrites a newline to ' ', and a tab's
		// two-space value also starts with ' '.
		case ' ':
			type = TYPE_SPACE;
			return;
		// Letters, digits and every unlisted character are typed as IDENTIFIER.
		default:
			type = TYPE_IDENTIFIER;
			return;
			}
		}

	/**
	 * Runs once when the class loads, so the tables are full before any Token is built; adding a
	 * name to a table changes its type only if no table checked earlier in classify also holds it.
	 */
	static
		{
		// Font and style switches, all typed FONT.
		fontCommands.put("mathrm",		 		"");
		fontCommands.put("mathbf",		 		"");
		fontCommands.put("mathfr",		 		"");
		fontCommands.put("mathsf",		 		"");
		fontCommands.put("mathit",		 		"");
		fontCommands.put("mathbb",		 		"");
		fontCommands.put("mathcal",		 		"");
		fontCommands.put("mathtt",		 		"");
		fontCommands.put("fontcolor",   		"");
		fontCommands.put("displaystyle",		"");
		fontCommands.put("textstyle",	 		"");
		fontCommands.put("textsize",	 		"");
		fontCommands.put("scriptsize",	 		"");
		fontCommands.put("scriptscriptsize",	"");
		
		// Lower- and upper-case Greek names, all typed IDENTIFIER.
		greekLetters.put("alpha",				"");
		greekLetters.put("beta",				"");
		greekLetters.put("delta",				"");
		greekLetters.put("gamma",				"");
		greekLetters.put("epsilon",				"");
		greekLetters.put("theta",				"");
		greekLetters.put("lambda",				"");
		greekLetters.put("pi",					"");

		greekLetters.put("phi",					"");
		greekLetters.put("psi",					"");
		greekLetters.put("zeta",				"");
		greekLetters.put("eta",					"");
		greekLetters.put("kappa",				"");
		greekLetters.put("mu",					"");
		greekLetters.put("nu",					"");
		greekLetters.put("xi",					"");

		greekLetters.put("omicron",				"");
		greekLetters.put("rho",					"");
		greekLetters.put("sigma",				"");
		greekLetters.put("tau",					"");
		greekLetters.put("chi",					"");
		greekLetters.put("omega",				"");
		greekLetters.put("upsilon",				"");
		greekLetters.put("iota",				"");

		greekLetters.put("varepsilon",			"");
		greekLetters.put("vartheta",			"");
		greekLetters.put("varphi",				"");
		greekLetters.put("varpi",				"");
		greekLetters.put("varrho",				"");

		greekLetters.put("Alpha",				"");
		greekLetters.put("Beta",				"");
		greekLetters.put("Delta",				"");
		greekLetters.put("Gamma",				"");
		greekLetters.put("Epsilon",				"");
		greekLetters.put("Theta",				"");
		greekLetters.put("Lambda",				"");
		greekLetters.put("Pi",					"");

		greekLetters.put("Phi",					"");
		greekLetters.put("Psi",					"");
		greekLetters.put("Zeta",				"");
		greekLetters.put("Eta",					"");
		greekLetters.put("Iota",				"");
		greekLetters.put("Kappa",				"");
		greekLetters.put("Mu",					"");
		greekLetters.put("Nu",					"");

		greekLetters.put("Xi",					"");
		greekLetters.put("Omicron",				"");
		greekLetters.put("Rho",					"");
		greekLetters.put("Sigma",				"");
		greekLetters.put("Tau",					"");
		greekLetters.put("Chi",					"");
		greekLetters.put("Omega",				"");
		greekLetters.put("Upsilon",				"");
		
		// Letter-like symbols sit in the same table, so infty or aleph types as IDENTIFIER rather
		// than OPERATOR.
		greekLetters.put("infty",				"");
		greekLetters.put("emptyset",			"");
		greekLetters.put("hbar", 				"");
		greekLetters.put("imath", 				"");
		greekLetters.put("jmath", 				"");
		greekLetters.put("aleph", 				"");
		greekLetters.put("wp",  				"");
		
		// Arrows, relations, dots, big operators such as sum and int, and logic signs are all
		// typed OPERATOR, because symbols is the third table checked.
		symbols.put("leftarrow",				"");
		symbols.put("Leftarrow",				"");
		symbols.put("rightarrow",				"");
		symbols.put("to",						"");
		symbols.put("Rightarrow",				"");
		symbols.put("implies",					"");
		symbols.put("Leftrightarrow",			"");
		symbols.put("leftrightarrow",			"");
		symbols.put("iff",						"");
		symbols.put("Longleftrightarrow",		"");
		symbols.put("mapsto",					"");
		symbols.put("longleftarrow",			"");
		symbols.put("llarrow",					"");
		symbols.put("longrightarrow",			"");
		symbols.put("lrarrow",					"");
		symbols.put("hookrightarrow",			"");
		symbols.put("hookleftarrow",			"");
		symbols.put("hkarrow",					"");
		symbols.put("uparrow",					"");
		symbols.put("Uparrow",					"");
		symbols.put("downarrow",				"");
		symbols.put("Downarrow",				"");
		symbols.put("updownarrow",				"");
		symbols.put("Updownarrow",				"");
		symbols.put("nearrow",					"");
		symbols.put("searrow",					"");
		symbols.put("nwarrow",					"");
		symbols.put("swarrow",					"");
		symbols.put("ngeq",						"");
		symbols.put("nleq",						"");
		symbols.put("nless",					"");
		symbols.put("ngtr",						"");
		symbols.put("nsupseteq",				"");
		symbols.put("nsupset",					"");
		symbols.put("nsubseteq",				"");
		symbols.put("nsubset",					"");
		symbols.put("nexists",					"");
		symbols.put("nparallel",				"");
		symbols.put("nmid",						"");
		symbols.put("ni",						"");
		symbols.put("neg",						"");
		symbols.put("ncong",					"");
		symbols.put("notin",					"");
		symbols.put("gg",						"");
		symbols.put("ll",						"");
		symbols.put("gt",						"");
		symbols.put("lt",						"");
		symbols.put("leq",						"");
		symbols.put("geq",						"");
		symbols.put("subset",					"");
		symbols.put("subseteq",					"");
		symbols.put("in",						"");
		symbols.put("supset",					"");
		symbols.put("supseteq",					"");
		symbols.put("cdot",						"");
		symbols.put("centerdot",				"");
		symbols.put("ldots",					"");
		symbols.put("vdots",					"");
		symbols.put("cdots",					"");
		symbols.put("ddots",					"");
		symbols.put("prime",					"");
		symbols.put("ell",						"");
		symbols.put("sharp",					"");
		symbols.put("flat",						"");
		symbols.put("natural",					"");
		symbols.put("therefore",				"");
		symbols.put("because",					"");
		symbols.put("qed",						"");
		symbols.put("spl",						"");
		symbols.put("div",						"");
		symbols.put("circ",						"");
		symbols.put("backslash",				"");
		symbols.put("setmn",					"");
		symbols.put("smallsetminus",			"");
		symbols.put("partial",					"");
		symbols.put("equiv",					"");
		symbols.put("parallel",					"");
		symbols.put("sim",						"");
		symbols.put("approx",					"");
		symbols.put("cong",						"");
		symbols.put("neq",						"");
		symbols.put("perp",						"");
		symbols.put("top",						"");
		symbols.put("bot",						"");
		symbols.put("mid",						"");
		symbols.put("angle",					"");
		symbols.put("nabla",					"");
		symbols.put("pm",						"");
		symbols.put("simeq",					"");
		symbols.put("forall",					"");
		symbols.put("exists",					"");
		symbols.put("Im",						"");
		symbols.put("Re",						"");
		symbols.put("arg",						"");
		symbols.put("propto",					"");
		symbols.put("rtimes",					"");
		symbols.put("ltimes",					"");
		symbols.put("amalg",					"");
		symbols.put("prec",						"");
		symbols.put("preceq",					"");
		symbols.put("nprec",					"");
		symbols.put("npreceq",					"");
		symbols.put("succ",						"");
		symbols.put("succeq",					"");
		symbols.put("nsucc",					"");
		symbols.put("nsucceq",					"");
		symbols.put("triangleleft",				"");
		symbols.put("triangleright",			"");
		symbols.put("coprod",					"");
		symbols.put("prod",						"");
		symbols.put("int",						"");
		symbols.put("sum",						"");
		symbols.put("oint",						"");
		symbols.put("otimes",					"");
		symbols.put("oplus",					"");
		symbols.put("wedge",					"");
		symbols.put("cup",						"");
		symbols.put("cap",						"");
		symbols.put("oint",						"");
		symbols.put("otimes",					"");
		symbols.put("oplus",					"");
		symbols.put("times",					"");
		symbols.put("iint",						"");
		symbols.put("iiint",					"");
		symbols.put("bigotimes",				"");
		symbols.put("bigoplus",					"");
		symbols.put("bigcup",					"");
		symbols.put("bigcap",					"");
		symbols.put("bigwedge",					"");
		symbols.put("bigcoprod",				"");
		symbols.put("bigprod",					"");
		symbols.put("bigoint",					"");
		symbols.put("bigtriangleup",			"");
		symbols.put("bigtriangledown",			"");
		symbols.put("vee",						"");
		symbols.put("bullet",					"");
		symbols.put("square",					"");
		symbols.put("Box",						"");
		symbols.put("VecLap",					"");
		
		// Spacing names include word forms and the one-character names ",", "!", ":" and ";",
		// which readControlSequence builds from a backslash followed by that character.
		spacingCommands.put("thinsp",			"");
		spacingCommands.put("medsp",			"");
		spacingCommands.put("thicksp",			"");
		spacingCommands.put("negsp",			"");
		
		spacingCommands.put(",",				"");
		spacingCommands.put("!",				"");
		spacingCommands.put(":",				"");
		spacingCommands.put(";",				"");
		spacingCommands.put("quad",				"");
		// Overlap, rule, space and phantom commands are typed SPACING too.
		spacingCommands.put("llap",				"");
		spacingCommands.put("rlap",				"");
		spacingCommands.put("ulap",				"");
		spacingCommands.put("dlap",				"");
		spacingCommands.put("rule",				"");
		spacingCommands.put("space",			"");
		spacingCommands.put("mspace",			"");
		spacingCommands.put("phantom",			"");
		
		// One-character accent names arrive as a backslash plus punctuation; \. reaches this table
		// as ".", so it types ACCENT, while a bare '.' is read by readWordOrDot.
		accentCommands.put("\"",				"");
		accentCommands.put("^",					"");
		accentCommands.put("~",					"");
		accentCommands.put("=",					"");
		accentCommands.put(".",					"");
		accentCommands.put("bar",				"");
		accentCommands.put("tilde",				"");
		accentCommands.put("hat",				"");
		accentCommands.put("check",				"");
		accentCommands.put("vec",				"");
		accentCommands.put("dot",				"");
		accentCommands.put("ddot",				"");
		accentCommands.put("widebar",			"");
		accentCommands.put("widetilde",			"");
		accentCommands.put("widehat",			"");
		accentCommands.put("widecheck",			"");
		accentCommands.put("widevec",			"");
		accentCommands.put("widedot",			"");
		accentCommands.put("wideddot",			"");
		
		// Names typed EXTRA, checked after the accents and before the special names.
		extraCommands.put("href",				"");
		extraCommands.put("statusline",			"");
		extraCommands.put("fghilight",			"");
		extraCommands.put("bghilight",			"");
		extraCommands.put("toggle",				"");
		
		// The first key is a single backslash, matched when the input has two backslashes in a
		// row; right types SPECIAL here, while left, which is in layoutCommands, types LAYOUT.
		specialCommands.put("\\",				"");
		specialCommands.put("right",		"");
		specialCommands.put("floatright",		"");
		
		// Named functions typed FUNCTION; mathop is included, so \mathop is typed like sin or log.
		operatorNames.put("arccos",				"");
		operatorNames.put("arcsin",				"");
		operatorNames.put("arctan",				"");
		operatorNames.put("arg",				"");
		operatorNames.put("cos",				"");
		operatorNames.put("cosh",				"");
		operatorNames.put("cot",				"");
		operatorNames.put("coth",				"");
		operatorNames.put("csc",				"");
		operatorNames.put("deg",				"");
		operatorNames.put("det",				"");
		operatorNames.put("dim",				"");
		operatorNames.put("exp",				"");
		operatorNames.put("gcd",				"");
		operatorNames.put("hom",				"");
		operatorNames.put("inf",				"");
		operatorNames.put("ker",				"");
		operatorNames.put("lg",					"");
		operatorNames.put("lim",				"");
		operatorNames.put("liminf",				"");
		operatorNames.put("limsup",				"");
		operatorNames.put("ln",					"");
		operatorNames.put("log",				"");
		operatorNames.put("max",				"");
		operatorNames.put("min",				"");
		operatorNames.put("Pr",					"");
		operatorNames.put("sec",				"");
		operatorNames.put("sin",				"");
		operatorNames.put("sinh",				"");
		operatorNames.put("sup",				"");
		operatorNames.put("tan",				"");
		operatorNames.put("tanh",				"");
		operatorNames.put("mathop",				"");
		// The keys "{", "}" and "|" match the escaped forms \{, \} and \|; the bare characters
		// never reach this table and are typed by classifyFirstChar.
		delimiters.put("lfloor",				"");
		delimiters.put("rfloor",				"");
		delimiters.put("lceil",					"");
		delimiters.put("rceil",					"");
		delimiters.put("{",						"");
		delimiters.put("}",						"");
		delimiters.put("langle",				"");
		delimiters.put("rangle",				"");
		delimiters.put("|",						"");
		// Layout names, checked after delimiters and before tables; sqrt, root, frac and text all
		// type LAYOUT.
		layoutCommands.put("sqrt",				"");
		layoutCommands.put("root",				"");
		layoutCommands.put("frac",				"");
		layoutCommands.put("binom",				"");
		layoutCommands.put("overbrace",			"");
		layoutCommands.put("underbrace",		"");
		layoutCommands.put("underline",			"");
		layoutCommands.put("overline",			"");
		layoutCommands.put("overset",			"");
		layoutCommands.put("underset",			"");
		layoutCommands.put("floatleft",			"");
		layoutCommands.put("left",			"");
		layoutCommands.put("text",				"");
		layoutCommands.put("tensor",			"");
		layoutCommands.put("multiscripts",		"");
		
		// Checked last, so a name here that an earlier table also holds never becomes TABLE.
		tableCommands.put("array",				"");
		tableCommands.put("mtable",				"");
		tableCommands.put("arrayopts",			"");
		tableCommands.put("rowopts",			"");
		tableCommands.put("cellopts",			"");
		tableCommands.put("collayout",			"");
		tableCommands.put("align",				"");
		tableCommands.put("padding",			"");
		tableCommands.put("equalrows",			"");
		tableCommands.put("equalcols",			"");
		tableCommands.put("underline",			"");
		tableCommands.put("rowspan",			"");
		tableCommands.put("colspan",			"");
		tableCommands.put("rowalign",			"");
		tableCommands.put("colalign",			"");
		}
	}
