/*
 * Constant sampler that serves as both specification and sampler. Every sample returns the stored
 * value, whatever the probability. No generator is needed, so deriveForRun and getSampler both
 * return this same instance. Equality compares the exact class, so a subclass singleton fixed at 1
 * is not equal to a plain instance holding 1.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import org.apache.commons.math3.random.RandomGenerator;

/**
 * A distribution that always returns the same value.
 */
public class SingleValueDistributionSampler implements DistributionSampler, DistributionSpecification {

    private final double value;

    public SingleValueDistributionSampler(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    @Override
    public double sample() {
        return value;
    }

    @Override
    public double sample(double p) {
        return value;
    }

    @Override
    public DistributionSampler deriveForRun(RandomGenerator randomGenerator, String runSeed) {
        return this;
    }

    @Override
    public DistributionSampler getSampler(Distributions distributions, DistributionSampler fallback) {
        return this;
    }

    @Override
    public String getDescription() {
        return "Single value [" + value + "]";
    }

    @Override
    public String toString() {
        return getDescription();
    }

    @Override
    public int hashCode() {
        return Double.hashCode(value);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // Comparing the bit patterns makes NaN equal to itself and 0.0 different from -0.0, which
        // agrees with Double.hashCode.
        return Double.doubleToLongBits(value) == Double.doubleToLongBits(((SingleValueDistributionSampler) obj).value);
    }

}
