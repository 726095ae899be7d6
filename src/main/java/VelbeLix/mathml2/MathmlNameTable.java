/*
 * Maps MathML element names, attribute names and operator strings to short numeric codes, and
 * turns an element code back into a name. Four static Hashtables are filled once by the static
 * initializer, which the JVM runs before any static method here can execute, so every lookup sees
 * complete tables; the lookup methods only read them. Each lookup returns the stored code, or -1
 * when the string is absent. Attribute and symbol lookups lowercase their input first, while
 * element and token lookups match case exactly. Many strings share a code, so aliases, alternate
 * spellings and operator characters resolve to the same code as an element name.
 */
package VelbeLix.mathml2;

import java.util.Enumeration;
import java.util.Hashtable;
import VelbeLix.operators.AttributeTable;
import VelbeLix.operators.SymbolProvider;

/**
 * Every member shown is static, so lookups need no instance and all instances would share the same
 * four tables.
 */
public class MathmlNameTable implements MathMLHandler, AttributeTable, SymbolProvider {

    /**
     * Element name to code, covering presentation and content names; several names share one code,
     * e.g. det and determinant both map to 159. The constructor argument only presizes the table,
     * which Hashtable enlarges on its own once its load factor is exceeded.
     */
    static final Hashtable elementCodes = new Hashtable(198);
    /**
     * Extra element spellings, consulted by getElementCode and last by getTokenCode;
     * getElementName never searches here, so reverse lookup of 190 yields quotient, never idiv.
     */
    static final Hashtable alternateCodes = new Hashtable(10);
    /**
     * Attribute name to code; codes start at 0, so the -1 returned for an unknown attribute cannot
     * be mistaken for a stored one.
     */
    static final Hashtable attributeCodes = new Hashtable(90);
    /**
     * Operator text to code: single characters, character pairs and function names; its values
     * reuse element codes where one exists, so '+' yields 122 just as the plus element does.
     */
    static final Hashtable symbolCodes = new Hashtable(119);

