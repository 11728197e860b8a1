/*
 * Configures XStream to read and write edges as an "edge" element whose simple fields are
 * attributes. Its macro edge track is stored only as identifying attributes and resolved back by
 * UUID through the resolver of the Macro found in the lookup. Its speed reduction tables are
 * stored as one slash-separated attribute of table codes. The Macro must be in the lookup when
 * configure runs, because the resolver is captured then and used later by every unmarshal.
 */
package com.cyrilia.trilogy.micro.model.items;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.SingleValueConverter;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cyrilia.trilogy.ErrorSink;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.macro.MacroResolver;
import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;
import com.cyrilia.trilogy.micro.model.speedreduction.SpeedReductionTable;

import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.openide.util.Lookup;

public class EdgeXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("edge", Edge.class);
        // Speeds is a map subclass: written as a map and read back through its constructor, which
        // sets up its transient change support.
        xStream.registerConverter(new MapConverter(xStream.getMapper(), Speeds.class));
        xStream.addImmutableType(AvailablePowerSupplies.class, false);

        xStream.useAttributeFor(Edge.class, "name");
        xStream.useAttributeFor(Edge.class, "gradient");
        xStream.useAttributeFor(Edge.class, "radius");
        xStream.useAttributeFor(Edge.class, "length");
        xStream.useAttributeFor(Edge.class, "tunnelResistance");
        xStream.useAttributeFor(Edge.class, "straightFrom");
        xStream.useAttributeFor(Edge.class, "straightTo");
        xStream.useAttributeFor(Edge.class, "continuousCabSignalling");

        // requireNonNull makes configure fail at once with a NullPointerException when the lookup
        // has no Macro, instead of failing later while reading.
        final Macro macro = Objects.requireNonNull(lookup.lookup(Macro.class));
        final MacroResolver macroResolver = macro.getMacroStationResolver();
        // Not referenceable, so XStream never writes a reference to an earlier occurrence; each
        // edge writes its own track attributes through the converter below.
        xStream.addImmutableType(MacroEdgeTrack.class, false);
        xStream.registerLocalConverter(Edge.class, "macroEdgeTrack", new Converter() {
            @Override
            public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
                MacroEdgeTrack macroEdgeTrack = (MacroEdgeTrack) source;
                // Only the UUID is used when reading; line, track and edge are written for readers
                // of the XML and appear in the not-found message.
                writer.addAttribute("uuid", macroEdgeTrack.getUUID());
                writer.addAttribute("line", macroEdgeTrack.getMacroLineTrack().getMacroLine().getCode());
                writer.addAttribute("track", macroEdgeTrack.getMacroLineTrack().getCode());
                // A macro edge from a station coded "A" to one coded "B" gives edge="A-B".
                writer.addAttribute("edge", macroEdgeTrack.getMacroEdge().getFrom().getCode() + "-" + macroEdgeTrack.getMacroEdge().getTo().getCode());
            }

            @Override
            public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
                String uuid = reader.getAttribute("uuid");
                String edge = reader.getAttribute("edge");
                String line = reader.getAttribute("line");
                String track = reader.getAttribute("track");
                MacroEdgeTrack edgeTrack = macroResolver.getEdgeTrack(uuid);
                // The lookup result is returned as is after reporting, so an unknown UUID leaves
                // the edge's track null rather than stopping the read.
                if (edgeTrack == null) {
                    ErrorSink.sendError("Edge track not found for id " + uuid + " (" + line + " " + track + " " + edge + ")");
                }
                return edgeTrack;
            }

            @Override
            public boolean canConvert(Class type) {
                return MacroEdgeTrack.class.isAssignableFrom(type);
            }
        });
        // An attribute field needs a single-value converter, which is supplied by the local
        // converter registered next.
        xStream.useAttributeFor(Edge.class, "speedReductionTables");
        xStream.registerLocalConverter(Edge.class, "speedReductionTables", new SingleValueConverter() {

            @Override
            @SuppressWarnings("unchecked")
            public String toString(Object obj) {
                Set<SpeedReductionTable> speedReductionTables = (Set<SpeedReductionTable>) obj;
                // Codes are joined in the set's iteration order and null codes are skipped; a set
                // holding tables coded "T1" and "T2" gives "T1/T2".
                return JOINER.join(Iterables.transform(speedReductionTables, SpeedReductionTable::getCode));
            }

            @Override
            public Object fromString(String str) {
                // A TreeSet with no comparator orders by the tables' natural ordering, so the
                // result is sorted whatever the order in the attribute.
                SortedSet<SpeedReductionTable> speedReductionTables = new TreeSet<>();
                // Pieces are trimmed and empty ones dropped: " T1 / /T2 " yields "T1" and "T2",
                // and an empty attribute yields an empty set.
                for (String code : SPLITTER.split(str)) {
                    // A "DEFAULT" code is skipped, so it never reaches byCode or the set.
                    if (!"DEFAULT".equals(code)) {
                        speedReductionTables.add(SpeedReductionTable.byCode(code));
                    }
                }
                return speedReductionTables;
            }

            @Override
            public boolean canConvert(Class type) {
                return Set.class.isAssignableFrom(type);
            }
        });
    }

    private static final Splitter SPLITTER = Splitter.on('/').omitEmptyStrings().trimResults();
    private static final Joiner JOINER = Joiner.on('/').skipNulls();
}
