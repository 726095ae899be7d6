/*
 * Receiving end of editing: dispatch hands each finished box here, and key, command and status
 * input arrive through the other methods.
 */
package VelbeLix.editor;

import VelbeLix.layout2.MathBox;

public interface OutputSink {
	public void insertKey(int code);
	public void handleTypedKey(int code, char ch);
	public void dispatchCommand(int cmd, String label);
	public void insertBox(MathBox box);
	public void insertContent(MathBox content, boolean select);
	public void finishEdit();
	public void setStatusMessage(String message);
}
