/*
 * Swing input for DragonflyMojoTest; the java.awt.Button field checks that a clashing name stays
 * qualified.
 */
package app;

import javax.swing.JButton;
import javax.swing.JPanel;

public class SwingView {
    JPanel panel = new JPanel();
    JButton button = new JButton("Save");
    java.awt.Button awtButton;

    void init() {
        button.setToolTipText("Stores the form");
        panel.add(button);
    }
}
