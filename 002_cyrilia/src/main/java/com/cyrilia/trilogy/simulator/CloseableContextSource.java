/*
 * Serves a fixed collection of singleton objects as context, and when closed, closes each of them
 * that implements AutoCloseable.
 */
package com.cyrilia.trilogy.simulator;

import com.cyrilia.trilogy.simulator.factory.ContextSource;

import java.util.Collection;

public class CloseableContextSource implements ContextSource, AutoCloseable {

    private final Collection<Object> singletons;

    public CloseableContextSource(Collection<Object> singletons) {
        this.singletons = singletons;
    }

    @Override
    public Collection<Object> getContext() {
        return this.singletons;
    }

    @Override
    public void close() {
        // Singletons are closed in the collection's iteration order, and a failure on one does not
        // stop the rest from being closed.
        for (Object singleton : this.singletons) {
            if (singleton instanceof AutoCloseable) {
                try {
                    ((AutoCloseable)singleton).close();
                } catch(Exception ex) {
                    // failures while closing are ignored
                }
            }
        }
    }

}
