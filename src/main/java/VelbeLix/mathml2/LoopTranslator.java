/*
 * Classifies a layout node by the integer parsed from its third child, then expands it into
 * content boxes: kindOf maps the count range to a kind from 1 to 4, and emit dispatches to the
 * matching expander. Counts 0..4 give kind 1, -1 gives kind 2 and -4..-2 give kind 3. A
 * SubSupLayout other than Sub whose count is in none of those ranges gives kind 4. Anything else
 * gives -1.
 */
package VelbeLix.mathml2;

import VelbeLix.layout2.ContentBox;
import VelbeLix.layout2.MathBox;
import VelbeLix.layout2.Sub;
import VelbeLix.layout2.SubSupLayout;
import VelbeLix.layout2.SupBox;

/**
 * 循环布局相关的翻译辅助类（do / for / int / new）。
 *   - emit：按类型把节点展开为内容子树；
 *   - parseCount：从节点的第三个子节点解析出重复次数；
 *   - isDo/isFor/isInt/isNew：判定某 MathBox 是否属于某类循环布局；
 *   - kindOf：依次检查 do (0..4) / for (-1) / int (-2..-4) / new，都不符合时返回 -1。
 */
public class LoopTranslator extends Translator {
    /** 把循环布局 row 节点展开为内容子树，挂到 newParent 下。 */
    public static void emit(int kind, MathBox row, ContentBox newParent)
	throws CompileException {
	// Kinds outside 1 to 4, such as the -1 from kindOf, add nothing to newParent.
	switch (kind) {
	case 1:
	    emitDo(row, newParent);
	    return;
	case 2:
	    emitFor(row, newParent);
	    return;
	case 3:
	    emitInt(row, newParent);
	    return;
	case 4:
	    emitNew(row, newParent);
	    return;
	}
    }

    public static int kindOf(MathBox row)
	throws CompileException {
	// isNew accepts any non-Sub SubSupLayout, so it is tested last, after every count test has
	// failed.
	int kind = -1;
	if (isDo(row))
	    kind = 1;
	else if (isFor(row))
	    kind = 2;
	else if (isInt(row))
	    kind = 3;
	else if (isNew(row))
	    kind = 4;
	return kind;
    }

    public static boolean isDo(MathBox me)
    {
	try {
	    // Any parse failure, including a node that is not a SubSupLayout, counts as not a do
	    // layout.
	    int ret = parseCount(me);
	    if (ret < 0 || ret >= 5)
		return false;
	    return true;
	} catch (NumberFormatException e) { }
	return false;
    }

    public static boolean isFor(MathBox me)
    {
	try {
	    return parseCount(me) == -1;
	} catch (NumberFormatException e) { }
	return false;
    }

    public static boolean isInt(MathBox me)
    {
	try {
	    int ret = parseCount(me);
	    // Accepts only -2, -3 and -4.
	    return ret < -1 && ret > -5;
	} catch (NumberFormatException e) { }
	return false;
    }

    /**
     * 是 SubSupLayout 但不是 Sub 时为 true。
     */
    public static boolean isNew(MathBox me)
    {
	if (!(me instanceof SubSupLayout))
	    return false;
	if (me instanceof Sub)
	    return false;
	return true;
    }

    private static void emitDo(MathBox me, ContentBox newParent)
	throws CompileException {

	MathBox show = me;

	// A failed parse leaves count at 0, so it takes the final branch just like an explicit 0.
	int count = 0;
	try {
	    count = parseCount(show);
	} catch (NumberFormatException e) { }
	    
	// Reached through kindOf, count is 2 to 4 here; the apply gets a tag-191 head and then count
	// repetitions of the body.
	if (count > 1) {
	    ContentBox newNewParent = createApply(newParent, show);
	    ContentBox g = new ContentBox(newNewParent, (short) 191, 205);
	    newNewParent.addChild(g);
	    // For a SupBox, the base child is processed count times straight into the apply.
	    if (show instanceof SupBox) {
		for (int i = 0; i < count; i++) {
		    Emitter.processNode(show.childAt(0), newNewParent, 1);
		}
	    } else {
		// Otherwise a tag-169 box holding a Sub built from copies of the first two children
		// becomes the node's core, and count copies of it go into the apply; the box itself is not
		// added to newParent.
		ContentBox repeat =
		    new ContentBox(newParent, (short) 169, 0);
		show.core = repeat;
		repeat.hostNode = show;
		repeat.selfClosing2 = false;

		MathBox newBody = new Sub(repeat);

		newBody.addChild(show.childAt(0).copy());
		newBody.addChild(show.childAt(1).copy());

		repeat.addChild(newBody);

		for (int i = 0; i < count; i++) {
		    newNewParent.addChild(repeat.copy());
		}
	    }
	} else if (count == 1) {
	    // A count of 1 emits the base child once, with no apply wrapper.
	    Emitter.processNode(show.childAt(0), newParent, 1);
	} else {
	    // A count of 0, or a failed parse, yields one tag-195 box with no children.
	    ContentBox m1 = new ContentBox(newParent, (short) 195, 0);
	    newParent.addChild(m1);
	}
    }

