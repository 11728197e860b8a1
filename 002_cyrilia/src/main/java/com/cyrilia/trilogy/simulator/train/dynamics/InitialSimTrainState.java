/*
 * Train state for the start of a simulation: it carries the train, a speed and a distance, and
 * reports zero for time, tractive and braking effort, acceleration, resistance, total force and
 * power.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

import static com.google.common.base.Preconditions.checkArgument;

import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.SimTrainState;

public class InitialSimTrainState implements SimTrainState {

	private final SimTrain train;
	private final double initialSpeed;
	private final double initialDistance;
	
	/**
	 * Starts at absolute distance 0; the three-argument constructor sets a starting distance
	 * instead.
	 */
	public InitialSimTrainState(SimTrain train, double initialSpeed) {
		// A null train fails with IllegalArgumentException; speed and distance are not checked, so
		// negative values are accepted.
		checkArgument(train != null);
		this.train = train;
		this.initialSpeed = initialSpeed;
		this.initialDistance = 0;
	}
	
	public InitialSimTrainState(SimTrain train, double initialSpeed, double initialDistance) {
		checkArgument(train != null);
		this.train = train;
		this.initialSpeed = initialSpeed;
		this.initialDistance = initialDistance;
	}
	
	@Override
	public double getSpeed() {
		return initialSpeed;
	}

	@Override
	public double getAbsoluteDistance() {
		return initialDistance;
	}
	
	@Override
	public double getAbsoluteTime() {
		// Simulated time starts at 0 whichever constructor was used.
		return 0;
	}

	@Override
	public double getTotalTractiveEffort() {
		return 0;
	}
	
	@Override
	public double getTotalBrakingEffort() {
		return 0;
	}

	@Override
	public double getAcceleration() {
		return 0;
	}

	@Override
	public double getTotalResistance() {
		return 0;
	}
	
	@Override
	public double getTotalForce() {
		return 0;
	}
	
	@Override
	public double getMechanicalPower() {
		return 0;
	}

	@Override
	public SimTrain getTrain() {
		return train;
	}
}
