/*
 * Lookup that searches the given lookups in their order, built from an array or from any
 * collection.
 */
package com.cyrilia.trilogy.simulator;

import java.util.Collection;

import org.openide.util.Lookup;
import org.openide.util.lookup.ProxyLookup;

/**
 * Lookup over the given lookups, searched in order.
 */
public class SimpleProxyLookup extends ProxyLookup {

  public SimpleProxyLookup(Lookup... lookups) {
    super(lookups);
  }

  public SimpleProxyLookup(Collection<? extends Lookup> lookups) {
    super(lookups.toArray(new Lookup[0]));
  }
}
