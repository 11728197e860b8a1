/*
 * Marks the start of a starter signal's sight zone, active only for trains that stop at the
 * signal's control point. It keeps the ordinary sight-zone-start behaviour and applies the same
 * journal test as the matching end point.
 */
package com.cyrilia.trilogy.simulator.train.footprint.interlocking;

import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.journal.SimTrainJournal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({"WeakerAccess", "unused"})
public class StarterSignalSightZoneStartPointOfInterest extends SignalSightZoneStartPointOfInterest
        implements ConditionallyEnabledPointOfInterest {
    private static final Logger logger = LoggerFactory.getLogger(StarterSignalSightZoneEndPointOfInterest.class);

    private final OperationControlPoint ocp;

    public StarterSignalSightZoneStartPointOfInterest(SimSignalKnowledge signalKnowledge,
              SimSignal signal,
              SimRoute route,
              OperationControlPoint ocp,
              double offset) {
        super(signalKnowledge, signal, route, offset);
        this.ocp = ocp;
    }

    @Override
    public boolean isEnabled(SimTrain simTrain) {
        // True when the journal's next or previous stop is at ocp. A train running through without
        // stopping there gets false.
        SimTrainJournal journal = simTrain.lookup(SimTrainJournal.class);
        return journal.nextStopAt(ocp) || journal.previousStopAt(ocp);
    }
}
