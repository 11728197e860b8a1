/*
 * Fans out every call made on one dynamic proxy of listener interface T to all registered
 * listeners. Listeners sit in two lists, a persistent one and a one-shot one. Each proxy call
 * snapshots both lists, persistent ones first, and empties the one-shot list. It then invokes the
 * same method with the same arguments on each snapshot entry in order. The proxy call itself
 * always returns null.
 */
package com.cyrilia.trilogy.simulator;

import com.google.common.base.Preconditions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class ListenerSupport<T> implements SimTypedEventsListenerRegistry<T> {

  public static <T> ListenerSupport<T> createListenerProxy(Class<T> listenerClass) {
    return new ListenerSupport<>(listenerClass);
  }

  private final T proxy;
  private final Class<T> listenerClass;
  private final List<T> listeners = new ArrayList<>();
  private final List<T> listenersOnce = new ArrayList<>();

  @SuppressWarnings("unchecked")
  private ListenerSupport(Class<T> listenerClass) {
    this.listenerClass = listenerClass;
    proxy = (T) Proxy.newProxyInstance(
        listenerClass.getClassLoader(),
        new Class<?>[]{listenerClass},
        new ListenerInvocationHandler());
  }

  public T getProxy() {
    return proxy;
  }

  @Override
  public Class<T> getListenerClass() {
    return listenerClass;
  }

  @Override
  public void addListener(T listener) {
    this.addListener(listener, false);
  }

  @Override
  public void addListener(T listener, boolean once) {
    // Duplicates are checked with equals across both lists, and a repeat throws
    // IllegalStateException whether or not the once flag matches.
    Preconditions.checkState(!listenersOnce.contains(listener) && !listeners.contains(listener), "Listener already registered");
    if (once) {
      listenersOnce.add(listener);
    } else {
      listeners.add(listener);
    }
  }

  @Override
  public void removeListener(T listener) {
    listeners.remove(listener);
  }

  public void clearListeners() {
    listeners.clear();
  }

  private class ListenerInvocationHandler implements InvocationHandler {

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      // The snapshot lets listeners register or unregister during dispatch without changing the
      // current loop. Clearing the one-shot list first means a one-shot listener can re-register
      // itself for the next call.
      List<T> toInvoke = new ArrayList<>(listeners.size() + listenersOnce.size());
      toInvoke.addAll(listeners);
      toInvoke.addAll(listenersOnce);
      listenersOnce.clear();
      for (T listener : toInvoke) {
        try {
          method.invoke(listener, args);
        } catch (InvocationTargetException ex) {
          // The listener's own exception is rethrown unwrapped, and it stops the remaining
          // listeners from running.
          throw ex.getCause();
        }
      }
      return null;
    }
  }
}
