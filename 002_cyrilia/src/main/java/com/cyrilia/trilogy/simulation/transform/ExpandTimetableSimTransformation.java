/*
 * Rebuilds a whole timetable with chosen courses pushed later in steps. The courses that the train
 * matchers accept are grouped by the key the train sorter extracts, and the k-th group in
 * ascending key order is shifted by k times offsetSeconds, counting from zero. Every other course
 * is copied unshifted. Connections, dispatching rules and timetable constraints are then recreated
 * against the new timetable, dropping any whose factory returns an empty Optional, and train
 * templates are cloned. The builder requires a sorter and a positive offset.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.google.common.base.Preconditions;
import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainSorter;
import com.cyrilia.trilogy.macro.train.MacroTrainTemplate;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesConnection;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesDispatchingRule;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesTimetableConstraint;
import com.cyrilia.trilogy.simulation.MutableSimulationTimetable;
import com.cyrilia.trilogy.simulation.SimulationTimetable;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Spreads the matching trains in time: they are grouped by the key of a train
 * sorter, and each group in key order is shifted by a further multiple of the
 * offset. Returns the new timetable.
 *
 */
public class ExpandTimetableSimTransformation implements SimulationTimetableTransformation {

    private final List<MacroTrainCourseMatcher> trainMatchers;
    /**
     * Gives each matched course a Comparable key: equal keys share a group, and a null key leaves
     * the course unshifted.
     */
    private final MacroTrainSorter trainSorter;
    /**
     * Step between consecutive groups, in seconds; above zero whenever the builder made the
     * instance.
     */
    private final int offsetSeconds;

    private ExpandTimetableSimTransformation(List<MacroTrainCourseMatcher> trainMatchers, MacroTrainSorter trainSorter, int offsetSeconds) {
        this.trainMatchers = trainMatchers;
        this.trainSorter = trainSorter;
        this.offsetSeconds = offsetSeconds;
    }

    @Override
    public SimulationTimetable transform(SimulationTimetable originalTimetable) {

        // Matching trains
        Set<MacroTrainCourse> matchingTrains = new HashSet<>();
        for (MacroTrainCourse train : originalTimetable.getCourses()) {
            if (SimulationTimetableTransformationsUtil.anyMatch(trainMatchers, train)) {
                matchingTrains.add(train);
            }
        }

        // Tree keys make the groups iterate in ascending natural key order, which is what makes
        // the offsets grow with the key; the keys must be mutually comparable for the tree to
        // accept them.
        Multimap<Comparable, MacroTrainCourse> sortedTrains = MultimapBuilder.treeKeys().hashSetValues().build();
        for (MacroTrainCourse matchingTrain : matchingTrains) {
            Comparable key = trainSorter.extractKey(matchingTrain);
            // A course without a key belongs to no group, so further down it is cloned without a
            // shift.
            if (key != null) {
                sortedTrains.put(key, matchingTrain);
            }
        }

        // Group i gets i * offsetSeconds. E.g. with offset 600 and keys 08:00 {A, B}, 08:05 {C},
        // 09:00 {D}, A and B get 0, C gets 600 and D gets 1200; only the order of the keys counts,
        // not the gaps between them.
        int offset = 0;
        Map<MacroTrainCourse, Integer> offsets = new HashMap<>();
        for (Collection<MacroTrainCourse> trains : sortedTrains.asMap().values()) {
            for (MacroTrainCourse train : trains) {
                offsets.put(train, offset);
            }
            offset += offsetSeconds;
        }

        // Update all trains
        MutableSimulationTimetable newTimetable = originalTimetable.toEmptyMutable();
        // Adds each original course in original order; a grouped course, even one with offset 0,
        // goes through offset(...).ensureNew(), and the rest through cloneTrain().
        for (MacroTrainCourse originalTrain : originalTimetable.getCourses()) {
            if (offsets.containsKey(originalTrain)) {
                newTimetable.addTrain(originalTrain.
                        offset(offsets.get(originalTrain)).
                        ensureNew());
            } else {
                newTimetable.addTrain(originalTrain.cloneTrain());
            }
        }

        // The same scheme for the coursesConnections, dispatchingRules and timetableConstraints
        for (MacroTrainCoursesConnection originalConnection : originalTimetable.getCoursesConnections()) {
            // Runs only after all courses are in newTimetable, which each factory receives; an
            // empty Optional leaves that item out of the result.
            originalConnection.createForNewTimetable(newTimetable).ifPresent(newTimetable::addConnection);
        }

        for (MacroTrainCoursesDispatchingRule originalDispatchingRule : originalTimetable.getCoursesDispatchingRules()) {
            originalDispatchingRule.createForNewTimetable(newTimetable).ifPresent(newTimetable::addDispatchingRule);
        }

        for (MacroTrainCoursesTimetableConstraint originalTimetableConstraint : originalTimetable.getCoursesTimetableConstraints()) {
            originalTimetableConstraint.createForNewTimetable(newTimetable).ifPresent(newTimetable::addTimetableConstraint);
        }

        // Train templates are copied as-is
        for (MacroTrainTemplate originalTemplate : originalTimetable.getTrainTemplates()) {
            newTimetable.addTrainTemplate(originalTemplate.cloneTrain());
        }

        return newTimetable;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The sorter must be non-null here, which the builder ensures.
        sb.append("Expand timetable, sorting train by ").append(trainSorter.toString());

        if (trainMatchers != null && !trainMatchers.isEmpty()) {
            sb.append(" when matching ").append(trainMatchers.toString()).append(" ");
        }

        sb.append(" with offset ").append(offsetSeconds);

        return sb.toString();
    }

