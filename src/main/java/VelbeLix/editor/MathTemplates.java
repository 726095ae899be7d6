/*
 * Builds the editable skeletons of a math formula editor. MathTemplates is itself an empty slot: a
 * square one ex-height on a side that paints as an outline, with a highlight around it when
 * selected. The static builders assemble subtrees of layout boxes (fractions, roots, scripts,
 * under/over frames, multiscripts, table rows, actions, sums, integrals, logarithms) and drop a
 * MathTemplates into each spot the user must fill. Each builder hands its slots to
 * editor.addPlaceholder, and most then pick one with setCurrentPlaceholder. Several builders reuse
 * simpler ones and then strip a slot out, so they must also remove it from the editor.
 */
package VelbeLix.editor;

import java.awt.Graphics;

import VelbeLix.editor2.MathEditor;
import VelbeLix.layout2.ActionLayout;
import VelbeLix.layout2.ActionNode;
import VelbeLix.layout2.ArgumentNode;
import VelbeLix.layout2.BoundedNode;
import VelbeLix.layout2.FracBox;
import VelbeLix.layout2.IdentifierNode;
import VelbeLix.layout2.MathBox;
import VelbeLix.layout2.MathOperator;
import VelbeLix.layout2.MultiscriptsLayout;
import VelbeLix.layout2.NumberNode;
import VelbeLix.layout2.OverLayout;
import VelbeLix.layout2.RootLayout;
import VelbeLix.layout2.ScriptsLayout;
import VelbeLix.layout2.Row;
import VelbeLix.layout2.SqrtNode;
import VelbeLix.layout2.Sub;
import VelbeLix.layout2.SubSupLayout;
import VelbeLix.layout2.SupBox;
import VelbeLix.layout2.TableCell;
import VelbeLix.layout2.TableRow;
import VelbeLix.layout2.TextNode;
import VelbeLix.layout2.UnderoverBox;
import VelbeLix.locale.LocaleStrings;

public class MathTemplates extends MathBox {
    /**
     * Chooses between a solid square and an outline in paint; the constructors start it false.
     */
    private boolean filled;

    /**
     * Sets the inherited serial and state fields to fixed values; what those numbers select is
     * defined in MathBox.
     */
    public MathTemplates() {
        super();
        filled = false;
        serial = 1;
        state = 4;
    }

    /**
     * Same setup as the no-argument constructor, but also links the slot to its parent box. The
     * parent's child list is not changed here, so every builder below also calls addChild on the
     * parent.
     */
    public MathTemplates(MathBox parent) {
        super(parent);
        filled = false;
        serial = 1;
        state = 4;
    }

    /**
     * Sizes the slot as a square of side exHeight that sits wholly above the baseline: ascent
     * equals height and descent is zero. applyScriptFont runs first, so exHeight is read only
     * after the font for this level is applied. The two colour codes are passed to getColor
     * unchanged.
     */
    @Override
    public void measure() {
        applyScriptFont(fontLevel);

        foreground = getColor((short) 4);
        background = getColor((short) 17);

        height = exHeight;
        width = exHeight;
        ascent = exHeight;
        descent = 0;
    }

    /**
     * The element name the writer uses; the parser reads "template" back into a slot.
     */
    @Override
    public String getTypeName() {
        return "VelbeLix.schema.Template";
    }

    /**
     * Stores the absolute position (caller origin plus this box's own offset) in lastX and lastY.
     * It then draws at that point, moved by the document's horizontal and vertical shift.
     */
    @Override
    public void paint(Graphics g, int xabs, int yabs) {
        lastX = xabs + xOffset;
        lastY = yabs + yOffset;

        // When selected, a rectangle one pixel larger on every side is filled in the foreground
        // colour. Drawing then switches to the background colour so the square stays visible on
        // top. For width 8 the highlight is 10 pixels wide, starting one pixel to the left.
        if (selected) {
            g.setColor(foreground);
            g.fillRect(lastX + document.horizontalShift - 1, lastY + document.verticalShift - 1, width + 2, height + 2);
            g.setColor(background);
        } else {
            g.setColor(foreground);
        }
        // Graphics.drawRect with width-1 and height-1 covers exactly width by height pixels, since
        // drawRect spans one pixel more than its arguments. fillRect with the same arguments
        // covers one pixel less in each direction.
        if (filled) {
            g.fillRect(lastX + document.horizontalShift, lastY + document.verticalShift, width - 1, height - 1);
        } else {
            g.drawRect(lastX + document.horizontalShift, lastY + document.verticalShift, width - 1, height - 1);
        }
    }

    /**
     * Turns the char into a one-character string and hands it to textNode. The other FromChar
     * helpers below use the same pattern.
     */
    public static IdentifierNode textFromChar(MathBox parent, MathEditor editor, char tokenValue) {
        return textNode(parent, editor, "" + tokenValue);
    }

    /**
     * Returns a lone identifier node holding the text. It is not added to the parent and not
     * registered with the editor.
     */
    public static IdentifierNode textNode(MathBox parent, MathEditor editor, String tokenText) {
        IdentifierNode identifierNode = new IdentifierNode(parent);
        identifierNode.appendText(tokenText);
        return identifierNode;
    }

    public static NumberNode numberFromChar(MathBox parent, MathEditor editor, char tokenValue) {
        return numberNode(parent, editor, "" + tokenValue);
    }

