package a.a.a;

/** DOM ProcessingInstruction of the equation tree. */
public interface DomProcessingInstruction {
}
