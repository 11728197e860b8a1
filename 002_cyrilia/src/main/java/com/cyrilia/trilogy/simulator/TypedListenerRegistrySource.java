/*
 * Exposes the typed listener registries that listeners can be attached through.
 */
package com.cyrilia.trilogy.simulator;

public interface TypedListenerRegistrySource {
    Iterable<SimTypedEventsListenerRegistry> getTypedListenerRegistries();
}
