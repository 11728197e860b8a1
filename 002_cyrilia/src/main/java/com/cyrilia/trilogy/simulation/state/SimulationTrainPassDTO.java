/*
 * Immutable record of a train passing a point, holding the total distance at that point plus a
 * short and a long display name.
 */
package com.cyrilia.trilogy.simulation.state;

public class SimulationTrainPassDTO implements SimulationEntityTimeSeriesDTO {

	private static final long serialVersionUID = 1946219228503504919L;
	
	private final double totalDistance;
	private final String shortName;
	private final String longName;
	
	public SimulationTrainPassDTO(double totalDistance, String shortName, String longName) {
		this.totalDistance = totalDistance;
		this.shortName = shortName;
		this.longName = longName;
	}

	public double getTotalDistance() {
		return totalDistance;
	}

	public String getLongName() {
		return longName;
	}

	public String getShortName() {
		return shortName;
	}
	
	/**
	 * The flag picks the form: true yields the short name, false the long one.
	 */
	public String getName(boolean shortName) {
		return shortName ? this.shortName : this.longName;
	}
	
}