    private static void emitFor(MathBox me, ContentBox newParent)
	throws CompileException {

	MathBox show = me;

	// A for layout always gets one apply with a tag-113 head and a single copy of the body, built
	// the same way as in emitDo.
	ContentBox newNewParent = createApply(newParent, show);
	ContentBox point = new ContentBox(newNewParent, (short) 113, 203);
	newNewParent.addChild(point);

	if (show instanceof SupBox) {
	    Emitter.processNode(show.childAt(0), newNewParent, 1);
	} else {
	    ContentBox repeat = new ContentBox(newParent, (short) 169, 0);
	    show.core = repeat;
	    repeat.hostNode = show;
	    repeat.selfClosing2 = false;

	    MathBox newBody = new Sub(repeat);

	    newBody.addChild(show.childAt(0).copy());
	    newBody.addChild(show.childAt(1).copy());

	    repeat.addChild(newBody);

	    newNewParent.addChild(repeat.copy());
	}
    }

    private static void emitInt(MathBox me, ContentBox newParent)
	throws CompileException {
	MathBox show = me;

	int count = 0;
	try {
	    count = parseCount(show);
	} catch (NumberFormatException e) { }

	// The brace (tag 171) holds a tag-113 point and then the body: for a SupBox the base's
	// children go in directly, otherwise a tag-169 box wraps a Sub copy of the first two children.
	ContentBox brace = new ContentBox(newParent, (short) 171, 0);
	ContentBox point = new ContentBox(brace, (short) 113, 203);
	brace.addChild(point);
	if (show instanceof SupBox) {
	    Emitter.processChildren(show.childAt(0), brace);
	} else {
	    ContentBox repeat = new ContentBox(brace, (short) 169, 0);
	    repeat.selfClosing2 = false;

	    MathBox newBody = new Sub(repeat);

	    newBody.addChild(show.childAt(0).copy());
	    newBody.addChild(show.childAt(1).copy());

	    repeat.addChild(newBody);

	    brace.addChild(repeat);
	}

	// For example, count -3 gives an apply with a tag-191 head and three brace copies; in this
	// branch the brace is not linked as the node's core.
	if (count < -1) {
	    ContentBox vert = createApply(newParent, show);
	    ContentBox g = new ContentBox(vert, (short) 191, 205);
	    vert.addChild(g);

	    for (int i = 0; i < -count; i++)
		vert.addChild(brace.copy());
	} else {
	    // Only when count is -1 or above, or did not parse, is the brace itself added and linked
	    // back to the node.
	    brace.hostNode = show;
	    show.core = brace;
	    newParent.addChild(brace);
	}
    }

    private static void emitNew(MathBox me, ContentBox newParent)
	throws CompileException {
	MathBox show = me;

	ContentBox repeat = new ContentBox(newParent, (short) 169, 0);
	show.core = repeat;
	repeat.hostNode = show;
	repeat.selfClosing2 = false;

	MathBox newBody;

	// Rebuilds the node's own layout class, testing SupBox before Sub, and copies three children,
	// so the node must have at least three.
	if (show instanceof SupBox)
	{
	    newBody = new SupBox(repeat);
	}
	else if (show instanceof Sub)
	{
	    newBody = new Sub(repeat);
	}
	else
	{
	    newBody = new SubSupLayout(repeat);
	}
	newBody.addChild(show.childAt(0).copy());
	newBody.addChild(show.childAt(1).copy());
	newBody.addChild(show.childAt(2).copy());

	repeat.addChild(newBody);

	newParent.addChild(repeat);
    }

    /**
     * 从 MathBox 的 super 子树生成 ContentBox，再逐项剥出 cn/apply-with-{plus,minus}
     * 模式并累积为 int 值。输入非循环布局节点时抛 NumberFormatException。
     */
    static int parseCount(MathBox me)
	throws NumberFormatException
    {
	String ret = "";
	if (me instanceof SubSupLayout) {
	    // The count comes from the third child, processed via copy() into a scratch tag-171 box
	    // that is never added to a parent here.
	    MathBox show = me.childAt(2);

	    ContentBox copy = new ContentBox(me, (short) 171, 0);
	    try {
		Emitter.processChildren(show.copy(), copy);
	    } catch (CompileException e) {
		// Compile errors become NumberFormatException, the only exception the is* tests catch.
		throw new NumberFormatException();
	    }

	    // The processed count must be exactly one box.
	    if (copy.getChildCount() == 1) {
		MathBox count = copy.childAt(0);
		if (count != null &&
		    count instanceof ContentBox &&
		    ((ContentBox) count).tagName.equals("cn"))
		{
		    ret = count.text;
		} else if (count != null &&
			   count instanceof ContentBox &&
			   ((ContentBox) count).tagName.equals("apply") &&
			   count.getChildCount() == 2)
		{
		    // For example, apply(minus, cn 3) builds the text -3 and the value -3, while
		    // apply(plus, cn 2) gives 2.
		    MathBox sign = count.childAt(0);
		    if (sign instanceof ContentBox &&
			(((ContentBox) sign).tagName.equals("minus") ||
			 ((ContentBox) sign).tagName.equals("plus")))
		    {
			if (((ContentBox) sign).tagName.equals("minus"))
			    ret += "-";
		    }
		    else
		    {
			throw new NumberFormatException();
		    }
		    MathBox a = count.childAt(1);
		    if (a != null &&
			a instanceof ContentBox &&
			((ContentBox) a).tagName.equals("cn"))
		    {
			ret += a.text;
		    }
		    else
		    {
			throw new NumberFormatException();
		    }
		}

		// Integer.parseInt throws NumberFormatException on text that is not a whole number.
		return Integer.parseInt(ret);
	    } else {
		throw new NumberFormatException();
	    }
	}
	else
	{
	    throw new NumberFormatException();
	}
    }
}
