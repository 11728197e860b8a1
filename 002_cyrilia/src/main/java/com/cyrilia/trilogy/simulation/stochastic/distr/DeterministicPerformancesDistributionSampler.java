/*
 * Returns a train's stored acceleration, braking or cruising value unchanged, with no randomness.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.cyrilia.trilogy.performances.Performances;

public class DeterministicPerformancesDistributionSampler implements PerformancesDistributionSampler {

    private final Performances performances;

    public DeterministicPerformancesDistributionSampler(Performances performances) {
        this.performances = performances;
    }

    @Override
    public double samplePerformance(PerformanceType performanceType, int delay) {
        switch (performanceType) {
            case ACCELERATION:
                return this.performances.getAcceleration();
            case BRAKING:
                return this.performances.getBraking();
            case CRUISING:
                return this.performances.getCruising();
            // Any other performance type gives a neutral factor of 1.
            default:
                // TODO: log warning, default reached
                return 1d;
        }
    }
}