    static {
        // MathML element marks
        elementCodes.put("math", new Short((short) 1));
        // Presentation element codes fall in 1 to 31 and 70 to 73, while content element codes
        // start at 101, so the two groups never overlap.
        elementCodes.put("mi", new Short((short) 2));
        elementCodes.put("mn", new Short((short) 3));
        elementCodes.put("mo", new Short((short) 4));
        elementCodes.put("mtext", new Short((short) 6));
        elementCodes.put("mspace", new Short((short) 7));
        elementCodes.put("ms", new Short((short) 8));
        // Codes need not follow the order of insertion: mglyph takes 30 between ms (8) and mstyle
        // (9), since Hashtable stores only the pairs, not their order.
        elementCodes.put("mglyph", new Short((short) 30));
        elementCodes.put("mstyle", new Short((short) 9));
        elementCodes.put("merror", new Short((short) 10));
        elementCodes.put("mphantom", new Short((short) 11));
        elementCodes.put("mrow", new Short((short) 12));
        elementCodes.put("mfrac", new Short((short) 13));
        elementCodes.put("msqrt", new Short((short) 14));
        elementCodes.put("mroot", new Short((short) 15));
        elementCodes.put("menclose", new Short((short) 29));
        elementCodes.put("msub", new Short((short) 16));
        elementCodes.put("msup", new Short((short) 17));
        elementCodes.put("msubsup", new Short((short) 18));
        elementCodes.put("mmultiscripts", new Short((short) 22));
        elementCodes.put("none", new Short((short) 70));
        // prescripts and mprescripts share 71; getElementName(71) returns whichever of the two its
        // enumeration reaches first, which Hashtable does not specify.
        elementCodes.put("prescripts", new Short((short) 71));
        elementCodes.put("mprescripts", new Short((short) 71));
        elementCodes.put("munder", new Short((short) 19));
        elementCodes.put("mover", new Short((short) 20));
        elementCodes.put("munderover", new Short((short) 21));
        elementCodes.put("mtable", new Short((short) 23));
        elementCodes.put("mtr", new Short((short) 24));
        elementCodes.put("mlabeledtr", new Short((short) 31));
        elementCodes.put("mtd", new Short((short) 25));
        elementCodes.put("maction", new Short((short) 26));
        elementCodes.put("mfenced", new Short((short) 27));
        // maligngroup and malignmark continue the 70s block begun by none, not the 1 to 31 run.
        elementCodes.put("maligngroup", new Short((short) 72));
        elementCodes.put("malignmark", new Short((short) 73));
        elementCodes.put("mpadded", new Short((short) 28));
        // ContentMathML element marks
        elementCodes.put("neq", new Short((short) 198));
        // Relations take 101 to 111, and '=', '<' and '>' in symbolCodes reuse 101, 102 and 104.
        elementCodes.put("eq", new Short((short) 101));
        elementCodes.put("lt", new Short((short) 102));
        elementCodes.put("leq", new Short((short) 103));
        elementCodes.put("gt", new Short((short) 104));
        elementCodes.put("geq", new Short((short) 105));
        elementCodes.put("notin", new Short((short) 106));
        elementCodes.put("notsubset", new Short((short) 107));
        elementCodes.put("notprsubset", new Short((short) 108));
        elementCodes.put("in", new Short((short) 109));
        elementCodes.put("subset", new Short((short) 110));
        elementCodes.put("prsubset", new Short((short) 111));
        elementCodes.put("tendsto", new Short((short) 112));
        elementCodes.put("inverse", new Short((short) 113));
        elementCodes.put("sep", new Short((short) 114));
        elementCodes.put("exp", new Short((short) 115));
        elementCodes.put("factorial", new Short((short) 116));
        // No table assigns 117; divide takes 118, which '/', the alternate 'over' and another
        // division character also reach.
        elementCodes.put("divide", new Short((short) 118));
        elementCodes.put("minus", new Short((short) 119));
        elementCodes.put("power", new Short((short) 120));
        // 'mod' is not an element name, only a symbol key for this code, so getTokenCode("mod")
        // gives 121 while getElementCode("mod") gives -1.
        elementCodes.put("rem", new Short((short) 121));
        // quotient sits at 190, out of sequence with its neighbours, and the alternate 'idiv'
        // points to the same code.
        elementCodes.put("quotient", new Short((short) 190));
        elementCodes.put("plus", new Short((short) 122));
        elementCodes.put("times", new Short((short) 123));
        elementCodes.put("max", new Short((short) 124));
        elementCodes.put("min", new Short((short) 125));
        elementCodes.put("gcd", new Short((short) 126));
        elementCodes.put("root", new Short((short) 127));
        elementCodes.put("ln", new Short((short) 128));
        elementCodes.put("log", new Short((short) 129));
        elementCodes.put("int", new Short((short) 130));
        elementCodes.put("diff", new Short((short) 131));
        elementCodes.put("partialdiff", new Short((short) 132));
        elementCodes.put("totaldiff", new Short((short) 133));
        elementCodes.put("sum", new Short((short) 134));
        elementCodes.put("product", new Short((short) 135));
        elementCodes.put("limit", new Short((short) 136));
        elementCodes.put("sin", new Short((short) 137));
        elementCodes.put("cos", new Short((short) 138));
        elementCodes.put("tan", new Short((short) 139));
        elementCodes.put("sec", new Short((short) 140));
        elementCodes.put("csc", new Short((short) 141));
        elementCodes.put("cot", new Short((short) 142));
        elementCodes.put("sinh", new Short((short) 143));
        elementCodes.put("cosh", new Short((short) 144));
        elementCodes.put("tanh", new Short((short) 145));
        elementCodes.put("sech", new Short((short) 146));
        elementCodes.put("csch", new Short((short) 147));
        elementCodes.put("coth", new Short((short) 148));
        elementCodes.put("arcsin", new Short((short) 149));
        elementCodes.put("arccos", new Short((short) 150));
        elementCodes.put("arctan", new Short((short) 151));
        // arcsec through arccoth use 290 to 298 rather than continuing after arctan's 151.
        elementCodes.put("arcsec", new Short((short) 290));
        elementCodes.put("arccsc", new Short((short) 291));
        elementCodes.put("arccot", new Short((short) 292));
        elementCodes.put("arcsinh", new Short((short) 293));
        elementCodes.put("arccosh", new Short((short) 294));
        elementCodes.put("arctanh", new Short((short) 295));
        // arccsch is entered before arcsech yet takes the higher code, 297; insertion order never
        // affects the stored values.
        elementCodes.put("arccsch", new Short((short) 297));
        elementCodes.put("arcsech", new Short((short) 296));
        elementCodes.put("arccoth", new Short((short) 298));
        elementCodes.put("moment", new Short((short) 152));
        elementCodes.put("mean", new Short((short) 153));
        elementCodes.put("sdev", new Short((short) 154));
        elementCodes.put("variance", new Short((short) 155));
        elementCodes.put("median", new Short((short) 156));
        elementCodes.put("mode", new Short((short) 157));
        elementCodes.put("selector", new Short((short) 158));
        elementCodes.put("determinant", new Short((short) 159));
        // det is a second key for determinant's 159, the kind of shared code that makes
        // getElementName's answer for 159 depend on enumeration order.
        elementCodes.put("det", new Short((short) 159));
        elementCodes.put("transpose", new Short((short) 160));
        // Element lookups are case-sensitive, so 't' and 'T' are stored as separate keys; both
        // resolve to 160, like transpose.
        elementCodes.put("t", new Short((short) 160));
        elementCodes.put("T", new Short((short) 160));
        elementCodes.put("not", new Short((short) 161));
        elementCodes.put("implies", new Short((short) 162));
        elementCodes.put("and", new Short((short) 163));
        elementCodes.put("or", new Short((short) 164));
        elementCodes.put("xor", new Short((short) 165));
        elementCodes.put("setdiff", new Short((short) 166));
        elementCodes.put("union", new Short((short) 167));
        elementCodes.put("intersect", new Short((short) 168));
        elementCodes.put("ci", new Short((short) 169));
        elementCodes.put("cn", new Short((short) 170));
        elementCodes.put("apply", new Short((short) 171));
        elementCodes.put("fn", new Short((short) 172));
        elementCodes.put("lambda", new Short((short) 173));
        elementCodes.put("interval", new Short((short) 174));
        elementCodes.put("list", new Short((short) 175));
        elementCodes.put("matrix", new Short((short) 176));
        elementCodes.put("matrixrow", new Short((short) 177));
        elementCodes.put("set", new Short((short) 178));
        elementCodes.put("vector", new Short((short) 179));
        elementCodes.put("condition", new Short((short) 180));
        elementCodes.put("declare", new Short((short) 181));
        elementCodes.put("reln", new Short((short) 182));
        // 'e' shares 182 with reln, so getElementCode("e") returns 182; exponentiale has its own
        // code, 257.
        elementCodes.put("e", new Short((short) 182));
        elementCodes.put("lowlimit", new Short((short) 183));
        elementCodes.put("uplimit", new Short((short) 184));
        elementCodes.put("bvar", new Short((short) 185));
        elementCodes.put("degree", new Short((short) 186));
        elementCodes.put("semantics", new Short((short) 187));
        elementCodes.put("annotation", new Short((short) 188));
        elementCodes.put("xmlannotation", new Short((short) 189));
        // annotation-xml and xmlannotation both give 189, so either spelling yields the same
        // token.
        elementCodes.put("annotation-xml", new Short((short) 189));
        elementCodes.put("compose", new Short((short) 191));
        elementCodes.put("abs", new Short((short) 192));
        elementCodes.put("conjugate", new Short((short) 193));
        elementCodes.put("logbase", new Short((short) 194));
        elementCodes.put("ident", new Short((short) 195));
        elementCodes.put("forall", new Short((short) 196));
        elementCodes.put("exists", new Short((short) 197));
        // csymbol opens a 250 block; the named constants that follow run 251 to 265 without gaps.
        elementCodes.put("csymbol", new Short((short) 250));
        elementCodes.put("integers", new Short((short) 251));
        elementCodes.put("reals", new Short((short) 252));
        elementCodes.put("rationals", new Short((short) 253));
        elementCodes.put("naturalnumbers", new Short((short) 254));
        elementCodes.put("complexes", new Short((short) 255));
        elementCodes.put("primes", new Short((short) 256));
        elementCodes.put("exponentiale", new Short((short) 257));
        elementCodes.put("imaginaryi", new Short((short) 258));
        elementCodes.put("notanumber", new Short((short) 259));
        elementCodes.put("true", new Short((short) 260));
        elementCodes.put("false", new Short((short) 261));
        elementCodes.put("eulergamma", new Short((short) 262));
        elementCodes.put("pi", new Short((short) 263));
        elementCodes.put("emptyset", new Short((short) 264));
        elementCodes.put("infinity", new Short((short) 265));
        elementCodes.put("equivalent", new Short((short) 266));
        elementCodes.put("approx", new Short((short) 267));
        // factorof takes 338 though listed between approx (267) and divergence (268), so codes
        // here are not a running count.
        elementCodes.put("factorof", new Short((short) 338));
        elementCodes.put("divergence", new Short((short) 268));
        elementCodes.put("grad", new Short((short) 269));
        elementCodes.put("curl", new Short((short) 270));
        elementCodes.put("laplacian", new Short((short) 271));
        elementCodes.put("card", new Short((short) 272));
        elementCodes.put("arg", new Short((short) 273));
        elementCodes.put("lcm", new Short((short) 274));
        elementCodes.put("real", new Short((short) 275));
        elementCodes.put("imaginary", new Short((short) 276));
        elementCodes.put("vectorproduct", new Short((short) 277));
        elementCodes.put("scalarproduct", new Short((short) 278));
        elementCodes.put("outerproduct", new Short((short) 279));
        // cartesianproduct is 339, apart from the other products at 277 to 279.
        elementCodes.put("cartesianproduct", new Short((short) 339));
        elementCodes.put("ceiling", new Short((short) 299));
        elementCodes.put("floor", new Short((short) 300));
        elementCodes.put("domain", new Short((short) 333));
        elementCodes.put("codomain", new Short((short) 334));
        elementCodes.put("image", new Short((short) 335));
        elementCodes.put("domainofapplication", new Short((short) 336));
        elementCodes.put("momentabout", new Short((short) 337));
        elementCodes.put("piecewise", new Short((short) 340));
        elementCodes.put("piece", new Short((short) 341));
        elementCodes.put("otherwise", new Short((short) 342));
        // template's 343 is the largest code in any table, well inside the range a short can hold.
        elementCodes.put("template", new Short((short) 343));
        // alternate element names
        alternateCodes.put("idiv", new Short((short) 190));
        alternateCodes.put("cosec", new Short((short) 141));
        alternateCodes.put("cotan", new Short((short) 142));
        alternateCodes.put("cosech", new Short((short) 147));
        alternateCodes.put("cotanh", new Short((short) 148));
        // getTokenCode tries elements and symbols first, so an alternate such as var is reached
        // only when neither of those tables holds the name; 'cosec' is answered from symbolCodes
        // with the same 141.
        alternateCodes.put("var", new Short((short) 155));
        alternateCodes.put("select", new Short((short) 158));
        alternateCodes.put("over", new Short((short) 118));
        alternateCodes.put("ne", new Short((short) 198));

        // MathML attributes marks
        attributeCodes.put("fontsize", new Short((short) 0));
        attributeCodes.put("fontweight", new Short((short) 1));
        attributeCodes.put("fontstyle", new Short((short) 2));
        // fontslant is a second key for fontstyle's 2, as fontcolor is for color's 4 and
        // movablelimits for moveablelimits's 12.
        attributeCodes.put("fontslant", new Short((short) 2));
        attributeCodes.put("fontfamily", new Short((short) 3));
        attributeCodes.put("color", new Short((short) 4));
        attributeCodes.put("fontcolor", new Short((short) 4));
        attributeCodes.put("lspace", new Short((short) 5));
        attributeCodes.put("rspace", new Short((short) 6));
        attributeCodes.put("stretchy", new Short((short) 7));
        attributeCodes.put("symmetric", new Short((short) 8));
        attributeCodes.put("maxsize", new Short((short) 9));
        attributeCodes.put("minsize", new Short((short) 10));
        attributeCodes.put("largeop", new Short((short) 11));
        attributeCodes.put("moveablelimits", new Short((short) 12));
        attributeCodes.put("movablelimits", new Short((short) 12));
        attributeCodes.put("form", new Short((short) 13));
        attributeCodes.put("width", new Short((short) 14));
        attributeCodes.put("height", new Short((short) 15));
        attributeCodes.put("depth", new Short((short) 16));
        attributeCodes.put("background", new Short((short) 17));
        attributeCodes.put("lquote", new Short((short) 18));
        attributeCodes.put("rquote", new Short((short) 19));
        attributeCodes.put("scriptlevel", new Short((short) 20));
        attributeCodes.put("displaystyle", new Short((short) 21));
        attributeCodes.put("scriptsizemultiplier", new Short((short) 22));
        attributeCodes.put("scriptminsize", new Short((short) 23));
        attributeCodes.put("linethickness", new Short((short) 24));
        attributeCodes.put("subscriptshift", new Short((short) 25));
        attributeCodes.put("superscriptshift", new Short((short) 26));
        attributeCodes.put("accentunder", new Short((short) 27));
        attributeCodes.put("accent", new Short((short) 28));
        attributeCodes.put("align", new Short((short) 29));
        attributeCodes.put("rowalign", new Short((short) 30));
        attributeCodes.put("columnalign", new Short((short) 31));
        attributeCodes.put("rowspacing", new Short((short) 32));
        attributeCodes.put("columnspacing", new Short((short) 33));
        attributeCodes.put("rowlines", new Short((short) 34));
        attributeCodes.put("columnlines", new Short((short) 35));
        attributeCodes.put("frame", new Short((short) 36));
        attributeCodes.put("framespacing", new Short((short) 37));
        attributeCodes.put("equalrows", new Short((short) 38));
        attributeCodes.put("equalcolumns", new Short((short) 39));
        attributeCodes.put("rowspan", new Short((short) 40));
        attributeCodes.put("columnspan", new Short((short) 41));
        attributeCodes.put("open", new Short((short) 42));
        attributeCodes.put("close", new Short((short) 43));
        // separators (52) and separator (44) are distinct codes despite the similar names.
        attributeCodes.put("separators", new Short((short) 52));
        attributeCodes.put("actiontype", new Short((short) 46));
        attributeCodes.put("other", new Short((short) 45));
        attributeCodes.put("closure", new Short((short) 47));
        attributeCodes.put("type", new Short((short) 50));
        // ContentMathML attributes
        attributeCodes.put("base", new Short((short) 51));
        attributeCodes.put("edge", new Short((short) 60));
        attributeCodes.put("groupalign", new Short((short) 61));
        attributeCodes.put("alignmentscope", new Short((short) 62));
        attributeCodes.put("fence", new Short((short) 53));
        attributeCodes.put("separator", new Short((short) 44));
        attributeCodes.put("selection", new Short((short) 63));

        // Still more attributes
        attributeCodes.put("linebreak", new Short((short) 73));
        attributeCodes.put("alt", new Short((short) 74));
        attributeCodes.put("index", new Short((short) 75));
        attributeCodes.put("notation", new Short((short) 76));
        attributeCodes.put("side", new Short((short) 77));
        attributeCodes.put("minlabelspacing", new Short((short) 78));
        attributeCodes.put("columnwidth", new Short((short) 79));
        attributeCodes.put("numalign", new Short((short) 84));
        attributeCodes.put("denomalign", new Short((short) 85));
        attributeCodes.put("bevelled", new Short((short) 86));

        // More ContentMathML attributes
        attributeCodes.put("encoding", new Short((short) 55));
        attributeCodes.put("nargs", new Short((short) 56));
        attributeCodes.put("occurrence", new Short((short) 57));
        attributeCodes.put("order", new Short((short) 58));
        attributeCodes.put("scope", new Short((short) 59));
        attributeCodes.put("definition", new Short((short) 54));
        attributeCodes.put("definitionURL", new Short((short) 54));
        // getAttributeCode lowercases its argument, so an input of 'definitionURL' is matched
        // through this lowercase key and yields 54, the same as 'definition'.
        attributeCodes.put("definitionurl", new Short((short) 54));

        attributeCodes.put("class", new Short((short) 64));
        attributeCodes.put("style", new Short((short) 65));
        attributeCodes.put("id", new Short((short) 66));
        attributeCodes.put("xref", new Short((short) 67));

        // The math-prefixed attributes are entered out of numeric order (83, 82, 80, 81); only the
        // name-to-code pairs matter.
        attributeCodes.put("mathvariant", new Short((short) 83));
        attributeCodes.put("mathsize", new Short((short) 82));
        attributeCodes.put("mathcolor", new Short((short) 80));
        attributeCodes.put("mathbackground", new Short((short) 81));

        // Attributes in the dsi: namespace
        attributeCodes.put("dsi:filled", new Short((short) 49));
        attributeCodes.put("dsi:overlap", new Short((short) 48));
        attributeCodes.put("dsi:color", new Short((short) 68));
        attributeCodes.put("dsi:background", new Short((short) 69));
        attributeCodes.put("dsi:cue1", new Short((short) 70));
        attributeCodes.put("dsi:cue2", new Short((short) 71));
        attributeCodes.put("dsi:href", new Short((short) 72));

        attributeCodes.put("macros", new Short((short) 87));
        attributeCodes.put("display", new Short((short) 88));
        // The attribute 'mode' (89) and the element 'mode' (157) sit in different tables, so
        // getAttributeCode and getElementCode return different codes for the same string.
        attributeCodes.put("mode", new Short((short) 89));
        attributeCodes.put("altimg", new Short((short) 90));
        attributeCodes.put("alttext", new Short((short) 91));
        attributeCodes.put("overflow", new Short((short) 92));

        attributeCodes.put("baseline", new Short((short) 92));
        attributeCodes.put("width", new Short((short) 14));
        attributeCodes.put("height", new Short((short) 15));
        // Symbols
        symbolCodes.put(String.valueOf('+'), new Short((short) 122));
        // Two different characters, this one and the ASCII '-' on the next entry, both map to 119,
        // the minus element's code.
        symbolCodes.put(String.valueOf('\u2212'), new Short((short) 119));
        symbolCodes.put("-", new Short((short) 119));
        // 199 has no element name, so getElementName(199) returns null and getElementCode never
        // yields it; only symbol lookups produce it.
        symbolCodes.put(String.valueOf('\u00b1'), new Short((short) 199));
        symbolCodes.put("/", new Short((short) 118));
        symbolCodes.put(String.valueOf('\u00f7'), new Short((short) 118));
        symbolCodes.put("*", new Short((short) 123));
        symbolCodes.put(String.valueOf('='), new Short((short) 101));
        symbolCodes.put(String.valueOf('<'), new Short((short) 102));
        symbolCodes.put(String.valueOf('>'), new Short((short) 104));
        symbolCodes.put(String.valueOf('\u2264'), new Short((short) 103));
        symbolCodes.put(String.valueOf('\u2265'), new Short((short) 105));
        symbolCodes.put(String.valueOf('\u2260'), new Short((short) 198));
        // Two distinct characters share equivalent's 266, so different operators can collapse to
        // one token.
        symbolCodes.put(String.valueOf('\u2261'), new Short((short) 266));
        symbolCodes.put(String.valueOf('\u21d4'), new Short((short) 266));
        symbolCodes.put(String.valueOf('\u2248'), new Short((short) 267));
        symbolCodes.put(String.valueOf('\u2207'), new Short((short) 269));
        // Two-character keys match only as whole strings: this pair gives 268 (divergence's code),
        // while its first character alone gives 269 (grad's), as the preceding entry shows; no
        // prefix matching is done.
        symbolCodes.put(String.valueOf('\u2207') + String.valueOf('\u22c5'), new Short((short) 268));
        symbolCodes.put(String.valueOf('\u2207') + String.valueOf('\u00b7'), new Short((short) 268));
        symbolCodes.put(String.valueOf('\u2207') + String.valueOf('\u00d7'), new Short((short) 270));
        symbolCodes.put(String.valueOf('\u2111'), new Short((short) 276));
        symbolCodes.put(String.valueOf('\u211c'), new Short((short) 275));
        symbolCodes.put(String.valueOf('\u03c3'), new Short((short) 154));
        // This character maps to fn's 172 and the next to times' 123, a code that '*' and another
        // multiplication character also reach.
        symbolCodes.put(String.valueOf('\u2061'), new Short((short) 172));
        symbolCodes.put(String.valueOf('\u2062'), new Short((short) 123));
        symbolCodes.put("!", new Short((short) 116));
        symbolCodes.put(String.valueOf('\u222b'), new Short((short) 130));
        symbolCodes.put(String.valueOf('\u2211'), new Short((short) 134));
        symbolCodes.put(String.valueOf('\u220f'), new Short((short) 135));
        symbolCodes.put(String.valueOf('\u00d7'), new Short((short) 123));
        symbolCodes.put(String.valueOf('\u22c5'), new Short((short) 278));
        symbolCodes.put(String.valueOf('\u00b7'), new Short((short) 278));
        symbolCodes.put(String.valueOf('\u2a2f'), new Short((short) 277));
        symbolCodes.put(String.valueOf('\u2218'), new Short((short) 191));
        // Multi-letter keys such as 'lim' sit beside single characters; lookup is an exact match
        // on the whole string.
        symbolCodes.put("lim", new Short((short) 136));
        // Five different characters, starting here, all map to tendsto's 112.
        symbolCodes.put(String.valueOf('\u2192'), new Short((short) 112));
        symbolCodes.put(String.valueOf('\u2198'), new Short((short) 112));
        symbolCodes.put(String.valueOf('\u2197'), new Short((short) 112));
        symbolCodes.put(String.valueOf('\u2191'), new Short((short) 112));
        symbolCodes.put(String.valueOf('\u2193'), new Short((short) 112));
        symbolCodes.put(String.valueOf('\u2146'), new Short((short) 131));
        symbolCodes.put(String.valueOf('\u2145'), new Short((short) 131));
        symbolCodes.put(String.valueOf('\u2202'), new Short((short) 132));
        symbolCodes.put(String.valueOf('\u00ac'), new Short((short) 161));
        symbolCodes.put(String.valueOf('\u2227'), new Short((short) 163));
        symbolCodes.put(String.valueOf('\u2228'), new Short((short) 164));
        symbolCodes.put(String.valueOf('\u2203'), new Short((short) 197));
        // 329 belongs to no element name, so getElementName returns null for it and only symbol
        // lookups produce it.
        symbolCodes.put(String.valueOf('\u2204'), new Short((short) 329));
        symbolCodes.put(String.valueOf('\u2200'), new Short((short) 196));
        symbolCodes.put(String.valueOf('\u21d2'), new Short((short) 162));
        symbolCodes.put(String.valueOf('\u222a'), new Short((short) 167));
        symbolCodes.put(String.valueOf('\u2229'), new Short((short) 168));
        symbolCodes.put(String.valueOf('\u2286'), new Short((short) 110));
        symbolCodes.put(String.valueOf('\u2282'), new Short((short) 111));
        symbolCodes.put(String.valueOf('\u2208'), new Short((short) 109));
        symbolCodes.put(String.valueOf('\u2209'), new Short((short) 106));
        symbolCodes.put(String.valueOf('\u2284'), new Short((short) 108));
        symbolCodes.put(String.valueOf('\u2288'), new Short((short) 107));
        symbolCodes.put(String.valueOf('\u2216'), new Short((short) 166));
        symbolCodes.put(String.valueOf('\u2297'), new Short((short) 279));
        symbolCodes.put(String.valueOf('\u2295'), new Short((short) 279));
        // From here on, symbol codes 302 to 332 exist only in this table, so getElementName
        // returns null for each and getElementCode cannot produce them.
        symbolCodes.put(String.valueOf('\u2225'), new Short((short) 302));
        symbolCodes.put(String.valueOf('\u2226'), new Short((short) 303));
        symbolCodes.put(String.valueOf('\u2190'), new Short((short) 304));
        symbolCodes.put(String.valueOf('\u21d0'), new Short((short) 305));
        symbolCodes.put(String.valueOf('\u2194'), new Short((short) 306));
        symbolCodes.put(String.valueOf('\u2195'), new Short((short) 307));
        symbolCodes.put(String.valueOf('\u2199'), new Short((short) 308));
        symbolCodes.put(String.valueOf('\u2196'), new Short((short) 309));
        symbolCodes.put(String.valueOf('\u21aa'), new Short((short) 310));
        symbolCodes.put(String.valueOf('\u21a9'), new Short((short) 311));
        symbolCodes.put(String.valueOf('\u21a6'), new Short((short) 312));
        symbolCodes.put(String.valueOf('\u21c0'), new Short((short) 313));
        symbolCodes.put(String.valueOf('\u21bc'), new Short((short) 314));
        symbolCodes.put(String.valueOf('\u226e'), new Short((short) 320));
        symbolCodes.put(String.valueOf('\u226f'), new Short((short) 321));
        symbolCodes.put(String.valueOf('\ue270'), new Short((short) 322));
        symbolCodes.put(String.valueOf('\ue271'), new Short((short) 323));
        symbolCodes.put(String.valueOf('\u2268'), new Short((short) 324));
        symbolCodes.put(String.valueOf('\u2269'), new Short((short) 325));
        symbolCodes.put(String.valueOf('\u2245'), new Short((short) 326));
        symbolCodes.put(String.valueOf('\u223c'), new Short((short) 327));
        symbolCodes.put(String.valueOf('\u2262'), new Short((short) 328));
        symbolCodes.put(String.valueOf('\u2247'), new Short((short) 330));
        symbolCodes.put(String.valueOf('\u2241'), new Short((short) 331));
        symbolCodes.put(String.valueOf('\u2249'), new Short((short) 332));
        // Function names
        symbolCodes.put("log", new Short((short) 129));
        symbolCodes.put("ln", new Short((short) 128));
        symbolCodes.put("lcm", new Short((short) 274));
        symbolCodes.put("arg", new Short((short) 273));
        symbolCodes.put("gcd", new Short((short) 126));
        symbolCodes.put("min", new Short((short) 125));
        symbolCodes.put("max", new Short((short) 124));
        // 'mod' reuses rem's 121 and appears in no other table.
        symbolCodes.put("mod", new Short((short) 121));
        symbolCodes.put("sin", new Short((short) 137));
        symbolCodes.put("cos", new Short((short) 138));
        symbolCodes.put("tan", new Short((short) 139));
        symbolCodes.put("sec", new Short((short) 140));
        symbolCodes.put("csc", new Short((short) 141));
        // cosec, cotan, cosech and cotanh also appear as alternates with the same codes, so
        // getTokenCode returns the same value whichever table answers first.
        symbolCodes.put("cosec", new Short((short) 141));
        symbolCodes.put("cot", new Short((short) 142));
        symbolCodes.put("cotan", new Short((short) 142));
        symbolCodes.put("sinh", new Short((short) 143));
        symbolCodes.put("cosh", new Short((short) 144));
        symbolCodes.put("tanh", new Short((short) 145));
        symbolCodes.put("sech", new Short((short) 146));
        symbolCodes.put("csch", new Short((short) 147));
        symbolCodes.put("cosech", new Short((short) 147));
        symbolCodes.put("coth", new Short((short) 148));
        symbolCodes.put("cotanh", new Short((short) 148));
        symbolCodes.put("arcsin", new Short((short) 149));
        symbolCodes.put("arccos", new Short((short) 150));
        symbolCodes.put("arctan", new Short((short) 151));
        symbolCodes.put("arcsec", new Short((short) 290));
        symbolCodes.put("arccsc", new Short((short) 291));
        symbolCodes.put("arccot", new Short((short) 292));
        symbolCodes.put("arcsinh", new Short((short) 293));
        symbolCodes.put("arccosh", new Short((short) 294));
        symbolCodes.put("arctanh", new Short((short) 295));
        symbolCodes.put("arccsch", new Short((short) 297));
        symbolCodes.put("arcsech", new Short((short) 296));
        symbolCodes.put("arccoth", new Short((short) 298));
    }

