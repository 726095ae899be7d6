package VelbeLix.dom;

import a.a.a.n;
import a.a.a.o;

import java.util.Vector;

public class NodeList implements o
{
    private Vector children = new Vector();
    /**
     * Mirror of children.size(), updated only by addChild; getLength reads the vector directly.
     */
    public int length;

    public int getLength()
    {
        return children.size();
    }

    public n item(int index)
    {
        return (n) children.elementAt(index);
    }

    public void addChild(n child)
    {
        children.addElement(child);
        length = children.size();
    }
}
