package com.cyrilia.trilogy.timetable.transform;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.SedReplacement;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.timetable.MutableTimetable;
import com.cyrilia.trilogy.timetable.Timetable;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adds to the timetable a copy of each matching train, shifted by offsetSeconds and renumbered
 * through a sed-style expression; the original trains are kept.
 */
public class DuplicateTrainTransformation implements TimetableTransformation {

    private static final Logger logger = LoggerFactory.getLogger(DuplicateTrainTransformation.class);

    private final List<MacroTrainMatcher> trainMatchers;
    private final int offsetSeconds;
    private final String newTrainNumber;

    /**
     * Transient, so it is built on first transform rather than read from XML; it is also part of
     * equals and hashCode, so two equal-configured instances can differ once one has run.
     */
    private transient SedReplacement sedReplacement;

    private DuplicateTrainTransformation(List<MacroTrainMatcher> trainMatchers, int offsetSeconds, String newTrainNumber) {
        this.trainMatchers = trainMatchers;
        this.offsetSeconds = offsetSeconds;
        this.newTrainNumber = newTrainNumber;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Duplicate train(s)");
        if (trainMatchers != null && !trainMatchers.isEmpty()) {
            sb.append("matching ").append(trainMatchers.toString()).append(" ");
        }
        sb.append("with offset ").append(offsetSeconds);
        return sb.toString();
    }

    @Override
    public Timetable transform(Timetable originalTimetable) {
        // default: append "-bis" to the original train number
        if (newTrainNumber == null || newTrainNumber.isEmpty()) {
            // Runs on every transform when no expression is set, so the default suffix expression
            // is always rebuilt.
            sedReplacement = new SedReplacement("s/$/-bis/");
        }
        if (sedReplacement == null) {
            sedReplacement = new SedReplacement(newTrainNumber);
        }

        final Set<MacroTrain> newTrains = new HashSet<>();
        for (final MacroTrain train : originalTimetable.findAllTrains(t -> TimetableTransformationsUtil.anyMatch(trainMatchers, t))) {
            // check if match
            final String trainNumber = train.getTrainNumber();
            // Trains whose number the expression does not match are skipped even when the matchers
            // accept them.
            if (sedReplacement.matches(trainNumber)) {

                // Offset is applied before renumbering; the new number is derived from the
                // original number, not from any earlier copy.
                final MacroTrain newTrain = train
                        .offset(offsetSeconds)
                        .withTrainNumber(sedReplacement.replace(trainNumber));

                newTrains.add(newTrain);
            }
        }
        // Returning the same instance when nothing matched lets callers detect that no change was
        // made.
        if (newTrains.isEmpty()) {
            return originalTimetable;
        }

        // clone original timetable, adding all new trains
        final MutableTimetable newTimetable = originalTimetable.toMutable();
        for (final MacroTrain newTrain : newTrains) {
            newTimetable.addTrain(newTrain);
        }
        return newTimetable;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 79 * hash + Objects.hashCode(this.trainMatchers);
        hash = 79 * hash + this.offsetSeconds;
        hash = 79 * hash + Objects.hashCode(this.newTrainNumber);
        hash = 79 * hash + Objects.hashCode(this.sedReplacement);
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
        final DuplicateTrainTransformation other = (DuplicateTrainTransformation) obj;
        if (this.offsetSeconds != other.offsetSeconds) {
            return false;
        }
        if (!Objects.equals(this.newTrainNumber, other.newTrainNumber)) {
            return false;
        }
        if (!Objects.equals(this.trainMatchers, other.trainMatchers)) {
            return false;
        }
        return Objects.equals(this.sedReplacement, other.sedReplacement);
    }

    /**
     * Constructs a new train duplication transformation builder with the provided
     * offset.
     *
     * @param offsetSeconds offset in seconds to be applied to duplicate trains
     * @return a new train duplication transformation builder
     */
    public static DuplicateTrainTransformationBuilder withOffset(int offsetSeconds) {
        return new DuplicateTrainTransformationBuilder().withOffsetSeconds(offsetSeconds);
    }

    /**
     * Constructs a new train duplication transformation builder with the provided
     * offset.
     *
     * @param offsetSeconds offset in seconds to be applied to duplicate trains
     * @return a new train duplication transformation builder
     */
    public static DuplicateTrainTransformationBuilder withOffsetSeconds(int offsetSeconds) {
        return new DuplicateTrainTransformationBuilder().withOffsetSeconds(offsetSeconds);
    }

    /**
     * Constructs a new train duplication transformation builder with the provided
     * offset.
     *
     * @param offsetMinutes offset in minutes to be applied to duplicate trains
     * @return a new train duplication transformation builder
     */
    public static DuplicateTrainTransformationBuilder withOffsetMinutes(int offsetMinutes) {
        return new DuplicateTrainTransformationBuilder().withOffsetMinutes(offsetMinutes);
    }

