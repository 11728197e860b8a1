/*
 * Sets, on matching trains, the departure time at the destination to the arrival time plus a fixed
 * stop time, and optionally also sets a minimum stop time. It extends
 * AbstractSimulationTimetableTransformation by overriding two matches checks, one over train
 * courses and one over path entries, and the per-entry doTransform. Instances are immutable and
 * are created only through withStopTime, whose builder captures stopTime and minimumStopTime and
 * receives the matcher lists from its base builder.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.timetable.transform.TimetableTransformationsUtil;

import java.util.List;
import java.util.Objects;

public class KillTimeSimTransformation extends AbstractSimulationTimetableTransformation {
    private final List<MacroTrainCourseMatcher> trainMatchers;

    private final List<MacroTrainPathEntryMatcher> pathEntryMatchers;

    /**
     * Added to the arrival time to give the new departure time; in XML it is read through
     * DurationToSecondsSingleValueConverter.
     */
    private final int stopTime;

    /**
     * Null leaves the entry's minimum stop time as it was.
     */
    private final Integer minimumStopTime;

    private KillTimeSimTransformation(List<MacroTrainCourseMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers, int stopTime, Integer minimumStopTime) {
        this.trainMatchers = trainMatchers;
        this.pathEntryMatchers = pathEntryMatchers;
        this.stopTime = stopTime;
        this.minimumStopTime = minimumStopTime;
    }

    @Override
    protected boolean matches(MacroTrainCourse train, SimulationTimetable originalTimetable) {
        // Train selection uses TimetableTransformationsUtil.anyMatch over the train matcher list,
        // accepting a course when any one matcher does.
        return TimetableTransformationsUtil.anyMatch(trainMatchers, train);
    }

    @Override
    protected boolean matches(MacroTrainPathEntry entry, SimulationTimetable originalTimetable) {
        return TimetableTransformationsUtil.anyMatch(pathEntryMatchers, entry);
    }

    @Override
    public MacroTrainPathEntry doTransform(MacroTrainPathEntry entry, MacroTrainCourse originalTrain, SimulationTimetable originalTimetable) {
        // Only a real stop at the destination gets its departure pushed back
        if (!entry.isDestination()) {
            return entry;
        }
        if (!entry.isStop()) {
            return entry;
        }
        if (entry.isConnection()) {
            return entry;
        }
        // Example: an arrival of 36000 with a stopTime of 300 gives a departure of 36300; the
        // entry is rebuilt through withMutations, and minimumStopTime is applied in the same
        // mutation only when it is set.
        return entry.withMutations(b -> {
            b.withDepartureTime(entry.getArrivalTime() + stopTime);
            if (minimumStopTime != null) {
                b.withMinimumStopTime(minimumStopTime);
            }
        });
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 61 * hash + Objects.hashCode(this.trainMatchers);
        hash = 61 * hash + Objects.hashCode(this.pathEntryMatchers);
        hash = 61 * hash + this.stopTime;
        return hash;
    }

    /**
     * Compares stopTime and both matcher lists, the same fields that hashCode mixes in.
     */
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
        final KillTimeSimTransformation other = (KillTimeSimTransformation) obj;
        if (this.stopTime != other.stopTime) {
            return false;
        }
        if (!Objects.equals(this.trainMatchers, other.trainMatchers)) {
            return false;
        }
        if (!Objects.equals(this.pathEntryMatchers, other.pathEntryMatchers)) {
            return false;
        }
        return true;
    }

    /**
     * This is the only way to construct an instance; matchers and withMinimumStopTime are added on
     * the returned builder before building.
     */
    public static KillTimeSimTransformationBuilder withStopTime(int newStopTime) {
        return new KillTimeSimTransformationBuilder(newStopTime);
    }

    public static class KillTimeSimTransformationBuilder extends AbstractSimulationTimetableTransformationBuilder<KillTimeSimTransformation> {
        private final int stopTime;
        /**
         * Stays null unless withMinimumStopTime is called, and passing null clears it again.
         */
        private Integer minimumStopTime;

        public KillTimeSimTransformationBuilder(int newStopTime) {
            this.stopTime = newStopTime;
        }

        public KillTimeSimTransformationBuilder withMinimumStopTime(Integer minimumStopTime) {
            this.minimumStopTime = minimumStopTime;
            return this;
        }

        @Override
        protected KillTimeSimTransformation build(List<MacroTrainCourseMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers, List<TrainsetMatcher> trainsetMatchers) {
            return new KillTimeSimTransformation(trainMatchers, pathEntryMatchers, stopTime, minimumStopTime);
        }

    }

}
