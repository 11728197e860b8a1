/*
 * Maps InfoMarker to an infoMarker element, with name, color, background and opacity as
 * attributes.
 */
package com.cyrilia.trilogy.micro.model;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import java.awt.Color;

import org.openide.util.Lookup;

public class InfoMarkerXStreamConfigurer implements XStreamConfigurer {
    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("infoMarker", InfoMarker.class);
        xStream.useAttributeFor(InfoMarker.class, "name");
        xStream.useAttributeFor(InfoMarker.class, "color");
        xStream.useAttributeFor(InfoMarker.class, "background");
        xStream.useAttributeFor(InfoMarker.class, "opaque");
        // Color instances are not tracked by reference, so each occurrence is written out in full.
        xStream.addImmutableType(Color.class, false);
    }
}
