/*
 * Applies a minimum-connection-time change to the train connections that pass every configured
 * filter, and gives each matching connection a minimum connection time derived from a time
 * specification. matches selects connections and doTransform returns whatever
 * withMinConnectionTime yields for the new value. Instances come from the static factories, which
 * choose how the new time is computed, and from the nested builder, which collects the optional
 * filters. All fields are final, and each takes part in equals and hashCode.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.TimeSpecification;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainsConnection;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesConnection;
import com.cyrilia.trilogy.simulation.SimulationTimetable;

import java.util.List;
import java.util.Objects;

public class MinConnectionTimeSimTransformation extends AbstractSimulationTimetableTransformation {
    private final List<MacroTrainCourseMatcher> trainMatchers;
    private final List<MacroTrainPathEntryMatcher> pathEntryMatchers;
    private final String stationCode;
    private final String trainsetName;
    /**
     * Zero turns the duration filter off. Otherwise, a connection whose scheduled span exceeds
     * this value is left alone.
     */
    private final int connectionTimeThreshold;
    private final TimeSpecification minimumConnectionTimeSpecification;

    private MinConnectionTimeSimTransformation(List<MacroTrainCourseMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers, String stationCode, String trainsetName, int connectionTimeThreshold, TimeSpecification minimumStopTimeSpecification) {
        this.trainMatchers = trainMatchers;
        this.pathEntryMatchers = pathEntryMatchers;
        this.stationCode = stationCode;
        this.trainsetName = trainsetName;
        this.connectionTimeThreshold = connectionTimeThreshold;
        this.minimumConnectionTimeSpecification = minimumStopTimeSpecification;
    }

    /**
     * Every configured filter must pass. Null string filters and a zero threshold are skipped, so
     * a builder with nothing set leaves only the two matcher lists to decide.
     */
    @Override
    protected boolean matches(MacroTrainCoursesConnection connection, SimulationTimetable originalTimetable) {
        // The span is the last event's scheduled time minus the first's, so a non-zero threshold
        // needs at least one event. For example, times 100 and 400 give 300, which a threshold of
        // 240 rejects and a threshold of 300 still accepts, because the comparison is strict.
        if (connectionTimeThreshold != 0) {
            List<? extends MacroTrainsConnection.ConnectionEvent> connectionEvents = connection.getConnectionEvents();
            MacroTrainsConnection.ConnectionEvent firstEvent = connectionEvents.get(0);
            MacroTrainsConnection.ConnectionEvent lastEvent = connectionEvents.get(connectionEvents.size() - 1);
            int connectionTime = lastEvent.getScheduledTime() - firstEvent.getScheduledTime();
            if (connectionTime > connectionTimeThreshold) {
                return false;
            }
        }

        if (stationCode != null && !stationCode.equals(connection.getStationCode())) {
            return false;
        }

        // Every incoming path entry must arrive with the named trainset. Guava's all returns true
        // for no entries, so a connection with no incoming entries passes this filter.
        if (trainsetName != null && !Iterables.all(connection.getIncomingPathEntries(), m -> trainsetName.equals(m.getInboundTrainset().getName()))) {
            return false;
        }

        // The train and path-entry matcher lists are checked through the shared utility against
        // all trains and all path entries of the connection.
        if (!SimulationTimetableTransformationsUtil.anyMatch(trainMatchers, connection.getTrains())) {
            return false;
        }

        if (!SimulationTimetableTransformationsUtil.anyMatch(pathEntryMatchers, connection.getPathEntries())) {
            return false;
        }

        return true;
    }

    /**
     * The connection's current minimum connection time is the input to the specification that the
     * factory method chose.
     */
    @Override
    protected MacroTrainCoursesConnection doTransform(MacroTrainCoursesConnection connection, SimulationTimetable originalTimetable) {
        return connection.withMinConnectionTime(minimumConnectionTimeSpecification.getNewTime(connection.getMinConnectionTime()));
    }

    @Override
    public int hashCode() {
        // Mixes the same six fields that equals compares, using the 7/61 scheme, so equal objects
        // hash alike.
        int hash = 7;
        hash = 61 * hash + Objects.hashCode(this.trainMatchers);
        hash = 61 * hash + Objects.hashCode(this.pathEntryMatchers);
        hash = 61 * hash + Objects.hashCode(this.stationCode);
        hash = 61 * hash + Objects.hashCode(this.trainsetName);
        hash = 61 * hash + this.connectionTimeThreshold;
        hash = 61 * hash + Objects.hashCode(this.minimumConnectionTimeSpecification);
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
        // The exact class comparison means an instance of a subclass never equals an instance of
        // this class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final MinConnectionTimeSimTransformation other = (MinConnectionTimeSimTransformation) obj;
        if (this.connectionTimeThreshold != other.connectionTimeThreshold) {
            return false;
        }
        if (!Objects.equals(this.minimumConnectionTimeSpecification, other.minimumConnectionTimeSpecification)) {
            return false;
        }
        if (!Objects.equals(this.stationCode, other.stationCode)) {
            return false;
        }
        if (!Objects.equals(this.trainsetName, other.trainsetName)) {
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
     * withConnectionTime and withMinConnectionTime both build an absolute specification from the
     * given time.
     */
    public static MinConnectionTimeSimTransformationBuilder withConnectionTime(int time) {
        return new MinConnectionTimeSimTransformationBuilder(TimeSpecification.absolute(time));
    }

    public static MinConnectionTimeSimTransformationBuilder withMinConnectionTime(int time) {
        return new MinConnectionTimeSimTransformationBuilder(TimeSpecification.absolute(time));
    }

    /**
     * Each remaining factory picks a different TimeSpecification kind. The filters are then added
     * through the builder's with methods.
     */
    public static MinConnectionTimeSimTransformationBuilder withMinConnectionTimeDelta(int delta) {
        return new MinConnectionTimeSimTransformationBuilder(TimeSpecification.delta(delta));
    }

    public static MinConnectionTimeSimTransformationBuilder withMinConnectionTimeFactor(double factor) {
        return new MinConnectionTimeSimTransformationBuilder(TimeSpecification.factor(factor));
    }

    public static MinConnectionTimeSimTransformationBuilder withMinConnectionTimeDeltaFactor(double deltaFactor) {
        return new MinConnectionTimeSimTransformationBuilder(TimeSpecification.deltaFactor(deltaFactor));
    }

    /**
     * The specification is fixed at construction. Station and trainset stay null and the threshold
     * stays 0 unless set, which keeps those filters off.
     */
    public static class MinConnectionTimeSimTransformationBuilder extends AbstractSimulationTimetableTransformationBuilder<MinConnectionTimeSimTransformation> {
        private final TimeSpecification minimumConnectionTimeSpecification;
        private String stationCode;
        private String trainsetName;
        private int connectionTimeThreshold;

        public MinConnectionTimeSimTransformationBuilder(TimeSpecification minimumConnectionTimeSpecification) {
            this.minimumConnectionTimeSpecification = minimumConnectionTimeSpecification;
        }

        public MinConnectionTimeSimTransformationBuilder withStation(String stationCode) {
            this.stationCode = stationCode;
            return this;
        }

        public MinConnectionTimeSimTransformationBuilder withTrainset(String trainsetName) {
            this.trainsetName = trainsetName;
            return this;
        }

        public MinConnectionTimeSimTransformationBuilder withTreshold(int connectionTimeThreshold) {
            this.connectionTimeThreshold = connectionTimeThreshold;
            return this;
        }

        /**
         * Passes the matcher lists received from the abstract builder straight through. A setter
         * called twice keeps only the last value, since each setter just assigns a field.
         */
        @Override
        protected MinConnectionTimeSimTransformation build(List<MacroTrainCourseMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers, List<TrainsetMatcher> trainsetMatchers) {
            return new MinConnectionTimeSimTransformation(trainMatchers, pathEntryMatchers, stationCode, trainsetName, connectionTimeThreshold, minimumConnectionTimeSpecification);
        }
    }

}
