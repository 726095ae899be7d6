/*
 * Stores every user-facing string in two languages and returns the one for the language chosen at
 * construction. Most text tables are two-element arrays, indexed by one static language index (0
 * for Chinese, 1 for English). A constructor sets that index from a Locale or from a code string
 * and then builds the shared dialog Font, after which each static getter reads
 * array[currentLocaleIndex]. Two Hashtables sit beside the arrays and do not use the index: one
 * maps entity names to display text, the other maps English captions to Chinese ones. Numbered
 * notes with a "$1" slot go through getNote, formatNote and replacePlaceholder, and metrics passed
 * to setFontMetrics feed the width and height helpers.
 */
package VelbeLix.locale;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Every field the getters read is static, so creating any instance changes the language and the
 * font for the whole program, and a later constructor call overrides an earlier one. Until a
 * constructor runs, currentLocaleIndex keeps its initializer value, English, and font stays null.
 */
public class LocaleStrings {
	//language indices
	static final int LANGUAGE_CHINESE = 0;
	static final int LANGUAGE_ENGLISH = 1;
	

	static final String languageCode = new String("ZH");
	/**
	 * Read only by the second constructor. An authorization code equal to this exact string, case
	 * included, selects English there.
	 */
	static final String countryCode = new String("US");
	/**
	 * The one language switch read by every array getter, by getHelpText, getNote, isChinese,
	 * isEnglish and both weekday methods. In the shown code only the constructors assign it; if
	 * none runs, everything comes out in English.
	 */
	static int currentLocaleIndex = LANGUAGE_ENGLISH;
	
	
	/**
	 * Each array from here on pairs the Chinese entry at index 0 with the English one at index 1.
	 * Every array holds exactly two items, so its getter can index it with currentLocaleIndex
	 * directly. logoPaths holds relative path strings that getLogoPath returns as they are.
	 */
	static String[] logoPaths = {"./logo.gif" , "./logoe.gif"};
	static String[] fileMenuTexts = {"文件", "File"};
	/**
	 * A char array rather than a String array, so getNetworkMenuChar returns a single character
	 * for each language instead of a label.
	 */
	static char[] networkMenuChars = {'网', 'M'};
	/**
	 * Both entries end with three spaces. The spaces are part of the label, and getNewLabel
	 * returns them unchanged.
	 */
	static String[] newTexts = {"新建   ", "New   " };
	static String[] openMathMLTexts = {"打开 MathML", "Open MathML"};
	static String[] openTexts = {"打开", "Open" };
	static String[] localTexts = {"本地", "Local" };
	static String[] networkAddressBookTexts = {"网络/地址簿", "Network/Address Book" };
	static String[] saveAsTexts = {"另存为", "Save as" };
	static String[] outputTypeTexts = {"输出格式", "Output Type" };
	static String[] editTexts = {"编辑", "Edit" };
	static String[] undoTexts = {"撤销", "Undo" };
	static String[] cutTexts = {"剪切", "Cut" };
	static String[] copyTexts = {"复制", "Copy" };
	static String[] pasteTexts = {"粘贴", "Paste" };
	static String[] insertTexts = {"插入", "Insert" };
	static String[] fontTexts = {"字体", "Font" };
	static String[] operatorTexts = {"算子", "Operator" };
	
	static String[] propertiesTexts = {"属性", "Properties" };
	static String[] preferencesTexts = {"格式", "Preferences" };
	
	static String[] fractionTexts = {"分数", "Fraction" };
	static String[] squareRootTexts = {"平方根", "Square Root" };
	static String[] radicalTexts = {"根号", "Radical" };
	static String[] styleChangeTexts = {"可调样式", "Style Change" };
	static String[] textTexts = {"文字", "Text" };
	static String[] expressionGroupTexts = {"公式组", "Expression Group" };
	static String[] parenthesizedTexts = {"括号", "Parenthesized Expression" };
	static String[] subscriptTexts = {"右下标", "Subscript" };
	static String[] superscriptTexts = {"右上标", "Superscript" };
	static String[] subSuperscriptTexts = {"右上-下标", "Sub- and Superscript" };
	static String[] multiscriptsTexts = {"多上下标", "Multiscripts" };
	static String[] underscriptTexts = {"下标", "Underscript" };	
	static String[] overscriptTexts = {"上标", "Overscript" };	
	static String[] underOverscriptTexts = {"上-下标", "Under- and Overscript" };	
	static String[] toggleTexts = {"选择", "Toggle" };	
	static String[] statuslineTexts = {"状态行", "Statusline" };	
	static String[] highlightTexts = {"加亮", "Highlight" };		
	static String[] linkTexts = {"链接", "Link" };	
	static String[] mouseoverTexts = {"鼠标移上", "Mouseover" };	
	static String[] nestedActionsTexts = {"嵌套的动作", "Nested Actions" };		

	
	static String[] previewTexts = {"预览", "Preview" };
	static String[] printTexts = {"打印", "Print" };
	static String[] quitTexts = {"退出", "Quit" };
	
	static String[] analyzeTexts = {"分析", "Analyze" };
	
	static String[] homePageDirectoryTexts = {"主页目录", "Home Page Directory" };
	static String[] detailInfoTexts = {"详细信息", "Detail Information" };
	static String[] chartTexts = {"图表", "Chart" };
	static String[] summaryByDateTexts = {"按日期统计", "Summary by Date" };
	static String[] summaryByWeekTexts = {"按周统计", "Summary by Day of Week" };
	static String[] summaryByHostTexts = {"按访问名统计", "Summary by Host Name" };
	
	static String[] summaryByIpTexts = {"按IP地址统计", "Summary by IP Address" };
	/**
	 * The English entry includes "(Chinese Only)" as part of its label text. The getter returns it
	 * like any other label and does not hide it for either language.
	 */
	static String[] summaryByDomainTexts = {"按域名统计(仅适用于中文)", "Summary by Domain Name (Chinese Only)" };
	static String[] summaryByBrowserTexts = {"按浏览器类型统计", "Summary by Browser Type" };
	static String[] summaryByPreviousUrlTexts = {"按上一访问URL统计", "Summary by Previous URL" };
		
	static String[] summaryByPreviousHostTexts = {"按主机名统计", "Summary by Previous Host Name" };
	static String[] summaryByPreviousDomainTexts = {"按前一域名统计（中文）", "Summary by Previous Domain Name (Chinese Only)" };
	static String[] summaryByHourTexts = {"按小时统计", "Summary by Hour" };
	static String[] summaryByMonthTexts = {"按月统计", "Summary by Month" };
	static String[] summaryByRequestCommandTexts = {"按请求命令", "Summary by Request Command" };
		
	static String[] accessCountChartTexts = {"访问计数器表格", "Access Count Chart" };
	static String[] reportTexts = {"报告", "Report" };
	static String[] todayActivityTexts = {"本日活动", "Today's Activity" };
	static String[] monthlyTexts = {"每月", "Monthly" };
	static String[] specificPeriodTexts = {"指定期间", "Specific Period" };
	static String[] accessLogFileTexts = {"访问日志文件", "Access Log File(s)" };
	static String[] outputReportFileNameTexts = {"报告输出文件名称", "Output Report File Name" };
	static String[] browseTexts = {"浏览", "Browse" };
	
	static String[] contentsTexts = {"内容", "Contents" };
	static String[] toolTexts = {"工具", "Tool" };
	static String[] helpTexts = {"帮助", "Help" };
	/**
	 * The Chinese entry ends with a space that the English entry lacks. getAboutLabel returns each
	 * entry exactly as stored.
	 */
	static String[] aboutTexts = {"关于Acme Web Analysis ", "About AcmeAnalysis" };
	static String[] contentsMenuTexts = {"内容", "Contents" };
	static String[] aboutNextVersionTexts = {"关于下一版本", "About Next Version" };
	static String[] remittanceTexts = {"汇款定购", "Remittance" };
	static String[] intervalAnalysisTexts = {"访问间隔分析", "Interval Analysis" };
	/**
	 * intervalTexts and intervalSecTexts hold the same pair in separate arrays. Their two getters
	 * return equal strings today, but editing one array leaves the other unchanged.
	 */
	static String[] intervalTexts = {"间隔 (秒.)", "Interval (sec.)" };
	static String[] beganTexts = {"起始", "Began" };
	static String[] updatedTexts = {"更新", "Updated" };
	static String[] intervalSecTexts = {"间隔 (秒.)", "Interval (sec.)" };
	static String[] productCodeTexts = {"产品序列", "Product Code" };
	static String[] userAuthorizationCodeTexts = {"用户授权码", "User Authorization Code" };
	static String[] traceRecordTexts = {"跟踪记录存入回溯文件", "Record tracking into Trace File" };
	static String[] traceFileTexts = {"回溯文件", "Trace File" };
	static String[] passwordTexts = {"密码", "Password" };
	static String[] configurationTexts = {"配置", "Configuration" };
	static String[] proxyServerTexts = {"代理服务器", "Proxy Server" };
	static String[] loadingTexts = {"装载", "Loading" };
	static String[] analysisTexts = {"分析", "Analysis" };
	static String[] commonConfigTexts = {"普通配置", "Common configuration" };
	static String[] detailConfigTexts = {"配置详细信息", "Configuration of Detail Information" };
	static String[] homePageMonitorTexts = {"主页镜像", "HomePage Monitor" };
	/**
	 * Same words as homePageMonitorTexts but a separate array with its own getter. A wording
	 * change has to be made in both places to keep the two labels in step.
	 */
	static String[] homePageMonitorCaptionTexts = {"主页镜像", "HomePage Monitor" };
	static String[] enterAuthorizationCodeTexts = {"输入用户授权代码", "Enter User Authorazation Code" };
	static String[] configSummaryByRequestCommandTexts = {"配置按访问命令统计信息", "Configuration of Summary by Request Command" };
	/**
	 * The prompt text describes a wildcard character. No matching is done in this class; the
	 * string is only returned as a label.
	 */
	static String[] enterAnalysisStringTexts = {"输入要分析的带有（*）的字符串", "Enter any string with wild card(*) what you want to analyze" };
	static String[] loadedTexts = {"已经装载", "Loaded" };
	static String[] createdTexts = {"生成", "Created" };
	static String[] numberTexts = {"序号：", "No." };
	/**
	 * In the English column, the column headings from here to previousUrlTexts are in upper case,
	 * while the neighbouring labels use mixed case. The getters return the case as stored.
	 */
	static String[] accessDateTimeTexts = {"访问 日期 时间", "ACCESS DATE TIME" };
	static String[] hostNameTexts = {"主机名称", "HOST NAME" };
	static String[] ipAddressTexts = {"IP 地址", "IP ADDRESS" };
	static String[] domainNameTexts = {"域名", "Domain Name" };
	static String[] browserTexts = {"浏览器", "BROWSER" };
	static String[] previousHostNameTexts = {"前一主机名", "PREVIOUS HOST NAME" };
	static String[] previousDomainNameTexts = {"前一域名", "PREVIOUS DOMAIN NAME" };
	static String[] previousUrlTexts = {"前一URL", "PREVIOUS URL" };
	static String[] hourTexts = {"小时", "Hour" };
	static String[] monthTexts = {"月份", "Month" };
	static String[] dayOfWeekTexts = {"星期", "Day of Week" };
	static String[] homePageRemarksTexts = {"主页备注", "Home Page Remarks" };
	static String[] requestCommandTexts = {"请求命令", "Request Command" };
	static String[] zoomInAnalysisTexts = {"放大分析", "Zoom In Analysis" };
	static String[] accessCountTexts = {"访问计数器", "Access Count" };
	static String[] accessRankingTexts = {"访问队列", "Access Ranking" };
	static String[] loadCountTexts = {"装载计数器", "Load Count" };
	/**
	 * These four progress labels end in a run of dots in both languages. The dots are part of the
	 * stored text, not added by any getter.
	 */
	static String[] loadingDotsTexts = {"装载中......", "Loading..." };
	static String[] analyzingTexts = {"分析中......", "Analyzing..." };
	static String[] drawingTexts = {"绘制中......", "Drawing..." };
	static String[] writingTexts = {"写盘中......", "Writing..." };
	static String[] addressBookTexts = {"地址簿", "Address Book" };
	static String[] maxLoadLinesTexts = {"最大加载行数", "Maximum Lines to be loaded" };
	static String[] loadPeriodTexts = {"加载期间", "The period of loading" };
	/**
	 * contentsTexts, contentsMenuTexts and contentsHeaderTexts are three arrays with equal text,
	 * each read by its own getter. A change of wording must be made in each array whose getter the
	 * caller uses.
	 */
	static String[] contentsHeaderTexts = {"内容", "Contents" };
	static String[] orderByTexts = {"排序方式", "Order by" };
	static String[] ascendingTexts = {"升序", "Ascending" };
	static String[] descendingTexts = {"降序", "Descending" };
	static String[] displayPeriodTexts = {"显示期间", "The period of display" };
	static String[] analysisPeriodTexts = {"分析期间", "The period of analysis" };
	static String[] unspecifiedTexts = {"未指定", "Unspecified" };
	static String[] todayOnlyTexts = {"仅本日", "Today's Only" };
	static String[] currentMonthOnlyTexts = {"仅当月", "Current Month's Only" };
	static String[] maxDisplayLinesTexts = {"最大显示行数", "Maximum Lines to be displayed" };
	static String[] yearTexts = {"年", "Year" };
	static String[] dayTexts = {"日", "Day" };
	/**
	 * Both entries are the same text, so this label looks the same whichever language is selected.
	 */
	static String[] notApplicableTexts = {"N/A", "N/A" };
	static String[] unknownTexts = {"未知", "Unknown" };
	static String[] fromTexts = {"来自", "From" };
	static String[] toTexts = {"到", "To" };
	static String[] doneTexts = {"完成", "Done" };
	static String[] selectTexts = {"选择", "Select" };
	static String[] selectAllTexts = {"全选", "Select All" };
	static String[] layoutsTexts = {"布局", "Layouts" };
	static String[] scriptsTexts = {"标注", "Scripts" };
	static String[] symbolTexts = {"符号", "Symbol" };
	static String[] tableTexts = {"表格", "Table" };
	static String[] actionsTexts = {"动作", "Actions" };
	static String[] actionTexts = {"动作", "Action" };
	static String[] rowsTexts = {"行", "Rows" };
	static String[] columnsTexts = {"列", "Columns" };
	static String[] restoreDefaultsTexts = {"恢复默认值", "Restore Defaults" };
	static String[] deselectTexts = {"不选择", "DeSelect" };
	static String[] clickTexts = {"点击", "Click" };
	
