/*
 * A hook that wires a processor, given a listener registry, an event sink and a context lookup.
 */
package com.cyrilia.trilogy.simulator;

import org.openide.util.Lookup;

public interface SimEventsProcessorRegistrar {

  public void registerProcessor(SimEventsListenerRegistry listenerRegistry, SimEventsSink eventSink, Lookup context);
}
