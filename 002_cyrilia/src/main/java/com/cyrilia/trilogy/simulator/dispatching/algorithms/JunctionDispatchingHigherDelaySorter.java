/*
 * Decides whether a train and a candidate train at a junction should swap order, using the same
 * filters, the same branch on scheduled departure order and the inherited margin-based conflict
 * check as the lower-delay sorter, but with the final delay comparison reversed. When the two
 * passes conflict, a swap is asked for when the current train's estimated departure delay is lower
 * than the candidate's.
 */
package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class JunctionDispatchingHigherDelaySorter extends JunctionDispatchingLowerDelaySorter implements JunctionDispatchingSorter {

    /**
     * Kept separately because the parent's copy is private; it supplies the delay threshold used
     * in the first guard.
     */
    private final KeepOrderInDoubleTrackJunction keepOrderInDoubleTrackJunction;

    public JunctionDispatchingHigherDelaySorter(KeepOrderInDoubleTrackJunction keepOrderInDoubleTrackJunction,
            JunctionConflictDetection junctionConflictDetection) {
        super(keepOrderInDoubleTrackJunction, junctionConflictDetection);
        this.keepOrderInDoubleTrackJunction = keepOrderInDoubleTrackJunction;
    }

    @Override
    public boolean requireReordering(double time, SimTrain train, MicroRoute trainHomeRoute, MacroTrainActualPathEntry currentEntry,
            SimTrain candidateTrain, MicroRoute candidateTrainHomeRoute, MacroTrainActualPathEntry candidateEntry) {
        // Concorrente < DptMaxDel
        if (candidateTrain == train || (KeepOrderInDoubleTrackJunction.getLastKnownDelay(time, candidateEntry) >= keepOrderInDoubleTrackJunction.getDelayThreshold())) {
            return false;
        }

        if (candidateEntry.isDestination() || currentEntry.isDestination() || candidateEntry.getInboundTrack() == currentEntry.getInboundTrack()) {
            return false;
        }

        if (currentEntry.getDepartureTime() < candidateEntry.getDepartureTime()) {
            // current == i, candidate == i+1
            boolean inConflict = isInConflict((int) time, train, trainHomeRoute, currentEntry, candidateTrain, candidateTrainHomeRoute, candidateEntry);
            if (!inConflict) {
                return false; // No conflict for the current solution order
            }

            // Calculate delay without inverting
            return currentEntry.getEstimatedDepartureDelay() < candidateEntry.getEstimatedDepartureDelay();
        } else {
            // candidate == i, current == i+1
            boolean inConflict = isInConflict((int) time, candidateTrain, candidateTrainHomeRoute, candidateEntry, train, trainHomeRoute,
                    currentEntry);
            if (!inConflict) {
                return true; // No conflict for inverted solution order
            }

            // Calculate delay with inverting
            return currentEntry.getEstimatedDepartureDelay() < candidateEntry.getEstimatedDepartureDelay();
        }
    }
}
