/*
 * Describes coasting within a speed band, with caps on the acceleration and braking levels. The
 * constructor validates the band and the brake cap. One shared builder, which holds no state,
 * creates instances with the default caps.
 */
package com.cyrilia.trilogy.simulator.train.driver;

import static com.google.common.base.Preconditions.checkArgument;

public class CoastingDriverInput implements DriverInput {
	private final double downToSpeed;
	private final double upToSpeed;
	private final double maxAccelerationPerformance;
	private final double maxBrakingPerformance;

	public CoastingDriverInput(double downToSpeed, double upToSpeed, double maxAccelerationPerformance, double maxBrakingPerformance) {
		// The band must rise strictly, so betweenSpeeds(20, 20) throws IllegalArgumentException,
		// and so would downTo(Double.POSITIVE_INFINITY).
		checkArgument(downToSpeed < upToSpeed, "Invalid speed range for coasting: lower limit: %s, upper limit :%s", downToSpeed, upToSpeed);
		checkArgument(maxBrakingPerformance > 0, "Invalid max braking performance for coasting: %s", maxBrakingPerformance);
		this.downToSpeed = downToSpeed;
		this.upToSpeed = upToSpeed;
		this.maxAccelerationPerformance = maxAccelerationPerformance;
		this.maxBrakingPerformance = maxBrakingPerformance;
	}

	public CoastingDriverInput(double downToSpeed, double upToSpeed) {
		// By default acceleration is capped at 1.0 and braking at 0.7.
		this(downToSpeed, upToSpeed, 1.0, 0.7);
	}

	public double getUpToSpeed() {
		return upToSpeed;
	}

	public double getDownToSpeed() {
		return downToSpeed;
	}

	public double getMaxAccelerationPerformance() {
		return maxAccelerationPerformance;
	}

	public double getMaxBrakingPerformance() {
		return maxBrakingPerformance;
	}

	public static CoastingDriverInputBuilder coast() {
		return BUILDER;
	}

	/**
	 * The builder holds no fields, so every coast() call returns this same instance.
	 */
	private static final CoastingDriverInputBuilder BUILDER = new CoastingDriverInputBuilder();

	public static class CoastingDriverInputBuilder {

		public CoastingDriverInput downTo(double speed) {
			// There is no upper bound: the band runs from the given speed to positive infinity.
			return new CoastingDriverInput(speed, Double.POSITIVE_INFINITY);
		}

		public CoastingDriverInput toHalt() {
			return new CoastingDriverInput(0.0, Double.POSITIVE_INFINITY);
		}

		public CoastingDriverInput betweenSpeeds(double lower, double upper) {
			return new CoastingDriverInput(lower, upper);
		}
	}
}
