/*
 * Tells an XStream instance how a TrainTriggeredSpeedRestrictionIncidentConfiguration is written
 * to and read from XML. The class gets a short element alias, and each of its nine persisted
 * settings becomes an XML attribute instead of a child element.
 */
package com.cyrilia.trilogy.simulation.incidents.templates.speedrestriction;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class TrainTriggeredSpeedRestrictionIncidentConfigurationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lkp) {
        // The alias replaces the fully qualified class name in the XML, so XML written under one
        // alias no longer maps to this class once the string changes.
        xStream.alias("trainTriggeredSpeedRestrictionConfiguration", TrainTriggeredSpeedRestrictionIncidentConfiguration.class);
        // useAttributeFor takes a field name, so each PROP constant must keep matching its field.
        // The transient cached predicates are not written by XStream.
        xStream.useAttributeFor(TrainTriggeredSpeedRestrictionIncidentConfiguration.class, TrainTriggeredSpeedRestrictionIncidentConfiguration.PROP_MARKER_NAME);
        xStream.useAttributeFor(TrainTriggeredSpeedRestrictionIncidentConfiguration.class, TrainTriggeredSpeedRestrictionIncidentConfiguration.PROP_TRIGGER_TRAIN_EXPRESSION);
        xStream.useAttributeFor(TrainTriggeredSpeedRestrictionIncidentConfiguration.class, TrainTriggeredSpeedRestrictionIncidentConfiguration.PROP_TRIGGER_TRAIN_BRAKING_PERFORMANCE);
        xStream.useAttributeFor(TrainTriggeredSpeedRestrictionIncidentConfiguration.class, TrainTriggeredSpeedRestrictionIncidentConfiguration.PROP_TRIGGER_TRAIN_TARGET_SPEED);
        xStream.useAttributeFor(TrainTriggeredSpeedRestrictionIncidentConfiguration.class, TrainTriggeredSpeedRestrictionIncidentConfiguration.PROP_TRIGGER_TRAIN_RELEASE_SPEED);
        xStream.useAttributeFor(TrainTriggeredSpeedRestrictionIncidentConfiguration.class, TrainTriggeredSpeedRestrictionIncidentConfiguration.PROP_TRIGGER_TRAIN_WAIT_TIME);
        xStream.useAttributeFor(TrainTriggeredSpeedRestrictionIncidentConfiguration.class, TrainTriggeredSpeedRestrictionIncidentConfiguration.PROP_DURATION);
        xStream.useAttributeFor(TrainTriggeredSpeedRestrictionIncidentConfiguration.class, TrainTriggeredSpeedRestrictionIncidentConfiguration.PROP_SPEED);
        xStream.useAttributeFor(TrainTriggeredSpeedRestrictionIncidentConfiguration.class, TrainTriggeredSpeedRestrictionIncidentConfiguration.PROP_ACTUAL_COURSE_EXPRESSION);
    }

}
