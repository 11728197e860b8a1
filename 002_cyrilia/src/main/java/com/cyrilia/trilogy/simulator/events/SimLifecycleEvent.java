package com.cyrilia.trilogy.simulator.events;

import org.openide.util.Lookup;

/**
 * Base of the simulation lifecycle events: carries the simulation lookup.
 */
public abstract class SimLifecycleEvent {
    private final Lookup lookup;

    protected SimLifecycleEvent(Lookup lookup) {
        this.lookup = lookup;
    }

    public Lookup getLookup() {
        return lookup;
    }

    /**
     * Delegates to Lookup.lookup, which gives null when no instance of the class is present.
     */
    public <T> T lookup(Class<T> clazz) {
        return lookup.lookup(clazz);
    }
}
