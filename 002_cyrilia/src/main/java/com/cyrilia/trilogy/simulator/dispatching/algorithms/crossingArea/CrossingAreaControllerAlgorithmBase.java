/*
 * Tracks trains through a crossing area between two junctions and adds interlocking rules that
 * order their entry at the signals. A train is registered with queueTrain; at its first area entry
 * trainEnteringStation picks an entrance micro path, moves it inside and marks it asking to enter;
 * trainReservedHomeRoute then marks it entered. At its last area entry trainEnteringStation builds
 * exit rules and marks it asking to exit, and a second trainReservedHomeRoute removes it and
 * stacks it on the exit line dispatcher. trainAlreadyInStation skips the entrance step, and calls
 * out of this order throw.
 */
package com.cyrilia.trilogy.simulator.dispatching.algorithms.crossingArea;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.model.MacroLineSegment;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.micro.model.MicroPath;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;
import com.cyrilia.trilogy.simulation.MacroActualTrainsDispatchingRule;
import com.cyrilia.trilogy.simulator.SimulationException;
import com.cyrilia.trilogy.simulator.dispatching.InterlockingSimJunctionDispatcher;
import com.cyrilia.trilogy.simulator.dispatching.SimLineSegmentDispatcher;
import com.cyrilia.trilogy.simulator.dispatching.SimStationDispatcherTrainOrdering;
import com.cyrilia.trilogy.simulator.dispatching.algorithms.SingleTrackLinePriorityDispatcher;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.InterlockingRule;
import com.cyrilia.trilogy.simulator.interlocking.InterlockingRuleBuilder;
import com.cyrilia.trilogy.simulator.interlocking.SimInterlocking;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Verify.verifyNotNull;
import static com.cyrilia.trilogy.simulator.interlocking.InterlockingRuleBuilder.Event.ENTER;
import static com.cyrilia.trilogy.simulator.interlocking.InterlockingRuleBuilder.Timing.AFTER;

/**
 * Base crossing area controller implementation
 * It assumes that we are in a section connecting two junctions.
 */
@SuppressWarnings("UnstableApiUsage")
public class CrossingAreaControllerAlgorithmBase implements CrossingAreaControllerAlgorithm
{
	/**
	 * Tag attached through withDispatcherAlgorithm to every interlocking rule this class adds.
	 */
	private final String ALGORITHM_NAME = "Crossing area / two junctions only";
	private final SimEntityFactory factory;
	/**
	 * Filled by addJunctionDispatcher, one per macro station; read at exit time to learn whether
	 * dispatching rules involve the train, and to find trains a rule lets enter first.
	 */
	private final HashMap<MacroStation, InterlockingSimJunctionDispatcher> junctionDispatchers;
	/**
	 * Trains registered by queueTrain that have not yet passed their first area entry; also
	 * scanned for keep-order candidates and entrance conflicts.
	 */
	private final HashMap<SimTrain, CrossingAreaActualPathEntryBase> queuedForEntranceTrains;
	/**
	 * Trains from their first area entry until their exit route is reserved; their diverging paths
	 * tell createEntranceInterlockingRules which entrance tracks are taken.
	 */
	private final HashMap<SimTrain, CrossingAreaActualPathEntryBase> trainsInsideCrossingArea;
	/**
	 * Trains whose entrance was processed but whose home route is not yet reserved.
	 */
	private final HashSet<SimTrain> trainAskToEnterCrossingArea;
	/**
	 * Trains whose home route is reserved, or that were placed inside by trainAlreadyInStation;
	 * reaching the last area entry requires this mark.
	 */
	private final HashSet<SimTrain> trainEnteredCrossingArea;
	/**
	 * Trains past their last area entry; their next home route reservation is handled as the exit.
	 */
	private final HashSet<SimTrain> trainAskToExitCrossingArea;
	/**
	 * Delegate used here only for the timetable and delay check, and handed the keep-order
	 * threshold.
	 */
	private final SingleTrackLinePriorityDispatcher singleTrackLinePriorityDispatcher;
	/**
	 * Null until a non-null value is set; while null, createExitInterlockingRules adds no
	 * keep-order rules.
	 */
	private Integer keepOrderDelayThreshold;