	static String[] createModifyPasswordTexts = {"创建/修改密码", "Create/Modify Password" };
	static String[] enterPasswordTexts = {"输入密码", "Enter Password" };
	static String[] passwordPromptTexts = {"密码", "Password" };
	static String[] oldPasswordTexts = {"旧密码", "Old Password" };
	/**
	 * The length limit mentioned here is label text only. No method in this class checks a
	 * password's length.
	 */
	static String[] newPasswordTexts = {"新密码(最多16字符)", "New Password(less than 16 characters)" };
	static String[] initialScreenTexts = {"初始化屏幕", "Initial Screen" };
	static String[] addToHomeDirectoryTexts = {"添加到主页目录", "Add to Home Page Directory" };
	static String[] createReportByBatchTexts = {"用批处理命令创建报告", "Create Report by batch command" };
	static String[] loadDomainDictionaryTexts = {"加载域名辞典", "Loading Domain Dictionary" };
	static String[] noDataTexts = {"无数据", "No data" };	
	
	static String[] portTexts = {"端口", "PORT" };
	static String[] propertyTexts = {"属性", "Property" };
	static String[] okTexts = {"确定", "Ok" };
	static String[] yesTexts = {"是", "Yes" };	
	static String[] noTexts = {"否", "No" };	
	static String[] cancelTexts = {"取消", "Cancel" };
	static String[] deleteTexts = {"删除", "Delete" };
	static String[] modifyTexts = {"修改", "Modify" };
	static String[] stopTexts = {"停止", "Stop" };
	static String[] saveTexts = {"保存", "Save" };
	static String[] saveAsAppletTexts = {"保存为HTML Applet...", "Save As HTML Applet..." };
	static String[] saveAsImageTexts = {"保存为图像...", "Save As Image..." };
	static String[] saveAsMathMLTexts = {"保存为MathML...", "Save As MathML..." };
	static String[] overwriteTexts = {"覆盖", "Overwrite" };
	static String[] addTexts = {"添加", "Add" };
	static String[] closeTexts = {"关闭", "Close" };
	static String[] goTexts = {"继续", "Go" };
	static String[] startTexts = {"开始", "Start" };
	/**
	 * Holds the same pair as stopTexts. getStopLabel and getStopActionLabel return equal strings
	 * from separate arrays.
	 */
	static String[] stopActionTexts = {"停止", "Stop" };
	static String[] pauseTexts = {"暂停", "Pause" };
	static String[] setTemporaryTexts = {"设置为临时", "Set as temporary" };
	static String[] setTexts = {"设置", "Set" };
	static String[] fileManagerTexts = {"文件管理", "File Manager" };
	static String[] howToGetAuthorizationTexts = {"如何取得用户授权", "How to get User Authorazation Code" };
	static String[] applyTexts = {"应用", "Apply" };
	static String[] applyToSelectionTexts = {"应用到每一个选中的模块中", "Apply to each token element in selection" };
	static String[] setAsDefaultsTexts = { "设置成为选中的公式的默认值", "Set as defaults for selected expression" };
	/**
	 * These arrays hold file names, not labels. Only the suffix differs between the two languages,
	 * and the getters further down return the name alone, so opening the file is left to the
	 * caller.
	 */
	static String[] aboutFileNames = {"about.chn", "about.eng" };
	static String[] nextFileNames = {"next.chn", "next.eng" };
	static String[] functionFileNames = {"function.chn", "function.eng" };
	static String[] remittanceFileNames = {"remittance.chn", "remittance.eng" };
	/**
	 * Read by getHelpTitle, while getHelpText builds its own heading inside the text. The two
	 * headings are separate strings and can drift apart if only one is edited.
	 */
	static String[] helpTitleTexts = {"Acme公式 帮助", "AcmeMathML Help"};

	/**
	 * Each constructor passes the dialog font name and the matching fontSizes entry to new Font,
	 * so these two arrays decide the shared font. fallbackFontNames is read only by
	 * getFallbackFontName.
	 */
	static String[] dialogFontNames = {"宋体", "Dialog"};
	static String[] fallbackFontNames = {"宋体", "Dialog"};
	/**
	 * Both languages use 12, so switching language changes the font name but not the point size.
	 */
	static int[] fontSizes = {12, 12};

	/**
	 * Assigned only by setFontMetrics. Until that runs it stays null, and getStringWidth would
	 * throw NullPointerException.
	 */
	static FontMetrics fontMetrics = null;
	/**
	 * Both start at 0. setFontMetrics fills them from the stored metrics, and setCharWidth or
	 * setLineHeight can overwrite them directly; the last of these calls wins.
	 */
	static int charWidth;
	static int lineHeight;
	static int pendingFontSize;
	
	//entity names mapped to display text
	private static final Hashtable entityNames = new Hashtable();
	
