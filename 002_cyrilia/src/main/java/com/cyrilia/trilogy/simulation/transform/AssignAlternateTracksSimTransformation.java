/*
 * Turns a configured station, planned track names and alternate track names into a transformation
 * that gives alternate station tracks to matching train path entries. The outer object is only
 * configuration, made by the builder or read back by XStream (checked in readResolve), and its own
 * doTransform throws. So forContext must run first: it resolves the station and alternate track
 * names against the Macro in the lookup and returns the inner implementation. That inner object is
 * non-static, so it reads the outer object's matchers, station code, planned tracks and line
 * filters while it keeps only the resolved tracks itself.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.macro.model.MacroLine;
import com.cyrilia.trilogy.macro.model.MacroLineTrack;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainCourseMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryBuilder;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesConnection;
import com.cyrilia.trilogy.simulation.SimulationTimetable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.openide.util.Lookup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This transformation assigns alternate station tracks to a train stopping at
 * the given station using the specified planned station tracks.
 */
public class AssignAlternateTracksSimTransformation extends AbstractSimulationTimetableTransformation {

    private static final Logger logger = LoggerFactory.getLogger(AssignAlternateTracksSimTransformation.class);

    /**
     * Trains and path entries are checked against these lists with
     * SimulationTimetableTransformationsUtil.anyMatch in the inner matches methods.
     */
    private final List<MacroTrainCourseMatcher> trainMatchers;
    private final List<MacroTrainPathEntryMatcher> pathEntryMatchers;

    /**
     * Compared with MacroStation.getCode() when resolving the station and with the entry's station
     * code when matching.
     */
    private final String stationCode;

    /**
     * These four filters skip their check when null or empty; otherwise every inbound or outbound
     * line code, or line track description, that the check reaches must be in the set.
     */
    private final Collection<String> inboundLineCodes;
    private final Collection<String> outboundLineCodes;
    private final Collection<String> inboundLineTrackCodes;
    private final Collection<String> outboundLineTrackCodes;

    /**
     * An entry matches only if the name of its current station track is in this collection, which
     * is why readResolve rejects it when null or empty.
     */
    private final Collection<String> plannedStationTracksNames;
    /**
     * Resolved to MacroStationTrack objects in forContext; readResolve allows an empty collection
     * and rejects only null.
     */
    private final Collection<String> alternateStationTracksNames;

    /**
     * The collections are stored as given, so a builder's own sets stay shared with the object it
     * built.
     */
    private AssignAlternateTracksSimTransformation(List<MacroTrainCourseMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers, String stationCode, Collection<String> inboundLineCodes, Collection<String> outboundLineCodes, Collection<String> inboundLineTracks, Collection<String> outboundLineTracks, Collection<String> plannedStationTracksNames, Collection<String> alternateStationTracksNames) {
        this.trainMatchers = trainMatchers;
        this.pathEntryMatchers = pathEntryMatchers;
        this.stationCode = stationCode;
        this.inboundLineCodes = inboundLineCodes;
        this.outboundLineCodes = outboundLineCodes;
        this.inboundLineTrackCodes = inboundLineTracks;
        this.outboundLineTrackCodes = outboundLineTracks;
        this.plannedStationTracksNames = plannedStationTracksNames;
        this.alternateStationTracksNames = alternateStationTracksNames;
    }

    @Override
    public MacroTrainPathEntry doTransform(MacroTrainPathEntry entry, MacroTrainCourse originalTrain, SimulationTimetable originalTimetable) {
        // Transformation always goes through the inner implementation returned by forContext,
        // never through this configuration object.
        throw new UnsupportedOperationException(); // This should not be called.
    }

