package com.vaadin.source2source.api;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Finds the engine: a local core set by the system property dragonfly.core.path (URL of a core jar
 * or classes folder), else the core on the download server at the system property dragonfly.server.
 */
public class RemoteServiceUtil {
    public static final String CORE_PATH = "dragonfly.core.path";
    public static final String SERVER = "dragonfly.server";
    private static final String DEFAULT_SERVER = "https://cdn.example";

    /**
     * @return "local" when a local core is set, {@code null} when the server's core supports
     *         this plugin version, else an error text
     */
    public static String checkVersion(String pluginVersion) {
        if (getDragonflyCorePath() != null) {
            return "local";
        }
        try (InputStream in = open("versions.txt")) {
            List<String> versions = new String(in.readAllBytes(), StandardCharsets.UTF_8).lines()
                    .map(String::trim).collect(Collectors.toList());
            if (versions.contains(pluginVersion)) {
                return null;
            }
            return "plugin version " + pluginVersion + " is not supported, supported versions: " + versions;
        } catch (IOException e) {
            return "can not check plugin version " + pluginVersion + ": " + e;
        }
    }

    public static InputStream getJarInputStream() throws IOException {
        return open("dragonfly-core.jar");
    }

    public static String getDragonflyCorePath() {
        return System.getProperty(CORE_PATH);
    }

    private static InputStream open(String name) throws IOException {
        return new URL(System.getProperty(SERVER, DEFAULT_SERVER) + "/dragonfly/" + name).openStream();
    }
}
