/*
 * Hosts an equation editor in an AWT scroll pane, optionally with a palette toolbar above it and a
 * status line below, and forwards keyboard shortcuts, numeric commands, clipboard transfers and
 * property dialogs to that editor. Construction only builds the layout; createParts, called once
 * the panel has a parent, adds the toolbar, creates the editor and attaches a cursor helper.
 * Preferences such as font size, colors, auto italics, cursor style and initial MathML can be set
 * earlier; they are held in fields and handed over when createEditor runs. MathML enters through
 * one shared parser that fills a detached ContentBox, and it leaves through
 * editor.serializeMathML. Copy and paste keep both an internal box tree and the system clipboard,
 * and the internal copy is preferred.
 */
package VelbeLix.editor2;

import VelbeLix.SystemInfo;
import VelbeLix.color.AlertDialog;
import VelbeLix.color.AppInfo;
import VelbeLix.color.AtomUtil;
import VelbeLix.color.BasePanel;
import VelbeLix.color.ColorPickerDialog;
import VelbeLix.color.ErrorReporter;
import VelbeLix.color.BrowserLauncher;
import VelbeLix.color.MathWriter;
import VelbeLix.color.PropertyTable;
import VelbeLix.editor.AboutFrame;
import VelbeLix.editor.ActionDispatcher;
import VelbeLix.editor.ActionPropertiesDialog;
import VelbeLix.editor.BlinkingCursor;
import VelbeLix.editor.BoundsEvent;
import VelbeLix.editor.ChangeListener;
import VelbeLix.editor.ContextMenu;
import VelbeLix.editor.EditorKeyHandler;
import VelbeLix.editor.EditorListener;
import VelbeLix.editor.EditorMenu2;
import VelbeLix.editor.EditorTicker;
import VelbeLix.editor.EditorView;
import VelbeLix.editor.EquationCursor;
import VelbeLix.editor.FontStyleDialog;
import VelbeLix.editor.InsertCharDialog;
import VelbeLix.editor.InsertMultiscriptsDialog;
import VelbeLix.editor.LabelRow;
import VelbeLix.editor.MathMLComponent;
import VelbeLix.editor.MathStyleDialog;
import VelbeLix.editor.MathTemplates;
import VelbeLix.editor.OperatorPropertiesDialog;
import VelbeLix.editor.OutputSink;
import VelbeLix.editor.SelectionState;
import VelbeLix.editor.StatusPanel;
import VelbeLix.editor.InsertMatrixDialog;
import VelbeLix.editor.SymbolPaletteDialog;
import VelbeLix.editor.TablePropertiesDialog;
import VelbeLix.editor.PaletteParser;
import VelbeLix.editor.ExpressionPanel;
import VelbeLix.glyph.FontCache;
import VelbeLix.render.Highlight;
import VelbeLix.layout2.ActionLayout;
import VelbeLix.layout2.ActionNode;
import VelbeLix.layout2.ContentBox;
import VelbeLix.layout2.MathBox;
import VelbeLix.layout2.MathNormalizer;
import VelbeLix.layout2.Row;
import VelbeLix.layout2.SubSupLayout;
import VelbeLix.layout2.TableCell;
import VelbeLix.layout2.TableRow;
import VelbeLix.locale.LocaleStrings;
import VelbeLix.parse.Action;
import VelbeLix.mathml2.CompileException;
import VelbeLix.mathml2.Emitter;
import VelbeLix.mathml2.MathMLParser;
import VelbeLix.mathml2.ParseError;
import VelbeLix.operators.AttributeTable;
import VelbeLix.operators.ColorParser;
import VelbeLix.operators.Fonts;
import VelbeLix.operators.MenuListener;
import VelbeLix.operators.XmlException;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import netscape.security.PrivilegeManager;

/**
 * Editor panel that hosts a MathEditor inside a scroll pane, with an optional toolbar and status
 * bar, and routes keys, clipboard operations and dialogs to the editor. Most methods dereference
 * editor without a check, so they must only run after createParts has created it; the few that test
 * editor for null are the ones meant to be callable earlier.
 */
