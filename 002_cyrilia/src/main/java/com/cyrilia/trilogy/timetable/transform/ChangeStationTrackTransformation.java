/*
 * Moves selected path entries at one station onto another track of that same station. A train is
 * selected by its train matchers. Each entry must then pass the path entry matchers, lie at the
 * given station code and, when an original track name is set, sit on that track. doTransform looks
 * up the target track by name at the entry's station and sets it as the entry's control point; if
 * no such track exists, it logs a warning and keeps the entry. Instances are built through
 * fromTrack or fromAnyTrack followed by toTrack.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryBuilder;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.timetable.Timetable;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A transformation which moves matching path entries at a station to another station track.
 */
public class ChangeStationTrackTransformation extends AbstractTimetableTransformation {

    /**
     * Used, unlike the loggers in the sibling transformations: it logs a warning for a missing
     * track and an info message for each change.
     */
    private static final Logger logger = LoggerFactory.getLogger(ChangeStationTrackTransformation.class);

    private final List<MacroTrainMatcher> trainMatchers;
    private final List<MacroTrainPathEntryMatcher> pathEntryMatchers;
    private final String stationCode;
    /**
     * Null means entries are moved whatever track they are on, including entries with no track.
     */
    private final String originalTrackName;
    private final String newTrackName;

    private ChangeStationTrackTransformation(List<MacroTrainMatcher> trainMatchers,
            List<MacroTrainPathEntryMatcher> pathEntryMatchers, String stationCode,
            String originalTrackName, String newTrackName) {
        this.trainMatchers = trainMatchers;
        this.pathEntryMatchers = pathEntryMatchers;
        this.stationCode = stationCode;
        this.originalTrackName = originalTrackName;
        this.newTrackName = newTrackName;
    }

    @Override
    protected boolean matches(MacroTrain train, Timetable originalTimetable) {
        return TimetableTransformationsUtil.anyMatch(trainMatchers, train);
    }

    @Override
    protected boolean matches(MacroTrainPathEntry entry, Timetable originalTimetable) {
        // The matcher check runs first; the station and track tests can only narrow its result
        // further.
        if (!TimetableTransformationsUtil.anyMatch(pathEntryMatchers, entry)) {
            return false;
        }
        
        if (!entry.getStationCode().equals(stationCode)) {
            return false;
        }
        
        MacroStationTrack stationTrack = entry.getStationTrack();
        
        // With originalTrackName "2", an entry on track "3" or with no track at all is rejected.
        // With null, both of those entries pass.
        if (originalTrackName != null && (stationTrack == null || !stationTrack.getName().equals(originalTrackName))) {
            return false;
        }
        
        return true;
    }

    @Override
    public com.cyrilia.trilogy.macro.train.MacroTrainPathEntry doTransform(MacroTrainPathEntry entry, MacroTrain originalTrain, Timetable originalTimetable) {
        MacroStation station = entry.getStation();
        MacroStationTrack stationTrack = entry.getStationTrack();

        // The name is looked up at the entry's own station, which matches has already limited to
        // stationCode.
        MacroStationTrack newStationTrack = station.getTrackByName(newTrackName);
        // An unknown target name is not treated as an error: the entry is returned unchanged after
        // a warning.
        if (newStationTrack == null) {
            logger.warn("Station track {}\u00a0not found at {}", newTrackName, station.getCode());
            return entry;
        }
        
        // For entries that had no track, the old track name is logged as null.
        logger.info("Transformed entry {}: station track {} replaced with {}", entry,
                stationTrack != null ? stationTrack.getName() : null, newStationTrack.getName());
        // The new station track replaces the entry's control point through the mutation builder.
        return entry.withMutations(c -> c.withControlPoint(newStationTrack));
    }

    @Override
    public int hashCode() {
        // When every field is null the result is 7 * 59^5; larger values wrap around in int
        // arithmetic.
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
        final ChangeStationTrackTransformation other = (ChangeStationTrackTransformation) obj;
        // Checks the same five fields as hashCode, in a different order, which does not affect the
        // result.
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
    
    // Builder -----------------------------------------------------------------
    
    public static ChangeStationTrackTransformationBuilder fromTrack(String stationCode, String trackName) {
        // The resulting transformation moves only entries that currently sit on trackName at the
        // station.
        return new ChangeStationTrackTransformationBuilder(stationCode, trackName);
    }
    
    /**
     * Leaves originalTrackName null, so matches ignores the entry's current track.
     */
    public static ChangeStationTrackTransformationBuilder fromAnyTrack(String stationCode) {
        return new ChangeStationTrackTransformationBuilder(stationCode);
    }
    
    public static class ChangeStationTrackTransformationBuilder extends AbstractTimetableTransformationBuilder<ChangeStationTrackTransformation> {
        
        private final String stationCode;
        private final String originalTrackName;
        private String newTrackName;

        public ChangeStationTrackTransformationBuilder(String stationCode, String trackName) {
            this.stationCode = stationCode;
            this.originalTrackName = trackName;
        }
        
        public ChangeStationTrackTransformationBuilder(String stationCode) {
            this.stationCode = stationCode;
            this.originalTrackName = null;
        }
        
        /**
         * Required: if this is not called, build throws IllegalStateException.
         */
        public ChangeStationTrackTransformationBuilder toTrack(String trackName) {
            this.newTrackName = trackName;
            return this;
        }

        @Override
        protected ChangeStationTrackTransformation build(List<MacroTrainMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers, List<TrainsetMatcher> trainsetMatchers) {
            Preconditions.checkState(newTrackName != null, "Missing toTrack parameter");
            
            // The trainset matchers are dropped; only the train and path entry matchers reach the
            // transformation.
            return new ChangeStationTrackTransformation(trainMatchers, pathEntryMatchers, stationCode, originalTrackName, newTrackName);
        }
        
    }
    
}
