/*
 * Rewrites the station track of selected train path entries for simulation runs. A train course
 * qualifies through its course matchers. An entry qualifies when it is at the configured station
 * on the original track, passes the entry matchers and, if set, comes from the given origin
 * station or heads to the given destination station. A qualifying entry gets the new track as its
 * control point and, when alternate names are present, those tracks as alternate control points.
 * Instances are created with withPlannedTrack and the nested builder, which receives the matcher
 * lists through its build override.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.cyrilia.trilogy.ObjectUtils;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.simulation.SimulationTimetable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultiSectionStationTrackSimTransformation extends AbstractSimulationTimetableTransformation {
    private static final Logger logger = LoggerFactory.getLogger(MultiSectionStationTrackSimTransformation.class);

    /**
     * Matcher lists handed in by the base builder: train courses are checked against the first,
     * individual path entries against the second.
     */
    private final List<MacroTrainCourseMatcher> trainMatchers;
    private final List<MacroTrainPathEntryMatcher> pathEntryMatchers;
    private final String stationCode;
    /**
     * Name the entry's track must currently have at stationCode; newTrackName is resolved on the
     * entry's own station during doTransform.
     */
    private final String originalTrackName;
    private final String newTrackName;
    /**
     * Null means no alternate tracks, and doTransform then sets only the primary control point.
     */
    private final List<String> newAlternateTracksNames;
    /**
     * Optional filters: when non-null they restrict matches to entries whose previous station
     * (origin) or next station (destination) has this code.
     */
    private final String originStationCode;
    private final String destinationStationCode;

    /**
     * Private so that instances come only through the builder.
     */
    private MultiSectionStationTrackSimTransformation(List<MacroTrainCourseMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers,
                                                 String stationCode, String originalTrackName, String newTrackName,
                                                 List<String> newAlternateTracksNames, String originStationCode, String destinationStationCode) {

        this.trainMatchers = trainMatchers;
        this.pathEntryMatchers = pathEntryMatchers;
        this.stationCode = stationCode;
        this.originalTrackName = originalTrackName;
        this.newTrackName = newTrackName;
        this.newAlternateTracksNames = newAlternateTracksNames;
        this.originStationCode = originStationCode;
        this.destinationStationCode = destinationStationCode;
    }

    @Override
    protected boolean matches(MacroTrainCourse train, SimulationTimetable originalTimetable) {
        // A course is selected when the shared utility finds a train matcher that accepts it.
        return SimulationTimetableTransformationsUtil.anyMatch(trainMatchers, train);
    }

    @Override
    protected boolean matches(MacroTrainPathEntry entry, SimulationTimetable originalTimetable) {
        // A connection entry matches if any of its incoming entries matches
        if (entry.isConnection()) {
            // Each incoming entry goes through the same station, track and direction rules, so a
            // connection qualifies when one of the paths feeding it does.
            for (MacroTrainPathEntry connectionEntry : entry.getEntryConnection().getIncomingPathEntries()) {
                if (matchesInternal(connectionEntry)) {
                    return true;
                }
            }
            return false;
        } else {
            return matchesInternal(entry);
        }
    }

    private boolean matchesInternal(MacroTrainPathEntry entry) {
        MacroStation station = entry.getStation();
        if (!station.getCode().equals(stationCode)) {
            return false;
        }
        MacroStationTrack stationTrack = entry.getStationTrack();
        // An entry with no station track is rejected here instead of failing on getName.
        if (stationTrack == null || !stationTrack.getName().equals(originalTrackName)) {
            return false;
        }

        if (!SimulationTimetableTransformationsUtil.anyMatch(pathEntryMatchers, entry)) {
            return false;
        }

        // With an origin set, only arrivals and passes remain; with both origin and destination
        // set, an entry needs to be a pass or to count as both arrival and departure.
        if (originStationCode != null && !entry.isArrival() && !entry.isPass()) {
            return false;
        }
        if (destinationStationCode != null && !entry.isDeparture() && !entry.isPass()) {
            return false;
        }

        // Example: with origin "A", an arrival whose previous station has code "B" is rejected;
        // with origin unset, this check is skipped.
        if (originStationCode != null && !entry.getPreviousStation().getCode().equals(originStationCode)) {
            return false;
        }
        if (destinationStationCode != null && !entry.getNextStation().getCode().equals(destinationStationCode)) {
            return false;
        }

        return true;
    }

    @Override
    public MacroTrainPathEntry doTransform(MacroTrainPathEntry entry, MacroTrainCourse originalTrain,
                                           SimulationTimetable originalTimetable) {

        logger.info("Transformed entry {}: station track {} replaced with {}", entry, originalTrackName, newTrackName);
        // The new track is looked up on the entry's station; an unknown name aborts with
        // IllegalStateException instead of leaving the entry unchanged.
        MacroStationTrack stationTrack = entry.getStation().getTrackByName(newTrackName);
        if (stationTrack == null) {
            throw new IllegalStateException(String.format("Station track %s not found at %s", newTrackName, stationCode));
        }

        if (newAlternateTracksNames != null) {
            List<MacroStationTrack> alternateControlPoints = new ArrayList<>();
            // Names are resolved in their configured order, and the first unknown one aborts the
            // whole transform.
            for (String newAlternateTracksName : newAlternateTracksNames) {
                MacroStationTrack alternateTrack = entry.getStation().getTrackByName(newAlternateTracksName);
                if (alternateTrack == null) {
                    throw new IllegalStateException(
                            String.format("Station track %s not found at %s", newAlternateTracksName, stationCode));
                }
                alternateControlPoints.add(alternateTrack);
            }
            // Primary and alternate control points are applied in one withMutations call.
            return entry.withMutations(c -> c.withControlPoint(stationTrack).withAlternateControlPoints(alternateControlPoints));
        }

        return entry.withMutations(c -> c.withControlPoint(stationTrack));
    }

    @Override
    public int hashCode() {
        // Combines the same seven fields that equals compares, with seed 7 and multiplier 59; a
        // field added to one method must be added to the other.
        int hash = 7;
        hash = 59 * hash + Objects.hashCode(this.trainMatchers);
        hash = 59 * hash + Objects.hashCode(this.pathEntryMatchers);
        hash = 59 * hash + Objects.hashCode(this.stationCode);
        hash = 59 * hash + Objects.hashCode(this.originalTrackName);
        hash = 59 * hash + Objects.hashCode(this.newTrackName);
        hash = 59 * hash + Objects.hashCode(this.originStationCode);
        hash = 59 * hash + Objects.hashCode(this.destinationStationCode);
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
        // Exact class comparison, so an instance of a subclass never equals an instance of this
        // class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final MultiSectionStationTrackSimTransformation other =
                (MultiSectionStationTrackSimTransformation) obj;
        if (!Objects.equals(this.stationCode, other.stationCode)) {
            return false;
        }
        if (!Objects.equals(this.originalTrackName, other.originalTrackName)) {
            return false;
        }
        if (!Objects.equals(this.newTrackName, other.newTrackName)) {
            return false;
        }
        if (!Objects.equals(this.originStationCode, other.originStationCode)) {
            return false;
        }
        if (!Objects.equals(this.destinationStationCode, other.destinationStationCode)) {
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
     * Starts a builder from the station code and the track name that entries must currently have.
     */
    public static MultiSectionStationTrackSimTransformationBuilder withPlannedTrack(String stationCode, String trackName) {
        return new MultiSectionStationTrackSimTransformationBuilder(stationCode, trackName);
    }

    /**
     * Collects the track replacement settings; the matcher lists come from the base builder when
     * it calls build.
     */
    public static class MultiSectionStationTrackSimTransformationBuilder extends AbstractSimulationTimetableTransformationBuilder<MultiSectionStationTrackSimTransformation> {

        private final String stationCode;
        private final String originalTrackName;
        private String newTrackName;
        /**
         * Collects names from every withNewAlternateTrack(s) call in order; duplicates are kept.
         */
        private final List<String> newAlternateTracksNames = new ArrayList<>();
        private String originStationCode;
        private String destinationStationCode;

        public MultiSectionStationTrackSimTransformationBuilder(String stationCode, String trackName) {
            this.stationCode = stationCode;
            this.originalTrackName = trackName;
        }

        public MultiSectionStationTrackSimTransformationBuilder withNewTrack(String trackName) {
            this.newTrackName = trackName;
            return this;
        }

        public MultiSectionStationTrackSimTransformationBuilder withNewAlternateTrack(String trackName) {
            newAlternateTracksNames.add(trackName);
            return this;
        }

        /**
         * Varargs form; appends to the names already added instead of replacing them.
         */
        public MultiSectionStationTrackSimTransformationBuilder withNewAlternateTracks(String ... trackNames) {
            newAlternateTracksNames.addAll(Arrays.asList(trackNames));
            return this;
        }

        public MultiSectionStationTrackSimTransformationBuilder withNewAlternateTracks(List<String> trackNames) {
            newAlternateTracksNames.addAll(trackNames);
            return this;
        }

        /**
         * Calling it again replaces the previous origin code; withDestination does the same for
         * the destination code.
         */
        public MultiSectionStationTrackSimTransformationBuilder withOrigin(String stationCode) {
            originStationCode = stationCode;
            return this;
        }

        public MultiSectionStationTrackSimTransformationBuilder withDestination(String stationCode) {
            destinationStationCode = stationCode;
            return this;
        }

        @Override
        protected MultiSectionStationTrackSimTransformation build(
                List<MacroTrainCourseMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers, List<TrainsetMatcher> trainsetMatchers) {

            // Builder fields are passed as they are, except the alternate list, which goes through
            // ObjectUtils.emptyToNull before it is stored.
            return new MultiSectionStationTrackSimTransformation(trainMatchers, pathEntryMatchers, stationCode,
                    originalTrackName, newTrackName, ObjectUtils.emptyToNull(newAlternateTracksNames), originStationCode, destinationStationCode);
        }
    }
}
