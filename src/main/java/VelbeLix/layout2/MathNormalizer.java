/*
 * Rewrites a math box tree after construction so that its rows are grouped by fences and by
 * operator precedence. normalizeRow runs a fixed sequence over the whole tree: it folds a box's
 * contents into one row, collapses single-child rows, turns space identifiers into space-like text
 * nodes, gives every token its stype, sform and variant, and then turns function names into
 * operators. normalizeRecursive then visits each row to pair absolute value bars and fences,
 * insert invisible function application and multiplication, and nest the highest-precedence
 * operator runs into new operand rows. Later steps read the stype, sform, variant and display flag
 * values that earlier steps wrote, so the order matters. Any inconsistency goes through
 * reportError, which throws XmlException and ends the pass; the static depth counter is shared
 * state, reset at the start of each run and of each row's precedence pass.
 */
package VelbeLix.layout2;

import VelbeLix.color.AtomUtil;
import VelbeLix.color.IntSet;
import VelbeLix.mathml2.MathmlTranslator;
import VelbeLix.operators.AttributeTable;
import VelbeLix.operators.NormalizationRule;
import VelbeLix.operators.PositionedOperator;
import VelbeLix.operators.OperatorTable;
import VelbeLix.operators.Style;
import VelbeLix.operators.ValidationRule;
import VelbeLix.operators.XmlException;
import VelbeLix.render.ElementStyle;

/**
 * Normalizes rows of a math box tree: classifies tokens as operators,
 * operands and fences, matches fences and absolute value bars, inserts
 * invisible operators and groups operators according to their precedence.
 * <p/>
 * Semantic types (stype): 1 operator, 2 opening fence, 3 closing fence,
 * 4 space-like token, 5 operand, 6 absolute value bar.
 * Operator forms (sform): 1 infix, 2 prefix, 3 postfix.
 */

public class MathNormalizer implements NormalizationRule, AttributeTable, ValidationRule {

    //-------------------------------------------------------------------------
    // Static Member Data

    private static int depth = 0;

    /**
     * True when the nearest non-space neighbour on the left can end an operand but the one on the
     * right cannot start one; for "x !" at the end of a row, x is stype 5 and the right neighbour
     * is null, so "!" is taken as postfix.
     */
    private static boolean isPostfixContext(MathBox left, MathBox right) {
        // choose postfix when left is operand, but right is not
        return isLeftOperand(left) && !isRightOperand(right);
    }

    /**
     * Mirror of isPostfixContext: for "- x" at the start of a row the left neighbour is null and x
     * is an operand, so the minus is taken as prefix.
     */
    private static boolean isPrefixContext(MathBox left, MathBox right) {
        // choose prefix when right is operand, but left is not
        return isRightOperand(right) && !isLeftOperand(left);
    }

    /**
     * Wraps all children in one new operand row when there are at least two; a node with zero or
     * one child is left as it is. Used for argument, table cell, padded and phantom nodes.
     */
    private static void groupWholeRow(MathBox node)
        throws XmlException
    {
        int nChildren = node.getChildCount();
        if (nChildren > 1)
            groupChildren(node, 0, nChildren-1);
    }

    /**
     * Walks the whole tree and throws for the first operator (stype 1) whose non-space neighbours
     * are not operands on the sides its sform requires: both sides for infix, the right for
     * prefix, the left for postfix; any other sform is reported as unrecognized. Only stype 5
     * counts as an operand here, unlike checkInfixOperands, which also accepts fences, bars and
     * prefix or postfix operators.
     */
    private static void checkOperatorOperands(MathBox row)
        throws XmlException
    {
        int nChildren = row.getChildCount();
        for (int j = 0; j < nChildren; j++) {
            MathBox child = row.childAt(j);
            if (child.getStype() == 1) {
                MathBox lchild = null;
                // Neighbours are the nearest children that are not space-like; space tokens (see
                // wrapSpaceCharacters) are skipped in both directions.
                for (int i = j-1; lchild == null && i >= 0; i--)
                    lchild = row.childAt(i).isSpaceLike() ? null : row.childAt(i);
                MathBox rchild = null;
                for (int i = j+1; rchild == null && i < nChildren; i++)
                    rchild = row.childAt(i).isSpaceLike() ? null : row.childAt(i);
                switch (child.getSform()) {
                case 1:
                    // checkl is true when there is no left neighbour or it is not an operand; for
                    // "+ b" at the start of a row only checkl is set, so the message names the
                    // left operand.
                    boolean checkl = ((lchild != null && lchild.getStype() == 5) ? false : true);
                    boolean checkr = ((rchild != null && rchild.getStype() == 5) ? false : true);
                    if (checkl || checkr) {
                        String msg = "an operand";
                        if (checkl && !checkr) msg = "its left operand";
                        if (checkr && !checkl) msg = "its right operand";
                        if (checkr && checkl) msg = "both its operands";
                        reportError("infix operator seems to be missing "+msg, child);
                    }
                    break;
                case 2:
                    if (!(rchild != null && rchild.getStype() == 5))
                        reportError("prefix operator seems to be missing its operand", child);
                    break;
                case 3:
                    if (!(lchild != null && lchild.getStype() == 5))
                        reportError("postfix operator seems to be missing its operand", child);
                    break;
                default:
                    reportError("unrecognized operator", child);
                }
            }
            // recursively process subtrees
            checkOperatorOperands(child);
        }
    }

    /**
     * Pairs the stype 6 bars of a row by backtracking and returns whether every bar found a
     * partner. A candidate pair is the first unpaired bar and the next bar after it, accepted only
     * when some operand lies between them; the pair is marked as opening (2) and closing (3)
     * fence, and the recursive call then starts again at the first bar still marked 6. If that
     * call fails, both bars go back to 6 and the later bar is tried as the opening one. For
     * |a|+|b| the bars at 0 and 2 pair, then 4 and 6, and the last call finds no bar and returns
     * true.
     */
    private static boolean matchAbsoluteBars(MathBox row)
    {
        int nChildren = row.getChildCount();
        int i = 0;

        // find leftChild abs
        while (i < nChildren && row.childAt(i).getStype() != 6)
            i++;
        // A row without bars needs no pairing and succeeds.
        if (i >= nChildren) return true;

        while (true) {
            // find the next abs bar
            int j = i+1;
            while (j < nChildren && row.childAt(j).getStype() != 6)
                j++;
            // A bar with no later bar cannot be closed, so this branch of the search fails, as for
            // "|a" alone.
            if (j >= nChildren) return false;

            if (hasOperandAndNoSeparator(row, i+1, j-1)) {
                // match them
                row.childAt(i).setStype(2);
                row.childAt(j).setStype(3);
                if (matchAbsoluteBars(row)) return true;
            }
            // else backup and try the next pair

            row.childAt(i).setStype(6);
            // Restoring both bars undoes the tentative match when the recursive call failed; when
            // the pair was rejected they are already 6. The search then moves the opening
            // candidate to j.
            row.childAt(j).setStype(6);
            i = j;
        }
    }

