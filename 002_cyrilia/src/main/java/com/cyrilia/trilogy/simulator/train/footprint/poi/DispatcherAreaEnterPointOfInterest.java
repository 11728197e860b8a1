/*
 * A point of interest at a partial distance that, when notified, reports to its station an
 * ENTER_DISPATCHER_AREA event for the train at the notification time.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.simulator.infrastructure.SimStation;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.Step;

public class DispatcherAreaEnterPointOfInterest extends AbstractPartialDistancePointOfInterest implements NotifiablePointOfInterest {
    private final SimStation station;

    public DispatcherAreaEnterPointOfInterest(double offset, SimStation station) {
        // The description embeds the station's string form.
        super(offset, "Entering dispatcher area: " + station);
        this.station = station;
    }

    public SimStation getStation() {
        return station;
    }

    @Override
    public void notify(double time, Step currentStep, SimTrain simTrain) {
        station.onStationEvent(time, simTrain, SimStation.EventType.ENTER_DISPATCHER_AREA);
    }
}
