/*
 * Hosts an equation renderer inside an applet: init reads page parameters into fields, builds an
 * InteractiveEquationPanel from them, picks a WebTeX or MathML Action by sniffing the first tag of
 * the text, and lets that action fill the panel's context. Script-facing setters later re-run the
 * same parse path through setMathML, or push font and colour changes to the panel and repaint.
 * Many public methods dereference the shared panel field eq, so they rely on init having built it
 * and destroy not yet having cleared it. Message listeners receive the id parameter once behaviour
 * mode has laid out the equation.
 */
package VelbeLix;

import VelbeLix.color.AlertDialog;
import VelbeLix.color.AppInfo;
import VelbeLix.color.AtomUtil;
import VelbeLix.color.ErrorReporter;
import VelbeLix.color.MessageListener;
import VelbeLix.editor.MathMLComponent;
import VelbeLix.editor2.HostContext;
import VelbeLix.editor2.InteractiveEquationPanel;
import VelbeLix.editor2.MathDocument;
import VelbeLix.glyph.FontCache;
import VelbeLix.gif.GifImageLoader;
import VelbeLix.layout2.ContentBox;
import VelbeLix.layout2.ErrorLayout;
import VelbeLix.layout2.MathBox;
import VelbeLix.layout2.TextNode;
import VelbeLix.macro.TokenException;
import VelbeLix.macro.WebtexParser;
import VelbeLix.mathml2.MathMLParser;
import VelbeLix.mathml2.ParseError;
import VelbeLix.operators.ColorParser;
import VelbeLix.parse.Action;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Graphics;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class ViewerControl extends Applet implements MathMLComponent {
	/**
	 * Created in init and set to null in destroy; paint checks for null, but most other methods
	 * use it directly.
	 */
	public InteractiveEquationPanel eq = null;
	private ErrorReporter errorReporter = new ErrorReporter ();
	private HostContext documentContext = new HostContext ();
	private String equationParam                = null, sourceParam              = null;
	private String equationText                 = null, macros                   = null;
	private String macroFileParam               = null, parserType               = "webtex";
	private URL sourceUrl                       = null;
	/**
	 * Held in pixels; the size parameter is passed through AtomUtil.toPixels before it is stored
	 * here.
	 */
	private int fontSize             = AtomUtil.toPixels (18);
	private boolean showControls              = false, lineBreak               = false;
	private boolean allowCut                  = false, overflowMarkers         = false;
	private String alignment                    = "center";
	private String verticalAlignment            = "baseline";
	private int padding              = 0;
	/**
	 * isBehavior comes from the FiresScriptEvents parameter; readyToFire turns true only after the
	 * first behaviour-mode layout succeeds.
	 */
	public boolean isBehavior                 = false, readyToFire             = false;
	public boolean sizingDone                 = false;
	private Vector mainListeners;
	/**
	 * Set only when a size parameter was given, passed to the panel by the next start call, then
	 * cleared.
	 */
	private boolean sizeSpecified             = false;
	private String versionInfo;
	/**
	 * Applet initialization method.
	 */
	public void init () {
		super.init ();

		// In a debug build served from anything but a file: code base, an alert is shown and init
		// returns before the panel is created.
		if (AppInfo.isDebug () && !getCodeBase ().toString ().startsWith ("file")) {
			AlertDialog alert = new AlertDialog (
					findFrame (this),
					"Evaluation not running locally",
			"This evaluation version of the browser controls can only be " +
			"run locally.  The control will not work.");
			alert.setBounds (getBounds ().x + 100,
					getBounds ().y + 200, 600, 125);
			alert.show ();
			stop ();
			return;
		}

		AppInfo.applyGridEditorProfile (0);
		versionInfo = AppInfo.getTitle () +
		" (c) 2003 Example Software Labs";
		setCursor (new Cursor (Cursor.HAND_CURSOR));
		mainListeners = new Vector ();
		// Only the exact lowercase parameter value "true" enables behaviour mode.
		isBehavior = (new String ("true").equals (getParameter ("FiresScriptEvents")));

		documentContext.setStatusText (versionInfo);
		documentContext.setApplet (this);
		// Must run before the panel is configured, because the setters below read padding,
		// fontSize, alignment, parserType and the colours that readParameters fills in.
		readParameters ();

		eq = new InteractiveEquationPanel (documentContext);
		eq.setSize (getSize ().width, getSize ().height);
		eq.setPadding (padding);
		eq.setFontSize (fontSize);
		eq.setLineWrap (lineBreak);
		eq.setBorderVisible (overflowMarkers);
		eq.setEditable (showControls);
		eq.setHighlighted (allowCut);
		eq.setHorizontalAlign (alignment);
		eq.setVerticalAlign (verticalAlignment);
		eq.setBackground (getBackground ());
		eq.setForeground (getForeground ());
		eq.initBackground ();
		eq.initForeground ();

		FontCache.setScaleSymbols (true);

		try {
			Action action;
			if (parserType.equalsIgnoreCase ("webtex")) {
				// The parser is created reflectively from a fresh instance's class, which is why
				// the InstantiationException and IllegalAccessException handlers exist.
				action = (Action) (new WebtexParser ()).getClass ().newInstance ();
			} else {
				action = (Action) (new MathMLParser ()).getClass ().newInstance ();
			}
			action.bind (documentContext);

			try {
				action.apply (equationText, macros, eq.context, errorReporter);
			} catch (ParseError e) {
				MathBox errorBox = new ErrorLayout (eq.root);
				MathBox errorText = new TextNode (errorBox);
				errorText.appendText ("error");
				errorBox.addChild (errorText);
				eq.root.setContent (errorBox);
			} catch (TokenException e) {
				MathBox errorBox = new ErrorLayout (eq.root);
				MathBox errorText = new TextNode (errorBox);
				errorText.appendText ("error");
				errorBox.addChild (errorText);
				eq.root.setContent (errorBox);
			} catch (Exception e) {
				/* Ignored */ ;
			}
			// Runs after parsing whether it succeeded or not, but is skipped if creating the
			// action threw.
			eq.updateHighlights ();
		} catch (InstantiationException ie) {
			System.out.println (ie);
		} catch (IllegalAccessException ie) {
			System.out.println (ie);
		}

		 eq.setEditor ((MathMLComponent) this);

		// Behaviour mode lays out the root directly and sets readyToFire before notifying, so
		// listeners added later are notified from addMainListener instead of being missed.
		if (isBehavior) {			
			try {
				eq.root.resetLayout ();
				readyToFire = true;
				notifyMainListeners ();
			} catch (Exception e) {
				System.out.println ("layout errors -- rendering failed\n" + e);
			}			
		} else {
			eq.refresh ();			
		}

		// When the laid-out equation contains line breaks and the page set no valign, vertical
		// alignment becomes center; an explicit valign is kept.
		if (eq.lineBreaks.size () > 0) {
			if (getParameter ("valign") == null) {
				eq.setVerticalAlign ("center");
			}
		}

		// Key and mouse events arriving at the applet are handled by the panel.
		addKeyListener (eq);

		addMouseListener (eq);
		addMouseMotionListener (eq);
	}

	/**
	 * Paint the applet
	 */
	@Override

	public void paint (Graphics graphics1) {
		// eq is not set before init has run or after destroy

		if (eq == null) {
			return;
		}

		// The panel is sized from documentContext on every paint, not from the applet's own size.
		eq.setSize (documentContext.getSize ().width, documentContext.getSize ().height);
		eq.paint (graphics1);
	}

	/**
	 * Called when the applet is shown.
	 */
	@Override

	public void start () {
		// The size flag reaches the panel only on the first start after init; later calls pass
		// false.
		eq.openEditorUpdated (sizeSpecified);
		sizeSpecified = false;
		requestFocus ();
	}

	/**
	 * Called when the applet is hidden.
	 */
	@Override

	public void stop () {
		eq.refreshEditor ();
	}

	/**
	 * Called when the applet is destroyed
	 */
	@Override

	public void destroy () {
		if (eq != null) {
			eq.dispose ();
			eq = null;
		}
	}

	/**
	 * Removes an MainListener from this MathML applet for applet object
	 * messaging.
	 *
	 * @param l the listener to be removed.
	 */
	public void removeMainListener (MessageListener l) {
		mainListeners.removeElement (l);
	}

	/**
	 * Adds an MainListener to this MathML applet for applet object messaging.
	 *
	 * @param l the listener to be added.
	 */
	public void addMainListener (MessageListener l) {
		// Guards against a listener being added before init has created the vector.
		if (mainListeners == null) {
			mainListeners = new Vector ();
		}
		mainListeners.addElement (l);
		// Once ready, each add notifies every registered listener again, not only the new one.
		if (readyToFire) {
			notifyMainListeners ();
		}
	}

	private void notifyMainListeners () {
		Object[] listeners;
		// The listeners are copied under the vector's lock so a callback that adds or removes
		// listeners cannot disturb this loop.
		synchronized (mainListeners) {
			listeners = new MessageListener[mainListeners.size ()];
			mainListeners.copyInto (listeners);
		}
		for (int i = 0; i < listeners.length; i++)
			((MessageListener) listeners[i]).onMessage (getParameter ("id"));
	}

	private String detectParser (String eqText) {

		String firstTag;
		// Only the first '<' and the first '>' are used. For "x^2" there is no '<', giving webtex;
		// for "a > b < c" the '>' comes first, also webtex.
		int op = eqText.indexOf ("<");
		int cl = eqText.indexOf (">");
		// Make sure we have an open and close tag in the right order

		if (op >= 0 && cl >= 0 && op <= cl) {
			firstTag = eqText.substring (op, cl + 1);
		} else {
			return "webtex";
		}

		StringBuffer sb1 = new StringBuffer (firstTag);
		StringBuffer sb2 = new StringBuffer ();
		// Spaces, tabs, newlines and non-breaking spaces are stripped, so "< math xmlns='...'>"
		// becomes "<mathxmlns='...'>", which starts with "<math" and gives mathml.
		for (int ii = 0; ii < sb1.length (); ++ii) {
			char c = sb1.charAt (ii);
			if (c != '\n' && c != '\r' && c != ' '
					&& c != '\t' && c != '\u00a0') {
				sb2.append (c);
			}
		}
		firstTag = sb2.toString ();

		if (firstTag.startsWith ("<math")) {
			return "mathml";
		}
		// A prefixed root such as "<m:math>" also counts as MathML.
		if (firstTag.indexOf (":math") > -1) {
			return "mathml";
		}
		return "webtex";
	}

	private String readUrlContent (URL docUrl) throws IOException {
		InputStream urlStream;
		int ch                  = 0;
		String source           = "";
		int maxbuf              = 1024;
		byte buf[]              = new byte[maxbuf];
		Object in          = null;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream ();

		try {
			// A URL ending in .gif, ignoring case and surrounding spaces, is not streamed; the
			// equation source is taken from the image by GifImageLoader.
			if (docUrl.toString ().trim ().toLowerCase ().endsWith (".gif")) {

				GifImageLoader tmp = new GifImageLoader ();
				tmp.load (docUrl);
				return tmp.getEquationSource ();				
			}

			// Failure to open the stream propagates to the caller, unlike read errors in the loop
			// below.
			urlStream = docUrl.openStream ();
		} catch (IOException io) {
			throw io;
		}

		// The stream is read in chunks of up to 1024 bytes and decoded once with the default charset. A read error
		// ends the loop and returns what was read so far instead of throwing.
		do {
			try {
				if ((ch = urlStream.read (buf)) != -1) {
					bytes.write (buf, 0, ch);
				}
			} catch (IOException io) {
				System.out.println ("Error reading " + docUrl);
				ch = -1;
			}
		} while (ch != -1);

		source = new String (bytes.toByteArray ());
		return source;
	}

	public MathDocument getMathMLDocument () {
		return eq;
	}

	/*******************************************************************
	 * Refresh the rendering of the applet drawing area.
	 *******************************************************************/
	public void refresh () {
		// Clears the selection before re-rendering, then hands keyboard focus back to the panel.
		eq.root.resetSelection ();
		eq.refresh ();
		repaint ();
		eq.requestFocus ();
	}

	/**
	 * The getPreferred methods and the shorter preferred methods return the same root metrics.
	 */
	public int getPreferredAscent () {
		return eq.root.getAscent ();
	}

	public int getPreferredHeight () {
		return eq.root.getHeight ();
	}

	public int getPreferredWidth () {
		return eq.root.getWidth ();
	}

	public int preferredAscent () {
		return eq.root.getAscent ();
	}

	public int preferredHeight () {
		return eq.root.getHeight ();
	}

	public int preferredWidth () {
		return eq.root.getWidth ();
	}

	public void setAllSizes (int s) {
		// s goes through the same AtomUtil.toPixels conversion that setFontSize uses.
		eq.editorDialog.setFontSizeAll (AtomUtil.toPixels (s));
	}

	public void setColor (String colorName) {
		setBackgroundColor (colorName);
	}

	/**
	 * The colour name is parsed and applied to the applet first, then copied to the panel by
	 * updateBackground.
	 */
	public void setBackgroundColor (String colorName) {
		setBackground (ColorParser.parseColor (colorName));
		updateBackground ();
	}

	public String getBackgroundColor () {
		return ColorParser.toColorName (getBackground ());
	}

	public void setForegroundColor (String colorName) {
		setForeground (ColorParser.parseColor (colorName));
		updateForeground ();
	}

	public String getForegroundColor () {
		return ColorParser.toColorName (getForeground ());
	}

	public void setEquation (String mathMLText) {
		setMathML (mathMLText);
	}

	public void setMathML (String mathMLText) {
		// Replaces the root with fresh boxes and re-initialises colours before parsing, so nothing
		// from the previous equation survives.
		eq.attachRoot (new MathBox (eq), new ContentBox (eq));
		eq.initForeground ();
		eq.initBackground ();

		try {
			// The parser is always detected from the new text here; the page's parser parameter
			// plays no part.
			parserType = detectParser (mathMLText);
			Action action;
			if (parserType.equalsIgnoreCase ("webtex")) {
				action = (Action) (new WebtexParser ()).getClass ().newInstance ();
			} else {
				action = (Action) (new MathMLParser ()).getClass ().newInstance ();
			}
			action.bind (documentContext);

			try {
				// Every parse exception is swallowed, so unlike init no error box is shown when
				// the new text fails to parse.
				action.apply (mathMLText, macros, eq.context, errorReporter);
			} catch (Exception e) {
				/* Ignored */ ;
			}
			eq.updateHighlights ();
		} catch (InstantiationException ie) {
			System.out.println (ie);
		} catch (IllegalAccessException ie) {
			System.out.println (ie);
		}
		eq.refresh ();
		repaint ();
		// The new equation is left out of editing mode.
		eq.setEditing (false);
	}

	public String getMathML () {
		// Same as getFormattedMathML with zeros, false and an empty prefix; the Selection variant
		// differs only in passing true as the last argument.
		return eq.serializeMathML (0, 0, false, "", 0, false);
	}

	public String getFormattedMathML (int nestedLevel, int tabSpan, boolean collapseEmptyTag,
			String namespacePrefix, int iSelBegin) {
		return eq.serializeMathML (nestedLevel, tabSpan, collapseEmptyTag, namespacePrefix, iSelBegin, false);
	}

	public String getFormattedMathMLSelection (int nestedLevel, int tabSpan, boolean collapseEmptyTag,
			String namespacePrefix, int iSelBegin) {
		return eq.serializeMathML (nestedLevel, tabSpan, collapseEmptyTag, namespacePrefix, iSelBegin, true);
	}

	/**
	 * Identical to setFontSize.
	 */
	public void setSize (int size) {
		eq.setFontSize (AtomUtil.toPixels (size));
		eq.refresh ();
		repaint ();
	}

	public void setFontSize (int size) {
		eq.setFontSize (AtomUtil.toPixels (size));
		eq.refresh ();
		repaint ();
	}

	public int getFontSize () {
		// Converts the panel's pixel size back with AtomUtil.toPoints.
		return AtomUtil.toPoints (eq.getFontSize ());
	}

	public String getVersion () {
		return AppInfo.getAppVersion ();
	}

	private void readParameters () {
		equationParam = getParameter ("eq");
		if (equationParam != null) {
			// On Mac OS versions below 10 the eq parameter is unescaped before use.
			if (SystemInfo.osName.startsWith ("mac") && SystemInfo.osMajorNumber < 10) {
				equationParam = MathDocument.unescapeMarkup (equationParam);
			}
		}
		macros = getParameter ("macros");
		macroFileParam = getParameter ("macrofile");
		sourceParam = getParameter ("src");
		String alignParam = getParameter ("align");
		if (alignParam != null) {
			alignment = alignParam.toLowerCase ();
		}
		String valignParam = getParameter ("valign");
		if (valignParam != null) {
			verticalAlignment = valignParam.toLowerCase ();
		}
		String paddingParam = getParameter ("padding");
		if (paddingParam != null) {
			// Padding is capped at half the smaller applet side minus 2: a 200 by 100 applet
			// allows at most 48, so 60 becomes 48. A non-numeric value throws out of init.
			padding = Integer.parseInt (paddingParam);
			int minDim = Math.min (getSize ().width, getSize ().height);
			if (padding > minDim / 2 - 2) {
				padding = minDim / 2 - 2;
			}
		}
		String controlsParam = getParameter ("controls");
		if (controlsParam != null) {
			// Only "true", in any case, gives true; any other value gives false.
			showControls = new Boolean (controlsParam.toLowerCase ()).booleanValue ();
		}
		String lineBreakParam = getParameter ("linebreak");
		if (lineBreakParam != null) {
			lineBreak = new Boolean (lineBreakParam.toLowerCase ()).booleanValue ();
		}
		String markerParam = getParameter ("overflow_markers");
		if (markerParam != null) {
			overflowMarkers = new Boolean (markerParam.toLowerCase ()).booleanValue ();
		}
		// The selection parameter takes priority over allow_cut.
		String allowCutParam = getParameter ("selection");
		if (allowCutParam == null) {
			allowCutParam = getParameter ("allow_cut");
		}
		if (allowCutParam != null) {
			allowCut = new Boolean (allowCutParam.toLowerCase ()).booleanValue ();
		}
		String fontSizeParam = getParameter ("size");
		if (fontSizeParam != null) {
			sizeSpecified = true;
			fontSize = AtomUtil.toPixels (Integer.parseInt (fontSizeParam));
		}
		// Background falls back from background to color to white; an unparseable name leaves the
		// applet background unchanged.
		String bgColorParam = getParameter ("background");
		if (bgColorParam == null) {
			bgColorParam = getParameter ("color");
		}
		if (bgColorParam == null) {
			bgColorParam = "white";
		}
		Color color = ColorParser.parseColor (bgColorParam);
		if (color != null) {
			setBackground (color);
		}

		String fgColorParam = getParameter ("foreground");
		if (fgColorParam == null) {
			fgColorParam = "black";
		}
		color = ColorParser.parseColor (fgColorParam);
		if (color != null) {
			setForeground (color);
		}
		String parserParam = getParameter ("parser");

		// A non-empty eq parameter wins over src. With neither, the text becomes "error" and the
		// method returns before parser and macro-file handling, leaving parserType at its webtex
		// default.
		if (equationParam != null && !equationParam.equals ("")) {
			equationText = equationParam;
		} else {
			if (sourceParam == null || sourceParam.length () == 0) {
				System.out.println ("FormulaView Error: You must include either an EQ or an SRC parameter.");
				equationText = "error";
				parserParam = "webtex";
				return;
			} else {
				try {
					// src is resolved against the page's document base.
					sourceUrl = new URL (getDocumentBase (), sourceParam);
					equationText = readUrlContent (sourceUrl);
				} catch (MalformedURLException e1) {
					System.out.println ("Malformed URL for equation source: " + e1);
					equationText = "error";
					parserParam = "webtex";
				} catch (IOException io) {
					System.out.println ("Error opening source file: " + sourceUrl);
					equationText = "error";
					parserParam = "webtex";
				}
			}
		}

		if (parserParam != null) {
			String pStr = parserParam.toLowerCase ();
			// An explicit parser must agree with detection; a mismatch replaces the text with
			// "error" and returns, skipping the macro file.
			if (!pStr.equals (detectParser (equationText))) {
				System.out.println ("FormulaView Error: wrong parser type");
				equationText = "error";
				parserType = "webtex";
				return;
			} else {
				parserType = pStr;
			}
		} else {
			parserType = detectParser (equationText);
		}

		if (macroFileParam != null && !macroFileParam.equals ("")) {
			URL macrofile_url = null;
			try {
				macrofile_url = new URL (getDocumentBase (), macroFileParam);
				String macroData = readUrlContent (macrofile_url);
				// Macro-file content is appended directly after any inline macros, with no
				// separator.
				macros = (macros == null) ? macroData : macros + macroData;
			} catch (MalformedURLException e2) {
				System.out.println ("Error reading macro data: " + e2);
			} catch (IOException io) {
				System.out.println ("Error opening macro file: " + macrofile_url);
			}
		}
	}

	/**
	 * Copies the applet colour to the panel and re-initialises it before refreshing, so the change
	 * shows on the next paint.
	 */
	private void updateBackground () {
		eq.setBackground (getBackground ());
		eq.initBackground ();
		eq.refresh ();
		repaint ();
	}

	private void updateForeground () {
		eq.setForeground (getForeground ());
		eq.initForeground ();
		eq.refresh ();
		repaint ();
	}

	/**
	 * Walks up the parent chain and returns the first Frame, or null when no ancestor is a Frame.
	 */
	private static Frame findFrame (Applet applet) {
		Frame frame = null;
		Container p = applet;
		while (frame == null && p != null) {
			if (p instanceof Frame) {
				frame = (Frame) p;
			}
			p = p.getParent ();
		}
		return frame;
	}
}
