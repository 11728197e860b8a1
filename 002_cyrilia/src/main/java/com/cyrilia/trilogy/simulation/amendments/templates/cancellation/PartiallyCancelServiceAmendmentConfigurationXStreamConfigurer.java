/*
 * Registers XStream settings so the partial-cancellation configuration is written under the name
 * partiallyCancelService, with both expressions stored as XML attributes rather than child
 * elements.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.cancellation;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = XStreamConfigurer.class)
public class PartiallyCancelServiceAmendmentConfigurationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lkp) {
        // This alias replaces the fully qualified class name in the XML.
        xStream.alias("partiallyCancelService", PartiallyCancelServiceAmendmentConfiguration.class);
        // Stored as attributes, so each expression must be a single string value.
        xStream.useAttributeFor(PartiallyCancelServiceAmendmentConfiguration.class, "trainExpression");
        xStream.useAttributeFor(PartiallyCancelServiceAmendmentConfiguration.class, "entryExpression");
    }

}
