/*
 * Declares just the Button members MainView uses, so the sample compiles.
 */
package com.vaadin.ui;

public class Button {
    public Button(String caption) {
    }

    public void setCaption(String caption) {
    }
}
