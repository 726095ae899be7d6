/*
 * Builds the button palettes of an expression panel from a small tag markup, backed by a static
 * table of named markup strings that other markup can pull in through incl tags. Both buildPalette
 * and computeWidth first expand includes and then split the text on angle brackets, so tag bodies
 * and button labels come out as alternating tokens. buildPalette walks those tokens and creates
 * buttons through addButton. It keeps a stack of PaletteGroup settings, pushed by sub or tb tags
 * and popped by their closing tags, so each button takes the size, inset and column count of the
 * innermost open group. computeWidth reads the same markup without a panel and adds up fixed pixel
 * widths for the top-level buttons and separators.
 */
package VelbeLix.editor;

import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;

/**
 * The palette table is static and shared by all instances, while each instance keeps its own group
 * stack, which buildPalette fills as it runs.
 */
public class PaletteParser
{

	/**
	 * Settings of one open sub or tb tag; an empty sizeSpec or insetSpec leaves a button's default
	 * size or margin untouched.
	 */
	class PaletteGroup
	{
		String sizeSpec = "";
		String insetSpec = "";
		/**
		 * Passed to setSpacing on the button that comes just before the group's first button;
		 * pushGroup replaces it with the parsed cols value.
		 */
		int cols = 4;
		/**
		 * Set true by pushGroup and cleared by the first button added to the group, which tells
		 * addButton to place that button with findItem on the previous button rather than
		 * findParentItem; the initial group starts false.
		 */
		boolean hasRow = false;
	}

	/**
	 * Fallback column count when a cols value is not an integer.
	 */
	private static int defaultCols = 4;

	/**
	 * The innermost open group is on top; buildPalette pushes a default group first, so
	 * addButton's peek finds an entry even for top-level buttons.
	 */
	private Stack groups = new Stack();

	/**
	 * Keys carry a leading '#' so incl tags can name them directly; being public and static,
	 * entries put here at run time are seen by every parser.
	 */
	public static Hashtable palettes = new Hashtable(180);