	CrossingAreaControllerAlgorithmBase(SimEntityFactory factory)
	{
		this.factory = factory;
		this.junctionDispatchers = new HashMap<>();
		this.queuedForEntranceTrains = new HashMap<>();
		this.trainsInsideCrossingArea = new HashMap<>();
		this.trainAskToEnterCrossingArea = new HashSet<>();
		this.trainEnteredCrossingArea = new HashSet<>();
		this.trainAskToExitCrossingArea = new HashSet<>();
		this.singleTrackLinePriorityDispatcher = new SingleTrackLinePriorityDispatcher(factory, null, 0);
	}

	@Override
	public void queueTrain(SimTrain train, CrossingAreaActualPathEntry entry)
	{
		checkNotNull(train);
		checkNotNull(entry);
		// The cast requires a CrossingAreaActualPathEntryBase, so any other implementation throws
		// ClassCastException; queuing the same train again replaces its entry.
		queuedForEntranceTrains.put(train, (CrossingAreaActualPathEntryBase) entry);
	}

	@Override
	public void trainAlreadyInStation(SimTrain train)
	{
		checkNotNull(train);
		// verifyNotNull throws if the train was never queued; the train goes straight to the
		// inside and entered states, so its last area entry is accepted without a home route
		// reservation.
		CrossingAreaActualPathEntryBase e = queuedForEntranceTrains.remove(train);
		verifyNotNull(e);
		trainsInsideCrossingArea.put(train, e);
		trainEnteredCrossingArea.add(train);
	}

	public Integer getKeepOrderDelayThreshold()
	{
		return keepOrderDelayThreshold;
	}

	@Override
	public void setKeepOrderDelayThreshold(Integer keepOrderDelayThreshold)
	{
		// Only the first non-null value is kept: set(null) leaves the field null and gives the
		// delegate Integer.MIN_VALUE, a later set(5) stores and passes 5, and a following set(10)
		// is ignored.
		if(this.keepOrderDelayThreshold == null)
		{
			this.keepOrderDelayThreshold = keepOrderDelayThreshold;
			this.singleTrackLinePriorityDispatcher.setDelayThreshold(keepOrderDelayThreshold == null ? Integer.MIN_VALUE : keepOrderDelayThreshold);
		}
	}

	@Override
	public MacroTrainPathEntry trainEnteringStation(final MacroStation macroStation, double time, SimTrain train, SimStopSignal currentTargetSignal, final MacroTrainActualPathEntry currentEntry)
	{
		MacroTrainPathEntry modifiedTrainEntry = null;
		boolean enteringNow = false;
		// The train must already be queued or inside; otherwise IllegalArgumentException.
		Preconditions.checkArgument(queuedForEntranceTrains.containsKey(train) || trainsInsideCrossingArea.containsKey(train));
		CrossingAreaActualPathEntryBase trainEntries = queuedForEntranceTrains.get(train);
		// Entrance is handled only for a queued train at its first area entry; a second entrance
		// request while still asking to enter throws.
		if(trainEntries != null && trainEntries.isFirstAreaEntry(currentEntry))
		{
			if(trainAskToEnterCrossingArea.contains(train))
			{
				throw new RuntimeException("Train entering crossing area twice");
			}
			MicroPath microPath = createEntranceInterlockingRules(time, train, currentTargetSignal, macroStation, trainEntries);
			// With a null micro path the entry is left as planned; otherwise the entry gets the
			// path as its entry route and the diverging path is recorded so later entrants see
			// that track as used.
			if(microPath != null)
			{
				modifiedTrainEntry = currentEntry.toAlternate(c -> c.addEntryRoute(microPath.getName()));
				trainEntries.setDivergingPath(trainEntries.calculateDivergingPath(microPath.getName()));
				trainEntries.calculateAlternateDivergingEntries(microPath);
			}
			queuedForEntranceTrains.remove(train);
			trainsInsideCrossingArea.put(train, trainEntries);
			trainAskToEnterCrossingArea.add(train);
			enteringNow = true;
		}
		// Re-read from the inside map so a train moved in just above is also tested for its last
		// area entry in the same call, which enteringNow then allows.
		trainEntries = trainsInsideCrossingArea.get(train);
		if(trainEntries != null && trainEntries.isLastAreaEntry(currentEntry))
		{
			// Reaching the last area entry is legal only after the home route was reserved on
			// entry (trainEnteredCrossingArea), or on entering in this same call, and before an exit
			// was already requested; otherwise a home signal was passed without being seen.
			if((!trainEnteredCrossingArea.contains(train) && !enteringNow) || trainAskToExitCrossingArea.contains(train))
			{
				throw new RuntimeException("Train "+train+" entered crossing area at "+macroStation+" unexpectedly. Please check for missing Home Signals.");
			}
			trainEnteredCrossingArea.remove(train);
			trainAskToEnterCrossingArea.remove(train);
			trainAskToExitCrossingArea.add(train);
			boolean activeDispatchingRules = false;
			// The junction dispatcher is looked up by the station of the current entry; without
			// one, no dispatching rules are assumed.
			InterlockingSimJunctionDispatcher dispatcher = junctionDispatchers.get(currentEntry.getStation());
			if(dispatcher != null)
			{
				Set<SimTrain> trainsInvolved = dispatcher.getTrainsInvolvedInDispatchingRules(train, currentEntry);
				activeDispatchingRules = !trainsInvolved.isEmpty();
			}
			// No exit-blocking trains are passed from here; the flag tells the exit logic whether
			// a dispatching rule holds the train.
			boolean removeStop = createExitInterlockingRules(time, train, currentTargetSignal, macroStation, trainEntries, Collections.EMPTY_SET, activeDispatchingRules);
			// A removed stop becomes a pass at the planned departure time, but only if the train
			// has not arrived yet.
			if(removeStop && !currentEntry.isArrived())
			{
				modifiedTrainEntry = currentEntry.toAlternate(c -> c.pass(currentEntry.getDepartureTime()));
			}
		}
		// Null means the caller keeps the current entry unchanged.
		return modifiedTrainEntry;
	}

