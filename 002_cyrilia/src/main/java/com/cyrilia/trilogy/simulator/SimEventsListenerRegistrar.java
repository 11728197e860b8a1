/*
 * A hook that adds listeners to a registry, using a lookup for context services.
 */
package com.cyrilia.trilogy.simulator;

import org.openide.util.Lookup;

public interface SimEventsListenerRegistrar {

  public void registerListeners(SimEventsListenerRegistry listenerRegistry, Lookup context);
}