    /**
     * Static entry points that convert to seconds, e.g. withOffsetMinutes(10) passes 600 and
     * withOffsetHours(1) passes 3600.
     */
    public static ExpandTimetableSimTransformationBuilder withOffsetSeconds(int offsetSeconds) {
        return new ExpandTimetableSimTransformationBuilder().withOffset(offsetSeconds);
    }

    public static ExpandTimetableSimTransformationBuilder withOffsetMinutes(int offsetMinutes) {
        return new ExpandTimetableSimTransformationBuilder().withOffset(offsetMinutes * 60);
    }

    public static ExpandTimetableSimTransformationBuilder withOffsetHours(int offsetHours) {
        return new ExpandTimetableSimTransformationBuilder().withOffset(offsetHours * 60 * 60);
    }

    /**
     * Sorter and offset start unset, and build rejects them in that state.
     */
    public static class ExpandTimetableSimTransformationBuilder extends AbstractSimulationTimetableTransformationBuilder<ExpandTimetableSimTransformation> {

        private int offsetSeconds;
        private MacroTrainSorter trainSorter;

        public ExpandTimetableSimTransformationBuilder withOffset(int offsetSeconds) {
            this.offsetSeconds = offsetSeconds;
            return this;
        }

        public ExpandTimetableSimTransformationBuilder withOffsetSeconds(int offsetSeconds) {
            this.offsetSeconds = offsetSeconds;
            return this;
        }

        public ExpandTimetableSimTransformationBuilder withOffsetMinutes(int offsetMinutes) {
            offsetSeconds = offsetMinutes * 60;
            return this;
        }

        public ExpandTimetableSimTransformationBuilder withOffsetHours(int offsetHours) {
            offsetSeconds = offsetHours * 60 * 60;
            return this;
        }

        public ExpandTimetableSimTransformationBuilder withTrainSorter(MacroTrainSorter trainSorter) {
            this.trainSorter = trainSorter;
            return this;
        }

        @Override
        protected ExpandTimetableSimTransformation build(List<MacroTrainCourseMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers, List<TrainsetMatcher> trainsetMatchers) {

            // checkState throws IllegalStateException, so a missing sorter or a zero or negative
            // offset fails at build time rather than during transform.
            Preconditions.checkState(trainSorter != null, "Missing trainSorter parameter");
            Preconditions.checkState(offsetSeconds > 0, "Missing offsetSeconds parameter, or set to zero.");

            return new ExpandTimetableSimTransformation(trainMatchers, trainSorter, offsetSeconds);
        }

    }

    /**
     * Covers the same three fields that equals compares.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 59 * hash + Objects.hashCode(this.trainMatchers);
        hash = 59 * hash + Objects.hashCode(this.trainSorter);
        hash = 59 * hash + this.offsetSeconds;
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
        final ExpandTimetableSimTransformation other = (ExpandTimetableSimTransformation) obj;
        if (this.offsetSeconds != other.offsetSeconds) {
            return false;
        }
        if (!Objects.equals(this.trainMatchers, other.trainMatchers)) {
            return false;
        }
        if (!Objects.equals(this.trainSorter, other.trainSorter)) {
            return false;
        }
        return true;
    }

}
