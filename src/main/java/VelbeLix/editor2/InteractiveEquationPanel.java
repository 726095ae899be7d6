package VelbeLix.editor2;

import VelbeLix.layout2.ContentBox;
import VelbeLix.layout2.MathBox;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * The viewer's document: an equation shown by an applet, a panel or the publisher, never edited.
 * The host forwards its mouse events here; they drive the maction highlights, and the right
 * button opens the page's font-size dialog when the viewer is editable.
 */
public class InteractiveEquationPanel extends MathDocument
  implements KeyListener, MouseListener, MouseMotionListener
{
  public ControlDialog editorDialog;
  /**
   * Set false by the publisher while it saves an image; nothing reads it.
   */
  public boolean refreshEnabled = true;

  public InteractiveEquationPanel(HostContext host) {
    super(host);
    attachRoot(new MathBox(this), new ContentBox(this));
    // The dialog is fetched per viewer; dispose takes this viewer off it again.
    editorDialog = ControlDialog.getInstance();
  }

  /**
   * Registers an editable viewer with the font-size dialog; silent keeps the page's own size.
   */
  public void openEditorUpdated(boolean silent) {
    // A viewer that is not editable is taken off the dialog, so calling this after editable
    // changes keeps the dialog in step.
    if(editable) {
      editorDialog.addViewerSilently(this, getFontSize(), silent);
    }
    else {
      editorDialog.removeViewer(this);
    }
  }

  public void refreshEditor() {
    editorDialog.setVisible(false);
  }

  public void dispose() {
    editorDialog.removeViewer(this);
    // Removed from the dialog before release, so the dialog holds no viewer whose resources are
    // gone.
    release();
  }

  public int getDescent() {
    // Example: required height 30 and ascent 22 give a descent of 8.
    return getRequiredHeight() - getAscent();
  }

  /*
   * MathPanel hands its drawing options on to the viewer; the viewer's drawing reads none of them.
   */
  public void setScaled(boolean scaled) {}

  public void setRedraw(boolean redraw) {}

  public void setAntialias(boolean antialias) {}

  private void showDialog(MouseEvent e) {
    // Both press and release call this, because platforms differ in which of the two is the popup
    // trigger.
    if(editable && e.isPopupTrigger()) {
      editorDialog.setActiveViewer(this);
      editorDialog.setVisible(true);
    }
  }

  public void mouseClicked(MouseEvent e) {
    // With no highlighter, clicks and moves are dropped.
    if(highlighter != null) {
      highlighter.handleMouse(e);
    }
  }

  public void mouseMoved(MouseEvent e) {
    if(highlighter != null) {
      highlighter.handleMouse(e);
    }
  }

  public void mousePressed(MouseEvent e) {
    showDialog(e);
  }

  public void mouseReleased(MouseEvent e) {
    showDialog(e);
  }

  public void mouseEntered(MouseEvent e) {}

  public void mouseExited(MouseEvent e) {}

  public void mouseDragged(MouseEvent e) {}

  public void keyTyped(KeyEvent e) {}

  public void keyPressed(KeyEvent e) {}

  public void keyReleased(KeyEvent e) {}
}