	@Override
	public void trainReservedHomeRoute(MacroStation macroStation, double time, SimTrain train)
	{
		Preconditions.checkArgument(queuedForEntranceTrains.containsKey(train) || trainsInsideCrossingArea.containsKey(train));
		// Each crossing expects two reservations: the first moves asking-to-enter to entered, the
		// second, after the last area entry, is the exit.
		if(trainAskToEnterCrossingArea.contains(train))
		{
			trainAskToEnterCrossingArea.remove(train);
			trainEnteredCrossingArea.add(train);
		}
		else if(trainAskToExitCrossingArea.contains(train))
		{
			trainAskToExitCrossingArea.remove(train);
			// The exit ends the train's stay inside; if the exit line dispatcher still has it
			// queued, stackTrain is called for it there.
			CrossingAreaActualPathEntryBase entry = trainsInsideCrossingArea.remove(train);
			MacroLineSegment exitLineSegment = entry.getDispatcherExitLineSegment();
			SimLineSegmentDispatcher exitLineDispatcher = factory.createEntityFor(exitLineSegment, SimLineSegmentDispatcher.class);
			if(exitLineDispatcher != null && exitLineDispatcher.isTrainQueued(train))
			{
				exitLineDispatcher.stackTrain(train);
			}
		}
		else
		{
			// A reservation in any other state means a home or exit signal was met out of order.
			throw new SimulationException("Train %s reserved an unexpected home/exit route, check home signals of %s or its neighboring junctions", train, macroStation);
		}
	}

