package com.vaadin.source2source;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.ResourcesPlugin;

public class ResourceHelper {

    /**
     * The caches are filled only with a non-empty result and are never cleared here, so later
     * edits to the config files are not reread. An empty result is looked up again on every call.
     */
    private static Map<String, String> commentsCache = new HashMap<>();
    private static Set<String> enabledRules = new HashSet<>();

    /**
     * If the config file {@code rules.csv} exists in the Dragonfly config
     * folder, the file will be parsed to extract the collection of enabled
     * rules to be applied.
     *
     * @return the collection of enabled rules from the config file, or
     *         {@code null} if none has been configured or a wildcard enables
     *         all rules.
     *
     */
    public static Set<String> getEnabledRules() {
        // A null result (wildcard, no home folder or no file) is not cached, so the file is read
        // again on the next call.
        if (!enabledRules.isEmpty()) {
            return enabledRules;
        }
        String currentUsersHomeDir = PluginProperties
                .get(PluginProperties.HOME_FOLDER);
        if (currentUsersHomeDir == null || currentUsersHomeDir.isBlank()) {
            return null;
        }
        Path path = Paths.get(currentUsersHomeDir, "dragonfly", "config",
                "rules.csv");
        if (!Files.exists(path)) {
            return null;
        }
        Set<String> enabled = new HashSet<>();
        try (BufferedReader reader = new BufferedReader(
                new FileReader(path.toFile()))) {
            String line = "";
            while ((line = reader.readLine()) != null) {
                String parsedLine = parseLine(line);
                if (parsedLine == null) {
                    continue;
                }
                // Only the first semicolon-separated cell is used; any other columns are ignored.
                String[] cells = line.split(";");
                String fullRuleCode = cells[0].trim();
                // A wildcard line anywhere in the file means all rules are enabled. Entries read
                // before it are discarded and nothing is cached.
                if ("*".equals(fullRuleCode)) {
                    return null;
                }
                if ("*.*".equals(fullRuleCode)) {
                    return null;
                }
                // The code is split at the first dot. "A.*" enables the whole group "A", while
                // "A.B" is kept as is.
                if (fullRuleCode.contains(".")) {
                    String group = fullRuleCode.substring(0,
                            fullRuleCode.indexOf("."));
                    String rule = fullRuleCode
                            .substring(fullRuleCode.indexOf(".") + 1);
                    if ("*".equals(rule)) {
                        enabled.add(group);
                    } else {
                        enabled.add(fullRuleCode);
                    }
                } else {
                    enabled.add(fullRuleCode);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        enabledRules = enabled;
        return enabled;
    }

    public static Map<String, String> getRuleComments() {
        if (!commentsCache.isEmpty()) {
            return commentsCache;
        }
        Map<String, String> result = new HashMap<>();
        String currentUsersHomeDir = PluginProperties
                .get(PluginProperties.HOME_FOLDER);
        if (currentUsersHomeDir == null || currentUsersHomeDir.isBlank()) {
            return result;
        }
        Path path = Paths.get(currentUsersHomeDir, "dragonfly", "config",
                "comments.csv");
        if (!Files.exists(path)) {
            return result;
        }
        try (BufferedReader reader = new BufferedReader(
                new FileReader(path.toFile()))) {
            String line = "";
            while ((line = reader.readLine()) != null) {
                String parsedLine = parseLine(line);
                if (parsedLine == null) {
                    continue;
                }
                // Expected columns are code;comment; a line without a comment gives an empty one.
                // Lines with a blank code are skipped, and a later line with the same code
                // replaces the earlier one.
                String[] cells = line.split(";");
                String fullRuleCode = cells[0].trim();
                String comment = cells.length > 1 ? cells[1].trim() : "";
                if (!fullRuleCode.isBlank()) {
                    result.put(fullRuleCode, comment);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        commentsCache = result;
        return result;
    }

    /**
     * Parses a line from a dragonfly config file to determine whether it
     * contains a valid line or not. Empty lines and lines starting with a hash
     * (#) are considered invalid.
     *
     * @param line
     *            the line to be processed.
     * @return the parsed line or {@code null} if the line is invalid.
     */
    private static String parseLine(String line) {
        // Leading whitespace is ignored, so an indented line starting with # is still a comment.
        String trimmedLine = line.trim();
        if (trimmedLine.isBlank() || trimmedLine.startsWith("#")) {
            return null;
        }
        return trimmedLine;
    }

    /**
     * Returns null on an I/O or security error; callers must handle a null path. A null fileType
     * becomes "log".
     */
    public static String getAbsolutePathFor(String filename, String fileType) {
        try {
            if (fileType == null) {
                fileType = "log";
            }

            String workspaceRoot = ResourcesPlugin.getWorkspace().getRoot()
                    .getLocation().toOSString();
            String userHome = PluginProperties
                    .get(PluginProperties.HOME_FOLDER);
            String targetFolder = PluginProperties
                    .get(PluginProperties.VAADIN_REPORT_TARGET_FOLDER);
            if (targetFolder == null || targetFolder.isBlank()) {
                targetFolder = userHome + File.separatorChar + "report";
            } else {
                // Only the literal placeholders ${user.home} and ${workspace.root} are replaced;
                // the rest of the text is kept.
                targetFolder = targetFolder.replace("${user.home}", userHome);
                targetFolder = targetFolder.replace("${workspace.root}",
                        workspaceRoot);
            }
            Path path = Paths.get(targetFolder);
            if (!Files.exists(path)) {
                // Creates any missing parent folders as well.
                Files.createDirectories(path);
            }
            // The timestamp has one-second precision, so two calls with the same filename within
            // the same second return the same path.
            String timestamp = LocalDateTime.now()
                    .format(DateTimeFormatter.ofPattern("MMddyyHHmmss"));
            return path.toFile().getAbsolutePath() + File.separator + filename
                    + "-" + timestamp + "." + fileType;
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