    /**
     * Same as textNode but makes a NumberNode, so the text is typed as a number.
     */
    public static NumberNode numberNode(MathBox parent, MathEditor editor, String tokenText) {
        NumberNode numberNode = new NumberNode(parent);
        numberNode.appendText(tokenText);
        return numberNode;
    }

    public static MathOperator symbolFromChar(MathBox parent, MathEditor editor, char tokenValue) {
        return symbolNode(parent, editor, "" + tokenValue);
    }

    /**
     * Makes an operator node holding the text; the caller decides where it goes.
     */
    public static MathOperator symbolNode(MathBox parent, MathEditor editor, String tokenText) {
        MathOperator operator = new MathOperator(parent);
        operator.appendText(tokenText);
        return operator;
    }

    /**
     * Returns an empty TextNode with no text and no slot.
     */
    public static TextNode emptyNode(MathBox parent, MathEditor editor) {
        return new TextNode(parent);
    }

    public static TextNode emptyFromChar(MathBox parent, MathEditor editor, char tokenValue) {
        return spacerNode(parent, editor, "" + tokenValue);
    }

    /**
     * Unlike emptyNode, this TextNode receives the given text.
     */
    public static TextNode spacerNode(MathBox parent, MathEditor editor, String tokenText) {
        TextNode textNode = new TextNode(parent);
        textNode.appendText(tokenText);
        return textNode;
    }

    /**
     * Makes a Row whose only child is one slot and registers that slot. It does not make the slot
     * current; callers such as summationNode read it back with childAt(0) when they need it.
     */
    public static Row wrapInBox(MathBox parent, MathEditor editor) {
        Row row = new Row(parent);
        MathTemplates templates = new MathTemplates(row);
        row.addChild(templates);
        editor.addPlaceholder(templates);
        return row;
    }

    /**
     * Three levels: ArgumentNode, then Row, then slot. The slot is registered but not made
     * current.
     */
    public static ArgumentNode nestedBox(MathBox parent, MathEditor editor) {
        ArgumentNode argument = new ArgumentNode(parent);
        MathBox row = new Row(argument);
        MathTemplates templates = new MathTemplates(row);
        argument.addChild(row);
        row.addChild(templates);
        editor.addPlaceholder(templates);
        return argument;
    }

    /**
     * Builds a fraction from two one-slot rows, added in order, so the first slot's row is child
     * 0. Both slots are registered in child order, and the first becomes current. twoPartGroup,
     * dualFrame, dualBlock, fencedGroup and pairedGroup repeat this same shape with a different
     * container type.
     */
    public static FracBox pairedRow(MathBox parent, MathEditor editor) {
        FracBox fraction = new FracBox(parent);
        MathBox row = new Row(fraction);
        MathBox row2 = new Row(fraction);
        MathTemplates templates = new MathTemplates(row);
        MathTemplates templates2 = new MathTemplates(row2);
        row.addChild(templates);
        row2.addChild(templates2);
        fraction.addChild(row);
        fraction.addChild(row2);
        editor.addPlaceholder(templates);
        editor.addPlaceholder(templates2);
        editor.setCurrentPlaceholder(templates);
        return fraction;
    }

    /**
     * A square root holding one row with one slot. The slot is registered but not made current.
     */
    public static SqrtNode singleRow(MathBox parent, MathEditor editor) {
        SqrtNode sqrt = new SqrtNode(parent);
        MathBox row = new Row(sqrt);
        MathTemplates templates = new MathTemplates(row);
        row.addChild(templates);
        sqrt.addChild(row);
        editor.addPlaceholder(templates);
        return sqrt;
    }

    /**
     * Root layout with two one-slot rows, registered in child order. The first is made current.
     */
    public static RootLayout twoPartGroup(MathBox parent, MathEditor editor) {
        RootLayout root = new RootLayout(parent);
        MathBox row = new Row(root);
        MathBox row2 = new Row(root);
        MathTemplates templates = new MathTemplates(row);
        MathTemplates templates2 = new MathTemplates(row2);
        row.addChild(templates);
        row2.addChild(templates2);
        root.addChild(row);
        root.addChild(row2);
        editor.addPlaceholder(templates);
        editor.addPlaceholder(templates2);
        editor.setCurrentPlaceholder(templates);
        return root;
    }

    /**
     * Subscript container with two one-slot rows. The first slot becomes current.
     */
    public static Sub dualFrame(MathBox parent, MathEditor editor) {
        Sub sub = new Sub(parent);
        MathBox row = new Row(sub);
        MathBox row2 = new Row(sub);
        MathTemplates templates = new MathTemplates(row);
        MathTemplates templates2 = new MathTemplates(row2);
        row.addChild(templates);
        row2.addChild(templates2);
        sub.addChild(row);
        sub.addChild(row2);
        editor.addPlaceholder(templates);
        editor.addPlaceholder(templates2);
        editor.setCurrentPlaceholder(templates);
        return sub;
    }

    /**
     * Superscript container with two one-slot rows. The first slot becomes current.
     */
    public static SupBox dualBlock(MathBox parent, MathEditor editor) {
        SupBox sup = new SupBox(parent);
        MathBox row = new Row(sup);
        MathBox row2 = new Row(sup);
        MathTemplates templates = new MathTemplates(row);
        MathTemplates templates2 = new MathTemplates(row2);
        row.addChild(templates);
        row2.addChild(templates2);
        sup.addChild(row);
        sup.addChild(row2);
        editor.addPlaceholder(templates);
        editor.addPlaceholder(templates2);
        editor.setCurrentPlaceholder(templates);
        return sup;
    }

