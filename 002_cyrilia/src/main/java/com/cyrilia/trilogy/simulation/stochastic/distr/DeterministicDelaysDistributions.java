/*
 * Gives deterministic samplers: instead of random draws, delays and performances come from a fixed
 * percentile of each distribution. Only path entries and performances that carry distribution data
 * get percentile samplers. Other path entries get zero delay, and other performances get their
 * stored values.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.performances.Performances;

import org.apache.commons.math3.random.RandomGenerator;

public class DeterministicDelaysDistributions implements Distributions {

    private final double percentile;
    private final Distributions distributions;

    public DeterministicDelaysDistributions(double percentile, Distributions distributions) {
        // Both bounds are excluded, so 0 and 1 are rejected, while 0.5 or 0.95 are accepted.
        Preconditions.checkArgument(percentile > 0d && percentile < 1d, "Percentile must be between 0 and 1 excluded, got %s", percentile);
        this.distributions = distributions;
        this.percentile = percentile;
    }

    @Override
    public Distributions deriveForRun(RandomGenerator randomGenerator, String runSeed) {
        // The percentile stays the same and only the wrapped distributions are derived for the
        // run.
        return new DeterministicDelaysDistributions(this.percentile, this.distributions.deriveForRun(randomGenerator, runSeed));
    }

    @Override
    public DelayDistributionSampler getDelaySamplerFor(MacroTrainPathEntry pathEntry) {
        if (pathEntry instanceof DistributionsAwareMacroTrainPathEntry) {
            DistributionsAwareMacroTrainPathEntry distributionAwareEntry = (DistributionsAwareMacroTrainPathEntry)pathEntry;
            return new PercentileDelayDistributionSampler(distributionAwareEntry, this.distributions, this.percentile);
        } else {
            // A path entry without distribution specifications always gets zero delay.
            return new ZeroDelayDistributionSampler(pathEntry);
        }
    }

    @Override
    public PerformancesDistributionSampler getPerformancesSamplerFor(Performances performances) {
        if (performances instanceof DistributionsAwarePerformances) {
            DistributionsAwarePerformances distributionAwarePerformances = (DistributionsAwarePerformances)performances;
            return new PercentilePerformancesDistributionSampler(distributionAwarePerformances, this.distributions, this.percentile);
        } else {
            // Plain performances fall back to a sampler that returns their stored values.
            return new DeterministicPerformancesDistributionSampler(performances);
        }
    }
}
