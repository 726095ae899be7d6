package a.a.a;

/** DOM Comment of the equation tree. */
public interface k {
}
