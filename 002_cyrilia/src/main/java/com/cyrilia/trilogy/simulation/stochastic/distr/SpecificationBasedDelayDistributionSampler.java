/*
 * Holds one fixed delay per TimeType for a single path entry. A delay is sampled once, when the
 * object is built, so every later sampleDelay call gives back that same value. If a type has no
 * value, isDelayDefined reports false and sampleDelay fails.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.train.TimeType;

import java.util.EnumMap;
import java.util.Map;

import org.apache.commons.math3.random.RandomGenerator;

public class SpecificationBasedDelayDistributionSampler implements DelayDistributionSampler {

    /**
     * Fallback handed to getSampler, used when a specification cannot supply its own sampler.
     */
    private static final DistributionSampler DEFAULT_DELAY_SAMPLER = ZeroDistributionSampler.INSTANCE;

    private final Map<TimeType, Integer> delays = new EnumMap<>(TimeType.class);

    private final Map<TimeType, String> delaysSource = new EnumMap<>(TimeType.class);

    /**
     * Draws each delay once, for this run. A TimeType with a null specification is left out of
     * both maps. The int cast drops any fractional part of the sample.
     */
    protected SpecificationBasedDelayDistributionSampler(DistributionsAwareMacroTrainPathEntry entry,
            Distributions distributions, RandomGenerator randomGenerator, String runSeed) {
        for (TimeType delayType : TimeType.values()) {
            final DistributionSpecification distributionSpecification = entry.getDistributionSpecification(delayType);
            if (distributionSpecification != null) {
                delays.put(delayType, (int) distributionSpecification.getSampler(distributions, DEFAULT_DELAY_SAMPLER)
                        .deriveForRun(randomGenerator, runSeed).sample());
                delaysSource.put(delayType, distributionSpecification.getDescription());
            }
        }
    }

    /**
     * Fills every TimeType and uses 0 for any type missing from the argument, so isDelayDefined is
     * true for all of them. delaysSource stays empty, so getDelaySource returns null here.
     */
    public SpecificationBasedDelayDistributionSampler(Map<TimeType, Integer> delays) {
        for (TimeType delayType : TimeType.values()) {
            this.delays.put(delayType, delays.getOrDefault(delayType, 0));
        }
    }

    @Override
    public boolean isDelayDefined(TimeType type) {
        return delays.containsKey(type);
    }

    @Override
    public int sampleDelay(TimeType type) {
        // Fails with IllegalStateException when the first constructor found no specification for
        // this type.
        Preconditions.checkState(delays.containsKey(type));
        return delays.get(type);
    }

    @Override
    public String getDelaySource(TimeType delayType) {
        return delaysSource.get(delayType);
    }

    public Map<TimeType, Integer> getDelays() {
        // Returns the internal map itself, so changes a caller makes to it change later results of
        // sampleDelay.
        return delays;
    }

}
