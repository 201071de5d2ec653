/*
 * Checks that CsvReporter always writes the header row, then one semicolon-separated row per
 * ChangeHistory, and that the default reporter exists only when the mocked Eclipse workspace has a
 * project, writing its file under the report folder of user.home.
 */
package com.vaadin.source2source;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.vaadin.source2source.api.ChangeHistory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedStatic;

class CsvReporterTest {
    /**
     * Eight columns; the row test expects text columns in double quotes and the line number and
     * rule id bare.
     */
    private static final String HEADER = "TIMESTAMP;PRIMARY TYPE;LINE NUMBER;VAADIN CLASS;FULL RULE ID;DESCRIPTION;"
            + "METHOD SIGNATURE;EXPECTED OUTCOME\n";

    @Test
    void writesHeaderAloneForNoEntries() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (CsvReporter reporter = new CsvReporter(out)) {
            reporter.write("app.View", List.of());
        }
        assertEquals(HEADER, out.toString());
    }

    @Test
    void writesRowColumnsInOrderAndQuoted() throws Exception {
        // The semicolon inside the description must stay inside one quoted field, and the null
        // method signature is expected as "".
        ChangeHistory change = new ChangeHistory(7, "com.vaadin.ui.Button", "J1-MI1", "renamed; twice", null,
                "setText", true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (CsvReporter reporter = new CsvReporter(out)) {
            reporter.write("app.View", List.of(change));
        }
        // The timestamp comes from the entry, formatted as ISO local date-time, since it is taken
        // from the clock at construction.
        assertEquals(HEADER + change.getTimestamp().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
                + ";\"app.View\";7;\"com.vaadin.ui.Button\";J1-MI1;\"renamed; twice\";\"\";\"setText\"\n",
                out.toString());
    }

    @Test
    void defaultReporterNeedsAWorkspaceProject(@TempDir Path home) throws Exception {
        PluginProperties.setProperties(PluginProperties.defaultProperties(Map.of("user.home", home.toString())));
        // Deep stubs let the chain workspace.getRoot().getProjects() be stubbed in one call.
        IWorkspace workspace = mock(IWorkspace.class, RETURNS_DEEP_STUBS);
        try (MockedStatic<ResourcesPlugin> plugin = mockStatic(ResourcesPlugin.class)) {
            plugin.when(ResourcesPlugin::getWorkspace).thenReturn(workspace);
            when(workspace.getRoot().getProjects()).thenReturn(new IProject[0]);
            // No projects gives no reporter and no file, since the folder ends up holding a single
            // report.
            assertNull(CsvReporter.createDefaultCsvReporter());

            when(workspace.getRoot().getProjects()).thenReturn(new IProject[] {mock(IProject.class)});
            CsvReporter.createDefaultCsvReporter().close();
        }
        File[] reports = home.resolve("report").toFile().listFiles();
        assertEquals(1, reports.length);
        // Expected file name: "csvreport-", twelve digits, ".csv".
        assertEquals(true, reports[0].getName().matches("csvreport-\\d{12}\\.csv"));
        assertEquals(HEADER, Files.readString(reports[0].toPath()));
    }
}
