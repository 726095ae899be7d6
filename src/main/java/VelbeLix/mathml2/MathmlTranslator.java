/*
 * Translates a presentation math tree of MathBox nodes into a content tree of ContentBox nodes.
 * classify inspects a node's class, type name, fences, operator token codes and child layout, and
 * returns an integer kind. translateByKind dispatches that kind to one translate method. Each
 * translate method appends new content nodes under the given parent, often inside an apply built
 * by Translator.createApply, and passes sub-expressions back to Emitter.processChildren, which
 * recurses into the same two steps. Many translators link the two trees by setting the
 * presentation node's core and the content node's hostNode. The predicates and translators assume
 * matching shapes, so a kind should come from classify before it is passed to translateByKind.
 */
package VelbeLix.mathml2;

import VelbeLix.layout2.ActionNode;
import VelbeLix.layout2.BoundedNode;
import VelbeLix.layout2.ContentBox;
import VelbeLix.layout2.FracBox;
import VelbeLix.layout2.IdentifierNode;
import VelbeLix.layout2.MathBox;
import VelbeLix.layout2.MathNormalizer;
import VelbeLix.layout2.MathOperator;
import VelbeLix.layout2.NumberNode;
import VelbeLix.layout2.OverLayout;
import VelbeLix.layout2.RootLayout;
import VelbeLix.layout2.Row;
import VelbeLix.layout2.SqrtNode;
import VelbeLix.layout2.Sub;
import VelbeLix.layout2.SubSupLayout;
import VelbeLix.layout2.SupBox;
import VelbeLix.layout2.TextNode;
import VelbeLix.layout2.UnderoverBox;

import java.util.Enumeration;

/** Classifies presentation nodes and translates them into content nodes. */
public class MathmlTranslator extends Translator {

    /** Returns the translation kind of a presentation node, or -1 when no rule applies. */
    public static int classify(MathBox node) throws CompileException {
        // Stays -1 when no branch matches, for example a row with no recognised shape and no known
        // operator child; translateByKind then adds nothing for it.
        int kind = -1;
        // Rows are recognised by type name. The tests below run in a fixed order and the first
        // match wins: "[a,b]" has three children and an inner row with a comma in the middle, so
        // it gets 28 from isInterval before isList is ever tried.
        if (node.getTypeName().equals("VelbeLix.schema.MRow")) {
            // Bar, ceiling and floor fences are claimed first, so "|x|" never reaches the matrix
            // test; a bar-fenced table does reach it and becomes kind 17.
            if (isAbsLike(node)) {
                kind = 1;
            } else if (isInterval(node)) {
                kind = 28;
            } else if (isCases(node)) {
                kind = 27;
            } else if (isMapsTo(node)) {
                kind = 29;
            } else if (isBigOperator(node)) {
                kind = 12;
            } else if (isIntegral(node)) {
                kind = 14;
            } else if (isDerivative(node)) {
                kind = 19;
            } else if (isLimit(node)) {
                kind = 13;
            } else if (isQuantifier(node)) {
                kind = 21;
            } else if (isList(node)) {
                kind = 22;
            } else if (isSet(node)) {
                kind = 23;
            } else if (isAngleList(node)) {
                // isVector runs before isMatrix and itself accepts one-column or one-row tables,
                // so only tables with several rows and several columns get kind 17 here.
                kind = 24;
            } else if (isVector(node)) {
                kind = 16;
            } else if (isMatrix(node)) {
                kind = 17;
            } else if (isDivides(node)) {
                kind = 31;
            } else if (hasOperatorChild(node)) {
                if (isComplexPolar(node)) {
                    kind = 6;
                } else if (isTrigFunction(node)) {
                    kind = 26;
                } else if (isNegation(node)) {
                    kind = 8;
                } else if (isLogarithm(node)) {
                    kind = 8;
                } else if (isFunctionApplication(node)) {
                    // n-ary is tested before infix: a row whose leading operators share one n-ary
                    // code gets 10, while a row whose first operator is a binary infix one falls
                    // through to 9.
                    kind = 8;
                } else if (isNaryOperation(node)) {
                    kind = 10;
                } else if (isInfix(node)) {
                    kind = 9;
                } else if (isPostfix(node)) {
                    kind = 11;
                }
            }
        } else if (node instanceof IdentifierNode && MathmlNameTable.getSymbolCode(node.markup) != -1) {
            kind = 25;
        } else if (node instanceof IdentifierNode) {
            kind = 2;
        } else if (node instanceof MathOperator) {
            kind = 25;
        } else if (node.getTypeName().equals("VelbeLix.schema.MN")) {
            kind = 3;
        } else if (node instanceof FracBox) {
            if (isDerivative(node)) {
                kind = 19;
            } else {
                kind = 4;
            }
        } else if (!(node instanceof SqrtNode) && !(node instanceof RootLayout)) {
            // Over-scripts are tested first, then powered trig functions, then two special
            // subscript forms and transposes. isScripted accepts every SubSupLayout, so the
            // vector, list and matrix tests after it only ever see nodes that are not scripts.
            if (isOverScript(node)) {
                kind = 20;
            } else if (node instanceof SupBox && isTrigFunction(node)) {
                kind = 26;
            } else if (node instanceof Sub && isAngleBracketSubscript(node)) {
                kind = 30;
            } else if (node instanceof Sub && isBracketSubscript(node)) {
                kind = 32;
            } else if (isTranspose(node)) {
                kind = 18;
            } else if (isScripted(node)) {
                kind = 7;
            } else if (isVector(node)) {
                kind = 16;
            } else if (isList(node)) {
                kind = 22;
            } else if (isMatrix(node)) {
                kind = 17;
            }
        } else {
            kind = 5;
        }
        return kind;
    }

    /** Translates a node with the rule that belongs to the given kind. */
    public static void translateByKind(int kind, MathBox node, ContentBox parent) throws CompileException {
        // Kind 15 has no case, and like -1 it falls to default, so no content is added under
        // parent.
        switch (kind) {
            case 1:
                translateAbsLike(node, parent);
                break;
            case 2:
                translateIdentifier(node, parent);
                break;
            case 3:
                translateNumber(node, parent);
                break;
            case 4:
                translateFraction(node, parent);
                break;
            case 5:
                translateRoot(node, parent);
                break;
            case 6:
                translateComplexPolar(node, parent);
                break;
            case 7:
                translatePower(node, parent);
                break;
            case 8:
                translateApplication(node, parent);
                break;
            case 9:
                translateInfix(node, parent);
                break;
            case 10:
                translateNary(node, parent);
                break;
            case 11:
                translatePostfix(node, parent);
                break;
            case 12:
                translateBigOperator(node, parent);
                break;
            case 13:
                translateLimit(node, parent);
                break;
            case 14:
                translateIntegral(node, parent);
                break;
            case 16:
                translateVector(node, parent);
                break;
            case 17:
                translateMatrix(node, parent);
                break;
            case 18:
                translateTranspose(node, parent);
                break;
            case 19:
                translateDerivative(node, parent);
                break;
            case 20:
                translateOverScript(node, parent);
                break;
            case 21:
                translateQuantifier(node, parent);
                break;
            case 22:
                translateList(node, parent);
                break;
            case 23:
                translateSet(node, parent);
                break;
            case 24:
                translateAngleList(node, parent);
                break;
            case 25:
                translateBareOperator(node, parent);
                break;
            case 26:
                translateTrigFunction(node, parent);
                break;
            case 27:
                translatePiecewise(node, parent);
                break;
            case 28:
                translateInterval(node, parent);
                break;
            case 29:
                translateLambda(node, parent);
                break;
            case 30:
                translateAngleBracketSubscript(node, parent);
                break;
            case 31:
                translateDivides(node, parent);
                break;
            case 32:
                translateBracketSubscript(node, parent);
                break;
            default:
                break;
        }
    }

    /** Token code of the first operator when it is a binary or n-ary infix operator, else -1. */
    private static int firstInfixOperator(MathBox node) {
        // For a single binary-infix operator node the result is its own token code. For a row,
        // only the first operator child from the left decides: prefix, postfix or other operators
        // give -1, while binary or n-ary infix give that operator's code. A lone n-ary operator
        // with fewer than two children also yields -1.
        short code = -1;
        if (node instanceof MathOperator && operatorCategory(node) == 2) {
            code = MathmlNameTable.getTokenCode(node.text);
        } else if (node.getChildCount() > 1) {
            for (int i = 0; i < node.getChildCount(); i++) {
                MathBox child = node.childAt(i);
                int category = operatorCategory(child);
                if (category != -1) {
                    if (category != 2 && category != 3) {
                        return -1;
                    }
                    if (code == -1) {
                        code = MathmlNameTable.getTokenCode(child.text);
                    }
                    return code;
                }
            }
            return code;
        }
        return code;
    }

    /** Token code of the n-ary operator when all operators of the row are the same one, else -1. */
    private static int uniformNaryOperator(MathBox node) {
        // Only the leading run of operators is compared. The scan breaks at the first operator
        // that is not n-ary but keeps the last n-ary code seen, so "a ★ b = c" with n-ary ★ still
        // returns ★'s code, "a ★ b ◇ c" with two different n-ary codes returns -1, and a row with
        // no operators returns -1.
        short code = -1;
        if (node instanceof MathOperator && operatorCategory(node) == 3) {
            code = MathmlNameTable.getTokenCode(node.text);
        } else {
            short current = -1;
            int first = -1;
            int uniform = 1;
            if (node.getChildCount() > 1) {
                for (int i = 0; i < node.getChildCount(); i++) {
                    MathBox child = node.childAt(i);
                    int category = operatorCategory(child);
                    if (category != -1) {
                        if (category != 3) {
                            break;
                        }
                        short previous = current;
                        current = MathmlNameTable.getTokenCode(child.text);
                        // previous is -1 only for the first operator of the run, so the first code
                        // is never counted as a mismatch.
                        if (current != previous && previous != -1) {
                            uniform = 0;
                        }
                    }
                }
            }
            if (uniform != 0) {
                code = current;
            }
        }
        return code;
    }

    /**
     * Only operator and identifier leaves carry a token code; a null node, any other node class,
     * or null text yields -1.
     */
    private static short leafOperatorCode(MathBox node) {
        int unused = -1;
        if (!(node instanceof MathOperator) && !(node instanceof IdentifierNode)) {
            return -1;
        }
        if (node.text != null) {
            return MathmlNameTable.getTokenCode(node.text);
        }
        return -1;
    }

    /**
     * Groups operators: 1 prefix, 2 binary infix, 3 n-ary infix, 4 postfix,
     * 0 other operators and -1 for nodes that are not operators.
     */
    public static int operatorCategory(MathBox node) {
        // A token code not listed in any group, including -1 for unknown text, leaves the category
        // at 0, so every MathOperator gets at least 0 and only non-operators get -1. The prefix
        // group holds the same codes that isTrigFunction and translateTrigFunction work with.
        int category = 0;
        if (node instanceof MathOperator) {
            switch (MathmlNameTable.getTokenCode(node.text)) {
                case 101:
                case 102:
                case 103:
                case 104:
                case 105:
                case 110:
                case 111:
                case 122:
                case 123:
                case 163:
                case 164:
                case 165:
                case 167:
                case 168:
                case 191:
                case 339:
                    category = 3;
                    break;
                case 106:
                case 107:
                case 108:
                case 109:
                case 112:
                case 118:
                case 119:
                case 121:
                case 162:
                case 166:
                case 172:
                case 198:
                case 199:
                case 266:
                case 267:
                case 277:
                case 278:
                case 279:
                case 301:
                case 302:
                case 303:
                case 304:
                case 305:
                case 306:
                case 307:
                case 308:
                case 309:
                case 310:
                case 311:
                case 312:
                case 313:
                case 314:
                case 320:
                case 321:
                case 322:
                case 323:
                case 324:
                case 325:
                case 326:
                case 327:
                case 328:
                case 330:
                case 331:
                case 332:
                    category = 2;
                    break;
                case 116:
                    category = 4;
                    break;
                case 124:
                case 125:
                case 126:
                case 128:
                case 137:
                case 138:
                case 139:
                case 140:
                case 141:
                case 142:
                case 143:
                case 144:
                case 145:
                case 146:
                case 147:
                case 148:
                case 149:
                case 150:
                case 151:
                case 161:
                case 273:
                case 275:
                case 276:
                case 290:
                case 291:
                case 292:
                case 293:
                case 294:
                case 295:
                case 296:
                case 297:
                case 298:
                    category = 1;
                    break;
                default:
                    break;
            }
        } else {
            category = -1;
        }
        return category;
    }

