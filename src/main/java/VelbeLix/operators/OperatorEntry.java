package VelbeLix.operators;

/**
 * An entry of the operator dictionary; Style is the class that holds one.
 */
public interface OperatorEntry {
}
