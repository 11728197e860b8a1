/*
 * Registers how XStream writes TrackCircuitReleaseIncidentConfiguration: as an element named
 * trackCircuitRelease, with all three settings as XML attributes.
 */
package com.cyrilia.trilogy.simulation.incidents.templates.interlocking;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class TrackCircuitReleaseIncidentConfigurationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lkp) {
        
        xStream.alias("trackCircuitRelease", TrackCircuitReleaseIncidentConfiguration.class);
        // The property constants serve as field names here. Each matches its field, so renaming a
        // field means updating its constant to keep the attribute mapping.
        xStream.useAttributeFor(TrackCircuitReleaseIncidentConfiguration.class, TrackCircuitReleaseIncidentConfiguration.PROP_MARKER_NAME);
        xStream.useAttributeFor(TrackCircuitReleaseIncidentConfiguration.class, TrackCircuitReleaseIncidentConfiguration.PROP_TRIGGER_TRAIN_EXPRESSION);
        xStream.useAttributeFor(TrackCircuitReleaseIncidentConfiguration.class, TrackCircuitReleaseIncidentConfiguration.PROP_TRIGGER_TRACK_CIRCUIT_RELEASE_TIME);
        
    }

}
