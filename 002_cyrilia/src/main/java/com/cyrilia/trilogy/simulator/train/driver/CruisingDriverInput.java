/*
 * Describes holding a target speed, with caps on how hard acceleration and braking may be applied;
 * only the speed is validated.
 */
package com.cyrilia.trilogy.simulator.train.driver;

import static com.google.common.base.Preconditions.checkArgument;

public class CruisingDriverInput implements DriverInput {
	private final double targetSpeed;
	private final double maxAccelerationPerformance;
	private final double maxBrakingPerformance;

	@Override
	public String toString() {
		// Only the target speed is shown; the caps are left out.
		return "cruise at " + targetSpeed + " m/s";
	}

	public static CruisingDriverInput cruise(double targetSpeed) {
		// Both caps default to 1.0.
		return new CruisingDriverInput(targetSpeed, 1.0, 1.0);
	}

	public static CruisingDriverInput cruise(double targetSpeed, double maxAccelerationPerformance, double maxBrakingPerformance) {
		return new CruisingDriverInput(targetSpeed, maxAccelerationPerformance, maxBrakingPerformance);
	}

	public CruisingDriverInput(double targetSpeed, double maxAccelerationPerformance, double maxBrakingPerformance) {
		// A zero or negative target throws IllegalArgumentException, so cruise(0) fails; the two
		// caps are not checked.
		checkArgument(targetSpeed > 0, "Initial cruising speed must be greater than 0");
		this.targetSpeed = targetSpeed;
		this.maxAccelerationPerformance = maxAccelerationPerformance;
		this.maxBrakingPerformance = maxBrakingPerformance;
	}

	public double getTargetSpeed() {
		return targetSpeed;
	}

	public double getMaxAccelerationPerformance() {
		return maxAccelerationPerformance;
	}

	public double getMaxBrakingPerformance() {
		return maxBrakingPerformance;
	}
}
