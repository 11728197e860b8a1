package com.cyrilia.trilogy.macro.simarea.model;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.micro.model.MacroStationConverter;

import java.util.Objects;

import org.openide.util.Lookup;

/**
 * Sets up how simulation areas are written to and read from XML; stations are stored as
 * references and resolved against the current macroscopic model.
 */
public class MacroSimulationAreaXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("simulationArea", MacroSimulationArea.class);
        xStream.useAttributeFor(MacroSimulationArea.class, "uuid");
        xStream.useAttributeFor(MacroSimulationArea.class, "name");
        // Stations are written as repeated station elements directly inside the area, with no
        // wrapping element.
        xStream.addImplicitCollection(MacroSimulationArea.class, "stations", "station", MacroStation.class);
        // Stations are never written as references to an earlier occurrence, so the converter
        // handles each one.
        xStream.addImmutableType(MacroStation.class, false);

        // A Macro must be present in the lookup, or configuration fails at once.
        Macro macro = Objects.requireNonNull(lookup.lookup(Macro.class));
        // The resolver comes from the Macro found when configuring.
        xStream.registerConverter(new MacroStationConverter(macro.getMacroStationResolver()));
    }
}
