package VelbeLix.color;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.IOException;

/**
 * Shows the page of a help topic, &lt;help path&gt;/&lt;topic&gt;.html, in the browser. Building it
 * is the whole action; when the page cannot be opened an AlertDialog says so.
 */
public class HelpViewer {

	public HelpViewer(Frame owner, String topic) {
		open(owner, null, topic);
	}

	public HelpViewer(Window owner, Dialog requester, String topic) {
		open(owner, requester, topic);
	}

	private void open(Window owner, Dialog requester, String topic) {
		String page = HelpPaths.getHelpPath() + "/" + topic + ".html";
		try {
			BrowserLauncher.open(page);
		} catch (IOException e) {
			// A requesting dialog owns the alert so it stays above that dialog; an owner that is
			// no Frame leaves the alert unowned.
			AlertDialog alert = requester != null
					? new AlertDialog(requester, "Help", "Can't open help page " + page)
					: new AlertDialog(owner instanceof Frame ? (Frame) owner : null, "Help",
							"Can't open help page " + page);
			// The alert is modal, so this returns only once it is closed.
			alert.setVisible(true);
		}
	}
}