    /**
     * Moves the children from index from through top, inclusive, into one new Row that takes their
     * place at from, and marks that row as an operand (stype 5, style 2). Each step removes at
     * from because each removal shifts the next child into that slot. The new row is selected only
     * when every moved child was. For [a, +, b, ×, c] with from 2 and top 4 the result is [a, +,
     * Row(b, ×, c)].
     */
    private static void groupChildren(MathBox row, int from, int top)
    {
        MathBox grpNode = new Row(row);
        // The prototype is read from the last child of the range before any child is moved.
        grpNode.prototype = row.childAt(top).prototype;
        boolean selected = true;
        for (int i = from; i <= top; i++) {
            MathBox child = row.childAt(from);
            row.removeChildAt(from);
            child.setParent(grpNode);
            grpNode.addChild(child);
            selected = (child.isSelected() && selected);
        }
        row.insertChild(grpNode, from);

        grpNode.setStype(5);
        grpNode.setStyleInfo(new ElementStyle(2));

        if (selected)
            grpNode.setSelected(true);
    }

    /**
     * Expects the three-child shape that matchFences leaves for a fully fenced row: child 0 the
     * opening fence, child 1 the grouped contents and child 2 the closing fence. Despite their
     * names, sub receives the opening fence and sup the contents. After the rewrite the row holds
     * a single scripted node whose base is a new row [opening fence, contents, closing operator],
     * and both that node and its base are operands.
     */
    private static void rearrangeLimitsNode(MathBox node)
    {
        // When the closing fence carries scripts, move the fenced row
        // (opening fence, contents, closing operator) into the base of
        // the scripted node, which then replaces the row's contents.
        if (!(node.childAt(2) instanceof SubSupLayout))
            return;
        SubSupLayout subsup = (SubSupLayout)node.removeChildAt(2);
        MathBox sup = node.removeChildAt(1);
        MathBox sub = node.removeChildAt(0);
        MathBox oper = subsup.removeChildAt(0);
        // The scripted node's base may be nested; each step copies the first child until a
        // MathOperator is reached, so the closing operator placed in the new row is that copy.
        while (!(oper instanceof MathOperator))
            oper = oper.childAt(0).copy();
        MathBox row = new Row(subsup);
        row.setSelected(sup.isSelected());
        row.addChild(sub);
        row.addChild(sup);
        row.addChild(oper);
        subsup.insertChild(row, 0);
        node.insertChild(subsup, 0);
        subsup.setStype(5);
        row.setStype(5);
        // The scripted node now stands for a whole operand, so its operator form is cleared to 0.
        subsup.setSform(0);
    }

    /**
     * Gives style 3 to each function name that is directly followed by an apply-function operator
     * (text U+2061), at every depth of the tree.
     */
    private static void markInvisibleApply(MathBox row)
    {
        int nChildren = row.getChildCount();
        for (int i = 0; i < nChildren; i++) {
            MathBox child = row.childAt(i);
            MathBox func = row.childAt(i+1);
            if (isFunctionName(child) && func instanceof MathOperator && func != null && func.text.equals(String.valueOf('\u2061')))
                child.setStyleInfo(new ElementStyle(3));
            markInvisibleApply(child);
        }
    }

    /**
     * Turns prefix identifiers (sform 2 from classification) into MathOperator nodes that copy the
     * identifier's attributes, text, markup, stype, sform and variant; markup "lim" gets style 1
     * and the others get style 3. An identifier already followed by an apply-function operator, by
     * ")" or by an infix-form node is left alone. After an embellished operator, a directly
     * following apply-function operator is removed instead. Other nodes with children are searched
     * recursively; identifiers and embellished operators are not.
     */
    private static void insertFunctionApplication(MathBox row)
    {
        for (int i = 0; i < row.getChildCount(); i++) {
            MathBox child = row.childAt(i);
            if (child instanceof IdentifierNode) {
                if (child.getSform() == 2) {
                    MathBox nextNode = (i+1 >= row.getChildCount() ? null : row.childAt(i+1));
                    // The condition reads: the next node is an apply-function operator, or the
                    // next node exists and is either ")" or has infix form (sform 1).
                    if (nextNode != null && (nextNode instanceof MathOperator) && nextNode.text.equals(String.valueOf('\u2061')) ||
                        nextNode != null && (nextNode.text.equals(")") || nextNode.getSform() == 1))
                        continue;

                    MathBox node = new MathOperator(row);
                    node.prototype = row;
                    node.setSelected(child.isSelected());
                    node.document = child.document;
                    node.setAttributes(child.attributes);
                    node.text = child.text;
                    node.markup = child.markup;
                    node.stype = child.stype;
                    node.sform = child.sform;
                    node.variant = child.variant;
                    if ("lim".equals(node.markup))
                        node.setStyleInfo(new ElementStyle(1));
                    else
                        node.setStyleInfo(new ElementStyle(3));
                    row.replaceChildAt(node, i);
                    propagateFunctionFlags(node);
                }
            } else if (child.isEmbellishedOperator()) {
                MathBox nextNode = (i+1 >= row.getChildCount() ? null : row.childAt(i+1));
                // Removing the operator shortens the row; the loop bound rereads getChildCount, so
                // no index past the end is read.
                if (nextNode != null && (nextNode instanceof MathOperator) && nextNode.text.equals(String.valueOf('\u2061')))
                    row.removeChildAt(i+1);
            } else if (child.children != null && child.children.size() > 0) {
                insertFunctionApplication(child);
            }
        }
    }

