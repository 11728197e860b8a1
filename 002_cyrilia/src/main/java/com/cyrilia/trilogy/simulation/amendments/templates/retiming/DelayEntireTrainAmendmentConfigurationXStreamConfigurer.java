/*
 * Registered through Lookup, it tells XStream to write the delay configuration as a
 * delayEntireTrain element with trainExpression and offset as attributes. XStream's default
 * handling skips the transient cached predicate.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.retiming;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = XStreamConfigurer.class)
public class DelayEntireTrainAmendmentConfigurationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lkp) {
        xStream.alias("delayEntireTrain", DelayEntireTrainAmendmentConfiguration.class);
        xStream.useAttributeFor(DelayEntireTrainAmendmentConfiguration.class, "trainExpression");
        xStream.useAttributeFor(DelayEntireTrainAmendmentConfiguration.class, "offset");
    }
}
