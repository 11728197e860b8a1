/*
 * Samples a normal distribution shifted by a constant translation, either randomly or at a given
 * percentile. The public constructor makes a template with no generator, which can answer only
 * sample(p). deriveForRun copies the parameters into a new instance backed by a Commons Math
 * distribution that uses the run's generator, and only that instance can answer sample(). Equality
 * and hashing use the three parameters alone.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import java.util.Objects;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.random.RandomGenerator;

/**
 * Normal distribution shifted by a translation. Serves as both the specification and a template
 * sampler; deriveForRun supplies a generator-backed sampler.
 */
public class NormalDistributionSampler implements DistributionSampler, DistributionSpecification {

    private final double mean;
    private final double standardDeviation;
    private final double translation;
    /**
     * Null when no generator was given, and also after Java deserialization because the field is
     * transient.
     */
    private final transient NormalDistribution distribution;

    public NormalDistributionSampler(double mean, double standardDeviation, double translation) {
        this(null, mean, standardDeviation, translation);
    }

    private NormalDistributionSampler(RandomGenerator randomGenerator, double mean, double standardDeviation, double translation) {
        this.mean = mean;
        this.standardDeviation = standardDeviation;
        this.translation = translation;
        // Commons Math rejects a standard deviation that is not strictly positive.
        this.distribution = randomGenerator == null ? null : new NormalDistribution(randomGenerator, mean, standardDeviation);
    }

    @Override
    public double sample() {
        if (distribution == null) {
            throw new UnsupportedOperationException("Please initialize the RandomGenerator using deriveForRun.");
        }
        // The translation is simply added to the mean of the draw: mean 10 with translation 2
        // centres the samples on 12.
        return distribution.sample() + translation;
    }

    @Override
    public double sample(double p) {
        // No randomness is needed here, so a distribution without a generator is built on each
        // call. For example, p 0.5 with mean 10 and translation 2 gives 12. A p of exactly 0 or 1
        // gives an infinite value.
        return new NormalDistribution(null, mean, standardDeviation).inverseCumulativeProbability(p) + translation;
    }

    @Override
    public DistributionSampler deriveForRun(RandomGenerator randomGenerator, String runSeed) {
        return new NormalDistributionSampler(randomGenerator, mean, standardDeviation, translation);
    }

    @Override
    public DistributionSampler getSampler(Distributions distributions, DistributionSampler fallback) {
        return this;
    }

    @Override
    public String getDescription() {
        // The translation is shown only when it is nonzero.
        return "Normal [mean=" + mean + ", sd=" + standardDeviation + (translation != 0 ? ", translation=" + translation : "") + "]";
    }

    @Override
    public String toString() {
        return getDescription();
    }

    @Override
    public int hashCode() {
        return Objects.hash(mean, standardDeviation, translation);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final NormalDistributionSampler other = (NormalDistributionSampler) obj;
        // Double.compare makes NaN equal to itself and separates 0.0 from -0.0, which agrees with
        // hashCode.
        return Double.compare(mean, other.mean) == 0
                && Double.compare(standardDeviation, other.standardDeviation) == 0
                && Double.compare(translation, other.translation) == 0;
    }

}
