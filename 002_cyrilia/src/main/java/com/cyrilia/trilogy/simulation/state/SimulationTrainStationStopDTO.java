/*
 * Represents a train stopping at a station as a point in a time series: a distance along the path,
 * short and long labels, and a station reference. Merging keeps this stop's distance and station
 * and joins both sets of labels with a comma.
 */
package com.cyrilia.trilogy.simulation.state;

import com.cyrilia.trilogy.macro.model.MacroStation;

public class SimulationTrainStationStopDTO extends SimulationTrainPassDTO {

    private final MacroStationReference macroStation;
    
    public SimulationTrainStationStopDTO(double totalDistance, MacroStationReference macroStation) {
        super(totalDistance, macroStation.getCode(), macroStation.getName());
        this.macroStation = macroStation;
    }

    /**
     * Takes the code and name from the station and wraps the station in a new
     * MacroStationReference.
     */
    public SimulationTrainStationStopDTO(double totalDistance, MacroStation macroStation) {
        super(totalDistance, macroStation.getCode(), macroStation.getName());
        this.macroStation = new MacroStationReference(macroStation);
    }

    public SimulationTrainStationStopDTO(double totalDistance, String shortName, String longName, MacroStationReference firstMacroStation) {
        super(totalDistance, shortName, longName);
        this.macroStation = firstMacroStation;
    }

    public MacroStationReference getMacroStation() {
        return macroStation;
    }

    @Override
    public SimulationEntityTimeSeriesDTO merge(SimulationEntityTimeSeriesDTO other) {
        SimulationTrainStationStopDTO o = (SimulationTrainStationStopDTO) other;
        return new SimulationTrainStationStopDTO(getTotalDistance(), getShortName() + ", " + o.getShortName(), getLongName() + ", " + o.getLongName(), getMacroStation());
    }
 
}