    /**
     * Three one-slot rows in one SubSupLayout, all registered in child order, with the first made
     * current. The integral builders reuse this and later replace child 0.
     */
    public static SubSupLayout tripleGroup(MathBox parent, MathEditor editor) {
        SubSupLayout subSup = new SubSupLayout(parent);
        MathBox row = new Row(subSup);
        MathBox row2 = new Row(subSup);
        MathBox row3 = new Row(subSup);
        MathTemplates templates = new MathTemplates(row);
        MathTemplates templates2 = new MathTemplates(row2);
        MathTemplates templates3 = new MathTemplates(row3);
        row.addChild(templates);
        row2.addChild(templates2);
        row3.addChild(templates3);
        subSup.addChild(row);
        subSup.addChild(row2);
        subSup.addChild(row3);
        editor.addPlaceholder(templates);
        editor.addPlaceholder(templates2);
        editor.addPlaceholder(templates3);
        editor.setCurrentPlaceholder(templates);
        return subSup;
    }

    /**
     * BoundedNode with two one-slot rows. summationBounded and productBounded reuse this and swap
     * child 0 for an operator.
     */
    public static BoundedNode fencedGroup(MathBox parent, MathEditor editor) {
        BoundedNode bounded = new BoundedNode(parent);
        MathBox row = new Row(bounded);
        MathBox row2 = new Row(bounded);
        MathTemplates templates = new MathTemplates(row);
        MathTemplates templates2 = new MathTemplates(row2);
        row.addChild(templates);
        row2.addChild(templates2);
        bounded.addChild(row);
        bounded.addChild(row2);
        editor.addPlaceholder(templates);
        editor.addPlaceholder(templates2);
        editor.setCurrentPlaceholder(templates);
        return bounded;
    }

    /**
     * OverLayout with two one-slot rows, registered in child order. The first slot becomes
     * current.
     */
    public static OverLayout pairedGroup(MathBox parent, MathEditor editor) {
        OverLayout over = new OverLayout(parent);
        MathBox row = new Row(over);
        MathBox row2 = new Row(over);
        MathTemplates templates = new MathTemplates(row);
        MathTemplates templates2 = new MathTemplates(row2);
        row.addChild(templates);
        row2.addChild(templates2);
        over.addChild(row);
        over.addChild(row2);
        editor.addPlaceholder(templates);
        editor.addPlaceholder(templates2);
        editor.setCurrentPlaceholder(templates);
        return over;
    }

    /**
     * UnderoverBox with three one-slot rows. summationNode, summationBounded and the product
     * builders replace row 0 with their operator symbol.
     */
    public static UnderoverBox tripleFrame(MathBox parent, MathEditor editor) {
        UnderoverBox underover = new UnderoverBox(parent);
        MathBox row = new Row(underover);
        MathBox row2 = new Row(underover);
        MathBox row3 = new Row(underover);
        MathTemplates templates = new MathTemplates(row);
        MathTemplates templates2 = new MathTemplates(row2);
        MathTemplates templates3 = new MathTemplates(row3);
        row.addChild(templates);
        row2.addChild(templates2);
        row3.addChild(templates3);
        underover.addChild(row);
        underover.addChild(row2);
        underover.addChild(row3);
        editor.addPlaceholder(templates);
        editor.addPlaceholder(templates2);
        editor.addPlaceholder(templates3);
        editor.setCurrentPlaceholder(templates);
        return underover;
    }

    /**
     * Adds a base row, then two rows per prescript pair, then two rows per postscript pair, each
     * with one slot. The total is 1 + 2*(prescriptPairs + postscriptPairs) children. For example,
     * (1, 2) gives 1 + 2 + 4 = 7 rows and 7 registered slots. Zero or negative counts skip a loop,
     * leaving only the base row.
     */
    public static MultiscriptsLayout repeatedSequence(MathBox parent, MathEditor editor, int prescriptPairs, int postscriptPairs) {
        MultiscriptsLayout multiscripts = new MultiscriptsLayout(parent);
        MathBox row = new Row(multiscripts);
        MathTemplates templates = new MathTemplates(row);
        row.addChild(templates);
        multiscripts.addChild(row);
        editor.addPlaceholder(templates);
        for (int i = 0; i < prescriptPairs; i++) {
            MathBox row2 = new Row(multiscripts);
            MathTemplates templates2 = new MathTemplates(row2);
            row2.addChild(templates2);
            multiscripts.addChild(row2);
            editor.addPlaceholder(templates2);
            MathBox row3 = new Row(multiscripts);
            MathTemplates templates3 = new MathTemplates(row3);
            row3.addChild(templates3);
            multiscripts.addChild(row3);
            editor.addPlaceholder(templates3);
        }

        // Called after the base and any prescript rows are added and before the postscript rows.
        // In boxedSequence and alternatingSequence it likewise follows right after the base row.
        multiscripts.resetPrescriptIndex();

        for (int i = 0; i < postscriptPairs; i++) {
            MathBox row4 = new Row(multiscripts);
            MathTemplates templates4 = new MathTemplates(row4);
            row4.addChild(templates4);
            multiscripts.addChild(row4);
            editor.addPlaceholder(templates4);
            MathBox row5 = new Row(multiscripts);
            MathTemplates templates5 = new MathTemplates(row5);
            row5.addChild(templates5);
            multiscripts.addChild(row5);
            editor.addPlaceholder(templates5);
        }

        // The base slot, created first, is made current even though it was registered before all
        // the script slots.
        editor.setCurrentPlaceholder(templates);
        return multiscripts;
    }

