/*
 * Stand-in for the engine ("the core"), which can't be had here: the base of its rule visitors.
 */
package com.vaadin.source2source.core;

import com.vaadin.source2source.api.ChangeHistory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.CompilationUnit;

/**
 * A rule visitor with a full rule code of the form J&lt;n&gt;-&lt;letters&gt;&lt;n&gt;, J&lt;n&gt; being its group.
 */
abstract class Rule extends ASTVisitor {
    final String code;
    private CompilationUnit unit;
    private List<ChangeHistory> changes;

    Rule(String code) {
        this.code = code;
    }

    boolean isEnabled(Set<String> enabledRules) {
        return enabledRules == null || enabledRules.contains(code)
                || enabledRules.contains(code.substring(0, code.indexOf('-')));
    }

    List<ChangeHistory> apply(CompilationUnit unit) {
        this.unit = unit;
        changes = new ArrayList<>();
        unit.accept(this);
        return changes;
    }

    void add(ASTNode node, String declaringClass, String description, String methodSignature,
            String expectedOutcome, boolean codeChanged) {
        changes.add(new ChangeHistory(unit.getLineNumber(node.getStartPosition()), declaringClass, code, description,
                methodSignature, expectedOutcome, codeChanged));
    }
}
