package VelbeLix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import VelbeLix.ui.ArgumentParser;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Begins behind the licence check of main: the options are read as main reads them. */
class MathServerTest {

    @TempDir
    File dir;

    static List<String> saved(File file, String... args) throws Exception {
        MathServer.options = new ArgumentParser(new URL("file:" + new File("").getAbsolutePath()), args);
        new MathServer().render(args);
        return Files.readAllLines(file.toPath());
    }

    @Test
    void optionsFromTheCommandLineOrAnOptionsFileAreSavedBack() throws Exception {
        File first = new File(dir, "first"), second = new File(dir, "second"), read = new File(dir, "read");
        List<String> lines = saved(first, "-size", "24", "-outtype", "MathML_Only", "-namespace",
                "Mozilla", "-saveoptions", first.getPath());
        assertTrue(lines.contains("size=24") && lines.contains("outtype=mathml_only")
                && lines.contains("namespace=1") && lines.contains("controls=true"), lines.toString());

        Files.write(read.toPath(), ("size=30\nimgtype=GIF\nbad line\nsaveoptions=" + second.getPath() + "\n")
                .getBytes());
        lines = saved(second, "-size", "24", "-readoptions", read.getPath());
        assertTrue(lines.contains("size=30") && lines.contains("imgtype=gif")
                && lines.contains("outtype=applets"), lines.toString());
    }
}