    /**
     * Climbs from the new operator while AtomUtil.isAtEmptyEdge(temp, true) holds, making each
     * parent an embellished operator that carries the operator's stype, sform and variant. An
     * apply-function operator directly before such a parent is deleted from that parent's own
     * parent. For a function name used as the base of a script, the script node thus takes over
     * the function's form.
     */
    private static void propagateFunctionFlags(MathBox node)
    {
        // backpropagate form information for functions
        for (MathBox temp = node; AtomUtil.isAtEmptyEdge(temp, true); temp = temp.getParent()) {
            MathBox format = temp.getParent();
            format.embellishedOperator = true;
            format.stype = node.stype;
            format.sform = node.sform;
            format.variant = node.variant;
            MathBox prevNode = format.getPrevSibling();
            if (prevNode != null && (prevNode instanceof MathOperator) && prevNode.text.equals(String.valueOf('\u2061'))) {
                MathBox p = prevNode.getParent();
                p.removeChildAt(prevNode.getChildIndex());
            }
        }
    }

    /**
     * Inserts an apply-function operator (stype 1, infix form, variant from the operator table's
     * entry for U+2061) between two adjacent non-space children. This happens when the left child
     * is a function name and the right starts with "(", or when the left is a parenthesized
     * operand and the right is any operand. The left child is recast as prefix form with style 3.
     * For [f, Row((, x, ))] the row becomes [f, U+2061, Row(...)].
     */
    private static void insertApplyFunction(MathBox row)
    {
        int nChildren = row.getChildCount();
        for (int i = 0; i < nChildren - 1; i++) {
            MathBox lchild = row.childAt(i);
            // Space-like children are skipped on both sides, so "f (x)" with a space
            // still counts as adjacent.
            while (lchild.isSpaceLike() && i < nChildren-2) {
                i++;
                lchild = row.childAt(i);
            }
            // rchild is searched to the right of lchild past spaces, but never beyond the last
            // child, so at the end of a row it may itself be a space and then matches neither
            // test.
            int j = 1;
            MathBox rchild = row.childAt(i+j);
            while (rchild.isSpaceLike() && i+j < nChildren-1) {
                j++;
                rchild = row.childAt(i+j);
            }
            if ((isFunctionName(lchild) && startsWithOpenParen(rchild)) ||

                (isParenthesizedOperand(lchild) && rchild.getStype() == 5)) {

                // make lchild operand a function
                lchild.setSform(2);
                lchild.setStyleInfo(new ElementStyle(3));
                // insert the invisible function application operator
                MathBox node = new MathOperator(row);
                node.setSelected(lchild.isSelected());
                node.setStype(1);
                node.setSform(1);
                node.setVariant(OperatorTable.charEntry('\u2061').precedence);
                node.setText(String.valueOf('\u2061'));
                node.setMarkup("&ApplyFunction;");
                // The operator goes directly after lchild, before any spaces. nChildren grows by
                // one and the extra i++ moves onto the new node, so the loop's own increment lands
                // on the next child, which can then be the left side of another pair.
                row.insertChild(node, i+1);
                nChildren++;
                i++;
            }
        }
    }

    /**
     * Puts an invisible times operator (text U+2062, infix, style 1, variant from its table entry)
     * between each two adjacent non-space operands, so [2, x] becomes [2, U+2062, x]. It runs
     * after insertApplyFunction, so a function and its argument already have an operator between
     * them and are not multiplied. Fenced groups made by matchFences are operands too, so "(a)(b)"
     * gets a multiplication.
     */
    private static void insertInvisibleTimes(MathBox row)
    {
        int nChildren = row.getChildCount();
        for (int i = 0; i < nChildren - 1; i++) {
            MathBox lchild = row.childAt(i);
            while (lchild.isSpaceLike() && i < nChildren-2) {
                i++;
                lchild = row.childAt(i);
            }
            int j = 1;
            MathBox rchild = row.childAt(i+j);
            while (rchild.isSpaceLike() && i+j < nChildren-1) {
                j++;
                rchild = row.childAt(i+j);
            }
            if (lchild.getStype() == 5 &&
                rchild.getStype() == 5) {
                MathBox node = new MathOperator(row);
                // The inserted operator is selected only when both operands are.
                node.setSelected(lchild.isSelected() && rchild.isSelected());
                node.setStype(1);
                node.setSform(1);
                node.setVariant(OperatorTable.charEntry('\u2062').precedence);
                node.setText(String.valueOf('\u2062'));
                node.setMarkup("&InvisibleTimes;");
                node.setStyleInfo(new ElementStyle(1));
                row.insertChild(node, i+1);
                nChildren++;
                i++;
            }
        }
    }

    /**
     * Accepts a closing fence, bar, operand or postfix operator on the left, and an opening fence,
     * bar, operand or prefix operator on the right; otherwise reportError throws with a message
     * naming the missing side. It therefore returns true whenever it returns at all.
     */
    private static boolean checkInfixOperands(MathBox lchild, MathBox node, MathBox rchild)
        throws XmlException
    {
        boolean checkl = (isLeftOperand(lchild) ? false : true);
        boolean checkr = (isRightOperand(rchild) ? false : true);
        if (checkl || checkr) {
            String msg = "an operand";
            if (checkl && !checkr) msg = "its left operand";
            if (checkr && !checkl) msg = "its right operand";
            if (checkr && checkl) msg = "both its operands";
            reportError("infix operator seems to be missing "+msg, node);
        }
        return true;
    }

    /**
     * True for an identifier, or for a script or under/over node whose base, after descending
     * through rows with exactly one child, is an identifier; for sin² the script's base sin makes
     * the whole node a function name.
     */
    private static boolean isFunctionName(MathBox node) {
        if (node instanceof IdentifierNode)
            return true;
        if ((node instanceof SubSupLayout) || (node instanceof UnderoverBox)) {
            MathBox lchild = node.childAt(0);
            while (lchild != null && (lchild instanceof Row) && lchild.getChildCount() == 1)
                lchild = lchild.childAt(0);
            if (lchild != null && (lchild instanceof IdentifierNode))
                return true;
        }
        return false;
    }

