/*
 * Registered through the NetBeans Lookup as an XStreamConfigurer, it maps the anticipate
 * configuration to the element name anticipateEntireTrain and writes trainExpression and offset as
 * XML attributes rather than child elements.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.retiming;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = XStreamConfigurer.class)
public class AnticipateEntireTrainAmendmentConfigurationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lkp) {
        xStream.alias("anticipateEntireTrain", AnticipateEntireTrainAmendmentConfiguration.class);
        xStream.useAttributeFor(AnticipateEntireTrainAmendmentConfiguration.class, "trainExpression");
        xStream.useAttributeFor(AnticipateEntireTrainAmendmentConfiguration.class, "offset");
    }
}
