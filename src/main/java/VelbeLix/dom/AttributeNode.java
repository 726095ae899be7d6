package VelbeLix.dom;

import VelbeLix.editor2.MathDocument;
import VelbeLix.layout2.MathBox;

import a.a.a.e;
import a.a.a.i;
import a.a.a.j;
import a.a.a.l;
import a.a.a.m;
import a.a.a.n;
import a.a.a.o;

public class AttributeNode implements m
{
    private i document = null;
    private j ownerElement = null;
    private String name = "";
    private boolean specified = false;
    private String value = "";

    /**
     * Used by cloneNode: the copy has no owner element, so it can be given to another element, and
     * it is always marked as specified.
     */
    private AttributeNode(AttributeNode source)
    {
        name = source.aY();
        value = source.getValue();
        specified = true;
        document = source.r();
    }

    public AttributeNode(i document, String name)
    {
        this.document = document;
        this.name = name;
    }

    /**
     * The owner element must be non-null because its document is read here.
     */
    public AttributeNode(j ownerElement, String name, String value)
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

    /**
     * Setting the value goes through updateValue so the owning box and document stay in sync.
     */
    public void setNodeValue(String value) throws l
    {
        updateValue(value);
    }

    public j aV()
    {
        return ownerElement;
    }

    public void setOwnerElement(j ownerElement)
    {
        this.ownerElement = ownerElement;
    }

    public String getNodeName()
    {
        return name;
    }

    public String getNodeValue() throws l
    {
        return value;
    }

    /**
     * With an owner, the value is also written to the box's attribute table and the document is
     * marked modified. Without an owner, only this object changes.
     */
    public void updateValue(String value) throws l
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
        // 2 is the DOM ATTRIBUTE_NODE type code.
        return 2;
    }

    public n getParentNode()
    {
        return null;
    }

    public o getChildNodes()
    {
        return null;
    }

    public n getFirstChild()
    {
        return null;
    }

    public n u()
    {
        return null;
    }

    public n getPreviousSibling()
    {
        return null;
    }

    public n getNextSibling()
    {
        return null;
    }

    public e getAttributes()
    {
        return null;
    }

    public boolean hasAttributes()
    {
        return false;
    }

    public i r()
    {
        return document;
    }

    public void setDocument(i document)
    {
        this.document = document;
    }

    /**
     * Attributes have no children here, so the tree-mutation methods do nothing and return null.
     */
    public n insertBefore(n newChild, n refChild) throws l
    {
        return null;
    }

    public n replaceChild(n newChild, n oldChild) throws l
    {
        return null;
    }

    public n removeChild(n oldChild) throws l
    {
        return null;
    }

    public n appendChild(n newChild) throws l
    {
        return null;
    }

    public boolean w()
    {
        return false;
    }

    public n cloneNode(boolean deep)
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

    public void setPrefix(String prefix) throws l
    {
    }

    /**
     * Returns the name rather than the value.
     */
    public String getTextContent()
    {
        return getNodeName();
    }

    /**
     * Unlike updateValue, this does not touch the owner box or mark the document modified; it is
     * for loading values without recording an edit.
     */
    public void setValueQuietly(String value)
    {
        this.value = value;
        specified = true;
    }
}
