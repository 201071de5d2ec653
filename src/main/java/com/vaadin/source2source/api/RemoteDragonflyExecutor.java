package com.vaadin.source2source.api;

import com.vaadin.source2source.CsvReporter;
import com.vaadin.source2source.SimpleLogger;
import com.vaadin.source2source.Stats;

import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;

/*
 * Interface used to invoke dragonfly on projects hosting the remote engine.
 */
public interface RemoteDragonflyExecutor {
	
	 /**
	  * Returns nothing, so results reach the caller only through logger, stats, reporter and
	  * csvReporter, all of which the caller supplies.
	  */
	 void executeTransformation(ASTParser parser, String sourceEncoding,
	            String[] sourceFilePaths, List<ASTVisitor> visitors,
	            Set<String> excludedClasses, Set<String> excludedPackages,
	            SimpleLogger logger, Stats stats,
	            SimpleLogger reporter,
	            CsvReporter csvReporter, int lap,
	            boolean continueOnCompileError);

}
