package VelbeLix.color;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

/**
	A MathWriter is a window to which text can be written. Depending upon
	which constructor is used, the text is sent to standard output, written
	to a file or shown in a text area of the frame. All text written is also
	collected in a buffer.
	The static constants lineSeparator, lineFeed, carriageReturn and
	crlf may be helpful when dealing with replacing platform line
	terminators.

*/
public class MathWriter extends Frame {


	/**
		Platform-specific line termination string.
	*/
	public static final String lineSeparator = System.getProperty("line.separator");
	/**
		Line feed (NL) character.
	*/
	public static final String lineFeed = "\n";
	/**
		Carriage return (CR) character.
	*/
	public static final String carriageReturn = "\r";
	/**
		CarriageReturn, LineFeed combination.
	*/
	public static final String crlf = "\r\n";

	private Panel buttonPanel;
	private Button closeButton;
	// a single line-end character held back until the next write
	private int pendingChar = 0;


	PrintWriter writer;
	TextArea textArea;

	boolean toFile = false;
	boolean toStdout = false;
	boolean toScreen = false;
	StringBuffer myBuffer = new StringBuffer();
	boolean useNewline = false;

	/**
		Creates a MathWriter that only collects its output in the indicated
		StringBuffer.
	*/
	public MathWriter(StringBuffer buffer) {
                myBuffer = buffer;
		toFile = false;
		toStdout = false;
		toScreen = false;
	}
        
	/**
		Returns the text collected so far.
	*/
        public String getText() {
                return myBuffer.toString();
        }
	/**
		Clears the collected text and, when writing to the screen, the
		text area.
	*/
	public void buildImage() {
		myBuffer = new StringBuffer();
		if (toScreen) {
			textArea.setText("");
		}
	}

	/**
		Writes the String to the MathWriter, converting its line ends. A single
		line-end character is held back until the next write, so that a carriage
		return and newline written separately give one line end.
	*/
	public void write(String s) {
	String newline = (toScreen || useNewline) ? lineFeed : lineSeparator;
	if (s.length() > 1) {
		if (pendingChar != 0) {
			s = (char) pendingChar + s;
			pendingChar = 0;
		}
		s = replaceLineEnds(s, newline);
	} else {
		if (pendingChar != 0) {
			s = replaceLineEnds((char) pendingChar + s, newline);
			pendingChar = 0;
		} else {
			char c = (s.length() <= 0) ? '\u0000' : s.charAt(0);
			if (c == '\n' || c == '\r') {
				pendingChar = c; s = null;
			} else {
				pendingChar = 0;
			}
		}
	}
	if (s != null) {
		if (toFile || toStdout) {
			writer.print(s);
		} else if (toScreen) {
			textArea.append(s);
		}
		myBuffer.append(s);
	}
	}

	/**
		Writes a line end.
	*/
	public void newLine() {
		this.write(lineSeparator);
	}

	/**
		Writes the specified object, using its toString, into the writer.
	*/
	public void write(Object o) {
		this.write(o.toString());
	}

	/**
		Writes the specified array of characters into the writer.
	*/
	public void write(char[] a) {
		this.write(String.valueOf(a));
	}

	/**
		Writes the specified character into the writer.
	*/
	public void write(char c) {
		this.write(String.valueOf(c));
		}

	/**
		Writes the specified value into the writer.
	*/
	public void write(int i) {
		this.write(String.valueOf(i));
		}

	/**
		Writes the specified value into the writer.
	*/
	public void write(long l) {
		this.write(String.valueOf(l));
		}

	/**
		Writes the specified value into the writer.
	*/
	public void write(float f) {
		this.write(String.valueOf(f));
		}

	/**
		Writes the specified value into the writer.
	*/
	public void write(double d) {
		this.write(String.valueOf(d));
		}

	/**
		Writes the specified boolean value into the writer.
	*/
	public void write(boolean b) {
		this.write(String.valueOf(b));
	}

