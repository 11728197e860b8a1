/*
 * Holds a train at or below the entry speed shown by the route's starting signal. When the head
 * passes, it posts a route-entry event and records the route occupation in the station journal.
 */
package com.cyrilia.trilogy.simulator.train.footprint.interlocking;

import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.regulations.signalling.SignalIndication;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.SimTrainStateQuery;
import com.cyrilia.trilogy.simulator.train.Step;
import com.cyrilia.trilogy.simulator.train.events.SimTrainRouteEntryEvent;
import com.cyrilia.trilogy.simulator.train.footprint.poi.AbstractPartialDistancePointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.Constraint;
import com.cyrilia.trilogy.simulator.train.footprint.poi.NotifiablePointOfInterest;
import com.cyrilia.trilogy.simulator.train.journal.SimTrainJournal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Defines the speed limit for a train approaching the signal that protects the entry
 * for its next route.
 */
public class RouteEntrySignalConstraint extends AbstractPartialDistancePointOfInterest
        implements Constraint, NotifiablePointOfInterest, SignalEntrySpeedAwareConstraint {
    private static final Logger logger = LoggerFactory.getLogger(RouteEntrySignalConstraint.class);

    private final SimSignalKnowledge signalKnowledge;
    private final SimRoute outgoingRoute;


    public RouteEntrySignalConstraint(double offset, String description, SimRoute outgoingRoute, SimSignalKnowledge signalKnowledge) {
        super(offset, description);
        this.signalKnowledge = signalKnowledge;
        this.outgoingRoute = outgoingRoute;
    }

    @Override
    public boolean isMet(SimTrainStateQuery state) {
        SimTrain train = state.getTrain();

        // Unlike the approach-zone constraints, which assume a stop when the signal is unknown,
        // this one is simply not met until the train knows the signal and has an indication for
        // it.
        if (!signalKnowledge.isKnownBy(train)) {
            return false;
        }

        SignalIndication infoForTrain = signalKnowledge.getInfoForTrain(train);
        if (infoForTrain == null) {
            return false;
        }

        double entrySpeed = infoForTrain.getSpeedLimitAtSignal();

        // The entry speed is scaled by the cruising factor. A signal limit of 60 with a factor of
        // 0.9 requires a speed of at most 54 at partialDistance.
        if (state.getSpeedAtDistance(partialDistance) <= entrySpeed * state.getPerformances().getCruising()) {
            return true;
        }

        return false;
    }

    @Override
    public void notify(double time, Step currentStep, SimTrain simTrain) {
        // The event and the journal update are handed to the train's lookup as callbacks, each
        // naming the service it needs.
        simTrain.lookup(SimEventsSink.class, s -> s.post(new SimTrainRouteEntryEvent(time, simTrain, outgoingRoute)));
        // Record the route occupation in the journal entry of stations with an interlocking
        MacroStation station = outgoingRoute.getStartingSignal().getStation();
        // Only a station that exists and has an interlocking gets a journal update. A journal with
        // no entry for that station is left unchanged.
        if (station != null && station.hasInterlocking()) {
            simTrain.lookup(SimTrainJournal.class, j -> {
                MacroTrainActualPathEntry entry = j.getEntryAt(station);
                if (entry != null) {
                    entry.onRouteOccupied(outgoingRoute.getStartingSignal().getName(), outgoingRoute.getTargetSignal().getName(), outgoingRoute.getName());
                }
            });
        }
    }

    /**
     * Throws IllegalArgumentException in the same two cases where isMet returns false, so callers
     * must know that the train has an indication before asking for the speed.
     */
    @Override
    public double getEntrySpeed(SimTrain train) {
        if (!signalKnowledge.isKnownBy(train)) {
            throw new IllegalArgumentException("Unknown train");
        }

        SignalIndication infoForTrain = signalKnowledge.getInfoForTrain(train);
        if (infoForTrain == null) {
            throw new IllegalArgumentException("Unknown train");
        }

        return infoForTrain.getSpeedLimitAtSignal();
    }

    public SimRoute getRoute() {
        return outgoingRoute;
    }

    @Override
    public SimSignalKnowledge getSignalKnowledge() {
        return signalKnowledge;
    }
}