    /**
     * True for a Row that starts with a "(" operator, ends with a ")" operator, and whose inner
     * children are each one of three things. These are nested rows of the same kind, identifiers
     * with style index 3 (bare or as the base of a script or under/over node), or operators whose
     * MathmlTranslator category is 2 or 3. Style 3 is the style this class gives to function names
     * and to identifiers recast as operands.
     */
    private static boolean isParenthesizedOperand(MathBox node) {
        if (!(node instanceof Row))
            return false;
        if (!(node.childAt(0) instanceof MathOperator) || !node.childAt(0).text.equals("("))
            return false;
        if (!(node.childAt(node.getChildCount()-1) instanceof MathOperator) ||
            !node.childAt(node.getChildCount()-1).text.equals(")"))
            return false;
        for (int i = 1; i < node.getChildCount()-1; i++) {
            MathBox child = node.childAt(i);
            if (child instanceof Row) {
                if (!isParenthesizedOperand(child))
                    return false;
            } else if ((child instanceof SubSupLayout) || (child instanceof UnderoverBox)) {
                MathBox lchild = child.childAt(0);
                while (lchild instanceof Row && lchild.getChildCount() == 1)
                    lchild = lchild.childAt(0);
                if (!(lchild instanceof IdentifierNode) || lchild.getStyleInfo().styleIndex != 3)
                    return false;
            } else if (!(child instanceof IdentifierNode) || child.getStyleInfo().styleIndex != 3) {
                if (!(child instanceof MathOperator))
                    return false;
                int type = MathmlTranslator.operatorCategory(child);
                if (type != 2 && type != 3)
                    return false;
            }
        }
        return true;
    }

    /**
     * Whether node can stand as the left operand of an operator: a postfix operator, a closing
     * fence, an operand or a bar; null, space-like tokens, opening fences and other operators
     * cannot.
     */
    private static boolean isLeftOperand(MathBox node) {
        if (node == null)
            return false;
        switch (node.getStype()) {
        case 1:
            return (node.getSform() == 3);
        case 3:
        case 5:
        case 6:
            return true;
        default:
            return false;
        }
    }

    /**
     * Looks through the first child of nested rows, so Row(Row((, x, ))) also counts as starting
     * with "(".
     */
    private static boolean startsWithOpenParen(MathBox node) {
        if (node == null)
            return false;
        if (node instanceof MathOperator && node.text.equals("("))
            return true;
        if ((node instanceof Row)) {
            return startsWithOpenParen(node.childAt(0));
        }
        return false;
    }

    /**
     * Right-hand counterpart of isLeftOperand: a prefix operator, an opening fence, an operand or
     * a bar qualify; null and everything else do not.
     */
    private static boolean isRightOperand(MathBox node) {
        if (node == null)
            return false;
        switch (node.getStype()) {
        case 1:
            return (node.getSform() == 2);
        case 2:
        case 5:
        case 6:
            return true;
        default:
            return false;
        }
    }

    /**
     * Scans the inclusive range from..to and is true only when it holds at least one operand and
     * no bar. An empty range, as between two adjacent bars "||", returns false, so such bars are
     * never paired with each other.
     */
    private static boolean hasOperandAndNoSeparator(MathBox row, int from, int to)
    {
        boolean op = false;
        boolean sp = false;
        for (int i = from; i <= to; i++) {
            MathBox child = row.childAt(i);
            switch (child.getStype()) {
            case 5:
                op = true;
                break;
            case 6:
                sp = true;
                break;
            default:
                break;
            }
        }
        return !sp && op;
    }


    /*
     * normalizeRow
     *
     * <p>
     * Post-construction fixup. Classifies the tokens of the tree and
     * groups the children of each row according to fences and the
     * precedence of their operators.
     * </p>
     */
    public static void normalizeRow(MathBox node)
        throws XmlException
    {
        int nChildren = node.getChildCount();
        // A node whose type name is the Box schema type gets its contents gathered into one row,
        // unless it already has exactly one Row child; an empty box is left alone.
        if (node.getTypeName().equals("VelbeLix.schema.Box") && (nChildren > 1 || (nChildren == 1 && !(node.childAt(0) instanceof Row)))) {
            // gather the contents of the box into a single row
            groupChildren(node, 0, nChildren - 1);
        }
        // Collapsing single-child rows first lets later row tests see the tokens themselves
        // instead of wrappers.
        removeSingleChildRows(node);

        // Spaces must be wrapped before classification, so that their space-like flag makes them
        // stype 4 rather than operands.
        wrapSpaceCharacters(node);

        // prepare nodes for normalization
        classifyOperators(node);

        // group function applications
        insertFunctionApplication(node);
        // Runs after insertFunctionApplication, so the style it sets is based on the tree that
        // pass left.
        markInvisibleApply(node);

        // normalize rows
        depth = 0;
        normalizeRecursive(node);
    }

    /**
     * Applies the row steps in a fixed order. Bars come first, because paired bars become stype 2
     * and 3 and are then matched like fences. Fences come next, so fenced groups are operands
     * before invisible operators are inserted. Precedence grouping comes last, once every operator
     * is in place. The child count is read only after these steps, so new group rows are visited
     * too and are normalized as rows in turn.
     */
    private static void normalizeRecursive(MathBox node)
        throws XmlException
    {
        if (node instanceof Row) {
            // perform the full set of normalization steps on this row
            if (!matchAbsoluteBars(node))
                reportError("can't make sense of absolute values", node);
            matchFences(node);

            // insert invisible function application and multiplication
            insertApplyFunction(node);
            insertInvisibleTimes(node);

            // group operators into infix/prefix/postfix forms
            // according to their precedence
            resolveOperatorPrecedence(node);

         } else if (node instanceof SqrtNode) {

             // Square-root nodes only have their contents gathered; the resulting row is
             // normalized when the loop below visits it.
             groupFenceContents(node);

         } else if ( (node instanceof ArgumentNode) ||
                     (node instanceof TableCell) ||
                     (node instanceof PaddedNode) ||
                     (node instanceof Phantom) ) {
             groupWholeRow(node);
         }

        int nChildren = node.getChildCount();
        for (int i = 0; i < nChildren; i++)
            normalizeRecursive(node.childAt(i));

    }

    /**
     * Gathers a node's children into a single row, leaving outside it a last child whose type name
     * is the Box schema type. Nothing changes when the node already has exactly one Row, plus that
     * box. For [a, +, b] the result is [Row(a, +, b)]; for [a, b, Box] it is [Row(a, b), Box].
     */
    private static void groupFenceContents(MathBox node)
        throws XmlException
    {
        int nChildren = node.getChildCount();
        if (nChildren == 0)
            return;

        int nargs = 0;
        if (node.childAt(nChildren-1).getTypeName().equals("VelbeLix.schema.Box"))
            nargs = 1;

        if ((nChildren != 1 + nargs) || !(node.childAt(0) instanceof Row)) {

            // group items into a single row
            // [ a trailing box is left outside the group ]
            groupChildren(node, 0, nChildren-1 - nargs);

        }
    }


