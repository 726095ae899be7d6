/*
 * Exposes a MathBox element's attribute table as a DOM named node map, passing each lookup,
 * insertion and removal straight to that table. The owner element must be a MathBox and its
 * document a MathDocument, because the calls cast them. Insertions and successful removals also
 * set the document's dirty flag, and the namespace variants do nothing and return null.
 */
package VelbeLix.dom;

import VelbeLix.editor2.MathDocument;
import VelbeLix.layout2.MathBox;

import a.a.a.DomAttribute;
import a.a.a.DomDocument;
import a.a.a.DomElement;
import a.a.a.DomException;
import a.a.a.DomNamedNodeMap;
import a.a.a.DomNode;

public class NamedNodeMap implements DomNamedNodeMap
{
    private DomDocument document;
    private DomElement ownerElement;

    public NamedNodeMap(DomElement ownerElement)
    {
        document = ownerElement.r();
        this.ownerElement = ownerElement;
    }

    public DomNode getNamedItem(String name)
    {
        return ((MathBox) ownerElement).attributes.getOrCreateProperty(name);
    }

    /**
     * Adopts a node that has no document or no owner first, so a node built with
     * AttributeNode(document, name) passes both checks. A node from another document, or one
     * already owned by a different element, is rejected. The node must be an AttributeNode, or the
     * casts throw ClassCastException.
     */
    public DomNode setNamedItem(DomNode node) throws DomException
    {
        Object previous = null;
        if (node.r() == null)
        {
            ((AttributeNode) node).setDocument(document);
        }

        if (((AttributeNode) node).aV() == null)
        {
            ((AttributeNode) node).setOwnerElement(ownerElement);
        }

        if (node.r() != document)
        {
            throw new DomException(DomException.WRONG_DOCUMENT_ERR, "The argument node was created from a different document");
        }
        else if (((AttributeNode) node).aV() != ownerElement)
        {
            throw new DomException(DomException.INUSE_ATTRIBUTE_ERR, "The argument is already an attribute of another element. To re-use it, you must explicitly clone it first.");
        }
        else
        {
            ((MathDocument) document).dirty = true;
            return ((MathBox) ownerElement).attributes.put((DomAttribute) node);
        }
    }

    /**
     * A missing name is not answered with null but raises NOT_FOUND_ERR, and the dirty flag is
     * then left unchanged.
     */
    public DomNode removeNamedItem(String name) throws DomException
    {
        DomNode removed = ((MathBox) ownerElement).attributes.removeProperty(name);
        if (removed != null)
        {
            ((MathDocument) document).dirty = true;
            return removed;
        }
        else
        {
            throw new DomException(DomException.NOT_FOUND_ERR, "There is no item with the specified name.");
        }
    }

    public DomNode item(int index)
    {
        return ((MathBox) ownerElement).attributes.getOrCreateProperty(index);
    }

    public int getLength()
    {
        return ((MathBox) ownerElement).attributes.size();
    }

    public DomNode getNamedItemNS(String namespaceURI, String localName)
    {
        return null;
    }

    public DomNode setNamedItemNS(DomNode node) throws DomException
    {
        return null;
    }

    public DomNode removeNamedItemNS(String namespaceURI, String localName) throws DomException
    {
        return null;
    }
}
