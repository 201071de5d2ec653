/*
 * Declares only the Label constructor MainView calls, so the sample compiles.
 */
package com.vaadin.ui;

public class Label {
    public Label(String text) {
    }
}