    /**
     * Repeatedly nests the operators with the highest variant, together with their operands, into
     * an operand row, while the row's embellished operators show more than one distinct variant.
     * Each round finds, among operators with a positive variant, the last run of consecutive
     * operators sharing the highest variant, from leastElmt to maxElmt; the set records every
     * variant seen, including non-positive ones. For [a, +, b, ×, c] with × ranked higher, the run
     * is the × at 3 and the group spans 2..4, giving [a, +, Row(b, ×, c)].
     */
    private static void resolveOperatorPrecedence(MathBox node)
        throws XmlException
    {
        IntSet levelset = new IntSet();
        depth = 0;
        do {
            int lastOper = -2;
            int localmax = -2;
            int leastElmt = -2;
            int maxElmt = -2;
            levelset.clear();

            // locate the run of operators with the highest variant
            int nChildren = node.getChildCount();
            for (int i = 0; i < nChildren; i++) {
                MathBox child = node.childAt(i);
                MathBox atom = child.isEmbellishedOperator() ? AtomUtil.findActiveLeaf(child) : null;
                if (atom != null) {
                    int variant = atom.getVariant();
                    if (variant > 0) {
                        // Using >= lets a later run of the same highest variant replace an earlier
                        // one once a different operator sits between them, so in a×b+c×d the
                        // second × wins. Equal variants in sequence only extend maxElmt, so in
                        // a×b×c+d both × end up in one span.
                        if (variant >= localmax) {
                            localmax = variant;
                            if (variant != lastOper) {
                                maxElmt = leastElmt = i;
                            } else maxElmt = i;
                        }
                        lastOper = variant;
                    }
                    levelset.add(variant);
                }
            }
            if (levelset.size() > 1) {
                int lChildSform = node.childAt(leastElmt).getSform();
                int rChildSForm = node.childAt(maxElmt).getSform();

                int lft;
                // A prefix operator, or one with sform 0, starts the group itself; an infix or
                // postfix one pulls in what lies to its left.
                if (lChildSform != 3 && lChildSform != 1) {
                    lft = leastElmt;
                } else {
                    // postfix or infix: expand its scope leftward until
                    // an operand or an operator is reached
                    lft = leastElmt - 1;
                    // The scan skips spaces and fences and stops at the nearest operand or
                    // operator, which becomes the group's left edge; when there is none,
                    // reportError throws.
                    while (lft >= 0 && node.childAt(lft).getStype() != 5 && node.childAt(lft).getStype() != 1)
                        lft--;
                    if (lft < 0) reportError("infix or postfix operator seems to be at beginning of row", node);
                }

                int rgt;
                // Symmetric on the right: a postfix operator ends the group, while an infix or
                // prefix one takes the next operand and, for an integral, the one after it.
                if (rChildSForm != 2 && rChildSForm != 1) {
                    rgt = maxElmt;
                } else {
                    // merge with rightChild operand
                    int len = operandSpanLength(node, maxElmt);
                    int j = maxElmt + 1;
                    // Children other than operands and operators are skipped; an operator before
                    // any operand throws through reportError, so the loop never stalls on it.
                    while (j < nChildren && node.childAt(j).getStype() != 5) {
                        if (node.childAt(j).getStype() == 1) {
                            reportError("infix or prefix operator is missing right operand", node);
                        } else {
                            j++;
                        }
                    }
                    if (j+len-1 >= nChildren) {
                        reportError("infix or prefix operator is missing right operand", node);
                    }
                    // For [∫, f, dx] with ∫ prefix at 0, j is 1 and len is 2, so rgt is 2 and the
                    // integral, integrand and dx form one group.
                    rgt = j + len - 1;
                }

                groupChildren(node, lft, rgt);
                // depth is reset for each row, so it counts the groupings of this row only; a
                // ninth grouping in one row aborts normalization with an XmlException.
                if (++depth > 8)
                    reportError("recursion depth exceeded -- couldn't normalize expression", node);
            }
        } while (levelset.size() > 1);
    }


