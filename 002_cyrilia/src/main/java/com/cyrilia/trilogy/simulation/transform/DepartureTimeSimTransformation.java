/*
 * Moves each matching train course in time so that its path departs at a fixed time. matches
 * decides which courses are affected using only the train matchers, and doTransform shifts the
 * whole course by one computed amount. The nested builder fixes the target time and keeps only the
 * train matchers it is given.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.timetable.transform.TimetableTransformationsUtil;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DepartureTimeSimTransformation extends AbstractSimulationTimetableTransformation {

    private static final Logger logger = LoggerFactory.getLogger(DepartureTimeSimTransformation.class);

    private final List<MacroTrainCourseMatcher> trainMatchers;

    private final int departureTime;

    private DepartureTimeSimTransformation(List<MacroTrainCourseMatcher> trainMatchers, int departureTime) {
        this.trainMatchers = trainMatchers;
        this.departureTime = departureTime;
    }

    /**
     * Produces text such as "Trains matching [...] departs at 28800". The matcher part is left out
     * when the list is null or empty, and the time is printed as the raw number.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Trains ");
        if (trainMatchers != null && !trainMatchers.isEmpty()) {
            sb.append("matching ").append(trainMatchers.toString()).append(" ");
        }
        sb.append("departs at ").append(departureTime);
        return sb.toString();
    }

    @Override
    protected boolean matches(MacroTrainCourse train, SimulationTimetable originalTimetable) {
        return TimetableTransformationsUtil.anyMatch(trainMatchers, train);
    }

    @Override
    public MacroTrainCourse doTransform(MacroTrainCourse train, SimulationTimetable originalTimetable) {
        // The shift is the target minus the current departure. A path departing at 28800 with
        // departureTime 30600 is shifted by 1800, and one departing after the target gets a
        // negative shift. The whole course is passed to offset with that single amount.
        return train.offset(departureTime - train.getTrainPath().getDepartureTime());
    }

    /**
     * Built from the same two fields that equals compares.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 17 * hash + Objects.hashCode(this.trainMatchers);
        hash = 17 * hash + this.departureTime;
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
        final DepartureTimeSimTransformation other = (DepartureTimeSimTransformation) obj;
        if (this.departureTime != other.departureTime) {
            return false;
        }
        if (!Objects.equals(this.trainMatchers, other.trainMatchers)) {
            return false;
        }
        return true;
    }

    /**
     * Starts the builder with the target time fixed. build later receives the matcher lists from
     * the base builder.
     */
    public static DepartureTimeSimTransformationBuilder withDepartureTime(int departureTime) {
        return new DepartureTimeSimTransformationBuilder(departureTime);
    }

    public static class DepartureTimeSimTransformationBuilder extends AbstractSimulationTimetableTransformationBuilder<DepartureTimeSimTransformation> {

        private final int departureTime;

        public DepartureTimeSimTransformationBuilder(int departureTime) {
            this.departureTime = departureTime;
        }

        /**
         * Only trainMatchers are kept. The path-entry and trainset matcher lists are not used by
         * this transformation.
         */
        @Override
        protected DepartureTimeSimTransformation build(
                List<MacroTrainCourseMatcher> trainMatchers,
                List<MacroTrainPathEntryMatcher> pathEntryMatchers,
                List<TrainsetMatcher> trainsetMatchers) {
            return new DepartureTimeSimTransformation(trainMatchers, departureTime);
        }
    }
}
