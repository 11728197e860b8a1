/*
 * Turns an entry's delay specifications into fixed integer delays once, at construction. Each
 * specification is resolved against the given distributions, falling back to a zero sampler, and
 * read at the given percentile. Each description is kept as that delay's source. Types without a
 * specification stay undefined: sampleDelay fails for them, so callers check isDelayDefined first.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.train.TimeType;

import java.util.EnumMap;
import java.util.Map;

/**
 * Takes every delay of an entry once, at construction, at a fixed percentile of its distribution,
 * so each run gets the same delays.
 */
public class PercentileDelayDistributionSampler implements DelayDistributionSampler {

    /**
     * Fallback used when a named specification finds no sampler, which gives a delay of 0.
     */
    private static final DistributionSampler DEFAULT_DELAY_SAMPLER = ZeroDistributionSampler.INSTANCE;

    private final Map<TimeType, Integer> delays = new EnumMap<>(TimeType.class);

    private final Map<TimeType, String> delaysSource = new EnumMap<>(TimeType.class);

    public PercentileDelayDistributionSampler(DistributionsAwareMacroTrainPathEntry entry, Distributions distributions, double percentile) {
        Preconditions.checkArgument(entry != null);
        Preconditions.checkArgument(distributions != null);
        // The bounds 0 and 1 are excluded; for unbounded distributions those percentiles are
        // infinite.
        Preconditions.checkArgument(percentile > 0 && percentile < 1.0);
        for (TimeType delayType : TimeType.values()) {
            final DistributionSpecification distributionSpecification = entry.getDistributionSpecification(delayType);
            if (distributionSpecification != null) {
                // The cast truncates toward zero: 4.9 becomes 4 and -1.5 becomes -1.
                delays.put(delayType, (int) distributionSpecification.getSampler(distributions, DEFAULT_DELAY_SAMPLER).sample(percentile));
                delaysSource.put(delayType, distributionSpecification.getDescription());
            }
        }
    }

    @Override
    public boolean isDelayDefined(TimeType type) {
        return delays.containsKey(type);
    }

    @Override
    public int sampleDelay(TimeType type) {
        // An IllegalStateException is thrown for a type that had no specification.
        Preconditions.checkState(delays.containsKey(type));
        return delays.get(type);
    }

    @Override
    public String getDelaySource(TimeType delayType) {
        // Returns null for a type that had no specification.
        return delaysSource.get(delayType);
    }

}
