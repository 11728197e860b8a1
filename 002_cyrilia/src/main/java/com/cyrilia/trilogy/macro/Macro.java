package com.cyrilia.trilogy.macro;

import com.cyrilia.trilogy.macro.simarea.model.MacroSimulationArea;

import java.util.Set;

/**
 * Contract for a macro: a resolver for its model entities plus its simulation areas.
 */
public interface Macro {

    String DIST_MIME_TYPE = "text/macro+xml";

    static String[] getMimeTypes() {
        // A new array is built on each call, so a caller may change it without affecting others.
        return new String[]{
                DIST_MIME_TYPE,
                "text/macromodel+xml",
                "text/simareaemb+xml"
        };
    }

    MacroResolver getMacroStationResolver();

    Set<MacroSimulationArea> getSimulationAreas();
}
