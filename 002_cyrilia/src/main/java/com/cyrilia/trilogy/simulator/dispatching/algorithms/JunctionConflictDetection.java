package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.simulator.dispatching.AvailableMicroTrainPaths;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Checks whether two trains will have a conflict entering to the station.<br>
 */
public abstract class JunctionConflictDetection
{
    /**
     * Checks for possible conflict between the train going to certain signal as last routed train and all the others on
     * the track which are waiting to enter to the junction.<br>
     *
     * @param time
     * @param train
     * @param currentTarget
     * @param currentEntry
     * @return the trains in conflict with the given train
     */
    abstract Map<SimTrain, MacroTrainActualPathEntry> lookForConflictingTrainCourse(double time, SimTrain train, SimStopSignal currentTarget,
            MacroTrainActualPathEntry currentEntry);

    /**
     * Call this notification when a train spawns
     * @param train
     * @param currentEntry
     * @param availablePaths
     */
    abstract void onTrainSpawn(SimTrain train, MacroTrainActualPathEntry currentEntry, AvailableMicroTrainPaths availablePaths);

    /**
     * Must be called when a turnback occurs.
     * @param train
     * @param currentEntry
     * @param availablePaths
     */
    abstract void onTrainTurnback(SimTrain train, MacroTrainActualPathEntry currentEntry, AvailableMicroTrainPaths availablePaths);

    /**
     * @return true if the full dispatcher is enabled.
     */
    abstract public boolean isFullDispatcherEnabled();

    /**
     * @param train
     * @return the selectable paths found for the given train, null if the given train is unknown.
     */
    abstract public Set<List<MicroRoute>> getSelectableTrainStationRoutes(SimTrain train);
}
