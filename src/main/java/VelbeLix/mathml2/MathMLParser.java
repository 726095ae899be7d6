/*
 * Parses a string of MathML markup into two linked trees of boxes: ContentBox nodes that mirror
 * the markup, and layout boxes reached through each box's hostNode, with core pointing back. apply
 * creates the tokenizer and hands the root to parseContent. parseContent collects text and, at
 * each start tag, calls parseTag, which turns the lower-cased name into a code and sends it to
 * buildElement, startElement, addSeparator or the root's own attributes. The builders read
 * attributes with parseAttributes and call parseContent again for the children, so nesting in the
 * markup becomes recursion. elementStack keeps the open tag names so end tags can be matched.
 */
package VelbeLix.mathml2;

import VelbeLix.color.ErrorReporter;
import VelbeLix.editor.MathTemplates;
import VelbeLix.editor2.MathDocument;
import VelbeLix.editor2.MathEditor;
import VelbeLix.layout2.ActionLayout;
import VelbeLix.layout2.ActionNode;
import VelbeLix.layout2.ArgumentNode;
import VelbeLix.layout2.BoundedNode;
import VelbeLix.layout2.ContentBox;
import VelbeLix.layout2.Enclose;
import VelbeLix.layout2.ErrorLayout;
import VelbeLix.layout2.FencedNode;
import VelbeLix.layout2.FracBox;
import VelbeLix.layout2.IdentifierNode;
import VelbeLix.layout2.LabeledTrLayout;
import VelbeLix.layout2.LeafNode;
import VelbeLix.layout2.MathBox;
import VelbeLix.layout2.MathOperator;
import VelbeLix.layout2.MultiscriptsLayout;
import VelbeLix.layout2.NumberNode;
import VelbeLix.layout2.OperatorBox;
import VelbeLix.layout2.OverLayout;
import VelbeLix.layout2.PaddedNode;
import VelbeLix.layout2.Phantom;
import VelbeLix.layout2.RootLayout;
import VelbeLix.layout2.Row;
import VelbeLix.layout2.SqrtNode;
import VelbeLix.layout2.Sub;
import VelbeLix.layout2.SubSupLayout;
import VelbeLix.layout2.SupBox;
import VelbeLix.layout2.TableCell;
import VelbeLix.layout2.TableRow;
import VelbeLix.layout2.TextNode;
import VelbeLix.layout2.UnderoverBox;
import VelbeLix.operators.AttributeTable;
import VelbeLix.operators.EntityTable;
import VelbeLix.parse.Action;

import java.io.StringReader;
import java.util.Stack;

/**
 * The {@link MathMLParser} is a {@link Action} that parses a string containing
 * MathML markup and creates a visual representation using the
 * {@link MathBox} class.
 *
 */
