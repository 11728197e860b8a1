/*
 * Registered as an XStream configurer service. It maps AddStopAmendmentConfiguration to the
 * element name addStop and writes its three settings as XML attributes rather than child elements.
 * The transient predicate caches are not written.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.addstop;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = XStreamConfigurer.class)
public class AddStopAmendmentConfigurationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lkp) {
        xStream.alias("addStop", AddStopAmendmentConfiguration.class);
        // Each field named here must exist on AddStopAmendmentConfiguration under exactly this
        // name.
        xStream.useAttributeFor(AddStopAmendmentConfiguration.class, "trainExpression");
        xStream.useAttributeFor(AddStopAmendmentConfiguration.class, "entryExpression");
        xStream.useAttributeFor(AddStopAmendmentConfiguration.class, "minStopTime");
    }

}
