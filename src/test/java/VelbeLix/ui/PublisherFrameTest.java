package VelbeLix.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import VelbeLix.Publisher;
import VelbeLix.color.LicenseText;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.TextField;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PublisherFrameTest {

    @TempDir
    File dir;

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

    @Test
    void preferencesFromWizardrcAndTheFieldsGiveTheSettingsAndAreSavedBack() throws Exception {
        File prefs = new File(dir, "user.wizardrc");
        Files.write(prefs.toPath(), ("intype=1\nouttype=3\nimgtype=2\nsize=24\nimgname=eqn\n"
                + "htmlerrors=false\nnamespace=3\nlinebreak=true\nbreakwidth=300\n").getBytes());
        String before = LicenseText.getPreferenceDirectory();
        LicenseText.setPreferenceDirectory(new File(dir, "user").getPath());
        try {
            settingsComeFromFieldsAndAreSavedBack(prefs);
        } finally {
            LicenseText.setPreferenceDirectory(before);
        }
    }

    void settingsComeFromFieldsAndAreSavedBack(File prefs) throws Exception {
        Publisher publisher = new Publisher();
        PublisherFrame frame = new PublisherFrame(publisher, new String[0]);

        List<TextField> fields = find(frame, TextField.class, new ArrayList<TextField>());
        fields.get(0).setText(new File(dir, "page.html").getPath());
        fields.get(1).setText(new File(dir, "out.html").getPath());
        ConversionOptions options = publisher.getOptions();
        Converter converter = publisher.getConverter();
        frame.collectSettings(options, converter);

        assertEquals("webtex", converter.getParser());
        assertEquals("Images Only", options.outputFormat);
        assertEquals("gif", converter.getImageType());
        assertEquals(new File(dir, "page.html").toURI().toURL().toString(), options.sourceUrl.toString());
        assertEquals(new File(dir, "out.html").getPath(), options.outputFile);
        assertEquals(24, converter.getPointSize());
        assertEquals("eqn", converter.getUserImageBase());
        assertFalse(converter.isHtmlErrors());
        assertEquals(3, converter.getHeaderDeclaration());
        assertTrue(converter.isLineBreak());
        assertEquals(300, converter.getBreakWidth());

        frame.savePreferences();
        List<String> saved = Files.readAllLines(prefs.toPath());
        for (String line : new String[] {"intype=1", "outtype=3", "imgtype=2", "size=24", "imgname=eqn",
                "htmlerrors=false", "namespace=3", "linebreak=true", "breakwidth=300",
                "srcfile=" + new File(dir, "page.html").getPath()}) {
            assertTrue(saved.contains(line), line + " in " + saved);
        }
        List<Choice> choices = find(new PublisherFrame(new Publisher(), new String[0]), Choice.class,
                new ArrayList<Choice>());
        assertEquals("WebTex only", choices.get(0).getSelectedItem());
        assertEquals("GIF", choices.get(2).getSelectedItem());
    }
}
