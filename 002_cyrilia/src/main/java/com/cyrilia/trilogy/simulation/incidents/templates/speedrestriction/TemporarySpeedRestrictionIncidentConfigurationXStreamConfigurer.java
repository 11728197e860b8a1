/*
 * Registers how TemporarySpeedRestrictionIncidentConfiguration is written to and read from XML by
 * XStream. The class gets the element name temporarySpeedRestrictionConfiguration, and the marker
 * name, start time, duration, speed and course expression become attributes of that element.
 * Fields not named here use XStream's default mapping, and the transient cached predicate is
 * skipped.
 */
package com.cyrilia.trilogy.simulation.incidents.templates.speedrestriction;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

/**
 * A service class needed for configuring
 * {@link TemporarySpeedRestrictionIncidentConfiguration} elements in XStream.
 */
public class TemporarySpeedRestrictionIncidentConfigurationXStreamConfigurer implements XStreamConfigurer {
    @SuppressWarnings ("deprecation")
    @Override
    public void configure(XStream xStream, Lookup lkp) {
        xStream.alias("temporarySpeedRestrictionConfiguration", TemporarySpeedRestrictionIncidentConfiguration.class);

        // Each PROP constant doubles as a field name, so it must keep matching the field it names
        // for the attribute mapping to apply.
        xStream.useAttributeFor(TemporarySpeedRestrictionIncidentConfiguration.class,
                TemporarySpeedRestrictionIncidentConfiguration.PROP_MARKER_NAME);

        xStream.useAttributeFor(TemporarySpeedRestrictionIncidentConfiguration.class,
                TemporarySpeedRestrictionIncidentConfiguration.PROP_START_TIME);

        xStream.useAttributeFor(TemporarySpeedRestrictionIncidentConfiguration.class,
                TemporarySpeedRestrictionIncidentConfiguration.PROP_DURATION);

        xStream.useAttributeFor(TemporarySpeedRestrictionIncidentConfiguration.class,
                TemporarySpeedRestrictionIncidentConfiguration.PROP_SPEED);

        xStream.useAttributeFor(TemporarySpeedRestrictionIncidentConfiguration.class,
                TemporarySpeedRestrictionIncidentConfiguration.PROP_ACTUAL_COURSE_EXPRESSION);
    }
}
