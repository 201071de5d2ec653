/*
 * Builds a jar in memory holding one class generated by ByteBuddy, then checks that the loader
 * defines that class itself, leaves a class the parent knows to the parent, and throws for a name
 * found in neither.
 */
package com.vaadin.modernization.dragonfly.mavenplugin;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import net.bytebuddy.ByteBuddy;
import org.junit.jupiter.api.Test;

class ByteArrayJarClassLoaderTest {

    @Test
    void definesTheJarsClassesAndAsksTheParentFirst() throws Exception {
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        try (JarOutputStream out = new JarOutputStream(jar)) {
            // The entry path must match the generated class name only.InJar, since the loader
            // derives names from paths.
            out.putNextEntry(new JarEntry("only/InJar.class"));
            out.write(new ByteBuddy().subclass(Object.class).name("only.InJar").make().getBytes());
        }
        ClassLoader loader = new ByteArrayJarClassLoader(jar.toByteArray(), getClass().getClassLoader());

        assertSame(loader, loader.loadClass("only.InJar").getClassLoader());
        assertSame(DragonflyMojo.class, loader.loadClass(DragonflyMojo.class.getName()));
        assertThrows(ClassNotFoundException.class, () -> loader.loadClass("only.Missing"));
    }
}
