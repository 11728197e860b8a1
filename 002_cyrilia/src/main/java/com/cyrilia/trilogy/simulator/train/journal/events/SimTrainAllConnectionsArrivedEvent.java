package com.cyrilia.trilogy.simulator.train.journal.events;

import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulator.train.SimTrain;

/**
 * Simulated train event raised when all connections have arrived.
 */
public class SimTrainAllConnectionsArrivedEvent extends SimTrainMovementEvent {

    /**
     * Constuctor.
     * 
     * @param train                  Train
     * @param time                   Time
     * @param operationControlPoint  Operation control point
     * @param entry                  Actual path entry
     */
    public SimTrainAllConnectionsArrivedEvent(SimTrain train, double time, OperationControlPoint operationControlPoint,
            MacroTrainActualPathEntry entry) {
        // The event type is fixed here, so callers pick the kind of event by choosing the
        // subclass. The entry must not be null, because the base constructor reads its type at
        // once.
        super(train, time, operationControlPoint, entry, EventType.ALL_CONNECTIONS_ARRIVED);
    }
}
