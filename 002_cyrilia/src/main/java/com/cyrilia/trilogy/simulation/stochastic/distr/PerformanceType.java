/*
 * Performance kinds; the percentile sampler handles all but PERSONALITY.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

public enum PerformanceType {
	PERSONALITY,
	ACCELERATION,
	BRAKING,
	CRUISING;
}
