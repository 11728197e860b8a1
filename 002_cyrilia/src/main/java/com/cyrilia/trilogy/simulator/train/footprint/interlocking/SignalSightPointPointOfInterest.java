/*
 * A single-point sight location for a signal, placed on a route. Passing it feeds the shared
 * signal knowledge an entry and then a leave event for the train and route, both at the same time.
 * This gives the knowledge the same sequence it would get from a separate start and end point. The
 * description is built from the signal, so a null signal fails in the constructor.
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

public class SignalSightPointPointOfInterest extends AbstractPartialDistancePointOfInterest implements NotifiablePointOfInterest {

    private static final Logger logger = LoggerFactory.getLogger(SignalSightPointPointOfInterest.class);

    private final SimSignalKnowledge signalKnowledge;
    private final SimSignal signal;
    private final SimRoute route;

    public SignalSightPointPointOfInterest (SimSignalKnowledge signalKnowledge, SimSignal signal, SimRoute route, double offset) {
        super(offset, "Balise for signal " + signal.toString());
        this.signalKnowledge = signalKnowledge;
        this.signal = signal;
        this.route = route;
    }

    @Override
    public void notify (double time, Step currentStep, SimTrain simTrain) {
        // enter and leave the sight zone at once, as a zero-length zone
        this.signalKnowledge.onEnteringSightZone(simTrain, this.route, time);
        // Must follow the entering call; reversing them would report leaving a zone the train
        // never entered.
        this.signalKnowledge.onLeavingSightZone(simTrain, this.route, time);
    }

    public SimSignalKnowledge getSignalKnowledge () {
        return this.signalKnowledge;
    }

    public SimSignal getSignal () {
        return this.signal;
    }

    public SimRoute getRoute () {
        return this.route;
    }


}
