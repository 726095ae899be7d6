/*
 * Reads OS and Java system properties once, at class load. It keeps the raw strings, lowercased
 * names, shortened versions and parsed numbers in public static fields, and main prints them.
 */
package VelbeLix;

public class SystemInfo {
    public static String osName = "";

    public static int osMajorNumber = 0;

    public static double osVersionNumber = 0;

    public static String javaVendor = "";

    public static double javaVersionNumber = 0;

    public static String osVersion = "";

    public static String osMajorVersion = "";

    public static String javaVersion = "";

    public static String javaShortVersion = "";

    static {
        osName = System.getProperty("os.name").toLowerCase();
        osVersion = System.getProperty("os.version");
        javaVendor = System.getProperty("java.vendor").toLowerCase();
        javaVersion = System.getProperty("java.version");

        osMajorVersion = majorVersion(osVersion);
        javaShortVersion = shortVersion(javaVersion);

        // All three parses share one try, so the first failure skips the rest and leaves them at
        // 0. For example, os.version "5.15.0-generic" fails the double parse, leaving
        // osVersionNumber and osMajorNumber at 0.
        try {
            javaVersionNumber = Double.valueOf(javaShortVersion).doubleValue();
            osVersionNumber = Double.valueOf(osVersion).doubleValue();
            osMajorNumber = Integer.parseInt(osMajorVersion);
        } catch (NumberFormatException e) {
        }
    }

    /**
     * Returns the text before the first dot, or the whole string if there is none, e.g. "10.0"
     * gives "10".
     */
    static public String majorVersion(String str) {
        int i = str.indexOf(".");
        if (i < 0) {
            i = str.length();
        }
        return str.substring(0, i);
    }

    /**
     * Returns the text up to the second dot: "1.8.0_292" gives "1.8", "17.0.2" gives "17.0", and
     * "11" has no dot so it stays "11". When the only dot is last, as in "1.", the string is cut
     * at that dot, giving "1".
     */
    static public String shortVersion(String str) {
        int i = str.indexOf(".");
        if (!(i == str.length() - 1)) {
            i = str.indexOf(".", i + 1);
        }
        if (i < 0) {
            i = str.length();
        }
        return str.substring(0, i);
    }

    public static void main(String args[]) {
        System.out.println(osName);
        System.out.println(osVersion);
        System.out.println(osVersionNumber);
        System.out.println(osMajorVersion);
        System.out.println(osMajorNumber);
        System.out.println(javaVendor);
        System.out.println(javaVersion);
        System.out.println(javaShortVersion);
        System.out.println(javaVersionNumber);
        System.out.println(javaVersionNumber < 1.4);
        System.out.println(javaVersionNumber <= 1.4);
    }
}
