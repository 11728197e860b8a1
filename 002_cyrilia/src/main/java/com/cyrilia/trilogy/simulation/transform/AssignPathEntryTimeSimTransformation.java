/*
 * Adds a time of one fixed type, name and value to selected path entries of selected trains. A
 * train qualifies when any of its train matchers accepts it, and an entry qualifies when any entry
 * matcher accepts it. doTransform returns the entry produced by withMutations. Instances are
 * created only by the builder from assignTime; the builder receives the matcher lists in its build
 * call and ignores the trainset matchers. Equality covers the matcher lists as well, so it relies
 * on the matchers' own equals.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.macro.train.TimeType;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.simulation.SimulationTimetable;

import java.util.List;
import java.util.Objects;

/**
 * Adds a named path entry time of one type to the matching entries of the matching trains.
 */
public class AssignPathEntryTimeSimTransformation extends AbstractSimulationTimetableTransformation {

    private final List<MacroTrainCourseMatcher> trainMatchers;
    private final List<MacroTrainPathEntryMatcher> pathEntryMatchers;
    private final TimeType timeType;
    private final String name;
    private final int time;

    private AssignPathEntryTimeSimTransformation(List<MacroTrainCourseMatcher> trainMatchers,
                                                 List<MacroTrainPathEntryMatcher> pathEntryMatchers,
                                                 TimeType timeType, String name, int time) {
        this.trainMatchers = trainMatchers;
        this.pathEntryMatchers = pathEntryMatchers;
        this.timeType = timeType;
        this.name = name;
        this.time = time;
    }

    @Override
    protected boolean matches(MacroTrainCourse train, SimulationTimetable originalTimetable) {
        // Decides train selection from the train matchers alone.
        return SimulationTimetableTransformationsUtil.anyMatch(trainMatchers, train);
    }

    @Override
    protected boolean matches(MacroTrainPathEntry entry, SimulationTimetable originalTimetable) {
        // Decides entry selection from the entry matchers alone.
        return SimulationTimetableTransformationsUtil.anyMatch(pathEntryMatchers, entry);
    }

    @Override
    protected MacroTrainPathEntry doTransform(MacroTrainPathEntry entry, MacroTrainCourse originalTrain, SimulationTimetable originalTimetable) {
        // The entry returned by withMutations, with the named time added, replaces the original.
        // No other field of the entry is touched here.
        return entry.withMutations(b -> b.addPathEntryTime(timeType, name, time));
    }

    @Override
    public String toString() {
        // Shows the type, name and time only, not the matchers; two transformations with different
        // matchers can print the same.
        return "AssignPathEntryTime: " + timeType + " " + name + " = " + time;
    }

    @Override
    public int hashCode() {
        return Objects.hash(trainMatchers, pathEntryMatchers, timeType, name, time);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final AssignPathEntryTimeSimTransformation other = (AssignPathEntryTimeSimTransformation) obj;
        return time == other.time
                && timeType == other.timeType
                && Objects.equals(name, other.name)
                && Objects.equals(trainMatchers, other.trainMatchers)
                && Objects.equals(pathEntryMatchers, other.pathEntryMatchers);
    }

    // BUILDERS
    public static AssignPathEntryTimeSimTransformationBuilder assignTime(TimeType timeType, String name, Number time) {
        // intValue truncates a fractional time: 12.7 becomes 12. A null time throws a
        // NullPointerException.
        return new AssignPathEntryTimeSimTransformationBuilder(timeType, name, time.intValue());
    }

    /**
     * Holds the fixed type, name and time until build supplies the matchers.
     */
    public static class AssignPathEntryTimeSimTransformationBuilder extends AbstractSimulationTimetableTransformationBuilder<AssignPathEntryTimeSimTransformation> {

        private final TimeType timeType;
        private final String name;
        private final int time;

        public AssignPathEntryTimeSimTransformationBuilder(TimeType timeType, String name, int time) {
            this.timeType = timeType;
            this.name = name;
            this.time = time;
        }

        @Override
        protected AssignPathEntryTimeSimTransformation build(List<MacroTrainCourseMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers, List<TrainsetMatcher> trainsetMatchers) {
            return new AssignPathEntryTimeSimTransformation(trainMatchers, pathEntryMatchers, timeType, name, time);
        }

    }

}
