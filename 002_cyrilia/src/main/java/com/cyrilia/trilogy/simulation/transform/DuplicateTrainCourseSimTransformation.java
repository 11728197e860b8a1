/*
 * Adds to a timetable a time-shifted, renamed copy of each course that the train matchers select
 * and whose train number the sed-style expression matches. The expression is kept as text. It
 * becomes a SedReplacement on the first transform call, or on every call when no expression is
 * set, and is then used both to test and to rewrite the number. When nothing is copied, the input
 * timetable is returned itself. Otherwise the copies are added to its mutable form and the
 * originals are kept. The static withOffset... factories start the nested builder, which turns
 * minutes or hours into seconds.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.SedReplacement;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.simulation.MutableSimulationTimetable;
import com.cyrilia.trilogy.simulation.SimulationTimetable;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Transformation that duplicates the trains that match specific matchers with
 * an slight departure time offset, and renaming the train with an optional sed
 * expression (defaults to append "-bis" to the train number).
 *
 */
public class DuplicateTrainCourseSimTransformation implements SimulationTimetableTransformation {

    private static final Logger logger = LoggerFactory.getLogger(DuplicateTrainCourseSimTransformation.class);

    /**
     * Course filter given to SimulationTimetableTransformationsUtil.anyMatch for each course of
     * the timetable.
     */
    private final List<MacroTrainCourseMatcher> trainMatchers;
    /**
     * Shift of each copy in seconds; the builder sets no bound, so zero or negative values pass
     * through.
     */
    private final int offsetSeconds;
    /**
     * Sed-style expression for the copy's train number; null or empty selects "s/$/-bis/".
     */
    private final String newTrainNumber;
    /**
     * Built during transform and reused afterwards; being transient, it is skipped by
     * serialization, so a deserialized instance starts with null and builds it again.
     */
    private transient SedReplacement sedReplacement;

    private DuplicateTrainCourseSimTransformation(List<MacroTrainCourseMatcher> trainMatchers, int offsetSeconds, String newTrainNumber) {
        this.trainMatchers = trainMatchers;
        this.offsetSeconds = offsetSeconds;
        this.newTrainNumber = newTrainNumber;
    }

