/*
 * Holds one MathMLAncestryView built on the editor panel, stretched across a single row of fixed
 * height.
 */
package VelbeLix.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;

import VelbeLix.editor2.MathEditorPanel;

public class LabelRow extends Panel {

  private MathMLAncestryView label;
  private MathEditorPanel model;

  public LabelRow(MathEditorPanel model, Color bgcolor) {
    this.model = model;
    setBackground(bgcolor);
    GridBagLayout gb = new GridBagLayout();
    GridBagConstraints constr = new GridBagConstraints();
    setLayout(gb);
    label = new MathMLAncestryView(this.model);
    label.setForeground(Color.black);
    label.setBackground(bgcolor);
    constr.insets = new Insets(0, 0, 0, 6);
    constr.anchor = GridBagConstraints.WEST;
    constr.fill = GridBagConstraints.HORIZONTAL;
    constr.gridx = GridBagConstraints.RELATIVE;
    constr.weightx = 1;
    gb.setConstraints(label, constr);
    add(label);
  }
  /**
   * Width follows the parent's current width and height is fixed at 30. getParent must be non-null
   * when a layout asks, which holds once the row has been added to a container.
   */
  public Dimension getPreferredSize() {
    int width = getParent().getSize().width;
    return new Dimension(width, 30);
  }
	
	public MathMLAncestryView getLabel() {
		return label;
	}
}
