/*
 * Describes a braking command as a brake level, a target speed and a maximum-performance flag,
 * which it reports through DriverInput. The static factories fix the level and the flag, and the
 * builder adds the speed.
 */
package com.cyrilia.trilogy.simulator.train.driver;

public class BrakingDriverInput implements DriverInput {
	private final double performance;
	private final double downToSpeed;
	private final boolean maximumPerformance;

	public BrakingDriverInput(double performance, double downToSpeed, boolean maximumPerformance) {
		this.performance = performance;
		this.downToSpeed = downToSpeed;
		this.maximumPerformance = maximumPerformance;
	}

	public double getPerformance() {
		return performance;
	}

	@Override
	public boolean isMaximumPerformances() {
		return maximumPerformance;
	}

	public double getDownToSpeed() {
		return downToSpeed;
	}

	public static BrakingDriverInputBuilder brake(double performance) {
		// The flag follows from the level alone: brake(1.2) is marked as maximum performance and
		// brake(0.8) is not.
		return new BrakingDriverInputBuilder(performance, performance > 1.0);
	}

	public static BrakingDriverInputBuilder brakeMax() {
		return new BrakingDriverInputBuilder(1, true);
	}

	public static BrakingDriverInputBuilder brakeMax(double performance) {
		// The level is raised to at least 1, so brakeMax(0.5) gives 1.0 and brakeMax(1.3) keeps
		// 1.3; the flag is set in both cases.
		return new BrakingDriverInputBuilder(Math.max(1, performance), true);
	}

	@Override
	public String toString() {
		return "Brake " + performance * 100 + "% down to " + downToSpeed + " m/s";
	}

	public static class BrakingDriverInputBuilder {
		private final boolean maximumPerformance;
		private final double performance;

		public BrakingDriverInputBuilder(double performance, boolean max) {
			this.performance = performance;
			maximumPerformance = max;
		}

		public BrakingDriverInput downTo(double speed) {
			return new BrakingDriverInput(performance, speed, maximumPerformance);
		}

		public BrakingDriverInput toHalt() {
			// Halting is a braking target of 0.0 m/s.
			return new BrakingDriverInput(performance, 0.0, maximumPerformance);
		}
	}
}
