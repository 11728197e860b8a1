/*
 * Registers how XStream maps this configuration to XML: the class is written under the element
 * name emergencyStopConfiguration, and five scalar fields are written as attributes instead of
 * child elements. routesReleaseTime is not listed, so XStream writes it in its default element
 * form, and the transient cached predicate is skipped.
 */
package com.cyrilia.trilogy.simulation.incidents.templates.emergencybraking;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class EmergencyBrakingIncidentConfigurationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lkp) {
        xStream.alias("emergencyStopConfiguration", EmergencyBrakingIncidentConfiguration.class);
        // These strings must match the Java field names exactly, so renaming a field in the
        // configuration means changing it here too.
        xStream.useAttributeFor(EmergencyBrakingIncidentConfiguration.class, "markerName");
        xStream.useAttributeFor(EmergencyBrakingIncidentConfiguration.class, "triggerTrainExpression");
        xStream.useAttributeFor(EmergencyBrakingIncidentConfiguration.class, "triggerTrainBrakingPerformance");
        xStream.useAttributeFor(EmergencyBrakingIncidentConfiguration.class, "triggerTrainTargetSpeed");
        xStream.useAttributeFor(EmergencyBrakingIncidentConfiguration.class, "triggerTrainWaitTime");
    }
}
