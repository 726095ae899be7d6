package VelbeLix.operators;

/**
 * Marks a class that rewrites a formula into its normal form; nothing is called through it.
 */
public interface NormalizationRule {
}
