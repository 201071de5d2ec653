/*
 * Runs DragonflyMojo.dragonfly end to end on sample projects and checks the rewritten sources and
 * the change report, CSV report and log left in the project folder. sample copies a sample tree
 * into the per-test temporary folder, run passes one set of options, and read returns a source by
 * relative path or a report by file-name prefix. The core is found locally through a system
 * property set once for the class, and tests that change other JVM-wide state restore it.
 */
package com.vaadin.modernization.dragonfly.mavenplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.contains;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.vaadin.source2source.api.RemoteServiceUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.apache.maven.plugin.logging.Log;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DragonflyMojoTest {
    /**
     * Packages of the sample's own framework sources under src/main/java, passed as excluded
     * packages in the Vaadin 8 tests.
     */
    private static final Set<String> FRAMEWORK = Set.of("com.vaadin.ui", "javax.servlet.http");
    private static final String MAIN_VIEW = "src/main/java/app/MainView.java";
    private static final String SERVLET = "src/main/java/app/AppServlet.java";
    private static final String SAMPLES = "src/test/resources/samples/";

    @TempDir
    Path dir;

    @BeforeAll
    static void localCore() {
        // With a core path set, RemoteServiceUtil.checkVersion answers "local" and no server is
        // contacted; the property is never cleared here.
        System.setProperty(RemoteServiceUtil.CORE_PATH, Path.of("target/test-classes").toUri().toString());
    }

    private Path sample(String name, String folder) throws IOException {
        Path project = dir.resolve(folder);
        try (Stream<Path> files = Files.walk(Path.of(SAMPLES + name))) {
            // Files.walk yields the start folder first, and resolving its empty relative path
            // gives project itself, so each folder is created (Files.copy makes an empty
            // directory) before its files; reusing a folder name within one test would throw
            // FileAlreadyExistsException.
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, project.resolve(Path.of(SAMPLES + name).relativize(file).toString()));
            }
        }
        return project;
    }

    private static void run(DragonflyMojo mojo, Path project, boolean swing, boolean simplifyFQN,
            Set<String> includedSources, Set<String> excludedClasses, Set<String> excludedPackages) throws Exception {
        // Arguments in the order dragonfly takes them: base dir, plugin version, one source root,
        // three empty lists, included sources, encoding, excluded classes, excluded packages,
        // simplifyFQN, and the swing flag last.
        mojo.dragonfly(project.toFile(), "1.0-SNAPSHOT", new ArrayList<>(List.of(project + "/src/main/java")),
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), includedSources, "UTF-8", excludedClasses,
                excludedPackages, simplifyFQN, swing);
    }

    private static String read(Path project, String file) throws IOException {
        // A name not starting with "src" is a report prefix such as "csvreport" or "log", and
        // exactly one file in the project folder may start with it, so a second run into one
        // folder fails here.
        if (!file.startsWith("src")) {
            File[] found = project.toFile().listFiles((d, name) -> name.startsWith(file));
            assertEquals(1, found.length, file);
            return Files.readString(found[0].toPath());
        }
        return Files.readString(project.resolve(file));
    }

    @Test
    void rewritesVaadin8Project() throws Exception {
        Path project = sample("vaadin8", "v8");
        // Null included sources and excluded classes are expected to filter nothing, as both
        // MainView and the servlet change.
        run(new DragonflyMojo(), project, false, true, null, null, FRAMEWORK);

        String view = read(project, MAIN_VIEW);
        assertTrue(view.contains("import com.vaadin.flow.component.button.Button;"), view);
        // The converted Button field must be followed directly by the Label field line with its
        // original indent.
        assertTrue(view.contains("Button button = new Button(\"Save\");\n    Label label"), view);
        assertTrue(view.contains("button.setText(\"Store\");"), view);
        assertFalse(view.contains("com.vaadin.ui.Button"), view);
        assertTrue(read(project, SERVLET).contains("import jakarta.servlet.http.HttpServlet;"));
        // The 11 is the line of the setCaption call in the sample MainView; the 8 below is its
        // Label field, where J2-T1 ran without a change.
        assertTrue(read(project, "csvreport").contains(
                ";\"app.MainView\";11;\"com.vaadin.ui.Button\";J1-MI1;\"setCaption renamed to setText\";"
                        + "\"setCaption(String)\";\"setText(String)\"\n"));
        String report = read(project, "changereport");
        assertTrue(report.contains("app.MainView:8 J2-T1 Unchanged"), report);
        assertTrue(report.contains("Number of changed method invocations: 1\nListing number of changes per rule:\n"
                + "J1-MI1: 1\nJ2-T1: 3\n\nNumber of times rules were invoked without any changes: 2"), report);
        assertTrue(read(project, "log").contains("Lap 2: " + project.resolve(MAIN_VIEW) + " done"));
    }

    @Test
    void rewritesSwingProject() throws Exception {
        Path project = sample("swing", "swing");
        run(new DragonflyMojo(), project, true, true, null, null, null);

        String view = read(project, "src/main/java/app/SwingView.java");
        // The java.awt.Button field is expected to stay qualified even with simplifyFQN on, since
        // importing it would clash with the Button now imported.
        assertTrue(view.contains("Button button = new Button(\"Save\");\n    java.awt.Button awtButton;"), view);
        // Swing's setToolTipText is expected as setTooltipText, with a lower-case t.
        assertTrue(view.contains("button.setTooltipText("), view);
        assertFalse(view.contains("JButton"), view);
        assertTrue(read(project, "changereport").contains("J1-MI2: 1\nJ2-T2: 2\n"));
    }

    @Test
    void keepsFullyQualifiedNamesWithoutSimplifyFQN() throws Exception {
        Path project = sample("vaadin8", "v8");
        run(new DragonflyMojo(), project, false, false, null, null, FRAMEWORK);

        assertTrue(read(project, MAIN_VIEW).contains("    com.vaadin.flow.component.button.Button button = "
                + "new com.vaadin.flow.component.button.Button(\"Save\");"));
    }

    @Test
    void leavesOutFilesNotIncludedOrExcluded() throws Exception {
        // Read from the resource tree, so each copy is compared against the untouched sample.
        String original = Files.readString(Path.of(SAMPLES + "vaadin8/" + MAIN_VIEW));
        Path included = sample("vaadin8", "included");
        // Included sources are absolute path strings of the copied files; listing only AppServlet
        // must leave MainView byte for byte as it was.
        run(new DragonflyMojo(), included, false, true, Set.of(included.resolve(SERVLET).toString()), null,
                FRAMEWORK);
        assertTrue(read(included, SERVLET).contains("jakarta"));
        assertEquals(original, read(included, MAIN_VIEW));

        Path excludedClass = sample("vaadin8", "class");
        run(new DragonflyMojo(), excludedClass, false, true, null, Set.of("app.MainView"), FRAMEWORK);
        assertTrue(read(excludedClass, SERVLET).contains("jakarta"));
        assertEquals(original, read(excludedClass, MAIN_VIEW));

        Path excludedPackage = sample("vaadin8", "package");
        // Adding "app" to the excluded packages keeps MainView unchanged.
        run(new DragonflyMojo(), excludedPackage, false, true, null, null,
                Set.of("app", "com.vaadin.ui", "javax.servlet.http"));
        assertEquals(original, read(excludedPackage, MAIN_VIEW));
    }

    @Test
    void keepsJavaxServletForV23Target() throws Exception {
        Path project = sample("vaadin8", "v23");
        DragonflyMojo mojo = new DragonflyMojo();
        // The private v23Target field is set by reflection; the finally block clears the system
        // property modernization.target.v23 so later tests in this JVM run without it.
        Field v23Target = DragonflyMojo.class.getDeclaredField("v23Target");
        v23Target.setAccessible(true);
        v23Target.set(mojo, "true");
        try {
            run(mojo, project, false, true, null, null, FRAMEWORK);
        } finally {
            System.clearProperty("modernization.target.v23");
        }
        String servlet = read(project, SERVLET);
        assertTrue(servlet.contains("import javax.servlet.http.HttpServlet;"), servlet);
        assertTrue(read(project, MAIN_VIEW).contains("setText"));
    }

    @Test
    void projectThatDoesNotCompileEndsWithTheMojosError() throws Exception {
        Path project = sample("vaadin8", "broken");
        // Broken.java names a type that does not exist, so the project fails to compile; the mojo
        // is expected to log the compiler error and a hint rather than throw, and to leave
        // MainView unchanged.
        Files.writeString(project.resolve("src/main/java/app/Broken.java"), "package app;\nclass Broken { Missing m; }\n");
        DragonflyMojo mojo = new DragonflyMojo();
        Log log = mock(Log.class);
        mojo.setLog(log);
        run(mojo, project, false, true, null, null, FRAMEWORK);

        verify(log).error(contains("Broken.java: Missing cannot be resolved to a type"));
        verify(log).error(contains("make sure the project(s) compile successfully"));
        assertEquals(Files.readString(Path.of(SAMPLES + "vaadin8/" + MAIN_VIEW)), read(project, MAIN_VIEW));
    }

    // ResourceHelper keeps the rules it reads for the JVM's life: this runs last
    @Test
    @Order(Integer.MAX_VALUE)
    void rulesAndCommentsFromUserHome() throws Exception {
        Path config = Files.createDirectories(dir.resolve("home/dragonfly/config"));
        // Enabling only J1.* is expected to leave the Vaadin 8 Button import in place while the
        // J1-MI1 rename still runs.
        Files.writeString(config.resolve("rules.csv"), "J1.*\n");
        // The comment given for J1-MI1 is expected after "//" on that rule's line in the change
        // report.
        Files.writeString(config.resolve("comments.csv"), "J1-MI1;check the caption\n");
        String home = System.getProperty("user.home");
        // user.home points at the temp home, whose dragonfly/config holds these two files, and is
        // restored in finally.
        System.setProperty("user.home", dir.resolve("home").toString());
        Path project = sample("vaadin8", "v8");
        try {
            run(new DragonflyMojo(), project, false, true, null, null, FRAMEWORK);
        } finally {
            System.setProperty("user.home", home);
        }
        String view = read(project, MAIN_VIEW);
        assertTrue(view.contains("import com.vaadin.ui.Button;") && view.contains("setText"), view);
        assertTrue(read(project, "changereport").contains("J1-MI1 setCaption renamed to setText // check the caption"));
    }
}
