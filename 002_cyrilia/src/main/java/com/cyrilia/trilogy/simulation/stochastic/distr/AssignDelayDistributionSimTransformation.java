/*
 * Simulation-timetable transformation that attaches a delay distribution to path entries of train
 * courses. The two matches overrides test a course against the train matchers and an entry against
 * the path-entry matchers, each passing when any matcher in its list matches. doTransform then
 * rebuilds the entry with the distribution specification registered under the configured time
 * type. Instances come from forTimeType, which rejects non-overridable time types, then the
 * builder's with-methods and its build hook, which requires both a time type and a specification.
 * equals and hashCode cover all four fields, so transformations with equal matchers, time type and
 * specification compare equal.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.macro.train.TimeType;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.simulation.transform.AbstractSimulationTimetableTransformation;
import com.cyrilia.trilogy.simulation.transform.AbstractSimulationTimetableTransformationBuilder;
import com.cyrilia.trilogy.simulation.transform.SimulationTimetableTransformationsUtil;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AssignDelayDistributionSimTransformation extends AbstractSimulationTimetableTransformation {

    private static final Logger logger = LoggerFactory.getLogger(AssignDelayDistributionSimTransformation.class);

    /**
     * Either list may be null or empty; toString guards both cases, and how matching treats them
     * is decided by SimulationTimetableTransformationsUtil.anyMatch.
     */
    private final List<MacroTrainCourseMatcher> trainMatchers;
    private final List<MacroTrainPathEntryMatcher> pathEntryMatchers;

    /**
     * Key under which the distribution is added to each transformed entry; equals compares it with
     * != rather than equals().
     */
    private final TimeType delayType;
    private final DistributionSpecification distributionSpecification;

    public AssignDelayDistributionSimTransformation(List<MacroTrainCourseMatcher> trainMatchers,
            List<MacroTrainPathEntryMatcher> pathEntryMatchers, TimeType delayType,
            DistributionSpecification distributionSpecification) {
        this.trainMatchers = trainMatchers;
        this.pathEntryMatchers = pathEntryMatchers;
        this.delayType = delayType;
        this.distributionSpecification = distributionSpecification;
    }

    @Override
    protected boolean matches(MacroTrainCourse train, SimulationTimetable originalTimetable) {
        return SimulationTimetableTransformationsUtil.anyMatch(trainMatchers, train);
    }

    @Override
    protected boolean matches(MacroTrainPathEntry entry, SimulationTimetable originalTimetable) {
        return SimulationTimetableTransformationsUtil.anyMatch(pathEntryMatchers, entry);
    }

    /**
     * Copies the entry into a DistributionsAwareMacroTrainPathEntryBuilder, adds
     * distributionSpecification keyed by delayType and returns the newly built entry; the course
     * and timetable arguments are not consulted.
     */
    @Override
    public MacroTrainPathEntry doTransform(MacroTrainPathEntry entry,
            MacroTrainCourse originalTrain, SimulationTimetable originalTimetable) {

        return DistributionsAwareMacroTrainPathEntryBuilder.builderFor(entry)
                .addDistribution(delayType, distributionSpecification)
                .build();
    }

    /**
     * Package-private getters, readable only from within this package.
     */
    List<MacroTrainCourseMatcher> getTrainMatchers() {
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
        // Example: with train matchers A and B and path-entry matcher C the result is "Assign
        // distribution S for T when train (A) or (B) when path entry  (C)", the path-entry prefix
        // having two spaces.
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
        // Seed 7 and multiplier 79 combine the same four fields that equals compares, so equal
        // objects hash equally; Objects.hashCode maps a null field to 0.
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
        final AssignDelayDistributionSimTransformation other = (AssignDelayDistributionSimTransformation) obj;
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
     * Fails with IllegalArgumentException from Guava when the time type is not overridable, and
     * with NullPointerException when it is null. The returned builder has the time type preset,
     * but withTimeType can still replace it afterwards without that check.
     */
    public static AssignDelayDistributionSimTransformationBuilder forTimeType(TimeType timeType) {
        Preconditions.checkArgument(timeType.isOverridable(), "%s not ovveridable", timeType);

        return new AssignDelayDistributionSimTransformationBuilder()
                .withTimeType(timeType);
    }

    /**
     * Collects the time type and specification; the matcher lists arrive as arguments to build
     * from the base builder.
     */
    public static class AssignDelayDistributionSimTransformationBuilder extends AbstractSimulationTimetableTransformationBuilder<AssignDelayDistributionSimTransformation> {

        private TimeType delayType;
        private DistributionSpecification distributionSpecification;

        public AssignDelayDistributionSimTransformationBuilder withTimeType(TimeType delayType) {
            this.delayType = delayType;
            return this;
        }

        public AssignDelayDistributionSimTransformationBuilder withDistributionSpecification(DistributionSpecification distributionSpecification) {
            this.distributionSpecification = distributionSpecification;
            return this;
        }

        /**
         * Wraps the name in a NamedDistributionSpecification; this and withSingleValue both
         * replace any specification set earlier, so the last call wins.
         */
        public AssignDelayDistributionSimTransformationBuilder withDistributionName(String distributionName) {
            return withDistributionSpecification(new NamedDistributionSpecification(distributionName));
        }

        /**
         * Uses a SingleValueDistributionSampler, so every entry gets the same constant value
         * instead of a named distribution.
         */
        public AssignDelayDistributionSimTransformationBuilder withSingleValue(double value) {
            return withDistributionSpecification(new SingleValueDistributionSampler(value));
        }

        /**
         * checkState throws IllegalStateException when either the time type or the specification
         * was never set.
         */
        @Override
        protected AssignDelayDistributionSimTransformation build(List<MacroTrainCourseMatcher> trainMatchers,
                List<MacroTrainPathEntryMatcher> pathEntryMatchers,
                List<TrainsetMatcher> trainsetMatchers) {

            Preconditions.checkState(delayType != null, "delayType parameter is missing");
            Preconditions.checkState(distributionSpecification != null, "distributionSpecification parameter is missing");

            return new AssignDelayDistributionSimTransformation(trainMatchers, pathEntryMatchers,
                    delayType, distributionSpecification);
        }
    }
}
