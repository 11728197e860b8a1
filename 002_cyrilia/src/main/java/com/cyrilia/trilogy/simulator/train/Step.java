/*
 * Builds a train's motion profile as an immutable chain of steps, each pairing constant forces
 * (StepConstants) with a kinematic segment (StepVariables) and a link to its predecessor. Time and
 * distance are kept in two frames: absolute, as simulation time and position, and partial,
 * measured from the start of the chain head. Queries for a time or distance earlier than this
 * step's start recurse into previousStep, so the last step answers for the whole chain. The state
 * getters report the end of this step.
 */
package com.cyrilia.trilogy.simulator.train;

import com.google.common.base.Preconditions;

public class Step implements SimTrainState, SimTrainStateQuery {
	
	private final SimTrain train;
	/**
	 * Null for the chain head, where the backward recursion in the query methods stops.
	 */
	private final Step previousStep;
	private final StepConstants costants;
	private final StepVariables variables;
	/**
	 * The absolute pair places this step's start in the simulation. The partial pair below offsets
	 * it from the chain head, which always starts at partial 0.
	 */
	private final double absoluteInitialTime;
	private final double absoluteInitialDistance;
	private final double partialInitialTime;
	private final double partialInitialDistance;
	
	public static Step stationary(SimTrain train) {
		return new Step(
				train,
				new StepConstants(0, 0, 0, 0, 0),
				new ConstantSpeedStepVariables(0, 0)
		);
	}
	
	public static Step cruising(SimTrain train, double speed) {
		return new Step(
				train,
				new StepConstants(0, 0, 0, 0, 0),
				new ConstantSpeedStepVariables(0, speed)
		);
	}
	
	/**
	 * Anchors a new chain at the state's absolute distance and time, copying its forces and using
	 * its speed for the segment.
	 */
	public static Step initial(SimTrainState initialState) {
		return new Step(
				initialState.getTrain(),
				new StepConstants(
						initialState.getTotalTractiveEffort(),
						initialState.getTotalBrakingEffort(),
						initialState.getTotalResistance(),
						initialState.getTotalForce(),
						initialState.getAcceleration()
				),
				new ConstantSpeedStepVariables(0, initialState.getSpeed()),
				initialState.getAbsoluteDistance(),
				initialState.getAbsoluteTime()
		);
	}
	
	public Step(SimTrain train, StepConstants costants, StepVariables variables) {
		Preconditions.checkArgument(train != null);
		this.train = train;
		this.costants = costants;
		this.variables = variables;
		this.previousStep = null;
		this.absoluteInitialTime = 0;
		this.absoluteInitialDistance = 0;
		this.partialInitialTime = 0;
		this.partialInitialDistance = 0;
	}
	
	/**
	 * Takes distance before time, which is the reverse of the field order; atTime and initial rely
	 * on this order.
	 */
	private Step(SimTrain train, StepConstants costants, StepVariables variables, double absoluteInitialDistance, double absoluteInitialTime) {
		Preconditions.checkArgument(train != null);
		this.train = train;
		this.costants = costants;
		this.variables = variables;
		this.previousStep = null;
		this.absoluteInitialTime = absoluteInitialTime;
		this.absoluteInitialDistance = absoluteInitialDistance;
		this.partialInitialTime = 0;
		this.partialInitialDistance = 0;
	}
	
	public Step(Step previousStep, StepConstants costants, StepVariables variables) {
		// Speeds must match exactly, as doubles. A step that does not continue at its
		// predecessor's final speed throws IllegalArgumentException.
		Preconditions.checkArgument(previousStep.getFinalSpeed() == variables.getInitialSpeed());
		this.train = previousStep.getTrain();
		this.previousStep = previousStep;
		this.costants = costants;
		this.variables = variables;
		// Both frames continue where the previous step ends, so the steps tile time and distance
		// without gaps.
		this.absoluteInitialTime = previousStep.getAbsoluteFinalTime();
		this.absoluteInitialDistance = previousStep.getAbsoluteFinalDistance();
		this.partialInitialTime = previousStep.getPartialFinalTime();
		this.partialInitialDistance = previousStep.getPartialFinalDistance();
	}
	
	/**
	 * Starts a new chain head at the given absolute time, keeping the constants, variables and
	 * absolute distance. The predecessor link and the partial offsets are dropped.
	 */
	public Step atTime(double time) {
		return new Step(
				this.train,
				this.costants,
				this.variables,
				this.absoluteInitialDistance,
				time
		);
	}
	
	public Step append(StepConstants costants, StepVariables variables) {
		return new Step(
				this,
				costants,
				variables
		);
	}
	
