package a.a.a;

/** DOM DOMImplementation of the equation tree. */
public interface d {
}
