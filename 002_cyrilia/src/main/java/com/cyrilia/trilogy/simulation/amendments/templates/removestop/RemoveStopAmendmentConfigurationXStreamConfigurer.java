/*
 * Registers the XML mapping for the remove-stop configuration. Its element is named removeStop,
 * and both expression strings are written as attributes of that element rather than as child
 * elements; the transient predicate caches are not written.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.removestop;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class RemoveStopAmendmentConfigurationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lkp) {
        xStream.alias("removeStop", RemoveStopAmendmentConfiguration.class);
        xStream.useAttributeFor(RemoveStopAmendmentConfiguration.class, "trainExpression");
        xStream.useAttributeFor(RemoveStopAmendmentConfiguration.class, "entryExpression");
    }

}
