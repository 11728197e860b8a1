/*
 * Moves path entries at one station onto another named track of that station. Train courses are
 * selected by the course matchers. An entry matches only if the path-entry matchers accept it, it
 * lies at the given station code, and, when a source track name is set, it sits on that track.
 * doTransform looks up the target track on the entry's own station and sets it as the entry's
 * control point. If no track has that name, it logs a warning and keeps the entry. fromTrack or
 * fromAnyTrack starts the builder, and toTrack sets the target, which build requires.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryBuilder;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.simulation.SimulationTimetable;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Changes the stopping track at a station.
 *
 */
public class ChangeStationTrackSimTransformation extends AbstractSimulationTimetableTransformation {

    private static final Logger logger
            = LoggerFactory.getLogger(ChangeStationTrackSimTransformation.class);

    private final List<MacroTrainCourseMatcher> trainMatchers;
    private final List<MacroTrainPathEntryMatcher> pathEntryMatchers;
    /**
     * Compared by equals with each entry's station code in matches.
     */
    private final String stationCode;
    /**
     * Null means entries on any track, or on no track, at the station match; fromAnyTrack sets it
     * that way.
     */
    private final String originalTrackName;
    /**
     * Resolved by name on the entry's station at transform time, not at build time, so an unknown
     * name only shows up as a per-entry warning.
     */
    private final String newTrackName;

    private ChangeStationTrackSimTransformation(
            List<MacroTrainCourseMatcher> trainMatchers,
            List<MacroTrainPathEntryMatcher> pathEntryMatchers,
            String stationCode,
            String originalTrackName,
            String newTrackName
    ) {
        this.trainMatchers = trainMatchers;
        this.pathEntryMatchers = pathEntryMatchers;
        this.stationCode = stationCode;
        this.originalTrackName = originalTrackName;
        this.newTrackName = newTrackName;
    }

    @Override
    protected boolean matches(MacroTrainCourse train, SimulationTimetable originalTimetable) {
        return SimulationTimetableTransformationsUtil.anyMatch(trainMatchers, train);
    }

    /**
     * Example with station S and source track 1: an entry at S on track 1 matches, while one at S
     * with no track or on track 2 does not. Entries at other stations fail before tracks are
     * checked. With a null source track, every entry at S that passes the path-entry matchers
     * matches.
     */
    @Override
    protected boolean matches(MacroTrainPathEntry entry, SimulationTimetable originalTimetable) {
        if (!SimulationTimetableTransformationsUtil.anyMatch(pathEntryMatchers, entry)) {
            return false;
        }
        if (!entry.getStationCode().equals(stationCode)) {
            return false;
        }

        // Only dereferenced in the last branch, after the null-track case has already returned
        // false.
        MacroStationTrack stationTrack = entry.getStationTrack();
        if (originalTrackName == null) {
            // Any track matches
        } else if (stationTrack == null) {
            return false;
        } else if (!stationTrack.getName().equals(originalTrackName)) {
            return false;
        }
        return true;
    }

    /**
     * The target track comes from the entry's own station. The old track name in the info log is
     * null when the entry had no track, which only happens with a null source track.
     */
    @Override
    public MacroTrainPathEntry doTransform(MacroTrainPathEntry entry, MacroTrainCourse originalTrain, SimulationTimetable originalTimetable) {
        MacroStation station = entry.getStation();
        MacroStationTrack stationTrack = entry.getStationTrack();
        MacroStationTrack newStationTrack = station.getTrackByName(newTrackName);
        // A missing target track is logged, not thrown, and the entry is kept as it was.
        if (newStationTrack == null) {
            logger.warn("Station track {}\u00a0not found at {}", newTrackName, station.getCode());
            return entry;
        }
        logger.info("Transformed entry {}: station track {} replaced with {}",
                entry, stationTrack == null ? null : stationTrack.getName(), newStationTrack.getName());
        // The lambda captures newStationTrack and sets it as the control point through the entry
        // builder.
        return entry.withMutations(c -> c.withControlPoint(newStationTrack));
    }

    /**
     * Covers the same five fields as equals, so equal instances hash alike; seed 7 with multiplier
     * 59.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 59 * hash + Objects.hashCode(this.trainMatchers);
        hash = 59 * hash + Objects.hashCode(this.pathEntryMatchers);
        hash = 59 * hash + Objects.hashCode(this.stationCode);
        hash = 59 * hash + Objects.hashCode(this.originalTrackName);
        hash = 59 * hash + Objects.hashCode(this.newTrackName);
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
        final ChangeStationTrackSimTransformation other = (ChangeStationTrackSimTransformation) obj;
        // Strings are compared before the matcher lists; the order only changes which difference
        // is found first.
        if (!Objects.equals(this.stationCode, other.stationCode)) {
            return false;
        }
        if (!Objects.equals(this.originalTrackName, other.originalTrackName)) {
            return false;
        }
        if (!Objects.equals(this.newTrackName, other.newTrackName)) {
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
     * fromTrack limits the change to entries on the named track, while fromAnyTrack leaves the
     * source null so any track matches. Both still need toTrack before build.
     */
    public static ChangeStationTrackSimTransformationBuilder fromTrack(String stationCode, String trackName) {
        return new ChangeStationTrackSimTransformationBuilder(stationCode, trackName);
    }

    public static ChangeStationTrackSimTransformationBuilder fromAnyTrack(String stationCode) {
        return new ChangeStationTrackSimTransformationBuilder(stationCode);
    }

    public static class ChangeStationTrackSimTransformationBuilder
            extends AbstractSimulationTimetableTransformationBuilder<ChangeStationTrackSimTransformation> {

        private final String stationCode;
        private final String originalTrackName;
        private String newTrackName;

        public ChangeStationTrackSimTransformationBuilder(String stationCode, String trackName) {
            this.stationCode = stationCode;
            this.originalTrackName = trackName;
        }

        /**
         * Leaves originalTrackName null, the any-track marker that matches reads.
         */
        public ChangeStationTrackSimTransformationBuilder(String stationCode) {
            this.stationCode = stationCode;
            this.originalTrackName = null;
        }

        public ChangeStationTrackSimTransformationBuilder toTrack(String trackName) {
            this.newTrackName = trackName;
            return this;
        }

        /**
         * Trainset matchers are dropped; only a missing toTrack makes build throw
         * IllegalStateException.
         */
        @Override
        protected ChangeStationTrackSimTransformation build(
                List<MacroTrainCourseMatcher> trainMatchers,
                List<MacroTrainPathEntryMatcher> pathEntryMatchers,
                List<TrainsetMatcher> trainsetMatchers
        ) {
            Preconditions.checkState(newTrackName != null, "Missing toTrack parameter");
            return new ChangeStationTrackSimTransformation(
                    trainMatchers, pathEntryMatchers, stationCode, originalTrackName, newTrackName);
        }

    }
}
