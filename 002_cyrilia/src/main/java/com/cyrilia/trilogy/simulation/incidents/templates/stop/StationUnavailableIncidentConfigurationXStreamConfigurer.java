/*
 * Registers how XStream writes and reads StationUnavailableIncidentConfiguration. The class is
 * stored under the element name stationUnavailableConfiguration, and each of its eight settings
 * becomes an XML attribute instead of a child element. The PROP_ constants are passed as field
 * names, so they must keep matching the field names of the class.
 */
package com.cyrilia.trilogy.simulation.incidents.templates.stop;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class StationUnavailableIncidentConfigurationXStreamConfigurer implements XStreamConfigurer{

    @Override
    public void configure(XStream xStream, Lookup lkp) {
        // The alias applies to both writing and reading, so changing it affects whether previously
        // saved documents still map to this class.
        xStream.alias("stationUnavailableConfiguration", StationUnavailableIncidentConfiguration.class);
        
        xStream.useAttributeFor(StationUnavailableIncidentConfiguration.class, StationUnavailableIncidentConfiguration.PROP_STATION_CODE);
        xStream.useAttributeFor(StationUnavailableIncidentConfiguration.class, StationUnavailableIncidentConfiguration.PROP_START_TIME);
        xStream.useAttributeFor(StationUnavailableIncidentConfiguration.class, StationUnavailableIncidentConfiguration.PROP_DURATION);
        xStream.useAttributeFor(StationUnavailableIncidentConfiguration.class, StationUnavailableIncidentConfiguration.PROP_TRAIN_EXPRESSION);
        xStream.useAttributeFor(StationUnavailableIncidentConfiguration.class, StationUnavailableIncidentConfiguration.PROP_ENTRY_EXPRESSION);
        xStream.useAttributeFor(StationUnavailableIncidentConfiguration.class, StationUnavailableIncidentConfiguration.PROP_ACTUAL_COURSE_EXPRESSION);
        xStream.useAttributeFor(StationUnavailableIncidentConfiguration.class, StationUnavailableIncidentConfiguration.PROP_ACTUAL_ENTRY_EXPRESSION);
        xStream.useAttributeFor(StationUnavailableIncidentConfiguration.class, StationUnavailableIncidentConfiguration.PROP_NEXT_STOP_DWELL_TIME_DELAY);
    }    
}
