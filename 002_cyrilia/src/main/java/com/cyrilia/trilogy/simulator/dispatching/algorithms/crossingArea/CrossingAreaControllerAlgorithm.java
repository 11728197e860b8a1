/*
 * Defines what a crossing-area ordering strategy must provide, so the controller can hand it train
 * spawns, arrivals and home-route reservations, and can replace one strategy with another while
 * running.
 */
package com.cyrilia.trilogy.simulator.dispatching.algorithms.crossingArea;

import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.simulator.dispatching.InterlockingSimJunctionDispatcher;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public interface CrossingAreaControllerAlgorithm {

	void queueTrain(SimTrain train, CrossingAreaActualPathEntry trainEntries);

	void trainAlreadyInStation(SimTrain train);

	MacroTrainPathEntry trainEnteringStation(MacroStation macroStation, double time, SimTrain train,
			SimStopSignal currentTargetSignal, MacroTrainActualPathEntry currentEntry);

	void trainReservedHomeRoute(MacroStation macroStation, double time, SimTrain train);

	void addJunctionDispatcher(InterlockingSimJunctionDispatcher junctionDispatcher);

	/**
	 * Lets the controller copy the registered junction dispatchers into the replacement algorithm
	 * when it switches to the station-aware one.
	 */
	Iterable<InterlockingSimJunctionDispatcher> getJunctionDispatchers();

	void setKeepOrderDelayThreshold(Integer keepOrderDelayThreshold);
}
