/*
 * XStream converter that writes a macro station as an element holding only its uuid and code
 * attributes. On reading, it looks the station up by uuid through the injected resolver. The code
 * attribute is never used for the lookup; it only makes the error message readable when the uuid
 * no longer resolves.
 */
package com.cyrilia.trilogy.micro.model;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cyrilia.trilogy.ErrorSink;
import com.cyrilia.trilogy.macro.MacroResolver;
import com.cyrilia.trilogy.macro.model.MacroStation;

/**
 * Writes a reference (uuid) to a macro Stationstation of the macro model instead of the whole object,
 * and resolves it back when reading.
 */
public class MacroStationConverter implements Converter {

    private final MacroResolver macroResolver;

    public MacroStationConverter(MacroResolver macroResolver) {
        this.macroResolver = macroResolver;
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        final MacroStation macroStation = (MacroStation) source;
        writer.addAttribute("uuid", macroStation.getUUID());
        writer.addAttribute("code", macroStation.getCode());
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        final String uuid = reader.getAttribute("uuid");
        final String code = reader.getAttribute("code");
        // A missing station is reported to the error sink but not thrown, so the caller receives
        // null and loading continues.
        final MacroStation macroStation = macroResolver.getStation(uuid);
        if (macroStation == null) {
            ErrorSink.sendError("Station not found for id " + uuid + " (" + code + ")");
        }
        return macroStation;
    }

    @Override
    public boolean canConvert(Class type) {
        // isAssignableFrom means subclasses of MacroStation are handled here as well.
        return MacroStation.class.isAssignableFrom(type);
    }
}
