/*
 * Holds one speed threshold paired with a deceleration. Instances are ordered by threshold, so
 * sorting a list puts the lowest fromSpeed first.
 */
package com.cyrilia.trilogy.rollingstock.model.brakes;

public class DecelerationInterval implements Comparable<DecelerationInterval> {
	final double fromSpeed;
	final double deceleration;

	/**
	 * Accepts a fromSpeed of zero but not a deceleration of zero. For example, (0, 0.5) is valid,
	 * while (10, 0) or (-1, 0.5) throws.
	 */
	public DecelerationInterval(double fromSpeed, double deceleration) throws IllegalArgumentException {
		if (fromSpeed < 0)
			throw new IllegalArgumentException("Negative from speed");
		if (deceleration <= 0)
			throw new IllegalArgumentException("Deceleration must be strictly positive");
		this.fromSpeed = fromSpeed;
		this.deceleration = deceleration;
	}


	public double getFromSpeed() {
		return fromSpeed;
	}

	public double getDeceleration() {
		return deceleration;
	}

	/**
	 * Ignores deceleration, so (5, 0.3) and (5, 0.7) compare as 0.
	 */
	@Override
	public int compareTo(final DecelerationInterval o) {
		return Double.compare(fromSpeed, o.fromSpeed);
	}

	@Override
	public String toString() {
		return "("+ fromSpeed + ", " + deceleration + ")";
	}
}