    /**
     * Base row, then the resetPrescriptIndex call, then a bare MathBox with no slot, then a
     * one-slot row. The result has three children but only two registered slots, and the base is
     * current.
     */
    public static MultiscriptsLayout boxedSequence(MathBox parent, MathEditor editor) {
        MultiscriptsLayout multiscripts = new MultiscriptsLayout(parent);
        MathBox row = new Row(multiscripts);
        MathTemplates templates = new MathTemplates(row);
        row.addChild(templates);
        multiscripts.addChild(row);
        editor.addPlaceholder(templates);
        multiscripts.resetPrescriptIndex();
        multiscripts.addChild(new MathBox(multiscripts));
        MathBox row2 = new Row(multiscripts);
        MathTemplates templates2 = new MathTemplates(row2);
        row2.addChild(templates2);
        multiscripts.addChild(row2);
        editor.addPlaceholder(templates2);
        editor.setCurrentPlaceholder(templates);
        return multiscripts;
    }

    /**
     * Same as boxedSequence with the last two children swapped: the one-slot row comes before the
     * bare MathBox.
     */
    public static MultiscriptsLayout alternatingSequence(MathBox parent, MathEditor editor) {
        MultiscriptsLayout multiscripts = new MultiscriptsLayout(parent);
        MathBox row = new Row(multiscripts);
        MathTemplates templates = new MathTemplates(row);
        row.addChild(templates);
        multiscripts.addChild(row);
        editor.addPlaceholder(templates);
        multiscripts.resetPrescriptIndex();
        MathBox row2 = new Row(multiscripts);
        MathTemplates templates2 = new MathTemplates(row2);
        row2.addChild(templates2);
        multiscripts.addChild(row2);
        editor.addPlaceholder(templates2);
        multiscripts.addChild(new MathBox(multiscripts));
        editor.setCurrentPlaceholder(templates);
        return multiscripts;
    }

    /**
     * Base plus one postscript pair, which gives three children and three registered slots.
     */
    public static MultiscriptsLayout defaultSequence(MathBox parent, MathEditor editor) {
        return repeatedSequence(parent, editor, 0, 1);
    }

    /**
     * Two table rows of two cells each, so four slots are registered.
     */
    public static ActionNode doubleSequence(MathBox parent, MathEditor editor) {
        return repeatedGroup(parent, editor, 2, 2);
    }

    /**
     * placeholderCount is read before any cell exists, and that value is handed to
     * setPlaceholderIndex at the end. For example, with 3 slots already registered, actionCount 2
     * and itemsPerAction 2, four cells register slots and the index given is 3.
     * setCurrentPlaceholder is not called here.
     */
    public static ActionNode repeatedGroup(MathBox parent, MathEditor editor, int actionCount, int itemsPerAction) {
        int placeholderCount = editor.getPlaceholderCount();
        ActionNode action = new ActionNode(parent);
        for (int i = 0; i < actionCount; i++) {
            // listOf builds each row and its cells with the caller's parent, not with the
            // ActionNode; the row is only attached to the ActionNode through addChild.
            action.addChild(listOf(parent, editor, itemsPerAction));
        }
        // go back to the placeholder position saved before the rows were built
        editor.setPlaceholderIndex(placeholderCount);
        return action;
    }

    /**
     * A table row with exactly two cells.
     */
    public static TableRow pairList(MathBox parent, MathEditor editor) {
        return listOf(parent, editor, 2);
    }

    /**
     * Adds itemCount cells in order, each holding one registered slot. A count of zero or less
     * returns an empty TableRow.
     */
    public static TableRow listOf(MathBox parent, MathEditor editor, int itemCount) {
        TableRow row = new TableRow(parent);
        for (int i = 0; i < itemCount; i++) {
            row.addChild(singleItem(parent, editor));
        }
        return row;
    }

    /**
     * The slot sits directly in the cell with no Row between them, unlike the other builders.
     */
    public static TableCell singleItem(MathBox parent, MathEditor editor) {
        TableCell cell = new TableCell(parent);
        MathTemplates templates = new MathTemplates(cell);
        cell.addChild(templates);
        editor.addPlaceholder(templates);
        return cell;
    }

    /**
     * Toggle action with two alternative rows. The two labels are passed through LocaleStrings.localizeLabel.
     * parseActionType is called after attribute 46 is set, so it reads "toggle".
     */
    public static ActionLayout toggleControl(MathBox parent, MathEditor editor) {
        // The labels and action type are set before any child is added, and edit mode is switched
        // on before the two rows are built.
        ActionLayout action = new ActionLayout(parent);
        action.setAttributeValue((short) 46, "toggle");
        action.setAttributeValue((short) 70, LocaleStrings.localizeLabel("click to toggle expression"));
        action.setAttributeValue((short) 71, LocaleStrings.localizeLabel("click to toggle expression"));
        action.parseActionType();
        action.setEditMode(true);
        MathBox row = new Row(action);
        MathTemplates templates = new MathTemplates(row);
        row.addChild(templates);
        action.addChild(row);
        MathBox row2 = new Row(action);
        MathTemplates templates2 = new MathTemplates(row2);
        row2.addChild(templates2);
        action.addChild(row2);
        // The slots are registered second row first, the reverse of their child order. No slot is
        // made current.
        editor.addPlaceholder(templates2);
        editor.addPlaceholder(templates);
        return action;
    }

