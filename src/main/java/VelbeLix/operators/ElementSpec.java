package VelbeLix.operators;

/**
 * Marks a box that stands for a MathML element; nothing is called through it.
 */
public interface ElementSpec {
}
