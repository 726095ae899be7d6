/*
 * Hosts an equation editor panel inside an applet and exposes it to page scripts through a flat
 * set of public getters and setters, nearly all of which delegate in one line to the panel. init
 * builds everything in a fixed order: locale strings, the editor profile, a HostContext bridge,
 * the layout (which creates the panel and toolbar), and a menu view wired in as the panel's
 * listener. It then applies the applet parameters and ends with a refresh and focus. Equation
 * source can come from the eq parameter, a src file (plain text or a GIF carrying its source) or
 * script calls. On hosts whose OS name starts with mac, a title bar sends the escaped equation and
 * title to a page named by the url parameter. Images export as a JPEG written to a URL, or as
 * Base64 GIF, JPEG or PNG text.
 */
package VelbeLix;

import VelbeLix.color.AlertDialog;
import VelbeLix.color.AppInfo;
import VelbeLix.color.AtomUtil;
import java.util.Base64;
import VelbeLix.editor.EditorMenu2;
import VelbeLix.editor.MathMLComponent;
import VelbeLix.editor2.HostContext;
import VelbeLix.editor2.MathDocument;
import VelbeLix.editor2.MathEditorPanel;
import VelbeLix.glyph.FontCache;
import VelbeLix.gif.GifEncoder;
import VelbeLix.gif.GifImageLoader;
import VelbeLix.locale.LocaleStrings;
import VelbeLix.operators.ColorParser;
import VelbeLix.operators.Fonts;
import VelbeLix.d.PngEncoder;
import VelbeLix.jpeg.JpegEncoder;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class InputControl extends Applet
	implements MathMLComponent
{
	/**
	 * Nearest ancestor that is a Window, or null when the parent chain has none; initLayout finds
	 * it and passes it, cast to Frame, to the panel's component factory.
	 */
	private Component hostWindow;
	/**
	 * Created in initLayout and set to null in destroy; every public delegate dereferences it, so
	 * callers must wait until init has finished and must stop calling once destroy has run.
	 */
	private MathEditorPanel equationPanel;
	private TextField textField;
	/**
	 * Must exist before initLayout runs, because the EquationPanel constructor receives it.
	 */
	private HostContext bridge;
	private URL documentBase;
	private URL codeBase;
	/**
	 * Created only on the mac path of initLayout, which is also the only place a TitleLinkListener
	 * is attached, so the listener always finds it set.
	 */
	private TextField titleField;
	/**
	 * Product name followed by a fixed notice; shown as the bridge's status text.
	 */
	private String versionText;
	/**
	 * Menu view built over the panel in init and registered as the panel's editor listener, so it
	 * sees editor events from the first refresh on.
	 */
	protected EditorMenu2 view;
	public void init()
	{

		// The instance is discarded; only constructing it from the applet's locale matters here.
		new LocaleStrings(this.getLocale());

		// A debug build refuses to run unless the code base is a file URL: it shows a 600 by 125
		// dialog offset 100 right and 200 down from the applet's bounds, then stops and returns
		// before any field is set.
		if(AppInfo.isDebug() && !getCodeBase().toString().startsWith("file"))
		{
			AlertDialog alertdialog = new AlertDialog(findFrame(this),

					"Evaluation not running locally",
			"This evaluation version of the browser controls can only be run locally.  The control will not work."
			);
			alertdialog.setBounds(getBounds().x + 100, getBounds().y + 200, 600, 125);
			alertdialog.show();
			stop();
			return;
		}
		AppInfo.applyGridEditorProfile(0);
		versionText = (new StringBuffer())
			.append(AppInfo.getProductName())
			.append(" (c) 2003 Example Software Inc.")
			.toString();
		documentBase = getDocumentBase();
		codeBase = getCodeBase();
		bridge = new HostContext();
		bridge.setApplet(this);
		bridge.setStatusText(versionText);
		// A static setting made before initLayout creates the panel, so the panel is built with
		// symbol scaling already on.
		FontCache.setScaleSymbols(true);
		initLayout();
		view = new EditorMenu2(equationPanel);
		view.buildMenus(Fonts.defaultFont);
		equationPanel.setEditorListener(view);
		// Parameters are applied only after the view is wired, so loading eq and src goes through
		// a fully set-up panel.
		applyParameters();
		// Lays out the AWT tree before the panel redraws and takes focus.
		validate();
		equationPanel.refreshView();
		equationPanel.focusEditor();
	}
	/**
	 * Under Java 1.4.1 in the AppletViewer the child components are removed first. The panel is
	 * then released and the field cleared, so no delegate may be called afterwards.
	 */
	public void destroy()
	{
		if (SystemInfo.javaVersion.startsWith("1.4.1"))
			if(getAppletContext().getClass().getName().equals("sun.applet.AppletViewer"))
				removeAll();
		equationPanel.release();
		equationPanel = null;
	}
	/**
	 * The escaped, double-escaped, packed and plain families below each pair a presentation getter
	 * and a content getter with a boolean overload. Each is a one-line pass-through, and the panel
	 * method it calls, not the name here, decides what text comes back.
	 */
	public String getEscapedMathML()
	{
		return equationPanel.getMathML2();
	}
	public String getEscapedContentMathML()
	{
		return equationPanel.getMathMLRaw();
	}
	public String getEscapedMathML(boolean flag)
	{
		return equationPanel.serializeMathML(flag);
	}
	public String getDoubleEscapedMathML()
	{
		return equationPanel.getPlainText();
	}
	public String getDoubleEscapedContentMathML()
	{
		return equationPanel.getPlainTextWithSymbols();
	}
	public String getDoubleEscapedMathML(boolean flag)
	{
		return equationPanel.extractPlainText(flag);
	}
	public String getPackedMathML()
	{
		return equationPanel.getContentMathML2();
	}
	public String getPackedContentMathML()
	{
		return equationPanel.getContentMathMLAlt();
	}
	public String getPackedMathML(boolean flag)
	{
		return equationPanel.extractContentMathML(flag);
	}
	public String getMathML()
	{
		return equationPanel.getPresentationMathML();
	}
	public String getContentMathML()
	{
		return equationPanel.getPresentationMathMLAlt();
	}
	public String getMathML(boolean flag)
	{
		return equationPanel.extractPresentationMathML(flag);
	}
	/**
	 * All five arguments pass through unchanged; serializeEquation defines their meaning, and the
	 * Selection variant hands the same five to serializeEquationAlt.
	 */
	public String getFormattedMathML(int i, int j, boolean flag, String s, int k)
	{
		return equationPanel.serializeEquation(i, j, flag, s, k);
	}
	public String getFormattedMathMLSelection(int i, int j, boolean flag, String s, int k)
	{
		return equationPanel.serializeEquationAlt(i, j, flag, s, k);
	}
	/**
	 * getSelection and getContentSelection are the false and true cases of getSelection(boolean).
	 */
	public String getSelection()
	{
		return equationPanel.extractFormattedText(false);
	}
	public String getContentSelection()
	{
		return equationPanel.extractFormattedText(true);
	}
	public String getSelection(boolean flag)
	{
		return equationPanel.extractFormattedText(flag);
	}
	/**
	 * The point-size and font-size accessors are the same pair: the panel stores pixels, so reads
	 * convert with toPoints and writes with toPixels.
	 */
	public int getPointSize()
	{
		return AtomUtil.toPoints(equationPanel.getFontSize2());
	}
	public void setPointSize(int i)
	{
		equationPanel.setFontSize2(AtomUtil.toPixels(i));
	}
	public int getFontSize()
	{
		return AtomUtil.toPoints(equationPanel.getFontSize2());
	}
	public void setFontSize(int i)
	{
		equationPanel.setFontSize2(AtomUtil.toPixels(i));
	}
	public void highlightSyntax(boolean flag)
	{
		equationPanel.setSyntaxCheck(flag);
	}
	public void setPromptString(String s)
	{
		equationPanel.setStatusMessage(s);
	}
	public Image getEquationImage()
	{
		return equationPanel.getCurrentImage();
	}
	public Image getEquationImage(int i)
	{
		return equationPanel.renderImage(i);
	}
	public Image getEquationImage(int i, String s)
	{
		return equationPanel.renderImageWithColor(i, s);
	}
	/**
	 * Resets undo history, then editor state, then content. setMathML, by contrast, leaves undo
	 * history as it is; only applyParameters clears it after loading.
	 */
	public void clearEquation()
	{
		equationPanel.clearUndo();
		equationPanel.resetEditorState();
		equationPanel.clearEquation();
	}
	public boolean isEmpty()
	{
		return equationPanel.isEquationEmpty();
	}
	public void setMathML(String s)
	{
		equationPanel.setMathMLText(s);
	}
	public void insertMathMLAtCursor(String s)
	{
		equationPanel.insertMathML(s);
	}
	/**
	 * The path is resolved against the document base, not the code base. A null or empty path only
	 * prints a message and inserts nothing. A malformed URL or a read error inserts the literal
	 * text error at the cursor. Example: a page in directory p with src eq/a.gif resolves to
	 * p/eq/a.gif, and the source embedded in that GIF is inserted.
	 */
	public void insertMathMLFileAtCursor(String s)
	{
		String s1 = "";
		URL url = null;
		String s2;
		if(s == null || s.length() == 0)
		{
			System.out.println("MathInput Error: You must include either an EQ or an SRC parameter.");
			s2 = "error";
		} else
		{
			try
			{
				url = new URL(getDocumentBase(), s);
				s2 = readUrl(url);
			}
			catch(MalformedURLException malformedurlexception)
			{
				System.out.println((new StringBuffer()).append("Malformed URL for equation source: ").append(malformedurlexception).toString());
				s2 = "error";
			}
			catch(IOException ioexception)
			{
				System.out.println((new StringBuffer()).append("Error opening source file: ").append(url).toString());
				s2 = "error";
			}
			equationPanel.insertMathML(s2);
		}
	}
	private String readUrl(URL url)
		throws IOException
	{
		// Bytes are collected whole and decoded once at the end with the platform default
		// charset.
		int i = 0;
		ByteArrayOutputStream bytesout = new ByteArrayOutputStream();
		// Data is read in 1024-byte chunks until read returns -1; each chunk writes only the i
		// bytes actually read.
		byte abyte0[] = new byte[1024];
		InputStream inputstream = null;
		try
		{
			// GIF files carry the equation source embedded in the image
			if(url.toString().trim().toLowerCase().endsWith(".gif"))
			{
				GifImageLoader gifimageloader = new GifImageLoader();
				gifimageloader.load(url);
				return gifimageloader.getEquationSource();
			}
			inputstream = url.openStream();
		}
		catch(IOException ioexception)
		{
			// A failure to open or load goes straight to the caller, which logs it and inserts
			// error.
			throw ioexception;
		}
		do
		{
			try
			{
				// A read error is logged and passed on to the caller.
				i = inputstream.read(abyte0);
				if(i != -1)
					bytesout.write(abyte0, 0, i);
			}
			catch(IOException ioexception1)
			{
				System.out.println((new StringBuffer()).append("Error reading ").append(url).toString());
				throw ioexception1;
			}
		} while(i != -1);
		return bytesout.toString();
	}
	/**
	 * Uses the panel's baseline measure, not its full height; getPreferredHeight uses
	 * measureHeight instead.
	 */
	public int getAppletHeight()
	{
		return equationPanel.measureBaseline();
	}
	/**
	 * The string is a point size. Example: "24" is converted by toPixels(24) and measured at that
	 * size, while "abc" prints a notice and returns measureBaseline at the current size. The
	 * initial 18 is either overwritten by the parse or bypassed by the early return.
	 */
	public int getAppletHeightAt(String s)
	{
		int i = 18;
		try
		{
			i = Integer.parseInt(s);
		}
		catch(Exception exception)
		{
			System.out.println("Number format is wrong, return applet height at current point size.");
			return equationPanel.measureBaseline();
		}
		return equationPanel.measureBaselineAt(AtomUtil.toPixels(i));
	}
	/**
	 * The appletHeight overloads are aliases of the getters; the int form skips parsing and
	 * measures at toPixels(i) directly.
	 */
	public int appletHeight()
	{
		return getAppletHeight();
	}
	public int appletHeight(String s)
	{
		return getAppletHeightAt(s);
	}
	public int appletHeight(int i)
	{
		return equationPanel.measureBaselineAt(AtomUtil.toPixels(i));
	}
	public int getPreferredHeight()
	{
		return equationPanel.measureHeight();
	}
	/**
	 * Same parse-or-fall-back pattern as getAppletHeightAt, using measureHeight and
	 * measureHeightAt.
	 */
	public int getPreferredHeightAt(String s)
	{
		int i = 18;
		try
		{
			i = Integer.parseInt(s);
		}
		catch(Exception exception)
		{
			System.out.println("Number format is wrong, return equation height at current point size.");
			return equationPanel.measureHeight();
		}
		return equationPanel.measureHeightAt(AtomUtil.toPixels(i));
	}
	public int preferredHeight()
	{
		return getPreferredHeight();
	}
	public int preferredHeight(String s)
	{
		return getPreferredHeightAt(s);
	}
	public int preferredHeight(int i)
	{
		return equationPanel.measureHeightAt(AtomUtil.toPixels(i));
	}
	public int getPreferredWidth()
	{
		return equationPanel.measureWidth();
	}
	/**
	 * Same parse-or-fall-back pattern, using measureWidth and measureWidthAt.
	 */
	public int getPreferredWidthAt(String s)
	{
		int i = 18;
		try
		{
			i = Integer.parseInt(s);
		}
		catch(Exception exception)
		{
			System.out.println("Number format is wrong, return equation width at current point size.");
			return equationPanel.measureWidth();
		}
		return equationPanel.measureWidthAt(AtomUtil.toPixels(i));
	}
	public int preferredWidth()
	{
		return getPreferredWidth();
	}
	public int preferredWidth(String s)
	{
		return getPreferredWidthAt(s);
	}
	public int preferredWidth(int i)
	{
		return equationPanel.measureWidthAt(AtomUtil.toPixels(i));
	}
	public int getPreferredAscent()
	{
		return equationPanel.getRootAscent();
	}
	/**
	 * Same pattern again: a bad number returns getRootAscent, a good one measureRootAscentAt at
	 * the converted size.
	 */
	public int getPreferredAscentAt(String s)
	{
		int i = 18;
		try
		{
			i = Integer.parseInt(s);
		}
		catch(Exception exception)
		{
			System.out.println("Number format is wrong, return equation ascent at current point size.");
			return equationPanel.getRootAscent();
		}
		return equationPanel.measureRootAscentAt(AtomUtil.toPixels(i));
	}
	public int preferredAscent()
	{
		return getPreferredAscent();
	}
	public int preferredAscent(String s)
	{
		return getPreferredAscentAt(s);
	}
	public int preferredAscent(int i)
	{
		return equationPanel.measureRootAscentAt(AtomUtil.toPixels(i));
	}
	public void hideToolbar()
	{
		equationPanel.removeToolbarPanel();
	}
	public void showToolbar()
	{
		equationPanel.addToolbarPanel();
	}
	public String getForegroundColor()
	{
		return equationPanel.getForegroundName();
	}
	public void setForegroundColor(String s)
	{
		equationPanel.setForegroundColor2(s);
	}
	public String getBackgroundColor()
	{
		return equationPanel.getBackgroundName();
	}
	public void setBackgroundColor(String s)
	{
		equationPanel.setBackgroundColor2(s);
	}
	public boolean getDisplayStyle()
	{
		return equationPanel.isStyleFlagSet();
	}
	public void setDisplayStyle(boolean flag)
	{
		equationPanel.setStyleFlag(flag);
	}
	public boolean getAutoItalics()
	{
		return equationPanel.isAutoItalics();
	}
	public void setAutoItalics(boolean flag)
	{
		equationPanel.setAutoItalics(flag);
	}
	public String getVersion()
	{
		return AppInfo.getVersion();
	}
	public MathDocument getMathMLDocument()
	{
		return equationPanel.getEditorModel();
	}
	/**
	 * Clears selection state before redrawing and refocusing, which init's final steps do not do.
	 */
	public void refresh()
	{
		equationPanel.clearSelectionState();
		equationPanel.refreshView();
		equationPanel.focusEditor();
	}
	/**
	 * Walks up the parent chain and stops at the first Window or at the top of the chain, so
	 * hostWindow ends up either a Window or null.
	 */
	private void initLayout()
	{
		setFont(new Font("Courier", 0, 12));
		setLayout(new BorderLayout());
		hostWindow = getParent();
		do
		{
			if(hostWindow instanceof Window)
				break;
			if(hostWindow == null)
				break;
			hostWindow = hostWindow.getParent();
		} while(true);
		// Depends on bridge, which init sets before calling this method.
		equationPanel = new EquationPanel(this, bridge);
		add(equationPanel.createComponent((Frame)hostWindow), "Center");
		// The title bar only appears on mac hosts. When parseColor gives null for maccolor (for
		// example when the parameter is absent), the panel's foreground colour is used as its
		// background.
		if(SystemInfo.osName.startsWith("mac"))
		{
			Color color = ColorParser.parseColor(getParameter("maccolor"));
			if(color == null)
				color = equationPanel.foreground;
			Panel panel = new Panel();
			panel.setLayout(new FlowLayout(0, 5, 5));
			panel.setBackground(color);
			panel.add(new Label("Title: "));
			titleField = new TextField(30);
			String s = getParameter("title");
			if(s != null)
				titleField.setText(s);
			panel.add(titleField);
			Button button = new Button("submit");
			panel.add(button);
			// The listener gets this applet twice: once as the owner whose panel and title field
			// it reads, and once as the applet whose context opens the resulting page.
			button.addMouseListener(new TitleLinkListener(this, this));
			add(panel, "South");
		}
		// A toolbar parameter replaces the built-in markup entirely. On mac with an OS major
		// version below 10, either markup is unescaped first, and both end up in setMathMLSource.
		String s1 = getParameter("toolbar");
		if(s1 != null)
		{
			if(SystemInfo.osName.startsWith("mac"))
				if(SystemInfo.osMajorNumber < 10)
					s1 = MathDocument.unescapeMarkup(s1);
			equationPanel.setMathMLSource(s1);
		} else
		{
			// Built-in toolbar markup, used only when no toolbar parameter is given.
			s1 = "<tb size=s><btn>TOOLBOX</btn><sub cols=3><incl name=#toolbox/></sub><btn>LAYOUTPALETTE</btn><sub cols=3 size=w><incl name=#layout/></sub><btn>ACCENTPALETTE</btn><sub cols=5 size=w><incl name=#accents/></sub><btn>FENCEPALETTE</btn><sub size=w><incl name=#fences/></sub><btn>TRIGPALETTE</btn><sub size=w cols=3><incl name=#trig/></sub><btn>CALCPALETTE</btn><sub cols=3 size=w><incl name=#calculus/><btn>LOGBASE</btn></sub><btn>MATRIXPALETTE</btn><sub  cols=3><incl name=#matrix/></sub><sep/><btn>DOTPALETTE</btn><sub size=w><incl name=#dots/></sub><btn>VARIANTPALETTE</btn><sub size=w><incl name=#variants/></sub><btn>EXARRPALETTE</btn><sub><incl name=#exarr/></sub><btn>EQUIVPALETTE</btn><sub cols=5><incl name=#equiv/></sub><btn>EXRELPALETTE</btn><sub><incl name=#exrel/></sub><btn>EXOPPALETTE</btn><sub cols=3><incl name=#exop/></sub><btn>TRIANGLEPALETTE</btn><sub><incl name=#triangles/></sub><btn>ARROWPALETTE</btn><sub size=w cols=3><incl name=#arrows/></sub><btn>OPERATORPALETTE</btn><sub size=w><incl name=#operators/></sub><btn>RELATIONPALETTE</btn><sub size=w><incl name=#relations/></sub><btn>SETTHEORYPALETTE</btn><sub size=w><incl name=#settheory/></sub><btn>LOGICPALETTE</btn><sub size=w cols=3><incl name=#logic/></sub><btn>LCGREEKPALETTE</btn><sub size=w><incl name=#greek/></sub><btn>UCGREEKPALETTE</btn><sub size=w inset=6><incl name=#Greek/></sub><btn>INVISIBLECHARSPALETTE</btn><sub size=ws cols=2><incl name=#invisiblechars/></sub><sep/><btn>BOXPALETTE</btn><sub><incl name=#boxes/></sub><btn>DASHPALETTE</btn><sub><incl name=#dashes/></sub><sep/><btn>CHECKSYNTAX</btn><btn>HELP</btn><sep/></tb>";
			if(SystemInfo.osName.startsWith("mac"))
				if(SystemInfo.osMajorNumber < 10)
					s1 = MathDocument.unescapeMarkup(s1);
			equationPanel.setMathMLSource(s1);
		}
		setVisible(true);
		// Runs after the toolbar source is set, so the parts are built from it.
		equationPanel.createParts();
	}
	/**
	 * Runs in a fixed order: the equation, then clearing undo, then size, colours, style flags,
	 * help URL and clipboard flag, and last src, which inserts into whatever equation was just
	 * loaded.
	 */
	private void applyParameters()
	{
		String s = getParameter("eq");
		if(s == null)
		{
			// Without an eq parameter, a fixed placeholder equation is loaded and the mac unescape
			// step is skipped.
			s = "<math><mrow>\u7F51\u68AF</mrow></math>";
		} else
		{
			if(SystemInfo.osName.startsWith("mac"))
				if(SystemInfo.osMajorNumber < 10)
					s = MathDocument.unescapeMarkup(s);
		}
		equationPanel.setMathMLText(s);
		equationPanel.clearUndo();
		String s1 = getParameter("size");
		// A non-numeric size is ignored silently and the panel's own size stays. Example: size=14
		// sets toPixels(14).
		if(s1 != null && s1.length() > 0)
			try
			{
				equationPanel.setFontSize2(AtomUtil.toPixels(Integer.parseInt(s1)));
			}
			catch(NumberFormatException numberformatexception) { }
		String s2 = getParameter("foreground");
		if(s2 != null)
			equationPanel.setForegroundColor2(s2);
		String s3 = getParameter("background");
		if(s3 != null)
			equationPanel.setBackgroundColor2(s3);
		String s4 = getParameter("displaystyle");
		// Boolean.valueOf gives true only for the text true, so any other value, such as yes or 1,
		// turns the flag off.
		if(s4 != null)
			equationPanel.setStyleFlag(Boolean.valueOf(s4.toLowerCase()).booleanValue());
		String s5 = getParameter("autoitalics");
		if(s5 != null)
			equationPanel.setAutoItalics(Boolean.valueOf(s5.toLowerCase()));
		String s6 = getParameter("helpURL");
		if(s6 != null)
		{
			URL url = null;
			try
			{
				// An absolute helpURL is kept exactly as given. If both this parse and the
				// relative one fail, the raw string is still passed to setHelpUrl.
				url = new URL(s6);
			}
			catch(MalformedURLException malformedurlexception)
			{
				// relative help URL: resolve against the page
				try
				{
					URL url1 = new URL(getDocumentBase(), s6);
					s6 = url1.toString();
				}
				catch(MalformedURLException malformedurlexception1) { }
			}
			equationPanel.setHelpUrl(s6);
		}
		String s7 = getParameter("enableUnsignedClipboard");
		if(s7 != null)
			equationPanel.setShowMathMLOutput(Boolean.valueOf(s7.toLowerCase()).booleanValue());
		String s8 = getParameter("src");
		// Because this comes last, the file's content goes in at the cursor of the equation loaded
		// from eq or the placeholder.
		if(s8 != null)
			insertMathMLFileAtCursor(s8);
	}
	/**
	 * Returns the first Frame among the applet and its ancestors, or null if there is none; only
	 * init uses it, to parent the debug dialog.
	 */
	private static Frame findFrame(Applet applet)
	{
		Frame frame = null;
		for(Container container = applet; frame == null && container != null; container = container.getParent())
			if(container instanceof Frame)
				frame = (Frame)container;
		return frame;
	}
	public void createEquationImage(String filename)
	{
		String s = "";
		try
		{
			// The file name is taken relative to the code base; the image is written at quality 75.
			// Any failure is swallowed.
			s = new URL(getCodeBase(), filename).toString();
			Image image = equationPanel.getCurrentImage();
			// Constructing the encoder does the work; the instance is not kept.
			new JpegEncoder(image, s, 75, 1);
		}
		catch(Exception exception) { }
	}
	public String getEquationImageBase64Gif()
	{
		return this.getEquationImageBase64("gif");
	}
	public String getEquationImageBase64Jpeg()
	{
		return this.getEquationImageBase64("jpeg");
	}
	public String getEquationImageBase64Png()
	{
		return this.getEquationImageBase64("png");
	}
	/**
	 * The format is matched ignoring case against gif, jpeg and png. An unrecognised format writes
	 * nothing, and Base64 of zero bytes is an empty string. Example: "PNG" goes through writePng.
	 */
	public String getEquationImageBase64(String format)
	{
		String resultString = "";
		ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
		Image image = this.equationPanel.getCurrentImage();
		if ("gif".equalsIgnoreCase(format)) {
			this.writeGif(image, bytesOut);
		}
		if ("jpeg".equalsIgnoreCase(format)) {
			this.writeJpeg(image, bytesOut);
		}
		if ("png".equalsIgnoreCase(format)) {
			this.writePng(image, bytesOut);
		}
		resultString = Base64.getEncoder().encodeToString(bytesOut.toByteArray());
		return resultString;
	}
	
	/**
	 * Writes the whole PNG into the supplied buffer and always returns true.
	 */
	private boolean writePng(Image equationImage, ByteArrayOutputStream gifOut){
		PngEncoder pngEncoder = new PngEncoder(equationImage);
		pngEncoder.writeTo(gifOut);
		return true;
	}
	
	/**
	 * Encoding is left to the encoder's constructor, which is given the buffer; always returns
	 * true.
	 */
	private boolean writeJpeg(Image equationImage, ByteArrayOutputStream gifOut){
		new JpegEncoder(equationImage, gifOut);
		return true;
	}
	
	private boolean writeGif(Image equationImage, ByteArrayOutputStream gifOut){
		try{
			GifEncoder gifEncoder = new GifEncoder(equationImage);
			// The GIF carries the packed MathML as its source, which readUrl's GIF branch
			// retrieves with GifImageLoader.getEquationSource. A GIF encoding failure returns false, which
			// the caller ignores, so a failed encode yields the encoding of whatever bytes were
			// written before it.
			gifEncoder.setSource(this.getPackedMathML());
			gifEncoder.write(gifOut);
		}catch(Exception e){
			return false;
		}
		return true;
	}
	
	/**
	 * Panel subclass that sends both save notices and status messages to the applet status bar
	 * through showStatus on the owning applet.
	 */
	private static class EquationPanel extends MathEditorPanel
	{
		private final InputControl outer;

		public void onSaveHook(String s)
		{
			outer.showStatus(s);
		}
		public void setStatusMessage(String s)
		{
			outer.showStatus(s);
		}
		public EquationPanel(InputControl inputcontrol, HostContext hostcontext)
		{
			super(hostcontext);
			outer = inputcontrol;
		}
	}
	/**
	 * On a click, builds a query URL from the url parameter, the escaped equation and the title,
	 * and asks the browser to open it; entering and leaving only print fixed console text.
	 */
	private static class TitleLinkListener extends MouseAdapter
	{
		Applet applet;
		String baseUrl;
		boolean doubleEscape;
		URL targetUrl;
		private final InputControl outer;
		public void mouseEntered(MouseEvent mouseevent)
		{
			System.out.print("\u9F20\u6807\u8FDB\u5165");
		}
		public void mouseExited(MouseEvent mouseevent)
		{
			System.out.print("\u9F20\u6807\u79BB\u5F00");
		}
		public void mouseClicked(MouseEvent mouseevent)
		{
			System.out.print("\u9F20\u6807\u70B9\u51FB");
			// Without a url parameter, a click does nothing beyond the console print.
			if(baseUrl == null || "".equals(baseUrl))
			{
				return;
			} else
			{
				try
				{
					// Uses & when the base already holds a ? after its first character, otherwise
					// ?. Example: page.jsp?id=1 gets &eq=..., and page.jsp gets ?eq=....
					String s1 = "?";
					if(baseUrl.indexOf("?") > 0)
						s1 = "&";
					MathDocument mathdocument = outer.equationPanel.getEditorModel();
					// The document's doubleEscape flag is raised only around this one call and
					// lowered straight after it.
					if(doubleEscape)
						mathdocument.doubleEscape = true;
					// Only the title below is percent-encoded; the eq value is appended exactly as
					// getEscapedMathML returns it.
					String s3 = (new StringBuffer()).append(s1).append("eq=").append(outer.getEscapedMathML()).toString();
					if(doubleEscape)
						mathdocument.doubleEscape = false;
					// percent-encode characters of the title that would break the query string
					StringBuffer stringbuffer = new StringBuffer(outer.titleField.getText());
					StringBuffer stringbuffer1 = new StringBuffer();
					// Example: the title a+b = c becomes a%2Bb%20%3D%20c. Any character not
					// listed, including % and non-ASCII text, is copied unchanged.
					for(int i = 0; i < stringbuffer.length(); i++)
						if(stringbuffer.charAt(i) == '+')
							stringbuffer1.append("%2B");
						else
						if(stringbuffer.charAt(i) == '&')
							stringbuffer1.append("%26");
						else
						if(stringbuffer.charAt(i) == '?')
							stringbuffer1.append("%3F");
						else
						if(stringbuffer.charAt(i) == '=')
							stringbuffer1.append("%3D");
						else
						if(stringbuffer.charAt(i) == '<')
							stringbuffer1.append("%3C");
						else
						if(stringbuffer.charAt(i) == '>')
							stringbuffer1.append("%3E");
						else
						if(stringbuffer.charAt(i) == ' ')
							stringbuffer1.append("%20");
						else
							stringbuffer1.append(stringbuffer.charAt(i));

					String s4 = (new StringBuffer()).append("&title=").append(stringbuffer1.toString()).toString();
					// Width and height are appended only in double-escape mode. getPreferredWidth
					// returns measureWidth from the panel, and getAppletHeight returns
					// measureBaseline, so the w and h values come from those panel measures.
					if(doubleEscape)
						s4 = (new StringBuffer()).append(s4).append("&w=").append(outer.getPreferredWidth()).append("&h=").append(outer.getAppletHeight()).toString();
					targetUrl = new URL((new StringBuffer()).append(baseUrl).append(s3).append(s4).toString());
					// Any failure here, including a malformed assembled URL, only prints a stack
					// trace, and the click ends.
					applet.getAppletContext().showDocument(targetUrl);
				}
				catch(Exception exception)
				{
					exception.printStackTrace();
				}
				return;
			}
		}
		/**
		 * The url parameter is read once, when the listener is built; with an OS major version
		 * below 10 its entities are unescaped. doubleEscape is true only when that parameter
		 * equals true ignoring case, and stays false when it is absent.
		 */
		public TitleLinkListener(InputControl inputcontrol, Applet applet1)
		{
			outer = inputcontrol;
			baseUrl = null;
			doubleEscape = false;
			targetUrl = null;
			applet = applet1;
			baseUrl = inputcontrol.getParameter("url");
			if(SystemInfo.osMajorNumber < 10 && baseUrl != null)
				baseUrl = MathDocument.unescapeEntities(baseUrl);
			if(inputcontrol.getParameter("doubleEscape") != null)
				doubleEscape = inputcontrol.getParameter("doubleEscape").toLowerCase().equals("true");
		}
	}
}
