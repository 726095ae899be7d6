package a.a.a;

/** DOM Node of the equation tree: only the members called through this type. */
public interface n {

    /** ownerDocument */
    i r();

    /** hasChildNodes */
    boolean w();

    /** lastChild */
    n u();
}