    @Override
    public AbstractSimulationTimetableTransformation forContext(Lookup lookup) {

        // The Macro must be present in the lookup, since its station resolver is used right away.
        final Macro macro = lookup.lookup(Macro.class);
        // The station is looked up by exact code match; with no match the whole context setup
        // fails with "Station not found: <code>".
        final MacroStation macroStation = macro.getMacroStationResolver().getStations().stream()
                .filter(station -> station.getCode().equals(stationCode))
                .findAny()
                .orElseThrow(() -> new RuntimeException("Station not found: " + stationCode));

        // Resolved tracks keep the iteration order of alternateStationTracksNames.
        final List<MacroStationTrack> alternateControlPoints = new ArrayList<>(alternateStationTracksNames.size());

        for (final String alternateStationTrackName : alternateStationTracksNames) {

            final MacroStationTrack alternateControlPoint = macroStation.getTrackByName(alternateStationTrackName);

            // One unknown name fails the whole setup, e.g. station "X" with alternate "9" missing
            // gives "Station track not found: X/9".
            if (alternateControlPoint == null) {
                throw new RuntimeException("Station track not found: " + stationCode + "/" + alternateStationTrackName);
            } else {
                alternateControlPoints.add(alternateControlPoint);
            }
        }

        // The implementation gets only the resolved tracks; everything else it reads from this
        // enclosing instance.
        return new AssignAlternateTracksTransformationImpl(alternateControlPoints);
    }

    /**
     * Deserialization hook; it runs only for XStream-read objects, so builder-made instances are
     * not checked here.
     */
    public Object readResolve() {
        // An empty planned set would make every entry fail the planned-track check in matches, so
        // it is rejected up front.
        if (plannedStationTracksNames == null || plannedStationTracksNames.isEmpty()) {
            throw new IllegalStateException("Missing plannedStationTracks attribute, or empty.");
        } else if (alternateStationTracksNames == null) {
            throw new IllegalStateException("Missing alternateStationTracks attribute.");
        }

        return this;
    }

    /**
     * Does the real work for one lookup context: matches trains and entries, then rewrites
     * matching station-track entries.
     */
    public class AssignAlternateTracksTransformationImpl extends AbstractSimulationTimetableTransformation {

        /**
         * The same list instance is handed to every rebuilt entry.
         */
        private final List<MacroStationTrack> alternateControlPoints;

        public AssignAlternateTracksTransformationImpl(List<MacroStationTrack> alternateControlPoints) {
            this.alternateControlPoints = alternateControlPoints;
        }

        @Override
        public MacroTrainPathEntry doTransform(MacroTrainPathEntry entry, MacroTrainCourse originalTrain, SimulationTimetable originalTimetable) {
            // Entries that are not at a station track pass through unchanged even if they matched.
            if (!entry.isAtStationTrack()) {
                return entry;
            }

            // The result copies the entry through MacroTrainPathEntryBuilder and only adds the
            // alternate control points; the planned track stays as it was.
            return MacroTrainPathEntryBuilder.builderFor(entry)
                    .withAlternateControlPoints(alternateControlPoints)
                    .build();
        }

        @Override
        protected boolean matches(MacroTrainCourse train, SimulationTimetable originalTimetable) {
            return SimulationTimetableTransformationsUtil.anyMatch(trainMatchers, train);
        }

