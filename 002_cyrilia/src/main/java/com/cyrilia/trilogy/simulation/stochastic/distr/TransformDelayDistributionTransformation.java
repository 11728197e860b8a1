/*
 * Defines a timetable transformation that wraps the selected delay distributions of matched path
 * entries in a TransformingDelayDistributionSpecification, so that sampled delays are changed by a
 * TimeSpecification. The two matches overrides select trains and entries by an any-match over the
 * configured matchers. doTransform rebuilds only entries that carry distributions. The nested
 * builder collects the delay specification and the time types and receives the matcher lists when
 * build is called. Each static factory starts a builder with one setting already made.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.cyrilia.trilogy.TimeSpecification;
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

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A timetable transform to change a simulation delay distribution.
 */
public class TransformDelayDistributionTransformation extends AbstractTimetableTransformation {
    @SuppressWarnings("unused")
    private static final Logger logger = LoggerFactory.getLogger(TransformDelayDistributionTransformation.class);

    /**
     * The matcher lists are stored as the references passed in; equals and hashCode rely on the
     * lists' own equals and hashCode.
     */
    private final List<MacroTrainMatcher> trainMatchers;
    private final List<MacroTrainPathEntryMatcher> pathEntryMatchers;
    /**
     * Decides how each sampled delay is changed, for example a delta in seconds or a factor;
     * TransformingDelayDistributionSpecification applies it.
     */
    private final TimeSpecification delaySpecification;
    /**
     * Selects which delay types get transformed; a null or empty set means doTransform wraps no
     * distribution at all.
     */
    private final Set<TimeType> delayTypes;

    public TransformDelayDistributionTransformation(final List<MacroTrainMatcher> trainMatchers,
                                                    final List<MacroTrainPathEntryMatcher> pathEntryMatchers,
                                                    final TimeSpecification delaySpecification,
                                                    final Set<TimeType> delayTypes) {
        this.trainMatchers = trainMatchers;
        this.pathEntryMatchers = pathEntryMatchers;
        this.delaySpecification = delaySpecification;
        this.delayTypes = delayTypes;
    }

    @Override
    protected boolean matches(final MacroTrain train, final Timetable originalTimetable) {
        // A train is selected when any train matcher accepts it;
        // TimetableTransformationsUtil.anyMatch decides what an empty list yields.
        return TimetableTransformationsUtil.anyMatch(trainMatchers, train);
    }

    @Override
    protected boolean matches(final MacroTrainPathEntry entry, final Timetable originalTimetable) {
        return TimetableTransformationsUtil.anyMatch(pathEntryMatchers, entry);
    }

