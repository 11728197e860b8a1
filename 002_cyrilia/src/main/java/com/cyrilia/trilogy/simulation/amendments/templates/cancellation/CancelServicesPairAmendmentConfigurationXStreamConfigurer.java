/*
 * Registers XStream rules so that CancelServicesPairAmendmentConfiguration is written as a
 * "cancelServicesPair" element with the inbound train expression as an XML attribute.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.cancellation;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class CancelServicesPairAmendmentConfigurationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lkp) {

        xStream.alias("cancelServicesPair",
            CancelServicesPairAmendmentConfiguration.class);

        // The property constant is used as the field name, so the constant and the field must keep
        // the same spelling.
        xStream.useAttributeFor(CancelServicesPairAmendmentConfiguration.class,
            CancelServicesPairAmendmentConfiguration.PROP_INBOUND_TRAIN_EXPRESSION);
    }

}
