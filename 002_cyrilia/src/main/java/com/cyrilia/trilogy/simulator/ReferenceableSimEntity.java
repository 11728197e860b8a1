/*
 * A simulation entity that also exposes a typed reference to itself.
 */
package com.cyrilia.trilogy.simulator;

import com.cyrilia.trilogy.simulation.state.SimulationEntityReference;

public interface ReferenceableSimEntity<T extends SimulationEntityReference> extends SimEntity {

  T getReference();
}
