package VelbeLix.startup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import VelbeLix.key.KeyValidator;
import VelbeLix.license.LicenseChecker;
import java.io.File;
import java.io.FileWriter;
import org.junit.jupiter.api.Test;

class LicenceGatesTest {

    @Test
    void everyGateRefuses() throws Exception {
        StartupOptions start = new StartupOptions();
        assertNotEquals(2, start.getMode());
        assertFalse(start.hasRegistration());
        assertEquals("Keyfile not found", start.getPreferences());

        File file = File.createTempFile("licence", ".key");
        file.deleteOnExit();
        try (FileWriter out = new FileWriter(file)) {
            out.write("licence\n");
        }
        LicenseChecker checker = new LicenseChecker();
        assertNotEquals(2, checker.checkLicenseFile(file.getPath()));
        assertNotEquals(2, checker.checkDefaultLicense());

        KeyValidator key = new KeyValidator("any key", 853973);
        assertFalse(key.isWellFormed() && key.getChecksum() == 115572 && key.isNotExpired());
    }
}
