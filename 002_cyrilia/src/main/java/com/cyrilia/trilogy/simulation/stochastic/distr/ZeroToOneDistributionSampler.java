/*
 * Shared uniform specification over [0, 1], so sample(p) returns p itself.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

public class ZeroToOneDistributionSampler extends UniformDistributionSampler implements DistributionSampler, DistributionSpecification {

    public static final ZeroToOneDistributionSampler INSTANCE = new ZeroToOneDistributionSampler();

    private ZeroToOneDistributionSampler() {
        super(0, 1);
    }

    /**
     * Deserialization yields the shared INSTANCE rather than a new copy.
     */
    public Object readResolve() {
        return INSTANCE;
    }

}
