/*
 * Builds the XStream setup for writing stochastic simulation results as XML with the root element
 * stochasticData. The mappings match the deterministic export apart from that root alias. Nested
 * trains, entries and actual data become repeated child elements without wrapper lists, while
 * strings, numbers, dates, times, path entry types and colours become attributes.
 */
package com.cyrilia.trilogy.ant;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.CompactColorConverter;
import com.cyrilia.trilogy.simulation.stochastic.SimulationResults;

import java.awt.Color;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

public class StoreStochasticDataTask extends AbstractStoreReferenceTask {

    @Override
    protected XStream createXStream() {
        XStream xStream = new XStream();
        xStream.alias("stochasticData", SimulationResults.class);
        xStream.alias("train", SimulationResults.Train.class);
        // Without wrapper elements, anything reading this XML must expect train, entry and
        // actualData elements directly inside their parents.
        xStream.addImplicitCollection(SimulationResults.class, "trains", "train", SimulationResults.Train.class);
        xStream.addImplicitCollection(SimulationResults.Train.class, "entries", "entry", SimulationResults.PathEntry.class);
        xStream.addImplicitCollection(SimulationResults.PathEntry.class, "actualData", "actualData", SimulationResults.PathEntryActualData.class);
        xStream.useAttributeFor(LocalDate.class);
        xStream.useAttributeFor(LocalTime.class);
        xStream.useAttributeFor(LocalDateTime.class);
        xStream.useAttributeFor(String.class);
        xStream.useAttributeFor(Integer.class);
        xStream.useAttributeFor(Integer.TYPE);
        xStream.useAttributeFor(Long.class);
        xStream.useAttributeFor(Long.TYPE);
        xStream.useAttributeFor(SimulationResults.PathEntryType.class);
        xStream.useAttributeFor(Color.class);
        // Color is written as an attribute, so it needs this converter to produce a single value.
        xStream.registerConverter(new CompactColorConverter());
        return xStream;
    }

}
