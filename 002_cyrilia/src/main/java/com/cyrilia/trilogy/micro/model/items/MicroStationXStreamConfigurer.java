/*
 * Sets up XStream for micro stations: the element name "station" maps to MicroStation. Its
 * macroStation field goes through a MacroStationConverter built from the Macro found in the
 * Lookup.
 */
package com.cyrilia.trilogy.micro.model.items;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.macro.MacroResolver;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.micro.model.MacroStationConverter;

import java.util.Objects;

import org.openide.util.Lookup;

public class MicroStationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("station", MicroStation.class);

        // MacroStation is written by value each time, not as a back-reference, because the
        // converter below handles the field.
        xStream.addImmutableType(MacroStation.class, false);
        // The Lookup must provide a Macro; if it does not, requireNonNull throws and configuration
        // stops before any converter is registered.
        Macro macro = Objects.requireNonNull(lookup.lookup(Macro.class));
        MacroResolver macroResolver = macro.getMacroStationResolver();

        xStream.registerLocalConverter(MicroStation.class, "macroStation", new MacroStationConverter(macroResolver));
    }
}
