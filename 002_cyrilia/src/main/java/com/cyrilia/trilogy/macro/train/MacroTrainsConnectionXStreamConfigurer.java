/*
 * Sets up XML for train connections. Connections list their entries as train elements. Each entry
 * is written only as entry index, train number and optional discriminator. On reading it is
 * rebuilt with the Timetable taken from the lookup, so it resolves trains in that timetable.
 * Stations and station tracks are written with uuid, code and name, but only the uuid is read
 * back. The uuid is resolved through the MacroResolver of the Macro in the lookup, so the lookup
 * must hold a Macro when configure runs.
 */
package com.cyrilia.trilogy.macro.train;

import com.google.common.base.Strings;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.macro.MacroResolver;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.simulation.MacroActualTrainsConnection;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesConnection;
import com.cyrilia.trilogy.timetable.Timetable;

import org.openide.util.Lookup;

public class MacroTrainsConnectionXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("connection", MacroTrainsConnection.class);
        xStream.alias("connectionSchedule", MacroTrainsConnectionSchedule.class);
        xStream.alias("stationTrack", MacroStationTrack.class);
        xStream.alias("station", MacroStation.class);
        xStream.alias("train", MacroTrain.class);
        xStream.addImmutableType(MacroStation.class, false);
        xStream.addImmutableType(MacroStationTrack.class, false);

        // Implicit collections put the elements directly under their parent with no wrapper
        // element. Connection entries appear as train elements.
        xStream.addImplicitCollection(MacroTrainsConnections.class, "connections");
        xStream.addImplicitCollection(MacroTrainsConnection.class, "connectionEntries", "train", MacroTrainsConnectionEntry.class);

        xStream.useAttributeFor(MacroTrainsConnection.class, "minConnectionTime");
        xStream.useAttributeFor(MacroTrainCoursesConnection.class, "description");

        xStream.alias("actualConnection", MacroActualTrainsConnection.class);
        xStream.alias("coursesConnection", MacroTrainCoursesConnection.class);

        
        // Trains are marked immutable and not referenceable here.
        xStream.addImmutableType(MacroTrain.class, false);
        Macro macro = lookup.lookup(Macro.class);
        // The assert runs only with assertions enabled; otherwise a missing Macro fails with
        // NullPointerException on the next line.
        assert macro != null;
        MacroResolver macroResolver = macro.getMacroStationResolver();
        // Captured by the entry converter below and given to every entry it reads.
        Timetable timetable = lookup.lookup(Timetable.class);

        xStream.registerConverter(new Converter() {
            @Override
            public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
                // Only the key of the entry is written, never the train or path entry itself.
                MacroTrainsConnectionEntry connectingEntry = (MacroTrainsConnectionEntry) source;
                writer.addAttribute("entryIndex", String.valueOf(connectingEntry.getEntryIndex()));
                writer.addAttribute("trainNumber", connectingEntry.getTrainNumber());
                // Example: an empty discriminator writes no attribute, and getAttribute then
                // returns null on reading, so it comes back as null rather than an empty string.
                if (!Strings.isNullOrEmpty(connectingEntry.getDiscriminator())) {
                    writer.addAttribute("discriminator", connectingEntry.getDiscriminator());
                }
            }

            @Override
            public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
                // A missing entryIndex attribute makes parseInt throw NumberFormatException.
                int index = Integer.parseInt(reader.getAttribute("entryIndex"));
                String trainNumber = reader.getAttribute("trainNumber");
                String discriminator = reader.getAttribute("discriminator");
                return new MacroTrainsConnectionEntry(timetable, trainNumber, discriminator, index);
            }

            @Override
            public boolean canConvert(Class type) {
                // Exact class match, so subclasses of the entry are not handled by this converter.
                return MacroTrainsConnectionEntry.class.equals(type);
            }
        });

        xStream.registerConverter(new Converter() {
            @Override
            public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
                MacroStationTrack macroStationTrack = (MacroStationTrack) source;
                writer.addAttribute("uuid", macroStationTrack.getUUID());
                // Station code and track name are written for readers of the XML; unmarshal uses
                // only the uuid.
                writer.addAttribute("station", macroStationTrack.getMacroStation().getCode());
                writer.addAttribute("track", macroStationTrack.getName());
            }

            @Override
            public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
                String uuid = reader.getAttribute("uuid");
                // The result is whatever the resolver returns for this uuid in the current model.
                return macroResolver.getStationTrack(uuid);
            }

            @Override
            public boolean canConvert(Class type) {
                // isAssignableFrom also covers subclasses of station tracks.
                return MacroStationTrack.class.isAssignableFrom(type);
            }
        });

        xStream.registerConverter(new Converter() {
            @Override
            public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
                MacroStation macroStation = (MacroStation) source;
                writer.addAttribute("uuid", macroStation.getUUID());
                // As with tracks, the code is written but not read back.
                writer.addAttribute("station", macroStation.getCode());
            }

            @Override
            public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
                String uuid = reader.getAttribute("uuid");
                return macroResolver.getStation(uuid);
            }

            @Override
            public boolean canConvert(Class type) {
                return MacroStation.class.isAssignableFrom(type);
            }
        });
    }

}
