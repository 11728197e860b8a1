/*
 * Represents a train passing a station as a point in a time series: a distance along the path,
 * short and long labels, and a station reference. Merging keeps this pass's distance and station
 * and joins both sets of labels with a comma.
 */
package com.cyrilia.trilogy.simulation.state;

import com.cyrilia.trilogy.macro.model.MacroStation;

public class SimulationTrainStationPassDTO extends SimulationTrainPassDTO {

    private final MacroStationReference macroStation;
    
    public SimulationTrainStationPassDTO(double totalDistance, MacroStationReference macroStation) {
        super(totalDistance, macroStation.getCode(), macroStation.getName());
        this.macroStation = macroStation;
    }

    /**
     * Takes the code and name from the station and wraps the station in a new
     * MacroStationReference.
     */
    public SimulationTrainStationPassDTO(double totalDistance, MacroStation macroStation) {
        super(totalDistance, macroStation.getCode(), macroStation.getName());
        this.macroStation = new MacroStationReference(macroStation);
    }

    public SimulationTrainStationPassDTO(double totalDistance, String shortName, String longName, MacroStationReference firstMacroStation) {
        super(totalDistance, shortName, longName);
        this.macroStation = firstMacroStation;
    }

    public MacroStationReference getMacroStation() {
        return macroStation;
    }

    @Override
    public SimulationEntityTimeSeriesDTO merge(SimulationEntityTimeSeriesDTO other) {
        SimulationTrainStationPassDTO o = (SimulationTrainStationPassDTO) other;
        return new SimulationTrainStationPassDTO(getTotalDistance(), getShortName() + ", " + o.getShortName(), getLongName() + ", " + o.getLongName(), getMacroStation());
    }
 
}
