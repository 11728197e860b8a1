/*
 * Registers how XStream writes MainRouteClassConfiguration: its element is named
 * mainClassConfiguration, and the proceed delay, proceed trigger, trigger distance and auto
 * step-up fields are written as XML attributes of that element instead of as child elements.
 */
package com.cyrilia.trilogy.micro.model.routeclass;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class MainRouteClassConfigurationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("mainClassConfiguration", MainRouteClassConfiguration.class);
        xStream.useAttributeFor(MainRouteClassConfiguration.class, "proceedDelay");
        xStream.useAttributeFor(MainRouteClassConfiguration.class, "proceedTrigger");
        xStream.useAttributeFor(MainRouteClassConfiguration.class, "proceedTriggerDistance");
        xStream.useAttributeFor(MainRouteClassConfiguration.class, "autoStepUp");
    }

}
