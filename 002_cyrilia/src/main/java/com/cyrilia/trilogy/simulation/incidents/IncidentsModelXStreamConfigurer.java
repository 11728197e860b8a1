/*
 * Registers the XML mapping for incident models with XStream: the model becomes an incidents
 * element holding its instances directly as instance children, with nextId and several instance
 * fields written as attributes. Templates are written as their name and read back through the name
 * lookup, so a name with no registered template yields an UnknownIncidentTemplate.
 */
package com.cyrilia.trilogy.simulation.incidents;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.SingleValueConverter;
import com.thoughtworks.xstream.io.xml.QNameMap;
import com.cyrilia.trilogy.QNameMapConfigurer;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IncidentsModelXStreamConfigurer implements XStreamConfigurer, QNameMapConfigurer {

    private static final Logger logger = LoggerFactory.getLogger(IncidentsModelXStreamConfigurer.class);

    public IncidentsModelXStreamConfigurer () {
    }

    @Override
    public void configure (final XStream xStream, Lookup lookup) {
        xStream.alias("incidents", IncidentsModel.class);
        xStream.useAttributeFor(IncidentsModel.class, "nextId");
        // The implicit collection drops the wrapping list element, so instance elements sit
        // directly under incidents.
        xStream.addImplicitCollection(IncidentsModel.class, "instances");

        xStream.alias("instance", IncidentInstance.class);
        xStream.useAttributeFor(IncidentInstance.class, "enabled");
        // Works as an attribute because the local converter below turns the template into a single
        // string.
        xStream.useAttributeFor(IncidentInstance.class, "template");
        xStream.useAttributeFor(IncidentInstance.class, "title");
        xStream.useAttributeFor(IncidentInstance.class, "id");

        xStream.registerLocalConverter(IncidentInstance.class, "template", new SingleValueConverter() {

            @Override
            public String toString (Object obj) {
                return ((IncidentTemplate) obj).getName();
            }

            @Override
            public Object fromString (String value) {
                return IncidentTemplate.getIncidentTemplate(value);
            }

            @Override
            public boolean canConvert (Class type) {
                return IncidentTemplate.class.isAssignableFrom(type);
            }
        });
    }

    @Override
    public void registerQNames (QNameMap qmap, Lookup lookup) {
    }
}
