/*
 * Immutable record of a speed restriction: its description, its speed, and the time and distance
 * at which it starts and ends.
 */
package com.cyrilia.trilogy.simulation.state;

public class SimulationTrainSpeedRestrictionDTO implements SimulationEntityTimeSeriesDTO {

	private final String description;
	private final double speed;
	private final double startTime;
	private final double startDistance;
	private final double endTime;
	private final double endDistance;
	
	/**
	 * Stores values as given; nothing here checks that the end time or end distance comes after
	 * its start.
	 */
	public SimulationTrainSpeedRestrictionDTO(String description,
											  double speed,
											  double startTime,
											  double startDistance,
											  double endTime,
											  double endDistance) {
		this.description = description;
		this.speed = speed;
		this.startTime = startTime;
		this.startDistance = startDistance;
		this.endTime = endTime;
		this.endDistance = endDistance;
	}

	public String getDescription() {
		return description;
	}

	public double getSpeed() {
		return speed;
	}

	public double getStartTime() {
		return startTime;
	}

	public double getStartDistance() {
		return startDistance;
	}

	public double getEndTime() {
		return endTime;
	}

	public double getEndDistance() {
		return endDistance;
	}

}
