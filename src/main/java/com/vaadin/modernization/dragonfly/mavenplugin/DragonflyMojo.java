/*
 * Runs a multi-pass source rewrite over a Maven project's main and test Java sources. execute
 * hands the injected build settings to dragonfly, which starts the dynamically loaded core, picks
 * a visitor registry and opens three timestamped output files in the project base directory. Each
 * non-empty visitor group is then run as a numbered lap, each lap with a newly built JDT parser
 * over the merged source roots and classpath. After the laps an optional name-simplify pass runs,
 * statistics go to the change report, and all outputs are closed.
 */
package com.vaadin.modernization.dragonfly.mavenplugin;

import com.vaadin.source2source.CsvReporter;
import com.vaadin.source2source.PluginProperties;
import com.vaadin.source2source.SimpleLogger;
import com.vaadin.source2source.Stats;
import com.vaadin.source2source.api.Visitors;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecution;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;
import org.apache.maven.project.MavenProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;

/**
 * Test-scope dependency resolution is required because test classpath elements are merged into the
 * parser classpath.
 */
@Mojo(name = "dragonfly", requiresDependencyResolution = ResolutionScope.TEST, requiresDependencyCollection = ResolutionScope.TEST)
public class DragonflyMojo extends AbstractMojo {

    /**
     * Used both as the Maven property name and as the JVM system property that the field value is
     * copied into.
     */
    private static final String V23_TARGET = "modernization.target.v23";
    /**
     * JVM system property read by execute; Boolean.getBoolean treats only the value true, in any
     * letter case, as set.
     */
    private static final String SWING_SOURCE = "swing";

    @Parameter(property = "excludedClasses", required = false)
    private Set<String> excludedClasses;
    @Parameter(property = "excludedPackages", required = false)
    private Set<String> excludedPackages;
    /**
     * When non-empty, these paths become the file list as given, and the source roots are not
     * scanned.
     */
    @Parameter(property = "includedSources", required = false)
    private Set<String> includedSources;

    @Parameter(defaultValue = "${mojoExecution}", readonly = true)
    private MojoExecution mojo;
    @Parameter(readonly = true, defaultValue = "${project}")
    private MavenProject project;

    /**
     * Used by the executor and the simplifier, and also passed to the parser once per source root.
     */
    @Parameter(property = "sourceEncoding", readonly = true, defaultValue = "UTF-8", required = false)
    private String sourceEncoding;
    @Parameter(property = "simplifyFQN", readonly = true, defaultValue = "true", required = false)
    private boolean simplifyFQN;

    @Parameter(defaultValue = "${project.compileClasspathElements}", readonly = true, required = true)
    private List<String> compilePath;
    @Parameter(defaultValue = "${project.compileSourceRoots}", readonly = true, required = true)
    private List<String> compileSourceRoots;
    @Parameter(defaultValue = "${project.testClasspathElements}", readonly = true, required = true)
    private List<String> testCompilePath;
    @Parameter(defaultValue = "${project.testCompileSourceRoots}", readonly = true, required = true)
    private List<String> testCompileSourceRoots;
    /**
     * Kept as a String and copied verbatim into the system property whenever it is non-null.
     */
    @Parameter(property = V23_TARGET, readonly = true, defaultValue = "false", required = false)
    private String v23Target;

    /**
     * Swing mode comes from a JVM system property rather than from a plugin parameter.
     */
    public void execute() throws MojoExecutionException {
        dragonfly(project.getBasedir(), mojo.getPlugin().getVersion(), compileSourceRoots, testCompileSourceRoots,
                compilePath, testCompilePath, includedSources, sourceEncoding, excludedClasses, excludedPackages,
                simplifyFQN, Boolean.getBoolean(SWING_SOURCE));
    }

