package com.vaadin.source2source.api;

import com.vaadin.source2source.SimpleLogger;

/**
 * Interface that makes it possible to Invoke the fqn simplifier on a remote
 * server
 *
 */
public interface RemoteFQNSimplify {

    /**
     * sourceFilePaths is varargs, so callers may omit it and pass an empty array.
     */
    void simplfy(String sourceEncoding, SimpleLogger reporter,
            String... sourceFilePaths);

}
