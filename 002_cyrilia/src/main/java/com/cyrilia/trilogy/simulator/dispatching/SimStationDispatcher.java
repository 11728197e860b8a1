package com.cyrilia.trilogy.simulator.dispatching;

import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.simulator.SimEntity;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.Collections;

/**
 * This interface follows the trains that can spawn or can be add to the current
 * simulation. For each of these, a station dispatcher can take the following
 * actions that can influence the train adding or spawning:
 * <ul><li>when a train enters a new station, the most important
 * operation is to forward the train path up to the next entry required by the
 * dispatcher and, in particular, if there is a stop signal for the next station
 * and if, at this point, this stop is configured as stop or pass. The old path
 * of the train and its dispatching hints are used to make these decisions;</li>
 * <li>when a train is on a platform, it can just start the train, requesting to
 * the infrastruture (SimInfrastructure) any found paths between this station
 * and the desired destination;</li>
 * <li>when a train can leave a platform (a signal is open), it can just leave
 * it.</li></ul>
 *
 */
public interface SimStationDispatcher extends SimEntity {

    /**
     * This action is performed for every spawning train that is going to reach
     * the next station, because at the current station there is another
     * segment.
     * <p>
     * Example. A spawning train departing from A and B. Between A and B there
     * is a cross - over, so the next train is spawned at B.</p>
     *
     * @param time the current simulation time in seconds;
     * @param train the arriving train;
     * @param currentTargetSignal the current target signal;
     * @param currentTargetEntry the (next) entry of the current actual path that
     * is the destination of the previous segment (its arrival time is the
     * current time).
     * @return The path entries that can have been updated that must be updated
     * (e.g. statistics or an animation system).
     */
    public default Iterable<? extends MacroTrainPathEntry> trainEnteringStation(double time, SimTrain train,
            SimStopSignal currentTargetSignal, MacroTrainActualPathEntry currentTargetEntry) {
        // By default only the current target entry is reported as changed.
        return Collections.singleton(currentTargetEntry);
    }

    /**
     * By default only the current target entry is reported as changed.
     */
    public default Iterable<? extends MacroTrainPathEntry> trainLeavingStation(double time, SimTrain train,
            SimStopSignal currentTargetSignal, MacroTrainActualPathEntry currentTargetEntry) {
        return Collections.singleton(currentTargetEntry);
    }

    /**
     * Does nothing by default.
     */
    public default void trainReadyToLeave(double time, SimTrain train, SimStopSignal parent, SimRoute standWaitRoute,
            MacroTrainActualPathEntry lastStopEntry) {

    }

    /**
     * False by default; micro aware dispatchers override it to true.
     */
    public default boolean isPathRecalculationRequiredOnDefaultEntry() {
        return false;
    }
}
