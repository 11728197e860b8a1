/*
 * Routes each registered or unregistered object to every typed registry whose listener class it is
 * an instance of, across all sources. It then always passes the object to the fallback registry
 * too. An object implementing several listener interfaces therefore lands in several typed
 * registries. The sources are fixed at construction, but their typed registries are fetched again
 * on each call.
 */
package com.cyrilia.trilogy.simulator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.openide.util.Lookup;

public class SimEventsListenerRegistryImpl implements SimEventsListenerRegistry {

  private final SimEventsListenerRegistry fallback;
  private final Collection<? extends TypedListenerRegistrySource> registrySources;

  public SimEventsListenerRegistryImpl(SimEventsListenerRegistry fallback, Lookup lookup) {
    this.fallback = fallback;
    // The sources are copied from the lookup once, here.
    this.registrySources = new ArrayList<>(lookup.lookupAll(TypedListenerRegistrySource.class));
  }

  public SimEventsListenerRegistryImpl(SimEventsListenerRegistry fallback, TypedListenerRegistrySource... sources) {
    this.fallback = fallback;
    this.registrySources = Arrays.asList(sources);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void register(Object object) {
    for (TypedListenerRegistrySource registrySource : registrySources) {
      for (SimTypedEventsListenerRegistry registry : registrySource.getTypedListenerRegistries()) {
        if (registry.getListenerClass().isInstance(object)) {
          // This adds a persistent listener. With ListenerSupport, registering the same object
          // twice throws before the fallback is reached.
          registry.addListener(registry.getListenerClass().cast(object));
        }
      }
    }

    // The fallback receives the object even when typed registries already took it.
    fallback.register(object);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void unregister(Object object) {
    for (TypedListenerRegistrySource registrySource : registrySources) {
      for (SimTypedEventsListenerRegistry registry : registrySource.getTypedListenerRegistries()) {
        if (registry.getListenerClass().isInstance(object)) {
          registry.removeListener(registry.getListenerClass().cast(object));
        }
      }
    }

    fallback.unregister(object);
  }
}
