/*
 * Singleton distribution that is both a specification and a sampler, and returns 0 from every
 * sample call.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import org.apache.commons.math3.random.RandomGenerator;

/**
 * A distribution that always returns 0.
 */
public class ZeroDistributionSampler implements DistributionSampler, DistributionSpecification {

    public static final ZeroDistributionSampler INSTANCE = new ZeroDistributionSampler();

    private ZeroDistributionSampler() {
    }

    /**
     * Deserialization returns the shared INSTANCE instead of a new copy, so identity comparisons
     * with INSTANCE keep working.
     */
    private Object readResolve() {
        return INSTANCE;
    }

    @Override
    public double sample() {
        return 0;
    }

    @Override
    public double sample(double p) {
        return 0;
    }

    @Override
    public DistributionSampler deriveForRun(RandomGenerator randomGenerator, String runSeed) {
        // There is nothing random to bind, so the same instance serves every run; getSampler
        // likewise ignores its arguments.
        return this;
    }

    @Override
    public String getDescription() {
        return "Single value [0]";
    }

    @Override
    public DistributionSampler getSampler(Distributions distributions, DistributionSampler fallback) {
        return this;
    }

}
