/*
 * Checks the equation viewer applet: one instance gets its equation as webtex text in eq, another
 * as MathML read from a src file. Tests paint each viewer off screen and find ink by exact colour
 * and leftmost column, then drive the setters that page scripts call. Text that cannot be shown
 * must come out as the word error, and script events must reach every added listener.
 */
package VelbeLix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import VelbeLix.color.MessageListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

class ViewerControlTest {

    private static final int BLUE = 0x0000ff, RED = 0xff0000, YELLOW = 0xffff00;

    /**
     * Writes the MathML to a temporary file and returns its file: URI, the form the src parameter
     * takes.
     */
    private static String mathmlFile(String mathml) throws Exception {
        File file = Files.createTempFile("equation", ".mml").toFile();
        file.deleteOnExit();
        Files.writeString(file.toPath(), mathml);
        return file.toURI().toString();
    }

    @Test
    void showsWebtexAndMathMLFromItsParamsAndAnswersThePageScripts() throws Exception {
        ViewerControl webtex = new ViewerControl();
        AppletPage page = new AppletPage(webtex, "eq=x^2+\\frac{a}{b}", "width=300", "height=100",
                                         "size=20", "background=yellow", "foreground=blue",
                                         "align=left", "padding=10");
        ViewerControl mathml = new ViewerControl();
        AppletPage other = new AppletPage(mathml, "width=300", "height=100",
                "src=" + mathmlFile("<math><mi>x</mi><mo>=</mo><msqrt><mn>2</mn></msqrt></math>"));

        assertTrue(webtex.getMathML().contains("<mfrac>"), webtex.getMathML());
        assertEquals(20, webtex.getFontSize(), 1);
        BufferedImage shown = AppletPage.paint(webtex);
        int[] ink = AppletPage.pixels(shown, BLUE);
        assertTrue(ink[0] > 50 && AppletPage.pixels(shown, YELLOW)[0] > 1000);
        // Left alignment plus 10 pixels of padding puts the first blue column between 10 and 20.
        assertTrue(ink[1] >= 10 && ink[1] < 20, "left aligned after the padding: " + ink[1]);
        assertTrue(mathml.getMathML().contains("<msqrt>"), mathml.getMathML());
        // Colour 0 is black, the default foreground; a leftmost black column past 100 of 300 shows
        // the formula is centred.
        int[] centred = AppletPage.pixels(AppletPage.paint(mathml), 0);
        assertTrue(centred[0] > 50 && centred[1] > 100, "centred by default: " + centred[1]);

        // Doubling the size from 20 to 40 must widen the preferred width by more than half.
        int width = webtex.getPreferredWidth();
        webtex.setMathML("<math><msqrt><mi>y</mi></msqrt></math>");
        assertTrue(webtex.getMathML().contains("<msqrt>") && !webtex.getMathML().contains("mfrac"));
        // setMathML takes webtex as well as MathML, restoring the fraction.
        webtex.setMathML("x^2+\\frac{a}{b}");
        webtex.setFontSize(40);
        assertTrue(webtex.getPreferredWidth() > 1.5 * width);
        webtex.setForegroundColor("red");
        assertEquals("red", webtex.getForegroundColor());
        assertTrue(AppletPage.pixels(AppletPage.paint(webtex), RED)[0] > 50);
        page.close();
        other.close();
    }

    @Test
    void textThatCannotBeShownBecomesTheWordError() throws Exception {
        String[][] pages = {
            {"eq=x^2", "parser=mathml"},                   // the parser disagrees with the text
            {"width=200"},                                 // neither eq nor src
            {"src=file:/nonexistent/equation.mml"},        // src cannot be read
        };
        for (String[] params : pages) {
            ViewerControl viewer = new ViewerControl();
            AppletPage page = new AppletPage(viewer, params);
            // Whitespace is stripped first, so the check does not depend on how the MathML is
            // indented.
            assertTrue(viewer.getMathML().replaceAll("\\s", "")
                       .contains("<mi>e</mi><mi>r</mi><mi>r</mi><mi>o</mi><mi>r</mi>"), viewer.getMathML());
            page.close();
        }
    }

    @Test
    void paddingIsClampedAndScriptEventsReachEveryListener() throws Exception {
        ViewerControl viewer = new ViewerControl();
        AppletPage page = new AppletPage(viewer, "eq=x", "width=200", "height=60", "padding=100",
                                         "FiresScriptEvents=true", "id=first");
        // A padding of 100 cannot fit a 200×60 applet and is clamped to 28.
        assertEquals(28, viewer.eq.padding);

        String[] heard = new String[2];
        viewer.addMainListener(id -> heard[0] = id);
        MessageListener second = id -> heard[1] = id;
        // heard[0] is cleared so the next assertion proves that adding the second listener fires
        // the id "first" to the earlier one as well.
        heard[0] = null;
        viewer.addMainListener(second);
        assertEquals("first", heard[0]);
        assertEquals("first", heard[1]);
        page.close();
    }
}
