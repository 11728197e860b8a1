package com.cyrilia.trilogy.simulator.dispatching.algorithms.crossingArea;

import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.StationType;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.simulator.SimEntity;
import com.cyrilia.trilogy.simulator.dispatching.AvailableMicroTrainPaths;
import com.cyrilia.trilogy.simulator.dispatching.InterlockingSimJunctionDispatcher;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Allocates the entries from a dispatching area. It initializes the algorithm
 * which is responsible for defining in which order the trains should enter the
 * crossing area.
 */
public class CrossingAreaController implements SimEntity {

	private final HashMap<MacroStation, List<String>> stationConfiguration = new HashMap<MacroStation, List<String>>();
	private Integer keepOrderDelayThreshold;
	private final SimEntityFactory factory;
	// maps each train to its area entry (each area entry is itself a list of
	// actualPathEntries).
	private final HashMap<SimTrain, CrossingAreaActualPathEntry> trainEntries = new HashMap<SimTrain, CrossingAreaActualPathEntry>();
	
	// instance of the algorithm used. Note that it is changed once a train enters with a station entry. At this point, the algorithm considers the cross area including a station.
	private CrossingAreaControllerAlgorithm algorithm;

	public CrossingAreaController(SimEntityFactory factory) {
		this.factory = factory;
		this.algorithm = new CrossingAreaControllerAlgorithmBase(factory);
	}

	public void addStation(MacroStation macroStation, List<String> divergingPaths, Integer keepOrderDelayThreshold) {
		stationConfiguration.put(macroStation, divergingPaths);
		if (this.keepOrderDelayThreshold == null) {
			this.keepOrderDelayThreshold = keepOrderDelayThreshold;
		}
		this.algorithm.setKeepOrderDelayThreshold(keepOrderDelayThreshold);
	}

	public MacroTrainPathEntry trainEnteringStation(MacroStation macroStation, double time, SimTrain train, SimStopSignal currentTargetSignal, MacroTrainActualPathEntry currentEntry) {
		return algorithm.trainEnteringStation(macroStation, time, train, currentTargetSignal, currentEntry);
	}

	public void trainReservedHomeRoute(MacroStation macroStation, double time, SimTrain train) {
		algorithm.trainReservedHomeRoute(macroStation, time, train);
	}

	/**
	 * Whenever a new train is created, its path entry is registered with this
	 * object and queued in the current algorithm.
	 */
	public void onTrainSpawn(MacroStation macroStation, SimTrain train, MacroTrainActualPathEntry entry,
			AvailableMicroTrainPaths availablePaths) {
		// A train already known here gets the new entry appended to its existing area entry and is
		// not queued in the algorithm a second time.
		CrossingAreaActualPathEntry trainAreaEntries = trainEntries.get(train);

		if (trainAreaEntries == null) {
			// The entry type follows the algorithm in use, so trains spawned after the switch get
			// the with-station form without the conversion loop.
			if (algorithm instanceof CrossingAreaControllerAlgorithmBase) {
				trainAreaEntries = new CrossingAreaActualPathEntryBase(entry, stationConfiguration.get(macroStation));
			} else {
				trainAreaEntries = new CrossingAreaActualPathEntryWithStation(entry, trainAreaEntries);
			}
			trainEntries.put(train, trainAreaEntries);
			algorithm.queueTrain(train, trainAreaEntries);
		} else {
			trainAreaEntries.queueEntry(entry);
		}

		// if the current entry is at a station and the current algorithm is the base one, we have to convert all area entries to WITH_STATION and switch to the algorithm that handles stations.
		if ((entry.getStationType() == StationType.Station) && (algorithm instanceof CrossingAreaControllerAlgorithmBase)) {
			// converts all trains in trainEntries list to CrossingAreaActualPathEntryWithStation of each train. This is done to ensure the algorithm has access to train entries of one crossing area
			// which are possibly outside the station.			
			// 1- collect trains/entries to convert
			HashMap<SimTrain, CrossingAreaActualPathEntryWithStation> convertedEntries = new HashMap<SimTrain, CrossingAreaActualPathEntryWithStation>();			
			for (Map.Entry<SimTrain, CrossingAreaActualPathEntry> e : trainEntries.entrySet()) {				
				// Each existing entry is wrapped with a null new entry, so the with-station form
				// keeps the train's earlier area entries instead of losing them.
				convertedEntries.put(e.getKey(), new CrossingAreaActualPathEntryWithStation(null, e.getValue()));
			}			
			// 2- remove previous trains and replace them by the objects created in (1)
			trainEntries.clear();	
			trainEntries.putAll(convertedEntries);
			
			// 3- Switch to the algorithm to handle the existence of stations
			Iterable<InterlockingSimJunctionDispatcher> junctionDispatchers = algorithm.getJunctionDispatchers();
			// The switch happens at most once: afterwards the algorithm is no longer the base
			// type, so later station entries skip this block.
			algorithm = new CrossingAreaControllerAlgorithmWithStation(factory, train, convertedEntries);
			algorithm.setKeepOrderDelayThreshold(keepOrderDelayThreshold);
			for (InterlockingSimJunctionDispatcher disp : junctionDispatchers) {
				algorithm.addJunctionDispatcher(disp);
			}			
		}
		
		// This runs after any switch, so the notice reaches the algorithm that now holds the
		// train.
		if (entry.isSegmentBoundary() && !entry.isDestination()) {
			// A segment boundary that is not the destination means this train
			// is already in the dispatching area.
			this.algorithm.trainAlreadyInStation(train);
		}
	}

	public void onTrainTurnback(MacroStation macroStation, SimTrain train, MacroTrainActualPathEntry entry,
			AvailableMicroTrainPaths availablePaths) {
		CrossingAreaActualPathEntry oldEntry = trainEntries.get(train);
		if (oldEntry != null) {
			// Starts true so that an area entry with no entries counts as departed and the train
			// is dropped.
			boolean departedFromDispatchingArea = true;
			for (MacroTrainActualPathEntry e : oldEntry.getEntries()) {
				departedFromDispatchingArea &= e.isDeparted();
			}
			// Only a train that has departed every entry is dropped, so it is registered and
			// queued again as new; otherwise the turnback entry joins its current area entry.
			if (departedFromDispatchingArea) {
				trainEntries.remove(train);
			}
		}
		onTrainSpawn(macroStation, train, entry, availablePaths);
	}

	void addJunctionDispatcher(InterlockingSimJunctionDispatcher junctionDispatcher) {
		algorithm.addJunctionDispatcher(junctionDispatcher);
	}
}
