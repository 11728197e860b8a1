package com.cyrilia.trilogy.simulator.train.journal.events;

import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulator.train.SimTrain;

/**
 * Simulated train passing movement event.
 */
public class SimTrainPassEvent extends SimTrainMovementEvent {

    /**
     * Constuctor.
     * 
     * @param train                  Train
     * @param time                   Time
     * @param operationControlPoint  Operation control point
     * @param entry                  Actual path entry
     */
    public SimTrainPassEvent(SimTrain train, double time, OperationControlPoint operationControlPoint,
        MacroTrainActualPathEntry entry) {
        // Fixes the event type to PASS. The entry must not be null, because the base constructor
        // reads its type straight away.
        super(train, time, operationControlPoint, entry, EventType.PASS);
    }
}
