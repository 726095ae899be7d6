package a.a.a;

/** DOM Document of the equation tree. */
public interface i extends n {
}
