package com.cyrilia.trilogy.simulation.state;

/**
 * Category of an event reported for a train.
 */
public enum SimulationTrainEventCategory {
    /**
     * The declaration order is the natural order used by compareTo and by EnumMap iteration.
     */
    CONFLICT,
    WARNING,
    NOTICE
}
