package com.cyrilia.trilogy.simulation.state;

/**
 * Kind of a low level train movement event.
 */
public enum SimulationTrainMovementType {
	/**
	 * The declaration order is the iteration order of a movement's times.
	 */
	ARRIVAL,
	WAITING_FOR_DEPARTURE,
	DEPARTURE,
	PASS
}
