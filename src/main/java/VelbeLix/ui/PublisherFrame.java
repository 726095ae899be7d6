/*
 * Builds and runs the main AWT window where the user picks a math source (a file path or pasted
 * text), an output target and an equation format, then starts the Publisher. Construction follows
 * a fixed order: command-line arguments may set the help and preference locations, then the layout
 * is built and shown, the key=value preference file is read into the static table and applied to
 * the controls, and finally the four option dialogs are created. collectSettings copies the front
 * controls and then each dialog's values into the publisher's ConversionOptions and Converter, and
 * savePreferences calls it before writing everything back to the ".wizardrc" file. Each
 * file/screen checkbox pair is kept mutually exclusive by itemStateChanged, and the update methods
 * enable only the controls of the chosen mode.
 */
package VelbeLix.ui;

import VelbeLix.Publisher;
import VelbeLix.SystemInfo;
import VelbeLix.color.AppInfo;
import VelbeLix.color.BasePanel;
import VelbeLix.color.ErrorReporter;
import VelbeLix.color.HelpViewer;
import VelbeLix.color.LicenseText;
import VelbeLix.color.HelpPaths;
import VelbeLix.color.MathWriter;
import VelbeLix.color.DisplaySettings;
import VelbeLix.locale.LocaleStrings;
import VelbeLix.operators.Fonts;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

/**
 * This class generates a ui for the HTML publisher
 */