    /* Look in the element, symbol and alternate tables for a name
     * @param name Name of a MathML element or symbol string for an operator
     * @return The numeric code of a token
     */
    public static short getTokenCode(String name) {
        // Searches elements, then symbols, then alternates, case-sensitively and without
        // lowercasing: 'log' is found at the first step (129), 'mod' at the second (121), 'var' at
        // the third (155), and 'LOG' at none, giving -1. A null name throws NullPointerException,
        // because Hashtable.containsKey rejects null keys.
        if (elementCodes.containsKey(name)) {
            return ((Short) elementCodes.get(name)).shortValue();
        } else if (symbolCodes.containsKey(name)) {
            return ((Short) symbolCodes.get(name)).shortValue();
        } else if (alternateCodes.containsKey(name)) {
            return ((Short) alternateCodes.get(name)).shortValue();
        } else {
            // -1 lies outside every stored code, since the element, symbol and alternate tables
            // hold only codes of 1 or more.
            return (short) -1;
        }
    }

    /**
     * Lookup an attribute name
     * @param name Name of an attribute
     * @return The numeric code of a MathML attribute
     */
    public static short getAttributeCode(String name) {
        // The null test short-circuits, so a null name returns -1 instead of throwing; otherwise
        // the name is lowercased with the default locale, so 'LineThickness' returns 24.
        if (name != null && attributeCodes.containsKey(name.toLowerCase())) {
            return ((Short) attributeCodes.get(name.toLowerCase())).shortValue();
        } else {
            return (short) -1;
        }
    }

