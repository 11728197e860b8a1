package com.cyrilia.trilogy.simulator.train.journal.events;

import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulator.train.SimTrain;

/**
 * Simulated train ready to start event.
 */
public class SimTrainReadyToStartEvent extends SimTrainMovementEvent {

    /**
     * Constuctor.
     * 
     * @param train                  Train
     * @param time                   Time
     * @param operationControlPoint  Operation control point
     * @param entry                  Actual path entry
     */
    public SimTrainReadyToStartEvent(SimTrain train, double time, OperationControlPoint operationControlPoint,
            MacroTrainActualPathEntry entry) {
        // Fixes the event type to READY_TO_START. The entry must not be null, because the base
        // constructor reads its type straight away.
        super(train, time, operationControlPoint, entry, EventType.READY_TO_START);
    }
}