    /**
     * Groups fence pairs of a row into operand rows. A row that is entirely one fenced expression
     * has only its contents grouped: its first child is an opening fence, its last a closing fence
     * with the same display flag, and nothing closes the first fence early. Otherwise the first
     * opening fence and its partner are grouped repeatedly, rescanning from the start each time,
     * until no opening fence other than an accepted brace is left. Inner pairs are handled later,
     * when normalizeRecursive visits each new group.
     */
    private static void matchFences(MathBox node)
        throws XmlException
    {
        int nChildren = node.getChildCount();

        // sanity checks
        if (nChildren == 0)
            return;
        // A closing fence alone is allowed; one at the start of a longer row throws.
        if (node.childAt(0).getStype() == 3) {
            if (node.getChildCount() <= 1) {
                return;
            } else {
                reportError("right fence can't be the first thing in a row", node.childAt(0));
            }
        }

        // special case for pure expression fences
        MathBox lChild = node.childAt(0);
        MathBox rChild = node.childAt(nChildren-1);
        boolean matched = false;
        if (lChild.getStype() == 2 && rChild.getStype() == 3 &&
            (lChild.getDisplayFlag() == rChild.getDisplayFlag())) {
            // bracket row according to fences
            int n = 1;
            matched = true;
            int flag = lChild.getDisplayFlag();
            // Only fences with the same display flag as the first are counted, starting at 1 for
            // the first fence. For "(a)+(b)" the count reaches 0 at index 2, so the row is not a
            // single fenced expression; for "((a)" it ends at 2 and throws.
            for (int k = 1; k < nChildren - 1; k++) {
                MathBox scan = node.childAt(k);
                if (scan.getStype() == 2 && scan.getDisplayFlag() == flag)
                    n++;
                if (scan.getStype() == 3 && scan.getDisplayFlag() == flag)
                    n--;
                if (n == 0) {
                    matched = false; // first fence is closed before the end of the row
                }
            }
            if (matched && n != 1)
                reportError("Fence nesting level mismatch [1]", node);
        }
        if (matched) {
            // got a pure expression -- group contents
            if (nChildren > 2) {
                // Contents that already form a single Row are not wrapped again; either way the
                // row then has exactly three children, the shape rearrangeLimitsNode expects. A
                // row of just two fences is left as it is.
                if (nChildren != 3 || !(node.childAt(1) instanceof Row))
                    groupChildren(node, 1, nChildren - 2);
                rearrangeLimitsNode(node);
            }
            return;
        }

        // scan row until all matching fences are grouped
        MathBox backrest = null;
        boolean got;
        do {
            boolean gotOpen = false;
            boolean gotClose = false;
            int flag = -1;
            nChildren = node.getChildCount();

            // find next open fence
            int i = 0;
            // backrest is an opening brace already accepted without a closing fence; skipping it
            // keeps the scan from finding the same brace again when it stayed ungrouped.
            while (i < nChildren &&
                   (node.childAt(i).getStype() != 2 ||
                    backrest != null && node.childAt(i) == backrest))
                i++;
            if (i < nChildren) {
                gotOpen = true;
                flag = node.childAt(i).getDisplayFlag();
            }

            // find its matching close (or an mismatched closing fence,
            // which will be a syntax error)
            int j = i + 1;
            // nl counts nested opening fences of any kind, so the first closing fence at nesting
            // level zero is taken as the partner, whatever its flag.
            int nl = 0;
            while (j < nChildren) {
                int type = node.childAt(j).getStype();
                if (type == 2)
                    nl++;
                if (type == 3) {
                    if (nl == 0) {
                        int aflag = node.childAt(j).getDisplayFlag();
                        // With differing flags the only accepted shape is a five-child row [open,
                        // x, ",", y, close] whose fences carry flags 1 and 2 in either order. The
                        // method then returns at once, without grouping and without the final
                        // unmatched-fence check.
                        if (aflag != flag) {
                            // if we got a smart comma in a set expression, then it's ok
                            if (i == 0 && j == 4 &&
                                node.childAt(i+2).markup.equals(",") &&
                                (flag == 1 && aflag == 2 || flag == 2 && aflag == 1)) {
                                return;
                            } else {
                                reportError("Fence nesting error (overlap?)", node.childAt(j));
                            }
                        }
                        gotClose = true;
                        break;
                    } else {
                        nl--;
                    }
                }
                j++;
            }

            if (gotOpen) {
                if (gotClose) {
                    // open/close pair found -- match them
                    if (i >= j)
                        reportError("Unable to match fences here", node);
                    // The pair and everything between them become one operand row, so the next
                    // scan finds the following opening fence.
                    groupChildren(node, i, j);
                } else {
                    // no matching close fence -- accept an opening brace
                    // followed by a conditional table
                    if (node.childAt(i).markup.equals("{") && isConditionalRow(node.childAt(i+1))) {
                        // An opening brace without a partner is accepted when the next child is a
                        // conditional table (see isConditionalRow); the two are grouped unless
                        // they already make up the whole row.
                        backrest = node.childAt(i);
                        if (node.getChildCount() != 2)
                            groupChildren(node, i, i+1);
                    } else {
                        reportError("left fence has no matching right one", node.childAt(i));
                    }
                }
            }
            // The loop ends once a scan finds no opening fence other than backrest.
            got = gotOpen;

        } while (got);

        // any remaining close fence is unmatched
        nChildren = node.getChildCount();
        // Grouped pairs no longer appear as stype 3 at this level, so any closing fence left here
        // had no partner.
        for (int i = 0; i < nChildren; i++) {
            if (node.childAt(i).getStype() == 3)
                reportError("right fence has no matching left one", node.childAt(i));
        }
    }

    /**
     * Replaces, at every depth, each identifier whose entire text is one of the listed characters
     * with a TextNode copying its selection, document, attributes, text and markup. Identifiers
     * are not searched inside; other nodes with children are.
     */
    private static void wrapSpaceCharacters(MathBox row)
    {
        int nChildren = row.getChildCount();
        for (int i = 0; i < nChildren; i++) {
            MathBox child = row.childAt(i);
            if (child instanceof IdentifierNode) {
                if (child.text.equals(String.valueOf('\u2009')) ||
                    child.text.equals(String.valueOf('\u00a0')) ||
                    child.text.equals(String.valueOf('\u2003')) ||
                    child.text.equals(String.valueOf('\uf365')) ||
                    child.text.equals(String.valueOf('\uf380')) ||
                    child.text.equals(String.valueOf('\uf382')) ||
                    child.text.equals(String.valueOf('\uf383')) ||
                    child.text.equals(String.valueOf('\uf384')) ||
                    child.text.equals(String.valueOf('\uf385')) ||
                    child.text.equals(String.valueOf('\uf386')) ||
                    child.text.equals(String.valueOf('\ufeff')) ||
                    child.text.equals(String.valueOf('\uf388')) ||
                    child.text.equals(String.valueOf('\uf389')) ||
                    child.text.equals(String.valueOf('\u200b')) )
                {
                    TextNode node = new TextNode(row);
                    node.setSelected(child.isSelected());
                    // spaceLike marks the replacement as a space. assignOperatorTypes then gives
                    // it stype 4, and the neighbour searches skip it.
                    node.spaceLike = true;
                    node.prototype = row;
                    node.document = child.document;
                    node.setAttributes(child.attributes);
                    node.text = child.text;
                    node.markup = child.markup;
                    row.replaceChildAt(node, i);
                }
            } else if (child.getChildCount() > 0)
                wrapSpaceCharacters(child);
        }
    }

    /**
     * Two passes over the whole tree. The first sets stype, variant and style from the operator
     * table. The second decides infix, prefix or postfix form, which depends on the neighbour
     * stypes the first pass set.
     */
    private static void classifyOperators(MathBox node) throws XmlException {
        assignOperatorTypes(node);
        assignInfixPrefixPostfix(node);
    }

