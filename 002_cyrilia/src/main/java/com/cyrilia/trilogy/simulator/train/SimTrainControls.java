/*
 * Driver-level operations on a simulated train: reading its current and maximum speed; starting,
 * stopping, killing or restarting it through a given ScheduleBuilder; and signalling at a time
 * that it is ready to start.
 */
package com.cyrilia.trilogy.simulator.train;

import com.cyrilia.trilogy.simulator.scheduler.ScheduleBuilder;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.SimSignalKnowledge;

public interface SimTrainControls {

    double getCurrentSpeed();
    
    double getMaximumSpeed();
    
    void startTrain(ScheduleBuilder scheduleBuilder);
    
    void stopTrain(ScheduleBuilder scheduleBuilder);

    void killTrain(ScheduleBuilder scheduleBuilder);
    
    /**
     * Restarting hands back a SimSignalKnowledge, unlike the other control calls, which return
     * nothing.
     */
    SimSignalKnowledge restart(ScheduleBuilder scheduleBuilder);
    
    void signalTrainReadyToStart(double time);
    
}
