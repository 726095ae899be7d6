/*
 * A 4-pixel column filled with the menu background color, whose height follows the given
 * component. It paints nothing of its own.
 */
package VelbeLix.editor;

import VelbeLix.operators.Fonts;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;

public class SpacerPanel extends Panel {

  private int column;
  private Color spacerColor;
  private int width = 4;
  private Component parent;

  public SpacerPanel(int column, Component parent) {
    this.column = column;
    this.parent = parent;
    spacerColor = Fonts.menuBackground;
    setBackground(spacerColor);
  }
  public Dimension getPreferredSize() {
    int height = parent.getSize().height;
    return new Dimension(width, height);
  }
  public Dimension getMinimumSize() {
    return getPreferredSize();
  }
  public void paint(Graphics dc) {
  }
  /**
   * Overrides Component.getWidth to report the fixed 4, whatever bounds the layout actually gave
   * the panel.
   */
  public int getWidth() {
    return width;
  }
}
