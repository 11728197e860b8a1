/*
 * A per-train hook that receives the train, a registry scoped to that train, a global registry and
 * a context lookup.
 */
package com.cyrilia.trilogy.simulator;

import com.cyrilia.trilogy.Train;

import org.openide.util.Lookup;

public interface SimTrainEventsListenerRegistrar {

  public void registerListeners(Train train, SimEventsListenerRegistry trainListenerRegistry, SimEventsListenerRegistry globalListenerRegistry, Lookup context);
}
