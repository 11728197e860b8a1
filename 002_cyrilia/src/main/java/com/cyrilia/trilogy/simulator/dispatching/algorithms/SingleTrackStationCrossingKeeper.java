/*
 * Makes a train at one single-track station wait for other trains, by adding dispatching
 * interlocking rules when timetable and delay conditions favour those trains. Both rule-building
 * methods read the shared StationAlgorithmsData. Each asks a SingleTrackLinePriorityDispatcher,
 * built from the configured threshold, whether a candidate goes first, and registers rules through
 * StationAlgorithmsData.createInterlockingRule. The entrance method takes the train's current
 * target signal and returns the trains it now waits for. The exit method takes its exit signal and
 * only reports whether any rule was added.
 */
package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.model.MacroLineSegment;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.micro.model.dispatching.SingleTrackStationCrossingKeeperAlgorithmConfiguration;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;
import com.cyrilia.trilogy.simulator.dispatching.AvailableMicroTrainPaths;
import com.cyrilia.trilogy.simulator.dispatching.SimLineSegmentDispatcher;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.InterlockingRuleBuilder.Event;
import com.cyrilia.trilogy.simulator.interlocking.InterlockingRuleBuilder.Timing;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

public class SingleTrackStationCrossingKeeper {
	private final MacroStation macroStation;
	private final SimEntityFactory factory;
	private final StationAlgorithmsData stationAlgorithmsData;
	/**
	 * Read from the configuration's keep-crossing-order setting and only handed to the priority
	 * dispatcher, which uses it in its timetable and delay check.
	 */
	private final int delayThreshold;
	private final SingleTrackLinePriorityDispatcher singleTrackLinePriorityDispatcher;
	/**
	 * When true, the entrance method may add rules whatever the track state or pass status, while
	 * the exit method adds none at all.
	 */
	private final boolean missingExitSignalOnDefaultTrack;

	public SingleTrackStationCrossingKeeper(MacroStation macroStation, SimEntityFactory factory, 
			StationAlgorithmsData stationAlgorithmsData,
			SingleTrackStationCrossingKeeperAlgorithmConfiguration configuration, boolean missingExitSignalOnDefaultTrack) {
		
		this.macroStation = macroStation;
		this.factory = factory;
		this.stationAlgorithmsData = stationAlgorithmsData;
		this.delayThreshold = configuration.getKeepCrossingOrderThreshold();
		this.singleTrackLinePriorityDispatcher = new SingleTrackLinePriorityDispatcher(factory, null, this.delayThreshold);
		this.missingExitSignalOnDefaultTrack = missingExitSignalOnDefaultTrack;
	}

	public void onTrainSpawn(SimTrain train, MacroTrainActualPathEntry trainPathEntry, AvailableMicroTrainPaths availablePaths) {
	}
		
