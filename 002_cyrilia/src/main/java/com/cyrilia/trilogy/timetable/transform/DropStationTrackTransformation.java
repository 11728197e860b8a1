/*
 * Replaces one named station track in matched path entries with the station itself as the entry's
 * control point. A train qualifies through its train matchers. Within it, an entry qualifies only
 * if it is at stationCode, has a station track named originalTrackName and passes the path entry
 * matchers. doTransform leaves segment boundary entries as they are and rewrites the rest through
 * withMutations, logging each change. The builder fixes station code and track name up front, and
 * trainset matchers from the base builder are not used.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.timetable.Timetable;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DropStationTrackTransformation extends AbstractTimetableTransformation {

    private static final Logger logger = LoggerFactory.getLogger(DropStationTrackTransformation.class);

    private final List<MacroTrainMatcher> trainMatchers;

    private final List<MacroTrainPathEntryMatcher> pathEntryMatchers;

    private final String stationCode;

    /**
     * Name of the track to drop, compared with equals against each candidate entry's track name.
     */
    private final String originalTrackName;

    private DropStationTrackTransformation(
            List<MacroTrainMatcher> trainMatchers,
            List<MacroTrainPathEntryMatcher> pathEntryMatchers,
            String stationCode, String trackName) {
        this.trainMatchers = trainMatchers;
        this.pathEntryMatchers = pathEntryMatchers;
        this.stationCode = stationCode;
        this.originalTrackName = trackName;
    }

    @Override
    protected boolean matches(MacroTrain train, Timetable originalTimetable) {
        return TimetableTransformationsUtil.anyMatch(trainMatchers, train);
    }

    @Override
    protected boolean matches(MacroTrainPathEntry entry, Timetable originalTimetable) {
        MacroStation station = entry.getStation();

        // Entries at other stations are rejected first, before the track is examined.
        if (!station.getCode().equals(stationCode)) {
            return false;
        }

        // Entries without a station track have nothing to drop and are rejected, which also keeps
        // getName() from being called on null.
        MacroStationTrack stationTrack = entry.getStationTrack();
        if (stationTrack == null || !stationTrack.getName().equals(originalTrackName)) {
            return false;
        }

        // Path entry matchers are applied last, only to entries already at the right station and
        // track.
        if (!TimetableTransformationsUtil.anyMatch(pathEntryMatchers, entry)) {
            return false;
        }

        return true;
    }

    @Override
    public MacroTrainPathEntry doTransform(MacroTrainPathEntry entry,
            MacroTrain originalTrain, Timetable originalTimetable) {
        // Segment boundary entries come back unchanged even when they matched.
        if (entry.isSegmentBoundary()) {
            return entry;
        }

        MacroStation station = entry.getStation();

        logger.info("Transformed entry {}: station track {} replaced with station {}",
                entry, originalTrackName, station.getCode());

        // The control point becomes the station, so the entry no longer names a track; the result
        // of withMutations is returned as the replacement entry.
        return entry.withMutations(c -> c.withControlPoint(station));
    }

    /**
     * hashCode and equals both cover the two matcher lists, the station code and the track name.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 59 * hash + Objects.hashCode(this.trainMatchers);
        hash = 59 * hash + Objects.hashCode(this.pathEntryMatchers);
        hash = 59 * hash + Objects.hashCode(this.stationCode);
        hash = 59 * hash + Objects.hashCode(this.originalTrackName);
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
        final DropStationTrackTransformation other = (DropStationTrackTransformation) obj;
        if (!Objects.equals(this.stationCode, other.stationCode)) {
            return false;
        }
        if (!Objects.equals(this.originalTrackName, other.originalTrackName)) {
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
     * Starts a builder fixed to one station code and one track name, with the matchers supplied
     * later through the base builder.
     */
    public static DropStationTrackTransformationBuilder dropTrack(String stationCode, String trackName) {
        return new DropStationTrackTransformationBuilder(stationCode, trackName);
    }

    public static class DropStationTrackTransformationBuilder
            extends AbstractTimetableTransformationBuilder<DropStationTrackTransformation> {

        private final String stationCode;
        private final String originalTrackName;

        public DropStationTrackTransformationBuilder(String stationCode, String trackName) {
            this.stationCode = stationCode;
            this.originalTrackName = trackName;
        }

        @Override
        protected DropStationTrackTransformation build(
                List<MacroTrainMatcher> trainMatchers,
                List<MacroTrainPathEntryMatcher> pathEntryMatchers,
                List<TrainsetMatcher> trainsetMatchers) {
            return new DropStationTrackTransformation(
                    trainMatchers, pathEntryMatchers, stationCode, originalTrackName);
        }

    }

}
