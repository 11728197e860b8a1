package com.cyrilia.trilogy.macro;

import com.cyrilia.trilogy.Pair;
import com.cyrilia.trilogy.macro.model.MacroEdge;
import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;
import com.cyrilia.trilogy.macro.model.MacroLine;
import com.cyrilia.trilogy.macro.model.MacroLineTrack;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Wraps another MacroResolver and answers UUID lookups from hash maps built once in the
 * constructor: stations with their station tracks, lines, and the edge tracks of each line's
 * edges. The set-returning queries go straight to the wrapped resolver. They therefore reflect its
 * current state, while the UUID lookups reflect its state at construction.
 */
public class CachingMacroResolver implements MacroResolver {

    private final MacroResolver inner;

    /**
     * Each map is keyed by UUID; when two entries share a UUID, the one visited last during
     * filling replaces the earlier one.
     */
    private final Map<String, MacroStation> stationCache = new HashMap<>();
    private final Map<String, MacroStationTrack> stationTrackCache = new HashMap<>();
    private final Map<String, MacroEdgeTrack> edgeTrackCache = new HashMap<>();
    private final Map<String, MacroLine> lineCache = new HashMap<>();

    public CachingMacroResolver(MacroResolver inner) {
        this.inner = inner;

        // Fill caches
        for (MacroStation macroStation : inner.getStations()) {
            stationCache.put(macroStation.getUUID(), macroStation);
            for (MacroStationTrack macroStationTrack : macroStation.getStationTracks()) {
                stationTrackCache.put(macroStationTrack.getUUID(), macroStationTrack);
            }
        }
        // Edge tracks are reached only through lines, so an edge track that is not on any line
        // returned by getLines cannot be looked up.
        for (MacroLine macroLine : inner.getLines()) {
            lineCache.put(macroLine.getUUID(), macroLine);
            for (MacroEdge macroEdge : macroLine.getEdges()) {
                for (MacroEdgeTrack macroEdgeTrack : macroEdge.getEdgeTracks()) {
                    edgeTrackCache.put(macroEdgeTrack.getUUID(), macroEdgeTrack);
                }
            }
        }
    }

    @Override
    public MacroStation getStation(String uuid) {
        // An unknown UUID returns null, the same as EmptyMacroResolver returns for every lookup.
        return stationCache.get(uuid);
    }

    @Override
    public MacroStationTrack getStationTrack(String uuid) {
        return stationTrackCache.get(uuid);
    }

    @Override
    public MacroEdgeTrack getEdgeTrack(String uuid) {
        return edgeTrackCache.get(uuid);
    }

    @Override
    public MacroLine getLine(String uuid) {
        return lineCache.get(uuid);
    }

    @Override
    public Set<MacroStation> getStations() {
        return inner.getStations();
    }

    @Override
    public Set<MacroLine> getLines() {
        return inner.getLines();
    }

    @Override
    public Set<MacroEdgeTrack> getEdgeTracksBetween(Pair<MacroStation> macroStations) {
        return inner.getEdgeTracksBetween(macroStations);
    }

    @Override
    public Set<MacroLineTrack> getLineTracksBetween(Pair<MacroStation> macroStations) {
        // This is delegated too, so a wrapped resolver's own override is used rather than the
        // interface default.
        return inner.getLineTracksBetween(macroStations);
    }
}
