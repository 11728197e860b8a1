/*
 * Wraps a SimTrainset and forwards every SimTrainset call to whichever instance it holds at that
 * moment, so code that keeps a reference to the proxy sees a replacement as soon as setInner runs.
 * The wrapped reference is its only state, and each method reads it again at call time.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.regulations.braking.BrakingSystem;
import com.cyrilia.trilogy.regulations.capabilities.SuppliedCapabilities;
import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupply;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;

import java.util.Collection;

/**
 * Proxy for {@link com.cyrilia.trilogy.simulator.train.dynamics.SimTrainset}
 * objects, provides means to swap the proxied object seamlessly.
 */
public class SimTrainsetMutableProxy implements SimTrainset {
	/**
	 * Read on every forwarded call, so a swap affects all later calls but not a call already
	 * running on the old instance; unlike setInner, the constructor does not check it for null.
	 */
	private SimTrainset inner;

	public SimTrainsetMutableProxy(SimTrainset inner) {
		this.inner = inner;
	}

	public SimTrainset getInner() {
		return inner;
	}

	public void setInner(SimTrainset inner) {
		// Guava's checkArgument throws IllegalArgumentException here, and the previous inner
		// instance stays in place.
		Preconditions.checkArgument(inner != null, "inner can't be null");
		this.inner = inner;
	}

	@Override
	public String getName() {
		return inner.getName();
	}

	@Override
	public Iterable<SimTrainsetPart> getParts() {
		return inner.getParts();
	}

	@Override
	public SpeedType getSpeedType() {
		return inner.getSpeedType();
	}

	@Override
	public double getWeight() {
		return inner.getWeight();
	}

	@Override
	public double getLength() {
		return inner.getLength();
	}

	@Override
	public double getMaximumSpeed() {
		return inner.getMaximumSpeed();
	}

	@Override
	public double getMaximumTractionSpeed(PowerSupply powerSupply) {
		return inner.getMaximumTractionSpeed(powerSupply);
	}

	@Override
	public double getAcceleration(double totalForce) {
		return inner.getAcceleration(totalForce);
	}

	@Override
	public Collection<PowerSupply> getSupportedPowerSupplies() {
		return inner.getSupportedPowerSupplies();
	}

	@Override
	public double getTotalPower(PowerSupply powerSupply) {
		return inner.getTotalPower(powerSupply);
	}

	@Override
	public double getTotalTractiveEffort(double speed, double driverPerformance, double adhesionFactor, PowerSupply powerSupply) {
		return inner.getTotalTractiveEffort(speed, driverPerformance, adhesionFactor, powerSupply);
	}

	@Override
	public double getTotalBrakingEffort(double speed, double driverPerformance, BrakingSystem brakingSystem) {
		return inner.getTotalBrakingEffort(speed, driverPerformance, brakingSystem);
	}

	@Override
	public double getEstimatedBrakingDistance(double speed, double driverPerformance, double gradient, BrakingSystem brakingSystem) {
		return inner.getEstimatedBrakingDistance(speed, driverPerformance, gradient, brakingSystem);
	}

	@Override
	public double getInitialResistance(double speed) {
		return inner.getInitialResistance(speed);
	}

	@Override
	public double getRollingResistance(double speed) {
		return inner.getRollingResistance(speed);
	}

	@Override
	public double getCurveResistance(double weight, double radius) {
		return inner.getCurveResistance(weight, radius);
	}

	@Override
	public SuppliedCapabilities getCapabilities() {
		return inner.getCapabilities();
	}

	/**
	 * Matching is decided wholly by the inner instance, so the result reflects the wrapped
	 * trainset rather than the proxy object itself.
	 */
	@Override
	public boolean matches(Object obj) {
		return inner.matches(obj);
	}
}
