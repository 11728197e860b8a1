/*
 * Finds a halt position that the train's head reaches within an edge segment between two offsets,
 * and creates a halt point of interest there. The tail never qualifies. Both methods walk the
 * source's halt positions in order and ignore those marked as skipped stops.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.simulator.train.HaltPositionsSource;
import com.cyrilia.trilogy.simulator.train.SimTrainHaltPosition;
import com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

public class HaltPositionEdgePointOfInterestProvider implements EdgePointOfInterestProvider {

    private final HaltPositionsSource source;

    public HaltPositionEdgePointOfInterestProvider(HaltPositionsSource source) {
        this.source = source;
    }

    @Override
    public boolean isInterestedIn(POIDetectionPosition position, SimTrainPathEdge edge, double fromOffset, double toOffset) {
        // The scan decides at the first halt position that is not a skipped stop: true if it lies
        // in this segment, false otherwise. Skipped stops before it are passed over, and a list
        // holding only skipped stops gives false.
        if (position == POIDetectionPosition.HEAD) {
            for (SimTrainHaltPosition haltPosition : source.getHaltPositions()) {
                if (haltPosition.matches(edge, fromOffset, toOffset)) {
                    if (!haltPosition.isSkippedStop()) {
                        return true;
                    }
                } else {
                    if (!haltPosition.isSkippedStop()) {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public PointOfInterest createPOIFor(POIDetectionPosition position, SimTrainPathEdge edge, double fromOffset, double toOffset, double initialPartialDistance) {
        if (position == POIDetectionPosition.HEAD) {
            // Unlike isInterestedIn, this loop does not stop at a non-matching halt position; it
            // takes the first non-skipped match anywhere in the list.
            for (SimTrainHaltPosition haltPosition : source.getHaltPositions()) {
                if (haltPosition.matches(edge, fromOffset, toOffset)) {
                    if (!haltPosition.isSkippedStop()) {
                        // The partial distance is fromOffset minus the halt offset plus
                        // initialPartialDistance. For example, fromOffset 100, halt offset 40 and
                        // initial 10 give 70.
                        return new HaltPositionPointOfInterest(haltPosition, ((fromOffset - haltPosition.getOffset()) + initialPartialDistance));
                    }
                }
            }
        }

        // Reached for a TAIL position or when no non-skipped halt position matches this segment.
        throw new IllegalStateException("isInterestedIn should have returned false!");
    }
}
