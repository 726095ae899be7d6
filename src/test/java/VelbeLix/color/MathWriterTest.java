/*
 * Tests that the writer turns "\n", "\r\n" and a lone "\r" into the separator it exposes as
 * lineSeparator, both when saving to a file and when collecting into a buffer.
 */
package VelbeLix.color;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

class MathWriterTest {

    /**
     * Expected strings are built from the writer's own separator, so the assertions hold on any
     * platform.
     */
    private static final String EOL = MathWriter.lineSeparator;

    @Test
    void savesTextToAFileWithPlatformLineEnds() throws Exception {
        File file = Files.createTempFile("markup", ".xml").toFile();
        file.deleteOnExit();
        MathWriter out = new MathWriter(file.getPath());
        out.setContent("<math>\n<mi>x</mi>\r\n</math>");
        // The file is read back only after close, once the content has been written out.
        out.close();
        assertEquals("<math>" + EOL + "<mi>x</mi>" + EOL + "</math>", new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    void lineEndsWrittenApartGiveOneLineEndAndAPendingOneIsPutOutAtTheEnd() {
        MathWriter out = new MathWriter(new StringBuffer());
        out.write("a");
        // A "\r" and a "\n" sent in separate writes still merge into one separator, and the "\r"
        // inside "b\rc" counts as a line end of its own.
        out.write("\r");
        out.write("\n");
        out.write("b\rc");
        // This final '\n' is held back: getText on the next line still ends at "c".
        out.write('\n');
        assertEquals("a" + EOL + "b" + EOL + "c", out.getText());
        // initData puts out the pending line end, so the text gains its final separator.
        out.initData();
        assertEquals("a" + EOL + "b" + EOL + "c" + EOL, out.getText());
    }

    @Test
    void eachNewLineEndsALine() {
        MathWriter out = new MathWriter(new StringBuffer());
        out.write(">> a");
        out.newLine();
        // A second newLine right after the first gives an empty line; unlike "\r" followed by
        // "\n", two calls never merge.
        out.newLine();
        out.write(">> b");
        assertEquals(">> a" + EOL + EOL + ">> b", out.getText());
    }
}