	static {
		// Keys are exact, case-sensitive names, so "Gamma" and "gamma", "Dot" and "dot", "Int" and
		// "int" are distinct entries. Some values are single escaped characters, some are plain
		// ASCII text such as "(" or "&", and some are sequences of several characters. A caller
		// that measures or lays out the result must not assume one character per entity.
		entityNames.put("ang", new String("\u89d2"));
		entityNames.put("angmsd", new String("\u5e73\u9762\u89d2"));
		entityNames.put("angsph", new String("\u7403\u9762\u89d2"));
		entityNames.put("radic", new String("\u221a"));
		entityNames.put("macr", new String("\u00af"));
		entityNames.put("tilde", new String("\u02dc"));
		entityNames.put("Hat", new String("\u0302"));
		// The value is the plain ASCII caret, written literally rather than as an escape.
		entityNames.put("circ", new String("^"));
		entityNames.put("check", new String("\u2713"));
		entityNames.put("DiacriticalRightVector", new String("\ue1c0"));
		entityNames.put("dot", new String("\u02d9"));
		entityNames.put("Dot", new String("\u00a8"));
		entityNames.put("OverBrace", new String("\ufe37"));
		entityNames.put("UnderBrace", new String("\ufe38"));
		entityNames.put("OverBracket", new String("\u23b4"));
		entityNames.put("UnderBracket", new String("\u23b5"));
		entityNames.put("UnderBar", new String("\u0332"));
		entityNames.put("lang", new String("\u2329"));
		entityNames.put("rang", new String("\u232a"));
		entityNames.put("lfloor", new String("\u230a"));
		entityNames.put("rfloor", new String("\u230b"));
		entityNames.put("lceil", new String("\u2308"));
		entityNames.put("rceil", new String("\u2309"));
		// The bracket names return plain ASCII characters. rbrak, rsqb and rbrack are three
		// aliases for the same "]", while lsqb is the only name for "[".
		entityNames.put("lpar", new String("("));
		entityNames.put("rpar", new String(")"));
		entityNames.put("lcub", new String("{"));
		entityNames.put("rcub", new String("}"));
		entityNames.put("lsqb", new String("["));
		entityNames.put("rbrak", new String("]"));
		entityNames.put("rsqb", new String("]"));
		entityNames.put("rbrack", new String("]"));
		entityNames.put("Verbar", new String("\u2016"));
		entityNames.put("longleftarrow", new String("\ue190"));
		entityNames.put("longrightarrow", new String("\ue192"));
		// The entries from here to emsp are spacing names. Several of them, such as thicksp and
		// the Negative names, use escapes in the private-use range, so their width comes from the
		// rendering font.
		entityNames.put("nbsp", new String("\u00a0"));
		entityNames.put("ZeroWidthSpace", new String("\u200b"));
		entityNames.put("hairsp", new String("\u200a"));
		entityNames.put("thinsp", new String("\u2009"));
		entityNames.put("medsp", new String("\u205f"));
		entityNames.put("thicksp", new String("\uf365"));
		entityNames.put("NegativeVeryThinSpace", new String("\uf380"));
		entityNames.put("NegativeThinSpace", new String("\uf382"));
		entityNames.put("NegativeMediumSpace", new String("\uf383"));
		entityNames.put("NegativeThickSpace", new String("\uf384"));
		entityNames.put("emsp", new String("\u2003"));
		entityNames.put("InvisibleTimes", new String(""));
		entityNames.put("ApplyFunction", new String("\u2061"));
		// Keys in this run use lower-case letter names, with variant forms ending in v such as
		// epsiv and thetav. The capital forms that follow use either a capitalized name such as
		// Gamma or a name ending in gr such as Agr, so a caller must pass exactly the key used
		// here.
		entityNames.put("alpha", new String("\u03b1"));
		entityNames.put("beta", new String("\u03b2"));
		entityNames.put("gamma", new String("\u03b3"));
		entityNames.put("delta", new String("\u03b4"));
		entityNames.put("epsi", new String("\u03f5"));
		entityNames.put("zeta", new String("\u03b6"));
		entityNames.put("eta", new String("\u03b7"));
		entityNames.put("theta", new String("\u03b8"));
		entityNames.put("iota", new String("\u03b9"));
		entityNames.put("kappa", new String("\u03ba"));
		entityNames.put("lambda", new String("\u03bb"));
		entityNames.put("mu", new String("\u03bc"));
		entityNames.put("nu", new String("\u03bd"));
		entityNames.put("xi", new String("\u03be"));
		entityNames.put("omicron", new String("\u03bf"));
		entityNames.put("pi", new String("\u03c0"));
		entityNames.put("rho", new String("\u03c1"));
		entityNames.put("sigma", new String("\u03c3"));
		entityNames.put("tau", new String("\u03c4"));
		entityNames.put("upsi", new String("\u03c5"));
		// upsi and upsilon are two keys with the same escaped value. Either name gives the same
		// text.
		entityNames.put("upsilon", new String("\u03c5"));
		entityNames.put("phi", new String("\u03c6"));
		entityNames.put("chi", new String("\u03c7"));
		entityNames.put("psi", new String("\u03c8"));
		entityNames.put("omega", new String("\u03c9"));
		entityNames.put("epsiv", new String("\u03b5"));
		entityNames.put("kappav", new String("\u03f0"));
		entityNames.put("thetav", new String("\u03d1"));
		entityNames.put("sigmav", new String("\u03c2"));
		entityNames.put("phiv", new String("\u03d5"));
		entityNames.put("piv", new String("\u03d6"));
		entityNames.put("rhov", new String("\u03f1"));
		entityNames.put("Agr", new String("\u0391"));
		entityNames.put("Bgr", new String("\u0392"));
		entityNames.put("Gamma", new String("\u0393"));
		entityNames.put("Delta", new String("\u0394"));
		entityNames.put("Egr", new String("\u0395"));
		entityNames.put("Zgr", new String("\u0396"));
		entityNames.put("EEgr", new String("\u0397"));
		entityNames.put("Iota", new String("\u0399"));
		entityNames.put("Kgr", new String("\u039a"));
		entityNames.put("Lambda", new String("\u039b"));
		entityNames.put("Mgr", new String("\u039c"));
		entityNames.put("Ngr", new String("\u039d"));
		entityNames.put("Xi", new String("\u039e"));
		entityNames.put("Ogr", new String("\u039f"));
		entityNames.put("Pi", new String("\u03a0"));
		entityNames.put("Rgr", new String("\u03a1"));
		entityNames.put("Sgr", new String("\u03a3"));
		entityNames.put("Tgr", new String("\u03a4"));
		entityNames.put("Upsi", new String("\u03d2"));
		entityNames.put("Phi", new String("\u03a6"));
		entityNames.put("KHgr", new String("\u03a7"));
		entityNames.put("THgr", new String("\u0398"));
		entityNames.put("Psi", new String("\u03a8"));
		entityNames.put("Omega", new String("\u03a9"));
		// From here on, many values are sequences of several escaped characters rather than one
		// symbol. Their rendered width therefore differs from a single glyph's.
		entityNames.put("larr", new String("\u5de6\u7bad\u5934"));
		entityNames.put("uarr", new String("\u4e0a\u7bad\u5934"));
		entityNames.put("rarr", new String("\u53f3\u7bad\u5934"));
		entityNames.put("darr", new String("\u4e0b\u7bad\u5934"));
		entityNames.put("rArr", new String("\u53f3\u53cc\u7bad\u5934"));
		entityNames.put("hArr", new String("\u4e0a\u4e0b\u53cc\u7bad\u5934"));
		entityNames.put("rarrhk", new String("\u53f3\u66f2\u7bad\u5934"));
		entityNames.put("map", new String("\u6620\u5c04"));
		entityNames.put("empty", new String("\u7a7a\u96c6"));
		entityNames.put("cap", new String("\u4ea4"));
		entityNames.put("cup", new String("\u5e76"));
		entityNames.put("sub", new String("\u5305\u542b\u4e8e"));
		entityNames.put("subE", new String("\u5305\u542b\u4e8e\u7b49\u4e8e"));
		// subE and sube are distinct keys with equal values. Hashtable compares keys with equals,
		// so the case of each letter matters and both spellings must be listed.
		entityNames.put("sube", new String("\u5305\u542b\u4e8e\u7b49\u4e8e"));
		entityNames.put("isin", new String("\u5c5e\u4e8e"));
		entityNames.put("sup", new String("\u2283"));
		entityNames.put("notin", new String("\u4e0d\u5c5e\u4e8e"));
		entityNames.put("infin", new String("\u65e0\u7a77"));
		entityNames.put("sum", new String("\u2211"));
		entityNames.put("prod", new String("\u220f"));
		entityNames.put("int", new String("\u222b"));
		entityNames.put("conint", new String("\u95ed\u66f2\u7ebf\u79ef\u5206"));
		entityNames.put("oplus", new String("\u5708\u52a0"));
		entityNames.put("otimes", new String("\u5708\u4e58"));
		entityNames.put("and", new String("\u903b\u8f91\u4e0e"));
		entityNames.put("part", new String("\u504f\u5bfc"));
		// part and partial hold the same value. So do exist and exists, nexist and nexists, and ne
		// and neq further down, so any of these pairs can be used interchangeably by callers.
		entityNames.put("partial", new String("\u504f\u5bfc"));
		entityNames.put("Int", new String("\u53cc\u91cd\u79ef\u5206"));
		entityNames.put("tint", new String("\u4e09\u91cd\u79ef\u5206"));
		entityNames.put("minus", new String("\u51cf"));
		entityNames.put("times", new String("\u4e58"));
		entityNames.put("Cross", new String("\u2a2f"));
		entityNames.put("plus", new String("\u52a0"));
		entityNames.put("equals", new String("\u7b49\u4e8e"));
		entityNames.put("middot", new String("\u00b7"));
		entityNames.put("hellip", new String("\u6c34\u5e73\u4e0b\u7701\u7565\u53f7"));
		entityNames.put("vellip", new String("\u5782\u76f4\u7701\u7565\u53f7"));
		entityNames.put("ctdot", new String("\u6c34\u5e73\u7701\u7565\u53f7"));
		entityNames.put("dtdot", new String("\u5bf9\u89d2\u7ebf\u7701\u7565\u53f7"));
		entityNames.put("plusmn", new String("\u52a0\u6216\u51cf"));
		entityNames.put("mnplus", new String("\u51cf\u6216\u52a0"));
		entityNames.put("divide", new String("\u9664"));
		entityNames.put("ide", new String("\u00f7"));
		entityNames.put("compfn", new String("\u590d\u5408"));
		entityNames.put("setmn", new String("\u96c6\u5408\u5dee"));
		entityNames.put("ssetmn", new String("\u5c0f\u96c6\u5408\u5dee"));
		entityNames.put("perp", new String("\u5782\u76f4"));
		entityNames.put("nabla", new String("\u2207"));
		entityNames.put("sdot", new String("\u5c0f\u70b9"));
		entityNames.put("lt", new String("\u5c0f\u4e8e"));
		entityNames.put("gt", new String("\u5927\u4e8e"));
		entityNames.put("le", new String("\u5c0f\u4e8e\u7b49\u4e8e"));
		entityNames.put("ge", new String("\u5927\u4e8e\u7b49\u4e8e"));
		entityNames.put("equiv", new String("\u6052\u7b49"));
		entityNames.put("sim", new String("\u76f8\u4f3c"));
		entityNames.put("ap", new String("\u7ea6\u7b49\u4e8e"));
		entityNames.put("cong", new String("\u540c\u6784"));
		entityNames.put("prop", new String("\u6b63\u6bd4\u4e8e"));
		entityNames.put("Lt", new String("\u8fdc\u5c0f\u4e8e"));
		entityNames.put("Gt", new String("\u8fdc\u5927\u4e8e"));
		entityNames.put("forall", new String("\u5bf9\u6240\u6709"));
		entityNames.put("exist", new String("\u5b58\u5728"));
		entityNames.put("exists", new String("\u5b58\u5728"));
		entityNames.put("not", new String("\u903b\u8f91\u975e"));
		entityNames.put("urcorn", new String("\u231d"));
		entityNames.put("nexist", new String("\u4e0d\u5b58\u5728"));
		entityNames.put("nexists", new String("\u4e0d\u5b58\u5728"));
		entityNames.put("squf", new String("\u9ed1\u6b63\u65b9\u5f62"));
		entityNames.put("top", new String("\u9876"));
		entityNames.put("real", new String("\u211c"));
		entityNames.put("image", new String("\u2111"));
		entityNames.put("plankv", new String("\u210f"));
		entityNames.put("aleph", new String("\u2135"));
		entityNames.put("gammad", new String("\u03dc"));
		entityNames.put("prime", new String("\u2032"));
		entityNames.put("imath", new String("\u0131"));
		entityNames.put("jmath", new String("\ue06a"));
		entityNames.put("par", new String("\u5e73\u884c"));
		entityNames.put("mid", new String("\u2223"));
		entityNames.put("verbar", new String("|"));
		entityNames.put("ni", new String("\u220b"));
		entityNames.put("ltimes", new String("\u5de6\u4e58"));
		entityNames.put("rtimes", new String("\u53f3\u4e58"));
		entityNames.put("sime", new String("\u2243"));
		entityNames.put("simeq", new String("\u76f8\u4f3c\u4e8e\u7b49\u4e8e"));
		entityNames.put("nsimeq", new String("\u975e\u76f8\u4f3c\u4e8e\u7b49\u4e8e"));
		entityNames.put("ne", new String("\u4e0d\u7b49\u4e8e"));
		entityNames.put("neq", new String("\u4e0d\u7b49\u4e8e"));
		entityNames.put("nlt", new String("\u4e0d\u5c0f\u4e8e"));
		entityNames.put("ngt", new String("\u4e0d\u5927\u4e8e"));
		entityNames.put("nle", new String("\u4e0d\u5c0f\u4e8e\u7b49\u4e8e"));
		entityNames.put("nlE", new String("\u9ed1\u4f53\u4e0d\u5c0f\u4e8e\u7b49\u4e8e"));
		entityNames.put("nge", new String("\u4e0d\u5927\u4e8e\u7b49\u4e8e"));
		entityNames.put("ngE", new String("\u9ed1\u4f53\u4e0d\u5927\u4e8e\u7b49\u4e8e"));
		entityNames.put("nsube", new String("\u4e0d\u5305\u542b\u4e8e\u7b49\u4e8e"));
		entityNames.put("nsupe", new String("\u4e0d\u5305\u542b\u7b49\u4e8e"));
		entityNames.put("nsub", new String("\u4e0d\u5305\u542b\u4e8e"));
		entityNames.put("nsup", new String("\u4e0d\u5305\u542b"));
		entityNames.put("npar", new String("\u4e0d\u5e73\u884c"));
		entityNames.put("ncong", new String("\u4e0d\u540c\u6784"));
		entityNames.put("nmid", new String("\u4e0d\u6574\u9664"));
		// The big-operator names mostly use private-use escapes. bigconint and bigoint share one
		// value, and bigcap, bigcup, xwedge and xvee are written outside that range.
		entityNames.put("bigsum", new String("\ue211"));
		entityNames.put("bigprod", new String("\ue20f"));
		entityNames.put("bigint", new String("\ue22b"));
		entityNames.put("bigconint", new String("\ue22e"));
		entityNames.put("bigoint", new String("\ue22e"));
		entityNames.put("bigotimes", new String("\ue997"));
		entityNames.put("bigoplus", new String("\ue295"));
		entityNames.put("bigcap", new String("\u22c2"));
		entityNames.put("bigcup", new String("\u22c3"));
		entityNames.put("xwedge", new String("\u22c0"));
		entityNames.put("bigcoprod", new String("\ue210"));
		entityNames.put("bigiint", new String("\ue22c"));
		entityNames.put("bigiiint", new String("\ue22d"));
		entityNames.put("nlarr", new String("\u219a"));
		entityNames.put("nrarr", new String("\u219b"));
		entityNames.put("nharr", new String("\u21ae"));
		entityNames.put("nlArr", new String("\u5de6\u5426\u5b9a\u53cc\u7bad\u5934"));
		entityNames.put("nrArr", new String("\u53f3\u5426\u5b9a\u53cc\u7bad\u5934"));
		entityNames.put("nhArr", new String("\u5de6\u53f3\u5426\u5b9a\u53cc\u7bad\u5934"));	
		entityNames.put("rharu", new String("\u53f3\u4e0a\u534a\u7bad\u5934"));
		entityNames.put("lharu", new String("\u5de6\u4e0a\u534a\u7bad\u5934"));	
		entityNames.put("mumap", new String("\u591a\u91cd\u6620\u5c04"));
		entityNames.put("rarrw", new String("\u21dd"));
		entityNames.put("zigrarr", new String("\u53f3\u6298\u7ebf\u7bad\u5934"));
		entityNames.put("harrw", new String("\u6298\u7ebf\u5de6\u53f3\u7bad\u5934"));
		entityNames.put("lrarr", new String("\u21c6"));
		entityNames.put("rlarr", new String("\u21c4"));	
		entityNames.put("ominus", new String("\u5708\u51cf"));
		entityNames.put("odot", new String("\u5708\u70b9"));	
		entityNames.put("osol", new String("\u5708\u659c\u7ebf"));	
		entityNames.put("plusb", new String("\u6846\u52a0"));	
		entityNames.put("minusb", new String("\u6846\u51cf"));	
		entityNames.put("timesb", new String("\u6846\u4e58"));	
		entityNames.put("sdotb", new String("\u6846\u5c0f\u70b9"));	
		entityNames.put("plusdo", new String("\u70b9\u52a0"));	
		entityNames.put("wreath", new String("\u5708\u79ef"));	
		entityNames.put("bigodot", new String("\ue299"));	
		entityNames.put("xvee", new String("\u22c1"));
		// In the double-struck run, Copf, Ropf and Zopf hold multi-character values while the rest
		// hold single escaped characters. The named keys quaterions, rationals, reals and integers
		// take slots between the letter keys, each with its own value.
		entityNames.put("Aopf", new String("\ue538"));		
		entityNames.put("Bopf", new String("\ue539"));	
		entityNames.put("Copf", new String("\u590d\u6570\u96c6"));
		entityNames.put("Dopf", new String("\ue53b"));					
		entityNames.put("Eopf", new String("\ue53c"));	
		entityNames.put("Fopf", new String("\ue53d"));	
		entityNames.put("Gopf", new String("\ue53e"));	
		entityNames.put("quaterions", new String("\ue53f"));	
		entityNames.put("Iopf", new String("\ue540"));	
		entityNames.put("Jopf", new String("\ue541"));	
		entityNames.put("Kopf", new String("\ue542"));		
		entityNames.put("Lopf", new String("\ue543"));	
		entityNames.put("Mopf", new String("\ue544"));	
		entityNames.put("Nopf", new String("\ue545"));					
		entityNames.put("Oopf", new String("\ue546"));					
		entityNames.put("Popf", new String("\ue547"));	
		entityNames.put("Ropf", new String("\u5b9e\u6570\u96c6"));
		entityNames.put("rationals", new String("\ue548"));	
		entityNames.put("reals", new String("\ue549"));					
		entityNames.put("Sopf", new String("\ue54a"));	
		entityNames.put("Topf", new String("\ue54b"));	
		entityNames.put("Uopf", new String("\ue54c"));		
		entityNames.put("Vopf", new String("\ue54d"));	
		entityNames.put("Wopf", new String("\ue54e"));	
		entityNames.put("Xopf", new String("\ue54f"));					
		entityNames.put("Yopf", new String("\ue550"));					
		entityNames.put("Zopf", new String("\u6574\u6570\u96c6"));	
		entityNames.put("integers", new String("\ue551"));	
		entityNames.put("asymp", new String("\u6e10\u8fd1"));	
		entityNames.put("cire", new String("\u5708\u7b49\u4e8e"));
		entityNames.put("wedgeq", new String("\u5288\u7b49\u4e8e"));
		entityNames.put("veeeq", new String("v\u7b49\u4e8e"));				
		entityNames.put("easter", new String("\u225b"));					
		entityNames.put("trie", new String("\u4e09\u89d2\u7b49\u4e8e"));	
		entityNames.put("equest", new String("\u7b49\u4e8e\u5426"));	
		entityNames.put("fork", new String("\u8349\u9776"));	
		entityNames.put("ltdot", new String("\u70b9\u5c0f\u4e8e"));	
		entityNames.put("gtdot", new String("\u70b9\u5927\u4e8e"));			
		entityNames.put("Ll", new String("\u8fdc\u8fdc\u5c0f\u4e8e"));
		entityNames.put("Gg", new String("\u8fdc\u8fdc\u5927\u4e8e"));	
		entityNames.put("lthree", new String("\u5de6\u5761"));	
		entityNames.put("rthree", new String("\u53f3\u5761"));	
		entityNames.put("ltrie", new String("\u5de6\u4e09\u89d2\u7b49\u4e8e"));	
		entityNames.put("rtrie", new String("\u53f3\u4e09\u89d2\u7b49\u4e8e"));		
		entityNames.put("dashv", new String("\u8fde\u7ebf\u5782\u76f4"));		
		entityNames.put("vdash", new String("\u53cc\u5782\u76f4\u8fde\u7ebf"));	
		entityNames.put("vDash", new String("\u53cc\u5782\u76f4\u8fde\u7ebf"));					
		entityNames.put("Vdash", new String("\u53cc\u5782\u76f4\u8fde\u7ebf"));			
		entityNames.put("nasymp", new String("\u226d"));					
		entityNames.put("NotCupCap", new String("\u4e0d\u5e76\u4e0d\u4ea4"));	
		entityNames.put("lne", new String("\u5c0f\u4e8e\u4e0d\u7b49\u4e8e"));	
		entityNames.put("gne", new String("\u5927\u4e8e\u4e0d\u7b49\u4e8e"));					
		entityNames.put("nsim", new String("\u4e0d\u76f8\u4f3c"));	
		entityNames.put("nsime", new String("\u2244"));	
		entityNames.put("simne", new String("\u76f8\u4f3c\u4e0d\u7b49\u4e8e"));	
		entityNames.put("nap", new String("\u4e0d\u7ea6\u7b49\u4e8e"));	
		entityNames.put("nequiv", new String("\u4e0d\u6052\u7b49"));					
		entityNames.put("nltri", new String("\u975e\u5de6\u4e09\u89d2"));	
		entityNames.put("nrtri", new String("\u975e\u53f3\u4e09\u89d2"));	
		entityNames.put("nltrie", new String("\u975e\u5de6\u4e09\u89d2\u7b49\u4e8e"));	
		entityNames.put("nrtrie", new String("\u975e\u53f3\u4e09\u89d2\u7b49\u4e8e"));	
		entityNames.put("notni", new String("\u220c"));	
		entityNames.put("subne", new String("\u228a"));	
		entityNames.put("supne", new String("\u228b"));	
		entityNames.put("nvdash", new String("\u975e\u5782\u76f4\u8fde\u7ebf"));	
		entityNames.put("nvDash", new String("\u975e\u5782\u76f4\u53cc\u8fde\u7ebf"));	
		entityNames.put("nVdash", new String("\u975e\u53cc\u8fde\u7ebf\u5782\u76f4"));	
		entityNames.put("nVDash", new String("\u975e\u53cc\u8fde\u7ebf\u53cc\u5782\u76f4"));
		// Afr to Zfr and then afr to zfr take consecutive escape values, upper case first. Each
		// value is written out explicitly, so adding or removing a key does not shift the others.
		entityNames.put("Afr", new String("\ue504"));	
		entityNames.put("Bfr", new String("\ue505"));	
		entityNames.put("Cfr", new String("\ue506"));	
		entityNames.put("Dfr", new String("\ue507"));	
		entityNames.put("Efr", new String("\ue508"));	
		entityNames.put("Ffr", new String("\ue509"));	
		entityNames.put("Gfr", new String("\ue50a"));	
		entityNames.put("Hfr", new String("\ue50b"));	
		entityNames.put("Ifr", new String("\ue50c"));	
		entityNames.put("Jfr", new String("\ue50d"));	
		entityNames.put("Kfr", new String("\ue50e"));	
		entityNames.put("Lfr", new String("\ue50f"));	
		entityNames.put("Mfr", new String("\ue510"));	
		entityNames.put("Nfr", new String("\ue511"));	
		entityNames.put("Ofr", new String("\ue512"));	
		entityNames.put("Pfr", new String("\ue513"));	
		entityNames.put("Qfr", new String("\ue514"));	
		entityNames.put("Rfr", new String("\ue515"));	
		entityNames.put("Sfr", new String("\ue516"));	
		entityNames.put("Tfr", new String("\ue517"));	
		entityNames.put("Ufr", new String("\ue518"));	
		entityNames.put("Vfr", new String("\ue519"));	
		entityNames.put("Wfr", new String("\ue51a"));	
		entityNames.put("Xfr", new String("\ue51b"));	
		entityNames.put("Yfr", new String("\ue51c"));	
		entityNames.put("Zfr", new String("\ue51d"));			
		entityNames.put("afr", new String("\ue51e"));	
		entityNames.put("bfr", new String("\ue51f"));	
		entityNames.put("cfr", new String("\ue520"));	
		entityNames.put("dfr", new String("\ue521"));	
		entityNames.put("efr", new String("\ue522"));	
		entityNames.put("ffr", new String("\ue523"));	
		entityNames.put("gfr", new String("\ue524"));	
		entityNames.put("hfr", new String("\ue525"));	
		entityNames.put("ifr", new String("\ue526"));	
		entityNames.put("jfr", new String("\ue527"));	
		entityNames.put("kfr", new String("\ue528"));	
		entityNames.put("lfr", new String("\ue529"));
		entityNames.put("mfr", new String("\ue52a"));
		entityNames.put("nfr", new String("\ue52b"));
		entityNames.put("ofr", new String("\ue52c"));
		entityNames.put("pfr", new String("\ue52d"));
		entityNames.put("qfr", new String("\ue52e"));
		entityNames.put("rfr", new String("\ue52f"));
		entityNames.put("sfr", new String("\ue530"));
		entityNames.put("tfr", new String("\ue531"));
		entityNames.put("ufr", new String("\ue532"));
		entityNames.put("vfr", new String("\ue533"));
		entityNames.put("wfr", new String("\ue534"));
		entityNames.put("xfr", new String("\ue535"));
		entityNames.put("yfr", new String("\ue536"));
		entityNames.put("zfr", new String("\ue537"));						
		// The script-letter run mixes letter keys with the named keys bernou, hamilt and phmmat,
		// which sit where B, H and M would be in the sequence.
		entityNames.put("Ascr", new String("\ue49c"));
		entityNames.put("bernou", new String("\ue49d"));
		entityNames.put("Cscr", new String("\ue49e"));
		entityNames.put("Dscr", new String("\ue49f"));	
		entityNames.put("Escr", new String("\ue4a0"));	
		entityNames.put("Fscr", new String("\ue4a1"));	
		entityNames.put("Gscr", new String("\ue4a2"));	
		entityNames.put("hamilt", new String("\ue4a3"));
		entityNames.put("Iscr", new String("\ue4a4"));
		entityNames.put("Jscr", new String("\ue4a5"));
		entityNames.put("Kscr", new String("\ue4a6"));
		entityNames.put("Lscr", new String("\ue4a7"));	
		entityNames.put("phmmat", new String("\ue4a8"));
		entityNames.put("Nscr", new String("\ue4a9"));	
		entityNames.put("Oscr", new String("\ue4aa"));
		entityNames.put("Pscr", new String("\ue4ab"));
		entityNames.put("Qscr", new String("\ue4ac"));
		entityNames.put("Rscr", new String("\ue4ad"));
		entityNames.put("Sscr", new String("\ue4ae"));
		entityNames.put("Tscr", new String("\ue4af"));
		entityNames.put("Uscr", new String("\ue4b0"));
		entityNames.put("Vscr", new String("\ue4b1"));
		entityNames.put("Wscr", new String("\ue4b2"));
		entityNames.put("Xscr", new String("\ue4b3"));
		entityNames.put("Yscr", new String("\ue4b4"));
		entityNames.put("Zscr", new String("\ue4b5"));
		entityNames.put("larrhk", new String("\u5de6\u66f2\u7bad\u5934"));	
		entityNames.put("harr", new String("\u2194"));
		entityNames.put("varr", new String("\u2195"));	
		entityNames.put("nearr", new String("\u53f3\u4e0a\u7bad\u5934"));
		entityNames.put("searr", new String("\u53f3\u4e0b\u7bad\u5934"));
		entityNames.put("swarr", new String("\u5de6\u4e0b\u7bad\u5934"));
		entityNames.put("nwarr", new String("\u5de6\u4e0a\u7bad\u5934"));
		entityNames.put("amalg", new String("\u2a3f"));
		entityNames.put("coprod", new String("\u2210"));	
		entityNames.put("xutri", new String("\u25b5"));	
		entityNames.put("xdtri", new String("\u25bf"));	
		entityNames.put("or", new String("\u903b\u8f91\u6216"));
		entityNames.put("bull", new String("\u5927\u70b9"));
		entityNames.put("squ", new String("\u6b63\u65b9\u5f62"));	
		entityNames.put("lArr", new String("\u5de6\u53cc\u7bad\u5934"));
		entityNames.put("uArr", new String("\u4e0a\u53cc\u7bad\u5934"));
		entityNames.put("dArr", new String("\u4e0b\u53cc\u7bad\u5934"));	
		entityNames.put("vArr", new String("\u4e0a\u4e0b\u53cc\u7bad\u5934"));	
		entityNames.put("weierp", new String("\u2118"));	
		entityNames.put("flat", new String("\u5e73\u6ed1"));
		entityNames.put("sharp", new String("\u4e95\u53f7"));	
		entityNames.put("natur", new String("\u81ea\u7136"));	
		entityNames.put("ell", new String("\u2113"));							
		entityNames.put("there4", new String("\u6240\u4ee5"));	
		entityNames.put("becaus", new String("\u56e0\u4e3a"));	
		entityNames.put("pr", new String("\u5148\u4e8e"));	
		entityNames.put("sc", new String("\u540e\u4e8e"));	
		entityNames.put("prE", new String("\u5148\u4e8e\u7b49\u4e8e"));	
		entityNames.put("sccue", new String("\u540e\u4e8e\u7b49\u4e8e"));	
		entityNames.put("npr", new String("\u4e0d\u5148\u4e8e"));	
		entityNames.put("nsc", new String("\u4e0d\u540e\u4e8e"));	
		entityNames.put("npre", new String("\u4e0d\u5148\u4e8e\u7b49\u4e8e"));	
		entityNames.put("nsce", new String("\u4e0d\u540e\u4e8e\u7b49\u4e8e"));	

		entityNames.put("ltri", new String("\u5de6\u4e09\u89d2"));	
		entityNames.put("rtri", new String("\u53f3\u4e09\u89d2"));	
		entityNames.put("comp", new String("\u2201"));		
		entityNames.put("bottom", new String("\u5e95"));	
		entityNames.put("ltrif", new String("\u5de6\u9ed1\u4e09\u89d2"));	
		entityNames.put("rtrif", new String("\u53f3\u9ed1\u4e09\u89d2"));	
		entityNames.put("utri", new String("\u4e0a\u4e09\u89d2"));	
		entityNames.put("utrif", new String("\u4e0a\u9ed1\u4e09\u89d2"));	
		entityNames.put("dtrif", new String("\u4e0b\u9ed1\u4e09\u89d2"));	
		entityNames.put("dtri", new String("\u4e0b\u4e09\u89d2"));	
		entityNames.put("ulcorn", new String("\u5de6\u4e0a\u89d2"));	
		// urcorn was already put further up. Hashtable.put replaces the earlier value for an
		// existing key, so once the static block has run, urcorn maps to the value given here.
		entityNames.put("urcorn", new String("\u53f3\u4e0a\u89d2"));	
		entityNames.put("dlcorn", new String("\u5de6\u4e0b\u89d2"));	
		entityNames.put("drcorn", new String("\u53f3\u4e0b\u89d2"));	

		entityNames.put("CapitalDifferentialD", new String("\u2145"));
		entityNames.put("DifferentialD", new String("\u5fae\u5206"));
		entityNames.put("ExponentialE", new String("e"));
		entityNames.put("ImaginaryI", new String("i"));							
		// Tab maps to the same escaped value as thicksp, so both names render the same way.
		entityNames.put("Tab", new String("\uf365"));					
		entityNames.put("amp", new String("&"));						
	}//end static