	/**
	 *
	 * @param time current simulation time
	 * @param train train to be processed
	 * @param currentTargetSignal target entry signal
	 * @param macroStation macro station of interest
	 * @param currentEntry current train actual path entry
	 * @param exitBlockingTrains set of trains blocking exit signals of this junction
	 * @param trainBlockedByDispRule boolean that is true if the current train is blocked by a dispatching rule
	 * @return true if a stop should be removed
	 */
	public boolean createExitInterlockingRules(double time, SimTrain train, SimStopSignal currentTargetSignal, MacroStation macroStation, CrossingAreaActualPathEntryBase currentEntry, Set<SimTrain> exitBlockingTrains, boolean trainBlockedByDispRule)
	{
		boolean removeStop = false;
		// The exit rules depend on the next station's dispatcher; only when it controls the line
		// segment is an exit line dispatcher fetched, otherwise just the canLetTrainDepart rules
		// are added and false is returned.
		MacroTrainActualPathEntry nextStationEntry = currentEntry.getDispatcherNextEntry();
		MacroStation nextStation = nextStationEntry.getStation();
		SimStationDispatcherTrainOrdering nextStationDispatcher = factory.createEntityFor(nextStation, SimStationDispatcherTrainOrdering.class);
		MacroLineSegment exitLineSegment = null;
		SimLineSegmentDispatcher exitLineDispatcher = null;
		if(nextStationDispatcher.isLineSegmentControllingDispatcher())
		{
			exitLineSegment = currentEntry.getDispatcherExitLineSegment();
			exitLineDispatcher = factory.createEntityFor(exitLineSegment, SimLineSegmentDispatcher.class);
		}
		SimInterlocking interlocking = currentTargetSignal.getInterlocking();
		// Starts from the given exit blockers and collects every train this train must follow;
		// insertion order is kept for canSendTrainAfter.
		LinkedHashSet<SimTrain> allBlockingTrain = new LinkedHashSet<>(exitBlockingTrains);
		Set<SimTrain> alreadyCreatedRules = new HashSet<>();
		// Only blocking trains still waiting to enter the area get a rule, which makes this
		// train's ENTER follow theirs.
		Collection<SimTrain> blockingTrains = nextStationDispatcher.canLetTrainDepart(time, train, nextStationEntry, macroStation);
		for (SimTrain blockingTrain : blockingTrains)
		{
			CrossingAreaActualPathEntryBase blockingTrainPathEntry = queuedForEntranceTrains.get(blockingTrain);
			if(blockingTrainPathEntry != null)
			{
				InterlockingRule ir = InterlockingRuleBuilder.rule(train, ENTER, AFTER, blockingTrain, ENTER)
						.withDispatcherAlgorithm(ALGORITHM_NAME);
				interlocking.addInterlockingRule(time, ir);
				allBlockingTrain.add(blockingTrain);
				alreadyCreatedRules.add(blockingTrain);
			}
		}
		if(exitLineDispatcher != null)
		{
			allBlockingTrain.addAll(exitBlockingTrains);
			Integer thisDelay = currentEntry.getEstimatedArrivalDelay();
			// Keep-order applies only when this train's estimated delay is within the threshold,
			// e.g. threshold 60 and delay 30 applies, delay 90 does not.
			if(keepOrderDelayThreshold != null && thisDelay != null && thisDelay <= keepOrderDelayThreshold)
			{
				for(Entry<SimTrain, CrossingAreaActualPathEntryBase> e : queuedForEntranceTrains.entrySet())
				{
					// A candidate is kept ahead when it is another train, neither entry ends at
					// its destination, the candidate does not turn back, it passes the delegate's
					// timetable check, and the exit line has not queued it.
					CrossingAreaActualPathEntryBase candidateEntry = e.getValue();
					//XXX take third condition into account, only keep order if candidate train is eligible for the current exit route?
					if(e.getKey() != train && !currentEntry.isDestination() && !candidateEntry.isDestination() && !candidateEntry.isTurnback() && checkTimetableAndDelayConditions(time, (StopSignal)currentTargetSignal.getSignallingSignal(), currentEntry, candidateEntry))
					{
						SimTrain blockingTrain = e.getKey();
						if(! exitLineDispatcher.isTrainQueued(blockingTrain))
						{
							InterlockingRule ir = InterlockingRuleBuilder.rule(train, ENTER, AFTER, blockingTrain, ENTER)
									.withDispatcherAlgorithm(ALGORITHM_NAME);
							interlocking.addInterlockingRule(time, ir);
							allBlockingTrain.add(blockingTrain);
							alreadyCreatedRules.add(blockingTrain);
						}
					}
					Integer otherDelay = e.getValue().getEstimatedArrivalDelay();
					// A second rule orders this train after any queued train that arrives before
					// this train departs and is itself within the threshold; it is skipped while
					// this train is still asking to enter, so it applies only on exit.
					if(!trainAskToEnterCrossingArea.contains(train) && (e.getValue().getArrivalTime() < currentEntry.getDepartureTime()) && otherDelay != null && otherDelay <= keepOrderDelayThreshold)
					{
						InterlockingRule ir = InterlockingRuleBuilder.rule(train, ENTER, AFTER, e.getKey(), ENTER)
								.withDispatcherAlgorithm(ALGORITHM_NAME);
						interlocking.addInterlockingRule(time, ir);
						allBlockingTrain.add(e.getKey());
						alreadyCreatedRules.add(e.getKey());
					}
				}
			}
			if(trainBlockedByDispRule)
			{
				//If blocked by a dispatching rule, collect the trains that the rule lets enter first
				for (MacroActualTrainsDispatchingRule rule : currentEntry.getDispatchingRulesInEffect(macroStation))
				{
					// Matches rules whose last entry is this train entering and whose first entry
					// is a train currently asking the junction for entrance at the same entry
					// index.
					if(rule.getLastDispatchingRuleEntry().isEnter()
							&& rule.getLastDispatchingRuleEntry().getMacroTrain() == train.getMacroTrain()
							&& junctionDispatchers.containsKey(macroStation))
					{
						InterlockingSimJunctionDispatcher disp = junctionDispatchers.get(macroStation);
						for(Entry<SimTrain, MacroTrainActualPathEntry> esm : disp.getAskForEntranceTrains().entrySet())
						{
							SimTrain trainToEnter = esm.getKey();
							if(rule.getFirstDispatchingRuleEntry().getMacroTrain() == trainToEnter.getMacroTrain()
									&& rule.getFirstDispatchingRuleEntry().getEntryIndex() == esm.getValue().getIndex())
							{
								allBlockingTrain.add(trainToEnter);
							}
						}
					}
				}
			}
			else
			{
				// Without a blocking rule the exit line dispatcher names the incoming trains this
				// train must wait for, given all blockers collected so far.
				Set<SimTrain> incomingTrains = exitLineDispatcher.canSendTrainAfter(train, nextStationEntry, allBlockingTrain, macroStation);
				for (SimTrain incomingTrain : incomingTrains)
				{
					// Trains that already got a rule above are skipped, so no duplicate rule is
					// added.
					if(!alreadyCreatedRules.contains(incomingTrain))
					{
						InterlockingRule ir = InterlockingRuleBuilder.rule(train, ENTER, AFTER, incomingTrain, ENTER)
								.withDispatcherAlgorithm(ALGORITHM_NAME);
						interlocking.addInterlockingRule(time, ir);
					}
				}
				//If it was a service stop and we are not blocked by the dispatcher, remove it
				if(currentEntry.getExitAreaEntry().isServiceStop())
				{
					removeStop = true;
				}
			}
		}
		// True only when the line dispatcher path ran without a dispatching-rule block and the
		// exit area entry is a service stop.
		return removeStop;
	}

