/*
 * Registers how XStream writes InitialDelayIncidentConfiguration: as an element named
 * initialDelayConfiguration, with both settings as XML attributes.
 */
package com.cyrilia.trilogy.simulation.incidents.templates.initialdelay;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class InitialDelayIncidentConfigurationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lkp) {
        xStream.alias("initialDelayConfiguration", InitialDelayIncidentConfiguration.class);
        // The property constants serve as field names here. Each matches its field, so renaming a
        // field means updating its constant to keep this attribute mapping.
        xStream.useAttributeFor(InitialDelayIncidentConfiguration.class, InitialDelayIncidentConfiguration.PROP_TRAIN_EXPRESSION);
        xStream.useAttributeFor(InitialDelayIncidentConfiguration.class, InitialDelayIncidentConfiguration.PROP_INITIAL_DELAY);
    }

}
