/*
 * Timetable transformation that attaches a delay distribution to path entries of plain macro
 * trains, working over Timetable and MacroTrain rather than simulation courses. A train passes
 * when any of the train matchers matches it, and an entry passes when any of the path-entry
 * matchers matches it, as decided by TimetableTransformationsUtil.anyMatch. doTransform rebuilds
 * the entry with the specification added under the configured time type. forTimeType rejects
 * non-overridable time types and returns a builder whose build hook insists on a time type and a
 * specification. Equality and hashing use the two matcher lists, the time type and the
 * specification.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.macro.train.TimeType;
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

public class AssignDelayDistributionTransformation extends AbstractTimetableTransformation {

    private static final Logger logger = LoggerFactory.getLogger(AssignDelayDistributionTransformation.class);

    /**
     * May be null or empty; toString skips the clause in either case.
     */
    private final List<MacroTrainMatcher> trainMatchers;
    private final List<MacroTrainPathEntryMatcher> pathEntryMatchers;

    /**
     * Same role as in the simulation variant: the key for the added distribution, compared by
     * reference in equals.
     */
    private final TimeType delayType;
    private final DistributionSpecification distributionSpecification;

    public AssignDelayDistributionTransformation(List<MacroTrainMatcher> trainMatchers,
            List<MacroTrainPathEntryMatcher> pathEntryMatchers, TimeType delayType,
            DistributionSpecification distributionSpecification) {
        this.trainMatchers = trainMatchers;
        this.pathEntryMatchers = pathEntryMatchers;
        this.delayType = delayType;
        this.distributionSpecification = distributionSpecification;
    }

    @Override
    protected boolean matches(MacroTrain train, Timetable originalTimetable) {
        return TimetableTransformationsUtil.anyMatch(trainMatchers, train);
    }

    @Override
    protected boolean matches(MacroTrainPathEntry entry, Timetable originalTimetable) {
        return TimetableTransformationsUtil.anyMatch(pathEntryMatchers, entry);
    }

    /**
     * Returns a new entry built from a copy of the given one plus the distribution for delayType;
     * the train and timetable arguments play no part in the result.
     */
    @Override
    public MacroTrainPathEntry doTransform(MacroTrainPathEntry entry,
            MacroTrain originalTrain, Timetable originalTimetable) {

        return DistributionsAwareMacroTrainPathEntryBuilder.builderFor(entry)
                .addDistribution(delayType, distributionSpecification)
                .build();
    }

    /**
     * Package-private accessors, visible only to code in this package.
     */
    List<MacroTrainMatcher> getTrainMatchers() {
        return trainMatchers;
    }

    List<MacroTrainPathEntryMatcher> getPathEntryMatchers() {
        return pathEntryMatchers;
    }

    TimeType getDelayType() {
        return delayType;
    }

    DistributionSpecification getDistributionSpecification() {
        return distributionSpecification;
    }

    @Override
    public String toString() {
        // Example: one train matcher A and no path-entry matchers gives "Assign distribution S for
        // T when train (A)"; a null or empty list adds nothing.
        String description = "Assign distribution " + distributionSpecification + " for " + delayType;

        if (trainMatchers != null && !trainMatchers.isEmpty()) {
            description += trainMatchers.stream().map(Object::toString)
                    .collect(Collectors.joining(") or (", " when train (", ")"));
        }

        if (pathEntryMatchers != null && !pathEntryMatchers.isEmpty()) {
            description += pathEntryMatchers.stream().map(Object::toString)
                    .collect(Collectors.joining(") or (", " when path entry  (", ")"));
        }

        return description;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, with null fields contributing 0, which keeps
        // hashCode consistent with equals.
        int hash = 7;
        hash = 79 * hash + Objects.hashCode(this.trainMatchers);
        hash = 79 * hash + Objects.hashCode(this.pathEntryMatchers);
        hash = 79 * hash + Objects.hashCode(this.delayType);
        hash = 79 * hash + Objects.hashCode(this.distributionSpecification);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final AssignDelayDistributionTransformation other = (AssignDelayDistributionTransformation) obj;
        if (!Objects.equals(this.trainMatchers, other.trainMatchers)) {
            return false;
        }
        if (!Objects.equals(this.pathEntryMatchers, other.pathEntryMatchers)) {
            return false;
        }
        if (this.delayType != other.delayType) {
            return false;
        }
        if (!Objects.equals(this.distributionSpecification, other.distributionSpecification)) {
            return false;
        }
        return true;
    }

    /**
     * Guava checkArgument throws IllegalArgumentException for a non-overridable type; a null type
     * fails earlier, on the isOverridable call.
     */
    public static AssignDelayDistributionTransformationBuilder forTimeType(TimeType timeType) {
        Preconditions.checkArgument(timeType.isOverridable(), "%s not ovveridable", timeType);

        return new AssignDelayDistributionTransformationBuilder()
                .withTimeType(timeType);
    }

    /**
     * Holds the time type and specification until build; the matchers are supplied by
     * AbstractTimetableTransformationBuilder.
     */
    public static class AssignDelayDistributionTransformationBuilder extends AbstractTimetableTransformationBuilder<AssignDelayDistributionTransformation> {

        private TimeType delayType;
        private DistributionSpecification distributionSpecification;

        public AssignDelayDistributionTransformationBuilder withTimeType(TimeType delayType) {
            this.delayType = delayType;
            return this;
        }

        public AssignDelayDistributionTransformationBuilder withDistributionSpecification(DistributionSpecification distributionSpecification) {
            this.distributionSpecification = distributionSpecification;
            return this;
        }

        /**
         * Shortcut for a NamedDistributionSpecification; like withSingleValue, it overwrites
         * whatever specification was set before.
         */
        public AssignDelayDistributionTransformationBuilder withDistributionName(String distributionName) {
            return withDistributionSpecification(new NamedDistributionSpecification(distributionName));
        }

        /**
         * Wraps the value in a SingleValueDistributionSampler, giving every entry the same fixed
         * value.
         */
        public AssignDelayDistributionTransformationBuilder withSingleValue(double value) {
            return withDistributionSpecification(new SingleValueDistributionSampler(value));
        }

        /**
         * Throws IllegalStateException when the time type or the specification is missing.
         */
        @Override
        protected AssignDelayDistributionTransformation build(List<MacroTrainMatcher> trainMatchers,
                List<MacroTrainPathEntryMatcher> pathEntryMatchers,
                List<TrainsetMatcher> trainsetMatchers) {

            Preconditions.checkState(delayType != null, "delayType parameter is missing");
            Preconditions.checkState(distributionSpecification != null, "distributionSpecification parameter is missing");

            return new AssignDelayDistributionTransformation(trainMatchers, pathEntryMatchers,
                    delayType, distributionSpecification);
        }
    }
}
