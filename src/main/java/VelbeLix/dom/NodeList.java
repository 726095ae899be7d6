/*
 * Keeps child nodes in insertion order in a Vector. addChild appends and copies the new size into
 * the public length field.
 */
package VelbeLix.dom;

import a.a.a.DomNode;
import a.a.a.DomNodeList;

import java.util.Vector;

public class NodeList implements DomNodeList
{
    private Vector children = new Vector();
    public int length;

    public int getLength()
    {
        return children.size();
    }

    public DomNode item(int index)
    {
        return (DomNode) children.elementAt(index);
    }

    public void addChild(DomNode child)
    {
        children.addElement(child);
        length = children.size();
    }
}
