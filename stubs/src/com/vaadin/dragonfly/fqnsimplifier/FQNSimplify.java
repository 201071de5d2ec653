/*
 * Stand-in for the engine ("the core"), which can't be had here: replaces fully qualified type names by imports.
 */
package com.vaadin.dragonfly.fqnsimplifier;

import com.vaadin.source2source.SimpleLogger;
import com.vaadin.source2source.api.RemoteFQNSimplify;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jface.text.Document;

public class FQNSimplify implements RemoteFQNSimplify {

    @Override
    public void simplfy(String sourceEncoding, SimpleLogger reporter, String... sourceFilePaths) {
        Charset charset = Charset.forName(sourceEncoding);
        Map<String, String> options = JavaCore.getOptions();
        JavaCore.setComplianceOptions(JavaCore.latestSupportedJavaVersion(), options);
        for (String path : sourceFilePaths) {
            try {
                Document document = new Document(Files.readString(Path.of(path), charset));
                ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
                parser.setCompilerOptions(options);
                parser.setSource(document.get().toCharArray());
                CompilationUnit unit = (CompilationUnit) parser.createAST(null);
                unit.recordModifications();

                Map<String, String> imported = new HashMap<>();
                for (Object i : unit.imports()) {
                    ImportDeclaration declaration = (ImportDeclaration) i;
                    if (!declaration.isStatic() && !declaration.isOnDemand() && declaration.getName().isQualifiedName()) {
                        imported.put(((QualifiedName) declaration.getName()).getName().getIdentifier(),
                                declaration.getName().getFullyQualifiedName());
                    }
                }
                Set<String> declared = new HashSet<>();
                List<SimpleType> qualifiedTypes = new ArrayList<>();
                unit.accept(new ASTVisitor() {
                    @Override
                    public void preVisit(ASTNode node) {
                        if (node instanceof AbstractTypeDeclaration) {
                            declared.add(((AbstractTypeDeclaration) node).getName().getIdentifier());
                        } else if (node instanceof SimpleType && ((SimpleType) node).getName().isQualifiedName()) {
                            qualifiedTypes.add((SimpleType) node);
                        }
                    }
                });

                Set<String> simplified = new TreeSet<>();
                for (SimpleType type : qualifiedTypes) {
                    QualifiedName name = (QualifiedName) type.getName();
                    String fullName = name.getFullyQualifiedName();
                    String simpleName = name.getName().getIdentifier();
                    String qualifier = name.getQualifier().getFullyQualifiedName();
                    // a qualifier that ends in a type name is an outer type, not a package
                    if (Character.isUpperCase(qualifier.charAt(qualifier.lastIndexOf('.') + 1))
                            || declared.contains(simpleName)
                            || !fullName.equals(imported.getOrDefault(simpleName, fullName))) {
                        continue;
                    }
                    if (imported.put(simpleName, fullName) == null) {
                        ImportDeclaration declaration = unit.getAST().newImportDeclaration();
                        declaration.setName(unit.getAST().newName(fullName));
                        unit.imports().add(declaration);
                    }
                    type.setName(unit.getAST().newSimpleName(simpleName));
                    simplified.add(fullName);
                }
                if (!simplified.isEmpty()) {
                    unit.rewrite(document, null).apply(document);
                    Files.writeString(Path.of(path), document.get(), charset);
                    reporter.log("Simplified fully qualified names in " + path + ": " + simplified);
                }
            } catch (Exception e) {
                reporter.error("Can not simplify fully qualified names in " + path, e);
            }
        }
    }
}
