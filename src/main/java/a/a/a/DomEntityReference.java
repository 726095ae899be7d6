package a.a.a;

/** DOM EntityReference of the equation tree. */
public interface DomEntityReference {
}
