package com.cyrilia.trilogy.simulator.dispatching;

import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulator.SimEntity;
import com.cyrilia.trilogy.simulator.train.SimTrain;

/**
 * The interface to receive events when a train is spawned or killed.
 */
public interface SimStationDispatcherTrainEventsListener extends SimEntity {

    /**
     * The event of a spawning train.
     *
     * @param train the spawning train.
     * @param entry the first entry to process
     */
    public void onTrainSpawned(SimTrain train, MacroTrainActualPathEntry entry);

    /**
     * Called when a train turns back, with the entry to process next.
     */
    public void onTrainTurnback(SimTrain train, MacroTrainActualPathEntry entry);

    /**
     * Called when a train connected to another one is spawned, with its first entry.
     */
    public void onConnectedTrainSpawned(SimTrain connectedTrain, MacroTrainActualPathEntry connectedTrainEntry);

    /**
     * The event of a killed train.
     *
     * @param killedTrain the killed train.
     */
    public void onTrainKilled(SimTrain killedTrain);
}
