package com.cyrilia.trilogy.simulation.amendments.templates.recategorize;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class PullOutOfServiceAmendmentConfigurationXStreamConfigurer implements XStreamConfigurer {

    /**
     * Configures xstream to use alias and attr
     *
     * @param xStream the xstream to configure
     * @param lkp lookup of required services
     */
    @Override
    public void configure(XStream xStream, Lookup lkp) {
        // Stores the configuration as a "pullOutOfService" element with its three values as XML
        // attributes rather than child elements.
        xStream.alias("pullOutOfService", PullOutOfServiceAmendmentConfiguration.class);
        // The attribute names are the property names, so renaming a field or a PROP_ constant
        // changes the stored format.
        xStream.useAttributeFor(PullOutOfServiceAmendmentConfiguration.class, PullOutOfServiceAmendmentConfiguration.PROP_TRAIN_EXPRESSION);
        xStream.useAttributeFor(PullOutOfServiceAmendmentConfiguration.class, PullOutOfServiceAmendmentConfiguration.PROP_CATEGORY_NAME);
        xStream.useAttributeFor(PullOutOfServiceAmendmentConfiguration.class, PullOutOfServiceAmendmentConfiguration.PROP_SERVICE_CLASS_CODE);
    }

}
