/*
 * Wraps a sampler so that each draw is decided by an entry seed and a run seed rather than by a
 * random generator. sample() hashes the two seeds into a value in [0, 1) and hands it to the
 * wrapped sampler. The run seed is null until deriveForRun supplies one.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.google.common.base.Preconditions;

import org.apache.commons.math3.random.RandomGenerator;

public class DistributionSamplerWithSeed implements DistributionSampler {
    /**
     * The generator seed is fixed at 0 and shared by all instances, so a given pair of run seed
     * and entry seed yields the same value in every instance and every run.
     */
    private static final DeterministicRandomGenerator RANDOM_GENERATOR = new DeterministicRandomGenerator(0);
    private final DistributionSampler inner;
    private final String entrySeed;
    private final String runSeed;
    
    public DistributionSamplerWithSeed(DistributionSampler inner, String entrySeed, String runSeed) {
        this.inner = inner;
        this.entrySeed = entrySeed;
        this.runSeed = runSeed;
    }
    
    @Override
    public double sample() {
        // Instances built with a null run seed, as DistributionSpecificationWithSeed.getSampler
        // creates them, fail here until deriveForRun has been called.
        Preconditions.checkState(this.runSeed != null, "Please derive a new DistributionSampler for the run");
        return this.inner.sample(RANDOM_GENERATOR.toDouble(this.runSeed, this.entrySeed));
    }
    
    @Override
    public double sample(double unique) {
        return this.inner.sample(unique);
    }
    
    @Override
    public DistributionSampler deriveForRun(RandomGenerator randomGenerator, String runSeed) {
        // The random generator argument is ignored. Only the run seed changes, while the wrapped
        // sampler and the entry seed carry over.
        return new DistributionSamplerWithSeed(this.inner, this.entrySeed, runSeed);
    }

    @Override
    public String getDescription() {
        return this.inner.getDescription();
    }
}
