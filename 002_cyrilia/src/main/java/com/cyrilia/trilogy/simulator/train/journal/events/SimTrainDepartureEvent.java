package com.cyrilia.trilogy.simulator.train.journal.events;

import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulator.train.SimTrain;

/**
 * Simulated train departure movement event.
 */
public class SimTrainDepartureEvent extends SimTrainMovementEvent {

    /**
     * Constuctor.
     * 
     * @param train                  Train
     * @param time                   Time
     * @param operationControlPoint  Operation control point
     * @param entry                  Actual path entry
     */
    public SimTrainDepartureEvent(SimTrain train, double time, OperationControlPoint operationControlPoint,
            MacroTrainActualPathEntry entry) {
        // Fixes the event type to DEPARTURE. The entry must not be null, because the base
        // constructor reads its type straight away.
        super(train, time, operationControlPoint, entry, EventType.DEPARTURE);
    }
}