    /**
     * First child is a one-slot row, second is an empty TextNode. Only the first child gets a
     * registered slot.
     */
    public static ActionLayout statusLine(MathBox parent, MathEditor editor) {
        ActionLayout action = new ActionLayout(parent);
        action.setAttributeValue((short) 46, "statusline");
        MathBox row = new Row(action);
        MathTemplates templates = new MathTemplates(row);
        row.addChild(templates);
        action.addChild(row);
        MathBox textNode = new TextNode(action);
        action.addChild(textNode);
        editor.addPlaceholder(templates);
        return action;
    }

    /**
     * One-slot row inside a highlight action; highlightBox, linkBox and mouseoverBox differ only
     * in the type string stored under attribute 46.
     */
    public static ActionLayout highlightBox(MathBox parent, MathEditor editor) {
        ActionLayout action = new ActionLayout(parent);
        action.setAttributeValue((short) 46, "highlight");
        MathBox row = new Row(action);
        MathTemplates templates = new MathTemplates(row);
        row.addChild(templates);
        action.addChild(row);
        editor.addPlaceholder(templates);
        return action;
    }

    public static ActionLayout linkBox(MathBox parent, MathEditor editor) {
        ActionLayout action = new ActionLayout(parent);
        action.setAttributeValue((short) 46, "link");
        MathBox row = new Row(action);
        MathTemplates templates = new MathTemplates(row);
        row.addChild(templates);
        action.addChild(row);
        editor.addPlaceholder(templates);
        return action;
    }

    public static ActionLayout mouseoverBox(MathBox parent, MathEditor editor) {
        ActionLayout action = new ActionLayout(parent);
        action.setAttributeValue((short) 46, "mouseover");
        MathBox row = new Row(action);
        MathTemplates templates = new MathTemplates(row);
        row.addChild(templates);
        action.addChild(row);
        editor.addPlaceholder(templates);
        return action;
    }

    /**
     * Nests three actions, statusline holding highlight holding link, with the slot row innermost.
     * Parts are attached inside out: row into link, link into highlight, highlight into
     * statusline. The empty TextNode is added last as statusline's second child. There is one
     * registered slot and none is made current.
     */
    public static ActionLayout statusHighlightLink(MathBox parent, MathEditor editor) {
        ActionLayout statusAction = new ActionLayout(parent);
        statusAction.setAttributeValue((short) 46, "statusline");
        MathBox highlightAction = new ActionLayout(statusAction);
        highlightAction.setAttributeValue((short) 46, "highlight");
        MathBox linkAction = new ActionLayout(highlightAction);
        linkAction.setAttributeValue((short) 46, "link");
        MathBox row = new Row(linkAction);
        MathTemplates templates = new MathTemplates(row);
        row.addChild(templates);
        linkAction.addChild(row);
        highlightAction.addChild(linkAction);
        statusAction.addChild(highlightAction);
        MathBox textNode = new TextNode(statusAction);
        statusAction.addChild(textNode);
        editor.addPlaceholder(templates);
        return statusAction;
    }

    public static MathBox flaggedFromChar(MathBox parent, MathEditor editor, char tokenValue, boolean useOver) {
        return flaggedText(parent, editor, "" + tokenValue, useOver);
    }

    /**
     * Both OverLayout and SupBox are ScriptsLayout types, so one variable holds either. Child 0 is
     * always the slot row and child 1 is the row holding the operator text.
     */
    public static MathBox flaggedText(MathBox parent, MathEditor editor, String tokenText, boolean useOver) {
        ScriptsLayout script;
        if (useOver) {
            script = new OverLayout(parent);
            // Only the OverLayout branch checks for the "&cub;" entity string, and only then is
            // attribute 28 set to "false". The SupBox branch sets no attribute.
            if (tokenText.equals("&cub;")) {
                script.setAttributeValue((short) 28, "false");
            }
        } else {
            script = new SupBox(parent);
        }
        MathBox row = new Row(script);
        MathTemplates templates = new MathTemplates(row);
        row.addChild(templates);
        MathBox row2 = new Row(script);
        MathBox operator = new MathOperator(row2);
        operator.appendText(tokenText);
        row2.addChild(operator);
        script.addChild(row);
        script.addChild(row2);
        editor.addPlaceholder(templates);
        editor.setCurrentPlaceholder(templates);
        return script;
    }

    /**
     * Result is a Row of two children: the identifier, then an inner Row holding "(", the slot and
     * ")". The slot is registered and made current, so typing starts inside the brackets.
     */
    public static MathBox functionCall(MathBox parent, MathEditor editor, String tokenText) {
        MathBox container = new Row(parent);
        MathBox identifier = new IdentifierNode(container);
        identifier.appendText(tokenText);
        container.addChild(identifier);
        MathBox row = new Row(container);
        container.addChild(row);
        MathBox open = new MathOperator(row);
        open.appendText("(");
        row.addChild(open);
        MathTemplates templates = new MathTemplates(row);
        row.addChild(templates);
        MathBox close = new MathOperator(row);
        close.appendText(")");
        row.addChild(close);
        editor.addPlaceholder(templates);
        editor.setCurrentPlaceholder(templates);
        return container;
    }

