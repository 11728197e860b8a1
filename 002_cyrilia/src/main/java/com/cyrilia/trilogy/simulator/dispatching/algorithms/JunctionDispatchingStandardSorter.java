/*
 * Decides whether a candidate train should pass a junction before the current train using only
 * schedule order and the delay threshold, with no margin or conflict check.
 */
package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class JunctionDispatchingStandardSorter {

    private final KeepOrderInDoubleTrackJunction keepOrderInDoubleTrackJunction;

    public JunctionDispatchingStandardSorter(KeepOrderInDoubleTrackJunction keepOrderInDoubleTrackJunction) {
        this.keepOrderInDoubleTrackJunction = keepOrderInDoubleTrackJunction;
    }

    public boolean requireReordering(double time, SimTrain train, MacroTrainActualPathEntry currentEntry, SimTrain candidateTrain,
            MacroTrainActualPathEntry candidateEntry) {
        // True only when the trains differ, the candidate's last known delay is below the
        // threshold, neither entry is a destination, the candidate's scheduled departure is
        // strictly earlier and the inbound tracks differ.
        return !(candidateTrain == train
                || !(KeepOrderInDoubleTrackJunction.getLastKnownDelay(time, candidateEntry) < keepOrderInDoubleTrackJunction.getDelayThreshold())
                || candidateEntry.isDestination() || currentEntry.isDestination()
                || !(candidateEntry.getDepartureTime() < currentEntry.getDepartureTime())
                || candidateEntry.getInboundTrack() == currentEntry.getInboundTrack());
    }

}
