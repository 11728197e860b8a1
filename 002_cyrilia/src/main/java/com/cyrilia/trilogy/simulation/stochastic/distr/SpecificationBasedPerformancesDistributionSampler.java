/*
 * Samples a train's acceleration, braking and cruising performance once per run, with separate
 * values for trains that are on time, delayed or early. A personality value is drawn first and
 * passed to each on-time sampler, so the three on-time values can be correlated. Each delayed
 * value is the on-time value plus a sampled delta. Each early value is the on-time value minus a
 * sampled delta. getTrainDelayStatus and samplePerformance use the same threshold comparisons, so
 * a given delay selects the same status in both.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import org.apache.commons.math3.random.RandomGenerator;

public class SpecificationBasedPerformancesDistributionSampler
        implements PerformancesDistributionSampler {

    /**
     * Fallback for the personality draw. The drawn value is passed to each on-time performance
     * sampler through sample(personality).
     */
    private static final DistributionSampler DEFAULT_PERSONALITY_SAMPLER = ZeroToOneDistributionSampler.INSTANCE;

    /**
     * Fallback for on-time performances. Stored values are percentages that samplePerformance
     * divides by 100.
     */
    private static final DistributionSampler DEFAULT_PERFORMANCES_SAMPLER = OneHundredDistributionSampler.INSTANCE;

    /**
     * Fallback for the delayed and early deltas. With it, those variants equal the on-time values.
     */
    private static final DistributionSampler DEFAULT_DELTA_PERFORMANCES_SAMPLER = ZeroDistributionSampler.INSTANCE;

    /**
     * A delay strictly above this value counts as DELAYED.
     */
    private final int delayedThreshold;

    /**
     * Stored as a positive magnitude. A delay strictly below its negation counts as EARLY.
     */
    private final int earlyThreshold;

    private final double personality;

    private final double acceleration;
    private final double braking;
    private final double crusing;

    private final double accelerationIfDelayed;
    private final double brakingIfDelayed;
    private final double crusingIfDelayed;

    private final double accelerationIfEarly;
    private final double brakingIfEarly;
    private final double crusingIfEarly;

    /**
     * All samplers are derived from the same randomGenerator and runSeed. The on-time fields must
     * be set before the delayed and early fields, because those are computed from them.
     */
    protected SpecificationBasedPerformancesDistributionSampler(DistributionsAwarePerformances performances,
            Distributions distributions, RandomGenerator randomGenerator, String runSeed) {
        this.delayedThreshold = performances.getDelayedThreshold();
        this.earlyThreshold = performances.getEarlyThreshold();

        this.personality = performances.getPersonalityDistribution()
                .getSampler(distributions, DEFAULT_PERSONALITY_SAMPLER).deriveForRun(randomGenerator, runSeed)
                .sample();

        this.acceleration = performances.getDistributionSpecification(PerformanceType.ACCELERATION, TrainDelayStatus.ON_TIME)
                .getSampler(distributions, DEFAULT_PERFORMANCES_SAMPLER).deriveForRun(randomGenerator, runSeed)
                .sample(personality);
        this.braking = performances.getDistributionSpecification(PerformanceType.BRAKING, TrainDelayStatus.ON_TIME)
                .getSampler(distributions, DEFAULT_PERFORMANCES_SAMPLER).deriveForRun(randomGenerator, runSeed)
                .sample(personality);
        this.crusing = performances.getDistributionSpecification(PerformanceType.CRUISING, TrainDelayStatus.ON_TIME)
                .getSampler(distributions, DEFAULT_PERFORMANCES_SAMPLER).deriveForRun(randomGenerator, runSeed)
                .sample(personality);

        // Delayed values add the delta. For example, an on-time acceleration of 95 plus a delta of
        // 5 gives 100.
        this.accelerationIfDelayed = acceleration + performances
                .getDistributionSpecification(PerformanceType.ACCELERATION, TrainDelayStatus.DELAYED)
                .getSampler(distributions, DEFAULT_DELTA_PERFORMANCES_SAMPLER).deriveForRun(randomGenerator, runSeed)
                .sample();
        this.brakingIfDelayed = braking + performances.getDistributionSpecification(PerformanceType.BRAKING, TrainDelayStatus.DELAYED)
                .getSampler(distributions, DEFAULT_DELTA_PERFORMANCES_SAMPLER).deriveForRun(randomGenerator, runSeed)
                .sample();
        this.crusingIfDelayed = crusing + performances.getDistributionSpecification(PerformanceType.CRUISING, TrainDelayStatus.DELAYED)
                .getSampler(distributions, DEFAULT_DELTA_PERFORMANCES_SAMPLER).deriveForRun(randomGenerator, runSeed)
                .sample();

        // Early values subtract the delta. For example, an on-time braking of 100 minus a delta of
        // 10 gives 90.
        this.accelerationIfEarly = acceleration - performances
                .getDistributionSpecification(PerformanceType.ACCELERATION, TrainDelayStatus.EARLY)
                .getSampler(distributions, DEFAULT_DELTA_PERFORMANCES_SAMPLER).deriveForRun(randomGenerator, runSeed)
                .sample();
        this.brakingIfEarly = braking - performances.getDistributionSpecification(PerformanceType.BRAKING, TrainDelayStatus.EARLY)
                .getSampler(distributions, DEFAULT_DELTA_PERFORMANCES_SAMPLER).deriveForRun(randomGenerator, runSeed)
                .sample();
        this.crusingIfEarly = crusing - performances.getDistributionSpecification(PerformanceType.CRUISING, TrainDelayStatus.EARLY)
                .getSampler(distributions, DEFAULT_DELTA_PERFORMANCES_SAMPLER).deriveForRun(randomGenerator, runSeed)
                .sample();
    }


    @Override
    public TrainDelayStatus getTrainDelayStatus(int delay) {
        if (delay > delayedThreshold) {
            return TrainDelayStatus.DELAYED;
        } else if (delay < -earlyThreshold) {
            return TrainDelayStatus.EARLY;
        } else {
            return TrainDelayStatus.ON_TIME;
        }
    }

    @Override
    public double samplePerformance(PerformanceType performanceType, int delay) {
        if (delay > delayedThreshold) {
            switch (performanceType) {
                case ACCELERATION:
                    return accelerationIfDelayed / 100;
                case BRAKING:
                    return brakingIfDelayed / 100;
                case CRUISING:
                    return crusingIfDelayed / 100;
            }
        } else if (delay < -earlyThreshold) {
            switch (performanceType) {
                case ACCELERATION:
                    return accelerationIfEarly / 100;
                case BRAKING:
                    return brakingIfEarly / 100;
                case CRUISING:
                    return crusingIfEarly / 100;
            }
        } else {
            switch (performanceType) {
                case ACCELERATION:
                    return acceleration / 100;
                case BRAKING:
                    return braking / 100;
                case CRUISING:
                    return crusing / 100;
            }
        }
        // Reached only for a performance type that none of the switch cases lists.
        throw new IllegalArgumentException("Unsupported performance type: " + performanceType);
    }

}
