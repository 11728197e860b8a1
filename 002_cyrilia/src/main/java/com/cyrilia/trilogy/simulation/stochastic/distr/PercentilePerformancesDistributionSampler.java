/*
 * Turns distribution-aware performances into fixed performance values for one percentile. The
 * constructor samples each of the three supported types once from its on-time distribution. It
 * then adds a delayed delta and subtracts an early delta, caching nine values. samplePerformance
 * only classifies the delay against the two thresholds and returns a cached value divided by 100.
 * getTrainDelayStatus uses the same comparisons, so both methods agree on the band a delay falls
 * in.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.google.common.base.Preconditions;

public class PercentilePerformancesDistributionSampler implements PerformancesDistributionSampler {
	
	/**
	 * Fallbacks handed to getSampler, the first for base values and the second for delayed or
	 * early deltas; whether they are used depends on the specification returned.
	 */
	private static final DistributionSampler DEFAULT_PERFORMANCES_SAMPLER = OneHundredDistributionSampler.INSTANCE;
	private static final DistributionSampler DEFAULT_DELTA_PERFORMANCES_SAMPLER = ZeroDistributionSampler.INSTANCE;
	private final int delayedThreshold;
	private final int earlyThreshold;
	private final double acceleration;
	private final double braking;
	private final double crusing;
	private final double accelerationIfDelayed;
	private final double brakingIfDelayed;
	private final double crusingIfDelayed;
	private final double accelerationIfEarly;
	private final double brakingIfEarly;
	private final double crusingIfEarly;
	
	public PercentilePerformancesDistributionSampler(DistributionsAwarePerformances performances, Distributions distributions, double percentile) {
		Preconditions.checkArgument(performances != null);
		Preconditions.checkArgument(distributions != null);
		// Both ends are excluded, so 0.9 passes while 0 or 1.0 fail with IllegalArgumentException.
		Preconditions.checkArgument(percentile > 0 && percentile < 1.0);
		
		delayedThreshold = performances.getDelayedThreshold();
		earlyThreshold = performances.getEarlyThreshold();
		// Base and delayed values are sampled at 1 - percentile, e.g. 0.1 for a percentile of 0.9.
		acceleration = performances.getDistributionSpecification(PerformanceType.ACCELERATION, TrainDelayStatus.ON_TIME).getSampler(distributions, DEFAULT_PERFORMANCES_SAMPLER).sample(1.0 - percentile);
		braking = performances.getDistributionSpecification(PerformanceType.BRAKING, TrainDelayStatus.ON_TIME).getSampler(distributions, DEFAULT_PERFORMANCES_SAMPLER).sample(1.0 - percentile);
		crusing = performances.getDistributionSpecification(PerformanceType.CRUISING, TrainDelayStatus.ON_TIME).getSampler(distributions, DEFAULT_PERFORMANCES_SAMPLER).sample(1.0 - percentile);
		
		accelerationIfDelayed = acceleration + performances.getDistributionSpecification(PerformanceType.ACCELERATION, TrainDelayStatus.DELAYED).getSampler(distributions, DEFAULT_DELTA_PERFORMANCES_SAMPLER).sample(1.0 - percentile);
		brakingIfDelayed = braking + performances.getDistributionSpecification(PerformanceType.BRAKING, TrainDelayStatus.DELAYED).getSampler(distributions, DEFAULT_DELTA_PERFORMANCES_SAMPLER).sample(1.0 - percentile);
		crusingIfDelayed = crusing + performances.getDistributionSpecification(PerformanceType.CRUISING, TrainDelayStatus.DELAYED).getSampler(distributions, DEFAULT_DELTA_PERFORMANCES_SAMPLER).sample(1.0 - percentile);
		
		// Early deltas are sampled at percentile itself rather than 1 - percentile, and are
		// subtracted from the base value.
		accelerationIfEarly = acceleration - performances.getDistributionSpecification(PerformanceType.ACCELERATION, TrainDelayStatus.EARLY).getSampler(distributions, DEFAULT_DELTA_PERFORMANCES_SAMPLER).sample(percentile);
		brakingIfEarly = braking - performances.getDistributionSpecification(PerformanceType.BRAKING, TrainDelayStatus.EARLY).getSampler(distributions, DEFAULT_DELTA_PERFORMANCES_SAMPLER).sample(percentile);
		crusingIfEarly = crusing - performances.getDistributionSpecification(PerformanceType.CRUISING, TrainDelayStatus.EARLY).getSampler(distributions, DEFAULT_DELTA_PERFORMANCES_SAMPLER).sample(percentile);
	}
	
	@Override
	public TrainDelayStatus getTrainDelayStatus(int delay) {
		// With delayedThreshold 60 and earlyThreshold 30, delay 61 is DELAYED, -31 is EARLY, and
		// every delay from -30 to 60 inclusive is ON_TIME.
		if (delay > delayedThreshold) {
			return TrainDelayStatus.DELAYED;
		} else if (delay < -earlyThreshold) {
			return TrainDelayStatus.EARLY;
		} else {
			return TrainDelayStatus.ON_TIME;
		}
	}
	
	@Override
	public double samplePerformance(PerformanceType performanceType, int delay) {
		
		// These comparisons must stay identical to getTrainDelayStatus so the reported status and
		// the returned value describe the same band.
		if (delay > delayedThreshold) {
			switch (performanceType) {
				case ACCELERATION:
					// Cached values are divided by 100, so a stored 95 is returned as 0.95.
					return accelerationIfDelayed / 100.0;
				case BRAKING:
					return brakingIfDelayed / 100.0;
				case CRUISING:
					return crusingIfDelayed / 100.0;
			}
		} else if (delay < -earlyThreshold) {
			switch (performanceType) {
				case ACCELERATION:
					return accelerationIfEarly / 100.0;
				case BRAKING:
					return brakingIfEarly / 100.0;
				case CRUISING:
					return crusingIfEarly / 100.0;
			}
		} else {
			switch (performanceType) {
				case ACCELERATION:
					return acceleration / 100.0;
				case BRAKING:
					return braking / 100.0;
				case CRUISING:
					return crusing / 100.0;
			}
		}
		
		// Reached when no case returned, which for a non-null type means PERSONALITY; a null type
		// fails earlier in the switch with NullPointerException.
		throw new IllegalArgumentException("Unsupported performance type: " + performanceType);
	}
	
}
