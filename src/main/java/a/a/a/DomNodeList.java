package a.a.a;

/** DOM NodeList of the equation tree. */
public interface DomNodeList {
}
