/*
 * Sets up XStream so StochasticActualTimetableImpl reads and writes under the element name
 * "stochasticTimetable", with runSeed, runKey and runIndex as XML attributes rather than child
 * elements.
 */
package com.cyrilia.trilogy.simulation.stochastic;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class StochasticTimetableXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("stochasticTimetable", StochasticActualTimetableImpl.class);

        xStream.useAttributeFor(StochasticActualTimetableImpl.class, "runSeed");
        xStream.useAttributeFor(StochasticActualTimetableImpl.class, "runKey");
        xStream.useAttributeFor(StochasticActualTimetableImpl.class, "runIndex");
    }
}
