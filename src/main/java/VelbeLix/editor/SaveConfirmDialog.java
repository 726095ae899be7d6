/*
 * Asks whether to save a changed equation, offering Save, Don't Save and Cancel in a modal AWT
 * dialog. Clicking a button, pressing Enter on a focused button, or closing the window records a
 * choice in state and hides the dialog. The caller reads the result with getChoice.
 */
package VelbeLix.editor;

import VelbeLix.color.AppInfo;
import VelbeLix.locale.LocaleStrings;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class SaveConfirmDialog extends Dialog
	implements ActionListener
{
	public static final int SAVE = 0;
	public static final int DONT_SAVE = 1;
	public static final int CANCEL = 2;

	/**
	 * Holds SAVE, DONT_SAVE or CANCEL; before any choice it has the int default 0, which equals
	 * SAVE.
	 */
	int state;

	private Button saveButton;
	private Button cancelButton;
	private Button dontSaveButton;
	private Label messageLabel;
	private Panel buttonPanel;

	public SaveConfirmDialog(Frame frame)
	{
		// The true flag makes the dialog modal, so showing it blocks the caller until hide is
		// called.
		super(frame, AppInfo.getAppName() + ": Are you sure?", true);

		buildUi();
	}


	public SaveConfirmDialog(Dialog dialog)
	{
		super(dialog, AppInfo.getAppName() + ": Are you sure?", true);

		buildUi();
	}


	private void buildUi()
	{
		setFont(new Font("Dialog", Font.PLAIN, 12));

		setLayout(new BorderLayout());

		messageLabel = new Label(" Equation has changed. Do you want to save the changes?");
		add(messageLabel, BorderLayout.NORTH);

		buttonPanel = new Panel();
		FlowLayout flow = new FlowLayout();
		flow.setHgap(10);
		buttonPanel.setLayout(flow);
		add(buttonPanel, BorderLayout.SOUTH);

		saveButton = new Button("Save");
		saveButton.addKeyListener(new KeyAdapter()
		{
			// Enter on a focused button records the same result as clicking it.
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					state = SAVE;
					hide();
				}
			}
		});

		dontSaveButton = new Button("Don't Save");
		dontSaveButton.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					state = DONT_SAVE;
					hide();
				}
			}
		});

		cancelButton = new Button(LocaleStrings.getCancelLabel());
		cancelButton.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					state = CANCEL;
					hide();
				}
			}
		});

		buttonPanel.add(saveButton);
		buttonPanel.add(dontSaveButton);
		buttonPanel.add(cancelButton);

		pack();
		setResizable(false);

		addWindowListener(new WindowAdapter()
		{
			// Closing the window counts as Cancel.
			public void windowClosing(WindowEvent e) {
				state = CANCEL;
				hide();
			}
		});

		saveButton.addActionListener(this);
		dontSaveButton.addActionListener(this);
		cancelButton.addActionListener(this);
	}


	/**
	 * Any source other than the Save and Don't Save buttons counts as Cancel.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == saveButton) {
			state = SAVE;
		} else if (e.getSource() == dontSaveButton) {
			state = DONT_SAVE;
		} else {
			state = CANCEL;
		}

		hide();
	}


	public int getChoice()
	{
		return state;
	}
}
