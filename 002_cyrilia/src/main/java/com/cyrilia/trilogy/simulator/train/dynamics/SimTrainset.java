/*
 * Simulation view of a trainset: name and parts, weight and length, speed limits, and per-supply
 * power, traction, braking and resistance figures that step calculators combine into forces.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

import com.cyrilia.trilogy.regulations.braking.BrakingSystem;
import com.cyrilia.trilogy.regulations.capabilities.SuppliedCapabilities;
import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupply;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;
import com.cyrilia.trilogy.simulator.SimEntity;

import java.util.Collection;

public interface SimTrainset extends SimEntity {
	
	/**
	 * Shared tolerance of 1e-2 on trainset length, available to every implementation.
	 */
	double TRAINSET_LENGTH_ALLOWANCE = 1e-2;
	
	String getName();
	
	Iterable<SimTrainsetPart> getParts();

	SpeedType getSpeedType();

	double getWeight();

	double getLength();

	double getMaximumSpeed();

	double getMaximumTractionSpeed(PowerSupply powerSupply);

	double getAcceleration(double totalForce);

	Collection<PowerSupply> getSupportedPowerSupplies();

	double getTotalPower(PowerSupply powerSupply);

	/**
	 * The decorators in this package override this method to cap, zero or rescale traction per
	 * power supply.
	 */
	double getTotalTractiveEffort(
			double speed, double driverPerformance, double adhesionFactor, PowerSupply powerSupply);

	double getTotalBrakingEffort(
			double speed, double driverPerformance, BrakingSystem brakingSystem);

	double getEstimatedBrakingDistance(
			double speed, double driverPerformance, double gradient, BrakingSystem brakingSystem);

	double getInitialResistance(double speed);

	double getRollingResistance(double speed);

	double getCurveResistance(double weight, double radius);

	SuppliedCapabilities getCapabilities();

}
