/*
 * Lifecycle event stamped with the simulation time at which the run started, plus the shared
 * lookup context.
 */
package com.cyrilia.trilogy.simulator.events;

import org.openide.util.Lookup;

public final class SimStartedEvent extends SimLifecycleEvent {
    private final double time;

    public SimStartedEvent(double time, Lookup lookup) {
        super(lookup);
        this.time = time;
    }

    public double getTime() {
        return time;
    }
}
