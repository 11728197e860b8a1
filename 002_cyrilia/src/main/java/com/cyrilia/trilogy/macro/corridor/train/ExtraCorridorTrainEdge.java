/*
 * Off-corridor train edge anchored at a corridor station, either before (PREV) or after (NEXT) a
 * segment. It projects positions on the off-corridor edge onto the corridor's km line beyond that
 * station, limited to CLIPPING units near the station. The turnback subclass mirrors the
 * projection for trains that reverse at the station.
 */
package com.cyrilia.trilogy.macro.corridor.train;

import com.cyrilia.trilogy.macro.corridor.model.MacroCorridorStation;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEdge;
import com.cyrilia.trilogy.simulation.state.MacroStationReference;
import com.cyrilia.trilogy.simulation.state.SimulationTrainPositionDTO;
import com.cyrilia.trilogy.simulation.state.SimulationTrainReservationDTO;

import java.util.Objects;

public class ExtraCorridorTrainEdge extends CorridorTrainEdge {

	/**
	 * Distance from the anchor station within which a position still counts, and to which km
	 * points are clipped.
	 */
	public static final int CLIPPING = 500;

	protected final MacroCorridorStation corridorStation;

	protected final CorridorTrainEdgeDirection direction;

	protected final double stationKmPoint;

	public ExtraCorridorTrainEdge(MacroTrainPathEdge trainPathEdge,
			MacroCorridorStation corridorStation, CorridorTrainEdgeDirection direction,
			EdgeType edgeType) {
		super(trainPathEdge, edgeType);
		this.stationKmPoint = corridorStation.getKmPoint();
		this.corridorStation = Objects.requireNonNull(corridorStation);
		this.direction = direction;
	}

	public MacroCorridorStation getCorridorStation() {
		return corridorStation;
	}

	public CorridorTrainEdgeDirection getDirection() {
		return direction;
	}

	@Override
	public boolean isInRange(SimulationTrainPositionDTO simulationTrainPositionDTO) {
		MacroStationReference macroStation = simulationTrainPositionDTO.getMacroStation();
		if(macroStation != null && macroStation.matches(getCorridorStation().getMacroStation())) {
			// For NEXT the distance from the track start matters, and for PREV the distance
			// remaining to the track end. A MAIN edge is never in range here.
			switch(edgeType) {
			case NEXT:
				return simulationTrainPositionDTO.getPartialDistance() < CLIPPING;
			case PREV:
				return (simulationTrainPositionDTO.getMacroTrack().getLength() -
						simulationTrainPositionDTO.getPartialDistance()) < CLIPPING;
			default:
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public boolean isInRange(SimulationTrainReservationDTO reservationDTO) {
		MacroStationReference macroStation = reservationDTO.getMacroStation();
		// Reservations match on the station alone, with no distance limit.
		return macroStation != null && macroStation.matches(getCorridorStation().getMacroStation());
	}

	@Override
	public double calculatedMacroKMPoint(double partialDistance,
			double microEdgeLength, boolean clipping) {
		if(clipping) {
			switch(edgeType) {
			case NEXT:
				partialDistance = Math.min(partialDistance, CLIPPING);
				break;
			case PREV:
				// Caps the distance remaining to the station. For length 2000 and partial 300,
				// 1700 remains, which is capped to 500, so partial becomes 1500.
				partialDistance = microEdgeLength - Math.min(microEdgeLength - partialDistance, CLIPPING);
				break;
			default:
				break;
			}
		}
		return calculatedMacroKMPoint(partialDistance, microEdgeLength);
	}

	@Override
	public double calculatedMacroKMPoint(double partialDistance,
			double microEdgeLength) {
		// NEXT starts at the station and PREV ends at it. Example, DOWN with station km 10000 and
		// length 2000: PREV partial 1500 gives 9500, and NEXT partial 300 gives 10300.
		double anchorPoint = edgeType == EdgeType.NEXT ?
				0 : microEdgeLength;
		switch(getDirection()) {
		case DOWN:
			return stationKmPoint - anchorPoint + partialDistance;
		case UP:
			return stationKmPoint + anchorPoint - partialDistance;
		default:
			throw new IllegalStateException();
		}
	}

	public static class TurnbackExtraCorridorTrainEdge extends ExtraCorridorTrainEdge {

		public TurnbackExtraCorridorTrainEdge(MacroTrainPathEdge trainPathEdge,
				MacroCorridorStation corridorStation, CorridorTrainEdgeDirection direction,
				CorridorTrainEdge.EdgeType edgeType) {
			super(trainPathEdge, corridorStation, direction, edgeType);
		}

		@Override
		public double calculatedMacroKMPoint(double partialDistance,
				double microEdgeLength) {
			// Signs are flipped against the base class: DOWN NEXT with partial 300 from km 10000
			// gives 9700, back along the side the train came from.
			double anchorPoint = edgeType == EdgeType.NEXT ?
					0 : microEdgeLength;
			switch(getDirection()) {
			case DOWN:
				return stationKmPoint + anchorPoint - partialDistance;
			case UP:
				return stationKmPoint - anchorPoint + partialDistance;
			default:
				throw new IllegalStateException();
			}
		}

		@Override
		public boolean isDiscontinuity() {
			return true;
		}

	}

}
