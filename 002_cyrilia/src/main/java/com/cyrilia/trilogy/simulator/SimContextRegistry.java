/*
 * A single-method callback that accepts any object into a simulation context.
 */
package com.cyrilia.trilogy.simulator;

@FunctionalInterface
public interface SimContextRegistry {

  void registerContext(Object object);
}
