/*
 * Spaces out the trains picked by the matchers so that they keep the order given by a train
 * sorter: trains are grouped by the sorter's key, each key in ascending order is given the next
 * multiple of the offset, and those trains are shifted by it. The transform builds a fresh
 * timetable, copying unmatched or unsortable trains unchanged, then rebuilds connections,
 * dispatching rules and timetable constraints against it and clones the train templates. Instances
 * come from the builder, whose build checks that a sorter and a positive offset were set.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.google.common.base.Preconditions;
import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainSorter;
import com.cyrilia.trilogy.macro.train.MacroTrainTemplate;
import com.cyrilia.trilogy.macro.train.MacroTrainsConnection;
import com.cyrilia.trilogy.macro.train.MacroTrainsDispatchingRule;
import com.cyrilia.trilogy.macro.train.MacroTrainsTimetableConstraint;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.timetable.MutableTimetable;
import com.cyrilia.trilogy.timetable.Timetable;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class ExpandTimetableTransformation implements TimetableTransformation {

    private final List<MacroTrainMatcher> trainMatchers;
    /**
     * Supplies the comparable key that orders matching trains; a null key leaves a train out of
     * the spacing.
     */
    private final MacroTrainSorter trainSorter;
    /**
     * Gap in seconds between consecutive key groups; the builder rejects zero or negative values.
     */
    private final int offsetSeconds;

    private ExpandTimetableTransformation(List<MacroTrainMatcher> trainMatchers, MacroTrainSorter trainComparator, int offsetSeconds) {
        this.trainMatchers = trainMatchers;
        this.trainSorter = trainComparator;
        this.offsetSeconds = offsetSeconds;
    }

    @Override
    public Timetable transform(Timetable timetable) {

        // find matching trains
        final Set<MacroTrain> matchingTrains = new HashSet<>();
        // Matching trains go into a HashSet, so trains equal to one another are counted once.
        for (final MacroTrain train : timetable.getTrains()) {
            if (TimetableTransformationsUtil.anyMatch(trainMatchers, train)) {
                matchingTrains.add(train);
            }
        }

        // sort matching trains
        final Multimap<Comparable, MacroTrain> sortedTrains = MultimapBuilder.treeKeys().hashSetValues().build();
        for (final MacroTrain matchingTrain : matchingTrains) {
            // Keys go into a tree-keyed multimap, so they must be mutually comparable; trains with
            // equal keys share one key entry.
            final Comparable key = trainSorter.extractKey(matchingTrain);
            if (key == null) {
                // skip trains that cannot be sorted
                continue;
            }
            sortedTrains.put(key, matchingTrain);
        }

        // calculate new departure time to keep same sorting
        int offset = 0;
        final Map<MacroTrain, Integer> offsets = new HashMap<>();
        // Key groups are walked in ascending key order and every train of a group gets the same
        // offset. With offsetSeconds 600 and keys A < B < C, where B holds two trains, A gets 0,
        // both B trains get 600 and C gets 1200, so the first group stays in place.
        for (final Collection<MacroTrain> trains : sortedTrains.asMap().values()) {
            for (final MacroTrain train : trains) {
                offsets.put(train, offset);
            }
            offset += offsetSeconds;
        }

        // offset the sorted trains, clone all the others
        final MutableTimetable newTimetable = timetable.toEmptyMutable();
        for (final MacroTrain originalTrain : timetable.getTrains()) {
            // Only trains that matched and had a key are in offsets; all other trains, including
            // ones skipped for a null key, are copied with cloneTrain and keep their times.
            if (offsets.containsKey(originalTrain)) {
                newTimetable.addTrain(
                        originalTrain.offset(offsets.get(originalTrain)).ensureNew()
                );
            }
            else {
                newTimetable.addTrain(originalTrain.cloneTrain());
            }
        }

        // recreate connections for the new timetable, where possible
        for (final MacroTrainsConnection originalConnection : timetable.getConnections()) {
            // These loops run only after every train has been added, so each connection, rule and
            // constraint is rebuilt against the complete new timetable; those whose Optional is
            // empty are not carried over.
            originalConnection.createForNewTimetable(newTimetable).ifPresent(newTimetable::addConnection);
        }

        // recreate dispatching rules for the new timetable, where possible
        for (final MacroTrainsDispatchingRule originalDispatchingRule : timetable.getDispatchingRules()) {
            originalDispatchingRule.createForNewTimetable(newTimetable).ifPresent(newTimetable::addDispatchingRule);
        }

        // recreate timetable constraints for the new timetable, where possible
        for (final MacroTrainsTimetableConstraint originalTimetableConstraint : timetable.getTimetableConstraints()) {
            originalTimetableConstraint.createForNewTimetable(newTimetable).ifPresent(newTimetable::addTimetableConstraint);
        }

        // add train templates
        for (final MacroTrainTemplate originalTemplate : timetable.getTrainTemplates()) {
            // Templates are cloned as they are, without any offset.
            newTimetable.addTrainTemplate(originalTemplate.cloneTrain());
        }

        return newTimetable;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Expand timetable, sorting train by ").append(trainSorter.toString());
        if (trainMatchers != null && !trainMatchers.isEmpty()) {
            sb.append(" when matching ").append(trainMatchers.toString()).append(" ");
        }
        sb.append(" with offset ").append(offsetSeconds);
        return sb.toString();
    }

    /**
     * Static entry points start a builder with the offset converted to seconds, e.g.
     * withOffsetMinutes(5) gives 300.
     */
    public static ExpandTimetableTransformationBuilder withOffsetSeconds(int offsetSeconds) {
        return new ExpandTimetableTransformationBuilder().withOffset(offsetSeconds);
    }

    public static ExpandTimetableTransformationBuilder withOffsetMinutes(int offsetMinutes) {
        return new ExpandTimetableTransformationBuilder().withOffset(offsetMinutes * 60);
    }

    public static ExpandTimetableTransformationBuilder withOffsetHours(int offsetHours) {
        return new ExpandTimetableTransformationBuilder().withOffset(offsetHours * 60 * 60);
    }

    public static class ExpandTimetableTransformationBuilder extends AbstractTimetableTransformationBuilder<ExpandTimetableTransformation> {

        private int offsetSeconds;
        private MacroTrainSorter trainSorter;

        public ExpandTimetableTransformationBuilder withOffset(int offsetSeconds) {
            this.offsetSeconds = offsetSeconds;
            return this;
        }

        /**
         * Same as withOffset; both overwrite any offset set earlier on this builder, as do the
         * minute and hour variants.
         */
        public ExpandTimetableTransformationBuilder withOffsetSeconds(int offsetSeconds) {
            this.offsetSeconds = offsetSeconds;
            return this;
        }

        public ExpandTimetableTransformationBuilder withOffsetMinutes(int offsetMinutes) {
            offsetSeconds = offsetMinutes * 60;
            return this;
        }

        public ExpandTimetableTransformationBuilder withOffsetHours(int offsetHours) {
            offsetSeconds = offsetHours * 60 * 60;
            return this;
        }

        public ExpandTimetableTransformationBuilder withTrainSorter(MacroTrainSorter trainSorter) {
            this.trainSorter = trainSorter;
            return this;
        }

        @Override
        protected ExpandTimetableTransformation build(List<MacroTrainMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers, List<TrainsetMatcher> trainsetMatchers) {
            // Path entry and trainset matchers are ignored; building fails with
            // IllegalStateException when no sorter was given or the offset is zero or negative.
            Preconditions.checkState(trainSorter != null, "Missing trainSorter parameter");
            Preconditions.checkState(offsetSeconds > 0, "Missing offsetSeconds parameter, or set to zero.");
            return new ExpandTimetableTransformation(trainMatchers, trainSorter, offsetSeconds);
        }

    }

    /**
     * Hash and equality cover matchers, sorter and offset, the same three fields, so equal
     * transformations hash alike.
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
        final ExpandTimetableTransformation other = (ExpandTimetableTransformation) obj;
        if (this.offsetSeconds != other.offsetSeconds) {
            return false;
        }
        if (!Objects.equals(this.trainMatchers, other.trainMatchers)) {
            return false;
        }
        return Objects.equals(this.trainSorter, other.trainSorter);
    }

}
