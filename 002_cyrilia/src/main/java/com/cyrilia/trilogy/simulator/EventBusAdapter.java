package com.cyrilia.trilogy.simulator;

import com.google.common.eventbus.EventBus;

/**
 * Posts simulation events to a Guava EventBus and registers listeners on it.
 */
public class EventBusAdapter implements SimEventsSink, SimEventsListenerRegistry {

  private final EventBus eventBus;

  public EventBusAdapter(EventBus eventBus) {
    this.eventBus = eventBus;
  }

  @Override
  public void post(Object event) {
    eventBus.post(event);
  }

  @Override
  public void register(Object object) {
    eventBus.register(object);
  }

  @Override
  public void unregister(Object object) {
    eventBus.unregister(object);
  }
}
