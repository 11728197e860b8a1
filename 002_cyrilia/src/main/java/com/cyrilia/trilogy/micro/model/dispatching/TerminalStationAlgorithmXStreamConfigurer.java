/*
 * Registered in the global lookup as an XStreamConfigurer. It names the terminal station
 * configuration element terminalStation and writes its three options as attributes.
 */
package com.cyrilia.trilogy.micro.model.dispatching;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;
import org.openide.util.Lookup;
import org.openide.util.lookup.ServiceProvider;

/**
 * Registers the element alias and attribute mapping for the terminal station configuration.
 */
@ServiceProvider(service = XStreamConfigurer.class)
public class TerminalStationAlgorithmXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup context) {
        xStream.alias("terminalStation", TerminalStationAlgorithmConfiguration.class);
        xStream.useAttributeFor(TerminalStationAlgorithmConfiguration.class, "stationDispatchingAlgorithm");
        xStream.useAttributeFor(TerminalStationAlgorithmConfiguration.class, "entranceTrackCheckerDeepness");
        // A threshold left null is written as no attribute, and reading then leaves it null.
        xStream.useAttributeFor(TerminalStationAlgorithmConfiguration.class, "arrivalDepartureDifferenceThreshold");
    }
}
