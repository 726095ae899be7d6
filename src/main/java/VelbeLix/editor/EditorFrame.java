/*
 * Builds the top-level window of a standalone equation editor and saves its equation as applet
 * markup, MathML or an image file. The constructors call initialize, which parses the command-line
 * arguments, reads a name=value preferences file, calls buildUi and then loads any equation file
 * named on the command line. The inner EditorPanel subclass handles menu commands, file dialogs,
 * serialization and clipboard copies, and reads and writes the frame's option fields directly. The
 * public setters store the options the dialogs pass in and, except after a failed toolbar switch,
 * rewrite the preferences file at once. The getters return either the live value or a default,
 * chosen by their boolean flag.
 */
package VelbeLix.editor;

import VelbeLix.Editor;
import VelbeLix.SystemInfo;
import VelbeLix.color.AlertDialog;
import VelbeLix.color.AppInfo;
import VelbeLix.color.BasePanel;
import VelbeLix.color.DisplaySettings;
import VelbeLix.color.HelpPaths;
import VelbeLix.color.HelpViewer;
import VelbeLix.color.LicenseText;
import VelbeLix.color.MathWriter;
import VelbeLix.color.AtomUtil;
import VelbeLix.d.PngEncoder;
import VelbeLix.editor2.HostContext;
import VelbeLix.editor2.MathEditor;
import VelbeLix.editor2.MathEditorPanel;
import VelbeLix.glyph.FontCache;
import VelbeLix.gif.GifEncoder;
import VelbeLix.layout2.ActionLayout;
import VelbeLix.locale.LocaleStrings;
import VelbeLix.operators.AttributeTable;
import VelbeLix.operators.Fonts;
import VelbeLix.operators.MenuListener;
import VelbeLix.jpeg.JpegEncoder;
import VelbeLix.ui.ArgumentParser;
import VelbeLix.ui.NoticePanel;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Main frame of the standalone equation editor.
 */

