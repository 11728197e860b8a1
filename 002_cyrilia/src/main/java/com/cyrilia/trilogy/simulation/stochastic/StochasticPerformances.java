/*
 * Keeps a train's base performance figures together with a distribution sampler, so that each call
 * to getPerformances yields a fresh set of performance factors for the current delay. The
 * Performances getters report the unsampled base values. getPerformances draws acceleration,
 * braking and cruising from the sampler, caps each at 1.0, and fixes them in an immutable snapshot
 * that also carries the base adhesion and maximum speed. Delay status questions are likewise sent
 * to the sampler.
 */
package com.cyrilia.trilogy.simulation.stochastic;

import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.performances.Performances;
import com.cyrilia.trilogy.simulation.stochastic.distr.PerformanceType;
import com.cyrilia.trilogy.simulation.stochastic.distr.PerformancesDistributionSampler;
import com.cyrilia.trilogy.simulation.stochastic.distr.TrainDelayStatus;

public class StochasticPerformances implements Performances {
    private final double baseAcceleration;
    private final double baseBraking;
    private final double baseCruising;
    private final double adhesion;
    private final double maximumSpeed;
    private final PerformancesDistributionSampler sampler;
    /**
     * The owner is transient, so it is left out of Java serialization. Both this object and every
     * snapshot read it when asked, so the snapshots see the owner as it stands at that moment.
     */
    protected transient MacroTrain owner;

    public StochasticPerformances(Performances basePerformances, PerformancesDistributionSampler sampler) {
        this(
                basePerformances.getAcceleration(),
                basePerformances.getBraking(),
                basePerformances.getCruising(),
                basePerformances.getAdhesion(),
                basePerformances.getMaximumSpeed(),
                sampler
        );
    }

    public StochasticPerformances(
            final double acceleration,
            final double braking,
            final double cruising,
            final double adhesion,
            final double maximumSpeed,
            PerformancesDistributionSampler sampler
    ) {
        this.sampler = sampler;
        this.baseAcceleration = acceleration;
        this.adhesion = adhesion;
        this.baseBraking = braking;
        this.baseCruising = cruising;
        this.maximumSpeed = maximumSpeed;
    }

    public PerformancesDistributionSampler getSampler() {
        return sampler;
    }

    public TrainDelayStatus getTrainDelayStatus(int trainDelay) {
        return this.sampler.getTrainDelayStatus(trainDelay);
    }

    /**
     * Every call samples again, so two calls with the same delay may return different values.
     * Because each factor is capped, a sample of 1.3 becomes 1.0 while 0.85 stays 0.85; nothing
     * stops a value below zero.
     */
    public Performances getPerformances(int trainDelay) {

        final double acceleration = Math.min(1.0, sampler.samplePerformance(PerformanceType.ACCELERATION, trainDelay));
        final double braking = Math.min(1.0, sampler.samplePerformance(PerformanceType.BRAKING, trainDelay));
        final double cruising = Math.min(1.0, sampler.samplePerformance(PerformanceType.CRUISING, trainDelay));

        // The snapshot holds the three sampled values as final locals, so they stay fixed for its
        // whole life. It still refers to this object for owner.
        return new Performances() {

            @Override
            public double getAcceleration() {
                return acceleration;
            }

            @Override
            public double getBraking() {
                return braking;
            }

            @Override
            public double getCruising() {
                return cruising;
            }

            @Override
            public double getAdhesion() {
                return adhesion;
            }

            @Override
            public double getMaximumSpeed() {
                return maximumSpeed;
            }

            @Override
            public MacroTrain getMacroTrain() {
                return owner;
            }

            // The snapshot returns itself here because its sampled values can never change, so a
            // copy would behave the same.
            @Override
            public Performances clonePerformances() {
                return this;
            }
        };
    }

    @Override
    public double getAcceleration() {
        return this.baseAcceleration;
    }

    @Override
    public double getBraking() {
        return this.baseBraking;
    }

    @Override
    public double getCruising() {
        return this.baseCruising;
    }

    @Override
    public double getAdhesion() {
        return this.adhesion;
    }

    @Override
    public double getMaximumSpeed() {
        return maximumSpeed;
    }

    @Override
    public MacroTrain getMacroTrain() {
        return owner;
    }

    /**
     * Builds a new instance from the base values and the same sampler object. The owner is not
     * passed on, so the copy's owner starts as null.
     */
    @Override
    public Performances clonePerformances() {
        return new StochasticPerformances(baseAcceleration, baseBraking, baseCruising, adhesion, maximumSpeed, sampler);
    }
}
