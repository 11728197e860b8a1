package com.cyrilia.trilogy.macro;

import com.cyrilia.trilogy.Pair;
import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;
import com.cyrilia.trilogy.macro.model.MacroLine;
import com.cyrilia.trilogy.macro.model.MacroLineTrack;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Looks up macro model entities by UUID and finds the connections between two stations; only
 * getLineTracksBetween has a default, derived from getEdgeTracksBetween.
 */
public interface MacroResolver {

    MacroStation getStation(String uuid);

    MacroStationTrack getStationTrack(String uuid);

    MacroEdgeTrack getEdgeTrack(String uuid);

    MacroLine getLine(String uuid);

    Set<MacroStation> getStations();

    Set<MacroLine> getLines();

    Set<MacroEdgeTrack> getEdgeTracksBetween(Pair<MacroStation> macroStations);

    default Set<MacroLineTrack> getLineTracksBetween(Pair<MacroStation> macroStations) {
        // A LinkedHashSet keeps first-seen order and drops repeats: edge tracks e1 and e2 on line
        // track L, plus e3 on M, give [L, M].
        final Set<MacroLineTrack> lineTracks = new LinkedHashSet<>();
        for (MacroEdgeTrack macroEdgeTrack : getEdgeTracksBetween(macroStations)) {
            lineTracks.add(macroEdgeTrack.getMacroLineTrack());
        }
        return lineTracks;
    }
}
