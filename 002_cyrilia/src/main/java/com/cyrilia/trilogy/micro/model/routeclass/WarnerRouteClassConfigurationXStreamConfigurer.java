/*
 * Registers XStream settings for warner configurations. The element name becomes
 * "warnerClassConfiguration", and three proceed-related fields are written as XML attributes
 * instead of child elements.
 */
package com.cyrilia.trilogy.micro.model.routeclass;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class WarnerRouteClassConfigurationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("warnerClassConfiguration", WarnerRouteClassConfiguration.class);
        // XStream matches these fields by their names as strings, so renaming one of them breaks
        // this mapping.
        xStream.useAttributeFor(WarnerRouteClassConfiguration.class, "proceedDelay");
        xStream.useAttributeFor(WarnerRouteClassConfiguration.class, "proceedTrigger");
        xStream.useAttributeFor(WarnerRouteClassConfiguration.class, "proceedTriggerDistance");
    }
}