	public Map<SimTrain, MacroTrainActualPathEntry> establishEntranceCrossingRules(double time, SimTrain train, 
			SimStopSignal currentTargetSignal, MacroTrainActualPathEntry currentEntry) {
		
		// This is a reference comparison: the entry must belong to this keeper's station,
		// otherwise Guava throws IllegalArgumentException.
		Preconditions.checkArgument(currentEntry.getStation() == macroStation);
		// LinkedHashMap keeps the blocking trains in the order their rules were created.
		Map<SimTrain, MacroTrainActualPathEntry> crossingBlockingTrains = new LinkedHashMap<>();
		
		for (Entry<SimTrain, MacroTrainActualPathEntry> e : stationAlgorithmsData.getQueuedForEntranceTrains().entrySet()) {
			MacroTrainActualPathEntry candidateEntry = e.getValue();
			
			// A candidate qualifies only if it is another train, neither train ends here, and the
			// candidate does not turn back. The priority dispatcher must also let it go first.
			// isStationTrackFree must return a train for the current track, or the train passes,
			// or the exit signal is missing. Finally the current train needs a next dispatching
			// entry. The signalling signal is cast to StopSignal, so any other signal type throws
			// ClassCastException.
			if (e.getKey() != train && currentEntry.isDestination() == false &&
					candidateEntry.isDestination() == false && candidateEntry.isTurnback() == false &&
					singleTrackLinePriorityDispatcher.checkTimetableAndDelayConditions(time, (StopSignal) currentTargetSignal.getSignallingSignal(), currentEntry, candidateEntry) &&
					(stationAlgorithmsData.isStationTrackFree(currentEntry.getStationTrack()) != null || currentEntry.isPass() || missingExitSignalOnDefaultTrack) &&
					currentEntry.getDispatcherNextEntry() != null) {
				
				MacroLineSegment exitLineSegment = currentEntry.getDispatcherExitLineSegment();
				SimLineSegmentDispatcher exitLineDispatcher = factory.createEntityFor(exitLineSegment, SimLineSegmentDispatcher.class);
				
				// No rule is made when the candidate is already queued on the exit line, nor
				// whenever any platform is assigned at the station; the loop over assigned
				// platforms below covers that case.
				if (exitLineDispatcher.isTrainQueued(e.getKey()) == false && stationAlgorithmsData.getAssignedPlatformsMap().isEmpty() == true) {
				
					// A null from isStationTrackFree holds the current train's exit, a train holds
					// its entry; either way the hold lasts until the candidate has entered.
					Event stopSignal = stationAlgorithmsData.isStationTrackFree(currentEntry.getStationTrack()) == null ? Event.EXIT : Event.ENTER;
													
					stationAlgorithmsData.createInterlockingRule(time, currentTargetSignal.getInterlocking(), train, currentEntry, stopSignal, 
							Timing.AFTER, e.getKey(), e.getValue(), Event.ENTER, null, "Station crossing keeper");
					crossingBlockingTrains.put(e.getKey(), e.getValue());
				}
			}
		}
		
		// This loop can only make rules when the assigned-platforms map is non-empty, the opposite
		// of the check above. A passing train is held until a platform train with a smaller
		// departure time on the same outbound track has exited, if that train has no dispatching
		// rules yet. Example: other departure 3600, current 3660, same track, so the current
		// train's EXIT comes after the other's EXIT.
		for (SimTrain st : stationAlgorithmsData.getAssignedPlatformsMap().keySet()) {
			MacroTrainActualPathEntry otherEntry = stationAlgorithmsData.getTrainInStationEntry(st);
			
			if (otherEntry != null && currentEntry.isPass() && currentEntry.isDestination() == false && otherEntry.isDestination() == false &&
					stationAlgorithmsData.getTrainInvolvedInDispatchingRules(st, false).isEmpty() == true &&
					otherEntry.getDepartureTime().intValue() < currentEntry.getDepartureTime().intValue() && 
					otherEntry.getOutboundTrack() == currentEntry.getOutboundTrack()) {
	
				stationAlgorithmsData.createInterlockingRule(time, currentTargetSignal.getInterlocking(), train, currentEntry, Event.EXIT, 
						Timing.AFTER, st, otherEntry, Event.EXIT, null, "Station crossing keeper");
				crossingBlockingTrains.put(st, otherEntry);
			}
		}
		
		return crossingBlockingTrains;
	}
	
	public boolean establishExitCrossingRules(double time, SimTrain train, 
			SimStopSignal exitSignal, MacroTrainActualPathEntry currentEntry) {
		
		Preconditions.checkArgument(currentEntry.getStation() == macroStation);
		boolean dispatchingRuleCreated = false;
		
		for (Entry<SimTrain, MacroTrainActualPathEntry> e : stationAlgorithmsData.getQueuedForEntranceTrains().entrySet()) {
			MacroTrainActualPathEntry candidateEntry = e.getValue();
			
			if (e.getKey() != train && currentEntry.isDestination() == false &&
					candidateEntry.isDestination() == false && candidateEntry.isTurnback() == false &&
					singleTrackLinePriorityDispatcher.checkTimetableAndDelayConditions(time, (StopSignal) exitSignal.getSignallingSignal(), currentEntry, candidateEntry) &&
					currentEntry.isStop() && !missingExitSignalOnDefaultTrack &&
					currentEntry.getDispatcherNextEntry() != null) {
				
				MacroLineSegment exitLineSegment = currentEntry.getDispatcherExitLineSegment();
				SimLineSegmentDispatcher exitLineDispatcher = factory.createEntityFor(exitLineSegment, SimLineSegmentDispatcher.class);
				
				// There is no assigned-platforms check here; the rule holds the train's exit until
				// the candidate has entered.
				if (!exitLineDispatcher.isTrainQueued(e.getKey())) {				
					stationAlgorithmsData.createInterlockingRule(time, exitSignal.getInterlocking(), train, currentEntry, Event.EXIT, Timing.AFTER, e.getKey(), e.getValue(), Event.ENTER, null, "Station crossing keeper");
					dispatchingRuleCreated = true;
				}
			}
		}
		
		return dispatchingRuleCreated;
	}
}
