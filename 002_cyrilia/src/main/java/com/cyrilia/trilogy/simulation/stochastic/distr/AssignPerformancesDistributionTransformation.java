package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.performances.Performances;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.timetable.Timetable;
import com.cyrilia.trilogy.timetable.transform.AbstractTimetableTransformation;
import com.cyrilia.trilogy.timetable.transform.AbstractTimetableTransformationBuilder;
import com.cyrilia.trilogy.timetable.transform.TimetableTransformationsUtil;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Same logic as the simulation variant, but matching MacroTrain objects in a plain Timetable.
 */
public class AssignPerformancesDistributionTransformation extends AbstractTimetableTransformation
{

    private static final Logger logger = LoggerFactory.getLogger(AssignPerformancesDistributionTransformation.class);

    private final List<MacroTrainMatcher> trainMatchers;
    private final PerformanceType performanceType;
    private final TrainDelayStatus delayStatus;

    private final DistributionSpecification distributionSpecification;

    public AssignPerformancesDistributionTransformation(
            List<MacroTrainMatcher> trainMatchers,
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
    protected boolean matches(MacroTrain train, Timetable originalTimetable)
    {
        // A train is selected if any one of the matchers matches it.
        return TimetableTransformationsUtil.anyMatch(trainMatchers, train);
    }

    @Override
    public Performances doTransform(Performances performances, MacroTrain originalTrain, Timetable originalTimetable)
    {
        DistributionsAwarePerformances newPerformances = toDistributionsAwarePerformances(performances);
        newPerformances.addDistribution(performanceType, delayStatus, distributionSpecification);
        return newPerformances;
    }

    private static DistributionsAwarePerformances toDistributionsAwarePerformances(Performances performances)
    {
        // An input that already carries distributions is cloned rather than mutated, so the
        // caller's object is untouched and earlier distributions survive.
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

        // ON_TIME is the default status and is not shown in the description.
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
     * Simplified Builder for {@link AssignPerformancesDistributionTransformation} instances.
     *
     * @param performanceType Performance type for which this distribution shall be assigned.
     * @return A new Builder instance.
     */
    public static AssignPerformancesDistributionTransformationBuilder forPerformanceType(PerformanceType performanceType)
    {
        return new AssignPerformancesDistributionTransformationBuilder().
                withPerformanceType(performanceType);
    }

    public static class AssignPerformancesDistributionTransformationBuilder extends AbstractTimetableTransformationBuilder<AssignPerformancesDistributionTransformation>
    {

        private PerformanceType performanceType;
        /**
         * Defaults to ON_TIME so the null check in build passes unless a status is explicitly set
         * to null.
         */
        private TrainDelayStatus delayStatus = TrainDelayStatus.ON_TIME;
        private DistributionSpecification distributionSpecification;

        public AssignPerformancesDistributionTransformationBuilder()
        {
        }

        /**
         * Sets the type of performance for which the distribution this builder generates will be assigned.
         *
         * @param performanceType Performance type for which the distribution this builder generates will be assigned.
         * @return This builder.
         */
        public AssignPerformancesDistributionTransformationBuilder withPerformanceType(PerformanceType performanceType)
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
        public AssignPerformancesDistributionTransformationBuilder whenDelayed()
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
        public AssignPerformancesDistributionTransformationBuilder whenEarly()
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
        public AssignPerformancesDistributionTransformationBuilder withTrainDelayStatus(TrainDelayStatus delayStatus)
        {
            this.delayStatus = delayStatus;
            return this;
        }

        /**
         * Sets the distributionSpecification to be injected.
         *
         * @param distributionSpecification The distributionSpecification to be injected.
         * @return This builder.
         */
        public AssignPerformancesDistributionTransformationBuilder withDistributionSpecification(DistributionSpecification distributionSpecification)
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
        public AssignPerformancesDistributionTransformationBuilder withDistributionName(String distributionName)
        {
            return withDistributionSpecification(new NamedDistributionSpecification(distributionName));
        }

        public AssignPerformancesDistributionTransformationBuilder withSingleValue(double value)
        {
            // A single value is wrapped as a fixed-value sampler, so every draw yields that value.
            return withDistributionSpecification(new SingleValueDistributionSampler(value));
        }

        @Override
        protected AssignPerformancesDistributionTransformation build(List<MacroTrainMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers, List<TrainsetMatcher> trainsetMatchers)
        {
            // Path entry and trainset matchers are accepted but not used; only train matchers
            // reach the instance.
            Preconditions.checkState(performanceType != null,
                    "performanceType parameter is missing");
            Preconditions.checkState(delayStatus != null,
                    "delayStatus parameter is missing");
            Preconditions.checkState(distributionSpecification != null,
                    "distributionSpecification parameter is missing");

            return new AssignPerformancesDistributionTransformation(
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
        Preconditions.checkState(performanceType != null,
                "performanceType parameter is missing");
        Preconditions.checkState(distributionSpecification != null,
                "distributionSpecification parameter is missing");

        // Older data without a delay status deserializes to null; because the field is final, a
        // copy with ON_TIME replaces this object.
        if (delayStatus == null)
        {
            return new AssignPerformancesDistributionTransformation(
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
        // Hash covers the same four fields equals compares.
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
        final AssignPerformancesDistributionTransformation other = (AssignPerformancesDistributionTransformation)obj;
        if (!Objects.equals(this.trainMatchers, other.trainMatchers))
        {
            return false;
        }
        // Identity comparison suffices only while these types are enums.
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
