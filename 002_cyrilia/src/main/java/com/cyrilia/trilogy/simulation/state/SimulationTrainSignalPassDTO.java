/*
 * Pass record tied to a signal reference, whose names default to the signal's name; merging two
 * records combines their names into one new record.
 */
package com.cyrilia.trilogy.simulation.state;

import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;

public class SimulationTrainSignalPassDTO extends SimulationTrainPassDTO {

	private final SimulationSignalReference signal;

	public SimulationTrainSignalPassDTO(double totalDistance, SimulationSignalReference signal) {
		super(totalDistance, signal.getName(), signal.getName());
		this.signal = signal;
	}

	/**
	 * Uses the stop signal's name or id for both name forms and wraps the signal in a new
	 * reference.
	 */
	public SimulationTrainSignalPassDTO(double totalDistance, StopSignal signal) {
		super(totalDistance, signal.getNameOrId(), signal.getNameOrId());
		this.signal = new SimulationSignalReference(signal);
	}

	public SimulationTrainSignalPassDTO(double totalDistance, String shortName, String longName, SimulationSignalReference signal) {
		super(totalDistance, shortName, longName);
		this.signal = signal;
	}

	public SimulationSignalReference getSignal() {
		return signal;
	}

	/**
	 * The other value must be of this class, or the cast throws. The result keeps this record's
	 * distance and signal and joins the names, so S1 merged with S2 gives S1, S2.
	 */
	@Override
	public SimulationEntityTimeSeriesDTO merge(SimulationEntityTimeSeriesDTO other) {
		SimulationTrainSignalPassDTO o = (SimulationTrainSignalPassDTO) other;
		return new SimulationTrainSignalPassDTO(getTotalDistance(),
				getShortName() + ", " + o.getShortName(),
				getLongName() + ", " + o.getLongName(),
				getSignal());
	}

}