        @Override
        protected boolean matches(MacroTrainPathEntry entry, SimulationTimetable originalTimetable) {
            // Checks run from general to specific: entry matchers, station code, planned track
            // name, then the line and line-track filters.
            if (!SimulationTimetableTransformationsUtil.anyMatch(pathEntryMatchers, entry)) {
                return false;
            }

            if (!entry.getStationCode().equals(stationCode)) {
                return false;
            }

            final MacroStationTrack plannedTrack = entry.getStationTrack();
            if (!plannedStationTracksNames.contains(plannedTrack.getName())) {
                return false;
            }

            // A connection matches only if every train in it passes the train matchers and every
            // incoming and outgoing path entry passes the line filters; e.g. with inboundLines
            // {"A"} and incoming entries on lines A and B it fails.
            if (entry.isConnection()) {
                final MacroTrainCoursesConnection connection = (MacroTrainCoursesConnection) entry.getEntryConnection();
                for (final MacroTrainCourse trainInConnection : connection.getTrains()) {
                    if (!SimulationTimetableTransformationsUtil.anyMatch(trainMatchers, trainInConnection)) {
                        return false;
                    }
                }

                for (final MacroTrainPathEntry incomingPathEntry : connection.getIncomingPathEntries()) {
                    final MacroLineTrack inboundLineTrack = incomingPathEntry.getInboundTrack().getMacroLineTrack();
                    // The line track is compared by its track description, while the line is
                    // compared by its code just below.
                    if (inboundLineTrackCodes != null && !inboundLineTrackCodes.isEmpty() && !inboundLineTrackCodes.contains(inboundLineTrack.getTrackDescription())) {
                        return false;
                    }
                    final MacroLine inboundLine = inboundLineTrack.getMacroLine();
                    if (inboundLineCodes != null && !inboundLineCodes.isEmpty() && !inboundLineCodes.contains(inboundLine.getCode())) {
                        return false;
                    }
                }

                // Same filtering as the incoming loop, but on each outgoing entry's outbound
                // track.
                for (final MacroTrainPathEntry outgoingPathEntry : connection.getOutgoingPathEntries()) {
                    final MacroLineTrack outboundLineTrack = outgoingPathEntry.getOutboundTrack().getMacroLineTrack();
                    if (outboundLineTrackCodes != null && !outboundLineTrackCodes.isEmpty() && !outboundLineTrackCodes.contains(outboundLineTrack.getTrackDescription())) {
                        return false;
                    }
                    final MacroLine outboundLine = outboundLineTrack.getMacroLine();
                    if (outboundLineCodes != null && !outboundLineCodes.isEmpty() && !outboundLineCodes.contains(outboundLine.getCode())) {
                        return false;
                    }
                }
            } else {
                // Without a connection, inbound filters apply only to arrivals and outbound
                // filters only to departures; an entry that is both gets both checks, and one that
                // is neither passes on the earlier checks alone.
                if (entry.isArrival()) {
                    final MacroLineTrack inboundLineTrack = entry.getInboundTrack().getMacroLineTrack();
                    if (inboundLineTrackCodes != null && !inboundLineTrackCodes.isEmpty() && !inboundLineTrackCodes.contains(inboundLineTrack.getTrackDescription())) {
                        return false;
                    }
                    final MacroLine inboundLine = inboundLineTrack.getMacroLine();
                    if (inboundLineCodes != null && !inboundLineCodes.isEmpty() && !inboundLineCodes.contains(inboundLine.getCode())) {
                        return false;
                    }
                }

                if (entry.isDeparture()) {
                    final MacroLineTrack outboundLineTrack = entry.getOutboundTrack().getMacroLineTrack();
                    if (outboundLineTrackCodes != null && !outboundLineTrackCodes.isEmpty() && !outboundLineTrackCodes.contains(outboundLineTrack.getTrackDescription())) {
                        return false;
                    }

                    final MacroLine outboundLine = outboundLineTrack.getMacroLine();
                    if (outboundLineCodes != null && !outboundLineCodes.isEmpty() && !outboundLineCodes.contains(outboundLine.getCode())) {
                        return false;
                    }
                }
            }

            // Reached only after every applicable filter has passed.
            return true;
        }
    }

    /**
     * The station code is fixed here; every other setting is added through the builder's with
     * methods.
     */
    public static AssignAlternateTracksSimTransformationBuilder builder(String stationCode) {
        return new AssignAlternateTracksSimTransformationBuilder(stationCode);
    }

    /**
     * Each with method adds to a HashSet, so repeated calls take the union and duplicates
     * collapse; sets left empty mean no line filtering.
     */
    public static class AssignAlternateTracksSimTransformationBuilder extends AbstractSimulationTimetableTransformationBuilder<AssignAlternateTracksSimTransformation> {