public class EditorFrame extends Frame
        implements MenuCallbacks, ToolState, ExportOptionsHost,
        AttributeTable, MenuListener {
    /**
     * buildUi adds the bottom row of navigation and MathML buttons only when this is true; nothing
     * in this class assigns it, so as declared that row is not built.
     */
    private boolean navigationEnabled = false;
    /**
     * List of equation files filled on the first press of either navigation button by
     * listTestFiles, then reused for later presses.
     */
    private Vector equationFiles = null;
    /**
     * Position in equationFiles that both navigation handlers read to pick the file to load and to
     * set the buttons' enabled state.
     */
    private int fileIndex = -1;
    private Button nextButton;
    private Button prevButton;
            
    /**
     * Host context created in initialize before buildUi, because the EditorPanel constructor needs
     * it; it is given this frame and the raw arguments.
     */
    private HostContext session;  
    /**
     * Menus and status bar, built in buildUi only after the editor panel exists; the panel's
     * enable and disable callbacks forward to it.
     */
    protected EditorMenus statusBar;  // status bar and application menus 
    /**
     * Replaced in buildUi by the component that createComponent returns; the frame's public
     * wrappers cast it back to EditorPanel, which throws ClassCastException unless that component
     * is the inner subclass.
     */
    protected MathEditorPanel editorPanel; // equations put here

    // Some "global" objects and data common to the application

    private SaveConfirmDialog saveConfirmDialog = null; // asks whether to save first
    /**
     * Set from the unnamed command-line argument, then from each open dialog; it also pre-fills
     * the next open dialog.
     */
    private String fileName = "";     // the name of the open file
    /**
     * Directory of the last opened file, starting at the working directory; the open dialog starts
     * here.
     */
    private String openDirectory = System.getProperty("user.dir"); 
    /**
     * Shared by all three save formats, so switching formats keeps the last chosen name;
     * clearDocument empties it and the image save copies it into imageFileName.
     */
    private String saveFileName = ""; // the name of the save file
    /**
     * Directory of the last save in any format, starting at the working directory.
     */
    private String saveDirectory = System.getProperty("user.dir");
    /**
     * updateStatusBar moves this value into previousMarkup before reading the type name at the
     * cursor, and hands both to the menus.
     */
    private String currentMarkup = ""; // current markup type
    private String previousMarkup = ""; // previous markup type
    /**
     * Only case 127 of dispatchCommand fills this before showing it.
     */
    private String alertMessage;       // alert message

    // preferences read from the .editorrc file
    private static Hashtable preferences = new Hashtable();

    // Font and other options global to the application
    private final int defaultPointSize = 18;
    private final String defaultCodebase = "./";
    private final String defaultBackground = "white";
    private final String defaultForeground = "black";
    private int pointSize = defaultPointSize;
    private String codebase = defaultCodebase;
    private String backgroundColor = defaultBackground;
    private String foregroundColor = defaultForeground;

    // Options for exporting markup as an image
    private String imageWidth = "";
    private String imageHeight = "";
    private final String defaultImageType = "PNG";
    private final String defaultImageBase = "Image";
    private String imageType = defaultImageType;
    private String imageBase = defaultImageBase;
    /**
     * Width and height written into the copied img tag; each image save resets them to the
     * measured size, and setSchemaTypes may replace them afterwards.
     */
    private String imageWidthAttr = imageWidth;
    private String imageHeightAttr = imageHeight;
    /**
     * Prefix for the img src attribute; copyImageTagText appends a trailing slash when it is
     * missing.
     */
    private String imageUrl = ""; 
    /**
     * Null until an image is saved; while null, copyImageTagText and case 127 show an alert
     * instead of producing a tag, and clearDocument sets it back to null.
     */
    private String imageFileName = null;

    // Markup options global to the application 
    private final int defaultMarkupType = 1;
    private final int defaultEncoding = 0;
    private final boolean defaultStripWhitespace = false;
    private final boolean defaultUseDecl = false;
    private final boolean defaultUsePrefix = false;
    private final boolean defaultSetClipboard = false;
    private final String defaultPrefix = "m:";
    private int markupType = defaultMarkupType;
    private int encoding = defaultEncoding;
    private boolean stripWhitespace = defaultStripWhitespace;
    private boolean useDecl = defaultUseDecl;
    private boolean usePrefix = defaultUsePrefix;
    private boolean setClipboard = defaultSetClipboard;
    private String prefix = defaultPrefix;
                                                      
    /**
     * Created as a NoticePanel by case 120 of dispatchCommand, so handlers that only react when it
     * exists check it for null first.
     */
    private BasePanel searchDialog; // search panel
    /**
     * Each export command creates a new ExportDialog and stores it in one of these three fields;
     * savePreferences refreshes whichever of them exist after a successful write.
     */
    private ExportDialog appletTagDialog; // applet export dialog
    private ExportDialog imageTagDialog; // image export dialog
    private ExportDialog mathMlTagDialog; // MathML export dialog
    /**
     * Created by copyAppletTagText or case 128; the image tag and MathML copies update it only
     * when it already exists.
     */
    private ClipboardDialog sourceDialog; // shows copied markup
    /**
     * Created on first use by case 137; setSymbolPair calls its reload after a failed toolbar
     * switch.
     */
    private GeneralPreferencesDialog toolbarEditor; // toolbar selection
    /**
     * Fields below hold the dialog type given in their declaration, whatever their name. The five
     * dialogs from graphicsDialog to colorDialog are built in buildUi after createParts; the
     * others are created on first use in dispatchCommand and then reused.
     */
    private InsertCharDialog paletteDialog;
    private InsertMultiscriptsDialog annotationDialog;
    private AppletExportDialog preferencesDialog;
    private ImageExportDialog markupDialog;
    private ImageTagExportDialog helpDialog;
    private MathMLExportDialog infoDialog;
    private InsertMatrixDialog optionsDialog;
    private ActionPropertiesDialog graphicsDialog;
    private FontStyleDialog styleDialog;
    private OperatorPropertiesDialog fontDialog;
    private MathStyleDialog spacingDialog;
    private TablePropertiesDialog colorDialog;
    
    // Spacing options global to the application
    private final int defaultSpacebar = 0;
    private final boolean defaultAutoStretchy = true;
    private final boolean defaultAutoItalics = true;
    private int spacebar = defaultSpacebar;
    private boolean autoStretchy = defaultAutoStretchy;
    private boolean autoItalics = defaultAutoItalics;
    
    // The toolbar in this application
    private final String defaultToolbarName = "#standard";
    private String toolbarName = defaultToolbarName;
    private String toolbarFile = "";  // file of a custom toolbar
    /**
     * Null when the no-argument constructor is used, in which case initialize skips all argument
     * parsing.
     */
    private String[] commandArgs;
    /**
     * Static help location taken from the "helppath" preference; it is used only when no help
     * argument was given, and quitEditor fills it from HelpPaths when it is still null.
     */
    private static String helpPath;
    
    // the constructor with no arguments
    public EditorFrame() {
        super();
        initialize();
    }
    
    // the constructor with command line args 
    public EditorFrame(String[] args) {
        super();     

        // Must be assigned before initialize runs, since initialize passes it to the host context
        // and parses it.
        commandArgs = args;
        initialize();
    } 

    private void initialize() {
        // The new LocaleStrings instance is not stored; it is built for the frame's locale before
        // any other setup runs.
        new LocaleStrings(this.getLocale());
        DisplaySettings.apply(1, 0);

        // On Windows with Java 1.2 or later, the menu font and theme colours are loaded here,
        // before buildMenus reads Fonts.menuFont in buildUi.
        if (SystemInfo.javaVersionNumber >= 1.2 
            && SystemInfo.osName.startsWith("windows")) {
            Fonts.loadMenuFont();
            Fonts.refreshThemeColors();
        }
       
        // The host context must exist before buildUi, which hands it to the EditorPanel
        // constructor.
        session = new HostContext();
        session.setComponent(this, commandArgs); 
        FontCache.setScaleSymbols(true);
        
        // process command line args
        // the help URL ends with '/' 

        String url = null;           

        // Argument handling runs only when at least one argument was given; otherwise url stays
        // null and the stored help path is used below.
        if (commandArgs != null && commandArgs.length > 0) {
            try {
                // No base URL is given, so the help argument must itself be a full URL to come
                // back from getUrl.
                ArgumentParser ap = new ArgumentParser((URL) null, commandArgs);

                // first, get the name of a MathML file to load
                fileName = ap.getString("", ""); 

                // second, process the "home page" argument (the help path)
                URL hp = ap.getUrl("hp", (URL) null);
                // The help URL is kept as a string so its scheme and trailing slash can be
                // adjusted.
                url = (hp != null) ? hp.toString() : null;

                if (url != null) {
                    // fix the URLs as needed
                    int pos = url.indexOf("file:");
                    if (pos > -1 && SystemInfo.osName.startsWith("mac")) {
                        // add a third slash to the 'file:' URL
                        url = url.substring(0, pos + 5) + 
                              "//" + url.substring(pos + 5);
                    }
                    if (!url.endsWith("/")) {
                        url += "/";
                    }
                }

            }
            catch (Exception ex) {
                // Any exception stops argument handling at that point; values already assigned,
                // such as fileName, are kept and the frame still starts.
                System.out.println("couldn't process command line arguments");
            }            
        }
        
        // The help pages are looked up under the given URL, the application version and the html
        // subdirectory.
        if (url != null) {
            HelpPaths.setHelpPath(url + AppInfo.getVersion() +
                                  "/classes/VelbeLix/html");
        }
        
        // An explicit help argument also moves the preferences file under the same base URL and
        // version.
        if (url != null) {
            LicenseText.setPreferencesPath(url + AppInfo.getVersion() +
                        "/preferences/" + LicenseText.prefsName);
        }
        // Preferences are read after the preferences path may have been moved and before buildUi,
        // which applies the toolbar and spacing options loaded here.
        loadPreferences();
      
        // The help path saved in the preferences applies only when no help argument was given, so
        // the command line takes priority.
        if (url == null && helpPath != null) {
            HelpPaths.setHelpPath(helpPath);
        }
 
        // Builds the panel, menus and dialogs and shows the frame; editorPanel is usable only
        // after this call.
        buildUi();      
        // The file named on the command line is loaded only after buildUi, because editorPanel is
        // null until then.
        if (fileName != null && fileName.length() > 0) {
            editorPanel.loadFile(fileName);
        }
    }
    
    /**
     * Keeps the view in step with the frame: a resize relayouts the equation, and a move clears
     * the toolbar selection and hides the search panel if it is showing.
     */
    private class ComponentHandler extends ComponentAdapter {
        public void componentResized(ComponentEvent e) {
            editorPanel.refreshView();
        }
        public void componentMoved(ComponentEvent e) {
            editorPanel.clearToolbarSelection();
            if (searchDialog != null && searchDialog.isShowing()) {
                searchDialog.hide();
            }
        }
    }
    
    private class WindowHandler extends WindowAdapter {
        /**
         * Closing the window goes through quitEditor, so unsaved changes trigger the save prompt
         * and the frame is disposed only when the user doesn't cancel.
         */
        public void windowClosing(WindowEvent e) {   
            editorPanel.quitEditor();
        }

        /**
         * Minimizing disposes the search panel but keeps the field, so case 120 of dispatchCommand
         * shows the same object again later.
         */
        public void windowIconified(WindowEvent e) {
            if (searchDialog != null) {
                searchDialog.dispose();
            }
        }

        /**
         * Focus returns to the equation when the window is restored; the null check covers events
         * that arrive before buildUi has set the panel.
         */
        public void windowDeiconified(WindowEvent e) {
            if (editorPanel != null) {
                editorPanel.focusEditor();
            }
        }

        public void windowDeactivated(WindowEvent e) {
        }   
    }   
    
    /**
     * Editor panel subclass that adds file saving, clipboard export, dialog commands and status
     * callbacks to MathEditorPanel. It remembers the format of the last successful save so that a
     * plain Save repeats it without asking.
     */
    private class EditorPanel extends MathEditorPanel {        
        /**
         * Zero means no save has succeeded yet; the three constants below are stored only after
         * their save completes.
         */
        private int saveMode;
        private final int appletSaveMode = 1;
        private final int mathMlSaveMode = 2;
        private final int imageSaveMode = 3;

        EditorPanel(EditorFrame appFrame, HostContext host) {
            super(host, 2);
                            
            // no save format chosen yet
            saveMode = 0;
        }
        
        /**
         * Clears the equation, first asking whether unsaved
         * changes should be saved.
         */
        public void newEquation() {
            // confirmDiscard may save the equation first; a false result means the user cancelled
            // and the equation stays as it is.
            boolean ok = true;    
            if (editor != null && editor.isModified()) {
                ok = confirmDiscard();
            }
            if (ok) {
                clearDocument();
            }
        }
        
        /**
         * Opens an equation file, first asking whether unsaved
         * changes should be saved.
         */
        public void openEquation() {
            // Unsaved changes are handled before the open dialog appears, so cancelling the prompt
            // never shows the dialog.
            boolean ok = true;             
            if (editor != null && editor.isModified()) {
                ok = confirmDiscard();
            }
            if (ok) {
                openFile(); // loads into the current editor model  
            }
        }
        
        public void saveEquation() {
            saveEquationInFormat();
        }

        /**
         * Quits the editor, first asking whether unsaved changes
         * should be saved. Nothing happens if the user cancels.
         */
        public void quitEditor() {
            // When no help path is stored yet, the current one is copied from HelpPaths and the
            // preferences are written, so the next start can use it without a help argument; this
            // runs before the save prompt, even if the quit is then cancelled.
            if (helpPath == null) {
                helpPath = HelpPaths.getHelpPath();
                if (helpPath != null) {
                    savePreferences();
                }
            }
            
            // The quit goes ahead only when confirmDiscard does not return false, that is, unless
            // the user cancels.
            boolean ok = true;  
            if (editor != null && editor.isModified()) {
                ok = confirmDiscard();
            }
            if (ok) {
                // tell the listener on the loopback port that the editor shuts down
                try {
                    // Sends the line "notifyShutdown" to Editor.port on the loopback address; any
                    // failure, such as no listener on that port, is caught and ignored so quitting
                    // still works.
                    InetAddress servAddr = InetAddress.getLoopbackAddress();
                    Socket sock = new Socket(servAddr, Editor.port);
                    PrintWriter pw = new PrintWriter(sock.getOutputStream());
                    pw.println("notifyShutdown");
            
                    // Closing the PrintWriter flushes the buffered line before the socket is
                    // closed.
                    pw.close();
                    sock.close();
                }
                catch (Exception ex) {
                }   
                // The equation cursor is disposed before the frame that holds it.
                editor.getEquationCursor().dispose();
                EditorFrame.this.dispose();
            }
        }
   
        private void clearDocument() {
            // Clears the undo history and editor state, then drops the image and save file names
            // so that copying an image tag needs a fresh image save.
            clearUndo();
            resetEditorState();
            
            imageFileName = null;
            saveFileName = "";
            clearEquation();
            statusBar.setSaveLabel("");
        }

        /** 
         * Displays a file dialog box prompting the user for an
         * equation file and loads the chosen file.
         */
        private void openFile() {
            // The dialog opens in the last open directory with the last file name pre-filled.
            FileDialog dialog = new FileDialog(EditorFrame.this, 
                                               AppInfo.getAppName() + ": Open", 
                                               FileDialog.LOAD);
            dialog.setDirectory(openDirectory); 
            dialog.setFile(fileName); 
            dialog.setVisible(true);
            // A null directory or file from the dialog means the user cancelled, so nothing is
            // loaded.
            if (dialog.getDirectory() == null || dialog.getFile() == null) {
                return; // cancel issued
            } 
            fileName = dialog.getFile();
            // When the returned name ends in ".*.*", the dialog's file is reset to the name
            // without those four characters; fileName keeps the value read above.
            if (fileName.endsWith(".*.*")) {
                dialog.setFile(fileName.substring(0, fileName.length() - 4)); 
            }
            // The chosen directory is kept so the next open dialog starts there.
            openDirectory = dialog.getDirectory();
            loadFile(openDirectory + fileName);  
            // The newly loaded equation is flagged as modified.
            editor.setModified(true);
        }
        
        /** 
         * Saves the equation again in the format of the last save,
         * or lets the user choose a format if there was none.
         */
        private void saveEquationInFormat() {
            // A repeat save passes false, so it reuses saveDirectory and saveFileName without a
            // dialog; before any successful save the SaveAsDialog lets the user choose a format.
            switch (saveMode) {
                case(appletSaveMode):
                    saveAppletFile(false); 
                    break;
                case(mathMlSaveMode):
                    saveMathMlFile(false);
                    break;
                case(imageSaveMode):
                    saveImageFile(false);
                    break;
                case(0):
                default:
                    // no format chosen yet: let the user pick one
                    SaveAsDialog dialog = new SaveAsDialog(EditorFrame.this);        
                    // Centres the dialog over the panel: a panel at x 100 and width 600 with a
                    // dialog 200 wide gives x = 100 + (600 - 200) / 2 = 300, and y is found the
                    // same way.
                    Rectangle r = this.getBounds();
                    Rectangle panel = dialog.getBounds();
                    dialog.setLocation(r.x + (r.width - panel.width) / 2, 
                                       r.y + (r.height - panel.height) / 2);
                    dialog.show();
            }
        }

        /** 
         * Saves the equation as applet markup, asking for the
         * file name first if showDialog is set. Nothing is saved
         * if the user cancels the dialog.
         */
        private void saveAppletFile(boolean showDialog) {
            // Only Save As passes true; a repeat save skips straight to writing with the stored
            // directory and name.
            if (showDialog) {
                FileDialog dialog = new FileDialog(EditorFrame.this, "Save As Applet", 
                                               FileDialog.SAVE);
                dialog.setDirectory(saveDirectory);
                // The last name is offered only when the previous save was also an applet save;
                // otherwise the dialog starts with ".html".
                if (saveMode == appletSaveMode) {
                    dialog.setFile(saveFileName);
                }
                else {
                    dialog.setFile(".html");
                }
                dialog.setVisible(true);
                if (dialog.getDirectory() == null || dialog.getFile() == null) {
                    return; 
                } 
                saveFileName = dialog.getFile(); 
                if (saveFileName.endsWith(".*.*")) {
                    dialog.setFile
                    (saveFileName.substring(0, saveFileName.length()-4));
                }
                saveDirectory = dialog.getDirectory();
            }

            // The markup is handed to MathWriter and then checked with isFileOutput; on a false
            // result the status line reports that the file couldn't be opened, and the modified
            // flag and saveMode stay unchanged.
            MathWriter writer = new MathWriter(saveDirectory + saveFileName); 
            writer.write(buildAppletTag()); 
            writer.initData();
            if (!writer.isFileOutput()) {
                setStatusMessage("Couldn't open file " + saveDirectory + saveFileName);
                return;
            }
            setStatusMessage("Saved as: " + saveDirectory + saveFileName);
            // Only after a successful write is the equation marked unmodified and applet
            // remembered as the format for the next plain Save.
            editor.setModified(false);
            saveMode = appletSaveMode;
            statusBar.setSaveLabel("Applet");
            refreshAll();
        }

        /** 
         * Saves the equation as an image of the type chosen in the
         * preferences, asking for the file name first if showDialog
         * is set. Nothing is saved if the user cancels the dialog.
         */
        private void saveImageFile(boolean showDialog) {
            // Before any pixels are drawn, the user picks a file name whose default extension
            // follows imageType: "JPEG" gives .jpg, "PNG" gives .png and any other value gives
            // .gif.
            if (showDialog) { 
                FileDialog dialog = null;
                // the default file name follows the chosen image type

                if (imageType.equals("JPEG")) {
                    dialog = new FileDialog(EditorFrame.this, AppInfo.getAppName() 
                                            + ": Save as JPEG", 
                                            FileDialog.SAVE);
                    dialog.setFile(imageBase + ".jpg");
                }
                else if (imageType.equals("PNG")) {
                    dialog = new FileDialog(EditorFrame.this, AppInfo.getAppName()  
                                            + ": Save as PNG", 
                                            FileDialog.SAVE);
                    dialog.setFile(imageBase + ".png");
                }
                else {
                    dialog = new FileDialog(EditorFrame.this, AppInfo.getAppName() 
                                            + ": Save as GIF", 
                                            FileDialog.SAVE);
                    dialog.setFile(imageBase + ".gif");
                }   

                dialog.setDirectory(saveDirectory);
                dialog.setVisible(true);
                if (dialog.getDirectory() == null || dialog.getFile() == null) {
                    return; 
                } 
                saveFileName = dialog.getFile(); 
                if (saveFileName.endsWith(".*.*")) {
                    dialog.setFile
                        (saveFileName.substring(0, saveFileName.length() - 4));
                }
                saveDirectory = dialog.getDirectory();   
            }
            // The equation is laid out top-aligned while the image is taken, and set back to
            // "edit" alignment after encoding.
            editor.setVerticalAlign("top");                               

            // lay out the equation with the canvas color of the top element
        
            Color bckColor = editor.root.childAt(0).getColor((short) 81);
            Color textColor = editor.getBackground();
            editor.setBackgroundColor(bckColor);
            editor.root.resetLayout();
            editor.refresh();
            editor.setBackgroundColor(textColor);
        
            // For one line the image is the root's size plus one pixel in each direction.
            int imgWidth = editor.root.getWidth() + 1;
            int imgHeight = editor.root.getHeight() + 1;

            //
            // determine the max width of all lines and the
            // total image height
            //

            if (editor.lineBreaks.size() > 0) {
                int i0 = 0, i1 = 0, diff = 0, width = 0;
                Integer currentTop, lastTop;
                Object atom;
                lastTop = null;
                currentTop  = null;
                atom = null;
                Enumeration e = editor.lineBreaks.elements();
                while (e.hasMoreElements()) {
                    currentTop = (Integer) e.nextElement();
                    i0 = Math.abs(currentTop.intValue());  
                    i1 = lastTop != null ? Math.abs(lastTop.intValue()) : 0;  
                    diff = i0 - i1;
                    if (lastTop != null && lastTop.intValue() > 0) {
                        diff += editor.lineSpacing;
                    }
                    if (diff > width) {
                        width = diff;
                    }
                    lastTop = currentTop;
                }       

                // process the last line 
                i0 = editor.root.getWidth();
                // The last line runs from the last break to the root's full width; lastTop is
                // non-null here because the list has at least one entry.
                i1 = Math.abs(lastTop.intValue());
                diff = i0 - i1;
                if (lastTop.intValue() > 0) {
                    diff += editor.lineSpacing;
                }
                if (diff > width) {
                    width = diff;
                }

                // update the image dimensions
                imgWidth = width;
                // Each break adds one line of root height plus 5: a root 40 high with two breaks
                // gives 41 + 45 * 2 = 131.
                imgHeight = imgHeight + (editor.root.getHeight() + 5) * editor.lineBreaks.size();
            }

            // add the margins on both sides
            imgWidth = imgWidth + 2 * editor.padding;
            imgHeight = imgHeight + 2 * editor.padding;

            // set the image width/height dimensions
            imageWidth = "" + imgWidth; 
            imageHeight = "" + imgHeight; 
            imageWidthAttr = imageWidth;
            imageHeightAttr = imageHeight;

            // draw the equation image to the offscreen bitmap
            Image offscreen = editor.getHost().getComponent().
                          createImage(imgWidth, imgHeight);
            Graphics ig = offscreen.getGraphics();
            ig.setColor(bckColor);
            // The fill is 10 pixels larger than the image in each direction, so the whole bitmap
            // gets the background colour.
            ig.fillRect(0, 0, imgWidth + 10, imgHeight + 10);  
            // fill the background
            ig.setColor(Color.black); // reset to black

            try {
                // The editor's own offscreen image is copied in at the padding offset; a failure
                // is only logged, and the image is still encoded with just its background.
                ig.drawImage(editor.getOffscreenImage(),
                         editor.padding, editor.padding, model.getImageObserver());    
            }
            catch (Exception ex) {
                System.out.println("graphics error while " +
                               "attempting to save equation image");               
            } 
            // From here on, the img tag and case 127 refer to this file name.
            imageFileName = saveFileName;

            // Only the GIF branch can clear this flag; the JPEG and PNG encoders report no failure
            // to this method.
            boolean written = true;
            if (imageType.equals("JPEG")) {
                new JpegEncoder(offscreen, 
                            saveDirectory + imageFileName, 90, 1);
            }
            else if (imageType.equals("PNG")) {
                PngEncoder pee = new PngEncoder(offscreen);
                pee.save(saveDirectory + imageFileName); 
            }
            else if (imageType.equals("GIF")) {
                try {
                 GifEncoder gee = new GifEncoder(offscreen);
                 gee.setSource(getMathMl()); // the viewer reads the equation back from the GIF
                 gee.write(new BufferedOutputStream(
                       new FileOutputStream(saveDirectory + imageFileName)));
                      
                }
                catch (Exception ex) { 
                 System.out.println("Gif File write error!"); 
                 written = false;
                }
            }

            // The edit layout is restored before any result is reported, so the view comes back
            // even when the GIF write failed.
            editor.setVerticalAlign("edit");                               
            editor.root.resetLayout();
            editor.refresh();
            // After a failed GIF write the method returns early, leaving the modified flag and
            // saveMode unchanged.
            if (!written) {
                setStatusMessage("Gif File write error!");
                return;
            }
            setStatusMessage("Saved as: " + saveDirectory + saveFileName);
            editor.setModified(false);
            // A plain Save after this writes an image again, with the stored file name.
            saveMode = imageSaveMode;
            statusBar.setSaveLabel("Image");
            refreshAll();
        }
        
        /** 
         * Saves the equation as MathML, asking for the file name
         * first if showDialog is set. Nothing is saved if the user
         * cancels the dialog.
         */
        private void saveMathMlFile(boolean showDialog) {
            // Same dialog flow as the applet save, with ".mml" as the suggested name when the last
            // save was not MathML.
            if (showDialog) {
                FileDialog dialog = 
                           new FileDialog(EditorFrame.this, "Save As MathML",
                                          FileDialog.SAVE);
                dialog.setDirectory(saveDirectory);
                if (saveMode == mathMlSaveMode) {
                    dialog.setFile(saveFileName);
                }
                else {
                    dialog.setFile(".mml");
                }
                dialog.setVisible(true);
                if (dialog.getDirectory() == null || dialog.getFile() == null) {
                    return; 
                } 
                saveFileName = dialog.getFile(); 
                if (saveFileName.endsWith(".*.*")) {
                    dialog.setFile
                    (saveFileName.substring(0, saveFileName.length() - 4));
                }
                saveDirectory = dialog.getDirectory();
            }

            // The MathML from getMathMl always uses the user's markup options, since it is
            // serialized with forCopying false.
            MathWriter writer = new MathWriter(saveDirectory + saveFileName); 
            writer.write(getMathMl()); 
            writer.initData();
            if (!writer.isFileOutput()) {
                setStatusMessage("Couldn't open file " + saveDirectory + saveFileName);
                return;
            }
            setStatusMessage("Saved as: " + saveDirectory + saveFileName);
            editor.setModified(false);
            // The equation is marked unmodified and MathML becomes the format for the next plain
            // Save.
            saveMode = mathMlSaveMode;
            statusBar.setSaveLabel("MathML");
            refreshAll();
        }
        
        /** 
         * Copies the applet markup tag to the clipboard.
         */
        private void copyAppletTagText() {
            // The root is copied into the internal paste buffer and Paste is enabled before the
            // applet tag goes to the system clipboard; unlike the other copies, this one creates
            // sourceDialog when it doesn't exist yet.
            copiedBox = editor.root.copy(); 
            statusBar.enablePaste();
            String text = buildAppletTag();
            copyToClipboard(text);
            if (sourceDialog != null) {
                sourceDialog.setContents(text);
            }
            else {
                sourceDialog = new ClipboardDialog(EditorFrame.this);
                sourceDialog.setContents(text);             
            }
        }

        /** 
         * Copies an <img> tag for the saved equation image to the clipboard.
         */
        private void copyImageTagText() {   
            // the user must have saved the image first
            if (imageFileName == null) {
                showMessage("Alert", "You have to save the equation as an image first");
            }
            else {
                // A non-empty URL without a trailing slash gets one, so "images" becomes
                // "images/"; an empty URL stays empty and src is just the file name.
                if (imageUrl.length() > 0 && !imageUrl.endsWith("/")) {
                    imageUrl += "/";
                }
                // Width and height come from the Attr fields, which hold either the size measured
                // at the last image save or the values set through setSchemaTypes.
                String text =         
                   "<img src=\"" + imageUrl + imageFileName + 
                   "\" width=\"" + imageWidthAttr + 
                   "\" height=\"" + imageHeightAttr + "\">";
                copyToClipboard(text);
                if (sourceDialog != null) {
                    sourceDialog.setContents(text);
                }
            }
        }

        /** 
         * Copies the MathML markup to the clipboard.
         */
        private void copyMathMlText() {
            // Fills the internal paste buffer as the applet copy does, but uses the MathML text
            // and only updates sourceDialog when it already exists.
            copiedBox = editor.root.copy(); 
            statusBar.enablePaste();
            String text = getMathMl();
            copyToClipboard(text);
            if (sourceDialog != null) {
                sourceDialog.setContents(text);
            }
        }

        /** 
         * Copies the specified text to the clipboard.
         */
        private void copyToClipboard(String text) {
            // The system clipboard is fetched on first use; when none is available the text is
            // silently dropped.
            if (clipboard == null) {
                clipboard = getToolkit().getSystemClipboard();
            }
           
            if (clipboard == null) {
                return;
            }

            StringSelection select = new StringSelection(text);
            // The panel is passed as the clipboard owner, so it must implement ClipboardOwner.
            clipboard.setContents(select, this);     
        }
        
        /** 
         * Builds the applet markup tag for the equation.
         */
        private String buildAppletTag() { 
            // The current font size is kept so it can be restored after the equation is measured
            // at the preference's point size.
            int fontSize = fontSizes[fontSizeIndex];
              
            // resize before getting the applet equation
            editor.setFontSize(AtomUtil.toPixels(pointSize));
            editor.root.resetLayout();
            // A single-line tag is the root width plus 2 wide and twice the larger of ascent and
            // descent high: ascent 14 and descent 6 give 28.
            int length = editor.root.getWidth() + 2;
            int height = 2 * (editor.root.getAscent() <= 
                              editor.root.getDescent() ? 
                              editor.root.getDescent() : 
                              editor.root.getAscent());
            String valign = "";
            // Line widths are computed as in the image save; the tag is then the widest line plus
            // 5 wide and root height + (root height + 5) × breaks high, for example 30 + 35 × 2 =
            // 100, and a centre valign parameter is added.
            if (editor.lineBreaks.size() > 0) {
                // determine the width
                int i0 = 0, i1 = 0, diff = 0, width = 0;
                Integer currentTop, lastTop;
                currentTop  = null;
                lastTop = null;
                Object atom = null;
                Enumeration e = editor.lineBreaks.elements();
                while (e.hasMoreElements()) {
                    currentTop = (Integer) e.nextElement();
                    i0 = Math.abs(currentTop.intValue());  
                    i1 = lastTop != null ? Math.abs(lastTop.intValue()) : 0;  
                    diff = i0 - i1;
                    if (lastTop != null && lastTop.intValue() > 0) {
                        diff += editor.lineSpacing;
                    }
                    if (diff > width) {
                        width = diff;
                    }
                    lastTop = currentTop;
                }  

                // process the last line and update dimensions
                i0 = editor.root.getWidth();
                i1 = Math.abs(lastTop.intValue());
                diff = i0 - i1;
                if (lastTop.intValue() > 0) {
                    diff += editor.lineSpacing;
                }
                if (diff > width) {
                    width = diff;
                }

                length = width + 5;
                // height of all lines
                height = editor.root.getHeight() + 
                     (editor.root.getHeight() + 5) * editor.lineBreaks.size();

                // set the vertical alignment to center
                valign = "<param name=\"valign\" value=\"center\">\n";
            }
            // The original font size is restored and the root collapsed only while the MathML is
            // taken, then expanded again.
            editor.setFontSize(fontSize);
            editor.root.resetLayout();
            editor.root.setCollapsed(true);
            String text = getMathMl();
            editor.root.setCollapsed(false);
            // The MathML goes into the "eq" parameter with double quotes escaped, so the text
            // cannot end that attribute; the collapsed root has already escaped its entities.
            text = text.replace("\"", "&quot;");
            // The tag carries the codebase, measured size, point size, colour names and escaped
            // MathML taken from the current preferences.
            String tag =
                  "<applet codebase=\"" + codebase + "\" " +
                  "code=\"VelbeLix.ViewerControl\" " + "width=\"" + length +
                  "\" height=\"" + height + "\" " +
                  "align=\"middle\">\n" +
                  "<param name=\"parser\" value=\"mathml\">\n" +
                  "<param name=\"size\" value=\"" + pointSize +
                  "\">\n" + valign +
                  "<param name=\"background\" value=\"" + backgroundColor + 
                  "\">\n" + "<param name=\"foreground\" value=\"" + 
                  foregroundColor + "\">\n" +
                  "<param name=\"eq\" value=\"" + text + "\">\n" + "</applet>\n";

            return tag;
        }
             
        /**
         * Returns the MathML markup of the equation.
         */
        private String getMathMl() {
            // Always serializes with forCopying false, so saves and applet tags always use the
            // user's markup options.
            return getSelectedText(false);
        }
        
        /**
         * Serializes the equation with the markup options chosen
         * by the user. When copying, those options are only used
         * if the user asked for them on the clipboard.
         */
        protected String getSelectedText(boolean forCopying) {
            int indent;
            // Stripping whitespace maps to the value 3 passed to serializeMathML, and keeping it
            // maps to 0.
            if (stripWhitespace) {
                indent = 3;
            }
            else {
                indent = 0;
            }
            String prefix;
            // The local prefix hides the field, so the frame's prefix is read explicitly and used
            // only when the user enabled prefixes.
            if (usePrefix) {
                prefix = EditorFrame.this.prefix;
            }
            else {
                prefix = "";
            }             
            String markup;            
            // A copy uses the user's options only when setClipboard is set; otherwise it uses type
            // 1, value 0, no declaration, no prefix and encoding 0. Copies pass true as the last
            // argument and saves pass false.
            if (forCopying) {
                if (setClipboard) {
                    markup = editor.serializeMathML
                         (markupType, indent, useDecl, prefix, encoding, true);
                }
                else {
                    markup = editor.serializeMathML
                              (1, 0, false, "", 0, true);
                }
            }
            else {
                markup = editor.serializeMathML
                         (markupType, indent, useDecl, prefix, encoding, false);
            }
            return markup;
        }
        
        /**
         * Responds to various "dispatched" commands. 
         */ 
        public void dispatchCommand(int itemId, String itemName) {
            // display various dialogs centered on the equation panel
            Rectangle r = this.getBounds();

            // Each dialog is centred over the panel's bounds r; any command id not listed falls
            // through to MathEditorPanel.dispatchCommand.
            switch (itemId) {
                case 132:
                    Rectangle panel1 = styleDialog.getBounds();
                    styleDialog.setLocation(r.x + (r.width - panel1.width) / 2, 
                                    r.y + (r.height - panel1.height) / 2);
                    // The selection is synchronized first so that editState holds the current
                    // selection when the dialog loads it.
                    syncSelection();
                    styleDialog.loadSettings(editState);
                    setStatusMessage("");
                    styleDialog.show();
                    break;
                case 133:
                    Rectangle panel2 = fontDialog.getBounds();
                    fontDialog.setLocation(r.x + (r.width - panel2.width) / 2, 
                                     r.y + (r.height - panel2.height) / 2);
                    syncSelection();
                    fontDialog.loadOperator(editState);
                    fontDialog.show();
                    break;
                case 134:
                    Rectangle panel3 = colorDialog.getBounds();
                    colorDialog.setLocation(r.x + (r.width - panel3.width) / 2, 
                                      r.y + (r.height - panel3.height) / 2);
                    syncSelection();          
                    colorDialog.loadElement(editState);
                    colorDialog.show();            
                    break;
                case 135:
                    Rectangle panel4 = spacingDialog.getBounds();
                    spacingDialog.setLocation(r.x + (r.width - panel4.width) / 2, 
                                      r.y + (r.height - panel4.height) / 2);
                    syncSelection();          
                    spacingDialog.loadSelection(editState);
                    spacingDialog.show();
                    break;
                case 136:
                    Rectangle panel5 = graphicsDialog.getBounds();
                    graphicsDialog.setLocation(r.x + (r.width - panel5.width) / 2, 
                                       r.y + (r.height - panel5.height) / 2);
                    syncSelection();          
                    graphicsDialog.setSelection(editState);
                    graphicsDialog.show();
                    break;
                case 121:
                    // Dialogs created on first use are kept in their fields and reused each time
                    // the command repeats.
                    if (preferencesDialog == null) {
                        preferencesDialog = new AppletExportDialog(EditorFrame.this);
                    }
                    Rectangle panel6 = preferencesDialog.getBounds();
                    preferencesDialog.setLocation(r.x + (r.width - panel6.width) / 2, 
                                            r.y + (r.height - panel6.height) / 2);
                    preferencesDialog.show();
                    break;
                case 99:
                    // A new help viewer is opened for each request.
                    new HelpViewer(EditorFrame.this, "EditorMain");
                    break;
                case 123:
                    if (markupDialog == null) {
                        markupDialog = new ImageExportDialog(EditorFrame.this);
                    }
                    Rectangle panel21 = markupDialog.getBounds();
                    markupDialog.setLocation(r.x + (r.width - panel21.width) / 2, 
                                       r.y + (r.height - panel21.height) / 2);
                    markupDialog.show();
                    break;
                case 124:
                    if (infoDialog == null) {
                        infoDialog = new MathMLExportDialog(EditorFrame.this);
                    }
                    Rectangle panel22 = infoDialog.getBounds();
                    infoDialog.setLocation(r.x + (r.width - panel22.width) / 2, 
                                     r.y + (r.height - panel22.height) / 2);
                    infoDialog.show();
                    break;
                case 137:
                    if (toolbarEditor == null) {
                        toolbarEditor = new GeneralPreferencesDialog(EditorFrame.this);
                    }
                    Rectangle panel7 = toolbarEditor.getBounds();
                    toolbarEditor.setLocation(r.x + (r.width - panel7.width) / 2, 
                                        r.y + (r.height - panel7.height) / 2);
                    toolbarEditor.show();
                    break;
                case 120:
                    if (searchDialog == null) {
                        searchDialog = new NoticePanel(EditorFrame.this);
                    }
                    Rectangle panel8 = searchDialog.getBounds();
                    searchDialog.setLocation(r.x + (r.width - panel8.width) / 2, 
                                        r.y + (r.height - panel8.height) / 2);
                    searchDialog.show();
                    break;
                case 128:
                    if (sourceDialog == null) {
                        sourceDialog = new ClipboardDialog(EditorFrame.this);
                    }
                    // The clipboard text is shown only when it can be read as a string; any
                    // failure leaves the dialog's previous contents, and the dialog is still shown
                    // and brought to front.
                    if (ensureClipboard()) {
                        try {
                            String text = (String) clipboard.getContents(this)
                                              .getTransferData(DataFlavor.stringFlavor);     

                            sourceDialog.setContents(text);
                        }
                        catch (Exception ex) {
                        } 
                    }
                    Rectangle panel9 = sourceDialog.getBounds();
                    sourceDialog.setLocation(r.x + (r.width - panel9.width) / 2, 
                                         r.y + (r.height - panel9.height) / 2);
                    sourceDialog.setVisible(true);
                    sourceDialog.toFront();
                    break;
                case 125:
                    // Export dialogs are rebuilt for each command, replacing the stored instance;
                    // cases 125, 126 and 127 pass true and cases 129, 130 and 131 pass false.
                    appletTagDialog = new ExportDialog(EditorFrame.this, "Applet Tag", true);
                    Rectangle panel10 = appletTagDialog.getBounds();
                    appletTagDialog.setLocation(r.x + (r.width - panel10.width) / 2, 
                                          r.y + (r.height - panel10.height) / 2);  
                    appletTagDialog.show();
                   break;
                case 129:
                    appletTagDialog = new ExportDialog(EditorFrame.this, "Applet", false);
                    Rectangle panel11 = appletTagDialog.getBounds();
                    appletTagDialog.setLocation(r.x + (r.width - panel11.width) / 2, 
                                          r.y + (r.height - panel11.height) / 2);  
                    appletTagDialog.show();
                   break;
                case 127:
                    // The image tag dialog appears only after an image was saved and the equation
                    // has stayed unmodified since the last save.
                    if (imageFileName == null) {
                        alertMessage = "You have to save the equation as an image first.";
                        showMessage("Alert", alertMessage);
                    }
                    else if (editor.isModified()) {
                        alertMessage = "Equation has changed, you need save the equation image again.";
                        showMessage("Alert", alertMessage);
                    }
                    else {
                        imageTagDialog = new ExportDialog(EditorFrame.this, "Image Tag", true);
                        Rectangle panel12 = imageTagDialog.getBounds();
                        imageTagDialog.setLocation(r.x + (r.width - panel12.width) / 2, 
                                             r.y + (r.height - panel12.height) / 2);  
                        imageTagDialog.show();
                    }
                   break;
                case 130:
                    imageTagDialog = new ExportDialog(EditorFrame.this, "Image", false);
                    Rectangle panel13 = imageTagDialog.getBounds();
                    imageTagDialog.setLocation(r.x + (r.width - panel13.width) / 2, 
                                          r.y + (r.height - panel13.height) / 2);  
                    imageTagDialog.show();
                   break;
                case 131:
                    mathMlTagDialog = new ExportDialog(EditorFrame.this, "MathML", false);
                    Rectangle panel14 = mathMlTagDialog.getBounds();
                    mathMlTagDialog.setLocation(r.x + (r.width - panel14.width) / 2, 
                                          r.y + (r.height - panel14.height) / 2);  
                    mathMlTagDialog.show();
                   break;
                case 126:
                    mathMlTagDialog = new ExportDialog(EditorFrame.this, "MathML", true);
                    Rectangle panel15 = mathMlTagDialog.getBounds();
                    mathMlTagDialog.setLocation(r.x + (r.width - panel15.width) / 2, 
                                          r.y + (r.height - panel15.height) / 2);
                    mathMlTagDialog.show();
                    break;
                case 209:
                    // Cases 209, 210 and 211 put fixed header text for an XHTML page holding
                    // MathML on the system clipboard; they leave sourceDialog and the internal
                    // paste buffer alone.
                    copyToClipboard(                    
"<html xmlns:m = \"http://www.w3.org/1998/Math/MathML\">\n" +
"<head>\n" +
"<object id=\"mathplayer\" classid=" +
"\"clsid:32F66A20-7614-11D4-BD11-00104BD3F987\">" +
"</object>\n" +
"<?import namespace=\"m\" implementation=\"#mathplayer\"?>\n" +
"</head>\n" +
"<!-- begin your XHTML document like this -->\n");
                    break;
                case 210:
                    copyToClipboard(                        
"<?xml version=\"1.0\"?>\n" +
"<?xml-stylesheet type=\"text/xsl\" href=\"http://www.w3.org/Math/XSL/mathml.xsl\"?>\n" +
"<html xmlns=\"http://www.w3.org/1999/xhtml\">\n" +
"<head></head>\n" +
"<!-- begin your XHTML document like this -->\n");
                    break;
                case 211:
                    copyToClipboard(                        
"<?xml version=\"1.0\"?>\n" +
"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1 plus MathML 2.0//EN\" \n" +
"\"http://www.w3.org/TR/MathML2/dtd/xhtml-math11-f.dtd\">\n" +
"<html xmlns=\"http://www.w3.org/1999/xhtml\">\n" +
"<!-- begin your XHTML document like this -->\n");
                    break;
                case 139:
                    if (helpDialog == null) {
                        helpDialog = new ImageTagExportDialog(EditorFrame.this);
                    }
                    Rectangle panel16 = helpDialog.getBounds();
                    helpDialog.setLocation(r.x + (r.width - panel16.width) / 2, 
                                     r.y + (r.height - panel16.height) / 2);
                    helpDialog.show();
                    break;
                case 138:
                    if (paletteDialog == null) {
                        // The character palette gets both the panel and the frame, and is brought
                        // to front before showing.
                        paletteDialog = new InsertCharDialog(this, EditorFrame.this);
                    }
                    Rectangle panel17 = paletteDialog.getBounds();
                    paletteDialog.setLocation(r.x + (r.width - panel17.width) / 2, 
                                      r.y + (r.height - panel17.height) / 2);
                    paletteDialog.toFront();
                    paletteDialog.show();
                    break;
                case 140:
                    if (annotationDialog == null) {
                        annotationDialog = new InsertMultiscriptsDialog(this, EditorFrame.this);
                    }
                    Rectangle panel18 = annotationDialog.getBounds();
                    annotationDialog.setLocation(r.x + (r.width - panel18.width) / 2, 
                                        r.y + (r.height - panel18.height) / 2);
                    annotationDialog.toFront();
                    annotationDialog.show();
                    break;
                case 47:
                    if (optionsDialog == null) {
                        optionsDialog = new InsertMatrixDialog(this, EditorFrame.this);
                    }
                    Rectangle panel20 = optionsDialog.getBounds();
                    optionsDialog.setLocation(r.x + (r.width - panel20.width) / 2, 
                                        r.y + (r.height - panel20.height) / 2);
                    optionsDialog.show();
                    break;
                case 202: {
                    // Cases 202 to 215 build an action layout around the cursor's parent with a
                    // MathTemplates factory, load it into graphicsDialog, show the dialog and then
                    // insert the layout at the cursor.
                    ActionLayout layout =
                      MathTemplates.toggleControl(editor.getEquationCursor().getParent(), 
                                               editor);
                    graphicsDialog.setAction(layout);
                    Rectangle panel23 = graphicsDialog.getBounds();
                    graphicsDialog.setLocation(r.x + (r.width - panel23.width) / 2, 
                                        r.y + (r.height - panel23.height) / 2);
                    graphicsDialog.show();
                    insertBox(layout);
                    break;
                }
                case 203: {
                    ActionLayout layout =
                      MathTemplates.linkBox(editor.getEquationCursor().getParent(), 
                                               editor);
                    graphicsDialog.setAction(layout);
                    Rectangle panel24 = graphicsDialog.getBounds();
                    graphicsDialog.setLocation(r.x + (r.width - panel24.width) / 2, 
                                         r.y + (r.height - panel24.height) / 2);
                    graphicsDialog.show();
                    insertBox(layout);
                    break;
                }
                case 204: {
                    ActionLayout layout =
                      MathTemplates.mouseoverBox(editor.getEquationCursor().getParent(), 
                                               editor);
                    graphicsDialog.setAction(layout);
                    Rectangle panel25 = graphicsDialog.getBounds();
                    graphicsDialog.setLocation(r.x + (r.width - panel25.width) / 2, 
                                         r.y + (r.height - panel25.height) / 2);
                    graphicsDialog.show();
                    insertBox(layout);
                    break;
                }
                case 213: {
                    ActionLayout layout =
                      MathTemplates.statusLine(editor.getEquationCursor().getParent(), 
                                               editor);
                    graphicsDialog.setAction(layout);
                    Rectangle panel26 = graphicsDialog.getBounds();
                    graphicsDialog.setLocation(r.x + (r.width - panel26.width) / 2, 
                                         r.y + (r.height - panel26.height) / 2);
                    graphicsDialog.show();
                    insertBox(layout);
                    break;
                }
                case 214: {
                    ActionLayout layout =
                      MathTemplates.highlightBox(editor.getEquationCursor().getParent(), 
                                               editor);
                    graphicsDialog.setAction(layout);
                    Rectangle panel27 = graphicsDialog.getBounds();
                    graphicsDialog.setLocation(r.x + (r.width - panel27.width) / 2, 
                                         r.y + (r.height - panel27.height) / 2);
                    graphicsDialog.show();
                    insertBox(layout);
                    break;
                }
                case 215: {
                    ActionLayout layout =
                      MathTemplates.statusHighlightLink(editor.getEquationCursor().getParent(), 
                                               editor);
                    graphicsDialog.setAction(layout);
                    Rectangle panel28 = graphicsDialog.getBounds();
                    graphicsDialog.setLocation(r.x + (r.width - panel28.width) / 2, 
                                         r.y + (r.height - panel28.height) / 2);
                    graphicsDialog.show();
                    insertBox(layout);
                    break;
                }
                default:
                    super.dispatchCommand(itemId, itemName);  // use MathEditorPanel          
            }
        }     
       
        /**
         * Shows a message in the status line.
         */
        public void setStatusMessage(String message) {
            // A null statusLine drops the message without error.
            if (statusLine != null) {
                statusLine.setLabelText(message); 
            }
        } 
        
        /**
         * These callbacks forward to statusBar, which buildUi assigns only after createComponent
         * and loadToolbar have returned.
         */
        public void resetUndoState() {
            statusBar.disableUndo();
        }
        
        public void updateUndoState() {
            statusBar.enableUndo();
        }
        
        public void disablePaste() {
            statusBar.disablePaste();
        }
        
        public void enablePaste() {
            statusBar.enablePaste();
        }
        
        public void disableMenus() {
            statusBar.disableMenus();
        }
        
        public void enableMenus() {
            statusBar.enableMenus();
        }
        
        public void onSaveHook(String saveAs) {
            // The save-format text is shown in the status line.
            setStatusMessage(saveAs);
        }
 
        /**
         * Synchronizes the property menu items, the toolbar and
         * the status bar with the current equation.
         */
        public void refreshAll() {
            // Order matters: syncSelection refreshes editState, which onLoadHook then uses for the
            // toolbar, before the status bar is updated and a showing search panel hidden.
            syncSelection();
            onLoadHook();
            updateStatusBar();
            if (searchDialog != null && searchDialog.isShowing()) {
                searchDialog.hide();  
            } 
        }

        /**
         * Synchronizes the edit state and the property menu items
         * with the current selection.
         */
        public void syncSelection() {
            // Without a hit there is no selection, so editState.top is cleared, which makes
            // onLoadHook fall back to the box at the cursor.
            if (!editor.hitFound) {
                editState.top = null; // no selection 
                statusBar.disablePropertiesMenu();
            }
            else {
                editState.select(editor.root);
                statusBar.updatePropertiesItems(editState);    
            }
        }

        /**
         * Points the toolbar controller at the selected box or the
         * box at the cursor and refreshes it.
         */
        public void onLoadHook() {
            // The selected box is highlighted only when the selection's top changed; otherwise the
            // toolbar follows the cursor's box.
            if (editState.top != null && editState.isTopChanged()) {
                toolbarHost.getLabel().setAncestors(editState.top);
                toolbarHost.getLabel().highlightNode(editState.top);       
            }    
            else if (editor.getEquationCursor() != null) {
                toolbarHost.getLabel().setAncestors(editor.getEquationCursor().getBox());                   
            }
            toolbarHost.getLabel().repaint();  
        }

        /**
         * Updates the cut/copy items and the markup shown in the
         * status bar for the box at the cursor.
         */
        public void updateStatusBar() {
            // Cut and Copy are enabled only while the editor reports a hit on a box.
            if (!editor.hitFound) {
                statusBar.disableCut();
                statusBar.disableCopy();
            }
            else {
                statusBar.enableCut();
                statusBar.enableCopy();
            }

            // While an insert is pending currentMarkup isn't re-read, so after this call both
            // fields hold the same name.
            previousMarkup = currentMarkup;
            if (!editor.isPendingInsert()) {
                currentMarkup = editor.getEquationCursor().getBox().getParent().getTypeName();
            }
            // The first argument is true when the root's first child has no children.
            statusBar.updateLayoutItems(editor.root.childAt(0).getChildCount() == 0,
                                   currentMarkup, previousMarkup);
        }
        
        public void handleKeyPress(int keyCode, char keyChar, 
                                       boolean shift, boolean ctrl,  
                                       boolean alt, boolean meta) 
        {
            // While the search panel shows, only Escape or Enter are handled: they hide it and
            // refocus the editor, and any other key beeps and is dropped.
            if (searchDialog != null && searchDialog.isShowing()) {
                if (keyCode == KeyEvent.VK_ESCAPE || 
                    keyCode == KeyEvent.VK_ENTER) {
                    searchDialog.hide(); 
                    focusEditor(); 
                }
                else {
                    Toolkit.getDefaultToolkit().beep();
                }
            }
            else {
                super.handleKeyPress(keyCode, keyChar, shift, ctrl, alt, meta);
            }
        }
    } 

    private void buildUi() {
        // The panel is built before the menus because EditorMenus takes it as an argument, and the
        // toolbar is loaded using the preferences read earlier.
        editorPanel = new EditorPanel(this, session);
        // From here the field holds what createComponent returns, which the frame's casts to
        // EditorPanel depend on.
        editorPanel = (MathEditorPanel) editorPanel.createComponent(this);  // update editorPanel
        editorPanel.loadToolbar(toolbarName, toolbarFile); 
        statusBar = new EditorMenus(this, editorPanel); // update status bar
        statusBar.buildMenus(Fonts.menuFont);
        
        setTitle(AppInfo.getAppName() + " Editor");    
        setFont(Fonts.defaultFont);
        setBackground(editorPanel.background);
        // Moving the mouse into the frame clears the toolbar selection.
        addMouseListener( 
            new MouseAdapter() {
                public void mouseEntered(MouseEvent e) {
                    editorPanel.clearToolbarSelection();
                }
            });
        addComponentListener(new ComponentHandler());
        addWindowListener(new WindowHandler());
        
        setLayout(new BorderLayout());
        add(editorPanel, BorderLayout.CENTER);
        
        if (navigationEnabled) {
            Panel bottom = new Panel();
            bottom.setBackground(editorPanel.foreground);
            bottom.setLayout(new FlowLayout(FlowLayout.CENTER, 35, 10));
            prevButton = new Button("Prev Equation");
            prevButton.setEnabled(false);
            nextButton = new Button("Next Equation");
            Button getMathMlButton = new Button("Get MathML");
            Button getContentMathButton = new Button("Get Content MathML");
                
            prevButton.addActionListener( 
                new ActionListener() {
                    public void actionPerformed(ActionEvent ev) {
                        // The file list is built on the first press and reused afterwards.
                        if (equationFiles == null) {
                            equationFiles = listTestFiles();
                        }
                        // Prev is enabled only when fileIndex is above 0; the file at fileIndex is
                        // then loaded and its path shown in the status line.
                        if (fileIndex <= 0) {
                            prevButton.setEnabled(false);
                        }
                        else {
                            prevButton.setEnabled(true);
                        }
                        File f = (File) equationFiles.elementAt(fileIndex);
                        String equation = f.getAbsolutePath();
                        editorPanel.loadFile(equation);  
                        editorPanel.setStatusMessage(equation);
                    }
                });

            nextButton.addActionListener( 
                    new ActionListener() {
                        public void actionPerformed(ActionEvent ev) {
                            if (equationFiles == null) {
                                equationFiles = listTestFiles();
                            }
                            // After loading the file at fileIndex, the two MathML outputs are
                            // compared and a marker line is printed when they differ.
                            if (fileIndex > 0) {
                                nextButton.setEnabled(true);
                            }
                            else {
                                nextButton.setEnabled(false);
                            }
                            File f = (File) equationFiles.elementAt(fileIndex);
                            String equation = f.getAbsolutePath();
                            editorPanel.loadFile(equation);  
                            editorPanel.setStatusMessage(equation);
                            String mathml1 = 
                                editorPanel.getPresentationMathML();
                            String mathml2 =                     
                                editorPanel.getPresentationMathMLAlt();
                            
                            if (!mathml1.equals(mathml2)) {
                                System.out.println("*********"                +
                         "something different***************");    
                            }
                        }
                    });
           
            getMathMlButton.addActionListener( 
               new ActionListener() {
                    public void actionPerformed(ActionEvent ev) {
                        // Opens a 400 by 400 output window at (600, 150) that shows the
                        // presentation MathML, on the editor's background colour.
                        MathWriter out = 
                            new MathWriter(getEditorBackground(),
                                        AppInfo.getAppName() +
                                        " MathML Output");
                        out.write(editorPanel.getPresentationMathML());
                        out.setSize(400, 400);
                        out.setLocation(600, 150);
                        out.setVisible(true);
                            }
                    }
                );
             
            getContentMathButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent ev) {
                        MathWriter out =
                            new MathWriter(getEditorBackground(), 
                                        AppInfo.getAppName() +
                                        " MathML Output");
                        // Shows the alternative MathML output in an identical window.
                        out.write(editorPanel.getPresentationMathMLAlt());
                        out.setSize(400, 400);
                        out.setLocation(600, 150);
                        out.setVisible(true);
                }
            }
            );

            bottom.add(prevButton);  
            bottom.add(nextButton);  
            bottom.add(getMathMlButton);  
            bottom.add(getContentMathButton);  
           
            add(bottom, BorderLayout.SOUTH);
        }

        // The frame starts at 698 by 400 and is centred: on a 1920 by 1080 screen it sits at x =
        // (1920 - 698) / 2 = 611 and y = (1080 - 400) / 2 = 340.
        setSize(690 + 8, 400);
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dim = getSize();            
        setLocation((d.width-dim.width)/2, (d.height-dim.height)/2);          
        setVisible(true);
        // Panel parts are created only after the frame is visible, and the width is then reset to
        // 690 plus the real insets, which are known only once the frame is shown.
        editorPanel.createParts();
        setSize(690 + getInsets().left + getInsets().right, 400);
                
        // The five property dialogs need the finished panel, so they are built after createParts;
        // their cases in dispatchCommand rely on this.
        graphicsDialog = new ActionPropertiesDialog(editorPanel, this);
        styleDialog  = new FontStyleDialog(editorPanel, this);
        fontDialog = new OperatorPropertiesDialog(editorPanel, this);
        spacingDialog = new MathStyleDialog(editorPanel, this);
        colorDialog = new TablePropertiesDialog(editorPanel, this);        

        // The loaded spacing preferences are applied before the first refresh and focus.
        editorPanel.setCursorStyle(spacebar);
        editorPanel.setKeyboardEnabled(autoStretchy);
        editorPanel.setAutoItalics(autoItalics);
        editorPanel.refreshAll();
        editorPanel.focusEditor();
    }

    /**
     * Reads "<path>.editorrc" into the preferences table and copies each known entry into its
     * field, leaving the defaults in place when there is no path or file.
     */
    private void loadPreferences() {
        if (LicenseText.getPreferencesPath() == null) {
            return;
        }
         
        try {               
            BufferedReader reader = 
            new BufferedReader(new FileReader(LicenseText.getPreferencesPath() + 
                                              ".editorrc"));  
            
            String line;            
            do {
                line = reader.readLine();
                if (line == null) {
                    break;
                }
                
                // read name/value pair (assume one per line)
                int pos = line.indexOf("=");
                // Splits at the first "=": "ptsize=24" stores ptsize as "24", "a=b=c" stores a as
                // "b=c", and a line with no "=" or ending in "=" is skipped, so an empty value is
                // never stored.
                if (pos >= 0 && pos < line.length() - 1) { 
                    String name = line.substring(0, pos); 
                    String value = line.substring(pos + 1); 
                    preferences.put(name, value); 
                }
            }
            while (line != null);                
        }
        catch (FileNotFoundException ex) {
            return;
        }       
        catch (Exception ex) {
            return;
        }   
      
        // Calls to Integer.parseInt() may throw NumberFormatExceptions
        // if the preferences file was edited by hand
        
        // 1) font options may have been altered
        String fontSize = (String) preferences.get("ptsize");
        if (fontSize != null) {
            try {
                pointSize = Integer.parseInt(fontSize);
            }
            catch (NumberFormatException ex) {
            }
        }
        String codebaseVal = (String) preferences.get("codebase");
        if (codebaseVal != null) {
            codebase = codebaseVal;
        }   
        String bgcolor = (String) preferences.get("bgcolor");
        if (bgcolor != null) {
            backgroundColor = bgcolor;
        }
        String fgcolor = (String) preferences.get("fgcolor");
        if (fgcolor != null) {
            foregroundColor = fgcolor;
        }                      
        // 2) image options may have been altered 
        String itype = (String) preferences.get("imagetype");
        if (itype != null) {
            imageType = itype;
        } 
        String ibase = (String) preferences.get("imagebase");
        if (ibase != null) {
            imageBase = ibase;
        } 
        String iurl = (String) preferences.get("imageurl");
        if (iurl != null) { 
            imageUrl = iurl;
        } 
        // 3) markup options may have been altered 
        String markupVal = (String) preferences.get("markuptype");
        if (markupVal != null) {
            try {
                markupType = Integer.parseInt(markupVal);
            }
            catch (NumberFormatException ex) {
            }
        }
        String encodingVal = (String) preferences.get("encoding");
        if (encodingVal != null) {
            try {
                encoding = Integer.parseInt(encodingVal);
            }
            catch (NumberFormatException ex) {
            }
        }
        String stripVal = (String) preferences.get("stripws");
        if (stripVal != null) {
            stripWhitespace = stripVal.equals("true");
        }  
        String declVal = (String) preferences.get("usedecl");
        if (declVal != null) {
            useDecl = declVal.equals("true");
        }
        String prefVal = (String) preferences.get("useprefix");
        if (prefVal != null) {
            usePrefix = prefVal.equals("true");
        }
        prefVal = (String) preferences.get("useprefix");
        if (prefVal != null) {
            usePrefix = prefVal.equals("true");
        }
        String pval = (String) preferences.get("prefix");
        if (pval != null) {
            prefix = pval;
        }      
        String cboardVal = (String) preferences.get("setclipboard");
        if (cboardVal != null) {
            setClipboard = cboardVal.equals("true");
        }
        // 4) toolbar options may have been altered
        String toolVal = (String) preferences.get("toolbarname");
        if (toolVal != null) {
            toolbarName = toolVal;
        }
        String fnameVal = (String) preferences.get("toolbarfile");
        if (fnameVal != null) {
            toolbarFile = fnameVal;
        }
        String spaceVal = (String) preferences.get("spacebar");
        if (spaceVal != null) {
            try {
                spacebar = Integer.parseInt(spaceVal);
            }
            catch (NumberFormatException ex) {
            }
        }  
        String stretchVal = (String) preferences.get("autostretchy");
        if (stretchVal != null) {
            autoStretchy = stretchVal.equals("true");
        }
        String italicsVal = (String) preferences.get("autoitalics");
        if (italicsVal != null) {
            autoItalics = italicsVal.equals("true");
        }
        // A stored help path is used by initialize only when no help argument was given.
        String pathVal = (String) preferences.get("helppath");
        if (pathVal != null) {
            helpPath = pathVal;
        }
    }

    /**
     * Writes every option as one name=value line in the form loadPreferences reads, omitting
     * toolbarfile when empty and helppath when null. An entry written with an empty value is
     * skipped on loading, so its field starts from its initial value next time.
     */
    private void savePreferences() { 
        // write the preferences file
        PrintWriter pw;
        boolean error = false;
        try {           
            // The file is truncated and rewritten in full on each call.
            pw = new PrintWriter(
                new FileOutputStream(LicenseText.getPreferencesPath() + ".editorrc"));   

            pw.println("ptsize=" + pointSize);
            pw.println("codebase=" + codebase);
            pw.println("bgcolor=" + backgroundColor);
            pw.println("fgcolor=" + foregroundColor);
            pw.println("imagetype=" + imageType);
            pw.println("imagebase=" + imageBase);
            pw.println("imageurl=" + imageUrl);
            pw.println("markuptype=" + markupType);
            pw.println("encoding=" + encoding);
            pw.println("stripws=" + stripWhitespace);
            pw.println("usedecl=" + useDecl);
            pw.println("useprefix=" + usePrefix);
            pw.println("prefix=" + prefix);  
            pw.println("setclipboard=" + setClipboard);  
            pw.println("toolbarname=" + toolbarName);
            if (toolbarFile.length() > 0) {
                pw.println("toolbarfile=" + toolbarFile);
            }
            pw.println("spacebar=" + spacebar);
            pw.println("autostretchy=" + autoStretchy);
            pw.println("autoitalics=" + autoItalics); 
            if (helpPath != null) {
                pw.println("helppath=" + helpPath);
            }
            // PrintWriter records write errors without throwing, so the catch block sees only
            // failures to open the file.
            pw.flush();
            pw.close();           
        }
        catch (Exception ex) {
            error = true;
            System.out.println(ex);
        } 
        
        // if there was an error, show a dialog panel
        
        if (error) {
            // On failure an alert with a localized title is shown and the export dialogs are not
            // refreshed.
            String message = "Can't save preference file: " + 
                           LicenseText.getPreferencesPath() + ".editorrc";
            showMessage(LocaleStrings.localizeLabel("Error"), message);
            return;
        }  
        
        // if the preference file was successfully saved, we update
        // any dialog panels that use the new settings
        
       if (appletTagDialog != null) {
             appletTagDialog.refresh();
        } 
        if (imageTagDialog != null) {
             imageTagDialog.refresh();
        } 
        if (mathMlTagDialog != null) {
             mathMlTagDialog.refresh();
        }           
    }
 
    /**
     * Called by the options dialog panel. Sets and saves the
     * spacebar, auto-stretchy and auto-italics options.
     */
    public void setSpacingOptions(int box, boolean kb, boolean caret) {

        // The three values are stored, applied to the editor panel at once, and then saved.
        spacebar = box;
        autoStretchy  = kb;
        autoItalics  = caret;

        editorPanel.setCursorStyle(box);
        editorPanel.setKeyboardEnabled(kb);
        editorPanel.setAutoItalics(caret);
        savePreferences();
    }
    
    /**
     * This getter and those below it return a fixed default when defaultValues is true and the
     * live field otherwise; the defaults here match the initial values.
     */
    public int getSpacebar(boolean defaultValues) {
        int box;
        
        if (defaultValues) {
            box = 0;
        }
        else {
            box = this.spacebar;
        }
        return box;
    }

    public boolean isAutoStretchy(boolean defaultValues) {
        boolean kb;
        
        if (defaultValues) {
            kb = true;
        }
        else {
            kb = autoStretchy;
        }
        return kb;
    }

    public boolean isAutoItalics(boolean defaultValues) {
        boolean caret;
        
        if (defaultValues) {
            caret = true;
        }
        else {
            caret = autoItalics;
        }
        return caret;
    }
    
    /**
     * Switches to the named toolbar. If the toolbar can't be
     * loaded, the previous toolbar is restored.
     */
    public void setSymbolPair(String name, String path) {

        boolean error = false;
        // The toolbar is reloaded only for a new name or for "custom", whose file may differ each
        // time; exportTo returns true on failure.
        if (!toolbarName.equals(name) || toolbarName.equals("custom")) {
            error = editorPanel.exportTo(name, path);
        }
        if (!error) {
            // On success, or when no reload was needed, the name and file are stored and saved.
            toolbarName = name;
            toolbarFile = path; // path to toolbar configuration
            savePreferences();
        }
        else {
            // reload the previous toolbar settings
            (new AlertDialog(this, 
                     "Problem with toolbar configuration. Reverting to original toolbar."))
                        .setVisible(true);
            // After the alert the previous toolbar is reloaded, and the toolbar dialog is reloaded
            // so its choice matches.
            editorPanel.exportTo(toolbarName, toolbarFile);
            toolbarEditor.reload();
        }
    }  

    /**
     * Returns the name of the toolbar in use.
     */
    public String getToolbarName(boolean defaultValues) {
        String name;
        if (defaultValues) {
            name = "#standard";
        }
        else {
            name = toolbarName;
        }
        return name;
    }
    
    /**
     * Returns the configuration file of the toolbar in use.
     */
    public String getToolbarFile(boolean defaultValues) {
        String path;
        if (defaultValues) {
            path = "";
        }
        else {
            path = toolbarFile;
        }
        return path;
    }
    
    /**
     * Prompts the user to choose a custom toolbar configuration
     * file. Returns null if the dialog was cancelled.
     */
    public String getSymbolName() {
        FileDialog dialog = 
            new FileDialog(this, "Choose toolbar configuration file", 
                           FileDialog.LOAD);

        // The chooser starts in the preferences directory.
        dialog.setDirectory(LicenseText.getPreferencesPath());       
        dialog.show();
        String path = null;
        if (dialog.getDirectory() != null && dialog.getFile() != null) {  
            String file = dialog.getFile();
            if (file.endsWith(".*.*")) {
                dialog.setFile(file.substring(0, file.length()-4)); 
            }
            // The path is built from the dialog's directory and file, read after any ".*.*" reset
            // above.
            path = dialog.getDirectory() + dialog.getFile();
        }
        return path;
    }
    
    /**
     * Returns the background color of the editor panel.
     */
    public Color getEditorBackground() {
        return editorPanel.background;
    }
    
    /**
     * Returns the foreground color of the editor panel.
     */
    public Color getEditorForeground() {
        return editorPanel.foreground;
    }
    
    /**
     * Returns a reference to the editor panel that holds the equation. 
     */
    public MathEditorPanel getEditorPanel() {
        return editorPanel;
    }

    public void setFontOptions(int fontSize, String fontUrl, 
                               String bgcolor, String fgcolor) 
    { 
        // These values feed buildAppletTag: fontUrl becomes the codebase, and the colour names
        // become the background and foreground parameters.
        pointSize = fontSize;
        codebase = fontUrl;
        backgroundColor = bgcolor;
        foregroundColor = fgcolor;
        savePreferences();
    }
    
    public int getPointSize(boolean defaultValues) {
        // The local hides the field, so the live value is read through this.
        int pointSize;
        
        if (defaultValues) {
            pointSize = defaultPointSize;
        }
        else {
            pointSize = this.pointSize;
        }
        return pointSize;
    }

    public String getCodebase(boolean defaultValues) {
        String codebase;
        
        if (defaultValues) {
            codebase = "./";
        }
        else {
            codebase = this.codebase;
        }
        return codebase;
    }

    public String getBackgroundColorName(boolean defaultValues) {
        String bgcolor;
        
        if (defaultValues) {
            bgcolor = "white";
        }
        else {
            bgcolor = backgroundColor;
        }
        return bgcolor;
    }
    
    public String getForegroundColorName(boolean defaultValues) {
        String fgcolor;
    
        if (defaultValues) {
            fgcolor = "black";
        }
        else {
            fgcolor = foregroundColor;
        }
        return fgcolor;
    }       

    /**
     * These wrappers reach the inner panel's private export methods through a cast of editorPanel.
     */
    public void copyAppletTag() {
        ((EditorPanel) editorPanel).copyAppletTagText();
    }

    public void saveAsApplet() {
        ((EditorPanel) editorPanel).saveAppletFile(true);
    }
   
    public void setDeclaration(String imageType, String imageBase) {
        // The image type picks the default extension and encoder in saveImageFile; the base name
        // is the default file name.
        this.imageType = imageType;      
        this.imageBase = imageBase;      
        savePreferences();
    }
    
    public void setSchemaTypes(String imageWidth,  
                               String imageHeight,
                               String imageUrl) {    
        // Only the tag's width and height copies change; the measured size is kept, the next image
        // save overwrites these copies, and savePreferences stores the URL but not the width or
        // height.
        this.imageWidthAttr = imageWidth;     
        this.imageHeightAttr = imageHeight;     
        this.imageUrl = imageUrl;  
        savePreferences();
    }
   
    public String getHtmlApplet(boolean defaultValues) {
        // Returns the image type, not applet markup, whatever the method name.
        String imageType;
        
        if (defaultValues) {
            imageType = defaultImageType;
        }
        else {
            imageType = this.imageType;
        }
        return imageType;
    }
    
    public String getHtmlImage(boolean defaultValues) {
        // Returns the image base file name.
        String imageBase;
        
        if (defaultValues) {
            imageBase = defaultImageBase;
        }
        else {
            imageBase = this.imageBase;
        }
        return imageBase;
    }
      
    public String getMathML(boolean defaultValues) {
        // Returns an image width: with defaultValues the width measured at the last image save,
        // empty before any, otherwise the width for the img tag.
        String width;

        if (defaultValues) {
            width = imageWidth;
        }
        else {
            width = imageWidthAttr;
        }
        return width;
    }
 
    public String getMathPlayerDeclaration(boolean defaultValues) {
        // Returns the image height in the same way as the width above.
        String height;

        if (defaultValues) {
            height = imageHeight;
        }
        else {
            height = imageHeightAttr;
        }
        return height;
    }
    
    public String getMozillaDeclaration(boolean defaultValues) {
        // The default offered here is "images/", which differs from the field's initial empty
        // value.
        String imageUrl;
        
        if (defaultValues) {
            imageUrl = "images/";
        }
        else {
            imageUrl = this.imageUrl;
        }
        return imageUrl;  
    }
    
    public String getSelectionText() {
        // Null until an image has been saved.
        return imageFileName;
    }

    /**
     * Despite its name, this copies the img tag for the saved image.
     */
    public void clearSelection() {
        ((EditorPanel) editorPanel).copyImageTagText();
    }

    /**
     * Despite its name, this asks for a file name and saves the equation as an image.
     */
    public void deleteSelection() {

        ((EditorPanel) editorPanel).saveImageFile(true);
    }
            
    /**
     * Sets the markup preferences defined in the
     * markupOptions panel.
     */
    public void setMarkupOptions(int markupType, int encoding,
        boolean stripWhitespace, boolean useDecl, boolean usePrefix, 
            String prefix, boolean setClipboard) 
    {
        // All seven options are stored and saved; getSelectedText uses them on the next
        // serialization.
        this.markupType = markupType;
        this.encoding = encoding;
        this.stripWhitespace = stripWhitespace;
        this.useDecl = useDecl;
        this.usePrefix = usePrefix;
        this.prefix = prefix;
        this.setClipboard = setClipboard;
        savePreferences();
    }
    
    /**
     * Returns the current markup type.
     */
    public int getMarkupType(boolean defaultValues) {
        int type;
        
        if (defaultValues) {
            type = defaultMarkupType;
        }
        else {
            type = markupType;
        }
        return type;
    }
    
    /**
     * Returns the current encoding.
     */
    public int getEncoding(boolean defaultValues) {
        int encoding;
        
        if (defaultValues) {
            encoding = defaultEncoding;
        }
        else {
            encoding = this.encoding;
        }
        return encoding;
    }
    
    public boolean isStripWhitespace(boolean defaultValues) {
        boolean strip;
        
        if (defaultValues) {
            strip = defaultStripWhitespace;
        }
        else {
            strip = stripWhitespace;
        }
        return strip;
    }
    
    public boolean isUseDecl(boolean defaultValues) {
        boolean decl;
        
        if (defaultValues) {
            decl = defaultUseDecl;
        }
        else {
            decl = useDecl;
        }
        return decl;
    }

    public boolean isUsePrefix(boolean defaultValues) {
        boolean prefix;
        
        if (defaultValues) {
            prefix = defaultUsePrefix;
        }
        else {
            prefix = usePrefix;
        }
        return prefix;
    }

    public String getPrefix(boolean defaultValues) {
        String prefix;
        
        if (defaultValues) {
            prefix = defaultPrefix;
        }
        else {
            prefix = this.prefix;
        }
        return prefix;
    }
    
    public boolean isSetClipboard(boolean defaultValues) {
        // Decides whether clipboard copies use the user's markup options or the fixed defaults in
        // getSelectedText.
        boolean clipboard;
        
        if (defaultValues) {
            clipboard = defaultSetClipboard;
        }
        else {
            clipboard = setClipboard;
        }
        return clipboard;
    }

    public void copyMathMl() {
        ((EditorPanel) editorPanel).copyMathMlText();
    }

    /**
     * Always opens the file dialog, unlike a plain Save.
     */
    public void saveAsMathMl() {
        ((EditorPanel) editorPanel).saveMathMlFile(true);
    }

    /**
     * Displays a message box with the given title and text.
    */
    private void showMessage(String title, String text) {
        // Shows an alert dialog with the given title and message text.
        AlertDialog dialog = new AlertDialog(this, title, text);
        dialog.setVisible(true);
    }
    
    /** 
     * Asks whether the changed equation should be saved first.
     * Returns false if the user cancels the action.
     */
    private boolean confirmDiscard() {
        // Choice 0 saves and returns true, choice 2 returns false, and any other choice returns
        // true and lets the caller discard the changes. After choice 0 the method returns true
        // once saveEquation returns, which before any save opens the format dialog.
        if (saveConfirmDialog == null) {
            saveConfirmDialog = new SaveConfirmDialog(this);
        }
        Rectangle r = this.getBounds();
        Rectangle panel = saveConfirmDialog.getBounds();
        saveConfirmDialog.setLocation(r.x + (r.width - panel.width) / 2, 
                                  r.y + (r.height - panel.height) / 2);
        saveConfirmDialog.show();

        if (saveConfirmDialog.getChoice() == 0) {
            // save the equation before going on
            editorPanel.saveEquation();
            return true;
        }
        return saveConfirmDialog.getChoice() != 2;
    }   

    private Vector listTestFiles() {
        // Collects every file below a fixed directory into a new Vector.
        File top = new File("C:\\Sample\\testsuite");
        Vector files = new Vector();
        collectFiles(top, files);
        return files;
    }

    /**
     * Used for testing.
     */
    private void collectFiles(File root, Vector files) {
        // Walks depth first, adding files in the order listFiles returns them and recursing into
        // subdirectories.
        File[] list = root.listFiles();
      
        for (int i = 0; i < list.length; i++) {
            File entry = list[i];
            if (entry.isFile()) {
                files.addElement(entry);
            }
            else if (entry.isDirectory()) {
                collectFiles(entry, files);
            }           
        }
    }

    private void stopCursorBlink() {
        // Turns off the cursor's colour coding and repaints only if it is on; startCursorBlink
        // below does the reverse.
        MathEditor model = (MathEditor) editorPanel.getEditorModel();
        EquationCursor cursor = model.getEquationCursor();
        if (cursor.isColorCoded()) {
            cursor.disableColorCoding();
            model.repaint();
        }
    }
    
    private void startCursorBlink() {
        MathEditor model = (MathEditor) editorPanel.getEditorModel();
        EquationCursor cursor = model.getEquationCursor();
        if (!cursor.isColorCoded()) {
            cursor.enableColorCoding();
            model.repaint();
        }
    }
    
    public void activateSearch() {
        // Moves focus to the search panel and turns off the cursor colour coding, menus and
        // toolbar; deactivateSearch undoes the same steps. The search panel must already exist, as
        // case 120 creates it.
        searchDialog.requestFocus();
        stopCursorBlink();
        editorPanel.disableMenus(); // disables menus
        editorPanel.setToolbarEnabled(false);  
    }

    public void deactivateSearch() {
        editorPanel.focusEditor();
        startCursorBlink();
        editorPanel.enableMenus();  // activates menus
        editorPanel.setToolbarEnabled(true); 
    }
}
