package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.performances.Performances;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.simulation.transform.AbstractSimulationTimetableTransformation;
import com.cyrilia.trilogy.simulation.transform.AbstractSimulationTimetableTransformationBuilder;
import com.cyrilia.trilogy.timetable.transform.TimetableTransformationsUtil;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Transformation that attaches a distribution to one performance type for matching trains,
 * optionally only for a given delay status; sibling of the non-simulation variant working on
 * simulation timetable courses.
 */
public class AssignPerformancesDistributionSimTransformation extends AbstractSimulationTimetableTransformation
{

    private static final Logger logger = LoggerFactory.getLogger(AssignPerformancesDistributionSimTransformation.class);

    private final List<MacroTrainCourseMatcher> trainMatchers;
    private final PerformanceType performanceType;
    private final TrainDelayStatus delayStatus;

    private final DistributionSpecification distributionSpecification;

    public AssignPerformancesDistributionSimTransformation(
            List<MacroTrainCourseMatcher> trainMatchers,
            PerformanceType performanceType,
            TrainDelayStatus delayStatus,
            DistributionSpecification distributionSpecification)
    {
        this.trainMatchers = trainMatchers;
        this.performanceType = performanceType;
        this.delayStatus = delayStatus;
        this.distributionSpecification = distributionSpecification;
    }

    @Override
    protected boolean matches(MacroTrainCourse train, SimulationTimetable originalTimetable)
    {
        // With several matchers a train is selected if any single one of them matches.
        return TimetableTransformationsUtil.anyMatch(trainMatchers, train);
    }

    @Override
    public Performances doTransform(Performances performances, MacroTrainCourse originalTrain, SimulationTimetable originalTimetable)
    {
        // Always returns a new object; the original performances passed in are never modified
        // here.
        DistributionsAwarePerformances newPerformances = toDistributionsAwarePerformances(performances);
        newPerformances.addDistribution(performanceType, delayStatus, distributionSpecification);
        return newPerformances;
    }

    private static DistributionsAwarePerformances toDistributionsAwarePerformances(Performances performances)
    {
        // An input that already carries distributions is cloned rather than mutated, so the
        // caller's performances object stays unchanged and earlier assigned distributions are
        // kept.
        if (performances instanceof DistributionsAwarePerformances distributionsPerformances)
        {
            return distributionsPerformances.clonePerformances();
        }

        // Plain performances get wrapped so a distribution can be added on top of them.
        return new DistributionsAwarePerformances(performances);
    }

    @Override
    public String toString()
    {
        String description = "Assign distribution " + distributionSpecification + " to " + performanceType;

        // ON_TIME is the default status, so it is left out of the description; only other statuses
        // are spelled out.
        if (delayStatus != TrainDelayStatus.ON_TIME)
        {
            description += " when " + delayStatus;
        }

        // Null or empty matchers add nothing, e.g. two matchers A and B give " when train (A) or
        // (B)".
        if ((trainMatchers != null) && !trainMatchers.isEmpty())
        {
            description += trainMatchers.
                    stream().
                    map(Object::toString).
                    collect(Collectors.joining(
                            ") or (",
                            " when train (",
                            ")"));
        }

        return description;
    }

    /**
     * Simplified Builder for {@link AssignPerformancesDistributionSimTransformation} instances.
     *
     * @param performanceType Performance type for which this distribution shall be assigned.
     * @return A new Builder instance.
     */
    public static AssignPerformancesDistributionSimTransformationBuilder forPerformanceType(PerformanceType performanceType)
    {
        return new AssignPerformancesDistributionSimTransformationBuilder().
                withPerformanceType(performanceType);
    }

    public static class AssignPerformancesDistributionSimTransformationBuilder extends AbstractSimulationTimetableTransformationBuilder<AssignPerformancesDistributionSimTransformation>
    {

        private PerformanceType performanceType;
        /**
         * Defaults to ON_TIME so a builder that never calls a status method still passes the null
         * check in build.
         */
        private TrainDelayStatus delayStatus = TrainDelayStatus.ON_TIME;
        private DistributionSpecification distributionSpecification;

        public AssignPerformancesDistributionSimTransformationBuilder()
        {
        }

        /**
         * Sets the type of performance for which the distribution this builder generates will be assigned.
         *
         * @param performanceType Performance type for which the distribution this builder generates will be assigned.
         * @return This builder.
         */
        public AssignPerformancesDistributionSimTransformationBuilder withPerformanceType(PerformanceType performanceType)
        {
            this.performanceType = performanceType;
            return this;
        }

        /**
         * Injects this transformation to generate a distribution for a performance
         * only if the train is delayed.
         *
         * @return This builder.
         */
        public AssignPerformancesDistributionSimTransformationBuilder whenDelayed()
        {
            delayStatus = TrainDelayStatus.DELAYED;
            return this;
        }

