package VelbeLix.operators;

/**
 * Marks the operator dictionary; nothing is called through it.
 */
public interface OperatorSet {
}
