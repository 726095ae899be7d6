/*
 * Tests PublisherFrame against preference files written into a temporary directory. window()
 * writes the file, points the static preference directory at it, clears the static preference
 * table and builds the frame. It then stores the frame in Publisher's private window field through
 * reflection and fills the first two text fields with the source and output paths. restorePaths
 * puts the static preference and help paths back after each test. The tests cover collectSettings,
 * saving and reloading preferences, processNow, and cancelling the translation dialog.
 */
package VelbeLix.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import VelbeLix.Publisher;
import VelbeLix.color.AppInfo;
import VelbeLix.color.HelpPaths;
import VelbeLix.color.LicenseText;
import VelbeLix.startup.StartupOptions;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The window as Publisher.main builds it behind the licence check, its preferences in dir/user.wizardrc. */
class PublisherFrameTest {

    @TempDir
    File dir;

    /**
     * Captured when the test instance is created, before window() or the -hp frame changes these
     * static paths; JUnit creates a new instance for each test method by default.
     */
    final String preferencePath = LicenseText.getPreferenceDirectory(), helpPath = HelpPaths.getHelpPath();

    @AfterEach
    void restorePaths() {
        LicenseText.setPreferenceDirectory(preferencePath);
        HelpPaths.setHelpPath(helpPath);
    }

