/*
 * Configures an XStream instance to read and write train paths: it sets element and attribute
 * names for path entries, actual entries, routes, diagrams and times, and stores model objects as
 * references. Stations, station tracks and edge tracks are written as a few identifying
 * attributes. They are read back by resolving their UUID through the macro model's resolver, taken
 * from the lookup, so that model must be available before a path is read. The trainset field of
 * each path entry is written as a UUID plus any overridden values and resolved through the
 * trainsets resolver. An unknown UUID yields a placeholder that fails validation.
 */
package com.cyrilia.trilogy.macro.train;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.macro.MacroResolver;
import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.regulations.capabilities.Capability;
import com.cyrilia.trilogy.regulations.model.Regulations;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedTypeResolver;
import com.cyrilia.trilogy.rollingstock.TrainsetsResolver;
import com.cyrilia.trilogy.rollingstock.model.Trainset;
import com.cyrilia.trilogy.rollingstock.model.TrainsetOverride;

import java.util.HashSet;
import java.util.Set;

import org.openide.util.Lookup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MacroTrainPathXStreamConfigurer implements XStreamConfigurer{
    private static final Logger logger = LoggerFactory.getLogger(MacroTrainPathXStreamConfigurer.class);

    /**
     * Placeholder returned by the trainset converter when the resolver has no trainset for a UUID,
     * so reading continues and the problem surfaces at validation instead.
     */
    public static class MissingTrainset extends Trainset {
        public MissingTrainset(String uuid, String trainsetName) {
            super(uuid, trainsetName);
        }


        @Override
        public boolean validate(ValidationResults validationResults) {
            // Always reports the name and UUID read from the file and marks the trainset invalid.
            validationResults.add("Trainset " + name + " not found! UUID: " + uuid);
            return false;
        }
    }
    
    @Override
    public void configure(XStream xStream, Lookup lookup) {
       
        // Child elements without a matching field are skipped instead of failing the read.
        xStream.ignoreUnknownElements();
                
        xStream.alias("path", MacroTrainPath.class);
        // Entries are read and written as repeated entry elements directly inside path, with no
        // wrapper element for the list.
        xStream.addImplicitCollection(MacroTrainPath.class, "entries", "entry", MacroTrainPathEntry.class);

        xStream.alias("stationTrack", MacroStationTrack.class);
        xStream.alias("station", MacroStation.class);
        
        xStream.alias("actual", MacroTrainActualPathEntry.class);

        // These scalar fields are written as XML attributes on the entry element rather than as
        // child elements.
        xStream.useAttributeFor(MacroTrainPathEntry.class, "type");
        xStream.useAttributeFor(MacroTrainPathEntry.class, "arrivalTime");
        xStream.useAttributeFor(MacroTrainPathEntry.class, "departureTime");
        xStream.useAttributeFor(MacroTrainPathEntry.class, "originalArrivalTime");
        xStream.useAttributeFor(MacroTrainPathEntry.class, "originalDepartureTime");
        xStream.useAttributeFor(MacroTrainPathEntry.class, "publishedArrivalTime");
        xStream.useAttributeFor(MacroTrainPathEntry.class, "publishedDepartureTime");
        xStream.useAttributeFor(MacroTrainPathEntry.class, "minimumStopTime");
        xStream.useAttributeFor(MacroTrainPathEntry.class, "plannedSpeed");
        xStream.useAttributeFor(MacroTrainPathEntry.class, "maximumSpeed");
        xStream.useAttributeFor(MacroTrainPathEntry.class, "minimumRunningTime");
        xStream.useAttributeFor(MacroTrainPathEntry.class, "peakHour");
        xStream.useAttributeFor(MacroTrainPathEntry.class, "interpolation");
        xStream.useAttributeFor(MacroTrainPathEntry.class, "userDefinedTrack");
        xStream.useAttributeFor(MacroTrainPathEntry.class, "serviceCode");

        xStream.useAttributeFor(MacroTrainActualPathEntry.class, "actualArrivalTime");
        xStream.useAttributeFor(MacroTrainActualPathEntry.class, "actualDepartureTime");
        xStream.useAttributeFor(MacroTrainActualPathEntry.class, "actualPassingTime");
        xStream.useAttributeFor(MacroTrainActualPathEntry.class, "expectedDepartureTime");
        // originalEntry is neither written nor read.
        xStream.omitField(MacroTrainActualPathEntry.class, "originalEntry");

        // Limited train path
        xStream.alias("limited", LimitedTrainPath.class);
        // The two index fields appear as from and to attributes on the limited element.
        xStream.aliasAttribute(LimitedTrainPath.class, "firstEntryIndex", "from");
        xStream.aliasAttribute(LimitedTrainPath.class, "lastEntryIndex", "to");

        // With isReferenceable false, these immutable model types are written in full at every
        // occurrence instead of as XStream back-references, so each occurrence goes through the
        // converters registered below.
        xStream.addImmutableType(MacroEdgeTrack.class, false);
        xStream.addImmutableType(MacroStation.class, false);
        xStream.addImmutableType(MacroEdgeTrack.class, false);
        xStream.addImmutableType(MacroStationTrack.class, false);
        
        xStream.addImplicitCollection(MacroTrainPathEntry.class, "alternateControlPoints", "alternateControlPoint", MacroStationTrack.class);
        
        // Aliases for MicroRouteSpecification
        xStream.addImplicitCollection(MacroTrainPathEntry.class, "entryRoutes", "entryRoute", MicroRouteSpecification.class);
        xStream.addImplicitCollection(MacroTrainPathEntry.class, "exitRoutes", "exitRoute", MicroRouteSpecification.class);
        xStream.alias("route", MicroRouteSpecification.class);
        xStream.aliasAttribute(MicroRouteSpecification.class, "fromSignal", "from");
        xStream.aliasAttribute(MicroRouteSpecification.class, "toSignal", "to");
        xStream.aliasAttribute(MicroRouteSpecification.class, "routeName", "via");
        // Unlike the model types above, routes are registered as referenceable, so XStream may
        // write a repeated instance as a reference to an earlier one.
        xStream.addImmutableType(MicroRouteSpecification.class, true);
        
        // Aliases for Diagram information
        xStream.alias("diagram", PathEntryDiagram.class);
        xStream.useAttributeFor(PathEntryDiagram.class, "name");
        xStream.useAttributeFor(PathEntryDiagram.class, "type");
        xStream.useAttributeFor(PathEntryDiagram.class, "index");
        xStream.addImmutableType(PathEntryDiagram.class, false);
        xStream.addImplicitCollection(MacroTrainPathEntry.class, "diagrams", "diagram", PathEntryDiagram.class);
        
        // Planned times are repeated time elements in an entry, and actual times are repeated
        // actualTime elements in an actual entry; both use the same PathEntryTime attributes.
        xStream.addImplicitCollection(MacroTrainPathEntry.class, "pathEntryTimes", "time", PathEntryTime.class);
        xStream.addImplicitCollection(MacroTrainActualPathEntry.class, "actualPathEntryTimes", "actualTime", PathEntryTime.class);
        xStream.useAttributeFor(PathEntryTime.class, "type");
        xStream.useAttributeFor(PathEntryTime.class, "name");
        xStream.useAttributeFor(PathEntryTime.class, "value");
                
        xStream.alias("missingTrainset", MissingTrainset.class);
        xStream.alias("trainsetOverride", TrainsetOverride.class);

        // The macro model must be registered in the lookup. Its resolver is captured by the three
        // model converters below, which look up objects by UUID when reading.
        Macro macro = lookup.lookup(Macro.class);
        assert (macro != null);
        MacroResolver macroResolver = macro.getMacroStationResolver();
        
        // Both resolvers are captured by the trainset converter. The checks stop configuration
        // when either is absent, instead of failing later during a read.
        TrainsetsResolver trainsets = lookup.lookup(TrainsetsResolver.class);
        final SpeedTypeResolver speedTypes = lookup.lookup(Regulations.class).getSpeedTypeResolver();

        Preconditions.checkState(trainsets != null, "Rollingg stock not defined");
        Preconditions.checkState(speedTypes != null, "Speed types not defined");

        xStream.registerConverter(new Converter() {
            @Override
            public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
                // Writes the UUID plus the station code and track name. Reading uses only the
                // UUID; the other two attributes feed the error message.
                MacroStationTrack macroStationTrack = (MacroStationTrack) source;
                writer.addAttribute("uuid", macroStationTrack.getUUID());
                writer.addAttribute("station", macroStationTrack.getMacroStation().getCode());
                writer.addAttribute("track", macroStationTrack.getName());
            }

            @Override
            public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
                String uuid = reader.getAttribute("uuid");
                String stationName = reader.getAttribute("station");
                String trackName = reader.getAttribute("track");
                MacroStationTrack stationTrack = macroResolver.getStationTrack(uuid);
                // An unknown UUID aborts the read with an unchecked exception naming the station
                // and track given in the file.
                if (stationTrack == null) {
                    throw new RuntimeException(String.format("MacroStationTrack not found for UUID %s (%s/%s). Please check the consistency between the Macroscopic model and the Timetable.",
                            uuid, stationName, trackName));
                }
                return stationTrack;
            }

            @Override
            public boolean canConvert(Class type) {
                // isAssignableFrom makes this converter handle subclasses of MacroStationTrack as
                // well.
                return MacroStationTrack.class.isAssignableFrom(type);
            }
        });

        xStream.registerConverter(new Converter() {
            @Override
            public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
                MacroStation macroStation = (MacroStation) source;
                writer.addAttribute("uuid", macroStation.getUUID());
                writer.addAttribute("station", macroStation.getCode());
            }

            @Override
            public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
                String uuid = reader.getAttribute("uuid");
                String stationName = reader.getAttribute("station");
                // Resolution is by UUID alone; the station code read above appears only in the
                // error text.
                MacroStation station = macroResolver.getStation(uuid);
                if (station == null) {
                    throw new RuntimeException(String.format("MacroStation not found for UUID %s (%s). Please check the consistency between the Macroscopic model and the Timetable.",
                            uuid, stationName));
                }
                return station;
            }

            @Override
            public boolean canConvert(Class type) {
                return MacroStation.class.isAssignableFrom(type);
            }
        });

        xStream.registerConverter(new Converter() {
            @Override
            public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
                MacroEdgeTrack macroEdgeTrack = (MacroEdgeTrack) source;
                writer.addAttribute("uuid", macroEdgeTrack.getUUID());
                // Edge, line and line-track codes are written for context only; unmarshal reads
                // line and track just for its message and resolves by UUID.
                writer.addAttribute("edge", macroEdgeTrack.getMacroEdge().getCode());
                writer.addAttribute("line", macroEdgeTrack.getMacroLine().getCode());
                writer.addAttribute("track", macroEdgeTrack.getMacroLineTrack().getCode());
            }

            @Override
            public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
                String uuid = reader.getAttribute("uuid");
                String lineName = reader.getAttribute("line");
                String trackName = reader.getAttribute("track");
                MacroEdgeTrack macroEdgeTrack = macroResolver.getEdgeTrack(uuid);
                if (macroEdgeTrack == null) {
                    // Unlike the two station converters, this one reports a missing edge track as
                    // an XStream ConversionException.
                    throw new ConversionException(String.format("MacroEdgeTrack not found for UUID %s (%s %s). Please check the consistency between the Macroscopic model and the Timetable.",
                            uuid, lineName, trackName));
                }
                return macroEdgeTrack;
            }

            @Override
            public boolean canConvert(Class type) {
                return MacroEdgeTrack.class.isAssignableFrom(type);
            }
        });
        
        // Local converter: it applies only to the trainset field of MacroTrainPathEntry, not to
        // Trainset objects elsewhere in the stream.
        xStream.registerLocalConverter(
                MacroTrainPathEntry.class, "trainset", new Converter() {
            @Override
            public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
                Trainset trainset = (Trainset) source;
                writer.addAttribute("uuid", trainset.getUUID());
                writer.addAttribute("name", trainset.getName());
                // For an override, each overridden property adds one attribute and the rest are
                // omitted. Unmarshal reads an absent attribute as null, meaning not overridden.
                if (trainset instanceof TrainsetOverride) {
                    TrainsetOverride trainsetOverride = (TrainsetOverride) trainset;

                    if (trainsetOverride.isSpeedTypeOverridden()) {
                        writer.addAttribute("speedType", trainsetOverride.getSpeedTypeOverride().getUUID());
                    }

                    if (trainsetOverride.isMaximumSpeedOverridden()) {
                        writer.addAttribute("maximumSpeed", Double.toString(trainsetOverride.getMaximumSpeedOverride()));
                    }

                    if (trainsetOverride.isTrailingLengthOverridden()) {
                        writer.addAttribute("trailingLength", Double.toString(trainsetOverride.getTrailingLengthOverride()));
                    }

                    if (trainsetOverride.isTrailingWeightOverridden()) {
                        writer.addAttribute("trailingWeight", Double.toString(trainsetOverride.getTrailingWeightOverride()));
                    }

                    if (trainsetOverride.isTotalLengthOverridden()) {
                        writer.addAttribute("totalLength", Double.toString(trainsetOverride.getTotalLengthOverride()));
                    }

                    if (trainsetOverride.isTotalWeightOverridden()) {
                        writer.addAttribute("totalWeight", Double.toString(trainsetOverride.getTotalWeightOverride()));
                    }

                    if (trainsetOverride.isNetWeightFractionOverridden()) {
                        writer.addAttribute("netWeightFraction", Double.toString(trainsetOverride.getNetWeightFractionOverride()));
                    }

                    if (trainsetOverride.isAnyCapabilityAdded()) {
                        // Capabilities are stored by code joined with '/', so codes A and B become
                        // "A/B"; null codes are skipped. SPLITTER reverses this when reading.
                        writer.addAttribute("addedCapabilities",
                                JOINER.join(Iterables.transform(trainsetOverride.getAddedCapabilities(), Capability::getCode)));
                    }

                    if (trainsetOverride.isAnyCapabilityRemoved()) {
                        writer.addAttribute("removedCapabilities",
                                JOINER.join(Iterables.transform(trainsetOverride.getRemovedCapabilities(), Capability::getCode)));
                    }
                }
            }

            @Override
            public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
                Preconditions.checkState(trainsets != null, "Cannot unmarshal trainset, reference to RollingStock not set");

                String uuid = reader.getAttribute("uuid");
                String name = reader.getAttribute("name");
                // Each helper returns null when its attribute is absent, and null is how an
                // unoverridden property is represented.
                SpeedType speedTypeOverride = getSpeedType(reader, "speedType");
                Double maximumSpeedOverride = getDouble(reader, "maximumSpeed");
                Double trailingLengthOverride = getDouble(reader, "trailingLength");
                Double trailingWeightOverride = getDouble(reader, "trailingWeight");
                Double totalLengthOverride = getDouble(reader, "totalLength");
                Double totalWeightOverride = getDouble(reader, "totalWeight");
                Double netWeightFraction = getDouble(reader, "netWeightFraction");
                Set<Capability> addedCapabilities = getCapabilities(reader, "addedCapabilities");
                Set<Capability> removedCapabilities = getCapabilities(reader, "removedCapabilities");

                // Fast path, the reference is not overridden:
                if (speedTypeOverride == null &&
                        maximumSpeedOverride == null &&
                        trailingWeightOverride == null &&
                        trailingLengthOverride == null &&
                        netWeightFraction == null &&
                        totalLengthOverride == null &&
                        totalWeightOverride == null &&
                        addedCapabilities == null &&
                        removedCapabilities == null) {
                    // An unknown UUID yields a MissingTrainset that carries the name from the
                    // file, instead of raising an exception.
                    return trainsets.getTrainset(uuid).orElseGet(() -> new MissingTrainset(uuid, name));
                }

                // The resolver receives the base UUID and every override value, with null for each
                // property the file leaves unchanged.
                return trainsets.getTrainset(uuid,
                        speedTypeOverride,
                        maximumSpeedOverride,
                        trailingLengthOverride,
                        trailingWeightOverride,
                        totalLengthOverride,
                        totalWeightOverride,
                        netWeightFraction,
                        addedCapabilities,
                        removedCapabilities).orElseGet(() -> new MissingTrainset(uuid, name));
            }

            private Set<Capability> getCapabilities(HierarchicalStreamReader reader, String attributeName) {
                String attributeValue = reader.getAttribute(attributeName);
                if (attributeValue == null) {
                    return null;
                }

                Set<Capability> capabilities = new HashSet<>();
                // Empty pieces are dropped and the rest are trimmed, so " A / B//" gives the codes
                // A and B, each mapped through Capability.byCode.
                for (String name : SPLITTER.split(attributeValue)) {
                    capabilities.add(Capability.byCode(name));
                }

                return capabilities;
            }

            private SpeedType getSpeedType(HierarchicalStreamReader reader, String attributeName) {
                String uuid = reader.getAttribute(attributeName);
                // An empty attribute is treated the same as a missing one.
                if (uuid == null || uuid.isEmpty()) {
                    return null;
                }

                return speedTypes.fromUUID(uuid);
            }

            private Double getDouble(HierarchicalStreamReader reader, String attributeName) {
                String value = reader.getAttribute(attributeName);
                if (value == null || value.isEmpty()) {
                    return null;
                }

                // Non-empty text must parse as a double, so "120.5" gives 120.5. Malformed text
                // makes parseDouble throw NumberFormatException, which aborts the read.
                return Double.parseDouble(value);
            }

            @Override
            public boolean canConvert(Class type) {
                // Matches Trainset and its subclasses, including MissingTrainset and
                // TrainsetOverride.
                return Trainset.class.isAssignableFrom(type);
            }
        });
    }
        /**
         * Used by the trainset converter: SPLITTER parses capability lists on read, and JOINER
         * writes them.
         */
        private static final Splitter SPLITTER = Splitter.on('/').omitEmptyStrings().trimResults();
        private static final Joiner JOINER = Joiner.on('/').skipNulls();
}
