/*
 * Holds one set of conversion settings as plain fields with defaults, each reached through a
 * getter and setter pair. The options dialogs in this package write into it from their
 * applyOptions methods. The appearance dialog sets point size, colours, vertical alignment and the
 * x and y scales. The viewer control dialog sets codebase, line breaking, break width, size
 * controls and cut and paste. Only setPrefix and setUserImageBase alter the value they are given;
 * every other setter stores its argument unchanged, null included.
 */
package VelbeLix.ui;

import VelbeLix.color.ErrorReporter;
import VelbeLix.color.MathWriter;

import java.io.Reader;

public class Converter {

    /**
     * The input, output and error-reporting objects stay null until their setters are called, and
     * toString prints them as null in that case.
     */
    Reader reader = null;
    MathWriter output = null;
    ErrorReporter errorReporter = null;

    String macroDefs = null;
    boolean htmlErrors = true;
    String keyString = "";
    /**
     * This default holds until setPointSize is called. The appearance dialog replaces it with its
     * parsed base font size field.
     */
    int pointSize = 12;
    /**
     * Colours are kept as the text the user entered, not as parsed colour objects. The appearance
     * dialog checks them with ColorParser before it calls the setters.
     */
    String foreground = "black", background = "white";
    String codebase = null;
    /**
     * The default is a class name held as a string; setCode replaces it exactly as given.
     */
    String code = "VelbeLix.ViewerControl";
    String archive = null;
    String cabBase = null;
    String macroFile = null;
    String installDir = "";
    String parser = "auto";
    /**
     * allowCut starts false here, but the viewer control dialog overwrites it from its checkbox,
     * whose stored default is true.
     */
    boolean expandEquation = true,  allowCut = false;
    boolean lineBreak = false;
    /**
     * The viewer control dialog stores 0 here whenever linebreaking is off; otherwise it stores
     * the parsed width field.
     */
    int breakWidth = 0;
    String alignment = "center";
    /**
     * The appearance dialog only ever sets baseline or top here.
     */
    String verticalAlignment = "baseline";
    /**
     * This is separate from xScale and yScale. The appearance dialog expresses its padding choice
     * through those two scales and does not call setPadding.
     */
    int padding = 0;
    boolean showControls = false;
    boolean doMathML = true,  writeAppletTags = false,  doImages = false;
    boolean ieHead = false,  namespace = false;
    /**
     * This is null until setPrefix runs. After that it is never null, because setPrefix maps null
     * to an empty string.
     */
    String prefix = null;
    int formatLevel = 0;
    int headerDeclaration = 0;
    boolean install = false;
    int unicode = 0;
    /**
     * userImageBase starts null, but setUserImageBase stores an empty string for null, so null
     * only means that setter was never called.
     */
    String imageType = "png",  defaultImageDir = "./", defaultImageBase = null,  userImageBase = null,  userImageDir = null,  colorSpace = "color",  quality = "excellent";
    /**
     * Scales of 1.0 mean no padding. The appearance dialog stores values from 1.0 to 1.25, the
     * same on both axes.
     */
    double leading = 0.0,  xScale = 1.0,  yScale = 1.0;

    public void setReader(Reader reader) {
        this.reader = reader;
    }

    public Reader getReader() {
        return reader;
    }

    public void setOutput(MathWriter output) {
        this.output = output;
    }

    public MathWriter getOutput() {
        return output;
    }

    public void setErrorReporter(ErrorReporter errorReporter) {
        this.errorReporter = errorReporter;
    }

    public ErrorReporter getErrorReporter() {
        return errorReporter;
    }

    public void setMacroFile(String macroFile) {
        this.macroFile = macroFile;
    }

    public String getMacroFile() {
        return macroFile;
    }

    public void setMacroDefs(String s) {
        this.macroDefs = s;
    }

    public String getMacroDefs() {
        return macroDefs;
    }

    public void setHtmlErrors(boolean b) {
        this.htmlErrors = b;
    }

    public boolean isHtmlErrors() {
        return htmlErrors;
    }

    public void setKeyString(String keyString) {
        this.keyString = keyString;
    }

    public String getKeyString() {
        return keyString;
    }

    /**
     * There is no range check, so any int is stored, including zero or a negative value.
     */
    public void setPointSize(int pointSize) {
        this.pointSize = pointSize;
    }

    public int getPointSize() {
        return pointSize;
    }

    public void setForeground(String foreground) {
        this.foreground = foreground;
    }

