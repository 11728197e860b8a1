/*
 * Moves a conflicting candidate train ahead when its estimated delay is larger than the current
 * train's, provided that delay is still within the threshold. Inbound sides use arrival delay and
 * outbound sides use departure delay. Each method also asks the interface's isInConflict whether
 * the two paths clash and combines the three tests. The simulation time is truncated by the int
 * cast before every lookup.
 */
package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StationDispatchingHigherDelaySorter implements StationDispatchingSorter {

	/**
	 * Consulted only for the delay threshold that caps the candidate's delay.
	 */
	private final StationConflictDetection stationConflictDetection;
	private final Logger logger = LoggerFactory.getLogger(StationDispatchingHigherDelaySorter.class);

	public StationDispatchingHigherDelaySorter(StationConflictDetection stationConflictDetection) {
		this.stationConflictDetection = stationConflictDetection;
	}

	@Override
	public boolean requireInboundInboundReordering(double time, SimTrain train, List<MicroRoute> trainHomePath, MacroTrainActualPathEntry currentEntry,
			SimTrain candidateTrain, List<MicroRoute> candidateTrainHomePath, MacroTrainActualPathEntry candidateEntry) {
		int currentEntryDelay = currentEntry.getEstimatedArrivalDelay((int) time);
		int candidateEntryDelay = candidateEntry.getEstimatedArrivalDelay((int) time);
		// Because the conflict test is computed into a local first, it runs on every call, even
		// when the delay comparison already fails.
		boolean conflict = isInConflict(logger, (int) time, train, trainHomePath, currentEntry,
				candidateTrain, candidateTrainHomePath, candidateEntry);
		// Example: current delay 60, candidate 180, threshold 300 and a conflict give true. A
		// candidate delay of 400 gives false, and so do equal delays of 60, because the comparison
		// is strict. Only the candidate's delay is capped; the current train may already be past
		// the threshold.
		return candidateEntryDelay > currentEntryDelay && candidateEntryDelay <= stationConflictDetection.getDelayThreshold() && conflict;
	}

	@Override
	public boolean requireInboundOutboundReordering(double time, SimTrain train,List<MicroRoute> trainHomePath, MacroTrainActualPathEntry currentEntry,
			SimTrain candidateTrain, List<MicroRoute> candidateTrainExitPath, MacroTrainActualPathEntry candidateEntry) {
		int currentEntryDelay = currentEntry.getEstimatedArrivalDelay((int) time);
		// Here the candidate departs rather than arrives, so its departure delay is set against
		// the current train's arrival delay.
		int candidateEntryDelay = candidateEntry.getEstimatedDepartureDelay((int) time);
		boolean conflict = isInConflict(logger, (int) time,  train, trainHomePath, currentEntry,
				candidateTrain, candidateTrainExitPath, candidateEntry);
		return candidateEntryDelay  > currentEntryDelay  && candidateEntryDelay <= stationConflictDetection.getDelayThreshold() && conflict;
	}

	@Override
	public boolean requireOutboundInboundReordering(double time, SimTrain train, List<MicroRoute> trainExitPath, MacroTrainActualPathEntry currentEntry,
			SimTrain candidateTrain, List<MicroRoute> candidateTrainHomePath, MacroTrainActualPathEntry candidateEntry) {
		int currentEntryDelay = currentEntry.getEstimatedDepartureDelay((int) time);
		// The current train departs and the candidate arrives, so a departure delay is compared
		// with an arrival delay.
		int candidateEntryDelay = candidateEntry.getEstimatedArrivalDelay((int) time);
		boolean conflict = isInConflict(logger, (int) time, train, trainExitPath, currentEntry,
				candidateTrain, candidateTrainHomePath, candidateEntry);
		return candidateEntryDelay > currentEntryDelay && candidateEntryDelay <= stationConflictDetection.getDelayThreshold() && conflict;
	}

	@Override
	public boolean requireOutboundOutboundReordering(double time, SimTrain train, List<MicroRoute> trainExitPath, MacroTrainActualPathEntry currentEntry,
			SimTrain candidateTrain, List<MicroRoute> candidateTrainExitPath, MacroTrainActualPathEntry candidateEntry) {
		int currentEntryDelay = currentEntry.getEstimatedDepartureDelay((int) time);
		int candidateEntryDelay = candidateEntry.getEstimatedDepartureDelay((int) time);
		boolean conflict = isInConflict(logger, (int) time, train, trainExitPath, currentEntry,
				candidateTrain, candidateTrainExitPath, candidateEntry);
		return candidateEntryDelay > currentEntryDelay && candidateEntryDelay <= stationConflictDetection.getDelayThreshold() && conflict;
	}
}
