/*
 * Links two consecutive path entries: their control points and the origin's outbound track go to
 * PathElement, while departure time, trainset and service code come from the origin entry and
 * arrival time and alternate destinations come from the destination entry. The index tells apart
 * edges that are otherwise equal, in both equals and hashCode.
 */
package com.cyrilia.trilogy.macro.train;

import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.macro.model.PathElement;
import com.cyrilia.trilogy.rollingstock.model.Trainset;

public class MacroTrainPathEdge extends PathElement {

	private final MacroTrainPathEntry originEntry;
	private final MacroTrainPathEntry destinationEntry;

	private final int index;

	public MacroTrainPathEdge(MacroTrainPathEdge copyFrom) {
		super(copyFrom);
		this.originEntry = copyFrom.originEntry;
		this.destinationEntry = copyFrom.destinationEntry;
		this.index = copyFrom.index;
	}

	/**
	 * The index is the edge's position along its path; MacroTrainPath.edgesFromEntries passes the
	 * origin entry's index here.
	 */
	public MacroTrainPathEdge(MacroTrainPathEntry origin, MacroTrainPathEntry destination, MacroEdgeTrack track, int index) {
		super(origin.getControlPoint(), destination.getControlPoint(), track);
		this.originEntry = origin;
		this.destinationEntry = destination;
		this.index = index;
	}

	@Override
	public MacroTrainPathEdge withoutStationTrack() {
		// Keeps both entries and the index and only drops the track, passing null in its place.
		return new MacroTrainPathEdge(originEntry, destinationEntry, null, index);
	}

	@Override
	public Iterable<? extends OperationControlPoint> getAlternateDestinations() {
		return destinationEntry.getAlternateControlPoints();
	}

	public int getIndex() {
		return index;
	}

	public Trainset getTrainset() {
		return originEntry.getTrainset();
	}

	public String getServiceCode() {
		return originEntry.getServiceCode();
	}

	public Integer getArrivalTime() {
		return destinationEntry.getArrivalTime();
	}

	public Integer getDepartureTime() {
		return originEntry.getDepartureTime();
	}

	public MacroTrainPathEntry getOriginEntry() {
		return originEntry;
	}

	public MacroTrainPathEntry getDestinationEntry() {
		return destinationEntry;
	}

	/**
	 * True when the macro edge's stored from-station is the destination entry's station, which
	 * means the train runs the edge against its stored direction.
	 */
	public boolean isInverse() {
		// The edge is run inversely when its start station is the destination station
		return super.getMacroEdge().getFrom().equals(destinationEntry.getControlPoint().getMacroStation());
	}

	/**
	 * The origin is checked first, so if both entries match the station the origin entry is
	 * returned; returns null when neither matches.
	 */
	public MacroTrainPathEntry getEntryAt(MacroStation station) {
		if (originEntry.matchesStation(station)) {
			return originEntry;
		}
		if (destinationEntry.matchesStation(station)) {
			return destinationEntry;
		}
		return null;
	}

	@Override
	public String toString() {
		return String.format("Departing from %s at %s and arriving to %s at %s",
				getOrigin().getOCPDescription(), getDepartureTime(),
				getDestination().getOCPDescription(), getArrivalTime());
	}

	@Override
	public int hashCode() {
		// Mixes the index into PathElement's hash, so edges with the same endpoints and track at
		// different path positions usually hash apart.
		int hash = 7 * super.hashCode();
		hash = 19 * hash + this.index;
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		final MacroTrainPathEdge other = (MacroTrainPathEdge) obj;
		// Endpoints and track are already compared by PathElement.equals; only the index is added
		// here.
		if (this.index != other.index) {
			return false;
		}
		return true;
	}

}
