/*
 * Keeps long trains (those whose trainset length reaches the configured threshold) from crossing
 * other trains inside a station. trainEnteringStation runs as a long train approaches and records
 * interlocking rules that tie its ENTER event to other trains' ENTER events. canLetTrainDepart and
 * canLetTrainDepartAfter take a train and a fromStation and return the trains it must wait for; an
 * empty set means it may go. Shared state lives in StationAlgorithmsData: assigned platforms,
 * queued and asking trains, next stations and rules. Line and station dispatchers are fetched from
 * SimEntityFactory per segment or station, and getIncomingLongBlockingTrains walks forward
 * recursively along consecutive single-track segments.
 */
package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.google.common.base.Preconditions;
import com.google.common.collect.Multimap;
import com.cyrilia.trilogy.macro.model.MacroLineSegment;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.micro.model.dispatching.KeepCrossingLongTrainsOutOfStationAlgorithmConfiguration;
import com.cyrilia.trilogy.simulator.dispatching.SimLineSegmentDispatcher;
import com.cyrilia.trilogy.simulator.dispatching.SimStationDispatcherTrainOrdering;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.InterlockingRuleBuilder;
import com.cyrilia.trilogy.simulator.interlocking.SimInterlocking;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class KeepCrossingLongTrainsOutOfStation {

	/**
	 * Passed as the last argument of every createInterlockingRule call in this class.
	 */
	private final String ALGORITHM_NAME = "Keep long crossing trains out of station";

	private final MacroStation macroStation;

	private final SimEntityFactory factory;

	private final StationAlgorithmsData stationAlgorithmsData;

	/**
	 * A train counts as long when its current trainset length is greater than or equal to this
	 * value; with 400, a length of 400 is long and 399 is not.
	 */
	private final double lengthThreshold;

	public KeepCrossingLongTrainsOutOfStation(MacroStation macroStation,
			KeepCrossingLongTrainsOutOfStationAlgorithmConfiguration configuration,
			SimEntityFactory factory,
			StationAlgorithmsData stationAlgorithmsData) {
		this.macroStation = macroStation;
		this.factory = factory;
		this.stationAlgorithmsData = stationAlgorithmsData;
		this.lengthThreshold = configuration.getLengthThreshold();
	}

	public double getLengthThreshold() {
		return this.lengthThreshold;
	}

	/**
	 * Only long trains are handled, and shorter ones return at once with no rules. It first orders
	 * the train after each platform holder still waiting to enter. Only if no such rule is made
	 * does it look ahead at the exit line segment.
	 */
	public void trainEnteringStation(
			double time,
			SimTrain train,
			SimStopSignal currentTargetSignal, 
			MacroTrainActualPathEntry currentEntry,
			Multimap<SimTrain, StationInterlockingRule> appliedExitDispatchingRules) {
		
		if(train.getCurrentTrainset().getLength() >= this.lengthThreshold) {	
			// Works on a copy so removing this train leaves the shared map intact; removing it
			// keeps the train from conflicting with itself. A train without a platform instead
			// gets its next dispatcher station recorded, which canLetTrainDepart later reads
			// through getNextTrainStation.
			Map<SimTrain, MacroStationTrack> assignedPlatforms = new LinkedHashMap<>(this.stationAlgorithmsData.getAssignedPlatformsMap());
			
			if (assignedPlatforms.containsKey(train)) {
				assignedPlatforms.remove(train);
			} else {
				this.stationAlgorithmsData.addNextTrainStation(train, currentEntry.getDispatcherNextEntry().getStation());
			}

			SimInterlocking interlocking = currentTargetSignal.getInterlocking();
			
			boolean ruleCreated = false;
			for(SimTrain conflictingTrain : assignedPlatforms.keySet()) {
				// Only trains that haven't begun entering and whose station entry is not their
				// origin produce a rule, so trains starting here are skipped.
				if (!this.stationAlgorithmsData.hasTrainBegunToEnter(conflictingTrain) && stationAlgorithmsData.getTrainInStationEntry(conflictingTrain) != null) {
					if(!stationAlgorithmsData.getTrainInStationEntry(conflictingTrain).isOrigin()) {
						// Ties this train's ENTER event, with timing AFTER, to the conflicting
						// train's ENTER event; one rule is made per matching train.
						this.stationAlgorithmsData.createInterlockingRule(time, interlocking, train, currentEntry, 
								InterlockingRuleBuilder.Event.ENTER, InterlockingRuleBuilder.Timing.AFTER, conflictingTrain, null,
								InterlockingRuleBuilder.Event.ENTER, null, ALGORITHM_NAME);
						ruleCreated = true;
					}
				}
			}
			// Skipped when a platform rule was already made, or when the train ends here or turns
			// back, because there is then no exit segment to look past.
			if(!ruleCreated && !currentEntry.isLastEntry() && !currentEntry.isTurnback()) {
				MacroLineSegment nextLineSegment = currentEntry.getDispatcherExitLineSegment();
				SimStationDispatcherTrainOrdering nextStationDispatcher = factory.createEntityFor(nextLineSegment.getOtherStation(macroStation), SimStationDispatcherTrainOrdering.class);
				// Blocking and queued trains of the exit segment are consulted only when the
				// station at its far end controls that segment.
				if (nextStationDispatcher.isLineSegmentControllingDispatcher()) {
					SimLineSegmentDispatcher exitLineDispatcher = factory.createEntityFor(nextLineSegment, SimLineSegmentDispatcher.class);

					List<SimTrain> blockingTrains = exitLineDispatcher.getBlockingTrains(this.macroStation, train);
					// Trains bound to block this train's EXIT through applied rules join the list,
					// and the contains check keeps those from being added twice.
					blockingTrains.addAll(exitLineDispatcher.getQueuedBlockingTrains(train));
					
					// add trains that block this train's exit through applied dispatching rules
					if(appliedExitDispatchingRules.containsKey(train)) {
						for(StationInterlockingRule sir : appliedExitDispatchingRules.get(train)) {
							if(sir.getBlockedTrain() == train && sir.getBlockedEvent() == InterlockingRuleBuilder.Event.EXIT) {
								if(!blockingTrains.contains(sir.getBlockingTrain())) {
									blockingTrains.add(sir.getBlockingTrain());
								}
							}
						}
					}
					
					for(SimTrain conflictingTrain : blockingTrains) {
						// Rules are made only for blockers that are still queued to enter this
						// station.
						if (stationAlgorithmsData.getQueuedForEntranceTrains().containsKey(conflictingTrain)) {
							stationAlgorithmsData.createInterlockingRule(time, interlocking, train, currentEntry, 
									InterlockingRuleBuilder.Event.ENTER, InterlockingRuleBuilder.Timing.AFTER, conflictingTrain, null,
									InterlockingRuleBuilder.Event.ENTER, null, ALGORITHM_NAME);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the trains that must move first, or an empty set to let the train go. A last entry
	 * waits for a platform occupant leaving over its inbound track. An entry with a previous
	 * dispatcher entry is checked against capacity on single-track segments, and anything else
	 * passes.
	 */
	public Set<SimTrain> canLetTrainDepart(double time, SimTrain train, MacroTrainActualPathEntry currentEntry, MacroStation fromStation) {
		Preconditions.checkNotNull(fromStation);
		Preconditions.checkArgument(fromStation.hasInterlocking(), fromStation.getName() + " is not an interlocking station");
		
		//if this is the last entry, allow train to depart only if inbound track is free...
		if (currentEntry.isLastEntry()) {
			/*** check if PLATFORM is free ***/
			SimTrain trainInStation = this.stationAlgorithmsData.isStationTrackFree(currentEntry.getStationTrack());
			if (trainInStation != null) {
				MacroTrainPathEntry trainInStationEntry = this.stationAlgorithmsData.getTrainInStationEntry(trainInStation);
				// Holds the train only when the occupant's outbound track is this train's inbound
				// track, so an occupant leaving by another track does not block it.
				if (trainInStationEntry != null && currentEntry.getInboundTrack() == trainInStationEntry.getOutboundTrack()) {
					return Collections.singleton(trainInStation);
				}
			}
		//otherwise, ask for train exit downstream line segment dispatcher
		} else if (currentEntry.getDispatcherPreviousEntry() != null) {
			//first check if entrance line segment is double-tracked, and if yes do nothing
			MacroLineSegment entranceLineSegment = currentEntry.getDispatcherEntranceLineSegment();
			// A double-track entrance segment lets trains meet outside the station, so nothing is
			// held.
			if (! entranceLineSegment.isSingleTrackLineSegment()) {
				return Collections.EMPTY_SET;
			}
			MacroLineSegment exitLineSegment = currentEntry.getDispatcherExitLineSegment();
			if (exitLineSegment != null && exitLineSegment.isSingleTrackLineSegment()) {
				SimLineSegmentDispatcher exitLineDispatcher = factory.createEntityFor(exitLineSegment, SimLineSegmentDispatcher.class);
				List<SimLineSegmentDispatcher.LineTrain> incomingLineTrains = exitLineDispatcher.getIncomingLineTrains(macroStation);
				// Counts long trains as this train plus each incoming line train toward this
				// station that reaches the threshold. With threshold 400, this train at 450 and
				// incoming trains of 300 and 420, the count is 2.
				int numberOfLongTrains = train.getCurrentTrainset().getLength() >= this.lengthThreshold ? 1 : 0;
				for(SimLineSegmentDispatcher.LineTrain lt : incomingLineTrains) {
					if(lt.getTrain().getCurrentTrainset().getLength() >= this.lengthThreshold) {
						numberOfLongTrains++;
					}
				}
				MacroTrainActualPathEntry nextEntry = currentEntry.getDispatcherNextEntry();
				
				// When any long train is involved, blockers found further along the chain of
				// single-track segments take priority and are returned alone.
				if(nextEntry != null && numberOfLongTrains > 0) {
					Set<SimTrain> s = getIncomingLongBlockingTrains(nextEntry, this.lengthThreshold);
					if(!s.isEmpty()) {
						return s;
					}
				}

				int numberOfIncomingTrains = incomingLineTrains.size();
				int numberOfTrainsInStation = 0;
				Set<SimTrain> blockingTrains = new LinkedHashSet<>(incomingLineTrains.stream()
						.map(s -> s.getTrain()).collect(Collectors.toSet()));
				// Each platform holder adds to the incoming count if it is bound for fromStation,
				// or otherwise to the in-station count once it has entered.
				for(SimTrain st : this.stationAlgorithmsData.getAssignedPlatformsMap().keySet()) {
					MacroStation trainDstStation = this.stationAlgorithmsData.getNextTrainStation(st);
					// The entry lookup falls back from the queued-for-entrance map to the
					// asking-for-entrance map, then to the in-station entry.
					MacroTrainActualPathEntry entry = this.stationAlgorithmsData.getQueuedForEntranceTrains().get(st);
					if(entry == null) {
						entry = this.stationAlgorithmsData.getAskForEntranceTrains().get(st);
					}
					if(entry == null) {
						entry = this.stationAlgorithmsData.getTrainInStationEntry(st);
					}
					boolean ruleCondition = false;
					// Set when any rule involving st has neither this train as blocker nor as
					// blocked train.
					for(StationInterlockingRule r : this.stationAlgorithmsData.getTrainInvolvedInDispatchingRules(st, false)) {
						if(r.getBlockingTrain() != train && r.getBlockedTrain() != train) {
							ruleCondition = true;
						}
					}

					// A holder bound for fromStation counts as incoming unless it is already a
					// blocker or tied to this train by a manual rule; an unrelated rule still
					// makes it count.
					if(trainDstStation == fromStation
							&& (!(blockingTrains.contains(st) || this.stationAlgorithmsData.getTrainsInvolvedInManualDispatchingRules(st, entry, false).contains(train)) || ruleCondition)) {
						numberOfIncomingTrains += 1;
						// It becomes a blocker only if this train's estimated departure is not
						// earlier than its own, both estimated at time truncated to int.
						if(currentEntry.getEstimatedDepartureTime((int)time) >= entry.getEstimatedDepartureTime((int)time)) {
							blockingTrains.add(st);
							if(st.getCurrentTrainset().getLength() >= this.lengthThreshold) {
								numberOfLongTrains++;
							}
						}
						continue;
					}
					if(this.stationAlgorithmsData.getTrainsEnteredStation().contains(st)) {
						numberOfTrainsInStation++;
					}
				}
				
				SimLineSegmentDispatcher enteranceLineDispatcher = factory.createEntityFor(entranceLineSegment, SimLineSegmentDispatcher.class);
				List<SimTrain> outgoingLineTrains = enteranceLineDispatcher.getBlockingTrains(this.macroStation);
							
				
				// if no long train is involved, don't keep any train out
				if(numberOfLongTrains == 0) {
					return Collections.EMPTY_SET;
				}

				// now check if there is at least one free platform suitable for the train
				if(numberOfIncomingTrains+outgoingLineTrains.size()+numberOfLongTrains+numberOfTrainsInStation > macroStation.getStationTracks().size()) {
					
					return blockingTrains;
				}
			}
		}
		return Collections.EMPTY_SET;
	}
	
	/**
	 * Walks forward while each exit segment is single-track, raising the length bar to the largest
	 * crossing limit met so far. It returns the first non-empty set of incoming trains at least
	 * that long, or else an empty set. The parameter is reassigned locally and carried into the
	 * recursion.
	 */
	Set<SimTrain> getIncomingLongBlockingTrains(MacroTrainActualPathEntry entry, double longestAvariableCrossingStation) {
		if (entry.getDispatcherNextEntry() == null) {
			return Collections.EMPTY_SET;
		}
		
		MacroLineSegment exitLineSegment = entry.getDispatcherExitLineSegment();
		if (exitLineSegment != null && exitLineSegment.isSingleTrackLineSegment()) {
			SimStationDispatcherTrainOrdering stationDispatcher = factory.createEntityFor(entry.getStation(), SimStationDispatcherTrainOrdering.class);
			Double lThreshold = stationDispatcher.getSingleTrackCrossingTrainMaximumLength();
			// A station without a crossing limit ends the search with no blockers.
			if(lThreshold == null) {
				return Collections.EMPTY_SET;
			}
			// With a bar of 400 and a station limit of 500 the bar becomes 500, so an incoming
			// train of 450 is ignored and one of 520 is returned.
			longestAvariableCrossingStation = Math.max(longestAvariableCrossingStation, lThreshold);
			
			SimLineSegmentDispatcher exitLineDispatcher = factory.createEntityFor(exitLineSegment, SimLineSegmentDispatcher.class);
			List<SimLineSegmentDispatcher.LineTrain> llt = exitLineDispatcher.getIncomingLineTrains(entry.getStation());
			LinkedHashSet<SimTrain> s = new LinkedHashSet<>();
			for(SimLineSegmentDispatcher.LineTrain lt : llt) {
				// Uses the length stored in the line train's path entry, and a null length never
				// blocks.
				Double l = lt.getPathEntry().getTrainsetLength();
				if(l != null && l >= longestAvariableCrossingStation) {
					s.add(lt.getTrain());
				}
			}
			if(!s.isEmpty()) {
				return s;
			}

			MacroTrainActualPathEntry nextEntry = entry.getDispatcherNextEntry();
			SimStationDispatcherTrainOrdering nextStationDispatcher = factory.createEntityFor(nextEntry.getStation(), SimStationDispatcherTrainOrdering.class);
			Double l = nextStationDispatcher.getSingleTrackCrossingTrainMaximumLength();
			// Recurses only when this train's trainset at the next entry is at least that
			// station's crossing limit, so the search moves one station further.
			if(l != null && nextEntry.getTrainset() != null && nextEntry.getTrainset().getLength() >= l) {
				return getIncomingLongBlockingTrains(nextEntry, longestAvariableCrossingStation);
			}
		}
		return Collections.EMPTY_SET;
	}

	/**
	 * The blockingTrains argument is not read, so the result equals canLetTrainDepart for the same
	 * inputs.
	 */
	public Set<SimTrain> canLetTrainDepartAfter(double time, SimTrain train, MacroTrainActualPathEntry currentEntry,
			MacroStation fromStation, Set<SimTrain> blockingTrains) {
		return this.canLetTrainDepart(time, train, currentEntry, fromStation);
	}

}
