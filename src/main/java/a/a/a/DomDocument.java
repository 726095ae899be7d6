package a.a.a;

/** DOM Document of the equation tree. */
public interface DomDocument extends DomNode {
}
