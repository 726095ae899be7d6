/*
 * Starts an EditorFrame with a "-hp" preferences folder, then works it from the test thread. Keys
 * go straight to the panel's handleKeyPress, menu items fire their action listeners by label,
 * palettes get dispatched mouse presses, and dialogs are operated through their buttons and
 * fields. The equation is then checked as presentation MathML with all whitespace removed. A modal
 * dialog blocks the thread that opened it, so answer() must be started before the call that shows
 * it; its daemon thread waits for the dialog, acts, and stores any throwable in failure.
 * closeWindows rethrows that throwable after disposing every window. The temporary folder and
 * equation file are shared by all tests.
 */
package VelbeLix.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import VelbeLix.Editor;
import VelbeLix.color.AlertDialog;
import VelbeLix.color.BasePanel;
import VelbeLix.editor2.MathEditor;
import VelbeLix.gif.GifImageLoader;
import VelbeLix.startup.ToolbarItem;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The jobs of the desktop editor, each through EditorFrame as Editor builds it behind the licence
 * check. Modal dialogs are answered from another thread through their own buttons and fields.
 */
@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class EditorFrameTest {

    /**
     * Several tests depend on this order, a fraction, then "+", then a root, when they move the
     * caret with arrow keys.
     */
    private static final String EQUATION =
            "<math><mfrac><mi>a</mi><mi>b</mi></mfrac><mo>+</mo><msqrt><mn>2</mn></msqrt></math>";
    /**
     * Shared by every test; later tests overwrite files in it, such as eq.gif.
     */
    private static Path dir;
    private static File equationFile;
    /**
     * Holds the first throwable thrown on an answer or listener thread, because an assertion
     * failing off the test thread would not fail the test by itself.
     */
    private final AtomicReference<Throwable> failure = new AtomicReference<>();

    @BeforeAll
    static void files() throws Exception {
        // The file dialog should be built from AWT components, so that chooseFile can find its
        // TextField and fill it.
        System.setProperty("sun.awt.disableGtkFileDialogs", "true");
        dir = Files.createTempDirectory("editor");
        // The editor keeps its preferences under "2.0/preferences" inside the -hp folder, as the
        // preferences test reads user.editorrc from there.
        Files.createDirectories(dir.resolve("2.0/preferences"));
        equationFile = dir.resolve("eq.mml").toFile();
        Files.write(equationFile.toPath(), EQUATION.getBytes("UTF-8"));
    }

    @AfterEach
    void closeWindows() throws Throwable {
        // Disposing every window, dialogs included, keeps a window left by one test from being
        // found by showing() in the next.
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
        // The stored failure is rethrown only after cleanup, so it fails the test whose answer
        // thread hit it.
        if (failure.get() != null) {
            throw failure.get();
        }
    }

    /** The editor started with these arguments and the preferences folder under -hp. */
    private static EditorFrame editor(Path hp, String... args) {
        // "-hp" and its URI go after the caller's arguments; editor(dir, "eq.mml") gives
        // {"eq.mml", "-hp", dir's file: URI}.
        String[] all = new String[args.length + 2];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = "-hp";
        all[args.length + 1] = hp.toUri().toString();
        return new EditorFrame(all);
    }

    private static String mathml(EditorFrame frame) {
        // Removing every whitespace character also joins tag names to attributes, so "<mi
        // mathcolor='red'>" is matched as "<mimathcolor='red'>" by the tests.
        return frame.getEditorPanel().getPresentationMathML().replaceAll("\\s+", "");
    }

    private static void key(EditorFrame frame, int code, char c, boolean shift) {
        // Calls the panel's key handler directly, bypassing AWT focus; shift is the only flag that
        // callers set, and the other three stay false.
        frame.getEditorPanel().handleKeyPress(code, c, shift, false, false, false);
    }

    private static void type(EditorFrame frame, String text) {
        for (char c : text.toCharArray()) {
            // Each character gets the key code AWT gives it, for example VK_A for 'a', along with
            // the character itself.
            key(frame, KeyEvent.getExtendedKeyCodeForChar(c), c, false);
        }
    }

    /** Chooses the menu item as a click does: the first item with this label, or ending in it. */
    private static void menu(Frame frame, String label) {
        // Menus are searched in menu bar order, and the first match ends the search.
        MenuBar bar = frame.getMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            if (choose(bar.getMenu(i), label)) {
                return;
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    private static boolean choose(Menu menu, String label) {
        for (int i = 0; i < menu.getItemCount(); i++) {
            MenuItem item = menu.getItem(i);
            // A Menu is itself a MenuItem, so the submenu test must come first. A plain item
            // matches when its label equals the given label, starts with it followed by a space,
            // or ends with a space followed by it.
            if (item instanceof Menu ? choose((Menu) item, label)
                    : item.getLabel().equals(label) || item.getLabel().startsWith(label + " ")
                      || item.getLabel().endsWith(" " + label)) {
                // A submenu that contains the match returns true without firing itself, because
                // the recursive call already fired the item.
                if (!(item instanceof Menu)) {
                    fire(item.getActionListeners(), item, item.getActionCommand());
                }
                return true;
            }
        }
        return false;
    }

    private static void fire(ActionListener[] listeners, Object source, String command) {
        for (ActionListener l : listeners) {
            // Listeners run on the calling thread, so an item that opens a modal dialog blocks
            // here until the dialog is answered.
            l.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, command));
        }
    }

    private static void click(Container window, String label) {
        // The first button, in depth-first order, whose label equals the given one exactly.
        Button button = (Button) all(window, Button.class).stream()
                .filter(b -> label.equals(((Button) b).getLabel())).findFirst()
                .orElseThrow(() -> new AssertionError("no button " + label));
        fire(button.getActionListeners(), button, button.getActionCommand());
    }

    /**
     * Depth-first in component order; the index lookups such as get(0) and get(1) in the tests
     * rely on this order.
     */
    private static List<Component> all(Container c, Class<?> type) {
        List<Component> found = new ArrayList<>();
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) {
                found.add(k);
            }
            if (k instanceof Container) {
                found.addAll(all((Container) k, type));
            }
        }
        return found;
    }

    /**
     * Hidden or disposed windows are skipped, so a null result is how the tests see that a window
     * has closed.
     */
    private static <T extends Window> T showing(Class<T> type) {
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing()) {
                return type.cast(w);
            }
        }
        return null;
    }

    /** Answers the next window of the type from another thread, while this one waits in it. */
    private <T extends Window> Thread answer(Class<T> type, Consumer<T> action) {
        Thread thread = new Thread(() -> {
            try {
                // Polls up to 400 times, 25 ms apart, which is about 10 s, then waits a further
                // 200 ms before acting on the window.
                for (int i = 0; i < 400 && showing(type) == null; i++) {
                    Thread.sleep(25);
                }
                Thread.sleep(200);
                T window = showing(type);
                assertNotNull(window, "no window " + type.getSimpleName());
                action.accept(window);
            } catch (Throwable t) {
                // compareAndSet keeps only the first failure; hiding every showing window of the
                // type then releases the test thread blocked in a modal show.
                failure.compareAndSet(null, t);
                for (Window w = showing(type); w != null; w = showing(type)) {
                    w.setVisible(false);  // lets the waiting test go on to report the failure
                }
            }
        });
        // As a daemon, a thread that never finishes does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /** Answers the file dialog as a user does: the path typed into its file field, then Enter. */
    private Thread chooseFile(File file) {
        return answer(FileDialog.class, d -> {
            List<Component> fields = all(d, TextField.class);
            // The last TextField in component order is taken to be the file name field.
            TextField field = (TextField) fields.get(fields.size() - 1);
            try {
                // The field is changed on the event thread, and invokeAndWait holds this thread
                // until that is done; the action event with the path stands for Enter.
                EventQueue.invokeAndWait(() -> {
                    field.setText(file.getPath());
                    fire(field.getActionListeners(), field, file.getPath());
                });
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    private static boolean hasDarkPixels(BufferedImage image) {
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // Only the lowest byte, the blue channel, is tested; a white background has 0xff
                // there, so any value below 0x40 counts as ink.
                if ((image.getRGB(x, y) & 0xff) < 0x40) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void clickPalette(EditorFrame frame, String palette, String item) {
        // Palette rows and their items are found through MenuButton.symbol; pressing the row opens
        // its popup, and releasing on an item chooses it. Both events are dispatched directly at
        // (2, 2) with one click of button 1, and get() throws if a symbol is missing.
        MenuButton row = (MenuButton) all(frame, MenuButton.class).stream()
                .filter(b -> palette.equals(((MenuButton) b).symbol)).findFirst().get();
        row.dispatchEvent(new MouseEvent(row, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                0, 2, 2, 1, false, MouseEvent.BUTTON1));
        MenuButton choice = (MenuButton) all(row.getPopup(), MenuButton.class).stream()
                .filter(b -> item.equals(((MenuButton) b).symbol)).findFirst().get();
        choice.dispatchEvent(new MouseEvent(choice, MouseEvent.MOUSE_RELEASED,
                System.currentTimeMillis(), 0, 2, 2, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    void opensTheFileGivenAsArgumentAndThroughFileOpen() throws Exception {
        EditorFrame frame = editor(dir, equationFile.getPath());
        // Children read from a file come wrapped in mrow elements.
        assertTrue(mathml(frame).contains("<mfrac><mrow><mi>a</mi></mrow><mrow><mi>b</mi></mrow></mfrac>"));
        MathEditor editor = (MathEditor) frame.getEditorPanel().getEditorModel();
        // The image is one pixel larger each way and filled white before the offscreen image is
        // drawn, so dark pixels appear only if the equation was painted.
        BufferedImage shown = new BufferedImage(editor.root.getWidth() + 1, editor.root.getHeight() + 1,
                BufferedImage.TYPE_INT_RGB);
        Graphics g = shown.getGraphics();
        g.setColor(java.awt.Color.white);
        g.fillRect(0, 0, shown.getWidth(), shown.getHeight());
        g.drawImage(editor.getOffscreenImage(), 0, 0, null);
        assertTrue(hasDarkPixels(shown), "the equation is drawn");

        File other = dir.resolve("other.mml").toFile();
        Files.write(other.toPath(), "<math><msup><mi>x</mi><mn>3</mn></msup></math>".getBytes("UTF-8"));
        // The chooser thread starts before the menu item because opening blocks in a modal
        // FileDialog.
        Thread dialog = chooseFile(other);
        menu(frame, "Open MathML");
        // The join gives up after 10 s, and the assertion below then reports the result.
        dialog.join(10000);

        assertTrue(mathml(frame).contains("<msup><mrow><mi>x</mi></mrow><mrow><mn>3</mn></mrow></msup>"),
                mathml(frame));
    }

    @Test
    void typesInsertsFromPalettesMovesDeletesAndUndoes() {
        EditorFrame frame = editor(dir);
        type(frame, "a+2");
        assertTrue(mathml(frame).contains("<mi>a</mi><mo>+</mo><mn>2</mn>"), mathml(frame));

        // FRAC puts the caret in the numerator, and Tab moves it to the denominator, as the
        // x-over-y check shows.
        clickPalette(frame, "LAYOUTPALETTE", "FRAC");
        type(frame, "x");
        key(frame, KeyEvent.VK_TAB, '\t', false);
        type(frame, "y");
        assertTrue(mathml(frame).contains("<mfrac><mrow><mi>x</mi></mrow><mrow><mi>y</mi></mrow></mfrac>"),
                mathml(frame));

        // The two Right presses move the caret on from the denominator before the superscript is
        // inserted.
        key(frame, KeyEvent.VK_RIGHT, (char) 0, false);
        key(frame, KeyEvent.VK_RIGHT, (char) 0, false);
        clickPalette(frame, "LAYOUTPALETTE", "SUP");
        type(frame, "n");
        // Right moves from the base n into the script, where the root and alpha go.
        key(frame, KeyEvent.VK_RIGHT, (char) 0, false);
        clickPalette(frame, "LAYOUTPALETTE", "SQRT");
        clickPalette(frame, "LCGREEKPALETTE", "alpha");
        String inserted = "<msup><mrow><mi>n</mi></mrow><mrow><msqrt><mrow><mi>&alpha;</mi></mrow></msqrt></mrow></msup>";
        assertTrue(mathml(frame).contains(inserted), mathml(frame));

        // Backspace removes the alpha, and Undo must bring back the whole inserted structure.
        key(frame, KeyEvent.VK_BACK_SPACE, '\b', false);
        assertFalse(mathml(frame).contains("&alpha;"), mathml(frame));
        menu(frame, "Undo");
        assertTrue(mathml(frame).contains(inserted), mathml(frame));
    }

    /** Saves through the menu item's export dialog and the file dialog it opens; returns the text written. */
    private String saveAs(EditorFrame frame, String item, File file) throws Exception {
        // The export dialog stays showing after the menu call returns, but its "Save..." button
        // opens a modal file dialog, so chooseFile must start before the click. The file is read
        // as ISO-8859-1 so that each byte becomes exactly one character.
        menu(frame, item);
        Thread dialog = chooseFile(file);
        click(showing(ExportDialog.class), "Save...");
        dialog.join(10000);
        return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
    }

    @Test
    void savesMathMLThatReopensAndAsksBeforeNewDiscardsChanges() throws Exception {
        EditorFrame frame = editor(dir);
        type(frame, "z");
        File saved = dir.resolve("saved.mml").toFile();
        String written = saveAs(frame, "Save As MathML", saved);
        // The saved text, with whitespace removed, must equal the editor's MathML.
        assertEquals(mathml(frame), written.replaceAll("\\s+", ""));

        type(frame, "w");
        // With unsaved changes, New asks first; Cancel keeps "zw", and "Don't Save" clears it.
        Thread cancel = answer(SaveConfirmDialog.class, d -> click(d, "Cancel"));
        menu(frame, "New");
        cancel.join(10000);
        assertTrue(mathml(frame).contains("zw"), mathml(frame));
        Thread discard = answer(SaveConfirmDialog.class, d -> click(d, "Don't Save"));
        menu(frame, "New");
        discard.join(10000);
        assertFalse(mathml(frame).contains("z"), mathml(frame));

        Thread dialog = chooseFile(saved);
        menu(frame, "Open MathML");
        dialog.join(10000);
        // Reopening the saved file must give exactly the MathML that was written.
        assertEquals(written.replaceAll("\\s+", ""), mathml(frame));
    }

    @Test
    void exportsImagesAndTagsThroughTheirDialogs() throws Exception {
        EditorFrame frame = editor(dir, equationFile.getPath());
        // Before any image has been saved, copying an image tag shows an AlertDialog, and hiding
        // it answers it; isAlive then confirms the answer came within the join.
        Thread alert = answer(AlertDialog.class, d -> d.setVisible(false));
        menu(frame, "Copy As HTML Image Tag");
        alert.join(10000);
        assertFalse(alert.isAlive(), "an image tag needs a saved image first");

        String[][] images = {{"PNG", "eq.png"}, {"JPEG", "eq.jpg"}, {"GIF", "eq.gif"}};
        for (String[] image : images) {
            // Picks the image format for the next "Save As Image", named "eq" here.
            frame.setDeclaration(image[0], "eq");
            File file = dir.resolve(image[1]).toFile();
            saveAs(frame, "Save As Image", file);
            BufferedImage written = ImageIO.read(file);
            // This equation draws wider than it is tall, and it must have ink in every format.
            assertTrue(written.getWidth() > written.getHeight() && hasDarkPixels(written), image[0]);
        }
        // The saved GIF must carry the equation source, read back with GifImageLoader.
        GifImageLoader loader = new GifImageLoader();
        loader.load(dir.resolve("eq.gif").toUri().toURL());
        assertTrue(loader.getEquationSource().contains("<mfrac>"), loader.getEquationSource());

        // The applet page names ViewerControl and holds the MathML.
        String tag = saveAs(frame, "Save As HTML Applet", dir.resolve("eq.html").toFile());
        assertTrue(tag.contains("code=\"VelbeLix.ViewerControl\"") && tag.contains("<mfrac>"), tag);

        // GIF was the last format saved, so the copied tag refers to eq.gif.
        menu(frame, "Copy As HTML Image Tag");
        click(showing(ExportDialog.class), "Copy");
        String img = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        assertTrue(img.startsWith("<img src=\"eq.gif\" width=\""), img);
    }

    @Test
    void copiesAndPastesMathMLThroughTheClipboard() throws Exception {
        EditorFrame frame = editor(dir, equationFile.getPath());
        // The copied text, with whitespace removed, must equal the editor's MathML.
        menu(frame, "Select All");
        menu(frame, "Copy");
        String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        assertEquals(mathml(frame), copied.replaceAll("\\s+", ""));

        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
                new StringSelection("<math><mi>q</mi><mo>-</mo><mn>7</mn></math>"), null);
        // The empty task runs only after the events queued before it, so the lost-ownership notice
        // is handled before Paste.
        EventQueue.invokeAndWait(() -> { });  // the editor hears that it lost the clipboard
        menu(frame, "New");
        menu(frame, "Paste");
        assertTrue(mathml(frame).contains("<mi>q</mi><mo>-</mo><mn>7</mn>"), mathml(frame));
        menu(frame, "Select All");
        menu(frame, "Cut");
        // Cut removes the selection from the equation.
        assertFalse(mathml(frame).contains("<mi>q</mi>"), mathml(frame));
    }

    /** Types the value into a field of the properties dialog that the menu item opens, then applies it. */
    private void setProperty(EditorFrame frame, String item, Class<? extends Window> type, int field,
            String value) throws InterruptedException {
        // The field index counts TextFields in component order; Apply is clicked before Done, and
        // the change is checked afterwards.
        Thread dialog = answer(type, d -> {
            ((TextField) all(d, TextField.class).get(field)).setText(value);
            click(d, "Apply");
            click(d, "Done");
        });
        menu(frame, item);
        dialog.join(10000);
    }

    @Test
    void propertyAndInsertDialogsChangeTheEquation() throws Exception {
        EditorFrame frame = editor(dir, equationFile.getPath());
        key(frame, KeyEvent.VK_RIGHT, (char) 0, true);  // selects the fraction
        // Field 1 is the colour, giving mathcolor='red' on the selected identifiers.
        setProperty(frame, "Font Properties", FontStyleDialog.class, 1, "red");
        assertTrue(mathml(frame).contains("<mimathcolor='red'>a</mi>"), mathml(frame));

        key(frame, KeyEvent.VK_HOME, (char) 0, false);
        for (int i = 0; i < 3; i++) {
            key(frame, KeyEvent.VK_RIGHT, (char) 0, false);
        }
        key(frame, KeyEvent.VK_RIGHT, (char) 0, true);  // selects the +
        setProperty(frame, "Operator Properties", OperatorPropertiesDialog.class, 0, "2em");
        assertTrue(mathml(frame).contains("<molspace='2em'>+</mo>"), mathml(frame));

        menu(frame, "Select All");
        setProperty(frame, "Layout Properties", MathStyleDialog.class, 0, "blue");
        assertTrue(mathml(frame).contains("mathcolor='blue'"), mathml(frame));

        Thread discard = answer(SaveConfirmDialog.class, d -> click(d, "Don't Save"));
        menu(frame, "New");
        discard.join(10000);
        Thread matrix = answer(InsertMatrixDialog.class, d -> {
            ((TextField) all(d, TextField.class).get(0)).setText("3");
            click(d, "Ok");
        });
        menu(frame, "Table");
        matrix.join(10000);
        // Splitting on "<mtr>" gives one more piece than there are rows, so three rows give four
        // pieces.
        assertEquals(3, mathml(frame).split("<mtr>").length - 1, mathml(frame));
        key(frame, KeyEvent.VK_HOME, (char) 0, false);
        key(frame, KeyEvent.VK_RIGHT, (char) 0, true);  // selects the table
        // Field 1 sets the column alignment of the selected table.
        setProperty(frame, "Table Properties", TablePropertiesDialog.class, 1, "left");
        assertTrue(mathml(frame).contains("columnalign='left'"), mathml(frame));

        // Ok with the dialog's defaults inserts an mmultiscripts element.
        Thread scripts = answer(InsertMultiscriptsDialog.class, d -> click(d, "Ok"));
        menu(frame, "Multiscripts");
        scripts.join(10000);
        assertTrue(mathml(frame).contains("<mmultiscripts>"), mathml(frame));

        menu(frame, "Link");
        // The Link dialog is found as soon as the menu call returns, so it does not block; its
        // component 2 holds the link field and an Ok button of its own.
        ActionPropertiesDialog action = showing(ActionPropertiesDialog.class);
        assertNotNull(action);
        Container link = (Container) action.getComponent(2);
        ((TextField) all(link, TextField.class).get(0)).setText("http://example.org/");
        click(link, "Ok");
        assertTrue(mathml(frame).contains("actiontype='link'"), mathml(frame));
        assertTrue(mathml(frame).contains("http://example.org/"), mathml(frame));
    }

    @Test
    void generalPreferencesAreSavedToAndReadBackFromEditorrc() throws Exception {
        // A separate preferences folder, so the preferences written here do not reach other tests.
        Path hp = Files.createTempDirectory("hp");
        Files.createDirectories(hp.resolve("2.0/preferences"));
        EditorFrame frame = editor(hp);
        menu(frame, "General Editing...");
        GeneralPreferencesDialog dialog = showing(GeneralPreferencesDialog.class);
        ((Choice) all(dialog, Choice.class).get(1)).select("Space always");
        ((Checkbox) all(dialog, Checkbox.class).get(1)).setState(false);
        click(dialog, "Ok");
        String rc = new String(Files.readAllBytes(hp.resolve("2.0/preferences/user.editorrc")), "UTF-8");
        assertTrue(rc.contains("spacebar=2") && rc.contains("autoitalics=false"), rc);
        frame.dispose();

        EditorFrame again = editor(hp);
        menu(again, "General Editing...");
        dialog = showing(GeneralPreferencesDialog.class);
        assertEquals("Space always", ((Choice) all(dialog, Choice.class).get(1)).getSelectedItem());
        assertFalse(((Checkbox) all(dialog, Checkbox.class).get(1)).getState());
    }

    @Test
    void helpNamesTheTopicPageAndAboutShowsItsWindow() throws Exception {
        Path hp = Files.createTempDirectory("help");
        Files.createDirectories(hp.resolve("2.0"));
        File html = new File(getClass().getResource("/VelbeLix/html/EditorMain.html").toURI());
        // html's parent three levels up is the class path root, linked in as "2.0/classes", so the
        // editor finds its help pages under the -hp folder.
        Files.createSymbolicLink(hp.resolve("2.0/classes"), html.getParentFile().getParentFile().getParentFile().toPath());
        EditorFrame frame = editor(hp);
        // The help check runs only when browsing is not supported; in that case the help page's
        // file: URI appears in the first label of an AlertDialog.
        if (!Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            AtomicReference<String> message = new AtomicReference<>();
            Thread alert = answer(AlertDialog.class, d -> {
                message.set(((Label) all(d, Label.class).get(0)).getText());
                d.setVisible(false);
            });
            menu(frame, "Help");
            alert.join(10000);
            String page = message.get().substring(message.get().indexOf("file:"));
            assertTrue(page.endsWith("/EditorMain.html"), page);
            assertTrue(new String(Files.readAllBytes(new File(new java.net.URI(page)).toPath()), "UTF-8")
                    .contains("<title>"));
        }

        menu(frame, "About");
        assertNotNull(showing(BasePanel.class));
        // Escape through the key handler closes the About window.
        key(frame, KeyEvent.VK_ESCAPE, (char) 27, false);
        assertEquals(null, showing(BasePanel.class));
    }

    @Test
    void aSecondStartHandsItsArgumentsToTheFirstAndQuitNotifiesIt() throws Exception {
        // Binding port 0 gives a free port, which is released before Editor.port is set to it.
        try (ServerSocket free = new ServerSocket(0)) {
            Editor.port = free.getLocalPort();
        }
        Editor first = new Editor(new String[0]);  // the licence gate shows its notice
        assertNotNull(showing(ToolbarItem.class));
        showing(ToolbarItem.class).dispose();
        Field count = Editor.class.getDeclaredField("activeCount");
        count.setAccessible(true);
        count.setInt(first, 100);  // windows still open, so no notice in this run ends it
        Method listen = Editor.class.getDeclaredMethod("listenForArguments");
        listen.setAccessible(true);
        // listenForArguments is private and blocks, so it runs on a daemon thread, and any
        // exception goes to failure.
        Thread listener = new Thread(() -> {
            try {
                listen.invoke(first);
            } catch (Exception e) {
                failure.compareAndSet(null, e);
            }
        });
        listener.setDaemon(true);
        listener.start();

        Method send = Editor.class.getDeclaredMethod("sendArgumentsToRunningInstance", String[].class);
        send.setAccessible(true);
        boolean sent = false;
        // Retries up to 100 times, 50 ms apart, until the listener accepts the arguments.
        for (int i = 0; i < 100 && !sent; i++) {
            sent = (Boolean) send.invoke(first,
                    (Object) new String[] {equationFile.getPath(), "-hp", dir.toUri().toString()});
            Thread.sleep(sent ? 0 : 50);
        }
        assertTrue(sent);
        EditorFrame opened = null;
        // Opening the frame raises the count from 100 to 101; this loop waits up to 10 s for the
        // frame and the count.
        for (int i = 0; i < 200 && (opened == null || count.getInt(first) != 101); i++) {
            Thread.sleep(50);
            opened = showing(EditorFrame.class);
        }
        assertNotNull(opened);
        assertEquals(101, count.getInt(first));
        assertTrue(mathml(opened).contains("<mfrac>"), mathml(opened));

        type(opened, "c");
        // An unsaved "c" makes Quit ask first; Cancel keeps the window, and "Don't Save" disposes
        // it and lowers the count back to 100.
        Thread cancel = answer(SaveConfirmDialog.class, d -> click(d, "Cancel"));
        menu(opened, "Quit");
        cancel.join(10000);
        assertTrue(opened.isDisplayable(), "a cancelled quit keeps the window");
        Thread discard = answer(SaveConfirmDialog.class, d -> click(d, "Don't Save"));
        menu(opened, "Quit");
        discard.join(10000);
        for (int i = 0; i < 100 && count.getInt(first) != 100; i++) {
            Thread.sleep(50);
        }
        assertEquals(100, count.getInt(first));
        assertFalse(opened.isDisplayable());
    }

    @Test
    void anOperatorFromThePaletteIsInsertedAsAnOperator() {
        EditorFrame frame = editor(dir);
        type(frame, "a");
        // The times symbol from the operator palette goes in as an mo element between the
        // identifiers.
        clickPalette(frame, "OPERATORPALETTE", "times");
        type(frame, "b");
        assertTrue(mathml(frame).contains("<mi>a</mi><mo>&times;</mo><mi>b</mi>"), mathml(frame));
    }

    @Test
    void operatorPropertiesApplyToTheOperatorsOfAWiderSelection() throws Exception {
        EditorFrame frame = editor(dir, equationFile.getPath());
        menu(frame, "Select All");
        // With everything selected, the lspace set in the dialog reaches the + inside the
        // equation.
        setProperty(frame, "Operator Properties", OperatorPropertiesDialog.class, 0, "2em");
        assertTrue(mathml(frame).contains("<molspace='2em'>+</mo>"), mathml(frame));
    }

    @Test
    void aLayoutStyleTakenBackLeavesTheEquationAsItWas() throws Exception {
        EditorFrame frame = editor(dir, equationFile.getPath());
        String before = mathml(frame);
        for (int i = 0; i < 3; i++) {
            key(frame, KeyEvent.VK_RIGHT, (char) 0, false);
        }
        key(frame, KeyEvent.VK_RIGHT, (char) 0, true);  // selects the +, then the whole row
        // Pass 0 uses the selection made by the keys, and pass 1 uses Select All. Each pass
        // applies blue, then black with every Choice set to "automatic", and the equation must
        // come back exactly as before.
        for (int pass = 0; pass < 2; pass++) {
            if (pass == 1) {
                menu(frame, "Select All");
            }
            Thread dialog = answer(MathStyleDialog.class, d -> {
                TextField color = (TextField) all(d, TextField.class).get(0);
                color.setText("blue");
                click(d, "Apply");
                color.setText("black");
                all(d, Choice.class).forEach(c -> ((Choice) c).select("automatic"));
                click(d, "Apply");
                click(d, "Done");
            });
            menu(frame, "Layout Properties");
            dialog.join(10000);
            assertEquals(before, mathml(frame));
        }
    }

    @Test
    void startsWithHandEditedPreferencesThatAreNotNumbers() throws Exception {
        Path hp = Files.createTempDirectory("bad");
        Files.createDirectories(hp.resolve("2.0/preferences"));
        // Values that are not numbers, for keys that expect them; the editor must still start and
        // take typed input.
        Files.write(hp.resolve("2.0/preferences/user.editorrc"),
                "ptsize=big\nmarkuptype=x\nencoding=x\nspacebar=x\n".getBytes("UTF-8"));
        EditorFrame frame = editor(hp);
        type(frame, "a");
        assertTrue(mathml(frame).contains("<mi>a</mi>"), mathml(frame));
    }

    @Test
    void enterWhereNoNewLineIsAllowedKeepsTheSelectedBox() throws Exception {
        File root = dir.resolve("root.mml").toFile();
        Files.write(root.toPath(), "<math><msqrt><mi>a</mi><mi>b</mi></msqrt></math>".getBytes("UTF-8"));
        EditorFrame frame = editor(dir, root.getPath());
        key(frame, KeyEvent.VK_HOME, (char) 0, false);
        key(frame, KeyEvent.VK_RIGHT, (char) 0, false);
        key(frame, KeyEvent.VK_RIGHT, (char) 0, true);  // selects the a under the root
        // The root allows no new line here, so Enter must leave the a in place.
        key(frame, KeyEvent.VK_ENTER, '\n', false);
        assertTrue(mathml(frame).contains("<mi>a</mi>"), mathml(frame));
    }

    @Test
    void aSaveThatCannotWriteItsFileKeepsTheEquationModified() throws Exception {
        EditorFrame frame = editor(dir);
        type(frame, "m");
        // GIF is the format for the image save; both saves target a path under /proc, and a failed
        // write must leave the equation marked as modified.
        frame.setDeclaration("GIF", "eq");
        for (String[] save : new String[][] {{"Save As Image", "eq.gif"}, {"Save As MathML", "eq.mml"}}) {
            menu(frame, save[0]);
            Thread dialog = chooseFile(new File("/proc", save[1]));  // a folder that takes no new file
            click(showing(ExportDialog.class), "Save...");
            dialog.join(10000);
            assertTrue(frame.getEditorPanel().isModified(), save[0]);
        }
    }

    @Test
    void appletTagKeepsQuotesAndEntitiesOfTheEquationInItsParameter() throws Exception {
        File quoted = dir.resolve("quoted.mml").toFile();
        Files.write(quoted.toPath(), "<math><mo>&lt;</mo><mtext>\"x\"</mtext></math>".getBytes("UTF-8"));
        EditorFrame frame = editor(dir, quoted.getPath());
        String tag = saveAs(frame, "Save As HTML Applet", dir.resolve("quoted.html").toFile());
        // In the applet parameter, the & of "&lt;" becomes "&amp;" and the quotes become "&quot;".
        assertTrue(tag.contains("<mo>&amp;lt;</mo>") && tag.contains("&quot;x&quot;"), tag);
    }
}
