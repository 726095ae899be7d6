package VelbeLix.operators;

/**
 * Marks the tables that map symbols to codes; nothing is called through it.
 */
public interface SymbolProvider {
}
