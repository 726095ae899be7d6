package VelbeLix.action;

/**
 * Marks a box that carries a presentation action (maction).
 */
public interface Actionable {
}
