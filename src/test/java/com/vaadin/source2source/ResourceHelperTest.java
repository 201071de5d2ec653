/*
 * Checks how ResourceHelper reads rules.csv and comments.csv from dragonfly/config under user.home
 * and builds time-stamped report paths; config() points user.home at the temp folder and creates
 * that config folder.
 */
package com.vaadin.source2source;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedStatic;

// ResourceHelper keeps its first non-empty read: each case reads each file once
class ResourceHelperTest {
    @TempDir
    Path home;

    private Path config() throws Exception {
        PluginProperties.setProperties(PluginProperties.defaultProperties(Map.of("user.home", home.toString())));
        return Files.createDirectories(home.resolve("dragonfly/config"));
    }

    @Test
    void enabledRulesFromRulesCsv() throws Exception {
        Path rules = config().resolve("rules.csv");
        // Null both with no file and with a file holding a lone "*"; such reads are not kept, so
        // the third read sees new content.
        assertNull(ResourceHelper.getEnabledRules());
        Files.writeString(rules, "J1-MI1\n*\n");
        assertNull(ResourceHelper.getEnabledRules());

        Files.writeString(rules, "# J9.*\n\n  J1.*;all of J1\nJ2-T1\nJ3.MI1\n");
        // Worked case: "#" and blank lines are skipped, leading spaces and text after ";" dropped,
        // and a trailing ".*" cut, so "  J1.*;all of J1" gives J1 while J3.MI1 stays whole.
        assertEquals(Set.of("J1", "J2-T1", "J3.MI1"), ResourceHelper.getEnabledRules());
    }

    @Test
    void ruleCommentsFromCommentsCsv() throws Exception {
        Files.writeString(config().resolve("comments.csv"), "# J1-MI1;no\nJ1-MI1;first\n\nJ2-T1;other\nJ1-MI1;last\nJ3-T1\n");
        // A repeated code keeps its last comment, a line without ";" maps to "", and the "#" line
        // is ignored.
        assertEquals(Map.of("J1-MI1", "last", "J2-T1", "other", "J3-T1", ""), ResourceHelper.getRuleComments());
    }

    @Test
    void absolutePathInReportFolder() throws Exception {
        config();
        IWorkspace workspace = mock(IWorkspace.class, RETURNS_DEEP_STUBS);
        // The workspace root location supplies ${workspace.root}, here "ws".
        when(workspace.getRoot().getLocation().toOSString()).thenReturn("ws");
        try (MockedStatic<ResourcesPlugin> plugin = mockStatic(ResourcesPlugin.class)) {
            plugin.when(ResourcesPlugin::getWorkspace).thenReturn(workspace);
            String log = ResourceHelper.getAbsolutePathFor("log", null);
            // Default target: home/report, created on demand, name "log-" plus twelve digits, and
            // with a null extension the file still ends in ".log".
            assertTrue(log.matches(home + "/report/log-\\d{12}\\.log"), log);
            assertTrue(Files.isDirectory(home.resolve("report")));

            PluginProperties.set(PluginProperties.VAADIN_REPORT_TARGET_FOLDER, "${user.home}/out/${workspace.root}");
            String csv = ResourceHelper.getAbsolutePathFor("csvreport", "csv");
            assertTrue(csv.matches(home + "/out/ws/csvreport-\\d{12}\\.csv"), csv);
        }
    }
}
