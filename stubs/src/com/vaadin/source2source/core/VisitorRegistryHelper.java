/*
 * Stand-in for the engine ("the core"), which can't be had here: a small Vaadin 8 and Swing rule set.
 */
package com.vaadin.source2source.core;

import com.vaadin.source2source.api.RemoteVisitorRegistry;
import com.vaadin.source2source.api.RemoteVisitorRegistryHelper;
import com.vaadin.source2source.api.Visitors;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jdt.core.dom.ASTVisitor;

public class VisitorRegistryHelper implements RemoteVisitorRegistryHelper {
    private static final String BUTTON = "com.vaadin.flow.component.button.Button";

    @Override
    public RemoteVisitorRegistry getSwingToVaadinRegistry() {
        return () -> laps(new MethodRule("J1-MI2", "javax.swing.JComponent", "setToolTipText", "setTooltipText"),
                new TypeRule("J2-T2", "javax.swing.", Map.of("javax.swing.JButton", BUTTON)));
    }

    @Override
    public RemoteVisitorRegistry getVaadin8ToVaadinRegistry() {
        return () -> {
            Map<String, String> types = new HashMap<>(Map.of("com.vaadin.ui.Button", BUTTON));
            // Vaadin 23 still runs on javax.servlet, later versions on jakarta.servlet
            if (!Boolean.getBoolean("modernization.target.v23")) {
                types.put("javax.servlet.http.HttpServlet", "jakarta.servlet.http.HttpServlet");
            }
            return laps(new MethodRule("J1-MI1", "com.vaadin.ui.Button", "setCaption", "setText"),
                    new TypeRule("J2-T1", "com.vaadin.ui.", types));
        };
    }

    private static Visitors laps(ASTVisitor... laps) {
        return new Visitors(Stream.of(laps).map(List::of).collect(Collectors.toList()));
    }
}
