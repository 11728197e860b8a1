/*
 * Lifecycle event that carries only the shared lookup context, with no time or result data.
 */
package com.cyrilia.trilogy.simulator.events;

import org.openide.util.Lookup;

public class SimCleanupEvent extends SimLifecycleEvent {
    public SimCleanupEvent(Lookup lookup) {
        super(lookup);
    }
}
