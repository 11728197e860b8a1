/*
 * Tells XStream how to write and read EarlyDepartureAvoidanceConfiguration: the XML element name
 * to use and which of its fields appear as attributes.
 */
package com.cyrilia.trilogy.micro.model.dispatching;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class EarlyDepartureAvoidanceXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup context) {
        xStream.alias("earlyDepartureAvoidance", EarlyDepartureAvoidanceConfiguration.class);

        // These three fields become XML attributes on the element instead of child elements; the
        // strings must match the Java field names.
        xStream.useAttributeFor(EarlyDepartureAvoidanceConfiguration.class, "advanceThreshold");
        xStream.useAttributeFor(EarlyDepartureAvoidanceConfiguration.class, "blockAtHome");
        xStream.useAttributeFor(EarlyDepartureAvoidanceConfiguration.class, "signalOpenTime");
    }
}
