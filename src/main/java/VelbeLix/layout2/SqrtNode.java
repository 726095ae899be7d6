/*
 * Reshapes a square root node into exactly two children before RootLayout measures it: the content
 * first, then a second child whose type name must be VelbeLix.schema.Box. Only the first child is
 * written as XML, so the added second child never reaches the output.
 */
package VelbeLix.layout2;

import VelbeLix.color.MathWriter;
import VelbeLix.editor2.MathDocument;

/**
 * SqrtNode.
 */

public class SqrtNode extends RootLayout {

    public SqrtNode(MathBox parent) {
        super(parent);
        serial = 4;
    }

    public SqrtNode() {
        serial = 4;
    }

    public SqrtNode(MathDocument document) {
        super(document);
        serial = 4;
    }

    public void measure() {

        int num = children.size();

        // If there are not exactly two children with a Box second, the node is reshaped. One child
        // gets a new MathBox added, and no children get two. Otherwise every child moves into a
        // new Row that becomes the first child, followed by a new MathBox: three children a, b, c
        // become Row(a, b, c) plus that box.
        if (num != 2 || !"VelbeLix.schema.Box".equals((childAt(1)).getTypeName())) {
            if (num == 1) {
                addChild(new MathBox(this));
            } else if (num == 0) {
                addChild(new MathBox(this));
                addChild(new MathBox(this));
            } else {
                MathBox mb = new Row(this);
                while (children.size() > 0) {
                    mb.addChild(removeChildAt(0));
                }
                addChild(mb);
                addChild(new MathBox(this));
            }
        }
        super.measure();
    }

    public String getTypeName() {
        return "VelbeLix.schema.MSqrt";
    }

    public void writeXmlImpl(String indent, MathWriter out, boolean selective, boolean keyin, String namespace, boolean check,
            int sel) {
        // In selective output an unselected root still visits every child, so selected descendants
        // are written.
        if (selective && !selected) {
            for (int a = 0; a < children.size(); a++) {
                MathBox mb = childAt(a);
                mb.writeXmlImpl(indent, out, selective, keyin, namespace, check, sel);
            }
            return;
        }

        if (!check || core == null) {
            // With no children an empty element is written; otherwise only the first child is
            // written, two spaces further in.
            if (children.size() == 0) {
                out.writeLine(indent + buildOpenTag(false, namespace) + "</" + qualifyName(namespace) + ">");
            } else {

                out.writeLine(indent + buildOpenTag(false, namespace));

                String _indent = indent + "  ";

                (childAt(0)).writeXmlImpl(_indent, out, selective, keyin, namespace, check, sel);

                out.writeLine(indent + "</" + qualifyName(namespace) + ">");
            }
        } else
            core.writeXmlImpl(indent, out, selective, keyin, namespace, check, sel);

        return;

    }

}
