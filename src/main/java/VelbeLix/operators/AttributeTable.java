package VelbeLix.operators;

/**
 * The MathML attributes by the codes that MathmlNameTable gives their names (0 to 92), followed by
 * the named math spaces of mstyle (93 to 99): each one's name, its default value ("" where the
 * element or the operator dictionary decides; the font family is the one that mathvariant "normal"
 * picks), and how a length in it is resolved: 'v' vertically, 'h' horizontally, 'p' to points,
 * ' ' not at all.
 */
public interface AttributeTable {

    /**
     * The three arrays are parallel: index i of ATTRIBUTE_NAMES, defaultValues and directions
     * describes one attribute, 100 entries each. An entry that is added or moved must change all
     * three at the same index.
     */
    String[] ATTRIBUTE_NAMES = {
        "fontsize", "fontweight", "fontstyle", "fontfamily", "color", "lspace",
        "rspace", "stretchy", "symmetric", "maxsize", "minsize", "largeop",
        "movablelimits", "form", "width", "height", "depth", "background",
        "lquote", "rquote", "scriptlevel", "displaystyle", "scriptsizemultiplier", "scriptminsize",
        "linethickness", "subscriptshift", "superscriptshift", "accentunder", "accent", "align",
        "rowalign", "columnalign", "rowspacing", "columnspacing", "rowlines", "columnlines",
        "frame", "framespacing", "equalrows", "equalcolumns", "rowspan", "columnspan",
        "open", "close", "separator", "other", "actiontype", "closure",
        "dsi:overlap", "dsi:filled", "type", "base", "separators", "fence",
        "definitionURL", "encoding", "nargs", "occurrence", "order", "scope",
        "edge", "groupalign", "alignmentscope", "selection", "class", "style",
        "id", "xref", "dsi:color", "dsi:background", "dsi:cue1", "dsi:cue2",
        "dsi:href", "linebreak", "alt", "index", "notation", "side",
        "minlabelspacing", "columnwidth", "mathcolor", "mathbackground", "mathsize", "mathvariant",
        "numalign", "denomalign", "bevelled", "macros", "display", "mode",
        "altimg", "alttext", "overflow", "veryverythinmathspace", "verythinmathspace", "thinmathspace",
        "mediummathspace", "thickmathspace", "verythickmathspace", "veryverythickmathspace"
    };

    /**
     * Example: index 20 is scriptlevel with default "", and index 22 is scriptsizemultiplier with
     * "0.71". The named spaces, 93 to 99, rise in steps of 1/18 em: thinmathspace, at 95, is 3/18
     * = 0.166667em.
     */
    String[] defaultValues = {
        "", "normal", "", "Times", "", "", "", "",
        "", "", "", "", "", "", "", "",
        "", "", "\"", "\"", "", "false", "0.71", "8pt",
        "1", "", "", "", "", "axis", "baseline", "center",
        "1.0ex", "0.8em", "none", "none", "none", "0.4em 0.5ex", "false", "false",
        "1", "1", "(", ")", "", "", "", "",
        "", "", "", "10", ",", "", "", "",
        "", "", "", "", "left", "", "true", "1",
        "", "", "", "", "", "", "", "",
        "", "auto", "", "", "longdiv", "right", "0.8em", "auto",
        "", "", "", "", "center", "center", "false", "",
        "inline", "", "", "", "scroll", "0.0555556em", "0.111111em", "0.166667em",
        "0.222222em", "0.277778em", "0.333333em", "0.388889em"
    };

    /**
     * Example: width (14) resolves horizontally, height (15) vertically and mathsize (82) to
     * points. The named spaces, 93 to 99, are all horizontal.
     */
    char[] directions = {
        'p', ' ', ' ', ' ', ' ', 'h', 'h', ' ', ' ', 'v', 'v', ' ', ' ', ' ', 'h', 'v', 'v', ' ', ' ', ' ',
        ' ', ' ', ' ', 'p', 'v', 'v', 'v', ' ', ' ', ' ', ' ', ' ', 'v', 'h', ' ', ' ', ' ', ' ', ' ', ' ',
        ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ',
        ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', 'h', 'h',
        ' ', ' ', 'p', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', 'h', 'h', 'h', 'h', 'h', 'h', 'h'
    };
}
