/*
 * Tells XStream to read and write UnplannedStopIncidentConfiguration under the element name
 * unplannedStopConfiguration, storing its two expressions and its dwell time as attributes. The
 * PROP_ constants serve as field names here, so they must match the class fields.
 */
package com.cyrilia.trilogy.simulation.incidents.templates.stop;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class UnplannedStopIncidentConfigurationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lkp) {
        xStream.alias("unplannedStopConfiguration", UnplannedStopIncidentConfiguration.class);
        
        xStream.useAttributeFor(UnplannedStopIncidentConfiguration.class, UnplannedStopIncidentConfiguration.PROP_TRAIN_EXPRESSION);
        xStream.useAttributeFor(UnplannedStopIncidentConfiguration.class, UnplannedStopIncidentConfiguration.PROP_ENTRY_EXPRESSION);
        xStream.useAttributeFor(UnplannedStopIncidentConfiguration.class, UnplannedStopIncidentConfiguration.PROP_DWELL_TIME);
    }
    
}
