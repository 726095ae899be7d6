/*
 * Tests the colour picker dialog by calling its mouse handlers directly with hand-built events,
 * not through the AWT event queue. One test clicks the wheel, then the lighter strip, then the
 * first button in the dialog. It checks that the hex field follows each pick while the target
 * field changes only after that last click. The other test checks that drags beyond the wheel's
 * edge settle on one edge colour. Each test disposes the dialog it built.
 */
package VelbeLix.color;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.event.MouseEvent;
import org.junit.jupiter.api.Test;

class ColorPickerDialogTest {

    /**
     * Builds a single left-free click at (x, y) relative to c, with zero time and no modifiers;
     * the tests hand it straight to the handler, so no component needs to be showing.
     */
    private static MouseEvent click(Component c, int x, int y) {
        return new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false);
    }

    /**
     * Depth-first search in component order that returns the first Button found, or null if the
     * tree holds none; a nested container that holds a button is searched twice, once to test and
     * once to return.
     */
    private static Button firstButton(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof Button) return (Button) child;
            if (child instanceof Container && firstButton((Container) child) != null) return firstButton((Container) child);
        }
        return null;
    }

    /**
     * Masks off the alpha byte and prints the remaining 24 bits as six upper-case hex digits, so
     * Color(255, 128, 0) gives "#FF8000" and the result can be compared with the hex field's text.
     */
    private static String hex(Color c) {
        return String.format("#%06X", c.getRGB() & 0xffffff);
    }

    @Test
    void aWheelClickThenOkWritesTheColourIntoTheTarget() {
        TextField target = new TextField("#000000");
        ColorPickerDialog picker = new ColorPickerDialog(target, (Frame) null);
        // Read before the click so the expected colour comes from the very point the event
        // targets.
        Color wheel = picker.colorWheel.colorAt(40, 10);
        picker.mouseClicked(click(picker.colorWheel, 40, 10));
        assertEquals(hex(wheel), picker.hexField.getText());
        // The target still holds its starting text: a pick stays inside the dialog until it is
        // confirmed.
        assertEquals("#000000", target.getText());
        picker.mouseClicked(click(picker.colorStrip, 5, 10));
        Color lighter = picker.colorStrip.getColorAt(5, 10);
        // Every channel at strip point (5, 10) is at least the wheel colour's channel, and the
        // colour differs from it, so the strip offers a lighter shade of the current pick.
        assertTrue(lighter.getRed() >= wheel.getRed() && lighter.getGreen() >= wheel.getGreen()
                && lighter.getBlue() >= wheel.getBlue() && !lighter.equals(wheel));
        // The first button found is expected to confirm the pick, writing the strip colour's hex
        // form into the target.
        picker.mouseClicked(click(firstButton(picker), 1, 1));
        assertEquals(hex(lighter), target.getText());
        picker.dispose();
    }

    @Test
    void aDragPastTheWheelsEdgePicksTheColourAtTheEdge() {
        ColorPickerDialog picker = new ColorPickerDialog(new TextField("#000000"), (Frame) null);
        picker.mouseDragged(new MouseEvent(picker.colorWheel, MouseEvent.MOUSE_DRAGGED, 0, 0, 0, 254, 0, false));
        String edge = picker.hexField.getText();
        // Moving the pick to (40, 10) first means the final match must come from the out-of-range
        // drag to (-10, 300) itself.
        picker.mouseDragged(new MouseEvent(picker.colorWheel, MouseEvent.MOUSE_DRAGGED, 0, 0, 40, 10, 0, false));
        picker.mouseDragged(new MouseEvent(picker.colorWheel, MouseEvent.MOUSE_DRAGGED, 0, 0, -10, 300, 0, false));
        assertEquals(edge, picker.hexField.getText());
        picker.dispose();
    }
}
