/*
 * Delay sampler that defines no delay for any type and always samples zero. A shared instance is
 * available, and the entry constructor ignores its argument, so it can be built wherever an
 * entry-based sampler is expected.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.TimeType;

public class ZeroDelayDistributionSampler implements DelayDistributionSampler {

    private static final ZeroDelayDistributionSampler INSTANCE = new ZeroDelayDistributionSampler();

    public static ZeroDelayDistributionSampler getInstance() {
        return INSTANCE;
    }

    public ZeroDelayDistributionSampler() {
    }

    public ZeroDelayDistributionSampler(MacroTrainPathEntry entry) {
    }

    @Override
    public boolean isDelayDefined(TimeType delayType) {
        // Reports every type as undefined, while sampleDelay still answers 0 for it.
        return false;
    }

    @Override
    public int sampleDelay(TimeType delayType) {
        return 0;
    }

    @Override
    public String getDelaySource(TimeType delayType) {
        return "No delays";
    }

}
