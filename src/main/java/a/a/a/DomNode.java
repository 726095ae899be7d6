package a.a.a;

/** DOM Node of the equation tree: only the members called through this type. */
public interface DomNode {

    /** ownerDocument */
    DomDocument r();

    /** hasChildNodes */
    boolean w();

    /** lastChild */
    DomNode u();
}
