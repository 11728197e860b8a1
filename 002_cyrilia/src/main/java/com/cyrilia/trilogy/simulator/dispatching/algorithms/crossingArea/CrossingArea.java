/*
 * Wraps a CrossingAreaController built from a station and a configuration, and forwards each train
 * event to it unchanged. The constructor reads three values from the configuration: the area name,
 * a comma-separated list of diverging path names and a keep-order delay threshold. It asks the
 * factory for the controller entity under that name and registers the station with it. The second
 * constructor does the same and then attaches a junction dispatcher. Every public method passes
 * its arguments straight to the controller, so all crossing-area state lives there.
 */
package com.cyrilia.trilogy.simulator.dispatching.algorithms.crossingArea;

import com.google.common.base.Splitter;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.micro.model.dispatching.CrossingAreaAlgorithmConfiguration;
import com.cyrilia.trilogy.simulator.dispatching.AvailableMicroTrainPaths;
import com.cyrilia.trilogy.simulator.dispatching.InterlockingSimJunctionDispatcher;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.List;

public class CrossingArea {

    private final CrossingAreaController crossingAreaController;

    public CrossingArea(MacroStation macroStation, SimEntityFactory factory, CrossingAreaAlgorithmConfiguration configuration) {

        String crossingAreaName = configuration.getCrossingAreaName();
        String divergingPathsString = configuration.getDivergingPaths();
        Integer keepOrderDelayThreshold = configuration.getKeepOrderDelayThreshold();
        // Splitting trims each name and drops empty pieces, so " A, ,B " yields [A, B] and an
        // empty string yields an empty list. The order kept here is what gives each diverging path
        // its 1-based number in the path entry groups.
        List<String> divergingPaths = Splitter.on(",").trimResults().omitEmptyStrings().splitToList(divergingPathsString);

        // The controller comes from the factory under the configured area name. addStation then
        // registers this station with its diverging paths and threshold.
        crossingAreaController = factory.createEntityFor(crossingAreaName, CrossingAreaController.class);
        crossingAreaController.addStation(macroStation, divergingPaths, keepOrderDelayThreshold);

    }

    public CrossingArea(MacroStation macroStation, SimEntityFactory factory, CrossingAreaAlgorithmConfiguration configuration, InterlockingSimJunctionDispatcher junctionDispatcher) {
        this(macroStation, factory, configuration);
        // The delegating constructor runs first, so the controller already exists and holds the
        // station before the junction dispatcher is attached.
        crossingAreaController.addJunctionDispatcher(junctionDispatcher);
    }

    /**
     * Returns whatever path entry the controller chooses for the train entering the station;
     * nothing is added here.
     */
    public MacroTrainPathEntry trainEnteringStation(MacroStation macroStation, double time, SimTrain train, SimStopSignal currentTargetSignal, MacroTrainActualPathEntry currentEntry) {
        return crossingAreaController.trainEnteringStation(macroStation, time, train, currentTargetSignal, currentEntry);
    }

    public void trainReservedHomeRoute(MacroStation macroStation, double time, SimTrain train) {
        crossingAreaController.trainReservedHomeRoute(macroStation, time, train);
    }

    public void onTrainSpawn(MacroStation macroStation, SimTrain train, MacroTrainActualPathEntry trainPathEntry, AvailableMicroTrainPaths availablePaths) {
        crossingAreaController.onTrainSpawn(macroStation, train, trainPathEntry, availablePaths);
    }

    public void onTrainTurnback(MacroStation macroStation, SimTrain train, MacroTrainActualPathEntry trainPathEntry, AvailableMicroTrainPaths availablePaths) {
        crossingAreaController.onTrainTurnback(macroStation, train, trainPathEntry, availablePaths);
    }

}
