/*
 * Replaces the stop time at intermediate stops of matching trains with a value computed by a
 * TimeSpecification from the current stop time. It fills in the train filter, the entry filter and
 * the per-entry rewrite of AbstractTimetableTransformation. The static factories choose the kind
 * of TimeSpecification, and the builder supplies the matchers.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.cyrilia.trilogy.TimeSpecification;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.timetable.Timetable;

import java.util.List;
import java.util.Objects;

/**
 * Change a matching intermediate stop time to a new value.
 */
public class StopTimeTransformation extends AbstractTimetableTransformation {

    /**
     * A train qualifies only if at least one of these matches it.
     */
    private final List<MacroTrainMatcher> trainMatchers;
    /**
     * Tested only on intermediate stops; at least one must match for the entry's stop time to
     * change.
     */
    private final List<MacroTrainPathEntryMatcher> pathEntryMatchers;
    /**
     * Computes each new stop time from the entry's existing stop time.
     */
    private final TimeSpecification stopTimeSpecification;

    public StopTimeTransformation(
            List<MacroTrainMatcher> trainMatchers,
            List<MacroTrainPathEntryMatcher> pathEntryMatchers,
            TimeSpecification stopTimeSpecification) {
        this.trainMatchers = trainMatchers;
        this.pathEntryMatchers = pathEntryMatchers;
        this.stopTimeSpecification = stopTimeSpecification;
    }

    @Override
    protected boolean matches(MacroTrain train, Timetable originalTimetable) {

        if (!TimetableTransformationsUtil.anyMatch(trainMatchers, train)) {
            return false;
        }

        return true;
    }

    @Override
    protected boolean matches(MacroTrainPathEntry entry, Timetable originalTimetable) {

        // Origin, destination and pass-through entries are rejected before the matchers run, so no
        // matcher can select them.
        if (!entry.isIntermediateStop()) {
            return false;
        }

        if (!TimetableTransformationsUtil.anyMatch(pathEntryMatchers, entry)) {
            return false;
        }

        return true;
    }

    @Override
    public MacroTrainPathEntry doTransform(MacroTrainPathEntry entry, MacroTrain originalTrain, Timetable originalTimetable) {

        // Repeats the intermediate-stop test, so an entry that reaches this method without passing
        // matches is still returned unchanged rather than given a stop time.
        if (!entry.isIntermediateStop()) {
            return entry;
        }

        // Returns a modified copy built through withMutations; the original entry is passed back
        // only on the early exit above.
        return entry.withMutations(b -> b.withStopTime(stopTimeSpecification.getNewTime(entry.getStopTime())));
    }

    @Override
    public String toString() {
        return "StopTime: " + stopTimeSpecification.toString();
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal transformations hash alike.
        int hash = 7;
        hash = 89 * hash + Objects.hashCode(this.trainMatchers);
        hash = 89 * hash + Objects.hashCode(this.pathEntryMatchers);
        hash = 89 * hash + Objects.hashCode(this.stopTimeSpecification);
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
        final StopTimeTransformation other = (StopTimeTransformation) obj;
        if (!Objects.equals(this.trainMatchers, other.trainMatchers)) {
            return false;
        }
        if (!Objects.equals(this.pathEntryMatchers, other.pathEntryMatchers)) {
            return false;
        }
        if (!Objects.equals(this.stopTimeSpecification, other.stopTimeSpecification)) {
            return false;
        }
        return true;
    }

    /**
     * Each factory fixes how the new stop time is derived (absolute, delta, factor or delta
     * factor) and starts a builder that then collects the matchers.
     */
    public static StopTimeTransformationBuilder withStopTime(int stopTime) {
        return new StopTimeTransformationBuilder(TimeSpecification.absolute(stopTime));
    }

    public static StopTimeTransformationBuilder withStopTimeDelta(int delta) {
        return new StopTimeTransformationBuilder(TimeSpecification.delta(delta));
    }

    public static StopTimeTransformationBuilder withStopTimeFactor(double factor) {
        return new StopTimeTransformationBuilder(TimeSpecification.factor(factor));
    }

    public static StopTimeTransformationBuilder withStopTimeDeltaFactor(double deltaFactor) {
        return new StopTimeTransformationBuilder(TimeSpecification.deltaFactor(deltaFactor));
    }

    public static class StopTimeTransformationBuilder extends AbstractTimetableTransformationBuilder<StopTimeTransformation> {

        private final TimeSpecification stopTimeSpecification;

        public StopTimeTransformationBuilder(TimeSpecification stopTimeSpecification) {
            this.stopTimeSpecification = stopTimeSpecification;
        }

        /**
         * Unlike the split builder, this one does not require any path-entry matchers before
         * building.
         */
        @Override
        protected StopTimeTransformation build(
                List<MacroTrainMatcher> trainMatchers,
                List<MacroTrainPathEntryMatcher> pathEntryMatchers,
                List<TrainsetMatcher> trainsetMatchers) {

            return new StopTimeTransformation(trainMatchers, pathEntryMatchers, stopTimeSpecification);
        }

    }

}
