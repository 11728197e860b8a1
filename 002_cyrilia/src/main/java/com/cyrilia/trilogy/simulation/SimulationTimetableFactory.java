/*
 * Contract for turning a scheduled Timetable into a SimulationTimetable; isSupported decides
 * whether create may be called for it.
 */
package com.cyrilia.trilogy.simulation;

import com.cyrilia.trilogy.simulation.settings.SimulationSettings;
import com.cyrilia.trilogy.timetable.Timetable;

public interface SimulationTimetableFactory<T extends Timetable> {

    boolean isSupported(Timetable scheduledTimetable);

    SimulationTimetable create(T scheduledTimetable, SimulationSettings simulationSettings);

}