    /**
     * Constructs a new train duplication transformation builder with the provided
     * offset.
     *
     * @param offsetHours offset in hours to be applied to duplicate trains
     * @return a new train duplication transformation builder
     */
    public static DuplicateTrainTransformationBuilder withOffsetHours(int offsetHours) {
        return new DuplicateTrainTransformationBuilder().withOffsetHours(offsetHours);
    }

    /**
     * Builder for transformations duplicating a train and adding it to the
     * timetable.
     *
     * The user can configure which train(s) to duplicate using
     * {@link AbstractTimetableTransformationBuilder#withTrainMatcher(com.cyrilia.trilogy.macro.train.MacroTrainMatcher)}.
     *
     * The user can configure how the exactly to duplicate and add the train
     * (subsequently referred as the new train) by configuring the following
     * settings of the new train:
     * <ul>
     * <li>the time offset by calling {@link #withOffsetSeconds(int) } methods;</li>
     * <li>the train number by calling {@link #withNewTrainNumber(java.lang.String)
     * }, {@link #withPrefix(java.lang.String) } or {@link #withSuffix(java.lang.String)
     * }.</li>
     * </ul>
     */
    public static class DuplicateTrainTransformationBuilder extends AbstractTimetableTransformationBuilder<DuplicateTrainTransformation> {

        private int offsetSeconds;
        private String newTrainNumber;

        /**
         * Configures the new train to be offset by the provided number of seconds.
         *
         * @param offsetSeconds number of seconds to offset the new train's calendar
         * @return this
         */
        public DuplicateTrainTransformationBuilder withOffset(int offsetSeconds) {
            this.offsetSeconds = offsetSeconds;
            return this;
        }

        /**
         * Configures the new train to be offset by the provided number of seconds.
         *
         * @param offsetSeconds number of seconds to offset the new train's calendar
         * @return this
         */
        public DuplicateTrainTransformationBuilder withOffsetSeconds(int offsetSeconds) {
            this.offsetSeconds = offsetSeconds;
            return this;
        }

        /**
         * Configures the new train to be offset by the provided number of minutes.
         *
         * @param offsetMinutes number of minutes to offset the new train's calendar
         * @return this
         */
        public DuplicateTrainTransformationBuilder withOffsetMinutes(int offsetMinutes) {
            // No overflow check: minutes beyond Integer.MAX_VALUE / 60 wrap around.
            offsetSeconds = offsetMinutes * 60;
            return this;
        }

        /**
         * Configures the new train to be offset by the provided number of hours.
         *
         * @param offsetHours number of hours to offset the new train's calendar
         * @return this
         */
        public DuplicateTrainTransformationBuilder withOffsetHours(int offsetHours) {
            // For example 2 hours gives 7200 seconds; values beyond Integer.MAX_VALUE / 3600 wrap
            // around.
            offsetSeconds = offsetHours * 60 * 60;
            return this;
        }

        /**
         * Configures how to calculate the new train number.
         *
         * @param newTrainNumberExpression an expression to calculate the new train
         * number
         * @return this
         */
        public DuplicateTrainTransformationBuilder withNewTrainNumber(String newTrainNumberExpression) {
            this.newTrainNumber = newTrainNumberExpression;
            return this;
        }

        /**
         * Configures how to compose the new train number appending the provided suffix
         * to the original train number.
         *
         * The suffix can't contain any <code>/</code> symbol.
         *
         * @param suffix a suffix to compose the new train number
         * @return this
         */
        public DuplicateTrainTransformationBuilder withSuffix(String suffix) {
            // A slash would end the sed expression early, so it is rejected; a null suffix throws
            // NullPointerException here.
            Preconditions.checkArgument(!suffix.contains("/"), "Suffix cannot contain a slash symbol.");
            // For example suffix "x" gives "s/$/x/", which turns train "123" into "123x".
            return withNewTrainNumber("s/$/" + suffix + "/");
        }

        /**
         * Configures how to compose the new train number prepending the provided prefix
         * to the original train number.
         *
         * The prefix can't contain any <code>/</code> symbol.
         *
         * @param prefix a prefix to compose the new train number
         * @return this
         */
        public DuplicateTrainTransformationBuilder withPrefix(String prefix) {
            Preconditions.checkArgument(!prefix.contains("/"), "Prefix cannot contain a slash symbol.");
            // For example prefix "R" gives "s/^/R/", which turns "123" into "R123".
            return withNewTrainNumber("s/^/" + prefix + "/");
        }

        @Override
        protected DuplicateTrainTransformation build(List<MacroTrainMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers, List<TrainsetMatcher> trainsetMatchers) {
            return new DuplicateTrainTransformation(trainMatchers, offsetSeconds, newTrainNumber);
        }

    }

}