    /**
     * Applies to a row with an odd number of children above four, bounded by a left and a right
     * fence, whose inner children alternate between category 2 or 3 at even indices and category 1
     * at odd indices. It turns the odd-index operators into operands (stype 5, sform 0, style 3)
     * and the even-index prefix separators into infix ones. For [fence, x, sep, y, fence], x and y
     * sit at odd indices. Every subtree is processed the same way.
     */
    private static void markAlternatingSemantics(MathBox node) {
        int nChildren = node.getChildCount();
        if (nChildren > 4 && nChildren % 2 == 1 && node.childAt(0).isLeftFence() && node.childAt(nChildren-1).isRightFence()) {
            int i;
            for (i = 1; i < nChildren-1; i++) {
                int tokenType = MathmlTranslator.operatorCategory(node.childAt(i));
                if ((i+1) % 2 != 0) {
                    if (tokenType != 2 && tokenType != 3) break;
                } else {
                    if (tokenType != 1) break;
                }
            }
            if (i == nChildren-1) {
                // Prints a line to standard output whenever a row matches.
                System.out.println("correct semantics");
                for (int k = 1; k < nChildren-1; k++) {
                    MathBox child = node.childAt(k);
                    if (k % 2 == 1) {
                        if (child.getStype() == 1) {
                            child.setStype(5);
                            child.setSform(0);
                            child.setStyleInfo(new ElementStyle(3));
                        }
                    } else {
                        if (child.getSform() == 2)
                            child.setSform(1);
                    }
                }
            }
        }
        // recursively process subtrees
        for (int i = 0; i < nChildren; i++)
            markAlternatingSemantics(node.childAt(i));
    }

    /**
     * Classifies every child at every depth. Identifiers with an operator table match, and
     * embellished operators, become operators, fences or bars. Everything else becomes an operand,
     * or a space (stype 4) when space-like. Each child's style then follows its stype: 1 for
     * operators, 5 for fences and bars, 2 for operands and 4 for the rest.
     */
    private static void assignOperatorTypes(MathBox node)
        throws XmlException
    {
        int nChildren = node.getChildCount();
        for (int i = 0; i < nChildren; i++) {
            MathBox child = node.childAt(i);

            // classify operator by its (inherent) stype and variant
            PositionedOperator oper = OperatorTable.match(child.getDisplayText());
            if (child instanceof IdentifierNode && oper != null || child.isEmbellishedOperator()) {
                // An embellished operator without a table entry throws through reportError.
                if (oper == null) {
                    reportError("Unknown operator", child);
                } else if (oper.count == 1) {
                    if (oper.operator.leftFence && oper.operator.rightFence) {
                        // fence character
                        child.setStype(6);
                        child.setDisplayFlag(oper.operator.pairId);
                    } else if (oper.operator.leftFence) {
                        child.setStype(2);
                        child.setDisplayFlag(oper.operator.pairId);
                    } else if (oper.operator.rightFence) {
                        child.setStype(3);
                        child.setDisplayFlag(oper.operator.pairId);
                    } else {
                        // check for conflict with preceding operand
                        if (child instanceof IdentifierNode && oper.position == 2)
                        {
                            // An identifier whose table entry is at position 2 may still be an
                            // operand. temp climbs out of enclosing function-name nodes, such as a
                            // script whose base is this identifier, so the sibling tests look at
                            // the node that sits in the row.
                            MathBox prevNode;
                            MathBox temp = child;
                            while (isFunctionName(temp.getParent()))
                                temp = temp.getParent();
                            if ((prevNode = temp.getPrevSibling()) != null) {
                                int nodekind = MathmlTranslator.operatorCategory(prevNode);
                                if (nodekind == 2 || nodekind == 3 || prevNode.text.equals(")")) {
                                    // treat the identifier as an operand
                                    child.setStype(5);
                                    child.setSform(0);
                                    child.setStyleInfo(new ElementStyle(3));
                                    // continue skips the sform, variant and style steps below and
                                    // the recursion, which is why the operand style is set here.
                                    continue;
                                }
                            }
                            // ... or with a following infix operator, such as the function application
                            MathBox nextNode = (MathBox)temp.o();
                            if (nextNode != null) {
                                int nodekind = MathmlTranslator.operatorCategory(nextNode);
                                if (nodekind == 2 || nodekind == 3) {
                                    // treat the identifier as an operand
                                    child.setStype(5);
                                    child.setSform(0);
                                    child.setStyleInfo(new ElementStyle(3));
                                    continue;
                                }
                            }
                        }

                        child.setStype(1);
                    }
                    // For a single match the sform is its position: 1 plain, 2 prefix, 3 postfix.
                    child.setSform(oper.position);
                    // Fences and bars reach these lines too and take their entry's position and
                    // precedence.
                    child.setVariant(oper.operator.precedence);
                } else {
                    // When the table gives no single match, the child stays an operator of sform 0
                    // for assignInfixPrefixPostfix to resolve; no variant is set here.
                    child.setStype(1);
                    child.setSform(0);
                }
            } else {
                // Non-operators are spaces (stype 4) when space-like, otherwise operands (stype
                // 5).
                if (child.isSpaceLike())
                    child.setStype(4);
                else
                    child.setStype(5);
            }

            switch (child.getStype()) {
            case 1:
                child.setStyleInfo(new ElementStyle(1));
                break;
            case 2:
            case 3:
            case 6:
                child.setStyleInfo(new ElementStyle(5));
                break;
            case 5:
                child.setStyleInfo(new ElementStyle(2));
                break;
            default:
                child.setStyleInfo(new ElementStyle(4));
                break;
            }

            // recursively process subtrees
            assignOperatorTypes(child);
        }
    }


