/*
 * Closes a signal's sight zone on a route. When a train passes, it reports the leave to the shared
 * signal knowledge for that train and route, with the passage time. It is the counterpart of the
 * zone-start point, which reports the entry. The knowledge object therefore sees entry and leave
 * as two separate events, spaced by the distance between the two offsets.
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

public class SignalSightZoneEndPointOfInterest extends AbstractPartialDistancePointOfInterest implements NotifiablePointOfInterest {

    private static final Logger logger = LoggerFactory.getLogger(SignalSightZoneStartPointOfInterest.class);

    private final SimSignalKnowledge signalKnowledge;
    private final SimSignal signal;
    private final SimRoute route;

    public SignalSightZoneEndPointOfInterest (SimSignalKnowledge signalKnowledge, SimSignal signal, SimRoute route, double offset) {
        // The signal is dereferenced here to build the description, so it must be non-null at
        // construction.
        super(offset, "Sight zone end for signal " + signal.toString());
        this.signalKnowledge = signalKnowledge;
        this.signal = signal;
        this.route = route;
    }

    @Override
    public void notify (double time, Step currentStep, SimTrain simTrain) {
        this.signalKnowledge.onLeavingSightZone(simTrain, this.route, time);
    }

    public SimSignalKnowledge getSignalKnowledge () {
        return this.signalKnowledge;
    }

    public SimSignal getSignal () {
        return this.signal;
    }
}
