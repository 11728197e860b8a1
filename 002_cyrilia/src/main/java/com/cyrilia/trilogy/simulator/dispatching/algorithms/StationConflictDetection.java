/*
 * Base class for station conflict detection algorithms. Subclasses supply the conflict searches,
 * spawn and alternate-track hooks and a delay threshold. This class gives overridable defaults for
 * micro-path selection and the exit-route hook, plus shared helpers for a train's delay and entry
 * times. The delay helpers walk the path entry chain backwards. getEntryTime falls back on the
 * entry's train connection when its own arrival or departure time is missing.
 */
package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.simulation.MacroActualTrainsConnection;
import com.cyrilia.trilogy.simulator.dispatching.AvailableMicroTrainPaths;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class StationConflictDetection {

	abstract Set<StationInterlockingRule> lookForHomeConflictingTrainCourse(double time, SimTrain currentTrain, MacroTrainActualPathEntry pathEntry, 
			SimStopSignal currentTargetSignal);
	abstract Map<SimTrain, MacroTrainActualPathEntry> lookForExitExitConflictingTrainCourse(double time, SimTrain currentTrain, MacroTrainActualPathEntry pathEntry);
	abstract Map<SimTrain, MacroTrainActualPathEntry> lookForExitHomeConflictingTrainCourse(double time, SimTrain currentTrain, MacroTrainActualPathEntry pathEntry);
	abstract void onTrainSpawn(SimTrain train, MacroTrainPathEntry trainPathEntry, AvailableMicroTrainPaths availablePaths);
	public abstract boolean isFullDispatcherEnabled();
	
	abstract boolean doesAlgorithmRecalculatesPaths();
	abstract void selectedAlternateTrack(SimTrain train, MacroTrainActualPathEntry defaultPathEntry, MacroTrainPathEntry altTrackPathEntry);
	abstract boolean doesTrainInboundRoutePassTrack(MacroTrainActualPathEntry trainPathEntry, MacroStationTrack track);
	
	/**
	 * By default no micro path is chosen, and getSelectableTrainStationRoutes returns null to
	 * match; both are non-final and can be overridden.
	 */
	public boolean needToChooseMicroPath(MacroTrainActualPathEntry currentEntry) {
		return false;
	}
	
	public Set<List<MicroRoute>> getSelectableTrainStationRoutes(double time, SimTrain currentTrain, 
			MacroTrainActualPathEntry pathEntry, SimStopSignal currentTargetSignal) {
		
		return null;
	}
	
	abstract double getDelayThreshold();
	
	void trainReservedExitRoute(SimTrain train) {
	}
	
	/**
	 * Walks back to the train's first entry. If it has departed, the nearest non-destination entry
	 * at or before currentEntry gives the delay. If it has only arrived, the delay is estimated
	 * minus scheduled departure, e.g. 3650 - 3600 = 50.0. Otherwise null means no delay is known
	 * yet.
	 */
	Double getLastKnownDelay(double time, MacroTrainActualPathEntry currentEntry) {
		MacroTrainActualPathEntry firstEntry = currentEntry;
		
		while (firstEntry.isFirstEntry() == false) {
			firstEntry = firstEntry.getPreviousEntry();
		}
		
		if (firstEntry.isDeparted()) {
			return getLastKnownDelay(time, currentEntry, true);
		}
		else if (firstEntry.isArrived()) {
			return new Double(firstEntry.getEstimatedDepartureTime() - firstEntry.getDepartureTime());
		}
		
		return null;
	}
	
	/**
	 * For example, with no own arrival time and incoming entries arriving at 100, null and 130,
	 * the result is 130. Null also comes back when there is no connection or it has no matching
	 * entries.
	 */
	Integer getEntryTime(MacroTrainActualPathEntry currentEntry, boolean useArrivalTimes) {
		if (useArrivalTimes) {
			if (currentEntry.getArrivalTime() != null) {
				return currentEntry.getArrivalTime();
			}
			// If the entry has no arrival time iterate incoming entries to find the latest arrival time
			else {
				MacroActualTrainsConnection conn = currentEntry.getConnection();
				
				if (conn != null) {
					Iterable<MacroTrainActualPathEntry> ie = conn.getIncomingPathEntriesBeforeDeparture(currentEntry);
					
					if (!Iterables.isEmpty(ie)) {
						// Entries without an arrival time are skipped. If none of them has one,
						// null is returned.
						int latestArrivalTime = Integer.MIN_VALUE;
	
						for (MacroTrainActualPathEntry e : ie) {
							if (e.getArrivalTime() != null) {
								latestArrivalTime = Math.max(latestArrivalTime, e.getArrivalTime());
							}
						}
						
						return latestArrivalTime == Integer.MIN_VALUE ? null : latestArrivalTime;
					}
				}
			}
		}
		else {
			if (currentEntry.getDepartureTime() != null) {
				return currentEntry.getDepartureTime();
			}
			// If not, search the connection's outgoing entries for an already assigned departure time
			else {
				MacroActualTrainsConnection conn = currentEntry.getConnection();
				
				if (conn != null) {
					Iterable<MacroTrainActualPathEntry> ie = conn.getOutgoingPathEntriesAfterArrival(currentEntry.getMacroTrain());
					
					if (!Iterables.isEmpty(ie)) {
						// Despite the name, this takes the maximum departure time, not the
						// minimum. If no entry has a departure time, null is returned.
						int earliestDepatureTime = Integer.MIN_VALUE;
	
						for (MacroTrainActualPathEntry e : ie) {
							if (e.getDepartureTime() != null) {
								earliestDepatureTime = Math.max(earliestDepatureTime, e.getDepartureTime());
							}
						}
						
						return earliestDepatureTime == Integer.MIN_VALUE ? null : earliestDepatureTime;
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * With calculateLastKnownDelay true, time is ignored and the first non-destination entry
	 * walking back from currentEntry gives its estimated departure delay, or null if every entry
	 * is a destination. With false, the delay is the time since scheduled departure, e.g. time
	 * 3700 and departure 3600 give 100.0; the departure time must be set, or unboxing throws
	 * NullPointerException.
	 */
	static Double getLastKnownDelay(double time, MacroTrainActualPathEntry currentEntry, boolean calculateLastKnownDelay) {
		
		if (calculateLastKnownDelay) {
			
			for (MacroTrainActualPathEntry refEntry = currentEntry; refEntry != null; refEntry = refEntry.getPreviousEntry()) {
				if (refEntry.isDestination() == false) {
					return new Double(refEntry.getEstimatedDepartureDelay());
				}
			}
			
			return null;
		}
		else {
			return time - currentEntry.getDepartureTime();
		}
	}
}