public class MathEditorPanel extends Panel implements EditorView,
ClipboardOwner, AttributeTable, MenuListener, OutputSink,
EquationPanelHost, Serializable {

	/**
	 * Shared host context. The constructor makes this panel its handler. Its component decides
	 * whether the editor is linked to a MathMLComponent in createEditor and whether buildLayout
	 * uses the scroll pane without scroll bars for a Mac applet.
	 */
	protected HostContext model;
	
	private  EditorKeyHandler keyHandler;
	protected  MathEditor editor;
	
	
	/**
	 * A MathMLParser bound to the model. setMathMLText, pasteFromClipboard and
	 * insertMathMLAtCursor2 all parse through it into a fresh ContentBox.
	 */
	private Action parser;
	private EquationCursor cursor;
	protected ContextMenu contextMenu;
	private EditorListener editorListener;
	/**
	 * Index into fontSizes. That list runs from largest to smallest, so a higher index is a
	 * smaller size. The start value 4 selects 24, matching DEFAULT_FONT_SIZE. fitFontSize, the
	 * Ctrl size keys and commands 96 and 97 change it.
	 */
	protected int fontSizeIndex = 4;
	/**
	 * Eleven supported sizes in descending order, so valid indices run from 0 to 10.
	 */
	public final static int fontSizes[] = { 72, 48, 36, 30, 24, 18, 16, 14, 12, 10, 8};

	/**
	 * Start value of fontSize. It equals fontSizes[4], the entry at the initial index.
	 */
	public final static int DEFAULT_FONT_SIZE = 24;
	/**
	 * Internal clipboard holding the box tree from the last cut or copy. pasteFromClipboard
	 * prefers it over the system clipboard. lostOwnership and clearClipboard set it back to null.
	 */
	protected MathBox copiedBox;
	/**
	 * System clipboard, fetched lazily by ensureClipboard. It is set to null when ownership is
	 * lost, so the next use fetches it again.
	 */
	protected Clipboard clipboard;
	private final static int PLATFORM_NETSCAPE = 1;
	private final static int PLATFORM_MICROSOFT = 2;
	private final static int PLATFORM_OTHER = 0;
	/**
	 * One of the PLATFORM_ constants, chosen once from the Java vendor string. It selects the
	 * permission request made in ensureClipboard and before opening help URLs.
	 */
	private int platform;
	/**
	 * True while the syntax-check view is shown. In that state the editor root is a copy and
	 * savedBox holds the real root. setSyntaxCheck(false), insertContent and any non-navigation
	 * key put savedBox back and clear this flag.
	 */
	private boolean pendingEdit = false;
	private boolean syntaxOk = false;
	/**
	 * The real root, kept aside while pendingEdit is true.
	 */
	private MathBox savedBox;
	protected ExpressionPanel toolbar;
	protected PaletteParser toolbarBuilder;
	protected ScrollPane scrollPane;
	protected LabelRow toolbarHost;
	protected StatusPanel statusLine;

	/**
	 * Dialogs are created on first use by dispatchCommand and then reused. release disposes only
	 * findDialog and aboutDialog.
	 */
	private SymbolPaletteDialog findDialog;
	private InsertMatrixDialog symbolDialog;
	private InsertCharDialog helpDialog;
	private InsertMultiscriptsDialog preferencesDialog;
	private ColorPickerDialog keyboardDialog;
	private BasePanel popupMenu;
	protected EditorMenu2 editorCommands;
	private FontStyleDialog fontDialog;
	private OperatorPropertiesDialog colorDialog;
	private MathStyleDialog alignDialog;
	private TablePropertiesDialog spacingDialog;
	private ActionPropertiesDialog attributeDialog;
	/**
	 * Type name of the cursor box's parent. previousTypeName keeps the value from the call before.
	 * updateStatusBar sends both to the menu.
	 */
	private String currentTypeName = "";
	private String previousTypeName = "";
	private AboutFrame aboutDialog;
	/**
	 * Selection snapshot that syncSelection fills and the property dialogs read.
	 */
	protected SelectionState editState = new SelectionState();
	/**
	 * Palette XML that createToolbar and getToolbarWidth read. loadToolbar replaces it, and a
	 * failed build resets it to the standard palette.
	 */
	private String toolbarConfig = "<tb><incl name=#standard/></tb>";
	private String helpUrl = "";
	/**
	 * MathML given to setMathMLText before the editor existed. createEditor loads it instead of
	 * showing an empty equation.
	 */
	private String pendingMathML = null;
	/**
	 * Owner for the toolbar and for every dialog. createComponent or attachToWindow sets it.
	 */
	protected Window ownerWindow;
	private boolean shown;
	/**
	 * Created by buildLayout, and only in the two grid layouts. createToolbar reuses it to place
	 * the toolbar in grid row 0.
	 */
	private GridBagConstraints gridConstraints;
	/**
	 * Background for the panel and the toolbar. It is also passed to ErrorReporter, MathWriter and
	 * the about frame.
	 */
	public Color background = Fonts.menuBackground;
	public Color foreground = Color.black;

	public final static Color BLACK = Color.black;
	public final static Color WHITE = Color.white;
	// key codes reported for the comma, minus and period keys on some platforms
	private final static int KEY_COMMA = 188;
	private final static int KEY_MINUS = 189;
	private final static int KEY_PERIOD = 190;
	/**
	 * Set from the constructor's flags argument. It decides where buildLayout, createToolbar and
	 * exportTo place their parts.
	 */
	private int layoutMode = LAYOUT_BORDER;
	public final static int LAYOUT_BORDER = 0;
	public final static int LAYOUT_GRID_STATUS = 1;
	public final static int LAYOUT_GRID_TOOLBAR = 2;
	private boolean toolbarHidden = false;
	/**
	 * Preferences that may be set before the editor exists. Their setters store them here and
	 * createEditor hands them over.
	 */
	private boolean autoItalics = true;
	private boolean keyboardEnabled = true;
	private int cursorStyle = 0;
	private int fontSize = DEFAULT_FONT_SIZE;
	/**
	 * Colors set by name through setForegroundColor2 and setBackgroundColor2. When they are null,
	 * createEditor uses black on white.
	 */
	private Color backgroundOverride = null;
	private Color foregroundOverride = null;
	private boolean showMathMLOutput = false;
	private boolean macApplet = false;
	
	/**
	 * The new HostContext gets this panel as its component. The constructors that take a model
	 * leave that step to the caller.
	 */
	public MathEditorPanel() {
		this(new HostContext(), LAYOUT_BORDER, null, null);
		model.setComponent(this, null);
	}

	public MathEditorPanel(HostContext model) {
		this(model, LAYOUT_BORDER, null, null);
	}

	public MathEditorPanel(int flags) {
		this(new HostContext(), flags, null, null);
		model.setComponent(this, null);
	}

	public MathEditorPanel(HostContext model, int flags) {
		this(model, flags, null, null);
	}

	/**
	 * Stores the model and makes this panel its handler, binds a new parser to the same model,
	 * detects the VM vendor, settles the colors and builds the layout. No editor is made here, so
	 * createParts must follow.
	 */
	public MathEditorPanel(HostContext model, int flags, Color background2,
			Color foreground2) {
		this.model = model;
		model.setHandler(this);
		layoutMode = flags;
		FontCache.setScaleSymbols(true);
		parser = new MathMLParser();
		parser.bind(this.model);

		// Only the vendor string is checked. Any other vendor gets PLATFORM_OTHER, and then no
		// explicit permission request is made.
		if (SystemInfo.javaVendor.indexOf("netscape") != -1) {
			this.platform = PLATFORM_NETSCAPE;
		} else if (SystemInfo.javaVendor.indexOf("microsoft") != -1) {
			this.platform = PLATFORM_MICROSOFT;
		} else {
			this.platform = PLATFORM_OTHER;
		}
        // A white menu background is swapped for a fixed light grey before the explicit colors are
        // applied. A non-null background2 still wins, even when it is white.
        if (this.background.getRGB() == Color.white.getRGB() ) {this.background = new Color(212, 208, 200);}
		if (background2 != null) {
			this.background = background2;
		}

		if (foreground2 != null) {
			this.foreground = foreground2;
		}
		buildLayout();
	}

	public Component createComponent(Frame frame) {
		this.ownerWindow = frame;
		return this;
	}
    
	/**
	 * Attaches this panel to the given window.
	 *  
	 * @param window 
	 * @return this panel.
	 */
	public Component attachToWindow(Window window) {
		// Same as createComponent, but it accepts any Window, including a Dialog.
		this.ownerWindow = window;
		return this;
	}

	// ------------ equation panel host interface methods ------
	
	public void createParts() {
		// Order matters. The toolbar goes in first so it takes the north or top grid slot.
		// createEditor then fills the scroll pane, and installPlatformHelper runs last, once the
		// editor exists.
		if (!toolbarHidden) {
			createToolbar(ownerWindow);
		}
		createEditor();
		installPlatformHelper();

	}

	/**
	 * Disposes the dialogs and the toolbar and releases the editor.
	 */
	public void release() {

		// After this the editor is null, so most methods fail until createParts runs again.
		// editorListener is detached but the field is kept.
		if (this.findDialog != null) {
			this.findDialog.dispose();
			this.findDialog = null;
		}
		if (this.aboutDialog != null) {
			this.aboutDialog.dispose();
			this.aboutDialog = null;
		}

		if (this.toolbar != null) {
			this.toolbar.clear();
			this.toolbar = null;
		}

		if (this.editor != null) {
			this.editor.release();
			this.editor = null;
		}
		if (this.editorListener != null) {
			this.editorListener.detach();
		}
		this.keyHandler = null;

	}

	/**
	 * @return the equation being edited.
	 */
	public MathDocument getEquation() {
		// Serializes the presentation MathML and pairs it with the indexed font size and the
		// colors resolved from the root attributes. If EquationFactory throws, the error is
		// printed and null is returned, so callers must check the result.
		String mathMLString = this.getPresentationMathML();
		int fontSize = this.getFontSize2();
		Color fore = ColorParser.parseColor(this.getForegroundName());
		Color back = ColorParser.parseColor(this.getBackgroundName());
		MathDocument eq = null;
		try {
			eq = EquationFactory.create(mathMLString, fontSize, fore, back,
					this.model.getComponent());
		} catch (RootCauseException e) {
			System.out.println("can't get the current equation");
			e.printStackTrace();
		}
		return eq;
	}

	/**
	 * sets the current equation in the editor panel. This must be called after
	 * the panel is on the screen - i.e. when the editor object is not null.
	 * 
	 * @param eq
	 *            the equation object to be made the current equation
	 *  
	 */
	public void setEquation(MathDocument eq) {
		// The document is copied and its root copied again, so the editor never shares boxes with
		// the caller's object. Undo is pushed first. The font size goes through fitFontSize, so an
		// equation at size 20 is shown at 18. With placeholders, the index is set to 0 before
		// selectPreviousPlaceholder, the same sequence setMathMLText uses.
		if (this.editor == null) {
		    System.out.println("setCurrentEquation() must be called after EditorPanel being visible");
		    return;
		}
		if (eq == null) {
		    System.out.println("can't set equation to null");
		    return;
		}
		MathDocument equation = eq.copy();
		if (equation != null) {
			editor.pushUndo();
			editor.setRootBox(equation.root.copy());
			setFontAndColors(eq.getFontSize(), eq.getForeground(), eq.getBackground());
			if (editor.getPlaceholderCount() > 0) {
				editor.setPlaceholderIndex(0);
				editor.selectPreviousPlaceholder();
			}			
		}
	}

	/**
	 * Builds a root holding one empty Row, keeping the single-Row rule. It resets the colors to
	 * black on white and marks the editor unmodified. Unlike setEquation, it pushes no undo state.
	 */
	public void clearEquation() {
		MathBox newRoot = new MathBox(editor);
		Row r = new Row(newRoot);
		newRoot.addChild(r);
		editor.setRootBox(newRoot);
		applyColors(BLACK, WHITE);
		refreshView();
		editor.requestFocus();
		editor.setModified(false);	
	}

	/**
	 * @param ps
	 *            the font size, fitted to the nearest supported size
	 */
	public void setFontAndColors(int ps, Color foreground2, Color background2) {
		// fitFontSize also moves fontSizeIndex, so later size steps and getFontSize2 start from
		// the fitted size.
		editor.setFontSize(fitFontSize(ps));
		applyColors(foreground2, background2);
		refreshView();
	}
    
	/**
	 * copy the selection state from the editor to the editState object
	 */
	public void syncSelection() {
		// With no selection hit, editState.top is cleared and the copy items are disabled.
		// Otherwise editState is filled from the root and the menu is updated from it.
		// editorCommands must already be set through setEditorListener.
		if (!editor.hitFound) {
			editState.top = null;
			editorCommands.disableCopyMenuItems();
		} else {
			editState.select(editor.root);
			editorCommands.updateMenuState(editState);
		}
	}
	
	/**
	 * Sets both the component colors and the editor's own color attributes.
	 */
	private void applyColors(Color foreground2, Color background2) {
		editor.setForeground(foreground2);
		editor.setBackground(background2);
		editor.setForegroundColor(foreground2);
		editor.setBackgroundColor(background2);		
	}
	
	/**
	 * Builds the editor and a key handler that also serves as its undo manager, and adds the
	 * editor to the scroll pane. It then seeds the root Row and the cursor, applies fixed display
	 * settings and the stored preferences, and finally shows either an empty equation or
	 * pendingMathML.
	 */
	protected void createEditor() {
		this.editor = new MathEditor(this.model);
		this.keyHandler = new EditorKeyHandler(this, this.editor);
		editor.setUndoManager(this.keyHandler);
		if (model.getComponent() instanceof MathMLComponent) {
			editor.setEditor((MathMLComponent) model.getComponent());
		}
		this.scrollPane.add(editor);
        // Walks up the parent chain looking for an enclosing Dialog. Only inside one is the scroll
        // pane shrunk to 60 by 40.
        Component c = getParent();
        while (c != null && !(c instanceof Dialog)) {
        	c = c.getParent();
        }
		if (c != null && c instanceof Dialog) {
		    scrollPane.setSize(60, 40);
		}
        // The root must always hold exactly one Row child. isEquationEmpty, updateStatusBar and
        // setMathMLText depend on childAt(0).
        Row r = new Row(editor.root);
        editor.root.addChild(r);
		// The cursor starts inside the single Row.
		this.cursor = new EquationCursor(r);
		cursor.setAttributes(editor);
		editor.setCursor(cursor);
		// installCaretScroller registers on editor.getEquationCursor(), so the cursor must be set
		// on the editor first.
		installCaretScroller();
		editor.setPadding(10);
		editor.setLineSpacing(3);
		editor.setEditable(true);
		editor.setVerticalAlign("edit");
		editor.setLineWrap(false);

		// fontSize holds either a value already fitted by setFontSize2 or DEFAULT_FONT_SIZE.
		editor.setFontSize(fontSize);
		editor.setAutoItalics(this.autoItalics);
		this.keyHandler.setParenFlag(keyboardEnabled);
		this.keyHandler.setMode(this.cursorStyle);

		if (this.backgroundOverride != null) {
			editor.setBackground(this.backgroundOverride);
		} else {
			editor.setBackground(WHITE);
		}
		if (this.foregroundOverride != null) {
			editor.setForeground(this.foregroundOverride);
		} else {
			editor.setForeground(BLACK);

		}
		// getParent() is dereferenced here, so the panel must already be inside a container when
		// createParts runs.
		if (this.pendingMathML == null) {
			editor.initForeground();
			editor.initBackground();
			editor.refresh();
			getParent().repaint();
		} else {
			// setMathMLText now finds the editor and replaces the seeded root.
			this.setMathMLText(this.pendingMathML);

		}

	}
	
	// keeps the cursor inside the visible part of the scroll pane
	private void installCaretScroller() {
		editor.getEquationCursor().addListener(new ChangeListener() {
			public void onBoundsChanged(BoundsEvent e) {
				// An empty equation never scrolls.
				if (isEquationEmpty()) {
					return;
				}
				Rectangle bounds = e.getBounds();
				Rectangle viewRect = new Rectangle(scrollPane
						.getScrollPosition(), scrollPane.getViewportSize());
				// A negative viewport width or height skips the update.
				if (viewRect.height < 0 || viewRect.width < 0 ) {
					return;
				}
			
					
				Adjustable horz = scrollPane.getHAdjustable();
				Adjustable vert = scrollPane.getVAdjustable();
				boolean valueChanged = false;
				// Past the right or bottom edge, the view moves so the cursor's far edge sits
				// mid-view. With a 400-wide viewport at x 0 and a cursor ending at 450, the
				// horizontal value becomes 450 - 200 = 250. Past the left or top edge, the
				// cursor's near edge is centred the same way, or the view returns to 0 when that
				// edge lies within half a viewport of the origin.
				if (bounds.x + bounds.width >= viewRect.x + viewRect.width) {
					horz.setValue(bounds.x + bounds.width - viewRect.width / 2);
					valueChanged = true;
				} else if (bounds.x <= viewRect.x) {

					if (bounds.x < viewRect.width / 2) {
						horz.setValue(0);
					} else {
						horz.setValue(bounds.x - viewRect.width / 2);
					}
					valueChanged = true;
				}
				if (bounds.y + bounds.height >= viewRect.y + viewRect.height) {
					vert.setValue(bounds.y + bounds.height - viewRect.height / 2);
					valueChanged = true;
				} else if (bounds.y <= viewRect.y) {
					if (bounds.y < viewRect.height / 2) {
						vert.setValue(0);
					} else
						vert.setValue(bounds.y - viewRect.height / 2);
					valueChanged = true;
				}
				// Layout and repaint run only when a scroll value was set.
				if (valueChanged) {
					scrollPane.doLayout();
					scrollPane.repaint();
				}

			}
		});
	}

	/**
	 * Chooses a helper listener by Java version. Netscape on 1.1 gets none, other 1.1 and 1.2 VMs
	 * get a BlinkingCursor, and later VMs get an EditorTicker. The helper is created by reflection
	 * from a fresh instance's class and attached to this panel. Any failure is swallowed, and
	 * release checks for a null listener.
	 */
	private void installPlatformHelper() {
		if ((SystemInfo.javaVendor.startsWith("netscape"))
				&& SystemInfo.javaVersion.startsWith("1.1")) {
			return;
		}
		if (SystemInfo.javaVersion.startsWith("1.1")
				|| SystemInfo.javaVersion.startsWith("1.2")) {
			try {
				this.editorListener = (EditorListener) new BlinkingCursor()
						.getClass().newInstance();
				editorListener.attach(this);
			} catch (Exception e) {
			}
		} else {
			try {
				this.editorListener = (EditorListener) new EditorTicker()
						.getClass().newInstance();
				editorListener.attach(this);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Both cursor methods return quietly before the editor exists. showCursor sets the cursor's
	 * dimmed flag to true and hideCursor sets it to false, and then each repaints.
	 */
	public void showCursor() {
		if (editor == null) { return;}
		editor.getEquationCursor().setDimmed(true);
		repaint();
	}

	public void hideCursor() {
		if (editor == null) { return;}
		editor.getEquationCursor().setDimmed(false);
		repaint();
	}

	/**
	 * Returns the toolbar configuration XML, the field setMathMLSource writes. The equation is not
	 * serialized here.
	 */
	public String getMathMLText() {
		return this.toolbarConfig;
	}
	
	public void setMathMLSource(String mathml) {
		this.toolbarConfig = mathml;

	}

	/**
	 * Only stores new palette XML. createToolbar and getToolbarWidth read it later, so the visible
	 * toolbar does not change here. An empty name, or custom without a file, leaves the config
	 * unchanged. A custom file is read line by line and joined without line breaks; on a read
	 * error an alert is shown and the config stays as it was. Named palettes are wrapped in a tb
	 * element, with size=s for #websafe.
	 */
	public void loadToolbar(String tbName, String tbFile) {
		String tbXml = "";

		if (tbName == null || tbName.length() == 0) {
			return; // do nothing
		}
			
		if (tbName.equals("custom")
				&& (tbFile == null || tbFile.length() == 0)) {
			return;

		}

		if (tbName.equals("custom")) {
			try {
				String line;
				BufferedReader br = new BufferedReader(new FileReader(tbFile));
				while ((line = br.readLine()) != null) {
					tbXml += line;
				}
				br.close();

			} catch (Exception ex) {
				String message = "Can't read configuration file: " + tbFile
						+ "\n" + "Revert to standard toolbar";
				AlertDialog error = new AlertDialog(getOwnerFrame(),
						LocaleStrings.localizeLabel("Error"), message);
				error.setVisible(true);
				return;
			}
		} else if (tbName.equals("#websafe")) {
			tbXml = "<tb size=s>" + (String) PaletteParser.palettes.get(tbName)
					+ "</tb>";
		} else {
			
			tbXml = "<tb>" + (String) PaletteParser.palettes.get(tbName) + "</tb>";
		}
		this.setMathMLSource(tbXml);
	}
    
	/**
	 * Replaces the toolbar with a new ExpressionPanel built from the named palette or custom file,
	 * and re-adds it in the slot createToolbar uses. It returns true when the file could not be
	 * read or the build reported failure. An existing toolbar is required, since it is removed and
	 * cleared first.
	 */
	public boolean exportTo(String tbName, String tbFile){
		this.remove(toolbar);
		toolbar.clear();
		toolbar = new ExpressionPanel(this, this.ownerWindow, background);
		boolean error = updateToolbar(tbName, tbFile);
		
		if (layoutMode == LAYOUT_BORDER) {
			this.add(toolbar, BorderLayout.NORTH);
		} else {
			// A fresh constraints object with the values createToolbar sets, so the shared
			// gridConstraints is left untouched.
			GridBagConstraints gridConstraints = new GridBagConstraints();
			gridConstraints.gridx = 0;
			gridConstraints.gridy = 0;
			gridConstraints.weightx = 1.0;
			gridConstraints.weighty = 0.0;
			gridConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
			add(toolbar, gridConstraints);
		}
		this.doLayout();
		toolbar.doLayout();
		toolbar.repaint();
		scrollPane.doLayout();
		scrollPane.repaint();
		return error;
	}
	
	public void clearToolbarSelection() {
		if (toolbar != null) {
			toolbar.clearSelection();
			toolbar.setSelecting(false);
		}
	
				
	}
	
	/**
	 * Measures the width the current palette XML would need. It creates the PaletteParser on first
	 * use, so it works before any toolbar exists.
	 */
	public int getToolbarWidth() {
		
		if (toolbarBuilder == null) {toolbarBuilder = new PaletteParser();}
		
		return toolbarBuilder.computeWidth(toolbarConfig);
	}

	private void createToolbar(Window frame) {
		toolbar = new ExpressionPanel(this, frame, background);

		if (layoutMode == LAYOUT_BORDER) {
			add(toolbar, BorderLayout.NORTH);
		} else {
			gridConstraints.gridx = 0;
			gridConstraints.gridy = 0;
			gridConstraints.weightx = 1.0;
			gridConstraints.weighty = 0.0;
			gridConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
			add(toolbar, gridConstraints);
		}
		if (toolbarConfig == null) {
			toolbarConfig = "<tb><incl name=#standard/></tb>";
		}
		if (toolbarBuilder == null) { 
			toolbarBuilder = new PaletteParser();
		}
		// If the configured XML fails to build, the standard palette is restored and built
		// instead. An exception from that second build is not caught.
		try {
			toolbarBuilder.buildPalette(this.toolbarConfig,toolbar);	
		} catch (Exception ex) {
			toolbarConfig = "<tb><incl name=#standard/></tb>";
			toolbarBuilder.buildPalette(this.toolbarConfig, toolbar);
		}
		doLayout();
		toolbar.doLayout();
		toolbar.repaint();	
	}

	/**
	 * update the toolbar for a known toolbarName - retrieves the xml from the
	 * ToolbarBuilder map. For "custom" name, read configuration from
	 * toolbarFile - returns true if the configuration can't be read or built.
	 */
	private boolean updateToolbar(String toolbarName, String toolbarFile) {

		// The file is read the same way loadToolbar reads it.
		String tbXml = "";
		boolean error = false;
		if (toolbarName.equals("custom") && toolbarFile != null
				&& toolbarFile.length() > 0) {

			try {
				BufferedReader br = new BufferedReader(
						new FileReader(toolbarFile));

				String line;
				while ((line = br.readLine()) != null) {
					tbXml += line;
				}
				br.close();
			} catch (Exception ex) {
				String message = "Can't read configuration file: "
						+ toolbarFile + "\n" + "Revert to standard toolbar";
				AlertDialog error2 = new AlertDialog(
						getOwnerFrame(),
						LocaleStrings.localizeLabel("Error"),
						message);
				error2.setVisible(true);
				// On a read error the standard palette text is used as stored, without the tb
				// wrapper that the named branches add.
				tbXml = (String) PaletteParser.palettes.get("#standard");
				error = true;
	
			}
		} else if (toolbarName.equals("#websafe")) {
			
			tbXml = "<tb size=s>"
					+ (String) PaletteParser.palettes.get(toolbarName) + "</tb>";
		} else {
			
			
			tbXml = "<tb>" + (String) PaletteParser.palettes.get(toolbarName)
					+ "</tb>";
		}
		
		
		
		if (toolbarBuilder == null) {toolbarBuilder = new PaletteParser();}
		
		// The non-short-circuit OR means the palette is always built, even after a file error. The
		// result is true if the file failed or buildPalette returned false.
		return error | !toolbarBuilder.buildPalette(tbXml, this.toolbar);
	}

    /**
     * If the toolbar does not exist yet, setting toolbarHidden makes createParts skip creating it.
     */
    public void removeToolbarPanel() {
        // Setting the flag only has an effect before createParts. After that the toolbar is
        // removed from the panel but kept, so addToolbarPanel can put it back.
        if (toolbar == null) {
            toolbarHidden = true;
            return;
        }
        remove(toolbar);
        validate();
        repaint();
    }

    /**
     * Always uses BorderLayout.NORTH, the slot createToolbar uses in LAYOUT_BORDER mode.
     */
    public void addToolbarPanel() {
        if (toolbar != null) {
            add(toolbar,BorderLayout.NORTH);
            validate();
            repaint();
        }
    }

    public void setToolbarEnabled(boolean enable) {
        if (toolbar != null) {
            toolbar.setEnabled(enable);
        }
    }

    /**
     * Reports true when there is no toolbar.
     */
    public boolean isToolbarEnabled() {
        if (toolbar != null)
            return toolbar.isEnabled();
        return true;
    }
    
	/**
	 * These four do nothing here. They are reached from the Ctrl and Meta shortcuts N, O, S, Q and
	 * W, so overriding them gives those keys an effect.
	 */
	public void newEquation() {}

	public void openEquation() {}

	public void saveEquation() {}

	public void quitEditor() {}

	/**
	 * installCaretScroller is called again after each popUndo, adding another listener to whatever
	 * cursor the editor now holds.
	 */
	public void undo() {
		editor.popUndo();
		installCaretScroller();
		refreshView();

	}

	////////////////////////////////////////////////////////
    
	public void cutSelection() {
		// The selection is serialized first, and empty text stops the cut. Undo is pushed, and
		// simplify's result becomes copiedBox. The MathML goes to the system clipboard, or to a
		// MathWriter window when the clipboard is unavailable and showMathMLOutput is set.
		String mathml = getSelectedText(true);
		
		if (mathml == null || mathml.length() == 0) {
		    return;
		}
	    editor.pushUndo();
		MathBox copiedBox = editor.root.simplify();
		if (copiedBox == null) { return;}
		if (ensureClipboard()) {
			String id = MathWriter.replaceLineEnds(mathml, "\n");
			StringSelection str = new StringSelection(id);
			clipboard.setContents(str, this);
		} else if (showMathMLOutput) {
			MathWriter mathWriter = new MathWriter(background,
					AppInfo.getName() + " MathML Output");
			mathWriter.setContent(mathml);
			mathWriter.setSize(400, 400);
			mathWriter.setLocation(200, 150);
			mathWriter.setVisible(true);
		}
		editor.root.resetSelection();
		copiedBox.resetSelection();
		this.copiedBox = copiedBox;
		enablePaste();
		editor.removePlaceholdersIn(copiedBox);
		MathBox match = editor.addPlaceholders(copiedBox);
		// The cursor goes to the first non-null of these: the box addPlaceholders returned, the
		// sibling before the cut box, the box at its index, or its parent. A TableRow target
		// tunnels left.
		if (match == null) {
			match = copiedBox.getParent().childAt(copiedBox.childIndex - 1);
		}
		if (match == null) {
			match = copiedBox.getParent().childAt(copiedBox.childIndex);
		}
		if (match == null) {
			match = copiedBox.getParent();
		}
		editor.getEquationCursor().setBox(match);
		if (match instanceof TableRow) {
			editor.getEquationCursor().tunnelLeft();
		}
		editor.mergeAdjacent();
		// After merging, a cut at index 0 puts the cursor at in-box position 0, and any other
		// index tunnels left.
		if (copiedBox.childIndex == 0) {
			editor.getEquationCursor().setInBox(0);
		} else {
			editor.getEquationCursor().tunnelLeft();
		}
		refreshView();
		editor.setModified(true);

	}
	
	/**
	 * Nothing in the document changes and no undo is pushed. simplifyCopy gives a separate tree
	 * for the internal clipboard, and paste is enabled only when it returned one. The text is sent
	 * to the clipboard or the output window just as in cutSelection.
	 */
	public void copySelection() {
		String mathml = getSelectedText(true);
		MathBox copiedBox = editor.root.simplifyCopy();
		if (copiedBox != null) {
			this.copiedBox = copiedBox;
			enablePaste();
		}
		
		if (ensureClipboard()) {
			String id = MathWriter.replaceLineEnds(mathml, "\n");
			StringSelection str = new StringSelection(id);
			clipboard.setContents(str, this);
		} else if (showMathMLOutput) {
			MathWriter mathWriter = new MathWriter(background,
					AppInfo.getName() + " MathML Output");
			mathWriter.setContent(mathml);
			mathWriter.setSize(400, 400);
			mathWriter.setLocation(200, 150);
			mathWriter.setVisible(true);
		} 
	}
	
	/**
	 * Two sources, tried in order: first the internal copiedBox, inserted as boxes, then the
	 * system clipboard text parsed as MathML. Clipboard text under 100 characters with no math
	 * element is wrapped as one mi, so pasting x yields <math><mrow><mi>x</mi></mrow></math>.
	 */
	public void pasteFromClipboard() {
		if (this.copiedBox != null) {
			// The field is replaced by a copy and that copy is inserted, so each paste inserts a
			// different tree from the one inserted by the paste before.
			this.copiedBox = this.copiedBox.copy();
			editor.pushUndo();
		
			boolean noMenu = true;
			// A selection is removed with backSpace first, and noMenu records whether that
			// happened. pasteMatrix uses noMenu to decide whether a clamped cursor shifts the
			// insert point.
			if (editor.hitFound) {
				editor.getEquationCursor().backSpace();
				noMenu = false;
			}
			// Attributes at the cursor are read before splitTextNode. If a split happened, a
			// single pasted box with serial 2 and a state other than 8 takes these attributes.
			PropertyTable ri = editor.getEquationCursor().getBox().getAttributes();
			boolean nodeSplit = editor.splitTextNode();

			// An ActionNode goes through pasteMatrix, which merges it into a surrounding table or
			// otherwise inserts it as a node.
			if (copiedBox instanceof ActionNode) {
				pasteMatrix(noMenu);
			} else {
				Vector v;

				// a box with a single child pastes that child's children
				if (copiedBox.getTypeName().equals("VelbeLix.schema.Box") && copiedBox.getChildCount() == 1) {
					v = copiedBox.childAt(0).children;
				} else {
					// A box with state 3 pastes its children; any other box is pasted whole.
					if (copiedBox.state == 3) {
						v = copiedBox.children;

					} else {
						v = new Vector();
						v.addElement(copiedBox);
						if (nodeSplit) {
							if (copiedBox.serial == 2
									&& copiedBox.state != 8) {
								copiedBox.setAttributes(ri);
							}
						}
					}
				}
				// mergeAdjacent runs only after the first and the last inserted node.
				for (int i = 0; i < v.size(); i++) {
					editor.insertNode((MathBox) v.elementAt(i));
					if (i == 0 || i == v.size() - 1) {
						editor.mergeAdjacent();
					}
				}
			}
			editor.rebuildPlaceholders(this.copiedBox);
			editor.root.resetSelection();
			refreshView();
			editor.setModified(true);
			return;
		}
		String mathml = null;
		// Any failure while reading the clipboard, including non-string content, is swallowed and
		// leaves mathml null.
		if (ensureClipboard()) {

			try {
				Transferable content = clipboard.getContents(this);
				mathml = (String) content
						.getTransferData(DataFlavor.stringFlavor);
				String extract = extractMathElement(mathml);
				if ((extract == null || extract.length() <= 0) && mathml.length() < 100) {
					mathml =  "<math><mrow><mi>" + mathml + "</mi></mrow></math>";
				} 	 

			} catch (Exception ex) {
			}
		}
		if (mathml != null && mathml.length() > 0) {
			// The placeholder count from before the insert lets the code select the next
			// placeholder only when the paste added some.
			int currentPhCount = editor.getPlaceholderCount();
			String extract = extractMathElement(mathml);
			if (extract != null && extract.length() > 0) {
				// For an empty equation, or when firstNode is the root, the whole equation is
				// replaced through setMathMLText instead of inserting at the cursor.
				if (!isEquationEmpty() && editor.firstNode != editor.root) {
					try {
						// The text is parsed into a detached MathBox and ContentBox pair, linked
						// both ways, before undo is pushed or anything changes. A parse failure is
						// caught below and leaves the equation as it was.
						MathBox mathBox = new MathBox(editor.getEquationCursor().getParent());
						ContentBox contentBox = new ContentBox(editor.getEquationCursor().getParent(),(short) 0, 0);
						contentBox.selfClosing2 = false;
						contentBox.hostNode = mathBox;
						mathBox.core = contentBox;
						parser.apply(extract, null, contentBox, new ErrorReporter(
								this.background));
						AtomUtil.clearCache(mathBox);
						editor.pushUndo();
						if (editor.hitFound) {
							editor.getEquationCursor().backSpace();
						}
						
						PropertyTable ri = editor.getEquationCursor().getBox()
								.getAttributes();
						boolean nodeSplit = editor.splitTextNode();

						Vector v = new Vector();
						// A parsed Box holding one state-3 child that itself has one child pastes
						// that inner child's children. Any other Box pastes its own children, and
						// a non-Box result is pasted whole.
						if (mathBox.getTypeName().equals(
								"VelbeLix.schema.Box")) {
							mathBox.getAttributes();
							if (mathBox.getChildCount() == 1
									&& mathBox.childAt(0).state == 3
									&& mathBox.childAt(0).getChildCount() == 1) {
								mathBox.childAt(0).getAttributes();
								v = mathBox.childAt(0).children;
							} else {

								v = mathBox.children;
							}
						} else {
							v.addElement(mathBox);
						}
						if (v.size() == 1) {
							MathBox mb = (MathBox) v.elementAt(0);
							if (nodeSplit) {
								if (mb.serial == 2
										&& mb.state != 8) {
									mb.setAttributes(ri);
								}
							}
						}

						for (int i = 0; i < v.size(); i++) {
							editor.insertNode((MathBox) v.elementAt(i));
							if (i == 0 || i == v.size() - 1) {
								editor.mergeAdjacent();
							}
						}
						
						MathNormalizer.wrapBareRows(editor.root);
						int phDiff = editor.getPlaceholderCount() - currentPhCount;
						if (phDiff	> 0) {
							editor.selectNextPlaceholder();
						}
						refreshView();
						editor.setModified(true);
					} catch (Exception ex) {
					}
					return;
				}
				// setMathMLText marks the editor unmodified, so the modified flag is set again
				// afterwards.
				setMathMLText(extract);
				editor.setModified(true);
			}
		}
	}
	
	/**
	 * The same parse-then-insert sequence as the clipboard paste, used by insertMathML. It differs
	 * in three ways: when the cursor box has no parent the detached boxes hang off that box,
	 * insert mode is set after each node, and the next placeholder is always selected. A parse
	 * error prints a message and inserts nothing.
	 */
	private void insertMathMLAtCursor2(String mathml) {
		if (isEquationEmpty()) {
			setMathMLText(mathml);
            editor.setModified(true);
			return;
		}

		MathBox mathBox = null;
		ContentBox contentBox = null;
		try {
			if (editor.getEquationCursor().getBox().getParent() == null) {
				mathBox = new MathBox(editor.getEquationCursor().getBox());
				contentBox = new ContentBox(editor.getEquationCursor().getBox(),
						(short) 0, 0);

			} else {
				mathBox = new MathBox(editor.getEquationCursor().getParent());

				contentBox = new ContentBox(editor.getEquationCursor().getParent(),
						(short) 0, 0);
			}
			contentBox.selfClosing2 = false;
			contentBox.hostNode = mathBox;
			mathBox.core = contentBox;

			parser.apply(mathml, null, contentBox, new ErrorReporter(
					this.background));

		} catch (ParseError parseError) {
			System.out.println("Parse Exception");
			return;
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
		AtomUtil.clearCache(mathBox);

		editor.pushUndo();

		PropertyTable ri = editor.getEquationCursor().getBox().getAttributes();
		boolean nodeSplit = editor.splitTextNode();

		Vector v = new Vector();
		if (mathBox.getTypeName().equals("VelbeLix.schema.Box")) {
			mathBox.getAttributes();
			if (mathBox.getChildCount() == 1
					&& mathBox.childAt(0).state == 3) {
				mathBox.childAt(0).getAttributes();
				v = mathBox.childAt(0).children;
			} else {

				v = mathBox.children;
			}
		} else {
			v.addElement(mathBox);
		}
		if (v.size() == 1) {
			MathBox mb = (MathBox) v.elementAt(0);
			if (nodeSplit) {
				if (mb.serial == 2
						&& mb.state != 8) {
					mb.setAttributes(ri);
				}
			}
		}

		for (int i = 0; i < v.size(); i++) {
			editor.insertNode((MathBox) v.elementAt(i));
			editor.setEditMode(MathEditor.MODE_INSERT);

			if (i == 0 || i == v.size() - 1) {
				editor.mergeAdjacent();
			}

		}
		MathNormalizer.wrapBareRows(editor.root);
		editor.selectNextPlaceholder();
		
		editor.setModified(true);

		// If the root still holds only an empty Row, pending insert is set, the same state
		// setMathMLText uses for an empty Row.
		if (editor.root.getChildCount() == 1
				&& editor.root.childAt(0) instanceof Row
				&& editor.root.childAt(0).getChildCount() == 0) {

			editor.setPendingInsert(true);
		}
		
	}
	
	public void clearUndo() {
		editor.clearUndo();
		
	}
	
	/**
	 * Pastes a copied table into the table around the cursor, or inserts it as a node when the
	 * cursor is not in a table cell. When the row counts match (and either no selection was
	 * deleted or more than one row is pasted), cells go in as columns. Otherwise, when the row
	 * lengths match, whole rows go in. Otherwise the copied cells overwrite a block of
	 * placeholder-only cells, or an alert is shown.
	 */
	private void pasteMatrix(boolean noMenu) {
		Object tuple[] = this.getMatrixContext(editor.getEquationCursor().getBox());
		if (tuple != null) {
			int newRows = copiedBox.getChildCount();
			int newChildren = copiedBox.childAt(0).getChildCount();
			int startRow = ((Integer) tuple[0]).intValue();
			int startChild = ((Integer) tuple[1]).intValue();
			int currTableRows = ((Integer) tuple[2]).intValue();
			int currentChildren = ((Integer) tuple[3]).intValue();
			MathBox stack = (MathBox) tuple[4];

			// Example: pasting a 2 by 1 block into a 2-row table with the cursor in column 1
			// inserts one cell into each row at index 1. If a selection was deleted and the cursor
			// is column-clamped, the cells go in at index 2.
			if (newRows == currTableRows && (noMenu || newRows != 1)) {
				// Column paste
				if (editor.getEquationCursor().isColClamped() && noMenu == false) {
					startChild = startChild + 1;
				}
				for (int row = 0; row < newRows; row++) {
					// Cells are inserted from last to first at the same index, so they end up in
					// their original order.
					for (int childIndex = newChildren - 1; childIndex >= 0; childIndex--) {
						stack.childAt(row).insertChild(
								copiedBox.childAt(row).childAt(childIndex),
								startChild);
					}
				}
			} else if (newChildren == currentChildren) {
				// Row paste
				if (editor.getEquationCursor().isRowClamped() && noMenu == false) {
					startRow += 1;
				}
				for (int row = newRows - 1; row >= 0; row--) {
					stack.insertChild(copiedBox.childAt(row), startRow);
				}
			} else {
				boolean letterArrayPaste = true;

				// The block must fit from the start cell, and every target cell must hold exactly
				// one MathTemplates child, which is then removed as a placeholder. For a 2 by 2
				// block at row 1, column 1 of a 3 by 3 table, 2 <= 3 - 1 holds in both directions.
				if (newRows <= currTableRows - startRow
						&& newChildren <= currentChildren - startChild) {
					for (int row = 0; row < newRows; row++) {
						for (int childIndex = 0; childIndex < newChildren; childIndex++) {
							MathBox cell = stack.childAt(startRow + row)
									.childAt(startChild + childIndex);
							if (cell.getChildCount() != 1
									|| cell.childAt(0) instanceof MathTemplates == false) {
								letterArrayPaste = false;
							}
						}
					}
				} else {
					letterArrayPaste = false;
				}
				if (letterArrayPaste == true) {
					for (int row = 0; row < newRows; row++) {
						for (int childIndex = 0; childIndex < newChildren; childIndex++) {
							MathBox cell = stack.childAt(startRow + row)
									.childAt(startChild + childIndex);
							MathBox copiedCell = copiedBox.childAt(row)
									.childAt(childIndex);
							MathBox remove = cell.removeChildAt(0);
							this.editor.removePlaceholder((MathTemplates) remove);
							for (int i = 0; i < copiedCell.getChildCount(); i++) {
								cell.addChild(copiedCell.childAt(i));
							}
						}
					}
				} else {
					AlertDialog sizewarning = new AlertDialog(
							getOwnerFrame(),
							LocaleStrings
									.localizeLabel("Error"),
							"Can't paste: rows and columns don't fit availabe space.");
					sizewarning.setVisible(true);
				}
			}
			// Whichever branch ran, including the alert, the cursor ends at the start cell and
			// tunnels left.
			editor.getEquationCursor().setBox(
					stack.childAt(startRow).childAt(startChild));
			editor.getEquationCursor().tunnelLeft();
		} else {
			editor.insertNode(copiedBox);
		}
    }
	
	/**
	 * Climbs the parents until it finds a TableCell. It returns {index of the cell's row, cell
	 * index, rows in the table, cells in that row, table box}, or null when no ancestor is a table
	 * cell.
	 */
	Object[] getMatrixContext(MathBox box) {
		if (box == null) {
			return null;
		}
		if (box instanceof TableCell) {
			Object[] tuple = new Object[5];
			tuple[1] = new Integer(box.childIndex);
			tuple[0] = new Integer(box.getParent().childIndex);
			tuple[2] = new Integer(box.getParent().getParent().getChildCount());
			tuple[3] = new Integer(box.getParent().getChildCount());
			tuple[4] = box.getParent().getParent();
			return tuple;
		}
		return getMatrixContext(box.getParent());
	}
    
	public void lostOwnership(Clipboard clipboard, Transferable content) {
	    // AWT calls this when other content replaces ours on the clipboard. The internal copy is
	    // dropped too, so the next paste reads the system clipboard.
	    this.clipboard = null;
	    copiedBox = null; 
	}

	public void clearClipboard() {
		// Drops the internal copy and disables the undo menu item. The system clipboard is left
		// alone.
		copiedBox = null;
		resetUndoState();
	}
	
	public Clipboard getClipboard() {
		return ensureClipboard() ? clipboard : null;
	}

	protected boolean ensureClipboard() {
		// Fetches the system clipboard once, asking the VM for permission first. A denied Netscape
		// request only reports an error and still tries the toolkit, while a denied Microsoft
		// assertion returns false. A SecurityException returns false and leaves clipboard null, so
		// the next call tries again.
		if (clipboard == null) {
			// browser specific permission requests for the system clipboard
			switch (platform) { 
				case PLATFORM_NETSCAPE:
					try { 
						Class[] parameterTypes = new Class[1];
						Class.forName("netscape.security.PrivilegeManager")
								.getDeclaredMethod("enablePrivilege", parameterTypes)
								.invoke(null, new String[] {
									"UniversalSystemClipboardAccess" } ); 
					        PrivilegeManager.enablePrivilege("UniversalSystemClipboardAccess");
					} catch (Exception ex) { 
						new ErrorReporter(background).report(
							"User denied access to system clipboard."); 
					} 
					break;
				case PLATFORM_MICROSOFT:
					try { 
					 	PolicyEngine.assertPermission(PermissionID.UI); 
					} catch (Exception ex) {
						new ErrorReporter(background).report(
							"User denied access to system clipboard."); 
						return false;
					}
					break;
				default:
					break;
			}
			try {
				clipboard = getToolkit().getSystemClipboard();
			} catch (SecurityException ex) { 
				return false;
			}
		}
		return clipboard != null;
	}

	/**
	 * The menu methods from here to enableMenus all need editorCommands set through
	 * setEditorListener.
	 */
	public void updateUndoState() {
		editorCommands.enableEditUndo();
		
	}

	public void resetUndoState() {
		editorCommands.disableEditUndo();
		
	}

	public void enablePaste() {
		editorCommands.enableEditPaste();

	}

	public void disablePaste() {
		editorCommands.disableEditPaste();		
	}

	public void disableMenus() {
		editorCommands.onSelectionCleared();

	}

	public void enableMenus() {
		editorCommands.onSelectionChanged();
		
	}
	
	public void updateStatusBar() {
		// Cut and copy are enabled only when there is a selection hit. The menu is then told
		// whether the first Row is empty, along with the current and previous parent type names.
		// While an insert is pending, currentTypeName keeps its value, so both names end up equal.
		if (!editor.hitFound) {
			this.editorCommands.disableEditCut();
			this.editorCommands.disableEditCopy();
		} else {
			this.editorCommands.enableEditCut();

			this.editorCommands.enableEditCopy();

		}
		this.previousTypeName = this.currentTypeName;
		if (!editor.isPendingInsert()) {
			this.currentTypeName = editor.getEquationCursor().getBox().getParent().getTypeName();	
		}
		this.editorCommands.updateItemsForNodeType(
			editor.root.childAt(0).getChildCount() == 0,
			this.currentTypeName, this.previousTypeName);
	}
	
	public void refreshAll() {
		// Order: the selection snapshot first, then the load hook, then the menus that depend on
		// them. An open popup menu is hidden last.
		syncSelection();
		onLoadHook();
		updateStatusBar();
		if (popupMenu != null && popupMenu.isShowing()) {
			popupMenu.hide();

		}
	}
		
	public void onLoadHook() {}

	public void pointerMoved() {}

	public void onSaveHook(String s) {}
	
	public void refreshView() {
		// Does nothing at all before createEditor.
		if (editor != null) {
			repaintEditor();
			refreshAll();
		    repaint();
		}
	}
    

	public void repaintEditor() {
		if (editor !=null) {
			editor.refresh();
			editor.repaint();	
		}
	}

	public void focusEditor() {
		if (editor != null) {
			editor.requestFocus();
		}
	}
		
	public boolean isEquationEmpty() {
		// Only the root's first child is examined. If it is not a Row the equation is not empty. A
		// Row with no children, or with a single MathTemplates child, counts as empty.
		MathBox root = editor.root.childAt(0);
		if (!(root instanceof Row)) {
			return false;
		}
		if (root.getChildCount() == 0) {
			return true;
		}
		return root.getChildCount() == 1
		&& root.childAt(0) instanceof MathTemplates;
	
	}
	

	public void insertKey(int keyCode) {
		// Both helpers feed dispatchCommand; insertKey passes empty text.
		dispatchCommand(keyCode, "");
	}

	public void handleTypedKey(int keyCode, char charValue) {
		dispatchCommand(keyCode, "" + charValue);
	}
	
	public void dispatchCommand(int code, String text) {
		// ActionDispatcher handles the code first. The switch then opens dialogs or runs
		// panel-level commands for the codes it knows, and other codes do nothing more here. Each
		// dialog is created once, with the owner window as its Frame or Dialog parent, packed, and
		// centred on this panel's bounds with an extra downward offset of 50 or 100.
		Rectangle parentRect = getBounds();
		ActionDispatcher.dispatch(code,text,editor,this);
		switch (code) {
			// Placement example: for panel bounds (0, 0, 600, 400) and a 200 by 100 dialog, the
			// location is (200, 200). That is x = (600 - 200) / 2 and y = 50 + (400 - 100) / 2.
			case 47: {
				if (symbolDialog == null) {
					// The owner window must be a Frame or a Dialog, set through createComponent or
					// attachToWindow. Each dialog class has a constructor for either kind.
					Window ancestor = getOwnerWindow();
					if (ancestor instanceof Frame) {
						symbolDialog = new InsertMatrixDialog(this, (Frame) ancestor);
					} else if (ancestor instanceof Dialog) {
						symbolDialog = new InsertMatrixDialog(this, (Dialog) ancestor);
					}
					symbolDialog.pack();
				}
				Rectangle symbolRect = symbolDialog.getBounds();
				symbolDialog.setLocation(parentRect.x
						+ (parentRect.width - symbolRect.width) / 2, 50
						+ parentRect.y
						+ (parentRect.height - symbolRect.height) / 2);
				symbolDialog.show();
				break;
			}
			case 65:
				if (findDialog == null) {
					Window ancestor = getOwnerWindow();
					if (ancestor instanceof Frame) {
						findDialog = new SymbolPaletteDialog(this,
								(Frame) ancestor);
					} else if (ancestor instanceof Dialog) {
						findDialog = new SymbolPaletteDialog(this,
								(Dialog) ancestor);
					}
					findDialog.pack();
				}
				findDialog.show();
				break;
			case 92:
				cutSelection();
				break;
			case 93:
				copySelection();
				break;
			case 94:
				pasteFromClipboard();
				break;
			case 95:
				undo();
				break;
			case 96:
				// Codes 96 and 97 step through fontSizes. 96 lowers the index toward 0, a larger
				// size, and 97 raises it to at most 8. From index 4 (24), code 96 gives 30.
				fontSizeIndex = --fontSizeIndex >= 0 ? fontSizeIndex : 0;
				editor.setFontSize(fontSizes[fontSizeIndex]);
				repaintEditor();
				break;
			case 97:
				fontSizeIndex = ++fontSizeIndex <= 8 ? fontSizeIndex : 8;
				editor.setFontSize(fontSizes[fontSizeIndex]);
				repaintEditor();
				break;
			case 98:
				// Code 98 switches the syntax-check view off when it is shown and on otherwise.
				if(pendingEdit) {
					setSyntaxCheck(false);
				} else {
					setSyntaxCheck(true);
				}
				break;
			case 99:
				// Code 99 opens helpUrl in a new window through the enclosing applet's context, or
				// through BrowserLauncher when no applet encloses the panel. An empty or malformed
				// URL shows the about frame instead. F1 reaches here through insertKey(99).
				if (! "".equals(helpUrl)) {
					try {
						URL url = new java.net.URL(helpUrl);
						Container applet = this;
						while (!(applet instanceof Applet) && (applet != null)) {
							applet = applet.getParent();
						} 
						if (applet != null) {
							AppletContext context = ((Applet) applet).getAppletContext();
							// On Netscape the connect privilege is requested by reflection. A
							// failure is only printed, and showDocument is still called.
							if (platform == PLATFORM_NETSCAPE ) {
								try {
									Class[] parameterTypes = new Class[1];
									Class.forName("netscape.security.PrivilegeManager")
											.getDeclaredMethod("enablePrivilege", parameterTypes)
											.invoke(null, new String[] {
												"UniversalConnect" } ); 
								} catch (Exception ex) {
									System.out.println("couldn't get permission for URL connect");
								}
					
							}
							context.showDocument(url,"_blank");	
						} else {
							try { 
								BrowserLauncher.open(helpUrl);
							} catch (IOException ex) {
								new ErrorReporter(Color.lightGray).report("Couldn't find help file");

							}
						}									
					} catch (MalformedURLException ex) {
						if (aboutDialog == null) {
							aboutDialog = new AboutFrame(this.background);	
							aboutDialog.setLocation( new Point(150,100));
						}
						aboutDialog.setVisible(true);
					}
				} else {
					if (aboutDialog == null) {
						aboutDialog = new AboutFrame(this.background);
						aboutDialog.setLocation( new Point(150,100));

					}
					aboutDialog.setVisible(true);

				}
				break;
			case 132: {
				if (fontDialog == null) {
				    Window ancestor = getOwnerWindow();
				    if (ancestor instanceof Frame) {
				        fontDialog = new FontStyleDialog(this, (Frame) ancestor);
				    } else if (ancestor instanceof Dialog) {
				        fontDialog = new FontStyleDialog(this, (Dialog) ancestor);
				    }
				    fontDialog.pack();
				}
				Rectangle r2 = fontDialog.getBounds();
				fontDialog.setLocation(
				        parentRect.x + (parentRect.width - r2.width)/2,
				        50 + parentRect.y + (parentRect.height - r2.height)/2);
				// editState is refreshed just before the dialog loads it, so the dialog reflects
				// the current selection.
				this.syncSelection();
				fontDialog.loadSettings(editState);
				fontDialog.show();
				break;
			}
			case 133: {
				if (colorDialog == null) {
				    Window ancestor = getOwnerWindow();
				    if (ancestor instanceof Frame) {
				        colorDialog = new OperatorPropertiesDialog(this, (Frame) ancestor);
				    } else if (ancestor instanceof Dialog) {
				        colorDialog = new OperatorPropertiesDialog(this, (Dialog) ancestor);
				    }
				    colorDialog.pack();
				}
				Rectangle r3 = colorDialog.getBounds();
				colorDialog.setLocation(
				        parentRect.x + (parentRect.width - r3.width)/2,
				        100 + parentRect.y + (parentRect.height - r3.height)/2);
				this.syncSelection();
				colorDialog.loadOperator(editState);
				colorDialog.show();
				break;
			}
			case 134: {
				if (spacingDialog == null) {
				    Window ancestor = getOwnerWindow();
				    if (ancestor instanceof Frame) {
				        spacingDialog = new TablePropertiesDialog(this, (Frame) ancestor);
				    } else if (ancestor instanceof Dialog) {
				        spacingDialog = new TablePropertiesDialog(this, (Dialog) ancestor);
				    }
					spacingDialog.pack();
				}
				Rectangle dialogRect = spacingDialog.getBounds();
				spacingDialog.setLocation(
				        parentRect.x + (parentRect.width - dialogRect.width)/2,
				        100 + parentRect.y + (parentRect.height - dialogRect.height)/2);
				this.syncSelection();
				spacingDialog.loadElement(editState);
				spacingDialog.show();
				break;
			}
			case 135: {
				if (alignDialog == null) {
				    Window ancestor = getOwnerWindow();
				    if (ancestor instanceof Frame) {
				        alignDialog = new MathStyleDialog(this, (Frame) ancestor);
				    } else if (ancestor instanceof Dialog) {
				        alignDialog = new MathStyleDialog(this, (Dialog) ancestor);
				    }
					alignDialog.pack();
				}
				Rectangle r5 = alignDialog.getBounds();
				alignDialog.setLocation(
				        parentRect.x + (parentRect.width - r5.width)/2,
				        100 + parentRect.y + (parentRect.height - r5.height)/2);
				this.syncSelection();
				alignDialog.loadSelection(editState);
				alignDialog.show();
				break;
			}
			case 136: {
				if (attributeDialog == null) {
				    Window ancestor = getOwnerWindow();
				    if (ancestor instanceof Frame) {
				        attributeDialog = new ActionPropertiesDialog(this, (Frame) ancestor);
				    } else if (ancestor instanceof Dialog) {
				        attributeDialog = new ActionPropertiesDialog(this, (Dialog) ancestor);
				    }
					attributeDialog.pack();
				}
				Rectangle attLoc = attributeDialog.getBounds();
				attributeDialog.setLocation(
				        parentRect.x + (parentRect.width - attLoc.width)/2,
				        100 + parentRect.y + (parentRect.height - attLoc.height)/2);
				this.syncSelection();
				attributeDialog.setSelection(editState);
				attributeDialog.show();				
				break;
			}
			case 138: {
				if (helpDialog == null) {
					Window ancestor = getOwnerWindow();
					if (ancestor instanceof Frame) {
						helpDialog = new InsertCharDialog(this, (Frame) ancestor);
					} else if (ancestor instanceof Dialog) {
						helpDialog = new InsertCharDialog(this, (Dialog) ancestor);
					}
					helpDialog.pack();
				}
				Rectangle helpRect = helpDialog.getBounds();
				helpDialog.setLocation(parentRect.x
						+ (parentRect.width - helpRect.width) / 2, 50
						+ parentRect.y
						+ (parentRect.height - helpRect.height) / 2);
				helpDialog.toFront();
				helpDialog.show();
				break;
			}
			case 140: {
				if (preferencesDialog == null) {
				    Window ancestor = getOwnerWindow();
				    if (ancestor instanceof Frame) {
				        preferencesDialog = new InsertMultiscriptsDialog(this, (Frame) ancestor);
				    } else if (ancestor instanceof Dialog) {
				        preferencesDialog = new InsertMultiscriptsDialog(this, (Dialog) ancestor);
				    }
					preferencesDialog.pack();
				}
				Rectangle prefLoc = preferencesDialog.getBounds();
				preferencesDialog.setLocation(
				        parentRect.x + (parentRect.width - prefLoc.width)/2,
				        50 + parentRect.y + (parentRect.height - prefLoc.height)/2);
				preferencesDialog.toFront();
				preferencesDialog.show();
				break;
			}
			// Codes 202 to 204 and 213 to 215 each build an action box at the cursor's parent,
			// give it to the shared attribute dialog and show that dialog. The box is inserted
			// with insertBox after show is called.
			case 202: {
				ensureAttributeDialog();
				ActionLayout action = MathTemplates.toggleControl(editor
						.getEquationCursor().getParent(), editor);
				attributeDialog.setAction(action);
				Rectangle attRect = attributeDialog.getBounds();
				attributeDialog.setLocation(
				        parentRect.x + (parentRect.width - attRect.width)/2,
				        50 + parentRect.y + (parentRect.height - attRect.height)/2);
				attributeDialog.show();
				insertBox(action);
				break;
			}
			case 203: {
				ensureAttributeDialog();
				ActionLayout action = MathTemplates.linkBox(editor.getEquationCursor().getParent(),
						editor);
				attributeDialog.setAction(action);
				Rectangle attRect = attributeDialog.getBounds();
				attributeDialog.setLocation(parentRect.x
						+ (parentRect.width - attRect.width) / 2, 50
						+ parentRect.y
						+ (parentRect.height - attRect.height) / 2);
				attributeDialog.show();
				insertBox(action);
				break;
			}
			case 204: {
				ensureAttributeDialog();
				ActionLayout action = MathTemplates
						.mouseoverBox(editor.getEquationCursor().getParent(), editor);
				attributeDialog.setAction(action);
				Rectangle attRect = attributeDialog.getBounds();
				attributeDialog.setLocation(
				        parentRect.x + (parentRect.width - attRect.width)/2,
				        50 + parentRect.y + (parentRect.height - attRect.height)/2);
				attributeDialog.show();
				insertBox(action);
		        break;
			}
			case 212:
				// Code 212 selects the whole equation, as Ctrl+A does.
				this.selectBox(editor.root);
				refreshView();
				break;
			case 213: {
				ensureAttributeDialog();
				ActionLayout action = MathTemplates.statusLine(editor.getEquationCursor().getParent(), editor);
				attributeDialog.setAction(action);
				Rectangle attRect = attributeDialog.getBounds();
				attributeDialog.setLocation(
				        parentRect.x + (parentRect.width - attRect.width)/2,
				        50 + parentRect.y + (parentRect.height - attRect.height)/2);
				attributeDialog.show();
				insertBox(action);
				break;
			}
			case 214: {
				ensureAttributeDialog();
				ActionLayout action = MathTemplates.highlightBox(editor.getEquationCursor().getParent(), editor);
				attributeDialog.setAction(action);
				Rectangle attRect = attributeDialog.getBounds();
				attributeDialog.setLocation(
				        parentRect.x + (parentRect.width - attRect.width)/2,
				        50 + parentRect.y + (parentRect.height - attRect.height)/2);
				attributeDialog.show();				
				insertBox(action);
				break;
			}
			case 215: {
				ensureAttributeDialog();
				ActionLayout action = MathTemplates.statusHighlightLink(editor.getEquationCursor().getParent(), editor);
				attributeDialog.setAction(action);
				Rectangle attRect = attributeDialog.getBounds();
				attributeDialog.setLocation(
				        parentRect.x + (parentRect.width - attRect.width)/2,
				        50 + parentRect.y + (parentRect.height - attRect.height)/2);
				attributeDialog.show();				
				insertBox(action);
				break;
			}
			default:
				break;
		}
	}

	private void ensureAttributeDialog() {
		// The same lazy creation as code 136, so the action-box commands and the attribute command
		// share one dialog.
		if (attributeDialog == null) {
		    Window ancestor = getOwnerWindow();
		    if (ancestor instanceof Frame) {
		        attributeDialog = new ActionPropertiesDialog(this, (Frame) ancestor);
		    } else if (ancestor instanceof Dialog) {
		        attributeDialog = new ActionPropertiesDialog(this, (Dialog) ancestor);
		    }
			attributeDialog.pack();
		}
	}
	
	public void openLink(String link) {
		// Works like help code 99, but appends the link, URL-encoded as UTF-8, to helpUrl. A link
		// of a b is appended as a+b. An empty or malformed URL shows the about frame.
		if (! "".equals(helpUrl)) {
					try {
						URL url = new java.net.URL(helpUrl +
								URLEncoder.encode(link, StandardCharsets.UTF_8));
						Container applet = this;
						while (!(applet instanceof Applet) && (applet != null)) {
							applet = applet.getParent();
						} 
						if (applet != null) {
							AppletContext context = ((Applet) applet).getAppletContext();
							if (platform == PLATFORM_NETSCAPE ) {
								try {
									Class[] parameterTypes = new Class[1];
									Class.forName("netscape.security.PrivilegeManager")
											.getDeclaredMethod("enablePrivilege", parameterTypes)
											.invoke(null, new String[] {
												"UniversalConnect" } ); 
								} catch (Exception ex) {
									System.out.println("couldn't get permission for URL connect");
								}
					
							}
							context.showDocument(url,"_blank");	
						} else {
							try { 
								BrowserLauncher.open(helpUrl +
										URLEncoder.encode(link, StandardCharsets.UTF_8));
							} catch (IOException ex) {
								new ErrorReporter(Color.lightGray).report("Couldn't find help file");

							}
						}									
					} catch (MalformedURLException ex) {
						if (aboutDialog == null) {
							aboutDialog = new AboutFrame(this.background);	
							aboutDialog.setLocation( new Point(150,100));
						}
						aboutDialog.setVisible(true);
					}
				} else {
					if (aboutDialog == null) {
						aboutDialog = new AboutFrame(this.background);
						aboutDialog.setLocation( new Point(150,100));

					}
					aboutDialog.setVisible(true);

					}
				
	}
	
	
	public void insertBox(MathBox box) {
		 // A selection is deleted rather than wrapped, because isPlaceholder is false.
		 insertContent(box,false);
	}
    
	public void insertContent(MathBox box, boolean isPlaceholder){
		
		// The syntax-check view is left first. The saved root comes back and the cursor is mapped
		// to it through getPrototype, so the insert lands in the real equation.
		if (pendingEdit) {
			editor.attachRoot(savedBox, new ContentBox(editor));
			MathBox m = editor
					.getEquationCursor().getBox().getPrototype();
			editor.getEquationCursor().placeAt(m,
					editor.getEquationCursor().getInBox());
			pendingEdit = false;
		}
        editor.pushUndo();
		MathBox copy = null;
		MathTemplates ph = null;
		// With isPlaceholder and a selection, the selection is cut out as copy, the box is
		// inserted, and then the placeholder that was current before the cut is made current again
		// and filled with copy. Without isPlaceholder, the selection is just deleted.
		if (editor.hitFound) {
			if (isPlaceholder) {
				ph = editor.currentPlaceholder();
				copy = editor.root.simplify(); 
				editor.getEquationCursor().deleteNode(copy);
			} else {
				editor.getEquationCursor().backSpace();
			}
		}
		PropertyTable ri = editor.getEquationCursor().getBox().getAttributes();
		// When the cursor's text node is split, the new box takes that node's attributes.
		if (editor.splitTextNode()) {
			box.setAttributes(ri);
		}
		editor.insertNode(box);
		editor.mergeAdjacent();
		
		if (isPlaceholder && copy != null) {
				editor.setCurrentPlaceholder(ph);
				editor.fillPlaceholder(copy);
				editor.root.resetSelection();
			}
			// A box containing a marker moves the cursor with selectPreviousPlaceholder.
			if (AtomUtil.containsMarker(box)) {
				editor.selectPreviousPlaceholder();
			}
		
		refreshView();
		focusEditor();
	}
	
	public void finishEdit() {
		editor.selectPreviousPlaceholder();
		refreshView();
		focusEditor();
	}
	
	public void setStatusMessage(String message) {
	}
	
	public void handleKeyPress(int keyCode, char keyChar, boolean isShiftDown, boolean isAltDown,
			boolean isControlDown, boolean isMetaDown) {
				
		// Arrows, Home, End and Tab keep the syntax-check view. Any other key first puts the real
		// root back, so edits never land in the copy.
		if (this.pendingEdit && keyCode != KeyEvent.VK_UP
			&& keyCode != KeyEvent.VK_DOWN && keyCode != KeyEvent.VK_LEFT
			&& keyCode != KeyEvent.VK_RIGHT && keyCode != KeyEvent.VK_HOME 
			&& keyCode != KeyEvent.VK_END && keyCode != KeyEvent.VK_TAB
			) {
			editor.attachRoot(savedBox, new ContentBox(editor));
			MathBox m = editor.getEquationCursor().getBox().getPrototype();
			editor.getEquationCursor().placeAt(m, editor.getEquationCursor().getInBox());
			pendingEdit = false;
		}
		// Ctrl goes to handleCommand and Meta to handleMacCommand. F1 opens help, and Alt+F4 on
		// Windows ends the whole JVM through System.exit. Everything else goes to the key handler.
		if (isControlDown) {
			handleCommand(keyCode, isShiftDown);
		} else if (isMetaDown) {
			handleMacCommand(keyCode);
		} else if (keyCode == KeyEvent.VK_F1) {
			insertKey(99);
        } else if (keyCode == KeyEvent.VK_F4 && isAltDown &&
				SystemInfo.osName.startsWith("windows")) {
			System.exit(0);
		} else {
			keyHandler.handleKey(keyCode,keyChar,isShiftDown);
		}
	}
	
	public void onKeyPressed(KeyEvent evt) {
		int keyCode = evt.getKeyCode();
		// The KeyEvent twin of handleKeyPress. It routes Ctrl to handleControlKey and Meta to
		// handleMetaKey, and it consumes the event in every case.
		if (pendingEdit && keyCode != KeyEvent.VK_UP
			&& keyCode != KeyEvent.VK_DOWN && keyCode != KeyEvent.VK_LEFT
			&& keyCode != KeyEvent.VK_RIGHT && keyCode != KeyEvent.VK_HOME 
			&& keyCode != KeyEvent.VK_END && keyCode != KeyEvent.VK_TAB
			) {
			editor.attachRoot(savedBox, new ContentBox(editor));
			MathBox m = editor.getEquationCursor().getBox().getPrototype();
			editor.getEquationCursor().placeAt(m, editor.getEquationCursor().getInBox());
			pendingEdit = false;
		}
		if (evt.isControlDown()) {
			handleControlKey(evt);
		} else if (evt.isMetaDown()) {
			handleMetaKey(evt);
		} else if (keyCode == KeyEvent.VK_F1) {
			insertKey(99);
        } else if (keyCode == KeyEvent.VK_F4 && evt.isAltDown() &&
				SystemInfo.osName.startsWith("windows")) {
			System.exit(0);
		} else {
			this.keyHandler.handleInput(evt);
		}
		evt.consume();
	}		

	/**
	 * Ctrl shortcuts by key code. Note that U and Z both undo.
	 */
	protected void handleCommand(int keyCode, boolean isShiftDown) {
		switch (keyCode) {
			case KeyEvent.VK_END:
				this.editor.getEquationCursor().moveToFinish();
				this.refreshView();
				break;
			case KeyEvent.VK_HOME:
				this.editor.getEquationCursor().moveToStart();
				this.refreshView();
				break;
			// These keys shrink the font, because a higher index in the descending fontSizes list
			// is a smaller size. From 24 (index 4) the size goes to 18, and index 10 (size 8) is
			// the floor. In this method both minus key codes shrink as well.
			case KeyEvent.VK_LEFT:
			case KeyEvent.VK_COMMA:
			case KEY_COMMA:
			case KEY_MINUS:
				this.fontSizeIndex = ++this.fontSizeIndex <= 10 ? this.fontSizeIndex : 10;
				editor.setFontSize(fontSizes[this.fontSizeIndex]);
				this.refreshView();
				break;
			// These keys enlarge the font, stopping at index 0 (size 72).
			case KeyEvent.VK_RIGHT:
			case KeyEvent.VK_PERIOD:
			case 187:
			case KEY_PERIOD:
				this.fontSizeIndex = --this.fontSizeIndex >= 0 ? this.fontSizeIndex : 0;
				editor.setFontSize(fontSizes[this.fontSizeIndex]);
				this.refreshView();
				break;
			// Every template below goes through insertContent with isPlaceholder true, so a
			// current selection becomes the content of the template's placeholder instead of being
			// deleted.
			case KeyEvent.VK_MINUS:
				if (isShiftDown) {
					this.insertContent(
							MathTemplates.dualFrame(editor.getEquationCursor().getParent(), editor),
						    true);
				}
				break;
			case KeyEvent.VK_SLASH:
			case KeyEvent.VK_F:
				insertContent(MathTemplates.pairedRow(editor
						.getEquationCursor().getParent(), editor), true);
				break;
			case KeyEvent.VK_0:
			case KeyEvent.VK_9:
				this.insertContent(
					MathTemplates.parenthesized(
							editor.getEquationCursor().getParent(), editor),  true);
				break;
			case KeyEvent.VK_6:
				if (isShiftDown) {
					this.insertContent(
							MathTemplates.dualBlock(editor.getEquationCursor().getParent(), editor),
						    true);
				}
				break;
			case KeyEvent.VK_A:				
				this.selectBox(editor.root);
				this.refreshView();
				break;
			case KeyEvent.VK_B:
				this.insertContent(
					MathTemplates.dualFrame(editor
						.getEquationCursor().getParent(), editor),  true);
				break;
			case KeyEvent.VK_C:
				copySelection();
				break;
			case KeyEvent.VK_H:
			case KeyEvent.VK_J:
			case KeyEvent.VK_L: {
				// For H, J and L nothing happens while an insert is pending. Otherwise the cursor
				// box is selected first, so the template is built around it.
				if (editor.isPendingInsert()) {
					break;
				}
				MathBox box = editor.getEquationCursor().getBox();
				MathBox p = box.getParent();
				int childIndex = box.childIndex;
				SubSupLayout subSup;
				if (keyCode == KeyEvent.VK_H) {
					subSup = MathTemplates.dualBlock(editor.getEquationCursor().getParent(), editor);
				} else if (keyCode == KeyEvent.VK_L) {
					subSup = MathTemplates.dualFrame(editor.getEquationCursor().getParent(), editor);
				} else {
					subSup = MathTemplates.tripleGroup(editor.getEquationCursor().getParent(), editor);
				}
				editor.getEquationCursor().selectNode(box);
				this.insertContent((MathBox) subSup, true);
				break;
			}
			case KeyEvent.VK_I:				
				this.insertContent(
						MathTemplates.integralSimple(editor
							.getEquationCursor().getParent(), editor),  true);
				break;
			case KeyEvent.VK_N:
				newEquation();
				break;
			case KeyEvent.VK_O:
				openEquation();
				break;
			case KeyEvent.VK_P:
				if (isShiftDown) {
					this.insertContent(MathTemplates.parenthesized(
							editor.getEquationCursor().getParent(), editor),  true);
				} else {
					this.insertContent(MathTemplates.dualBlock(
							editor.getEquationCursor().getParent(), editor),  true);
				}
				break;
			case KeyEvent.VK_Q:
				if (isShiftDown) {
					insertContent(MathTemplates.labeledBound(editor.getEquationCursor().getParent(), editor, "&forall;"),true);
				} else {
					quitEditor();
				}
				break;
			case KeyEvent.VK_R:
				if (isShiftDown) {
					this.insertContent(MathTemplates.twoPartGroup(
							editor.getEquationCursor().getParent(), editor),  true);
				} else {
					this.insertContent(MathTemplates.singleRow(
							editor.getEquationCursor().getParent(), editor),  true);
				}
				break;
			case KeyEvent.VK_S:
				saveEquation();
				break;
			case KeyEvent.VK_T:
				// T uses insertBox, so a selection is deleted rather than wrapped.
				insertBox(MathTemplates.emptyNode(
						editor.getEquationCursor().getParent(), editor));
				break;
			case KeyEvent.VK_U: 
				undo();
				break;
			case KeyEvent.VK_V:	
				pasteFromClipboard();
				break;
			case KeyEvent.VK_X:
				cutSelection();
				break;
			case KeyEvent.VK_Y:
				this.insertContent(
					MathTemplates.summation(editor
							.getEquationCursor().getParent(), editor),  true);
				break;
			case KeyEvent.VK_Z:
				undo();
				break;
			default:
				break;
		}
	}
		

	protected void handleMacCommand(int keyCode) {
		// Meta shortcuts apply only when the OS name starts with mac; elsewhere Meta keys do
		// nothing. W quits just like Q.
		if (SystemInfo.osName.startsWith("mac")) {
			switch (keyCode) {
				case KeyEvent.VK_A:				
					this.selectBox(editor.root);
					this.refreshView();
					break;
				case KeyEvent.VK_C:
					copySelection();
					break;
				case KeyEvent.VK_N:
					newEquation();
					break;			
				case KeyEvent.VK_O:
					openEquation();
					break;
				case KeyEvent.VK_Q:
				case KeyEvent.VK_W:
					quitEditor();
					break;
				case KeyEvent.VK_S:
					saveEquation();
					break;
				case KeyEvent.VK_V:	
					pasteFromClipboard();
					break;
				case KeyEvent.VK_X:
					cutSelection();
					break;
				case KeyEvent.VK_Z:
					undo();
					break;
				default:
					break;
			}
		}
	}
	
	protected void handleControlKey(KeyEvent evt) {
		// Same mapping as handleCommand but read from the KeyEvent. Here both minus codes insert a
		// template with Shift instead of shrinking the font, and code 187 has no case.
		int keyCode = evt.getKeyCode();
		switch (keyCode) {
			case KeyEvent.VK_END:
				this.editor.getEquationCursor().moveToFinish();
				this.refreshView();
				break;
			case KeyEvent.VK_HOME:
				this.editor.getEquationCursor().moveToStart();
				this.refreshView();
				break;
			case KeyEvent.VK_LEFT:
			case KeyEvent.VK_COMMA:
			case KEY_COMMA:
				this.fontSizeIndex = ++this.fontSizeIndex <= 10 ? this.fontSizeIndex : 10;
				editor.setFontSize(fontSizes[this.fontSizeIndex]);
				this.refreshView();
				break;
			case KeyEvent.VK_RIGHT:
			case KeyEvent.VK_PERIOD:
			case KEY_PERIOD:
				this.fontSizeIndex = --this.fontSizeIndex >= 0 ? this.fontSizeIndex : 0;
				editor.setFontSize(fontSizes[this.fontSizeIndex]);
				this.refreshView();
				break;
			case KeyEvent.VK_MINUS:
			case KEY_MINUS:
				if (evt.isShiftDown()) {
					this.insertContent(
							MathTemplates.dualFrame(editor.getEquationCursor().getParent(), editor),
						    true);
				}
				break;
			case KeyEvent.VK_SLASH:
			case KeyEvent.VK_F:
				insertContent(MathTemplates.pairedRow(editor
						.getEquationCursor().getParent(), editor), true);
				break;
			case KeyEvent.VK_0:
			case KeyEvent.VK_9:
				this.insertContent(
						MathTemplates.parenthesized(
								editor.getEquationCursor().getParent(), editor),
							    true);
				break;
			case KeyEvent.VK_6:
				if (evt.isShiftDown()) {
					this.insertContent(
							MathTemplates.dualBlock(editor.getEquationCursor().getParent(), editor),
						    true);
				}
				break;
			case KeyEvent.VK_A:				
				this.selectBox(editor.root);
				this.refreshView();
				break;
			case KeyEvent.VK_B:
				this.insertContent(
					MathTemplates.dualFrame(editor
						.getEquationCursor().getParent(), editor),
					    true);
				break;
			case KeyEvent.VK_C:
				copySelection();
				break;
			case KeyEvent.VK_H:
			case KeyEvent.VK_J:
			case KeyEvent.VK_L: {
				if (editor.isPendingInsert()) {
					break;
				}
				MathBox box = editor.getEquationCursor().getBox();
				MathBox p = box.getParent();
				int childIndex = box.childIndex;
				SubSupLayout subSup;
				if (keyCode == KeyEvent.VK_H) {
					subSup = MathTemplates.dualBlock(editor.getEquationCursor().getParent(), editor);
				} else if (keyCode == KeyEvent.VK_L) {
					subSup = MathTemplates.dualFrame(editor.getEquationCursor().getParent(), editor);
				} else {
					subSup = MathTemplates.tripleGroup(editor.getEquationCursor().getParent(), editor);
				}
				editor.getEquationCursor().selectNode(box);
				this.insertContent((MathBox) subSup, true);
				break;
			}
			case KeyEvent.VK_I:				
				this.insertContent(
						MathTemplates.integralSimple(editor
								.getEquationCursor().getParent(), editor),
							    true);
				break;
			case KeyEvent.VK_N:
				newEquation();
				break;
			case KeyEvent.VK_O:
				openEquation();
				break;
			case KeyEvent.VK_P:
				if (evt.isShiftDown()) {
					this.insertContent(MathTemplates.parenthesized(
							editor.getEquationCursor().getParent(), editor),
						    true);
				} else {
					this.insertContent(MathTemplates.dualBlock(
							editor.getEquationCursor().getParent(), editor),
						    true);
				}
				break;
			case KeyEvent.VK_Q:
				if (evt.isShiftDown()) {
					this.insertContent(
							MathTemplates.labeledBound(editor.getEquationCursor().getParent(), editor, "&forall;"),
							    true);
				} else {
					quitEditor();
				}
				break;
			case KeyEvent.VK_R:
				if (evt.isShiftDown()) {
					this.insertContent(MathTemplates.twoPartGroup(
							editor.getEquationCursor().getParent(), editor),
						    true);
				} else {
					this.insertContent(MathTemplates.singleRow(
							editor.getEquationCursor().getParent(), editor),
						    true);
				}
				break;
			case KeyEvent.VK_S:
				saveEquation();
				break;
			case KeyEvent.VK_T:
				insertBox(MathTemplates.emptyNode(
						editor.getEquationCursor().getParent(), editor));
				break;
			case KeyEvent.VK_U: 
				undo();
				break;
			case KeyEvent.VK_V:	
				pasteFromClipboard();
				break;
			case KeyEvent.VK_X:
				cutSelection();
				break;
			case KeyEvent.VK_Y:
				this.insertContent(
					MathTemplates.summation(editor
							.getEquationCursor().getParent(), editor),
						    true);
				break;
			case KeyEvent.VK_Z:
				undo();
				break;
			default:
				break;
		}
	}

	protected void handleMetaKey(KeyEvent evt) {
		// The KeyEvent counterpart of handleMacCommand, with the same keys.
		if (SystemInfo.osName.startsWith("mac")) {
			switch (evt.getKeyCode()) {
			case KeyEvent.VK_A:				
				this.selectBox(editor.root);
				this.refreshView();
				break;
			case KeyEvent.VK_C:
				copySelection();
				break;
			case KeyEvent.VK_N:
				newEquation();
				break;
			case KeyEvent.VK_O:
				openEquation();
				break;
			case KeyEvent.VK_Q:
			case KeyEvent.VK_W:
				quitEditor();
				break;
			case KeyEvent.VK_S:
				saveEquation();
				break;
			case KeyEvent.VK_V:	
				pasteFromClipboard();
				break;
			case KeyEvent.VK_X:
				cutSelection();
				break;
			case KeyEvent.VK_Z:
				undo();
				break;
			default:
				break;
			}
		}
	}

	///////////
	public String serializeEquation(int attributeType, int contentType, boolean useDefaultNamespace, String prefix, int format) {	
		// The last serializeMathML argument is false here and true in serializeEquationAlt. Every
		// text accessor below picks one of the two and fixes the other arguments.
		return editor.serializeMathML(attributeType, contentType,
				useDefaultNamespace, prefix, format,false);
	}
	
	public String serializeEquationAlt(int attributeType, int contentType, boolean useDefaultNamespace, String prefix, int format) {	
		return editor.serializeMathML(attributeType, contentType,
				useDefaultNamespace, prefix, format,true);
	}
	    
	public String getMathML2() {
		return serializeMathML(false);
	}

	public String getMathMLRaw() {
		return serializeMathML(true);
	}
	
	public String serializeMathML(boolean isContent) {
		// isContent chooses 2 instead of 0 for the first argument; the second argument stays 2.
		if (isContent) {
			return serializeEquation(2, 2,false,"",0);
		}
		return serializeEquation(0, 2,false, "",0);
	}
	
	public String getPlainText() {
			return extractPlainText(false);
	}
	
	public String getPlainTextWithSymbols() {
			return extractPlainText(true);
	}
	
	/**
	 * doubleEscape is set only while serializing. An exception thrown during serialization would
	 * leave it set.
	 */
	public String extractPlainText(boolean isContent) {
		// Passes the same arguments as extractContentMathML and differs only by setting
		// doubleEscape around the call.
		editor.doubleEscape = true;
		String s;
		if (isContent) {
			s = serializeEquation(2, 1,false, "",0);
		} else {
			s = serializeEquation(0, 1,false, "",0);
		}
		editor.doubleEscape = false;
		
		return s;
	}
	
	public String getContentMathML2() {
		return extractContentMathML(false);
	}
	
	public String getContentMathMLAlt() {
		return extractContentMathML(true);	
	}	
    
	public String extractContentMathML(boolean isContent) {
		// Second argument 1, the same as the plain-text form but without doubleEscape.
		if (isContent) {
		    return serializeEquation(2, 1, false, "", 0);
		}
		return serializeEquation(0, 1, false,"", 0);
	}

	public String getPresentationMathML() {
		return extractPresentationMathML(false);
	}
	
	public String getPresentationMathMLAlt() {
		return extractPresentationMathML(true);
	}
	
	public String extractPresentationMathML(boolean isContent) {
		// Second argument 0. getEquation uses the false form.
		if (isContent) {
		    return serializeEquation(2, 0, false, "", 0);
		}
		return serializeEquation(0, 0, false,"", 0);
	}

	public String getFormattedText() {
		return extractFormattedText(false);
	}
	
	public String getFormattedTextAlt() {
		return extractFormattedText(true);
	}
	
	public String extractFormattedText(boolean isContent) {
		// Same arguments as the presentation form, but sent through serializeEquationAlt.
		if (isContent) {
		    return serializeEquationAlt(2, 0, false, "", 0);
		}
		return serializeEquationAlt(0, 0, false, "", 0);
		
	}
	
	public int getFontSize2() {
		// Reads the size at fontSizeIndex, which setFontSize2 and every size command keep in step.
		// The fontSize field is not read.
		return fontSizes[fontSizeIndex];
	}
	
	public void setFontSize2(int fontSize2) {
		
		// Fits the size and remembers it for createEditor, so before the editor exists only
		// fontSize and fontSizeIndex change. Example: 40 fits to 36, since 40 - 36 = 4 <= 6.
		this.fontSize = fitFontSize(fontSize2);
		if (editor != null) {
			editor.setFontSize(fontSize);				
		}

	}
	
	// toggles the syntax check view used for conversion to content markup
	public void setSyntaxCheck(boolean flag) {
		// Turning off outside the view does nothing. Turning off inside it restores savedBox, maps
		// the cursor back and clears pendingEdit. setStatusMessage has an empty body in this
		// class, so the status text is shown only if that method is overridden.
		if (!flag) {
			if (pendingEdit) {
				editor.attachRoot(savedBox, new ContentBox(editor));
				MathBox m = editor.getEquationCursor().getBox().getPrototype();
				editor.getEquationCursor().placeAt(m, editor.getEquationCursor().getInBox());
				setStatusMessage(LocaleStrings.localizeLabel(
						"Whaty Check syntax for conversion to content markup"));
				
				refreshView();
				focusEditor();
				pendingEdit = false;
			}
			return;
		}
		// Turning on twice has no extra effect.
		if (pendingEdit) {
			return;
		}
		// The real root is saved. White is written either into attribute 81 of a leading MStyle or
		// into the editor background color.
		editor.root.resetSelection();
		savedBox = editor.root;
		if (editor.root.childAt(0).getTypeName().equals("VelbeLix.schema.MStyle")) {
			editor.root.childAt(0).setAttributeValue((short) 81,
					"white");
		} else {
			editor.setBackgroundColor(Color.white);
		}		
		
		
		// The editor now shows a copy, and the cursor is moved to the box in the copy that matches
		// its old box in savedBox.
		editor.attachRoot(editor.root.copy(), new ContentBox(editor));
		
		MathBox toSelect = AtomUtil.findMatchingNode(savedBox, editor.root, 
				editor.getEquationCursor().getBox());
		editor.getEquationCursor().placeAt(toSelect, editor.getEquationCursor().getInBox());
		String status;
		
		// Emitter.run checks the copy. An XmlException or CompileException marks the offending
		// node with a Highlight overlay and triggers a beep. The copy stays on screen with
		// pendingEdit true until it is turned off or an edit key restores savedBox.
		try {
			new Emitter();
			Emitter.run(editor);
			syntaxOk = true;
			status = LocaleStrings.localizeLabel("Syntax OK");
			
		} catch (XmlException ex) {
			editor.addOverlay(new Highlight(ex.getContext(),ex.getDetail()));
			syntaxOk = false;
			status = ex.getDetail();
		
		} catch (CompileException ex) {
			editor.addOverlay(new Highlight(ex.getErrorNode(),ex.getErrorMessage()));
			syntaxOk = false;
			status = ex.getErrorMessage();
		
		}
		if (!syntaxOk) {
			Toolkit.getDefaultToolkit().beep();
		}
		setStatusMessage(status);
		
		refreshView();
		focusEditor();
		pendingEdit = true;
	
	}
	
	public Image getCurrentImage() {
		// Renders at the indexed size converted by AtomUtil.toPoints, with white as the second
		// color argument.
		return this.renderImageWithColor(
			AtomUtil.toPoints(fontSizes[fontSizeIndex]), "#ffffff");
	}

	public Image renderImage(int backgroundColor) {
		return renderImageWithColor(backgroundColor,"#ffffff");
	}
	
	public Image renderImageWithColor(int intervalSize, String undefinedColor) {
        // Fixed defaults for the full renderer: black font, left and top positioning, no border
        // and no padding, with 0 as the second argument.
        return renderImageFull(intervalSize, 0, "black", undefinedColor, "left",
        	"top", 0, 0, 0, 0);
	}
	
	public Image renderImageFull(int intervalSize, int sizeTriggerValue, String fontColor,
		String backgroundColor, String positionSequence, String anchorPoint, int borderWidth,
		int borderColor, int borderStyle, int padding) {
		return editor.renderToImage(intervalSize, sizeTriggerValue, fontColor,  backgroundColor,
			0, false, positionSequence, anchorPoint,
			borderWidth, borderColor, borderStyle, padding);
	}
	
	
	/////   external method Calls
	public void setMathMLText(String mathml) {
		
		// Before createEditor the text is only stored in pendingMathML. Otherwise it is parsed
		// into a fresh root, and undo is pushed and the root replaced only after a successful
		// parse. A ParseError is therefore ignored silently and leaves the old equation in place.
		if (editor == null) {
			this.pendingMathML = mathml;
			return;
		}
		try {
			MathBox newRoot = new MathBox(editor);
			ContentBox contentBox = new ContentBox(editor);
			newRoot.core = contentBox;
			contentBox.hostNode = newRoot;
			
			parser.apply(mathml, null, contentBox, new ErrorReporter(
					this.background));
			editor.root.resetSelection();
			editor.pushUndo();
			
			editor.attachRoot(newRoot, contentBox);
			// As for pasted MathML, the boxes keep no link to their source, so output shows edits.
			AtomUtil.clearCache(editor.root);
			editor.initBackground();
			editor.initForeground();
			// Restores the single-Row rule. An empty root gets an empty Row, and several children
			// or a non-Row child are moved, in order, into one new Row.
			if (editor.root.getChildCount() == 0) {
				Row row = new Row(editor.root);
				editor.root.addChild(row);
			} else if (editor.root.getChildCount() > 1 || !(editor.root.childAt(0) instanceof Row)) {
				MathBox row = new Row(editor.root);
				while (editor.root.getChildCount() > 0) {
					row.addChild(editor.root.removeChildAt(0));
				}				
				editor.root.addChild(row);
			}
			MathNormalizer.wrapBareRows(editor.root);
			editor.clearPlaceholders();
			editor.rebuildPlaceholders(editor.root);
			// With placeholders, the sequence starting at index 0 picks one. Otherwise the cursor
			// goes to position 0 of the Row's first node, or into the empty Row with pending
			// insert on.
			if (editor.getPlaceholderCount() > 0) {
				editor.setPlaceholderIndex(0);
				editor.selectPreviousPlaceholder();
				editor.setPendingInsert(false);
			} else {
				MathBox inBox = editor.root.childAt(0);
				if (inBox.getChildCount() > 0) {
					editor.getEquationCursor().placeAt(inBox.childAt(0), 0);
					editor.setPendingInsert(false);
				} else {
					editor.getEquationCursor().setBox(inBox);
					editor.setPendingInsert(true);
				}

			}
			
			refreshView();
			focusEditor();
			// Loading does not count as a modification.
			editor.setModified(false);
		} catch (ParseError parseError) {
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void insertMathML(String mathML) {
		// Entry point for scripted insertion. Errors are printed, and the view is refreshed only
		// when the insert returns normally.
		try {
			insertMathMLAtCursor2(mathML);

			refreshView();
			focusEditor();
			
		} catch (Exception ex) {
			System.out
					.println("Problem with JavaScript insertMathMLAtCursor call:"
							+ ex);
			ex.printStackTrace();
		}
	}
	
	
		
	public int measureBaseline() {
		// Temporarily switches to line spacing 1, baseline alignment and measuring mode, reads the
		// required height, then restores the saved values.
		int savedSize = editor.getLineSpacing();
		String mode = editor.getVerticalAlign();
		editor.setLineSpacing(1);
		editor.setVerticalAlign("baseline");
		editor.measuring = true;
		int result = editor.getRequiredHeight();
		editor.setLineSpacing(savedSize); // restore conditions
		editor.setVerticalAlign(mode);
		editor.measuring = false;
		return result;
	}
	
	public int measureBaselineAt(int size) {
		// Like measureBaseline, but at a temporary font size. The layout is reset before measuring
		// so the new size applies, and again after restoring. The size restored comes from
		// fontSizeIndex.
		int savedFontSize = fontSizes[fontSizeIndex];
		int savedSize = editor.getLineSpacing();

		String mode = editor.getVerticalAlign();
		editor.setFontSize(size);
		editor.setLineSpacing(1);
		editor.setVerticalAlign("baseline");
		editor.measuring = true;
		editor.root.resetLayout();
		int result = editor.getRequiredHeight();
		editor.setFontSize(savedFontSize); // restore conditions
		editor.setLineSpacing(savedSize);
		editor.setVerticalAlign(mode);
		editor.measuring = false;
		editor.root.resetLayout();
		return result;
	}
	
	public int measureHeight() {	
		// Uses line spacing 0 instead of 1 and leaves the alignment mode as it is.
		int savedSize = editor.getLineSpacing();
		editor.setLineSpacing(0);		
		editor.measuring = true;
		int result = editor.getRequiredHeight();
		editor.setLineSpacing(savedSize);
		editor.measuring = false;
		return result;

	}
    
	public int measureHeightAt(int intervalSize) {
		// Like measureHeight, but at a temporary font size, with a layout reset on each side of
		// the change.
		int savedFontSize = fontSizes[fontSizeIndex];
		int savedSize = editor.getLineSpacing();

		editor.setFontSize(intervalSize);
		editor.setLineSpacing(0);
		editor.measuring = true;
		editor.root.resetLayout();
		int result = editor.getRequiredHeight();
		editor.setFontSize(savedFontSize); // restore conditions
		editor.setLineSpacing(savedSize);
		editor.measuring = false;
		editor.root.resetLayout();

		return result;
	}
	
	public int measureWidth() {
		// Returns getRequiredWidth at line spacing 0. Unlike the height methods, it does not set
		// the measuring flag.
		int savedSize = editor.getLineSpacing();
		editor.setLineSpacing(0);
		int height = editor.getRequiredWidth();
		editor.setLineSpacing(savedSize);
		return height;
	}
    
	public int measureWidthAt(int intervalSize) {
		// With no line breaks, a layout reset is enough. With breaks, a full refresh recomputes
		// them at the temporary size, and the same choice is made after restoring.
		int savedFontSize = fontSizes[fontSizeIndex];
		int savedSize = editor.getLineSpacing();

		editor.setFontSize(intervalSize);
		editor.setLineSpacing(0);
		
		if (editor.lineBreaks.size() == 0) {
			editor.root.resetLayout();
		} else {
			editor.refresh();
		}
		int result = editor.getRequiredWidth();
		editor.setFontSize(savedFontSize); // restore conditions
		editor.setLineSpacing(savedSize);
		if (editor.lineBreaks.size() == 0) {
			editor.root.resetLayout();
		} else {
			editor.refresh();
		}

		return result;
	}
	
	/**
	 * The ascent of the root box.
	 */
	public int getRootAscent() {
		return editor.root.getAscent();
	}
	
	public int measureRootAscentAt(int intervalSize) {
		// The ascent at a temporary size. The layout is reset around the change so both the
		// reading and the later view use fresh metrics.
		int savedFontSize = fontSizes[fontSizeIndex];		
		editor.setFontSize(intervalSize);
		editor.root.resetLayout();
		int width = editor.root.getAscent();
		editor.setFontSize(savedFontSize);
		editor.root.resetLayout();
		return width;
		
	}
	
		
	public MathDocument getEditorModel(){
	    // Returns the live editor as a MathDocument, not a copy as getEquation makes.
	    return editor;
	}
   
	
	////////// helper methods
	protected String getSelectedText(boolean doAtomic) {

		// Serializes through serializeEquationAlt with 1 as the first argument. Cut and copy use
		// the result as clipboard text.
		return this.serializeEquationAlt(1,0,false,"",0);

	}
    
	// returns the first (optionally prefixed) math element of s, or null
	private String extractMathElement(String s) {
    
		String close = ">";
		String tag = "math";

		// Starts at the first '<' and the first math after it. A prefix counts only when the text
		// between that '<' and math is letters followed by a colon, so <m:math>x</m:math> is
		// matched up to its prefixed end tag. The result runs from that first '<' through the end
		// tag, so for <p><math>x</math> it starts at <p>. Without a '<' or an end tag, the result
		// is null.
		int x = s.indexOf("<");
		String mathml = null;
		String ns = "";
		int iTag = s.indexOf(tag, x);
		if (x >= 0 && iTag > x) {
			boolean foundPrefix = false;
			if (s.charAt(iTag - 1) == ':') {
				foundPrefix = true;

				for (int i = x + 1; i < iTag - 1; i++) {
					if (Character.isLetter(s.charAt(i)) == false) {
						foundPrefix = false;
					}
				}
			}
			if (foundPrefix) {
				ns = s.substring(x + 1, iTag);
			}
			String mathml2 = s.substring(x);
			String endtag = "</" + ns + "math" + close;
			x = mathml2.indexOf(endtag );
			if (x > 0) {
				mathml = mathml2.substring(0, x + endtag.length());
			}
		}
		return mathml;

	}
	
	private int fitFontSize(int targetSize) {
		// Maps any size to an entry of fontSizes and stores its index. From 18 to 71, a value goes
		// to the listed size below it when within the margin (12 above 48, 6 above 36, 3 above 30,
		// 24 and 18), and to the next larger size otherwise. Below 18 it goes to the listed size
		// at or below it, with anything under 10 becoming 8. Examples: 60 gives 48, 61 gives 72,
		// 28 gives 30 and 15 gives 14.
		if (targetSize >= 72) {
			this.fontSizeIndex = 0;
		} else if (targetSize >= 48) {
			if (targetSize -48 <= 12) {
				this.fontSizeIndex = 1;
			} else { this.fontSizeIndex = 0;}
		} else if (targetSize >= 36) {
			if (targetSize - 36 <= 6) {
				this.fontSizeIndex = 2;
			} else { this.fontSizeIndex = 1;}
		}  else if (targetSize >= 30) {
			if (targetSize - 30 <= 3) {
				this.fontSizeIndex = 3;
			} else { this.fontSizeIndex = 2;}
		}  else if (targetSize >= 24) {
			if (targetSize - 24 <= 3) {
				this.fontSizeIndex = 4;
			} else { this.fontSizeIndex = 3;}
		} else if (targetSize >= 18) {
			if (targetSize - 18 <= 3) {
				this.fontSizeIndex = 5;
			} else { this.fontSizeIndex = 4;}
		} else if (targetSize >= 16) {
			this.fontSizeIndex = 6;
		} else if (targetSize >= 14) {
			this.fontSizeIndex = 7;
		} else if (targetSize >= 12) {
			this.fontSizeIndex = 8;
		} else if (targetSize >= 10) {
			this.fontSizeIndex = 9;
		} else {
			this.fontSizeIndex = 10;
		}
		return fontSizes[this.fontSizeIndex];

	}
	
	////////// multinode selection methods + rendering methods
	
	public void clearSelectionState() {
		// Clears the selection marks only; the cursor does not move.
		editor.root.resetSelection();
	}
	
	public void setToolbarTarget(MathBox box) {
		// toolbarHost exists only in LAYOUT_GRID_TOOLBAR, so this method and updateToolbarTarget
		// do nothing in the other layouts.
		if (toolbarHost != null) {
		    toolbarHost.getLabel().setAncestors(box);
		}
	}
	
	public void updateToolbarTarget() {
		if (toolbarHost != null)
		    toolbarHost.getLabel().setAncestors(editState.top);
	}
	
	public void selectBox(MathBox box) {
    
		// Selecting the root resets the clip region instead of selecting a node. Any other box is
		// selected after the old selection is cleared. The cursor then goes to editor.lastNode, or
		// to the Row's u() result when lastNode is the root or its Row.
		if (box == editor.root) {
			editor.resetClipRegion();
		} else {

			editor.root.resetSelection();
			editor.getEquationCursor().selectNode(box);
		}
		if (editor.lastNode == editor.root || editor.lastNode == editor.root.childAt(0)) {
			editor.getEquationCursor().setBox(
                    (MathBox) editor.root.childAt(0)
        	    .u());			
		} else {
			editor.getEquationCursor().setBox(
					editor.lastNode);
		}
		
	}
	
	
	/////////////// other external methods
	public String getForegroundName() {
		// Resolves a color name from the root attributes. It falls back to black when resolution
		// throws, which also happens before the editor exists.
		try {
			return editor.root.resolveAttributePair((short) 4,
					(short) 80);
		} catch (Exception ex) {				
			return "black";
		}
	}

	/**
	 * @param name
	 *            the name of the foreground color
	 */
	public void setForegroundColor2(String name) {
		// Unparseable names are ignored. A parsed color is kept as the override for createEditor
		// and applied now if the editor exists.
		Color color = ColorParser.parseColor(name);
		if (color == null) {
			return;
		}
		foregroundOverride = color;
		if (editor != null) {
			editor.setForeground(color);
			editor.initForeground();
		}	


		
	}

	public String getBackgroundName() {
		// Same fallback scheme as getForegroundName, with white as the default.
		try {
			return editor.root.resolveAttributePair((short) 17,
					(short) 81);
		} catch (Exception ex) {				
			return "white";
		}
	}

	/**
	 * @param name
	 *            the color name of the background color
	 */
	public void setBackgroundColor2(String name) {
		Color color = ColorParser.parseColor(name);
		if (color == null) {
			return;
		}
		backgroundOverride = color;
		if (editor != null) {
			editor.setBackground(color);
			editor.initBackground();

		}		
	}
    
	public boolean isStyleFlagSet() {
		// Reads root attribute 21 as the text true. setStyleFlag writes true or false straight
		// into the root's attribute table.
		return this.editor.root.resolveAttribute((short) 21).equals("true");
	}

	public void setStyleFlag(boolean styleFlag) {
		String alignValue;
		if (styleFlag) {
			alignValue = "true";
		} else {
			alignValue = "false";
		}
        this.editor.root.attributes.putByIndex((short) 21,
				alignValue);
	}
	    
	public boolean isAutoItalics() {
		return autoItalics;
	}

	public void setAutoItalics(boolean autoItalics) {
	    // The setters from here to setCursorStyle store the value for createEditor and pass it on
	    // at once when the target exists. keyboardEnabled becomes the key handler's paren flag,
	    // and cursorStyle becomes its mode.
	    this.autoItalics = autoItalics;
		if (editor != null) {
			editor.setAutoItalics(autoItalics);
		}
	}

	public boolean isKeyboardEnabled() {
		return keyboardEnabled;
	}
    
	public void setKeyboardEnabled(boolean keyboardEnabled) {
		this.keyboardEnabled = keyboardEnabled;
		if (keyHandler != null) {
			keyHandler.setParenFlag(keyboardEnabled);
		}
	}
	
	public int getCursorStyle() {
		return this.cursorStyle;
	}

	public void setCursorStyle(int cursorStyle) {
		this.cursorStyle = cursorStyle;
		if (keyHandler != null) {
			keyHandler.setMode(cursorStyle);

		}
	}

	public String getHelpUrl() {
		return helpUrl;
	}

	public void setHelpUrl(String url) {
		this.helpUrl = url;
	}

	public void setEditorListener(ContextMenu al) {
		// The menu is cast to EditorMenu2, and syncSelection, updateStatusBar, enablePaste and the
		// other menu methods use it, so this call must come first. The editor must already exist.
		this.editorCommands = (EditorMenu2) al;
		editor.setPopupMenu(al);
	}
	
	
	//////////////////
	public void loadFile(String sFile) {
		// Reads the file with the platform default charset and joins the lines without separators
		// before loading the result as the equation. On a read error an alert is shown and an
		// empty math element is loaded instead.
		String file = "";
		try {
			
			BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream(sFile)));
			String line;
			while ((line = br.readLine()) != null) {
				file += line;
			}
		} catch (IOException ex) {
			file = "<math><mrow></mrow></math>";
		
			AlertDialog error = new AlertDialog(
					getOwnerFrame(),
					LocaleStrings.localizeLabel("Error"),
					"Can't load file: " + sFile );
			error.setVisible(true);
		}
		this.setMathMLText(file);

	}
	
	
	public boolean isModified() {	
		return this.editor.isModified();
	}
	
	////////////////////////////////// customisation methods
	
	
	public void setShowMathMLOutput(boolean showOutput) {
		this.showMathMLOutput = showOutput;
	}
	
	//// windowing

	public Window getOwnerWindow() {
		return ownerWindow;
	}

	// the nearest Frame in the owner chain of ownerWindow, or null
	private Frame getOwnerFrame() {
		Window w = ownerWindow;
		while (w != null && !(w instanceof Frame)) {
			w = w.getOwner();
		}
		return (Frame) w;
	}
	
	
	public void resetEditorState() {
		// The same fixed display settings that createEditor applies.
		editor.setPadding(10);
		editor.setLineSpacing(3);
		editor.setEditable(true);
		editor.setVerticalAlign("edit");
		editor.setLineWrap(false);
	}

	
	
	protected void buildLayout() {
		// LAYOUT_BORDER puts the scroll pane in the centre and leaves north for the toolbar.
		// LAYOUT_GRID_STATUS uses grid row 1 for the scroll pane and row 2 for a status line.
		// LAYOUT_GRID_TOOLBAR adds a label row in row 1, the scroll pane in row 2 and the status
		// line in row 3. Both grid modes leave row 0 for the toolbar, and any other mode adds
		// nothing.
		setBackground(this.background);
		// An applet on Mac OS with major version 10 or lower gets a scroll pane without scroll
		// bars.
		if (model.getComponent() instanceof Applet
				&& SystemInfo.osName.startsWith("mac") && SystemInfo.osMajorNumber <= 10 ) {
			this.scrollPane = new ScrollPane(ScrollPane.SCROLLBARS_NEVER);
			macApplet = true;
		} else {
			this.scrollPane = new ScrollPane();
		}
		
		switch (layoutMode) {
			case LAYOUT_BORDER:
				setLayout(new BorderLayout());
				add(scrollPane, BorderLayout.CENTER);
				break;
			case LAYOUT_GRID_STATUS:
				setLayout(new GridBagLayout());
				// GridBagLayout copies the constraints on add, so reusing and mutating this one
				// object does not move parts already added. Fields that are not reset, such as
				// anchor and gridwidth, carry over to the next add.
				gridConstraints = new GridBagConstraints();
				gridConstraints.gridx = 0;
				gridConstraints.gridy = 1;
				gridConstraints.weightx = 10.0;
				gridConstraints.weighty = 10.0;
				gridConstraints.fill = GridBagConstraints.BOTH;
				add(scrollPane, gridConstraints);
				gridConstraints.gridx = 0;
				gridConstraints.gridy = 2;
				gridConstraints.weightx = 1.0;
				gridConstraints.weighty = 0.0;
				gridConstraints.anchor = GridBagConstraints.SOUTH;
				gridConstraints.fill = GridBagConstraints.HORIZONTAL;
				statusLine = new StatusPanel(this.background);
				add(statusLine, gridConstraints);
				break;
			case LAYOUT_GRID_TOOLBAR:
				setLayout(new GridBagLayout());
				gridConstraints = new GridBagConstraints();
				gridConstraints.gridx = 0;
				gridConstraints.gridy = 1;
				gridConstraints.weightx = 1.0;
				gridConstraints.weighty = 0.0;
				gridConstraints.anchor = GridBagConstraints.NORTHWEST;
				gridConstraints.fill = GridBagConstraints.HORIZONTAL;
				gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
				toolbarHost = new LabelRow(this,this.background);
				add(toolbarHost, gridConstraints);
				gridConstraints.gridx = 0;
				gridConstraints.gridy = 2;
				gridConstraints.weightx = 1.0;
				gridConstraints.weighty = 1.0;
				gridConstraints.fill = GridBagConstraints.BOTH;
				add(scrollPane, gridConstraints);
				gridConstraints.gridx = 0;
				gridConstraints.gridy = 3;
				gridConstraints.weightx = 1.0;
				gridConstraints.weighty = 0.0;
				gridConstraints.anchor = GridBagConstraints.SOUTH;
				gridConstraints.fill = GridBagConstraints.HORIZONTAL;
				statusLine = new StatusPanel(this.background);
				add(statusLine, gridConstraints);
				break;
			default:
				break;
		}
			
	}
	
	
	
	public int computeHeight() {
		// Adds the editor's preferred height, the scroll pane and panel insets, the editor padding
		// and 2 more pixels. With a 100-pixel editor, 2-pixel insets on each side of both
		// containers and padding 10, the result is 100 + 4 + 4 + 12 = 120.
		int height = editor.getPreferredSize().height;
		Insets scrollInsets = this.scrollPane.getInsets();
		height += scrollInsets.top + scrollInsets.bottom;
		Insets panelInsets = getInsets();
		height += panelInsets.top + panelInsets.bottom;
		height += editor.padding + 2;
		return height;
	}
	
	public int computeWidth() {
		// Same sum for the width, but with no padding term.
		int width = editor.getPreferredSize().width;
		Insets scrollInsets = this.scrollPane.getInsets();
		width += scrollInsets.left + scrollInsets.right;
		Insets panelInsets = getInsets();
		width += panelInsets.left + panelInsets.right;
		return width;
	}
	
	public Dimension computeSize() {
		return new Dimension(computeWidth(), computeHeight());
	}

	public HostContext getModel() {
		return model;
	}
	
	
}
