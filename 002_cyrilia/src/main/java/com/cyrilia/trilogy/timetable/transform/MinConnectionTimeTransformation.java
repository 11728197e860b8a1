/*
 * Rewrites the minimum connection time of train connections in a timetable. The `matches` override
 * filters a connection on four things: the scheduled span between its first and last connection
 * events, its station code, the inbound trainset of every incoming path entry, and the configured
 * train and path-entry matchers. `doTransform` then replaces the minimum connection time with the
 * value the time specification derives from the current one. Instances are immutable and are
 * created only through the nested builder, which one of the static factory methods starts with the
 * chosen time specification.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.TimeSpecification;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainsConnection;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.timetable.Timetable;

import java.util.List;
import java.util.Objects;

public class MinConnectionTimeTransformation extends AbstractTimetableTransformation {

    /**
     * Checked against the connection's trains and path entries through
     * `TimetableTransformationsUtil.anyMatch`, and both lists must pass for the connection to
     * match.
     */
    private final List<MacroTrainMatcher> trainMatchers;
    private final List<MacroTrainPathEntryMatcher> pathEntryMatchers;
    /**
     * A null `stationCode` turns the station filter off, and a null `trainsetName` turns the
     * trainset filter off.
     */
    private final String stationCode;
    private final String trainsetName;
    /**
     * Largest allowed span between the first and last connection event. A value of 0 turns the
     * span check off, and 0 is the builder's default.
     */
    private final int connectionTimeThreshold;
    private final TimeSpecification minimumConnectionTimeSpecification;

    private MinConnectionTimeTransformation(List<MacroTrainMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers, String stationCode, String trainsetName, int connectionTimeThreshold, TimeSpecification minimumStopTimeSpecification) {
        this.trainMatchers = trainMatchers;
        this.pathEntryMatchers = pathEntryMatchers;
        this.stationCode = stationCode;
        this.trainsetName = trainsetName;
        this.connectionTimeThreshold = connectionTimeThreshold;
        this.minimumConnectionTimeSpecification = minimumStopTimeSpecification;
    }

    @Override
    protected boolean matches(MacroTrainsConnection connection, Timetable originalTimetable) {
        // Zero means no limit. Otherwise the events list must hold at least one event, since
        // `get(0)` is called unguarded. Example: events scheduled at 100 and 400 give a span of
        // 300, so a threshold of 240 rejects the connection while 300 still accepts it, because
        // the test is strictly greater than.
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
        // Every incoming path entry must have an inbound trainset with this name. Guava's
        // `Iterables.all` returns true when there are no entries, so a connection without incoming
        // entries passes this check.
        if (trainsetName != null && !Iterables.all(connection.getIncomingPathEntries(), entry -> trainsetName.equals(entry.getInboundTrainset().getName()))) {
            return false;
        }
        // Each failing check returns false at once, so the matcher lists are consulted only after
        // the station, trainset and span filters have passed.
        if (!TimetableTransformationsUtil.anyMatch(trainMatchers, connection.getTrains())) {
            return false;
        }
        if (!TimetableTransformationsUtil.anyMatch(pathEntryMatchers, connection.getPathEntries())) {
            return false;
        }
        return true;
    }

    @Override
    protected MacroTrainsConnection doTransform(MacroTrainsConnection connection, Timetable originalTimetable) {
        // The specification receives the connection's current minimum connection time and returns
        // the replacement. The connection built by `withMinConnectionTime` is what this method
        // returns.
        return connection.withMinConnectionTime(minimumConnectionTimeSpecification.getNewTime(connection.getMinConnectionTime()));
    }

    @Override
    public int hashCode() {
        // Combines the same six fields that `equals` compares, so equal transformations hash
        // alike. The threshold is added as its raw int value.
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
        // Uses an exact class comparison, so an instance of a subclass never equals an instance of
        // this class, which keeps `equals` symmetric.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final MinConnectionTimeTransformation other = (MinConnectionTimeTransformation) obj;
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
     * Builds the same absolute specification as `withMinConnectionTime`, so the two factories give
     * identical builders.
     */
    public static MinConnectionTimeTransformationBuilder withConnectionTime(int time) {
        return new MinConnectionTimeTransformationBuilder(TimeSpecification.absolute(time));
    }

    public static MinConnectionTimeTransformationBuilder withMinConnectionTime(int time) {
        return new MinConnectionTimeTransformationBuilder(TimeSpecification.absolute(time));
    }

    public static MinConnectionTimeTransformationBuilder withMinConnectionTimeDelta(int delta) {
        return new MinConnectionTimeTransformationBuilder(TimeSpecification.delta(delta));
    }

    /**
     * Each factory fixes only the time specification. Station, trainset and threshold filters are
     * chained afterwards on the returned builder.
     */
    public static MinConnectionTimeTransformationBuilder withMinConnectionTimeFactor(double factor) {
        return new MinConnectionTimeTransformationBuilder(TimeSpecification.factor(factor));
    }

    public static MinConnectionTimeTransformationBuilder withMinConnectionTimeDeltaFactor(double deltaFactor) {
        return new MinConnectionTimeTransformationBuilder(TimeSpecification.deltaFactor(deltaFactor));
    }

    public static class MinConnectionTimeTransformationBuilder extends AbstractTimetableTransformationBuilder<MinConnectionTimeTransformation> {

        private final TimeSpecification minimumConnectionTimeSpecification;
        private String stationCode;
        private String trainsetName;
        /**
         * Stays 0 unless `withTreshold` is called, which leaves the span check off. Likewise
         * `stationCode` and `trainsetName` stay null, which leaves their filters off.
         */
        private int connectionTimeThreshold;

        public MinConnectionTimeTransformationBuilder(TimeSpecification minimumConnectionTimeSpecification) {
            this.minimumConnectionTimeSpecification = minimumConnectionTimeSpecification;
        }

        public MinConnectionTimeTransformationBuilder withStation(String stationCode) {
            this.stationCode = stationCode;
            return this;
        }

        public MinConnectionTimeTransformationBuilder withTrainset(String trainsetName) {
            this.trainsetName = trainsetName;
            return this;
        }

        public MinConnectionTimeTransformationBuilder withTreshold(int connectionTimeThreshold) {
            this.connectionTimeThreshold = connectionTimeThreshold;
            return this;
        }

        @Override
        protected MinConnectionTimeTransformation build(List<MacroTrainMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers, List<TrainsetMatcher> trainsetMatchers) {
            return new MinConnectionTimeTransformation(trainMatchers, pathEntryMatchers, stationCode, trainsetName, connectionTimeThreshold, minimumConnectionTimeSpecification);
        }
    }

}
