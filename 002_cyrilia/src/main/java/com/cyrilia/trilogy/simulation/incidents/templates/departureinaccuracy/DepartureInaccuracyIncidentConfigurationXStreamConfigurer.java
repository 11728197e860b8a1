/*
 * Registered through the Lookup as an XStreamConfigurer, it tells XStream to write
 * DepartureInaccuracyIncidentConfiguration as a departureInaccuracyConfiguration element. Its
 * three fields go out as attributes instead of child elements.
 */
package com.cyrilia.trilogy.simulation.incidents.templates.departureinaccuracy;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = XStreamConfigurer.class)
public class DepartureInaccuracyIncidentConfigurationXStreamConfigurer implements XStreamConfigurer {

    @Override
    @SuppressWarnings("unchecked")
    public void configure(XStream xStream, Lookup lookup) {
        
        // Lets the XML use this short element name instead of the fully qualified class name, on
        // both write and read.
        xStream.alias("departureInaccuracyConfiguration", DepartureInaccuracyIncidentConfiguration.class);

        // useAttributeFor takes a field name, so these calls depend on the PROP_ constants
        // matching the field names exactly.
        xStream.useAttributeFor(DepartureInaccuracyIncidentConfiguration.class, DepartureInaccuracyIncidentConfiguration.PROP_TRAIN_EXPRESSION);
        xStream.useAttributeFor(DepartureInaccuracyIncidentConfiguration.class, DepartureInaccuracyIncidentConfiguration.PROP_ENTRY_EXPRESSION);
        xStream.useAttributeFor(DepartureInaccuracyIncidentConfiguration.class, DepartureInaccuracyIncidentConfiguration.PROP_DEPARTURE_INACCURACY);
    }

}
