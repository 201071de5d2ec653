/*
 * Checks the counters Stats builds from ChangeHistory lists and the text writeStats logs; change()
 * varies only rule code and changed flag, and written() captures writeStats through a SimpleLogger
 * on a temp file.
 */
package com.vaadin.source2source;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.vaadin.source2source.api.ChangeHistory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StatsTest {
    @TempDir
    Path dir;

    private static ChangeHistory change(String code, boolean changed) {
        return new ChangeHistory(1, "a.B", code, changed ? "done" : "Unchanged", null, "", changed);
    }

    private String written(Stats stats) throws Exception {
        Path file = dir.resolve("stats.log");
        SimpleLogger reporter = new SimpleLogger(file.toString(), false);
        stats.writeStats(reporter);
        reporter.close();
        return Files.readString(file);
    }

    @Test
    void countsTotalsAndMethodInvocations() {
        Stats stats = new Stats();
        stats.update("a.B", List.of(change("J1-MI1", true), change("J1-MI1", true), change("J2-T1", true)));
        stats.update("a.C", List.of(change("J2-T1", false)));
        // Worked case: four entries give 4 visits, 3 changes, 1 unchanged run and 2 changed method
        // invocations, matching the two J1-MI1 entries.
        assertEquals(List.of(4, 3, 1, 2), List.of(stats.getTotalVisitsByRules(), stats.getTotalChanges(),
                stats.getTotalAppliedRulesWithoutChanges(), stats.getNumberOfMethodInvocations()));
    }

    @Test
    void listsRulesInCodeOrder() throws Exception {
        Stats stats = new Stats();
        stats.update("a.B", List.of(change("J12-n10", true), change("J12-n3", true), change("J2-n10", true), change("X-T1", true)));
        String text = written(stats);
        assertEquals("\n\nTotal number of times rules were invoked: 4\nNumber of changes in total: 4\n"
                + "Number of changed method invocations: 0\nListing number of changes per rule:\n"
                + "X-T1: 1\nJ2-n10: 1\nJ12-n3: 1\nJ12-n10: 1\n", text);

        Stats unchanged = new Stats();
        unchanged.update("a.B", List.of(change("J3-T1", false)));
        text = written(unchanged);
        // With no change at all the per-rule change list is left out and the unchanged runs are
        // listed instead.
        assertFalse(text.contains("Listing number of changes per rule"), text);
        assertEquals(true, text.endsWith("Listing invokes without any changes per rule:\nJ3-T1: 1\n"), text);
    }
}