	/**
	 * Returns the text stored for an exact entity name, or an empty string when the name is not in
	 * the table, so callers never receive null. A null name throws NullPointerException, because
	 * Hashtable does not accept null keys. Example: lookupEntity("lpar") returns "(", while
	 * lookupEntity("LPAR") finds no key and returns "".
	 */
	public static String lookupEntity(String name) {
		// Every put in the static block above stores a String, so the cast succeeds for any value
		// added by this class.
		String value = (String) entityNames.get(name);

		if (value != null) 
			return value;
		else
			return "";
	}//end lookupEntity	
	
	/**
	 * Maps English captions to their Chinese text. Keys must match exactly, including case and
	 * trailing spaces or colons: both "click to toggle expression" and "Click to toggle
	 * expression" are listed, and "Statusline cue for first expression:  " ends in a colon and two
	 * spaces.
	 */
	private static final Hashtable layoutPropertyNames = new Hashtable();
	
	static {
		//STYLE layout property names
		layoutPropertyNames.put("Layout in Display Style", new String("按显示模式布置"));
		layoutPropertyNames.put("Script Level", new String("字号标准"));
		layoutPropertyNames.put("Foreground Color", new String("前景色"));
		layoutPropertyNames.put("Background Color", new String("背景色"));
		//TABLE layout property names
		layoutPropertyNames.put("Row Alignment", new String("行对齐方式"));
		layoutPropertyNames.put("Column Alignment", new String("列对齐方式"));
		layoutPropertyNames.put("Fraction Line Thickness", new String("分数线厚度"));
		layoutPropertyNames.put("Treat Underscript as Accent", new String("将下标作为基准"));
		layoutPropertyNames.put("Treat Overscript as Accent", new String("将上标作为基准"));
		layoutPropertyNames.put("Alignment", new String("对齐"));
		layoutPropertyNames.put("Table Properties", new String("表格属性"));
		layoutPropertyNames.put("Row Spacing", new String("行间距"));
		layoutPropertyNames.put("Column Spacing", new String("列间距"));
		layoutPropertyNames.put("Row Lines", new String("行线"));
		layoutPropertyNames.put("Column Lines", new String("列线"));
		layoutPropertyNames.put("Frame", new String("边框"));
		layoutPropertyNames.put("Frame Spacing", new String("边框间距"));
		layoutPropertyNames.put("Label Side", new String("字体侧"));
		layoutPropertyNames.put("Minimum Label Spacing", new String("最小字体间距"));
		layoutPropertyNames.put("Equal Rows", new String("行相同"));
		layoutPropertyNames.put("Equal Columns", new String("列相同"));		
		//OPERATOR layout property names
		layoutPropertyNames.put("Form", new String("格式"));
		layoutPropertyNames.put("Space to leftChild of operator", new String("到左边子运算符的空间"));
		layoutPropertyNames.put("Space to rightChild of operator", new String("到右边子运算符的空间"));
		layoutPropertyNames.put("Allow stretching", new String("允许扩展"));
		layoutPropertyNames.put("Stretch symmetrically", new String("对称扩展"));
		layoutPropertyNames.put("Max Size", new String("最大尺寸"));
		layoutPropertyNames.put("Min Size", new String("最小尺寸"));
		layoutPropertyNames.put("Enlarge in display style", new String("在显示模式下是放大的"));
		layoutPropertyNames.put("Move limits to script positions in inline style", new String("在inline模式下限制公式的位置的移动"));
		layoutPropertyNames.put("Treat as an accent for positioning", new String("标注位置强调"));
		layoutPropertyNames.put("Operator Properties", new String("算子属性"));
		
		layoutPropertyNames.put("Whaty Check syntax for conversion to content markup", new String("语法检查并且将内容标注彩色"));
		layoutPropertyNames.put("Syntax OK", new String("语法正确"));
		layoutPropertyNames.put("Error", new String("错误"));
		
		layoutPropertyNames.put("Toggle Action Properties", new String("切换动作属性"));
		layoutPropertyNames.put("Toggle active expression", new String("切换到活动公式"));
		
		// The first key ends with a colon and two spaces, the second with a colon alone. A caller
		// must pass the caption with exactly this spacing to get the translation back.
		layoutPropertyNames.put("Statusline cue for first expression:  ", new String("第一个公式的状态栏提示："));
		layoutPropertyNames.put("Statusline cue for second expression:", new String("第二个公式的状态栏提示："));
		
		layoutPropertyNames.put("Statusline cue:", new String("状态栏提示："));
		// These three keys begin in lower case and end with a colon and one space, unlike
		// "Statusline cue:" above. A caption differing in either respect misses the table.
		layoutPropertyNames.put("toggle statusline cue: ", new String("切合状态栏："));
		layoutPropertyNames.put("mouseover statusline cue: ", new String("鼠标置上状态栏提示："));
		layoutPropertyNames.put("link statusline cue: ", new String("链接状态栏提示："));
		
		
		layoutPropertyNames.put("show both expressions", new String("显示两公式"));
		layoutPropertyNames.put("show active expression only", new String("只显示激活的公式"));	
		layoutPropertyNames.put("Mouseover foreground highlight color:", new String("鼠标置上加亮前景色："));
		layoutPropertyNames.put("Mouseover background highlight color:", new String("鼠标置上加亮背景色："));
		layoutPropertyNames.put("Simulate mouseover", new String("模拟鼠标置上"));
		layoutPropertyNames.put("Nested Action Properties", new String("嵌套动作属性"));
		layoutPropertyNames.put("Statusline Action Properties", new String("状态栏嵌套动作属性"));
		layoutPropertyNames.put("Highlight Action Properties", new String("加亮动作属性"));
		layoutPropertyNames.put("Link Action Properties", new String("链接动作属性"));
		layoutPropertyNames.put("Mouseover Action Properties", new String("鼠标置上动作属性"));
		// Both capitalizations are listed with the same value, so either spelling of the caption
		// is translated.
		layoutPropertyNames.put("click to toggle expression", new String("点击此处切换到此公式"));
		layoutPropertyNames.put("Click to toggle expression", new String("点击此处切换到此公式"));
		layoutPropertyNames.put("Return to normal view", new String("返回正常模式"));
	}//end STATIC 
	/**
	 * Returns the Chinese caption for an English one, or the input unchanged when the table has no
	 * entry, so an unknown caption stays in English. The lookup uses only the key;
	 * currentLocaleIndex plays no part. Example: localizeLabel("Frame") returns the entry put
	 * above, while localizeLabel("frame") returns "frame" itself. A null name throws
	 * NullPointerException.
	 */
	public static String localizeLabel(String name) {
		String value = (String) layoutPropertyNames.get(name);
	
		if (value != null) {
			return value;	
		} else
			return name;
	}//end localizeLabel		

