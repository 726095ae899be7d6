package VelbeLix.color;

/**
 * The directory of the help pages, set by the program at start before any HelpViewer is created.
 */
public class HelpPaths {
	/**
	 * Null until setHelpPath; a page built before then starts with "null/".
	 */
	private static String helpPath;

	public static void setHelpPath(String path) {
		helpPath = path;
	}

	public static String getHelpPath() {
		return helpPath;
	}
}
