package com.cyrilia.trilogy.simulator.train.driver;

import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.simulator.scheduler.ScheduleBuilder;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.SimSignalKnowledge;

/**
 * A driver must board a train before it is asked for input sequences.
 */
public interface SimTrainDriver {
    String getState();

    String getStateDescription();

    void boardTrain(ScheduleBuilder sb, OperationControlPoint opCp, SimSignalKnowledge knowledge);

    /**
     * Get the union of all possible driver behaviours for now and for a map of a wanted speed by distance
     */
    DriverInputSequence[] getDriverInputSequences(double dt);
}
