/*
 * Extends station dispatching with micro-level path choice: the dispatcher picks from candidate
 * micro paths for a train at a signal and is told when a train spawns there.
 */
package com.cyrilia.trilogy.simulator.dispatching;

import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.micro.train.MicroTrainPath;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public interface SimMicroAwareDispatcher extends SimStationDispatcher {

    /**
     * Overrides the default of false, so these dispatchers always request path recalculation on
     * the default entry.
     */
    @Override
    public default boolean isPathRecalculationRequiredOnDefaultEntry() {
        return true;
    }

    public Iterable<? extends MicroTrainPath> chooseMicroPath(double time, SimTrain simTrain, SimStopSignal signal,
            Iterable<MicroTrainPath> microPaths, MacroTrainActualPathEntry nextTargetPathEntry);

    public void trainSpawned(double time, SimTrain simTrain, SimStopSignal signal,
            MacroTrainActualPathEntry pathEntry);
}
