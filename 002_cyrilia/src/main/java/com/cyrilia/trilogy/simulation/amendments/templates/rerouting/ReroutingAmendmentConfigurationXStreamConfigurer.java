/*
 * Registers XStream mappings so that a ReroutingAmendmentConfiguration is written as a rerouting
 * element, with its four string fields as XML attributes rather than child elements.
 * useAttributeFor takes field names, so the PROP_ constants must keep matching the field names for
 * these mappings to apply.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.rerouting;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class ReroutingAmendmentConfigurationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lkp) {
        xStream.alias("rerouting", ReroutingAmendmentConfiguration.class);
        xStream.useAttributeFor(ReroutingAmendmentConfiguration.class, ReroutingAmendmentConfiguration.PROP_TRAIN_EXPRESSION);
        xStream.useAttributeFor(ReroutingAmendmentConfiguration.class, ReroutingAmendmentConfiguration.PROP_TRACK_CODE);
        xStream.useAttributeFor(ReroutingAmendmentConfiguration.class, ReroutingAmendmentConfiguration.PROP_FIRST_ENTRY_EXPRESSION);
        xStream.useAttributeFor(ReroutingAmendmentConfiguration.class, ReroutingAmendmentConfiguration.PROP_LAST_ENTRY_EXPRESSION);
    }

}
