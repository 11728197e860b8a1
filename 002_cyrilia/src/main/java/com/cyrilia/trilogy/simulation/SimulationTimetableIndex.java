/*
 * Extends the timetable index with access to a simulation period and a simulation area.
 */
package com.cyrilia.trilogy.simulation;

import com.cyrilia.trilogy.macro.simarea.model.MacroSimulationArea;
import com.cyrilia.trilogy.timetable.TimetableIndex;

public interface SimulationTimetableIndex extends TimetableIndex {
    SimulationPeriod getSimulationPeriod();

    MacroSimulationArea getSimulationArea();
}
