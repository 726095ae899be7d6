package VelbeLix.startup;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The window shown at start instead of the program when the licence is not confirmed
 * (StartupOptions gives a launch mode other than 2). Closing it ends the program.
 */
public class ToolbarItem extends Frame implements ActionListener {

    public ToolbarItem() {
        super("Licence");
        add("Center", new Label("The licence could not be confirmed.", Label.CENTER));
        Panel buttons = new Panel();
        Button ok = new Button("OK");
        ok.addActionListener(this);
        buttons.add(ok);
        add("South", buttons);
        // Closing the window or pressing OK ends the whole JVM, because no program window exists
        // behind this one.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        pack();
        // pack runs first so the size is known when centring, and null centres on the screen.
        setLocationRelativeTo(null);
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
        System.exit(0);
    }
}