	static
	{
		// Each top-level button here is followed by a sub whose only content is an include, so
		// expansion places the named palette's buttons in that sub's group with its size and cols
		// settings.
		palettes.put("#standard", "<btn>LAYOUTPALETTE</btn><sub cols=3><incl name=#layout/></sub>"
				+ "<btn>ACCENTPALETTE</btn><sub cols=5><incl name=#accents/></sub>"
				+ "<btn>FENCEPALETTE</btn><sub><incl name=#fences/></sub>"
				+ "<btn>TRIGPALETTE</btn><sub size=w cols=3><incl name=#trig/></sub>"
				+ "<btn>CALCPALETTE</btn><sub cols=3><incl name=#calculus/></sub>"
				+ "<btn>MATRIXPALETTE</btn><sub><incl name=#matrix/></sub>"
				+ "<sep/>"
				+ "<btn>ARROWPALETTE</btn><sub size=s cols=3><incl name=#arrows/></sub>"
				+ "<btn>OPERATORPALETTE</btn><sub size=s><incl name=#operators/></sub>"
				+ "<btn>RELATIONPALETTE</btn><sub size=s><incl name=#relations/></sub>"
				+ "<btn>SETTHEORYPALETTE</btn><sub size=s><incl name=#settheory/></sub>"
				+ "<btn>LOGICPALETTE</btn><sub size=s cols=3><incl name=#logic/></sub>"
				+ "<btn>LCGREEKPALETTE</btn><sub size=s><incl name=#greek/></sub>"
				+ "<btn>UCGREEKPALETTE</btn><sub size=s inset=6><incl name=#Greek/></sub>"
				+ "<btn>INVISIBLECHARSPALETTE</btn><sub size=ws cols=2><incl name=#invisiblechars/></sub>"
				+ "<sep/><btn>TOOLBOX</btn><sub cols=3><incl name=#toolbox/></sub>"
				+ "<btn>CHECKSYNTAX</btn><btn>HELP</btn>");
		palettes.put("#basic",
			"<btn>FRAC</btn><btn>SQRT</btn><btn>SUB</btn><btn>SUP</btn><btn>SUBSUP</btn>"
					+ "<sep/>"
					+ "<btn>SYMBOLPALETTE</btn><sub size=s><incl name=#mixedsym/></sub>"
					+ "<btn>RELATIONPALETTE</btn><sub cols=2 size=s><incl name=#basicrelns/></sub>"
					+ "<btn>OPERATORPALETTE</btn><sub cols=3 size=s><incl name=#basicops/></sub>" + "<sep/>"
					+ "<btn>TOOLBOX</btn><sub cols=3 size=s><incl name=#toolbox/></sub>"
					+ "<btn>HELP</btn>");
		palettes.put(
			"#extrasymbols",
			"<btn>LAYOUTPALETTE</btn><sub cols=3><incl name=#layout/></sub>"
					+ "<btn>ACCENTPALETTE</btn><sub cols=5><incl name=#accents/></sub>"
					+ "<btn>FENCEPALETTE</btn><sub><incl name=#fences/></sub>"
					+ "<sep/>"
					+ "<btn>DOTPALETTE</btn><sub><incl name=#dots/></sub>"
					+ "<btn>VARIANTPALETTE</btn><sub><incl name=#variants/></sub>"
					+ "<btn>EXARRPALETTE</btn><sub><incl name=#exarr/></sub>"
					+ "<btn>EQUIVPALETTE</btn><sub cols=5><incl name=#equiv/></sub>"
					+ "<btn>EXRELPALETTE</btn><sub><incl name=#exrel/></sub>"
					+ "<btn>EXOPPALETTE</btn><sub cols=3><incl name=#exop/></sub>"
					+ "<btn>TRIANGLEPALETTE</btn><sub><incl name=#triangles/></sub>"
					+ "<btn>BOXPALETTE</btn><sub><incl name=#boxes/></sub>"
					+ "<btn>DASHPALETTE</btn><sub><incl name=#dashes/></sub>" + "<sep/>"
					+ "<btn>TOOLBOX</btn><sub cols=3><incl name=#toolbox/></sub>"
					+ "<btn>CHECKSYNTAX</btn><btn>HELP</btn>");
		// Has no sub tags, so every button sits in the top-level group; computeWidth gives 18
		// buttons × 40 + 2 separators × 4 + 2 = 730.
		palettes.put("#websafe",
			"<btn>FRAC</btn><btn>SQRT</btn><btn>ROOT</btn><btn>SUB</btn><btn>SUP</btn>"
					+ "<btn>SUM</btn><btn>PROD</btn><btn>DEFINT</btn>"
					+ "<btn>MATRIX2X2</btn><btn>PARENS</btn>"
					+ "<sep/>"
					+ "<btn>CUT</btn><btn>COPY</btn><btn>PASTE</btn><btn>UNDO</btn>"
					+ "<btn>BIGGER</btn><btn>SMALLER</btn>" + "<sep/>"
					+ "<btn>LCGREEKPALETTE</btn><btn>HELP</btn>");
		palettes
			.put(
				"#dots",
				"<btn>hellip</btn><btn>vellip</btn><btn>ctdot</btn><btn>dtdot</btn><btn>bull</btn><btn>there4</btn><btn>becaus</btn><btn>sdot</btn>");
		palettes.put(
			"#variants",
			"<btn>imath</btn><btn>jmath</btn><btn>epsiv</btn><btn>sigmav</btn>"
					+ "<btn>thetav</btn><btn>phiv</btn><btn>piv</btn><btn>Gammad</btn>"
					+ "<btn>kappav</btn><btn>rhov</btn><btn>plankv</btn>"
					+ "<btn>image</btn><btn>real</btn><btn>ell</btn><btn>weierp</btn><btn>aleph</btn>");
		palettes.put("#exarr",
			"<btn>harrw</btn><btn>zigrarr</btn><btn>nlArr</btn><btn>nhArr</btn>"
					+ "<btn>nrArr</btn><btn>uArr</btn><btn>dArr</btn><btn>vArr</btn>");
		palettes.put("#equiv",
			"<btn>simeq</btn><btn>nsimeq</btn><btn>simne</btn><btn>asymp</btn><btn>NotCupCap</btn>"
					+ "<btn>cire</btn><btn>wedgeq</btn><btn>veeeq</btn><btn>trie</btn><btn>equest</btn>");
		palettes.put("#exrel",
			"<btn>nlE</btn><btn>ngE</btn><btn>ltdot</btn><btn>gtdot</btn><btn>Lt</btn><btn>Gt</btn><btn>Ll</btn><btn>Gg</btn>"
					+ "<btn>pr</btn><btn>sc</btn><btn>npr</btn><btn>nsc</btn><btn>npre</btn><btn>nsce</btn>"
					+ "<btn>prE</btn><btn>sccue</btn>");
		palettes.put("#exop",
			"<btn>prop</btn><btn>nmid</btn><btn>wreath</btn><btn>fork</btn>"
					+ "<btn>mumap</btn><btn>plusdo</btn><btn>flat</btn><btn>natur</btn>"
					+ "<btn>sharp</btn>");
		palettes.put("#triangles",
			"<btn>ltrie</btn><btn>rtrie</btn><btn>ltimes</btn><btn>rtimes</btn><btn>nltri</btn>"
					+ "<btn>nrtri</btn><btn>nltrie</btn><btn>nrtrie</btn><btn>utrif</btn><btn>utri</btn>"
					+ "<btn>rtrif</btn><btn>rtri</btn><btn>dtrif</btn><btn>dtri</btn>"
					+ "<btn>ltrif</btn><btn>ltri</btn>");
		palettes.put("#boxes",
			"<btn>squ</btn><btn>squf</btn><btn>plusb</btn><btn>minusb</btn><btn>timesb</btn>"
					+ "<btn>sdotb</btn><btn>oplus</btn><btn>ominus</btn><btn>otimes</btn>"
					+ "<btn>osol</btn><btn>odot</btn><btn>bull</btn>");
		palettes.put("#dashes",
			"<btn>vdash</btn><btn>dashv</btn><btn>top</btn><btn>bottom</btn><btn>nvdash</btn>"
					+ "<btn>lthree</btn><btn>rthree</btn><btn>vDash</btn><btn>Vdash</btn><btn>nvDash</btn>"
					+ "<btn>nVdash</btn><btn>nVDash</btn>" + "<btn>ulcorn</btn><btn>urcorn</btn>"
					+ "<btn>dlcorn</btn><btn>drcorn</btn>");
		palettes.put("#greek",
			"<btn>alpha</btn><btn>beta</btn><btn>gamma</btn><btn>delta</btn><btn>epsi</btn>"
					+ "<btn>zeta</btn><btn>eta</btn><btn>theta</btn><btn>iota</btn>"
					+ "<btn>kappa</btn><btn>lambda</btn><btn>mu</btn><btn>nu</btn>"
					+ "<btn>xi</btn><btn>omicron</btn><btn>pi</btn><btn>rho</btn>"
					+ "<btn>sigma</btn><btn>tau</btn><btn>upsilon</btn><btn>phi</btn>"
					+ "<btn>chi</btn><btn>psi</btn><btn>omega</btn>");
		palettes.put("#Greek", "<btn>Gamma</btn><btn>Delta</btn><btn>Theta</btn><btn>Lambda</btn>"
				+ "<btn>Xi</btn><btn>Pi</btn><btn>amalg</btn><btn>Sigma</btn>"
				+ "<btn>Upsilon</btn><btn>Phi</btn><btn>Psi</btn><btn>Omega</btn>");
		palettes.put("#arrows", "<btn>rarr</btn><btn>larr</btn><btn>rArr</btn><btn>lArr</btn>"
				+ "<btn>uarr</btn><btn>darr</btn><btn>harr</btn><btn>hArr</btn>"
				+ "<btn>varr</btn><btn>searr</btn><btn>swarr</btn><btn>nwarr</btn>"
				+ "<btn>nearr</btn><btn>rarrhk</btn><btn>larrhk</btn><btn>map</btn>"
				+ "<btn>rharu</btn><btn>lharu</btn>");
		palettes.put("#mixedsym", "<btn>alpha</btn><btn>gamma</btn><btn>epsi</btn><btn>pi</btn>"
				+ "<btn>phi</btn><btn>theta</btn>" + "<btn>emptyset</btn><btn>infin</btn>");
		palettes.put("#operators", "<btn>plus</btn><btn>minus</btn><btn>times</btn><btn>divide</btn>"
				+ "<btn>sdot</btn><btn>plusmn</btn>" + "<btn>oplus</btn><btn>otimes</btn>"
				+ "<btn>par</btn><btn>npar</btn>" + "<btn>compfn</btn><btn>perp</btn>");
		palettes.put("#basicops",
			"<btn>plus</btn><btn>minus</btn><btn>times</btn><btn>divide</btn>"
					+ "<btn>plusmn</btn><btn>compfn</btn>");
		palettes.put("#relations", "<btn>lt</btn><btn>gt</btn><btn>le</btn><btn>ge</btn>"
				+ "<btn>nlt</btn><btn>ngt</btn><btn>nle</btn><btn>nge</btn>"
				+ "<btn>lne</btn><btn>gne</btn><btn>equals</btn><btn>equiv</btn>"
				+ "<btn>cong</btn><btn>ap</btn><btn>sim</btn><btn>neq</btn>"
				+ "<btn>nequiv</btn><btn>ncong</btn><btn>nap</btn><btn>nsim</btn>");
		palettes.put("#basicrelns", "<btn>lt</btn><btn>gt</btn><btn>le</btn>"
				+ "<btn>ge</btn><btn>nlt</btn><btn>ngt</btn>");
		palettes.put("#mixedops", "<btn>plus</btn><btn>minus</btn><btn>times</btn><btn>divide</btn>"
				+ "<btn>lt</btn><btn>gt</btn><btn>leq</btn><btn>geq</btn>"
				+ "<btn>cup</btn><btn>cap</btn><btn>in</btn><btn>subset</btn>"
				+ "<btn>compfn</btn><btn>plusmn</btn>"
				+ "<btn>perp</btn><btn>ABSBARS</btn>");
		palettes.put("#settheory", "<btn>cup</btn><btn>cap</btn><btn>sub</btn><btn>sube</btn>"
				+ "<btn>nsub</btn><btn>nsube</btn><btn>isin</btn><btn>notin</btn>"
				+ "<btn>nsupe</btn><btn>nsup</btn><btn>setmn</btn><btn>ssetmn</btn>"
				+ "<btn>empty</btn><btn>Zopf</btn><btn>Ropf</btn><btn>Copf</btn>");
		palettes.put("#logic",
			"<btn>forall</btn><btn>exists</btn><btn>nexists</btn><btn>not</btn><btn>or</btn><btn>and</btn>");
		palettes.put("#toolbox",
			"<btn>CUT</btn><btn>COPY</btn><btn>PASTE</btn><btn>UNDO</btn>"
					+ "<btn>BIGGER</btn><btn>SMALLER</btn>");
		palettes.put("#fences", "<btn>PARENS</btn><btn>BRACKETS</btn><btn>BRACES</btn><btn>ANGLES</btn>"
				+ "<btn>ABSBARS</btn><btn>CEILS</btn><btn>FLOORS</btn><btn>NORMBARS</btn>");
		palettes.put("#accents", "<btn>BAR</btn><btn>RAY</btn><btn>VEC</btn><btn>LINE</btn><btn>CUB</btn>"
				+ "<btn>PRIME</btn><btn>DOT</btn><btn>DDOT</btn><btn>TILDE</btn><btn>HAT</btn>");
		palettes.put("#trig", "<btn>SIN</btn><btn>COS</btn><btn>TAN</btn><btn>SEC</btn><btn>CSC</btn>"
				+ "<btn>COT</btn><btn>ARCSIN</btn><btn>ARCCOS</btn><btn>ARCTAN</btn>"
				+ "<btn>ang</btn><btn>angmsd</btn><btn>angsph</btn>");
		palettes.put("#matrix",
			"<btn>MATRIX1X2</btn><btn>MATRIX2X1</btn><btn>MATRIX2X2</btn>"
					+ "<btn>MATRIX3X3</btn><btn>MATRIXNXM</btn>");
		palettes.put(
			"#calculus",
			"<btn>LIMIT</btn><btn>DDX</btn><btn>DELDELX</btn><btn>INDEFINT</btn><btn>DEFINT</btn>"
					+ "<btn>SUM</btn><btn>LOWSUM</btn><btn>PROD</btn><btn>LOWPROD</btn><btn>DIV</btn>"
					+ "<btn>GRAD</btn><btn>CURL</btn><btn>conint</btn><btn>Int</btn>"
					+ "<btn>tint</btn><btn>DifferentialD</btn><btn>partial</btn>"
					+ "<btn>infin</btn>");
		palettes.put("#intcalc", "<btn>INDEFINT</btn><btn>DEFINT</btn><btn>SUM</btn>"
				+ "<btn>LOWSUM</btn><btn>PROD</btn><btn>LOWPROD</btn>");
		palettes.put("#diffcalc",
			"<btn>DDX</btn><btn>DELDELX</btn><btn>LIMIT</btn><btn>PRIME</btn>"
					+ "<btn>DOT</btn><btn>DDOT</btn>");
		palettes.put("#veccalc",
			"<btn>VEC</btn><btn>times</btn><btn>sdot</btn><btn>DIV</btn>"
					+ "<btn>GRAD</btn><btn>CURL</btn>");
		palettes.put("#layout", "<btn>SUB</btn><btn>SUP</btn><btn>SUBSUP</btn>"
				+ "<btn>UNDER</btn><btn>OVER</btn><btn>UNDEROVER</btn>" + "<btn>FRAC</btn>"
				+ "<btn>SQRT</btn><btn>ROOT</btn>" + "<btn>MAKEMROW</btn><btn>MAKEMSTYLE</btn>"
				+ "<btn>MAKEMTEXT</btn>");
		palettes.put("#invisiblechars", "<btn>THINSPACE</btn><btn>THINNEGSPACE</btn>"
				+ "<btn>INVISIBLETIMES</btn><btn>APPLYFUNCTION</btn>");
	}

