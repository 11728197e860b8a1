/*
 * Registers how WrongDirectionWorkingIncidentConfiguration is written to and read from XML by
 * XStream. The class gets the element name wrongDirectionWorkingConfiguration, and all four of its
 * fields are written as attributes of that element rather than as child elements.
 */
package com.cyrilia.trilogy.simulation.incidents.templates.reroute;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

/**
 * A service class needed for configuring {@link WrongDirectionWorkingIncidentConfiguration} elements in XStream.
 */
public class WrongDirectionWorkingIncidentConfigurationXStreamConfigurer implements XStreamConfigurer {
    @Override
    public void configure(XStream xStream, Lookup lkp) {
        xStream.alias("wrongDirectionWorkingConfiguration", WrongDirectionWorkingIncidentConfiguration.class);

        // The PROP constants are passed as field names, which works because each constant's value
        // equals the name of its field.
        xStream.useAttributeFor(WrongDirectionWorkingIncidentConfiguration.class,
                WrongDirectionWorkingIncidentConfiguration.PROP_START_TIME);

        xStream.useAttributeFor(WrongDirectionWorkingIncidentConfiguration.class,
                WrongDirectionWorkingIncidentConfiguration.PROP_DURATION);

        xStream.useAttributeFor(WrongDirectionWorkingIncidentConfiguration.class,
                WrongDirectionWorkingIncidentConfiguration.PROP_FIRST_STATION_CODE);

        xStream.useAttributeFor(WrongDirectionWorkingIncidentConfiguration.class,
                WrongDirectionWorkingIncidentConfiguration.PROP_LAST_STATION_CODE);

    }
}
