/*
 * Represents one attribute of a MathBox element as a leaf DOM node with a name, a string value and
 * a specified flag. It keeps its document and owner element. Its setters differ in reach:
 * updateValue and setNodeValue also copy the value into the owner's attribute table and mark the
 * document dirty, while setValueQuietly changes only this node. Every child, sibling and namespace
 * query returns null or false, since an attribute here has no tree of its own.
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
import a.a.a.DomNodeList;

public class AttributeNode implements DomAttribute
{
    private DomDocument document = null;
    private DomElement ownerElement = null;
    private String name = "";
    private boolean specified = false;
    private String value = "";

    /**
     * Used only by cloneNode. The copy takes the name, value and document but no owner element,
     * and is always marked specified, so setNamedItem will adopt it for any element of the same
     * document.
     */
    private AttributeNode(AttributeNode source)
    {
        name = source.aY();
        value = source.getValue();
        specified = true;
        document = source.r();
    }

    /**
     * Creates a detached, unspecified attribute with an empty value. NamedNodeMap.setNamedItem
     * fills in the owner when the attribute is added.
     */
    public AttributeNode(DomDocument document, String name)
    {
        this.document = document;
        this.name = name;
    }

    /**
     * Takes the document from the owner element and counts as specified, since an explicit value
     * is given.
     */
    public AttributeNode(DomElement ownerElement, String name, String value)
    {
        document = ownerElement.r();
        this.ownerElement = ownerElement;
        this.name = name;
        this.value = value;
        specified = true;
    }

    public String aY()
    {
        return name;
    }

    public boolean isSpecified()
    {
        return specified;
    }

    public String getValue()
    {
        return value;
    }

    public void setNodeValue(String value) throws DomException
    {
        updateValue(value);
    }

    public DomElement aV()
    {
        return ownerElement;
    }

    public void setOwnerElement(DomElement ownerElement)
    {
        this.ownerElement = ownerElement;
    }

    public String getNodeName()
    {
        return name;
    }

    public String getNodeValue() throws DomException
    {
        return value;
    }

    /**
     * When an owner is set, it must be a MathBox and the document a MathDocument, or the casts
     * throw ClassCastException. With no owner, only this node changes and the document's dirty
     * flag is left as it was.
     */
    public void updateValue(String value) throws DomException
    {
        this.value = value;
        specified = true;
        String attributeName = aY();
        if (ownerElement != null)
        {
            ((MathBox) ownerElement).attributes.put(attributeName, value);
            ((MathDocument) document).dirty = true;
        }

    }

    public short getNodeType()
    {
        return 2;
    }

    public DomNode getParentNode()
    {
        return null;
    }

    public DomNodeList getChildNodes()
    {
        return null;
    }

    public DomNode getFirstChild()
    {
        return null;
    }

    public DomNode u()
    {
        return null;
    }

    public DomNode getPreviousSibling()
    {
        return null;
    }

    public DomNode getNextSibling()
    {
        return null;
    }

    public DomNamedNodeMap getAttributes()
    {
        return null;
    }

    public boolean hasAttributes()
    {
        return false;
    }

    public DomDocument r()
    {
        return document;
    }

    public void setDocument(DomDocument document)
    {
        this.document = document;
    }

    public DomNode insertBefore(DomNode newChild, DomNode refChild) throws DomException
    {
        return null;
    }

    public DomNode replaceChild(DomNode newChild, DomNode oldChild) throws DomException
    {
        return null;
    }

    public DomNode removeChild(DomNode oldChild) throws DomException
    {
        return null;
    }

    public DomNode appendChild(DomNode newChild) throws DomException
    {
        return null;
    }

    public boolean w()
    {
        return false;
    }

    /**
     * Ignores deep, as an attribute has no children; the private copy constructor decides what the
     * clone keeps.
     */
    public DomNode cloneNode(boolean deep)
    {
        return new AttributeNode(this);
    }

    public void normalize()
    {
    }

    public boolean isSupported(String feature, String version)
    {
        return false;
    }

    public boolean supports(String feature, String version)
    {
        return false;
    }

    public String getNamespaceURI()
    {
        return null;
    }

    public String getPrefix()
    {
        return null;
    }

    public void setPrefix(String prefix) throws DomException
    {
    }

    public String getTextContent()
    {
        return getNodeName();
    }

    /**
     * Sets the value without touching the owner's attribute table or the document's dirty flag,
     * unlike updateValue.
     */
    public void setValueQuietly(String value)
    {
        this.value = value;
        specified = true;
    }
}
