/*
 * Trainset wrapper that applies a performances object: the maximum speed is multiplied by its
 * maximum-speed factor, and the adhesion factor passed on for tractive effort is multiplied by its
 * adhesion factor. Every other method forwards unchanged to the original. Unlike the other
 * wrappers, it implements the interface directly instead of extending the adapter, so any method
 * added to the interface must also be forwarded here.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

import static com.google.common.base.Preconditions.checkArgument;

import com.cyrilia.trilogy.performances.Performances;
import com.cyrilia.trilogy.regulations.braking.BrakingSystem;
import com.cyrilia.trilogy.regulations.capabilities.SuppliedCapabilities;
import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupply;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;

import java.util.Collection;

public class PerformancesAwareSimTrainset implements SimTrainset {
	
	private final SimTrainset original;
	private final Performances performances;
	
	public PerformancesAwareSimTrainset(SimTrainset original, Performances performances) {
		// Both arguments must be non-null, or construction fails with IllegalArgumentException.
		checkArgument(original != null);
		checkArgument(performances != null);
		this.original = original;
		this.performances = performances;
	}
	
	@Override
	public String getName() {
		return original.getName();
	}

	@Override
	public Iterable<SimTrainsetPart> getParts() {
		return original.getParts();
	}

	@Override
	public SpeedType getSpeedType() {
		return original.getSpeedType();
	}

	@Override
	public double getWeight() {
		return original.getWeight();
	}

	@Override
	public double getLength() {
		return original.getLength();
	}

	@Override
	public double getMaximumSpeed() {
		// Example: an original maximum of 200 with a factor of 0.9 gives 180; a factor of 1 leaves
		// it unchanged.
		return original.getMaximumSpeed() * performances.getMaximumSpeed();
	}
	
	@Override
	public double getMaximumTractionSpeed(PowerSupply powerSupply) {
		return original.getMaximumTractionSpeed(powerSupply);
	}

	/**
	 * Acceleration from force is not scaled, so performances reach the motion only through
	 * tractive effort and maximum speed.
	 */
	@Override
	public double getAcceleration(double totalForce) {
		return original.getAcceleration(totalForce);
	}

	@Override
	public Collection<PowerSupply> getSupportedPowerSupplies() {
		return original.getSupportedPowerSupplies();
	}

	@Override
	public double getTotalPower(PowerSupply powerSupply) {
		return original.getTotalPower(powerSupply);
	}

	@Override
	public double getTotalTractiveEffort(double speed, double driverPerformance, double adhesionFactor,
			PowerSupply powerSupply) {
		// Only the adhesion factor is scaled; speed, driver performance and power supply pass
		// through, so the effect depends on how the original uses adhesion.
		return original.getTotalTractiveEffort(
				speed, driverPerformance, adhesionFactor * performances.getAdhesion(), powerSupply);
	}

	@Override
	public double getTotalBrakingEffort(double speed, double driverPerformance,
			BrakingSystem brakingSystem) {
		// Braking effort and estimated braking distance ignore the performances.
		return original.getTotalBrakingEffort(speed, driverPerformance, brakingSystem);
	}

	@Override
	public double getEstimatedBrakingDistance(double speed, double driverPerformance, double gradient,
			BrakingSystem brakingSystem) {
		return original.getEstimatedBrakingDistance(speed, driverPerformance, gradient, brakingSystem);
	}

	@Override
	public double getInitialResistance(double speed) {
		return original.getInitialResistance(speed);
	}

	@Override
	public double getRollingResistance(double speed) {
		return original.getRollingResistance(speed);
	}
	
	@Override
	public double getCurveResistance(double weight, double radius) {
		return original.getCurveResistance(weight, radius);
	}

	@Override
	public SuppliedCapabilities getCapabilities() {
		return original.getCapabilities();
	}

	@Override
	public boolean matches(Object obj) {
		return original.matches(obj);
	}

}
