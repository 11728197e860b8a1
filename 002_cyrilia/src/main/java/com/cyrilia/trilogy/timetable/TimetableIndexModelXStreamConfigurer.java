/*
 * Registers XStream mappings so that timetable indexes, simulation indexes, and their periods,
 * export settings, categories, operators and collections read and write as compact XML, with short
 * element names and fields stored as attributes. Dates are stored as ISO text through an inline
 * converter. When the lookup provides a Macro, the simulationArea fields of simulation indexes and
 * export settings are written as a uuid and name reference, and on reading they are matched
 * against that Macro's simulation areas.
 */
package com.cyrilia.trilogy.timetable;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.SingleValueConverter;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cyrilia.trilogy.CompactColorConverter;
import com.cyrilia.trilogy.StrokeConverter;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.macro.simarea.model.MacroSimulationArea;
import com.cyrilia.trilogy.macro.train.TrainCategory;
import com.cyrilia.trilogy.macro.train.TrainCollection;
import com.cyrilia.trilogy.macro.train.TrainOperator;
import com.cyrilia.trilogy.simulation.SimulationPeriod;
import com.cyrilia.trilogy.simulation.SimulationTimetableIndexModel;

import java.time.LocalDate;

import org.openide.util.Lookup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimetableIndexModelXStreamConfigurer implements XStreamConfigurer {

    private static final Logger logger = LoggerFactory.getLogger(TimetableIndexModelXStreamConfigurer.class);

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        // Applies to the whole XStream instance: on reading, elements with no matching field are
        // skipped instead of causing a failure.
        xStream.ignoreUnknownElements();
        xStream.alias("index", TimetableIndexModel.class);
        xStream.alias("simulationIndex", SimulationTimetableIndexModel.class);
        xStream.alias("timetablePeriod", TimetablePeriod.class);
        // Each field named this way is written as an attribute of its owning element rather than
        // as a child element.
        xStream.useAttributeFor(TimetablePeriod.class, "startDate");
        xStream.useAttributeFor(TimetablePeriod.class, "endDate");
        xStream.useAttributeFor(SimulationPeriod.class, "startTime");
        xStream.useAttributeFor(SimulationPeriod.class, "endTime");
        xStream.useAttributeFor(TimetableExportSettings.class, "startDate");
        xStream.useAttributeFor(TimetableExportSettings.class, "startTime");
        xStream.useAttributeFor(TimetableExportSettings.class, "duration");
        // Marks these classes as immutable for XStream, and the true flag still lets stored XML
        // refer to their instances.
        xStream.addImmutableType(TrainOperator.class, true);
        xStream.addImmutableType(TrainCategory.class, true);
        xStream.addImmutableType(TrainCollection.class, true);
        xStream.useAttributeFor(TrainCategory.class, "name");
        xStream.useAttributeFor(TrainCategory.class, "freight");
        xStream.useAttributeFor(TrainCategory.class, "empty");
        xStream.useAttributeFor(TrainCategory.class, "color");
        xStream.useAttributeFor(TrainCollection.class, "name");
        xStream.useAttributeFor(TrainCollection.class, "active");
        xStream.useAttributeFor(TrainCollection.class, "stroke");
        xStream.useAttributeFor(TrainOperator.class, "name");
        xStream.useAttributeFor(TrainOperator.class, "color");
        xStream.useAttributeFor(TrainOperator.class, "infrastructureManager");
        xStream.useAttributeFor(TrainOperator.class, "trainOperatingCompany");
        xStream.alias("category", TrainCategory.class);
        xStream.alias("operator", TrainOperator.class);
        xStream.alias("collection", TrainCollection.class);
        // Registered at normal priority, so they are chosen before XStream's lower-priority
        // reflection-based fallback.
        xStream.registerConverter(new StrokeConverter(), XStream.PRIORITY_NORMAL);
        xStream.registerConverter(new CompactColorConverter(), XStream.PRIORITY_NORMAL);
        // A LocalDate is written as its ISO yyyy-MM-dd text with toString and read with
        // LocalDate.parse, which throws DateTimeParseException on malformed text.
        xStream.registerConverter(new SingleValueConverter() {
            @Override
            public String toString(Object obj) {
                return ((LocalDate) obj).toString();
            }

            @Override
            public Object fromString(String str) {
                return LocalDate.parse(str);
            }

            @Override
            public boolean canConvert(Class type) {
                return type.equals(LocalDate.class);
            }
        });

        // Without a Macro in the lookup, no local converters are registered, and simulationArea
        // fields are handled by whichever other converters XStream has for them.
        Macro macro = lookup.lookup(Macro.class);
        if (macro != null) {
            // Local converters apply only to the simulationArea field of these two classes, so the
            // same area type in other fields is unaffected.
            xStream.registerLocalConverter(SimulationTimetableIndexModel.class, "simulationArea", new SimulationAreaConverter(macro));
            xStream.registerLocalConverter(TimetableExportSettings.class, "simulationArea", new SimulationAreaConverter(macro));
        }
    }

    private static class SimulationAreaConverter implements Converter {

        private final Macro macro;

        public SimulationAreaConverter(Macro macro) {
            this.macro = macro;
        }

        @Override
        public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
            MacroSimulationArea simulationArea = (MacroSimulationArea) source;
            // The name attribute is written but never read back, because reading uses the uuid
            // alone.
            writer.addAttribute("uuid", simulationArea.getUUID());
            writer.addAttribute("name", simulationArea.getName());
        }

        @Override
        public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
            String uuid = reader.getAttribute("uuid");
            // Searches the Macro's current simulation areas in order, and the first area with an
            // equal UUID wins.
            for (MacroSimulationArea simulationArea : macro.getSimulationAreas()) {
                if (simulationArea.getUUID().equals(uuid)) {
                    return simulationArea;
                }
            }
            // A missing or unknown uuid does not stop the load: it is logged, and the field is set
            // to null.
            logger.warn("MacroSimulationArea not found for UUID {}", uuid);
            return null;
        }

        @Override
        public boolean canConvert(Class type) {
            // Accepts MacroSimulationArea and any of its subclasses.
            return MacroSimulationArea.class.isAssignableFrom(type);
        }
    }

}