public class MathMLParser extends Action
    implements MathMLHandler,
               AttributeTable
{

    /**
     * Shared by every parsing method and replaced by each apply call, so an instance parses one
     * string at a time and the other methods need apply to have set it first.
     */
    Reporter tokenizer = null;

    ///////////////////////////////////////////////////////////////////////////
    // Instance Variables
    ///////////////////////////////////////////////////////////////////////////
    static final String
        COPYRIGHT
        = "MathML parser: Copyright (c) 1997 "
        + "Sample Lab";
    /**
     * Holds the lower-cased names of the open elements, innermost on top; parseTag pushes, and
     * either a matching end tag or a self-closing "/>" pops.
     */
    private Stack elementStack = new Stack();


    ///////////////////////////////////////////////////////////////////////////
    // Construction
    ///////////////////////////////////////////////////////////////////////////
    public MathMLParser()  {}


    ///////////////////////////////////////////////////////////////////////////
    // Applying the MathML parser
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Parses a MathML string.
     *
     * @param mathString an XML-style string containing MathML markup.
     * @param resource not used.
     * @param root a {@link MathBox} used to hold the parsed representation.
     * @param errorReporter receives the parse problems that occur.
     * @exception ParseError if the markup is malformed.
     */
    public void apply(String mathString,
                      String resource,
                      MathBox root,
                      ErrorReporter errorReporter)
        throws ParseError
    {
        // A fresh tokenizer per call, so nothing read by an earlier call carries over.
        tokenizer = new Reporter( new StringReader(mathString));
        try {
            // Given "<math>...</math>", the <math> tag only sets attributes on root and does not
            // recurse, so this same loop reads math's children and stops at its end tag; anything
            // after that end tag is not read.
            parseContent(root);

            // Two attribute codes are consulted, and the second only when root has no value of its
            // own for the first.
            String autoMode
                = root.getOwnAttribute((short) 88);
            if (autoMode == null) {
                autoMode = root.getOwnAttribute((short) 89);
            }

            // handle automatic display mode
            if (autoMode != null
                && (autoMode.equals("block") || autoMode.equals("display"))) {
                // Writes the same default slot that a "display" style rule writes;
                // applyStyleAttribute runs after this, so a display rule in the style attribute
                // wins.
                root.hostNode.defaultAttributes
                    .putByIndex((short) 21, "true");
            }

            // Runs only after the whole tree is built, because it writes into root.hostNode's
            // defaults.
            applyStyleAttribute(root);
        }
        catch(ParseError parseError) {
            // The stack is emptied before rethrowing so that the next apply on this instance does
            // not see the names still open from the failed parse.
            parseError.report(errorReporter);
            elementStack.removeAllElements();
            throw parseError;
        }
        catch(Exception otherError) {
            // Any other exception is reported as one generic line and is not rethrown, so the
            // caller returns normally with whatever part of the tree was built.
            errorReporter.writeLine("Unknown parsing problem...");
            elementStack.removeAllElements();
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // MathML-specific parsing from the tokenizer
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Parses the attribute list for a MathML tag.
     *
     * Reads name="value" pairs until the closing '>' or '/>'. Attributes
     * with a prefix or with "xml" in their name are read but not stored.
     *
     * @param mathMLBox the {@link MathBox} to hold the attributes.
     * @param tagName the name of the associated MathML tag.
     * @param isEmpty a {@code boolean} that indicates if the MathML tag
     *     must be self-closing.
     * @return a {@code boolean} that indicates if the associated MathML tag
     *     is self-closing.
     * @exception ParseError
     */
    public boolean parseAttributes(MathBox mathMLBox,
                                   String tagName,
                                   boolean isEmpty)
        throws ParseError
    {
        // loop until we reach the > or />
        while( true) {
            // Each pass reads one name="value" pair or the end of the tag.
            Token token = tokenizer.nextToken();
            // A plain '>' leaves the element open for content; callers that pass isEmpty (only
            // addSeparator) require "/>" instead.
            if (token.tokenType == '>') {
                if (isEmpty) {
                    throw new ParseError("malformed empty element", this.tokenizer);
                }
                return false;
            }
            else if (token.tokenType == '/') {
                Token temp = tokenizer.nextToken();
                if( temp.tokenType != '>')
                    throw new ParseError("malformed empty element",
                                         this.tokenizer);
                this.elementStack.pop();
                return true;
            }
            else if (token.tokenType != -3) {
                throw new ParseError(
                    "parameters to tags must start with words" , this.tokenizer);
            }

            boolean noPrefix = true;
            // Any name containing "xml", such as xmlns, is still read through its value but is not
            // stored.
            if (token.sval.indexOf( "xml") != -1) {
                noPrefix = false;
            }

            // One token of lookahead: if ':' follows, the part before it is a prefix and the next
            // token is the real name; otherwise unread pushes the token back. Prefixed attributes
            // are read but not stored.
            if (this.tokenizer.nextToken().tokenType == ':') {
                token = this.tokenizer.nextToken();
                noPrefix = false;
            }
            else {
                this.tokenizer.unread();
            }

            String puname = token.sval;
            // Lower-casing makes the table lookup case-insensitive, so "MathColor" and "mathcolor"
            // map to the same code.
            puname = puname.toLowerCase();
            token = this.tokenizer.nextToken();
            if (token.tokenType != '=') {
                throw new ParseError(
                    "missing '=' in parameter in " + tagName, this.tokenizer);
            }
            String puval = "";
            token = this.tokenizer.nextToken();
            // Quoted value: raw tokens are joined until the same quote character or end of input,
            // so the other quote is kept as text; title='say "hi"' yields say "hi".
            if ((token.tokenType == '\'')
                || (token.tokenType == '"')){
                int type = token.tokenType;
                token = this.tokenizer.nextRawToken();
                while (true) {
                    if (token.tokenType == -1) {
                        break;
                    }
                    else if (token.tokenType == type) {
                        break;
                    }
                    puval = puval + token.sval;
                    token = this.tokenizer.nextRawToken();
                }
            }
            else {
                // Unquoted value: raw tokens are joined until '>', '/', end of input or a type -2
                // token; '>' and '/' are unread so the outer loop can still see the end of the
                // tag.
                while( true) {
                    if (token.tokenType == '>') {

                        // An unquoted value that is empty when the tag ends, as in width=>, is
                        // rejected.
                        if ("".equals( puval) ) {
                            throw new ParseError( "missing parameter value",
                                                  this.tokenizer);
                        }
                        this.tokenizer.unread();
                        break;
                    }
                    else if (token.tokenType == '/') {
                        if ("".equals( puval) ) {
                            throw new ParseError( "missing parameter value",
                                                  this.tokenizer);
                        }
                        this.tokenizer.unread();
                        break;
                    }
                    else if ((token.tokenType == -1)
                             || (token.tokenType == -2)) {
                        break;
                    }
                    puval = puval + token.sval;
                    token = this.tokenizer.nextRawToken();
                }
            }
            // Reaching end of input inside a value, quoted or not, ends the parse with an error.
            if (token.tokenType == -1) {
                throw new ParseError( "run away parameter value?",
                                      this.tokenizer);
            }

            // Names that are not in the table are errors rather than being skipped; known names
            // store the value under their code after entities such as &lt; are decoded.
            if (noPrefix) {
                if (MathmlNameTable.attributeCodes.containsKey(puname)) {
                    mathMLBox.setAttributeByCode(
                        MathmlNameTable.getAttributeCode(puname),
                        decodeEntities(puval));
                }
                else {
                    throw new ParseError( puname
                                          + " is an invalid parameter name",
                                          this.tokenizer);
                }
            }
        }
    }

    /**
     * Parses the content of a MathML tag.
     *
     * @param mathMLBox the containing {@link MathBox}.
     * @exception ParseError
     */
    public void parseContent(MathBox mathMLBox)
        throws ParseError
    {
        // Set by end of input with no open elements, or by an end tag; the end tag ends only the
        // current recursion level.
        boolean quit = false;
        Token tok;
        // Collects character data between tags; it is flushed to mathMLBox before a child tag and
        // at this element's end tag.
        String text = "";
        Token lab;

        while (quit == false) {
            // Content is read with nextRawToken while tag syntax is read with nextToken.
            tok = this.tokenizer.nextRawToken();

            switch (tok.tokenType) {
                // End of input while a name is still open, as in "<mi>x", is an error; with
                // nothing open it ends the top-level parse.
                case -1: // end of input
                    if (!this.elementStack.empty()) {
                        throw new ParseError(
                            "unexpected EOF: missing end tag ?", this.tokenizer);
                    }
                    else {
                        quit = true;
                    }
                    break;
                // Every token other than '<' and end of input, including the default branch below,
                // is added to the pending text.
                case -3:
                case -2:
                    text += tok.sval;
                    break;
                case '<':
                    // The token after '<' decides the case: '!' for a comment, '/' for an end tag,
                    // anything else for a start tag.
                    lab = this.tokenizer.nextToken();
                    if (lab.tokenType == '!') {

                        // Only comments whose first token starts with "--" are accepted; any other
                        // "<!" construct throws.
                        lab = this.tokenizer.nextToken();
                        String possibleComment = lab.sval;
                        boolean noVal = true;
                        if ((possibleComment.length() >= 2)
                            && possibleComment.substring(0,2).equals("--")){
                            Token saveTok = null;
                            // Skips tokens until a '>' whose preceding token ends in "--"; for
                            // tokens of two or fewer characters the whole token is compared, so a
                            // '>' after a token such as "a-" does not close the comment.
                            while (noVal) {
                                if (lab.tokenType == -1) {
                                    break;
                                }
                                saveTok = lab;
                                lab = this.tokenizer.nextToken();
                                if (lab.tokenType == '>') {
                                    String check = saveTok.sval;
                                    if (check.length() > 2) {
                                        check = check.substring(check.length() - 2);
                                    }
                                    if (check.equals("--")) {
                                        noVal = false;
                                        break;
                                    }
                                }
                            }

                            // noVal still being true means the scan hit end of input before the
                            // comment closed.
                            if (noVal) {
                                throw new ParseError(
                                    "unexpected EOF: runaway comment?",
                                    this.tokenizer);
                            }
                        }
                        else {
                            throw new ParseError( "malformed comment",
                                                  this.tokenizer);
                        }
                    }

                    else if (lab.tokenType == '/') {
                        // The end-tag name may carry a prefix, handled with the same one-token
                        // lookahead as start tags.
                        lab = this.tokenizer.nextToken();
                        if (this.tokenizer.nextToken().tokenType
                            == ':') {
                            lab = this.tokenizer.nextToken();
                        }
                        else {
                            this.tokenizer.unread();
                        }
                        if (lab.tokenType != -3) {
                            throw new ParseError( "malformed end tag",
                                                  this.tokenizer);
                        }
                        // The popped name must equal the lower-cased end name, so "<mi>x</mn>"
                        // throws; an end tag with nothing open makes Stack.pop throw
                        // EmptyStackException, which apply reports as the generic problem.
                        String ender = (String)this.elementStack.pop();
                        if(!(ender.equals( lab.sval.toLowerCase()))) {
                            throw new ParseError(
                                "unexpected EOF: missing end tag for <" + ender
                                + ">",
                                this.tokenizer);
                        }
                        tok = this.tokenizer.nextToken();
                        if (tok.tokenType != '>') {
                            throw new ParseError( "missing '>'",
                                                  this.tokenizer);
                        }
                        // Each recursive call consumes exactly its own element's end tag and then
                        // returns to buildElement or startElement.
                        quit = true;
                        // At most one plain space is trimmed from each end, and only from text
                        // longer than one character: " x " becomes "x", while a lone " " is kept;
                        // tabs and newlines are not trimmed.
                        if (text.length() != 0) {
                            if ((text.length() > 1) && (text.charAt(0) == ' ')) {
                                text = text.substring(1);
                            }
                            if ((text.length() > 1)
                                && (text.charAt(text.length() - 1) == ' ')) {
                                text = text.substring( 0,
                                                       text.length()- 1);
                            }

                            mathMLBox.appendText( text );
                        }
                    }
                    else {
                        // Pending text is flushed and reset before a child, so text before and
                        // after a child reaches the box as separate appendText calls in document
                        // order.
                        if (text.length() != 0) {
                            if ((text.length() > 1) && (text.charAt(0) == ' ')) {
                                text = text.substring(1);
                            }
                            if ((text.length() > 1)
                                && (text.charAt(text.length() - 1) == ' ')) {
                                text = text.substring( 0,
                                                       text.length() - 1);
                            }

                            mathMLBox.appendText( text );
                            text = "";
                        }
                        // Pushes the tag-name token back so parseTag can read it, along with any
                        // prefix, from the start.
                        this.tokenizer.unread();
                        parseTag( mathMLBox);
                    }
                    break;

                default:
                    text += tok.sval;
            }
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // Internal methods
    ///////////////////////////////////////////////////////////////////////////

    private void parseTag(MathBox mathMLBox)
        throws ParseError
    {
        // The tag name may carry a prefix; the same lookahead as for attributes keeps only the
        // part after ':'.
        Token tok = null;
        tok = this.tokenizer.nextToken();
        if (this.tokenizer.nextToken().tokenType == ':') {
            tok = this.tokenizer.nextToken();
        }
        else {
            this.tokenizer.unread();
        }
        if (tok.tokenType != -3) {
            throw new ParseError("missing tag name", this.tokenizer);
        }
        String tagname = tok.sval;
        tagname = tagname.toLowerCase();
        // Pushed before the attributes are read, because parseAttributes pops it again when the
        // tag ends with "/>".
        this.elementStack.push( tagname);

        // Codes not listed in the switch fall to the default branch and are rejected.
        short tagCode = MathmlNameTable.getElementCode(tagname);
        ContentBox movable;
        switch (tagCode) {
            // The <math> tag creates no child: its attributes go onto the current box, and its
            // content is read by the caller's loop. If a host already exists, the attributes are
            // copied to it too.
            case 1:
                parseAttributes( mathMLBox, tagname, false);

                // if hostNode already initialized, store
                // the attributes found in the new <math> tag

                if( mathMLBox.hostNode != null) {
                    mathMLBox.hostNode.setAttributes( mathMLBox.getAttributes());
                }
                break;
            // These codes become layout boxes through buildElement, with the tag code as the
            // ContentBox code and -1 as the third argument.
            case 2: case 3: case 4: case 6: case 7: case 8: case 9: case 10:
            case 11: case 12: case 13: case 14: case 15: case 16: case 17:
            case 18: case 19: case 20: case 21: case 22: case 25: case 26:
            case 27: case 28: case 29: case 30: case 31: case 72: case 73:
            case 343:
                this.buildElement( mathMLBox,
                                   new ContentBox( mathMLBox,
                                                   tagCode,
                                                   -1),
                                   tagname);
                break;
            // After building, every direct child of the new layout box that is not a TableRow is
            // wrapped in one, and the new row's children are wrapped in cells.
            case 23:
                movable =  new ContentBox(mathMLBox, tagCode, -1);
                this.buildElement( mathMLBox, movable, tagname);
                this.wrapChildrenInRows( movable.hostNode);
                break;
            // After building, every direct child that is not a TableCell is wrapped in one.
            case 24:
                movable =  new ContentBox(mathMLBox, tagCode, -1);
                this.buildElement( mathMLBox, movable, tagname);
                this.wrapChildrenInCells( movable.hostNode);
                break;
            // Allowed only directly inside mmultiscripts; the cast assumes the current box is a
            // ContentBox.
            case 70:
                if(((ContentBox)mathMLBox).tagName.equals("mmultiscripts")) {
                    this.buildElement( mathMLBox,
                                       new ContentBox( mathMLBox,
                                                       tagCode,
                                                       -1),
                                       tagname);
                }
                else {
                    throw new ParseError(
                        "<none/> encountered outside of  "
                        + "mmultiscripts environment",
                        this.tokenizer);
                }
                break;
            case 71:
                if(((ContentBox)mathMLBox).tagName.equals("mmultiscripts")) {
                    this.buildElement( mathMLBox,
                                       new ContentBox( mathMLBox,
                                                       tagCode,
                                                       -1),
                                       tagname);
                }
                else {
                    throw new ParseError( "<mprescripts/> encountered "
                                          + "outside of mmultiscripts environment",
                                          this.tokenizer);
                }
                break;
            // From here the groups differ only in the third constructor argument passed to
            // ContentBox; all of them are handled by startElement.
            case 101: case 102: case 103: case 104: case 105: case 109:
            case 110: case 111:
                this.startContainerElement( mathMLBox,
                                            new ContentBox( mathMLBox,
                                                            tagCode,
                                                            201),
                                            tagname);
                break;
            case 106: case 107: case 108: case 112: case 162: case 198:
                this.startContainerElement( mathMLBox,
                                            new ContentBox( mathMLBox,
                                                            tagCode,
                                                            200),
                                            tagname);
                break;
            case 113: case 115: case 116: case 128: case 137: case 138:
            case 139: case 140: case 141: case 142: case 143: case 144:
            case 145: case 146: case 147: case 148: case 149: case 150:
            case 151: case 159: case 160: case 161: case 192: case 193:
            case 195: case 196: case 197: case 268: case 269: case 270:
            case 271: case 272: case 275: case 276: case 290: case 291:
            case 292: case 293: case 294: case 295: case 296: case 297:
            case 298: case 299: case 300: case 333: case 334: case 335:
                this.startContainerElement
                    ( mathMLBox,
                      new ContentBox( mathMLBox,
                                      tagCode,
                                      203),
                      tagname);
                break;
            // Separators add no box: addSeparator requires "/>" and writes a marker into the
            // current box's text.
            case 114:
                this.addSeparator
                    ( mathMLBox,
                      new ContentBox( mathMLBox,
                                      tagCode, 202), tagname);
                break;
            case 117: case 118: case 119: case 120: case 121: case 166:
            case 190: case 267: case 277: case 278: case 279: case 338:
                this.startContainerElement
                    (mathMLBox, new ContentBox( mathMLBox,
                                                tagCode,
                                                204), tagname);
                break;
            case 122: case 123: case 124: case 125: case 126: case 153:
            case 154: case 155: case 156: case 157: case 158: case 163:
            case 164: case 165: case 167: case 168: case 191: case 266:
            case 273: case 274: case 339:
                    this.startContainerElement
                        ( mathMLBox,
                          new ContentBox
                          ( mathMLBox,
                            tagCode,
                            205), tagname);
                    break;
            case 127: case 129: case 136: case 152:
                this.startContainerElement
                    ( mathMLBox,
                      new ContentBox
                      (mathMLBox, tagCode,
                       208),
                      tagname );
                break;
            case 130: case 134: case 135:
                this.startContainerElement
                    ( mathMLBox,
                      new ContentBox
                      (mathMLBox, tagCode,
                       207), tagname);
                break;
            case 131: case 132: case 133:
                this.startContainerElement
                    ( mathMLBox,
                      new ContentBox
                      ( mathMLBox,
                        tagCode,
                        206), tagname);
                break;
            // startLeafElement and startContainerElement both go through startElement and give the
            // same result.
            case 169: case 170: case 171: case 172: case 173: case 174:
            case 175: case 176: case 177: case 178: case 179: case 180:
            case 181: case 182: case 183: case 184: case 185: case 186:
            case 187: case 188: case 189: case 194: case 250: case 336:
            case 337: case 340: case 341: case 342:
                this.startLeafElement( mathMLBox, new ContentBox( mathMLBox,
                                                                  tagCode,
                                                                  0),
                                       tagname);
                break;
            case 251: case 252: case 253: case 254: case 255: case 256:
            case 257: case 258: case 259: case 260: case 261: case 262:
            case 263: case 264: case 265:
                this.startContainerElement( mathMLBox,
                                            new ContentBox( mathMLBox,
                                                            tagCode,
                                                            0),
                                            tagname);
                break;
            default:
                throw new ParseError(tagname + " is not a valid MathML element", this.tokenizer);
        }
    }

    /**
     * Handles the tail end of XML content element parsing.
     */
    private void startElement(MathBox parentBox,
                              ContentBox tempContainer,
                              String tagname,
                              boolean isContainer
        )
        throws ParseError
    {
        // The temporary box joins the content tree under parentBox before its attributes are read.
        tempContainer.tagName = tagname;
        parentBox.addChild( tempContainer);
        boolean selfClosing = this.parseAttributes( tempContainer, tagname, false);
        tempContainer.selfClosing2 = selfClosing;
        // The layout copy goes under the parent's host, so parentBox.hostNode must already be set;
        // the host and core links are set in both directions.
        MathBox tempBox = parentBox.hostNode;
        ContentBox contentBox = (ContentBox) tempContainer.copy();
        tempBox.addChild(contentBox);
        tempContainer.hostNode = contentBox;
        contentBox.core = tempContainer;

        // Children are parsed into tempContainer, and the markup it collected is then added to the
        // copy.
        if (! selfClosing) {
            this.parseContent(tempContainer);
            contentBox.appendText(tempContainer.markup);
        }
        try {
            // Conversion runs only after all children are parsed; its MathmlException becomes a
            // ParseError at the current tokenizer position.
            ContentToPresentation.writeNode(contentBox);
        } catch (MathmlException e) {
            throw new ParseError(e.getMessage(), tokenizer);
        }
    } // startElement()

    private void startLeafElement(MathBox parentBox,
                                  ContentBox tempContainer,
                                  String tagname)
        throws ParseError
    {
        startElement(parentBox, tempContainer, tagname, false);
    }

    private void startContainerElement(MathBox parentBox,
                                       ContentBox tempContainer,
                                       String tagname)
        throws ParseError
    {
        startElement(parentBox, tempContainer, tagname, true);
    }

    // create box associated to the MathML element
    private void buildElement( MathBox mathMLBox,
                               ContentBox contentBox,
                               String tagname)
        throws ParseError
    {
        // The content box is attached before its attributes are read; selfClosing2 starts false,
        // and some kinds below set it to true whatever the markup says.
        mathMLBox.addChild(contentBox);
        boolean selfClosing = this.parseAttributes( contentBox, tagname, false);
        contentBox.tagName = tagname;
        MathBox presentBox = mathMLBox.hostNode;
        MathBox presentElement = null;
        contentBox.selfClosing2 = false;

        // The content box's kind selects the layout class, created under the parent's host box.
        switch(contentBox.kind) {
            case 2:
                presentElement = new IdentifierNode( presentBox);
                break;
            case 3:
                presentElement = new NumberNode( presentBox);
                break;
            case 4:
                presentElement = new MathOperator( presentBox);
                break;
            case 6:
                presentElement = new TextNode( presentBox);
                break;
            case 7:
                // Kinds 7, 30, 70, 71, 72 and 73 are always flagged self-closing on the layout
                // box.
                contentBox.selfClosing2 = true;
                presentElement = new LeafNode( presentBox);
                break;
            case 8:
                presentElement = new OperatorBox( presentBox);
                break;
            case 9:
                presentElement = new ArgumentNode( presentBox);
                break;
            case 10:
                presentElement = new ErrorLayout( presentBox);
                break;
            case 11:
                presentElement = new Phantom( presentBox);
                break;
            case 12:
                presentElement = new Row( presentBox);
                break;
            case 13:
                presentElement = new FracBox( presentBox);
                break;
            case 14:
                presentElement = new SqrtNode( presentBox);
                break;
            case 15:
                presentElement = new RootLayout( presentBox);
                break;
            case 16:
                presentElement = new Sub( presentBox);
                break;
            case 17:
                presentElement = new SupBox( presentBox);
                break;
            case 18:
                presentElement = new SubSupLayout( presentBox);
                break;
            case 19:
                presentElement = new BoundedNode( presentBox);
                break;
            case 20:
                presentElement = new OverLayout( presentBox);
                break;
            case 21:
                presentElement = new UnderoverBox( presentBox);
                break;
            case 22:
                presentElement = new MultiscriptsLayout( presentBox);
                break;
            case 23:
                presentElement = new ActionNode( presentBox);
                break;
            case 24:
                presentElement = new TableRow( presentBox);
                break;
            case 25:
                presentElement = new TableCell( presentBox);
                break;
            case 26:
                presentElement = new ActionLayout( presentBox);
                break;
            case 27:
                presentElement = new FencedNode( presentBox);
                break;
            case 28:
                presentElement = new PaddedNode( presentBox);
                break;
            case 29:
                presentElement = new Enclose( presentBox);
                break;
            case 30:
                contentBox.selfClosing2 = true;
                presentElement = new LeafNode( presentBox);
                break;
            case 31:
                presentElement = new LabeledTrLayout( presentBox);
                break;
            case 70:
                contentBox.selfClosing2 = true;
                presentElement = new MathBox( presentBox);
                break;
            case 71:
                contentBox.selfClosing2 = true;
                presentElement = new MathBox( presentBox);
                break;
            case 72:
            case 73:
                contentBox.selfClosing2 = true;
                presentElement = new Row( presentBox);
                break;
            case 343:
                // The template box is also registered as a placeholder, but only when the host's
                // document is a MathEditor.
                presentElement = new MathTemplates( presentBox);
                MathDocument editor = presentBox.document;

                if (editor instanceof MathEditor)
                    ((MathEditor)editor).addPlaceholder((MathTemplates)presentElement);
                break;
            // Kinds not listed leave presentElement null.
            default:
                break;
        }

        // <mprescripts/> gets no box of its own, it only marks the prescripts
        if( contentBox.kind != 71) {
            presentBox.addChild( presentElement);
            contentBox.hostNode = presentElement;
            presentElement.core = contentBox;
        }
        else {
            ((MultiscriptsLayout)presentBox).resetPrescriptIndex();
            // <mprescripts/> only resets the prescript position of the enclosing
            // MultiscriptsLayout; its own content box is left without a host.
            contentBox.hostNode = null;
        }

        // Attributes are copied after the box is linked; for <mprescripts/> they go onto a box
        // that was never added.
        presentElement.setAttributes( contentBox.getAttributes());
        if ( contentBox.selfClosing2) {
            presentElement.setSelfClosing( true);
        }

        // Called only after setAttributes, once the action layout's attributes are in place.
        if (contentBox.kind == 26) {
            ((ActionLayout)presentElement).parseActionType();
        }

        // Recursion follows the markup's own "/>" and not selfClosing2, so a forced self-closing
        // kind written with an end tag still has its content parsed.
        if (! selfClosing) {
            this.parseContent(contentBox);
            presentElement.appendText(contentBox.markup);
        } // if !selfClosing
    } // buildElement()

    private void addSeparator( MathBox mathMLBox, ContentBox sepTemp, String tagname)
            throws ParseError
    {
        // Passing isEmpty=true makes a separator written as "<sep>" without "/>" an error; the
        // attributes land on sepTemp, which is never attached.
        this.parseAttributes( sepTemp, tagname, true);
        // The marker goes straight into the box's text; parseContent has already flushed the text
        // before this tag, so document order is kept.
        mathMLBox.appendText("<sep/>");
    }

    /**
     * Each child that is not a TableRow is replaced at the same index by a new row that holds it,
     * so the child count and the loop index stay in step. Example: [TableRow, Row] becomes
     * [TableRow, TableRow[TableCell[Row]]].
     */
    private void wrapChildrenInRows( MathBox movable) {
        for(int i = 0; i < movable.getChildCount(); i++) {
            if( !(movable.childAt(i) instanceof TableRow)){
                MathBox nextBox = movable.removeChildAt(i);
                MathBox newParent = new TableRow(movable);
                nextBox.setParent( newParent);
                newParent.addChild(nextBox);
                this.wrapChildrenInCells( newParent);

                movable.insertChild( newParent, i);
            }
        }
    }

    /**
     * Replaces each "&name;" with EntityTable.toChar(name); "a&lt;b" yields 'a', toChar("lt"),
     * 'b'.
     */
    private String decodeEntities(String entityString) {
        StringBuffer decodedString = new StringBuffer();

        for( int i = 0; i < entityString.length(); i++) {
            char nextChar = entityString.charAt(i);

            if( nextChar == '&') {
                int end = entityString.indexOf(';', i);
                if( end > 0) {
                    String entity = entityString.substring(i+1, end);
                    decodedString.append(EntityTable.toChar(entity));
                    i = end;
                }
                else{
                    // A '&' with no later ';' is dropped together with the character after it, so
                    // "a&b" becomes "a".
                    i++;
                }
            }
            else {
                decodedString.append( nextChar);
            }
        }
        return decodedString.toString();
    }

    /**
     * Same replace-in-place wrapping as wrapChildrenInRows, one level down, using TableCell.
     */
    private void wrapChildrenInCells(MathBox movable) {
        for(int i = 0; i < movable.getChildCount(); i++) {
            if( !(movable.childAt(i) instanceof TableCell)) {
                MathBox nextBox = movable.removeChildAt(i);
                MathBox newParent = new TableCell(movable);
                nextBox.setParent( newParent);
                newParent.addChild(nextBox);

                movable.insertChild( newParent, i);
            }
        }
    }

    /**
     * Reads root's own style attribute, copies it to the host, then applies it rule by rule to the
     * host's defaults.
     */
    private void applyStyleAttribute( MathBox root) {
        String attribute =
            root.getOwnAttribute((short) 65);

        if( attribute == null || attribute.length() == 0)
            return;

        // apply the setting to this element
        root.hostNode.setAttributeValue((short) 65, attribute);

        // style="??? { ...; ...; ... }": the rules are only applied when
        // nothing but whitespace stands before the first "{".

        int start = 0;
        int index = attribute.indexOf("{");

        // If there is no '{', index is -1 and this check is skipped, so plain "color:red;
        // font-size:12pt" is applied as well.
        for( int i = 0; i < index; i++) {
            if( !Character.isWhitespace( attribute.charAt(i))) {
                // found non-whitespace before the opening brace
                return;
            }
        }

        index = attribute.indexOf(";");
        String rule = null;

        // Splits at each ';' and applies the text before it. "color:red;font-weight:bold" gives
        // "color:red" here and "font-weight:bold" after the loop; a ';' at position 0 stops the
        // splitting.
        while( index > 0) {
            rule = attribute.substring( start, index);
            start = index+1;
            index = attribute.indexOf(";", index+1);

            applyStyleRule( root, rule);
        }

        // the last rule runs from "start" to the end of the attribute
        applyStyleRule( root, attribute.substring( start));
    }

    /**
     * Uses the normalized "name:value" form; an empty result leaves parm as "" so no branch
     * matches and nothing is written.
     */
    private void applyStyleRule( MathBox root, String styleRule) {
        String rule = normalizeStyleRule( styleRule);
        String parm = "";
        String value = "";

        if( rule.length() > 0) {
            int index = rule.indexOf(":");
            parm = rule.substring(0, index);
            value = rule.substring( index+1);
        }

        // Names are compared exactly and are case-sensitive; unknown names are ignored.
        if( parm.equals("font-family")) {
            root.hostNode.defaultAttributes.putByIndex
                ( (short) 3, value);
        }
        else if( parm.equals("font-style")) {
            // "oblique" is stored as "italic"; other styles are kept as written.
            value =
                ( "oblique".equals(value))
                ? "italic"
                : value;

            root.hostNode.defaultAttributes.putByIndex
                ((short) 2, value);
        }
        else if( parm.equals("font-weight")) {
            // "lighter" and the numbers 100 to 400 become "normal"; any other weight, such as
            // "bold" or "700", is stored as written.
            value =
                ( "lighter".equals(value) |
                  "100".equals(value) |
                  "200".equals(value) |
                  "300".equals(value) |
                  "400".equals(value))
                ? "normal"
                : value;

            root.hostNode.defaultAttributes.putByIndex
                ((short) 1, value);
        }
        else if( parm.equals("font-size")) {
            root.hostNode.defaultAttributes.putByIndex
                ((short) 0, value);
        }
        else if( parm.equals("color")) {
            root.hostNode.defaultAttributes.putByIndex
                ((short) 4, value);
        }
        else if( parm.equals("background")) {
            root.hostNode.defaultAttributes.putByIndex
                ((short) 17, value);
        }
        else if( parm.equals("display")) {
            // Only the exact value "inline" turns display mode off; any other value, such as
            // "block", stores "true".
            value =
                ("inline".equals(value))
                ? "false"
                : "true";
            root.hostNode.defaultAttributes.putByIndex
                ((short) 21, value);
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // Style rule normalization
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Normalizes a single style rule to the form "name:value".
     *
     * Whitespace around the name and the value is dropped, as are
     * a leading "{" and trailing "}" characters.
     *
     * @param rule the current rule as read in from the XML-style
     *     markup.
     *
     * @return a String representing the normalized version of the given
     *     rule, or an empty String if the rule is not valid.
     */
    private String normalizeStyleRule( String rule) {
        // A null rule counts as no rule and gives an empty string.
        if( rule == null) {
            return "";
        }

        // Only the first ':' separates the name from the value, so "background:url(a:b)" keeps
        // "url(a:b)" as the value.
        int index = rule.indexOf(":");

        if( index == -1) {
            // no rule exists
            return "";
        }

        int i = index - 1;
        boolean foundEnd = false;
        boolean foundStart = false;
        StringBuffer ruleBuffer = new StringBuffer();

        // BELOW: collect the name, reading backwards from the ":"

        while( i > -1 && !foundEnd) {
            char nextChar = rule.charAt(i);

            if( !Character.isWhitespace(nextChar) && !foundStart) {
                foundStart = true;
            }
            if( Character.isWhitespace(nextChar) || nextChar == '{') {
                if( foundStart) {
                    foundEnd = true;
                }
            }
            if( foundStart && !foundEnd) {
                ruleBuffer.insert( 0, nextChar);
            }

            i--;
        }
        // A name made only of whitespace is no rule.
        if( i == -1 && !foundStart) {
            // no valid rule
            return "";
        }

        ruleBuffer.append( ':');

        // BELOW: strip leading whitespace of the value

        i = index+1;
        while( i < rule.length() && Character.isWhitespace(rule.charAt(i))) {
            i++;
        }
        // A value that is empty or all whitespace is no rule.
        if( i == rule.length()) {
            // no valid rule
            return "";
        }
        int start = i;

        // BELOW: strip trailing whitespace and closing braces

        i = rule.length()-1;
        // Trims trailing whitespace and '}' but stops at a ':', so the scan never runs back past
        // the separator; "color : red }" ends with "red".
        while( (rule.charAt(i) == '}' || Character.isWhitespace(rule.charAt(i)))
               && rule.charAt(i) != ':') {
            i--;
        }
        if( rule.charAt(i) == ':') {
            // no value left
            return "";
        }

        // Joins the name, ':' and the trimmed value, so " { color : red } " becomes "color:red".
        ruleBuffer.append( rule.substring(start, i+1));
        return ruleBuffer.toString();
    }

} // class MathMLParser
