package VelbeLix.color;

import java.io.File;

/**
 * Static settings shared by the desktop programs: the file separator, the preferences path (under
 * the Editor's and the Publisher's names) and the registration that the start-up licence check
 * hands on. Nothing here confirms a licence.
 */
public class LicenseText {
	public static String fileSeparator = System.getProperty("file.separator");
	/** File name, without extension, of the preferences file in the preferences directory. */
	public static String prefsName = "user";
	/**
	 * Copied once, when the class loads; a later change to prefsName leaves it unchanged.
	 */
	public static String preferencesFileName = prefsName;

	private static String preferencesPath;
	private static boolean registered = false;
	private static String registration;

	/** The path arrives built from the "hp" URL; a file: URL is kept as the file path it names, since the file is opened by name. */
	public static void setPreferencesPath(String path) {
		// Example: "file:/prefs/dir" becomes "/prefs/dir" on a Unix-like system. No URL decoding
		// is done, so "%20" stays as it is. Null passes through unchanged.
		preferencesPath = path != null && path.startsWith("file:") ? new File(path.substring(5)).getPath() : path;
	}

	public static String getPreferencesPath() {
		return preferencesPath;
	}

	public static void setPreferenceDirectory(String path) {
		setPreferencesPath(path);
	}

	public static String getPreferenceDirectory() {
		return getPreferencesPath();
	}

	public static void setRegistered(boolean value) {
		registered = value;
	}

	public static void setRegistration(String value) {
		registration = value;
	}
}
