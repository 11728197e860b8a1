/*
 * Single shared sampler fixed at 1; readResolve returns INSTANCE, so deserialization keeps one
 * object.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

/**
 * A distribution that always returns 1.
 */
public class OneDistributionSampler extends SingleValueDistributionSampler {

    public static final OneDistributionSampler INSTANCE = new OneDistributionSampler();

    private OneDistributionSampler() {
        super(1);
    }

    public Object readResolve() {
        return INSTANCE;
    }

}
