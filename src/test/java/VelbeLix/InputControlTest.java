/*
 * Drives an InputControl hosted in an AppletPage, which is given "name=value" parameters such as
 * the starting eq equation. It types keys into the control's editor component, then checks the
 * MathML it returns in packed, escaped, double-escaped and content forms. It also checks that each
 * Base64 image decodes to the size of the on-screen image and that a saved GIF carries its
 * equation to a ViewerControl and to a second InputControl. The last tests cover fallbacks for
 * unknown formats and sizes, clearing, and writing an image file by name.
 */
package VelbeLix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;

class InputControlTest {

    /**
     * Removes whitespace only where it falls between a closing ">" and the next "<", so
     * pretty-printed output compares with one-line strings; for example "<a>\n  <b>" becomes
     * "<a><b>", while spaces inside text stay.
     */
    private static String packed(String mathml) {
        return mathml.replaceAll(">\\s+<", "><").trim();
    }

    @Test
    void editsAnEquationAndGivesItBackAsMathMLAndAsImages() throws Exception {
        InputControl input = new InputControl();
        AppletPage page = new AppletPage(input, "eq=<math><mi>&alpha;</mi></math>", "width=400", "height=150");
        Component editor = input.getMathMLDocument();
        // End puts the caret after the alpha, so the typed "+1" is appended after it, as the
        // expected string below shows.
        editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED));
        // Typed characters go as KEY_TYPED events carrying the character with VK_UNDEFINED, the
        // form AWT uses for character input.
        for (char c : "+1".toCharArray())
            editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));

        // Typing wraps the row in an mrow and turns "+" into an mo and "1" into an mn.
        String typed = "<math><mrow><mi>&alpha;</mi><mo>+</mo><mn>1</mn></mrow></math>";
        assertEquals(typed, packed(input.getMathML()));
        assertEquals(typed, input.getPackedMathML());
        // The double-escaped form changes only "&" to "&amp;", while the escaped form
        // percent-encodes each of the four characters < > + &.
        assertEquals(typed.replace("&", "&amp;"), input.getDoubleEscapedMathML());
        assertEquals(typed.replace("<", "%3C").replace(">", "%3E").replace("+", "%2B").replace("&", "%26"),
                     input.getEscapedMathML());
        // Content MathML is checked by substring because only the apply for alpha plus 1 is fixed;
        // the message argument shows the whole output on failure.
        assertTrue(packed(input.getContentMathML()).contains("<apply><plus/><ci>&alpha;</ci><cn>1</cn></apply>"),
                   input.getContentMathML());

        Image image = input.getEquationImage();
        // Each format is decoded and read back with ImageIO, and its width and height must match
        // the image the control draws.
        for (String format : new String[] {"png", "jpeg", "gif"}) {
            byte[] bytes = Base64.getDecoder().decode(input.getEquationImageBase64(format));
            BufferedImage back = ImageIO.read(new ByteArrayInputStream(bytes));
            assertEquals(image.getWidth(null), back.getWidth(), format);
            assertEquals(image.getHeight(null), back.getHeight(), format);
        }
        page.close();
    }

    @Test
    void theGifImageCarriesItsEquationToAViewerAndToTheSrcOfAnotherInput() throws Exception {
        InputControl input = new InputControl();
        AppletPage page = new AppletPage(input, "eq=<math><msqrt><mi>y</mi></msqrt></math>");
        // deleteOnExit removes the temporary GIF when the JVM ends.
        File gif = Files.createTempFile("equation", ".gif").toFile();
        gif.deleteOnExit();
        Files.write(gif.toPath(), Base64.getDecoder().decode(input.getEquationImageBase64Gif()));

        ViewerControl viewer = new ViewerControl();
        // The src parameter points the viewer at the GIF's URI, and equal MathML shows that the
        // file itself carries the equation.
        AppletPage shown = new AppletPage(viewer, "src=" + gif.toURI());
        assertEquals(packed(input.getMathML()), packed(viewer.getMathML()));

        InputControl second = new InputControl();
        // With both eq and src given, the result holds both the x and the root of y, so the
        // equation from src is added to the one from eq rather than replacing it.
        AppletPage other = new AppletPage(second, "eq=<math><mi>x</mi></math>", "src=" + gif.toURI());
        assertTrue(packed(second.getMathML()).contains("<msqrt><mrow><mi>y</mi></mrow></msqrt>"),
                   second.getMathML());
        assertTrue(packed(second.getMathML()).contains("<mi>x</mi>"), second.getMathML());
        page.close();
        shown.close();
        other.close();
    }

    @Test
    void unknownFormatsAndSizesFallBackAndAClearedEquationIsEmpty() throws Exception {
        InputControl input = new InputControl();
        AppletPage page = new AppletPage(input, "eq=<math><mfrac><mi>a</mi><mi>b</mi></mfrac></math>");
        // An unsupported format name gives an empty string rather than an exception.
        assertEquals("", input.getEquationImageBase64("bmp"));
        // A size that is not a number falls back to the default width, while "40" gives a wider
        // one.
        assertEquals(input.getPreferredWidth(), input.getPreferredWidthAt("big"));
        assertTrue(input.getPreferredWidthAt("40") > input.getPreferredWidth());

        assertFalse(input.isEmpty());
        input.clearEquation();
        assertTrue(input.isEmpty());
        // A cleared equation still packs to a math element holding an empty mrow.
        assertEquals("<math><mrow></mrow></math>", input.getPackedMathML());
        page.close();
    }

    @Test
    void aPageScriptsEquationImageIsWrittenUnderTheNameItGives() throws Exception {
        InputControl input = new InputControl();
        AppletPage page = new AppletPage(input, "eq=<math><mi>x</mi></math>");
        File jpeg = new File("target/equation-image.jpg");  // beside the code base, the project folder
        // Deleting first ensures that a file left by an earlier run cannot pass the check; the
        // return value is ignored, so a missing file is fine.
        jpeg.delete();

        input.createEquationImage("target/equation-image.jpg");

        // Only the width is compared, and it must match the image the control draws.
        assertEquals(input.getEquationImage().getWidth(null), ImageIO.read(jpeg).getWidth());
        jpeg.delete();
        page.close();
    }
}
