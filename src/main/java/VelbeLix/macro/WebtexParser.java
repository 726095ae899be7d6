/*
 * Converts a TeX-like math string, optionally macro-expanded first, into a tree of layout boxes
 * under a host box. apply records the error reporter and calls parseWithMacros, which expands
 * macros, builds the Tokenizer held in lexer, and hands off to parseUntil; parseUntil fills a Row
 * by sending each token through parseToken to a handler chosen by token type. Every handler shares
 * the one lexer, reads ahead and pushes tokens back with back(), and appends nodes to the box it
 * is given. Script, style and delimiter handlers reshape the tree by removing the last child and
 * wrapping it in a new node. The font flags are set only while a group is parsed and change how
 * identifiers are emitted.
 */
package VelbeLix.macro;

import VelbeLix.color.AtomUtil;
import VelbeLix.color.ErrorReporter;
import VelbeLix.layout2.ActionLayout;
import VelbeLix.layout2.ActionNode;
import VelbeLix.layout2.ArgumentNode;
import VelbeLix.layout2.IdentifierNode;
import VelbeLix.layout2.LeafNode;
import VelbeLix.layout2.MathBox;
import VelbeLix.layout2.MathOperator;
import VelbeLix.layout2.MultiscriptsLayout;
import VelbeLix.layout2.NumberNode;
import VelbeLix.layout2.Phantom;
import VelbeLix.layout2.RootLayout;
import VelbeLix.layout2.Row;
import VelbeLix.layout2.SqrtNode;
import VelbeLix.layout2.SubSupLayout;
import VelbeLix.layout2.SupBox;
import VelbeLix.layout2.TableCell;
import VelbeLix.layout2.TableRow;
import VelbeLix.layout2.TextNode;
import VelbeLix.layout2.FracBox;
import VelbeLix.layout2.UnderoverBox;
import VelbeLix.operators.AttributeTable;
import VelbeLix.operators.OperatorTable;
import VelbeLix.parse.Action;

import java.io.PrintStream;
import java.io.StringReader;
import java.util.StringTokenizer;

/**
 * Holds parse state per instance (the lexer, the font flags and the expanded text), so one
 * instance should not run two parses at once; lexer is null until parseWithMacros runs, so the
 * parse methods need that call first.
 */
public class WebtexParser extends Action implements AttributeTable {
    final static String COPYRIGHT =
            "Webtex: Copyright (c) 1997 Example Institute";
    static PrintStream out = System.out;
    /**
     * Static, so the reporter set by the latest apply call is shared by every instance;
     * parseWithMacros writes macro failures to it.
     */
    static ErrorReporter errorReporter = null;
    Tokenizer lexer = null;
    boolean unused = false;
    /**
     * Set only while parseFontStyle parses the group of \mathfr, \mathcal or \mathbb; parseSymbol
     * checks them to remap letters.
     */
    boolean inFraktur = false;
    boolean inCalligraphic = false;
    boolean inDoubleStruck = false;
    /**
     * Bit flags that callers OR together to say which closing tokens end parseUntil; a table cell
     * passes 16|2|4 = 22, so "}", "&" and "\\\\" all end it.
     */
    final static int STOP_NONE = 0;
    final static int STOP_DOLLAR = 1;
    final static int STOP_AMPERSAND = 2;
    final static int STOP_DOUBLE_BACKSLASH = 4;
    final static int STOP_RIGHT_DELIMITER = 8;
    final static int STOP_CLOSE_BRACE = 16;
    /**
     * Text that the tokenizer actually reads: the macro-expanded input, or the input unchanged
     * when no macros are given.
     */
    String output = "";

