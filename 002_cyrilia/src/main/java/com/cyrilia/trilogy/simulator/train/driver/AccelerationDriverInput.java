/*
 * Describes an acceleration command as a traction level and a target speed. It is built fluently
 * as accelerate(p).upTo(v) or accelerateMax().toMaxSpeed().
 */
package com.cyrilia.trilogy.simulator.train.driver;

public class AccelerationDriverInput implements DriverInput {
	private final double performance;
	private final double upToSpeed;

	public AccelerationDriverInput(double performance, double upToSpeed) {
		this.performance = performance;
		this.upToSpeed = upToSpeed;
	}

	public double getPerformance() {
		return performance;
	}

	public double getUpToSpeed() {
		return upToSpeed;
	}

	@Override
	public String toString() {
		// Performance is shown as a percentage, so 0.75 with target 20 prints "Accelerate 75.0% up
		// to 20.0 m/s".
		return "Accelerate " + performance * 100 + "% up to " + upToSpeed + " m/s";
	}

	public static AccelerationDriverInputBuilder accelerate(double performance) {
		return new AccelerationDriverInputBuilder(performance);
	}

	public static AccelerationDriverInputBuilder accelerateMax() {
		return new AccelerationDriverInputBuilder(1);
	}

	public static class AccelerationDriverInputBuilder {
		private final double performance;

		public AccelerationDriverInputBuilder(double performance) {
			this.performance = performance;
		}

		public AccelerationDriverInput upTo(double speed) {
			return new AccelerationDriverInput(performance, speed);
		}

		public AccelerationDriverInput toMaxSpeed() {
			// An infinite target leaves the command with no finite speed bound.
			return new AccelerationDriverInput(performance, Double.POSITIVE_INFINITY);
		}
	}
}