    /**
     * Like functionCall, except the name sits in a SupBox with the number "-1" as its script. Both
     * SupBox children are added directly, with no Row around them, unlike dualBlock.
     */
    public static MathBox signedFunctionCall(MathBox parent, MathEditor editor, String tokenText) {
        MathBox container = new Row(parent);
        MathBox supBox = new SupBox(container);
        container.addChild(supBox);
        MathBox identifier = new IdentifierNode(supBox);
        identifier.appendText(tokenText);
        supBox.addChild(identifier);
        MathBox number = new NumberNode(supBox);
        number.appendText("-1");
        supBox.addChild(number);
        MathBox row = new Row(container);
        container.addChild(row);
        MathBox open = new MathOperator(row);
        open.appendText("(");
        row.addChild(open);
        MathTemplates templates = new MathTemplates(row);
        row.addChild(templates);
        MathBox close = new MathOperator(row);
        close.appendText(")");
        row.addChild(close);
        editor.addPlaceholder(templates);
        editor.setCurrentPlaceholder(templates);
        return container;
    }

    /**
     * OverLayout and BoundedNode are both UnderoverBox types here. Child 0 is a one-slot row and
     * child 1 is the operator, which is parented directly to the container with no Row.
     */
    public static MathBox conditionalSymbol(MathBox parent, MathEditor editor, char tokenValue, boolean wrapOver) {
        UnderoverBox script;
        if (wrapOver) {
            script = new OverLayout(parent);
        } else {
            script = new BoundedNode(parent);
        }
        MathBox row = new Row(script);
        MathBox operator = new MathOperator(script);
        operator.appendText("" + tokenValue);
        MathTemplates templates = new MathTemplates(row);
        row.addChild(templates);
        script.addChild(row);
        script.addChild(operator);
        editor.addPlaceholder(templates);
        editor.setCurrentPlaceholder(templates);
        return script;
    }

    public static Row parenthesized(MathBox parent, MathEditor editor) {
        return delimited(parent, editor, "(", ")");
    }

    /**
     * A flat Row of open operator, slot and close operator. The slot is registered and made
     * current, and the open and close strings are used as given.
     */
    public static Row delimited(MathBox parent, MathEditor editor, String open, String close) {
        Row row = new Row(parent);
        MathBox openNode = new MathOperator(row);
        openNode.appendText(open);
        row.addChild(openNode);
        MathTemplates templates = new MathTemplates(row);
        row.addChild(templates);
        MathBox closeNode = new MathOperator(row);
        closeNode.appendText(close);
        row.addChild(closeNode);
        editor.addPlaceholder(templates);
        editor.setCurrentPlaceholder(templates);
        return row;
    }

    public static Row differentialNode(MathBox parent, MathEditor editor) {
        return differentialWithPart(parent, editor, false);
    }

    /**
     * Both numerator and denominator start with the same delta entity. Only the denominator gets a
     * slot, after its symbol. Passing true gives "&part;" in both places, false gives
     * "&DifferentialD;". The slot is registered before it is added to the denominator and is not
     * made current.
     */
    public static Row differentialWithPart(MathBox parent, MathEditor editor, boolean usePartial) {
        String delta = null;
        if (usePartial) {
            delta = "&part;";
        } else {
            delta = "&DifferentialD;";
        }
        Row row = new Row(parent);
        MathBox fraction = new FracBox(row);
        MathBox numerator = new Row(fraction);
        MathBox numeratorSymbol = new MathOperator(numerator);
        numeratorSymbol.appendText(delta);
        numerator.addChild(numeratorSymbol);
        MathBox denominator = new Row(fraction);
        MathBox denominatorSymbol = new MathOperator(denominator);
        denominatorSymbol.appendText(delta);
        denominator.addChild(denominatorSymbol);
        MathTemplates templates = new MathTemplates(denominator);
        editor.addPlaceholder(templates);
        denominator.addChild(templates);
        fraction.addChild(numerator);
        fraction.addChild(denominator);
        row.addChild(fraction);
        return row;
    }

    /**
     * Child 0 is a Row with "lim", child 1 is a Row with slot, arrow, slot. The right-hand slot is
     * registered before the left one, and neither is made current.
     */
    public static BoundedNode limitExpression(MathBox parent, MathEditor editor) {
        BoundedNode bounded = new BoundedNode(parent);
        MathBox text = new Row(bounded);
        MathBox limit = new IdentifierNode(text);
        limit.appendText("lim");
        text.addChild(limit);
        MathBox argument = new Row(bounded);
        MathTemplates templates = new MathTemplates(argument);
        argument.addChild(templates);
        MathBox arrow = new MathOperator(argument);
        arrow.appendText("&rarr;");
        argument.addChild(arrow);
        MathTemplates templates2 = new MathTemplates(argument);
        argument.addChild(templates2);
        bounded.addChild(text);
        bounded.addChild(argument);
        editor.addPlaceholder(templates2);
        editor.addPlaceholder(templates);
        return bounded;
    }

