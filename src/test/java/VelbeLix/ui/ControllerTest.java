/*
 * Runs whole HTML pages through Controller.convertPage, using Converter settings built by
 * buildParams from the long positional list that the settings helper fills the way MathServer
 * does. Only the output kind, applets, image type and HTML error output vary. Each $...$ webtex
 * equation and inline <math> is written to out as an image tag, inline MathML or an applet tag,
 * and images are saved in the temporary dir as page1, page2 and so on. Macros defined in the
 * page's marked comment apply to the math after it.
 */
package VelbeLix.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import VelbeLix.color.ErrorReporter;
import VelbeLix.color.MathWriter;
import VelbeLix.editor2.HostContext;
import java.awt.Frame;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Conversions begin behind the key check (convertPage), with the settings MathServer passes. */
class ControllerTest {

    /**
     * One webtex equation using the page's \sq macro and one MathML equation, so each conversion
     * yields two outputs.
     */
    static final String PAGE = "<html><head></head><body><!-- VELBELIX \\define{\\sq}[1]{#1^2} -->"
            + "<p>A $\\sq{x}$ and <math><mi>y</mi></math></p></body></html>";

    @TempDir
    File dir;

    final StringBuffer out = new StringBuffer();
    /**
     * Not final, because the error-file test swaps in a reporter that writes to a file.
     */
    ErrorReporter errors = new ErrorReporter(new StringBuffer());
    /**
     * A field initializer, so each test gets its own controller and host.
     */
    final Controller controller = newController();

    static Controller newController() {
        HostContext host = new HostContext();
        host.setComponent(new Frame(), null);
        return new Controller(host);
    }

    /** processReader's order as MathServer fills it: outtype, image type, html errors. */
    Converter settings(String page, boolean mathml, boolean applets, String imgType, boolean htmlErrors) {
        // Image type "none" turns image output off; the dir path is passed with a trailing "/" and
        // "page" as the name prefix, which the first test shows gives files such as page1.png in
        // dir.
        boolean images = !imgType.equals("none");
        return controller.buildParams(new StringReader(page), new MathWriter(out), errors, mathml,
                applets, null, "", 18, null, null, 0, "left", "baseline", null,
                "VelbeLix.ViewerControl", null, null, "auto", null, "auto", true, false, 0, false, "",
                false, false, null, images, imgType, "", dir.getPath() + "/", "page", "colors",
                "excellent", false, false, true, htmlErrors, null, 0.0, 1.0, 1.0, 1, 0);
    }

    @Test
    void writesAnImageFileAndTagPerEquationForEachType() throws Exception {
        String[][] types = {{"png", "png"}, {"jpeg", "jpg"}, {"gif", "gif"}};
        for (String[] type : types) {
            // out is cleared for each type so the checks see only this run's page.
            out.setLength(0);
            controller.convertPage(settings(PAGE, false, false, type[0], false));
            for (int i = 1; i <= 2; i++) {
                String name = "page" + i + "." + type[1];
                // Equations are numbered from 1, and the jpeg type writes the jpg extension.
                assertTrue(out.indexOf("<img src=\"" + name + "\"") > 0, out.toString());
                assertTrue(ImageIO.read(new File(dir, name)).getWidth() > 0, name);
            }
            // No $ delimiter survives once both equations are replaced.
            assertFalse(out.toString().contains("$"));
        }
    }

    @Test
    void writesInlineMathmlWithThePageMacrosAndTheHeaderDeclaration() {
        Converter inline = settings(PAGE, true, false, "none", false);
        // The header declaration and the "m:" prefix give the html tag a namespace for the prefix
        // and put an object element at the start of head, and the MathML elements carry the
        // prefix.
        inline.setHeaderDeclaration(3);
        inline.setPrefix("m:");
        controller.convertPage(inline);
        String page = out.toString();
        assertTrue(page.contains("<html xmlns:m=\"http://www.w3.org/1998/Math/MathML\"><head>"
                + "<object id=\"mathplayer\""), page);
        assertTrue(page.contains("<m:mi>x</m:mi>") && page.contains("<m:mn>2</m:mn>"), page);
        assertTrue(page.contains("<m:math><m:mi>y</m:mi></m:math>"), page);
        // The macro comment is removed from the output and no applet tags are written.
        assertFalse(page.contains("<applet") || page.contains("$") || page.contains("<!--"), page);
    }

    @Test
    void writesAppletTagsSizedAsTheirImagesWithTheSourceAndPageMacros() throws Exception {
        Converter applets = settings(PAGE, false, true, "png", false);
        applets.setExpandEquation(false);
        // The expected height is read back from page1.png, so the applet tag must match the image
        // written for the same equation.
        applets.setYScale(2);
        controller.convertPage(applets);
        String page = out.toString();
        assertTrue(page.contains("<applet code=\"VelbeLix.ViewerControl\""), page);
        assertTrue(page.contains("height=\"" + ImageIO.read(new File(dir, "page1.png")).getHeight() + "\""), page);
        // With setExpandEquation(false) the eq param keeps the macro call as written, the page
        // macros travel in their own param, and each equation names its parser, webtex or mathml.
        assertTrue(page.contains("<param name=eq value=\"\\sq{x}\">"), page);
        assertTrue(page.contains("<param name=\"macros\" value=\" \\define{\\sq}[1]{#1^2} \">"), page);
        assertTrue(page.contains("<param name=\"parser\" value=\"webtex\">"), page);
        assertTrue(page.contains("<param name=\"parser\" value=\"mathml\">"), page);
        assertTrue(page.contains("<param name=\"controls\" value=\"true\">"), page);
    }

    @Test
    void anEscapedOrUnmatchedDollarStaysPageText() {
        // \$ is written out as a plain $, and a lone $ with no partner stays as text through to
        // the end of the page.
        controller.convertPage(settings("<p>Costs \\$5 and $x$</p><p>a lone $ sign</p>",
                true, false, "none", false));
        String page = out.toString();
        assertTrue(page.contains("<p>Costs $5 and <") && page.contains("<mi>x</mi>"), page);
        assertTrue(page.endsWith("<p>a lone $ sign</p>"), page);
    }

    @Test
    void writesErrorsInlineAsHtmlOrToTheErrorFile() throws Exception {
        // With htmlErrors on, the message and the source under "Original Code" go into the page
        // itself.
        controller.convertPage(settings("<p>$\\nosuch{a}$</p>", true, false, "none", true));
        assertTrue(out.toString().contains("Unrecognized command"), out.toString());
        assertTrue(out.toString().contains("Original Code</b><br/><pre>\n\\nosuch{a}"), out.toString());

        out.setLength(0);
        File file = new File(dir, "errors");
        // With htmlErrors off, the message goes only to the error file, which is closed before it
        // is read back.
        errors = new ErrorReporter(file.getPath());
        controller.convertPage(settings("<p>$\\nosuch{a}$</p>", true, false, "none", false));
        errors.close();
        assertFalse(out.toString().contains("Unrecognized command"), out.toString());
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("Unrecognized command"));
    }
}
