/*
 * Sets up XStream to read and write corridors: short element names, ids plus uuid and name as
 * attributes, and converters that store each MacroStation and MacroEdgeTrack as a reference
 * instead of its content. On reading, both are looked up by uuid in the MacroResolver of the Macro
 * found in the lookup, so they resolve to that model's objects.
 */
package com.cyrilia.trilogy.macro.corridor.model;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cyrilia.trilogy.ModelEntityMarshallingStrategy;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.macro.MacroResolver;
import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;
import com.cyrilia.trilogy.macro.model.MacroStation;

import java.util.Objects;

import org.openide.util.Lookup;

public class MacroCorridorXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.setMarshallingStrategy(new ModelEntityMarshallingStrategy());

        xStream.alias("corridor", MacroCorridor.class);
        xStream.alias("corridorEdge", MacroCorridorEdge.class);
        xStream.alias("corridorStation", MacroCorridorStation.class);
        xStream.alias("macroEdgeTrack", MacroEdgeTrack.class);

        // Not referenceable, so each occurrence is written in full by the converters below instead
        // of as an XStream back-reference.
        xStream.addImmutableType(MacroStation.class, false);
        xStream.addImmutableType(MacroEdgeTrack.class, false);

        xStream.useAttributeFor(MacroCorridor.class, "uuid");
        xStream.useAttributeFor(MacroCorridor.class, "name");

        xStream.useAttributeFor(MacroCorridorEdge.class, "id");

        xStream.useAttributeFor(MacroCorridorStation.class, "id");

        // Fails with NullPointerException if the lookup holds no Macro.
        Macro macro = Objects.requireNonNull(lookup.lookup(Macro.class));
        MacroResolver macroResolver = macro.getMacroStationResolver();
        xStream.registerConverter(new Converter() {
            @Override
            public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
                // Only the uuid attribute is read back; the station code is written, but unmarshal
                // ignores it.
                MacroStation macroStation = (MacroStation) source;
                writer.addAttribute("uuid", macroStation.getUUID());
                writer.addAttribute("station", macroStation.getCode());
            }

            @Override
            public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
                String uuid = reader.getAttribute("uuid");
                MacroStation station = macroResolver.getStation(uuid);
                // An unknown uuid aborts loading the whole corridor with a RuntimeException.
                if (station == null) {
                    throw new RuntimeException(String.format(
                            "MacroStation not found for UUID %s. Please check the consistency between the Macroscopic model and the Timetable, then build this project.",
                            uuid));
                }
                return station;
            }

            @Override
            public boolean canConvert(Class type) {
                // Matches MacroStation and any subclass.
                return MacroStation.class.isAssignableFrom(type);
            }

        });

        xStream.registerConverter(new Converter() {
            @Override
            public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
                MacroEdgeTrack macroEdgeTrack = (MacroEdgeTrack) source;
                writer.addAttribute("uuid", macroEdgeTrack.getUUID());
                writer.addAttribute("edge", macroEdgeTrack.getMacroEdge().getCode());
                writer.addAttribute("line", macroEdgeTrack.getMacroLine().getCode());
                writer.addAttribute("track", macroEdgeTrack.getMacroLineTrack().getCode());
            }

            @Override
            public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
                String uuid = reader.getAttribute("uuid");
                // Only the uuid is used; the edge, line and track codes are not read back. The
                // resolver's result is returned unchecked, and MacroCorridorEdge.getLength skips
                // null tracks.
                return macroResolver.getEdgeTrack(uuid);
            }

            @Override
            public boolean canConvert(Class type) {
                return MacroEdgeTrack.class.isAssignableFrom(type);
            }

        });
    }

}
