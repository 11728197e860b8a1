/*
 * XStream converter that stores a macro station track as a reference made of its uuid, its
 * station's code and its own name. On reading, it resolves the uuid through the injected resolver.
 * Only the uuid drives the lookup; the station and track names are kept for the error message.
 */
package com.cyrilia.trilogy.micro.model;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cyrilia.trilogy.ErrorSink;
import com.cyrilia.trilogy.macro.MacroResolver;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;

/**
 * Writes a reference (uuid) to a macro station track of the macro model instead of the whole object,
 * and resolves it back when reading.
 */
public class MacroStationTrackConverter implements Converter {

    private final MacroResolver macroResolver;

    public MacroStationTrackConverter(MacroResolver macroResolver) {
        this.macroResolver = macroResolver;
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        final MacroStationTrack macroStationTrack = (MacroStationTrack) source;
        writer.addAttribute("uuid", macroStationTrack.getUUID());
        // The track must have a station at this point, since the station's code is read directly
        // from it.
        writer.addAttribute("station", macroStationTrack.getMacroStation().getCode());
        writer.addAttribute("track", macroStationTrack.getName());
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        final String uuid = reader.getAttribute("uuid");
        // For example, station ABC and track 2 give the label ABC 2, which is used only in the
        // error message below.
        final String code = reader.getAttribute("station") + " " + reader.getAttribute("track");
        final MacroStationTrack macroStationTrack = macroResolver.getStationTrack(uuid);
        if (macroStationTrack == null) {
            // The error is reported rather than thrown, so null is returned and reading goes on.
            ErrorSink.sendError("Station track not found for id " + uuid + " (" + code + ")");
        }
        return macroStationTrack;
    }

    @Override
    public boolean canConvert(Class type) {
        return MacroStationTrack.class.isAssignableFrom(type);
    }
}
