/*
 * Moves train path entries that use one track at one station onto another track of the same
 * station, optionally with alternate tracks. withPlannedTrack starts a builder that collects the
 * replacement track, alternate tracks and optional origin and destination station codes. Its build
 * method adds the train and path-entry matchers and calls the private constructor. The two matches
 * methods decide which trains and which entries are selected. doTransform looks the configured
 * track names up on the entry's own station and returns a mutated copy carrying the new control
 * point.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.cyrilia.trilogy.ObjectUtils;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.timetable.Timetable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultiSectionStationTrackTransformation extends AbstractTimetableTransformation {

    private static final Logger logger = LoggerFactory.getLogger(MultiSectionStationTrackTransformation.class);

    /**
     * Filled in by the builder's build method; trains and entries are tested against these lists
     * through TimetableTransformationsUtil.anyMatch.
     */
    private final List<MacroTrainMatcher> trainMatchers;
    private final List<MacroTrainPathEntryMatcher> pathEntryMatchers;

    private final String stationCode;
    private final String originalTrackName;
    private final String newTrackName;
    /**
     * When null, doTransform sets only the main control point; otherwise every name here must
     * resolve on the entry's station.
     */
    private final List<String> newAlternateTracksNames;
    /**
     * Both optional; when non-null they restrict matching to entries whose previous or next
     * station has this code.
     */
    private final String originStationCode;
    private final String destinationStationCode;

    private MultiSectionStationTrackTransformation(List<MacroTrainMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers, String stationCode, String originalTrackName, String newTrackName, List<String> newAlternateTracksNames, String originStationCode, String destinationStationCode) {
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
    protected boolean matches(MacroTrain train, Timetable originalTimetable) {
        return TimetableTransformationsUtil.anyMatch(trainMatchers, train);
    }

    @Override
    protected boolean matches(MacroTrainPathEntry entry, Timetable originalTimetable) {
        if (entry.isConnection()) {
            // A connection matches when any of its incoming entries matches
            for (MacroTrainPathEntry connectionEntry : entry.getEntryConnection().getIncomingPathEntries()) {
                if (matchesInternal(connectionEntry)) {
                    return true;
                }
            }
            // No incoming entry matched, which also covers a connection with no incoming entries.
            return false;
        } else {
            return matchesInternal(entry);
        }

    }

    /**
     * Checks run in a fixed order: station code, track name, path-entry matchers, entry kind, then
     * neighbour stations. The first failing check returns false, so later checks never see entries
     * at another station or on another track.
     */
    private boolean matchesInternal(MacroTrainPathEntry entry) {
        MacroStation station = entry.getStation();
        if (!station.getCode().equals(stationCode)) {
            return false;
        }
        MacroStationTrack stationTrack = entry.getStationTrack();
        // An entry with no station track, or with a different track name, is rejected before the
        // path-entry matchers run.
        if (stationTrack != null && stationTrack.getName().equals(originalTrackName)) {
            if (!TimetableTransformationsUtil.anyMatch(pathEntryMatchers, entry)) {
                return false;
            }
            // A set origin accepts only arrivals and passes, and a set destination only departures
            // and passes. These kind checks come before the neighbour lookups. Example with origin
            // "A": a departure entry stops here, while an arrival whose previous station code is
            // "A" goes on and matches.
            if (originStationCode != null && !entry.isArrival() && !entry.isPass()) {
                return false;
            }
            if (destinationStationCode != null && !entry.isDeparture() && !entry.isPass()) {
                return false;
            }
            // Compares the code of the station before this entry with the configured origin, and
            // the next check does the same for the station after it and the destination.
            if (originStationCode != null && !entry.getPreviousStation().getCode().equals(originStationCode)) {
                return false;
            }
            if (destinationStationCode != null && !entry.getNextStation().getCode().equals(destinationStationCode)) {
                return false;
            }
        } else {
            // Not the expected station track
            return false;
        }
        return true;
    }

    @Override
    public MacroTrainPathEntry doTransform(MacroTrainPathEntry entry, MacroTrain originalTrain, Timetable originalTimetable) {
        // Logged before the track lookup, so the message appears even when the lookup below
        // throws.
        logger.info("Transformed entry {}: station track {} replaced with {}", entry, originalTrackName, newTrackName);
        // Looked up on the entry's own station; a name unknown there fails the whole
        // transformation instead of leaving the entry unchanged.
        MacroStationTrack stationTrack = entry.getStation().getTrackByName(newTrackName);
        if (stationTrack == null) {
            throw new IllegalStateException(String.format("Station track %s not found at %s", newTrackName, stationCode));
        }
        if (newAlternateTracksNames != null) {
            List<MacroStationTrack> alternateControlPoints = new ArrayList<>();
            // Alternates keep the order in which the builder collected them, and the first unknown
            // name throws before any mutation is made.
            for (String newAlternateTracksName : newAlternateTracksNames) {
                MacroStationTrack alternateTrack = entry.getStation().getTrackByName(newAlternateTracksName);
                if (alternateTrack == null) {
                    throw new IllegalStateException(String.format("Station track %s not found at %s", newAlternateTracksName, stationCode));
                }
                alternateControlPoints.add(alternateTrack);
            }
            // Sets the main control point and the alternate list in one withMutations call.
            return entry.withMutations(c -> c.withControlPoint(stationTrack).withAlternateControlPoints(alternateControlPoints));
        } else {
            return entry.withMutations(c -> c.withControlPoint(stationTrack));
        }
    }

    /**
     * Covers the same seven fields that equals compares; newAlternateTracksNames is in neither, so
     * adding it to one requires adding it to the other.
     */
    @Override
    public int hashCode() {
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
        if (getClass() != obj.getClass()) {
            return false;
        }
        final MultiSectionStationTrackTransformation other = (MultiSectionStationTrackTransformation) obj;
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
     * Entry point of the fluent API: the station code and track name given here are the ones an
     * entry must already have to be matched.
     */
    public static MultiSectionStationTrackTransformationBuilder withPlannedTrack(String stationCode, String trackName) {
        return new MultiSectionStationTrackTransformationBuilder(stationCode, trackName);
    }

    /**
     * Only the station and original track are fixed at construction; the other settings are
     * optional and may be set in any order before build.
     */
    public static class MultiSectionStationTrackTransformationBuilder extends AbstractTimetableTransformationBuilder<MultiSectionStationTrackTransformation> {

        private final String stationCode;
        private final String originalTrackName;

        private String newTrackName;
        /**
         * Accumulates across every withNewAlternateTrack and withNewAlternateTracks call in call
         * order, and duplicates are kept.
         */
        private final List<String> newAlternateTracksNames = new ArrayList<>();

        private String originStationCode;
        private String destinationStationCode;

        public MultiSectionStationTrackTransformationBuilder(String stationCode, String trackName) {
            this.stationCode = stationCode;
            this.originalTrackName = trackName;
        }

        public MultiSectionStationTrackTransformationBuilder withNewTrack(String trackName) {
            // A later call replaces the earlier value, unlike the alternate tracks, which are
            // appended.
            this.newTrackName = trackName;
            return this;
        }

        public MultiSectionStationTrackTransformationBuilder withNewAlternateTrack(String trackName) {
            this.newAlternateTracksNames.add(trackName);
            return this;
        }

        public MultiSectionStationTrackTransformationBuilder withNewAlternateTracks(String... trackNames) {
            this.newAlternateTracksNames.addAll(Arrays.asList(trackNames));
            return this;
        }

        public MultiSectionStationTrackTransformationBuilder withNewAlternateTracks(List<String> trackNames) {
            this.newAlternateTracksNames.addAll(trackNames);
            return this;
        }

        public MultiSectionStationTrackTransformationBuilder withOrigin(String stationCode) {
            this.originStationCode = stationCode;
            return this;
        }

        public MultiSectionStationTrackTransformationBuilder withDestination(String stationCode) {
            this.destinationStationCode = stationCode;
            return this;
        }

        @Override
        protected MultiSectionStationTrackTransformation build(List<MacroTrainMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers, List<TrainsetMatcher> trainsetMatchers) {
            // newTrackName is passed on even if withNewTrack was never called; any problem with it
            // only shows when doTransform looks the name up. The alternate list goes through
            // ObjectUtils.emptyToNull before reaching the constructor.
            return new MultiSectionStationTrackTransformation(trainMatchers, pathEntryMatchers, stationCode, originalTrackName, newTrackName, ObjectUtils.emptyToNull(newAlternateTracksNames), originStationCode, destinationStationCode);
        }
    }

}