	private static void initializeDefaults(){
		
	}//end initializeDefaults

	/**
	 * Builds the whole help page by appending pieces to a String on every call. Index 0 selects
	 * the Chinese text, and any other index selects the English text. Sections are separated by
	 * blank lines ("\n\n"), and the English headings are underlined with rows of '=' or '-'.
	 */
	static public String getHelpText() {

		String helpText = "";

		if (currentLocaleIndex == LANGUAGE_CHINESE) {

		// Adjacent pieces are joined with no separator, so a sentence split across two pieces
		// relies on the space or newline written inside the strings themselves.
		helpText = "Acme公司编辑器2.01 帮助\n\n";
		helpText += "新增功能介绍：\n\n";
		helpText += "1.：支持中文的输入和显示；\n\n";
		helpText += "2.：支持特殊字符和符号的输入和显示；\n\n";
		helpText += "3.：支持系统剪贴板的拷贝和粘贴；\n\n";
		helpText += "4.：支持输出为GIF,PNG,JPEG,MathML等多种格式；\n\n";
		helpText += "5.：新增加鼠标右键菜单功能，提供布局，字体，表格等多种属性的设置;\n\n";
		helpText += "6.：同时支持Microsoft JVM1.1和 SUN JDK 1.3,1.4等；\n\n";
		helpText += "7.：支持用户自定义模板，提供扩充数学库支持。\n\n";
		helpText += "下一个版本中将要支持的功能：\n\n";
		helpText += "1.：支持微软的WMF格式；\n\n";
		helpText += "2.：兼容微软数学公式3.0以及数学公式输入软件Mathtype；\n\n";
		helpText += "3.：其它；\n\n";
		helpText += "其它基本帮助 ：\n\n";
		helpText += "模板\n\n";
		helpText += "公式有很多不同的模板像搭积木那样拼接而成，可以通过点击工具条上的";
		helpText += "图标来插入一个你所选定的模板.\n\n";
		helpText += "空模板是由元素组成，每个元素显示为一个小方块，可以在方块 ";
		helpText += "中输入符号。通过用鼠标点击元素或TAB切换来选中不同的元素。\n\n";
		helpText += "当光标在一个元素中时，其所在模板的外围用白色的框加亮。因为 ";
		helpText += "一个公式可以有许多模板组成，这可以让您清除的知道当前的输入位置。\n\n";
		helpText += "移动光标\n\n";
		helpText += "使用鼠标和方向键移动光标 \n\n";
		helpText += "左右方向键可以使光标在模板元素中的字符间移动";
		// This piece ends with "\n\n" followed by three spaces, which become the start of the next
		// paragraph.
		helpText += "当光标到达元素结尾时，光标将跳到下一个元素。\n\n   ";
		helpText += "上下方向键使得光标在不同的模板间移动\n\n";
		helpText += "注意字符有时候是以组的形式组织在一起的。";
		helpText += "比如说，上标中的字符就是一组。";
		helpText += "当光标在某一组中时，它会在一个竖线和“L”形状的下划线的";
		helpText += "图标中切换。\n\n";
		helpText += "剪切与粘贴\n\n";
		helpText += "用鼠标选择文字，文字加亮后就可以使用菜单上的“剪贴”，“复";
		helpText += "制”以及“粘贴” 功能。同样，撤销功能也是生效。\n\n";
		helpText += "需要注意的是选中的部分是 ";
		helpText += "模板中的结构及内容。换句话说，您可以选择此模板的一部分";
		helpText += "以及另外一个模板的一部分。\n\n";
		helpText += "快捷键\n\n";
		helpText += "如果您经常使用Acme公式编辑器，那么您可能需要学习一些快捷键的使用。";
		helpText += "大多数快捷键都用到了Control键。当然，有一个重要的例外. ";
		helpText += " '^' 字符是建立一个上标的快捷键， ";
		helpText += "'x^2' 表示输入 x ";
		helpText += "带一个2作为上标。\n\n";
		helpText += "其余的快捷键是:\n\n";
		// Each shortcut line pads the key name with spaces to a common column. The columns line up
		// only when the text is shown in a fixed-width font.
		helpText += "ctrl--             缩小显示倍率\n";
		helpText += "ctrl-+             增大显示倍率\n\n";
		helpText += "ctrl-c             复制\n";
		helpText += "ctrl-x             剪切\n";
		helpText += "ctrl-v             粘贴\n";
		helpText += "ctrl-z             撤销操作\n\n";
		helpText += "ctrl-/ or ctrl-f   分数模板\n";
		helpText += "ctrl-^ or ctrl-p   上标模板\n";
		helpText += "ctrl-_ or ctrl-b   下标模板\n\n";
		helpText += "ctrl-Q             平方根模板\n";
		helpText += "ctrl-R             根号模板\n";
		helpText += "ctrl-P             括号模板\n";

		}else {

		// Reached for LANGUAGE_ENGLISH and for any index other than 0.
		helpText = "Acme_MathML Help\n==========\n\n";
		helpText += "Templates\n---------\n\n";
		helpText += "Equations are built up out of templates.  Create a new ";
		helpText += "template by clicking on its icon in the toolbar.\n\n";
		// "Blank " ends with a space so that it joins the next piece as two separate words.
		helpText += "Blank ";
		helpText += "templates have 'slots' represented by small squares that ";
		helpText += "can be filled in.  To select a slot, click on it with the ";
		helpText += "mouse, or use TAB to cycle between empty slots.\n\n";
		helpText += "If you highlight an expression, and then click on a template, ";
		helpText += "the highlighted expression will automatically be placed in the ";
		helpText += "main template slot.  For example, selecting an 'x' and hitting the ";
		helpText += "superscript template will fill the x in as the base of the superscript.\n\n";
		helpText += "When the cursor is in a slot, the parent template is faintly ";
		helpText += "outlined in gray.  Since many templates can be nested in a ";
		helpText += "single equation, this helps you keep track of where you are.\n\n";
		helpText += "Cursor Movement\n---------------\n\n";
		helpText += "Use the mouse or the arrow keys to move the cursor\n\n";
		helpText += "The left and right arrows move the cursor between characters ";
		helpText += "in a template slot.  When you get to the end of a slot, the ";
		helpText += "cursor will try to automatically jump to the next reasonable ";
		helpText += "spot.\n\n";
		helpText += "The up and down arrows move the cursor vertically in ";
		helpText += "templates where that is appropriate.\n\n";
		helpText += "Characters are automatically grouped together as you type. ";
		helpText += "When the cursor is on a group, an underline appears beneath the whole group";
		helpText += "Use the space bar to separate characters you don't want grouped together.\n\n";
		helpText += "Cutting and Pasting\n-------------------\n\n";
		helpText += "Use the mouse to hilight text.  Then use the Cut, Copy and Paste ";
		helpText += "buttons on the tools bar in the normal way.  The Undo is also useful.\n\n";
		helpText += "Selection respects ";
		helpText += "the nested structure of your templates.  In other words, you can't ";
		helpText += "select part of one template and a part of another. \n\n";
		helpText += "Shortcut Keys\n-------------\n\n";
		helpText += "If you use the editor much, you will want to learn a few shortcut keys.";
		helpText += "The '^' character is a shortcut for creating a superscript template and ";
		helpText += "putting the last thing you typed in for the base.  Thus 'x^2' entered x ";
		helpText += "with a superscript 2.\n\n";
		helpText += "Other useful shortcut keys are:\n\n";
		helpText += "ctrl-,             decrease magnification\n";
		helpText += "ctrl-.             increase magnification\n\n";
		helpText += "ctrl-a             select all\n";
		helpText += "ctrl-c             copy\n";
		helpText += "ctrl-x             cut\n";
		helpText += "ctrl-v             paste\n";
		helpText += "ctrl-z             undo\n\n";
		helpText += "ctrl-f             fraction template\n";
		helpText += "ctrl-p             superscript template\n";
		helpText += "ctrl-b             subscript template\n\n";
		helpText += "ctrl-Q             square root template\n";
		helpText += "ctrl-R             general root template\n";
		// The English text ends with three newlines, while the Chinese text above ends with one.
		helpText += "ctrl-P             parenthesis template\n\n\n";

		}

		return helpText;

	}
	
