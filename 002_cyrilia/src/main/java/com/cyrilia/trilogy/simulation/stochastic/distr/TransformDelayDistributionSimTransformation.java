/*
 * A simulation timetable transformation that wraps chosen delay distributions of matching path
 * entries in a TransformingDelayDistributionSpecification driven by a TimeSpecification. The two
 * matches overrides select trains and path entries; each is true when any configured matcher
 * accepts it. doTransform rebuilds only distribution-aware entries and replaces the raw
 * distribution of each selected time type that has one. The nested builder gathers the time
 * specification and time types, and the outer static methods start a builder preset with one of
 * them.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.cyrilia.trilogy.TimeSpecification;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.macro.train.TimeType;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.simulation.transform.AbstractSimulationTimetableTransformation;
import com.cyrilia.trilogy.simulation.transform.AbstractSimulationTimetableTransformationBuilder;
import com.cyrilia.trilogy.timetable.transform.TimetableTransformationsUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransformDelayDistributionSimTransformation extends AbstractSimulationTimetableTransformation {

    private static final Logger logger = LoggerFactory.getLogger(TransformDelayDistributionSimTransformation.class);

    /**
     * Matchers collected by the base builder; at least one must accept the train for it to count
     * as matching.
     */
    private final List<MacroTrainCourseMatcher> trainMatchers;
    private final List<MacroTrainPathEntryMatcher> pathEntryMatchers;
    private final TimeSpecification delaySpecification;
    /**
     * Null or empty selects no time type, so matching entries are rebuilt without any distribution
     * being wrapped.
     */
    private final Set<TimeType> delayTypes;

    public TransformDelayDistributionSimTransformation(
            List<MacroTrainCourseMatcher> trainMatchers,
            List<MacroTrainPathEntryMatcher> pathEntryMatchers,
            TimeSpecification delaySpecification,
            Set<TimeType> delayTypes) {
        this.trainMatchers = trainMatchers;
        this.pathEntryMatchers = pathEntryMatchers;
        this.delaySpecification = delaySpecification;
        this.delayTypes = delayTypes;
    }

    @Override
    protected boolean matches(MacroTrainCourse train, SimulationTimetable originalTimetable) {
        return TimetableTransformationsUtil.anyMatch(trainMatchers, train);
    }

    @Override
    protected boolean matches(MacroTrainPathEntry entry, SimulationTimetable originalTimetable) {
        return TimetableTransformationsUtil.anyMatch(pathEntryMatchers, entry);
    }

    @Override
    public MacroTrainPathEntry doTransform(MacroTrainPathEntry entry, MacroTrainCourse originalTrain, SimulationTimetable originalTimetable) {
        // Only distribution-aware entries hold distributions; any other entry is returned as the
        // same instance.
        if (!DistributionsAwareMacroTrainPathEntry.class.isInstance(entry)) {
            return entry;
        }

        DistributionsAwareMacroTrainPathEntry distributionsAwareEntry = (DistributionsAwareMacroTrainPathEntry) entry;

        // The builder is seeded from the existing entry, and only selected types get a new
        // distribution below.
        DistributionsAwareMacroTrainPathEntryBuilder builder = DistributionsAwareMacroTrainPathEntryBuilder.builderFor(distributionsAwareEntry);
        // Goes through every TimeType, e.g. with delayTypes {DEPARTURE_INACCURACY} only that
        // type's raw specification is wrapped and all others are left alone.
        for (TimeType delayType : TimeType.values()) {
            if (delayTypes != null && !delayTypes.isEmpty() && delayTypes.contains(delayType)) {
                // A null raw specification means the entry has none for this type, so nothing is
                // added for it.
                DistributionSpecification distributionSpecification = distributionsAwareEntry.getRawDistributionSpecification(delayType);
                if (distributionSpecification != null) {
                    // The original specification is wrapped rather than changed, so the new
                    // entry's distribution is derived from it through delaySpecification.
                    builder.addDistribution(delayType, new TransformingDelayDistributionSpecification(distributionSpecification, delaySpecification));
                }
            }
        }

        return builder.build();
    }

    @Override
    public String toString() {
        return "Transform existing distribution: " + delaySpecification.toString();
    }

    /**
     * Starts a builder with a fixed shift, e.g. delta(60) presets TimeSpecification.delta(60).
     */
    public static TransformDelayDistributionSimTransformationBuilder delta(int delta) {
        return new TransformDelayDistributionSimTransformationBuilder()
                .delaySpecification(TimeSpecification.delta(delta));
    }

    public static TransformDelayDistributionSimTransformationBuilder factor(double factor) {
        return new TransformDelayDistributionSimTransformationBuilder()
                .delaySpecification(TimeSpecification.factor(factor));
    }

    /**
     * The string format is whatever TimeSpecification.fromString accepts.
     */
    public static TransformDelayDistributionSimTransformationBuilder transform(String specification) {
        return new TransformDelayDistributionSimTransformationBuilder()
                .delaySpecification(TimeSpecification.fromString(specification));
    }

    public static TransformDelayDistributionSimTransformationBuilder forTimeType(TimeType delayType) {
        return new TransformDelayDistributionSimTransformationBuilder().forTimeType(delayType);
    }

    /**
     * Presets the time types; the delay specification still has to be set on the returned builder.
     */
    public static TransformDelayDistributionSimTransformationBuilder forTimeTypes(TimeType... delayTypes) {
        return new TransformDelayDistributionSimTransformationBuilder().forTimeTypes(delayTypes);
    }

    public static class TransformDelayDistributionSimTransformationBuilder
            extends AbstractSimulationTimetableTransformationBuilder<TransformDelayDistributionSimTransformation> {

        /**
         * Each delay setter below overwrites this field, so only the last call made before
         * building takes effect.
         */
        private TimeSpecification delaySpecification;
        private Set<TimeType> delayTypes;

        public TransformDelayDistributionSimTransformationBuilder delaySpecification(TimeSpecification delaySpecification) {
            this.delaySpecification = delaySpecification;

            return this;
        }

        public TransformDelayDistributionSimTransformationBuilder incrementDelay(int value) {
            this.delaySpecification = TimeSpecification.delta(value);

            return this;
        }

        /**
         * The value is negated, e.g. decrementDelay(30) stores delta(-30).
         */
        public TransformDelayDistributionSimTransformationBuilder decrementDelay(int value) {
            this.delaySpecification = TimeSpecification.delta(-value);

            return this;
        }

        /**
         * The percentage is turned into a fraction, e.g. incrementPercentage(10) stores
         * deltaFactor(0.1), and decrementPercentage(10) stores deltaFactor(-0.1).
         */
        public TransformDelayDistributionSimTransformationBuilder incrementPercentage(double percentage) {
            this.delaySpecification = TimeSpecification.deltaFactor(percentage / 100);

            return this;
        }

        public TransformDelayDistributionSimTransformationBuilder decrementPercentage(double percentage) {
            this.delaySpecification = TimeSpecification.deltaFactor(-percentage / 100);

            return this;
        }

        /**
         * The factor is passed unchanged, so incrementFactor(0.1) equals incrementPercentage(10).
         */
        public TransformDelayDistributionSimTransformationBuilder incrementFactor(double factor) {
            this.delaySpecification = TimeSpecification.deltaFactor(factor);

            return this;
        }

        public TransformDelayDistributionSimTransformationBuilder decrementFactor(double factor) {
            this.delaySpecification = TimeSpecification.deltaFactor(-factor);

            return this;
        }

        /**
         * percentage(150) stores factor(1.5), the same as factor(1.5).
         */
        public TransformDelayDistributionSimTransformationBuilder percentage(double percentage) {
            this.delaySpecification = TimeSpecification.factor(percentage / 100);

            return this;
        }

        public TransformDelayDistributionSimTransformationBuilder factor(double factor) {
            this.delaySpecification = TimeSpecification.factor(factor);

            return this;
        }

        /**
         * Replaces any earlier set; duplicate arguments collapse, and calling it with no arguments
         * gives an empty set, which selects no type.
         */
        public TransformDelayDistributionSimTransformationBuilder forTimeTypes(TimeType... delayTypes) {
            this.delayTypes = new HashSet<>(Arrays.asList(delayTypes));

            return this;
        }

        /**
         * Delegates to forTimeTypes, so chained forTimeType calls keep only the last type instead
         * of adding to the set.
         */
        public TransformDelayDistributionSimTransformationBuilder forTimeType(TimeType delayType) {
            this.forTimeTypes(delayType);

            return this;
        }

        @Override
        protected TransformDelayDistributionSimTransformation build(
                List<MacroTrainCourseMatcher> trainMatchers,
                List<MacroTrainPathEntryMatcher> pathEntryMatchers,
                List<TrainsetMatcher> trainsetMatchers) {

            // Uses whatever delaySpecification and delayTypes are set when build runs; either may
            // still be null.
            return new TransformDelayDistributionSimTransformation(trainMatchers, pathEntryMatchers, delaySpecification, delayTypes);
        }

    }

    /**
     * Hashes the same four fields that equals compares, so equal objects get equal hashes.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 53 * hash + Objects.hashCode(this.trainMatchers);
        hash = 53 * hash + Objects.hashCode(this.pathEntryMatchers);
        hash = 53 * hash + Objects.hashCode(this.delaySpecification);
        hash = 53 * hash + Objects.hashCode(this.delayTypes);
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
        // Compares exact runtime classes, so an instance of a subclass never equals an instance of
        // this class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final TransformDelayDistributionSimTransformation other = (TransformDelayDistributionSimTransformation) obj;
        if (!Objects.equals(this.trainMatchers, other.trainMatchers)) {
            return false;
        }
        if (!Objects.equals(this.pathEntryMatchers, other.pathEntryMatchers)) {
            return false;
        }
        if (!Objects.equals(this.delaySpecification, other.delaySpecification)) {
            return false;
        }
        if (!Objects.equals(this.delayTypes, other.delayTypes)) {
            return false;
        }
        return true;
    }

}
