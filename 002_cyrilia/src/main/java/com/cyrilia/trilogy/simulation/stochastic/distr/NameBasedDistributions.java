/*
 * Holds samplers keyed by name and creates the delay sampler for each path entry and the
 * performances sampler for each performances. The public constructor makes a template with no
 * generator or seed. deriveForRun builds a new instance in which every named sampler has been
 * derived with the run's generator and seed, and each sampler that instance creates receives that
 * generator and seed too. Entries and performances that are not distributions-aware get a
 * zero-delay or deterministic sampler instead, and they never consult the named samplers.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.performances.Performances;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.math3.random.RandomGenerator;

/**
 * Distributions defining samplers by name; the entries and performances refer to them through
 * {@link NamedDistributionSpecification}s.
 */
public class NameBasedDistributions implements Distributions {

    /**
     * May be null; getSamplerByName and deriveForRun then behave as if the map were empty.
     */
    private final Map<String, DistributionSampler> distributionSamplers;
    private final transient RandomGenerator randomGenerator;
    private final transient String runSeed;

    public NameBasedDistributions(Map<String, DistributionSampler> distributionSamplers) {
        this(distributionSamplers, null, null);
    }

    private NameBasedDistributions(Map<String, DistributionSampler> distributionSamplers, RandomGenerator randomGenerator, String runSeed) {
        this.distributionSamplers = distributionSamplers;
        this.randomGenerator = randomGenerator;
        this.runSeed = runSeed;
    }

    /**
     * The sampler with the given name, or the fallback when there is none.
     */
    public DistributionSampler getSamplerByName(String name, DistributionSampler fallback) {
        if (distributionSamplers == null) {
            return fallback;
        }
        // The fallback is used only when the name is absent. A name mapped to null yields null.
        return distributionSamplers.getOrDefault(name, fallback);
    }

    @Override
    public DelayDistributionSampler getDelaySamplerFor(MacroTrainPathEntry entry) {
        if (!(entry instanceof DistributionsAwareMacroTrainPathEntry)) {
            // Plain entries carry no distribution specifications, so they get no delay at all.
            return new ZeroDelayDistributionSampler(entry);
        }
        // Passing this lets the entry's named specifications be resolved against these samplers.
        // On a template the generator and seed are null.
        return new SpecificationBasedDelayDistributionSampler((DistributionsAwareMacroTrainPathEntry) entry, this, randomGenerator, runSeed);
    }

    @Override
    public PerformancesDistributionSampler getPerformancesSamplerFor(Performances performances) {
        if (!(performances instanceof DistributionsAwarePerformances)) {
            return new DeterministicPerformancesDistributionSampler(performances);
        }
        return new SpecificationBasedPerformancesDistributionSampler((DistributionsAwarePerformances) performances, this, randomGenerator, runSeed);
    }

    /**
     * Each named sampler is derived for the run, so samplers drawing random values get the run's
     * generator.
     */
    @Override
    public Distributions deriveForRun(RandomGenerator randomGenerator, String runSeed) {
        Map<String, DistributionSampler> derived = new HashMap<>();
        if (distributionSamplers != null) {
            for (Map.Entry<String, DistributionSampler> entry : distributionSamplers.entrySet()) {
                // Each derived sampler goes into a new map, so the template's map is not modified
                // and can be derived again for the next run.
                derived.put(entry.getKey(), entry.getValue().deriveForRun(randomGenerator, runSeed));
            }
        }
        // The derived map is never null, even when the template's map was null.
        return new NameBasedDistributions(derived, randomGenerator, runSeed);
    }

}
