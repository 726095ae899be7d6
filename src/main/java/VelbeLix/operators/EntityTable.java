package VelbeLix.operators;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Entities;

/**
 * Maps entity names ("alpha", or a numeric form such as "#x3B1") to the character they stand for,
 * and characters back to their names, through the HTML5 entity list, which holds the MathML names.
 */
public class EntityTable {

    /** Returned for a name that stands for no single character. */
    public static final char UNKNOWN = '\ueffe';

    /**
     * Because US-ASCII cannot hold any non-ASCII character, escape must write a reference for each
     * one; extended mode draws on the full named list.
     */
    private static final Document.OutputSettings NAMES = new Document.OutputSettings()
            .charset("US-ASCII").escapeMode(Entities.EscapeMode.extended);

    /**
     * The names that the parsers and templates write (webtex's control words among them) and that
     * the HTML5 list lacks or gives another meaning, each followed by the character that the
     * operator and symbol tables hold for it.
     */
    private static final String[] OWN_NAMES = {
        "to", "\u2192", "neq", "\u2260", "implies", "\u21d2", "exists", "\u2203", "neg", "\u00ac",
        "nsubset", "\u2284", "nsupset", "\u2285", "npreceq", "\u22e0", "nsucceq", "\u22e1",
        "infty", "\u221e", "partial", "\u2202", "backslash", "\\", "Box", "\u25a1", "iint", "\u222c",
        "cdot", "\u22c5", "ldots", "\u2026", "cdots", "\u22ef", "vdots", "\u22ee", "ddots", "\u22f1",
        "bigprod", "\ue20f", "bigcoprod", "\ue210", "bigoint", "\ue22e",
        "bar", "\u00af", "hat", "^", "ddot", "\u00a8", "cub", "\ufe37", "clb", "\ufe38",
        "ThickSpace", "\uf365" };

    /**
     * Returns the character an entity name stands for; a single character stands for itself.
     */
    public static char toChar(String name) {
        // A single character is taken as itself and is never looked up as an entity name.
        if (name.length() == 1) return name.charAt(0);
        // OWN_NAMES is searched before the HTML5 list, so its meanings win: "to" gives U+2192.
        for (int i = 0; i < OWN_NAMES.length; i += 2) {
            if (OWN_NAMES[i].equals(name)) return OWN_NAMES[i + 1].charAt(0);
        }
        String text = Entities.unescape("&" + name + ";");
        // Example: "#x3B1" unescapes to the single char α. An unknown name stays "&name;", and a
        // name that stands for two chars gives UNKNOWN too.
        return text.length() == 1 ? text.charAt(0) : UNKNOWN;
    }

    public static char resolveChar(String name) { return toChar(name); }

    /**
     * Returns the entity name of a character, or null if it has none.
     */
    public static String entityNameOf(char c) {
        String text = Entities.escape(String.valueOf(c), NAMES);
        // A numeric reference (&#...;) is no name, so the own list is tried instead.
        if (text.startsWith("&") && !text.startsWith("&#")) return text.substring(1, text.length() - 1);
        for (int i = 1; i < OWN_NAMES.length; i += 2) {
            if (OWN_NAMES[i].charAt(0) == c) return OWN_NAMES[i - 1];
        }
        return null;
    }
}
