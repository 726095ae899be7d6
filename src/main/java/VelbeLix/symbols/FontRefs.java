/*
 * Declares fourteen Font constants that implementing classes can read as plain names.
 * ExtraSymbolTable passes spacingFont to every GlyphSpec it builds. Interface fields are
 * implicitly static and final, so they cannot be reassigned at run time.
 */
package VelbeLix.symbols;

import java.awt.Font;

/**
 * Shared font references for the glyph tables; all of them are null.
 */
public interface FontRefs {
    
    public static final Font bodyFont = null;
    
    public static final Font boldFont = null;
    
    public static final Font scriptFont = null;
    
    public static final Font symbolFont = null;
    
    public static final Font mathFont = null;
    
    public static final Font largeFont = null;
    
    public static final Font smallFont = null;

    public static final Font accentFont = null;

    public static final Font delimiterFont = null;

    public static final Font radicalFont = null;

    public static final Font arrowFont = null;

    public static final Font decimalFont = null;

    public static final Font lineFont = null;

    public static final Font spacingFont = null;

}
