/*
 * Defines a contract for deciding whether two trains' use of lines at a single-track junction
 * conflicts, plus a hook run when a train spawns.
 */
package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.cyrilia.trilogy.macro.model.MacroLineSegment;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;
import com.cyrilia.trilogy.simulator.dispatching.AvailableMicroTrainPaths;
import com.cyrilia.trilogy.simulator.train.SimTrain;

/*
* Detects conflicting line usage at single-track junctions
*/
public interface SingleTrackJunctionConflictDetector {

    /**
     * Compares the current entry, its entrance segment and entrance signal against a candidate
     * entry and the candidate's entrance segment.
     */
    boolean areLinesInConflict(MacroTrainActualPathEntry currentEntry,
                               MacroLineSegment entranceLineSegment,
                               StopSignal entranceSignal,
                               MacroTrainActualPathEntry candidateEntry,
                               MacroLineSegment candidateEntranceLineSegment);

    /**
     * Receives the spawned train with its current entry and available paths.
     */
    void onTrainSpawn(SimTrain train, MacroTrainActualPathEntry currentEntry, AvailableMicroTrainPaths availablePaths);
}
