/*
 * Changes the minimum stop time at intermediate stops of selected trains, using a time
 * specification chosen by the static factories. matches(train) selects trains through the train
 * matchers and the category. matches(entry) selects stops through the stop flag, the path-entry
 * matchers, trainset, station, load factor and the stop-time threshold. doTransform then rewrites
 * that entry's minimum stop time through withMutations. The nested builder gathers the optional
 * filters, and all final fields take part in equals and hashCode.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.cyrilia.trilogy.TimeSpecification;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.simulation.SimulationTimetable;

import java.util.List;
import java.util.Objects;

public class MinStopTimeSimTransformation extends AbstractSimulationTimetableTransformation {
    private final List<MacroTrainCourseMatcher> trainMatchers;
    private final List<MacroTrainPathEntryMatcher> pathEntryMatchers;
    private final String trainsetName;
    private final String stationCode;
    private final String stationLoadFactor;
    private final String trainCategory;
    /**
     * Zero turns this filter off. A non-zero value leaves stops longer than it untouched.
     */
    private final int stopTimeThreshold;
    private final TimeSpecification minimumStopTimeSpecification;

    private MinStopTimeSimTransformation(List<MacroTrainCourseMatcher> trainMatchers,
            List<MacroTrainPathEntryMatcher> pathEntryMatchers, String trainsetName,
            String stationCode, String stationLoadFactor, String trainCategory,
            int stopTimeThreshold, TimeSpecification minimumStopTimeSpecification) {
        this.trainMatchers = trainMatchers;
        this.pathEntryMatchers = pathEntryMatchers;
        this.trainsetName = trainsetName;
        this.stationCode = stationCode;
        this.stationLoadFactor = stationLoadFactor;
        this.trainCategory = trainCategory;
        this.stopTimeThreshold = stopTimeThreshold;
        this.minimumStopTimeSpecification = minimumStopTimeSpecification;
    }

    /**
     * The train must satisfy the train matchers and, when a category is set, carry exactly that
     * category name.
     */
    @Override
    protected boolean matches(MacroTrainCourse train, SimulationTimetable originalTimetable) {
        if (!SimulationTimetableTransformationsUtil.anyMatch(trainMatchers, train)) {
            return false;
        }

        if (trainCategory != null && !trainCategory.equals(train.getCategoryName())) {
            return false;
        }

        return true;
    }

    /**
     * Entries that are not intermediate stops are rejected first. Each string filter that is set
     * needs an exact equals match with the entry's value, and null filters are skipped.
     */
    @Override
    protected boolean matches(MacroTrainPathEntry entry, SimulationTimetable originalTimetable) {
        if (!entry.isIntermediateStop()) {
            return false;
        }

        // The matchers are checked before the string filters. They see the whole entry, while the
        // filters below each compare a single property.
        if (!SimulationTimetableTransformationsUtil.anyMatch(pathEntryMatchers, entry)) {
            return false;
        }

        if (trainsetName != null && !trainsetName.equals(entry.getTrainsetName())) {
            return false;
        }

        if (stationCode != null && !stationCode.equals(entry.getStationCode())) {
            return false;
        }

        if (stationLoadFactor != null && !stationLoadFactor.equals(entry.getStationLoadFactor())) {
            return false;
        }

        // Only a stop time strictly greater than the threshold is excluded. With a threshold of
        // 60, stop times of 45 and 60 are kept and 90 is rejected.
        if (stopTimeThreshold != 0) {
            if (entry.isIntermediateStop() && entry.getStopTime() > stopTimeThreshold) {
                return false;
            }
        }

        return true;
    }

    /**
     * Entries that are not intermediate stops come back as the same object. For a stop, the
     * current minimum stop time is the input to the specification, and the result replaces it
     * through the entry's mutation builder.
     */
    @Override
    public MacroTrainPathEntry doTransform(MacroTrainPathEntry entry, MacroTrainCourse originalTrain, SimulationTimetable originalTimetable) {
        if (!entry.isIntermediateStop()) {
            return entry;
        }

        return entry.withMutations(b -> b.withMinimumStopTime(minimumStopTimeSpecification.getNewTime(entry.getMinimumStopTime())));
    }

    /**
     * Shows only the time specification, so transformations that differ only in their filters
     * print the same.
     */
    @Override
    public String toString() {
        return "MinStopTime: " + minimumStopTimeSpecification.toString();
    }

    @Override
    public int hashCode() {
        // Covers the same eight fields as equals, using the 7/61 scheme, so equal objects hash
        // alike.
        int hash = 7;
        hash = 61 * hash + Objects.hashCode(this.trainMatchers);
        hash = 61 * hash + Objects.hashCode(this.pathEntryMatchers);
        hash = 61 * hash + Objects.hashCode(this.trainsetName);
        hash = 61 * hash + Objects.hashCode(this.stationCode);
        hash = 61 * hash + Objects.hashCode(this.stationLoadFactor);
        hash = 61 * hash + Objects.hashCode(this.trainCategory);
        hash = 61 * hash + this.stopTimeThreshold;
        hash = 61 * hash + Objects.hashCode(this.minimumStopTimeSpecification);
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
        // Requires the exact same class, so subclass instances never compare equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final MinStopTimeSimTransformation other = (MinStopTimeSimTransformation) obj;
        if (this.stopTimeThreshold != other.stopTimeThreshold) {
            return false;
        }
        if (!Objects.equals(this.minimumStopTimeSpecification, other.minimumStopTimeSpecification)) {
            return false;
        }
        if (!Objects.equals(this.trainsetName, other.trainsetName)) {
            return false;
        }
        if (!Objects.equals(this.stationCode, other.stationCode)) {
            return false;
        }
        if (!Objects.equals(this.stationLoadFactor, other.stationLoadFactor)) {
            return false;
        }
        if (!Objects.equals(this.trainCategory, other.trainCategory)) {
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
     * Each factory fixes how the new minimum stop time is derived: as an absolute value, delta,
     * factor or deltaFactor, as TimeSpecification defines them.
     */
    public static MinStopTimeSimTransformationBuilder withMinStopTime(int stopTime) {
        return new MinStopTimeSimTransformationBuilder(TimeSpecification.absolute(stopTime));
    }

    public static MinStopTimeSimTransformationBuilder withMinStopTimeDelta(int delta) {
        return new MinStopTimeSimTransformationBuilder(TimeSpecification.delta(delta));
    }

    public static MinStopTimeSimTransformationBuilder withMinStopTimeFactor(double factor) {
        return new MinStopTimeSimTransformationBuilder(TimeSpecification.factor(factor));
    }

    public static MinStopTimeSimTransformationBuilder withMinStopTimeDeltaFactor(double deltaFactor) {
        return new MinStopTimeSimTransformationBuilder(TimeSpecification.deltaFactor(deltaFactor));
    }

    /**
     * Only the specification is required. Unset strings stay null and the threshold stays 0, which
     * disables those filters in matches.
     */
    public static class MinStopTimeSimTransformationBuilder extends AbstractSimulationTimetableTransformationBuilder<MinStopTimeSimTransformation> {
        private final TimeSpecification minimumStopTimeSpecification;
        private String trainsetName;
        private String stationCode;
        private String stationLoadFactor;
        private String trainCategory;
        private int stopTimeThreshold;

        public MinStopTimeSimTransformationBuilder(TimeSpecification minimumStopTimeSpecification) {
            this.minimumStopTimeSpecification = minimumStopTimeSpecification;
        }

        /**
         * withStation and withStationCode write the same field, as do withTrainset and
         * withTrainsetName, so whichever is called last wins.
         */
        public MinStopTimeSimTransformationBuilder withStation(String stationCode) {
            this.stationCode = stationCode;
            return this;
        }

        public MinStopTimeSimTransformationBuilder withStationCode(String stationCode) {
            this.stationCode = stationCode;
            return this;
        }

        public MinStopTimeSimTransformationBuilder withStationLoadFactor(String stationLoadFactor) {
            this.stationLoadFactor = stationLoadFactor;
            return this;
        }

        public MinStopTimeSimTransformationBuilder withCategory(String trainCategory) {
            this.trainCategory = trainCategory;
            return this;
        }

        public MinStopTimeSimTransformationBuilder withTrainset(String trainsetName) {
            this.trainsetName = trainsetName;
            return this;
        }

        public MinStopTimeSimTransformationBuilder withTrainsetName(String trainsetName) {
            this.trainsetName = trainsetName;
            return this;
        }

        public MinStopTimeSimTransformationBuilder withTreshold(int stopTimeThreshold) {
            this.stopTimeThreshold = stopTimeThreshold;
            return this;
        }

        /**
         * Hands the abstract builder's matcher lists and the collected filters to the private
         * constructor.
         */
        @Override
        protected MinStopTimeSimTransformation build(List<MacroTrainCourseMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers, List<TrainsetMatcher> trainsetMatchers) {
            return new MinStopTimeSimTransformation(trainMatchers, pathEntryMatchers, trainsetName, stationCode, stationLoadFactor, trainCategory, stopTimeThreshold, minimumStopTimeSpecification);
        }
    }

}
