/*
 * Tests that MathPanel setters called before the panel is shown take effect at its first paint,
 * and that setters called afterwards re-read the source at once. shown() places the panel in a
 * frame and paints it once into an offscreen image. Input files are written into JUnit's temporary
 * directory, and results are checked through getTexOutput.
 */
package VelbeLix.editor2;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MathPanelTest {

    @TempDir
    File dir;

    /** The panel in a window, painted once: its setters only store their values until then. */
    private static MathPanel shown(MathPanel panel) {
        Frame frame = new Frame();
        frame.add(panel);
        frame.setSize(300, 100);
        frame.addNotify();
        frame.validate();
        // Painting into a BufferedImage's graphics runs the first paint without making the frame
        // visible.
        panel.paint(new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB).getGraphics());
        return panel;
    }

    private String file(String name, String text) throws Exception {
        File file = new File(dir, name);
        // getBytes uses the platform charset; the texts written here are plain ASCII.
        Files.write(file.toPath(), text.getBytes());
        return file.getPath();
    }

    @Test
    void filesSetBeforeThePanelIsShownAreRead() throws Exception {
        MathPanel panel = new MathPanel();
        panel.setSourceFile(file("eq.mml", "<math><mi>q</mi></math>"));
        assertTrue(shown(panel).getTexOutput().contains("<mi>q</mi>"), panel.getTexOutput());

        panel = new MathPanel();
        // The macro file defines sq with one argument as that argument squared, so sq of y expands
        // to y^2 and yields an mn of 2.
        panel.setExtraText(file("macros.tex", "\\define{\\sq}[1]{#1^2}\n"));
        panel.setSource("\\sq{y}");
        assertTrue(shown(panel).getTexOutput().contains("<mn>2</mn>"), panel.getTexOutput());
    }

    @Test
    void aParserOrMacroFileChosenOnceShownReadsTheSourceAgain() throws Exception {
        MathPanel panel = new MathPanel();
        panel.setParserName("mathml");
        panel.setSource("y^2");
        // The source y^2 was set under mathml; the assertion then needs an mn of 2 after the
        // switch to webtex.
        shown(panel).setParserName("webtex");
        assertTrue(panel.getTexOutput().contains("<mn>2</mn>"), panel.getTexOutput());

        panel.setSource("\\sq{y}");
        // Without a macro file, sq is not defined and no mn of 2 appears.
        assertFalse(panel.getTexOutput().contains("<mn>2</mn>"), panel.getTexOutput());
        panel.setExtraText(file("macros.tex", "\\define{\\sq}[1]{#1^2}\n"));
        assertTrue(panel.getTexOutput().contains("<mn>2</mn>"), panel.getTexOutput());
    }
}
