package com.cyrilia.trilogy.simulator.train.driver;

/**
 * Input that moves the train over a given distance within the step.
 */
public class LookAheadDriverInput implements DriverInput {
	/**
	 * Distance to cover within the step; the constructor does no range check.
	 */
	private final double distance;

	public LookAheadDriverInput(double distance) {
		this.distance = distance;
	}

	public double getDistance() {
		return distance;
	}
}
