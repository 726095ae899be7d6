/*
 * Turns a fenced row into displayable children. On its first measure it keeps the real children in
 * originalChildren and rebuilds children as an opening operator, the real children with separator
 * operators between them, and a closing operator, then measures the result as a Row. copy points
 * the copy's saved list at the copy's own nodes, and XML output briefly swaps the saved children
 * back in so the built operators are not written.
 */
package VelbeLix.layout2;

import java.util.Vector;
import VelbeLix.color.AtomUtil;
import VelbeLix.color.MathWriter;
import VelbeLix.editor2.MathDocument;

/**
 * FencedNode.
 */

public class FencedNode extends Row {

    /**
     * Null until the first measure; after that it holds the real children while the children
     * vector holds the built layout, operators included.
     */
    public Vector originalChildren = null;

    public FencedNode(MathBox parent) {
        super(parent);
        serial = 68;
    }

    public FencedNode() {
        serial = 68;
    }

    public FencedNode(MathDocument document) {
        super(document);
        serial = 68;
    }

    public void measure() {

        foreground = getColor((short) 4);
        background = getColor((short) 17);

        simple = false;

        // ---------------------- //
        if (originalChildren == null) {
            // -- 子元を温存
            originalChildren = children;
            // This block runs only once, because originalChildren stays set afterwards; later
            // measures reuse the built vector instead of adding the fences and separators again.
            children = new Vector();
            // -- 開始
            String beginParen = resolveAttribute((short) 42);
            if (beginParen.length() > 0) {
                MathBox mt = new MathOperator(this);
                mt.appendText(beginParen);
                addChild(mt);
            }
            // -- 分離
            String sepParen = resolveAttribute((short) 52);
            int sepLength = sepParen.length();
            MathBox mb = null;
            MathOperator mo = null;
            // A separator follows every child except the last one. Separator a uses character a of
            // the separator string, and once the string runs out its last character repeats: with
            // ",;" and four children the separators are ",", ";", ";".
            for (int a = 0; a < originalChildren.size() - 1; a++) {

                mb = (MathBox) originalChildren.elementAt(a);
                mb.setParent(this);
                addChild(mb); // 親子関係を変える
                if (sepLength > 0) {
                    // SEPARATORSを追加
                    mo = new MathOperator(this);
                    if (a < sepLength) {
                        mo.appendText(sepParen.substring(a, a + 1));
                    } else {
                        mo.appendText(sepParen.substring(sepLength - 1));
                    }
                    addChild(mo);
                }
            }

            // -- 最後
            if (originalChildren.size() > 0) {
                // With no children, only the opening and closing operators are built.
                mb = (MathBox) originalChildren.elementAt(originalChildren.size() - 1);
                mb.setParent(this);
                addChild(mb);
            }
            // -- 終了
            String endParen = resolveAttribute((short) 43);
            if (endParen.length() > 0) {
                MathBox mt = new MathOperator(this);
                mt.appendText(endParen);
                addChild(mt);
            }

        }

        super.measure();
    }

    public void positionChildren() {
        super.positionChildren();
    }

    public MathBox copy() {
        FencedNode olb = (FencedNode) super.copy();
        olb.originalChildren = new Vector();
        // AtomUtil.findMatchingNode is applied to each saved child, using this node and the copy,
        // so the copy's originalChildren refer to nodes in the copied tree.
        for (int a = 0; a < originalChildren.size(); a++) {
            MathBox mb = AtomUtil.findMatchingNode(this, olb, (MathBox) originalChildren.elementAt(a));
            olb.originalChildren.addElement(mb);
        }
        return olb;
    }

    public void writeXmlImpl(String indent, MathWriter out, boolean selective, boolean keyin, String namespace,
            boolean check, int sel) {

        // If only the selection is being written and this node is not selected, each built child
        // is still visited so that selected descendants get written.
        if (selective && !selected) {
            for (int a = 0; a < children.size(); a++) {
                MathBox mb = childAt(a);
                mb.writeXmlImpl(indent, out, selective, keyin, namespace, check, sel);
            }
            return;
        }

        if (!check || core == null) {

            // The real children stand in for the built ones only during the Row write and are put
            // back right after, so the output holds no generated fence or separator operators.
            Vector ov = children;
            children = originalChildren;
            super.writeXmlImpl(indent, out, selective, keyin, namespace, check, sel);
            children = ov;

        } else {
            core.writeXmlImpl(indent, out, selective, keyin, namespace, check, sel);
        }

        return;

    }

    public String getTypeName() {
        return "VelbeLix.schema.MFenced";
    }
}
