/*
 * Timetable transformation that adds one named path entry time, of a given type and whole-second
 * value, to selected entries of selected trains. It overrides the base class's two matches checks,
 * one for trains and one for entries, and doTransform, which returns the entry rebuilt with the
 * added time. Instances come only from the builder that assignTime returns, which receives the
 * matcher lists in build. Equality and hash cover all five fields.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.macro.train.TimeType;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.timetable.Timetable;

import java.util.List;
import java.util.Objects;

/**
 * Adds a named path entry time of one type to the matching entries of the matching trains.
 */
public class AssignPathEntryTimeTransformation extends AbstractTimetableTransformation {

    private final List<MacroTrainMatcher> trainMatchers;
    private final List<MacroTrainPathEntryMatcher> pathEntryMatchers;
    private final TimeType timeType;
    private final String name;
    private final int time;

    /**
     * Private, so every instance is made by the builder's build method.
     */
    private AssignPathEntryTimeTransformation(List<MacroTrainMatcher> trainMatchers,
                                                 List<MacroTrainPathEntryMatcher> pathEntryMatchers,
                                                 TimeType timeType, String name, int time) {
        this.trainMatchers = trainMatchers;
        this.pathEntryMatchers = pathEntryMatchers;
        this.timeType = timeType;
        this.name = name;
        this.time = time;
    }

    @Override
    protected boolean matches(MacroTrain train, Timetable originalTimetable) {
        // A train is selected when TimetableTransformationsUtil.anyMatch accepts it against the
        // train matchers; entries are checked the same way against the path entry matchers.
        return TimetableTransformationsUtil.anyMatch(trainMatchers, train);
    }

    @Override
    protected boolean matches(MacroTrainPathEntry entry, Timetable originalTimetable) {
        return TimetableTransformationsUtil.anyMatch(pathEntryMatchers, entry);
    }

    @Override
    protected MacroTrainPathEntry doTransform(MacroTrainPathEntry entry, MacroTrain originalTrain, Timetable originalTimetable) {
        // Adds to what the entry already holds rather than replacing the whole entry.
        return entry.withMutations(b -> b.addPathEntryTime(timeType, name, time));
    }

    @Override
    public String toString() {
        // For example, a time of 90 ends with "= 90". Matchers are not printed, so two unequal
        // transformations can print the same text.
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
        // Comparing classes means a subclass instance never equals an instance of this class,
        // which keeps equals symmetric.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final AssignPathEntryTimeTransformation other = (AssignPathEntryTimeTransformation) obj;
        return time == other.time
                && timeType == other.timeType
                && Objects.equals(name, other.name)
                && Objects.equals(trainMatchers, other.trainMatchers)
                && Objects.equals(pathEntryMatchers, other.pathEntryMatchers);
    }

    // BUILDERS
    public static AssignPathEntryTimeTransformationBuilder assignTime(TimeType timeType, String name, Number time) {
        // intValue drops any fraction, so a time of 90.7 is stored as 90, and a null time fails
        // here with a NullPointerException.
        return new AssignPathEntryTimeTransformationBuilder(timeType, name, time.intValue());
    }

    /**
     * Keeps the time settings until build receives the matcher lists from the base builder.
     */
    public static class AssignPathEntryTimeTransformationBuilder extends AbstractTimetableTransformationBuilder<AssignPathEntryTimeTransformation> {

        private final TimeType timeType;
        private final String name;
        private final int time;

        public AssignPathEntryTimeTransformationBuilder(TimeType timeType, String name, int time) {
            this.timeType = timeType;
            this.name = name;
            this.time = time;
        }

        @Override
        protected AssignPathEntryTimeTransformation build(List<MacroTrainMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers, List<TrainsetMatcher> trainsetMatchers) {
            return new AssignPathEntryTimeTransformation(trainMatchers, pathEntryMatchers, timeType, name, time);
        }

    }

}
