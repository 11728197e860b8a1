package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.simulator.dispatching.AvailableMicroTrainPaths;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.List;
import java.util.Set;

/**
 * Algorithms that use this interface responds to enter and exit interlocking
 * rule creations for terminal stations.
 *
 */
public interface TerminalStation {

    /**
     * Dispatching algorithms use this method to create interlocking rules
     * regarding a train making use of a given home signal, at a given time.
     *
     * @param time current simulation time.
     * @param train train that seeks permission to enter the given signal, at
     * the given time.
     * @param currentTargetSignal the signal that guards the entry to the
     * terminal station, for the train to enter (the home signal).
     * @param currentEntry the current entry of the train path, belonging to the
     * station that is being entered.
     * @return an entry indicating where the train is actually going to go.
     */
    MacroTrainPathEntry createEnteringTrainInterlockingRules(double time, SimTrain train, SimStopSignal currentTargetSignal, MacroTrainActualPathEntry currentEntry);

    /**
     * Dispatching algorithms use this method to create interlocking rules
     * regarding a train making use of a given exit route, at a given time.
     *
     * @param time current simulation time.
     * @param train train that seeks permission to enter the given signal, at
     * the given time.
     * @param currentTargetSignal the signal that allows the departure of the
     * terminal station, for the train to enter (the destination signal).
     * @param currentEntry the current entry of the train path, belonging to the
     * station that is being entered.
     */
    void createExitTrainInterlockingRules(double time, SimTrain train, SimStopSignal currentTargetSignal, MacroTrainActualPathEntry currentEntry);

    /**
     * Algorithms use this method to be notified about a train spawn at a
     * station.
     *
     * @param train the train being spawned.
     * @param currentEntry the path entry of the station at which this train is
     * being spawned (the current entry in the train path).
     * @param availablePaths the train paths available to reach the
     * configuration of routes that forms the current path entry.
     */
    void onTrainSpawn(SimTrain train, MacroTrainActualPathEntry currentEntry, AvailableMicroTrainPaths availablePaths);

    /**
     * Algorithms use this method to be notified about a train turning back at
     * a station.
     *
     * @param train the train being turned back.
     * @param currentEntry the path entry of the station at which this train is
     * being turned back (the current entry in the train path).
     * @param availablePaths the train paths available to reach the
     * configuration of routes that forms the current path entry.
     */
    void onTrainTurnback(SimTrain train, MacroTrainActualPathEntry currentEntry, AvailableMicroTrainPaths availablePaths);

    /**
     * Algorithms use this method to be notified about a train arriving to the
     * station for which the algorithm makes use of.
     *
     * @param train the train that entered the station to which this dispatching
     * algorithm belongs.
     */
    void trainEnteredStationArea(SimTrain train);

    /**
     * Algorithm use this method to be notified about a train reserving its
     * route towards home signal.
     *
     * @param train the train that reserved its home signal at this station
     */
    void trainReservedHomeRoute(SimTrain train);

    /**
     * Algorithms use this method to be notified about a train going out from
     * the dispatching area of this station.
     *
     * @param train the train that went out from the dispatching station.
     * @param destinationEntry the next entry for this train.
     */
    void trainExitedDispatchingArea(SimTrain train, MacroTrainPathEntry destinationEntry);

    /**
     * Algorithm use this method to be notified about a train reserving its
     * route towards exit signal.
     *
     * @param train the train that reserved its exit route at this station
     */
    void trainReservedExitRoute(SimTrain train);

    /**
     * Return the routes that a train can use to incoming and outgoing
     * from the station.
     *
     * @param entry the path entry of this station for the train.
     * @param immediate whether we require the routes to be available
     * immediately.
     * @return the selectable route sequences in this station.
     */
    Set<List<MicroRoute>> getSelectableTrainStationRoutes(MacroTrainActualPathEntry entry, boolean immediate);

}