	public static String getPalette(String name)
	{
		// Returns null for an unknown name, unlike getPaletteOrEmpty, which the include expansion
		// uses.
		return (String) palettes.get(name);
	}

	/*
	 * Estimates the width of the top-level button row from the button sizes and separators.
	 */
	public int computeWidth(String theJunk)
	{
		// Includes are expanded first so that buttons brought in by an incl tag are counted too.
		theJunk = expandIncludes(theJunk);

		int width = 0;
		// A recognised size on a tb tag changes this for every top-level button counted after it.
		int buttonWidth = 40;
		// Buttons between a sub tag and the next /sub token are not counted.
		boolean inSubmenu = false;

		// Empty tokens between adjacent brackets are skipped, so "<btn>FRAC</btn>" yields the
		// tokens btn, FRAC and /btn.
		StringTokenizer st = new StringTokenizer(theJunk, "<>");
		try
		{
			while (st.hasMoreTokens())
			{
				String token = st.nextToken();
				// Only the first '=' is used: the width changes when the text before it ends with
				// size and everything after it, with outer quotes removed, is exactly s, w or ws.
				// So "tb size=s" sets 28, while "tb size=s cols=3" keeps the current width.
				if (token.startsWith("tb") && !inSubmenu)
				{
					int i = token.indexOf("=");
					if (i >= 0)
					{
						String attribute = token.substring(0, i);
						attribute.trim();
						if (attribute.endsWith("size"))
						{
							String size = token.substring(i + 1);
							size = stripQuotes(size);
							if (size.trim().length() > 0)
							{
								// These match the canvas widths addButton gives buttons of the
								// same size.
								if (size.equals("s"))
									buttonWidth = 28;
								else if (size.equals("w"))
									buttonWidth = 60;
								else if (size.equals("ws"))
									buttonWidth = 45;
							}
						}
					}
				}
				else if (token.startsWith("btn") && !inSubmenu)
					width += buttonWidth;
				else if (token.startsWith("sub"))
					inSubmenu = true;
				else if (token.equals("/sub"))
					inSubmenu = false;
				else if (token.equals("sep/"))
					width += 4;
			}
			// The extra 2 is added once for the whole row; separators add 4 each, whether or not
			// they sit inside a sub.
			width += 2;
		}
		catch (Exception e)
		{
			// Any exception raised while scanning yields 0 rather than a partial width.
			width = 0;
		}

		return width;
	}

