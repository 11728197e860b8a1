/*
 * Builds a train path entry from a scheduled entry and adds randomly sampled delays to its times.
 */
package com.cyrilia.trilogy.simulation.stochastic;

import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryBuilder;
import com.cyrilia.trilogy.macro.train.TimeType;
import com.cyrilia.trilogy.simulation.stochastic.distr.DelayDistributionSampler;

public class MacroTrainStochasticPathEntry extends MacroTrainActualPathEntry {

    /**
     * For each TimeType the sampler defines, records one sampled delay and labels it with the
     * sampler's source. Each construction draws new samples, so two entries built from the same
     * input usually differ.
     */
    public MacroTrainStochasticPathEntry(MacroTrainPathEntry copyFrom, DelayDistributionSampler sampler) {
        super(copyFrom);

        for(TimeType timeType : TimeType.values()) {
            if (sampler.isDelayDefined(timeType)) {
                addPathEntryTime(timeType, "Distributions: " + sampler.getDelaySource(timeType), sampler.sampleDelay(timeType));
            }
        }
    }

    /**
     * Copies an entry that already has its delays without touching a sampler, so cloneEntry keeps
     * the values already drawn.
     */
    public MacroTrainStochasticPathEntry(MacroTrainStochasticPathEntry copyFrom) {
        super(copyFrom);
    }
    
    @Override
    protected MacroTrainPathEntry cloneEntry() {
        return new MacroTrainStochasticPathEntry(this);
    }

    @Override
    protected MacroTrainPathEntry cloneEntry(MacroTrainPathEntryBuilder builder) {
        throw new UnsupportedOperationException("Cannot clone a Stochastic Path Entry");
    }
}
