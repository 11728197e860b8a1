/*
 * Sets up XStream so a replatforming configuration is written as an element named "replatforming".
 * Its three settings are stored as attributes of that element rather than as child elements. Each
 * field is named through the configuration's PROP_ constants.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.replatforming;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class ReplatformingAmendmentConfigurationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("replatforming", ReplatformingAmendmentConfiguration.class);
        xStream.useAttributeFor(ReplatformingAmendmentConfiguration.class, ReplatformingAmendmentConfiguration.PROP_TRAIN_EXPRESSION);
        xStream.useAttributeFor(ReplatformingAmendmentConfiguration.class, ReplatformingAmendmentConfiguration.PROP_ENTRY_EXPRESSION);
        xStream.useAttributeFor(ReplatformingAmendmentConfiguration.class, ReplatformingAmendmentConfiguration.PROP_NEW_PLATFORM);
    }

}