    /**
     * Variants 0, 1 and 2 pick nabla alone, nabla with a dot, or nabla with a cross. Any other
     * value adds an operator with no text appended. The slot follows the operator and is not made
     * current.
     */
    public static Row gradientOperator(MathBox parent, MathEditor editor, int variant) {
        Row row = new Row(parent);
        MathBox operator = new MathOperator(row);
        switch (variant) {
            case 0:
                operator.appendText("&nabla;");
                break;
            case 1:
                operator.appendText("&nabla;&sdot;");
                break;
            case 2:
                operator.appendText("&nabla;&times;");
                break;
        }
        row.addChild(operator);
        MathTemplates templates = new MathTemplates(row);
        editor.addPlaceholder(templates);
        row.addChild(templates);
        return row;
    }

    /**
     * tripleFrame registers three slots and makes the first one current. wrapInBox registers a
     * fourth, for the summand.
     */
    public static Row summationNode(MathBox parent, MathEditor editor) {
        Row row = new Row(parent);
        MathBox underover = tripleFrame(row, editor);
        MathBox templateRow = wrapInBox(parent, editor);
        MathBox symbol = new MathOperator(underover);
        ((MathOperator) symbol).appendText("&sum;");
        // the base slot's placeholder is replaced by the operator symbol
        MathTemplates templates = (MathTemplates) underover.removeChildAt(0).childAt(0);
        editor.removePlaceholder(templates);
        underover.insertChild(symbol, 0);
        row.addChild(underover);
        row.addChild(templateRow);
        // tripleFrame made the removed slot current, so current is moved to the summand slot. The
        // editor ends with three slots from this call: under limit, over limit, summand.
        editor.setCurrentPlaceholder((MathTemplates) templateRow.childAt(0));
        return row;
    }

    public static ArgumentNode summation(MathBox parent, MathEditor editor) {
        return summationBounded(parent, editor, true);
    }

    /**
     * Wraps a Row in an ArgumentNode with attribute 21 set to "false". It then builds a sum with
     * limits in either a three-row UnderoverBox (true) or a two-row BoundedNode (false).
     */
    public static ArgumentNode summationBounded(MathBox parent, MathEditor editor, boolean useUnderover) {
        ArgumentNode bounded = new ArgumentNode(parent);
        MathBox row = new Row(bounded);
        bounded.addChild(row);
        bounded.setAttributeValue((short) 21, "false");
        if (useUnderover) {
            MathBox underover = tripleFrame(row, editor);
            MathBox symbol = new MathOperator(underover);
            ((MathOperator) symbol).appendText("&sum;");
            // Same swap as in summationNode: the base slot is unregistered and the sum operator
            // takes index 0. The under and over slots stay.
            MathTemplates templates = (MathTemplates) underover.removeChildAt(0).childAt(0);
            editor.removePlaceholder(templates);
            underover.insertChild(symbol, 0);
            row.addChild(underover);
            MathBox templateRow = wrapInBox(parent, editor);
            row.addChild(templateRow);
            editor.setCurrentPlaceholder((MathTemplates) templateRow.childAt(0));
        } else {
            MathBox fenced = fencedGroup(row, editor);
            MathBox symbol = new MathOperator(fenced);
            ((MathOperator) symbol).appendText("&sum;");
            // fencedGroup gives two slot rows; after the swap the BoundedNode holds the sum
            // operator and one limit slot, so two slots remain counting the summand.
            MathTemplates templates = (MathTemplates) fenced.removeChildAt(0).childAt(0);
            editor.removePlaceholder(templates);
            fenced.insertChild(symbol, 0);
            row.addChild(fenced);
            MathBox templateRow = wrapInBox(parent, editor);
            row.addChild(templateRow);
            editor.setCurrentPlaceholder((MathTemplates) templateRow.childAt(0));
        }
        return bounded;
    }

    /**
     * Same construction as summationNode with the product entity in place of the sum.
     */
    public static Row productNode(MathBox parent, MathEditor editor) {
        Row row = new Row(parent);
        MathBox underover = tripleFrame(row, editor);
        MathBox templateRow = wrapInBox(parent, editor);
        MathBox symbol = new MathOperator(underover);
        ((MathOperator) symbol).appendText("&prod;");
        MathTemplates templates = (MathTemplates) underover.removeChildAt(0).childAt(0);
        editor.removePlaceholder(templates);
        underover.insertChild(symbol, 0);
        row.addChild(underover);
        row.addChild(templateRow);
        editor.setCurrentPlaceholder((MathTemplates) templateRow.childAt(0));
        return row;
    }

    public static Row productWithLimits(MathBox parent, MathEditor editor) {
        return productBounded(parent, editor, true);
    }

    /**
     * wrapInBox runs before either frame is built, so the factor slot is registered before the
     * limit slots. productNode registers them the other way round.
     */
    public static Row productBounded(MathBox parent, MathEditor editor, boolean useUnderover) {
        Row row = new Row(parent);
        MathBox templateRow = wrapInBox(parent, editor);
        if (useUnderover) {
            MathBox underover = tripleFrame(row, editor);
            MathBox symbol = new MathOperator(underover);
            ((MathOperator) symbol).appendText("&prod;");
            // Replaces the base slot with the product operator and unregisters it. The editor's
            // current slot is then moved to the factor.
            MathTemplates templates = (MathTemplates) underover.removeChildAt(0).childAt(0);
            editor.removePlaceholder(templates);
            underover.insertChild(symbol, 0);
            row.addChild(underover);
            row.addChild(templateRow);
            editor.setCurrentPlaceholder((MathTemplates) templateRow.childAt(0));
        } else {
            MathBox fenced = fencedGroup(row, editor);
            MathBox symbol = new MathOperator(fenced);
            ((MathOperator) symbol).appendText("&prod;");
            // With the BoundedNode, one limit slot and the factor slot remain registered.
            MathTemplates templates = (MathTemplates) fenced.removeChildAt(0).childAt(0);
            editor.removePlaceholder(templates);
            fenced.insertChild(symbol, 0);
            row.addChild(fenced);
            row.addChild(templateRow);
            editor.setCurrentPlaceholder((MathTemplates) templateRow.childAt(0));
        }
        return row;
    }

