package VelbeLix.operators;

/**
 * Marks the classes that take menu and toolbar commands; nothing is called through it.
 */
public interface MenuListener {
}
