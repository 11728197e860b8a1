/*
 * Draws values from one distribution and can be derived into a copy for a given run.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import org.apache.commons.math3.random.RandomGenerator;

public interface DistributionSampler {
    public double sample();
    
    /**
     * DistributionSamplerWithSeed calls this with a deterministic value in [0, 1) built from its
     * run and entry seeds.
     */
    public double sample(double unique);
    
    public DistributionSampler deriveForRun(RandomGenerator randomGenerator, String runSeed);
    
    public String getDescription();
}
