/*
 * Contract for objects that attach to a MathEditorPanel and later detach from it.
 */
package VelbeLix.editor;

import VelbeLix.editor2.MathEditorPanel;

public interface EditorListener {
    public void attach(MathEditorPanel editor);

    public void detach();
}
