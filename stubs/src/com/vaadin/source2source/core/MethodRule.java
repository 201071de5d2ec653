/*
 * Stand-in for the engine ("the core"), which can't be had here: renames a method call found through bindings.
 */
package com.vaadin.source2source.core;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;

class MethodRule extends Rule {
    private final String declaringClass;
    private final String from;
    private final String to;

    MethodRule(String code, String declaringClass, String from, String to) {
        super(code);
        this.declaringClass = declaringClass;
        this.from = from;
        this.to = to;
    }

    @Override
    public boolean visit(MethodInvocation node) {
        IMethodBinding binding = node.resolveMethodBinding();
        if (binding != null && from.equals(binding.getName())
                && declaringClass.equals(binding.getDeclaringClass().getErasure().getQualifiedName())) {
            String parameters = Stream.of(binding.getParameterTypes()).map(ITypeBinding::getName)
                    .collect(Collectors.joining(","));
            add(node, declaringClass, from + " renamed to " + to, from + "(" + parameters + ")",
                    to + "(" + parameters + ")", true);
            node.setName(node.getAST().newSimpleName(to));
        }
        return true;
    }
}
