/*
 * A point along the train's path where the train must halt, which also acts as a constraint that
 * is met only when the simulated speed at that distance is zero. It keeps the operation control
 * point and, when built from a halt position, that position's reference signal.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrainHaltPosition;
import com.cyrilia.trilogy.simulator.train.SimTrainStateQuery;

public class HaltPositionPointOfInterest extends AbstractPartialDistancePointOfInterest implements PointOfInterest, Constraint {
    private final OperationControlPoint operationControlPoint;
    private final SimStopSignal referenceSignal;

    public HaltPositionPointOfInterest(SimTrainHaltPosition haltPosition, double offset) {
        super(offset, haltPosition.toString());
        this.operationControlPoint = haltPosition.getOperationControlPoint();
        this.referenceSignal = haltPosition.getReferenceSignal();
    }

    public HaltPositionPointOfInterest(OperationControlPoint operationControlPoint, double offset, String description) {
        super(offset, description);
        this.operationControlPoint = operationControlPoint;
        // There is no halt position here, so there is no reference signal and getReferenceSignal
        // returns null.
        this.referenceSignal = null;
    }

    public OperationControlPoint getOperationControlPoint() {
        return operationControlPoint;
    }

    public SimStopSignal getReferenceSignal() {
        return referenceSignal;
    }

    @Override
    public boolean isMet(SimTrainStateQuery state) {
        // The comparison is exact equality with 0d, so any remaining speed, however small, leaves
        // the constraint unmet at the inherited partialDistance.
        return state.getSpeedAtDistance(partialDistance) == 0d;
    }
}
