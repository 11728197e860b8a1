/*
 * Samples a log-normal distribution shifted by a constant translation, either randomly or at a
 * given percentile. The public constructor makes a template with no generator, which can answer
 * only sample(p). deriveForRun copies the three parameters into a new instance whose Commons Math
 * distribution draws from the run's generator, and only such an instance can answer sample().
 * Equality and hashing use the parameters alone, so a template and every sampler derived from it
 * compare equal.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import java.util.Objects;

import org.apache.commons.math3.distribution.LogNormalDistribution;
import org.apache.commons.math3.random.RandomGenerator;

/**
 * Log-normal distribution, of the given scale and shape, shifted by a translation. Serves as both the specification and a template
 * sampler; deriveForRun supplies a generator-backed sampler.
 */
public class LogNormalDistributionSampler implements DistributionSampler, DistributionSpecification {

    private final double scale;
    private final double shape;
    private final double translation;
    /**
     * Null when no generator was given. Being transient, it is also null after Java
     * deserialization, so a deserialized instance must be derived again before sample() works.
     */
    private final transient LogNormalDistribution distribution;

    public LogNormalDistributionSampler(double scale, double shape, double translation) {
        this(null, scale, shape, translation);
    }

    private LogNormalDistributionSampler(RandomGenerator randomGenerator, double scale, double shape, double translation) {
        this.scale = scale;
        this.shape = shape;
        this.translation = translation;
        // Built only when a generator is supplied.
        this.distribution = randomGenerator == null ? null : new LogNormalDistribution(randomGenerator, scale, shape);
    }

    @Override
    public double sample() {
        if (distribution == null) {
            throw new UnsupportedOperationException("Please initialize the RandomGenerator using deriveForRun.");
        }
        // The translation moves the whole support, so values start just above the translation
        // instead of just above zero.
        return distribution.sample() + translation;
    }

    @Override
    public double sample(double p) {
        // A fresh distribution without a generator is built on each call, since the inverse
        // cumulative probability needs no randomness. For example, with p 0.5, scale 0 and
        // translation 5, the median exp(0) = 1 is shifted to 6.
        return new LogNormalDistribution(null, scale, shape).inverseCumulativeProbability(p) + translation;
    }

    @Override
    public DistributionSampler deriveForRun(RandomGenerator randomGenerator, String runSeed) {
        return new LogNormalDistributionSampler(randomGenerator, scale, shape, translation);
    }

    @Override
    public DistributionSampler getSampler(Distributions distributions, DistributionSampler fallback) {
        return this;
    }

    @Override
    public String getDescription() {
        // The translation is shown only when it is nonzero, e.g. "LogNormal [scale=0.0,
        // shape=1.0]".
        return "LogNormal [scale=" + scale + ", shape=" + shape + (translation != 0 ? ", translation=" + translation : "") + "]";
    }

    @Override
    public String toString() {
        return getDescription();
    }

    @Override
    public int hashCode() {
        return Objects.hash(scale, shape, translation);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final LogNormalDistributionSampler other = (LogNormalDistributionSampler) obj;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which agrees
        // with the boxed Double hashes in hashCode.
        return Double.compare(scale, other.scale) == 0
                && Double.compare(shape, other.shape) == 0
                && Double.compare(translation, other.translation) == 0;
    }

}
