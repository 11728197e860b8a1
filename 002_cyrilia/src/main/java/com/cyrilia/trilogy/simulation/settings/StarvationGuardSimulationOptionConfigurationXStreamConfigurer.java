/*
 * Names the starvation guard configuration starvationGuardConfiguration in XML and writes its
 * timeout as an attribute, for example timeout="3600", instead of as a child element.
 */
package com.cyrilia.trilogy.simulation.settings;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class StarvationGuardSimulationOptionConfigurationXStreamConfigurer implements XStreamConfigurer {
    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("starvationGuardConfiguration", StarvationGuardSimulationOptionConfiguration.class);
        xStream.useAttributeFor(StarvationGuardSimulationOptionConfiguration.class, "timeout");
    }
}
