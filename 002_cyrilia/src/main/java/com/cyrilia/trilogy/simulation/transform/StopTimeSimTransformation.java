/*
 * Changes the stop time at intermediate stops of selected trains in a simulation timetable. A
 * train is selected through the train matchers. Within it, an entry is selected through the
 * intermediate-stop test and the path entry matchers. doTransform then replaces the entry's stop
 * time with what the TimeSpecification computes from the current one. The static factories each
 * pick one of four kinds of specification and return a builder that holds it until build supplies
 * the matcher lists. equals and hashCode both use all three fields, so two instances built from
 * equal parts compare equal.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.cyrilia.trilogy.TimeSpecification;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.timetable.transform.TimetableTransformationsUtil;

import java.util.List;
import java.util.Objects;

public class StopTimeSimTransformation extends AbstractSimulationTimetableTransformation {

    private final List<MacroTrainCourseMatcher> trainMatchers;
    private final List<MacroTrainPathEntryMatcher> pathEntryMatchers;
    /**
     * Turns an entry's current stop time into the new one; its toString also forms this
     * transformation's toString.
     */
    private final TimeSpecification stopTimeSpecification;

    public StopTimeSimTransformation(List<MacroTrainCourseMatcher> trainMatchers,
                             List<MacroTrainPathEntryMatcher> pathEntryMatchers,
                             TimeSpecification stopTimeSpecification) {
        this.trainMatchers = trainMatchers;
        this.pathEntryMatchers = pathEntryMatchers;
        this.stopTimeSpecification = stopTimeSpecification;
    }

    @Override
    protected boolean matches(MacroTrainCourse train, SimulationTimetable originalTimetable) {
        // A train is selected only when anyMatch over the train matchers returns true for it.
        if (!TimetableTransformationsUtil.anyMatch(this.trainMatchers, train)) return false;
        return true;
    }

    @Override
    protected boolean matches(MacroTrainPathEntry entry, SimulationTimetable originalTimetable) {
        // Entries that are not intermediate stops are rejected before any path entry matcher is
        // consulted.
        if (!entry.isIntermediateStop()) return false;
        if (!TimetableTransformationsUtil.anyMatch(this.pathEntryMatchers, entry)) return false;
        return true;
    }

    @Override
    public MacroTrainPathEntry doTransform(MacroTrainPathEntry entry, MacroTrainCourse originalTrain, SimulationTimetable originalTimetable) {
        // Repeats the intermediate-stop test, so an entry handed in directly without passing
        // through matches comes back unchanged.
        if (!entry.isIntermediateStop()) return entry;
        return entry.withMutations(b -> b.withStopTime(this.stopTimeSpecification.getNewTime(entry.getStopTime())));
    }

    @Override
    public String toString() {
        return "StopTime: " + this.stopTimeSpecification.toString();
    }
    
    
    @Override
    public int hashCode() {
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
        // Exact class comparison, so an instance of a subclass never equals an instance of this
        // class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final StopTimeSimTransformation other = (StopTimeSimTransformation) obj;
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
    
    
    // BUILDERS
    public static StopTimeTransformationBuilder withStopTime(int stopTime) {
        // The four factories differ only in which kind of TimeSpecification they wrap for the
        // builder.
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

    public static class StopTimeTransformationBuilder extends AbstractSimulationTimetableTransformationBuilder<StopTimeSimTransformation> {

        private final TimeSpecification stopTimeSpecification;

        public StopTimeTransformationBuilder(TimeSpecification stopTimeSpecification) {
            this.stopTimeSpecification = stopTimeSpecification;
        }

        @Override
        protected StopTimeSimTransformation build(List<MacroTrainCourseMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers, List<TrainsetMatcher> trainsetMatchers) {
            // The matcher lists come from the base builder; this builder contributes only the stop
            // time specification.
            return new StopTimeSimTransformation(trainMatchers, pathEntryMatchers, this.stopTimeSpecification);
        }

    }

    

}
