/*
 * Maps IncidentMarker to an incidentMarker element, with its name, train position and action
 * written as attributes rather than child elements.
 */
package com.cyrilia.trilogy.micro.model;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class IncidentMarkerXStreamConfigurer implements XStreamConfigurer {
    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("incidentMarker", IncidentMarker.class);
        xStream.useAttributeFor(IncidentMarker.class, "name");
        xStream.useAttributeFor(IncidentMarker.class, "trainPosition");
        xStream.useAttributeFor(IncidentMarker.class, "action");
    }
}
