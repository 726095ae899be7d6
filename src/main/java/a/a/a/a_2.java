package a.a.a;

/** DOM DocumentFragment of the equation tree. */
public interface a_2 {
}
