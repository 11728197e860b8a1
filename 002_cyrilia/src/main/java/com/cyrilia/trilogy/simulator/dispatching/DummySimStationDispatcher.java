/*
 * Minimal station dispatcher whose only action, when a train is ready to leave, is to ask the exit
 * signal's interlocking to reserve the next route. It makes no ordering decisions and keeps the
 * station only as a field.
 */
package com.cyrilia.trilogy.simulator.dispatching;

import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulator.interlocking.IncrementalReservationEvaluator;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class DummySimStationDispatcher implements SimStationDispatcher {
    private final MacroStation macroStation;

    public DummySimStationDispatcher(MacroStation macroStation) {
        this.macroStation = macroStation;
    }

    @Override
    public void trainReadyToLeave(double time, SimTrain train, SimStopSignal exitSignal, SimRoute lastReservedRoute, MacroTrainActualPathEntry currentEntry) {
        // A reservation is requested only while the exit signal shows a stop aspect; otherwise
        // nothing is done.
        if(exitSignal.getAspect().isStopAspect())
            // Do a best effort to reserve the train's route
            exitSignal.getInterlocking().reserveRoute(
                    time,
                    train,
                    exitSignal,
                    lastReservedRoute,
                    IncrementalReservationEvaluator.count(exitSignal.getLookaheadRoutes())
            );
    }
}