    /**
     * Lookup a string for an operator
     * @param name Symbol string of an operator
     * @return The numeric code of an operator symbol
     */
    public static short getSymbolCode(String name) {
        // Lowercases like getAttributeCode, so 'SIN' returns 137, and returns -1 for null. Only
        // symbolCodes is searched, so an element name missing from it, such as 'plus', returns -1
        // here though getTokenCode gives 122.
        if (name != null && symbolCodes.containsKey(name.toLowerCase())) {
            return ((Short) symbolCodes.get(name.toLowerCase())).shortValue();
        } else {
            return (short) -1;
        }
    }

    /**
     * Lookup in the table of elements
     * @param name Name of an MathML element
     * @return The numeric code of an element
     */
    public static short getElementCode(String name) {
        // Skips symbolCodes and matches case exactly: 'idiv' returns 190 via the alternates, while
        // 'mod', held only as a symbol, returns -1. A null name throws NullPointerException from
        // Hashtable.
        if (elementCodes.containsKey(name)) {
            return ((Short) elementCodes.get(name)).shortValue();
        } else if (alternateCodes.containsKey(name)) {
            return ((Short) alternateCodes.get(name)).shortValue();
        } else {
            return (short) -1;
        }
    }

    /**
     * Find the name of an element corresponding to a numeric element code.
     * Since names are stored as keys, we step through the list of names testing
     * values until we find a match. Return the key which will be a string.
     * @param elementCode Numeric code of a MathML element
     * @return Name of a MathML element corresponding to the numeric code or null
     */
    public static String getElementName(short elementCode) {
        String key;
        Object placeholder = null;
        Short value;
        // Linear scan of every key, so each call costs time proportional to the table size. When
        // several names share the code, such as 160 for transpose, t and T, the one returned
        // depends on Hashtable's enumeration order, which is unspecified. Alternates and symbol
        // keys are never returned.
        for (Enumeration enum1 = elementCodes.keys(); enum1.hasMoreElements();) {
            key = (String) enum1.nextElement();
            value = (Short) elementCodes.get(key);
            if (value != null && value.shortValue() == elementCode) {
                return key;
            }
        }
        // Reached when no element name carries the code, e.g. -1, 199 or 302.
        return null;
    }
}
