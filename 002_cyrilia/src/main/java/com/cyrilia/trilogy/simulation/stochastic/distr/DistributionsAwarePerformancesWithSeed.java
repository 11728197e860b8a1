/*
 * Performances whose every distribution lookup comes back wrapped in a seeded specification tied
 * to a seed, the train's day index, the performance type and the delay status. The seed is either
 * given or, when null or empty, derived from the train number. The copy constructors,
 * clonePerformances and the with* methods all keep the seed, so derived copies keep the same seed
 * source.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.google.common.base.Strings;
import com.cyrilia.trilogy.performances.PerformancesModel;

import java.util.List;

public class DistributionsAwarePerformancesWithSeed extends DistributionsAwarePerformances {
    /**
     * A null or empty value selects the derived seed; no constructor checks it.
     */
    private final String seed;

    public DistributionsAwarePerformancesWithSeed(String seed,
                                                  int delayedThreshold,
                                                  int earlyThreshold,
                                                  PerformancesDistribution... distributions) {
        super(delayedThreshold, earlyThreshold, distributions);
        this.seed = seed;
    }

    public DistributionsAwarePerformancesWithSeed(DistributionsAwarePerformances copyFrom, String seed) {
        super(copyFrom);
        this.seed = seed;
    }

    public DistributionsAwarePerformancesWithSeed(DistributionsAwarePerformancesWithSeed copyFrom) {
        super(copyFrom);
        this.seed = copyFrom.seed;
    }

    public DistributionsAwarePerformancesWithSeed(String seed,
                                                  double acceleration,
                                                  double braking,
                                                  double cruising,
                                                  double adhesion,
                                                  double maximumSpeed,
                                                  int delayedThreshold,
                                                  int earlyThreshold,
                                                  List<PerformancesDistribution> performancesDistributions) {
        super(acceleration, braking, cruising, adhesion, maximumSpeed,
                delayedThreshold, earlyThreshold, performancesDistributions);
        this.seed = seed;
    }

    public String getSeed() {
        return seed;
    }

    @Override
    public DistributionSpecification getDistributionSpecification(PerformanceType type, TrainDelayStatus trainStatus) {
        // Unlike the path entry version, there is no null check here: super answers unmatched
        // lookups with a fallback sampler rather than null.
        DistributionSpecification distributionSpecification = super.getDistributionSpecification(type, trainStatus);

        // Without an explicit seed, the derived one uses train number, day index, type and status.
        // Unlike path entries it has no entry index, so lookups for the same train, day, type and
        // status get identical inputs. getMacroTrain() is dereferenced in both branches.
        if (Strings.isNullOrEmpty(this.seed)) {
            return new DistributionSpecificationWithSeed(distributionSpecification, getMacroTrain().getTrainNumber(),
                    getMacroTrain().getDayIndex(), type, trainStatus);
        } else {
            return new DistributionSpecificationWithSeed(distributionSpecification, this.seed,
                    getMacroTrain().getDayIndex(), type, trainStatus);
        }
    }

    @Override
    public DistributionsAwarePerformancesWithSeed clonePerformances() {
        return new DistributionsAwarePerformancesWithSeed(this);
    }

    @Override
    public PerformancesModel withMaximumSpeed(double maximumSpeed) {
        // Each with* method rebuilds a seeded instance that keeps the seed, the thresholds and a
        // copy of the distribution list while changing one value. Without these overrides the
        // inherited versions would return an unseeded DistributionsAwarePerformances and lose the
        // seed.
        return new DistributionsAwarePerformancesWithSeed(seed, acceleration, braking, cruising, adhesion, maximumSpeed,
                delayedThreshold, earlyThreshold, performancesDistributions);
    }

    @Override
    public PerformancesModel withAdhesion(double adhesion) {
        return new DistributionsAwarePerformancesWithSeed(seed, acceleration, braking, cruising, adhesion, maximumSpeed,
                delayedThreshold, earlyThreshold, performancesDistributions);
    }

    @Override
    public PerformancesModel withCruising(double cruising) {
        return new DistributionsAwarePerformancesWithSeed(seed, acceleration, braking, cruising, adhesion, maximumSpeed,
                delayedThreshold, earlyThreshold, performancesDistributions);
    }

    @Override
    public PerformancesModel withBraking(double braking) {
        return new DistributionsAwarePerformancesWithSeed(seed, acceleration, braking, cruising, adhesion, maximumSpeed,
                delayedThreshold, earlyThreshold, performancesDistributions);
    }

    @Override
    public PerformancesModel withAcceleration(double acceleration) {
        return new DistributionsAwarePerformancesWithSeed(seed, acceleration, braking, cruising, adhesion, maximumSpeed,
                delayedThreshold, earlyThreshold, performancesDistributions);
    }
}