    @Override
    public MacroTrainPathEntry doTransform(final MacroTrainPathEntry entry,
                                           final MacroTrain originalTrain, final Timetable originalTimetable) {
        // Entries without distribution data are returned unchanged, as the same instance.
        if (!DistributionsAwareMacroTrainPathEntry.class.isInstance(entry)) {
            return entry;
        }

        DistributionsAwareMacroTrainPathEntry distributionsAwareEntry = DistributionsAwareMacroTrainPathEntry.class.cast(entry);
        // The builder is seeded from the existing entry, and only the types chosen in the loop
        // below receive an added distribution.
        DistributionsAwareMacroTrainPathEntryBuilder builder = DistributionsAwareMacroTrainPathEntryBuilder.builderFor(distributionsAwareEntry);

        // Walks every TimeType but acts only on types that are in delayTypes and already have a
        // raw distribution. A selected type whose distribution is null stays without one; it does
        // not get a transformed default.
        for (final TimeType delayType : TimeType.values()) {
            if (delayTypes != null && !delayTypes.isEmpty()) {
                if (delayTypes.contains(delayType)) {
                    DistributionSpecification distributionSpecification = distributionsAwareEntry.getRawDistributionSpecification(delayType);
                    if (distributionSpecification != null) {
                        // The raw specification is wrapped rather than resolved, so resolving it
                        // against the distributions and the fallback still happens later, in
                        // getSampler.
                        builder.addDistribution(delayType, new TransformingDelayDistributionSpecification(distributionSpecification, delaySpecification));
                    }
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
     * Each static factory creates a fresh builder with a single setting, so matchers and any other
     * setting must still be added before build.
     */
    public static TransformDelayDistributionTransformationBuilder delta(int seconds) {
        return new TransformDelayDistributionTransformationBuilder()
                .delaySpecification(TimeSpecification.delta(seconds));
    }

    public static TransformDelayDistributionTransformationBuilder factor(double factor) {
        return new TransformDelayDistributionTransformationBuilder()
                .delaySpecification(TimeSpecification.factor(factor));
    }

    public static TransformDelayDistributionTransformationBuilder transform(String transformSpecification) {
        return new TransformDelayDistributionTransformationBuilder()
                .delaySpecification(TimeSpecification.fromString(transformSpecification));
    }

    public static TransformDelayDistributionTransformationBuilder forTimeType(TimeType delayType) {
        return new TransformDelayDistributionTransformationBuilder()
                .forTimeType(delayType);
    }

    public static TransformDelayDistributionTransformationBuilder forTimeTypes(TimeType... delayTypes) {
        return new TransformDelayDistributionTransformationBuilder()
                .forTimeTypes(delayTypes);
    }

    /**
     * Every delay setter overwrites the same delaySpecification field, so the last one called
     * wins; for example, factor(2) followed by incrementDelay(30) keeps only the 30-second delta.
     */
    public static class TransformDelayDistributionTransformationBuilder extends AbstractTimetableTransformationBuilder<TransformDelayDistributionTransformation> {
        private TimeSpecification delaySpecification;
        private Set<TimeType> delayTypes;

        public TransformDelayDistributionTransformationBuilder delaySpecification(TimeSpecification delaySpecification) {
            this.delaySpecification = delaySpecification;
            return this;
        }

        public TransformDelayDistributionTransformationBuilder incrementDelay(int seconds) {
            this.delaySpecification = TimeSpecification.delta(seconds);
            return this;
        }

        public TransformDelayDistributionTransformationBuilder decrementDelay(int seconds) {
            this.delaySpecification = TimeSpecification.delta(-seconds);
            return this;
        }

        /**
         * The percentage setters divide by 100: incrementPercentage(10) gives deltaFactor(0.1),
         * and decrementPercentage(10) gives deltaFactor(-0.1).
         */
        public TransformDelayDistributionTransformationBuilder incrementPercentage(double percentage) {
            this.delaySpecification = TimeSpecification.deltaFactor(percentage / 100.0);
            return this;
        }

        public TransformDelayDistributionTransformationBuilder decrementPercentage(double percentage) {
            this.delaySpecification = TimeSpecification.deltaFactor(-percentage / 100.0);
            return this;
        }

        /**
         * The factor variants pass the value without scaling, so incrementFactor(0.1) sets the
         * same specification as incrementPercentage(10).
         */
        public TransformDelayDistributionTransformationBuilder incrementFactor(double factor) {
            this.delaySpecification = TimeSpecification.deltaFactor(factor);
            return this;
        }

        public TransformDelayDistributionTransformationBuilder decrementFactor(double factor) {
            this.delaySpecification = TimeSpecification.deltaFactor(-factor);
            return this;
        }

        /**
         * Unlike the increment and decrement variants, these set a plain factor: percentage(50)
         * gives factor(0.5).
         */
        public TransformDelayDistributionTransformationBuilder percentage(double percentage) {
            this.delaySpecification = TimeSpecification.factor(percentage / 100.0);
            return this;
        }

        public TransformDelayDistributionTransformationBuilder factor(double factor) {
            this.delaySpecification = TimeSpecification.factor(factor);
            return this;
        }

        public TransformDelayDistributionTransformationBuilder forTimeTypes(TimeType... timeTypes) {
            // Copies the varargs into a new HashSet, so duplicates collapse and order is lost;
            // calling it again replaces the earlier set instead of adding to it.
            this.delayTypes = new HashSet<>(Arrays.asList(timeTypes));
            return this;
        }

        public TransformDelayDistributionTransformationBuilder forTimeType(TimeType timeType) {
            return this.forTimeTypes(timeType);
        }

        @Override
        protected TransformDelayDistributionTransformation build(List<MacroTrainMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers,
                                                                List<TrainsetMatcher> trainsetMatchers) {
            // If no time type was ever set, delayTypes is still null here, and the built
            // transformation wraps no distribution.
            return new TransformDelayDistributionTransformation(trainMatchers, pathEntryMatchers,
                    delaySpecification, delayTypes);
        }

    }

    @Override
    public int hashCode() {
        // Combines the same four fields that equals compares, so equal transformations get equal
        // hashes.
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
        // An exact class check, so an instance of a subclass never equals an instance of this
        // class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final TransformDelayDistributionTransformation other = (TransformDelayDistributionTransformation) obj;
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
