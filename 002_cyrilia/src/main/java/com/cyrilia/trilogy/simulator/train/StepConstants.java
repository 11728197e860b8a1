/*
 * Immutable holder of the five force and acceleration values that a Step keeps constant over its
 * duration and returns through its state getters. No relation among them is checked, so total
 * force and acceleration are stored as given, not derived.
 */
package com.cyrilia.trilogy.simulator.train;

public class StepConstants {
	
	private final double totalTractiveEffort;
	private final double totalBrakingEffort;
	private final double totalResistance;
	private final double totalForce;
	private final double acceleration;
	
	public StepConstants(double totalTractiveEffort, double totalBrakingEffort, double totalResistance, double totalForce, double acceleration) {
		this.totalTractiveEffort = totalTractiveEffort;
		this.totalBrakingEffort = totalBrakingEffort;
		this.totalResistance = totalResistance;
		this.totalForce = totalForce;
		this.acceleration = acceleration;
	}
	
	public double getTotalTractiveEffort() {
		return totalTractiveEffort;
	}
	
	public double getTotalBrakingEffort() {
		return totalBrakingEffort;
	}
	
	public double getTotalResistance() {
		return totalResistance;
	}
	
	public double getTotalForce() {
		return totalForce;
	}
	
	public double getAcceleration() {
		return acceleration;
	}
	
}
