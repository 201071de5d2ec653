/*
 * Records one visit of a rule to a place in a source file: which rule ran (its full rule code),
 * where (line, declaring class, optional method signature), what it says and expects, and whether
 * the code changed. Every field is final and set in the constructor, except the timestamp, which
 * is read from the clock when the entry is built.
 */
package com.vaadin.source2source.api;

import java.time.LocalDateTime;

/**
 * One entry of what a rule did at one place of a source file. The core creates them.
 */
public class ChangeHistory {
    /**
     * The caller cannot pass or reset this, so expected report rows must take it back from
     * getTimestamp.
     */
    private final LocalDateTime timestamp = LocalDateTime.now();
    private final int lineNumber;
    private final String declaringClass;
    private final String appliedFullRuleCode;
    private final String description;
    private final String methodSignature;
    private final String expectedOutcome;
    /**
     * False marks a rule that ran but left the code as it was.
     */
    private final boolean codeChanged;

    public ChangeHistory(int lineNumber, String declaringClass, String appliedFullRuleCode, String description,
            String methodSignature, String expectedOutcome, boolean codeChanged) {
        this.lineNumber = lineNumber;
        this.declaringClass = declaringClass;
        this.appliedFullRuleCode = appliedFullRuleCode;
        this.description = description;
        this.methodSignature = methodSignature;
        this.expectedOutcome = expectedOutcome;
        this.codeChanged = codeChanged;
    }

    public LocalDateTime getTimestamp() {
        return timestamp;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public String getDeclaringClass() {
        return declaringClass;
    }

    public String getAppliedFullRuleCode() {
        return appliedFullRuleCode;
    }

    public String getDescription() {
        return description;
    }

    /**
     * @return the signature of the method the rule applied to, or {@code null}
     */
    public String getMethodSignature() {
        return methodSignature;
    }

    public String getExpectedOutcome() {
        return expectedOutcome;
    }

    public boolean isCodeChanged() {
        return codeChanged;
    }
}
