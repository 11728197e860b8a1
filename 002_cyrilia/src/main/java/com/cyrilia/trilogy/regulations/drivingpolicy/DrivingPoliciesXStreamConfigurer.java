/*
 * Registers the XStream mapping so a drivingPolicies element reads as DrivingPolicies, with its
 * policies list written inline as repeated drivingPolicy elements, each a
 * SerializableDrivingPolicy.
 */
package com.cyrilia.trilogy.regulations.drivingpolicy;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class DrivingPoliciesXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("drivingPolicies", DrivingPolicies.class);
        xStream.addImplicitCollection(DrivingPolicies.class, "policies", "drivingPolicy", SerializableDrivingPolicy.class);
    }
}
