/*
 * Marks where a train enters a station area, with a description that includes the station's string
 * form. When notified, it forwards an ENTER_AREA event to that station with the time and the
 * train; the current step is passed in but not used here.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.simulator.infrastructure.SimStation;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.Step;

public class StationAreaEnterPointOfInterest extends AbstractPartialDistancePointOfInterest implements NotifiablePointOfInterest {
    private final SimStation station;

    public StationAreaEnterPointOfInterest(double offset, SimStation station) {
        super(offset, "Entering station area: " + station);
        this.station = station;
    }

    public SimStation getStation() {
        return station;
    }

    @Override
    public void notify(double time, Step currentStep, SimTrain simTrain) {
        station.onStationEvent(time, simTrain, SimStation.EventType.ENTER_AREA);
    }
}
