/*
 * Decides whether a candidate train's station entry should be dispatched ahead of the current
 * train's entry by comparing scheduled entry times rather than delays. The four methods cover the
 * four pairings of inbound and outbound movements. They differ only in the flag passed to
 * getEntryTime for each side: true for an inbound side, false for an outbound side. Entry times,
 * last known delays and the threshold all come from the shared StationConflictDetection.
 */
package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class StationDispatcherStandardSorter {

	/**
	 * Supplies entry times, last known delays and the delay threshold to every check.
	 */
	private final StationConflictDetection stationConflictDetection;

	public StationDispatcherStandardSorter(StationConflictDetection stationConflictDetection) {
		this.stationConflictDetection = stationConflictDetection;
	}

	public boolean requireInboundInboundReordering(double time, SimTrain train, MacroTrainActualPathEntry currentEntry, SimTrain candidateTrain,
			MacroTrainActualPathEntry candidateEntry) {
		// The candidate goes first only when both times exist and its time is strictly earlier. It
		// must also not be a final entry without a connection, and its last known delay must exist
		// and be at most the threshold. Example: current 600, candidate 540, delay 120, threshold
		// 300 gives true, while equal times of 600 give false.
		Integer currentEntryTime = stationConflictDetection.getEntryTime(currentEntry, true);
		Integer candidateEntryTime = stationConflictDetection.getEntryTime(candidateEntry,true);
		Double candidateLastKnownDelay = stationConflictDetection.getLastKnownDelay(time, candidateEntry);
		// A final entry with no onward connection is never brought forward, whatever its times.
		boolean lastEntry = candidateEntry.isLastEntry() && candidateEntry.getConnection() == null;
		return currentEntryTime != null && candidateEntryTime!=null && candidateEntryTime < currentEntryTime &&
				!lastEntry && candidateLastKnownDelay != null &&
				candidateLastKnownDelay <= stationConflictDetection.getDelayThreshold();
	}

	public boolean requireInboundOutboundReordering(double time, SimTrain train, MacroTrainActualPathEntry currentEntry, SimTrain candidateTrain,
			MacroTrainActualPathEntry candidateEntry) {

		Integer currentEntryTime = stationConflictDetection.getEntryTime(currentEntry, true);
		// In this pairing the current side is read as inbound and the candidate as outbound, so
		// the compared times come from different sides of their entries.
		Integer candidateEntryTime = stationConflictDetection.getEntryTime(candidateEntry,false);
		Double candidateLastKnownDelay = stationConflictDetection.getLastKnownDelay(time, candidateEntry);
		boolean lastEntry = candidateEntry.isLastEntry() && candidateEntry.getConnection() == null;
		return currentEntryTime != null && candidateEntryTime!=null && candidateEntryTime < currentEntryTime &&
				!lastEntry && candidateLastKnownDelay!=null && candidateLastKnownDelay <= stationConflictDetection.getDelayThreshold();
	}

	public boolean requireOutboundInboundReordering(double time, SimTrain train, MacroTrainActualPathEntry currentEntry, SimTrain candidateTrain,
			MacroTrainActualPathEntry candidateEntry) {
		Integer currentEntryTime = stationConflictDetection.getEntryTime(currentEntry, false);
		Integer candidateEntryTime = stationConflictDetection.getEntryTime(candidateEntry, true);
		Double candidateLastKnownDelay = stationConflictDetection.getLastKnownDelay(time, candidateEntry);
		boolean lastEntry = candidateEntry.isLastEntry() && candidateEntry.getConnection() == null;
		return currentEntryTime != null && candidateEntryTime!=null && candidateEntryTime < currentEntryTime &&
				!lastEntry && candidateLastKnownDelay != null && candidateLastKnownDelay <= stationConflictDetection.getDelayThreshold();
	}

	public boolean requireOutboundOutboundReordering(double time, SimTrain train, MacroTrainActualPathEntry currentEntry, SimTrain candidateTrain,
			MacroTrainActualPathEntry candidateEntry) {
		Integer currentEntryTime = stationConflictDetection.getEntryTime(currentEntry, false);
		Integer candidateEntryTime = stationConflictDetection.getEntryTime(candidateEntry,false);
		Double candidateLastKnownDelay = stationConflictDetection.getLastKnownDelay(time, candidateEntry);
		boolean lastEntry = candidateEntry.isLastEntry() && candidateEntry.getConnection() == null;
		return currentEntryTime != null && candidateEntryTime!=null && candidateEntryTime < currentEntryTime
				&& !lastEntry && candidateLastKnownDelay != null && candidateLastKnownDelay <= stationConflictDetection.getDelayThreshold();
	}

}
