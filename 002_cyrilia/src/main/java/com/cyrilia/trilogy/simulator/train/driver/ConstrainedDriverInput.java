/*
 * Pairs a DriverInput with an end condition that is tested against elapsed time, distance and
 * speed. Static factories create the time, distance and speed variants. The constructors of these
 * variants are private, so outside this class they can only be made through the factories.
 */
package com.cyrilia.trilogy.simulator.train.driver;

import static com.google.common.base.Preconditions.checkArgument;

public abstract class ConstrainedDriverInput {
	private final DriverInput input;

	public ConstrainedDriverInput(DriverInput input) {
		checkArgument(input != null, "DriverInput cannot be null");
		this.input = input;
	}

	public DriverInput getInput() {
		return input;
	}

	/**
	 * Receives the current time, distance and speed; each subclass reads only one of the three.
	 */
	public abstract boolean isMet(double time, double distance, double speed);

	public static ConstrainedDriverInput time(double time, DriverInput input) {
		return new TimeConstrainedDriverInput(time, input);
	}

	public static ConstrainedDriverInput distance(double distance, DriverInput input) {
		return new DistanceConstrainedDriverInput(distance, input);
	}

	public static ConstrainedDriverInput speed(double speed, DriverInput input) {
		return new SpeedConstrainedDriverInput(speed, input);
	}

	public static ConstrainedDriverInput halt(DriverInput input) {
		// A halt is a speed condition with limit 0.0, which passes the non-negative check.
		return new SpeedConstrainedDriverInput(0.0, input);
	}

	public static class TimeConstrainedDriverInput extends ConstrainedDriverInput {

		private final double timeLimit;

		private TimeConstrainedDriverInput(double duration, DriverInput input) {
			super(input);
			// The super constructor runs first, so a null input fails before the duration is
			// checked; a zero or negative duration is rejected.
			checkArgument(duration > 0, "Duration must be positive");
			timeLimit = duration;
		}

		@Override
		public boolean isMet(double time, double distance, double speed) {
			return time >= timeLimit;
		}
	}

	public static class DistanceConstrainedDriverInput extends ConstrainedDriverInput {

		private final double distanceLimit;

		private DistanceConstrainedDriverInput(double distance, DriverInput input) {
			super(input);
			checkArgument(distance > 0, "Distance must be positive");
			distanceLimit = distance;
		}

		@Override
		public boolean isMet(double time, double distance, double speed) {
			// Met once the limit is reached or passed, so a limit of 500 is met at 500 and at 512.
			return distance >= distanceLimit;
		}
	}

	public static class SpeedConstrainedDriverInput extends ConstrainedDriverInput {

		private final double speedLimit;

		private SpeedConstrainedDriverInput(double speed, DriverInput input) {
			super(input);
			checkArgument(speed >= 0, "speed must be non negative");
			speedLimit = speed;
		}

		@Override
		public boolean isMet(double time, double distance, double speed) {
			// Met only when the speed equals the limit exactly, so a speed of 0.001 against a
			// limit of 0.0 is not met.
			return speed == speedLimit;
		}
	}

}