    /**
     * The tree is built under hostBox.hostNode, not under hostBox itself. A TokenException is
     * reported and then rethrown to the caller, while any other exception only has its stack trace
     * printed and apply returns normally.
     */
    public void apply(String input, String input_macros, MathBox hostBox,
            ErrorReporter errorReporter) throws TokenException {
        // Written through this but the field is static, so every instance sees this reporter.
        this.errorReporter = errorReporter;
        try {
            parseWithMacros(input, input_macros, hostBox.hostNode);
        } catch (TokenException te) {
            te.report(this.errorReporter);
            throw te;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getOutput() {
        return output;
    }

    public void parseWithMacros(String str, String macrostr, MathBox box)
            throws TokenException {
        // With a macro string the input is expanded first; if expansion throws, the message goes
        // to errorReporter and output keeps whatever value it held before.
        if (macrostr != null) {
            MacroProcessor mp = new MacroProcessor(new StringReader(macrostr));
            try {
                output = mp.expand(str);
            } catch (Exception e) {
                errorReporter.writeLine("Macro Expansion Failed: " + e.getMessage());
            }
        } else
            output = str;
        // A new tokenizer per call, so state from an earlier parse does not carry over.
        StringReader reader = new StringReader(output);
        lexer = new Tokenizer(reader);
        // STOP_NONE means only the end of input ends the top-level loop; any closing token at this
        // level raises "unexpected ending delimiter".
        parseUntil(box, STOP_NONE);
    }

    /**
     * Adds exactly one new Row to box and parses tokens into it until input runs out or a stop
     * token allowed by the stop mask appears. Closing "}" is pushed back so parseGroup can check
     * it; "$" and "&" are consumed. "\\\\" is pushed back only when "&" is also allowed, which is
     * the table-cell case, so parseArrayRow sees the row end. \right and \floatright also take
     * their delimiter into this Row. A closing token that the mask does not allow throws.
     */
    public void parseUntil(MathBox box, int stop) throws TokenException {
        Row row = new Row(box);
        box.addChild(row);
        while (lexer.hasMore()) {
            // The loop is driven by token types: TYPE_BRACE_OPEN opens a group and TYPE_SPECIAL is a
            // closing delimiter such as "}", "$", "&", "\\\\" or a right delimiter.
            Token tk = lexer.nextNonSpace();
            // An opening brace is pushed back because parseGroup expects to read the "{" itself.
            if (tk.type == TokenTypes.TYPE_BRACE_OPEN) {
                lexer.back();
                parseGroup(row);
            } else if (tk.type == TokenTypes.TYPE_SPECIAL) {
                if (tk.text.equals("}") && (stop & STOP_CLOSE_BRACE) != 0) {
                    lexer.back();
                    return;
                } else if (tk.text.equals("$") && (stop & STOP_DOLLAR) != 0) {
                    return;
                } else if (tk.text.equals("\\\\")
                        && (stop & STOP_DOUBLE_BACKSLASH) != 0) {
                    // Example: in a cell (mask 22), "a \\\\" ends the cell here and the row loop
                    // in parseArrayRow then reads the "\\\\" and ends the row.
                    if ((stop & STOP_AMPERSAND) != 0)
                        lexer.back();
                    return;
                } else if (tk.text.equals("&") && (stop & STOP_AMPERSAND) != 0) {
                    return;
                } else if ((tk.text.equals("\\right") || tk.text
                        .equals("\\floatright"))
                        && (stop & STOP_RIGHT_DELIMITER) != 0) {
                    // The closing delimiter goes into the same Row as the body, so parseDelimited
                    // finds the whole group in one Row.
                    parseRightDelimiter(row, tk);
                    return;
                } else
                    throw new TokenException("unexpected ending delimiter",
                            lexer);
            } else {
                // Any other token is pushed back and parseToken reads it again to dispatch on its
                // type.
                lexer.back();
                parseToken(row);
            }
        }
    }

    /**
     * Reads "{ ... }" into box. When the token after "{" has type 16384 the group counts as empty
     * and no child is added; otherwise parseUntil adds one Row and stops just before "}", which is
     * then read. So "{}" adds nothing and "{x y}" adds a single Row holding x and y, which is why
     * callers compare child counts before and after.
     */
    public void parseGroup(MathBox box) throws TokenException {
        expectOpenBrace("");
        Token tk = nextTokenOrFail("unexpected end of line");
        if (tk.type != 16384) {
            // not an empty group
            lexer.back();
            parseUntil(box, STOP_CLOSE_BRACE);
            tk = lexer.nextNonSpace();
        }
        // Also fails when input ends before the group closes, since nextNonSpace then yields no
        // token.
        if (tk == null || tk.type != 16384)
            throw new TokenException("no matching '}'", lexer);
    }

    /**
     * Handles one token and returns silently at end of input. Each token type goes to its own
     * handler, a space token produces no node, and an unknown type throws "Unrecognized command".
     */
    public void parseToken(MathBox box) throws TokenException {
        if (!lexer.hasMore())
            return;
        int stop = 0;
        Token tk = lexer.nextNonSpace();
        Token saveTk = null;
        switch (tk.type) {
            case TokenTypes.TYPE_FONT:
                parseFontStyle(box, tk);
                break;
            case TokenTypes.TYPE_IDENTIFIER:
                parseSymbol(box, tk);
                break;
            case TokenTypes.TYPE_NUMBER:
                parseNumber(box, tk);
                break;
            case TokenTypes.TYPE_OPERATOR:
                parseOperator(box, tk);
                break;
            case TokenTypes.TYPE_SPACING:
                parseSpace(box, tk);
                break;
            case TokenTypes.TYPE_ACCENT:
                parseWideAccent(box, tk);
                break;
            case TokenTypes.TYPE_EXTRA:
                parseSpecialCommand(box, tk);
                break;
            case TokenTypes.TYPE_FUNCTION:
                parseFunctionName(box, tk);
                break;
            case TokenTypes.TYPE_DELIMITER:
                parseDelimiter(box, tk);
                break;
            case TokenTypes.TYPE_SCRIPT:
                parseScript(box, tk);
                break;
            case TokenTypes.TYPE_LAYOUT:
                parseCompound(box, tk);
                break;
            case TokenTypes.TYPE_TABLE:
                parseArray(box, tk);
                break;
            // Space tokens produce no node.
            case TokenTypes.TYPE_SPACE:
                break;
            case TokenTypes.TYPE_BRACE_OPEN:
                lexer.back();
                parseGroup(box);
                break;
            // A closing token is pushed back, not consumed, so the enclosing parseUntil loop
            // decides whether it ends the current row.
            case TokenTypes.TYPE_SPECIAL:
                lexer.back();
                return;
            default:
                throw new TokenException("Unrecognized command: ", lexer);
        }
    }

    /**
     * The three letter styles set a flag only while their group is parsed. The other commands
     * parse the group and move the Row it adds under a new ArgumentNode carrying the style
     * attribute, so each call adds one child to box.
     */
    private void parseFontStyle(MathBox box, Token tk) throws TokenException {
        if (tk.text.equals("\\mathfr")) {
            inFraktur = true;
            parseGroup(box);
            inFraktur = false;
        } else if (tk.text.equals("\\mathcal")) {
            inCalligraphic = true;
            parseGroup(box);
            inCalligraphic = false;
        } else if (tk.text.equals("\\mathbb")) {
            inDoubleStruck = true;
            parseGroup(box);
            inDoubleStruck = false;
        } else if (tk.text.equals("\\fontcolor")) {
            // Syntax is \fontcolor{colour}{body}; the colour text is read before the body group.
            String color = readBracedText("\\fontcolor");
            int before = box.getChildCount();
            parseGroup(box);
            // parseGroup added a Row as the last child unless the group was empty, and that Row is
            // moved under the style node here.
            MathBox child = box.getChildCount() > before ? box.removeLastChild() : new Row(box);
            // Attribute 4 carries the colour text exactly as read, with no check on its form.
            MathBox style = new ArgumentNode(box);
            style.setAttributeValue((short) 4, color);
            box.addChild(style);
            style.addChild(child);
            // The moved Row was built with box as its parent, so it is pointed at the style node
            // it now sits under.
            child.setParent(style);
        } else if (tk.text.equals("\\displaystyle")
                || tk.text.equals("\\textstyle")) {
            int before = box.getChildCount();
            parseGroup(box);
            MathBox child = box.getChildCount() > before ? box.removeLastChild() : new Row(box);
            MathBox style = new ArgumentNode(box);
            // \textstyle gives "false" and \displaystyle gives "true" for attribute 21.
            if (tk.text.equals("\\textstyle"))
                style.setAttributeValue((short) 21, "false");
            else
                style.setAttributeValue((short) 21, "true");
            box.addChild(style);
            style.addChild(child);
            child.setParent(style);
        } else if (tk.text.equals("\\textsize") || tk.text.equals("\\scriptsize")
                || tk.text.equals("\\scriptscriptsize")) {
            int before = box.getChildCount();
            parseGroup(box);
            MathBox child = box.getChildCount() > before ? box.removeLastChild() : new Row(box);
            MathBox style = new ArgumentNode(box);
            // Size steps: \textsize gives "0", \scriptsize "1" and \scriptscriptsize "2".
            if (tk.text.equals("\\textsize"))
                style.setAttributeValue((short) 20, "0");
            else
                if (tk.text.equals("\\scriptsize"))
                    style.setAttributeValue((short) 20, "1");
                else
                    style.setAttributeValue((short) 20, "2");
            box.addChild(style);
            style.addChild(child);
            child.setParent(style);
        } else {
            // Branch for all other font commands, such as \mathrm or \mathbf.
            int before = box.getChildCount();
            parseGroup(box);
            MathBox child = box.getChildCount() > before ? box.removeLastChild() : new Row(box);
            MathBox style = new ArgumentNode(box);
            // A group with a single child is unwrapped, so \mathbf{x} puts the identifier directly
            // under the style node rather than a one-item Row.
            if (child.getChildCount() == 1)
                child = child.removeLastChild();
            // A command that matches none of these names still gets a style node, just with no
            // attribute set.
            if (tk.text.equals("\\mathrm"))
                style.setAttributeValue((short) 2, "normal");
            else
                if (tk.text.equals("\\mathsf"))
                    style.setAttributeValue((short) 3, "Helvetica");
                else
                    if (tk.text.equals("\\mathtt"))
                        style.setAttributeValue((short) 3, "Courier");
                    else
                        if (tk.text.equals("\\mathbf"))
                            style.setAttributeValue((short) 1, "bold");
                        else
                            if (tk.text.equals("\\mathit"))
                                style.setAttributeValue((short) 2, "italic");
            box.addChild(style);
            style.addChild(child);
            child.setParent(style);
        }
    }

    /**
     * Turns the token into an IdentifierNode using tokenText, so "\alpha" becomes "&alpha;" and
     * "<" becomes "&lt;".
     */
    private void parseSymbol(MathBox box, Token tk) {
        MathBox leaf = new IdentifierNode(box);
        // "&epsilon;" is rewritten to "&epsi;" before the letter mapping runs.
        String symbolStr = tokenText(tk);
        if ("&epsilon;".equals(symbolStr))
            symbolStr = "&epsi;";
        leaf.appendText(symbolStr);
        // Inside \mathfr, \mathcal or \mathbb both forms are remapped: text by shifting character
        // codes and markup by per-letter entities.
        if (inFraktur || inCalligraphic || inDoubleStruck) {
            leaf.setText(mapLetters(leaf.text));
            leaf.setMarkup(mapLettersEntity(leaf.markup));
        }
        box.addChild(leaf);
    }

    /**
     * Digits are kept as read; unlike other leaves they do not go through tokenText.
     */
    private void parseNumber(MathBox box, Token tk) {
        MathBox leaf = new NumberNode(box);
        leaf.appendText(tk.text);
        box.addChild(leaf);
    }

    private void parseOperator(MathBox box, Token tk) {
        MathBox leaf = new MathOperator(box);
        leaf.appendText(tokenText(tk));
        box.addChild(leaf);
    }

    /**
     * Handles spacing commands: lap commands and \phantom wrap a group in a Phantom, \rule, \space
     * and \mspace take three braced sizes, and short spacing escapes become named space entities.
     */
    private void parseSpace(MathBox box, Token tk) throws TokenException {
        // Matches commands whose characters 2 to 4 spell "lap"; for "\rlap", charAt(1) is 'r', so
        // attribute 48 is set to "r". Any other letter in that position leaves attribute 48 unset
        // but still makes a Phantom.
        if (tk.text.length() > 4 && tk.text.substring(2, 5).equals("lap")) {
            MathBox space = new Phantom(box);
            box.addChild(space);
            switch (tk.text.charAt(1)) {
                case 'l':
                    space.setAttributeValue((short) 48, "l");
                    break;
                case 'r':
                    space.setAttributeValue((short) 48, "r");
                    break;
                case 'u':
                    space.setAttributeValue((short) 48, "u");
                    break;
                case 'd':
                    space.setAttributeValue((short) 48, "d");
                    break;
                default:
            }
            // The lap body is parsed into the Phantom, which is already attached to box.
            parseGroup(space);
        } else if (tk.text.equals("\\phantom")) {
            MathBox phantom = new Phantom(box);
            box.addChild(phantom);
            parseGroup(phantom);
        } else if (tk.text.equals("\\rule") || tk.text.equals("\\space")
                || tk.text.equals("\\mspace")) {
            // Three braced values are read in order and stored in attributes 15, 16 and 14;
            // "\rule{a}{b}{c}" puts a in 15, b in 16 and c in 14.
            String[] dim = new String[3];
            for (int i = 0; i < dim.length; ++i) {
                dim[i] = readBracedText("space/rule dimensions");
            }
            MathBox leaf = new LeafNode(box);
            leaf.setAttributeValue((short) 15, dim[0]);
            leaf.setAttributeValue((short) 16, dim[1]);
            leaf.setAttributeValue((short) 14, dim[2]);
            box.addChild(leaf);
            // Only \rule also sets attribute 49 to "true"; \space and \mspace otherwise produce
            // the same leaf.
            if (tk.text.equals("\\rule")) {
                leaf.setAttributeValue((short) 49, "true");
            }
        } else if (tk.text.equals("\\,") || tk.text.equals("\\!")
                || tk.text.equals("\\:") || tk.text.equals("\\;")) {
            // Each of \, \! \: \; maps to one named space entity inside a TextNode.
            MathBox leaf = new TextNode(box);
            if (tk.text.equals("\\,"))
                leaf.appendText("&ThinSpace;");
            else
                if (tk.text.equals("\\!"))
                    leaf.appendText("&NegativeVeryThinSpace;");
                else
                    if (tk.text.equals("\\:"))
                        leaf.appendText("&MediumSpace;");
                    else
                        if (tk.text.equals("\\;"))
                            leaf.appendText("&ThickSpace;");
            box.addChild(leaf);
        } else {
            // Any other spacing token becomes text through tokenText, so "\quad" becomes "&quad;".
            MathBox leaf = new TextNode(box);
            leaf.appendText(tokenText(tk));
            box.addChild(leaf);
        }
    }

    /**
     * Builds an UnderoverBox whose children end up in the order base, empty Row, accent, so the
     * accent sits in the over slot.
     */
    private void parseWideAccent(MathBox box, Token tk) throws TokenException {
        Token tk2 = null;
        MathBox op = new UnderoverBox(box);
        box.addChild(op);
        op.setAttributeValue((short) 28, "true");
        MathBox op2;
        // For commands starting with "wide", the rest of the name becomes the entity and the
        // operator is marked with attribute 7 "true": "\widetilde" gives "&tilde;". "\hat" has
        // only 4 characters, so it takes the else branch and tokenText gives "&hat;".
        if (tk.text.length() > 5 && tk.text.substring(1, 5).equals("wide")) {
            op2 = new MathOperator(op);
            op2.setAttributeValue((short) 7, "true");
            op2.appendText("&"
                    + tk.text.substring(5, tk.text.length())
                    + ";");
        } else {
            op2 = new MathOperator(op);
            op2.appendText(tokenText(tk));
        }
        // A two-character accent such as "\^" or "\." applies to the single next token, which
        // always becomes an identifier through parseSymbol; longer accents take a braced group.
        if (tk.text.length() == 2) {
            tk2 = lexer.nextNonSpace();
            parseSymbol(op, tk2);
            
        } else {
            parseGroup(op);
        }
        // The empty Row fills the under slot so the accent lands third.
        op.addChild(new Row(op));
        op.addChild(op2);
    }

    /**
     * Builds ActionLayout nodes for links, status lines, highlights and toggles; a TYPE_EXTRA
     * token with any other name adds nothing and reads no further input.
     */
    private void parseSpecialCommand(MathBox box, Token tk)
            throws TokenException {
        // Syntax is \href{url}{body} or \statusline{text}{body}; the braced text is read before
        // the body group.
        if (tk.text.equals("\\href") || tk.text.equals("\\statusline")) {
            String link = "";
            if (tk.text.equals("\\href"))
                link = readBracedText("\\href");
            else
                link = readBracedText("\\statusline");
            ActionLayout action = new ActionLayout(box);
            box.addChild(action);
            // \href also forces the colour "#0000ff" and stores the url in both attribute 72 and
            // attribute 70.
            if (tk.text.equals("\\href")) {
                action.setAttributeValue((short) 4,
                        "#0000ff");
                action.setAttributeValue((short) 46,
                        "link");
                action.setAttributeValue((short) 72, link);
                action.setAttributeValue((short) 70, link);
            } else {
                action.setAttributeValue((short) 46,
                        "statusline");
                action.setAttributeValue((short) 70, link);
            }
            // The action type is set up from the attributes before the body is parsed into the
            // node.
            action.parseActionType();
            parseGroup(action);// the highlighted area
        } else if (tk.text.equals("\\bghilight") || tk.text.equals("\\fghilight")) {
            ActionLayout action = new ActionLayout(box);
            box.addChild(action);
            String color = "";
            if (tk.text.equals("\\bghilight"))
                color = readBracedText("\\bghilight");
            else
                color = readBracedText("\\fghilight");
            action.setAttributeValue((short) 46,
                    "highlight");
            if (tk.text.equals("\\bghilight"))
                action.setAttributeValue((short) 69, color);
            else
                action.setAttributeValue((short) 68, color);
            action.parseActionType();
            parseGroup(action);// the highlighted area
        } else if (tk.text.equals("\\toggle")) {
            ActionLayout action = new ActionLayout(box);
            box.addChild(action);
            action.setAttributeValue((short) 46,
                    "toggle");
            parseGroup(action);
            parseGroup(action);
            action.setAttributeValue((short) 70, this
                    .readBracedText("\\toggle"));
            action.setAttributeValue((short) 71, this
                    .readBracedText("\\toggle"));
            action.parseActionType();
        }
    }

    /**
     * Emits the function name as an identifier followed by an "&ApplyFunction;" operator; "\sin"
     * gives "sin", and \mathop{name} takes the name from its braced text.
     */
    private void parseFunctionName(MathBox box, Token tk)
            throws TokenException {
        String funcName = null;
        if (tk.text.equals("\\mathop"))
            funcName = readBracedText("\\mathop");
        else
            funcName = tk.text.substring(1);
        MathBox leaf = new IdentifierNode(box);
        leaf.appendText(funcName);
        box.addChild(leaf);

        // parseScript looks for this operator as the last child so that scripts attach to the name
        // before it.
        MathBox op = new MathOperator(box);
        op.appendText("&ApplyFunction;");
        box.addChild(op);
    }

    /**
     * Delimiters become operators with attribute 7 set to "false", where wide accents and braces
     * set "true".
     */
    private void parseDelimiter(MathBox box, Token tk) {
        MathBox op = new MathOperator(box);
        op.setAttributeValue((short) 7, "false");
        op.appendText(tokenText(tk));
        box.addChild(op);
    }

    /**
     * Handles "^", "_" and primes, which act on the last child of box.
     */
    private void parseScript(MathBox box, Token tk) throws TokenException {
        // A function name takes the script itself, before the apply-function operator that
        // parseFunctionName put after it: \sin^2 x, \log_2 x.
        MathBox apply = box.getChildCount() > 1
                && "\u2061".equals(box.childAt(box.getChildCount() - 1).text) ? box.removeLastChild() : null;
        // Example "\sin^2 x": the children are [sin, apply]; apply is taken off, "^" wraps sin in
        // a script node, and apply is appended again, giving [script(sin, 2), apply].
        if (tk.text.equals("^"))
            parseSuperscript(box, tk);
        else
            if (tk.text.equals("_"))
                parseSubscript(box, tk);
            else
                if (tk.text.equals("'")) {
                    // A prime wraps the previous node in a SupBox with the prime operator as its
                    // second child.
                    MathBox child = box.removeLastChild();
                    MathBox sup = new SupBox(box);
                    box.addChild(sup);
                    sup.addChild(child);
                    child.setParent(sup);
                    Token tk2 = null;
                    // Example "x''+": two "&prime;" are appended, and "+" stops the loop and is
                    // pushed back; if input ends on a prime the loop breaks with tk2 still "'", so
                    // nothing is pushed back.
                    MathBox op = new MathOperator(sup);
                    // Consecutive primes merge into one operator, so "x''" gives a single
                    // "&prime;&prime;" script.
                    for (tk2 = tk; tk2.text.equals("'"); tk2 = lexer
                            .nextNonSpace()) {
                        op.appendText("&prime;");
                        if (!lexer.hasMore())
                            break;
                    }
                    if (!tk2.text.equals("'"))
                        lexer.back();
                    sup.addChild(op);
                }
        if (apply != null)
            box.addChild(apply);
    }

    /**
     * Dispatches layout commands by name; \frac and \binom share parseFraction, and a layout token
     * with no matching name adds nothing.
     */
    private void parseCompound(MathBox box, Token tk) throws TokenException {
        if (tk.text.equals("\\frac") || tk.text.equals("\\binom"))
            parseFraction(box, tk.text.equals("\\frac"));
        else
            if (tk.text.equals("\\sqrt"))
                parseSqrt(box);
            else
                if (tk.text.equals("\\root"))
                    parseRoot(box);
                else
                    if (tk.text.equals("\\left")
                            || tk.text.equals("\\floatleft"))
                        parseDelimited(box, tk);
                    else
                        if (tk.text.equals("\\text"))
                            parseTextMode(box);
                        else
                            if (tk.text.equals("\\overset")
                                    || tk.text.equals("\\underset"))
                                parseOverset(box, tk.text.equals("\\overset"));
                            else
                                if (tk.text.equals("\\overbrace")
                                        || tk.text.equals("\\underbrace"))
                                    parseOverbrace(box, tk.text
                                            .equals("\\overbrace"));
                                else
                                    if (tk.text.equals("\\overline")
                                            || tk.text.equals("\\underline"))
                                        parseOverline(box, tk.text
                                                .equals("\\overline"));
                                    else
                                        if (tk.text.equals("\\tensor"))
                                            parseTensor(box);
                                        else
                                            if (tk.text.equals("\\multiscripts"))
                                                parseMultiscripts(box);
    }

    /**
     * Syntax is \array{ [\arrayopts{...}] rows }. For "\array{a & b \\\\ c & d}" the first row
     * ends when its cell loop meets "\\\\", the second ends on "}", which parseArrayRow pushes
     * back and this loop then reads to stop.
     */
    private void parseArray(MathBox box, Token tk) throws TokenException {
        if (tk.text.equals("\\array") || tk.text.equals("\\mtable")) {
            // The ActionNode serves as the table; rows become its children.
            ActionNode array = new ActionNode(box);
            box.addChild(array);
            expectOpenBrace("while parsing \\array");
            Token tk2 = nextTokenOrFail("missing }; unexpected EOF");
            if (tk2.text.equals("\\arrayopts")) {
                parseArrayOptions(array, 0);
                tk2 = nextTokenOrFail("missing }; unexpected EOF");
            }
            // Each token that is not "}" is pushed back so parseArrayRow can read it as the start
            // of a row.
            while (!tk2.text.equals("}")) {
                lexer.back();
                parseArrayRow(array);
                tk2 = nextTokenOrFail("missing }; unexpected EOF");
            }
        } else
            throw new TokenException("array command out of context", lexer);
    }

    /**
     * Child order for a script node is [base, subscript, superscript], so "^" appends an empty Row
     * in the subscript slot before the parsed argument.
     */
    private void parseSuperscript(MathBox box, Token tk) throws TokenException {
        MathBox tmp = null;
        MathBox sup = null;
        // The base is the node just before "^"; when there is none this throws "no base for ^".
        MathBox base = box.removeLastChild();
        if (base == null)
            throw new TokenException("no base for ^", lexer);
        String classStr = base.getTypeName();
        Token tk2 = null;
        boolean base_is_big = false;
        // For an under/over node, empty slots are skipped down the first children to test whether
        // its real base is a large operator.
        if (classStr.equals("VelbeLix.schema.MUnderover")) {
            tmp = base.childAt(0);
            // skip airbags and find non-airbag
            while (AtomUtil.isEmptySlot(tmp, true))
                tmp = tmp.childAt(0);
            base_is_big = isBigOperator(tmp);
        }
        // Fills an existing empty superscript slot instead of nesting: after "x_1" the node is [x,
        // 1, empty Row], so "^2" removes that empty Row and parses 2 into its place, making
        // "x_1^2" one node.
        if (classStr.equals("VelbeLix.schema.MSubsup") || base_is_big) {
            MathBox call = base.removeLastChild();
            // Only an MRow whose first child is null counts as an empty slot; any other last child
            // is put back and the whole base is wrapped anew below.
            if (call.getTypeName().equals("VelbeLix.schema.MRow")
                    && call.childAt(0) == null) {
                parseArgument(base);
                box.addChild(base);
                return;
            }
            base.addChild(call);
        }
        // skip airbags and find non-airbag for final test
        tmp = base;
        while (AtomUtil.isEmptySlot(tmp, true))
            tmp = tmp.childAt(0);
        // A large operator such as a sum takes its scripts as limits in an UnderoverBox; anything
        // else gets a SubSupLayout.
        if (isBigOperator(tmp))
            sup = new UnderoverBox(box);
        else
            sup = new SubSupLayout(box);
        sup.addChild(base);
        sup.addChild(new Row(sup));
        parseArgument(sup);
        box.addChild(sup);
    }

    /**
     * Mirrors parseSuperscript with the empty Row placed after the argument, giving [base,
     * subscript, empty Row].
     */
    private void parseSubscript(MathBox box, Token tk) throws TokenException {
        MathBox base = null;
        MathBox call = null;
        MathBox sup = null;
        MathBox tmp = null;
        base = box.removeLastChild();
        if (base == null)
            throw new TokenException("no base for _", lexer);

        String classStr = base.getTypeName();
        Token tk2 = null;
        boolean base_is_big = false;
        if (classStr.equals("VelbeLix.schema.MUnderover")) {
            tmp = base.childAt(0);
            // skip airbags and find non-airbag
            while (AtomUtil.isEmptySlot(tmp, true))
                tmp = tmp.childAt(0);
            base_is_big = isBigOperator(tmp);
        }
        MathBox c1 = null; // superscript arg
        MathBox c2 = null; // subscript arg
        // Takes off the superscript slot (c1) and then the subscript slot (c2); "x^2_1" fills the
        // empty subscript and puts c1 back last, so the order stays [base, sub, sup].
        if (classStr.equals("VelbeLix.schema.MSubsup") || base_is_big) {
            c1 = base.removeLastChild();
            c2 = base.removeLastChild();
            if (c2.getTypeName().equals("VelbeLix.schema.MRow")
                    && c2.childAt(0) == null) {
                parseArgument(base);
                base.addChild(c1);
                box.addChild(base);
                return;
            }
            // A filled subscript slot means a new nesting level, so both slots are restored in
            // their order before the base is wrapped.
            base.addChild(c2);
            base.addChild(c1);
        }

        // skip airbags and find non-airbag for final test
        tmp = base;
        while (AtomUtil.isEmptySlot(tmp, true))
            tmp = tmp.childAt(0);
        if (isBigOperator(tmp))
            sup = new UnderoverBox(box);
        else
            sup = new SubSupLayout(box);
        sup.addChild(base);
        parseArgument(sup);
        sup.addChild(new Row(sup));
        box.addChild(sup);
    }
    /**
     * Reads a chain of \^{...} and \_{...} groups followed by a base group into a
     * MultiscriptsLayout; a second marker of the other kind fills the other script, and otherwise
     * an empty Row stands in for it.
     */
    private void parseLimits(MathBox box, Token tk) throws TokenException {
        MathBox tmp = null;
        MathBox sup = null, sub = null;
        MultiscriptsLayout multis = null;
        boolean supFlag = false/*indicatesParsedLimitsInConjuction*/;
        String markup = null;
        multis = new MultiscriptsLayout(box);
        box.addChild(multis);
        markup = tk.text;
        // sup and sub name the first and second groups read, not their roles; in both branches at
        // the end, the group after "\_" is added before the group after "\^".
        boolean addSup = markup.equals("\\^");
        tmp = null;
        parseGroup(multis);
        sup = multis.removeLastChild();
        tmp = null;
        Token tk2 = lexer.nextNonSpace();
        if (addSup && tk2.text.equals("\\_") || !addSup
                && tk2.text.equals("\\^")) {
            supFlag = true;
            parseGroup(multis);
            sub = multis.removeLastChild();
        } else { // add empty group for the missing script
            lexer.back();
            sub = new Row(multis);
        }
        // A further marker means another script pair, read recursively into the same node;
        // otherwise the next group is the base.
        Token tk3 = lexer.nextNonSpace();
        if (supFlag && (tk3.text.equals("\\_") || tk3.text.equals("\\^"))
                || !supFlag && addSup && tk3.text.equals("\\^") || !supFlag
                && !addSup && tk3.text.equals("\\_"))
            parseLimits(multis, tk3);
        else {
            lexer.back();
            parseGroup(multis);
        }
        // Pairs added after this call are stored as prescripts, so the pair read here goes on the
        // left of the base.
        multis.resetPrescriptIndex();
        if (addSup) {
            multis.addChild(sub);
            multis.addChild(sup);
        } else {
            multis.addChild(sup);
            multis.addChild(sub);
        }
    }

    /**
     * A script or fraction argument is either a braced group, which adds a Row, or exactly one
     * identifier, number or operator token; "x^ab" therefore takes only "a" as the script.
     */
    private void parseArgument(MathBox box) throws TokenException {
        Token tk = nextTokenOrFail("script missing; unexpected EOF");
        if (tk.type == TokenTypes.TYPE_BRACE_OPEN) {
            lexer.back();
            parseGroup(box);
        } else if (tk.type == TokenTypes.TYPE_IDENTIFIER || tk.type == TokenTypes.TYPE_NUMBER
                || tk.type == TokenTypes.TYPE_OPERATOR) {
            // The single token is pushed back and handled by parseToken so it gets the same node
            // type as elsewhere.
            lexer.back();
            parseToken(box);
        } else
            throw new TokenException("missing {; expression must be wrapped in braces", lexer);
    }

    /**
     * Children are the numerator and then the denominator; \binom passes false and sets attribute
     * 24 to "0".
     */
    private void parseFraction(MathBox box, boolean divide) throws TokenException {
        FracBox op = new FracBox(box);
        if (divide == false)
            op.setAttributeValue((short) 24, "0");
        box.addChild(op);
        parseArgument(op);
        parseArgument(op);
    }

    /**
     * The radicand is a single argument, so "\sqrt x" and "\sqrt{x+1}" both work.
     */
    private void parseSqrt(MathBox box) throws TokenException {
        SqrtNode sqrt = new SqrtNode(box);
        box.addChild(sqrt);
        parseArgument(sqrt);
    }

    /**
     * Syntax is \root{index}{base}; the index group is parsed first, set aside, and appended after
     * the base, so the children are [base, index].
     */
    private void parseRoot(MathBox box) throws TokenException {
        MathBox root = new RootLayout(box);
        box.addChild(root);
        parseGroup(root);
        MathBox child = root.removeLastChild();
        parseGroup(root);
        root.addChild(child);
    }

    /**
     * Builds one Row holding the opening delimiter, the body and the closing delimiter; "\left( x
     * \right)" gives the Row [(, x, )].
     */
    private void parseDelimited(MathBox box, Token tk) throws TokenException {
        boolean leftFloat = tk.text.equals("\\floatleft");
        Token tk2 = null;
        tk2 = nextTokenOrFail("delimiter missing; unexpected EOF");
        MathBox gp = new Row(box);
        box.addChild(gp);
        // A token that is not a delimiter is pushed back and the group has no opening delimiter;
        // \floatleft sets attribute 8 to "false" on it.
        if (tk2.type == TokenTypes.TYPE_DELIMITER) {
            MathBox dlm = new MathOperator(gp);
            gp.addChild(dlm);
            if (leftFloat)
                dlm.setAttributeValue((short) 8, "false");
            dlm.appendText(tokenText(tk2));
        } else {
            /* put back the token that isn't a delimiter */
            lexer.back();
        }
        // parseUntil adds its own inner Row to gp and ends after \right has added the closing
        // delimiter there.
        parseUntil(gp, STOP_RIGHT_DELIMITER);
        // lift the children of the parsed row into the group
        MathBox child = gp.removeLastChild();
        // The inner Row's children are copied into gp after the opening delimiter, so no extra
        // nesting level is left.
        for (int i = 0; i < child.getChildCount(); i++)
            gp.addChild(child.childAt(i));
    }

    /**
     * Appends the delimiter that follows \right or \floatright, and appends nothing if input ends
     * here.
     */
    private void parseRightDelimiter(MathBox box, Token tk) throws TokenException {
        boolean rightFloat = tk.text.equals("\\floatright");
        Token tk2 = null;
        if (!lexer.hasMore())
            return;
        tk2 = lexer.nextNonSpace();
        // Only a token of type 256 is used as the closing delimiter; anything else is pushed back
        // to be parsed as normal content.
        if (tk2.type != 256) {
            /* put back the token that isn't a delimiter */
            lexer.back();
            return;
        }
        // \floatright sets attribute 8 to "false" on the closing operator.
        MathBox dlm = new MathOperator(box);
        box.addChild(dlm);
        if (rightFloat)
            dlm.setAttributeValue((short) 8, "false");
        dlm.appendText(tokenText(tk2));
    }

    /**
     * Reads \text{...} as literal text. Tokens after the first are read raw, so spaces are kept,
     * and "$...$" switches to math: "\text{if $x$ then}" gives a TextNode "if ", a Row holding x,
     * and a TextNode " then".
     */
    private void parseTextMode(MathBox box) throws TokenException {
        Token tk = null;
        expectOpenBrace("while parsing \\text");
        tk = nextTokenOrFail("missing }; unexpected EOF");
        MathBox text = new TextNode(box);
        box.addChild(text);
        // A "}" ends the text; inside a "$" section parseUntil throws on "}" because only "$" may
        // end it.
        while (!tk.text.equals("}")) {
            if (!tk.text.equals("$"))
                text.appendText(tokenText(tk));
            else {
                // The math Row sits beside the text nodes in box; a new TextNode is started
                // afterwards for the rest of the text.
                MathBox gp = new Row(box);
                box.addChild(gp);
                parseUntil(gp, STOP_DOLLAR);
                text = new TextNode(box);
                box.addChild(text);
            }
            if (!lexer.hasMore())
                throw new TokenException("missing }; unexpected EOF", lexer);
            tk = lexer.next();
        }
    }

    private void parseOverset(MathBox box, boolean overSymbol) throws TokenException {
        MathBox under = null, over = null;
        Token tk2;
        MathBox op = new UnderoverBox(box);
        box.addChild(op);
        parseGroup(op);// script argument
        if (overSymbol) {
            MathBox mb = null;
            mb = op.removeLastChild(); // top arg
            // An empty script group adds no child, so when removeLastChild yields null an empty
            // Row takes its place.
            if (mb != null)
                over = mb;
            else
                over = new Row(op);
            under = new Row(op);
        } else {
            MathBox mb = null;
            mb = op.removeLastChild(); // bot arg
            if (mb != null)
                under = mb;
            else
                under = new Row(op);
            over = new Row(op);
        }
        parseGroup(op);// base
        MathBox base = op.childAt(0);
        String cls;
        // Steps down through MRow first children to the innermost leading node of the base.
        while ((cls = base.getTypeName()).equals("VelbeLix.schema.MRow")) {
            base = base.childAt(0);
        }
        // A base that is an operator gets attribute 12 set to "false".
        if (base instanceof MathOperator)
            ((MathOperator) base).setAttributeValue((short) 12, "false");
        op.addChild(under);
        op.addChild(over);
    }

    /**
     * The brace is a stretchy operator ("&cub;" over, "&clb;" under) placed in one slot, with an
     * empty Row in the other; children end as [base, under, over].
     */
    private void parseOverbrace(MathBox box, boolean overSymbol) throws TokenException {
        MathBox under = null, over = null;
        Token tk2;
        MathBox op = new UnderoverBox(box);
        box.addChild(op);
        if (overSymbol) {
            MathBox brace = new MathOperator(op);
            brace.setAttributeValue((short) 7, "true");
            brace.appendText("&cub;");
            over = brace;
            under = new Row(op);
        } else {
            MathBox brace = new MathOperator(op);
            brace.setAttributeValue((short) 7, "true");
            brace.appendText("&clb;");
            under = brace;
            over = new Row(op);
        }
        parseGroup(op);// base
        op.addChild(under);
        op.addChild(over);
    }

    /**
     * Uses one "&bar;" operator in the chosen slot and an empty Row in the other; unlike the
     * braces, no stretch attribute is set.
     */
    private void parseOverline(MathBox box, boolean overLine) throws TokenException {
        MathBox under = null, over = null;
        Token tk2;
        MathBox op = new UnderoverBox(box);
        box.addChild(op);
        if (overLine) {
            MathBox base = new MathOperator(op);
            base.appendText("&bar;");
            over = base;
            under = new Row(op);
        } else {
            MathBox base = new MathOperator(op);
            base.appendText("&bar;");
            under = base;
            over = new Row(op);
        }
        parseGroup(op);// base
        op.addChild(under);
        op.addChild(over);
    }

    /**
     * Syntax is \tensor{base}{scripts}: the base group comes first, and the scripts become
     * subscript/superscript pairs after it.
     */
    private void parseTensor(MathBox box) throws TokenException {
        MultiscriptsLayout multis = new MultiscriptsLayout(box);
        box.addChild(multis);
        parseGroup(multis);
        parseTensorArgs(multis);
    }

    /**
     * Syntax is \multiscripts{prescripts}{base}{postscripts}. Prescripts are parsed into a holder
     * box that is not attached to the tree, then moved after the marker set by
     * resetPrescriptIndex, giving base, postscript pairs, marker, prescript pairs.
     */
    private void parseMultiscripts(MathBox box) throws TokenException {
        MultiscriptsLayout multis = new MultiscriptsLayout(box);
        box.addChild(multis);
        MathBox predes = new MathBox(box);
        parseTensorArgs(predes);
        parseGroup(multis);
        parseTensorArgs(multis);
        multis.resetPrescriptIndex();
        // Each moved node was built under the holder box, so its parent is repointed to multis.
        for (int i = 0; i < predes.children.size(); ++i) {
            multis.addChild(predes.childAt(i));
            predes.childAt(i).setParent(multis);
        }
    }

    /**
     * Turns a run of ^x and _y into subscript/superscript pairs, padding any missing half with
     * trash_mb. Examples: "{_a^b}" gives a, b; "{^b}" gives placeholder, b; "{^b_a}" gives a, b;
     * "{_a_c}" gives a, placeholder, c, placeholder. An empty "{}" throws, since "}" is neither ^
     * nor _.
     */
    private void parseTensorArgs(MathBox multis) throws TokenException {
        Token tk = null;
        Token tk2 = null;
        boolean atStart = true;
        // placeholder that stands in for a missing script
        boolean needTrash = false;
        MathBox trash_mb = new MathBox(multis);
        expectOpenBrace("while parsing \\tensor or \\multiscripts");
        tk = nextTokenOrFail("missing }; unexpected EOF in \\tensor or \\multiscripts.");
        while (true) {
            // atStart is true when the next script begins a new pair; needTrash marks a pair
            // holding a placeholder subscript that a following "_" may replace.
            if (tk.text.equals("^")) {
                if (atStart) {
                    multis.addChild(trash_mb);
                    parseArgument(multis);
                    // atStart still true
                    needTrash = true;
                } else {
                    parseArgument(multis);
                    atStart = true;
                }
            } else if (tk.text.equals("_")) {
                if (atStart) {
                    // "_" after a lone "^": the placeholder and superscript are taken off, the
                    // subscript is parsed, and the superscript is put back after it.
                    if (needTrash) {
                        MathBox daaa = null;
                        daaa = multis.removeLastChild();
                        multis.removeLastChild();
                        parseArgument(multis);
                        multis.addChild(daaa);
                        atStart = true;
                        needTrash = false;
                    } else {
                        parseArgument(multis);
                        atStart = false;
                        needTrash = false;
                    }
                } else {
                    // A second subscript in a row closes the open pair with a placeholder
                    // superscript before the new subscript.
                    multis.addChild(trash_mb);
                    parseArgument(multis);
                    atStart = false;
                    needTrash = false;
                }
            } else {
                throw new TokenException("Only ^ and _ are allowed in tensor arguments.", lexer);
            }
            tk = nextTokenOrFail("missing }; unexpected EOF in \\tensor or \\multiscripts.");
            if (tk.text.equals("}"))
                break;
        }
        // A trailing lone subscript gets a placeholder superscript, so the count of scripts stays
        // even.
        if (!atStart)
            multis.addChild(trash_mb);
    }

    /**
     * Reads cells until "\\\\", which is consumed, or "}", which is pushed back for parseArray;
     * \rowopts{...} is only recognised as the row's first token.
     */
    private void parseArrayRow(MathBox box) throws TokenException {
        MathBox row = new TableRow(box);
        box.addChild(row);
        Token tk = null;
        tk = nextTokenOrFail("missing }; unexpected EOF");
        if (tk.text.equals("\\rowopts")) {
            parseArrayOptions(row, 1);
            tk = nextTokenOrFail("premature end of array row; unexpected EOF");
        }
        while (!tk.text.equals("}") && !tk.text.equals("\\\\")) {
            lexer.back();
            parseArrayCell(row);
            tk = nextTokenOrFail("missing }; unexpected EOF");
        }
        if (tk.text.equals("}"))
            lexer.back();
        // A row with no cells, such as one written as a bare "\\\\", gets one cell holding a
        // single-space identifier.
        if (row.getChildCount() == 0) {
            MathBox cell = new TableCell(row);
            MathBox sp = new IdentifierNode(cell);
            sp.appendText(" ");
            cell.addChild(sp);
            row.addChild(cell);
        }
    }

    /**
     * \cellopts is only recognised as the cell's first token; otherwise the token is pushed back
     * and becomes content.
     */
    private void parseArrayCell(MathBox box) throws TokenException {
        MathBox cell = new TableCell(box);
        box.addChild(cell);
        Token tk = nextTokenOrFail("missing }; unexpected EOF");
        if (tk.text.equals("\\cellopts"))
            parseArrayOptions(cell, 2);
        else
            lexer.back();
        // The cell's content ends at "&", "\\\\" or "}"; parseUntil consumes "&" and pushes the
        // other two back for parseArrayRow.
        parseUntil(cell, STOP_CLOSE_BRACE | STOP_AMPERSAND | STOP_DOUBLE_BACKSLASH);
    }

    /**
     * Reads \name{value} pairs until "}". which is 0 for array, 1 for row and 2 for cell options,
     * and each pair becomes one or more attributes on box.
     */
    private void parseArrayOptions(MathBox box, int which) throws TokenException {
        Token tk = null;
        expectOpenBrace(" while parsing \\arrayopts");
        tk = nextTokenOrFail("missing }; unexpected EOF");
        while (!tk.text.equals("}")) {
            // The value is read before the option name is checked, so even unsupported options
            // consume their braced value.
            String val = readBracedText("array/row/cell option");
            if (tk.text.equals("\\padding")) {
                AttributeChecker op1 = makeArrayOption(
                        "\\rowspacing", val , which);
                box.setAttributeValue(op1.currentAttr,
                        op1.attrValue);
                // \padding{p} derives three options: row spacing p, column spacing 0.8p and frame
                // spacing "0.4p 0.5p", so p = 1 gives "0.8" and "0.4 0.5". A value that is not
                // numeric makes Float.valueOf throw NumberFormatException.
                Float fval = Float.valueOf(val);
                float pad_col = 0.8f * fval.floatValue();
                float fsp_horiz = 0.4f * fval.floatValue();
                float fsp_vert = 0.5f * fval.floatValue();
                AttributeChecker op2 = makeArrayOption( "\\columnspacing",
                        String.valueOf(pad_col), which);
                box.setAttributeValue(op2.currentAttr,
                        op2.attrValue);
                AttributeChecker op3 = makeArrayOption( "\\framespacing",String
                        .valueOf(fsp_horiz)+" "+String.valueOf(fsp_vert), which);
                box.setAttributeValue(op3.currentAttr,
                        op3.attrValue);
            } else if (tk.text.equals("\\collayout")) {
                // \collayout is split into column alignments and the lines between them.
                System.err
                        .println("WARNING: \\arrayopt{\\collayout} is now divided between the array options \\colalign and \\collines.");
                String colalign = "";
                String collines = "";
                // Tokens starting with 's' or 'd' are lines; the rest are alignments. "l s c r"
                // gives colalign "l c r " and collines "s none ": the gap with no line token gets
                // "none", and a line token before any column is skipped.
                StringTokenizer st = new StringTokenizer(val);
                boolean hpos = true;
                while (st.hasMoreTokens()) {
                    String tk0 = st.nextToken();
                    char first = tk0.charAt(0);
                    if (first == 's' || first == 'd') {
                        if (!hpos)
                            collines += tk0 + " ";
                        else
                            continue;
                        hpos = true;
                    } else {
                        if (!hpos)
                            collines += "none ";
                        colalign += tk0 + " ";
                        hpos = false;
                    }
                }
                // Line settings are stored only when there was at least one gap between columns;
                // alignments are always stored.
                if (!collines.equals("")) {
                    AttributeChecker op1 = makeArrayOption(
                            "\\collines", collines,
                            which);
                    box.setAttributeValue(op1.currentAttr,
                            op1.attrValue);
                }
                AttributeChecker op2 = makeArrayOption(
                        "\\colalign",colalign,which);
                box.setAttributeValue(op2.currentAttr,op2.attrValue);
            } else if (tk.text.equals("\\underline")) {
                // The option is recognised only to print a warning; its value is dropped.
                System.err
                        .println("WARNING: \\rowopt{\\underline} is no longer supported.\n"
                                + "Use \\arrayopt{\\rowlines{}}");
            } else if (which == 1
                    && tk.text.equals("\\align")) {
                // For rows only, \align is stored as \rowalign; for arrays and cells, \align falls
                // through to the generic branch.
                System.err
                        .println("WARNING: \\rowopt{\\align} is now implemented as \\rowopt{\\rowalign}");
                AttributeChecker op = makeArrayOption(
                        "\\rowalign", val , which);
                box.setAttributeValue(op.currentAttr,
                        op.attrValue);
            } else {
                // Any other name is passed to AttributeChecker as written, which decides the
                // target attribute and value.
                AttributeChecker op = makeArrayOption(
                        tk.text, val , which);
                box.setAttributeValue(op.currentAttr,
                        op.attrValue);
            }
            tk = nextTokenOrFail("missing }; unexpected EOF");
        }
    }

    /**
     * Any failure while checking the option becomes a TokenException carrying the tokenizer
     * position; the caller stores currentAttr and attrValue on its box.
     */
    private AttributeChecker makeArrayOption(String arrayopt, String val,
            int which) throws TokenException {
        try {
            return new AttributeChecker(arrayopt, val , which);
        } catch (Exception e) {
            throw new TokenException(
                    "invalid array/row/cell option value", lexer);
        }
    }

    /**
     * Converts a token to output text: a backslash plus one character is an escape or an accent
     * entity, a longer backslash command becomes an entity ("\alpha" gives "&alpha;"), and bare
     * "<" and ">" are escaped.
     */
    private String tokenText(Token tk) {
        if (tk.text.charAt(0) == '\\') {
            if (tk.text.length() == 2) {
                switch (tk.text.charAt(1)) {
                    case '#':
                        return "#";
                    case '$':
                        return "$";
                    case '%':
                        return "%";
                    case '_':
                        return "_";
                    case '{':
                        return "{";
                    case '}':
                        return "}";
                    case '"': /* 34 */
                        return "&ddot;";
                    case '&': /* 38 */
                        return "&amp;";
                    case '.': /* 46 */
                        return "&dot;";
                    case '=': /* 61 */
                        return "&bar;";
                    case '^': /* 94 */
                        return "&hat;";
                    case '|': /* 124 */
                        return "&Verbar;";
                    case '~': /* 126 */
                        return "&tilde;";
                    // An unknown one-character escape prints a warning and yields the character
                    // itself, so "\q" gives "q".
                    default:
                        System.out
                                .println("illegal escape squence: " + tk.text);
                        return String.valueOf(tk.text.charAt(1));
                }
            } else {
                return "&" + tk.text.substring(1) + ";";
            }
        } else {
            // Only the two angle brackets are escaped; other plain text passes through unchanged.
            if (tk.text.equals("<"))
                return "&lt;";
            else
                if (tk.text.equals(">"))
                    return "&gt;";
                else
                    return tk.text;
        }
    }

    /**
     * Consumes the next non-space token in both cases, so on failure the offending token has
     * already been read.
     */
    private void expectOpenBrace(String errMsg) throws TokenException {
        Token tk = null;
        if (!lexer.hasMore())
            throw new TokenException("missing {; unexpected EOF " + errMsg, lexer);
        tk = lexer.nextNonSpace();
        if (!tk.text.equals("{"))
            throw new TokenException("missing {; unexpected EOF " + errMsg, lexer);
    }

    /**
     * Skips whitespace tokens; nextTokenRaw below keeps them, which is how readBracedText keeps
     * inner spaces.
     */
    private Token nextTokenOrFail(String errMsg) throws TokenException {
        if (!lexer.hasMore())
            throw new TokenException(errMsg, lexer);
        return lexer.nextNonSpace();
    }

    private Token nextTokenRaw(String errMsg) throws TokenException {
        if (!lexer.hasMore())
            throw new TokenException(errMsg, lexer);
        return lexer.next();
    }

    /**
     * Returns the raw text between braces, without tokenText conversion, so "{\alpha}" gives
     * "\alpha". Only the first token skips leading spaces, so "{ 1 2}" gives "1 2". Nesting is not
     * tracked: the first "}" ends the value, so "{a{b}c}" gives "a{b" and leaves "c}" to be read
     * next.
     */
    private String readBracedText(String which) throws TokenException {
        String descr = "";
        expectOpenBrace("missing { after " + which);
        Token tk = nextTokenOrFail("missing } after " + which + "; unexpected EOF");
        String val = "";
        while (!tk.text.equals("}")) {
            // Line breaks count as spaces.
            if (tk.text.equals("\n"))
                val += " ";
            else
                val += tk.text;
            tk = nextTokenRaw("missing }; unexpected EOF parsing " + which + " argument");
        }
        return val;
    }

    /**
     * Shifts letter codes by a fixed offset per style. Fraktur is checked first, then
     * double-struck, then calligraphic. Uppercase letters always shift and lowercase letters only
     * under fraktur: with fraktur, 'A' (0x41) becomes 0x41 + 0xe4c3 = 0xe504. Other characters are
     * copied unchanged.
     */
    private String mapLetters(String mi) {
        int uprOffset = 0;
        int lwrOffset = 0;
        if (inFraktur) {
            uprOffset = 0xe4c3;
            lwrOffset = 0xe4bd;
        } else if (inDoubleStruck) {
            uprOffset = 0xe4f7;
            lwrOffset = 0;
        } else if (inCalligraphic) {
            uprOffset = 0xe45b;
            lwrOffset = 0;
        }
        String new_mi = new String();
        for (int i = 0; i < mi.length(); ++i) {
            if (Character.isUpperCase(mi.charAt(i))) {
                new_mi += (char) (mi.charAt(i) + uprOffset);
            } else if (inFraktur && Character.isLowerCase(mi.charAt(i))) {
                new_mi += (char) (mi.charAt(i) + lwrOffset);
            } else {
                new_mi += mi.charAt(i);
            }
        }
        return new_mi;
    }

    /**
     * Each mapped letter becomes an entity made of the letter and a style suffix, so "A" gives
     * "&Afr;" under the blackletter style.
     */
    private String mapLettersEntity(String entityref) {
        String suffix;
        // With no style flag set the markup is returned as given; under script or double-struck
        // only uppercase letters are wrapped, so "Ab" becomes "&Ascr;b".
        if (inFraktur)
            suffix = "fr;";
        else if (inCalligraphic)
            suffix = "scr;";
        else if (inDoubleStruck)
            suffix = "opf;";
        else
            return entityref;
        String newentityref = "";
        for (int i = 0; i < entityref.length(); ++i) {
            if (Character.isUpperCase(entityref.charAt(i)) || inFraktur
                    && Character.isLowerCase(entityref.charAt(i)))
                newentityref += "&" + entityref.charAt(i) + suffix;
            else
                newentityref += entityref.charAt(i);
        }
        return newentityref;
    }

    /**
     * True only for an operator whose OperatorTable entry for its text has largeOp set; every
     * other node type is false.
     */
    private boolean isBigOperator(MathBox node) {
        if (node instanceof MathOperator) {
            if (OperatorTable.lookup(node.text).largeOp)
                return true;
            else
                return false;
        } else {
            return false;
        }
    }
}
