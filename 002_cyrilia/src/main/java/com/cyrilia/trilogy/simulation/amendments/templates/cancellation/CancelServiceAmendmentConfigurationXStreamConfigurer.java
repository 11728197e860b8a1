/*
 * Tells XStream how a CancelServiceAmendmentConfiguration is written to and read from XML: under
 * the element name cancelService, with its five settings stored as attributes of that element
 * instead of as child elements.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.cancellation;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class CancelServiceAmendmentConfigurationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lkp) {
        // The PROP_ constants serve as field names here, so each must keep matching the field it
        // names in CancelServiceAmendmentConfiguration.
        xStream.alias("cancelService", CancelServiceAmendmentConfiguration.class);
        xStream.useAttributeFor(CancelServiceAmendmentConfiguration.class, CancelServiceAmendmentConfiguration.PROP_TRAIN_EXPRESSION);
        xStream.useAttributeFor(CancelServiceAmendmentConfiguration.class, CancelServiceAmendmentConfiguration.PROP_OUTBOUND_EMPTY_TRAIN_TEMPLATE_NAME);
        xStream.useAttributeFor(CancelServiceAmendmentConfiguration.class, CancelServiceAmendmentConfiguration.PROP_INBOUND_EMPTY_TRAIN_TEMPLATE_NAME);
        xStream.useAttributeFor(CancelServiceAmendmentConfiguration.class, CancelServiceAmendmentConfiguration.PROP_EMPTY_TRAIN_SUFFIX);
        xStream.useAttributeFor(CancelServiceAmendmentConfiguration.class, CancelServiceAmendmentConfiguration.PROP_CONNECTION_TIME);
    }
}