    public String getForeground() {
        return foreground;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getBackground() {
        return background;
    }

    public void setCodebase(String codebase) {
        this.codebase = codebase;
    }

    public String getCodebase() {
        return codebase;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }

    public String getArchive() {
        return archive;
    }

    public void setCabBase(String cabBase) {
        this.cabBase = cabBase;
    }

    public String getCabBase() {
        return cabBase;
    }

    public void setInstallDir(String installDir) {
        this.installDir = installDir;
    }

    public String getInstallDir() {
        return installDir;
    }

    public void setParser(String parser) {
        this.parser = parser;
    }

    public String getParser() {
        return parser;
    }

    public void setExpandEquation(boolean expandEquation) {
        this.expandEquation = expandEquation;
    }

    public boolean isExpandEquation() {
        return expandEquation;
    }

    public void setAllowCut(boolean allowCut) {
        this.allowCut = allowCut;
    }

    public boolean isAllowCut() {
        return allowCut;
    }

    public void setLineBreak(boolean lineBreak) {
        this.lineBreak = lineBreak;
    }

    public boolean isLineBreak() {
        return lineBreak;
    }

    public void setBreakWidth(int breakWidth) {
        this.breakWidth = breakWidth;
    }

    public int getBreakWidth() {
        return breakWidth;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public String getAlignment() {
        return alignment;
    }

    public void setVerticalAlignment(String s) {
        this.verticalAlignment = s;
    }

    public String getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public int getPadding() {
        return padding;
    }

    public void setShowControls(boolean showControls) {
        this.showControls = showControls;
    }

    public boolean isShowControls() {
        return showControls;
    }

    public void setDoMathML(boolean doMathML) {
        this.doMathML = doMathML;
    }

    public boolean isDoMathML() {
        return doMathML;
    }

    public void setWriteAppletTags(boolean writeAppletTags) {
        this.writeAppletTags = writeAppletTags;
    }

    public boolean isWriteAppletTags() {
        return writeAppletTags;
    }

    public void setDoImages(boolean doImages) {
        this.doImages = doImages;
    }

    public boolean isDoImages() {
        return doImages;
    }

    public void setIeHead(boolean ieHead) {
        this.ieHead = ieHead;
    }

    public boolean isIeHead() {
        return ieHead;
    }

    public void setNamespace(boolean namespace) {
        this.namespace = namespace;
    }

    public boolean isNamespace() {
        return namespace;
    }

    /**
     * Null becomes an empty string, and everything from the first colon on is dropped. For
     * example, m:math gives m, mml stays mml, and :x gives an empty string because the colon is at
     * index 0.
     */
    public void setPrefix(String s) {
        prefix = (s == null ? "" : s);
        if (!"".equals(prefix)) {
            int i = prefix.indexOf(":");
            if (i != -1) {
                prefix=prefix.substring(0,i);
            }
        }
    }

    public String getPrefix() {
        return prefix;
    }

    public void setFormatLevel(int formatLevel) {
        this.formatLevel = formatLevel;
    }

    public int getFormatLevel() {
        return formatLevel;
    }

    public void setHeaderDeclaration(int headerDeclaration) {
        this.headerDeclaration = headerDeclaration;
    }

    public int getHeaderDeclaration() {
        return headerDeclaration;
    }

    public void setInstall(boolean install) {
        this.install = install;
    }

    public boolean isInstall() {
        return install;
    }

    public void setUnicode(int unicode) {
        this.unicode = unicode;
    }

    public int getUnicode() {
        return unicode;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public String getImageType() {
        return imageType;
    }

    public void setDefaultImageDir(String defaultImageDir) {
        this.defaultImageDir = defaultImageDir;
    }

    public String getDefaultImageDir() {
        return defaultImageDir;
    }

    public void setDefaultImageBase(String defaultImageBase) {
        this.defaultImageBase = defaultImageBase;
    }

    public String getDefaultImageBase() {
        return defaultImageBase;
    }

    /**
     * Null is stored as an empty string; any other string is stored as given.
     */
    public void setUserImageBase(String s) {
        this.userImageBase = (s == null ? "" : s);
    }

    public String getUserImageBase() {
        return userImageBase;
    }

    public void setUserImageDir(String userImageDir) {
        this.userImageDir = userImageDir;
    }

    public String getUserImageDir() {
        return userImageDir;
    }

    public void setColorSpace(String colorSpace) {
        this.colorSpace = colorSpace;
    }

    public String getColorSpace() {
        return colorSpace;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getQuality() {
        return quality;
    }

    public void setLeading(double leading) {
        this.leading = leading;
    }

    public double getLeading() {
        return leading;
    }

    public void setXScale(double xScale) {
        this.xScale = xScale;
    }

    public double getXScale() {
        return xScale;
    }

    public void setYScale(double yScale) {
        this.yScale = yScale;
    }

    public double getYScale() {
        return yScale;
    }

    /** Returns the options as a string.
     */
    public String toString() {
        // Concatenates every field under the heading ScannerOptions. There is no separator between
        // a value and the next label apart from a newline after every few fields. With nothing
        // set, the first line reads in =nullout =nullerr =null.
        return "ScannerOptions:\n" + "in =" + reader + "out =" + output + "err =" + errorReporter + "\n" +
                "macroDefs =" + macroDefs + "htmlErrors=" + htmlErrors + "keystring =" + keyString + "\n" +
                "pointsize =" + pointSize + "\n" +
                "foreground =" + foreground + "background =" + background + "codebase =" + codebase + "\n" +
                "code =" + code + "archive =" + archive + "cabbase =" + cabBase + "\n" +
                "macroFile =" + macroFile + "installDir =" + installDir + "parser =" + parser + "\n" +
                "expandEqn =" + expandEquation + "allowcut =" + allowCut + "linebreak =" + lineBreak + "\n" +
                "breakWidth =" + breakWidth + "align =" + alignment + "valign =" + verticalAlignment + "\n" +
                "padding =" + padding + "controls =" + showControls + "domathml =" + doMathML + "\n" +
                "writeAppletTags =" + writeAppletTags + "doimages =" + doImages + "iehead =" + ieHead + "\n" +
                "namespace =" + namespace + "prefix =" + prefix + "formatLevel =" + formatLevel + "\n" +
                "headerDeclaration =" + headerDeclaration + "install =" + install + "unicode =" + unicode + "\n" +
                "imgtype =" + imageType + "defaultImgDir =" + defaultImageDir + "defaultImgBase =" + defaultImageBase + "\n" +
                "userImgBase =" + userImageBase + "userImgDir =" + userImageDir + "colorspace =" + colorSpace + "\n" +
                "quality =" + quality + "leading =" + leading + "xscale =" + xScale + "\n" +
                "yscale =" + yScale;
    }
}
