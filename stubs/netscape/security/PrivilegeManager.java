/*
 * Stand-in for the Netscape browser's applet privilege API. Outside a browser there is no
 * privilege to ask for, so enabling one does nothing.
 */
package netscape.security;

public class PrivilegeManager {

	public static void enablePrivilege(String target) {
	}
}
