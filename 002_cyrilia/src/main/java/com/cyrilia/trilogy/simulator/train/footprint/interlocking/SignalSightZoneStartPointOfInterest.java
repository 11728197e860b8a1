/*
 * Opens a signal's sight zone on a route. When a train passes, it reports the entry to the shared
 * signal knowledge for that train and route, with the passage time. The matching zone-end point
 * later reports the leave. Between the two, the knowledge object treats the train as inside the
 * zone. The signal is also kept separately, and its text forms the description.
 */
package com.cyrilia.trilogy.simulator.train.footprint.interlocking;

import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.Step;
import com.cyrilia.trilogy.simulator.train.footprint.poi.AbstractPartialDistancePointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.NotifiablePointOfInterest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignalSightZoneStartPointOfInterest extends AbstractPartialDistancePointOfInterest implements NotifiablePointOfInterest {

    private static final Logger logger = LoggerFactory.getLogger(SignalSightZoneStartPointOfInterest.class);

    private final SimSignalKnowledge signalKnowledge;
    private final SimSignal signal;
    private final SimRoute route;

    public SignalSightZoneStartPointOfInterest (SimSignalKnowledge info, SimSignal signal, SimRoute route, double offset) {
        super(offset, "Sight zone start for signal " + signal.toString());
        // The constructor parameter named info is the knowledge object that receives the entering
        // and leaving events.
        this.signalKnowledge = info;
        this.signal = signal;
        this.route = route;
    }

    @Override
    public void notify (double time, Step currentStep, SimTrain simTrain) {
        this.signalKnowledge.onEnteringSightZone(simTrain, this.route, time);
    }

    public SimSignalKnowledge getSignalKnowledge () {
        return signalKnowledge;
    }

    public SimSignal getSignal () {
        return signal;
    }

    public SimRoute getRoute () {
        return this.route;
    }
}
