package com.vaadin.source2source.api;

/**
 * Interface that gives the rule registries of the remote engine.
 */
public interface RemoteVisitorRegistryHelper {

    RemoteVisitorRegistry getSwingToVaadinRegistry();

    RemoteVisitorRegistry getVaadin8ToVaadinRegistry();
}
