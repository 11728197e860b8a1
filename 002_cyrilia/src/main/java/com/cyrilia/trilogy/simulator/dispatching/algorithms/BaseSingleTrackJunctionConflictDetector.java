/*
 * Single-track junction conflict detector that reports every pair of line entries as conflicting,
 * whatever the entries, segments or signal, and does nothing on train spawn, so it keeps no state.
 */
package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.cyrilia.trilogy.macro.model.MacroLineSegment;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;
import com.cyrilia.trilogy.simulator.dispatching.AvailableMicroTrainPaths;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class BaseSingleTrackJunctionConflictDetector  implements SingleTrackJunctionConflictDetector {

    @Override
    public boolean areLinesInConflict(MacroTrainActualPathEntry entry1, MacroLineSegment lineSegment1,
                                      StopSignal train1StopSignal,
                                      MacroTrainActualPathEntry entry2, MacroLineSegment lineSegment2) {
        // Constant true: any two trains meeting at the junction are treated as conflicting, the
        // most restrictive result.
        return true;
    }

    @Override
    public void onTrainSpawn(SimTrain train, MacroTrainActualPathEntry currentEntry, AvailableMicroTrainPaths availablePaths) {

    }
}