        private final String stationCode;

        private final Collection<String> inboundLineCodes = new HashSet<>();
        private final Collection<String> outboundLineCodes = new HashSet<>();
        private final Collection<String> inboundLineTrackCodes = new HashSet<>();
        private final Collection<String> outboundLineTrackCodes = new HashSet<>();

        /**
         * Filled by withPlannedStationTracks; the builder does not require it to be non-empty.
         */
        private final Collection<String> plannedStationTracksCodes = new HashSet<>();
        private final Collection<String> alternateStationTrackCodes = new HashSet<>();

        public AssignAlternateTracksSimTransformationBuilder(String stationCode) {
            this.stationCode = stationCode;
        }

        public AssignAlternateTracksSimTransformationBuilder withInboundLines(Collection<String> inboundLineNames) {
            this.inboundLineCodes.addAll(inboundLineNames);
            return this;
        }

        /**
         * Varargs overloads only wrap their arguments in a list and delegate to the Collection
         * version; the same holds for the other five pairs.
         */
        public AssignAlternateTracksSimTransformationBuilder withInboundLines(String... inboundLineNames) {
            return withInboundLines(Arrays.asList(inboundLineNames));
        }

        public AssignAlternateTracksSimTransformationBuilder withOutboundLines(Collection<String> outboundLineNames) {
            this.outboundLineCodes.addAll(outboundLineNames);
            return this;
        }

        public AssignAlternateTracksSimTransformationBuilder withOutboundLines(String... outboundLineNames) {
            return withOutboundLines(Arrays.asList(outboundLineNames));
        }

        public AssignAlternateTracksSimTransformationBuilder withInboundLineTracks(Collection<String> inboundLineTrackNames) {
            this.inboundLineTrackCodes.addAll(inboundLineTrackNames);
            return this;
        }

        public AssignAlternateTracksSimTransformationBuilder withInboundLineTracks(String... inboundLineTrackNames) {
            return withInboundLineTracks(Arrays.asList(inboundLineTrackNames));
        }

        public AssignAlternateTracksSimTransformationBuilder withOutboundLineTracks(Collection<String> outboundLineTrackNames) {
            this.outboundLineTrackCodes.addAll(outboundLineTrackNames);
            return this;
        }

        public AssignAlternateTracksSimTransformationBuilder withOutboundLineTracks(String... outboundLineTrackNames) {
            return withOutboundLineTracks(Arrays.asList(outboundLineTrackNames));
        }

        public AssignAlternateTracksSimTransformationBuilder withPlannedStationTracks(Collection<String> plannedTracksCodes) {
            this.plannedStationTracksCodes.addAll(plannedTracksCodes);
            return this;
        }

        public AssignAlternateTracksSimTransformationBuilder withPlannedStationTracks(String... plannedTracksCodes) {
            return withPlannedStationTracks(Arrays.asList(plannedTracksCodes));
        }

        public AssignAlternateTracksSimTransformationBuilder withAlternateStationTracks(Collection<String> alternativeTracksCodes) {
            this.alternateStationTrackCodes.addAll(alternativeTracksCodes);
            return this;
        }

        public AssignAlternateTracksSimTransformationBuilder withAlternateStationTracks(String... alternativeTracksCodes) {
            return withAlternateStationTracks(Arrays.asList(alternativeTracksCodes));
        }

        @Override
        protected AssignAlternateTracksSimTransformation build(List<MacroTrainCourseMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers, List<TrainsetMatcher> trainsetMatchers) {
            // Only the train and path-entry matchers are passed on, together with the builder's
            // own sets.
            return new AssignAlternateTracksSimTransformation(trainMatchers, pathEntryMatchers, stationCode, inboundLineCodes, outboundLineCodes, inboundLineTrackCodes, outboundLineTrackCodes, plannedStationTracksCodes, alternateStationTrackCodes);
        }
    }
}
