/*
 * Declares the operations a station train-ordering algorithm offers to its dispatcher. A
 * rule-creating call returns a set of trains, and callbacks follow each train from home-route
 * reservation through arrival and exit-route reservation to leaving the dispatching area, or being
 * killed. Accessors expose the trains held at each of these stages, along with the last blocking
 * train, selectable station routes and the conflict detection in use.
 */
package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.simulator.dispatching.AvailableMicroTrainPaths;
import com.cyrilia.trilogy.simulator.dispatching.TrainsEnteringStation;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface KeepExitOrderInStation  {

	Set<SimTrain> createDispatingRulesForTrainOrdering(double time, SimTrain train, SimStopSignal currentTargetSignal,
			MacroTrainActualPathEntry currentEntry, boolean forcedByDwellTime);

	MacroTrainPathEntry getAssignedPlatform();

	void forceRemoveTrain(SimTrain exitingTrain);

	void trainReservedHomeRoute(SimTrain train, Collection<StationInterlockingRule> routeRules);

	void trainArrivedInStation(SimTrain train);

	void trainReservedExitRoute(SimTrain train, Collection<StationInterlockingRule> routeRules);

	void trainExitedDispatchingArea(SimTrain train, MacroTrainPathEntry maxPathEntry);

	/**
	 * Spawn and turnback default to doing nothing, so an implementation overrides them only when
	 * it tracks these events.
	 */
	default void onTrainSpawn(SimTrain train, MacroTrainActualPathEntry trainPathEntry,
			AvailableMicroTrainPaths availablePaths) {}

	default void onTrainTurnback(SimTrain train, MacroTrainActualPathEntry trainPathEntry,
			AvailableMicroTrainPaths availablePaths) {}

	/**
	 * Unlike spawn and turnback, this has no default and every implementation must supply it.
	 */
	void onTrainKilled(SimTrain train);

	TrainsEnteringStation getAskForHomeTrains();

	Map<? extends SimTrain, ? extends MacroTrainActualPathEntry> getReservedHomeRouteTrains();

	Set<SimTrain> getTrainsArrivedInStation();

	Map<SimTrain, MacroTrainActualPathEntry> getAskForExitTrains();

	Map<? extends SimTrain, ? extends MacroTrainActualPathEntry> getReservedExitRouteTrains();

	SimTrain getLastBlockingTrain();

	boolean doesAlgorithmRecalculatesPaths();

	Set<List<MicroRoute>> getSelectableTrainStationRoutes(double time, SimTrain train,
			MacroTrainActualPathEntry currentEntry, SimStopSignal currentTargetSignal);

	StationConflictDetection getStationConflictDetection();
}
