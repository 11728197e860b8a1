/*
 * Maps the XML element name noTransformations to VoidSimulationTimetableTransformations, so
 * XStream can read and write the no-op transformations.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class VoidSimulationTimetableTransformationsXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("noTransformations", VoidSimulationTimetableTransformations.class);
    }

}
