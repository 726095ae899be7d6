package VelbeLix.operators;

/**
 * Marks a class that checks a formula's structure; nothing is called through it.
 */
public interface ValidationRule {
}
