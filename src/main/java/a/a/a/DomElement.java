package a.a.a;

/** DOM Element of the equation tree. */
public interface DomElement extends DomNode {
}