	/**
	 * Like every array getter below, it reads the slot for currentLocaleIndex at call time. Its
	 * result therefore follows the most recent constructor call rather than the language at
	 * class-load time.
	 */
	public static String getHelpTitle(){
		return helpTitleTexts[currentLocaleIndex];
	}

	public static String getFileMenuLabel(){
		return fileMenuTexts[currentLocaleIndex];
	}

	
	/**
	 * Returns a single char taken from networkMenuChars, not a String.
	 */
	public static char getNetworkMenuChar() {
		return networkMenuChars[currentLocaleIndex];
	}
	
	/**
	 * The returned label keeps the three trailing spaces stored in newTexts in both languages.
	 */
	public static String getNewLabel() {
		return newTexts[currentLocaleIndex];
	}
	
	public static String getOpenMathMLLabel() {
		return openMathMLTexts[currentLocaleIndex];
	}

	/**
	 * Package-private, like many getters here, so only classes in VelbeLix.locale can call it.
	 */
	static String getLocalLabel() {
		return localTexts[currentLocaleIndex];
	}
	
	static String getNetworkAddressBookLabel() {
		return networkAddressBookTexts[currentLocaleIndex];
	}

	public static String getSaveAsLabel() {
		return saveAsTexts[currentLocaleIndex];
	}
	
	/**
	 * These three labels end in "..." in both languages, unlike the plain saveAsTexts label above.
	 */
	public static String getSaveAsAppletLabel() {
		return saveAsAppletTexts[currentLocaleIndex];
	}
	public static String getSaveAsMathMLLabel() {
		return saveAsMathMLTexts[currentLocaleIndex];
	}
	public static String getSaveAsImageLabel() {
		return saveAsImageTexts[currentLocaleIndex];
	}
	
	public static String getEditMenuLabel() {
		return editTexts[currentLocaleIndex];
	}
	
	public static String getUndoLabel() {
		return undoTexts[currentLocaleIndex];
	}
	public static String getCutLabel() {
		return cutTexts[currentLocaleIndex];
	}

	public static String getCopyLabel() {
		return copyTexts[currentLocaleIndex];
	}

	public static String getPasteLabel() {
		return pasteTexts[currentLocaleIndex];
	}

	
	public static String getInsertLabel() {
		return insertTexts[currentLocaleIndex];
	}

	
	public static String getFontLabel() {
		return fontTexts[currentLocaleIndex];
	}
	
	public static String getOperatorLabel() {
		return operatorTexts[currentLocaleIndex];
	}
	
	public static String getPropertiesLabel() {
		return propertiesTexts[currentLocaleIndex];
	}
	
	public static String getPreferencesLabel() {
		return preferencesTexts[currentLocaleIndex];
	}
	
	/**
	 * The template labels from here to getNestedActionsLabel are public, so code outside the
	 * package can read them.
	 */
	public static String getFractionLabel() {
		return fractionTexts[currentLocaleIndex];
	}
	public static String getSquareRootLabel() {
		return squareRootTexts[currentLocaleIndex];
	}
	public static String getRadicalLabel() {
		return radicalTexts[currentLocaleIndex];
	}
	public static String getStyleChangeLabel() {
		return styleChangeTexts[currentLocaleIndex];
	}
	public static String getTextLabel() {
		return textTexts[currentLocaleIndex];
	}
	
	public static String getExpressionGroupLabel() {
		return expressionGroupTexts[currentLocaleIndex];
	}
	public static String getParenthesizedLabel() {
		return parenthesizedTexts[currentLocaleIndex];
	}
	public static String getSubscriptLabel() {
		return subscriptTexts[currentLocaleIndex];
	}
	
	public static String getSuperscriptLabel() {
		return superscriptTexts[currentLocaleIndex];
	}
	
	public static String getSubSuperscriptLabel() {
		return subSuperscriptTexts[currentLocaleIndex];
	}
	
	public static String getMultiscriptsLabel() {
		return multiscriptsTexts[currentLocaleIndex];
	}
	
	public static String getUnderscriptLabel() {
		return underscriptTexts[currentLocaleIndex];
	}	
	
	public static String getOverscriptLabel() {
		return overscriptTexts[currentLocaleIndex];
	}	
	
	public static String getUnderOverscriptLabel() {
		return underOverscriptTexts[currentLocaleIndex];
	}
	
	public static String getToggleLabel() {
		return toggleTexts[currentLocaleIndex];
	}
	
	public static String getStatuslineLabel() {
		return statuslineTexts[currentLocaleIndex];
	}
	
	public static String getHighlightLabel() {
		return highlightTexts[currentLocaleIndex];
	}
	
	public static String getLinkLabel() {
		return linkTexts[currentLocaleIndex];
	}	
	
	public static String getMouseoverLabel() {
		return mouseoverTexts[currentLocaleIndex];
	}
	
	public static String getNestedActionsLabel() {
		return nestedActionsTexts[currentLocaleIndex];
	}
	
	public static String getPreviewLabel(){
		return previewTexts[currentLocaleIndex];
	}
	
	/**
	 * getPrintLabel has package access while its neighbours getPreviewLabel and getQuitLabel are
	 * public.
	 */
	static String getPrintLabel(){
		return printTexts[currentLocaleIndex];
	}
	
	public static String getQuitLabel() {
		return quitTexts[currentLocaleIndex];
	}
	
	/**
	 * Most getters from here on are package-private. Callers outside VelbeLix.locale can reach
	 * only the ones marked public.
	 */
	static String getAnalyzeLabel() {
		return analyzeTexts[currentLocaleIndex];
	}	
	static String getHomePageDirectoryLabel() {
		return homePageDirectoryTexts[currentLocaleIndex];
	}
	static String getDetailInformationLabel() {
		return detailInfoTexts[currentLocaleIndex];
	}
	static String getChartLabel() {
		return chartTexts[currentLocaleIndex];
	}
	static String getSummaryByDateLabel() {
		return summaryByDateTexts[currentLocaleIndex];
	}
	static String getSummaryByWeekLabel() {
		return summaryByWeekTexts[currentLocaleIndex];
	}
	static String getSummaryByHostLabel() {
		return summaryByHostTexts[currentLocaleIndex];
	}
	static String getSummaryByIpLabel() {
		return summaryByIpTexts[currentLocaleIndex];
	}
	static String getSummaryByDomainLabel() {
		return summaryByDomainTexts[currentLocaleIndex];
	}
	static String getSummaryByBrowserLabel() {
		return summaryByBrowserTexts[currentLocaleIndex];
	}
	static String getSummaryByPreviousUrlLabel() {
		return summaryByPreviousUrlTexts[currentLocaleIndex];
	}
	static String getSummaryByPreviousHostLabel() {
		return summaryByPreviousHostTexts[currentLocaleIndex];
	}
	static String getSummaryByPreviousDomainLabel() {
		return summaryByPreviousDomainTexts[currentLocaleIndex];
	}
	static String getSummaryByHourLabel() {
		return summaryByHourTexts[currentLocaleIndex];
	}
	static String getSummaryByMonthLabel() {
		return summaryByMonthTexts[currentLocaleIndex];
	}
	static String getSummaryByRequestCommandLabel() {
		return summaryByRequestCommandTexts[currentLocaleIndex];
	}
	static String getAccessCountChartLabel() {
		return accessCountChartTexts[currentLocaleIndex];
	}
	static String getReportLabel() {
		return reportTexts[currentLocaleIndex];
	}
	static String getTodayActivityLabel() {
		return todayActivityTexts[currentLocaleIndex];
	}
	static String getMonthlyLabel() {
		return monthlyTexts[currentLocaleIndex];
	}
	static String getSpecificPeriodLabel() {
		return specificPeriodTexts[currentLocaleIndex];
	}
	static String getAccessLogFileLabel() {
		return accessLogFileTexts[currentLocaleIndex];
	}
	static String getOutputReportFileNameLabel() {
		return outputReportFileNameTexts[currentLocaleIndex];
	}
	static String getBrowseLabel() {
		return browseTexts[currentLocaleIndex];
	}
	
	/**
	 * Returns the same text as getContentsMenuLabel and getContentsHeaderLabel, although each
	 * reads its own array.
	 */
	static String getContentsLabel() {
		return contentsTexts[currentLocaleIndex];
	}
	
	static String getToolLabel() {
		return toolTexts[currentLocaleIndex];
	}
	
	public static String getHelpLabel() {
		return helpTexts[currentLocaleIndex];
	}
	
	static String getAboutLabel() {
		return aboutTexts[currentLocaleIndex];
	}

	static String getContentsMenuLabel() {
		return contentsMenuTexts[currentLocaleIndex];
	}
	
	static String getAboutNextVersionLabel() {
		return aboutNextVersionTexts[currentLocaleIndex];
	}
	static String getRemittanceLabel() {
		return remittanceTexts[currentLocaleIndex];
	}
	