	/**
	 * Returns true only when every token outside tags and button labels is whitespace; buttons and
	 * separators are still added when it returns false.
	 */
	public boolean buildPalette(String theJunk, ExpressionPanel panel)
	{
		boolean hasNonWS = false;

		theJunk = expandIncludes(theJunk);

		StringTokenizer st = new StringTokenizer(theJunk, "<>");
		MenuButton lastButton = null;
		PaletteGroup initialGroup = new PaletteGroup();
		// Top-level buttons use this default group, which has hasRow false, an empty size and 4
		// columns.
		groups.push(initialGroup);
		while (st.hasMoreTokens())
		{
			String token = st.nextToken();
			// addButton consumes the label and closing tag from the same tokenizer, so this loop
			// sees only tag bodies and text lying between tags.
			if (token.startsWith("btn"))
				lastButton = addButton(st, token, lastButton, panel);
			else if (token.startsWith("sub") || token.startsWith("tb"))
				pushGroup(token);
			else if (token.equals("/sub") || token.equals("/tb"))
			{
				// Stepping back to the parent means the next button after the group is placed
				// relative to the button that preceded the group.
				if (lastButton != null)
					lastButton = lastButton.getParentButton();
				groups.pop();
			}
			else if (token.equals("sep/"))
				panel.addSeparator();
			else
			{
				// Incl tags still left after ten expansion passes also land here and make the
				// result false.
				if (token.trim().length() > 0)
					hasNonWS = true;
			}
		}

		// Rows are repainted and reset only once every button and separator has been added.
		panel.repaintRows();
		panel.resetRows();

		return !hasNonWS;
	}

