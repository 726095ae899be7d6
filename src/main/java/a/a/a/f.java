package a.a.a;

/** DOM Text of the equation tree. */
public interface f {
}
