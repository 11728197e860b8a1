package com.cyrilia.trilogy.macro;

import com.cyrilia.trilogy.Pair;
import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;
import com.cyrilia.trilogy.macro.model.MacroLine;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.simarea.model.MacroSimulationArea;

import java.util.Collections;
import java.util.Set;

/**
 * Null-object Macro. INSTANCE has no simulation areas and hands out EmptyMacroResolver.INSTANCE,
 * whose UUID lookups all return null and whose set queries all return empty sets.
 */
public class EmptyMacro implements Macro {

    public static final Macro INSTANCE = new EmptyMacro();

    @Override
    public MacroResolver getMacroStationResolver() {
        return EmptyMacroResolver.INSTANCE;
    }

    @Override
    public Set<MacroSimulationArea> getSimulationAreas() {
        // Collections.emptySet is immutable, so a caller that adds to it gets
        // UnsupportedOperationException, unlike with MacroImpl, whose set can be changed.
        return Collections.emptySet();
    }

    /**
     * getLineTracksBetween is not overridden, so the interface default runs: it iterates the empty
     * result of getEdgeTracksBetween and returns a new empty LinkedHashSet.
     */
    public static class EmptyMacroResolver implements MacroResolver {

        public static final MacroResolver INSTANCE = new EmptyMacroResolver();

        @Override
        public MacroStation getStation(String uuid) {
            return null;
        }

        @Override
        public MacroStationTrack getStationTrack(String uuid) {
            return null;
        }

        @Override
        public MacroEdgeTrack getEdgeTrack(String uuid) {
            return null;
        }

        @Override
        public MacroLine getLine(String uuid) {
            return null;
        }

        @Override
        public Set<MacroStation> getStations() {
            return Collections.emptySet();
        }

        @Override
        public Set<MacroLine> getLines() {
            return Collections.emptySet();
        }

        @Override
        public Set<MacroEdgeTrack> getEdgeTracksBetween(Pair<MacroStation> macroStations) {
            return Collections.emptySet();
        }
    }
}
