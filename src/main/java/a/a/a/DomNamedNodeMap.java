package a.a.a;

/** DOM NamedNodeMap of the equation tree. */
public interface DomNamedNodeMap {
}
