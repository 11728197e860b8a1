/*
 * Supplies delay and performance samplers when no named distributions are defined. Entries and
 * performances without distribution data get zero-delay or deterministic samplers, while
 * distribution-aware ones get specification-based samplers backed by this object. The shared
 * instance carries no random generator or seed; deriveForRun returns a new instance that holds the
 * run's generator and seed.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.performances.Performances;

import org.apache.commons.math3.random.RandomGenerator;

public class EmptyDistributions implements Distributions {
    private static final EmptyDistributions INSTANCE = new EmptyDistributions();

    /**
     * Both fields are transient, so default Java serialization skips them, and so does XStream's
     * default handling.
     */
    private final transient RandomGenerator randomGenerator;
    private final transient String runSeed;

    public static EmptyDistributions getInstance() {
        return INSTANCE;
    }

    private EmptyDistributions(EmptyDistributions copyFrom, RandomGenerator randomGenerator, String runSeed) {
        this.randomGenerator = randomGenerator;
        this.runSeed = runSeed;
    }

    private EmptyDistributions() {
        this.randomGenerator = null;
        this.runSeed = null;
    }

    @Override
    public DelayDistributionSampler getDelaySamplerFor(MacroTrainPathEntry entry) {
        if (!(entry instanceof DistributionsAwareMacroTrainPathEntry)) {
            return new ZeroDelayDistributionSampler(entry);
        }

        DistributionsAwareMacroTrainPathEntry distributionAwareEntry = (DistributionsAwareMacroTrainPathEntry) entry;
        // Passes this object with its generator and run seed; on the shared instance both are
        // null.
        return new SpecificationBasedDelayDistributionSampler(distributionAwareEntry, this, randomGenerator, runSeed);
    }

    @Override
    public PerformancesDistributionSampler getPerformancesSamplerFor(Performances performances) {
        if (!(performances instanceof DistributionsAwarePerformances)) {
            return new DeterministicPerformancesDistributionSampler(performances);
        }

        DistributionsAwarePerformances distributionAwarePerformances = (DistributionsAwarePerformances) performances;
        return new SpecificationBasedPerformancesDistributionSampler(distributionAwarePerformances, this, randomGenerator, runSeed);
    }

    @Override
    public Distributions deriveForRun(RandomGenerator randomGenerator, String runSeed) {
        return new EmptyDistributions(this, randomGenerator, runSeed);
    }
}
