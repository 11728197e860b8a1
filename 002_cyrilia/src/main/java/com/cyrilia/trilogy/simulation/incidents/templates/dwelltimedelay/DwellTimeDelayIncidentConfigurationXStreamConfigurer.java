/*
 * Registers with XStream how dwell-time-delay configurations are written to XML: an element alias
 * for the class, plus the two expressions and the delay as attributes rather than child elements.
 * The property-name constants are used as field names, which works because each constant matches
 * the field it names.
 */
package com.cyrilia.trilogy.simulation.incidents.templates.dwelltimedelay;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class DwellTimeDelayIncidentConfigurationXStreamConfigurer implements XStreamConfigurer
{

    @Override
    public void configure(XStream xStream, Lookup lkp)
    {
        // The alias replaces the fully qualified class name as the element name, so saved files
        // depend on this string staying the same.
        xStream.alias("dwellTimeDelayConfiguration", DwellTimeDelayIncidentConfiguration.class);
        // useAttributeFor takes a field name, so renaming the field without updating the constant
        // breaks this mapping.
        xStream.useAttributeFor(DwellTimeDelayIncidentConfiguration.class, DwellTimeDelayIncidentConfiguration.PROP_TRAIN_EXPRESSION);
        xStream.useAttributeFor(DwellTimeDelayIncidentConfiguration.class, DwellTimeDelayIncidentConfiguration.PROP_ENTRY_EXPRESSION);
        xStream.useAttributeFor(DwellTimeDelayIncidentConfiguration.class, DwellTimeDelayIncidentConfiguration.PROP_DWELL_TIME_DELAY);
    }

}