	/**
	 * st must sit just after the btn tag, because the label and the closing tag are read from it
	 * here; if either token is missing, nextToken throws NoSuchElementException.
	 */
	public MenuButton addButton(StringTokenizer st, String btn, MenuButton lastButton,
			ExpressionPanel panel)
	{
		String content = "";
		String textAttr = "";
		MenuButton button;

		// Splits the tag body on whitespace; the first word is the tag name btn and is skipped.
		StringTokenizer btnToks = new StringTokenizer(btn);

		btnToks.nextToken();
		String attribute = "";
		String value = "";
		String nextToken = "";
		// Words are joined without spaces until the text has an '=' and a non-empty value, so
		// "type = x" parses like "type=x". A value cannot hold spaces: with cue='a b' the cue
		// becomes a, and b' is kept as the start of a new attribute that is never completed.
		while (btnToks.hasMoreTokens())
		{
			nextToken = btnToks.nextToken();
			attribute += nextToken;

			int i = attribute.indexOf("=");
			if (i >= 0)
			{
				String attr = attribute.substring(0, i);
				attr.trim();
				value = attribute.substring(i + 1);
				value = stripQuotes(value);
				if (value.trim().length() > 0)
				{
					// Other attributes that have a value are read and dropped.
					if (attr.equals("type"))
						content = stripQuotes(attribute.substring(i + 1));
					else if (attr.equals("cue"))
						textAttr = stripQuotes(attribute.substring(i + 1));
					attribute = "";
				}
			}
		}

		// The label must be non-empty, because the tokenizer skips empty tokens and "<btn></btn>"
		// would yield /btn as the label.
		String text = st.nextToken();

		PaletteGroup group = (PaletteGroup) groups.peek();
		// The first button of a build, or any button while lastButton is null, starts a new row on
		// the panel.
		if (lastButton == null)
			button = panel.addRow(text);
		else
		{
			// The first button in a freshly pushed group comes from findItem after the previous
			// button's spacing is set to the group's cols; later buttons in the group come from
			// findParentItem.
			if (group.hasRow)
			{
				lastButton.setSpacing(group.cols);
				button = lastButton.findItem(text);
			}
			else
				button = lastButton.findParentItem(text);
		}

		// Size s gives a 28×25 canvas, w only widens to 60, and ws gives 45×25; any other value
		// keeps the default.
		if (group.sizeSpec.equals("s"))
		{
			button.setCanvasHeight(25);
			button.setCanvasWidth(28);
		}
		else if (group.sizeSpec.equals("w"))
			button.setCanvasWidth(60);
		else if (group.sizeSpec.equals("ws"))
		{
			button.setCanvasHeight(25);
			button.setCanvasWidth(45);
		}

		// An inset that is not an integer is ignored and the margin is left as it was.
		if (!group.insetSpec.equals(""))
		{
			int margin = 2;
			try
			{
				margin = Integer.parseInt(group.insetSpec);
				button.setMargin(margin);
			}
			catch (NumberFormatException e)
			{
			}
		}
		// content stays empty when the tag has no type attribute; a cue replaces the label as the
		// button text.
		button.setContent(content);
		if (textAttr != null && !textAttr.equals(""))
			button.setText(textAttr);
		// Later buttons in the same group take the findParentItem path.
		group.hasRow = false;

		String token = st.nextToken();
		// A mismatch is only printed and the button is still returned; the token is consumed
		// either way.
		if (!token.equals("/btn"))
			System.out.println("error parsing btn");

		return button;
	}

