package VelbeLix.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import VelbeLix.color.ErrorReporter;
import VelbeLix.color.MathWriter;
import VelbeLix.editor2.HostContext;
import VelbeLix.startup.StartupOptions;
import java.awt.Frame;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Conversions begin behind the key check (convertPage), with the settings MathServer passes. */
class ControllerTest {

    static final String PAGE = "<html><body><p>A $x^2$ and <math><mi>y</mi></math></p></body></html>";

    @TempDir
    File dir;

    final StringBuffer out = new StringBuffer();
    ErrorReporter errors = new ErrorReporter(new StringBuffer());
    final Controller controller = newController();

    static Controller newController() {
        HostContext host = new HostContext();
        host.setComponent(new Frame(), null);
        return new Controller(host);
    }

    /** processReader's order as MathServer fills it: outtype, macros, image type, html errors. */
    Converter settings(String page, boolean mathml, boolean applets, String macros, String imgType,
            boolean htmlErrors) {
        boolean images = !imgType.equals("none");
        return controller.buildParams(new StringReader(page), new MathWriter(out), errors, mathml,
                applets, null, macros, 18, null, null, 0, "left", "baseline", null,
                "VelbeLix.ViewerControl", null, null, "auto", null, "auto", true, false, 0, false, "",
                false, false, null, images, imgType, "", dir.getPath() + "/", "page", "colors",
                "excellent", false, false, true, htmlErrors, null, 0.0, 1.0, 1.0, 1, 0);
    }

    @Test
    void writesAnImageFileAndTagPerEquationForEachType() throws Exception {
        String[][] types = {{"png", "png"}, {"jpeg", "jpg"}, {"gif", "gif"}};
        for (String[] type : types) {
            out.setLength(0);
            controller.convertPage(settings(PAGE, false, false, "", type[0], false));
            for (int i = 1; i <= 2; i++) {
                String name = "page" + i + "." + type[1];
                assertTrue(out.indexOf("<img src=\"" + name + "\"") > 0, out.toString());
                assertTrue(ImageIO.read(new File(dir, name)).getWidth() > 0, name);
            }
            assertFalse(out.toString().contains("$"));
        }
    }

    @Test
    void writesInlineMathml() {
        controller.convertPage(settings(PAGE, true, false, "", "none", false));
        String page = out.toString();
        assertTrue(page.contains("<mi>x</mi>") && page.contains("<mn>2</mn>"), page);
        assertTrue(page.contains("<math><mi>y</mi></math>"), page);
        assertFalse(page.contains("<applet") || page.contains("$"), page);
    }

    @Test
    void writesAppletTagsWithTheSourceAndParams() {
        controller.convertPage(settings(PAGE, false, true, "", "none", false));
        String page = out.toString();
        assertTrue(page.contains("<applet code=\"VelbeLix.ViewerControl\""), page);
        assertTrue(page.contains("<param name=eq value=\"x^2\">"), page);
        assertTrue(page.contains("<param name=\"parser\" value=\"webtex\">"), page);
        assertTrue(page.contains("<param name=\"parser\" value=\"mathml\">"), page);
        assertTrue(page.contains("<param name=\"controls\" value=\"true\">"), page);
    }

    @Test
    void appliesMacrosFromTheMacroText() {
        controller.convertPage(settings("<p>$\\sq{y}$</p>", true, false, "\\define{\\sq}[1]{#1^2}",
                "none", false));
        assertTrue(out.toString().contains("<mi>y</mi><mrow></mrow><mn>2</mn>"), out.toString());
    }

    @Test
    void writesErrorsInlineAsHtmlOrToTheErrorFile() throws Exception {
        controller.convertPage(settings("<p>$\\nosuch{a}$</p>", true, false, "", "none", true));
        assertTrue(out.toString().contains("Unrecognized command"), out.toString());
        assertTrue(out.toString().contains("Original Code</b><br/><pre>\n\\nosuch{a}"), out.toString());

        out.setLength(0);
        File file = new File(dir, "errors");
        errors = new ErrorReporter(file.getPath());
        controller.convertPage(settings("<p>$\\nosuch{a}$</p>", true, false, "", "none", false));
        errors.close();
        assertFalse(out.toString().contains("Unrecognized command"), out.toString());
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("Unrecognized command"));
    }

    @Test
    void renderPageRefusesWithoutAValidKey() {
        Converter noKey = settings(PAGE, true, false, "", "none", false);
        noKey.setKeyString(new StartupOptions().getPreferences());
        controller.renderPage(noKey);
        assertTrue(errors.getText().contains("Keyfile not found"));

        Converter someKey = settings(PAGE, true, false, "", "none", false);
        someKey.setKeyString("any key");
        controller.renderPage(someKey);
        assertTrue(errors.getText().contains("Key not valid"));
        assertEquals("", out.toString());
    }
}
