/*
 * Declares one no-argument method returning SimulationTimetableTransformations, so any settings it
 * needs must be held by the implementation.
 */
package com.cyrilia.trilogy.simulator;

import com.cyrilia.trilogy.simulation.transform.SimulationTimetableTransformations;

/**
 * Represents a factory of {@code SimulationTimetableTransformations}.
 *
 */
public interface SimulationTimetableTransformationsFactory {

  public SimulationTimetableTransformations createSimulationTimetableTransformations();
}
