/*
 * Moves each matched train in time so that its path departure time becomes departureTime. Trains
 * are selected only through the train matcher list, via TimetableTransformationsUtil.anyMatch. The
 * builder receives path entry and trainset matchers from its base builder but passes on only the
 * train matchers. doTransform computes the shift from the train's current departure and lets
 * MacroTrain.offset apply it.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.timetable.Timetable;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shifts the matched trains so that they depart at a given time
 * (in seconds).
 */
public class DepartureTimeTransformation extends AbstractTimetableTransformation {

    private static final Logger logger = LoggerFactory.getLogger(DepartureTimeTransformation.class);

    private final List<MacroTrainMatcher> trainMatchers;

    private final int departureTime;

    private DepartureTimeTransformation(
            List<MacroTrainMatcher> trainMatchers, int departureTime) {
        this.trainMatchers = trainMatchers;
        this.departureTime = departureTime;
    }

    /**
     * Leaves out the matcher part when the list is null or empty, giving for example "Trains
     * departs at 30600".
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
    protected boolean matches(MacroTrain train, Timetable originalTimetable) {
        return TimetableTransformationsUtil.anyMatch(trainMatchers, train);
    }

    @Override
    public MacroTrain doTransform(MacroTrain train, Timetable originalTimetable) {
        // The shift is target minus current departure: a train leaving at 28800 with departureTime
        // 30600 is offset by 1800, and a train leaving after the target gets a negative offset.
        return train.offset(departureTime - train.getTrainPath().getDepartureTime());
    }

    /**
     * hashCode and equals both rely only on the matcher list and the departure time.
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
        final DepartureTimeTransformation other = (DepartureTimeTransformation) obj;
        if (this.departureTime != other.departureTime) {
            return false;
        }
        if (!Objects.equals(this.trainMatchers, other.trainMatchers)) {
            return false;
        }
        return true;
    }

    public static DepartureTimeTransformationBuilder withDepartureTime(int departureTime) {
        return new DepartureTimeTransformationBuilder(departureTime);
    }

    public static class DepartureTimeTransformationBuilder
            extends AbstractTimetableTransformationBuilder<DepartureTimeTransformation> {

        private final int departureTime;

        public DepartureTimeTransformationBuilder(int departureTime) {
            this.departureTime = departureTime;
        }

        /**
         * Path entry and trainset matchers are part of the base builder's signature but are not
         * kept.
         */
        @Override
        protected DepartureTimeTransformation build(
                List<MacroTrainMatcher> trainMatchers,
                List<MacroTrainPathEntryMatcher> pathEntryMatchers,
                List<TrainsetMatcher> trainsetMatchers) {
            return new DepartureTimeTransformation(trainMatchers, departureTime);
        }

    }

}
