package com.vaadin.source2source;

import com.vaadin.source2source.api.ChangeHistory;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Objects;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Writes change entries as semicolon separated CSV content.
 *
 */
public class CsvReporter implements Closeable {
    /**
     * No charset is passed, so the writer encodes with the platform default charset.
     */
    private final Writer writer;
    private boolean closed = false;

    /**
     * Creates a new reporter for CSV content
     *
     * @param destination to write content of
     *
     * @throws IOException if I/O error occurs
     */
    public CsvReporter(OutputStream destination) throws IOException {
        writer = new OutputStreamWriter(destination);
        // The header is written once, when the reporter is created, so a report with no entries
        // still holds this line. Its column order must match the format string in write.
        writer.write("TIMESTAMP;PRIMARY TYPE;LINE NUMBER;VAADIN CLASS;FULL RULE ID;DESCRIPTION;METHOD SIGNATURE;EXPECTED OUTCOME\n");
    }

    /**
     * Creates default <i>CsvReporter</i> with default report file name
     * <p>
     * The report file will be written into the configured report target
     * folder, or `<user.home>/report` if none is configured, with
     * `csvreport-<timestamp>.csv` name.
     *
     * @return new default CSV reporter, or {@code null} if the workspace has
     *         no projects
     * @throws IOException if failed to create a stream to default file
     */
    public static CsvReporter createDefaultCsvReporter() throws IOException {
        IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
        IProject[] projects = workspaceRoot.getProjects();
        // Returns null instead of a reporter when there are no projects, so callers must check for
        // null before writing.
        if (projects.length == 0) {
            return null;
        }

        String path = ResourceHelper.getAbsolutePathFor("csvreport", "csv");
        return new CsvReporter(new FileOutputStream(path));
    }

    /**
     * Writes out a list of change entries into a CSV content
     *
     * @param primaryTypeFullName fully qualified name of the primary type full
     *                            class name, can't be {@code null}
     * @param changes             list of changes, can't be {@code null}
     * @throws IOException if writing fails
     */
    public void write(String primaryTypeFullName, List<ChangeHistory> changes)
            throws IOException {
        Objects.requireNonNull(primaryTypeFullName);
        Objects.requireNonNull(changes);

        // An empty list writes nothing, leaving the header as the only content.
        if (changes.isEmpty()) {
            return;
        }

        for (ChangeHistory change : changes) {
            // Text columns are wrapped in double quotes so that semicolons inside them do not
            // split the row, and quotes inside the free texts are doubled. The timestamp, line
            // number and rule code are written unquoted. A missing method signature becomes an
            // empty quoted field.
            String line = String.format(
                    "%s;\"%s\";%d;\"%s\";%s;\"%s\";\"%s\";\"%s\"\n",
                    change.getTimestamp()
                            .format(DateTimeFormatter.ISO_LOCAL_DATE_TIME),
                    primaryTypeFullName, change.getLineNumber(),
                    change.getDeclaringClass(),
                    change.getAppliedFullRuleCode(),
                    String.valueOf(change.getDescription()).replace("\"", "\"\""),
                    Objects.toString(change.getMethodSignature(), "").replace("\"", "\"\""),
                    String.valueOf(change.getExpectedOutcome()).replace("\"", "\"\""));
            writer.write(line);
        }
    }

    @Override
    public void close() throws IOException {
        // Closing the writer also closes the destination stream. The flag is set only after close
        // succeeds, so isClosed stays false if close throws.
        writer.close();
        closed = true;
    }

    /**
     * Checks if the reporter was closed
     *
     * @return {@code true} if the reporter was closed, {@code false} otherwise
     */
    public boolean isClosed() {
        return closed;
    }
}
