/*
 * Supplies a performance value per type and delay, with optional per-run derivation.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import org.apache.commons.math3.random.RandomGenerator;

public interface PerformancesDistributionSampler {
	
	double samplePerformance(PerformanceType type, int delay);
	

	/**
	 * Defaults ignore their arguments: this instance, and ON_TIME for any delay.
	 */
	default PerformancesDistributionSampler deriveForRun(RandomGenerator randomGenerator, String runSeed) {
		return this;
	}

	default TrainDelayStatus getTrainDelayStatus(int delay) {
		return TrainDelayStatus.ON_TIME;
	}
	
}
