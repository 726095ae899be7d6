package a.a.a;

/** DOM Attr of the equation tree: only the members called through this type. */
public interface m extends n {

    /** ownerElement */
    j aV();

    /** name */
    String aY();

    String getValue();
}
