/*
 * Holds one process-wide class loader for the transformation core and hands out instances of its
 * entry classes through interfaces from the shared api package. init must run first; depending on
 * the version check, it loads either an in-memory archive read from a stream or a local path
 * through a URL loader. The getters load a class by name from that loader and build a fresh
 * instance with its no-argument constructor on every call.
 */
package com.vaadin.modernization.dragonfly.mavenplugin;

import com.vaadin.source2source.api.RemoteDragonflyExecutor;
import com.vaadin.source2source.api.RemoteFQNSimplify;
import com.vaadin.source2source.api.RemoteServiceUtil;
import com.vaadin.source2source.api.RemoteVisitorRegistryHelper;

import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.logging.Log;

public class RemoteServiceMaven {
    /**
     * Null until init succeeds; a getter called earlier hits the catch block and returns null.
     */
    private static ClassLoader dragonflyCore;
    private static Log logger;

    public static void init(Log log, String localVersionString) throws MojoExecutionException {
        logger = log;
        // check version first
        String versionCheck = RemoteServiceUtil.checkVersion(localVersionString);
        if (versionCheck == null) {
            try (InputStream jarInputStream = RemoteServiceUtil.getJarInputStream()) {
                // The plugin's own loader is the parent, so the api interfaces resolve to the same
                // classes on both sides and the getters' casts hold.
                dragonflyCore = new ByteArrayJarClassLoader(jarInputStream.readAllBytes(),
                        DragonflyMojo.class.getClassLoader());
            } catch (Exception e) {
                String msg = "Can not download data from https://cdn.example";
                logger.error(msg);
                throw new MojoExecutionException(msg, e);
            }
        } else {
            // Any other check result stops the build, with the text shown in the message.
            if (!versionCheck.equals("local")) {
                String msg = "Version error : " + versionCheck;
                logger.error(msg);
                throw new MojoExecutionException(msg);
            } else {
                try {
                    // The local path from RemoteServiceUtil is turned into a URL, so it must be in
                    // URL form.
                    dragonflyCore = new URLClassLoader(new URL[] {new URL(RemoteServiceUtil.getDragonflyCorePath())},
                            DragonflyMojo.class.getClassLoader());
                } catch (Exception e) {
                    String msg = "Can not load data from local path: " + RemoteServiceUtil.getDragonflyCorePath();
                    logger.error(msg);
                    throw new MojoExecutionException(msg);
                }
            }
        }
    }

    /**
     * Prints the stack trace and returns null if loading, constructing or casting fails.
     */
    public static RemoteDragonflyExecutor getDragonflyExecutor() {
        try {
            Class<?> clazz = dragonflyCore.loadClass("com.vaadin.source2source.core.DragonflyExecutor");
            return (RemoteDragonflyExecutor) clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static RemoteFQNSimplify getFQNSimplify() {
        try {
            Class<?> clazz = dragonflyCore.loadClass("com.vaadin.dragonfly.fqnsimplifier.FQNSimplify");
            return (RemoteFQNSimplify) clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static RemoteVisitorRegistryHelper getVisitorRegistryHelper() {
        try {
            Class<?> clazz = dragonflyCore.loadClass("com.vaadin.source2source.core.VisitorRegistryHelper");
            return (RemoteVisitorRegistryHelper) clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
