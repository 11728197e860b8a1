package com.cyrilia.trilogy.simulator.train.footprint.interlocking;

import com.cyrilia.trilogy.simulator.interlocking.IncrementalReservationEvaluator;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimSignal;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.Step;
import com.cyrilia.trilogy.simulator.train.dynamics.SimTrainset;
import com.cyrilia.trilogy.simulator.train.footprint.poi.AbstractPartialDistancePointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.NotifiablePointOfInterest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * When the train passes this offset, it asks the interlocking to reserve routes beyond the current
 * route's target signal.
 */
public class RouteReservationPointOfInterest extends AbstractPartialDistancePointOfInterest implements NotifiablePointOfInterest {

    private static final Logger logger = LoggerFactory.getLogger(RouteReservationPointOfInterest.class);

    private final SimRoute currentRoute;
    private final SimSignal nextSignal;

    public RouteReservationPointOfInterest (SimRoute currentRoute, SimSignal nextSignal, double offset, String description) {
        super(offset, description);
        this.currentRoute = currentRoute;
        this.nextSignal = nextSignal;
    }

    /**
     *
     * @param time simulation time at which the passage through this point of interest occurred (seconds)
     * @param currentStep the simulation step in which the passage through this point of interest occurred
     * @param simTrain the train to which this constraint was notified
     */
    @Override
    public void notify (double time, Step currentStep, SimTrain simTrain) {
        // The reservation starts from the target signal of the current route, not from nextSignal.
        SimStopSignal targetSignal = this.currentRoute.getTargetSignal();
        // reservation is bounded both by the aspect of the next signal and by the number of lookahead routes
        IncrementalReservationEvaluator aspectEvaluator = IncrementalReservationEvaluator.aspect(simTrain, simTrain.lookup(SimTrainset.class), nextSignal, this.currentRoute);
        // Caps how many routes ahead are reserved at the target signal's lookahead route count.
        IncrementalReservationEvaluator countEvaluator = IncrementalReservationEvaluator.count(targetSignal.getLookaheadRoutes());
        // The composite combines both limits, so reservation is bounded by whichever of the two
        // applies.
        IncrementalReservationEvaluator evaluator = IncrementalReservationEvaluator.composite(aspectEvaluator, countEvaluator);
        targetSignal.getInterlocking().reserveRoute(time, simTrain, targetSignal, this.currentRoute, evaluator);
    }
}
