/*
 * Supplies the delay sampler for a train path entry and the performance sampler for a set of train
 * performances. It can be derived for a simulation run.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.performances.Performances;

import org.apache.commons.math3.random.RandomGenerator;

public interface Distributions {
    
    public static final String MIME_TYPE = "text/distributions+xml";
    
    public DelayDistributionSampler getDelaySamplerFor(MacroTrainPathEntry pathEntry);
    
    public PerformancesDistributionSampler getPerformancesSamplerFor(Performances performances);

    /**
     * Implementations without per-run state return themselves.
     */
    public default Distributions deriveForRun(RandomGenerator randomGenerator, String runSeed) {
        return this;
    }
}