	static String getIntervalAnalysisLabel() {
		return intervalAnalysisTexts[currentLocaleIndex];
	}
	/**
	 * getIntervalLabel and getIntervalSecLabel return equal strings because their arrays hold the
	 * same pair.
	 */
	static String getIntervalLabel() {
		return intervalTexts[currentLocaleIndex];
	}
	static String getBeganLabel() {
		return beganTexts[currentLocaleIndex];
	}
	static String getUpdatedLabel() {
		return updatedTexts[currentLocaleIndex];
	}
	static String getIntervalSecLabel() {
		return intervalSecTexts[currentLocaleIndex];
	}	
	static String getProductCodeLabel() {
		return productCodeTexts[currentLocaleIndex];
	}	
	static String getUserAuthorizationCodeLabel() {
		return userAuthorizationCodeTexts[currentLocaleIndex];
	}	
	static String getTraceRecordLabel() {
		return traceRecordTexts[currentLocaleIndex];
	}	
	static String getTraceFileLabel() {
		return traceFileTexts[currentLocaleIndex];
	}
	static String getPasswordLabel() {
		return passwordTexts[currentLocaleIndex];
	}
	static String getConfigurationLabel() {
		return configurationTexts[currentLocaleIndex];
	}
	static String getProxyServerLabel() {
		return proxyServerTexts[currentLocaleIndex];
	}
	static String getLoadingLabel() {
		return loadingTexts[currentLocaleIndex];
	}
	static String getAnalysisLabel() {
		return analysisTexts[currentLocaleIndex];
	}
	static String getCommonConfigLabel() {
		return commonConfigTexts[currentLocaleIndex];
	}
	static String getDetailConfigLabel() {
		return detailConfigTexts[currentLocaleIndex];
	}
	static String getHomePageMonitorLabel() {
		return homePageMonitorTexts[currentLocaleIndex];
	}
	static String getHomePageMonitorCaptionLabel() {
		return homePageMonitorCaptionTexts[currentLocaleIndex];
	}
	static String getEnterAuthorizationCodeLabel() {
		return enterAuthorizationCodeTexts[currentLocaleIndex];
	}
	static String getConfigSummaryByRequestCommandLabel() {
		return configSummaryByRequestCommandTexts[currentLocaleIndex];
	}
	static String getEnterAnalysisStringLabel() {
		return enterAnalysisStringTexts[currentLocaleIndex];
	}
	static String getLoadedLabel() {
		return loadedTexts[currentLocaleIndex];
	}
	static String getCreatedLabel() {
		return createdTexts[currentLocaleIndex];
	}
	/**
	 * Each one-line getter below reads one two-element array at currentLocaleIndex. None of them
	 * returns null, because every array entry is a string or char literal.
	 */
	static String getNumberLabel() { return numberTexts[currentLocaleIndex]; }
	static String getAccessDateTimeLabel() { return accessDateTimeTexts[currentLocaleIndex]; }
	static String getHostNameLabel() { return hostNameTexts[currentLocaleIndex]; }
	static String getIpAddressLabel() { return ipAddressTexts[currentLocaleIndex]; }
	static String getDomainNameLabel() { return domainNameTexts[currentLocaleIndex]; }
	static String getBrowserLabel() { return browserTexts[currentLocaleIndex]; }
	static String getPreviousHostNameLabel() { return previousHostNameTexts[currentLocaleIndex]; }
	static String getPreviousDomainNameLabel() { return previousDomainNameTexts[currentLocaleIndex]; }
	static String getPreviousUrlLabel() { return previousUrlTexts[currentLocaleIndex]; }
	static String getHourLabel() { return hourTexts[currentLocaleIndex]; }
	static String getMonthLabel() { return monthTexts[currentLocaleIndex]; }
	static String getDayOfWeekLabel() { return dayOfWeekTexts[currentLocaleIndex]; }
	static String getHomePageRemarksLabel() { return homePageRemarksTexts[currentLocaleIndex]; }
	static String getRequestCommandLabel() { return requestCommandTexts[currentLocaleIndex]; }
	static String getZoomInAnalysisLabel() { return zoomInAnalysisTexts[currentLocaleIndex]; }
	static String getAccessCountLabel() { return accessCountTexts[currentLocaleIndex]; }
	static String getAccessRankingLabel() { return accessRankingTexts[currentLocaleIndex]; }
	static String getLoadCountLabel() { return loadCountTexts[currentLocaleIndex]; }
	static String getLoadingDotsLabel() { return loadingDotsTexts[currentLocaleIndex]; }
	static String getAnalyzingLabel() { return analyzingTexts[currentLocaleIndex]; }
	static String getDrawingLabel() { return drawingTexts[currentLocaleIndex]; }
	static String getWritingLabel() { return writingTexts[currentLocaleIndex]; }
	static String getAddressBookLabel() { return addressBookTexts[currentLocaleIndex]; }
	static String getMaxLoadLinesLabel() { return maxLoadLinesTexts[currentLocaleIndex]; }
	static String getLoadPeriodLabel() { return loadPeriodTexts[currentLocaleIndex]; }
	static String getContentsHeaderLabel() { return contentsHeaderTexts[currentLocaleIndex]; }
	static String getOrderByLabel() { return orderByTexts[currentLocaleIndex]; }
	static String getAscendingLabel() { return ascendingTexts[currentLocaleIndex]; }
	static String getDescendingLabel() { return descendingTexts[currentLocaleIndex]; }
	static String getDisplayPeriodLabel() { return displayPeriodTexts[currentLocaleIndex]; }
	static String getAnalysisPeriodLabel() { return analysisPeriodTexts[currentLocaleIndex]; }
	static String getUnspecifiedLabel() { return unspecifiedTexts[currentLocaleIndex]; }
	static String getTodayOnlyLabel() { return todayOnlyTexts[currentLocaleIndex]; }
	static String getCurrentMonthOnlyLabel() { return currentMonthOnlyTexts[currentLocaleIndex]; }
	static String getMaxDisplayLinesLabel() { return maxDisplayLinesTexts[currentLocaleIndex]; }
	static String getYearLabel() { return yearTexts[currentLocaleIndex]; }
	static String getDayLabel() { return dayTexts[currentLocaleIndex]; }
	/**
	 * Returns the same text for both languages.
	 */
	static String getNotApplicableLabel() { return notApplicableTexts[currentLocaleIndex]; }
	static String getUnknownLabel() { return unknownTexts[currentLocaleIndex]; }
	static String getFromLabel() { return fromTexts[currentLocaleIndex]; }
	static String getToLabel() { return toTexts[currentLocaleIndex]; }
	/**
	 * The public getters in this block serve dialogs outside the package; the package-private ones
	 * are reachable only inside VelbeLix.locale.
	 */
	public static String getDoneLabel() { return doneTexts[currentLocaleIndex]; }
	public static String getApplyLabel() { return applyTexts[currentLocaleIndex]; }
	public static String getApplyToSelectionLabel() { return applyToSelectionTexts[currentLocaleIndex]; }
	public static String getSetAsDefaultsLabel() { return setAsDefaultsTexts[currentLocaleIndex]; }
	static String getSelectLabel() { return selectTexts[currentLocaleIndex]; }
	public static String getSelectAllLabel() { return selectAllTexts[currentLocaleIndex]; }
	public static String getLayoutsLabel() { return layoutsTexts[currentLocaleIndex]; }
	public static String getScriptsLabel() { return scriptsTexts[currentLocaleIndex]; }
	public static String getSymbolLabel() { return symbolTexts[currentLocaleIndex]; }
	public static String getTableLabel() { return tableTexts[currentLocaleIndex]; }
	public static String getActionsLabel() { return actionsTexts[currentLocaleIndex]; }
	public static String getActionLabel() { return actionTexts[currentLocaleIndex]; }
	public static String getRowsLabel() { return rowsTexts[currentLocaleIndex]; }
	public static String getColumnsLabel() { return columnsTexts[currentLocaleIndex]; }
	public static String getRestoreDefaultsLabel() { return restoreDefaultsTexts[currentLocaleIndex]; }	
	static String getDeselectLabel() { return deselectTexts[currentLocaleIndex]; }
	static String getClickLabel() { return clickTexts[currentLocaleIndex]; }	
	static String getCreateModifyPasswordLabel() { return createModifyPasswordTexts[currentLocaleIndex]; }
	static String getEnterPasswordLabel() { return enterPasswordTexts[currentLocaleIndex]; }
	static String getPasswordPromptLabel() { return passwordPromptTexts[currentLocaleIndex]; }
	static String getOldPasswordLabel() { return oldPasswordTexts[currentLocaleIndex]; }	
	static String getNewPasswordLabel() { return newPasswordTexts[currentLocaleIndex]; }	
	static String getInitialScreenLabel() { return initialScreenTexts[currentLocaleIndex]; }	
	static String getAddToHomeDirectoryLabel() { return addToHomeDirectoryTexts[currentLocaleIndex]; }	
	static String getCreateReportByBatchLabel() { return createReportByBatchTexts[currentLocaleIndex]; }	
	static String getLoadDomainDictionaryLabel() { return loadDomainDictionaryTexts[currentLocaleIndex]; }	
	static String getNoDataLabel() { return noDataTexts[currentLocaleIndex]; }	
	
	static String getPortLabel() { return portTexts[currentLocaleIndex]; }
	static String getPropertyLabel() { return propertyTexts[currentLocaleIndex]; }	
	public static String getOkLabel() { return okTexts[currentLocaleIndex]; }
	static String getYesLabel() { return yesTexts[currentLocaleIndex]; }	
	static String getNoLabel() { return noTexts[currentLocaleIndex]; }	
	public static String getCancelLabel() { return cancelTexts[currentLocaleIndex]; }	
	static String getDeleteLabel() { return deleteTexts[currentLocaleIndex]; }	
	static String getModifyLabel() { return modifyTexts[currentLocaleIndex]; }	
	/**
	 * getStopLabel and getStopActionLabel read different arrays that hold the same pair.
	 */
	static String getStopLabel() { return stopTexts[currentLocaleIndex]; }	
	public static String getSaveLabel() { return saveTexts[currentLocaleIndex]; }	
	static String getHowToGetAuthorizationLabel() { return howToGetAuthorizationTexts[currentLocaleIndex]; }	
	static String getOverwriteLabel() { return overwriteTexts[currentLocaleIndex]; }	
	static String getAddLabel() { return addTexts[currentLocaleIndex]; }	
	static String getCloseLabel() { return closeTexts[currentLocaleIndex]; }	
	static String getGoLabel() { return goTexts[currentLocaleIndex]; }	
	static String getStartLabel() { return startTexts[currentLocaleIndex]; }	
	static String getStopActionLabel() { return stopActionTexts[currentLocaleIndex]; }	
	static String getPauseLabel() { return pauseTexts[currentLocaleIndex]; }	
	static String getSetTemporaryLabel() { return setTemporaryTexts[currentLocaleIndex]; }		

	static String getFileManagerLabel() { return fileManagerTexts[currentLocaleIndex]; }
	static String getSetLabel() { return setTexts[currentLocaleIndex]; }
	
	/**
	 * Each of these returns a file name whose suffix depends on the current language. Opening or
	 * reading the file is left to the caller.
	 */
	static String getAboutFileName(){ return aboutFileNames[currentLocaleIndex]; }
	static String getNextFileName(){ return nextFileNames[currentLocaleIndex]; }
	static String getFunctionFileName(){ return functionFileNames[currentLocaleIndex]; }
	static String getRemittanceFileName(){ return remittanceFileNames[currentLocaleIndex]; }
	
	/**
	 * Returns the relative path stored in logoPaths for the current language, unchanged.
	 */
	static String getLogoPath(){ return logoPaths[currentLocaleIndex]; }
	
	/**
	 * The constructors call this after they set currentLocaleIndex. Called before any constructor,
	 * it returns the English font name because the index starts at English.
	 */
	static String getDialogFontName(){ return dialogFontNames[currentLocaleIndex]; }
	public static String getFallbackFontName(){ return fallbackFontNames[currentLocaleIndex]; }
	
	/**
	 * Both entries are 12, so the size passed to new Font does not depend on the language.
	 */
	static int getFontSize(){ return fontSizes[currentLocaleIndex]; }		
		
