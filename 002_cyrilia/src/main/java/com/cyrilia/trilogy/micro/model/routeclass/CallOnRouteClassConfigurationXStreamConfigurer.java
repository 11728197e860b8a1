/*
 * Tells XStream to write CallOnRouteClassConfiguration under the alias callOnClassConfiguration
 * and to store five of its settings as XML attributes instead of child elements.
 */
package com.cyrilia.trilogy.micro.model.routeclass;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class CallOnRouteClassConfigurationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(final XStream xstream, final Lookup lookup) {
        xstream.alias("callOnClassConfiguration", CallOnRouteClassConfiguration.class);
        // The property constants double as field names here, so renaming a field without its
        // constant breaks this mapping; approachAspectSequence is not listed and stays a child
        // element.
        xstream.useAttributeFor(CallOnRouteClassConfiguration.class,
        CallOnRouteClassConfiguration.PROP_PROCEED_DELAY);
        xstream.useAttributeFor(CallOnRouteClassConfiguration.class,
        CallOnRouteClassConfiguration.PROP_PROCEED_TRIGGER);
        xstream.useAttributeFor(CallOnRouteClassConfiguration.class,
        CallOnRouteClassConfiguration.PROP_PROCEED_TRIGGER_DISTANCE);
        xstream.useAttributeFor(CallOnRouteClassConfiguration.class,
        CallOnRouteClassConfiguration.PROP_PROCEEDASPECTSEQUENCE);
        xstream.useAttributeFor(CallOnRouteClassConfiguration.class,
        CallOnRouteClassConfiguration.PROP_PROCEEDASPECTSEQUENCESPEED);
    }
}
