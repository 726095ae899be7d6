package VelbeLix.color;

import java.awt.Color;
import java.awt.Frame;
import java.awt.TextArea;
import VelbeLix.locale.LocaleStrings;

/**
This class reports error conditions to the user who is running the program. Messages are passed through the write method. When the output goes to the screen, the window is shown as soon as something is written. The getWritten method tells whether any output occurred since the last call to buildImage or reset.

*/
public class ErrorReporter extends MathWriter {

	/**
	 * This initializer runs after the superclass constructor. Any text written from there, such as
	 * the message about a file that could not be opened, leaves this false.
	 */
	private boolean written = false;

	/**
		Creates an ErrorReporter writing to the named file, or to the screen
		if the file name is null. On the screen, the text area has the
		indicated rows and columns.
	*/
	public ErrorReporter(String fileName, Frame parent, int rows, int cols) {
		// If the file cannot be opened, the superclass falls back to the frame or to standard
		// output. The flags tell which one it chose.
		super(fileName, parent);
		setTitle(LocaleStrings.localizeLabel("Error"));
		// replace the component added by the superclass constructor
		// with a TextArea of the indicated rows and columns
		if (toScreen) {
			// Only the screen output has a text area to replace. The new one goes in the same
			// CENTER place, and pack resizes the frame to fit it.
			this.remove(textArea);
			textArea = new TextArea(rows, cols);
			textArea.setEditable(false);
			this.add("Center", textArea);
			this.pack();

		}
	}

	/**
		Creates an ErrorReporter writing to the screen, with a text area of
		the indicated rows and columns.
	*/
	public ErrorReporter(Frame parent, int rows, int cols) {
		this((String) null, parent, rows, cols);
	}

	/**
		Creates an ErrorReporter writing to the named file, or to the screen
		if the file name is null.
	*/
	public ErrorReporter(String file, Frame parent) {
		this(file, parent, 10, 45);
	}

	/**
		Creates an ErrorReporter writing to the screen.
	*/
	public ErrorReporter(Frame parent) {
		this((String) null, parent, 10, 45);
	}

	/**
		Creates an ErrorReporter writing to the named file.
	*/
	public ErrorReporter(String file) {
		this(file, (Frame) null);
	}

	/**
		Creates an ErrorReporter that only collects its output in the
		indicated StringBuffer.
	*/
	public ErrorReporter(StringBuffer buffer) {
		super(buffer);
	}

	/**
		Creates an ErrorReporter writing to standard output.
	*/
	public ErrorReporter() {
		this((String) null, (Frame) null);
	}

	/**
		Creates an ErrorReporter showing its output in a text area of its
		own frame. The color parameter is the background color of the frame.
	*/
	public ErrorReporter(Color color) {
		// This frame keeps the superclass's 20 by 80 text area, not 10 by 45.
		super(color, LocaleStrings.localizeLabel("Error"));
	}

	/**
		Writes the String to the ErrorReporter, then flushes the output or,
		when writing to the screen, shows the window.
	*/
	public void write(String s) {
		// Flushing after every write makes each error appear at once. The flag is set even when
		// the superclass holds back a single line-end character or the string is empty.
		super.write(s);
		if (toFile || toStdout) {
			writer.flush();
		} else if (toScreen) {
			if (!this.isShowing()) {
				// The window appears on the first write and is not raised again while it is
				// showing.
				setVisible(true);
			}
		}
		written = true;
	}

	/**
		Clears the collected text and the text area, and resets the
		indication that something was written.
	*/
	public void buildImage() {
		super.buildImage();
		written = false;
	}

	/**
		Returns a boolean value indicating whether any text at all was written
		to the ErrorReporter.
	*/
	public boolean getWritten() {
		return written;
	}

	/**
		Clears the collected text and resets the indication that something
		was written.
	*/
	public void reset() {
		// Unlike buildImage, this leaves the text area's contents in place.
		myBuffer = new StringBuffer();
		written = false;
	}
}
