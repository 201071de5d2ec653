/*
 * Checks the three outcomes of checkVersion: "local" when a core path is set, null or an error
 * text from versions.txt on the server, and an error text naming the version when the server
 * cannot be reached; both properties are cleared after each test.
 */
package com.vaadin.source2source.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RemoteServiceUtilTest {

    @AfterEach
    void clear() {
        System.clearProperty(RemoteServiceUtil.CORE_PATH);
        System.clearProperty(RemoteServiceUtil.SERVER);
    }

    @Test
    void localCoreIsTakenWithoutAskingTheServer() {
        System.setProperty(RemoteServiceUtil.CORE_PATH, "file:/core.jar");
        assertEquals("local", RemoteServiceUtil.checkVersion("1.0"));
    }

    @Test
    void versionIsCheckedAgainstTheServersList(@TempDir Path server) throws Exception {
        Files.createDirectories(server.resolve("dragonfly"));
        Files.writeString(server.resolve("dragonfly/versions.txt"), "0.9\n1.0\n");
        // A file: URL serves as the server, because open appends /dragonfly/versions.txt and
        // URL.openStream reads local files too.
        System.setProperty(RemoteServiceUtil.SERVER, "file:" + server);

        assertNull(RemoteServiceUtil.checkVersion("1.0"));
        assertTrue(RemoteServiceUtil.checkVersion("2.0").contains("2.0"));
    }

    @Test
    void unreachableServerIsAnError() throws Exception {
        int port;
        // Port 0 binds a free loopback port, closed at once, so the later connection is refused
        // and checkVersion returns its IOException text.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        System.setProperty(RemoteServiceUtil.SERVER, "http://127.0.0.1:" + port);
        assertTrue(RemoteServiceUtil.checkVersion("1.0").contains("1.0"));
    }
}
