/*
 * Immutable record of a signal aspect with a description, stored together with a track reference,
 * a partial distance, a total distance and a speed; isImportant always reports true.
 */
package com.cyrilia.trilogy.simulation.state;

import com.cyrilia.trilogy.regulations.signalling.SignalAspectType;

public class SimulationTrainSignalInfoDTO implements
		SimulationEntityTimeSeriesDTO {

	private static final long serialVersionUID = 6145571254403908650L;

	private final SignalAspectType aspectType;
	private final String description;
	private final MacroTrainPathEdgeTrackReference currentMacroTrack;
	private final double partialDistance;
	private final double totalDistance;
	private final double speed;
	
	/**
	 * Stores every value as given, with no checks, so the track and description may be null as far
	 * as this class goes.
	 */
	public SimulationTrainSignalInfoDTO(SignalAspectType aspectType, String description, MacroTrainPathEdgeTrackReference currentMacroTrack, double partialDistance, double totalDistance, double speed) {
		this.aspectType = aspectType;
		this.description = description;
		this.currentMacroTrack = currentMacroTrack;
		this.partialDistance = partialDistance;
		this.totalDistance = totalDistance;
		this.speed = speed;
	}	

	@Override
	public boolean isImportant() {
		return true;
	}

	public SignalAspectType getAspectType() {
		return aspectType;
	}

	public String getDescription() {
		return description;
	}

	public MacroTrainPathEdgeTrackReference getCurrentMacroTrack() {
		return currentMacroTrack;
	}

	public double getPartialDistance() {
		return partialDistance;
	}

	public double getTotalDistance() {
		return totalDistance;
	}

	public double getSpeed() {
		return speed;
	}
	
}