	/**
	 * Also handles tb tags; attributes are joined the same way as in addButton, and unknown ones
	 * are dropped.
	 */
	public void pushGroup(String sub)
	{

		// <sub cols=3 size=s>

		StringTokenizer st = new StringTokenizer(sub);

		st.nextToken();

		PaletteGroup group = new PaletteGroup();
		// The group starts as having no buttons, so its first button goes through findItem.
		group.hasRow = true;
		String attribute = "";
		String value = "";
		String nextToken = "";
		while (st.hasMoreTokens())
		{
			nextToken = st.nextToken();
			attribute += nextToken;

			int i = attribute.indexOf("=");
			if (i >= 0)
			{
				String attr = attribute.substring(0, i);
				attr.trim();
				value = attribute.substring(i + 1);
				value = stripQuotes(value);
				if (value.trim().length() > 0)
				{
					if (attr.equals("size"))
						group.sizeSpec = value;
					else if (attr.equals("inset"))
						group.insetSpec = value;
					else if (attr.equals("cols"))
					{
						// For example, "sub cols=3 size=s" gives cols 3 and sizeSpec s.
						group.cols = parseCols(value);
					}
					attribute = "";
				}
			}
		}

		groups.push(group);
	}

	private int parseCols(String colSpec)
	{
		try
		{
			// Integer.valueOf accepts a sign, so 0 or -2 are returned as they are; text such as
			// three gives defaultCols.
			return Integer.valueOf(colSpec).intValue();
		}
		catch (NumberFormatException e)
		{
		}
		return defaultCols;
	}

