/*
 * Modal AWT dialog for choosing a color and writing it as a #RRGGBB string into a target
 * TextField. Clicking or dragging on the wheel sets the strip's base color. Clicking or dragging
 * on the strip picks a shade. Moving any of the three scrollbars builds a color from their values.
 * Each of these paths ends in updateColor, which refreshes the hex field, the numeric labels and
 * the swatch. OK copies the hex text into the target and hides the dialog, while Cancel and the
 * close box only hide it, so the same instance can be shown again, optionally after setTarget.
 */
package VelbeLix.color;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import VelbeLix.locale.LocaleStrings;

public class ColorPickerDialog extends Dialog implements
    MouseListener, MouseMotionListener, AdjustmentListener
{

  ColorWheel colorWheel;
  ColorStrip colorStrip;
  TextField hexField;
  Scrollbar redBar, greenBar, blueBar;
  Label redLabel, greenLabel, blueLabel;
  private Button okButton, cancelButton;
  /**
   * Field that receives the hex text when OK is pressed; setTarget can replace it between
   * showings.
   */
  TextField target;
  Canvas swatch;

  String kind;
  // {{{ handleMouse
  private void handleMouse(MouseEvent event) {
    // A wheel hit only sets the strip's base color; the color shown and written is then read back
    // from the strip's current selection, not taken raw from the wheel.
    if (event.getComponent() instanceof ColorWheel) {
      Color color = colorWheel.colorAt(event.getX(), event.getY());
      colorStrip.setBaseColor(color);
      colorStrip.repaint();
      Color mycolor = colorStrip.getSelectedColor();
      // Scrollbar.setValue does not fire an AdjustmentEvent, so the hex field and labels are
      // refreshed by the explicit updateColor call below rather than through
      // adjustmentValueChanged.
      redBar.setValue(mycolor.getRed());
      greenBar.setValue(mycolor.getGreen());
      blueBar.setValue(mycolor.getBlue());
      updateColor(mycolor);
      swatch.setBackground(mycolor);
    }

    if (event.getComponent() instanceof ColorStrip) {
      Color mycolor = colorStrip.getColorAt(event.getX(), event.getY());
      redBar.setValue(mycolor.getRed());
      greenBar.setValue(mycolor.getGreen());
      blueBar.setValue(mycolor.getBlue());
      updateColor(mycolor);
      // The marker follows the pointer's y position so the strip shows which shade was taken.
      colorStrip.setMarker(event.getY());
      colorStrip.repaint();
      swatch.setBackground(mycolor);
    }
    // The buttons are registered only as MouseListeners, so OK and Cancel act on a click delivered
    // through mouseClicked rather than on an ActionEvent.
    if (event.getSource() == okButton) {
      confirm();
    }
    if (event.getSource() == cancelButton) {
      cancel();
    }
  } // }}}

  // {{{ confirm
  protected void confirm() {
    // Only the hex field's text is copied; the target is left unchanged on cancel or window close.
    this.target.setText(hexField.getText());
    this.setVisible(false);
  } // }}}

  // {{{ cancel
  protected void cancel() {
    this.setVisible(false);
  } // }}}

  // Mouse events
  // {{{ mouseClicked
  public void mouseClicked(MouseEvent event) {
    handleMouse(event);
  } // }}}

  // {{{ mousePressed
  public void mousePressed(MouseEvent event) {
  } // }}}

  // {{{ mouseDragged
  public void mouseDragged(MouseEvent event) {
    // Dragging repeats the click handling, so the color updates continuously while the pointer
    // moves over the wheel or the strip.
    handleMouse(event);
  } // }}}

  // Scrollbar events
  // {{{ adjustmentValueChanged
  public void adjustmentValueChanged(AdjustmentEvent event) {
    // Each bar's value stays within 0..255, because AWT caps a scrollbar at its maximum minus its
    // visible amount: 275 - 20 = 255. This keeps the Color constructor's range check satisfied.
    Color color = new Color(redBar.getValue(), greenBar.getValue(),
                            blueBar.getValue());
    updateColor(color);
    // The new color becomes the strip's base color, so the marker is reset to the strip's vertical
    // middle.
    colorStrip.setMarker(colorStrip.size().height / 2);
    colorStrip.setBaseColor(color);
    swatch.setBackground(color);
  } // }}}
  // {{{ paint
  public void paint(Graphics g) {
  } // }}}

  // {{{ mouseReleased
  public void mouseReleased(MouseEvent event) {
  } // }}}

  // {{{ mouse unused
  public void mouseEntered(MouseEvent event) {
  }
  public void mouseExited(MouseEvent event) {
  }
  public void mouseMoved(MouseEvent event) {
  } // }}}


  /**
   * Lets one dialog serve another field; confirm writes into whichever field is set here at that
   * moment.
   */
  public void setTarget(TextField target) {
    this.target = target;
  }

  // {{{ ColorPickerDialog(Frame) constructor
  public ColorPickerDialog(TextField target, Frame parent) {
    // Both constructors build identical components and differ only in the owner type passed to the
    // modal Dialog constructor, so a change to one needs the same change in the other.
    super(parent, "调色板", true);
    setTarget(target);
    colorWheel = new ColorWheel();
    colorStrip = new ColorStrip();
    hexField = new TextField("#808080", 6);

    redBar = new Scrollbar(Scrollbar.HORIZONTAL, 127, 20, 0, 275);
    greenBar = new Scrollbar(Scrollbar.HORIZONTAL, 127, 20, 0, 275);
    blueBar = new Scrollbar(Scrollbar.HORIZONTAL, 127, 20, 0, 275);

    redLabel = new Label("127", Label.RIGHT);
    greenLabel = new Label("127", Label.RIGHT);
    blueLabel = new Label("127", Label.RIGHT);

    okButton = new Button(LocaleStrings.getOkLabel());
    cancelButton = new Button(LocaleStrings.getCancelLabel());

    swatch = new Canvas();

    kind = "color";

    buildLayout();
  } // }}}

  // {{{ ColorPickerDialog(Dialog) constructor
  public ColorPickerDialog(TextField target, Dialog parent) {
    super(parent, "调色板", true);
    setTarget(target);
    colorWheel = new ColorWheel();
    colorStrip = new ColorStrip();
    hexField = new TextField("#808080", 6);

    redBar = new Scrollbar(Scrollbar.HORIZONTAL, 127, 20, 0, 275);
    greenBar = new Scrollbar(Scrollbar.HORIZONTAL, 127, 20, 0, 275);
    blueBar = new Scrollbar(Scrollbar.HORIZONTAL, 127, 20, 0, 275);

    redLabel = new Label("127", Label.RIGHT);
    greenLabel = new Label("127", Label.RIGHT);
    blueLabel = new Label("127", Label.RIGHT);

    okButton = new Button(LocaleStrings.getOkLabel());
    cancelButton = new Button(LocaleStrings.getCancelLabel());

    swatch = new Canvas();

    kind = "color";
    buildLayout();
  } // }}}

  // {{{ updateColor
  public final void updateColor(Color color) {
    // The mask drops the alpha byte so only the 24 RGB bits are formatted.
    String string = Integer.toHexString(color.getRGB() & 0x00ffffff);
    string = (string.toUpperCase());
    // Prefixing zeros and keeping the last six characters pads short results. For example, RGB
    // (10, 0, 255) gives hex "a00ff", which becomes "A00FF", then "000000A00FF", then "0A00FF",
    // and finally "#0A00FF".
    string = ("000000" + string);
    string = string.substring(string.length() - 6);
    string = "#" + string;
    hexField.setText(string);
    redLabel.setText(Integer.toString(color.getRed()));
    greenLabel.setText(Integer.toString(color.getGreen()));
    blueLabel.setText(Integer.toString(color.getBlue()));
    swatch.setBackground(color);
  } // }}}

  // {{{ setup() method
  private void setup() {
  } // }}}

  // {{{ buildLayout
  public void buildLayout() {
    setup();
    setLayout(new BorderLayout());
    this.setFont(new Font("Arial", Font.BOLD, 12));
    this.setBackground(Color.white);
    GridBagLayout gb = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    Panel top = new Panel(new FlowLayout(FlowLayout.CENTER, 20, 20));
    Panel bottom = new Panel(new FlowLayout(FlowLayout.CENTER, 10, 0));
    Panel eastPanel = new Panel(gb);
    // These local Canvases shadow the numeric Label fields. Here they are the 20x20 colored keys
    // beside each bar, while this.redLabel and its siblings refer to the Labels that show the
    // numbers.
    Canvas redLabel = new Canvas();
    Canvas greenLabel = new Canvas();
    Canvas blueLabel = new Canvas();
    redLabel.resize(20, 20);
    redLabel.setBackground(Color.red);
    greenLabel.resize(20, 20);
    greenLabel.setBackground(Color.green);
    blueLabel.resize(20, 20);
    blueLabel.setBackground(Color.blue);

    // The dialog listens on both the wheel and the strip; handleMouse tells them apart by the
    // event component's type.
    colorWheel.addMouseMotionListener(this);
    colorWheel.addMouseListener(this);
    colorStrip.addMouseMotionListener(this);
    colorStrip.addMouseListener(this);
    top.add(colorWheel);
    top.add(colorStrip);
    swatch.resize(50, 50);
    swatch.setBackground(Color.gray);
    redBar.addAdjustmentListener(this);
    greenBar.addAdjustmentListener(this);
    blueBar.addAdjustmentListener(this);

    // add subpanels to ColorPicker
    this.add(top, "North");

    // setup
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(5, 5, 5, 5);

    // red row
    c.ipadx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.BOTH;
    // Each row adds the numeric label, then the colored key, then the bar with gridwidth
    // REMAINDER, which ends the row. Because the same constraints object is reused, gridwidth and
    // ipadx are reset at the start of the next row.
    eastPanel.add(this.redLabel, c);
    eastPanel.add(redLabel, c);
    // ipadx 250 adds 250 pixels to the bar's minimum width, while the label and key keep ipadx 0.
    c.ipadx = 250;
    c.gridwidth = GridBagConstraints.REMAINDER;
    eastPanel.add(redBar, c);

    // green row
    c.ipadx = 0;
    c.gridwidth = 1;
    eastPanel.add(this.greenLabel, c);
    eastPanel.add(greenLabel, c);
    c.ipadx = 250;
    c.gridwidth = GridBagConstraints.REMAINDER;
    eastPanel.add(greenBar, c);

    // blue row
    c.ipadx = 0;
    c.gridwidth = 1;
    eastPanel.add(this.blueLabel, c);
    eastPanel.add(blueLabel, c);
    c.ipadx = 250;
    c.gridwidth = GridBagConstraints.REMAINDER;
    eastPanel.add(blueBar, c);

    // bottom row
    bottom.add(okButton, c);
    bottom.add(cancelButton, c);
    okButton.addMouseListener(this);
    cancelButton.addMouseListener(this);
    bottom.add(new Label("Hex Code"));
    bottom.add(hexField);
    bottom.add(swatch);

    this.add(eastPanel, "Center");
    this.add(bottom, "South");
    // Closing the window hides the dialog just as Cancel does, leaving the target untouched.
    this.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent event) {
        ColorPickerDialog.this.setVisible(false);
      }
    });
  } // }}}
}
