package com.vaadin.source2source.api;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTVisitor;

/**
 * The rule visitors of a registry, one list per lap, in lap order.
 */
public class Visitors {
    private final List<List<ASTVisitor>> laps;

    public Visitors(List<List<ASTVisitor>> laps) {
        this.laps = laps;
    }

    public List<List<ASTVisitor>> getAll() {
        return laps;
    }
}
