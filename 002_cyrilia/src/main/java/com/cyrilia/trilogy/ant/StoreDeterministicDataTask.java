/*
 * Builds the XStream setup for writing a deterministic simulation timetable as XML, after
 * transform has converted it into SimulationResults. The mappings turn the nested lists of trains,
 * entries and actual data into repeated child elements. Simple values, path entry types and
 * colours are written as attributes, and colours go through the compact converter.
 */
package com.cyrilia.trilogy.ant;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.CompactColorConverter;
import com.cyrilia.trilogy.simulation.SimulationActualTimetable;
import com.cyrilia.trilogy.simulation.stochastic.SimulationResults;

import java.awt.Color;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

public class StoreDeterministicDataTask extends AbstractStoreReferenceTask<SimulationActualTimetable> {

    @Override
    protected XStream createXStream() {
        XStream xStream = new XStream();
        xStream.alias("deterministicData", SimulationResults.class);
        xStream.alias("train", SimulationResults.Train.class);
        // Implicit collections drop the wrapping list element, so each train sits directly under
        // deterministicData; the next two lines do the same for entry and actualData.
        xStream.addImplicitCollection(SimulationResults.class, "trains", "train", SimulationResults.Train.class);
        xStream.addImplicitCollection(SimulationResults.Train.class, "entries", "entry", SimulationResults.PathEntry.class);
        xStream.addImplicitCollection(SimulationResults.PathEntry.class, "actualData", "actualData", SimulationResults.PathEntryActualData.class);
        xStream.useAttributeFor(LocalDate.class);
        xStream.useAttributeFor(LocalTime.class);
        xStream.useAttributeFor(LocalDateTime.class);
        xStream.useAttributeFor(String.class);
        // Boxed and primitive int and long are listed separately because XStream treats them as
        // distinct types.
        xStream.useAttributeFor(Integer.class);
        xStream.useAttributeFor(Integer.TYPE);
        xStream.useAttributeFor(Long.class);
        xStream.useAttributeFor(Long.TYPE);
        xStream.useAttributeFor(SimulationResults.PathEntryType.class);
        xStream.useAttributeFor(Color.class);
        // Color is mapped to an attribute above, so it needs a converter that can write it as a
        // single value.
        xStream.registerConverter(new CompactColorConverter());
        return xStream;
    }

    @Override
    protected Object transform(SimulationActualTimetable in) {
        return SimulationResults.builder().
                withDeterministicTimetable(in).build();
    }

}