    /**
     * Searches depth first in getComponents order, and does not look inside a component that
     * already matches, so list indices follow the order the frame added its components in.
     */
    static <T> List<T> find(Container container, Class<T> type, List<T> found) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            } else if (c instanceof Container) {
                find((Container) c, type, found);
            }
        }
        return found;
    }

    /** Main's steps after the licence check: the window, then the key it hands the converter. */
    PublisherFrame window(Publisher publisher, String preferences) throws Exception {
        Files.write(new File(dir, "user.wizardrc").toPath(), preferences.getBytes());
        LicenseText.setPreferenceDirectory(new File(dir, "user").getPath());
        // The table is static, so clearing it keeps values loaded by an earlier test's frame from
        // leaking into this one.
        PublisherFrame.preferences.clear();
        PublisherFrame frame = new PublisherFrame(publisher, new String[0]);
        // Reflection sets Publisher's private window field so publisher methods that read it see
        // this frame.
        Field window = Publisher.class.getDeclaredField("window");
        window.setAccessible(true);
        window.set(publisher, frame);
        publisher.getConverter().setKeyString(new StartupOptions().getPreferences());
        List<TextField> fields = find(frame, TextField.class, new ArrayList<TextField>());
        // By component order, the first text field takes the source path and the second the output
        // path.
        fields.get(0).setText(new File(dir, "page.html").getPath());
        fields.get(1).setText(new File(dir, "out.html").getPath());
        return frame;
    }

    String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()));
    }

    @Test
    void wizardrcAndTheFieldsGiveTheSettingsAndAreSavedAndReadUnderTheHpUrl() throws Exception {
        Publisher publisher = new Publisher();
        PublisherFrame frame = window(publisher, "intype=1\nouttype=3\nimgtype=2\nsize=24\nimgname=eqn\n"
                + "htmlerrors=false\nnamespace=3\nlinebreak=true\nbreakwidth=300\n");
        ConversionOptions options = publisher.getOptions();
        Converter converter = publisher.getConverter();
        frame.collectSettings(options, converter);

        assertEquals("webtex", converter.getParser());
        assertEquals("Images Only", options.outputFormat);
        assertEquals("gif", converter.getImageType());
        // The source path from the first field comes back as a file URL, while the output file
        // stays a plain path.
        assertEquals(new File(dir, "page.html").toURI().toURL().toString(), options.sourceUrl.toString());
        assertEquals(new File(dir, "out.html").getPath(), options.outputFile);
        assertEquals(24, converter.getPointSize());
        assertEquals("eqn", converter.getUserImageBase());
        assertFalse(converter.isHtmlErrors());
        assertEquals(3, converter.getHeaderDeclaration());
        assertTrue(converter.isLineBreak());
        assertEquals(300, converter.getBreakWidth());

        // The saved file must hold every key that was read plus srcfile, taken from the first text
        // field.
        frame.savePreferences();
        List<String> saved = Files.readAllLines(new File(dir, "user.wizardrc").toPath());
        for (String line : new String[] {"intype=1", "outtype=3", "imgtype=2", "size=24", "imgname=eqn",
                "htmlerrors=false", "namespace=3", "linebreak=true", "breakwidth=300",
                "srcfile=" + new File(dir, "page.html").getPath()}) {
            assertTrue(saved.contains(line), line + " in " + saved);
        }
        // The saved file is moved to dir/version/preferences/user.wizardrc, and the new frame is
        // given dir as the -hp URL, so the Choice selections can only match if the frame reads
        // preferences from there.
        File underHelpUrl = new File(dir, AppInfo.getVersion() + "/preferences/user.wizardrc");
        underHelpUrl.getParentFile().mkdirs();
        Files.move(new File(dir, "user.wizardrc").toPath(), underHelpUrl.toPath());
        PublisherFrame.preferences.clear();
        List<Choice> choices = find(new PublisherFrame(new Publisher(), new String[] {"-hp", dir.toURI().toString()}),
                Choice.class, new ArrayList<Choice>());
        // intype=1 selects WebTex only in the first Choice, and imgtype=2 selects GIF in the
        // third.
        assertEquals("WebTex only", choices.get(0).getSelectedItem());
        assertEquals("GIF", choices.get(2).getSelectedItem());
    }

    @Test
    void processNowReadsTheMacroFileAndImageDirectoryAndStopsAtTheKeyCheck() throws Exception {
        Files.write(new File(dir, "page.html").toPath(), "<p>$\\sq{x}$</p>".getBytes());
        Files.write(new File(dir, "macros.tex").toPath(), "\\define{\\sq}[1]{#1^2}\n".getBytes());
        Publisher publisher = new Publisher();
        window(publisher, "outtype=1\nhtmlerrors=false\nerrors=" + new File(dir, "errors") + "\nlmacro="
                + new File(dir, "macros.tex") + "\nusersimgdir=img\n").processNow();
        // processNow writes the key failure to the errors file named in the preferences and leaves
        // out.html empty.
        assertTrue(read("errors").contains("Keyfile not found"), read("errors"));
        assertEquals("", read("out.html"));

        // Converting with the same converter afterwards shows that processNow had already passed
        // it the macro file and the image directory.
        ControllerTest.newController().convertPage(publisher.getConverter());
        String page = read("out.html");
        assertTrue(page.contains("<m:mi>x</m:mi>") && page.contains("<m:mn>2</m:mn>"), page);
        // The image path is relative, under the usersimgdir value img, and the image file is
        // written at dir/img.
        assertTrue(page.contains("<img src=\"img/out1.png\""), page);
        assertTrue(new File(dir, "img/out1.png").length() > 0);
    }

    @Test
    void cancelInTheTranslationOptionsKeepsTheSymbolsChosenBeforeTheNamespaceWasChanged() throws Exception {
        Publisher publisher = new Publisher();
        PublisherFrame frame = window(publisher, "namespace=0\nunicode=2\n");
        Field field = PublisherFrame.class.getDeclaredField("translationDialog");
        field.setAccessible(true);
        // The dialog is private to the frame, so reflection is used to reach it.
        TranslationOptionsDialog dialog = (TranslationOptionsDialog) field.get(frame);
        List<Choice> choices = find(dialog, Choice.class, new ArrayList<Choice>());
        Choice namespace = choices.get(0);

        namespace.select(1);  // the Mozilla namespace, which offers no entity names
        // Choice.select does not fire item events, so the change is delivered to the dialog by
        // hand.
        dialog.itemStateChanged(new ItemEvent(namespace, ItemEvent.ITEM_STATE_CHANGED, namespace, ItemEvent.SELECTED));
        dialog.actionPerformed(new ActionEvent(dialog.cancelButton, ActionEvent.ACTION_PERFORMED, "Cancel"));
        frame.collectSettings(publisher.getOptions(), publisher.getConverter());

        // After the cancel, collectSettings still reports namespace 0 and unicode 2 as read from
        // the preferences.
        assertEquals(0, publisher.getConverter().getHeaderDeclaration());
        assertEquals(2, publisher.getConverter().getUnicode());
    }
}
