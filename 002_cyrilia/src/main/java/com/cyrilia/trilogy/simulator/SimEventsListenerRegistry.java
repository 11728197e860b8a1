/*
 * An untyped registry that adds or removes any object as a listener.
 */
package com.cyrilia.trilogy.simulator;

public interface SimEventsListenerRegistry {

  public void register(Object object);

  public void unregister(Object object);
}