	/*
	 * All of this is intended to do this: <incl name="#greek"/> => <btn>alpha</btn>....<btn></btn>
	 * Includes are expanded repeatedly, at most 10 passes, until nothing changes.
	 */
	private String expandIncludes(String theJunk)
	{
		String lastVersion = "";
		int i = 0;
		// #standard takes two passes: the first replaces every include and the second finds
		// nothing, which ends the loop. Markup that includes itself stops after ten passes with
		// incl tags still in it.
		while (!lastVersion.equals(theJunk) && i < 10)
		{
			lastVersion = theJunk;
			theJunk = expandIncludesOnce(theJunk);
			i++;
		}
		return theJunk;
	}

	/**
	 * Replaces each incl tag it finds with the named palette's markup in a single left-to-right
	 * scan; text outside the tags is copied unchanged.
	 */
	private String expandIncludesOnce(String s)
	{
		String result = "";
		String tmp = "";
		int inclStart;
		int inclEnd;
		int inclNameStart;
		int inclNameEnd;
		int lastEnd = 0;

		inclStart = s.indexOf("<incl");
		// Returning the same string makes expandIncludes see no change and stop.
		if (inclStart == -1)
			return s;
		else
			result = s.substring(lastEnd, inclStart);
		// do the first one
		try
		{
			inclNameStart = s.indexOf("=", inclStart + 1);
			inclNameEnd = s.indexOf(">", inclNameStart + 1);
			// For "<incl name=#greek/>" the text after '=' up to one character before '>' is
			// #greek, dropping the '/'. So the tag must end in "/>": with "name=#greek>" the k is
			// cut off and the lookup misses.
			String paletteName = s.substring(inclNameStart + 1, inclNameEnd - 1);
			paletteName = stripQuotes(paletteName);
			result += getPaletteOrEmpty(paletteName);
			lastEnd = inclNameEnd + 1;
		}
		catch (StringIndexOutOfBoundsException e)
		{
			// When the indexes are malformed and substring throws, lastEnd stays at the tag's '<',
			// so its raw text is copied through.
			lastEnd = inclStart;
		}

		// The search starts one past lastEnd, so an include that begins exactly where the previous
		// one ended is copied unchanged and expanded on the next pass of expandIncludes.
		inclStart = s.indexOf("<incl", lastEnd + 1);
		while (inclStart != -1)
		{
			result += s.substring(lastEnd, inclStart);
			try
			{
				inclNameStart = s.indexOf("=", inclStart + 1);
				inclNameEnd = s.indexOf(">", inclNameStart + 1);
				String paletteName = s.substring(inclNameStart + 1, inclNameEnd - 1);
				paletteName = stripQuotes(paletteName);
				result += getPaletteOrEmpty(paletteName);
				lastEnd = inclNameEnd + 1;
			}
			catch (StringIndexOutOfBoundsException e)
			{
				lastEnd = inclStart;
			}
			inclStart = s.indexOf("<incl", lastEnd + 1);
		}

		// Copies everything after the last handled tag.
		result += s.substring(lastEnd);

		return result;
	}

	private String getPaletteOrEmpty(String paletteName)
	{
		// An unknown name expands to nothing, which quietly drops the include.
		String s = (String) palettes.get(paletteName);
		if (s != null)
			return s;
		else
			return "";
	}

	/**
	 * Removes at most one leading and one trailing quote, each of either kind and checked on its
	 * own, so mismatched quotes are stripped as well. A lone quote character empties the string
	 * before the trailing check, and charAt then throws StringIndexOutOfBoundsException.
	 */
	private String stripQuotes(String s)
	{
		if (s == null)
			return s;

		s.trim();

		if (s.length() > 0)
		{
			char ch = s.charAt(0);
			if (ch == '"' || ch == '\'')
				s = s.substring(1);

			ch = s.charAt(s.length() - 1);
			if (ch == '"' || ch == '\'')
				s = s.substring(0, s.length() - 1);
		}
		return s;
	}

}
