/*
 * A one-row status bar whose label starts out showing the application name and is updated through
 * setLabelText. The GridBag weight of 1 lets the label stretch across the panel's width.
 */
package VelbeLix.editor;

import VelbeLix.color.AppInfo;
import VelbeLix.operators.Fonts;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;

/**
 * A panel with a single label for status messages.
 */
public class StatusPanel extends Panel {
   private Label label;

   public StatusPanel(Color background) {
      setBackground(background);
      label = new Label(AppInfo.getAppName());
      label.setFont(Fonts.defaultFont);
      label.setForeground(Color.black);

      // lay out the top panel
      setLayout(new GridBagLayout());

      GridBagConstraints gridConstraints = new GridBagConstraints();
      gridConstraints.anchor = GridBagConstraints.WEST;
      gridConstraints.fill = GridBagConstraints.HORIZONTAL;
      // add the label with a non-fixed size
      gridConstraints.weightx = 1.0;
      gridConstraints.insets = new Insets(0, 4, 0, 2);
      add(label, gridConstraints);
      setSize(584, 20);
   }

   public Dimension getPreferredSize() {
      // The width follows the parent container and the height is fixed at 20; the panel must
      // already be added to a parent, or getParent() returns null.
      int parentWidth = getParent().getSize().width;
      return new Dimension(parentWidth, 20);
   }

   public void setLabelText(String text) {
      label.setText(text);
   }
}
