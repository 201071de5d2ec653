package com.vaadin.source2source.api;

/**
 * Interface of a rule registry hosted by the remote engine.
 */
public interface RemoteVisitorRegistry {

    Visitors getVisitors();
}
