/*
 * Creates actual timetables and reports which simulation timetables it handles.
 */
package com.cyrilia.trilogy.simulation;

public interface SimulationActualTimetableFactory {

    SimulationActualTimetable create(SimulationTimetable timetable);

    default boolean isSupported(SimulationTimetable timetable) {
        return true;
    }
}
