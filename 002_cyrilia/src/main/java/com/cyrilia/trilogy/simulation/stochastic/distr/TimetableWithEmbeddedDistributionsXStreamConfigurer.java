/*
 * Registers timetableWithEmbeddedDistributions as the XML element name XStream uses for
 * TimetableWithEmbeddedDistributions.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class TimetableWithEmbeddedDistributionsXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("timetableWithEmbeddedDistributions", TimetableWithEmbeddedDistributions.class);
    }

}
