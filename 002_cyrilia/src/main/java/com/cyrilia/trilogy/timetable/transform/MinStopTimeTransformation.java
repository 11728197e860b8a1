/*
 * Rewrites the minimum stop time of intermediate stops in train paths. Matching works at two
 * levels: `matches(MacroTrain)` selects trains by the train matchers and category, and
 * `matches(MacroTrainPathEntry)` selects stops by path-entry matchers, trainset, station, load
 * factor and actual stop time. `doTransform` then asks the time specification for a new minimum
 * stop time based on the entry's current one. Instances are immutable and are built through the
 * nested builder that a static factory starts.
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

public class MinStopTimeTransformation extends AbstractTimetableTransformation {

    private final List<MacroTrainMatcher> trainMatchers;
    private final List<MacroTrainPathEntryMatcher> pathEntryMatchers;
    /**
     * Each of these four string filters is off when null. Otherwise it needs an exact `equals`
     * match with the corresponding value on the entry or the train.
     */
    private final String trainsetName;
    private final String stationCode;
    private final String stationLoadFactor;
    private final String trainCategory;
    /**
     * Upper bound on an entry's actual stop time, and a value of 0 turns the bound off.
     */
    private final int stopTimeThreshold;
    private final TimeSpecification minimumStopTimeSpecification;
    
    private MinStopTimeTransformation(List<MacroTrainMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers, String trainsetName, String stationCode, String stationLoadFactor, String trainCategory, int stopTimeThreshold, TimeSpecification minimumStopTimeSpecification) {
        this.trainMatchers = trainMatchers;
        this.pathEntryMatchers = pathEntryMatchers;
        this.trainsetName = trainsetName;
        this.stationCode = stationCode;
        this.stationLoadFactor = stationLoadFactor;
        this.trainCategory = trainCategory;
        this.stopTimeThreshold = stopTimeThreshold;
        this.minimumStopTimeSpecification = minimumStopTimeSpecification;
    }

    @Override
    protected boolean matches(MacroTrain train, Timetable originalTimetable) {
        // Train-level filter. A train that fails the matchers is rejected before its category is
        // compared.
        if (!TimetableTransformationsUtil.anyMatch(trainMatchers, train)) {
            return false;
        }
        if (trainCategory != null && !trainCategory.equals(train.getCategoryName())) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean matches(MacroTrainPathEntry entry, Timetable originalTimetable) {
        // Only intermediate stops qualify, and every later check is applied to such an entry.
        if (!entry.isIntermediateStop()) {
            return false;
        }
        if (!TimetableTransformationsUtil.anyMatch(pathEntryMatchers, entry)) {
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
        // Only a stop time strictly greater than the threshold rejects the entry. With a threshold
        // of 120, a stop of 120 is still matched while one of 180 is skipped.
        if (stopTimeThreshold != 0 && entry.isIntermediateStop() && entry.getStopTime() > stopTimeThreshold) {
            return false;
        }
        return true;
    }

    @Override
    public MacroTrainPathEntry doTransform(MacroTrainPathEntry entry, MacroTrain originalTrain, Timetable originalTimetable) {
        // An entry that is not an intermediate stop comes back as the same object, whatever
        // `matches` returned for it.
        if (!entry.isIntermediateStop()) {
            return entry;
        }
        // Only the minimum stop time is set on the mutation builder, and the specification derives
        // it from the entry's current minimum stop time.
        return entry.withMutations(b -> b.withMinimumStopTime(minimumStopTimeSpecification.getNewTime(entry.getMinimumStopTime())));
    }

    @Override
    public String toString() {
        // Only the time specification is printed, so two transformations with different filters
        // produce the same text.
        return "MinStopTime: " + minimumStopTimeSpecification.toString();
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields that `equals` compares, which keeps the two methods
        // consistent.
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
        // Uses an exact class comparison, so subclasses never compare equal to this class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final MinStopTimeTransformation other = (MinStopTimeTransformation) obj;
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
     * Each factory picks the time specification, and the filters are then chained on the returned
     * builder.
     */
    public static MinStopTimeTransformationBuilder withMinStopTime(int stopTime) {
        return new MinStopTimeTransformationBuilder(TimeSpecification.absolute(stopTime));
    }

    public static MinStopTimeTransformationBuilder withMinStopTimeDelta(int delta) {
        return new MinStopTimeTransformationBuilder(TimeSpecification.delta(delta));
    }

    public static MinStopTimeTransformationBuilder withMinStopTimeFactor(double factor) {
        return new MinStopTimeTransformationBuilder(TimeSpecification.factor(factor));
    }

    public static MinStopTimeTransformationBuilder withMinStopTimeDeltaFactor(double deltaFactor) {
        return new MinStopTimeTransformationBuilder(TimeSpecification.deltaFactor(deltaFactor));
    }

    public static class MinStopTimeTransformationBuilder extends AbstractTimetableTransformationBuilder<MinStopTimeTransformation> {

        private final TimeSpecification minimumStopTimeSpecification;
        private String trainsetName;
        private String stationCode;
        private String stationLoadFactor;
        private String trainCategory;
        /**
         * Unset string filters stay null and the threshold stays 0, so a bare builder filters only
         * on the matchers and on intermediate stops.
         */
        private int stopTimeThreshold;

        public MinStopTimeTransformationBuilder(TimeSpecification minimumStopTimeSpecification) {
            this.minimumStopTimeSpecification = minimumStopTimeSpecification;
        }

        /**
         * `withStation` and `withStationCode` set the same field, as do `withTrainset` and
         * `withTrainsetName`, so whichever of a pair is called last decides the value.
         */
        public MinStopTimeTransformationBuilder withStation(String stationCode) {
            this.stationCode = stationCode;
            return this;
        }

        public MinStopTimeTransformationBuilder withStationCode(String stationCode) {
            this.stationCode = stationCode;
            return this;
        }

        public MinStopTimeTransformationBuilder withStationLoadFactor(String stationLoadFactor) {
            this.stationLoadFactor = stationLoadFactor;
            return this;
        }

        public MinStopTimeTransformationBuilder withCategory(String trainCategory) {
            this.trainCategory = trainCategory;
            return this;
        }

        public MinStopTimeTransformationBuilder withTrainset(String trainsetName) {
            this.trainsetName = trainsetName;
            return this;
        }

        public MinStopTimeTransformationBuilder withTrainsetName(String trainsetName) {
            this.trainsetName = trainsetName;
            return this;
        }

        public MinStopTimeTransformationBuilder withTreshold(int stopTimeThreshold) {
            this.stopTimeThreshold = stopTimeThreshold;
            return this;
        }

        @Override
        protected MinStopTimeTransformation build(List<MacroTrainMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers, List<TrainsetMatcher> trainsetMatchers) {
            return new MinStopTimeTransformation(trainMatchers, pathEntryMatchers, trainsetName, stationCode, stationLoadFactor, trainCategory, stopTimeThreshold, minimumStopTimeSpecification);
        }
    }

}
