package com.cyrilia.trilogy.simulator;

import java.util.Set;

/**
 * Provides context for the simulation.
 *
 */
public interface SimulationContextProvider {

  /**
   * Returns the simulation context.
   * @return set of objects that feed services during the simulation
   */
  public Set<Object> getContext();
}
