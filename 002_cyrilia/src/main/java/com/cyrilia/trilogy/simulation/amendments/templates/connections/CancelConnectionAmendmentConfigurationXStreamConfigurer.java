/*
 * Maps the cancel-connection configuration for XStream: the class gets the element alias
 * cancelConnection, and both expressions are written as XML attributes.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.connections;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = XStreamConfigurer.class, position = 3525)
public class CancelConnectionAmendmentConfigurationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lkp) {
        xStream.alias("cancelConnection", CancelConnectionAmendmentConfiguration.class);
        // useAttributeFor takes a field name, so these constants must keep matching the
        // configuration's field names.
        xStream.useAttributeFor(CancelConnectionAmendmentConfiguration.class, CancelConnectionAmendmentConfiguration.PROP_INBOUND_TRAIN_EXPRESSION);
        xStream.useAttributeFor(CancelConnectionAmendmentConfiguration.class, CancelConnectionAmendmentConfiguration.PROP_INBOUND_ENTRY_EXPRESSION);
    }

}