public class PublisherFrame extends Frame 
                            implements    ActionListener, ItemListener {   
    // the calling publisher
    private Publisher publisher;
    /**
     * Command-line arguments kept only so initialize can parse them once; may be null or empty.
     */
    private String[] args;

    /**
     * Stays null until the first About command creates it, so the window and component listeners
     * check for null before using it.
     */
    BasePanel aboutDialog;
    /**
     * All four option dialogs are created by createDialogs at the end of initialize;
     * actionPerformed and collectSettings dereference them.
     */
    private AppearanceOptionsDialog appearanceDialog;
    private ViewerControlOptionsDialog viewerDialog;
    private TranslationOptionsDialog translationDialog;
    private ImageOptionsDialog imageDialog;
   
    /**
     * Both file dialogs are created in layoutComponents, before applyPreferences sets their start
     * directories; savePreferences reads their last directories.
     */
    private FileDialog sourceFileDialog;
    private FileDialog outputFileDialog;
    private MenuBar menuBar;
    private Menu fileMenu;
    private Menu optionsMenu;
    private Menu helpMenu;
   
    /**
     * Header strip holding the bold "Source Document" label; the frame lays out rows 0 to 4 of
     * panels.
     */
    private Panel topPanel  = new Panel();
    
    private Panel sourcePanel                          = new Panel();
    private Panel sourceInputPanel                     = new Panel();
    private Panel sourceTextPanel                      = new Panel();
    private Panel spacerPanel                          = new Panel();
    private Label sourceLabel                          = new Label("Source Document");
    private Label encodingLabel                        = new Label("Math encoding:");
    private TextField sourceFileField                  = new TextField(40);
    /**
     * Read only when "Input from screen" is checked; collectSettings then copies its text into
     * ConversionOptions.sourceText.
     */
    private TextArea sourceTextArea                    = new TextArea("Enter source markup here.  Include delimiters around equation markup.",3,45,TextArea.SCROLLBARS_VERTICAL_ONLY);
    /**
     * Item order matters: the selected index is saved as "intype", and collectSettings picks the
     * parser from the lowercased label prefix.
     */
    private Choice inputTypeChoice                     = new Choice();
    private Checkbox inputFileCheckbox                 = new Checkbox("Input from file");
    private Checkbox inputScreenCheckbox               = new Checkbox("Input from screen");
    private Button sourceBrowseButton                  = new Button("..."); 
    
    private Panel outputPanel       = new Panel();
    private Panel formatPanel       = new Panel();
    private Panel outputFilePanel   = new Panel();
    private Panel tailPanel         = new Panel();
    private Panel optionsPanel      = new Panel();
    private Label outputLabel       = new Label("Output Document");
    private Label formatLabel       = new Label("Equation format:"); 
    private Label imageTypeLabel    = new Label("  Image type:",Label.RIGHT); 
    private TextField outputFileField = new TextField(40);
    /**
     * The selected index is saved as "outtype", and label prefixes decide whether the image type
     * applies, both here and in collectSettings.
     */
    private Choice viewerChoice     = new Choice();
    /**
     * The lowercased label ("png", "jpeg" or "gif") is what collectSettings passes to
     * setImageType.
     */
    private Choice imageTypeChoice  = new Choice();
    /**
     * Paired with outputScreenCheckbox; itemStateChanged keeps exactly one of the two checked.
     */
    private Checkbox outputFileCheckbox        = new Checkbox("Output to file");
    private Checkbox outputScreenCheckbox      = new Checkbox("Output to screen   ");
    private Button   outputBrowseButton        = new Button("...");

    private Panel buttonPanel       = new Panel();
    /**
     * processNow swaps this label to "working..." while publishing and then restores it.
     */
    private Button processButton    = new Button("Process now");
   
    // this listener is used to block events when the dialog is showing
    private AWTEventListener escapeListener;

    /**
     * Static table shared by every instance, filled by loadPreferences with key and value strings
     * split at the first "=".
     */
    static Hashtable preferences = new Hashtable();
    /**
     * Base for relative source paths; resolveSourceUrl appends a file separator to this static
     * value the first time it needs one, and the change persists.
     */
    static String currentDir = System.getProperty("user.dir");
     
    //gui shared objects
    static final Font boldFont = new Font("Helvetica",Font.BOLD,12);
    /**
     * Default frame font; boldFont is used for the two section headings.
     */
    static final Font plainFont = new Font("Helvetica",Font.PLAIN,12);

    /**
     * initialize builds, shows and fills the window, so the frame is already visible when the
     * constructor returns.
     */
    public PublisherFrame(Publisher publisher, String[] args) {
        this.publisher = publisher;
        this.args = args;
        initialize();
    }
    
    private void initialize() {

        DisplaySettings.apply(1,0);

        // load our default fonts
        if (SystemInfo.javaVersionNumber >= 1.2 &&
            SystemInfo.osName.startsWith("windows")) {
            // Loaded before layoutComponents, which reads Fonts.menuFont, menuFace and
            // menuBackground for the menus and panels.
            Fonts.loadMenuFont();
            Fonts.refreshThemeColors();
        }

        // On Sun and Linux systems with Java 1.2 or later, install an
        // AWT event listener that keeps focus on this frame and lets
        // ESC or Enter hide the about dialog.
        //
        if (SystemInfo.javaVersionNumber >= 1.2 &&
            (SystemInfo.osName.startsWith("sun") ||
             SystemInfo.osName.startsWith("linux"))) {
            // Created only on these platforms; disableUi and enableUi register and remove it only
            // when it is non-null.
            escapeListener = new FocusAndEscapeListener();
        }

        // extract command line arguments, if any
        String arglist = null;
        // arglist stays null when there are no arguments or any step below throws, and every later
        // step keys off that null.
        if (args != null && args.length > 0) {
            try {
                ArgumentParser cfg = new ArgumentParser((URL)null, args);
                URL url = cfg.getUrl("hp", (URL)null);
                // If the parser yields a null URL, toString throws a NullPointerException, which
                // the catch below turns into a printed message, leaving arglist null.
                arglist = url.toString();

                if (arglist != null) {

                    // on Mac, add two slashes after "file:"
                    int i = arglist.indexOf("file:");
                    if (i > -1 && SystemInfo.osName.startsWith("mac")) {
                        arglist = arglist.substring(0,i+5) +
                            "//" + arglist.substring(i+5);
                    }
                    // The trailing slash lets the version string below be appended as a new path
                    // segment.
                    if (!arglist.endsWith("/")) {
                        arglist += "/";
                    }
                }
            }
            catch (Exception e) {
                System.out.println("couldn't process command line arguments: "
                         + e); 
            }
        }

        // load the path for the help files, if specified on the
        // command line, before we create any help viewers
        if (arglist != null) {
            // Yields "<arglist><version>/classes/VelbeLix/html"; it must run before any
            // HelpViewer is created.
            HelpPaths.setHelpPath(arglist +
                              AppInfo.getVersion() + "/classes/VelbeLix/html");
        }

        // load the location of our preferences file, taking
        // into account command line arguments, if specified
        if (arglist != null) {
            // The stored value ends in the preferences file name, and loadPreferences and
            // savePreferences append ".wizardrc" to whatever is stored here.
            LicenseText.setPreferenceDirectory(arglist + AppInfo.getVersion() +
                              "/preferences/" + LicenseText.preferencesFileName);
        }

        // layout the gui components
        layoutComponents();

        // Must follow layoutComponents, which fills the choices and creates the file dialogs that
        // this step selects and points at saved directories.
        applyPreferences();

        // set up the dialogs
        createDialogs();

        // if no preference or command line handled the helpPath,
        // set helpPath to default dir, if we can
        if (arglist == null && publisher.getOutputName() != null) {
            // Falls back to the output name, which applyPreferences may just have set from the
            // "helppath" preference.
            HelpPaths.setHelpPath(publisher.getOutputName());
        }

        return;
    }

    // create menus for the gui
    private void createMenus() {
       
        // These labels double as action commands: actionPerformed matches "Select source file",
        // "Select output file" and "Quit" exactly.
        fileMenu = new Menu("File");
        fileMenu.setFont(Fonts.menuFont);
        fileMenu.add(new MenuItem("Select source file"));
        fileMenu.add(new MenuItem("Select output file"));
        fileMenu.addSeparator();
        fileMenu.add("Quit");
        // Runs after all items are added, since addMenuListeners only reaches items present at the
        // time of the call.
        addMenuListeners(fileMenu);
        // AWT menu items do not take their font from the menu, so each one is set separately.
        for (int i = 0; i < fileMenu.getItemCount(); i++)
            fileMenu.getItem(i).setFont(Fonts.menuFont);

        optionsMenu = new Menu("Options");
        optionsMenu.setFont(Fonts.menuFont);
        // actionPerformed tells these apart by prefix ("Appearance", "Viewer", "Translation",
        // "Image"), so a new item must not start with one of these words.
        optionsMenu.add(new MenuItem("Appearance Options..."));
        optionsMenu.add(new MenuItem("Viewer Control Options..."));
        optionsMenu.add(new MenuItem("Translation Options..."));
        optionsMenu.add(new MenuItem("Image Options..."));
        addMenuListeners(optionsMenu);
        for (int i = 0; i < optionsMenu.getItemCount(); i++)
            optionsMenu.getItem(i).setFont(Fonts.menuFont);

        // The menu title is localized, but its item labels are built from AppInfo.getName().
        helpMenu = new Menu(LocaleStrings.getHelpLabel());
        helpMenu.setFont(Fonts.menuFont);
        // actionPerformed detects this item by its full label, not by the menu title.
        helpMenu.add(new MenuItem(AppInfo.getName() + " Publisher Help"));
        helpMenu.addSeparator();
        // Matched in actionPerformed by the "About" prefix.
        helpMenu.add(new MenuItem("About " + AppInfo.getName() + " Publisher"));
        addMenuListeners(helpMenu);
        for (int i = 0; i < helpMenu.getItemCount(); i++)
            helpMenu.getItem(i).setFont(Fonts.menuFont);

        menuBar = new MenuBar();         
        menuBar.add(fileMenu);
        menuBar.add(optionsMenu);
        menuBar.add(helpMenu);
        // Also marks this menu as the bar's help menu.
        menuBar.setHelpMenu(helpMenu);
        setMenuBar(menuBar);

    }

    // add all listeners to a menu
    private void addMenuListeners(Menu menu) {
        for (int i = 0; i < menu.getItemCount(); i++) {
            menu.getItem(i).addActionListener(this);
        }
    }
    

    // use gridbaglayouts to arrange the front ui
    private void layoutComponents() {

        // Menus and fonts are set first so that pack below sizes the frame with the menu bar and
        // the final fonts.
        setTitle(AppInfo.getName() + " Publisher");
        setBackground(Fonts.menuFace);
        setFont(plainFont);

        createMenus();

        this.setLayout(new GridBagLayout()); 
        // One constraints object is reused for every add: addToGrid overwrites only position, span
        // and anchor, so fill, insets and weights carry over from the previous add unless reset.
        GridBagConstraints gbc = new GridBagConstraints();  
        gbc.weightx = 1;
        gbc.weighty = 1;

        topPanel.setBackground(Color.orange);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0,5,0,5);
        // Each frame row spans both grid columns; rows 0 to 4 hold the source header, source
        // controls, output header, format controls and the button bar.
        addToGrid(this, topPanel, 0, 0, 2, 1, GridBagConstraints.CENTER, gbc); 

        sourcePanel.setBackground(Fonts.menuBackground);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0,5,2,5);
        addToGrid(this, sourcePanel, 0, 1, 2, 1, GridBagConstraints.CENTER, gbc); 

        outputPanel.setBackground(Color.orange);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(2,5,0,5);
        addToGrid(this, outputPanel, 0, 2, 2, 1, GridBagConstraints.CENTER, gbc); 

        formatPanel.setBackground(Fonts.menuBackground);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0,5,5,5);
        addToGrid(this, formatPanel, 0, 3, 2, 1, GridBagConstraints.CENTER, gbc); 

        buttonPanel.setBackground(Fonts.menuFace);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        addToGrid(this, buttonPanel, 0, 4, 2, 1, GridBagConstraints.CENTER, gbc); 

        topPanel.setLayout(new GridBagLayout());  
        sourceLabel.setFont(boldFont);
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(2,3,2,1);
        // Columns in the panels below: 0 holds labels and checkboxes, 1 holds the matching fields.
        addToGrid(topPanel, sourceLabel, 0, 0, 1, 1, GridBagConstraints.NORTHWEST, gbc);     
       
        sourcePanel.setLayout(new GridBagLayout());  
        gbc.insets = new Insets(4,3,2,3);
        addToGrid(sourcePanel, encodingLabel, 0, 0, 1, 1, GridBagConstraints.WEST, gbc);      
        // Parsers for these are "auto", "webtex" and "mathml", chosen in collectSettings from the
        // lowercased label.
        inputTypeChoice.addItem("Auto detect"); 
        inputTypeChoice.addItem("WebTex only"); 
        inputTypeChoice.addItem("MathML only"); 
        // Wrapped in a left-aligned FlowLayout panel so the choice keeps its own width while the
        // grid cell stretches horizontally.
        Container tc = new Panel();
        tc.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 1));
        tc.add(inputTypeChoice);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        addToGrid(sourcePanel, tc, 1, 0, 2, 1, GridBagConstraints.WEST, gbc);      

        gbc.fill = GridBagConstraints.NONE;
        // Zero weight on the checkbox column sends all extra width to the field column.
        gbc.weightx = 0;
        gbc.insets = new Insets(2,5,2,3);
        addToGrid(sourcePanel, inputFileCheckbox, 0, 1, 1, 1, GridBagConstraints.WEST, gbc);
        sourceInputPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 1));
        sourceInputPanel.add(sourceFileField);   
        sourceInputPanel.add(sourceBrowseButton);   
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.insets = new Insets(2,3,2,3);
        addToGrid(sourcePanel, sourceInputPanel, 1, 1, 1, 1, GridBagConstraints.WEST, gbc);

        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        gbc.insets = new Insets(2,5,2,3);
        addToGrid(sourcePanel, inputScreenCheckbox, 0, 2, 1, 1, GridBagConstraints.NORTHWEST, gbc);
        sourceTextPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 1));
        sourceTextPanel.add(sourceTextArea);   
        // The larger bottom inset separates the text area from the output section.
        gbc.insets = new Insets(2,3,8,3);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        addToGrid(sourcePanel, sourceTextPanel, 1, 2, 1, 1, GridBagConstraints.WEST, gbc);

        outputPanel.setLayout(new GridBagLayout());  
        outputLabel.setFont(boldFont);
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(2,3,2,1);
        // weightx is reset to 1 here because the previous add left it at 0.
        gbc.weightx = 1;
        addToGrid(outputPanel, outputLabel, 0, 0, 1, 1, GridBagConstraints.NORTHWEST, gbc); 
       
        formatPanel.setLayout(new GridBagLayout());  
        gbc.insets = new Insets(2,3,2,3);
        gbc.fill = GridBagConstraints.NONE;
        addToGrid(formatPanel, formatLabel, 0, 0, 1, 1, GridBagConstraints.WEST, gbc);
     
        optionsPanel.setLayout(new GridBagLayout());  
        // Prefixes of these labels are tested in updateImageTypeEnabled and collectSettings; the
        // index is saved, so reordering changes what saved preferences select.
        viewerChoice.addItem("Viewer Control Applets");
        viewerChoice.addItem("Applets with fallback images");
        viewerChoice.addItem("Strict MathML");
        viewerChoice.addItem("Images Only");
        gbc.insets = new Insets(3,1,3,1);
        addToGrid(optionsPanel, viewerChoice, 0, 0, 1, 1, GridBagConstraints.WEST, gbc);
       
        imageTypeChoice.addItem("PNG");
        imageTypeChoice.addItem("JPEG");
        imageTypeChoice.addItem("GIF");
        gbc.insets = new Insets(3,1,3,6);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        // The right-aligned label takes the spare width (weight 1, horizontal fill), pushing the
        // image-type choice against the right edge.
        addToGrid(optionsPanel, imageTypeLabel, 1, 0, 1, 1, GridBagConstraints.EAST, gbc);

        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        addToGrid(optionsPanel, imageTypeChoice, 2, 0, 1, 1, GridBagConstraints.EAST, gbc);
       
        gbc.insets = new Insets(3,1,3,1);
        // The viewer and image-type row sits in column 1 of the format panel, beside "Equation
        // format:".
        addToGrid(formatPanel, optionsPanel, 1, 0, 1, 1, GridBagConstraints.WEST, gbc);
       
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        gbc.insets = new Insets(2,5,2,3);
        addToGrid(formatPanel, outputFileCheckbox, 0, 1, 1, 1, GridBagConstraints.WEST, gbc);
        outputFilePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 1));
        outputFilePanel.add(outputFileField);   
        outputFilePanel.add(outputBrowseButton);   
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.insets = new Insets(3,1,3,1);
        addToGrid(formatPanel, outputFilePanel, 1, 1, 1, 1, GridBagConstraints.WEST, gbc);
       
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        gbc.insets = new Insets(2,5,2,3);
        // No field follows this checkbox; choosing screen output only disables the output file
        // field and button.
        addToGrid(formatPanel, outputScreenCheckbox, 0, 2, 1, 1, GridBagConstraints.WEST, gbc);
       
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(processButton);

        // Enter on the focused button runs processNow directly, in addition to the click handled
        // by actionPerformed.
        processButton.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    processNow();
                }
            }
        });

        // AWT FileDialogs are modal, so browseForFile blocks in setVisible until the user picks or
        // cancels.
        sourceFileDialog = new FileDialog(this, "Select source file...", 
                FileDialog.LOAD);
        outputFileDialog = new FileDialog(this, "Save output as...", 
                FileDialog.SAVE);

        // pack sizes the frame to its contents; centering then uses that size, e.g. a 500x400
        // frame on a 1280x1024 screen goes to (390, 312).
        pack();

        // center it
        Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frmSize = this.getSize();
        this.setLocation((scrSize.width-frmSize.width)/2, 
                         (scrSize.height-frmSize.height)/2); 
        
        // Shown before the listeners below are attached and before applyPreferences runs.
        setResizable(false);
        setVisible(true);

        sourceBrowseButton.addActionListener(this);
        outputBrowseButton.addActionListener(this);
        processButton.addActionListener(this);

        viewerChoice.addItemListener(this);
        inputFileCheckbox.addItemListener(this);
        inputScreenCheckbox.addItemListener(this);
        outputFileCheckbox.addItemListener(this);
        outputScreenCheckbox.addItemListener(this);

        // Closing the window saves preferences and then ends the JVM; iconifying disposes any
        // about panel.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                savePreferences();
                System.exit(0);
            }
            public void windowIconified(WindowEvent e) {
                if (aboutDialog != null) aboutDialog.dispose();
            }
        });
        
        // Any move of the frame hides a showing about panel; it is kept for reuse, not disposed.
        addComponentListener(new ComponentAdapter() {
            public void componentMoved(ComponentEvent e) {
                if (aboutDialog != null) {
                    if (aboutDialog.isShowing()) {
                        aboutDialog.hide();
                    }
                }
            }
        });

    }

    /**
     * Reads "<preference directory>.wizardrc" line by line into the preferences table, splitting
     * each line at its first "=".
     */
    private void loadPreferences() {
        if (LicenseText.getPreferenceDirectory() != null) {
            try {
                BufferedReader r = new BufferedReader(new FileReader(
                    LicenseText.getPreferenceDirectory() + ".wizardrc"));
                String s;
                do {
                    s = r.readLine();
                    if (s != null) {
                        int i = s.indexOf("=");
                        // A line needs at least one character after "=": "size=12" gives key
                        // "size", value "12"; "a=b=c" gives key "a", value "b=c"; "size=" and
                        // lines without "=" are skipped. Later duplicates overwrite earlier ones.
                        if (i >= 0 && i < s.length() - 1) {
                            String key = s.substring(0,i);
                            String val = s.substring(i+1);
                            preferences.put(key, val);
                        }
                    }
                } while (s != null);
            }
            catch (Exception e) {}
        }
    }

    // save the current front user interface values
    final void savePreferences() {

        // Both objects come from the publisher, so collectSettings updates the live options before
        // they are written out.
        Converter co = publisher.getConverter();
        ConversionOptions ci = publisher.getOptions();

        // A ConversionException, such as an unresolvable source file name, is ignored so saving
        // still goes ahead; the fields set before the throw keep their new values and the rest
        // keep their old ones.
        try {
             collectSettings(ci, co);
        }
        catch (ConversionException e) {}

        // get preference file writer
        PrintWriter o = null;
        try {
            // Writes to the same path loadPreferences reads; if it cannot be opened, the error is
            // reported through ErrorReporter and nothing is written.
            o = new PrintWriter(new FileOutputStream(
                LicenseText.getPreferenceDirectory() + ".wizardrc"));
        }
        catch (Exception e) {
            MathWriter r = new ErrorReporter(this);
            r.report("Cannot save preference file: ");
            r.report(LicenseText.getPreferenceDirectory() + ".wizardrc");
            return;
        }

        // always save the directory for future consideration
        o.println("sourcedir=" + sourceFileDialog.getDirectory());
        o.println("outputdir=" + outputFileDialog.getDirectory());
        if (sourceFileField.getText() != null &&
                sourceFileField.getText().length() > 0) {
            o.println("srcfile=" + sourceFileField.getText());
        }
        if (outputFileField.getText() != null &&
            outputFileField.getText().length() > 0) {
            o.println("outfile=" + outputFileField.getText());
        }
        
        // Choices are saved by index; applyPreferences reads intype, outtype and imgtype back,
        // while the converter and option keys below are not read by applyPreferences.
        o.println("intype=" + inputTypeChoice.getSelectedIndex());
        o.println("outtype=" + viewerChoice.getSelectedIndex());
        o.println("imgtype=" + imageTypeChoice.getSelectedIndex());
        o.println("size=" + co.getPointSize());
        o.println("bg=" + co.getBackground());
        o.println("fg=" + co.getForeground());
        o.println("padsize=" + ci.padSize);
        o.println("valign=" + co.getVerticalAlignment());
        o.println("codebase=" + co.getCodebase());
        o.println("linebreak=" + co.isLineBreak());
        o.println("breakwidth=" + co.getBreakWidth());
        o.println("controls=" + co.isShowControls());
        o.println("allowcut=" + co.isAllowCut());
        o.println("install=" + co.isInstall());
        o.println("installdir=" + co.getInstallDir());
        o.println("htmlerrors=" + co.isHtmlErrors());
        if (ci.errors != null) {
            o.println("errors=" + ci.errors);
        }
        o.println("namespace=" + co.getHeaderDeclaration());
        if (co.getPrefix().length() > 0) {
            // The prefix is stored with a trailing colon, e.g. prefix "m" is saved as "prefix=m:".
            o.println("prefix=" + co.getPrefix() + ":");
        }
        o.println("unicode=" + co.getUnicode());
        o.println("domathml=" + co.isDoMathML());
        if (ci.macroFile != null) {
            o.println("lmacro=" + ci.macroFile);
        }
        if (co.getUserImageDir() != null) {
            o.println("usersimgdir=" + co.getUserImageDir());
        }
        if (co.getUserImageBase() != null) {
            o.println("imgname=" + co.getUserImageBase());
        }
        // The output name takes precedence over HelpPaths' help path for the saved "helppath".
        if (publisher.getOutputName() != null) {
            o.println("helppath=" + publisher.getOutputName());
        }
        else if (HelpPaths.getHelpPath() != null) {
            o.println("helppath=" + HelpPaths.getHelpPath());
        }

        // Closing flushes the PrintWriter; without it, buffered lines could be lost on the
        // System.exit that follows in both callers.
        o.close();

        return;
    }



    // apply the field values read from the preferences
    private void applyPreferences() {
        // Reads the file first; every lookup below simply skips keys it does not find.
        loadPreferences();

        // set help path from the preference, if present
        String tmpStr = (String)preferences.get("helppath");
        if (tmpStr != null) {
            // The saved help path becomes the publisher's output name, which initialize then
            // passes to HelpPaths when no command-line path was given.
            publisher.setOutputName(tmpStr);
        }

        tmpStr = (String)preferences.get("intype");
        // Defaults when a key is missing or not a number: intype 0 ("Auto detect"), outtype 2
        // ("Strict MathML"), imgtype 0 ("PNG"); e.g. "outtype=abc" leaves 2.
        int k = 0;
        if (tmpStr != null) {
            try {
                k = Integer.parseInt(tmpStr);
            }
            catch (Exception e) {}
        }
        inputTypeChoice.select(k);
        
        tmpStr = (String)preferences.get("sourcedir");
        if (tmpStr != null) {
            sourceFileDialog.setDirectory(tmpStr);
        }
        tmpStr = (String)preferences.get("outputdir");
        if (tmpStr != null) {
            outputFileDialog.setDirectory(tmpStr);
        }
        tmpStr = (String)preferences.get("srcfile");
        if (tmpStr != null) {
            sourceFileField.setText(tmpStr);
        }
        tmpStr = (String)preferences.get("outfile");
        if (tmpStr != null) {
            outputFileField.setText(tmpStr);
        }
        
        tmpStr = (String)preferences.get("outtype");
        k = 2;
        if (tmpStr != null) {
            try {
                k = Integer.parseInt(tmpStr);
            }
            catch (Exception e) {}
        }
        viewerChoice.select(k);

        tmpStr = (String)preferences.get("imgtype");
        k = 0;
        if (tmpStr != null) {
            try {
                k = Integer.parseInt(tmpStr);
            }
            catch (Exception e) {}
        }
        imageTypeChoice.select(k);
        // Programmatic select and setState fire no ItemEvent in AWT, so the enable-state updates
        // are called directly here.
        updateImageTypeEnabled();

        // Input and output modes always start in file mode, whatever was saved.
        inputFileCheckbox.setState(true);
        inputScreenCheckbox.setState(false);
        updateInputEnabled();

        outputFileCheckbox.setState(true);
        outputScreenCheckbox.setState(false);
        updateOutputEnabled();

    }


    // set up dialogs for gathering user settings
    private void createDialogs() {
        // Each dialog gets this frame and the shared publisher; they must exist before any menu
        // command or collectSettings call reaches them.
        appearanceDialog = new AppearanceOptionsDialog(this, publisher);
        viewerDialog = new ViewerControlOptionsDialog(this, publisher);
        translationDialog = new TranslationOptionsDialog(this, publisher);
        imageDialog = new ImageOptionsDialog(this, publisher);
    }


    // set the conversionOptions fields according to the various
    // dialog values
    public void collectSettings(ConversionOptions ci, Converter co) 
         throws ConversionException { 

        // The parser comes from the lowercased label: "MathML only" gives "mathml", "WebTex only"
        // gives "webtex", and anything else gives "auto".
        String tmpStr = inputTypeChoice.getSelectedItem().toLowerCase();
        if (tmpStr.startsWith("mathml")) {
            co.setParser("mathml");
        }
        else if (tmpStr.startsWith("webtex")) {
            co.setParser("webtex");
        }
        else {
            co.setParser("auto");
        }


        // Exactly one of sourceUrl and sourceText is set and the other is nulled; an empty file
        // field yields a null URL because the fallback passed is null.
        if (inputFileCheckbox.getState()) {
            ci.sourceUrl = resolveSourceUrl("Source file", sourceFileField.getText(),
                   (URL)null);
            ci.sourceText = null;
        }
        else {
            ci.sourceText = sourceTextArea.getText();
            ci.sourceUrl = null;
        }

        // The output format is the visible label text itself, e.g. "Images Only".
        ci.outputFormat = viewerChoice.getSelectedItem();

        // The image type is pushed only for "Applets with fallback images" and "Images Only"; for
        // the other formats the converter keeps its earlier image type.
        if (ci.outputFormat.toLowerCase().startsWith("applets with") ||
            ci.outputFormat.toLowerCase().startsWith("images")) {
            co.setImageType(imageTypeChoice.getSelectedItem().toLowerCase());
        }

        // A null outputFile is what selecting "Output to screen" produces.
        if (outputFileCheckbox.getState()) {
            ci.outputFile = outputFileField.getText();
        }
        else {
            ci.outputFile = null;
        }

        // gather all the settings from the various dialogs
        appearanceDialog.applyOptions(ci, co);
        viewerDialog.applyOptions(ci, co);
        translationDialog.applyOptions(ci, co);
        imageDialog.applyOptions(ci, co);

    }


    // process menu and general action commands
    public void actionPerformed(ActionEvent evt) {
        // The command is the menu item or button label; a null command becomes "" so the string
        // tests below cannot throw.
        String tmpStr = evt.getActionCommand();
        if (tmpStr == null) tmpStr = "";
        Object src = evt.getSource(); 
        
        // Each dialog is centered on the frame: a 600x400 frame at (100,100) and a 300x200 dialog
        // give (250, 200).
        Rectangle r = this.getBounds();
        
        if (tmpStr.startsWith("Appearance")) {
            Rectangle r2 = appearanceDialog.getBounds();
            appearanceDialog.setLocation(r.x + (r.width-r2.width)/2,
                r.y + (r.height-r2.height)/2);
            appearanceDialog.setVisible(true);
            // Runs once setVisible returns, leaving the dialog's apply button disabled.
            appearanceDialog.disableApplyButton();
        }
        else if (tmpStr.startsWith("Viewer")) {
            Rectangle r2 = viewerDialog.getBounds();
            viewerDialog.setLocation(r.x + (r.width-r2.width)/2,
                r.y + (r.height-r2.height)/2);
            viewerDialog.setVisible(true);
            viewerDialog.disableApplyButton();
        }
        else if (tmpStr.startsWith("Translation")) {
            Rectangle r2 = translationDialog.getBounds();
            translationDialog.setLocation(r.x + (r.width-r2.width)/2,
                r.y + (r.height-r2.height)/2);
            translationDialog.setVisible(true);
            translationDialog.disableApplyButton();
        }
        else if (tmpStr.startsWith("Image")) {
            Rectangle r2 = imageDialog.getBounds();
            imageDialog.setLocation(r.x + (r.width-r2.width)/2,
                r.y + (r.height-r2.height)/2);
            imageDialog.setVisible(true);
            imageDialog.disableApplyButton();
        }

        else if (tmpStr.equals("Select source file")) {
            inputFileCheckbox.setState(true);
            inputScreenCheckbox.setState(false);
            updateInputEnabled();
            browseForFile(sourceFileDialog, sourceFileField);
        }
        else if (tmpStr.equals("Select output file")) {
            outputFileCheckbox.setState(true);
            outputScreenCheckbox.setState(false);
            updateOutputEnabled();
            browseForFile(outputFileDialog, outputFileField);
        }

        else if (tmpStr.equals("Quit")) {
           savePreferences();
           System.exit(0);
        }  
         
        else if (tmpStr.startsWith("Save")) {
            savePreferences();
        }
        else if (tmpStr.equals(AppInfo.getName() + " Publisher Help")) {
            // A new help viewer opens on the "PublisherMain" topic on every selection.
            new HelpViewer(this, "PublisherMain"); 
        }
        else if (tmpStr.startsWith("About")) {
            // The about panel is built once and reused; later requests only re-center and show it.
            if (aboutDialog == null) {
                aboutDialog = new NoticePanel(this);  
            }  
            Rectangle r2 = aboutDialog.getBounds();
            aboutDialog.setLocation(r.x + (r.width-r2.width)/2,
                r.y + (r.height-r2.height)/2);
            aboutDialog.show();
        }

        else if (src == processButton) {
            processNow();
        }

        else if (src == sourceBrowseButton) {
            browseForFile(sourceFileDialog, sourceFileField);
        }
        else if (src == outputBrowseButton) {
            browseForFile(outputFileDialog, outputFileField);
        }

    }

    // process choice and checkbox events
    public void itemStateChanged(ItemEvent evt) {
        Object src = evt.getSource();

        // Choosing another output format may enable or disable the image-type controls.
        if (src == viewerChoice) {
            updateImageTypeEnabled();
        }

        // Setting the partner to the opposite state keeps exactly one box of the pair checked;
        // e.g. unchecking "Input from file" checks "Input from screen" and enables the text area.
        // The setState call fires no new event, so this does not recurse.
        if (src == inputFileCheckbox || src == inputScreenCheckbox) {
            if (src == inputFileCheckbox) {
                inputScreenCheckbox.setState(!inputFileCheckbox.getState());
            }
            else {
                inputFileCheckbox.setState(!inputScreenCheckbox.getState());
            }
            updateInputEnabled();
        }

        if (src == outputFileCheckbox || src == outputScreenCheckbox) {
            if (src == outputFileCheckbox) {
                outputScreenCheckbox.setState(!outputFileCheckbox.getState());
            }
            else {
                outputFileCheckbox.setState(!outputScreenCheckbox.getState());
            }
            updateOutputEnabled();
        }

    }

    // update the enabled state of the imagetype choice and label
    private void updateImageTypeEnabled() {
        String outputFormat = viewerChoice.getSelectedItem().toLowerCase();
        imageTypeChoice.getSelectedItem().toLowerCase();

        // Image types apply only to "Applets with fallback images" and "Images Only"; a label
        // matching none of these prefixes leaves the enabled state unchanged.
        if (outputFormat.startsWith("viewer control")) {
            imageTypeLabel.setEnabled(false);
            imageTypeChoice.setEnabled(false);
        }
        else if (outputFormat.startsWith("applets with")) {
            imageTypeLabel.setEnabled(true);
            imageTypeChoice.setEnabled(true);
        }
        else if (outputFormat.startsWith("strict")) {
            imageTypeLabel.setEnabled(false);
            imageTypeChoice.setEnabled(false);
        }
        else if (outputFormat.startsWith("images")) {
            imageTypeLabel.setEnabled(true);
            imageTypeChoice.setEnabled(true);
        }
    }

    // update the enabled state of sourceFileField, its browse button
    // and the source text area
    private void updateInputEnabled() {
        // Besides enabling the active mode's controls, the active checkbox is drawn black and the
        // other gray.
        if (inputFileCheckbox.getState()) {
            sourceFileField.setEnabled(true);
            sourceBrowseButton.setEnabled(true);
            sourceTextArea.setEnabled(false);
            inputFileCheckbox.setForeground(Color.black);
            inputScreenCheckbox.setForeground(Color.gray);
        }
        else {
            sourceFileField.setEnabled(false);
            sourceBrowseButton.setEnabled(false);
            sourceTextArea.setEnabled(true);
            inputFileCheckbox.setForeground(Color.gray);
            inputScreenCheckbox.setForeground(Color.black);
        }
    }

    // update the enabled state of outputFileField and its browse button
    private void updateOutputEnabled() {
        // Output has no screen-side control, so only the file field and its browse button change
        // state.
        if (outputFileCheckbox.getState()) {
            outputFileField.setEnabled(true);
            outputBrowseButton.setEnabled(true);
            outputFileCheckbox.setForeground(Color.black);
            outputScreenCheckbox.setForeground(Color.gray);
        }
        else {
            outputFileField.setEnabled(false);
            outputBrowseButton.setEnabled(false);
            outputFileCheckbox.setForeground(Color.gray);
            outputScreenCheckbox.setForeground(Color.black);
        }
    }


    // verify that the given filename can be converted to a URL 
    private URL resolveSourceUrl(String label, String fileName, URL src) 
            throws ConversionException {

        URL u;

        int startSubIx = 0;

        // An empty name returns the fallback src unchanged, which is null for the call in
        // collectSettings.
        if (!fileName.equals("")) {

            // see if it has "http" or something like that in front.
            try {
                u = new URL(fileName);
            }
            catch (MalformedURLException e) {
                // it's not there.

                // assume the file is on the same type of system
                // that the application is running on.

                boolean fileNameHasDriveLetter = false;
                try {
                    String os = SystemInfo.osName;
                    // True only for names like "C:\docs\a.tex" on Windows or OS/2, where the third
                    // character is the file separator; names shorter than three characters throw
                    // StringIndexOutOfBoundsException, which leaves the flag false.
                    fileNameHasDriveLetter = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(fileName.toUpperCase().charAt(0)) != -1 && 
                        fileName.charAt(1) == ':' &&
                        LicenseText.fileSeparator.charAt(0) == fileName.charAt(2) &&
                        (os.startsWith("windows") || os.startsWith("os/2"));
                }
                catch (StringIndexOutOfBoundsException e2) {}

                // Names that neither carry a drive letter nor start with the separator are
                // relative: with currentDir "/home/u" and separator "/", "a.tex" becomes
                // "file:/home/u/a.tex".
                if (!(fileNameHasDriveLetter || LicenseText.fileSeparator.charAt(0) == fileName.charAt(0))) {
                    // if directory doesn't end in a /, put it there.
                                if (!currentDir.endsWith(LicenseText.fileSeparator)) {
                                    currentDir = currentDir + LicenseText.fileSeparator;
                                }
                    try {
                        u = new URL("file:" + currentDir + fileName);
                    }
                    catch (MalformedURLException e4) {
                        // The ConversionException carries the field label and the raw name for
                        // reporting.
                        throw new ConversionException(label, fileName);
                    }
                }
                else {
                    try {
                        // Absolute names are prefixed directly, e.g. "/tmp/a.tex" becomes
                        // "file:/tmp/a.tex".
                        u = new URL("file:" + fileName);
                    }
                    catch (MalformedURLException e0) {
                        throw new ConversionException(label, fileName);
                    }
                }
            }   
        }
        else {
           if (src == null) {
              u = null;
           }
           else {
              u = src;
           }
        } 

        return u;
    }


    // add component to container
    public void addToGrid(Container container, Component component, 
            int gridx, int gridy, int gridwidth, int gridheight, 
            int anchor, GridBagConstraints gbc) {
        // Only these five fields are overwritten; fill, insets and weights keep whatever the
        // caller last set.
        gbc.gridx      = gridx;
        gbc.gridy      = gridy;
        gbc.gridwidth  = gridwidth;
        gbc.gridheight = gridheight;
        gbc.anchor     = anchor;
        // GridBagLayout copies the constraints when the component is added, so the caller can go
        // on changing gbc for the next add.
        container.add(component, gbc);
    }


    // show the filedialog 
    public static void browseForFile(FileDialog f, TextField t) {
        // The old text is kept so a cancelled dialog, which leaves the directory or file null,
        // restores the field unchanged.
        String value = t.getText();
        f.setVisible(true);
        if (f.getDirectory() == null || f.getFile() == null) {
            t.setText(value);
            return;
        }
        // strip a trailing ".*.*" from the chosen file name
        String s = f.getFile();
        // A trailing ".*.*" is cut off, e.g. "report.html.*.*" becomes "report.html", before the
        // field is set to directory plus file, such as "/home/u/report.html".
        if (s.endsWith(".*.*")) {
           f.setFile(s.substring(0, s.length() - 4));
        }
        t.setText(f.getDirectory() + f.getFile());

        return;
    }
    
    // show the directory dialog 
    public static void browseForDirectory(FileDialog f, TextField t) {
        // Works like browseForFile, but the field gets only the chosen directory; the file name
        // just has to be non-null for the choice to count.
        String value = t.getText();
        f.setVisible(true);
        if (f.getDirectory() == null || f.getFile() == null) {
            t.setText(value);
            return;
        }
        // strip a trailing ".*.*" from the chosen file name
        String s = f.getFile();
        if (s.endsWith(".*.*")) {
           f.setFile(s.substring(0, s.length() - 4));
        }
        t.setText(f.getDirectory());
        return;
    }



    // run the publisher, showing a wait cursor meanwhile
    final void processNow() {
        // publish runs on the calling thread, so this returns only after publishing ends; the wait
        // cursor and "working..." label cover that span.
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        processButton.setLabel("working...");

        publisher.publish();

        processButton.setLabel("Process now");
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

        return;
    }

    /**
     * This disables the ui.  It also installs, where needed, an event
     * listener that keeps focus on this frame and hides the about
     * dialog on ESC or Enter.
     */
    public void disableUi() {
        // Every menu and control is disabled, regardless of the file/screen modes.
        fileMenu.setEnabled(false);
        optionsMenu.setEnabled(false);
        helpMenu.setEnabled(false);
        inputFileCheckbox.setEnabled(false);
        inputScreenCheckbox.setEnabled(false);
        sourceFileField.setEnabled(false);
        sourceTextArea.setEnabled(false);
        sourceBrowseButton.setEnabled(false);
        outputFileCheckbox.setEnabled(false);
        outputScreenCheckbox.setEnabled(false);
        viewerChoice.setEnabled(false);
        imageTypeChoice.setEnabled(false);
        outputFileField.setEnabled(false);
        outputBrowseButton.setEnabled(false);
        processButton.setEnabled(false);
        // Expects the about panel to exist already, since it is dereferenced without a null check.
        aboutDialog.requestFocus(); 
        if (escapeListener != null) {
            // Registered for focus and key events from every component in the application until
            // enableUi removes it.
            Toolkit.getDefaultToolkit().addAWTEventListener(escapeListener,
                     AWTEvent.FOCUS_EVENT_MASK |
                     AWTEvent.KEY_EVENT_MASK);
        }
    }

    /**
     *  This enables the ui.
     */
    public void enableUi() {
        // Re-enables each menu and control that disableUi turned off, then removes the global
        // listener if one was created.
        fileMenu.setEnabled(true);
        optionsMenu.setEnabled(true);
        helpMenu.setEnabled(true);
        inputFileCheckbox.setEnabled(true);
        inputScreenCheckbox.setEnabled(true);
        sourceFileField.setEnabled(true);
        sourceTextArea.setEnabled(true);
        sourceBrowseButton.setEnabled(true);
        outputFileCheckbox.setEnabled(true);
        outputScreenCheckbox.setEnabled(true);
        viewerChoice.setEnabled(true);
        imageTypeChoice.setEnabled(true);
        outputFileField.setEnabled(true);
        outputBrowseButton.setEnabled(true);
        processButton.setEnabled(true);
        if (escapeListener != null) {
            Toolkit.getDefaultToolkit().removeAWTEventListener(escapeListener);
        }
    }

    // a listener, installed through the AWT toolkit, that pulls focus
    // back to this frame and hides the about dialog on ESC or Enter;
    // any other key beeps.
    // 
    private class FocusAndEscapeListener implements AWTEventListener {
        /**
         * Any focus gained by another component sends focus back to this frame; ESC or Enter hides
         * the about panel, and any other key press beeps.
         */
        public void eventDispatched(AWTEvent e) {
            if (e.getID() == FocusEvent.FOCUS_GAINED) {
                if (e.getSource() != PublisherFrame.this) {
                    PublisherFrame.this.requestFocus();
                }
            }
            else if (e.getID() == KeyEvent.KEY_PRESSED) {
                int k = ((KeyEvent)e).getKeyCode();
                if (k == KeyEvent.VK_ESCAPE || k == KeyEvent.VK_ENTER) { 
                    // Relies on aboutDialog being set, which holds while disableUi has the
                    // listener installed, since disableUi itself dereferences the panel.
                    PublisherFrame.this.aboutDialog.hide();
                }
                else {
                    Toolkit.getDefaultToolkit().beep();
                }
            }
       }
    }
        
}