    /**
     * A SupBox is itself the powered function, while a row offers its first child. A row whose
     * second child is an operator is rejected, and only a scripted head that is not a Sub counts,
     * so a plain unscripted function name returns false here and is left to the application tests.
     */
    public static boolean isTrigFunction(MathBox node) {
        MathBox function = node.childAt(0);
        if (node instanceof SupBox) {
            function = node;
        }
        MathBox second = node.childAt(1);
        if (node instanceof Row && second instanceof MathOperator) {
            return false;
        }
        if (function instanceof SubSupLayout && !(function instanceof Sub)) {
            MathBox core = Translator.embellishedCore(function);
            if (core instanceof IdentifierNode || core instanceof MathOperator) {
                short code = MathmlNameTable.getTokenCode(core.text);
                // These are the prefix codes that translateTrigFunction swaps pairwise for
                // negative exponents: 137 to 148 pair with 149 to 151 and 290 to 298.
                if (code == 137 || code == 138 || code == 139 || code == 140 || code == 141 || code == 142 || code == 143 || code == 144
                        || code == 145 || code == 146 || code == 147 || code == 148 || code == 149 || code == 150 || code == 151 || code == 290
                        || code == 291 || code == 292 || code == 293 || code == 294 || code == 295 || code == 296 || code == 297 || code == 298) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Recognizes r&InvisibleTimes;e^(i&InvisibleTimes;theta) */
    public static boolean isComplexPolar(MathBox node) {
        if (node instanceof Row && node.getChildCount() == 3) {
            MathBox modulus = node.childAt(0);
            MathBox times = node.childAt(1);
            MathBox power = node.childAt(2);
            // The modulus must be a number joined to a superscript by an operator whose markup is
            // the InvisibleTimes entity; a single-child row around the base is unwrapped, so both
            // a bare e and a wrapped e are accepted.
            if (modulus instanceof NumberNode && times instanceof MathOperator && times.markup.equals("&InvisibleTimes;") && power instanceof SupBox) {
                MathBox base = power.childAt(0);
                if (base instanceof Row && base.getChildCount() == 1) {
                    base = base.childAt(0);
                }
                if (base instanceof IdentifierNode && base.markup.equals("e")) {
                    // Superscripts keep their script at child index 2, which translatePower and
                    // translateTrigFunction also rely on. Either order, i then a number or a
                    // number then i, is accepted; translateComplexPolar takes the angle from
                    // whichever side holds the number.
                    MathBox exponent = power.childAt(2);
                    if (exponent instanceof Row && exponent.getChildCount() == 3) {
                        MathBox left = exponent.childAt(0);
                        MathBox middle = exponent.childAt(1);
                        MathBox right = exponent.childAt(2);
                        if (middle instanceof MathOperator && middle.markup.equals("&InvisibleTimes;") && left instanceof IdentifierNode
                                && left.markup.equals("i") && right instanceof NumberNode
                                || right instanceof IdentifierNode && right.markup.equals("i") && left instanceof NumberNode) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Needs a three-child row with a matching fence pair: two bars, U+2308 with U+2309, or U+230A
     * with U+230B; mixed pairs such as a bar with U+230B fail. A single-child inner row is
     * unwrapped so that a table inside is left for isMatrix, which turns bar fences into a
     * determinant.
     */
    public static boolean isAbsLike(MathBox node) {
        if (node instanceof Row && node.getChildCount() == 3) {
            MathBox open = node.childAt(0);
            MathBox close = node.childAt(2);
            MathBox inner = node.childAt(1);
            if (inner instanceof Row && inner.getChildCount() == 1) {
                inner = inner.childAt(0);
            }
            if (inner instanceof ActionNode) {
                return false;
            }
            if (open instanceof MathOperator && close instanceof MathOperator && !(inner instanceof ActionNode)) {
                char openChar = open.text.charAt(0);
                char closeChar = close.text.charAt(0);
                if (openChar == '|' && closeChar == openChar || openChar == '\u2308' && closeChar == '\u2309'
                        || openChar == '\u230a' && closeChar == '\u230b') {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The leaf found by Translator.scriptLeaf supplies the code, and only a postfix operator
     * (category 4) yields it; everything else gives -1.
     */
    private static short postfixOperatorCode(MathBox node) {
        short code = -1;
        MathBox leaf = Translator.scriptLeaf(node);
        if (operatorCategory(leaf) == 4) {
            code = MathmlNameTable.getTokenCode(leaf.text);
        }
        return code;
    }

    /**
     * Only the first child is inspected, so both "-x" and "-a+b" match and go to
     * translateApplication with the minus sign as the head.
     */
    public static boolean isNegation(MathBox node) {
        boolean result = false;
        if (node instanceof Row) {
            MathBox first = node.childAt(0);
            if (first != null && first instanceof MathOperator && first.markup.equals("-")) {
                result = true;
            }
        }
        return result;
    }

    public static boolean isInfix(MathBox node) {
        return firstInfixOperator(node) != -1;
    }

    /**
     * Any over-script layout with at least two children matches; translateOverScript then chooses
     * the meaning from the accent's text.
     */
    public static boolean isOverScript(MathBox node) {
        boolean result = false;
        if (node instanceof OverLayout && node.getChildCount() > 1) {
            result = true;
        }
        return result;
    }

    /**
     * The first child must be a bounded layout whose embellished core has code 136; translateLimit
     * later reads the expression under it as that child's index-1 child.
     */
    public static boolean isLimit(MathBox node) {
        boolean result = false;
        MathBox first = node.childAt(0);
        if (first != null && first instanceof BoundedNode && MathmlNameTable.getTokenCode(Translator.embellishedCore(first).text) == 136) {
            result = true;
        }
        return result;
    }

    /**
     * The first child must be a row that starts with an operator of code 196, 197 or 329;
     * translateQuantifier reads the variables from index 1 of that same row and the body from the
     * node's last child.
     */
    public static boolean isQuantifier(MathBox node) {
        boolean result = false;
        MathBox first = node.childAt(0);
        if (first != null && first instanceof Row) {
            MathBox operator = first.childAt(0);
            if (operator instanceof MathOperator) {
                short code = MathmlNameTable.getTokenCode(operator.text);
                if (code == 197 || code == 196 || code == 329) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Looks at the first child, either bare or scripted, so a logarithm with a subscripted base
     * also matches code 129.
     */
    public static boolean isLogarithm(MathBox node) {
        MathBox first = node.childAt(0);
        short code = -1;
        if (first instanceof MathOperator) {
            code = MathmlNameTable.getTokenCode(first.text);
        } else if (first instanceof SubSupLayout) {
            code = MathmlNameTable.getTokenCode(Translator.embellishedCore(first).text);
        }
        return code == 129;
    }

    /**
     * Scans children until one embellished operator whose core is a MathOperator has a known token
     * code; cores with code -1 do not stop the scan, and embellished identifiers are not counted.
     */
    public static boolean hasOperatorChild(MathBox node) {
        boolean found = false;
        Enumeration children = node.children.elements();
        while (children.hasMoreElements() && !found) {
            MathBox child = (MathBox) children.nextElement();
            if (child.isEmbellishedOperator()) {
                MathBox core = Translator.embellishedCore(child);
                if (core instanceof MathOperator) {
                    found = MathmlNameTable.getTokenCode(core.text) != -1;
                }
            }
        }
        return found;
    }

    /**
     * Needs a superscript whose script leaf has code 160 over a vector or matrix base; isMatrix
     * may report a ragged table through Translator.error, so classify can fail from here.
     */
    public static boolean isTranspose(MathBox node) throws CompileException {
        boolean result = false;
        if (node instanceof SupBox && MathmlNameTable.getTokenCode(Translator.scriptLeaf(node).text) == 160) {
            MathBox base = node.childAt(0);
            boolean vector = isVector(base);
            boolean matrix = isMatrix(base);
            if (vector || matrix) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Every SubSupLayout counts, whether subscript, superscript or both, which makes kind 7 the
     * catch-all for scripts in classify.
     */
    public static boolean isScripted(MathBox node) {
        boolean result = false;
        if (node instanceof SubSupLayout) {
            result = true;
        }
        return result;
    }

    /**
     * True when the first child is any operator, or when the sibling right after the first child,
     * looked up through its parent, has the text U+2061.
     */
    public static boolean isFunctionApplication(MathBox node) {
        if (node.getChildCount() == 0) {
            return false;
        }
        MathBox first = node.childAt(0);
        if (first.isOperator()) {
            return true;
        }
        return first.getParent().childAt(first.getChildIndex() + 1).text.equals(String.valueOf('\u2061'));
    }

    public static boolean isNaryOperation(MathBox node) {
        return uniformNaryOperator(node) != -1;
    }

    /**
     * Same first-child lookup as isIntegral, but matching codes 134 or 135; scripted and
     * under-over heads are resolved to their embellished core.
     */
    public static boolean isBigOperator(MathBox node) {
        boolean result = false;
        MathBox first = node.childAt(0);
        short code = -1;
        if (first instanceof MathOperator) {
            code = MathmlNameTable.getTokenCode(first.text);
        } else if (first instanceof SubSupLayout || first instanceof UnderoverBox) {
            code = MathmlNameTable.getTokenCode(Translator.embellishedCore(first).text);
        }
        if (code == 134 || code == 135) {
            result = true;
        }
        return result;
    }

    public static boolean isIntegral(MathBox node) {
        boolean result = false;
        MathBox first = node.childAt(0);
        short code = -1;
        if (first instanceof MathOperator) {
            code = MathmlNameTable.getTokenCode(first.text);
        } else if (first instanceof SubSupLayout || first instanceof UnderoverBox) {
            code = MathmlNameTable.getTokenCode(Translator.embellishedCore(first).text);
        }
        if (code == 130) {
            result = true;
        }
        return result;
    }

    /**
     * Recognizes a subscripted U+2145 followed by its operand, or a fraction whose
     * numerator and denominator start with the same differential.
     */
    public static boolean isDerivative(MathBox node) {
        boolean result = false;
        // First form: a two-child row whose first child is a Sub over U+2145 with a row of
        // variables, for example a subscript "x , y" followed by the operand.
        if (node.getChildCount() == 2 && node.childAt(0) instanceof Sub) {
            if (!node.childAt(0).childAt(0).text.equals(String.valueOf('\u2145'))) {
                return false;
            }
            MathBox variables = node.childAt(0).childAt(1);
            if (!(variables instanceof Row)) {
                return false;
            }
            for (int i = 0; i < variables.getChildCount(); i++) {
                MathBox child = variables.childAt(i);
                // Even positions must be identifiers or numbers and odd positions commas; a
                // subscript that is a single identifier, not a row, fails earlier.
                if (i % 2 == 0) {
                    if (!(child instanceof IdentifierNode) && !(child instanceof NumberNode)) {
                        return false;
                    }
                } else if (!(child instanceof MathOperator) || !child.text.equals(",")) {
                    return false;
                }
            }
            return true;
        }
        // Second form: the node is a fraction or begins with one.
        if (!(node instanceof FracBox) && !(node.childAt(0) instanceof FracBox)) {
            return false;
        }
        // embellishedCore of the node reaches the first operator core, expected in the numerator.
        // The walk up goes at most three parents to find the fraction, so the differential may sit
        // up to two rows deep, and the denominator's core must carry the same code: for numerator
        // d (131) over "d x", both cores give 131 and the result is true.
        MathBox core = Translator.embellishedCore(node);
        short code = MathmlNameTable.getTokenCode(core.text);
        if (code == 131 || code == 132) {
            MathBox fraction = core.getParent();
            if (!(fraction instanceof FracBox) && fraction != null) {
                fraction = fraction.getParent();
                if (!(fraction instanceof FracBox) && fraction != null) {
                    fraction = fraction.getParent();
                }
            }
            if (fraction instanceof FracBox && MathmlNameTable.getTokenCode(Translator.embellishedCore(fraction.childAt(1)).text) == code) {
                result = true;
            }
        }
        return result;
    }

    public static boolean isPostfix(MathBox node) {
        return postfixOperatorCode(node) != -1;
    }

    /**
     * Only the first and last children are tested as fences; after that exactly three children and
     * an inner row of exactly three with a comma in the middle are needed. "(a,b)", "(a,b]",
     * "[a,b)" and "[a,b]" all match, so two-element fenced lists become intervals before isList or
     * isVector is asked.
     */
    public static boolean isInterval(MathBox node) throws CompileException {
        int count = node.getChildCount();
        MathBox open = node.childAt(0);
        if (open instanceof MathOperator && (open.markup.equals("(") || open.markup.equals("["))) {
            MathBox close = node.childAt(count - 1);
            if (close instanceof MathOperator && (close.markup.equals(")") || close.markup.equals("]"))) {
                if (count != 3) {
                    return false;
                }
                MathBox inner = node.childAt(1);
                if (!(inner instanceof Row)) {
                    return false;
                }
                return inner.getChildCount() == 3 && inner.childAt(1) instanceof MathOperator && inner.childAt(1).markup.equals(",");
            }
            return false;
        }
        return false;
    }

    /**
     * Two children "[ ]" is an empty list. With three children the inner part must be a row: a
     * lone table in it is left for the matrix and vector tests, an empty row passes, and the count
     * must be odd. For "[1,2,3]" the inner row has five children with commas at positions 1 and 3,
     * so it matches.
     */
    public static boolean isList(MathBox node) throws CompileException {
        int count = node.getChildCount();
        MathBox open = node.childAt(0);
        if (open instanceof MathOperator && open.markup.equals("[")) {
            MathBox close = node.childAt(count - 1);
            if (close instanceof MathOperator && close.markup.equals("]")) {
                if (count == 2) {
                    return true;
                }
                if (count != 3) {
                    return false;
                }
                MathBox inner = node.childAt(1);
                if (!(inner instanceof Row)) {
                    return false;
                }
                if (inner.getChildCount() == 1 && inner.childAt(0) instanceof ActionNode) {
                    return false;
                }
                int innerCount = inner.getChildCount();
                if (innerCount == 0) {
                    return true;
                }
                if (innerCount % 2 != 1) {
                    return false;
                }
                // Three inner children with U+2223 or a bar in the middle and a row on the right
                // form a comprehension, which translateList turns into a bound variable, a
                // condition and an expression.
                if (innerCount == 3 && inner.childAt(1) instanceof MathOperator
                        && (inner.childAt(1).text.equals(String.valueOf('\u2223')) || inner.childAt(1).text.equals("|"))
                        && inner.childAt(2) instanceof Row) {
                    return true;
                }
                for (int i = 1; i < innerCount; i += 2) {
                    if (!inner.childAt(i).markup.equals(",")) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Same rules as isList with braces, except a lone table inside is not excluded here; "{x ∣ P}"
     * matches as a comprehension before isDivides is tried.
     */
    public static boolean isSet(MathBox node) throws CompileException {
        int count = node.getChildCount();
        MathBox open = node.childAt(0);
        if (open instanceof MathOperator && open.markup.equals("{")) {
            MathBox close = node.childAt(count - 1);
            if (close instanceof MathOperator && close.markup.equals("}")) {
                if (count == 2) {
                    return true;
                }
                if (count != 3) {
                    return false;
                }
                MathBox inner = node.childAt(1);
                if (!(inner instanceof Row)) {
                    return false;
                }
                int innerCount = inner.getChildCount();
                if (innerCount == 0) {
                    return true;
                }
                if (innerCount % 2 != 1) {
                    return false;
                }
                if (innerCount == 3 && inner.childAt(1) instanceof MathOperator
                        && (inner.childAt(1).text.equals(String.valueOf('\u2223')) || inner.childAt(1).text.equals("|"))
                        && inner.childAt(2) instanceof Row) {
                    return true;
                }
                for (int i = 1; i < innerCount; i += 2) {
                    if (!inner.childAt(i).markup.equals(",")) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Angle fences are recognised by entity markup. Unlike lists and sets there is no two-child
     * empty form and no comprehension form: only comma-separated items are accepted.
     */
    public static boolean isAngleList(MathBox node) throws CompileException {
        int count = node.getChildCount();
        MathBox open = node.childAt(0);
        if (open instanceof MathOperator && open.markup.equals("&langle;")) {
            MathBox close = node.childAt(count - 1);
            if (close instanceof MathOperator && close.markup.equals("&rangle;")) {
                if (count != 3) {
                    return false;
                }
                MathBox inner = node.childAt(1);
                if (!(inner instanceof Row)) {
                    return false;
                }
                int innerCount = inner.getChildCount();
                if (innerCount == 0) {
                    return true;
                }
                if (innerCount % 2 != 1) {
                    return false;
                }
                for (int i = 1; i < innerCount; i += 2) {
                    if (!inner.childAt(i).markup.equals(",")) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
        return false;
    }

    public static boolean isVector(MathBox node) throws CompileException {
        // A bracketed table counts as a vector when its first row has one cell (a column) or it
        // has one row; all other tables are left to isMatrix.
        if (isMatrix(node)) {
            MathBox table = node.childAt(1).childAt(0);
            if (table.childAt(0).getChildCount() == 1) {
                return true;
            }
            return table.getChildCount() == 1;
        }
        // a parenthesized list right after a function application is an argument list
        if (node.childIndex != 0) {
            MathBox previous = node.getParent().childAt(node.childIndex - 1);
            if (previous == null || previous instanceof MathOperator && previous.markup.equals("&ApplyFunction;")) {
                return false;
            }
        }
        if (node.getChildCount() != 3) {
            return false;
        }
        MathBox open = node.childAt(0);
        if (open instanceof MathOperator && open.markup.equals("(")) {
            MathBox close = node.childAt(2);
            if (close instanceof MathOperator && close.markup.equals(")")) {
                MathBox inner = node.childAt(1);
                if (!(inner instanceof Row)) {
                    return false;
                }
                int count = inner.getChildCount();
                // Needs at least three inner children, an odd count and commas at odd positions:
                // "(a,b,c)" matches, "(a)" does not. In a row, "(a,b)" is usually claimed by
                // isInterval first.
                if (count > 1 && count % 2 == 1) {
                    for (int i = 1; i < count; i += 2) {
                        if (!inner.childAt(i).markup.equals(",")) {
                            return false;
                        }
                    }
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * Opening and closing fences may each be "(", "[" or "|" independently. The inner row must
     * hold exactly one table with at least one row, and the first row must have at least one cell.
     */
    public static boolean isMatrix(MathBox node) throws CompileException {
        if (node.getChildCount() != 3) {
            return false;
        }
        MathBox open = node.childAt(0);
        if (open instanceof MathOperator && (open.markup.equals("(") || open.markup.equals("[") || open.markup.equals("|"))) {
            MathBox close = node.childAt(2);
            if (close instanceof MathOperator && (close.markup.equals(")") || close.markup.equals("]") || close.markup.equals("|"))) {
                MathBox inner = node.childAt(1);
                if (inner instanceof Row && inner.getChildCount() == 1) {
                    MathBox table = inner.childAt(0);
                    if (table instanceof ActionNode && table.getChildCount() != 0) {
                        int columns = table.childAt(0).getChildCount();
                        if (columns == 0) {
                            return false;
                        }
                        // Rows with a cell count different from the first row are reported through
                        // Translator.error, with the table as location, after which the method
                        // still returns true.
                        for (int i = 0; i < table.getChildCount(); i++) {
                            if (table.childAt(i).getChildCount() != columns) {
                                Translator.error("Matrix with different sized rows", table);
                            }
                        }
                        return true;
                    }
                    return false;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * Needs exactly an opening brace and one body that MathNormalizer.isConditionalRow accepts;
     * translatePiecewise reads that body's rows as value and condition pairs.
     */
    public static boolean isCases(MathBox node) {
        if (node instanceof Row && node.getChildCount() == 2) {
            MathBox brace = node.childAt(0);
            MathBox body = node.childAt(1);
            if (brace instanceof MathOperator && brace.markup.equals("{")) {
                return MathNormalizer.isConditionalRow(body);
            }
            return false;
        }
        return false;
    }

    /**
     * The variables are a single identifier, which has no children and so passes the count check,
     * or a row with identifiers at even positions and commas at odd ones; the middle child must
     * have the text U+21A6 and the body is the third child.
     */
    public static boolean isMapsTo(MathBox node) {
        if (node.getChildCount() != 3) {
            return false;
        }
        MathBox variables = node.childAt(0);
        if (!(variables instanceof Row) && !(variables instanceof IdentifierNode)) {
            return false;
        }
        int count = variables.getChildCount();
        if (count != 0 && count % 2 != 1) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            if (i % 2 == 0) {
                if (!(variables.childAt(i) instanceof IdentifierNode)) {
                    return false;
                }
            } else if (!variables.childAt(i).markup.equals(",")) {
                return false;
            }
        }
        MathBox arrow = node.childAt(1);
        return arrow instanceof MathOperator && arrow.text.equals(String.valueOf('\u21a6'));
    }

    /**
     * The Sub's base must be a three-child row fenced by angle entities around an mrow whose odd
     * positions are comma operators; translateAngleBracketSubscript then reads the subscript and
     * the first element's superscript.
     */
    public static boolean isAngleBracketSubscript(MathBox node) {
        MathBox base = node.childAt(0);
        if (base instanceof Row && base.getChildCount() == 3) {
            if (base.childAt(0) instanceof MathOperator && base.childAt(0).markup.equals("&langle;")) {
                if (base.childAt(2) instanceof MathOperator && base.childAt(2).markup.equals("&rangle;")) {
                    if (!base.childAt(1).getTypeName().equals("VelbeLix.schema.MRow")) {
                        return false;
                    }
                    MathBox inner = base.childAt(1);
                    for (int i = 1; i < inner.getChildCount(); i += 2) {
                        if (!(inner.childAt(i) instanceof MathOperator) || !inner.childAt(i).text.equals(",")) {
                            return false;
                        }
                    }
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * Any exception from the list, vector or matrix checks, including a ragged-table error, counts
     * as no match. The subscript, unwrapped from a single-child row, must have commas at odd
     * positions; a leaf subscript with no children passes.
     */
    public static boolean isBracketSubscript(MathBox node) {
        try {
            MathBox base = node.childAt(0);
            if (!isList(base) && !isVector(base) && !isMatrix(base)) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        MathBox script = node.childAt(1);
        if (script instanceof Row && script.getChildCount() == 1) {
            script = script.childAt(0);
        }
        for (int i = 1; i < script.getChildCount(); i += 2) {
            if (!(script.childAt(i) instanceof MathOperator) || !script.childAt(i).text.equals(",")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Exactly three children with U+2223 in the middle; classify tests this after lists and sets,
     * so only unfenced forms such as "a ∣ b" reach it.
     */
    public static boolean isDivides(MathBox node) {
        return node.getChildCount() == 3 && node.childAt(1) instanceof MathOperator && node.childAt(1).text.equals(String.valueOf('\u2223'));
    }

    /**
     * Emits one number node (170) marked "complex-polar" through attribute 50, whose markup joins
     * the modulus markup and the angle markup with " <sep/> ": 2 times e to the power i times 3
     * gives "2 <sep/> 3". The angle is whichever outer child of the exponent is the number.
     */
    private static void translateComplexPolar(MathBox node, ContentBox parent) {
        MathBox modulus = node.childAt(0);
        Object o = null;
        MathBox exponent = node.childAt(2).childAt(2);
        MathBox angle;
        if (exponent.childAt(0) instanceof NumberNode) {
            angle = exponent.childAt(0);
        } else {
            angle = exponent.childAt(2);
        }
        ContentBox number = new ContentBox(parent, (short) 170, 0);
        node.core = number;
        number.hostNode = node;
        number.selfClosing2 = false;
        number.markup = new StringBuffer().append(modulus.markup).append(" <sep/> ").append(angle.markup).toString();
        number.setAttributeValue((short) 50, "complex-polar");
        parent.addChild(number);
    }

    private static void translateAbsLike(MathBox node, ContentBox parent) throws CompileException {
        // The embellished core of the row is its opening fence; its first character selects the
        // content operator, and any other character is reported as an error.
        MathBox fence = Translator.embellishedCore(node);
        ContentBox apply = Translator.createApply(parent, node);
        ContentBox operator = null;
        switch (fence.text.charAt(0)) {
            case '|':
                operator = new ContentBox(apply, (short) 192, -1);
                break;
            case '\u2308':
                operator = new ContentBox(apply, (short) 299, -1);
                break;
            case '\u230a':
                operator = new ContentBox(apply, (short) 300, -1);
                break;
            default:
                Translator.error("Fences in abslike expression are not | nor ceil nor floor", node);
                break;
        }
        fence.core = operator;
        operator.hostNode = fence;
        apply.addChild(operator);
        // Every operator child, that is both fences, is skipped, so the middle child is the only
        // argument added after the operator.
        for (int i = 0; i < node.getChildCount(); i++) {
            MathBox child = node.childAt(i);
            if (!(child instanceof MathOperator)) {
                Emitter.processChildren(child, apply);
            }
        }
    }

    /**
     * One apply is created and the whole row, from index 0 to the last child, is split recursively
     * by translateInfixRange.
     */
    private static void translateInfix(MathBox node, ContentBox parent) throws CompileException {
        ContentBox apply = Translator.createApply(parent, node);
        translateInfixRange(node, node.getChildCount() - 1, apply);
    }

    /** Translates the children up to the given index, splitting at the rightmost operator or n-ary run. */
    private static void translateInfixRange(MathBox node, int last, ContentBox apply) throws CompileException {
        // Scans from last-1 down to index 1, so neither the first child nor the last one is ever
        // taken as the operator. The rightmost operator decides: a binary or other operator stops
        // the scan at once, while an n-ary operator starts a run that moves operatorIndex leftward
        // across further operators with the same code, ignoring the operands between them, until a
        // different operator ends it.
        int operatorIndex = -1;
        int inNaryRun = 0;
        int searching = 1;
        short naryCode = -1;
        for (int i = last - 1; i > 0; i--) {
            MathBox child = node.childAt(i);
            int category = operatorCategory(child);
            if (category != -1) {
                if (inNaryRun != 0) {
                    if (MathmlNameTable.getTokenCode(child.text) == naryCode) {
                        operatorIndex = i;
                    } else {
                        inNaryRun = 0;
                        searching = 0;
                        i = 0;
                    }
                } else if (searching != 0) {
                    if (category == 3) {
                        inNaryRun = 1;
                        operatorIndex = i;
                        naryCode = MathmlNameTable.getTokenCode(child.text);
                    } else {
                        searching = 0;
                        operatorIndex = i;
                        i = 0;
                    }
                }
            }
        }
        if (operatorIndex < 0) {
            Translator.error("Infix operator missing", node);
        } else if (operatorIndex >= last) {
            Translator.error("Infix operator appears to be missing an operand on the right", node);
        }
        // Worked example: for a ∘ b ★ c ★ d (indices 0 to 6, ★ n-ary), the run gives operatorIndex
        // 3, so this apply becomes ★ with right operands c and d, and indices 0 to 2 are
        // translated as a nested apply of ∘ on a and b.
        apply.addChild(createOperatorNode(node.childAt(operatorIndex), apply));
        // Operands from the operator to the end are added in order; operators, including the
        // repeated n-ary ones, are skipped because only non-operators have category -1.
        for (int i = operatorIndex; i <= last; i++) {
            MathBox child = node.childAt(i);
            if (operatorCategory(child) == -1) {
                Emitter.processChildren(child, apply);
            }
        }
        int leftEnd = operatorIndex - 1;
        if (leftEnd > 0) {
            ContentBox left = new ContentBox(apply, (short) 171, 0);
            // Inserting at position 1 puts the nested left part directly after the operator and
            // before the right operands that were already appended.
            apply.insertChild(left, 1);
            translateInfixRange(node, leftEnd, left);
        } else if (leftEnd < 0) {
            Translator.error("Infix operator appears to be missing an operand on the right", node);
        } else {
            Emitter.processChildren(node.childAt(0), apply);
            // processChildren appends at the end, so the single left operand is removed again and
            // reinserted at position 1 to keep left-to-right order.
            apply.insertChild(apply.removeLastChild(), 1);
        }
    }

    /**
     * Codes listed in the first group map directly to a content node with that code. Code 112 also
     * gets attribute 50: "above" for U+2198 or U+2193, "below" for U+2197 or U+2191, and none for
     * other characters. Every other code is replaced by a wrapper holding a copy of the
     * presentation node, and core and hostNode are relinked to that wrapper.
     */
    private static ContentBox createOperatorNode(MathBox node, ContentBox parent) {
        short code = MathmlNameTable.getTokenCode(node.text);
        ContentBox operator = new ContentBox(parent, code, 0);
        node.core = operator;
        operator.hostNode = node;
        switch (code) {
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
            case 111:
            case 118:
            case 119:
            case 121:
            case 122:
            case 123:
            case 162:
            case 163:
            case 164:
            case 165:
            case 166:
            case 167:
            case 168:
            case 191:
            case 198:
            case 266:
            case 267:
            case 277:
            case 278:
            case 279:
            case 339:
                break;
            case 112:
                {
                    char arrow = node.text.charAt(0);
                    if (arrow != '\u2198' && arrow != '\u2193') {
                        if (arrow != '\u2197' && arrow != '\u2191') {
                            break;
                        }
                        operator.setAttributeValue((short) 50, "below");
                        break;
                    }
                    operator.setAttributeValue((short) 50, "above");
                    break;
                }
            default:
                operator = wrapOperator(node.copy(), parent);
                node.core = operator;
                operator.hostNode = node;
                break;
        }
        return operator;
    }

    /**
     * The bound-variable node (185) is appended before its content is translated, so bound
     * variables appear in the order callers invoke this. translateCondition (180),
     * translateLowLimit (183), translateUpLimit (184) and translateDegree (186) follow the same
     * pattern, and callers such as translateLimit rely on that call order for element order.
     */
    private static void translateBoundVariable(MathBox node, ContentBox parent) throws CompileException {
        ContentBox bvar = new ContentBox(parent, (short) 185, -1);
        bvar.selfClosing2 = false;
        bvar.hostNode = node;
        node.core = bvar;
        parent.addChild(bvar);
        Emitter.processChildren(node, bvar);
    }

    private static void translateCondition(MathBox node, ContentBox parent) throws CompileException {
        ContentBox condition = new ContentBox(parent, (short) 180, -1);
        condition.selfClosing2 = false;
        condition.hostNode = node;
        node.core = condition;
        parent.addChild(condition);
        Emitter.processChildren(node, condition);
    }

    private static void translateOverScript(MathBox node, ContentBox parent) throws CompileException {
        Object o = null;
        // U+00AF gives a conjugate; U+22C5 or U+00B7 gives a derivative; U+E1C0, U+2192, U+E192 or
        // U+21C0 gives a vector-marked identifier. Any other accent becomes an identifier that
        // holds a copy of the base alone, so that accent does not appear in the content.
        String accent = Translator.scriptLeaf(node).text;
        if (accent.equals(String.valueOf('\u00af'))) {
            translateConjugate(node, parent);
        } else if (!accent.equals(String.valueOf('\u22c5')) && !accent.equals(String.valueOf('\u00b7'))) {
            if (!accent.equals(String.valueOf('\ue1c0')) && !accent.equals(String.valueOf('\u2192'))
                    && !accent.equals(String.valueOf('\ue192')) && !accent.equals(String.valueOf('\u21c0'))) {
                ContentBox identifier = new ContentBox(parent, (short) 169, 0);
                node.core = identifier;
                identifier.hostNode = node;
                identifier.selfClosing2 = false;
                identifier.addChild(node.childAt(0).copy());
                parent.addChild(identifier);
            } else {
                translateVectorAccent(node, parent);
            }
        } else {
            translateMarkedDerivative(node, parent);
        }
    }

    /**
     * Builds an apply of code 193 over the translated base, the over-script's first child.
     */
    private static void translateConjugate(MathBox node, ContentBox parent) throws CompileException {
        ContentBox apply = Translator.createApply(parent, node);
        apply.addChild(new ContentBox(apply, (short) 193, -1));
        Emitter.processChildren(node.childAt(0), apply);
    }

    /**
     * The identifier holds a copy of the base presentation and carries "vector" in attribute 50.
     */
    private static void translateVectorAccent(MathBox node, ContentBox parent) throws CompileException {
        ContentBox identifier = new ContentBox(parent, (short) 169, 0);
        node.core = identifier;
        identifier.hostNode = node;
        identifier.setAttributeValue((short) 50, "vector");
        identifier.addChild(node.childAt(0).copy());
        parent.addChild(identifier);
    }

    /**
     * Emits operator 131 with kind 206 followed by the base; translatePower also routes primed
     * superscripts here.
     */
    private static void translateMarkedDerivative(MathBox node, ContentBox parent) throws CompileException {
        ContentBox apply = Translator.createApply(parent, node);
        apply.addChild(new ContentBox(apply, (short) 131, 206));
        Emitter.processChildren(node.childAt(0), apply);
    }

    /**
     * A child count other than two is reported, but translation continues with the first and last
     * children as numerator and denominator under operator 118.
     */
    private static void translateFraction(MathBox node, ContentBox parent) throws CompileException {
        if (node.getChildCount() != 2) {
            Translator.error("Fraction needs two operands", node);
        }
        ContentBox apply = Translator.createApply(parent, node);
        apply.addChild(new ContentBox(apply, (short) 118, -1));
        Emitter.processChildren((MathBox) node.children.firstElement(), apply);
        Emitter.processChildren((MathBox) node.children.lastElement(), apply);
    }

    /** A negative integer power turns a trigonometric function into its inverse. */
    private static void translateTrigFunction(MathBox node, ContentBox parent) throws CompileException {
        ContentBox apply = Translator.createApply(parent, node);
        MathBox function = node.childAt(0);
        if (node instanceof SupBox) {
            function = node;
        }
        // parseCount reads the exponent; if it is not a number, numeric becomes 0 and the exponent
        // is later translated as an expression.
        int exponent = 0;
        int numeric = 1;
        try {
            exponent = LoopTranslator.parseCount(function);
        } catch (NumberFormatException e) {
            numeric = 0;
        }
        short code = leafOperatorCode(Translator.embellishedCore(function));
        // A negative numeric exponent swaps the code to its pair, for example 137 to 149 and back,
        // and 140 to 290 and back; codes outside these pairs stay unchanged.
        if (numeric != 0 && exponent < 0) {
            switch (code) {
                case 137:
                    code = 149;
                    break;
                case 138:
                    code = 150;
                    break;
                case 139:
                    code = 151;
                    break;
                case 140:
                    code = 290;
                    break;
                case 141:
                    code = 291;
                    break;
                case 142:
                    code = 292;
                    break;
                case 143:
                    code = 293;
                    break;
                case 144:
                    code = 294;
                    break;
                case 145:
                    code = 295;
                    break;
                case 146:
                    code = 296;
                    break;
                case 147:
                    code = 297;
                    break;
                case 148:
                    code = 298;
                    break;
                case 149:
                    code = 137;
                    break;
                case 150:
                    code = 138;
                    break;
                case 151:
                    code = 139;
                    break;
                case 290:
                    code = 140;
                    break;
                case 291:
                    code = 141;
                    break;
                case 292:
                    code = 142;
                    break;
                case 293:
                    code = 143;
                    break;
                case 294:
                    code = 144;
                    break;
                case 295:
                    code = 145;
                    break;
                case 296:
                    code = 146;
                    break;
                case 297:
                    code = 147;
                    break;
                case 298:
                    code = 148;
                    break;
                default:
                    break;
            }
        } else if (numeric != 0 && exponent == 0) {
            // Exponent 0 yields code 195, the same code translateIdentifier gives to markup "id";
            // for a bare powered function it replaces the apply already placed in parent at the
            // apply's index, so no apply remains.
            if (node instanceof SupBox) {
                parent.replaceChildAt(new ContentBox(parent, (short) 195, 0), apply.getChildIndex());
            } else {
                apply.addChild(new ContentBox(apply, (short) 195, 0));
                translateArguments(node, apply);
            }
            return;
        }
        // A powered function with no argument: exponent 1 or -1 replaces the apply with just the
        // function code; otherwise the result is operator 120 applied to the function and the
        // absolute exponent, or to the translated superscript when the exponent is not numeric.
        if (node instanceof SupBox) {
            if (numeric != 0) {
                if (exponent == 1 || exponent == -1) {
                    parent.replaceChildAt(new ContentBox(parent, code, 0), apply.getChildIndex());
                    return;
                }
                if (exponent < 0) {
                    exponent = -exponent;
                }
                ContentBox power = new ContentBox(apply, (short) 120, 0);
                power.selfClosing2 = true;
                apply.addChild(power);
                apply.addChild(new ContentBox(apply, code, 0));
                ContentBox number = new ContentBox(apply, (short) 170, 0);
                number.selfClosing2 = false;
                number.appendText(new StringBuffer().append("").append(exponent).toString());
                apply.addChild(number);
            } else {
                apply.addChild(new ContentBox(apply, (short) 120, 0));
                apply.addChild(new ContentBox(apply, code, 0));
                Emitter.processChildren(function.childAt(2), apply);
            }
            return;
        }
        // With arguments, the function is first applied inside an inner apply (171). Worked
        // example: exponent -2 swaps the code, turns the exponent to 2 and gives 120 applied to
        // the inner apply and the number 2; exponent -1 swaps the code and flattens the inner
        // apply into the outer one.
        ContentBox inner = new ContentBox(apply, (short) 171, 0);
        inner.addChild(new ContentBox(inner, code, 0));
        translateArguments(node, inner);
        if (numeric != 0 && (exponent == 1 || exponent == -1)) {
            // The count is taken once because each removeChildAt(0) shrinks inner.
            int count = inner.getChildCount();
            for (int i = 0; i < count; i++) {
                apply.addChild(inner.removeChildAt(0));
            }
        } else {
            apply.addChild(new ContentBox(apply, (short) 120, 0));
            apply.addChild(inner);
            if (numeric != 0) {
                if (exponent < 0) {
                    exponent = -exponent;
                }
                ContentBox number = new ContentBox(apply, (short) 170, 0);
                number.selfClosing2 = false;
                number.appendText(new StringBuffer().append("").append(exponent).toString());
                apply.addChild(number);
            } else {
                Emitter.processChildren(function.childAt(2), apply);
            }
        }
    }

    private static void translateApplication(MathBox node, ContentBox parent) throws CompileException {
        // A single-child row adds no apply; its only child is translated straight into parent.
        if (node.getChildCount() == 1) {
            Emitter.processChildren(node.childAt(0), parent);
            return;
        }
        short code = leafOperatorCode(node.childAt(0));
        // When the head has code 122, the head is dropped and the remaining children are
        // translated directly into parent without an apply.
        if (code == 122) {
            for (int i = 1; i < node.getChildCount(); i++) {
                Emitter.processChildren(node.childAt(i), parent);
            }
            return;
        }
        Object o = null;
        ContentBox apply = Translator.createApply(parent, node);
        if (code != -1) {
            ContentBox operator = new ContentBox(apply, code, 0);
            // Listed prefix codes become the operator before translateArguments; 124 and 125 use
            // translateMaxMin and return without translateArguments; any other code is reported as
            // an unknown prefix operator.
            switch (code) {
                case 119:
                case 126:
                case 128:
                case 129:
                case 131:
                case 136:
                case 137:
                case 138:
                case 139:
                case 140:
                case 141:
                case 142:
                case 143:
                case 144:
                case 145:
                case 146:
                case 147:
                case 148:
                case 149:
                case 150:
                case 151:
                case 154:
                case 156:
                case 157:
                case 159:
                case 161:
                case 192:
                case 268:
                case 269:
                case 270:
                case 273:
                case 274:
                case 275:
                case 276:
                case 290:
                case 291:
                case 292:
                case 293:
                case 294:
                case 295:
                case 296:
                case 297:
                case 298:
                case 333:
                case 334:
                case 335:
                    apply.addChild(operator);
                    break;
                case 124:
                case 125:
                    apply.addChild(operator);
                    translateMaxMin(node, apply);
                    return;
                default:
                    Translator.error("Unknown prefix operator", node);
                    break;
            }
        } else {
            if (node.getChildCount() < 2) {
                Translator.error("Function needs at least a function name and argument list", node);
            }
            MathBox head = node.childAt(0);
            // A superscripted head with exponent "2" becomes the operator "laplacian" (kind 271)
            // for code 269 or "variance" (kind 155) for code 154; other superscripted heads go to
            // Emitter.processNode with flag 1.
            if (head instanceof SupBox) {
                short headCode = leafOperatorCode(Translator.embellishedCore(head));
                MathBox power = head.childAt(2);
                if (headCode == 269 && power instanceof NumberNode && power.text.equals("2")) {
                    ContentBox operator = new ContentBox(apply, headCode, 0);
                    operator.tagName = "laplacian";
                    operator.kind = 271;
                    apply.addChild(operator);
                } else if (headCode == 154 && power instanceof NumberNode && power.text.equals("2")) {
                    ContentBox operator = new ContentBox(apply, headCode, 0);
                    operator.tagName = "variance";
                    operator.kind = 155;
                    apply.addChild(operator);
                } else {
                    Emitter.processNode(node.childAt(0), apply, 1);
                }
            } else if (head instanceof Sub) {
                short headCode = leafOperatorCode(Translator.embellishedCore(head));
                // A subscripted head with code 129 becomes the operator followed by a base node
                // built by translateLogBase from the subscript; 124 and 125 need an identifier
                // subscript and then follow the max and min path.
                if (headCode == 129) {
                    apply.addChild(new ContentBox(apply, headCode, 0));
                    translateLogBase((MathBox) node.children.firstElement(), apply);
                } else {
                    if (headCode == 124 || headCode == 125) {
                        if (!(head.childAt(1) instanceof IdentifierNode)) {
                            Translator.error("Wrong format for MAX|MIN prefix operator", head);
                        }
                        apply.addChild(new ContentBox(apply, headCode, 0));
                        translateMaxMin(node, apply);
                        return;
                    }
                    Emitter.processNode(node.childAt(0), apply, 1);
                }
            } else {
                Emitter.processChildren(node.childAt(0), apply);
            }
        }
        translateArguments(node, apply);
    }

    /** Inserts the arguments of a function */
    private static void translateArguments(MathBox node, ContentBox parent) throws CompileException {
        // Index 0 is the head, so arguments start at 1. A row of the form "( x )" is unwrapped so
        // that only its middle child is translated, and ApplyFunction entity operators are
        // skipped.
        int count = node.getChildCount();
        for (int i = 1; i < count; i++) {
            MathBox argument = node.childAt(i);
            if (argument instanceof Row) {
                if (argument.childAt(0).isLeftFence() && "(".equals(argument.childAt(0).text) && argument.childAt(2).isRightFence() && ")".equals(argument.childAt(2).text)) {
                    Emitter.processChildren(argument.childAt(1), parent);
                } else {
                    Emitter.processChildren(argument, parent);
                }
            } else if (!(argument instanceof MathOperator) || !argument.markup.equals("&ApplyFunction;")) {
                Emitter.processChildren(argument, parent);
            }
        }
    }

    /** Handles MAX and MIN prefix forms */
    private static void translateMaxMin(MathBox node, ContentBox parent) throws CompileException {
        MathBox head = node.childAt(0);
        MathBox operand = node.childAt(1);
        // The operand is child 1, or child 2 when child 1 is the ApplyFunction entity, and it must
        // be an mrow.
        if (operand instanceof MathOperator && operand.markup.equals("&ApplyFunction;")) {
            operand = node.childAt(2);
        }
        if (operand == null || !operand.getTypeName().equals("VelbeLix.schema.MRow")) {
            Translator.error("Missing operand for the prefix operator", node);
        }
        // The operand must be "{ inner }". For inner "e | c" or "e ∣ c" the output order is the
        // bound variable from a Sub head's subscript, then condition c, then expression e; any
        // other inner row is translated as it stands.
        if (operand.getChildCount() == 3 && operand.childAt(0) instanceof MathOperator && operand.childAt(0).text.equals("{") && operand.childAt(2) instanceof MathOperator
                && operand.childAt(2).text.equals("}") && operand.childAt(1).getTypeName().equals("VelbeLix.schema.MRow")) {
            MathBox inner = operand.childAt(1);
            if (inner.getChildCount() == 3 && inner.childAt(1) instanceof MathOperator && (inner.childAt(1).text.equals("|") || inner.childAt(1).text.equals("\u2223"))) {
                if (head instanceof Sub) {
                    translateBoundVariable(head.childAt(1), parent);
                }
                translateCondition(inner.childAt(2), parent);
                Emitter.processChildren(inner.childAt(0), parent);
            } else {
                Emitter.processChildren(inner, parent);
            }
        } else {
            Translator.error("MAX|MIN prefix operator should use {} around the operand", node);
        }
    }

    private static void translateIdentifier(MathBox node, ContentBox parent) {
        int fallback = -1;
        int code;
        // Entity and keyword markup map to fixed constant codes, and infinity is matched by its
        // text U+221E rather than by markup. Constants become self-closing nodes, while other
        // identifiers (169) keep their markup and text.
        if (node.markup.equals("&Zopf;")) {
            code = 251;
        } else if (node.markup.equals("&Ropf;")) {
            code = 252;
        } else if (node.markup.equals("&Qopf;")) {
            code = 253;
        } else if (node.markup.equals("&Nopf;")) {
            code = 254;
        } else if (node.markup.equals("&Copf;")) {
            code = 255;
        } else if (node.markup.equals("&Popf;")) {
            code = 256;
        } else if (node.markup.equals("NaN")) {
            code = 259;
        } else if (node.markup.equals("true")) {
            code = 260;
        } else if (node.markup.equals("false")) {
            code = 261;
        } else if (node.markup.equals("&empty;")) {
            code = 264;
        } else if (node.markup.equals("&pi;")) {
            code = 263;
        } else if (node.text.equals(String.valueOf('\u221e'))) {
            code = 265;
        } else if (node.markup.equals("id")) {
            code = 195;
        } else {
            code = 169;
        }
        ContentBox identifier = new ContentBox(parent, (short) code, 0);
        node.core = identifier;
        identifier.hostNode = node;
        if (code != 169) {
            identifier.selfClosing2 = true;
        } else {
            identifier.markup = node.markup;
            identifier.text = node.text;
            identifier.selfClosing2 = false;
        }
        // A non-empty tag override from the presentation node is copied to attribute 50, as
        // translateNumber also does.
        String override = node.getTagOverride();
        if (override != null && !override.equals("")) {
            identifier.setAttributeValue((short) 50, override);
        }
        parent.addChild(identifier);
    }

    private static void translateBareOperator(MathBox node, ContentBox parent) throws CompileException {
        // A leaf with no token code adds nothing. Listed codes are added as a standalone operator
        // node; any other code is reported as an operator out of context.
        short code = leafOperatorCode(node);
        if (code != -1) {
            ContentBox operator = new ContentBox(parent, code, 0);
            switch (code) {
                case 115:
                case 124:
                case 125:
                case 126:
                case 128:
                case 129:
                case 137:
                case 138:
                case 139:
                case 140:
                case 141:
                case 142:
                case 143:
                case 144:
                case 145:
                case 146:
                case 147:
                case 148:
                case 149:
                case 150:
                case 151:
                case 154:
                case 156:
                case 157:
                case 159:
                case 273:
                case 275:
                case 276:
                case 290:
                case 291:
                case 292:
                case 293:
                case 294:
                case 295:
                case 296:
                case 297:
                case 298:
                    parent.addChild(operator);
                    break;
                default:
                    Translator.error("Operator appears to be out of context", node);
                    break;
            }
        }
    }

    private static void translateLimit(MathBox node, ContentBox parent) throws CompileException {
        // Fewer than two children is reported, but translation continues.
        if (node.getChildCount() < 2) {
            Translator.error("Limit needs a low limit and an expression", node);
        }
        ContentBox apply = Translator.createApply(parent, node);
        apply.addChild(new ContentBox(apply, (short) 136, 0));
        // The expression under the limit head is its index-1 child. A three-child form "v → a"
        // with U+2192 in the middle gives a bound variable v and a low limit a; anything else
        // becomes a single condition. The body is always the node's last child, giving apply(136,
        // bvar, lowlimit, body).
        MathBox under = node.childAt(0).childAt(1);
        if (under != null) {
            if (under.getChildCount() == 3 && under.childAt(1) instanceof MathOperator && under.childAt(1).text.equals(String.valueOf('\u2192'))) {
                translateBoundVariable(under.childAt(0), apply);
                translateLowLimit(under.childAt(2), apply);
            } else {
                translateCondition(under, apply);
            }
        }
        Emitter.processChildren(node.childAt(node.getChildCount() - 1), apply);
    }

    private static void translateLogBase(MathBox node, ContentBox parent) throws CompileException {
        Object o = null;
        // Only a Sub with a script adds anything: the subscript is translated into a base node
        // (194), which is appended after its content is built.
        if (node instanceof Sub && node.getChildCount() > 1) {
            ContentBox base = new ContentBox(parent, (short) 194, 0);
            Emitter.processChildren(node.childAt(1), base);
            parent.addChild(base);
        }
    }

    private static void translateLowLimit(MathBox node, ContentBox parent) throws CompileException {
        ContentBox lowLimit = new ContentBox(parent, (short) 183, -1);
        lowLimit.selfClosing2 = false;
        parent.addChild(lowLimit);
        Emitter.processChildren(node, lowLimit);
    }

    /**
     * Copies markup and text into a non-self-closing number node (170), plus any tag override into
     * attribute 50.
     */
    private static void translateNumber(MathBox node, MathBox parent) {
        ContentBox number = new ContentBox(parent, (short) 170, 0);
        number.selfClosing2 = false;
        node.core = number;
        number.hostNode = node;
        number.markup = node.markup;
        number.text = node.text;
        String override = node.getTagOverride();
        if (override != null && !override.equals("")) {
            number.setAttributeValue((short) 50, override);
        }
        parent.addChild(number);
    }

    /** Handles power expressions */
    private static void translatePower(MathBox node, ContentBox parent) throws CompileException {
        if (node.getChildCount() < 2) {
            Translator.error("Power expression needs a root and a power", node);
        }
        // a prime as superscript marks a derivative
        try {
            MathBox script;
            // Walks down first children from the index-2 script through mrows; any exception, such
            // as when the node has no index-2 child, is ignored and normal power handling
            // continues.
            for (script = node.childAt(2); script.getTypeName().equals("VelbeLix.schema.MRow"); script = script.childAt(0)) {}
            if (script instanceof MathOperator && script.text.equals(String.valueOf('\u2032'))) {
                translateMarkedDerivative(node, parent);
                return;
            }
        } catch (Exception e) {}
        ContentBox target;
        // A plain subscript gets no apply and writes straight into parent; superscripts and
        // combined scripts go under an apply with operator 120.
        if (!(node instanceof Sub)) {
            target = Translator.createApply(parent, node);
            target.addChild(new ContentBox(target, (short) 120, -1));
        } else {
            target = parent;
        }
        if (!(node instanceof SupBox)) {
            MathBox base = node.childAt(0);
            if (base instanceof Row && base.getChildCount() == 1) {
                base = base.childAt(0);
            }
            MathBox script = node.childAt(1);
            if (script instanceof Row && script.getChildCount() == 1) {
                script = script.childAt(0);
            }
            // A number base with a numeric subscript from 2 to 36 becomes one number node carrying
            // the subscript's markup in attribute 51: 101 with subscript 2 gives number 101 with
            // attribute 51 set to "2". A subscript that does not parse leaves radix 0 and falls
            // through.
            if (base instanceof NumberNode && script instanceof NumberNode) {
                int radix = 0;
                try {
                    radix = Integer.parseInt(script.markup);
                } catch (Exception e) {}
                if (radix >= 2 && radix <= 36) {
                    ContentBox number = new ContentBox(parent, (short) 170, 0);
                    node.core = number;
                    number.hostNode = node;
                    number.selfClosing2 = false;
                    number.markup = base.markup;
                    number.text = base.text;
                    number.setAttributeValue((short) 51, script.markup);
                    String override = base.getTagOverride();
                    if (override != null && !override.equals("")) {
                        number.setAttributeValue((short) 50, override);
                    }
                    target.addChild(number);
                    return;
                }
            }
            // Any other subscripted form becomes one identifier (169) wrapping a new Sub built
            // from copies of base and subscript, so x with subscript i stays a single name.
            ContentBox identifier = new ContentBox(parent, (short) 169, 0);
            node.core = identifier;
            identifier.hostNode = node;
            identifier.selfClosing2 = false;
            MathBox subscripted = new Sub(node.getParent());
            subscripted.addChild(base.copy());
            subscripted.addChild(script.copy());
            identifier.addChild(subscripted);
            target.addChild(identifier);
        } else {
            Emitter.processChildren((MathBox) node.children.firstElement(), target);
        }
        // For superscript and combined scripts the last child, the superscript, is the second
        // operand of 120.
        if (!(node instanceof Sub)) {
            Emitter.processChildren((MathBox) node.children.lastElement(), target);
        }
    }

    /**
     * Builds an apply of operator 160 over the base, the first child.
     */
    private static void translateTranspose(MathBox node, ContentBox parent) throws CompileException {
        ContentBox apply = Translator.createApply(parent, node);
        apply.addChild(new ContentBox(apply, (short) 160, -1));
        Emitter.processChildren((MathBox) node.children.firstElement(), apply);
    }

    /** Groups runs of the same operator, nesting each group as the first operand of the next. */
    private static void translateNary(MathBox node, ContentBox parent) throws CompileException {
        ContentBox apply = null;
        ContentBox previous = null;
        int count = node.getChildCount();
        int i = 0;
        while (i < count - 1) {
            int operatorIndex;
            // The operator for this group is the next operator after i, bounded by count-1. Each
            // pass builds a new apply; apply, node.core and previous end up pointing at the last,
            // outermost one, which alone is added to parent after the loop.
            for (operatorIndex = i + 1; operatorIndex < count - 1 && !node.childAt(operatorIndex).isOperator(); operatorIndex++) {}
            short code = MathmlNameTable.getTokenCode(node.childAt(operatorIndex).text);
            apply = new ContentBox(parent, (short) 171, 0);
            apply.hostNode = node;
            node.core = apply;
            ContentBox operator = new ContentBox(apply, code, 0);
            switch (code) {
                // For code 123, every operand at i, i+2 and so on is tested with isVector while
                // the same operator follows; if all are vectors, the operator is renamed
                // "vectorproduct" with kind 277.
                case 123:
                    {
                        int k = i;
                        int step = 1;
                        boolean vectors;
                        do {
                            vectors = isVector(node.childAt(k));
                            k += 2;
                        } while (vectors && k < count && MathmlNameTable.getTokenCode(node.childAt(k - 1).text) == code);
                        if (vectors) {
                            operator.tagName = "vectorproduct";
                            operator.kind = 277;
                        }
                        break;
                    }
                default:
                    break;
            }
            apply.addChild(operator);
            // The first group translates its first operand; later groups reparent the previous
            // apply and use it as their first operand, so groups nest to the left.
            if (previous != null) {
                ((MathBox) previous).setParent(apply);
                apply.addChild((MathBox) previous);
            } else {
                Emitter.processChildren(node.childAt(i), apply);
            }
            // Operands are consumed while the next operator has the same code, except code 119,
            // which takes one operand per group. Worked example: a ★ b ★ c ◇ d gives apply(◇,
            // apply(★, a, b, c), d).
            do {
                i++;
                for (; i < count - 1 && !node.childAt(i).isOperand(); i++) {}
                Emitter.processChildren(node.childAt(i), apply);
            } while (code != 119 && i < count - 1 && MathmlNameTable.getTokenCode(node.childAt(i + 1).text) == code);
            if (i < count) {
                previous = apply;
            }
        }
        apply.setParent(parent);
        parent.addChild(apply);
    }

    private static void translateRoot(MathBox node, ContentBox parent) throws CompileException {
        // A square root may have at most two children, all translated in order as radicands; a
        // general root needs exactly two, and its index-1 child becomes the degree (186) placed
        // before the index-0 radicand.
        if (node.getChildCount() > 2 || !(node instanceof SqrtNode) && node.getChildCount() < 2) {
            Translator.error("Root needs a degree and an expression (and nothing else)", node);
        }
        ContentBox apply = Translator.createApply(parent, node);
        apply.addChild(new ContentBox(apply, (short) 127, -1));
        if (node instanceof SqrtNode) {
            for (int i = 0; i < node.getChildCount(); i++) {
                Emitter.processChildren(node.childAt(i), apply);
            }
        } else {
            translateDegree(node.childAt(1), apply);
            Emitter.processChildren(node.childAt(0), apply);
        }
    }

    private static void translateDegree(MathBox node, ContentBox parent) throws CompileException {
        ContentBox degree = new ContentBox(parent, (short) 186, -1);
        degree.selfClosing2 = false;
        parent.addChild(degree);
        Emitter.processChildren(node, degree);
    }

    private static void translateBigOperator(MathBox node, ContentBox parent) throws CompileException {
        short code = MathmlNameTable.getTokenCode(Translator.embellishedCore(node).text);
        ContentBox apply = Translator.createApply(parent, node);
        apply.addChild(new ContentBox(apply, code, -1));
        MathBox holder;
        // Descends through first children until one is an under-over layout, a script layout or an
        // operator; holder is then the row whose child 0 is the operator and child 1 is the body.
        for (holder = node; holder.getChildCount() > 0 && !(holder.childAt(0) instanceof UnderoverBox) && !(holder.childAt(0) instanceof SubSupLayout) && !(holder.childAt(0) instanceof MathOperator); holder = holder.childAt(0)) {}
        MathBox operator = holder.childAt(0);
        // The lower script is the index-1 child unless the operator is a plain superscript. "i =
        // 1" gives bound variable i and low limit 1, a lone identifier gives a bound variable, and
        // anything else gives a condition.
        MathBox lower = operator instanceof SupBox ? null : operator.childAt(1);
        if (lower != null) {
            if (lower.getChildCount() == 3 && lower.childAt(0) instanceof IdentifierNode && lower.childAt(1) instanceof MathOperator && lower.childAt(1).markup.equals("=")) {
                translateBoundVariable(lower.childAt(0), apply);
                translateLowLimit(lower.childAt(2), apply);
            } else if (lower instanceof IdentifierNode) {
                translateBoundVariable(lower, apply);
            } else {
                translateCondition(lower, apply);
            }
        }
        // The index-2 child is an upper limit only for layouts that are neither bounded nodes nor
        // subscripts. For the sum from i=1 to n of a, the output is apply(code, bvar i, lowlimit
        // 1, uplimit n, a).
        if (!(operator instanceof BoundedNode) && !(operator instanceof Sub) && operator.childAt(2) != null) {
            translateUpLimit(operator.childAt(2), apply);
        }
        if (holder.childAt(1) != null) {
            Emitter.processChildren(holder.childAt(1), apply);
        }
    }

    private static void translateDerivative(MathBox node, ContentBox parent) throws CompileException {
        // Subscript form: operator 132 applied to a list (175) of the even-position subscript
        // variables, followed by the operand, the second child.
        if (node.childAt(0) instanceof Sub) {
            ContentBox apply = Translator.createApply(parent, node);
            apply.addChild(new ContentBox(apply, (short) 132, 0));
            ContentBox variables = new ContentBox(apply, (short) 175, 0);
            MathBox list = node.childAt(0).childAt(1);
            for (int i = 0; i < list.getChildCount(); i += 2) {
                Emitter.processChildren(list.childAt(i), variables);
            }
            apply.addChild(variables);
            Emitter.processChildren(node.childAt(1), apply);
            return;
        }
        MathBox fraction = node;
        if (!(fraction instanceof FracBox)) {
            fraction = node.childAt(0);
        }
        if (!(fraction instanceof FracBox)) {
            Translator.error("Derivative operator is missing", node);
        }
        // The differential is the denominator's embellished core: code 131 or 132, each emitted
        // with kind 206; any other code is reported and nothing more is added.
        MathBox numerator = fraction.childAt(0);
        MathBox differential = Translator.embellishedCore(fraction.childAt(1));
        short code = MathmlNameTable.getTokenCode(differential.text);
        ContentBox apply = Translator.createApply(parent, node);
        ContentBox operator;
        if (code == 131) {
            operator = new ContentBox(apply, (short) 131, 206);
        } else {
            if (code != 132) {
                Translator.error("Denominator does not start with diff or partialdiff", node);
                return;
            }
            operator = new ContentBox(apply, (short) 132, 206);
        }
        apply.addChild(operator);
        translateDiffVariables(differential, apply, code);
        // A superscripted numerator, as in d² over dx², contributes its superscript as the degree
        // after the bound variables.
        if (numerator instanceof SupBox) {
            translateDegree(numerator.childAt(2), apply);
        }
        // The operand is the numerator's index-1 child when the numerator is a row such as "d f";
        // otherwise it is the sibling right after the fraction in its row, as in d/dx followed by
        // f. Output order is operator, bound variables, degree, operand.
        MathBox operand = null;
        if (!(numerator instanceof SupBox) && numerator.getChildCount() > 1) {
            operand = numerator.childAt(1);
        } else {
            MathBox row = fraction.getParent();
            if (fraction.childIndex + 1 < row.getChildCount()) {
                operand = row.childAt(fraction.childIndex + 1);
            } else {
                Translator.error("Missing operand for derivative", node);
            }
        }
        if (operand != null) {
            Emitter.processChildren(operand, apply);
        }
    }

    private static void translateIntegral(MathBox node, ContentBox parent) throws CompileException {
        MathBox leading = Translator.leadingNode(node);
        if (node.getChildCount() < 2) {
            Translator.error("Wrong number of children in integral", node);
        }
        MathBox variable = null;
        // Child 0 is the integral head and child 1 the integrand. Child 2 is either a bare
        // differential with the variable at child 3, or a two-child row of differential and
        // variable; other shapes are reported.
        MathBox differential = node.childAt(2);
        if (differential != null) {
            if (MathmlNameTable.getTokenCode(differential.text) == 131) {
                if (node.getChildCount() < 4) {
                    Translator.error("Did not find bound variable after d", node);
                } else {
                    variable = node.childAt(3);
                }
            } else {
                if (differential.getChildCount() != 2) {
                    Translator.error("Wrong number of children in dx", node);
                }
                if (MathmlNameTable.getTokenCode(differential.childAt(0).text) != 131) {
                    Translator.error("Could not find <mo>&DifferentialD;</mo>", node);
                }
                variable = differential.childAt(1);
            }
        }
        MathBox integrand = node.childAt(1);
        MathBox operator = Translator.embellishedCore(leading);
        MathBox operatorParent = operator.getParent();
        // Whether the operator's parent is a script layout chooses between the plain form and the
        // form with limits or a domain.
        if (!(operatorParent instanceof SubSupLayout) && !(operatorParent instanceof UnderoverBox)) {
            if (operator instanceof MathOperator) {
                translatePlainIntegral(node, parent, variable, integrand);
            } else {
                Translator.error("Integral missed the integral operator", node);
            }
        } else {
            translateScriptedIntegral(node, parent, variable, integrand);
        }
    }

    /**
     * Emits operator 130 with kind 207, a bound variable wrapped in node 185, then the integrand.
     */
    private static void translatePlainIntegral(MathBox node, ContentBox parent, MathBox variable, MathBox integrand) throws CompileException {
        ContentBox apply = Translator.createApply(parent, node);
        apply.addChild(new ContentBox(apply, (short) 130, 207));
        ContentBox bvar = new ContentBox(apply, (short) 185, 0);
        Emitter.processChildren(variable, bvar);
        apply.addChild(bvar);
        Emitter.processChildren(integrand, apply);
    }

    private static void translateScriptedIntegral(MathBox node, ContentBox parent, MathBox variable, MathBox integrand) throws CompileException {
        ContentBox apply = Translator.createApply(parent, node);
        apply.addChild(new ContentBox(apply, (short) 130, 207));
        // The bound variable is added only when one was found; the limits follow it, and the
        // integrand comes last.
        if (variable != null) {
            ContentBox bvar = new ContentBox(apply, (short) 185, 0);
            Emitter.processChildren(variable, bvar);
            apply.addChild(bvar);
        }
        MathBox scripted = node.childAt(0);
        if (scripted.getChildCount() > 1) {
            // A superscript alone gives an upper limit. A subscript row gives a condition, a
            // number gives a low limit, and anything else becomes a domain node (336) holding an
            // identifier. Combined or under-over scripts give both low and upper limits.
            if (scripted instanceof SupBox) {
                translateUpLimit(scripted.childAt(2), apply);
            } else if (scripted instanceof Sub) {
                MathBox domain = scripted.childAt(1);
                if (domain instanceof Row && domain.getChildCount() > 0) {
                    translateCondition(domain, apply);
                } else if (domain instanceof NumberNode) {
                    translateLowLimit(domain, apply);
                } else {
                    ContentBox domainNode = new ContentBox(apply, (short) 336, -1);
                    if (domain instanceof IdentifierNode) {
                        translateIdentifier(domain, domainNode);
                    } else {
                        ContentBox identifier = new ContentBox(domainNode, (short) 169, 0);
                        domain.core = identifier;
                        identifier.hostNode = domain;
                        identifier.selfClosing2 = false;
                        identifier.addChild(domain.copy());
                        domainNode.addChild(identifier);
                    }
                    apply.addChild(domainNode);
                }
            } else {
                translateLowLimit(scripted.childAt(1), apply);
                translateUpLimit(scripted.childAt(2), apply);
            }
        }
        Emitter.processChildren(integrand, apply);
    }

    /**
     * The postfix code comes from the script leaf; the operator is linked as node.core and applied
     * to the first child.
     */
    private static void translatePostfix(MathBox node, ContentBox parent) throws CompileException {
        ContentBox apply = Translator.createApply(parent, node);
        short code = postfixOperatorCode(node);
        ContentBox operator = new ContentBox(apply, code, -1);
        node.core = operator;
        operator.hostNode = node;
        apply.addChild(operator);
        Emitter.processChildren((MathBox) node.children.firstElement(), apply);
    }

    private static void translateQuantifier(MathBox node, ContentBox parent) throws CompileException {
        MathBox quantifier = Translator.embellishedCore(node);
        short code = leafOperatorCode(quantifier);
        ContentBox apply;
        // code 329 becomes an exists inside an extra apply
        if (code == 329) {
            ContentBox outer = Translator.createApply(parent, node);
            outer.addChild(new ContentBox(outer, (short) 161, -1));
            apply = Translator.createApply(outer, node);
        } else {
            apply = Translator.createApply(parent, node);
        }
        ContentBox operator = new ContentBox(apply, code, -1);
        quantifier.core = operator;
        operator.hostNode = quantifier;
        if (code == 329) {
            operator.tagName = "exists";
            operator.kind = 197;
        }
        apply.addChild(operator);
        // Variables come from index 1 of the first child. A "vars &mid; cond" row splits into
        // variables and a condition; a single identifier or the even positions of a comma row
        // become bound variables, then the condition, and the node's last child is the body.
        MathBox variables = node.childAt(0).childAt(1);
        MathBox condition = null;
        if (variables.getChildCount() == 3 && variables.childAt(1) instanceof MathOperator && variables.childAt(1).markup.equals("&mid;")) {
            condition = variables.childAt(2);
            variables = variables.childAt(0);
        }
        if (variables instanceof IdentifierNode) {
            translateBoundVariable(variables, apply);
        } else {
            for (int i = 0; i < variables.getChildCount(); i += 2) {
                translateBoundVariable(variables.childAt(i), apply);
            }
        }
        if (condition != null) {
            translateCondition(condition, apply);
        }
        Emitter.processChildren((MathBox) node.children.lastElement(), apply);
    }

    /**
     * Appends the upper-limit node (184) before translating into it, like translateBoundVariable.
     */
    private static void translateUpLimit(MathBox node, ContentBox parent) throws CompileException {
        ContentBox upLimit = new ContentBox(parent, (short) 184, -1);
        upLimit.selfClosing2 = false;
        parent.addChild(upLimit);
        Emitter.processChildren(node, upLimit);
    }

    /** Handles open and closed intervals */
    public static void translateInterval(MathBox node, ContentBox parent) throws CompileException {
        MathBox open = node.childAt(0);
        MathBox inner = node.childAt(1);
        MathBox close = node.childAt(2);
        // Endpoints are the inner row's children 0 and 2. "(" with ")", "(" with "]" and "[" with
        // ")" set attribute 47; "[a,b]" matches none of these three tests and leaves it unset.
        ContentBox interval = new ContentBox(parent, (short) 174, -1);
        interval.selfClosing2 = false;
        parent.addChild(interval);
        Emitter.processChildren(inner.childAt(0), interval);
        Emitter.processChildren(inner.childAt(2), interval);
        if (open.markup.equals("(") && close.markup.equals(")")) {
            interval.setAttributeValue((short) 47, "open");
        } else if (open.markup.equals("(") && close.markup.equals("]")) {
            interval.setAttributeValue((short) 47, "open-closed");
        } else if (open.markup.equals("[") && close.markup.equals(")")) {
            interval.setAttributeValue((short) 47, "closed-open");
        }
    }

    public static void translateList(MathBox node, ContentBox parent) throws CompileException {
        ContentBox list = new ContentBox(parent, (short) 175, -1);
        list.selfClosing2 = false;
        parent.addChild(list);
        MathBox inner = node.childAt(1);
        // A three-child inner row without a comma in the middle is a comprehension: a bound
        // variable when the left side is an identifier, then the condition, then the left side as
        // the expression. Otherwise the even positions are the items.
        if (inner.getChildCount() == 3 && !inner.childAt(1).text.equals(",")) {
            if (inner.childAt(0) instanceof IdentifierNode) {
                translateBoundVariable(inner.childAt(0), list);
            }
            translateCondition(inner.childAt(2), list);
            Emitter.processChildren(inner.childAt(0), list);
        } else {
            for (int i = 0; i < inner.getChildCount(); i += 2) {
                Emitter.processChildren(inner.childAt(i), list);
            }
        }
    }

    /**
     * Mirrors translateList with node 178: the comprehension form emits bound variable, condition
     * and expression in that order; the plain form emits the even-position items.
     */
    public static void translateSet(MathBox node, ContentBox parent) throws CompileException {
        ContentBox set = new ContentBox(parent, (short) 178, -1);
        set.selfClosing2 = false;
        parent.addChild(set);
        MathBox inner = node.childAt(1);
        if (inner.getChildCount() == 3 && !inner.childAt(1).text.equals(",")) {
            if (inner.childAt(0) instanceof IdentifierNode) {
                translateBoundVariable(inner.childAt(0), set);
            }
            translateCondition(inner.childAt(2), set);
            Emitter.processChildren(inner.childAt(0), set);
        } else {
            for (int i = 0; i < inner.getChildCount(); i += 2) {
                Emitter.processChildren(inner.childAt(i), set);
            }
        }
    }

    /**
     * Applies a self-closing operator 153 to the even-position items between the angle fences.
     */
    public static void translateAngleList(MathBox node, ContentBox parent) throws CompileException {
        ContentBox apply = Translator.createApply(parent, node);
        ContentBox operator = new ContentBox(apply, (short) 153, -1);
        operator.selfClosing2 = true;
        apply.addChild(operator);
        MathBox inner = node.childAt(1);
        for (int i = 0; i < inner.getChildCount(); i += 2) {
            Emitter.processChildren(inner.childAt(i), apply);
        }
    }

    /**
     * The vector node (179) is appended before its items are built. A table inside contributes
     * each of its rows in turn; otherwise the even-position items of the comma row are used.
     */
    private static void translateVector(MathBox node, ContentBox parent) throws CompileException {
        ContentBox vector = new ContentBox(parent, (short) 179, -1);
        parent.addChild(vector);
        MathBox inner = node.childAt(1);
        if (inner.getChildCount() == 1 && inner.childAt(0) instanceof ActionNode) {
            MathBox table = inner.childAt(0);
            for (int i = 0; i < table.getChildCount(); i++) {
                Emitter.processChildren(table.childAt(i), vector);
            }
        } else {
            for (int i = 0; i < inner.getChildCount(); i += 2) {
                Emitter.processChildren(inner.childAt(i), vector);
            }
        }
    }

    /** Translates a matrix; between bars it becomes a determinant. */
    private static void translateMatrix(MathBox node, ContentBox parent) throws CompileException {
        MathBox open = node.childAt(0);
        MathBox close = node.childAt(2);
        MathBox table = node.childAt(1).childAt(0);
        // Only when both fences have exactly the text "|" does the matrix go under an apply with a
        // self-closing determinant operator (159); mixed fences such as "(" with "|" give a plain
        // matrix.
        if (open.text.length() == 1 && open.text.charAt(0) == '|' && close.text.length() == 1 && close.text.charAt(0) == '|') {
            MathBox apply = new ContentBox(parent, (short) 171, 0);
            ContentBox determinant = new ContentBox(apply, (short) 159, 0);
            determinant.selfClosing2 = true;
            apply.addChild(determinant);
            ContentBox matrix = new ContentBox(apply, (short) 176, -1);
            apply.addChild(matrix);
            for (int i = 0; i < table.getChildCount(); i++) {
                translateMatrixRow(table.childAt(i), matrix);
            }
            parent.addChild(apply);
            return;
        }
        ContentBox matrix = new ContentBox(parent, (short) 176, -1);
        parent.addChild(matrix);
        for (int i = 0; i < table.getChildCount(); i++) {
            translateMatrixRow(table.childAt(i), matrix);
        }
    }

    /**
     * Each table cell contributes its first child; the row node (177) is appended before its cells
     * are translated.
     */
    private static void translateMatrixRow(MathBox row, ContentBox parent) throws CompileException {
        ContentBox matrixRow = new ContentBox(parent, (short) 177, -1);
        parent.addChild(matrixRow);
        for (int i = 0; i < row.getChildCount(); i++) {
            Emitter.processChildren(row.childAt(i).childAt(0), matrixRow);
        }
    }

    /** Builds piecewise content; the "otherwise" row goes last. */
    private static void translatePiecewise(MathBox node, ContentBox parent) throws CompileException {
        // The table is the body that isCases accepted; in each row child 0 is the value and child
        // 1 the condition, and a single-child condition row is unwrapped.
        MathBox piecewise = new ContentBox(parent, (short) 340, -1);
        parent.addChild(piecewise);
        MathBox table = node.childAt(1);
        Object o = null;
        ContentBox otherwise = null;
        for (int i = 0; i < table.getChildCount(); i++) {
            MathBox value = table.childAt(i).childAt(0);
            MathBox condition = table.childAt(i).childAt(1);
            if (condition.getChildCount() == 1 && condition instanceof Row) {
                condition = condition.childAt(0);
            }
            // A condition whose only child is text starting with "otherwise" is held back and
            // appended after all pieces, so it comes last wherever it appeared; if several rows
            // match, only the last is kept.
            if (condition.getChildCount() == 1 && condition.childAt(0) instanceof TextNode && condition.childAt(0).markup.startsWith("otherwise")) {
                otherwise = new ContentBox(piecewise, (short) 342, -1);
                Emitter.processChildren(value, otherwise);
            } else {
                ContentBox piece = new ContentBox(piecewise, (short) 341, -1);
                Emitter.processChildren(value, piece);
                Emitter.processChildren(condition, piece);
                piecewise.addChild(piece);
            }
        }
        if (otherwise != null) {
            piecewise.addChild(otherwise);
        }
    }

    /**
     * The lambda node (173) holds bound variables, taken from a single identifier or the even
     * positions of a comma row, followed by the body at index 2.
     */
    private static void translateLambda(MathBox node, ContentBox parent) throws CompileException {
        ContentBox lambda = new ContentBox(parent, (short) 173, 0);
        lambda.selfClosing2 = false;
        parent.addChild(lambda);
        MathBox variables = node.childAt(0);
        if (variables instanceof IdentifierNode) {
            translateBoundVariable(variables, lambda);
        } else {
            for (int i = 0; i < variables.getChildCount(); i += 2) {
                translateBoundVariable(variables.childAt(i), lambda);
            }
        }
        Emitter.processChildren(node.childAt(2), lambda);
    }

    private static void translateAngleBracketSubscript(MathBox node, ContentBox parent) throws CompileException {
        MathBox base = node.childAt(0);
        MathBox script = node.childAt(1);
        ContentBox apply = Translator.createApply(parent, node);
        ContentBox operator = new ContentBox(apply, (short) 152, 0);
        operator.selfClosing2 = true;
        apply.addChild(operator);
        // Only the first element's superscript becomes a degree (186); the subscript then goes
        // into node 337, and each element is added with any superscript stripped to its base,
        // after self-closing operator 152.
        MathBox inner = base.childAt(1);
        if (inner.childAt(0) instanceof SupBox) {
            ContentBox degree = new ContentBox(apply, (short) 186, 0);
            apply.addChild(degree);
            Emitter.processChildren(inner.childAt(0).childAt(2), degree);
        }
        ContentBox scriptNode = new ContentBox(apply, (short) 337, 0);
        apply.addChild(scriptNode);
        Emitter.processChildren(script, scriptNode);
        for (int i = 0; i < inner.getChildCount(); i += 2) {
            MathBox element = inner.childAt(i);
            if (element instanceof SupBox) {
                Emitter.processChildren(element.childAt(0), apply);
            } else {
                Emitter.processChildren(element, apply);
            }
        }
    }

    /**
     * The base is translated again with the same list, vector and matrix tests in the order
     * isBracketSubscript uses, after a self-closing operator 158.
     */
    private static void translateBracketSubscript(MathBox node, ContentBox parent) throws CompileException {
        ContentBox apply = Translator.createApply(parent, node);
        ContentBox operator = new ContentBox(apply, (short) 158, 0);
        operator.selfClosing2 = true;
        apply.addChild(operator);
        MathBox base = node.childAt(0);
        if (isList(base)) {
            translateList(base, apply);
        } else if (isVector(base)) {
            translateVector(base, apply);
        } else {
            translateMatrix(base, apply);
        }
        MathBox script = node.childAt(1);
        if (script instanceof Row && script.getChildCount() == 1) {
            script = script.childAt(0);
        }
        // A leaf subscript is translated whole; otherwise its even positions are the indices, so a
        // subscript "i , j" adds i and j.
        if (script.getChildCount() == 0) {
            Emitter.processChildren(script, apply);
        } else {
            for (int i = 0; i < script.getChildCount(); i += 2) {
                Emitter.processChildren(script.childAt(i), apply);
            }
        }
    }

    /**
     * Applies operator 338 to the left and right operands at indices 0 and 2.
     */
    private static void translateDivides(MathBox node, ContentBox parent) throws CompileException {
        ContentBox apply = Translator.createApply(parent, node);
        apply.addChild(new ContentBox(apply, (short) 338, 0));
        Emitter.processChildren(node.childAt(0), apply);
        Emitter.processChildren(node.childAt(2), apply);
    }

    /**
     * Wrapper node (250) that carries the presentation subtree as its only child;
     * createOperatorNode uses it for codes without a direct content form.
     */
    private static ContentBox wrapOperator(MathBox presentation, MathBox parent) {
        ContentBox wrapper = new ContentBox(parent, (short) 250, 0);
        wrapper.selfClosing2 = false;
        wrapper.addChild(presentation);
        return wrapper;
    }

    /** Adds the bound variable that follows a differential, and the next partial differentials. */
    private static void translateDiffVariables(MathBox differential, MathBox target, int code) throws CompileException {
        // The variable is the sibling right after the differential in its row; having no sibling
        // is reported. A scripted variable puts its base and, from its index-2 child, a degree
        // inside the same bound-variable node.
        MathBox row = differential.getParent();
        if (row.getChildCount() <= differential.childIndex + 1) {
            Translator.error("Nothing next to the Diff symbol", differential);
            return;
        }
        MathBox variable = row.childAt(differential.childIndex + 1);
        ContentBox bvar = new ContentBox(target, (short) 185, 0);
        if (isScripted(variable)) {
            Emitter.processChildren(variable.childAt(0), bvar);
            translateDegree(variable.childAt(2), bvar);
        } else {
            Emitter.processChildren(variable, bvar);
        }
        target.addChild(bvar);
        // For code 132, when at least two more siblings follow the variable and the next one also
        // has code 132, the method recurses. For "∂ x ∂ y" (indices 0 to 3), 4 > 0+3 holds, so
        // both x and y become bound variables; code 131 adds only one.
        if (code == 132 && row.getChildCount() > differential.childIndex + 3) {
            MathBox next = row.childAt(differential.childIndex + 2);
            short nextCode = MathmlNameTable.getTokenCode(next.text);
            if (nextCode == 132) {
                translateDiffVariables(next, target, nextCode);
            }
        }
    }
}
