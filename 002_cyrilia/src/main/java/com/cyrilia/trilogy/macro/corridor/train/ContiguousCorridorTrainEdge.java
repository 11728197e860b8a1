/*
 * Represents one train path edge that runs along a corridor edge, tagged MAIN, and converts a
 * position on that edge into a corridor km point. The constructor fixes the travel direction once
 * by comparing station origins. The km point is then scaled from the train's own edge length to
 * the corridor edge length and counted from the corridor edge's from station.
 */
package com.cyrilia.trilogy.macro.corridor.train;

import com.cyrilia.trilogy.macro.corridor.model.MacroCorridorEdge;
import com.cyrilia.trilogy.macro.corridor.model.MacroCorridorStation;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEdge;
import com.cyrilia.trilogy.simulation.state.SimulationTrainPositionDTO;
import com.cyrilia.trilogy.simulation.state.SimulationTrainReservationDTO;

import java.util.Objects;

public final class ContiguousCorridorTrainEdge extends CorridorTrainEdge {

	private final MacroCorridorEdge corridorEdge;

	private final int corridorEdgeLength;

	/**
	 * Km point of the corridor edge's from station; both directions are measured from it.
	 */
	private final double fromKmPoint;

	private final CorridorTrainEdgeDirection direction;

	public ContiguousCorridorTrainEdge(MacroTrainPathEdge trainPathEdge,
			MacroCorridorEdge corridorEdge) {
		super(trainPathEdge, EdgeType.MAIN);
		this.corridorEdge = Objects.requireNonNull(corridorEdge);
		this.corridorEdgeLength = this.corridorEdge.getLength();
		this.fromKmPoint = corridorEdge.getFrom().getKmPoint();
		MacroStation trainOrigin = trainPathEdge.getOrigin().getMacroStation();
		MacroStation corridorOrigin = corridorEdge.getFrom().getMacroStation();
		// DOWN when the train starts where the corridor edge starts, so it runs from→to; any other
		// origin is treated as running to→from.
		if(trainOrigin.equals(corridorOrigin)) {
			this.direction = CorridorTrainEdgeDirection.DOWN;
		} else {
			this.direction = CorridorTrainEdgeDirection.UP;
		}
	}

	public MacroCorridorEdge getCorridorEdge() {
		return corridorEdge;
	}

	public MacroCorridorStation getOrigin() {
		return getDirection().getOrigin(corridorEdge);
	}

	public MacroCorridorStation getDestination() {
		return getDirection().getDestination(corridorEdge);
	}

	public CorridorTrainEdgeDirection getDirection() {
		return direction;
	}

	/**
	 * Every position on a main corridor edge counts as in range, unlike the station-bound checks
	 * on extra edges.
	 */
	@Override
	public boolean isInRange(SimulationTrainPositionDTO simulationTrainStateDTO) {
		return true;
	}

	@Override
	public boolean isInRange(SimulationTrainReservationDTO reservationDTO) {
		return true;
	}

	/**
	 * The clipping flag is ignored here, so both overloads give the same result.
	 */
	@Override
	public double calculatedMacroKMPoint(double partialDistance,
			double microEdgeLength, boolean clipping) {
		return calculatedMacroKMPoint(partialDistance, microEdgeLength);
	}

	@Override
	public double calculatedMacroKMPoint(double partialDistance,
			double microEdgeLength) {
		// The partial distance is scaled proportionally; with a zero micro length the raw distance
		// is used instead of dividing. Example: from km 1000, length 2000, micro length 400,
		// partial 100 scales to 500; DOWN yields 1500, UP yields 2500, counting back from the to
		// station.
		double scaledMacroPartialDistance = microEdgeLength == 0.0 ?
				partialDistance : ((partialDistance / microEdgeLength) * corridorEdgeLength);
		switch(direction) {
		case DOWN:
			return fromKmPoint + scaledMacroPartialDistance;
		case UP:
			return fromKmPoint + corridorEdgeLength - scaledMacroPartialDistance;
		default:
			throw new IllegalStateException();
		}
	}

}
