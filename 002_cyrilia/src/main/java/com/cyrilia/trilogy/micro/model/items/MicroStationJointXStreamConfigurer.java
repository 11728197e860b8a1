/*
 * Gives MicroStationJoint the XML element name "stationJoint" in XStream output.
 */
package com.cyrilia.trilogy.micro.model.items;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class MicroStationJointXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup environment) {
        xStream.alias("stationJoint", MicroStationJoint.class);
    }
}