	@Override
	public void addJunctionDispatcher(InterlockingSimJunctionDispatcher junctionDispatcher)
	{
		// A second dispatcher for the same macro station replaces the first.
		junctionDispatchers.put(junctionDispatcher.getMacroStation(), junctionDispatcher);
	}

	@Override
	public Iterable<InterlockingSimJunctionDispatcher> getJunctionDispatchers()
	{
		return junctionDispatchers.values();
	}


	/**
	 * Checks the timetable and delay conditions between the exit of the current train and the entrance of the candidate train.
	 */
	public boolean checkTimetableAndDelayConditions(double time, StopSignal stopSignal, CrossingAreaActualPathEntryBase currentEntry, CrossingAreaActualPathEntryBase candidateEntry)
	{
		// The check compares this train's exit area entry against the candidate's entrance area
		// entry.
		return singleTrackLinePriorityDispatcher.checkTimetableAndDelayConditions(time, stopSignal, currentEntry.getExitAreaEntry(), candidateEntry.getEntranceAreaEntry());
	}

	public MicroPath createEntranceInterlockingRules(double time, SimTrain train, SimStopSignal currentTargetSignal, MacroStation macroStation,
												 CrossingAreaActualPathEntryBase currentEntry)
	{
		MicroPath entranceTrack = null;
		// A train at its last entry gets no entrance path, so null is returned.
		if(!currentEntry.isLastEntry())
		{
			MacroTrainActualPathEntry nextStationEntry = currentEntry.getDispatcherNextEntry();
			MacroStation nextStation = nextStationEntry.getStation();
			MacroTrainActualPathEntry previousStationEntry = currentEntry.getDispatcherPreviousEntry();
			MacroStation previousStation = previousStationEntry.getStation();
			SimStationDispatcherTrainOrdering nextStationDispatcher = factory.createEntityFor(nextStation, SimStationDispatcherTrainOrdering.class);
			if(nextStationDispatcher.isLineSegmentControllingDispatcher())
			{
				MacroLineSegment exitLineSegment = currentEntry.getDispatcherExitLineSegment();
				SimLineSegmentDispatcher exitLineDispatcher = factory.createEntityFor(exitLineSegment, SimLineSegmentDispatcher.class);
				//Diverging paths already used by trains inside the crossing area
				Map<Integer, CrossingAreaActualPathEntryBase> usedAlternateTrainEntryTrack = new HashMap<>();
				// Maps diverging index to the inside train using it; two trains on the same index
				// keep only the one iterated last.
				for(CrossingAreaActualPathEntryBase otherEntry : trainsInsideCrossingArea.values())
				{
					int diverging = otherEntry.getDivergingPath();
					usedAlternateTrainEntryTrack.put(diverging, otherEntry);
				}
				// Each incoming train that is still queued either claims its first usable
				// alternate track or, when none is left, forces a path computed from a
				// single-entry map keyed 0.
				List<SimLineSegmentDispatcher.LineTrain> incomingTrains = exitLineDispatcher.getIncomingLineTrains(currentEntry.getLastStation());
				for (SimLineSegmentDispatcher.LineTrain lt : incomingTrains)
				{
					CrossingAreaActualPathEntryBase conflictingCrossingAreaActualPathEntry = queuedForEntranceTrains.get(lt.getTrain());
					if(conflictingCrossingAreaActualPathEntry != null)
					{
						//TODO find the first track in which the train can be allocated as function of the graph instead, just for completeness
						List<Integer> incomingAlternates = conflictingCrossingAreaActualPathEntry.getUsableAlternateEntries(usedAlternateTrainEntryTrack);
						if(incomingAlternates.isEmpty())
						{
							Map<Integer, CrossingAreaActualPathEntryBase> m = Collections.singletonMap(0, conflictingCrossingAreaActualPathEntry);
							entranceTrack = currentEntry.getAlternatePath(m, currentEntry, currentTargetSignal);
						}
						else
						{
							usedAlternateTrainEntryTrack.put(incomingAlternates.get(0), conflictingCrossingAreaActualPathEntry); // Save running train with lowest priority track
						}
					}
				}
				// A non-empty map replaces any path chosen in the loop; the single-entry path
				// survives only when no track was claimed.
				if(!usedAlternateTrainEntryTrack.isEmpty())
				{
					entranceTrack = currentEntry.getAlternatePath(usedAlternateTrainEntryTrack, currentEntry, currentTargetSignal);
				}
			}
			else
			{
				// In this branch entranceTrack is never assigned, so the method returns null and
				// the caller keeps the planned entry.
				for(Entry<SimTrain, CrossingAreaActualPathEntryBase> e : queuedForEntranceTrains.entrySet())
				{
					//We will check for every other train if there is a conflict
					CrossingAreaActualPathEntryBase candidateConflictingEntry = e.getValue();
					MacroTrainActualPathEntry conflictingTrainPreviousStationEntry = candidateConflictingEntry.getDispatcherPreviousEntry();
					MacroStation conflictingTrainPreviousStation = conflictingTrainPreviousStationEntry.getStation();
					SimStationDispatcherTrainOrdering conflictingTrainPreviousStationDispatcher = factory.createEntityFor(conflictingTrainPreviousStation, SimStationDispatcherTrainOrdering.class);
					if(conflictingTrainPreviousStationDispatcher.isLineSegmentControllingDispatcher() && conflictingTrainPreviousStation != previousStation)
					{
						HashSet<MacroStationTrack> alternateTracks = new HashSet<>();
						alternateTracks.add(candidateConflictingEntry.getStationTrack());
						alternateTracks.remove(currentEntry.getStationTrack());
						if(alternateTracks.isEmpty() && candidateConflictingEntry.getArrivalTime() != null && candidateConflictingEntry.getArrivalTime() < currentEntry.getArrivalTime())
						{
						}
					}
				}
			}
		}
		return entranceTrack;
	}


	//TODO Check earlier trains have a rule ENTER > ENTER like in standard dispatcher

}
