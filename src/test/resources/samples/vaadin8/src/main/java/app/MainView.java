/*
 * Vaadin 8 sample view whose Button use and setCaption call the tests expect converted.
 */
package app;

import com.vaadin.ui.Button;
import com.vaadin.ui.Label;

public class MainView {
    Button button = new Button("Save");
    Label label = new Label("Name");

    void init() {
        button.setCaption("Store");
    }
}
