package com.cyrilia.trilogy.simulator.train.journal.events;

import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulator.train.SimTrain;

/**
 * Simulated train waiting for departure event.
 */
public class SimTrainWaitingForDepartureEvent extends SimTrainMovementEvent {

    /**
     * Constuctor.
     * 
     * @param train                  Train
     * @param time                   Time
     * @param operationControlPoint  Operation control point
     * @param entry                  Actual path entry
     */
    public SimTrainWaitingForDepartureEvent(SimTrain train, double time, OperationControlPoint operationControlPoint,
            MacroTrainActualPathEntry entry) {
        // Fixes the event type to WAITING_FOR_DEPARTURE. The entry must not be null, because the
        // base constructor reads its type at once.
        super(train, time, operationControlPoint, entry, EventType.WAITING_FOR_DEPARTURE);
    }
}
