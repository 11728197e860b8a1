/*
 * Registers XStream mappings so a MicroPath is written as a "path" element with id, name and
 * priority attributes, repeated route and allowedTrainNumber child elements, and shorter attribute
 * names for the two train expressions. The two MacroEdgeTrack fields are not serialized as
 * objects. A local converter writes identifying attributes and, on reading, resolves the track
 * again through the MacroResolver of the Macro found in the supplied Lookup, so configure needs
 * that Macro to be present.
 */
package com.cyrilia.trilogy.micro.model;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cyrilia.trilogy.ErrorSink;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.macro.MacroResolver;
import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;

import java.util.Objects;

import org.openide.util.Lookup;

public class MicroPathXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        // Fails here with NullPointerException when the Lookup has no Macro, since the converter
        // cannot work without its resolver.
        final Macro macro = Objects.requireNonNull(lookup.lookup(Macro.class));
        final MacroResolver macroResolver = macro.getMacroStationResolver();

        xStream.alias("path", MicroPath.class);
        xStream.useAttributeFor(MicroPath.class, "id");
        xStream.useAttributeFor(MicroPath.class, "name");
        xStream.useAttributeFor(MicroPath.class, "priority");
        xStream.addImplicitCollection(MicroPath.class, "routes", "route", MicroRoute.class);
        xStream.addImplicitCollection(MicroPath.class, "allowedTrainNumbers", "allowedTrainNumber", String.class);
        xStream.aliasAttribute(MicroPath.class, "allowedTrainsExpression", "allowedTrains");
        xStream.aliasAttribute(MicroPath.class, "allowedTrainsetsExpression", "allowedTrainsets");

        // Marks MacroEdgeTrack immutable and not referenceable, so every occurrence is written in
        // full instead of as an XStream back-reference.
        xStream.addImmutableType(MacroEdgeTrack.class, false);
        // One converter instance serves both fields; its only state is the resolver.
        MacroEdgeTrackConverter macroLineTrackConverter = new MacroEdgeTrackConverter(macroResolver);
        xStream.registerLocalConverter(MicroPath.class, "firstLineTrack", macroLineTrackConverter);
        xStream.registerLocalConverter(MicroPath.class, "lastLineTrack", macroLineTrackConverter);
    }
    
    private static class MacroEdgeTrackConverter implements Converter {
        
        private final MacroResolver macroResolver;

        public MacroEdgeTrackConverter(MacroResolver macroResolver) {
            this.macroResolver = macroResolver;
        }
        
        @Override
        public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
            final MacroEdgeTrack macroEdgeTrack = (MacroEdgeTrack) source;
            writer.addAttribute("uuid", macroEdgeTrack.getUUID());
            writer.addAttribute("line", macroEdgeTrack.getMacroLineTrack().getMacroLine().getCode());
            writer.addAttribute("track", macroEdgeTrack.getMacroLineTrack().getCode());
            // The edge attribute joins the from and to station codes, so an edge from A to B gives
            // "A-B".
            writer.addAttribute("edge", macroEdgeTrack.getMacroEdge().getFrom().getCode() + "-"
                    + macroEdgeTrack.getMacroEdge().getTo().getCode());
        }

        @Override
        public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
            final String uuid = reader.getAttribute("uuid");
            final String edge = reader.getAttribute("edge");
            final String line = reader.getAttribute("line");
            final String track = reader.getAttribute("track");
            final MacroEdgeTrack edgeTrack = macroResolver.getEdgeTrack(uuid);
            if (edgeTrack == null) {
                ErrorSink.sendError("Edge track not found for id " + uuid + " (" + line + " " + track + " " + edge + ")");
            }
            return edgeTrack;
        }

        @Override
        public boolean canConvert(Class type) {
            return MacroEdgeTrack.class.isAssignableFrom(type);
        }
    
    }
    
}
