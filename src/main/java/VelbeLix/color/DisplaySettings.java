package VelbeLix.color;

/**
 * The first step of a desktop program's start: it sets the product name and version, as the
 * applets do with AppInfo.applyGridEditorProfile.
 */
public class DisplaySettings {

	/**
	 * profile is not read; only mode reaches AppInfo.
	 */
	public static void apply(int profile, int mode) {
		AppInfo.applyGridEditorProfile(mode);
	}
}
