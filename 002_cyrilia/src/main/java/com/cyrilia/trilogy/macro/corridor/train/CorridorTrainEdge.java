/*
 * Base for a train path edge placed relative to a corridor, tagged PREV for the edge before it,
 * MAIN on it, or NEXT after it. Subclasses map a distance along the train's edge to a corridor km
 * point and decide whether a simulation position or reservation belongs to the edge.
 */
package com.cyrilia.trilogy.macro.corridor.train;

import com.cyrilia.trilogy.macro.train.MacroTrainPathEdge;
import com.cyrilia.trilogy.simulation.state.SimulationTrainPositionDTO;
import com.cyrilia.trilogy.simulation.state.SimulationTrainReservationDTO;

import java.util.Objects;

public abstract class CorridorTrainEdge {

	public enum EdgeType {

		PREV, MAIN, NEXT;

	}

	protected final MacroTrainPathEdge trainPathEdge;

	protected final EdgeType edgeType;

	public CorridorTrainEdge(
			MacroTrainPathEdge trainPathEdge, EdgeType edgeType) {
		this.trainPathEdge = Objects.requireNonNull(trainPathEdge);
		this.edgeType = edgeType;
	}

	public final MacroTrainPathEdge getTrainPathEdge() {
		return trainPathEdge;
	}

	public EdgeType getEdgeType() {
		return edgeType;
	}

	public boolean isMain() {
		return edgeType == EdgeType.MAIN;
	}

	public abstract double calculatedMacroKMPoint(double partialDistance,
			double microEdgeLength, boolean clipping);

	public abstract boolean isInRange(SimulationTrainPositionDTO simulationTrainPositionDTO);

	public abstract boolean isInRange(SimulationTrainReservationDTO reservationDTO);

	public abstract double calculatedMacroKMPoint(double partialDistance, double microEdgeLength);

	/**
	 * Turnback extra edges override this to return true.
	 */
	public boolean isDiscontinuity() {
		return false;
	}

	@Override
	public String toString() {
		return trainPathEdge.toString() + " (" + edgeType.name() + ")";
	}

}
