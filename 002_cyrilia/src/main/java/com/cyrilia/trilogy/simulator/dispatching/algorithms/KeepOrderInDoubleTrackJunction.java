/*
 * Base for double-track junction ordering algorithms. The constructor picks a full or line-only
 * JunctionConflictDetection from the configuration, and spawn, turnback, route selection and the
 * full-dispatcher flag are all delegated to it. Subclasses supply
 * createDispatingRulesForTrainOrdering. Trains awaiting a home-route reservation sit in an
 * insertion-ordered map from which trainReservedHomeRoute removes them. getLastKnownDelay is a
 * static helper that estimates a train's delay from its path history.
 */
package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.dispatching.KeepOrderInDoubleTrackJunctionAlgorithmConfiguration;
import com.cyrilia.trilogy.simulator.dispatching.AvailableMicroTrainPaths;
import com.cyrilia.trilogy.simulator.dispatching.InterlockingSimJunctionDispatcher;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class KeepOrderInDoubleTrackJunction {

	protected final Logger logger = LoggerFactory.getLogger(KeepOrderInDoubleTrackJunction.class);

	final InterlockingSimJunctionDispatcher simJunctionDispatcher;

	final Map<SimTrain, MacroTrainActualPathEntry> willReserveHomeRouteTrains;
	final int delayThreshold;

	final JunctionConflictDetection junctionConflictDetection;

	protected KeepOrderInDoubleTrackJunction(InterlockingSimJunctionDispatcher simJunctionDispatcher,
			Micro micro, KeepOrderInDoubleTrackJunctionAlgorithmConfiguration configuration) {
		this.willReserveHomeRouteTrains = new LinkedHashMap<>();

		// The dispatcher is assigned before the detection object is built because both detection
		// kinds receive it, together with this instance while its constructor is still running.
		this.simJunctionDispatcher = simJunctionDispatcher;
		this.delayThreshold = configuration.getDelayThreshold();
		if(configuration.isFullDispatcherEnabled()) {
			this.junctionConflictDetection = new FullJunctionConflictDetection(this.simJunctionDispatcher, this, micro);
		} else {
			this.junctionConflictDetection = new LineOnlyJunctionConflictDetection(this.simJunctionDispatcher, this);
		}
	}

	public abstract void createDispatingRulesForTrainOrdering(double time, SimTrain train, SimStopSignal currentTargetSignal,
			MacroTrainActualPathEntry currentEntry);

	public void onTrainSpawn(SimTrain train, MacroTrainActualPathEntry trainPathEntry,
			AvailableMicroTrainPaths availablePaths) {
		this.junctionConflictDetection.onTrainSpawn(train, trainPathEntry, availablePaths);
	}

	public void onTrainTurnback(SimTrain train, MacroTrainActualPathEntry trainPathEntry,
			AvailableMicroTrainPaths availablePaths) {
		this.junctionConflictDetection.onTrainTurnback(train, trainPathEntry, availablePaths);
	}
	
	/**
	 * Walks back through previous entries to the nearest one with an actual departure and returns
	 * actual minus scheduled departure, e.g. 130 - 100 = 30. With no actual departure anywhere, it
	 * uses the earliest entry and takes the larger of its estimated delay and time minus its
	 * scheduled departure, e.g. max(20, 150 - 100) = 50.
	 */
	public static final double getLastKnownDelay(double time, MacroTrainActualPathEntry currentEntry) {
		Preconditions.checkNotNull(currentEntry);
		
		MacroTrainActualPathEntry refEntry = currentEntry;
		MacroTrainActualPathEntry firstEntry = refEntry;
		while (refEntry != null) {
			if (refEntry.getActualDepartureTime() != null) {
				return new Double(refEntry.getActualDepartureTime() - refEntry.getDepartureTime());
			}
			firstEntry = refEntry;
			refEntry = refEntry.getPreviousEntry();
		}
		
		return Math.max(firstEntry.getEstimatedDepartureDelay(), (time - firstEntry.getDepartureTime()));
	}

	public void trainReservedHomeRoute(SimTrain train) {
		// Removing the train ends its pending state, and a train that was never recorded is only
		// logged at debug level.
		MacroTrainActualPathEntry pe = willReserveHomeRouteTrains.remove(train);
		if(pe == null) {
			logger.debug("Train reserved entrance route without asking to enter?");
		}
	}

	public int getDelayThreshold() {
		return this.delayThreshold;
	}

	public boolean isFullDispatcherEnabled() {
		return this.junctionConflictDetection.isFullDispatcherEnabled();
	}

	public Set<List<MicroRoute>> getSelectableTrainStationRoutes(SimTrain train) {
		return this.junctionConflictDetection.getSelectableTrainStationRoutes(train);
	}
}
