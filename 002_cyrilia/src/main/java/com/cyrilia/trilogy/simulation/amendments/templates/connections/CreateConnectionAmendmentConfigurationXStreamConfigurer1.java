/*
 * Registers XStream mappings so a connection amendment configuration is written as a
 * "createConnection" element with its four settings as XML attributes instead of child elements;
 * the transient cached predicates are not written, and the Lookup argument is not used.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.connections;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class CreateConnectionAmendmentConfigurationXStreamConfigurer1 implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lkp) {
        xStream.alias("createConnection", CreateConnectionAmendmentConfiguration.class);
        xStream.useAttributeFor(CreateConnectionAmendmentConfiguration.class, "inboundTrainExpression");
        xStream.useAttributeFor(CreateConnectionAmendmentConfiguration.class, "outboundTrainExpression");
        xStream.useAttributeFor(CreateConnectionAmendmentConfiguration.class, "inboundEntryExpression");
        xStream.useAttributeFor(CreateConnectionAmendmentConfiguration.class, "minimumConnectionTime");
    }
}