	/**
		Writes the String, appended by the platform-specific
		line terminator.
	*/
	public void writeLine(String s) {
		this.write(s + lineSeparator);
	}

	/**
		Writes a line terminator into the writer.
	*/
	public void writeLine() {
		this.writeLine("");
	}

	/** Writes the specified object, using its toString, followed by a line terminator.
	*/
	public void writeLine(Object o) {
		this.writeLine(o.toString());
	}

	/**
		Writes the specified array of characters, followed by a line terminator.
	*/
	public void writeLine(char[]a) {
		this.writeLine(String.valueOf(a));
	}

	/**
		Writes the specified character, followed by a line terminator.
	*/
	public void writeLine(char c) {
		this.writeLine(String.valueOf(c));
		}

	/**
		Writes the specified int value, followed by a line terminator.
	*/
	public void writeLine(int i) {
		this.writeLine(String.valueOf(i));
		}

	/**
		Writes the specified long value, followed by a line terminator.
	*/
	public void writeLine(long l) {
		this.writeLine(String.valueOf(l));
		}

	/**
		Writes the specified float value, followed by a line terminator.
	*/
	public void writeLine(float f) {
		this.writeLine(String.valueOf(f));
		}

	/**
		Writes the specified double value, followed by a line terminator.
	*/
	public void writeLine(double d) {
		this.writeLine(String.valueOf(d));
		}

	/**
		Writes the specified boolean value, followed by a line terminator.
	*/
	public void writeLine(boolean b) {
		this.writeLine(String.valueOf(b));
		}

	/**
		Writes out the pending line-end character, if there is one, then
		closes the output file or flushes standard output.
	*/
	public void initData() {
		if (pendingChar != 0) {
			// write("") puts the held-back character out; writing the line end itself would be
			// held back again when it is a single character.
			this.write("");
		}
		if (toFile) {
			writer.close();
		} else if (toStdout) {
			writer.flush();
		}
	}

	/**
		Writes the text, as write(String) does.
	*/
	public void setContent(String s) {
		this.write(s);
	}

	/**
		Writes the text as one line, as writeLine(String) does.
	*/
	public void report(String s) {
		this.writeLine(s);
	}

	/**
		Flushes the file or standard output, leaving it open.
	*/
	public void flush() {
		if (writer != null) {
			writer.flush();
		}
	}

	/**
		Puts out a pending line end and closes the file, as initData does.
	*/
	public void close() {
		this.initData();
	}

	/**
		Sets the current background color of the text area to the specified color.
	*/
	public void setTextBackground(Color c)
	{
		textArea.setBackground(c);
	}

	/**
		Returns true if the MathWriter is being used to write to a file,
		false if it is being used to output to the screen or Standard Output.
	*/
	public boolean isFileOutput() {
		return toFile;
	}

	/**
		Sets the MathWriter to use newlines, rather than the platform line
		separator, as the ends of lines.
	*/
	public void setUseNewline(boolean use) {
		useNewline = use;
	}

	/**
		Converts any end-line forms to a platform-specific endline, after
		the manner of replaceLineEnds.
	*/
	public static String toPlatformLines(String s) {
		return replaceLineEnds(s, lineSeparator);
	}

	/**
		Replaces each line end in the string (a carriage return, a newline, or
		a carriage return followed by a newline) with the given line end.
	*/
	public static String replaceLineEnds(String instring, String newline) {
		StringBuffer result = new StringBuffer();
		char ch, nextch;

		for(int pos=0;pos<instring.length();pos++){
			ch = instring.charAt(pos);
			nextch = (pos+1)<instring.length()? instring.charAt(pos+1): '\u0000';
			// if single carriage-return, convert to newline
			if (ch == '\r' && nextch != '\n'){
				result.append(newline);
			} else if (ch == '\n') {
				// a single newline or the end of a carriage-return newline combination
				result.append(newline);
			} else if (ch == '\r') {
				// drop it; the following newline gives the line end
			} else {
				// just put the stuff in the string!
				result.append(instring.charAt(pos));
			}
		}
		return result.toString();
	}


