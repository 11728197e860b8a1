/*
 * Gives a uniform distribution between min and max that serves as its own specification but cannot
 * draw random samples by itself. sample(p) maps a probability linearly onto the range.
 * deriveForRun builds a run-specific sampler bound to a random generator, or a single-value
 * sampler when the two bounds are equal.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import org.apache.commons.math3.distribution.UniformRealDistribution;
import org.apache.commons.math3.random.RandomGenerator;

public class UniformDistributionSampler implements DistributionSampler, DistributionSpecification {

    /**
     * The bounds are not checked on construction; an inverted range fails only when deriveForRun
     * is called.
     */
    private final double min;
    private final double max;

    public UniformDistributionSampler(double min, double max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public DistributionSampler getSampler(Distributions distributions, DistributionSampler fallback) {
        // Ignores the distributions and the fallback, because the instance itself is the sampler.
        return this;
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Folds each 64-bit pattern into an int the same way Double.hashCode does, which matches
        // the bitwise comparison in equals.
        hash = 59 * hash + (int) (Double.doubleToLongBits(this.min) ^ (Double.doubleToLongBits(this.min) >>> 32));
        hash = 59 * hash + (int) (Double.doubleToLongBits(this.max) ^ (Double.doubleToLongBits(this.max) >>> 32));
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final UniformDistributionSampler other = (UniformDistributionSampler) obj;
        // Compares bit patterns, so 0.0 and -0.0 are unequal while NaN equals NaN.
        if (Double.doubleToLongBits(this.min) != Double.doubleToLongBits(other.min)) {
            return false;
        }
        if (Double.doubleToLongBits(this.max) != Double.doubleToLongBits(other.max)) {
            return false;
        }
        return true;
    }

    @Override
    public double sample() {
        // Random draws need a generator, and only the sampler returned by deriveForRun holds one.
        throw new UnsupportedOperationException("Please initialize the RandomGenerator using deriveForRandomGenerator.");
    }

    @Override
    public double sample(double p) {
        // Linear interpolation: min 10, max 20 and p 0.25 give 12.5. A p outside 0..1 is not
        // clamped, so the result lands outside the range.
        return min + (max - min) * p;
    }

    @Override
    public String toString() {
        return "Uniform [" + this.min + "," + this.max + "]";
    }

    @Override
    public String getDescription() {
        return "Uniform [" + this.min + "," + this.max + "]";
    }

    @Override
    public DistributionSampler deriveForRun(RandomGenerator randomGenerator, String runSeed) {
        // Equal bounds take the single-value branch because UniformRealDistribution rejects a
        // lower bound that is not strictly below the upper one; min greater than max throws here.
        if (min < max) {
            return new UniformDistributionSamplerImpl(randomGenerator, min, max);
        } else if (min == max) {
            return new SingleValueDistributionSampler(min);
        } else {
            throw new IllegalStateException("Lower bound must be <= upper bound");
        }
    }

    private static class UniformDistributionSamplerImpl implements DistributionSampler {

        /**
         * Kept so that deriveForRun can tell whether the same generator object is passed again.
         */
        private final RandomGenerator randomGenerator;

        private final double min;
        private final double max;

        private final UniformRealDistribution distribution;

        public UniformDistributionSamplerImpl(RandomGenerator randomGenerator, double min, double max) {
            this.randomGenerator = randomGenerator;
            this.min = min;
            this.max = max;
            this.distribution = new UniformRealDistribution(randomGenerator, min, max);
        }

        @Override
        public double sample() {
            return this.distribution.sample();
        }

        @Override
        public double sample(double p) {
            // For a uniform distribution the inverse CDF is the same linear map as the outer
            // sample(p), but commons-math throws for a p outside 0..1.
            return this.distribution.inverseCumulativeProbability(p);
        }

        public double density(double x) {
            return this.distribution.density(x);
        }

        @Override
        public DistributionSampler deriveForRun(RandomGenerator randomGenerator, String runSeed) {
            // Compares references: the same generator object reuses this sampler, and any other
            // generator gets a new sampler over the same bounds.
            if (this.randomGenerator == randomGenerator) {
                return this;
            } else {
                return new UniformDistributionSamplerImpl(randomGenerator, min, max);
            }
        }

        @Override
        public String toString() {
            return "Uniform [" + min + "," + max + "]";
        }

        @Override
        public String getDescription() {
            return "Uniform [" + min + "," + max + "]";
        }
    }

}
