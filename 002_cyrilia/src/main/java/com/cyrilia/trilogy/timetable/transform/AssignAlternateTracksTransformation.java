/*
 * Assigns alternate station tracks to matching train path entries at one configured station. The
 * configuration (station code, planned and alternate track names, optional line and line-track
 * filters, train and path-entry matchers) comes from the nested builder or from deserialization,
 * where readResolve validates it. The configured object does not rewrite entries itself: its own
 * doTransform throws. forContext resolves the station and alternate tracks against the Macro found
 * in a Lookup and returns an inner instance bound to those tracks. That inner instance reads the
 * outer filters directly to select entries and then attaches the resolved tracks as alternate
 * control points.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.macro.model.MacroLine;
import com.cyrilia.trilogy.macro.model.MacroLineTrack;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryBuilder;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainsConnection;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.timetable.Timetable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import org.openide.util.Lookup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AssignAlternateTracksTransformation extends AbstractTimetableTransformation {

    private static final Logger logger = LoggerFactory.getLogger(AssignAlternateTracksTransformation.class);

    /**
     * A train is accepted if any of these matchers accepts it, through
     * TimetableTransformationsUtil.anyMatch. For a connection entry, every train in the connection
     * must also pass.
     */
    private final List<MacroTrainMatcher> trainMatchers;

    /**
     * A path entry is accepted if any of these matchers accepts it. This is the first test in the
     * entry check.
     */
    private final List<MacroTrainPathEntryMatcher> pathEntryMatchers;

    /**
     * Used both to find the MacroStation in forContext and to compare, with equals, against each
     * entry's station code.
     */
    private final String stationCode;

    /**
     * Compared with MacroLine.getCode() of the inbound line. When null or empty, this filter is
     * skipped, so any inbound line passes.
     */
    private final Collection<String> inboundLineCodes;

    private final Collection<String> outboundLineCodes;
    
    /**
     * Compared with getTrackDescription() of the inbound MacroLineTrack, not with a line code.
     * When null or empty, this filter is skipped.
     */
    private final Collection<String> inboundLineTrackCodes;

    private final Collection<String> outboundLineTrackCodes;

    /**
     * An entry's current station track name must be in this set. readResolve rejects a null or
     * empty set.
     */
    private final Collection<String> plannedStationTracksNames;

    /**
     * Resolved to MacroStationTrack objects in forContext. It may be empty, which yields an empty
     * alternate list, but readResolve rejects null.
     */
    private final Collection<String> alternateStationTracksNames;

    /**
     * The collections are stored by reference, not copied. The builder passes its own HashSets
     * here.
     */
    private AssignAlternateTracksTransformation(List<MacroTrainMatcher> trainMatchers,
            List<MacroTrainPathEntryMatcher> pathEntryMatchers, String stationCode, 
            Collection<String> inboundLineCodes, Collection<String> outboundLineCodes,
            Collection<String> inboundLineTrackCodes, Collection<String> outboundLineTrackCodes,
            Collection<String> plannedStationTracksNames, Collection<String> alternateStationTracksNames) {
        this.trainMatchers = trainMatchers;
        this.pathEntryMatchers = pathEntryMatchers;
        this.stationCode = stationCode;
        this.inboundLineCodes = inboundLineCodes;
        this.outboundLineCodes = outboundLineCodes;
        this.inboundLineTrackCodes = inboundLineTrackCodes;
        this.outboundLineTrackCodes = outboundLineTrackCodes;
        this.plannedStationTracksNames = plannedStationTracksNames;
        this.alternateStationTracksNames = alternateStationTracksNames;
    }

    /**
     * Always throws UnsupportedOperationException. Entry rewriting is done by the
     * AssignAlternateTracksTransformationImpl that forContext returns.
     */
    @Override
    public MacroTrainPathEntry doTransform(MacroTrainPathEntry entry, MacroTrain originalTrain, Timetable originalTimetable) {
        throw new UnsupportedOperationException();
    }

    /**
     * Resolves configured names against the Macro in the lookup. The station is found by exact
     * code among the resolver's stations. Each alternate name must then resolve through
     * getTrackByName, otherwise the whole call fails with a RuntimeException. For example, names
     * {"3","X"} where "X" is unknown throw "Station track not found: <station>/X", and no partial
     * result is returned. Track order follows the iteration order of alternateStationTracksNames.
     */
    @Override
    public AbstractTimetableTransformation forContext(Lookup lookup) {
        Macro macro = lookup.lookup(Macro.class);
        MacroStation macroStation = macro.getMacroStationResolver().getStations().stream().filter(station -> station.getCode().equals(this.stationCode)).findAny()
                .orElseThrow(() -> new RuntimeException("Station not found: " + this.stationCode));
        List<MacroStationTrack> alternativeControlPoints = new ArrayList<>(this.alternateStationTracksNames.size());
        for (String alternativeStationTrackName : this.alternateStationTracksNames) {
            MacroStationTrack alternativeControlPoint = macroStation.getTrackByName(alternativeStationTrackName);
            if (alternativeControlPoint == null) {
                throw new RuntimeException("Station track not found: " + this.stationCode + "/" + alternativeStationTrackName);
            }
            alternativeControlPoints.add(alternativeControlPoint);
        }
        return new AssignAlternateTracksTransformationImpl(alternativeControlPoints);
    }

    /**
     * Runs after deserialization to reject incomplete configuration. An empty planned set would
     * make the entry check reject every entry, because its contains test could never succeed. The
     * line and line-track filters are not checked here, since the entry check treats null as "no
     * filter".
     */
    public Object readResolve() {
        if (this.plannedStationTracksNames == null || this.plannedStationTracksNames.isEmpty()) {
            throw new java.lang.IllegalStateException("Missing plannedStationTracks attribute, or empty.");
        }
        if (this.alternateStationTracksNames == null) {
            throw new java.lang.IllegalStateException("Missing alternateStationTracks attribute.");
        }
        return this;
    }

    /**
     * Non-static inner class, so it reads all of its filters through
     * AssignAlternateTracksTransformation.this. Only the resolved tracks are its own state.
     */
    public class AssignAlternateTracksTransformationImpl extends AbstractTimetableTransformation {

        private final List<MacroStationTrack> alternateControlPoints;

        public AssignAlternateTracksTransformationImpl(List<MacroStationTrack> alternateControlPoints) {
            this.alternateControlPoints = alternateControlPoints;
        }

        /**
         * Entries not at a station track come back unchanged. Otherwise a new entry is built from
         * the given one with its alternate control points set to the list resolved in forContext.
         */
        @Override
        public MacroTrainPathEntry doTransform(MacroTrainPathEntry entry, MacroTrain originalTrain, Timetable originalTimetable) {
            if (!entry.isAtStationTrack()) {
                return entry;
            }
            return MacroTrainPathEntryBuilder.builderFor(entry).withAlternateControlPoints(this.alternateControlPoints).build();
        }

        /**
         * Train-level selection uses only the outer trainMatchers. Path-entry matchers are applied
         * separately in the entry check.
         */
        @Override
        protected boolean matches(MacroTrain train, Timetable originalTimetable) {
            return TimetableTransformationsUtil.anyMatch(AssignAlternateTracksTransformation.this.trainMatchers, train);
        }

        /**
         * Checks in order, and returns false on the first failure: path-entry matchers, station
         * code, then planned track name. A connection entry is then checked through its
         * connection; any other entry is checked by its arrival and departure sides.
         */
        @Override
        protected boolean matches(MacroTrainPathEntry entry, Timetable originalTimetable) {
            if (!TimetableTransformationsUtil.anyMatch(AssignAlternateTracksTransformation.this.pathEntryMatchers, entry)) {
                return false;
            }
            if (!entry.getStationCode().equals(AssignAlternateTracksTransformation.this.stationCode)) {
                return false;
            }
            MacroStationTrack plannedTrack = entry.getStationTrack();
            if (!AssignAlternateTracksTransformation.this.plannedStationTracksNames.contains(plannedTrack.getName())) {
                return false;
            }
            // For a connection, the filters apply to the connection's incoming and outgoing path
            // entries rather than to this entry, and every train in the connection must pass the
            // train matchers.
            if (entry.isConnection()) {
                MacroTrainsConnection connection = entry.getEntryConnection();
                for (MacroTrain trainInConnection : connection.getTrains()) {
                    if (!TimetableTransformationsUtil.anyMatch(AssignAlternateTracksTransformation.this.trainMatchers, trainInConnection)) {
                        return false;
                    }
                }
                for (MacroTrainPathEntry incomingPathEntry : connection.getIncomingPathEntries()) {
                    MacroLineTrack inboundLineTrack = incomingPathEntry.getInboundTrack().getMacroLineTrack();
                    // A null or empty filter set disables this check. A non-empty set must contain
                    // the description of each incoming entry's inbound line track.
                    if (AssignAlternateTracksTransformation.this.inboundLineTrackCodes != null && !AssignAlternateTracksTransformation.this.inboundLineTrackCodes.isEmpty()) {
                        if (!AssignAlternateTracksTransformation.this.inboundLineTrackCodes.contains(inboundLineTrack.getTrackDescription())) {
                            return false;
                        }
                    }
                    MacroLine inboundLine = inboundLineTrack.getMacroLine();
                    if (AssignAlternateTracksTransformation.this.inboundLineCodes != null && !AssignAlternateTracksTransformation.this.inboundLineCodes.isEmpty()) {
                        if (!AssignAlternateTracksTransformation.this.inboundLineCodes.contains(inboundLine.getCode())) {
                            return false;
                        }
                    }
                }
                // Each outgoing entry is checked the same way against the outbound line-track and
                // line-code filters.
                for (MacroTrainPathEntry outgoingPathEntry : connection.getOutgoingPathEntries()) {
                    MacroLineTrack outboundLineTrack = outgoingPathEntry.getOutboundTrack().getMacroLineTrack();
                    if (AssignAlternateTracksTransformation.this.outboundLineTrackCodes != null && !AssignAlternateTracksTransformation.this.outboundLineTrackCodes.isEmpty()) {
                        if (!AssignAlternateTracksTransformation.this.outboundLineTrackCodes.contains(outboundLineTrack.getTrackDescription())) {
                            return false;
                        }
                    }
                    MacroLine outboundLine = outboundLineTrack.getMacroLine();
                    if (AssignAlternateTracksTransformation.this.outboundLineCodes != null && !AssignAlternateTracksTransformation.this.outboundLineCodes.isEmpty()) {
                        if (!AssignAlternateTracksTransformation.this.outboundLineCodes.contains(outboundLine.getCode())) {
                            return false;
                        }
                    }
                }
                // A connection that passed all of its checks is accepted without reaching the
                // arrival and departure branches below.
                return true;
            }
            // Arrival entries test only the inbound filters. For example, with inboundLineCodes
            // {"L1"}, an arrival from line "L2" is rejected, while a departure-only entry never
            // looks at inboundLineCodes.
            if (entry.isArrival()) {
                MacroLineTrack inboundLineTrack = entry.getInboundTrack().getMacroLineTrack();
                if (AssignAlternateTracksTransformation.this.inboundLineTrackCodes != null && !AssignAlternateTracksTransformation.this.inboundLineTrackCodes.isEmpty()) {
                    if (!AssignAlternateTracksTransformation.this.inboundLineTrackCodes.contains(inboundLineTrack.getTrackDescription())) {
                        return false;
                    }
                }
                MacroLine inboundLine = inboundLineTrack.getMacroLine();
                if (AssignAlternateTracksTransformation.this.inboundLineCodes != null && !AssignAlternateTracksTransformation.this.inboundLineCodes.isEmpty()) {
                    if (!AssignAlternateTracksTransformation.this.inboundLineCodes.contains(inboundLine.getCode())) {
                        return false;
                    }
                }
            }
            // Not an else branch: an entry that is both arrival and departure must pass both the
            // inbound and the outbound filters.
            if (entry.isDeparture()) {
                MacroLineTrack outboundLineTrack = entry.getOutboundTrack().getMacroLineTrack();
                if (AssignAlternateTracksTransformation.this.outboundLineTrackCodes != null && !AssignAlternateTracksTransformation.this.outboundLineTrackCodes.isEmpty()) {
                    if (!AssignAlternateTracksTransformation.this.outboundLineTrackCodes.contains(outboundLineTrack.getTrackDescription())) {
                        return false;
                    }
                }
                MacroLine outboundLine = outboundLineTrack.getMacroLine();
                if (AssignAlternateTracksTransformation.this.outboundLineCodes != null && !AssignAlternateTracksTransformation.this.outboundLineCodes.isEmpty()) {
                    if (!AssignAlternateTracksTransformation.this.outboundLineCodes.contains(outboundLine.getCode())) {
                        return false;
                    }
                }
            }
            // Reached when no filter rejected the entry. This includes a non-connection entry that
            // is neither an arrival nor a departure, which needs only the matcher, station and
            // planned-track tests.
            return true;
        }
    }

    /**
     * Combines all nine configuration fields with multiplier 83, the same fields equals compares.
     * Resolved tracks live only in the inner instance and do not take part.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 83 * hash + Objects.hashCode(this.trainMatchers);
        hash = 83 * hash + Objects.hashCode(this.pathEntryMatchers);
        hash = 83 * hash + Objects.hashCode(this.stationCode);
        hash = 83 * hash + Objects.hashCode(this.inboundLineCodes);
        hash = 83 * hash + Objects.hashCode(this.outboundLineCodes);
        hash = 83 * hash + Objects.hashCode(this.inboundLineTrackCodes);
        hash = 83 * hash + Objects.hashCode(this.outboundLineTrackCodes);
        hash = 83 * hash + Objects.hashCode(this.plannedStationTracksNames);
        hash = 83 * hash + Objects.hashCode(this.alternateStationTracksNames);
        return hash;
    }

    /**
     * Uses getClass equality, so an instance of a subclass never equals a plain instance.
     * Collection fields are compared with their own equals.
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
        final AssignAlternateTracksTransformation other = (AssignAlternateTracksTransformation) obj;
        if (!Objects.equals(this.stationCode, other.stationCode)) {
            return false;
        }
        if (!Objects.equals(this.trainMatchers, other.trainMatchers)) {
            return false;
        }
        if (!Objects.equals(this.pathEntryMatchers, other.pathEntryMatchers)) {
            return false;
        }
        if (!Objects.equals(this.inboundLineCodes, other.inboundLineCodes)) {
            return false;
        }
        if (!Objects.equals(this.outboundLineCodes, other.outboundLineCodes)) {
            return false;
        }
        if (!Objects.equals(this.inboundLineTrackCodes, other.inboundLineTrackCodes)) {
            return false;
        }
        if (!Objects.equals(this.outboundLineTrackCodes, other.outboundLineTrackCodes)) {
            return false;
        }
        if (!Objects.equals(this.plannedStationTracksNames, other.plannedStationTracksNames)) {
            return false;
        }
        if (!Objects.equals(this.alternateStationTracksNames, other.alternateStationTracksNames)) {
            return false;
        }
        return true;
    }

    /**
     * Entry point for building in code. The station code is fixed here, and every other filter
     * starts empty.
     */
    public static AssignAlternateTracksTransformationBuilder builder(String stationCode) {
        return new AssignAlternateTracksTransformationBuilder(stationCode);
    }

    /**
     * Each with* method adds to a HashSet, so repeated calls accumulate and duplicate names
     * collapse. The varargs overloads wrap their arguments with Arrays.asList and delegate to the
     * Collection overloads.
     */
    public static class AssignAlternateTracksTransformationBuilder extends AbstractTimetableTransformationBuilder<AssignAlternateTracksTransformation> {

        private final String stationCode;
        /**
         * The filter sets start empty. If a filter is never set, the entry check skips it.
         */
        private final Collection<String> inboundLineCodes = new HashSet<>();
        private final Collection<String> outboundLineCodes = new HashSet<>();
        private final Collection<String> inboundLineTrackCodes = new HashSet<>();
        private final Collection<String> outboundLineTrackCodes = new HashSet<>();
        /**
         * Only readResolve rejects an empty planned set. build passes it through as is, and an
         * empty set makes every entry check fail.
         */
        private final Collection<String> plannedStationTracksCodes = new HashSet<>();
        private final Collection<String> alternateStationTrackCodes = new HashSet<>();

        public AssignAlternateTracksTransformationBuilder(String stationCode) {
            this.stationCode = stationCode;
        }

        public AssignAlternateTracksTransformationBuilder withInboundLines(Collection<String> inboundLineNames) {
            this.inboundLineCodes.addAll(inboundLineNames);
            return this;
        }
        
        public AssignAlternateTracksTransformationBuilder withInboundLines(String... inboundLineNames) {
            return withInboundLines(Arrays.asList(inboundLineNames));
        }

        public AssignAlternateTracksTransformationBuilder withOutboundLines(Collection<String> outboundLineNames) {
            this.outboundLineCodes.addAll(outboundLineNames);
            return this;
        }
        
        public AssignAlternateTracksTransformationBuilder withOutboundLines(String... outboundLineNames) {
            return withOutboundLines(Arrays.asList(outboundLineNames));
        }

        public AssignAlternateTracksTransformationBuilder withInboundLineTracks(Collection<String> inboundLineTrackNames) {
            this.inboundLineTrackCodes.addAll(inboundLineTrackNames);
            return this;
        }
        
        public AssignAlternateTracksTransformationBuilder withInboundLineTracks(String... inboundLineTrackNames) {
            return withInboundLineTracks(Arrays.asList(inboundLineTrackNames));
        }

        public AssignAlternateTracksTransformationBuilder withOutboundLineTracks(Collection<String> outboundLineTrackNames) {
            this.outboundLineTrackCodes.addAll(outboundLineTrackNames);
            return this;
        }
        
        public AssignAlternateTracksTransformationBuilder withOutboundLineTracks(String... outboundLineTrackNames) {
            return withOutboundLineTracks(Arrays.asList(outboundLineTrackNames));
        }

        public AssignAlternateTracksTransformationBuilder withPlannedStationTracks(Collection<String> plannedTracksCodes) {
            this.plannedStationTracksCodes.addAll(plannedTracksCodes);
            return this;
        }
        
        public AssignAlternateTracksTransformationBuilder withPlannedStationTracks(String... plannedTracksCodes) {
            return withPlannedStationTracks(Arrays.asList(plannedTracksCodes));
        }

        public AssignAlternateTracksTransformationBuilder withAlternateStationTracks(Collection<String> alternativeTracksCodes) {
            this.alternateStationTrackCodes.addAll(alternativeTracksCodes);
            return this;
        }
        
        public AssignAlternateTracksTransformationBuilder withAlternateStationTracks(String... alternativeTracksCodes) {
            return withAlternateStationTracks(Arrays.asList(alternativeTracksCodes));
        }

        /**
         * Hands the builder's own sets to the constructor, so adding to the builder afterwards
         * also changes the built instance. The trainset matchers are not passed on.
         */
        @Override
        protected AssignAlternateTracksTransformation build(List<MacroTrainMatcher> trainMatchers,
                List<MacroTrainPathEntryMatcher> pathEntryMatchers, List<TrainsetMatcher> trainsetMatchers) {
            return new AssignAlternateTracksTransformation(trainMatchers, pathEntryMatchers, 
                    this.stationCode, this.inboundLineCodes, this.outboundLineCodes, this.inboundLineTrackCodes, this.outboundLineTrackCodes, 
                    this.plannedStationTracksCodes, this.alternateStationTrackCodes);
        }

    }

}