    /**
     * Most parameters mirror the mojo fields, though v23Target is still read from the field. If
     * the CSV file cannot be created, the run ends before the two log files are opened.
     */
    public void dragonfly(File baseDir, String pluginVersion, List<String> compileSourceRoots,
            List<String> testCompileSourceRoots,
            List<String> compilePath, List<String> testCompilePath, Set<String> includedSources, String sourceEncoding,
            Set<String> excludedClasses, Set<String> excludedPackages, boolean simplifyFQN, boolean isSwing)
            throws MojoExecutionException {
        // Must run first, because every later RemoteServiceMaven call loads classes through the
        // loader set up here; a failed version check or load ends the build here.
        RemoteServiceMaven.init(getLog(), pluginVersion);

        Properties props = PluginProperties.defaultProperties(null);
        // Set before the properties are installed and before any visitors are fetched from the
        // core.
        if (v23Target != null) {
            System.setProperty(V23_TARGET, v23Target);
        }
        PluginProperties.setProperties(props);
        Visitors visitors;
        if (isSwing) {
            visitors = RemoteServiceMaven.getVisitorRegistryHelper().getSwingToVaadinRegistry().getVisitors();
        } else {
            visitors = RemoteServiceMaven.getVisitorRegistryHelper().getVaadin8ToVaadinRegistry().getVisitors();
        }

        CsvReporter csvReporter = setupCsvReporter(baseDir);
        if (csvReporter == null) {
            getLog().error("Can not create CSV Reporter.");
            return;
        }
        Stats stats = new Stats();

        SimpleLogger reporter = setupChangeReport(baseDir);
        SimpleLogger logger = setupLogger(baseDir);

        // Copied so the caller's list is not changed when the test roots are appended; the merged
        // list feeds both file scanning and the parser.
        compileSourceRoots = new ArrayList<>(compileSourceRoots);
        compileSourceRoots.addAll(testCompileSourceRoots);
        // Duplicates are dropped: [a.jar, b.jar] plus [b.jar, c.jar] yields three entries in no
        // fixed order.
        compilePath = buildCompilePath(compilePath, testCompilePath);

        String[] sourceFilePaths;

        if (includedSources != null && !includedSources.isEmpty()) {
            sourceFilePaths = includedSources.toArray(new String[0]);
        } else {
            sourceFilePaths = getSourceFilePaths(compileSourceRoots);
        }

        // The lap counter also advances past empty groups, so it matches the group's position:
        // groups [A], [], [B] run as laps 1 and 3.
        int lap = 1;
        for (List<ASTVisitor> visitorsList : visitors.getAll()) {
            if (!visitorsList.isEmpty()) {
                try {
                    // A fresh parser is built for every lap instead of one being reused across
                    // laps.
                    RemoteServiceMaven.getDragonflyExecutor().executeTransformation(
                            createParser(compileSourceRoots, compilePath), sourceEncoding,
                            sourceFilePaths, visitorsList, excludedClasses, excludedPackages, logger, stats, reporter,
                            csvReporter, lap, false);
                } catch (IllegalArgumentException e) {
                    getLog().error("Error occured while creating environment: " + e.getMessage());
                    getLog().error("Before running Dragonfly, make sure the project(s) compile successfully. ( E.g.: Try mvn clean install )");
                    reporter.close();
                    logger.close();
                    try {
                        csvReporter.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                    return;
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            lap++;
        }
        // Runs once after all laps, over the same file list the laps used.
        if (simplifyFQN) {
            RemoteServiceMaven.getFQNSimplify().simplfy(sourceEncoding, reporter, sourceFilePaths);
        }

        // Statistics gathered over every lap are appended to the change report before it is
        // closed.
        stats.writeStats(reporter);

        reporter.close();
        logger.close();
        try {
            csvReporter.close();
        } catch (Exception e) {
            e.printStackTrace();
            getLog().warn("Exception in closing CSV Reporter.");
            getLog().error(e.getMessage());
        }

    }

    private String getAbsolutePath(File baseDir, String filename, String fileType) {
        // Twelve digits: month, day, two-digit year, hour, minute, second; two runs in the same
        // second get the same name.
        String timestamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("MMddyyHHmmss"));
        // For example, base dir /p, name log and type log give /p/log-<timestamp>.log.
        return baseDir.getAbsolutePath() + File.separator + filename + "-" + timestamp + "." + fileType;
    }

    private SimpleLogger setupLogger(File baseDir) {
        return new SimpleLogger(getAbsolutePath(baseDir, "log", "log"), true);
    }

    private SimpleLogger setupChangeReport(File baseDir) {
        return new SimpleLogger(getAbsolutePath(baseDir, "changereport", "log"), false);
    }

    /**
     * Returns null instead of throwing, which dragonfly checks to stop the run.
     */
    private CsvReporter setupCsvReporter(File baseDir) {
        try {
            String path = getAbsolutePath(baseDir, "csvreport", "csv");
            return new CsvReporter(new FileOutputStream(path));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Roots that do not exist are skipped, but any error while walking an existing root fails the
     * build.
     */
    private String[] getSourceFilePaths(List<String> compileSourceRoots) throws MojoExecutionException {
        List<File> sourceFiles = new ArrayList<File>();
        for (String sourceRoot : compileSourceRoots) {
            try {
                if (Files.exists(Path.of(sourceRoot))) {
                    sourceFiles.addAll(loadSourceFiles(sourceRoot));
                }
            } catch (Exception e) {
                getLog().error("Can not get source files from " + sourceRoot);
                throw new MojoExecutionException("Can not get source files from " + sourceRoot, e);
            }
        }
        // Paths are made absolute so the executor gets full file paths.
        return sourceFiles.stream().map(f -> f.getAbsolutePath()).collect(Collectors.toList()).toArray(new String[0]);
    }

    private ASTParser createParser(List<String> compileSourceRoots, List<String> compilePath) {
        // Missing roots, such as an absent test source folder, are removed before they reach the
        // parser.
        compileSourceRoots = compileSourceRoots.stream().filter(p -> Files.exists(Path.of(p)))
                .collect(Collectors.toList());
        String[] sources = compileSourceRoots.toArray(new String[0]);
        String[] classpath = compilePath.toArray(new String[0]);

        // Missing classpath entries are dropped with a warning rather than passed to the parser.
        classpath = Stream.of(classpath).filter(path -> {
            if (!Files.exists(Paths.get(path))) {
                getLog().warn("Removing non-existing path from classpath:" + path);
                return false;
            }
            return true;
        }).collect(Collectors.toList()).toArray(new String[0]);

        // Level JLS11 with binding resolution on and binding recovery off; getCompilerOptions sets
        // the matching 11 level.
        ASTParser parser = ASTParser.newParser(AST.JLS11);
        parser.setResolveBindings(true);
        parser.setKind(ASTParser.K_COMPILATION_UNIT);
        parser.setBindingsRecovery(false);
        parser.setCompilerOptions(getCompilerOptions());
        // One encoding entry is given per source root, all equal to sourceEncoding; the final true
        // also adds the running VM's boot classpath.
        parser.setEnvironment(classpath, sources, Collections.nCopies(sources.length, sourceEncoding).toArray(new String[0]),
                true);
        return parser;
    }

    private Hashtable<String, String> getCompilerOptions() {
        Hashtable<String, String> options = JavaCore.getOptions();
        options.put(JavaCore.COMPILER_SOURCE, JavaCore.VERSION_11);
        options.put(JavaCore.COMPILER_COMPLIANCE, JavaCore.VERSION_11);
        options.put(JavaCore.COMPILER_CODEGEN_TARGET_PLATFORM, JavaCore.VERSION_11);
        return options;
    }

    private List<File> loadSourceFiles(String packageRootPath) throws IOException {
        // Files.walk holds directory handles, so the stream is closed by try-with-resources.
        try (Stream<Path> stream = Files.walk(Path.of(packageRootPath))) {
            // Recursively keeps regular .java files, leaving out package-info.java and
            // module-info.java.
            return stream
                    .filter(path -> !Files.isDirectory(path))
                    .filter(path -> path.toString().endsWith(".java"))
                    .filter(path -> !path.getFileName().toString().equals("package-info.java"))
                    .filter(path -> !path.getFileName().toString().equals("module-info.java"))
                    .map(path -> path.toFile()).collect(Collectors.toList());
        }
    }

    private List<String> buildCompilePath(List<String> compilePaths, List<String> testCompilePaths) {
        Set<String> path = new HashSet<>();
        path.addAll(compilePaths);
        path.addAll(testCompilePaths);
        return path.stream().collect(Collectors.toList());
    }
}
