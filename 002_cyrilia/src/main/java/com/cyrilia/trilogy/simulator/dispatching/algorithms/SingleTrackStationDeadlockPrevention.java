package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.model.MacroLineSegment;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.micro.model.dispatching.SingleTrackStationDeadlockPreventionAlgorithmConfiguration;
import com.cyrilia.trilogy.simulation.MacroActualTrainsDispatchingRule;
import com.cyrilia.trilogy.simulator.dispatching.AvailableMicroTrainPaths;
import com.cyrilia.trilogy.simulator.dispatching.SimLineSegmentDispatcher;
import com.cyrilia.trilogy.simulator.dispatching.SimStationDispatcherTrainOrdering;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.InterlockingRuleBuilder;
import com.cyrilia.trilogy.simulator.interlocking.SimInterlocking;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.journal.SimTrainJournal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SingleTrackStationDeadlockPrevention {

	/**
	 * The same label is attached to every interlocking rule this class creates.
	 */
	private final String ALGORITHM_NAME = "Single track section deadlock prevention";

	private final MacroStation macroStation;
	private final SimEntityFactory factory;
	private final StationAlgorithmsData stationAlgorithmsData;

	private final Integer entranceKeepOrderThreshold;

	private final boolean missingExitSignalOnDefaultTrack;

	private final Logger logger = LoggerFactory.getLogger(SingleTrackStationDeadlockPrevention.class);

	public SingleTrackStationDeadlockPrevention(MacroStation macroStation, SimEntityFactory factory,
												StationAlgorithmsData stationAlgorithmsData,
												SingleTrackStationDeadlockPreventionAlgorithmConfiguration configuration) {

		Preconditions.checkNotNull(macroStation);
		Preconditions.checkNotNull(factory);

		this.macroStation = macroStation;
		this.factory = factory;
        this.stationAlgorithmsData = stationAlgorithmsData;

		if (configuration.isKeepOrderThresholdEnabled())
			this.entranceKeepOrderThreshold = configuration.getKeepOrderThreshold();
		else
			this.entranceKeepOrderThreshold = null;

		this.missingExitSignalOnDefaultTrack = configuration.isMainTrackWithoutExitSignals();
	}

	public boolean isMissingExitSignalOnDefaultTrack() {
		return missingExitSignalOnDefaultTrack;
	}

	/**
	 * 
	 * This algorithm checks if on entering there is a train entering at the same
	 * station, with the following combination:
	 * <ul>
	 * <li>their departures are scheduled to next station
	 * <li>both next station are on the same line segment
	 * <li>there no available tracks to other entrance trains because...
	 * <li>...the entering train has no other planned tracks
	 * <li>...other trains have no other planned tracks
	 * <li>there are already trains whose tracks are occupied at departure station
	 * </ul>
	 * If all the conditions are verified, the train must enter at the station if it
	 * has no other platform alternates, or all other trains don't have them.
	 * Otherwise the train must enter before any other train.
	 * 
	 */
	public boolean createEntranceInterlockingRules(double time, SimTrain train, SimStopSignal currentTargetSignal,
			MacroTrainActualPathEntry currentEntry, boolean trainBlockedByDispRule) {

		boolean trainBlockedAtHomeSignals = false;

		MacroTrainActualPathEntry nextStationEntry = currentEntry.getDispatcherNextEntry();
		SimStationDispatcherTrainOrdering nextStationDispatcher = null;

		SimInterlocking interlocking = currentTargetSignal.getInterlocking();

		if (nextStationEntry != null) {
			MacroStation nextStation = nextStationEntry.getStation();
			nextStationDispatcher = factory.createEntityFor(nextStation, SimStationDispatcherTrainOrdering.class);
		}

		if (nextStationDispatcher != null && nextStationDispatcher.isLineSegmentControllingDispatcher()) {

			MacroLineSegment exitLineSegment = currentEntry.getDispatcherExitLineSegment();
			SimLineSegmentDispatcher exitLineDispatcher = factory.createEntityFor(exitLineSegment,
					SimLineSegmentDispatcher.class);

			List<SimLineSegmentDispatcher.LineTrain> incomingTrains = exitLineDispatcher.getIncomingLineTrains(macroStation);

			for (SimLineSegmentDispatcher.LineTrain lt : incomingTrains) {
				boolean existingAlternateForOtherTrain = false;
				boolean existingInverseRule = false;
				// An existing rule in which the other train waits for this train would create a
				// circular wait if it were inverted. That case skips the keep-order rule.
				for (StationInterlockingRule existingRule : stationAlgorithmsData
						.getTrainInvolvedInDispatchingRules(lt.getTrain(), true)) {
					if (existingRule.getBlockingTrain() == train)
						existingInverseRule = true;
				}

				// if the other train arrives earlier, both delays are below the
				// threshold and there is no inverse rule, keep the order

				if (entranceKeepOrderThreshold != null
						&& lt.getPathEntry().getArrivalTime() < currentEntry.getArrivalTime()
						&& getDelay(lt.getPathEntry()) < entranceKeepOrderThreshold
						&& getDelay(currentEntry) < entranceKeepOrderThreshold && !existingInverseRule) {
					stationAlgorithmsData.createInterlockingRule(time, interlocking, train, currentEntry,
							InterlockingRuleBuilder.Event.ENTER, InterlockingRuleBuilder.Timing.AFTER, lt.getTrain(),
							lt.getPathEntry(), InterlockingRuleBuilder.Event.ENTER, null, ALGORITHM_NAME);
					trainBlockedAtHomeSignals = true;
				} else {
					// check if there is an alternate entry before actually inserting
					// a rule

					List<MacroTrainPathEntry> incomingTrainAlternates = new LinkedList<>(
							lt.getPathEntry().getAlternateEntries());
					// The primary entry is added after the alternates so that every candidate
					// track of the other train is checked.
					incomingTrainAlternates.add(lt.getPathEntry());

					LinkedHashMap<SimTrain, MacroStationTrack> otherTrainsAssignedPlatform = new LinkedHashMap<>(
							stationAlgorithmsData.getAssignedPlatformsMap());
					// Both trains are removed so that only tracks held by third trains count as
					// taken.
					otherTrainsAssignedPlatform.remove(train);
					otherTrainsAssignedPlatform.remove(lt.getTrain());

					// check first for other train alternates
					for (MacroTrainPathEntry pathEntry : incomingTrainAlternates) {
						// Reference comparison is used, so station tracks are expected to be
						// single shared instances.
						if (pathEntry.getStationTrack() != currentEntry.getStationTrack()
								&& !otherTrainsAssignedPlatform.containsValue(pathEntry.getStationTrack()))
							existingAlternateForOtherTrain = true;
					}

					// then for my alternates

					boolean existingAlternateForMe = false;

					if (!existingAlternateForOtherTrain) {
						// it is already assigned the requested track
						if (stationAlgorithmsData.getAssignedPlatform(train) != null
								&& stationAlgorithmsData.getTrainInStationEntry(train) == null)
							existingAlternateForMe = true;

						MacroStationTrack standardChoiceTrack = lt.getPathEntry().getStationTrack();

						for (Map.Entry<SimTrain, MacroStationTrack> est : otherTrainsAssignedPlatform.entrySet()) {
							// If a third train is heading to the same next station as the other
							// train, its track becomes the other train's expected track. Where
							// several match, the last one wins.
							if (lt.getPathEntry().getDispatcherNextEntry() != null
									&& stationAlgorithmsData.getNextTrainStation(est.getKey()) == lt.getPathEntry()
											.getDispatcherNextEntry().getStation()) {
								standardChoiceTrack = est.getValue();
							}
						}

						otherTrainsAssignedPlatform.put(lt.getTrain(), standardChoiceTrack);

						List<MacroTrainPathEntry> currentTrainEntries = new LinkedList<>(
								currentEntry.getAlternateEntries());
						currentTrainEntries.add(currentEntry);

						for (MacroTrainPathEntry alternate : currentTrainEntries) {
							if (alternate.getStationTrack() != standardChoiceTrack
									&& !otherTrainsAssignedPlatform.containsValue(alternate.getStationTrack())) {
								existingAlternateForMe = true;
							}
						}

						if (!existingAlternateForMe && stationAlgorithmsData
								.getTrainInvolvedInDispatchingRules(lt.getTrain(), true).isEmpty()) {
							stationAlgorithmsData.createInterlockingRule(time, interlocking, train, currentEntry,
									InterlockingRuleBuilder.Event.ENTER, InterlockingRuleBuilder.Timing.AFTER,
									lt.getTrain(), lt.getPathEntry(), InterlockingRuleBuilder.Event.ENTER, null,
									ALGORITHM_NAME);
							trainBlockedAtHomeSignals = true;

						}
					}
				}
			}

		} else {
			MacroTrainActualPathEntry previousStationEntry = currentEntry.getDispatcherPreviousEntry();
			MacroStation previousStation = previousStationEntry == null ? null : previousStationEntry.getStation();

			// if I'm not controlled by a station who's controlled by a line
			// segment
			for (Map.Entry<SimTrain, MacroTrainActualPathEntry> e : stationAlgorithmsData
					.getQueuedForEntranceTrains().entrySet()) {

				MacroTrainActualPathEntry candidateConflictingEntry = e.getValue();
				MacroTrainActualPathEntry conflictingTrainPreviousStationEntry = candidateConflictingEntry
						.getDispatcherPreviousEntry();

				if (conflictingTrainPreviousStationEntry != null) {
					MacroStation conflictingTrainPreviousStation = conflictingTrainPreviousStationEntry.getStation();
					SimStationDispatcherTrainOrdering conflictingTrainPreviousStationDispatcher = factory
							.createEntityFor(conflictingTrainPreviousStation, SimStationDispatcherTrainOrdering.class);

					// and the conflicting train is controlled by a station
					// and the conflicting train comes from a different station
					// and we are both entering single track input tracks

					if (conflictingTrainPreviousStationDispatcher.isLineSegmentControllingDispatcher()
							&& conflictingTrainPreviousStation != previousStation
							&& currentEntry.getInboundTrack().isSingleTrack()
							&& candidateConflictingEntry.getInboundTrack().isSingleTrack()) {

						HashSet<MacroStationTrack> alternateTracks = new HashSet<>();
						alternateTracks.add(candidateConflictingEntry.getStationTrack());

						// Alternates count only when the conflicting train continues. A
						// terminating or turning-back train stays on its planned track.
						if (!candidateConflictingEntry.isLastEntry() 
								&& !candidateConflictingEntry.isTurnback()) {
							for (MacroTrainPathEntry.AlternateMacroTrainPathEntry alternateE : candidateConflictingEntry
									.getAlternateEntries()) {
								alternateTracks.add(alternateE.getStationTrack());
							}
						}

						alternateTracks.remove(currentEntry.getStationTrack());

						// This train waits only when the conflicting train can use no track except
						// this train's and arrives earlier. A missing arrival time never blocks.
						if (alternateTracks.isEmpty() &&
							candidateConflictingEntry.getArrivalTime() != null &&
							candidateConflictingEntry.getArrivalTime() < currentEntry.getArrivalTime()) {
							// my train must wait
							stationAlgorithmsData.createInterlockingRule(time, interlocking, train, currentEntry,
									InterlockingRuleBuilder.Event.ENTER, InterlockingRuleBuilder.Timing.AFTER,
									e.getKey(), e.getValue(), InterlockingRuleBuilder.Event.ENTER, null,
									ALGORITHM_NAME);

							trainBlockedAtHomeSignals = true;
						}
					}
				}

			}
		}

		return trainBlockedAtHomeSignals;
	}

	// calculate delay of entry: the last departure delay (that was present) or
	// the last arrival delay (that was present) or till the last previous
	// entries the previous delay (or in the worst case no delay calculated)
	int getDelay(MacroTrainActualPathEntry entry) {
		// The latest known delay is used, walking back through previous entries. Integer.MAX_VALUE
		// makes keep-order comparisons fail when no delay is known anywhere.
		if (entry.getDepartureDelay() != null)
			return entry.getDepartureDelay();
		else if (entry.getArrivalDelay() != null)
			return entry.getArrivalDelay();
		else if (entry.getPreviousEntry() != null)
			return getDelay(entry.getPreviousEntry());
		else // this should not happen
			return Integer.MAX_VALUE;
	}

	public void createDepartureInterlockingRules(double time, SimTrain train, SimStopSignal currentTargetSignal,
			MacroTrainActualPathEntry currentEntry, Set<SimTrain> exitBlockingTrains, boolean trainBlockedByDispRule) {

		// The exit signal will be locked by all the other trains traveling on
		// the line that will be blocked from ending there (according to
		// infrastructure and timetable).

		// this station is not involved on the algorithm if the train stops here

		Preconditions.checkArgument(currentEntry.getStation() == macroStation);

		MacroTrainActualPathEntry nextStationEntry = currentEntry.getDispatcherNextEntry();

		// A train that stops here without a dispatcher next entry places no exit lock.
		if (nextStationEntry == null)
			return;

		MacroStation nextStation = nextStationEntry.getStation();
		SimStationDispatcherTrainOrdering nextStationDispatcher = factory.createEntityFor(nextStation,
				SimStationDispatcherTrainOrdering.class);

		MacroLineSegment exitLineSegment = null;
		SimLineSegmentDispatcher exitLineDispatcher = null;

		// prepare
		if (nextStationDispatcher.isLineSegmentControllingDispatcher()) {
			exitLineSegment = currentEntry.getDispatcherExitLineSegment();
			exitLineDispatcher = factory.createEntityFor(exitLineSegment, SimLineSegmentDispatcher.class);
		}

		SimInterlocking interlocking = currentTargetSignal.getInterlocking();

		// lock signals for all trains that will enter in a certain track at
		// local station regardless of track usage in following stations

		// another condition that is not managed is if there are multiple trains
		// on the same line and one of them (!=train) would like to depart but
		// not on the same track reserved for another train or not on the same
		// track (so there must be a platform conflict*) checked before his one

		LinkedHashSet<SimTrain> allBlockingTrain = new LinkedHashSet<>(exitBlockingTrains);

		Collection<SimTrain> blockingTrains = nextStationDispatcher.canLetTrainDepartAfter(time, train,
				nextStationEntry, macroStation, exitBlockingTrains);

		// At least one station track must stay unblocked. For example, a station with 4 tracks can
		// hold exit locks for at most 3 entering trains.
		int numberOfBlockableTrains = macroStation.getStationTracks().size() - 1;

		for (SimTrain blockingTrain : blockingTrains) {

			MacroTrainActualPathEntry blockingTrainPathEntry = stationAlgorithmsData.getQueuedForEntranceTrains()
					.get(blockingTrain);

			// don't stop if the conflicting train if onlyone track available and
			// the blockingtrain has multiple tracks available
			if (blockingTrainPathEntry != null && numberOfBlockableTrains > 0
					&& (blockingTrainPathEntry.getStationTrack() != currentEntry.getStationTrack()
							|| !blockingTrainPathEntry.getAlternateEntries().isEmpty())) {
				allBlockingTrain.add(blockingTrain);
				numberOfBlockableTrains--;
				stationAlgorithmsData.createInterlockingRule(time, interlocking, train, currentEntry,
						InterlockingRuleBuilder.Event.EXIT, InterlockingRuleBuilder.Timing.AFTER, blockingTrain,
						blockingTrainPathEntry, InterlockingRuleBuilder.Event.ENTER, null, ALGORITHM_NAME,
						String.format("Planned track(s) not available at %s",
								nextStationDispatcher.getMacroStation().getCode()));
			}
		}

		// if my next station is controlled by a line segment and it's of type
		// single track change the
		// behaviour

		if (exitLineDispatcher != null && exitLineSegment.isSingleTrackLineSegment()) {

			// keeps only the trains that choose the same line
			// segment as me
			Iterator<SimTrain> iST = blockingTrains.iterator();
			while (iST.hasNext()) {
				SimTrain blockingTrain = iST.next();
				MacroTrainActualPathEntry blockingTrainPathEntry = stationAlgorithmsData
						.getQueuedForEntranceTrains().get(blockingTrain);

				if (blockingTrainPathEntry != null) {

					MacroLineSegment entranceLineSegment = blockingTrainPathEntry.getDispatcherEntranceLineSegment();

					// Trains arriving over another line segment cannot meet this train head-on on
					// the single track, so they are dropped from the list. This removes them from
					// the collection returned by canLetTrainDepartAfter.
					if (!entranceLineSegment.equals(exitLineSegment)) {
						iST.remove();
					}
				}
			}

			// When dispatching rules already constrain this train, the blocking set is extended
			// from those rules rather than recomputed from the line.
			if (trainBlockedByDispRule || !exitBlockingTrains.isEmpty()) {

				// and add all blocking trains involved into dispatching rules
				// that involves my train and one that is not already involved
				// into dispatching rule with my train
				for (MacroActualTrainsDispatchingRule rule : currentEntry.getDispatchingRulesInEffect()) {

					// if my entry is involved into dispatching rules
					if (rule.getLastDispatchingRuleEntry().isExit()
							&& rule.getLastDispatchingRuleEntry().getMacroTrain() == train.getMacroTrain()) {
						for (Map.Entry<SimTrain, MacroTrainActualPathEntry> esm : stationAlgorithmsData
								.getQueuedForEntranceTrains().entrySet()) {
							SimTrain trainToEnter = esm.getKey();
							// add only blockingTrains that are involved into any
							// dispatching rule in effect with my train to the
							// blocking trains
							if (rule.getFirstDispatchingRuleEntry()
									.getMacroTrain() == trainToEnter.getMacroTrain()
									&& rule.getFirstDispatchingRuleEntry()
											.getEntryIndex() == esm.getValue().getIndex()) {
								allBlockingTrain.add(trainToEnter);
							}
						}
					}
				}

				if (!allBlockingTrain.isEmpty()) {

					for (StationInterlockingRule sir : stationAlgorithmsData
							.getTrainInvolvedInDispatchingRules(train, false)) {
						if (sir.getBlockingEntry() == null) {
							// this other trains are already locked, because I
							// locked
						} else {
							// A rule whose blocking entry uses neither the outbound track nor a
							// previous dispatcher entry belongs to another algorithm or another
							// station. It is dropped so it is not enforced twice.
							if ((sir.getBlockingEntry().getInboundTrack() != currentEntry.getOutboundTrack()
									&& sir.getBlockingEntry().getOutboundTrack() != currentEntry
											.getOutboundTrack())
									|| sir.getBlockingEntry().getDispatcherPreviousEntry() == null) {
								// skip if rule on same station (primary
								// considered algorithm [station entrance
								// algoritm])
								// or another rule started on other station (the
								// station where is)
								allBlockingTrain.remove(sir.getBlockingTrain());
								continue;
							} else {
								allBlockingTrain.add(sir.getBlockingTrain());
							}
						}
					}

					// The returned set is ignored here. The call is made to register the ordering
					// with the line dispatcher.
					exitLineDispatcher.canSendTrainAfter(train, nextStationEntry, allBlockingTrain, macroStation);
				}
			}

			// if no dispatching rules involve me
			else {

				if (exitLineDispatcher.isStationDispatcherEnabled()) {
					// get the train currently on line
					// take only the blocking train of the other station
					// because all the other is already known
					LinkedHashSet<SimTrain> sameLineBlockingTrains = new LinkedHashSet<>();

					for (SimTrain st : allBlockingTrain) {
						MacroTrainActualPathEntry e = stationAlgorithmsData.getAskForEntranceTrains()
								.get(st);
						if (e == null)
							e = stationAlgorithmsData.getQueuedForEntranceTrains().get(st);
						if (e == null)
							e = stationAlgorithmsData.getTrainInStationEntry(st);

						// Keeps only trains that actually travel over the exit line, judged by
						// whether their inbound or outbound edge track belongs to it. Origin
						// entries are skipped.
						if (e != null && !e.isFirstEntry() && e.getDispatcherPreviousEntry() != null
								&& e.getDispatcherEntranceLineSegment() != null
								&& (exitLineDispatcher.containsEdgeTrack(e.getInboundTrack())
										|| exitLineDispatcher.containsEdgeTrack(e.getOutboundTrack()))) {
							sameLineBlockingTrains.add(st);
						}
					}

					Set<SimTrain> incomingTrains = exitLineDispatcher.canSendTrainAfter(train, nextStationEntry,
							sameLineBlockingTrains, macroStation);

					// list of trains involved into dispatching rules
					for (SimTrain incomingTrain : incomingTrains) {
						stationAlgorithmsData
								.createInterlockingRule(time, interlocking, train, currentEntry,
										InterlockingRuleBuilder.Event.EXIT, InterlockingRuleBuilder.Timing.AFTER, incomingTrain,
										null, InterlockingRuleBuilder.Event.ENTER, null, ALGORITHM_NAME);
					}
				}

			}
		}
	}

	public void trainReservedExitRoute(SimTrain train, MacroTrainActualPathEntry currentEntry) {
		MacroTrainActualPathEntry nextStationEntry = currentEntry.getDispatcherNextEntry();

		if (nextStationEntry != null) {
			MacroLineSegment exitLineSegment = currentEntry.getDispatcherExitLineSegment();
			SimLineSegmentDispatcher exitLineDispatcher = factory.createEntityFor(exitLineSegment,
					SimLineSegmentDispatcher.class);

			// remap the train
			if (exitLineDispatcher != null && exitLineDispatcher.isStationDispatcherEnabled()) {

				if (exitLineDispatcher.isTrainQueued(train)) {
					exitLineDispatcher.stackTrain(train);
				}
				// this will put the train on the top of the stack, forcing it
				// to fly at the beginning of the line segment.
				// this happens at the first station of a trip with a flying
				// start
				else if (currentEntry.isFlyingStart()) {

					Set<SimTrain> trainsOnLine = exitLineDispatcher.canSendTrain(train, nextStationEntry,
							macroStation);

					// A flying start is stacked only onto an empty line. Otherwise a warning is
					// logged and the line state is left unchanged.
					if (trainsOnLine.isEmpty()) {
						exitLineDispatcher.stackTrain(train);
					} else {
						logger.warn("Train " + train.getTrainNumber()
								+ " is not alone on line segment during flying start in "
								+ macroStation.getName() + " station");
					}
				}
			}
		}

		// last, this removes the exiting train from taken tracks, since it has
		// already exited

		stationAlgorithmsData.removeAssignedPlatform(train);
		stationAlgorithmsData.removeNextTrainStation(train);
	}

	/**
	 * Gets trains that are currently requesting his assignd railway tracks on the
	 * station, so they will interlock his exit signals
	 */
	public Collection<SimTrain> canLetTrainDepart(double time, SimTrain train, MacroTrainActualPathEntry currentEntry,
			MacroStation fromStation) {

		// Equivalent to canLetTrainDepartAfter with no pre-existing blocking trains.
		return canLetTrainDepartAfter(time, train, currentEntry, fromStation, Collections.emptySet());
	}

	/**
	 * Gets trains that currently have entries here actually at the station or on
	 * line segment that want to come here using my exit track (the one on
	 * destination -> my entrance line segment). A lock on the exit signals will
	 * reflect this requirement.
	 */
	public Collection<SimTrain> canLetTrainDepartAfter(double time, SimTrain train,
			MacroTrainActualPathEntry currentEntry, MacroStation fromStation, Set<SimTrain> blockingTrains) {
		Preconditions.checkNotNull(fromStation);
		Preconditions.checkArgument(fromStation.hasInterlocking(),
				fromStation.getName() + " is not an interlocking station");

		// if is last entry we need to check that in the interested tracks
		// there is no other train stopped
		if (currentEntry.isLastEntry()) {
			// search among occupied station tracks
			SimTrain trainInStation = stationAlgorithmsData.isStationTrackFree(currentEntry.getStationTrack());

			if (trainInStation != null) {

				// if the platform that is assigned to him and that he owns is
				// busy
				MacroTrainPathEntry trainInStationEntry = stationAlgorithmsData
						.getTrainInStationEntry(trainInStation);

				// if the stopped train is not coming from this exit or not the
				// entry up
				// to now is determined
				if (trainInStationEntry != null
						&& currentEntry.getInboundTrack() == trainInStationEntry.getOutboundTrack()
						&& (trainInStationEntry.getEntryConnection() == null
								|| !trainInStationEntry.getEntryConnection().containsPathEntry(currentEntry)))
					return Collections.singleton(trainInStation);
			}

			return Collections.emptySet();
		}

		// we need to consider only line segment type single track because with
		// multiple ones there will be a blocking signal in entrance to me
		if (currentEntry.getDispatcherPreviousEntry() != null) {

			MacroLineSegment entranceLineSegment = currentEntry.getDispatcherEntranceLineSegment();

			if (!entranceLineSegment.isSingleTrackLineSegment())
				return Collections.emptySet();
		}

		MacroLineSegment exitLineSegment = null;

		// calculate the line segment on which I will depart
		if (currentEntry.getDispatcherNextEntry() != null) {
			exitLineSegment = currentEntry.getDispatcherExitLineSegment();
		}

		// check if there are trains on the following line segment with final
		// destination this station

		// if departs on a single track, then we need to check if a block
		// between must be done or no
		if (exitLineSegment != null && exitLineSegment.isSingleTrackLineSegment()) {

			SimLineSegmentDispatcher exitLineDispatcher = factory.createEntityFor(exitLineSegment,
					SimLineSegmentDispatcher.class);

			// the trains that are waiting next and that arrived to next station
			// their arrival doesn't matter
			List<SimTrain> incomingLineTrains = exitLineDispatcher.getBlockingTrains(macroStation);
			List<SimTrain> incomingTrains = new ArrayList<>(incomingLineTrains);

			// used to calculate if exist an alternate platform if all tracks
			// are busy...
			Set<MacroStationTrack> currentEntryAlternativeTracks = new HashSet<>(
					currentEntry.getAvailableStationTracks());

			// useful to see if there are multiple tracks FROM the line segment
			// but they could be busy
			Set<MacroStationTrack> usableTracks = new LinkedHashSet<>(currentEntryAlternativeTracks);

			// take all platforms that are already assigned to other trains
			// check if the train arrives to this station...
			for (Map.Entry<SimTrain, MacroStationTrack> e : stationAlgorithmsData.getAssignedPlatformsMap()
					.entrySet()) {
				SimTrain st = e.getKey();

				if (!blockingTrains.contains(st)) {
					// this can be null for block turn back trains not coming
					// from timetables
					MacroStation trainDstStation = stationAlgorithmsData.getNextTrainStation(st);

					// ...if the train is here (ignoring the 'incoming trains'
					// initially because another train can cause a block
					// between trains
					MacroTrainActualPathEntry otherEntry = stationAlgorithmsData
							.getTrainInStationEntry(e.getKey());

					// if an entry is present
					if (otherEntry != null) {
						// add the tracks available to the other train
						usableTracks.addAll(otherEntry.getAvailableStationTracks());

						// check if the assigned train to enter there
						if (trainDstStation == fromStation) {

							// Assumes the dispatcher previous entry is non-null. Otherwise a
							// non-single-track check above would already have returned. The int
							// cast truncates the simulation time to whole units.
							boolean estimatedTimeCondition = currentEntry.getDispatcherPreviousEntry()
									.getEstimatedDepartureTime((int) time) >= otherEntry
											.getEstimatedDepartureTime((int) time);

							boolean trainAlreadyReservedStationTrack = stationAlgorithmsData.getAskForEntranceTrains()
									.containsKey(e.getKey())
									|| stationAlgorithmsData.hasTrainBegunToEnter(e.getKey());

							// do it only if the other train is origin (that
							// forced the track choice before operation) or if
							// the train arrives faster than another one
							// or if the train already reserved the track
							if (otherEntry.isOrigin() || estimatedTimeCondition || trainAlreadyReservedStationTrack) {

								// then trains are already sorted by arrival
								// time
								if (estimatedTimeCondition || trainAlreadyReservedStationTrack) {
									// if it already asked for this track (or
									// there are already tracks blocked no new
									// choices are done so the track is used)
									incomingTrains.add(0, st);
								}

								// remove the train track since it is currently
								// assigned
								currentEntryAlternativeTracks.remove(e.getValue());
							}
						}
					}

					// for trains that have placed a station interlock rule
					else {
						boolean blocking = false;
						for (StationInterlockingRule rule : stationAlgorithmsData
								.getTrainInvolvedInDispatchingRules(st, true)) {
							// The assigned train is not counted against the departing train when
							// the two are already tied by a rule, to avoid a mutual wait.
							blocking |= (rule.getBlockingTrain() == train);
						}

						if (trainDstStation == fromStation && !blocking) {

							// must use that platform
							// then trains are already sorted by arrival time
							if (!incomingTrains.contains(st))
								incomingTrains.add(st);

							// remove the train track since it is currently
							// assigned
							currentEntryAlternativeTracks.remove(e.getValue());
						}
					}
				}
			}

			// if tracks are not sufficient already now avoid the other
			// controls
			// depart only if there are no alternate choices for me using the
			// available currently available tracks
			if (currentEntryAlternativeTracks.isEmpty()) {

				// trains are sorted by estimated departure time
				TreeMap<Integer, List<SimTrain>> sortedTrains = new TreeMap<>();

				for (SimTrain st : incomingTrains) {
					MacroTrainActualPathEntry e = stationAlgorithmsData.getTrainInStationEntry(st);

					if (e == null)
						e = stationAlgorithmsData.getAskForEntranceTrains().get(st);

					if (e == null)
						e = stationAlgorithmsData.getQueuedForEntranceTrains().get(st);

					// Here e is dereferenced without a null check. Every train in incomingTrains
					// must therefore have an entry in one of the three maps looked up above.
					if (!e.isDestination()) {
						sortedTrains.computeIfAbsent(e.getEstimatedDepartureTime(), k -> new ArrayList<>()).add(st);
					}
				}

				List<SimTrain> sortedTrainList = new ArrayList<>();
				for (List<SimTrain> sameTimeTrains : sortedTrains.values())
					sortedTrainList.addAll(sameTimeTrains);

				return sortedTrainList;
			}

			// check if there are enough tracks for all trains
			Set<MacroStationTrack> totalTracks = new LinkedHashSet<>(currentEntry.getAvailableStationTracks());

			for (SimTrain t : incomingTrains) {
				MacroTrainActualPathEntry e = stationAlgorithmsData.getQueuedForEntranceTrains()
						.get(t);
				if (e == null)
					e = stationAlgorithmsData.getAskForEntranceTrains().get(t);
				if (e == null)
					e = stationAlgorithmsData.getTrainInStationEntry(t);

				if (e != null)
					totalTracks.addAll(e.getAvailableStationTracks());
			}

			// add other trains that are already here
			for (SimTrain t : stationAlgorithmsData.getTrainsEnteredStation()) {
				MacroTrainActualPathEntry e = stationAlgorithmsData.getTrainInStationEntry(t);

				if (e != null) {
					totalTracks.addAll(e.getAvailableStationTracks());
				}
			}

			// append the trains that already arrived
			for (SimTrain st : stationAlgorithmsData.getTrainsEnteredStation()) {
				if (!incomingTrains.contains(st)) {
					incomingTrains.add(st);
				}
			}

			// the incoming trains (also the already arrived one) can proceed
			// when there exists another track FROM which I can choose
			// the first train can proceed when there are enough tracks for all
			// trains to be accommodated
			if (missingExitSignalOnDefaultTrack) {
				// With no exit signal on the default track, one track fewer is usable, so an equal
				// count already blocks. For example, 3 tracks and 3 trains blocks here, while the
				// other branch blocks only at 4 trains or a single track.
				if (totalTracks.size() <= incomingTrains.size())
					return incomingTrains;
			} else if (totalTracks.size() < incomingTrains.size() || totalTracks.size() == 1)
				return incomingTrains;

		}

		return Collections.emptySet();
	}

	public void trainExitedDispatchingArea(SimTrain train, MacroTrainPathEntry currentEntry) {
		Preconditions.checkArgument(currentEntry.getStation() == macroStation);

		// Origin entries and entries without a previous dispatcher entry have no entrance line to
		// release.
		if (currentEntry.isFirstEntry())
			return;

		if (currentEntry.getDispatcherPreviousEntry() == null)
			return;

		MacroLineSegment entranceLineSegment = currentEntry.getDispatcherEntranceLineSegment();

		if (entranceLineSegment.isSingleTrackLineSegment()) {
			SimLineSegmentDispatcher entranceLineDispatcher = factory.createEntityFor(entranceLineSegment,
					SimLineSegmentDispatcher.class);

			if (entranceLineDispatcher != null && entranceLineDispatcher.isTrainQueued(train)) {
				entranceLineDispatcher.removeIncomingTrain(train, macroStation);
			}

			// Platform data is cleared only for single-track entrances, the only case this
			// algorithm tracked.
			stationAlgorithmsData.removeAssignedPlatform(train);
			stationAlgorithmsData.removeNextTrainStation(train);
		}
	}

	public void onTrainSpawn(SimTrain train, MacroTrainPathEntry currentEntry, AvailableMicroTrainPaths availablePaths) {}

	public void onTrainKilled(SimTrain train) {
		// Assumes the killed train has a journal with a current entry.
		MacroTrainActualPathEntry entry = train.lookup(SimTrainJournal.class).getCurrentEntry();
		if (entry.getDispatcherPreviousEntry() == null)
			return;

		MacroLineSegment entranceLineSegment = entry.getDispatcherEntranceLineSegment();
		SimLineSegmentDispatcher entranceLineDispatcher = factory.createEntityFor(entranceLineSegment,
				SimLineSegmentDispatcher.class);

		if (entranceLineDispatcher.isTrainQueued(train)) {
			// The train is removed only when this station is an end of that line, so another
			// station's queue is left untouched.
			if (entranceLineSegment.getFrom() == macroStation || entranceLineSegment.getTo() == macroStation) {
				entranceLineDispatcher.removeIncomingTrain(train, macroStation);
			}
		}
	}
}
