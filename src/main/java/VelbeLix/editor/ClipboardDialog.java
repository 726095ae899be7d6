package VelbeLix.editor;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * This class displays the contents of the system clipboard
 * in a TextArea.
 */
public class ClipboardDialog
	extends	Dialog
{
	/**  Text field for displaying the clipboard. */
	private TextArea clipboardText;

	private Button closeButton;

	/**
	 * Build the dialog window and its controls given a frame.
	 * @param parent the frame that owns this dialog.
	 */
	public ClipboardDialog(Frame parent) 
	{
		// The title is a fixed string, not passed through LocaleStrings.
		super(parent, "System Clipboard Contents");
                buildLayout();
	}

	/**
	 * Build the dialog window and its controls given a dialog.
	 * @param parent the dialog that owns this dialog.
	 */
	public ClipboardDialog(Dialog parent) 
	{
		super(parent, "System Clipboard Contents");
                buildLayout();
	}
	
	/**
	 * Build the contents of the dialog window.
	 * Closing the window hides the dialog.
	 */
	private void buildLayout() {
		// 15 rows by 50 columns gives pack a starting size; the window can then be resized.
		clipboardText = new TextArea(15, 50);
		clipboardText.setBackground(Color.white);
		// The area is read-only, so the display cannot change the clipboard.
		clipboardText.setEditable(false);
                add(clipboardText, BorderLayout.CENTER);
		setResizable(true);
		pack();
		// The close box only hides the dialog, so the same instance can be shown again by a later
		// setContents call.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				hide();
			}
		});
	}
	
	//+--------------------------------------------------------------------------
	// Dialog Field Methods
	//+--------------------------------------------------------------------------
	
	/**
	* Set the contents of the text field.
	*/
	public void setContents(String contents) {
		// Replaces the whole text with the given contents.
		clipboardText.setText(contents);
	}
}