    /**
     * Lists the matchers only when there are some, e.g. "Duplicate train(s) with offset 300" when
     * there are none.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Duplicate train(s) ");

        if (trainMatchers != null && !trainMatchers.isEmpty()) {
            sb.append("matching ").append(trainMatchers.toString()).append(" ");
        }

        sb.append("with offset ").append(offsetSeconds);

        return sb.toString();
    }

    @Override
    public SimulationTimetable transform(SimulationTimetable originalTimetable) {

        // Prepare replace of train number
        if (newTrainNumber == null || newTrainNumber.isEmpty()) {
            // If no new train number, we add the default "-bis" suffix
            sedReplacement = new SedReplacement("s/$/-bis/");
        }

        // Caches the parsed expression only for a non-empty newTrainNumber; the default branch
        // above assigns a fresh object on every call, so this test is then false.
        if (sedReplacement == null) {
            sedReplacement = new SedReplacement(newTrainNumber);
        }

        // Matching trains
        Set<MacroTrainCourse> newTrains = new HashSet<>();

        // The matcher test runs as the findAllCourses predicate, and the sed match below is a
        // second filter, so a selected course whose number the expression does not match gets no
        // copy.
        for (MacroTrainCourse train : originalTimetable.findAllCourses(c -> SimulationTimetableTransformationsUtil.anyMatch(trainMatchers, c))) {

            String trainNumber = train.getTrainNumber();
            if (sedReplacement.matches(trainNumber)) {

                // E.g. course 1234 with offset 300 and the default expression yields 1234-bis, 300
                // seconds later; the HashSet keeps one copy of courses that are equal under
                // MacroTrainCourse.equals.
                newTrains.add(train.
                        offset(offsetSeconds).
                        withTrainNumber(sedReplacement.replace(trainNumber)));
            }
        }

        if (newTrains.isEmpty()) {
            // No modification, do not copy the timetable, return as is.
            return originalTimetable;
        }

        // Add new trains
        MutableSimulationTimetable newTimetable = originalTimetable.toMutable();
        // Copies go into the timetable from toMutable; no original course is removed.
        for (MacroTrainCourse newTrain : newTrains) {
            newTimetable.addTrain(newTrain);
        }

        return newTimetable;
    }

    /**
     * Combines matchers, offset, expression text and the cached sedReplacement, the same fields
     * that equals compares.
     */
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
        final DuplicateTrainCourseSimTransformation other = (DuplicateTrainCourseSimTransformation) obj;
        if (this.offsetSeconds != other.offsetSeconds) {
            return false;
        }
        if (!Objects.equals(this.newTrainNumber, other.newTrainNumber)) {
            return false;
        }
        if (!Objects.equals(this.trainMatchers, other.trainMatchers)) {
            return false;
        }
        if (!Objects.equals(this.sedReplacement, other.sedReplacement)) {
            return false;
        }
        return true;
    }
    
    
    

    /**
     * Creates a builder for a timetable transformation that duplicates the
     * matching trains with a given time offset.
     */
    public static DuplicateTrainSimTransformationBuilder withOffset(int offsetSeconds) {
        // Same as withOffsetSeconds: the value is taken as seconds.
        return new DuplicateTrainSimTransformationBuilder().withOffsetSeconds(offsetSeconds);
    }

    /**
     * Creates a builder for a timetable transformation that duplicates the
     * matching trains with a given time offset in seconds.
     */
    public static DuplicateTrainSimTransformationBuilder withOffsetSeconds(int offsetSeconds) {
        return new DuplicateTrainSimTransformationBuilder().withOffsetSeconds(offsetSeconds);
    }

    /**
     * Creates a builder for a timetable transformation that duplicates the
     * matching trains with a given time offset in minutes.
     */
    public static DuplicateTrainSimTransformationBuilder withOffsetMinutes(int offsetMinutes) {
        // Minutes become seconds in the builder, e.g. 5 becomes 300.
        return new DuplicateTrainSimTransformationBuilder().withOffsetMinutes(offsetMinutes);
    }

    /**
     * Creates a builder for a timetable transformation that duplicates the
     * matching trains with a given time offset in hours.
     */
    public static DuplicateTrainSimTransformationBuilder withOffsetHours(int offsetHours) {
        // e.g. 2 hours becomes 7200 seconds.
        return new DuplicateTrainSimTransformationBuilder().withOffsetHours(offsetHours);
    }

    /**
     * Builder for
     * {@link DuplicateTrainCourseSimTransformation}.
     */
    public static class DuplicateTrainSimTransformationBuilder extends AbstractSimulationTimetableTransformationBuilder<DuplicateTrainCourseSimTransformation> {

        /**
         * The last withOffset... call wins; if none is made, the value stays 0.
         */
        private int offsetSeconds;
        /**
         * Null unless withNewTrainNumber, withSuffix or withPrefix was called; the last of these
         * wins.
         */
        private String newTrainNumber;

        public DuplicateTrainSimTransformationBuilder withOffset(int offsetSeconds) {
            this.offsetSeconds = offsetSeconds;
            return this;
        }

        public DuplicateTrainSimTransformationBuilder withOffsetSeconds(int offsetSeconds) {
            this.offsetSeconds = offsetSeconds;
            return this;
        }

        public DuplicateTrainSimTransformationBuilder withOffsetMinutes(int offsetMinutes) {
            offsetSeconds = offsetMinutes * 60;
            return this;
        }

        public DuplicateTrainSimTransformationBuilder withOffsetHours(int offsetHours) {
            offsetSeconds = offsetHours * 60 * 60;
            return this;
        }

        public DuplicateTrainSimTransformationBuilder withNewTrainNumber(String newTrainNumber) {
            this.newTrainNumber = newTrainNumber;
            return this;
        }

        /**
         * E.g. "-ter" gives "s/$/-ter/". A slash would end the expression early, so it is rejected
         * with IllegalArgumentException, and a null suffix throws at contains.
         */
        public DuplicateTrainSimTransformationBuilder withSuffix(String suffix) {

            Preconditions.checkArgument(!suffix.contains("/"), "Suffix cannot contain a slash symbol.");

            return withNewTrainNumber("s/$/" + suffix + "/");
        }

        /**
         * E.g. "X" gives "s/^/X/", putting X before the number.
         */
        public DuplicateTrainSimTransformationBuilder withPrefix(String prefix) {

            Preconditions.checkArgument(!prefix.contains("/"), "Prefix cannot contain a slash symbol.");

            return withNewTrainNumber("s/^/" + prefix + "/");
        }

        @Override
        protected DuplicateTrainCourseSimTransformation build(List<MacroTrainCourseMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers, List<TrainsetMatcher> trainsetMatchers) {
            // Only matchers, offset and expression text reach the transformation, and nothing is
            // validated here.
            return new DuplicateTrainCourseSimTransformation(trainMatchers, offsetSeconds, newTrainNumber);
        }

    }

}
