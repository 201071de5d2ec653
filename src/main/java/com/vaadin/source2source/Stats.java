/*
 * Accumulates rule counts from lists of change entries and writes a summary to a SimpleLogger.
 * update adds each list to running totals and to two per-rule maps keyed by full rule code, and
 * writeStats prints the totals and then the per-rule counts ordered by getComparator. The counters
 * only grow, so one instance sums every list passed to it.
 */
package com.vaadin.source2source;

import com.vaadin.source2source.api.ChangeHistory;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class Stats {

    /**
     * Matches one non-digit character, so replaceAll with it keeps only the digits of a rule code
     * part.
     */
    private static final String NON_DIGIT_REGEX = "[^\\d]";

    // Stores totals for:
    // Visits, Applied Changes, Visits without Changes
    private int totalVisitsByRules, totalChanges,
            totalAppliedRulesWithoutChanges;

    /**
     * Per-rule count of entries whose description is not "Unchanged"; it feeds the change listing
     * and the method invocation sum.
     */
    private final Map<String, Integer> totalAppliedRulesWithChangesPerRule = new HashMap<>();

    private final Map<String, Integer> totalAppliedRulesWithoutChangesPerRule = new HashMap<>();

    public int getTotalVisitsByRules() {
        return totalVisitsByRules;
    }

    public int getTotalChanges() {
        return totalChanges;
    }

    public int getTotalAppliedRulesWithoutChanges() {
        return totalAppliedRulesWithoutChanges;
    }

    /**
     * Sums the with-change counts of every rule code containing "-MI"; with no such code the
     * reduce is empty and 0 is returned.
     */
    public int getNumberOfMethodInvocations() {
        return totalAppliedRulesWithChangesPerRule.entrySet().stream()
                .filter(e -> e.getKey().contains("-MI")).map(Entry::getValue)
                .reduce(Integer::sum).orElse(0);
    }

    /**
     * An empty list returns before any counter moves, so it does not count as a visit.
     */
    public void update(String fullClassName,
            List<ChangeHistory> changes) {
        if (changes.isEmpty()) {
            return;
        }

        totalVisitsByRules += changes.size();

        // Every entry counts as a visit; entries with isCodeChanged false go to the unchanged
        // total and the rest to the change total, so three entries with one unchanged add 3, 1 and
        // 2.
        long unchanged = changes.stream().filter(change -> !change.isCodeChanged()).count();
        totalAppliedRulesWithoutChanges += unchanged;
        totalChanges += changes.size() - unchanged;

        // The per-rule split tests the description text rather than isCodeChanged, so the per-rule
        // maps follow the description.
        changes.stream().forEach(change -> {
            if ("Unchanged".equals(change.getDescription())) {
                int num = totalAppliedRulesWithoutChangesPerRule
                        .getOrDefault(change.getAppliedFullRuleCode(), 0);
                totalAppliedRulesWithoutChangesPerRule
                        .put(change.getAppliedFullRuleCode(), ++num);
            } else {
                int num = totalAppliedRulesWithChangesPerRule
                        .getOrDefault(change.getAppliedFullRuleCode(), 0);
                totalAppliedRulesWithChangesPerRule
                        .put(change.getAppliedFullRuleCode(), ++num);
            }
        });
    }

    public void writeStats(SimpleLogger reporter) {
        reporter.log("");
        reporter.log("");
        reporter.log(String.format("Total number of times rules were invoked: %s",
                getTotalVisitsByRules()));
        reporter.log(
                String.format("Number of changes in total: %s", getTotalChanges()));
        reporter.log(String.format("Number of changed method invocations: %s",
                getNumberOfMethodInvocations()));

        Comparator<Entry<String, Integer>> comparator = getComparator();

        if (getTotalChanges() > 0) {
            reporter.log("Listing number of changes per rule:");
            totalAppliedRulesWithChangesPerRule.entrySet().stream()
                .sorted(comparator).forEach(entry -> reporter
                    .log(String.format("%s: %s", entry.getKey(), entry.getValue())));
        }

        if (getTotalAppliedRulesWithoutChanges() > 0) {
            reporter.log("");
            reporter.log(String.format(
                    "Number of times rules were invoked without any changes: %s",
                    getTotalAppliedRulesWithoutChanges()));

            reporter.log("Listing invokes without any changes per rule:");
            totalAppliedRulesWithoutChangesPerRule.entrySet().stream()
                .sorted(comparator).forEach(entry -> reporter
                    .log(String.format("%s: %s", entry.getKey(), entry.getValue())));
        }
    }

    /**
     * Orders rule codes by the digits before the first hyphen, then by the digits after it. For
     * example "J2-MI10" sorts before "J12-MI3" since 2 < 12, and "J2-MI3" before "J2-MI10" since 3
     * < 10.
     */
    public Comparator<Entry<String, Integer>> getComparator() {
        return (a, b) -> {
            // make sure Jxx rules are sorted first by the xx number
            String groupA = a.getKey().contains("-")
                    ? a.getKey().substring(0, a.getKey().indexOf("-"))
                    : a.getKey();
            String groupB = b.getKey().contains("-")
                    ? b.getKey().substring(0, b.getKey().indexOf("-"))
                    : b.getKey();
            groupA = groupA.replaceAll(NON_DIGIT_REGEX, "");
            groupB = groupB.replaceAll(NON_DIGIT_REGEX, "");
            // A group with no digits counts as 1, like the second part below.
            groupA = groupA.isEmpty() ? "1" : groupA;
            groupB = groupB.isEmpty() ? "1" : groupB;

            // This parse is outside the try, so a digit run too long for a long throws
            // NumberFormatException out of the sort.
            int result = Long.valueOf(groupA).compareTo(Long.valueOf(groupB));
            if (result == 0) {
                // Then make sure Jxx-nYY rules are sorted first by the YY
                // number
                String keyA = a.getKey().contains("-")
                        ? a.getKey().substring(a.getKey().indexOf("-") + 1)
                        : a.getKey();
                String keyB = b.getKey().contains("-")
                        ? b.getKey().substring(b.getKey().indexOf("-") + 1)
                        : b.getKey();

                // All digits after the first hyphen are joined, so "J1-A2B3" compares as 23; a
                // code without a hyphen reuses its whole text here.
                String keyANumber = keyA.replaceAll(NON_DIGIT_REGEX, "");
                String keyBNumber = keyB.replaceAll(NON_DIGIT_REGEX, "");
                keyANumber = keyANumber.isEmpty() ? "1" : keyANumber;
                keyBNumber = keyBNumber.isEmpty() ? "1" : keyBNumber;
                // If parsing fails, the exception is swallowed and result, which is 0 in this
                // branch, is returned, so the two codes count as equal.
                try {
                    return Long.valueOf(keyANumber)
                            .compareTo(Long.valueOf(keyBNumber));
                } catch (Exception e) {
                    // in case of failures still return the value from comparing
                    // two Jxx values
                }
            }
            return result;
        };
    }
}
