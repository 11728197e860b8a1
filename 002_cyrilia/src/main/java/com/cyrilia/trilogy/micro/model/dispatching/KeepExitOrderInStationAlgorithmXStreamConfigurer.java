/*
 * Maps KeepExitOrderInStationAlgorithmConfiguration to the XML element keepExitOrderInStation and
 * writes its six own fields as attributes instead of child elements.
 */
package com.cyrilia.trilogy.micro.model.dispatching;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class KeepExitOrderInStationAlgorithmXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup context) {
        xStream.alias("keepExitOrderInStation", KeepExitOrderInStationAlgorithmConfiguration.class);

        // Attributes are named after the Java fields, so the full-dispatcher switch appears as
        // routesConflictDetectionAlgorithm; XStream does not write a null
        // midplatformCrossoverSectors at all.
        xStream.useAttributeFor(KeepExitOrderInStationAlgorithmConfiguration.class, "delayThreshold");
        xStream.useAttributeFor(KeepExitOrderInStationAlgorithmConfiguration.class, "alternateTracksEnabled");
        xStream.useAttributeFor(KeepExitOrderInStationAlgorithmConfiguration.class, "alternateTrackDelayThreshold");
        // XStream stores the enum as an attribute by its constant name, not by its toString
        // description.
        xStream.useAttributeFor(KeepExitOrderInStationAlgorithmConfiguration.class, "stationDispatchingAlgorithm");
        xStream.useAttributeFor(KeepExitOrderInStationAlgorithmConfiguration.class, "routesConflictDetectionAlgorithm");
        xStream.useAttributeFor(KeepExitOrderInStationAlgorithmConfiguration.class, "midplatformCrossoverSectors");
    }
}
