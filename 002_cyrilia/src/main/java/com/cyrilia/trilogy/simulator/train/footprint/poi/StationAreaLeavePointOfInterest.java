/*
 * Marks where a train leaves a station area, with a description that includes the station's string
 * form. When notified, it forwards an EXIT_AREA event to that station with the time and the train;
 * the current step is passed in but not used here.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.simulator.infrastructure.SimStation;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.Step;

public class StationAreaLeavePointOfInterest extends AbstractPartialDistancePointOfInterest implements NotifiablePointOfInterest {
    private final SimStation station;

    public StationAreaLeavePointOfInterest(double offset, SimStation station) {
        super(offset, "Leaving station area: " + station);
        this.station = station;
    }

    public SimStation getStation() {
        return station;
    }
    
    @Override
    public void notify(double time, Step currentStep, SimTrain simTrain) {
        station.onStationEvent(time, simTrain, SimStation.EventType.EXIT_AREA);
    }
}
