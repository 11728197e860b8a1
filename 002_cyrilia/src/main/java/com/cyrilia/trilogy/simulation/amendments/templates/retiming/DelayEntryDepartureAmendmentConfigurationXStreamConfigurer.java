/*
 * Sets how XStream writes the delay configuration to XML: the class appears under the name
 * delayEntryDeparture, and its two expressions and its offset are written as attributes, not child
 * elements.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.retiming;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class DelayEntryDepartureAmendmentConfigurationXStreamConfigurer
        implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lkp) {
        xStream.alias("delayEntryDeparture", DelayEntryDepartureAmendmentConfiguration.class);
        xStream.useAttributeFor(DelayEntryDepartureAmendmentConfiguration.class, DelayEntryDepartureAmendmentConfiguration.PROP_TRAIN_EXPRESSION);
        xStream.useAttributeFor(DelayEntryDepartureAmendmentConfiguration.class, DelayEntryDepartureAmendmentConfiguration.PROP_ENTRY_EXPRESSION);
        xStream.useAttributeFor(DelayEntryDepartureAmendmentConfiguration.class, DelayEntryDepartureAmendmentConfiguration.PROP_OFFSET);
    }

}
