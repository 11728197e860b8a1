/*
 * A place where a train may halt, tied to an operation control point, a station, an optional
 * reference stop signal and an offset. It can be matched against path edges, stop signals and
 * macro path entries. By default it is not a skipped stop.
 */
package com.cyrilia.trilogy.simulator.train;

import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.simulator.infrastructure.SimStation;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

public interface SimTrainHaltPosition {

    OperationControlPoint getOperationControlPoint();
    
    SimStation getStation();
    
    SimStopSignal getReferenceSignal();
    
    default boolean isSkippedStop() {
        return false;
    }
    
    default boolean hasReferenceSignal() {
        return getReferenceSignal() != null;
    }
    
    double getOffset();

    /**
     * On a zero-length edge the offsets are ignored and only the edge must match. Otherwise the
     * halt offset must lie in [toOffset, fromOffset). For example, with fromOffset 50 and toOffset
     * 20, an offset of 30 or 20 matches, but 50 does not.
     */
    default boolean matches(SimTrainPathEdge edge, double fromOffset, double toOffset) {
        if (edge.getLength() == 0)
            return matches(edge);
        else
            return matches(edge) &&
                   fromOffset > getOffset() &&
                   toOffset <= getOffset();
    }
    
    boolean matches(SimTrainPathEdge edge);

    boolean matches(SimStopSignal simStopSignal);

    boolean matches(MacroTrainPathEntry pathEntry);
    
}
