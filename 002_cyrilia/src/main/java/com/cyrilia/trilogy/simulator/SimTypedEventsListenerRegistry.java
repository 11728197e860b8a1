package com.cyrilia.trilogy.simulator;

/**
 * Listener registry for a single listener type.
 *
 */
public interface SimTypedEventsListenerRegistry<T> {

  /**
   * The interface a listener must implement to be accepted by this registry.
   */
  public Class<T> getListenerClass();

  public void addListener(T listener);

  /**
   * A once-listener is removed after the first event it receives.
   */
  public void addListener(T listener, boolean once);

  public void removeListener(T listener);
}
