/*
 * Turns a numeric menu code into a new piece of formula that is handed to the output sink. For
 * each code it handles, the static dispatch method reads the editor's equation cursor and takes
 * that cursor's parent as the anchor. It then asks one MathTemplates builder to make a box from
 * the anchor and the editor, sometimes with an extra string, flag or pair of integers. Finally it
 * passes the box to the OutputSink. dispatch keeps no state of its own between calls. Most
 * templates go in through insertContent with true, while single nodes, spacers, sequences and
 * labelled nodes go in through insertBox.
 */
package VelbeLix.editor;

import VelbeLix.layout2.MathBox;
import VelbeLix.operators.MenuListener;
import VelbeLix.editor2.MathEditor;

public class ActionDispatcher implements MenuListener {

	/**
	 * Maps a menu action code to an MathTemplates builder, always anchored at the parent of the
	 * editor cursor. Unknown codes, including 13, 22, 32, 42, 47, 48 and 61 to 71, do nothing.
	 */
	public static void dispatch(int action, String label, MathEditor editor, OutputSink formatter) {
		// Declared once because every case body shares the one switch scope. Each case that uses
		// it assigns it first. Codes 83 to 89 and 205 to 207 skip it and pass the parent inline
		// instead.
		MathBox current;
		// There is no default branch, so an unmatched code falls through without calling any
		// builder, and no caller is told that nothing happened.
		switch (action) {
			// Codes 1 to 8 each call a different builder with only the anchor and the editor, then
			// insert the result with insertContent and true; most later cases follow the same
			// three steps.
			case 1:
				// The if (true) block only opens a nested scope, so names such as story or
				// integral can be declared again in later cases. Without it, a second declaration
				// of the same name in the shared switch scope would not compile.
				if (true) {
					// Neither the cursor nor its parent is checked for null. A null cursor throws
					// here before any builder runs, while a null parent is passed on to the
					// builder as it is.
					current = editor.getEquationCursor().getParent();
					// The builder runs before anything is inserted, so it works from the tree as
					// it stands when the action arrives.
					MathBox story = MathTemplates.dualFrame(current, editor);
					// Every insertContent call in this method passes true as its select argument.
					formatter.insertContent(story, true);
				}
				break;
			case 2:
				if (true) {
					current = editor.getEquationCursor().getParent();
					MathBox story = MathTemplates.dualBlock(current, editor);
					formatter.insertContent(story, true);
				}
				break;
			case 3:
				if (true) {
					current = editor.getEquationCursor().getParent();
					MathBox story = MathTemplates.tripleGroup(current, editor);
					formatter.insertContent(story, true);
				}
				break;
			case 4:
				if (true) {
					current = editor.getEquationCursor().getParent();
					MathBox story = MathTemplates.fencedGroup(current, editor);
					formatter.insertContent(story, true);
				}
				break;
			case 5:
				if (true) {
					current = editor.getEquationCursor().getParent();
					MathBox story = MathTemplates.pairedGroup(current, editor);
					formatter.insertContent(story, true);
				}
				break;
			case 6:
				if (true) {
					current = editor.getEquationCursor().getParent();
					MathBox story = MathTemplates.tripleFrame(current, editor);
					formatter.insertContent(story, true);
				}
				break;
			case 7:
				if (true) {
					current = editor.getEquationCursor().getParent();
					MathBox story = MathTemplates.pairedRow(current, editor);
					formatter.insertContent(story, true);
				}
				break;
			case 8:
				if (true) {
					current = editor.getEquationCursor().getParent();
					MathBox story = MathTemplates.singleRow(current, editor);
					formatter.insertContent(story, true);
				}
				break;
			case 9:
				if (true) {
					current = editor.getEquationCursor().getParent();
					MathBox integral = MathTemplates.twoPartGroup(current, editor);
					formatter.insertContent(integral, true);
				}
				break;
			case 10:
				if (true) {
					current = editor.getEquationCursor().getParent();
					MathBox wrapped = MathTemplates.wrapInBox(current, editor);
					formatter.insertContent(wrapped, true);
				}
				break;
			case 11:
				if (true) {
					current = editor.getEquationCursor().getParent();
					MathBox nested = MathTemplates.nestedBox(current, editor);
					formatter.insertContent(nested, true);
				}
				break;
			// Code 12 is the first to use insertBox, which takes no flag. The same path is used
			// later by spacers, symbols, sequences and the label-driven nodes.
			case 12:
				if (true) {
					current = editor.getEquationCursor().getParent();
					MathBox empty = MathTemplates.emptyNode(current, editor);
					formatter.insertBox(empty);
				}
				break;
			// Codes 14 to 21 build delimited groups. Code 14 has its own builder, while 15 to 21
			// all call delimited with an opening and a closing string, written either as the
			// literal character or as an entity name; for example, 15 passes [ and ].
			case 14:
				if (true) {
					current = editor.getEquationCursor().getParent();
					MathBox integral = MathTemplates.parenthesized(current, editor);
					formatter.insertContent(integral, true);
				}
				break;
			case 15:
				if (true) {
					current = editor.getEquationCursor().getParent();
					MathBox integral = MathTemplates.delimited(current, editor, "[", "]");
					formatter.insertContent(integral, true);
				}
				break;
			case 16:
				if (true) {
					current = editor.getEquationCursor().getParent();
					MathBox integral = MathTemplates.delimited(current, editor, "{", "}");
					formatter.insertContent(integral, true);
				}
				break;
			case 17:
				if (true) {
					current = editor.getEquationCursor().getParent();
					MathBox integral = MathTemplates.delimited(current, editor, "&langle;", "&rangle;");
					formatter.insertContent(integral, true);
				}
				break;
			case 18:
				if (true) {
					current = editor.getEquationCursor().getParent();
					MathBox integral = MathTemplates.delimited(current, editor, "|", "|");
					formatter.insertContent(integral, true);
				}
				break;
			case 19:
				if (true) {
					current = editor.getEquationCursor().getParent();
					MathBox integral = MathTemplates.delimited(current, editor, "&lceil;", "&rceil;");
					formatter.insertContent(integral, true);
				}
				break;
			case 20:
				if (true) {
					current = editor.getEquationCursor().getParent();
					MathBox integral = MathTemplates.delimited(current, editor, "&lfloor;", "&rfloor;");
					formatter.insertContent(integral, true);
				}
				break;
			case 21:
				if (true) {
					current = editor.getEquationCursor().getParent();
					MathBox integral = MathTemplates.delimited(current, editor, "&Verbar;", "&Verbar;");
					formatter.insertContent(integral, true);
				}
				break;
			// Codes 23 to 31 and 72 call flaggedText with an entity-name string and a boolean.
			// Each of them passes true except code 26, which passes false together with &prime;.
			case 23:
				if (true) {
					current = editor.getEquationCursor().getParent();
					MathBox integral = MathTemplates.flaggedText(current, editor, "&macr;", true);
					formatter.insertContent(integral, true);
				}
				break;
			// From here on, some cases declare their box variable without a block. Each such name
			// stays in scope to the end of the switch and must not be declared again in a later
			// case.
			case 24:
				current = editor.getEquationCursor().getParent();
				MathBox arrow = MathTemplates.flaggedText(current, editor, "&rarr;", true);
				formatter.insertContent(arrow, true);
				break;
			case 25:
				current = editor.getEquationCursor().getParent();
				MathBox darrow = MathTemplates.flaggedText(current, editor, "&rharu;", true);
				formatter.insertContent(darrow, true);
				break;
			case 26:
				current = editor.getEquationCursor().getParent();
				MathBox prime = MathTemplates.flaggedText(current, editor, "&prime;", false);
				formatter.insertContent(prime, true);
				break;
			case 27:
				if (true) {
					current = editor.getEquationCursor().getParent();
					MathBox integral = MathTemplates.flaggedText(current, editor, "&dot;", true);
					formatter.insertContent(integral, true);
				}
				break;
			case 28:
				if (true) {
					current = editor.getEquationCursor().getParent();
					MathBox integral = MathTemplates.flaggedText(current, editor, "&ddot;", true);
					formatter.insertContent(integral, true);
				}
				break;
			case 29:
				if (true) {
					current = editor.getEquationCursor().getParent();
					MathBox arc = MathTemplates.flaggedText(current, editor, "&tilde;", true);
					formatter.insertContent(arc, true);
				}
				break;
			case 30:
				if (true) {
					current = editor.getEquationCursor().getParent();
					MathBox arc = MathTemplates.flaggedText(current, editor, "&hat;", true);
					formatter.insertContent(arc, true);
				}
				break;
			case 31:
				if (true) {
					current = editor.getEquationCursor().getParent();
					MathBox arc = MathTemplates.flaggedText(current, editor, "&harr;", true);
					formatter.insertContent(arc, true);
				}
				break;
			// Codes 33 to 38 pass a function name to functionCall. Codes 39 to 41 pass names to
			// signedFunctionCall; there 39 takes cos and 40 takes sin, the reverse of the order
			// used by 33 and 34.
			case 33:
				if (true) {
					current = editor.getEquationCursor().getParent();
					MathBox fc = MathTemplates.functionCall(current, editor, "sin");
					formatter.insertContent(fc, true);
				}
				break;
			case 34:
				if (true) {
					current = editor.getEquationCursor().getParent();
					MathBox fc = MathTemplates.functionCall(current, editor, "cos");
					formatter.insertContent(fc, true);
				}
				break;
			case 35:
				if (true) {
					current = editor.getEquationCursor().getParent();
					MathBox fc = MathTemplates.functionCall(current, editor, "tan");
					formatter.insertContent(fc, true);
				}
				break;
			case 36:
				if (true) {
					current = editor.getEquationCursor().getParent();
					MathBox fc = MathTemplates.functionCall(current, editor, "sec");
					formatter.insertContent(fc, true);
				}
				break;
			case 37:
				if (true) {
					current = editor.getEquationCursor().getParent();
					MathBox fc = MathTemplates.functionCall(current, editor, "csc");
					formatter.insertContent(fc, true);
				}
				break;
			case 38:
				if (true) {
					current = editor.getEquationCursor().getParent();
					MathBox fc = MathTemplates.functionCall(current, editor, "cot");
					formatter.insertContent(fc, true);
				}
				break;
			case 39:
				if (true) {
					current = editor.getEquationCursor().getParent();
					MathBox fc = MathTemplates.signedFunctionCall(current, editor, "cos");
					formatter.insertContent(fc, true);
				}
				break;
			case 40:
				if (true) {
					current = editor.getEquationCursor().getParent();
					MathBox fc = MathTemplates.signedFunctionCall(current, editor, "sin");
					formatter.insertContent(fc, true);
				}
				break;
			case 41:
				if (true) {
					current = editor.getEquationCursor().getParent();
					MathBox fc = MathTemplates.signedFunctionCall(current, editor, "tan");
					formatter.insertContent(fc, true);
				}
				break;
			// Codes 43 to 46 differ only in the two integers given to repeatedGroup: 1 and 2, 2
			// and 1, 2 and 2, and 3 and 3.
			case 43:
				if (true) {
					current = editor.getEquationCursor().getParent();
					MathBox mp = MathTemplates.repeatedGroup(current, editor, 1, 2);
					formatter.insertContent(mp, true);
				}
				break;
			case 44:
				if (true) {
					current = editor.getEquationCursor().getParent();
					MathBox mp = MathTemplates.repeatedGroup(current, editor, 2, 1);
					formatter.insertContent(mp, true);
				}
				break;
			case 45:
				if (true) {
					current = editor.getEquationCursor().getParent();
					MathBox mp = MathTemplates.repeatedGroup(current, editor, 2, 2);
					formatter.insertContent(mp, true);
				}
				break;
			case 46:
				if (true) {
					current = editor.getEquationCursor().getParent();
					MathBox mp = MathTemplates.repeatedGroup(current, editor, 3, 3);
					formatter.insertContent(mp, true);
				}
				break;
			// This integral is declared directly in the switch scope. That is legal only because
			// every earlier integral sat inside a closed if (true) block. Any later case that
			// declares integral again will not compile.
			case 49:
				current = editor.getEquationCursor().getParent();
				MathBox integral = MathTemplates.differentialNode(current, editor);
				formatter.insertContent(integral, true);
				break;
			case 50:
				current = editor.getEquationCursor().getParent();
				MathBox dpp = MathTemplates.differentialWithPart(current, editor, true);
				formatter.insertContent(dpp, true);
				break;
			case 51:
				current = editor.getEquationCursor().getParent();
				MathBox bint = MathTemplates.integralBounded(current, editor);
				formatter.insertContent(bint, true);
				break;
			case 52:
				current = editor.getEquationCursor().getParent();
				MathBox int1 = MathTemplates.integralNode(current, editor);
				formatter.insertContent(int1, true);
				break;
			case 53:
				current = editor.getEquationCursor().getParent();
				MathBox summation = MathTemplates.summationNode(current, editor);
				formatter.insertContent(summation, true);
				break;
			// summationBounded is shared with code 208, which passes true where this case passes
			// false. productBounded at code 56 likewise passes false.
			case 54:
				current = editor.getEquationCursor().getParent();
				MathBox bsum = MathTemplates.summationBounded(current, editor, false);
				formatter.insertContent(bsum, true);
				break;
			case 55:
				current = editor.getEquationCursor().getParent();
				MathBox pr = MathTemplates.productWithLimits(current, editor);
				formatter.insertContent(pr, true);
				break;
			case 56:
				current = editor.getEquationCursor().getParent();
				MathBox bprod = MathTemplates.productBounded(current, editor, false);
				formatter.insertContent(bprod, true);
				break;
			case 57:
				current = editor.getEquationCursor().getParent();
				MathBox elim = MathTemplates.limitExpression(current, editor);
				formatter.insertContent(elim, true);
				break;
			// Codes 58, 59 and 60 pass 1, 0 and 2 to gradientOperator, so the integer does not
			// follow the order of the codes.
			case 58:
				current = editor.getEquationCursor().getParent();
				MathBox grad = MathTemplates.gradientOperator(current, editor, 1);
				formatter.insertContent(grad, true);
				break;
			case 59:
				current = editor.getEquationCursor().getParent();
				MathBox pg = MathTemplates.gradientOperator(current, editor, 0);
				formatter.insertContent(pg, true);
				break;
			case 60:
				current = editor.getEquationCursor().getParent();
				MathBox eg = MathTemplates.gradientOperator(current, editor, 2);
				formatter.insertContent(eg, true);
				break;
			case 72:
				current = editor.getEquationCursor().getParent();
				MathBox sup = MathTemplates.flaggedText(current, editor, "&cub;", true);
				formatter.insertContent(sup, true);
				break;
			// Codes 83 to 86 insert a single node built from a fixed entity-name string:
			// spacerNode for 83 and 84, symbolNode for 85 and 86.
			case 83:
				MathBox sp = MathTemplates.spacerNode(editor.getEquationCursor().getParent(), editor, "&ThinSpace;");
				formatter.insertBox(sp);
				break;
			case 84:
				MathBox nsp = MathTemplates.spacerNode(editor.getEquationCursor().getParent(), editor, "&NegativeThinSpace;");
				formatter.insertBox(nsp);
				break;
			case 85:
				MathBox itNode = MathTemplates.symbolNode(editor.getEquationCursor().getParent(), editor, "&InvisibleTimes;");
				formatter.insertBox(itNode);
				break;
			case 86:
				MathBox afNode = MathTemplates.symbolNode(editor.getEquationCursor().getParent(), editor, "&ApplyFunction;");
				formatter.insertBox(afNode);
				break;
			// Codes 87 to 89 build sequences from the anchor and the editor alone, with no string
			// or flag.
			case 87:
				MathBox boxSeq = MathTemplates.boxedSequence(editor.getEquationCursor().getParent(), editor);
				formatter.insertBox(boxSeq);
				break;
			case 88:
				MathBox altSeq = MathTemplates.alternatingSequence(editor.getEquationCursor().getParent(), editor);
				formatter.insertBox(altSeq);
				break;
			case 89:
				MathBox defaultSeq = MathTemplates.defaultSequence(editor.getEquationCursor().getParent(), editor);
				formatter.insertBox(defaultSeq);
				break;
			// Code 90 is the highest in the low range; the next handled code is 205.
			case 90:
				current = editor.getEquationCursor().getParent();
				MathBox logExpr = MathTemplates.logNode(current, editor, true);
				formatter.insertContent(logExpr, true);
				break;
			// Codes 205 to 207 are the only ones that read label, passing it unchanged to
			// textNode, numberNode or symbolNode. Every other code ignores label, so for those
			// codes the caller's value has no effect.
			case 205:
				MathBox textNode = MathTemplates.textNode(editor.getEquationCursor().getParent(), editor, label);
				formatter.insertBox(textNode);
				break;
			case 206:
				MathBox numNode = MathTemplates.numberNode(editor.getEquationCursor().getParent(), editor, label);
				formatter.insertBox(numNode);
				break;
			// symbolNode serves both the fixed strings at codes 85 and 86 and the caller's label
			// here.
			case 207:
				MathBox symNode = MathTemplates.symbolNode(editor.getEquationCursor().getParent(), editor, label);
				formatter.insertBox(symNode);
				break;
			// This case matches code 54 except that it passes true to summationBounded.
			case 208:
				current = editor.getEquationCursor().getParent();
				MathBox upper = MathTemplates.summationBounded(current, editor, true);
				formatter.insertContent(upper, true);
				break;
		}
	}
}
