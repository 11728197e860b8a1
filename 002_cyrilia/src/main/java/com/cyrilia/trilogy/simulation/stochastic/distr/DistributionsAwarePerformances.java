/*
 * Holds train performances whose acceleration, braking, cruising and driver personality can be
 * drawn from distributions chosen by performance type and train delay status. The distributions
 * sit in an ordered list that addDistribution edits and the lookup methods scan from the front.
 * When no entry matches, getDistributionSpecification falls back to a personality default, to
 * fixed values from the inherited fields for on-time trains, or to zero. The copy constructors and
 * the with* methods copy the list into the new instance, so later list edits on one instance do
 * not reach the other.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.google.common.base.Strings;
import com.cyrilia.trilogy.performances.Performances;
import com.cyrilia.trilogy.performances.PerformancesModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DistributionsAwarePerformances extends PerformancesModel {
    private static final DistributionSpecification DEFAULT_PERSONALITY_DISTRIBUTION = ZeroToOneDistributionSampler.INSTANCE;

    /**
     * Both thresholds are Integer.MAX_VALUE when converted from plain Performances and otherwise
     * come from the caller or a copy; here they are only stored and exposed.
     */
    protected final int delayedThreshold;
    protected final int earlyThreshold;
    /**
     * Read only by readResolve, which turns a non-empty value into a PERSONALITY entry and then
     * clears it; no constructor sets it.
     */
    protected String driverPersonalityDistribution;
    /**
     * Order matters: lookups return the first matching entry, and addDistribution appends to the
     * end.
     */
    protected List<PerformancesDistribution> performancesDistributions = new ArrayList<>();

    public DistributionsAwarePerformances(int delayedThreshold, int earlyThreshold,
                                          PerformancesDistribution... distributions) {
        super();
        this.delayedThreshold = delayedThreshold;
        this.earlyThreshold = earlyThreshold;
        this.performancesDistributions.addAll(Arrays.asList(distributions));
    }

    public DistributionsAwarePerformances(Performances copyFrom) {
        super(copyFrom);
        // Plain performances bring no distributions, so every lookup on the result goes to the
        // fallbacks in getDistributionSpecification.
        this.delayedThreshold = Integer.MAX_VALUE;
        this.earlyThreshold = Integer.MAX_VALUE;
    }

    public DistributionsAwarePerformances(DistributionsAwarePerformances copyFrom) {
        super(copyFrom);
        this.delayedThreshold = copyFrom.delayedThreshold;
        this.earlyThreshold = copyFrom.earlyThreshold;
        this.performancesDistributions.addAll(copyFrom.performancesDistributions);
    }

    protected DistributionsAwarePerformances(double acceleration,
                                             double braking,
                                             double cruising,
                                             double adhesion,
                                             double maximumSpeed,
                                             int delayedThreshold,
                                             int earlyThreshold,
                                             List<PerformancesDistribution> performancesDistributions) {
        super(acceleration, braking, cruising, adhesion, maximumSpeed);
        this.delayedThreshold = delayedThreshold;
        this.earlyThreshold = earlyThreshold;
        this.performancesDistributions.addAll(performancesDistributions);
    }

    public DistributionsAwarePerformances addDistribution(PerformanceType type,
                                                          TrainDelayStatus trainStatus,
                                                          DistributionSpecification distributionSpecification) {
        // Only an entry with exactly this type and status is removed before appending, so each
        // pair has at most one entry, but the new entry goes to the end. For example, with
        // ACCELERATION/ANY already present, adding ACCELERATION/DELAYED puts it after that entry,
        // and a DELAYED lookup still hits the ANY entry first.
        performancesDistributions.removeIf(pd -> pd.getType() == type && pd.getTrainStatus() == trainStatus);
        performancesDistributions.add(new PerformancesDistribution(type, trainStatus, distributionSpecification));
        return this;
    }

    public DistributionsAwarePerformances addDistribution(PerformanceType type,
                                                          DistributionSpecification distributionSpecification) {
        return addDistribution(type, TrainDelayStatus.ANY, distributionSpecification);
    }

    public DistributionsAwarePerformances addDistribution(PerformanceType type,
                                                          TrainDelayStatus trainStatus,
                                                          String name) {
        return addDistribution(type, trainStatus, new NamedDistributionSpecification(name));
    }

    public DistributionsAwarePerformances addDistribution(PerformanceType type,
                                                          String name) {
        return addDistribution(type, TrainDelayStatus.ANY, new NamedDistributionSpecification(name));
    }

    /**
     * After deserialization the list can be null, so it is recreated. A stored personality name
     * becomes a PERSONALITY/ANY entry appended after any existing ones, so an earlier
     * PERSONALITY/ANY entry still wins lookups. Clearing the string stops a repeated call from
     * adding the entry twice.
     */
    public Object readResolve() {
        if (performancesDistributions == null) {
            performancesDistributions = new ArrayList<>();
        }
        if (!Strings.isNullOrEmpty(driverPersonalityDistribution)) {
            performancesDistributions.add(new PerformancesDistribution(
                    PerformanceType.PERSONALITY, TrainDelayStatus.ANY,
                    new NamedDistributionSpecification(driverPersonalityDistribution)
            ));
            driverPersonalityDistribution = null;
        }
        return this;
    }

    public final int getDelayedThreshold() {
        return delayedThreshold;
    }

    public final int getEarlyThreshold() {
        return earlyThreshold;
    }

    public final DistributionSpecification getPersonalityDistribution() {
        return getDistributionSpecification(PerformanceType.PERSONALITY, TrainDelayStatus.ANY);
    }

    /**
     * Uses the same matching as getDistributionSpecification but has no fallbacks, so it returns
     * null when no entry has the type with either the requested status or ANY. A query for ANY
     * matches only entries stored as ANY.
     */
    public final DistributionSpecification getRawDistributionSpecification(PerformanceType type, TrainDelayStatus trainStatus) {
        for (PerformancesDistribution performancesDistribution : performancesDistributions) {
            if (performancesDistribution.type != type) {
                continue;
            }
            if (performancesDistribution.trainStatus != trainStatus &&
                    performancesDistribution.trainStatus != TrainDelayStatus.ANY) {
                continue;
            }
            return performancesDistribution.distributionSpecification;
        }

        return null;
    }

    public DistributionSpecification getDistributionSpecification(PerformanceType type, TrainDelayStatus trainStatus) {
        for (PerformancesDistribution performancesDistribution : performancesDistributions) {
            if (performancesDistribution.type != type) {
                continue;
            }
            if (performancesDistribution.trainStatus != trainStatus &&
                    performancesDistribution.trainStatus != TrainDelayStatus.ANY) {
                continue;
            }
            return performancesDistribution.distributionSpecification;
        }

        // The fallbacks apply only when no entry matched, in this order: PERSONALITY gets the
        // zero-to-one default for any status; ON_TIME gets a single-value sampler of the matching
        // inherited field; everything else, for example ACCELERATION while DELAYED, gets zero.
        if (type == PerformanceType.PERSONALITY) {
            return DEFAULT_PERSONALITY_DISTRIBUTION;
        }

        if (trainStatus == TrainDelayStatus.ON_TIME) {
            switch (type) {
                case ACCELERATION:
                    return new SingleValueDistributionSampler(this.acceleration);
                case BRAKING:
                    return new SingleValueDistributionSampler(this.braking);
                case CRUISING:
                    return new SingleValueDistributionSampler(this.cruising);
                default:
                    // On-time types other than acceleration, braking and cruising have no fixed
                    // value and fail here.
                    throw new IllegalArgumentException("Unsupported performance type: " + type.name());
            }
        }

        return ZeroDistributionSampler.INSTANCE;
    }

    @Override
    public DistributionsAwarePerformances clonePerformances() {
        return new DistributionsAwarePerformances(this);
    }

    @Override
    public PerformancesModel withMaximumSpeed(double maximumSpeed) {
        // Each with* method passes the changed value, along with the current values, thresholds
        // and distributions, to the protected constructor, which copies the list into the new
        // instance.
        return new DistributionsAwarePerformances(acceleration, braking, cruising, adhesion, maximumSpeed,
                delayedThreshold, earlyThreshold, performancesDistributions);
    }

    @Override
    public PerformancesModel withAdhesion(double adhesion) {
        return new DistributionsAwarePerformances(acceleration, braking, cruising, adhesion, maximumSpeed,
                delayedThreshold, earlyThreshold, performancesDistributions);
    }

    @Override
    public PerformancesModel withCruising(double cruising) {
        return new DistributionsAwarePerformances(acceleration, braking, cruising, adhesion, maximumSpeed,
                delayedThreshold, earlyThreshold, performancesDistributions);
    }

    @Override
    public PerformancesModel withBraking(double braking) {
        return new DistributionsAwarePerformances(acceleration, braking, cruising, adhesion, maximumSpeed,
                delayedThreshold, earlyThreshold, performancesDistributions);
    }

    @Override
    public PerformancesModel withAcceleration(double acceleration) {
        return new DistributionsAwarePerformances(acceleration, braking, cruising, adhesion, maximumSpeed,
                delayedThreshold, earlyThreshold, performancesDistributions);
    }
}
