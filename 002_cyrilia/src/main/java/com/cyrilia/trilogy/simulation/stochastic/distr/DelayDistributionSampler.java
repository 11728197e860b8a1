/*
 * Gives, for each delay type, whether a delay is defined, an integer delay sample and a text
 * naming where the sample comes from.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.cyrilia.trilogy.macro.train.TimeType;

import org.apache.commons.math3.random.RandomGenerator;

public interface DelayDistributionSampler {
    public boolean isDelayDefined(TimeType delayType);

    public int sampleDelay(TimeType delayType);

    public String getDelaySource(TimeType delayType);

    /**
     * By default a sampler has nothing to re-seed, so the same instance serves every run.
     */
    public default DelayDistributionSampler deriveForRun(RandomGenerator randomGenerator, String runSeed) {
	return this;
    }
}
