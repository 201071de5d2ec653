/*
 * Stand-in for the engine ("the core"), which can't be had here: moves the old framework's types to new ones.
 */
package com.vaadin.source2source.core;

import java.util.Map;

import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.SimpleType;

/**
 * Writes each mapped type as the new type's fully qualified name and drops its import; a type of the
 * old framework's package without a mapping gets an "Unchanged" entry.
 */
class TypeRule extends Rule {
    private final String oldPackage;
    private final Map<String, String> types;

    TypeRule(String code, String oldPackage, Map<String, String> types) {
        super(code);
        this.oldPackage = oldPackage;
        this.types = types;
    }

    @Override
    public boolean visit(SimpleType node) {
        ITypeBinding binding = node.resolveBinding();
        if (binding == null) {
            return false;
        }
        String name = binding.getErasure().getQualifiedName();
        String newName = types.get(name);
        if (newName != null) {
            add(node, name, name + " replaced by " + newName, null, newName, true);
            node.setName(node.getAST().newName(newName));
        } else if (name.startsWith(oldPackage)) {
            add(node, name, "Unchanged", null, name, false);
        }
        return false;
    }

    @Override
    public void endVisit(CompilationUnit node) {
        node.imports().removeIf(i -> types.containsKey(((ImportDeclaration) i).getName().getFullyQualifiedName()));
    }
}
