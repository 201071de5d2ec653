/*
 * Checks that error writes "ERROR", the message, and then the exception's stack trace to the
 * logger's file.
 */
package com.vaadin.source2source;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimpleLoggerTest {

    @Test
    void errorWritesMessageAndStackTrace(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("log.log");
        SimpleLogger logger = new SimpleLogger(file.toString(), false);
        logger.error("boom", new IllegalStateException("bad state"));
        // The file is read before close, so error must already have written its text out.
        String text = Files.readString(file);
        assertTrue(text.startsWith("ERROR boom\njava.lang.IllegalStateException: bad state\n\tat "), text);
        logger.close();
    }
}
