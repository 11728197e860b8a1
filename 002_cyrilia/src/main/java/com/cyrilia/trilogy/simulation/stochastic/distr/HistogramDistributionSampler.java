package com.cyrilia.trilogy.simulation.stochastic.distr;

import java.util.Arrays;
import java.util.Objects;

import org.apache.commons.math3.random.RandomGenerator;

/**
 * Empirical distribution given as a histogram of unit-wide classes: values[i] counts the
 * occurrences of lowerBound + i. Serves as both the specification and a template sampler;
 * deriveForRun supplies a generator-backed sampler.
 */
public class HistogramDistributionSampler implements DistributionSampler, DistributionSpecification {

    private final int lowerBound;
    /**
     * The array is kept as given and not copied, so later changes by the caller show through.
     */
    private final int[] values;
    /**
     * This field is transient and null on the template. A deserialized instance throws from
     * sample() until it is derived for a run.
     */
    private final transient RandomGenerator randomGenerator;

    public HistogramDistributionSampler(int lowerBound, int[] values) {
        this(null, lowerBound, values);
    }

    private HistogramDistributionSampler(RandomGenerator randomGenerator, int lowerBound, int[] values) {
        this.randomGenerator = randomGenerator;
        this.lowerBound = lowerBound;
        this.values = values;
    }

    @Override
    public double sample() {
        if (randomGenerator == null) {
            throw new UnsupportedOperationException("Please initialize the RandomGenerator using deriveForRun.");
        }
        return sample(randomGenerator.nextDouble());
    }

    /**
     * The class holding the p-th share of all counts, e.g. with lowerBound 10 and counts {1,3} p
     * below 0.25 gives 10 and above gives 11. With no counts the lower bound is returned.
     */
    @Override
    public double sample(double p) {
        // Counts are summed as a long so that many large counts cannot overflow an int.
        long total = 0;
        for (int count : values) {
            total += count;
        }
        double target = p * total;
        long cumulated = 0;
        for (int i = 0; i < values.length; i++) {
            cumulated += values[i];
            // The strict less-than skips empty classes. For example, counts {0,2} with p 0 give
            // target 0 and return lowerBound + 1.
            if (target < cumulated) {
                return lowerBound + i;
            }
        }
        // Reached when p is 1 or more, when p is NaN, or when all counts are zero. It returns the
        // highest non-empty class.
        for (int i = values.length - 1; i >= 0; i--) {
            if (values[i] > 0) {
                return lowerBound + i;
            }
        }
        return lowerBound;
    }

    @Override
    public DistributionSampler deriveForRun(RandomGenerator randomGenerator, String runSeed) {
        // The derived sampler shares the counts array with the template.
        return new HistogramDistributionSampler(randomGenerator, lowerBound, values);
    }

    @Override
    public DistributionSampler getSampler(Distributions distributions, DistributionSampler fallback) {
        return this;
    }

    @Override
    public String getDescription() {
        return "Histogram [from " + lowerBound + ", " + values.length + " classes]";
    }

    @Override
    public String toString() {
        return getDescription();
    }

    @Override
    public int hashCode() {
        return Objects.hash(lowerBound, Arrays.hashCode(values));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final HistogramDistributionSampler other = (HistogramDistributionSampler) obj;
        return lowerBound == other.lowerBound && Arrays.equals(values, other.values);
    }

}
