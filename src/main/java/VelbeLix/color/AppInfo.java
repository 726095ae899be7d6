package VelbeLix.color;

import VelbeLix.operators.Settings;

public class AppInfo implements Settings{
	private static String appName = "";
	private static String appVersion = "";
	private static String edition = "";
	/**
	 * @return Returns the appName.
	 */
	public static String getAppName() {
		return appName;
	}
	/**
	 * @param appName The appName to set.
	 */
	public static void setAppName(String appName) {
		AppInfo.appName = appName;
	}
	/**
	 * @return Returns the appVersion.
	 */
	public static String getAppVersion() {
		return appVersion;
	}
	/**
	 * @param appVersion The appVersion to set.
	 */
	public static void setAppVersion(String appVersion) {
		AppInfo.appVersion = appVersion;
	}
	/**
	 * @return Returns the edition.
	 */
	public static String getEdition() {
		return edition;
	}
	/**
	 * @param edition The edition to set.
	 */
	public static void setEdition(String edition) {
		AppInfo.edition = edition;
	}
	public static String getTitle(){
		// The edition is appended with no separator, so the MathFlow profile gives the title
		// "MathFlow 1.0b8".
		return getAppName() + " "+ getAppVersion() + getEdition();
	}
	/**
	 * Overwrites all three static fields, so the last profile applied decides the title.
	 */
	public static void applyMathFlowProfile(int profile){
		
		AppInfo.setAppName("MathFlow");
		AppInfo.setAppVersion("1.0");
		AppInfo.setEdition("b8");
	}
	/**
	 * Like the MathFlow profile, this replaces earlier values, and the title ends in "2.01".
	 */
	public static void applyGridEditorProfile(int profile){
		AppInfo.setAppName("\u7f51\u68af\u6570\u5b66\u516c\u5f0f\u7f16\u8f91\u5668");
		AppInfo.setAppVersion("2.0");
		AppInfo.setEdition("1");
	}
	public static String getProductName() {
		return getAppName();
	}
	public static String getName() {
		return getAppName();
	}
	public static String getVersion() {
		return getAppVersion();
	}
	public static boolean isDebug(){
		return false;
	}
}
