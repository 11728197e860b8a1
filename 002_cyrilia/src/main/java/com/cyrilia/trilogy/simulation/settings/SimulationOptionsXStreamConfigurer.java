/*
 * Sets the XML mapping for SimulationOptions: entries of the data map are written directly inside
 * a simulationOptions element as optionConfiguration elements keyed by their optionName, with
 * enabled and optionName stored as attributes and optionName written as name.
 */
package com.cyrilia.trilogy.simulation.settings;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class SimulationOptionsXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("simulationOptions", SimulationOptions.class);
        xStream.alias("optionConfiguration", SimulationOptionConfiguration.class);
        xStream.addImplicitMap(SimulationOptions.class, "data", SimulationOptionConfiguration.class, "optionName");
        xStream.useAttributeFor(SimulationOptionConfiguration.class, "enabled");
        xStream.useAttributeFor(SimulationOptionConfiguration.class, "optionName");
        xStream.aliasAttribute(SimulationOptionConfiguration.class, "optionName", "name");

    }

}
