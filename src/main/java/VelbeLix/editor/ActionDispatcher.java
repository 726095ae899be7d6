package VelbeLix.editor;

import VelbeLix.layout2.MathBox;
import VelbeLix.ui.MenuListener;
import VelbeLix.editor2.MathEditor;

public class ActionDispatcher implements MenuListener {

	/**
	 * Maps a menu action code to an ElementFactory builder, always anchored at the parent of the
	 * editor cursor. Unknown codes, including 13, 22, 32, 42, 47, 48 and 61 to 71, do nothing.
	 */
	public static void dispatch(int action, String label, MathEditor editor, OutputSink formatter) {
		MathBox current;
		switch (action) {
			case 1:
				if (true) {
					current = editor.getCursor().getParent();
					MathBox story = ElementFactory.dualFrame(current, editor);
					// insertContent with true asks the sink to select the inserted structure, so
					// the user can type into it next.
					formatter.insertContent(story, true);
				}
				break;
			case 2:
				if (true) {
					current = editor.getCursor().getParent();
					MathBox story = ElementFactory.dualBlock(current, editor);
					formatter.insertContent(story, true);
				}
				break;
			case 3:
				if (true) {
					current = editor.getCursor().getParent();
					MathBox story = ElementFactory.tripleGroup(current, editor);
					formatter.insertContent(story, true);
				}
				break;
			case 4:
				if (true) {
					current = editor.getCursor().getParent();
					MathBox story = ElementFactory.fencedGroup(current, editor);
					formatter.insertContent(story, true);
				}
				break;
			case 5:
				if (true) {
					current = editor.getCursor().getParent();
					MathBox story = ElementFactory.pairedGroup(current, editor);
					formatter.insertContent(story, true);
				}
				break;
			case 6:
				if (true) {
					current = editor.getCursor().getParent();
					MathBox story = ElementFactory.tripleFrame(current, editor);
					formatter.insertContent(story, true);
				}
				break;
			case 7:
				if (true) {
					current = editor.getCursor().getParent();
					MathBox story = ElementFactory.pairedRow(current, editor);
					formatter.insertContent(story, true);
				}
				break;
			case 8:
				if (true) {
					current = editor.getCursor().getParent();
					MathBox story = ElementFactory.singleRow(current, editor);
					formatter.insertContent(story, true);
				}
				break;
			case 9:
				if (true) {
					current = editor.getCursor().getParent();
					MathBox integral = ElementFactory.twoPartGroup(current, editor);
					formatter.insertContent(integral, true);
				}
				break;
			case 10:
				if (true) {
					current = editor.getCursor().getParent();
					MathBox wrapped = ElementFactory.wrapInBox(current, editor);
					formatter.insertContent(wrapped, true);
				}
				break;
			case 11:
				if (true) {
					current = editor.getCursor().getParent();
					MathBox nested = ElementFactory.nestedBox(current, editor);
					formatter.insertContent(nested, true);
				}
				break;
			case 12:
				if (true) {
					current = editor.getCursor().getParent();
					MathBox empty = ElementFactory.emptyNode(current, editor);
					// Leaf nodes such as empty, spacer, symbol, text and number nodes go through
					// insertBox instead of insertContent.
					formatter.insertBox(empty);
				}
				break;
			case 14:
				if (true) {
					current = editor.getCursor().getParent();
					MathBox integral = ElementFactory.parenthesized(current, editor);
					formatter.insertContent(integral, true);
				}
				break;
			case 15:
				if (true) {
					current = editor.getCursor().getParent();
					// Cases 15 to 21 differ only in the delimiter pair passed, given as entity
					// names for the opening and closing fences.
					MathBox integral = ElementFactory.delimited(current, editor, "[", "]");
					formatter.insertContent(integral, true);
				}
				break;
			case 16:
				if (true) {
					current = editor.getCursor().getParent();
					MathBox integral = ElementFactory.delimited(current, editor, "{", "}");
					formatter.insertContent(integral, true);
				}
				break;
			case 17:
				if (true) {
					current = editor.getCursor().getParent();
					MathBox integral = ElementFactory.delimited(current, editor, "&langle;", "&rangle;");
					formatter.insertContent(integral, true);
				}
				break;
			case 18:
				if (true) {
					current = editor.getCursor().getParent();
					MathBox integral = ElementFactory.delimited(current, editor, "|", "|");
					formatter.insertContent(integral, true);
				}
				break;
			case 19:
				if (true) {
					current = editor.getCursor().getParent();
					MathBox integral = ElementFactory.delimited(current, editor, "&lceil;", "&rceil;");
					formatter.insertContent(integral, true);
				}
				break;
			case 20:
				if (true) {
					current = editor.getCursor().getParent();
					MathBox integral = ElementFactory.delimited(current, editor, "&lfloor;", "&rfloor;");
					formatter.insertContent(integral, true);
				}
				break;
			case 21:
				if (true) {
					current = editor.getCursor().getParent();
					MathBox integral = ElementFactory.delimited(current, editor, "&Verbar;", "&Verbar;");
					formatter.insertContent(integral, true);
				}
				break;
			case 23:
				if (true) {
					current = editor.getCursor().getParent();
					// The last argument to flaggedText is false only for the prime in case 26.
					MathBox integral = ElementFactory.flaggedText(current, editor, "&macr;", true);
					formatter.insertContent(integral, true);
				}
				break;
			case 24:
				current = editor.getCursor().getParent();
				MathBox arrow = ElementFactory.flaggedText(current, editor, "&rarr;", true);
				formatter.insertContent(arrow, true);
				break;
			case 25:
				current = editor.getCursor().getParent();
				MathBox darrow = ElementFactory.flaggedText(current, editor, "&rharu;", true);
				formatter.insertContent(darrow, true);
				break;
			case 26:
				current = editor.getCursor().getParent();
				MathBox prime = ElementFactory.flaggedText(current, editor, "&prime;", false);
				formatter.insertContent(prime, true);
				break;
			case 27:
				if (true) {
					current = editor.getCursor().getParent();
					MathBox integral = ElementFactory.flaggedText(current, editor, "&dot;", true);
					formatter.insertContent(integral, true);
				}
				break;
			case 28:
				if (true) {
					current = editor.getCursor().getParent();
					MathBox integral = ElementFactory.flaggedText(current, editor, "&ddot;", true);
					formatter.insertContent(integral, true);
				}
				break;
			case 29:
				if (true) {
					current = editor.getCursor().getParent();
					MathBox arc = ElementFactory.flaggedText(current, editor, "&tilde;", true);
					formatter.insertContent(arc, true);
				}
				break;
			case 30:
				if (true) {
					current = editor.getCursor().getParent();
					MathBox arc = ElementFactory.flaggedText(current, editor, "&hat;", true);
					formatter.insertContent(arc, true);
				}
				break;
			case 31:
				if (true) {
					current = editor.getCursor().getParent();
					MathBox arc = ElementFactory.flaggedText(current, editor, "&harr;", true);
					formatter.insertContent(arc, true);
				}
				break;
			case 33:
				if (true) {
					current = editor.getCursor().getParent();
					MathBox fc = ElementFactory.functionCall(current, editor, "sin");
					formatter.insertContent(fc, true);
				}
				break;
			case 34:
				if (true) {
					current = editor.getCursor().getParent();
					MathBox fc = ElementFactory.functionCall(current, editor, "cos");
					formatter.insertContent(fc, true);
				}
				break;
			case 35:
				if (true) {
					current = editor.getCursor().getParent();
					MathBox fc = ElementFactory.functionCall(current, editor, "tan");
					formatter.insertContent(fc, true);
				}
				break;
			case 36:
				if (true) {
					current = editor.getCursor().getParent();
					MathBox fc = ElementFactory.functionCall(current, editor, "sec");
					formatter.insertContent(fc, true);
				}
				break;
			case 37:
				if (true) {
					current = editor.getCursor().getParent();
					MathBox fc = ElementFactory.functionCall(current, editor, "csc");
					formatter.insertContent(fc, true);
				}
				break;
			case 38:
				if (true) {
					current = editor.getCursor().getParent();
					MathBox fc = ElementFactory.functionCall(current, editor, "cot");
					formatter.insertContent(fc, true);
				}
				break;
			case 39:
				if (true) {
					current = editor.getCursor().getParent();
					MathBox fc = ElementFactory.signedFunctionCall(current, editor, "cos");
					formatter.insertContent(fc, true);
				}
				break;
			case 40:
				if (true) {
					current = editor.getCursor().getParent();
					MathBox fc = ElementFactory.signedFunctionCall(current, editor, "sin");
					formatter.insertContent(fc, true);
				}
				break;
			case 41:
				if (true) {
					current = editor.getCursor().getParent();
					MathBox fc = ElementFactory.signedFunctionCall(current, editor, "tan");
					formatter.insertContent(fc, true);
				}
				break;
			case 43:
				if (true) {
					current = editor.getCursor().getParent();
					// The two numbers passed differ per case: (1,2), (2,1), (2,2) and (3,3).
					MathBox mp = ElementFactory.repeatedGroup(current, editor, 1, 2);
					formatter.insertContent(mp, true);
				}
				break;
			case 44:
				if (true) {
					current = editor.getCursor().getParent();
					MathBox mp = ElementFactory.repeatedGroup(current, editor, 2, 1);
					formatter.insertContent(mp, true);
				}
				break;
			case 45:
				if (true) {
					current = editor.getCursor().getParent();
					MathBox mp = ElementFactory.repeatedGroup(current, editor, 2, 2);
					formatter.insertContent(mp, true);
				}
				break;
			case 46:
				if (true) {
					current = editor.getCursor().getParent();
					MathBox mp = ElementFactory.repeatedGroup(current, editor, 3, 3);
					formatter.insertContent(mp, true);
				}
				break;
			case 49:
				current = editor.getCursor().getParent();
				MathBox integral = ElementFactory.differentialNode(current, editor);
				formatter.insertContent(integral, true);
				break;
			case 50:
				current = editor.getCursor().getParent();
				MathBox dpp = ElementFactory.differentialWithPart(current, editor, true);
				formatter.insertContent(dpp, true);
				break;
			case 51:
				current = editor.getCursor().getParent();
				MathBox bint = ElementFactory.integralBounded(current, editor);
				formatter.insertContent(bint, true);
				break;
			case 52:
				current = editor.getCursor().getParent();
				MathBox int1 = ElementFactory.integralNode(current, editor);
				formatter.insertContent(int1, true);
				break;
			case 53:
				current = editor.getCursor().getParent();
				MathBox summation = ElementFactory.summationNode(current, editor);
				formatter.insertContent(summation, true);
				break;
			case 54:
				current = editor.getCursor().getParent();
				MathBox bsum = ElementFactory.summationBounded(current, editor, false);
				formatter.insertContent(bsum, true);
				break;
			case 55:
				current = editor.getCursor().getParent();
				MathBox pr = ElementFactory.productWithLimits(current, editor);
				formatter.insertContent(pr, true);
				break;
			case 56:
				current = editor.getCursor().getParent();
				MathBox bprod = ElementFactory.productBounded(current, editor, false);
				formatter.insertContent(bprod, true);
				break;
			case 57:
				current = editor.getCursor().getParent();
				MathBox elim = ElementFactory.limitExpression(current, editor);
				formatter.insertContent(elim, true);
				break;
			case 58:
				current = editor.getCursor().getParent();
				// Cases 58 to 60 share one builder and pass 1, 0 and 2 respectively.
				MathBox grad = ElementFactory.gradientOperator(current, editor, 1);
				formatter.insertContent(grad, true);
				break;
			case 59:
				current = editor.getCursor().getParent();
				MathBox pg = ElementFactory.gradientOperator(current, editor, 0);
				formatter.insertContent(pg, true);
				break;
			case 60:
				current = editor.getCursor().getParent();
				MathBox eg = ElementFactory.gradientOperator(current, editor, 2);
				formatter.insertContent(eg, true);
				break;
			case 72:
				current = editor.getCursor().getParent();
				MathBox sup = ElementFactory.flaggedText(current, editor, "&cub;", true);
				formatter.insertContent(sup, true);
				break;
			case 83:
				MathBox sp = ElementFactory.spacerNode(editor.getCursor().getParent(), editor, "&ThinSpace;");
				formatter.insertBox(sp);
				break;
			case 84:
				MathBox nsp = ElementFactory.spacerNode(editor.getCursor().getParent(), editor, "&NegativeThinSpace;");
				formatter.insertBox(nsp);
				break;
			case 85:
				MathBox itNode = ElementFactory.symbolNode(editor.getCursor().getParent(), editor, "&InvisibleTimes;");
				formatter.insertBox(itNode);
				break;
			case 86:
				MathBox afNode = ElementFactory.symbolNode(editor.getCursor().getParent(), editor, "&ApplyFunction;");
				formatter.insertBox(afNode);
				break;
			case 87:
				MathBox boxSeq = ElementFactory.boxedSequence(editor.getCursor().getParent(), editor);
				formatter.insertBox(boxSeq);
				break;
			case 88:
				MathBox altSeq = ElementFactory.alternatingSequence(editor.getCursor().getParent(), editor);
				formatter.insertBox(altSeq);
				break;
			case 89:
				MathBox defaultSeq = ElementFactory.defaultSequence(editor.getCursor().getParent(), editor);
				formatter.insertBox(defaultSeq);
				break;
			case 90:
				current = editor.getCursor().getParent();
				MathBox logExpr = ElementFactory.logNode(current, editor, true);
				formatter.insertContent(logExpr, true);
				break;
			case 205:
				// Cases 205 to 207 build their node from the label argument rather than from fixed
				// text.
				MathBox textNode = ElementFactory.textNode(editor.getCursor().getParent(), editor, label);
				formatter.insertBox(textNode);
				break;
			case 206:
				MathBox numNode = ElementFactory.numberNode(editor.getCursor().getParent(), editor, label);
				formatter.insertBox(numNode);
				break;
			case 207:
				MathBox symNode = ElementFactory.symbolNode(editor.getCursor().getParent(), editor, label);
				formatter.insertBox(symNode);
				break;
			case 208:
				current = editor.getCursor().getParent();
				// Same builder as case 54 but with true rather than false.
				MathBox upper = ElementFactory.summationBounded(current, editor, true);
				formatter.insertContent(upper, true);
				break;
		}
	}
}
