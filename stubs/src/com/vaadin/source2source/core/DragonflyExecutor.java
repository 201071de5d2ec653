/*
 * Stand-in for the engine ("the core"), which can't be had here: runs one lap of rule visitors over the sources.
 */
package com.vaadin.source2source.core;

import com.vaadin.source2source.CsvReporter;
import com.vaadin.source2source.PluginProperties;
import com.vaadin.source2source.ResourceHelper;
import com.vaadin.source2source.SimpleLogger;
import com.vaadin.source2source.Stats;
import com.vaadin.source2source.api.ChangeHistory;
import com.vaadin.source2source.api.RemoteDragonflyExecutor;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FileASTRequestor;
import org.eclipse.jface.text.Document;

public class DragonflyExecutor implements RemoteDragonflyExecutor {

    @Override
    public void executeTransformation(ASTParser parser, String sourceEncoding, String[] sourceFilePaths,
            List<ASTVisitor> visitors, Set<String> excludedClasses, Set<String> excludedPackages, SimpleLogger logger,
            Stats stats, SimpleLogger reporter, CsvReporter csvReporter, int lap,
            boolean continueOnCompileError) {
        long start = System.currentTimeMillis();
        Set<String> skippedPackages = new HashSet<>(PluginProperties.getSet(PluginProperties.EXCLUDED_PACKAGES));
        if (excludedPackages != null) {
            skippedPackages.addAll(excludedPackages);
        }
        Map<String, CompilationUnit> units = new LinkedHashMap<>();
        parser.createASTs(sourceFilePaths,
                Collections.nCopies(sourceFilePaths.length, sourceEncoding).toArray(new String[0]), new String[0],
                new FileASTRequestor() {
                    @Override
                    public void acceptAST(String sourceFilePath, CompilationUnit unit) {
                        String primaryType = primaryType(unit);
                        if (skippedPackages.contains(packageName(unit))
                                || excludedClasses != null && excludedClasses.contains(primaryType)) {
                            logger.log("Lap " + lap + ": skipped " + sourceFilePath);
                        } else {
                            units.put(sourceFilePath, unit);
                        }
                    }
                }, null);
        // later laps see code already moved to the new API, which the project's classpath doesn't compile
        if (lap == 1 && !continueOnCompileError) {
            units.forEach((path, unit) -> {
                for (IProblem problem : unit.getProblems()) {
                    if (problem.isError()) {
                        throw new IllegalArgumentException(path + ": " + problem.getMessage());
                    }
                }
            });
        }
        Set<String> enabledRules = ResourceHelper.getEnabledRules();
        Map<String, String> comments = ResourceHelper.getRuleComments();
        Charset charset = Charset.forName(sourceEncoding);
        units.forEach((path, unit) -> {
            try {
                unit.recordModifications();
                List<ChangeHistory> changes = new ArrayList<>();
                for (ASTVisitor visitor : visitors) {
                    Rule rule = (Rule) visitor;
                    if (rule.isEnabled(enabledRules)) {
                        changes.addAll(rule.apply(unit));
                    }
                }
                if (changes.stream().anyMatch(ChangeHistory::isCodeChanged)) {
                    Document document = new Document(Files.readString(Path.of(path), charset));
                    unit.rewrite(document, null).apply(document);
                    Files.writeString(Path.of(path), document.get(), charset);
                }
                String primaryType = primaryType(unit);
                csvReporter.write(primaryType, changes);
                stats.update(primaryType, changes);
                for (ChangeHistory change : changes) {
                    String comment = comments.get(change.getAppliedFullRuleCode());
                    reporter.log(primaryType + ":" + change.getLineNumber() + " " + change.getAppliedFullRuleCode()
                            + " " + change.getDescription() + (comment == null ? "" : " // " + comment));
                }
                logger.log("Lap " + lap + ": " + path + " done, " + SimpleLogger.howLong(start));
            } catch (Exception e) {
                logger.error("Lap " + lap + ": can not transform " + path, e);
            }
        });
    }

    private static String packageName(CompilationUnit unit) {
        return unit.getPackage() == null ? "" : unit.getPackage().getName().getFullyQualifiedName();
    }

    private static String primaryType(CompilationUnit unit) {
        String packageName = packageName(unit);
        String prefix = packageName.isEmpty() ? "" : packageName + ".";
        return unit.types().isEmpty() ? packageName
                : prefix + ((AbstractTypeDeclaration) unit.types().get(0)).getName().getIdentifier();
    }
}
