/*
 * Builds a modal AWT dialog that shows a message split at newline characters, one Label per piece
 * in a one-column grid, above an OK button. The OK button and the window's close box both dispose
 * the dialog. The constructor packs it to fit the text, and the caller then shows it.
 */
package VelbeLix.color;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A modal message box: the message, one line a label, over an OK button that closes it. The
 * callers show it themselves. The owner may be null.
 */
public class AlertDialog extends Dialog implements ActionListener {

	public AlertDialog(Frame owner, String title, String message) {
		super(owner, title, true);
		layoutComponents(message);
	}

	public AlertDialog(Dialog owner, String title, String message) {
		super(owner, title, true);
		layoutComponents(message);
	}

	public AlertDialog(Frame owner, String message) {
		this(owner, "Alert", message);
	}

	private void layoutComponents(String message) {
		// split drops trailing empty strings, so "a\nb\n" gives two rows rather than three.
		String[] lines = message.split("\n");
		Panel text = new Panel(new GridLayout(lines.length, 1));
		for (int i = 0; i < lines.length; i++) {
			text.add(new Label(lines[i]));
		}
		add(text, BorderLayout.CENTER);
		Panel buttons = new Panel();
		Button ok = new Button("OK");
		ok.addActionListener(this);
		buttons.add(ok);
		add(buttons, BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
		// pack must follow every add so that the size fits the labels and the button.
		pack();
	}

	public void actionPerformed(ActionEvent e) {
		dispose();
	}
}
