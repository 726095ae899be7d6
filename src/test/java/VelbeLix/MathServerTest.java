/*
 * Runs MathServer's rendering with options parsed as main parses them and checks the options file
 * it saves. A second run reads that file back and must save exactly the same lines.
 */
package VelbeLix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import VelbeLix.ui.ArgumentParser;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Begins behind the licence check of main: the options are read as main reads them. */
class MathServerTest {

    @TempDir
    File dir;

    static List<String> saved(File file, String... args) throws Exception {
        // The static options must be set before render, which reads them; the base is the working
        // directory, which ArgumentParser treats as a directory.
        MathServer.options = new ArgumentParser(new URL("file:" + new File("").getAbsolutePath()), args);
        new MathServer().render(args);
        return Files.readAllLines(file.toPath());
    }

    @Test
    void everyOptionSavedToAFileReadsBackToTheSameSettings() throws Exception {
        File first = new File(dir, "first"), second = new File(dir, "second");
        List<String> lines = saved(first, "-size", "24", "-outtype", "MathML_Only", "-namespace",
                "ViewerControl", "-bg", "#ffff00", "-codebase", "classes", "-archive", "eq.jar", "-cabbase",
                "eq.cab", "-macro", "\\define{\\sq}{x^2}", "-lmacro", "macros.txt", "-errors",
                new File(dir, "errors").getPath(), "-keyfile", "key", "-prefix", "m", "-installer", "setup",
                "-imgtype", "GIF", "-saveoptions", first.getPath());
        // Over 25 lines shows that unset options are saved too; the namespace is written in lower
        // case.
        assertTrue(lines.size() > 25 && lines.contains("namespace=viewercontrol"), lines.toString());

        // The file replaces the command line; a line without a value is skipped.
        Files.write(first.toPath(), List.of("bad line", "saveoptions=" + second.getPath()),
                StandardOpenOption.APPEND);
        // The read file replaces the command line, so its size of 24 wins over -size 30, and its
        // appended saveoptions line redirects the save to second.
        assertEquals(lines, saved(second, "-size", "30", "-readoptions", first.getPath()));
    }
}
