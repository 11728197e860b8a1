/*
 * Registers short XML element names with XStream for the simulation, actual and original timetable
 * classes, so each is written and read under that name instead of its full class name.
 */
package com.cyrilia.trilogy.simulation;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class SimulationTimetableXStreamConfigurer implements XStreamConfigurer {
    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("simulationTimetable", SimulationTimetableImpl.class);
        xStream.alias("actualTimetable", SimulationActualTimetableImpl.class);
        xStream.alias("originalTimetable", OriginalSimulationTimetable.OriginalSimulationTimetableImpl.class);
    }
}
