/*
 * Rewrites chosen train path entries so that a stop recorded on one named track of one station is
 * recorded against the station itself, without the track allocation. The two matches(...)
 * overrides are the filters this class supplies to its base class. One works on whole courses and
 * uses the train matchers. The other works on single entries and checks station code, track name
 * and the path-entry matchers. doTransform then rewrites one entry. Instances come only from
 * dropTrack(...) and its builder, and they compare by value over all four configuration fields.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.simulation.SimulationTimetable;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Transformation to replace a station track with the corresponding station
 * stop (without a particular station track allocation).
 *
 */
public class DropStationTrackSimTransformation extends AbstractSimulationTimetableTransformation {

    private static final Logger logger = LoggerFactory.getLogger(DropStationTrackSimTransformation.class);

    /**
     * Course-level filter, tested with SimulationTimetableTransformationsUtil.anyMatch.
     */
    private final List<MacroTrainCourseMatcher> trainMatchers;
    private final List<MacroTrainPathEntryMatcher> pathEntryMatchers;
    /**
     * Station code and track name an entry must carry, compared with case-sensitive String.equals,
     * before it can be rewritten.
     */
    private final String stationCode;
    private final String originalTrackName;

    /**
     * Private: only the nested builder creates instances, passing in the matcher lists that the
     * base builder collected.
     */
    private DropStationTrackSimTransformation(List<MacroTrainCourseMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers, String stationCode, String originalTrackName) {
        this.trainMatchers = trainMatchers;
        this.pathEntryMatchers = pathEntryMatchers;
        this.stationCode = stationCode;
        this.originalTrackName = originalTrackName;
    }

    /**
     * Course filter: only the train matchers decide here, and station and track are checked per
     * entry below.
     */
    @Override
    protected boolean matches(MacroTrainCourse train, SimulationTimetable originalTimetable) {
        return SimulationTimetableTransformationsUtil.anyMatch(trainMatchers, train);
    }

    /**
     * Entry filter, checked in order: station code, then track, then the path-entry matchers, and
     * the first failing check returns false. E.g. with station "ABC" and track "2", an entry at
     * ABC on track "1" fails at the track check, and the path-entry matchers are not consulted.
     */
    @Override
    protected boolean matches(MacroTrainPathEntry entry, SimulationTimetable originalTimetable) {

        MacroStation station = entry.getStation();
        if (!station.getCode().equals(stationCode)) {
            return false;
        }

        MacroStationTrack stationTrack = entry.getStationTrack();
        // An entry with no allocated track has nothing to drop, so it fails; the null test must
        // come first or getName() would throw.
        if (stationTrack == null || !stationTrack.getName().equals(originalTrackName)) {
            return false;
        }

        if (!SimulationTimetableTransformationsUtil.anyMatch(pathEntryMatchers, entry)) {
            return false;
        }

        return true;
    }

    /**
     * Segment-boundary entries are handed back unchanged; every other entry gets the station
     * itself as its control point, so the track is no longer referenced.
     */
    @Override
    public MacroTrainPathEntry doTransform(MacroTrainPathEntry entry, MacroTrainCourse originalTrain, SimulationTimetable originalTimetable) {
        if (entry.isSegmentBoundary()) {
            return entry;
        }

        MacroStation station = entry.getStation();
        // The logged track name is the configured one, not one read from the entry.
        logger.info("Transformed entry {}: station track {} replaced with station {}", entry, originalTrackName, station.getCode());
        return entry.withMutations(c -> c.withControlPoint(station));
    }

    /**
     * Combines all four configuration fields with the 59 multiplier, the same fields that equals
     * compares.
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

    /**
     * Requires the exact same class, so no subclass instance is equal; the matcher lists are
     * compared with List.equals, element by element and in order.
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
        final DropStationTrackSimTransformation other = (DropStationTrackSimTransformation) obj;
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
     * Creates a builder for a transformation that drops a station track.
     */
    public static DropStationTrackSimTransformationBuilder dropTrack(String stationCode, String trackName) {
        // Only station and track are fixed here; the matcher lists arrive when the base builder
        // calls build.
        return new DropStationTrackSimTransformationBuilder(stationCode, trackName);
    }

    /**
     * Holds station code and track name until build receives the collected matchers.
     */
    public static class DropStationTrackSimTransformationBuilder extends AbstractSimulationTimetableTransformationBuilder<DropStationTrackSimTransformation> {

        private final String stationCode;
        private final String originalTrackName;

        public DropStationTrackSimTransformationBuilder(String stationCode, String trackName) {
            this.stationCode = stationCode;
            this.originalTrackName = trackName;
        }

        @Override
        protected DropStationTrackSimTransformation build(List<MacroTrainCourseMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers, List<TrainsetMatcher> trainsetMatchers) {
            return new DropStationTrackSimTransformation(trainMatchers, pathEntryMatchers, stationCode, originalTrackName);
        }

    }
}
