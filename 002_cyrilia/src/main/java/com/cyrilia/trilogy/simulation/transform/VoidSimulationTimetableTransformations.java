/*
 * A do-nothing SimulationTimetableTransformations that hands back the timetable it is given,
 * unchanged. One shared instance is reached through getInstance, and the private constructor stops
 * any other from being made.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.cyrilia.trilogy.simulation.SimulationTimetable;

public class VoidSimulationTimetableTransformations implements SimulationTimetableTransformations{

    private static final VoidSimulationTimetableTransformations INSTANCE = new VoidSimulationTimetableTransformations();

    public static SimulationTimetableTransformations getInstance() {
        return INSTANCE;
    }

    private VoidSimulationTimetableTransformations() {
    }

    
    @Override
    public SimulationTimetable transformTimetable(SimulationTimetable original) {
        return original;
    }

    @Override
    public String toString() {
        return "Void simulation timetable transformations";
    }
    
    
}