	@Override
	public double getTotalTractiveEffort() {
		return costants.getTotalTractiveEffort();
	}
	
	@Override
	public double getTotalBrakingEffort() {
		return costants.getTotalBrakingEffort();
	}
	
	@Override
	public double getTotalResistance() {
		return costants.getTotalResistance();
	}
	
	@Override
	public double getTotalForce() {
		return costants.getTotalForce();
	}
	
	@Override
	public double getAcceleration() {
		return costants.getAcceleration();
	}
	
	public double getStepTime() {
		return variables.getStepTime();
	}
	
	@Override
	public double getInitialSpeed() {
		// Walks back to the chain head, so the result is the whole chain's initial speed rather
		// than this step's.
		if (previousStep != null) {
			return previousStep.getInitialSpeed();
		}
		return variables.getInitialSpeed();
	}
	
	@Override
	public double getFinalSpeed() {
		return variables.getFinalSpeed();
	}
	
	public double getStepDistance() {
		return variables.getStepDistance();
	}
	
	public double getAbsoluteDistanceAtPartialDistance(double partialDistance) {
		// A step that starts at absolute 1000 and partial 200 maps partial 250 to absolute 1050.
		return (absoluteInitialDistance - partialInitialDistance) + partialDistance;
	}
	
	@Override
	public double getSpeedAtTime(double time) {
		// The time is partial. Earlier times are answered by the step whose span contains them.
		if (time >= partialInitialTime) {
			return variables.getSpeedAtTime(time - partialInitialTime);
		} else {
			return previousStep.getSpeedAtTime(time);
		}
	}
	
	@Override
	public double getDistanceAtTime(double time) {
		if (time >= partialInitialTime) {
			return variables.getDistanceAtTime(time - partialInitialTime) + partialInitialDistance;
		} else {
			return previousStep.getDistanceAtTime(time);
		}
	}
	
	@Override
	public double getTimeAtDistance(double distance) {
		if (distance >= partialInitialDistance) {
			return variables.getTimeAtDistance(distance - partialInitialDistance) + partialInitialTime;
		} else {
			return previousStep.getTimeAtDistance(distance);
		}
	}
	
	@Override
	public double getAbsoluteTimeAtDistance(double distance) {
		if (distance >= partialInitialDistance) {
			// The input distance is partial, but the result adds the absolute start time.
			return variables.getTimeAtDistance(distance - partialInitialDistance) + absoluteInitialTime;
		} else {
			return previousStep.getAbsoluteTimeAtDistance(distance);
		}
	}
	
	@Override
	public double getSpeedAtDistance(double distance) {
		if (distance >= partialInitialDistance) {
			return variables.getSpeedAtDistance(distance - partialInitialDistance);
		} else if (previousStep == null) {
			return variables.getInitialSpeed();
		} else {
			return previousStep.getSpeedAtDistance(distance);
		}
	}
	
	@Override
	public double getSpeedAtAbsoluteDistance(double absoluteDistance) {
		// Reads only this step's segment and does not recurse, so the distance should fall within
		// this step.
		return variables.getSpeedAtDistance(absoluteDistance - absoluteInitialDistance);
	}
	
	public Step getPreviousStep() {
		return previousStep;
	}
	
	public double getAbsoluteInitialTime() {
		return absoluteInitialTime;
	}
	
	public double getAbsoluteFinalTime() {
		return absoluteInitialTime + variables.getStepTime();
	}
	
	public double getAbsoluteInitialDistance() {
		return absoluteInitialDistance;
	}
	
	public double getAbsoluteFinalDistance() {
		return absoluteInitialDistance + variables.getStepDistance();
	}
	
	public double getPartialFinalDistance() {
		return partialInitialDistance + variables.getStepDistance();
	}
	
	public double getPartialFinalTime() {
		return partialInitialTime + variables.getStepTime();
	}
	
	@Override
	public double getSpeed() {
		return getFinalSpeed();
	}
	
	@Override
	public double getAbsoluteTime() {
		return getAbsoluteFinalTime();
	}
	
	@Override
	public double getAbsoluteDistance() {
		return getAbsoluteFinalDistance();
	}
	
	/**
	 * With a final speed of 20 and a tractive effort of 100000, this gives 2000000, in whatever
	 * units those values carry.
	 */
	@Override
	public double getMechanicalPower() {
		// Uses the current speed of this step.
		return getSpeed() * getTotalTractiveEffort();
	}
	
	@Override
	public SimTrain getTrain() {
		return train;
	}
	
	
}
