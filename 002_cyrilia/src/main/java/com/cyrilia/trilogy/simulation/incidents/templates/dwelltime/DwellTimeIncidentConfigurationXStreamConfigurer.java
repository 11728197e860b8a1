/*
 * Registered in the Lookup as an XStreamConfigurer, it maps DwellTimeIncidentConfiguration to a
 * dwellTimeConfiguration element. Its three fields are written as attributes.
 */
package com.cyrilia.trilogy.simulation.incidents.templates.dwelltime;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = XStreamConfigurer.class)
public class DwellTimeIncidentConfigurationXStreamConfigurer implements XStreamConfigurer {

    @Override
    @SuppressWarnings("unchecked")
    public void configure(XStream xStream, Lookup lookup) {
        
        xStream.alias("dwellTimeConfiguration", DwellTimeIncidentConfiguration.class);

        // These calls pass field names through the PROP_ constants, so the constants and the field
        // names must stay identical.
        xStream.useAttributeFor(DwellTimeIncidentConfiguration.class, DwellTimeIncidentConfiguration.PROP_TRAIN_EXPRESSION);
        xStream.useAttributeFor(DwellTimeIncidentConfiguration.class, DwellTimeIncidentConfiguration.PROP_ENTRY_EXPRESSION);
        xStream.useAttributeFor(DwellTimeIncidentConfiguration.class, DwellTimeIncidentConfiguration.PROP_DWELL_TIME);
    }

}
