package VelbeLix.startup;

/**
 * Licence gate at the start of the Publisher and the Editor. No licence key format is known in this
 * tree, so the licence is never confirmed: the launch mode is never 2 (run the program), there is no
 * registration, and the key handed to the converter is the "Keyfile not found" key that the
 * conversion refuses. Nothing (option, setting, file) changes these answers.
 */
public class StartupOptions {

    /** Launch mode: 2 runs the program, any other mode shows the licence notice instead. */
    public int getMode() {
        // Fixed at 0. Any mode other than 2 sends the start to the licence window.
        return 0;
    }

    public boolean hasRegistration() {
        return false;
    }

    public String getRegistration() {
        // Null, in line with hasRegistration always answering false.
        return null;
    }

    /** The licence key passed on to the converter. */
    public String getPreferences() {
        return "Keyfile not found";
    }
}
