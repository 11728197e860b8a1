/*
 * Marks the end of a starter signal's sight zone, but only for trains whose journal shows a stop
 * at the signal's control point. It keeps the ordinary sight-zone-end behaviour and adds the
 * enable check.
 */
package com.cyrilia.trilogy.simulator.train.footprint.interlocking;

import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.journal.SimTrainJournal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StarterSignalSightZoneEndPointOfInterest extends SignalSightZoneEndPointOfInterest
        implements ConditionallyEnabledPointOfInterest {
    private static final Logger logger = LoggerFactory.getLogger(StarterSignalSightZoneEndPointOfInterest.class);

    private final OperationControlPoint ocp;

    public StarterSignalSightZoneEndPointOfInterest(SimSignalKnowledge signalKnowledge,
                                                    SimSignal signal,
                                                    SimRoute route,
                                                    OperationControlPoint ocp,
                                                    double offset) {
        super(signalKnowledge, signal, route, offset);
        this.ocp = ocp;
    }

    /**
     * Enabled when the train's journal says the next stop or the previous stop is at ocp. It
     * returns false for a train whose adjoining stops are elsewhere. The journal is looked up from
     * the train on each call.
     */
    @Override
    public boolean isEnabled(SimTrain simTrain) {
        SimTrainJournal journal = simTrain.lookup(SimTrainJournal.class);
        return journal.nextStopAt(ocp) || journal.previousStopAt(ocp);
    }
}