    /**
     * Slots are registered as the frame's three, then the integrand, then the variable after the
     * differential. The frame's base slot is then removed, leaving four. The final Row is frame,
     * integrand row, differential operator, variable row.
     */
    public static Row integralNode(MathBox parent, MathEditor editor) {
        Row row = new Row(parent);
        MathBox frame = tripleGroup(row, editor);
        MathBox templateRow = wrapInBox(parent, editor);
        MathBox symbol = new MathOperator(frame);
        MathBox boundsRow = wrapInBox(parent, editor);
        ((MathOperator) symbol).appendText("&int;");
        MathBox bound = new MathOperator(row);
        ((MathOperator) bound).appendText("&DifferentialD;");
        // Child 0 of the SubSupLayout is replaced by the integral sign, so only its two script
        // rows keep slots.
        MathTemplates templates = (MathTemplates) frame.removeChildAt(0).childAt(0);
        editor.removePlaceholder(templates);
        frame.insertChild(symbol, 0);
        row.addChild(frame);
        row.addChild(templateRow);
        row.addChild(bound);
        row.addChild(boundsRow);
        editor.setCurrentPlaceholder((MathTemplates) templateRow.childAt(0));
        return row;
    }

    /**
     * Only the SubSupLayout is built, with no integrand slot. After the sign is inserted at index
     * 0, child 1 is the second row from tripleGroup, whose only child is a slot. That slot becomes
     * current.
     */
    public static Row integralSimple(MathBox parent, MathEditor editor) {
        Row row = new Row(parent);
        MathBox frame = tripleGroup(row, editor);
        MathBox symbol = new MathOperator(frame);
        ((MathOperator) symbol).appendText("&int;");
        MathTemplates templates = (MathTemplates) frame.removeChildAt(0).childAt(0);
        editor.removePlaceholder(templates);
        frame.insertChild(symbol, 0);
        row.addChild(frame);
        editor.setCurrentPlaceholder((MathTemplates) frame.childAt(1).childAt(0));
        return row;
    }

    /**
     * Flat Row of sign, integrand row, differential and variable row, with no limits. The two
     * wrapInBox slots are registered in that order, and the integrand is made current.
     */
    public static Row integralBounded(MathBox parent, MathEditor editor) {
        Row row = new Row(parent);
        MathBox symbol = new MathOperator(row);
        MathBox templateRow = wrapInBox(parent, editor);
        MathBox boundsRow = wrapInBox(parent, editor);
        MathBox bound = new MathOperator(row);
        ((MathOperator) bound).appendText("&DifferentialD;");
        ((MathOperator) symbol).appendText("&int;");
        row.addChild(symbol);
        row.addChild(templateRow);
        row.addChild(bound);
        row.addChild(boundsRow);
        editor.setCurrentPlaceholder((MathTemplates) templateRow.childAt(0));
        return row;
    }

    /**
     * Row of label operator, slot row, ":" and a second slot row. The slot rows are parented to
     * the new Row, and the first one is made current.
     */
    public static Row labeledBound(MathBox parent, MathEditor editor, String boundLabel) {
        Row row = new Row(parent);
        MathBox bound = new MathOperator(row);
        bound.appendText(boundLabel);
        MathBox boundsRow = wrapInBox(row, editor);
        MathBox boundarySep = new MathOperator(row);
        boundarySep.appendText(":");
        MathBox boundarySepRow = wrapInBox(row, editor);
        row.addChild(bound);
        row.addChild(boundsRow);
        row.addChild(boundarySep);
        row.addChild(boundarySepRow);
        editor.setCurrentPlaceholder((MathTemplates) boundsRow.childAt(0));
        return row;
    }

    /**
     * With a base, "log" goes directly into a Sub, with a one-slot row as the subscript, and that
     * slot is registered before the argument slot. Without one, a plain "log" identifier is used.
     * The argument slot is always registered last, and no slot is made current.
     */
    public static Row logNode(MathBox parent, MathEditor editor, boolean hasBase) {
        Row row = new Row(parent);
        if (hasBase) {
            MathBox subSup = new Sub(row);
            MathBox identifier = new IdentifierNode(subSup);
            identifier.appendText("log");
            subSup.addChild(identifier);
            MathBox row2 = new Row(subSup);
            MathTemplates templates = new MathTemplates(row2);
            editor.addPlaceholder(templates);
            row2.addChild(templates);
            subSup.addChild(row2);
            row.addChild(subSup);
        } else {
            MathBox identifier2 = new IdentifierNode(row);
            identifier2.appendText("log");
            row.addChild(identifier2);
        }
        MathBox argument = new Row(row);
        MathTemplates templates2 = new MathTemplates(argument);
        editor.addPlaceholder(templates2);
        argument.addChild(templates2);
        row.addChild(argument);
        return row;
    }

}
