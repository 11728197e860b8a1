/*
 * Wraps an existing timetable index by passing it to the parent model and stores a simulation
 * period and area beside it. The getters return exactly the values given at construction. Neither
 * value is checked for null, so either getter can return null.
 */
package com.cyrilia.trilogy.simulation;

import com.cyrilia.trilogy.macro.simarea.model.MacroSimulationArea;
import com.cyrilia.trilogy.timetable.TimetableIndex;
import com.cyrilia.trilogy.timetable.TimetableIndexModel;

public class SimulationTimetableIndexModel extends TimetableIndexModel implements SimulationTimetableIndex {

    private final SimulationPeriod simulationPeriod;
    private final MacroSimulationArea simulationArea;

    /**
     * The given index goes to the parent constructor; only the period and area are kept in this
     * class.
     */
    public SimulationTimetableIndexModel(TimetableIndex timetableIndex, SimulationPeriod simulationPeriod, MacroSimulationArea simulationArea) {
        super(timetableIndex);
        this.simulationPeriod = simulationPeriod;
        this.simulationArea = simulationArea;
    }

    @Override
    public SimulationPeriod getSimulationPeriod() {
        return simulationPeriod;
    }

    @Override
    public MacroSimulationArea getSimulationArea() {
        return simulationArea;
    }


}