    /**
     * Decides the form of each operator from its non-space neighbours. A "_pre_" table entry is
     * used in a prefix context and a "_post_" entry in a postfix context. Otherwise the plain
     * entry must exist and both neighbours must be operands, or reportError throws. The chosen
     * entry's precedence becomes the variant. Children for which AtomUtil.needsWrap is false take
     * their parent's sform and variant and are not searched further.
     */
    private static void assignInfixPrefixPostfix(MathBox node)
        throws XmlException
    {
        int nChildren = node.getChildCount();
        for (int i = 0; i < nChildren; i++) {
            MathBox child = node.childAt(i);

            if (!AtomUtil.needsWrap(child)) {
                child.setSform(node.getSform());
                child.setVariant(node.getVariant());

            } else {

                if (child.getStype() == 1 &&
                    OperatorTable.isOperator(child.getDisplayText())) {
                    MathBox lchild = null;
                    for (int k = i-1; lchild == null && k >= 0; k--)
                        lchild = node.childAt(k).isSpaceLike() ? null : node.childAt(k);
                    MathBox rchild = null;
                    for (int k = i+1; rchild == null && k < nChildren; k++)
                        rchild = node.childAt(k).isSpaceLike() ? null : node.childAt(k);

                    Style styleInfo;
                    // For "- x" at the start of a row with a "_pre_-" entry, the minus becomes
                    // prefix; continue then skips the recursive call for this child.
                    if ((styleInfo = OperatorTable.entry("_pre_"+child.getDisplayText())) != null && isPrefixContext(lchild, rchild)) {
                        // decide whether to use a prefix form (e.g., sin x) ...

                        child.setSform(2);
                        child.setVariant(styleInfo.precedence);
                        continue;
                    }
                    if ((styleInfo = OperatorTable.entry("_post_"+child.getDisplayText())) != null && isPostfixContext(lchild, rchild)) {
                        // ... or a postfix form (e.g., x ! )

                        child.setSform(3);
                        child.setVariant(styleInfo.precedence);
                        continue;
                    }
                    // ... or an infix form (e.g., a sin b )

                    styleInfo = OperatorTable.entry(child.getDisplayText());
                    if (styleInfo == null)
                        reportError("this operator does not have an infix form", child);
                    else if (checkInfixOperands(lchild, child, rchild)) {
                        child.setSform(1);
                        child.setVariant(styleInfo.precedence);
                    }
                }

                // recursively process subtrees
                assignInfixPrefixPostfix(child);
            }
        }
    }

    /**
     * Returns how many operand children the operator at index takes on its right: normally 1. The
     * exception is a non-infix operator whose first character is the integral sign U+222B and
     * which has an operand two places to its right; that character is taken from the first child's
     * text, or from the operator's own text when it has no children. That child is then marked
     * with stype 7 and 2 is returned, so [∫, f, dx] groups all three.
     */
    private static int operandSpanLength(MathBox row, int index)
    {
        MathBox child = row.childAt(index);
        if (child.getSform() == 1)
            return 1;

        char ch;
        if (child.children.size() != 0) {
            ch = child.childAt(0).text.charAt(0);
        } else {
            ch = child.text.charAt(0);
        }
        if (ch == '\u222b') {
            // an integral also takes the operand after its integrand
            if( index+2 >= row.getChildCount() ) return 1;
            MathBox child3 = row.childAt(index+2);
            if( child3.getStype() != 5 ) return 1;
            child3.stype = 7;
            return 2;
        } else {
            return 1;
        }
    }


    /**
     * Always throws, so a call ends the current normalization and no caller continues past it.
     */
    public static void reportError(String msg, MathBox node) throws XmlException {
        throw new XmlException(msg, node);
    }

    /**
     * Works post-order: children are handled first, so nested single-child wrappers collapse from
     * the inside out. A node whose type name is the MRow schema type, with a parent and exactly
     * one child, is replaced in its parent, at the same index, by that child; MRow(MRow(x))
     * becomes x in the parent.
     */
    public static void removeSingleChildRows(MathBox node)
    {
        for (int i = 0; i < node.children.size(); i++)
            removeSingleChildRows(node.childAt(i));
        if (node.children.size() == 1 && node.getParent() != null && node.getTypeName().equals("VelbeLix.schema.MRow")) {
            // The index is saved before the node is detached from its parent.
            int index = node.childIndex;
            node.getParent().removeChildAt(node.childIndex);
            MathBox child = node.removeChildAt(0);
            node.getParent().insertChild(child, index);
        }
    }

    /**
     * Puts children into rows: for each node other than an MRow, MFenced, ActionNode, TableRow or
     * TableCell, any child that is neither an MRow nor a Box is wrapped in a new Row at its own
     * index. An ActionLayout whose actionType is not 2 is handled apart. Only its selected child
     * is wrapped, unless that child is an MRow or another ActionLayout, and only that child is
     * searched further. Otherwise every child with children is visited in turn.
     */
    public static void wrapBareRows(MathBox node)
    {
        if (node instanceof ActionLayout && ((ActionLayout)node).actionType != 2) {
            MathBox rootNode = ((ActionLayout)node).getSelectedChild();
            if (rootNode.getTypeName().equals("VelbeLix.schema.MRow") == false && !(rootNode instanceof ActionLayout)) {
                MathBox cn = new Row(node);
                int index = rootNode.getChildIndex();
                cn.addChild(rootNode);
                node.replaceChildAt(cn, index);
            }
            if (rootNode.getChildCount() > 0)
                wrapBareRows(rootNode);
            return;
        }
        if (node.getTypeName().equals("VelbeLix.schema.MRow") == false &&
            node.getTypeName().equals("VelbeLix.schema.MFenced") == false &&
            (!(node instanceof ActionNode)) &&
            (!(node instanceof TableRow)) &&
            (!(node instanceof TableCell)))
        {
            for (int i = 0; i < node.getChildCount(); i++) {
                if (node.childAt(i).getTypeName().equals("VelbeLix.schema.MRow") == false &&
                    node.childAt(i).getTypeName().equals("VelbeLix.schema.Box") == false)
                {
                    MathBox cn = new Row(node);
                    cn.addChild(node.childAt(i));
                    node.replaceChildAt(cn, i);
                }
            }
        }
        for (int i = 0; i < node.getChildCount(); i++)
            if (node.childAt(i).getChildCount() > 0)
                wrapBareRows(node.childAt(i));


    }

    /**
     * True for an ActionNode with at least one child where every child has exactly two children
     * and the second, after unwrapping one Row, begins with a TextNode whose markup starts with
     * "if" or "otherwise". An example is a piecewise table [[1, "if x>0"], [0, "otherwise"]].
     * matchFences uses it to accept an opening brace without a closing one.
     */
    public static boolean isConditionalRow(MathBox node) {
        if (!(node instanceof ActionNode) || node.getChildCount() == 0)
            return false;
        for (int i = 0; i < node.getChildCount(); i++) {
            MathBox piece = node.childAt(i);
            if (piece.getChildCount() != 2)
                return false;
            MathBox argument = piece.childAt(1);
            if (argument.getChildCount() == 1 && argument.childAt(0) instanceof Row)
                argument = argument.childAt(0);
            if (!(argument.childAt(0) instanceof TextNode) ||
                (!argument.childAt(0).markup.startsWith("if") && !argument.childAt(0).markup.startsWith("otherwise")))
                return false;
        }
        return true;
    }

}
