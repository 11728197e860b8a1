/*
 * A route-tagged point of interest that tells a shared signal-knowledge object when a train
 * crosses the signal's position. The point itself keeps no per-train state. Passing it only
 * forwards the train and the passage time to onSignalCrossed. Its signal is not stored separately
 * but read from the knowledge object, so the two cannot disagree.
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

public class RouteSignalPointOfInterest extends AbstractPartialDistancePointOfInterest implements NotifiablePointOfInterest {

    private static final Logger logger = LoggerFactory.getLogger(RouteSignalPointOfInterest.class);

    private final SimSignalKnowledge signalKnowledge;
    private final SimRoute route;

    public RouteSignalPointOfInterest (SimSignalKnowledge signalKnowledge, SimRoute route, double offset, String description) {
        super(offset, description);
        this.signalKnowledge = signalKnowledge;
        this.route = route;
    }

    @Override
    public void notify (double time, Step currentStep, SimTrain simTrain) {
        this.signalKnowledge.onSignalCrossed(simTrain, time);
    }

    public SimSignalKnowledge getSignalKnowledge () {
        return this.signalKnowledge;
    }

    public SimRoute getRoute () {
        return this.route;
    }

    /**
     * Delegates to the knowledge object rather than to a field, so it returns whichever signal
     * that knowledge describes.
     */
    public SimSignal getSignal () {
        return this.signalKnowledge.getSignal();
    }
}
