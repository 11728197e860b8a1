/*
 * Base for trainset decorators: it holds a wrapped trainset and forwards every interface method to
 * it unchanged, so a subclass overrides only what it alters. Decorators can be stacked, each
 * forwarding to the next.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

import com.cyrilia.trilogy.regulations.braking.BrakingSystem;
import com.cyrilia.trilogy.regulations.capabilities.SuppliedCapabilities;
import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupply;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;

import java.util.Collection;

public abstract class SimTrainsetAdapter implements SimTrainset {
	
	/**
	 * Not null-checked here, so a null inner trainset fails only when a method is first called.
	 */
	private final SimTrainset inner;
	
	protected SimTrainsetAdapter(SimTrainset inner) {
		this.inner = inner;
	}
	
	/**
	 * Protected so subclasses can reach the wrapped trainset; one subclass in this package widens
	 * it to public.
	 */
	protected SimTrainset getInner() {
		return inner;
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

	/**
	 * A subclass that caps traction by power calls this on itself, which reaches the inner
	 * trainset unless it overrides this method too.
	 */
	@Override
	public double getTotalPower(PowerSupply powerSupply) {
		return inner.getTotalPower(powerSupply);
	}

	/**
	 * The decorators here override this method; calling super from them reaches the inner
	 * trainset's effort, and through it any further wrappers.
	 */
	@Override
	public double getTotalTractiveEffort(
			double speed, double driverPerformance, double adhesionFactor, PowerSupply powerSupply) {
		return inner.getTotalTractiveEffort(speed, driverPerformance, adhesionFactor, powerSupply);
	}

	@Override
	public double getTotalBrakingEffort(
			double speed, double driverPerformance, BrakingSystem brakingSystem) {
		return inner.getTotalBrakingEffort(speed, driverPerformance, brakingSystem);
	}
	
	@Override
	public double getEstimatedBrakingDistance(
			double speed, double driverPerformance, double gradient, BrakingSystem brakingSystem) {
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
	 * matches is forwarded too, so a decorated trainset matches whatever the wrapped one matches.
	 */
	@Override
	public boolean matches(Object obj) {
		return inner.matches(obj);
	}

	
}
