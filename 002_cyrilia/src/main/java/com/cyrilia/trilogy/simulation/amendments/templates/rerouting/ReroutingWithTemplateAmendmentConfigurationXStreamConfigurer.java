/*
 * Maps ReroutingWithTemplateAmendmentConfiguration to a reroutingWithTemplate element and writes
 * its train expression and template name as XML attributes. The PROP_ constants are also used as
 * field names here, so they must match the fields.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.rerouting;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class ReroutingWithTemplateAmendmentConfigurationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lkp) {
        xStream.alias("reroutingWithTemplate", ReroutingWithTemplateAmendmentConfiguration.class);
        xStream.useAttributeFor(ReroutingWithTemplateAmendmentConfiguration.class, ReroutingWithTemplateAmendmentConfiguration.PROP_TRAIN_EXPRESSION);
        xStream.useAttributeFor(ReroutingWithTemplateAmendmentConfiguration.class, ReroutingWithTemplateAmendmentConfiguration.PROP_TEMPLATE_NAME);
    }

}