        /**
         * Injects this transformation to generate a distribution for a performance
         * only if the train is early.
         *
         * @return This builder.
         */
        public AssignPerformancesDistributionSimTransformationBuilder whenEarly()
        {
            delayStatus = TrainDelayStatus.EARLY;
            return this;
        }

        /**
         * Injects this transformation to generate a distribution for a performance
         * only if the train is delayed, on time or early.
         *
         * @param delayStatus The delay status for which this distribution is injected.
         * @return This builder.
         */
        public AssignPerformancesDistributionSimTransformationBuilder withTrainDelayStatus(TrainDelayStatus delayStatus)
        {
            // Passing null here makes build fail with an IllegalStateException.
            this.delayStatus = delayStatus;
            return this;
        }

        /**
         * Sets the distributionSpecification to be injected.
         *
         * @param distributionSpecification The distributionSpecification to be injected.
         * @return This builder.
         */
        public AssignPerformancesDistributionSimTransformationBuilder withDistributionSpecification(DistributionSpecification distributionSpecification)
        {
            this.distributionSpecification = distributionSpecification;
            return this;
        }

        /**
         * Creates for this transformation builder a new {@link com.cyrilia.trilogy.simulation.stochastic.distr.NamedDistributionSpecification } instance that
         * represents the given distribution name. This is a convenience method to create a transformation
         * that injects a certain distribution for a certain performance type without the need
         * to explicitly construct a {@link com.cyrilia.trilogy.simulation.stochastic.distr.DistributionSpecification } instance.
         *
         * @param distributionName The name of the distribution that this builder will use.
         * @return This builder.
         */
        public AssignPerformancesDistributionSimTransformationBuilder withDistributionName(String distributionName)
        {
            return withDistributionSpecification(new NamedDistributionSpecification(distributionName));
        }

        public AssignPerformancesDistributionSimTransformationBuilder withSingleValue(double value)
        {
            // A single value is wrapped as a fixed-value sampler, so every draw yields that value.
            return withDistributionSpecification(new SingleValueDistributionSampler(value));
        }

        @Override
        protected AssignPerformancesDistributionSimTransformation build(
                List<MacroTrainCourseMatcher> trainMatchers,
                List<MacroTrainPathEntryMatcher> pathEntryMatchers,
                List<TrainsetMatcher> trainsetMatchers)
        {
            // Path entry and trainset matchers are accepted but not passed on; only train matchers
            // reach the instance.
            Preconditions.checkState(performanceType != null,
                    "performanceType parameter is missing");
            Preconditions.checkState(delayStatus != null,
                    "delayStatus parameter is missing");
            Preconditions.checkState(distributionSpecification != null,
                    "distributionSpecification parameter is missing");

            return new AssignPerformancesDistributionSimTransformation(
                    trainMatchers,
                    performanceType,
                    delayStatus,
                    distributionSpecification);
        }
    }

    /**
     * After deserialization, a missing delay status defaults to {@link TrainDelayStatus#ON_TIME}.
     */
    public Object readResolve()
    {
        // Performance type and distribution are required in deserialized data as well; missing
        // ones fail with IllegalStateException.
        Preconditions.checkState(performanceType != null,
                "performanceType parameter is missing");
        Preconditions.checkState(distributionSpecification != null,
                "distributionSpecification parameter is missing");

        // Data written without a delay status yields null after deserialization, so a copy with
        // ON_TIME is returned in place of this object because the field is final.
        if (delayStatus == null)
        {
            return new AssignPerformancesDistributionSimTransformation(
                    trainMatchers,
                    performanceType,
                    TrainDelayStatus.ON_TIME,
                    distributionSpecification);
        }

        return this;
    }

    public PerformanceType getPerformanceType()
    {
        return performanceType;
    }

    public TrainDelayStatus getDelayStatus()
    {
        return delayStatus;
    }

    public DistributionSpecification getDistributionSpecification()
    {
        return distributionSpecification;
    }

    @Override
    public int hashCode()
    {
        int hash = 5;
        // Hash covers the same four fields that equals compares, keeping the two consistent.
        hash = 53 * hash + Objects.hashCode(this.trainMatchers);
        hash = 53 * hash + Objects.hashCode(this.performanceType);
        hash = 53 * hash + Objects.hashCode(this.delayStatus);
        hash = 53 * hash + Objects.hashCode(this.distributionSpecification);
        return hash;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final AssignPerformancesDistributionSimTransformation other = (AssignPerformancesDistributionSimTransformation) obj;
        if (!Objects.equals(this.trainMatchers, other.trainMatchers))
        {
            return false;
        }
        // Identity comparison is used for performance type and delay status, which suffices only
        // while they are enums.
        if (this.performanceType != other.performanceType)
        {
            return false;
        }
        if (this.delayStatus != other.delayStatus)
        {
            return false;
        }
        if (!Objects.equals(this.distributionSpecification, other.distributionSpecification))
        {
            return false;
        }
        return true;
    }

}
