package com.cyrilia.trilogy.simulator.state;

import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;

import org.openide.util.Lookup;

/**
 * Listens to simulation events and feeds a SimulationStateSink.
 */
public interface SimulationStateSource {

    /**
     * Hooks this source into the registry's events. The context supplies anything else the source
     * looks up.
     */
    void registerListeners(SimEventsListenerRegistry registry, Lookup context);
}
