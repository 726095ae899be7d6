package a.a.a;

/** DOM DocumentType of the equation tree. */
public interface b_2 {
}
