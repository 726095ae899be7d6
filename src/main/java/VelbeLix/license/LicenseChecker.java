package VelbeLix.license;

/**
 * Licence check of the command-line converter. Status 2 means a valid licence. No licence file
 * format is known in this tree, so no file is accepted and every check returns status 0.
 */
public class LicenseChecker {

    /**
     * Empty until a check runs; each check then replaces it, so it only describes the latest
     * check.
     */
    private String statusMessage = "";

    public int checkDefaultLicense() {
        statusMessage = "No licence file could be confirmed";
        return 0;
    }

    public int checkLicenseFile(String fileName) {
        statusMessage = "Licence file " + fileName + " could not be confirmed";
        return 0;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
