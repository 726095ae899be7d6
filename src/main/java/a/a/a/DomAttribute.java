package a.a.a;

/** DOM Attr of the equation tree: only the members called through this type. */
public interface DomAttribute extends DomNode {

    /** ownerElement */
    DomElement aV();

    /** name */
    String aY();

    /**
     * getValue keeps its DOM name, unlike the shortened members above.
     */
    String getValue();
}