	/**
	 * Each row is {Chinese, English}, and a row's position is its note number, as given in the
	 * trailing comment. getNote indexes rows by that number, so removing or reordering a row
	 * shifts every later number that callers pass. Rows 13 and 37 hold identical text. A "$1" in a
	 * row marks where formatNote inserts its argument; rows 25, 27, 32, 36, 39, 40, 53 and 61 have
	 * one.
	 */
	static String[][] notes = {{"终止", "Terminated"},	//0
													{"先打开访问日志文件（文件->打开）", "Open Access Log File first(File -> Open)"},	//1
													{"访问日志文件地址(URL)", "Address of Access Log File (URL)"},	//2
													{"内存不足，是否需要直接写到文件中？", "Insufficient memory. Do you want to write on file?"},	//3
													{"没有找到访问日志文件。请输入正确的地址。", "Access Log File is not found. Enter correct address"},	//4
													{"历史信息不存在", "History Information doesn't exist"},	//5
													{"备注", "Remarks"},	//6
													{"没有连接网络或者无法找到访问日志文件", "Network is not connected or Access Log File is not found."},	//7
													{"保存还没有完成", "Save is not completed"},	//8
													{"保存完成", "Save is completed"},	//9
													{"无数据需要保存", "No data to save"},	//10
													{"无可显示数据或者文件格式不适用", "No data to display or file format is not applicable"},	//11
													{"错误日期格式", "Wrong Date Format"},	//12
													{"内存不足。", "Insufficient memory."},	//13
													{"临时添加。按<保存>永久性修改。", "Added temporary.Press <Save> to save modified permanently."},	//14
													{"临时输出。按<保存>永久性修改。", "Deleted temporary.Press <Save> to save modified permanently."},	//15
													{"临时修改。按<保存>永久性修改。", "Modified temporary.Press <Save> to save modified permanently."},	//16
													{"文件类型错误。后缀必须是(.wit)", "Wrong file type. Extension must be (.wit)"},	//17
													{"请输入新的密码两次。", "Enter new Password twice."},	//18
													{"两次输入的新的密码不一致。", "These two new Passwords are not same."},	//19
													{"装载失败", "Loading failure"},	//20
													{"保存失败", "Saving failure"},	//21
													{"错误密码", "Wrong Password!"},	//22
													{"新的密码程度错误", "New Password has wrong length"},	//23
													{"新的密码生成", "New Password is created"},	//24
													{"访问日志文件有 $1 条记录。需要加载吗？", "Access Log has $1 records. You want to load ?"},	//25
													{"没有找到访问计数器。", "Access Counter File is not found."},	//26
													{"间隔值必须大于 $1 。", "Interval value must be greater than $1."},	//27
													{"装载失败：全部访问计算器次数是减少的。", "Loading failure : Total access counter is reducing."},	//28
													{"请输入用户授权代码", "Please enter User Authorization Code"},	//29
													{"用户授权密码是错误的！", "User Authorization Code is wrong !"},	//30
													{"用户授权代码被接受", "User Authorization Code is accepted"},	//31
													{"$1 已经存在。覆盖吗？", "$1 is already exist. You want to overwrite ?"},	//32
													{"无法修改，请按 <添加> ", "<Modify>is not available. Press<Add>"},	//33
													{"<添加> 不可用。请按 <修改> ", "<Add>is not available. Press<Modify>"},	//34													
													{"在主页目录里找不到地址", "Address is not found in Home Page Directory"},	//35
													{"访问计数器文件没有找到。($1)", "Access Counter File is not found.($1)"},	//36
													{"内存不足。", "Insufficient memory."},	//37
													{"测试版已经过期。请申请合法的用户授权代码。", "Evaluation is expired. Please apply User Authorization Code."},	//38
													{"访问日志文件中有无法解读的代码。位置在($1)附件。", "There is unreadable code in Access Log File. Around ($1)"},	//39
													{"提示：测试版本最多能够访问不超过 $1 条的访问日志文件。", "NOTE:Evaluation version only can read Access Log less than $1 records."},	//40
													{"起始日期必须等于或者小于截止日期", "Begin Date must be equal or smaller than End Date"},	//41
													{"无可删除项", "No item to delete"},	//42							
													{"请输入输出文件名称", "Please enter Output Report File Name"},	//43
													{"日期错误", "Date is wrong"},	//44
													{"请选择内容", "Please select contents"},	//45
													{"输出文件名无写权限", "Output Report File Name does not have write permission"},	//46
													{"无打印数据", "No data to print"},	//47
													{"打印失败", "Print failed"},	//48													
													{"请从条状图表中选择主页", "Select a Home Page from bar chart"},	//49
													{"产品代码错误", "Product Code is Wrong!"},	//50
													{"请输入用户授权代码", "Enter User Authorization Code"},	//51
													{"用户认证系统已经改变，\n请输入新的用户授权代码。\n谢谢！", "User authorization system has changed,\nplease get new User Authorization Code.\nThank you."},	//52
													{"($1) 装载失败 ", "Loading failure:($1)"},	//53
													{"定义了代理服务器", "Proxy server is defined"},	//54													
													{"无法定义代理服务器", "Proxy server couldn't not be defined"},	//55
													{"代理服务器已经关闭，请重新启动Acme日志分析器", "Proxy server is turned off, please re-start Witness"},	//56
													{"产品代码错误", "Product Code is wrong"},	//57
													{"用户授权代码没有产生", "User Authorization Code is not created"},	//58
													{"在访问日志中找不到目录路径", "Directives not found in Access Log"},	//59
													{"访问日志格式无法识别", "Couldn't recognize the format of Access Log"},	//60
													{"无法识别目录格式($1)", "Couldn't recognize the format of directives ($1)"},	//61
													};

	/**
	 * Shared by all callers. Each constructor rebuilds it from the dialog font name and size of
	 * the selected language, and it stays null until a constructor runs.
	 */
	static Font font;						
	
	
	/**
	 * Valid numbers are 0 to 61, one per row of notes. Any other number throws
	 * ArrayIndexOutOfBoundsException. The text comes back with any "$1" still in it; formatNote
	 * fills that slot. Example: getNote(9) with English selected returns "Save is completed".
	 */
	static public String getNote(int noteNumber){
		
		return notes[noteNumber][currentLocaleIndex];
		
	}//end getNote
	
	/**
	 * Looks up note i and puts replace where the first "$1" was. Example: formatNote(25, "120")
	 * with English selected returns "Access Log has 120 records. You want to load ?". A note
	 * without "$1", such as 9, comes back unchanged and replace is ignored.
	 */
	static public String formatNote(int i, String replace){
		
		return replacePlaceholder(getNote(i), replace);		

	}//end formatNote

	
	/**
	 * Replaces only the first "$1"; any later occurrence stays in the text. A null replace is
	 * joined as the text "null" by string concatenation, and a null source throws
	 * NullPointerException at indexOf. Example: source "a $1 b" and replace "X" give i = 2, so the
	 * result is "a " + "X" + " b" = "a X b".
	 */
	public static String replacePlaceholder(String source, String replace){
		
		String result = source;		
		
		// indexOf returns -1 when the marker is absent. Neither branch then runs, and result keeps
		// the source text.
		int i = source.indexOf( "$1" );
		
		// A marker at index 0 takes the else branch, which gives the same result: replace +
		// source.substring(2). A text without the marker is returned as it is.
		if ( i > 0 ){
			
			// i + 2 skips both marker characters, "$" and "1". With i = 2 in "a $1 b",
			// substring(4) is " b".
			result = source.substring( 0, i ) + replace + source.substring( i + 2 );			
			
		}else if ( i == 0 ){
			
			// "$1" is the very first character; the code skips the two marker characters.
			result = replace + source.substring( i + 2 );			
			
		}		
		
		return result;
		
	}//end replacePlaceholder
	
	
	/**
	 * Picks Chinese when the Locale's language is "zh" and English for every other language, then
	 * rebuilds the shared font for that language. Both fields are static, so the choice applies to
	 * every caller in the program. A null locale throws NullPointerException.
	 */
	public LocaleStrings(Locale locale) {
		
		// Locale.getLanguage returns the language code in lower case without the country, so "zh"
		// matches Locale.CHINA and Locale.TAIWAN alike.
		if (locale.getLanguage().equals("zh")) {
			
			currentLocaleIndex = LANGUAGE_CHINESE;

		} else {
			
			currentLocaleIndex = LANGUAGE_ENGLISH;
			
		}
		
		// Must come after the index is set, because getDialogFontName and getFontSize read that
		// index. In the reverse order the font would follow the previous language.
		font = new Font(getDialogFontName(), Font.PLAIN, getFontSize());
		
	}	
	
	
	/**
	 * Chooses the language from the authorization code when one is given. A code equal to
	 * countryCode gives English, and any other non-empty code gives Chinese. Example: "US" gives
	 * English, while "us" gives Chinese, since equals is case-sensitive. A null code throws
	 * NullPointerException at length(). The font is then rebuilt for the chosen language.
	 */
	public LocaleStrings(Locale locale, String userAuthorizationCode) {
		
		if (userAuthorizationCode.length() == 0) {
			
			// With an empty code, as in the constructor above, only a "zh" language selects the
			// Chinese strings. Every other language falls through to English.
			if (locale.getLanguage().equals("zh")) {
				
				currentLocaleIndex = LANGUAGE_CHINESE;
				
			} else {
				
				currentLocaleIndex = LANGUAGE_ENGLISH;
				
			}
						
		}else if ( userAuthorizationCode.equals( countryCode )){
			
			currentLocaleIndex = LocaleStrings.LANGUAGE_ENGLISH;
			
		}else{
			
			currentLocaleIndex = LocaleStrings.LANGUAGE_CHINESE;
			
		}
		
		font = new Font(getDialogFontName(), Font.PLAIN, getFontSize());
		
	}	
		
	
	/**
	 * isChinese and isEnglish test the same index. With only the two values the constructors
	 * assign, exactly one of them is true at any time.
	 */
	static boolean isChinese(){
		
		return (currentLocaleIndex == LANGUAGE_CHINESE);
		
	}//end isChinese
	
	static boolean isEnglish(){
		
		return (currentLocaleIndex == LANGUAGE_ENGLISH);
		
	}//end isEnglish
	
	/**
	 * An instance method although it reads only static state. English gives Locale.ENGLISH and
	 * every other index gives Locale.CHINESE; both locales carry a language but no country.
	 */
	Locale getLocale(){
		
		if ( isEnglish() ){
			
			return Locale.ENGLISH;
			
		}else{
			
			return Locale.CHINESE;
			
		}
		
	}//end getLocale
	
	
	/**
	 * Returns null if no constructor has run yet. Otherwise it returns the font built by the most
	 * recent constructor.
	 */
	static Font getFont(){
		
		return font;
		
	}//end getFont
	
	/**
	 * Stores the metrics, then derives charWidth from the width of '8' and lineHeight from
	 * getHeight. This overwrites any earlier values from setCharWidth or setLineHeight. A null
	 * argument throws NullPointerException only after the field has already been set to null.
	 */
	static void setFontMetrics(FontMetrics fontMetrics) {
		
		LocaleStrings.fontMetrics = fontMetrics;
		// Only '8' is measured. In a proportional font other characters may be wider or narrower
		// than this value.
		charWidth = fontMetrics.charWidth('8');
		lineHeight = fontMetrics.getHeight();

	}

	
	/**
	 * Returns 0 until setFontMetrics or setCharWidth has run.
	 */
	static int getCharWidth() {
		return charWidth;
	}

	/**
	 * The value holds until the next setFontMetrics call, which replaces it with the measured
	 * width.
	 */
	static void setCharWidth(int width) {
		charWidth = width;
	}

	
	static int getLineHeight() {
		return lineHeight;
	}

	/**
	 * Like setCharWidth, this value holds until the next setFontMetrics call replaces it.
	 */
	static void setLineHeight(int height) {
		lineHeight = height;
	}
	
	
	/**
	 * Measures with the metrics stored by setFontMetrics, not with the font field. The two can
	 * differ if the caller passed metrics for another font, and the call throws
	 * NullPointerException if no metrics were stored.
	 */
	static int getStringWidth(String s) {
		return LocaleStrings.fontMetrics.stringWidth(s);
	}

	/**
	 * Numbers 1 to 7 map to Sunday through Saturday, the same numbering as java.util.Calendar's
	 * DAY_OF_WEEK; English gives a three-letter upper-case name. Any other number, such as 0 or 8,
	 * falls through both branches to null, so callers must handle null. Example: 4 with English
	 * selected gives "WED".
	 */
	String getWeekdayName(int dayOfWeek) {
		
		// Any index other than LANGUAGE_ENGLISH, not only LANGUAGE_CHINESE, takes the Chinese
		// names.
		if ( currentLocaleIndex == LANGUAGE_ENGLISH ){
		
			if ( dayOfWeek == 1 ) return "SUN";
			if ( dayOfWeek == 2 ) return "MON";
			if ( dayOfWeek == 3 ) return "TUE";
			if ( dayOfWeek == 4 ) return "WED";
			if ( dayOfWeek == 5 ) return "THU";
			if ( dayOfWeek == 6 ) return "FRI";
			if ( dayOfWeek == 7 ) return "SAT";
			
		}else{
			
			if ( dayOfWeek == 1 ) return "周日";
			if ( dayOfWeek == 2 ) return "周一";
			if ( dayOfWeek == 3 ) return "周二";
			if ( dayOfWeek == 4 ) return "周三";
			if ( dayOfWeek == 5 ) return "周四";
			if ( dayOfWeek == 6 ) return "周五";
			if ( dayOfWeek == 7 ) return "周六";
			
		}
		
		//total error
		return null;
		
	}//end getWeekdayName
	

	/**
	 * Same mapping as getWeekdayName, keyed by text instead. compareTo returns 0 only for
	 * identical content, so only the exact strings "1" to "7" match; " 1", "01" or "1.0" return
	 * null. A null argument throws NullPointerException at the first compareTo.
	 */
	String getWeekdayFromNumberText(String number){
		
		if ( currentLocaleIndex == LocaleStrings.LANGUAGE_ENGLISH ){
		
			if ( number.compareTo( "1" ) == 0 ) return "SUN";
			if ( number.compareTo( "2" ) == 0 ) return "MON";
			if ( number.compareTo( "3" ) == 0 ) return "TUE";
			if ( number.compareTo( "4" ) == 0 ) return "WED";
			if ( number.compareTo( "5" ) == 0 ) return "THU";
			if ( number.compareTo( "6" ) == 0 ) return "FRI";
			if ( number.compareTo( "7" ) == 0 ) return "SAT";
			
		}else{
			
			// As in getWeekdayName, "1" gives the Sunday name here; the Chinese order matches the
			// English branch entry for entry.
			if ( number.compareTo( "1" ) == 0 ) return "周日";
			if ( number.compareTo( "2" ) == 0 ) return "周一";
			if ( number.compareTo( "3" ) == 0 ) return "周二";
			if ( number.compareTo( "4" ) == 0 ) return "周三";
			if ( number.compareTo( "5" ) == 0 ) return "周四";
			if ( number.compareTo( "6" ) == 0 ) return "周五";
			if ( number.compareTo( "7" ) == 0 ) return "周六";
			
		}
		
		//total error
		return null;

	}//end getWeekdayFromNumberText

}