	/**
		Creates a MathWriter that shows its output in a text area of this frame.
		    @param color Background color of the frame.<br>
		    @param title Title of the frame.
	*/
	public MathWriter(Color color, String title)
	{
		toFile = false; toStdout = false; toScreen = true;
		setResizable(true);
		setFont(new Font("Courier", Font.PLAIN, 12));
		setBackground(color);
		setTitle(title);
		textArea = new TextArea(20, 80);
		textArea.setEditable(false);

		buttonPanel = new Panel();
		closeButton = new Button("Close");
		closeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					dispose();
				}
			});

		closeButton.addKeyListener(new TitledCloseOnEnter(this));

		buttonPanel.add(closeButton);
		this.add(buttonPanel, BorderLayout.SOUTH);

		add(textArea, BorderLayout.CENTER);
		pack();
                addWindowListener(new TitledCloseOnWindowClosing(this));
	}
        
	/**
		Creates a MathWriter that writes to the named file.
		    <br>@param file Name of the file to be written.
	*/
	public MathWriter(String file) {
		this(file, (Frame) null);
	}

	/**
		Creates a MathWriter that writes to the screen.
		    @param f If null, the output goes to stdout. Otherwise, the output
		is shown in a text area of this frame, whose background is taken from f.
	*/
	public MathWriter(Frame f) {
		this((String) null, f);
	}

	/**
		Creates a MathWriter that writes to standard output.
	*/
	public MathWriter() {
		this((String) null, (Frame) null);
	}


	/**
		Creates a MathWriter.
		    @param file Name of the file for the MathWriter's output, if any.
			You may pass null to indicate output to the screen. If the file
			cannot be opened, the screen is used instead.
		    @param f If null, the output goes to stdout. Otherwise, the output
		is shown in a text area of this frame, whose background is taken from f.
	*/
	public MathWriter(String file, Frame f) {
		if (file != null) {
			toFile = true;
			try {
				try {
					writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "GB2312"));
				} catch (UnsupportedEncodingException | IllegalArgumentException e) {
					writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file)));
				}
			} catch (Exception e) {
				toFile = false;
				writeLine("Couldn't open file " + file + " for output.");
				writeLine("Using the screen instead.");
				writeLine("");
				if (f != null) {
					f = this;
				}
			}
		}
		if (!toFile) {
			if (f != null) { // putting output in the frame
				toStdout = false;
				toScreen = true;

				setResizable(true);
				setFont(new Font("Courier", Font.PLAIN, 12));
				setBackground(f.getBackground());

				textArea = new TextArea(20, 80);
				textArea.setEditable(false);

				buttonPanel = new Panel();
				closeButton = new Button("Close");
				closeButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							dispose();
						}
					});

				closeButton.addKeyListener(new CloseOnEnter(this));

				buttonPanel.add(closeButton);
				this.add(buttonPanel, BorderLayout.SOUTH);

				add(textArea, BorderLayout.CENTER);
				pack();
				Toolkit toolKit = Toolkit.getDefaultToolkit();
				Dimension d = toolKit.getScreenSize();
				Dimension frameSize = this.getSize();

				int centerX = (d.width - frameSize.width)/2;
				int centerY = (d.height - frameSize.height)/2;
				setLocation(centerX, centerY);


                                addWindowListener(new CloseOnWindowClosing(this));

			} else { // putting output on the terminal screen
				toStdout = true;
				toScreen = false;
				try {
					writer = new PrintWriter(new OutputStreamWriter(System.out, "UTF-8"));
				} catch (UnsupportedEncodingException | IllegalArgumentException e) {
					writer = new PrintWriter(new OutputStreamWriter(System.out));
				}
			}
			if (myBuffer.length() > 0) { // text written before the output was set up
				if (toScreen) {
					textArea.append(myBuffer.toString());
				} else {
					writer.print(myBuffer.toString());
				}
			}
		}
	}
}
