/*
 * Estimates the forces on a whole trainset from one path edge plus one averaged gradient.
 * Adhesion, tunnel factor, power supply, braking system and description all come from the first
 * edge, while gradient resistance uses the length-weighted gradient supplied at construction.
 * Every force is delegated to the trainset or to MotionEquations, and nothing is cached between
 * calls.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

import com.cyrilia.trilogy.MotionEquations;
import com.cyrilia.trilogy.regulations.braking.BrakingSystem;
import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupply;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

public class SimplifiedSimTrainsetFootprint implements SimTrainsetFootprint {
	private final SimTrainset trainset;
	private final SimTrainPathEdge firstEdge;
	/**
	 * Gradient averaged over the train's length, as computed by
	 * SimplifiedSimTrainsetFootprintFactory; it stands for all occupied edges.
	 */
	private final double averageGradient;

	public SimplifiedSimTrainsetFootprint(
			SimTrainset trainset,
			SimTrainPathEdge firstEdge,
			double averageGradient)
	{
		this.trainset = trainset;
		this.firstEdge = firstEdge;
		this.averageGradient = averageGradient;
	}

	@Override
	public SimTrainset getTrainset() {
		return this.trainset;
	}

	@Override
	public double getTotalResistance(double speed) {
		// Rolling, tunnel, initial and gradient resistance are summed. Only the tunnel term
		// depends on the edge, and only the gradient term ignores the speed.
		double totalResistance = 0.0;
		totalResistance += trainset.getRollingResistance(speed);
		totalResistance += MotionEquations.tunnelAdditionalResistance(speed, firstEdge.getTunnelFactor());
		totalResistance += trainset.getInitialResistance(speed);
		totalResistance += MotionEquations.gradientResistance(trainset.getWeight(), averageGradient);
		return totalResistance;
	}

	@Override
	public double getGradientResistance() {
		// Uses the same formula as the gradient term in getTotalResistance, so the two stay
		// consistent.
		return MotionEquations.gradientResistance(trainset.getWeight(), averageGradient);
	}

	@Override
	public double getTotalTractiveEffort(double speed, double driverPerformance) {
		// Adhesion is taken from the first edge alone, even when the train spans several edges.
		double adhesionFactor = firstEdge.getAdhesion();
		return trainset.getTotalTractiveEffort(speed, driverPerformance, adhesionFactor, getPowerSupply());
	}
	
	@Override
	public double getMaximumTractionSpeed(){
		return trainset.getMaximumTractionSpeed(getPowerSupply());
	}

	@Override
	public double getTotalBrakingEffort(double speed, double driverPerformance) {
		return trainset.getTotalBrakingEffort(speed, driverPerformance, getBrakingSystem());
	}

	/**
	 * Resolved on each call: the edge picks from the supplies that the trainset reports at that
	 * moment, so a trainset whose answer changes, such as one behind a mutable proxy, is honoured.
	 */
	private PowerSupply getPowerSupply() {
		return firstEdge.getPowerSupply(trainset.getSupportedPowerSupplies());
	}

	/**
	 * Resolved on each call from the trainset's current capabilities, like the power supply above.
	 */
	private BrakingSystem getBrakingSystem() {
		return firstEdge.getBrakingSystem(trainset.getCapabilities());
	}

	public SimTrainPathEdge getFirstEdge() {
		return firstEdge;
	}

	@Override
	public double getAverageGradient() {
		return averageGradient;
	}
	
	@Override
	public String getDescription(){
		return firstEdge.getDescription();
	}
}
