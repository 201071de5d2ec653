/*
 * Loads classes from a jar held as bytes: the constructor keeps each .class entry keyed by class
 * name, and findClass, reached only for names the parent cannot load, defines the class from those
 * bytes.
 */
package com.vaadin.modernization.dragonfly.mavenplugin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

/**
 * Defines the classes of a jar held in memory, asking the parent first.
 */
public class ByteArrayJarClassLoader extends ClassLoader {
    private final Map<String, byte[]> classes = new HashMap<>();

    public ByteArrayJarClassLoader(byte[] jar, ClassLoader parent) throws IOException {
        super(parent);
        try (JarInputStream in = new JarInputStream(new ByteArrayInputStream(jar))) {
            for (JarEntry entry; (entry = in.getNextJarEntry()) != null;) {
                String name = entry.getName();
                if (name.endsWith(".class")) {
                    // Dropping the six characters of ".class" and turning slashes into dots maps
                    // "only/InJar.class" to "only.InJar"; readAllBytes reads just the current
                    // entry.
                    classes.put(name.substring(0, name.length() - 6).replace('/', '.'), in.readAllBytes());
                }
            }
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] bytes = classes.get(name);
        if (bytes == null) {
            throw new ClassNotFoundException(name);
        }
        return defineClass(name, bytes, 0, bytes.length);
    }
}
