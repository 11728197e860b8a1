/*
 * Decides, for one station's dispatcher, which other trains a train must wait for before it enters
 * past its home signal or leaves from its exit signal, and which micro route alternatives it may
 * still choose on tracks listed as mid-platform crossover sectors. onTrainSpawn, and
 * selectedAlternateTrack through it, splits each train's micro paths into inbound routes, outbound
 * routes, entrance overlaps and a warner flag, cached per path entry. The conflict checks read
 * these caches, most of them translating actual entries through alternateEntries first. Whether
 * two trains must swap order is left to a standard sorter or to a sorter chosen once from a
 * DispatcherSorterPrincipleDispatchingHint, while route-level clashes come from Micro.conflicts.
 * Exit route selection can record blocked exit tracks, which later home checks on that track
 * return as rules until trainReservedExitRoute removes them.
 */
package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.google.common.base.Preconditions;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationSide;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.dispatching.DispatcherSorterPrincipleDispatchingHint;
import com.cyrilia.trilogy.macro.train.dispatching.DispatchingHints;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.MicroRouteOverlapPath;
import com.cyrilia.trilogy.micro.model.MicroRouteOverlapType;
import com.cyrilia.trilogy.micro.model.dispatching.KeepExitOrderInStationAlgorithmConfiguration;
import com.cyrilia.trilogy.micro.model.items.Joint;
import com.cyrilia.trilogy.micro.model.items.MicroStationTrackJoint;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;
import com.cyrilia.trilogy.micro.model.routeclass.MainRouteClass;
import com.cyrilia.trilogy.micro.model.routeclass.MainRouteClassConfiguration;
import com.cyrilia.trilogy.micro.model.routeclass.WarnerRouteClass;
import com.cyrilia.trilogy.micro.model.routeclass.WarnerRouteClassConfiguration;
import com.cyrilia.trilogy.simulation.MacroActualTrainsConnection;
import com.cyrilia.trilogy.simulator.dispatching.AvailableMicroTrainPaths;
import com.cyrilia.trilogy.simulator.dispatching.SimStationDispatcherTrainOrdering;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.InterlockingRuleBuilder.Event;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class FullStationConflictDetection extends StationConflictDetection {

	/**
	 * Delay above which lookForHomeConflictingTrainCourse stops after the delay-independent axis
	 * conflicts and skips every reordering-based rule.
	 */
	private final double delayThreshold;
	private final SimStationDispatcherTrainOrdering simStationDispatcher;
	private final StationAlgorithmsData stationAlgorithmsData;
	/**
	 * 2 for the NONDEPENDENT_ENTRANCE_RULES_DEEP2 algorithm and 1 for every other configured
	 * algorithm.
	 */
	private final int outboundReservationDeepness;
	private final KeepExitOrderInStation keepExitOrderInStationDispatcher;
	private final SimEntityFactory factory;
	private final StationDispatcherStandardSorter stationDispatcherStandardSorter;
	/**
	 * Left null until the first pair of entries that both carry a
	 * DispatcherSorterPrincipleDispatchingHint; from then on it is never replaced, so the hint of
	 * that first entry decides the sorter for all later pairs in this station.
	 */
	private StationDispatchingSorter stationDispatcherSorter;
	private final Micro micro;
	/**
	 * Alternative inbound micro paths inside this station per planned or alternate path entry,
	 * each list running from the first route in the station up to the route that brings the train
	 * to a fitting stop; most checks use only the first alternative, or the one starting at a
	 * given home signal.
	 */
	private final Map<MacroTrainPathEntry, Set<List<MicroRoute>>> inboundTrainStationRoutes;
	/**
	 * Overlap paths beyond the last inbound route, stored only when that route has the main route
	 * class enabled and a non-empty overlap; read by the overlap checks of the home conflict
	 * search.
	 */
	private final Map<MacroTrainPathEntry, List<MicroRouteOverlapPath>> inboundTrainStationOverlaps;
	/**
	 * Holds only true values: an entry is present when a last inbound route has the warner route
	 * class enabled, which turns an overlap conflict into a CONFLICT_ON_EXIT hint instead of a
	 * rule.
	 */
	private final Map<MacroTrainPathEntry, Boolean> outboundTrainStationWarnerRoutePresence;
	/**
	 * Alternative outbound micro paths per entry: the routes following the inbound part, or the
	 * whole in-station path for plain departures.
	 */
	private final Map<MacroTrainPathEntry, Set<List<MicroRoute>>> outboundTrainStationRoutes;
	/**
	 * Routes a train may still pick at its home signal, computed once per entry by
	 * inboundRoutesCalculator and never refreshed afterwards.
	 */
	private final Map<MacroTrainPathEntry, Set<List<MicroRoute>>> selectableInboundTrainStationRoutes;
	/**
	 * Routes a train may still pick at its exit signal, computed once per entry by
	 * outboundRoutesCalculator and never refreshed afterwards.
	 */
	private final Map<MacroTrainPathEntry, Set<List<MicroRoute>>> selectableOutboundTrainStationRoutes;
	/**
	 * Maps an actual entry to the alternate-track entry chosen for it; since the route caches are
	 * rebuilt under the alternate entry, lookups go through this map, as getStationTrack and most
	 * check methods do.
	 */
	private final Map<MacroTrainActualPathEntry,MacroTrainPathEntry> alternateEntries;
	/**
	 * The path finder given at spawn, kept so selectedAlternateTrack can rebuild the caches for
	 * another track.
	 */
	private final Map<SimTrain,AvailableMicroTrainPaths> availablePathsMap;
	/**
	 * Exit rules in which a train blocks itself, keyed to a station track on its first outbound
	 * path; each is added to the home conflicts of any train whose target track is that track, and
	 * dropped once the train reserves its exit route.
	 */
	private final Map<StationInterlockingRule,MacroStationTrack> blokedExitTracks;
	/**
	 * Trimmed track names from the comma-separated configuration, so " 3A, 4B" gives {"3A", "4B"};
	 * a non-empty set enables path recalculation and micro path choice.
	 */
	private final Set<String> midplatformCrossoverSectors;

	public FullStationConflictDetection(SimEntityFactory factory,Micro micro, SimStationDispatcherTrainOrdering simStationDispatcher, StationAlgorithmsData stationAlgorithmsData, KeepExitOrderInStation keepExitOrderInStationDispatcher, KeepExitOrderInStationAlgorithmConfiguration configuration) {
		this.delayThreshold = configuration.getDelayThreshold();
		this.simStationDispatcher = simStationDispatcher;
		this.stationAlgorithmsData = stationAlgorithmsData;
		// Maps the configured algorithm to a reservation depth; any value other than the two
		// listed falls back to 1.
		switch (configuration.getStationDispatchingAlgorithm()) {
			case NONDEPENDENT_ENTRANCE_RULES:
				outboundReservationDeepness = 1;
				break;
			case NONDEPENDENT_ENTRANCE_RULES_DEEP2:
				outboundReservationDeepness = 2;
				break;
			default:
				outboundReservationDeepness = 1;
		}
		this.keepExitOrderInStationDispatcher = keepExitOrderInStationDispatcher;
		this.micro = micro;
		this.factory = factory;
		inboundTrainStationRoutes = new LinkedHashMap<>();
		inboundTrainStationOverlaps = new LinkedHashMap<>();
		outboundTrainStationWarnerRoutePresence = new LinkedHashMap<>();
		outboundTrainStationRoutes = new LinkedHashMap<>();
		selectableInboundTrainStationRoutes = new LinkedHashMap<>();
		selectableOutboundTrainStationRoutes = new LinkedHashMap<>();
		alternateEntries = new LinkedHashMap<>();
		availablePathsMap = new LinkedHashMap<>();
		blokedExitTracks = new LinkedHashMap<>();
		midplatformCrossoverSectors = new LinkedHashSet<>();
		// A missing sector list leaves the set empty, which makes matchStation and
		// needToChooseMicroPath return false.
		if (configuration.getMidplatformCrossoverSectors() != null) {
			for (String sector : configuration.getMidplatformCrossoverSectors().split(",")) {
				midplatformCrossoverSectors.add(sector.trim());
			}
		}

		// The standard sorter, used whenever either entry of a pair lacks a sorter hint, is
		// created with a reference to this detector.
		stationDispatcherStandardSorter=new StationDispatcherStandardSorter(this);
	}

	/**
	 * Builds the rules that hold train's entrance behind other trains, in up to five passes:
	 * delay-independent axis conflicts with trains that have not reached the station yet; then,
	 * only if the last known delay is within delayThreshold, entrance-versus-entrance conflicts,
	 * entrance-versus-exit route conflicts and overlap conflicts; and finally blocked exit track
	 * rules for the target track. Each rule reads as train ENTER waiting for the candidate's ENTER
	 * or EXIT; the LinkedHashSet keeps insertion order and drops equal rules.
	 */
	@Override
	public Set<StationInterlockingRule> lookForHomeConflictingTrainCourse(double time, SimTrain train, MacroTrainActualPathEntry currentEntry, SimStopSignal homeSignal) {
		Preconditions.checkNotNull(train);
		Preconditions.checkNotNull(currentEntry);
		// The cast requires the home signal's signalling signal to be a StopSignal, otherwise a
		// ClassCastException is thrown; this signal selects which inbound alternative of train is
		// compared.
		StopSignal currentEntryHomeSignal = (StopSignal) homeSignal.getSignallingSignal();
		LinkedHashSet<StationInterlockingRule> conflictingTrainCandidates = new LinkedHashSet<>();
		// Trains holding a home route reservation are inserted first, and the filter below adds
		// exit-asking trains only while they have not arrived, are not queued at a home signal and
		// do not start their run here.
		Map<SimTrain,MacroTrainActualPathEntry> notAlreadyArrivedTrains=new LinkedHashMap<>();
		notAlreadyArrivedTrains.putAll(keepExitOrderInStationDispatcher.getReservedHomeRouteTrains());
		
		for (Entry<SimTrain, MacroTrainActualPathEntry> e : Iterables.filter(
				keepExitOrderInStationDispatcher.getAskForExitTrains().entrySet(), 
				e1 -> !this.keepExitOrderInStationDispatcher.getTrainsArrivedInStation().contains(e1.getKey())
						&& !keepExitOrderInStationDispatcher.getAskForHomeTrains().getQueuedForEntranceTrains().containsKey(e1.getKey())
						&&  !e1.getValue().isOrigin())) {
			notAlreadyArrivedTrains.put(e.getKey(), e.getValue());
		}

		// Any listed train the dispatcher marks as uncontrolled aborts the whole search with a
		// RuntimeException, as it crossed the station axis without the home-signal announcement
		// these rules rely on.
		for(SimTrain st:notAlreadyArrivedTrains.keySet()) {
			if(this.simStationDispatcher.isUncontrolledTrain(st)) {
				throw new RuntimeException("Train "+st.getTrainNumber()+" passed the station axis of "+currentEntry.getStation().getName()+" station without announcing at home signal. Check the station area and Home signals or turn off dispatching for this station");
			}
		}

		/* 
		 * 	Verifico i conflitti dei treni che ancora non hanno attraversato l'asse in base a logiche
		 *  di priorita' indipendenti dal ritardo.
		 */
		for (Entry<SimTrain, MacroTrainActualPathEntry> candidateCrossingTrain : notAlreadyArrivedTrains.entrySet()) {
			MacroTrainActualPathEntry candidateActualPathEntry = candidateCrossingTrain.getValue();
			if(candidateCrossingTrain.getKey() != train) {
				// Walks back over predecessor entries that have not departed yet and stops at the
				// first one where the candidate stops at a station; e.g. predecessors E2 (pass,
				// not departed) and E1 (stop, not departed) give true, while a departed immediate
				// predecessor leaves it false.
				MacroTrainActualPathEntry prevEntry=candidateActualPathEntry.getPreviousEntry();
				boolean stoppedAtPreviousStation=false;
				while(!stoppedAtPreviousStation && prevEntry!=null && !prevEntry.isDeparted()) {
					stoppedAtPreviousStation=prevEntry.isStoppedAtStation();
					prevEntry=prevEntry.getPreviousEntry();
				}

				// A final entry without a connection marks a train ending its run here; such
				// trains, and trains still stopped upstream, are left out of axis conflicts.
				boolean lastEntry = candidateActualPathEntry.isLastEntry() && candidateActualPathEntry.getConnection() == null;
				if(!stoppedAtPreviousStation && !lastEntry  && checkDelayIndependentInboundRoutesConflict(currentEntry,currentEntryHomeSignal,candidateCrossingTrain.getKey(), candidateActualPathEntry)) {	
					// The trailing true marks the rule as delay-independent: train's entrance
					// waits for the candidate's exit.
					conflictingTrainCandidates.add(new StationInterlockingRule(train, Event.ENTER, candidateCrossingTrain.getKey(), candidateActualPathEntry,Event.EXIT,true));
				}
			}
		}

		Double lastKnownDelay;
		if(currentEntry.getDepartureDelay() == null) {
			lastKnownDelay=getLastKnownDelay(time, currentEntry,true);
		} else {
			lastKnownDelay=getLastKnownDelay(time, currentEntry,true);
		}

		/*
		 * Se i treni si trovano in un ritardo superiore ad un limite, non considero i conflitti che sono diversi 
		 * da quello di asse, per permettere di passare i treni in testa entrambi (non viene calcolato il conflitto
		 * di segnale con la partenza ritardata che provocherebbe una riduzione della capacita'.
		 */
		if(lastKnownDelay >delayThreshold) {
			return conflictingTrainCandidates;
		}

		// Trains queued at a home signal come first, then trains with a reserved home route; a
		// train in both keeps its first position but takes the reserved-route entry.
		Map<SimTrain,MacroTrainActualPathEntry> notAlreadyEnteredTrains=new LinkedHashMap<>();
		notAlreadyEnteredTrains.putAll(keepExitOrderInStationDispatcher.getAskForHomeTrains().getQueuedForEntranceTrains());
		notAlreadyEnteredTrains.putAll(keepExitOrderInStationDispatcher.getReservedHomeRouteTrains());

		for(SimTrain st:notAlreadyEnteredTrains.keySet()) {
			if(this.simStationDispatcher.isUncontrolledTrain(st)) {
				throw new RuntimeException("Train "+st.getTrainNumber()+" passed the station axis of "+currentEntry.getStation().getName()+" station without announcing at home signal. Check the station area and Home signals or turn off dispatching for this station");
			}
		}
		/*
		 * Altrimenti verifico tutti i possibili conflitti in base alle priorita' che ottengono con l'eventuale
		 * slittamento di treni in partenza, ma che ancora devono entrare in stazione.
		 */
		for (Entry<SimTrain, MacroTrainActualPathEntry> candidateCrossingTrain : notAlreadyEnteredTrains.entrySet()) {
			MacroTrainActualPathEntry candidateActualPathEntry = candidateCrossingTrain.getValue();
			if(candidateCrossingTrain.getKey() != train ) {
				// Only pairs the sorter wants reordered are checked for route conflicts, giving
				// rules in which train's entrance waits for the candidate's entrance.
				if(requireInboundInboundReordering(time, train,currentEntry,candidateCrossingTrain.getKey(), candidateActualPathEntry)) {
					if(checkNormalInboundRoutesConflict(currentEntry,currentEntryHomeSignal, candidateActualPathEntry)) {	
						conflictingTrainCandidates.add(new StationInterlockingRule(train, Event.ENTER, candidateCrossingTrain.getKey(), candidateActualPathEntry,Event.ENTER,false));
					}
				}
			}
		}

		// Departing candidates are trains asking for exit plus those already holding an exit route
		// reservation.
		Map<SimTrain,MacroTrainActualPathEntry> notAlreadyDepartedTrains=new LinkedHashMap<>();
		notAlreadyDepartedTrains.putAll(keepExitOrderInStationDispatcher.getAskForExitTrains());
		notAlreadyDepartedTrains.putAll(keepExitOrderInStationDispatcher.getReservedExitRouteTrains());
		for(SimTrain st:notAlreadyDepartedTrains.keySet()) {
			if(this.simStationDispatcher.isUncontrolledTrain(st)) {
				throw new RuntimeException("Train "+st.getTrainNumber()+" passed the station axis of "+currentEntry.getStation().getName()+" station without announcing at home signal. Check the station area and Home signals or turn off dispatching for this station");
			}
		}

		/* Calcolo i conflitti riguardanti il traino di treni nelle piste */
		if(inboundTrainStationRoutes.get(currentEntry)!=null) {
			for (Entry<SimTrain, MacroTrainActualPathEntry> candidateCrossingTrain : notAlreadyDepartedTrains.entrySet()) {
				MacroTrainActualPathEntry candidateActualPathEntry = candidateCrossingTrain.getValue();
				if(candidateCrossingTrain.getKey() != train) {
					// For candidates arriving, departing or turning back here, the train the
					// dispatcher reports on train's target track must leave first whatever the
					// sorter says, while any other candidate needs the sorter to ask for
					// reordering.
					if(candidateActualPathEntry.isSegmentBoundary()) {
						SimTrain stationTrackTrain=this.simStationDispatcher.isStationTrackFree(getStationTrack(currentEntry));
						if( 
								(stationTrackTrain != candidateCrossingTrain.getKey() &&
								requireInboundOutboundReordering(time, train,currentEntry,candidateCrossingTrain.getKey(), candidateActualPathEntry)) || 
								stationTrackTrain == candidateCrossingTrain.getKey() ) {
							if(checkInboundOutboundRoutesConflict(currentEntry,currentEntryHomeSignal, candidateActualPathEntry)) {	
								conflictingTrainCandidates.add(new StationInterlockingRule(train, Event.ENTER, candidateCrossingTrain.getKey(), candidateActualPathEntry,Event.EXIT,false));
							}
						}
					} else {
						// For candidates passing through, a reordering with a route conflict makes
						// a rule; failing that, a candidate that has begun to enter still makes
						// one when every inbound path of train at this signal reaches the start of
						// the candidate's exit path, the case the code treats as a possible
						// deadlock.
						if(requireInboundOutboundReordering(time, train,currentEntry,candidateCrossingTrain.getKey(), candidateActualPathEntry)
								&& checkInboundOutboundRoutesConflict(currentEntry,currentEntryHomeSignal, candidateActualPathEntry)) {
							conflictingTrainCandidates.add(new StationInterlockingRule(train,Event.ENTER, candidateCrossingTrain.getKey(), candidateActualPathEntry,Event.EXIT,false));
						} else if(stationAlgorithmsData.hasTrainBegunToEnter(candidateCrossingTrain.getKey())){
							if(isInboundTrainBlockingOutboundTrain(currentEntry,currentEntryHomeSignal, candidateActualPathEntry)) {	
								conflictingTrainCandidates.add(new StationInterlockingRule(train,Event.ENTER, candidateCrossingTrain.getKey(), candidateActualPathEntry,Event.EXIT,false));
							}
						}	
					}
				}
			}
		}

		/* Calcolo i conflitti sulle piste se alcune sono indipendentemente instradabili */
		if(inboundTrainStationOverlaps.get(currentEntry)!=null) {
			// Collects candidates that already got an entrance rule in the first loop, so the
			// second loop over entering trains does not add another for them.
			Set<SimTrain> alreadyCreatedEntranceRule=new LinkedHashSet<>();
			for (Entry<SimTrain, MacroTrainActualPathEntry> candidateCrossingTrain : notAlreadyDepartedTrains.entrySet()) {
				MacroTrainActualPathEntry candidateActualPathEntry = candidateCrossingTrain.getValue();
				if(candidateCrossingTrain.getKey() != train ) {
					if(requireInboundOutboundReordering(time, train,currentEntry,candidateCrossingTrain.getKey(), candidateActualPathEntry)) {
						if(checkInboundOverlapExitConflicts(currentEntry, candidateActualPathEntry)) {
							// A candidate that is also still to enter is ordered by entrance
							// instead of exit, and no rule is made at all when both use the same
							// inbound track.
							if(notAlreadyEnteredTrains.containsKey(candidateCrossingTrain.getKey())) {
								/* E' un reordinamento tra treno in partenza e treni in arrivo per il quale bisogna garantire che
								 * non debba mai superare il limite di 1 regolazione! Quindi bisogna mettere una precedenza di
								 * ingresso, ma solo quando il precedente sverso non e' sulla stessa pista di arrivo. */
								if(currentEntry.getInboundTrack() != candidateActualPathEntry.getInboundTrack()) {
									alreadyCreatedEntranceRule.add(candidateCrossingTrain.getKey());
									/* FIXME: Il treno in ingresso dovrebbe avere un suo riferimento */
									conflictingTrainCandidates.add(new StationInterlockingRule(train, Event.ENTER, candidateCrossingTrain.getKey(), candidateActualPathEntry,Event.ENTER,false));
								}
							} else {
								conflictingTrainCandidates.add(new StationInterlockingRule(train, Event.ENTER, candidateCrossingTrain.getKey(), candidateActualPathEntry,Event.EXIT,false));
							}
						}
					}
				}
			}
			// Second pass: trains still to enter whose first inbound path crosses train's
			// overlaps, again only across different inbound tracks.
			for (Entry<SimTrain, MacroTrainActualPathEntry> candidateCrossingTrain : notAlreadyEnteredTrains.entrySet()) {
				MacroTrainActualPathEntry candidateActualPathEntry = candidateCrossingTrain.getValue();
				if(candidateCrossingTrain.getKey() != train && !alreadyCreatedEntranceRule.contains(candidateCrossingTrain.getKey()) ) {
					if(requireInboundOutboundReordering(time, train,currentEntry,candidateCrossingTrain.getKey(), candidateActualPathEntry)) {
						if(checkInboundOverlapEntranceConflicts(currentEntry, candidateActualPathEntry)) {
							if(currentEntry.getInboundTrack() != candidateActualPathEntry.getInboundTrack()) {
								conflictingTrainCandidates.add(new StationInterlockingRule(train, Event.ENTER, candidateCrossingTrain.getKey(), candidateActualPathEntry,Event.ENTER,false));
							}
						}
					}
				}
			}
		}

		// Compared by identity against the alternate-aware target track; these self-blocking exit
		// rules come from outboundRoutesCalculator.
		for(Entry<StationInterlockingRule, MacroStationTrack> e:this.blokedExitTracks.entrySet()) {
			if(e.getValue()==getStationTrack(currentEntry)) {
				conflictingTrainCandidates.add(e.getKey());
			}
		}

		return conflictingTrainCandidates;
	}

	/**
	 * Returns the departing trains, those asking for exit or holding an exit reservation, whose
	 * exit must come before train's, each with its path entry, in the order the dispatcher lists
	 * them; uncontrolled trains abort with a RuntimeException as in the home search.
	 */
	@Override
	public Map<SimTrain, MacroTrainActualPathEntry> lookForExitExitConflictingTrainCourse(double time, SimTrain train, MacroTrainActualPathEntry currentEntry) {
		Preconditions.checkNotNull(train);
		Preconditions.checkNotNull(currentEntry);
		Map<SimTrain,MacroTrainActualPathEntry> notAlreadyDepartedTrains=new LinkedHashMap<>();
		notAlreadyDepartedTrains.putAll(keepExitOrderInStationDispatcher.getAskForExitTrains());
		notAlreadyDepartedTrains.putAll(keepExitOrderInStationDispatcher.getReservedExitRouteTrains());
		for(SimTrain st:notAlreadyDepartedTrains.keySet()) {
			if(this.simStationDispatcher.isUncontrolledTrain(st)) {
				throw new RuntimeException("Train "+st.getTrainNumber()+" passed the station axis of "+currentEntry.getStation().getName()+" station without announcing at home signal. Check the station area and Home signals or turn off dispatching for this station");
			}
		}
		Map<SimTrain, MacroTrainActualPathEntry> conflictingTrainCandidates = new LinkedHashMap<>();

		for(Entry<SimTrain, MacroTrainActualPathEntry> candidateCrossingTrain:notAlreadyDepartedTrains.entrySet()) {
			if(this.isInExitConflict(time,train,currentEntry,candidateCrossingTrain.getKey(),candidateCrossingTrain.getValue())){
				conflictingTrainCandidates.put(candidateCrossingTrain.getKey(), candidateCrossingTrain.getValue());
			}
		}

		return conflictingTrainCandidates;
	}

	/**
	 * Returns the trains entering the station that conflict with train's exit, and nothing when
	 * this entry has no cached outbound routes. Queued trains count only when the sorter asks for
	 * reordering, whereas trains that already reserved their home route count on any route
	 * conflict. The null stop signal makes the first inbound alternative the one compared.
	 */
	@Override
	public Map<SimTrain, MacroTrainActualPathEntry> lookForExitHomeConflictingTrainCourse(double time, SimTrain train, MacroTrainActualPathEntry currentEntry) {
		Preconditions.checkNotNull(train);
		Preconditions.checkNotNull(currentEntry);
		
		Map<SimTrain, MacroTrainActualPathEntry> conflictingTrainCandidates = new LinkedHashMap<>();

		if(outboundTrainStationRoutes.get(currentEntry)!=null) {

			/* Check possible conflict for train which needs to enter the station */
			for (Entry<SimTrain,MacroTrainActualPathEntry> candidateCrossingTrain:this.keepExitOrderInStationDispatcher.getAskForHomeTrains().getQueuedForEntranceTrains().entrySet()) {
				MacroTrainActualPathEntry candidateActualPathEntry = candidateCrossingTrain.getValue();
				if(candidateCrossingTrain.getKey() != train ) {
					if(requireOutboundInboundReordering(time, train,currentEntry,candidateCrossingTrain.getKey(), candidateActualPathEntry)) {
						if(checkInboundOutboundRoutesConflict(candidateCrossingTrain.getValue(),null, currentEntry)) {
							conflictingTrainCandidates.put(candidateCrossingTrain.getKey(), candidateCrossingTrain.getValue());
						}
					}
				}
			}

			/* Check possible conflict for train which needs to enter the station but has already done the route reservation */
			for (Entry<? extends SimTrain,? extends MacroTrainActualPathEntry> candidateCrossingTrain:this.keepExitOrderInStationDispatcher.getReservedHomeRouteTrains().entrySet()) {
				if(candidateCrossingTrain.getKey() != train ) {
					if(checkInboundOutboundRoutesConflict(candidateCrossingTrain.getValue(),null, currentEntry)) {
						conflictingTrainCandidates.put(candidateCrossingTrain.getKey(), candidateCrossingTrain.getValue());
					}
				}
			}

		}

		return conflictingTrainCandidates;
	}

	/**
	 * A candidate conflicts only if it differs from train, has an outbound track, the sorter wants
	 * reordering, it leaves from a different station track and the two first outbound paths
	 * conflict; the tests run in that order and stop at the first false.
	 */
	private boolean isInExitConflict(double time, SimTrain train,
			MacroTrainActualPathEntry currentEntry, SimTrain candidateTrain,
			MacroTrainActualPathEntry candidateActualPathEntry) {
		if(candidateTrain != train && candidateActualPathEntry.getOutboundTrack()!=null ) {
			return requireOutboundOutboundReordering(time, train,currentEntry,candidateTrain, candidateActualPathEntry)  && 
					getStationTrack(currentEntry) != getStationTrack(candidateActualPathEntry) && 
					checkOutboundConflict(currentEntry,candidateActualPathEntry);
		} else {
			return false;
		}
	}

	/**
	 * If both entries carry a sorter hint, the hint-selected sorter compares the first cached
	 * inbound path of each train and a missing cache gives false; otherwise the standard sorter
	 * decides from the entries alone. The route maps are read with the entries as given, not
	 * through alternateEntries.
	 */
	private boolean requireInboundInboundReordering(double time,SimTrain train, MacroTrainActualPathEntry currentEntry, SimTrain candidateTrain, MacroTrainActualPathEntry candidateEntry) {
		if(train == candidateTrain) {
			return false;
		}
		
		if(currentEntry.getDispatchingHint(DispatcherSorterPrincipleDispatchingHint.class)!=null && candidateEntry.getDispatchingHint(DispatcherSorterPrincipleDispatchingHint.class)!=null  ) {
			initialisePriorityDispatcherSorter(currentEntry.getDispatchingHint(DispatcherSorterPrincipleDispatchingHint.class));
			
			Set<List<MicroRoute>> trainPaths=this.inboundTrainStationRoutes.get(currentEntry);
			Set<List<MicroRoute>> candidateTrainPaths=this.inboundTrainStationRoutes.get(candidateEntry);
			if(trainPaths!=null && candidateTrainPaths!=null) {
				return this.stationDispatcherSorter.requireInboundInboundReordering(time,train,trainPaths.iterator().next(), currentEntry, candidateTrain, candidateTrainPaths.iterator().next(), candidateEntry);
			} else {
				return false;
			}
		} else {
			return this.stationDispatcherStandardSorter.requireInboundInboundReordering(time,train,currentEntry, candidateTrain, candidateEntry);
		}
	}

	/**
	 * Same scheme as requireInboundInboundReordering, with train's first inbound path against the
	 * candidate's first outbound path.
	 */
	private boolean requireInboundOutboundReordering(double time,SimTrain train, MacroTrainActualPathEntry currentEntry, SimTrain candidateTrain, MacroTrainActualPathEntry candidateEntry) {
		if(train == candidateTrain) {
			return false;
		}

		if(currentEntry.getDispatchingHint(DispatcherSorterPrincipleDispatchingHint.class)!=null && candidateEntry.getDispatchingHint(DispatcherSorterPrincipleDispatchingHint.class)!=null  ) {
			initialisePriorityDispatcherSorter(currentEntry.getDispatchingHint(DispatcherSorterPrincipleDispatchingHint.class));
			
			Set<List<MicroRoute>> trainPaths=this.inboundTrainStationRoutes.get(currentEntry);
			Set<List<MicroRoute>> candidateTrainPaths=this.outboundTrainStationRoutes.get(candidateEntry);
			if(trainPaths!=null && candidateTrainPaths!=null) {
				return this.stationDispatcherSorter.requireInboundOutboundReordering(time,train,trainPaths.iterator().next(), currentEntry, candidateTrain, candidateTrainPaths.iterator().next(), candidateEntry);
			} else {
				return false;
			}
		} else {
			return this.stationDispatcherStandardSorter.requireInboundOutboundReordering(time,train,currentEntry, candidateTrain, candidateEntry);
		}
		
	}
	
	/**
	 * Mirror of requireInboundOutboundReordering: train's first outbound path against the
	 * candidate's first inbound path.
	 */
	private boolean requireOutboundInboundReordering(double time,SimTrain train, MacroTrainActualPathEntry currentEntry, SimTrain candidateTrain, MacroTrainActualPathEntry candidateEntry) {
		if(train == candidateTrain) {
			return false;
		}

		if(currentEntry.getDispatchingHint(DispatcherSorterPrincipleDispatchingHint.class)!=null && candidateEntry.getDispatchingHint(DispatcherSorterPrincipleDispatchingHint.class)!=null  ) {
			initialisePriorityDispatcherSorter(currentEntry.getDispatchingHint(DispatcherSorterPrincipleDispatchingHint.class));
			
			Set<List<MicroRoute>> trainPaths=this.outboundTrainStationRoutes.get(currentEntry);
			Set<List<MicroRoute>> candidateTrainPaths=this.inboundTrainStationRoutes.get(candidateEntry);
			if(trainPaths!=null && candidateTrainPaths!=null) {
				return this.stationDispatcherSorter.requireOutboundInboundReordering(time,train,trainPaths.iterator().next(), currentEntry, candidateTrain, candidateTrainPaths.iterator().next(), candidateEntry);
			} else {
				return false;
			}
		} else {
			return this.stationDispatcherStandardSorter.requireOutboundInboundReordering(time,train,currentEntry, candidateTrain, candidateEntry);
		}
		
	}
	
	/**
	 * Same scheme with the first outbound path of both trains.
	 */
	private boolean requireOutboundOutboundReordering(double time,SimTrain train, MacroTrainActualPathEntry currentEntry, SimTrain candidateTrain, MacroTrainActualPathEntry candidateEntry) {
		if(train == candidateTrain) {
			return false;
		}

		if(currentEntry.getDispatchingHint(DispatcherSorterPrincipleDispatchingHint.class)!=null && candidateEntry.getDispatchingHint(DispatcherSorterPrincipleDispatchingHint.class)!=null  ) {
			initialisePriorityDispatcherSorter(currentEntry.getDispatchingHint(DispatcherSorterPrincipleDispatchingHint.class));
			
			Set<List<MicroRoute>> trainPaths=this.outboundTrainStationRoutes.get(currentEntry);
			Set<List<MicroRoute>> candidateTrainPaths=this.outboundTrainStationRoutes.get(candidateEntry);
			if(trainPaths!=null && candidateTrainPaths!=null) {
				return this.stationDispatcherSorter.requireOutboundOutboundReordering(time,train,trainPaths.iterator().next(), currentEntry, candidateTrain, candidateTrainPaths.iterator().next(), candidateEntry);
			} else {
				return false;
			}
		} else {
			return this.stationDispatcherStandardSorter.requireOutboundOutboundReordering(time,train,currentEntry, candidateTrain, candidateEntry);
		}
		
	}
	
	/**
	 * Creates the hint-selected sorter on first use only; later calls return at once whatever hint
	 * they carry. "lowerDelay" and "higherDelay" pick their sorters, and any other name,
	 * "priority" included, reaches the priority sorter because the default label falls through to
	 * that case.
	 */
	void initialisePriorityDispatcherSorter(DispatcherSorterPrincipleDispatchingHint junctionDispatchingSorterDispatchingHint) {
		if(stationDispatcherSorter!=null) {
			return;
		}
		
		switch(junctionDispatchingSorterDispatchingHint.getName()) {		
		case "lowerDelay":
			this.stationDispatcherSorter = new StationDispatchingLowerDelaySorter(this);
			return;
		case "higherDelay":
			this.stationDispatcherSorter = new StationDispatchingHigherDelaySorter(this);
			return;
		default:
		case "priority":
			this.stationDispatcherSorter = new StationDispatchingPriorityDelaySorter(this);
			return;
		}
	}


	/**
	 * Reports an axis conflict only when both trains have inbound routes, start at different
	 * signals, enter from opposite sides onto a shared station track, and some pair of their
	 * routes conflicts in Micro. Train 1's path is the alternative starting at train1StopSignal;
	 * if none matches, the loop stops on the last one, and a null signal keeps the first. Train 2
	 * always uses its first alternative.
	 */
	private boolean checkDelayIndependentInboundRoutesConflict(MacroTrainActualPathEntry trainEntry1,StopSignal train1StopSignal, SimTrain train2, MacroTrainActualPathEntry trainEntry2) {
		Preconditions.checkNotNull(trainEntry1);
		Preconditions.checkNotNull(trainEntry2);
		MacroTrainPathEntry train1e=trainEntry1;
		if(alternateEntries.containsKey(trainEntry1)) {
			train1e=alternateEntries.get(trainEntry1);
		}
		MacroTrainPathEntry train2e=trainEntry2;
		if(alternateEntries.containsKey(trainEntry2)) {
			train2e=alternateEntries.get(trainEntry2);
		}

		Set<List<MicroRoute>> inboundRoutes1 = inboundTrainStationRoutes.get(train1e);
		Set<List<MicroRoute>> inboundRoutes2 = inboundTrainStationRoutes.get(train2e);
		if (inboundRoutes1 != null && !inboundRoutes1.isEmpty() && inboundRoutes2 != null && !inboundRoutes2.isEmpty()) {
			Iterator<List<MicroRoute>> inboundPathIterator = inboundRoutes1.iterator();
			List<MicroRoute> p1 = inboundPathIterator.next();
			while(train1StopSignal != null && !Objects.equals(p1.get(0).getStartingSignal(), train1StopSignal) && inboundPathIterator.hasNext()) {
				p1 = inboundPathIterator.next();
			}

			List<MicroRoute> p2 = inboundRoutes2.iterator().next();
			// Two trains waiting at the same starting signal are never reported here.
			if(Objects.equals(p1.get(0).getStartingSignal(), p2.get(0).getStartingSignal())) {
				return false;
			}

			if(areTrainEnteringFromDifferentSideUsingSameTrack(trainEntry1,p1,train2,trainEntry2,p2)) {
				return checkConflict(p1, p2);
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Same choice of paths as the axis check but without the side and shared-track condition, so
	 * any Micro conflict between the two inbound paths counts.
	 */
	private boolean checkNormalInboundRoutesConflict(MacroTrainActualPathEntry train1, StopSignal train1StopSignal, MacroTrainActualPathEntry train2) {
		Preconditions.checkNotNull(train1);
		Preconditions.checkNotNull(train2);
		MacroTrainPathEntry train1e=train1;
		if(alternateEntries.containsKey(train1)) {
			train1e=alternateEntries.get(train1);
		}
		MacroTrainPathEntry train2e=train2;
		if(alternateEntries.containsKey(train2)) {
			train2e=alternateEntries.get(train2);
		}

		Set<List<MicroRoute>> inboundRoutes1 = inboundTrainStationRoutes.get(train1e);
		Set<List<MicroRoute>> inboundRoutes2 = inboundTrainStationRoutes.get(train2e);
		if (inboundRoutes1 != null && !inboundRoutes1.isEmpty() && inboundRoutes2 != null && !inboundRoutes2.isEmpty()) {
			Iterator<List<MicroRoute>> inboundPathIterator = inboundRoutes1.iterator();
			List<MicroRoute> p1 = inboundPathIterator.next();
			/* The forbidden paths are the ones marked as 'too long to enter', but sometimes we have the need to go back on those paths,
			 * in order to let the other blocking train to finish its entrance in the station track. */
			while(train1StopSignal != null &&  !Objects.equals(p1.get(0).getStartingSignal(), train1StopSignal) && inboundPathIterator.hasNext()) {
				p1 = inboundPathIterator.next();
			}

			List<MicroRoute> p2 = inboundRoutes2.iterator().next();
			if(Objects.equals(p1.get(0).getStartingSignal(), p2.get(0).getStartingSignal())) {
				return false;
			}
			return checkConflict(p1, p2);
		} else {
			return false;
		}
	}

	/**
	 * Decides whether an entering and a departing train need ordering. With routes on both sides
	 * it returns false when the exit path ends on its own starting signal, when the inbound path
	 * starts at the far side of any vertex on the exit path, or when any exit route starts or ends
	 * at a signal used by any inbound alternative; only then does it look for a Micro conflict.
	 */
	private boolean checkInboundOutboundRoutesConflict(MacroTrainActualPathEntry inboundTrain, StopSignal inboundTrainStopSignal, MacroTrainActualPathEntry outboundTrain) {
		MacroTrainPathEntry inboundTrainE=inboundTrain;
		if(alternateEntries.containsKey(inboundTrain)) {
			inboundTrainE=alternateEntries.get(inboundTrain);
		}
		MacroTrainPathEntry outboundTrainE=outboundTrain;
		if(alternateEntries.containsKey(outboundTrain)) {
			outboundTrainE=alternateEntries.get(outboundTrain);
		}

		Set<List<MicroRoute>> inboundRoutes = inboundTrainStationRoutes.get(inboundTrainE);
		Set<List<MicroRoute>> outboundRoutes = outboundTrainStationRoutes.get(outboundTrainE);
		if (inboundRoutes != null && !inboundRoutes.isEmpty()) {
			if(outboundRoutes != null && !outboundRoutes.isEmpty()) {
				Iterator<List<MicroRoute>> inboundPathIterator=inboundRoutes.iterator();
				List<MicroRoute> inboundPath=inboundPathIterator.next();
				while(inboundTrainStopSignal!=null && !Objects.equals(inboundPath.get(0).getStartingSignal(),inboundTrainStopSignal) && inboundPathIterator.hasNext()) {
					inboundPath=inboundPathIterator.next();
				}

				List<MicroRoute> outboundPath=outboundRoutes.iterator().next();

				/* Un percorso di uscita che termina sul proprio segnale di partenza non e' in conflitto */
				if(outboundPath.get(outboundPath.size()-1).getEndingSignal()==outboundPath.get(0).getStartingSignal()) {
					return false;
				} 

				/* Check for approaching trains which arrive from the front */
				for(MicroRoute mr:outboundPath) {
					for(Vertex v:mr.getVertices()) {
						if(inboundPath.get(0).getStartingVertex()==v.getOtherVertex()) {
							return false;
						}
					}
				}

				//TODO: Manage outbound trains on multiple routes

				/* If I enter in a shunting area, I can have multiple movements for inbound trains, but I want an exit only if
				 * there is access to the chosen inbound entrance route. 
				 * If some of the outbound routes overlap it means that there is no conflict anyway.
				 */
				Set<StopSignal> inboundSignals=new LinkedHashSet<StopSignal>();
				// Signals of all inbound alternatives, not only the chosen one, are gathered, so
				// sharing a signal with any of them clears the pair.
				for(List<MicroRoute> lr:inboundRoutes) {
					for(MicroRoute r:lr) {
						inboundSignals.add(r.getStartingSignal());
						inboundSignals.add(r.getEndingSignal());
					}
					
				}
				for(List<MicroRoute> lr:outboundRoutes) {
					for(MicroRoute r:lr) {
						if(inboundSignals.contains(r.getStartingSignal()) || inboundSignals.contains(r.getEndingSignal())) {
							return false;
						}
					}
				}
				return checkConflict(inboundPath, outboundPath);

			}else if(outboundTrain.getConnection()!=null){

				/* E' possibile che la connessione sia avvenuto, ma il treno debba ancora attraversare la stazione. In quel caso
				 * va considerato comunque un conflitto anche se il percorso non e' stato calcolato. Facciamo si che la partenza
				 * dalla stazione invece sia impedita fino a quando non arriva un treno connesso utilizzando la falsa percezione
				 * di essere in conflitto */
				boolean arrived = false;
				// With no outbound routes cached but a connection, the departing train counts as
				// conflicting once any incoming connected entry has arrived, yet meeting the
				// inbound train itself among them returns false at once. Example: A arrived, then
				// the inbound train's entry gives false; A arrived and C not, inbound train
				// absent, gives true.
				for(MacroTrainActualPathEntry incomingTrain : outboundTrain.getConnection().getIncomingPathEntries()) {
					arrived |= incomingTrain.isArrived();
					if(incomingTrain.getMacroTrain()==inboundTrain.getMacroTrain()) {
						return false;
					}
				}

				return arrived;

			}else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * True only when at least one inbound alternative starts at inboundTrainStopSignal and every
	 * such alternative passes a vertex whose other vertex is the starting vertex of the departing
	 * train's first exit path; one alternative that avoids it gives false. The flag is reset for
	 * each alternative.
	 */
	private boolean isInboundTrainBlockingOutboundTrain(MacroTrainActualPathEntry inboundTrain, StopSignal inboundTrainStopSignal, MacroTrainActualPathEntry outboundTrain) {
		MacroTrainPathEntry inboundTrainE=inboundTrain;
		if(alternateEntries.containsKey(inboundTrain)) {
			inboundTrainE=alternateEntries.get(inboundTrain);
		}
		MacroTrainPathEntry outboundTrainE=outboundTrain;
		if(alternateEntries.containsKey(outboundTrain)) {
			outboundTrainE=alternateEntries.get(outboundTrain);
		}

		Set<List<MicroRoute>> inboundRoutes = inboundTrainStationRoutes.get(inboundTrainE);
		Set<List<MicroRoute>> outboundRoutes = outboundTrainStationRoutes.get(outboundTrainE);
		if (inboundRoutes != null && !inboundRoutes.isEmpty() && outboundRoutes != null && !outboundRoutes.isEmpty()) {
			List<MicroRoute> outboundPath=outboundRoutes.iterator().next();

			Iterable<List<MicroRoute>> filteredInboundRoutes = FluentIterable.from(inboundRoutes).filter(
				// Inbound route could be empty if the train just passed the corner signal
				e -> !e.isEmpty() && Objects.equals(e.get(0).getStartingSignal(), inboundTrainStopSignal));
			// No alternative starting at this signal means the entering train is not counted as
			// blocking.
			if(Iterables.isEmpty(filteredInboundRoutes)){
				return false;
			}

			boolean possibleInboundOutboundDeadlock;
			for(List<MicroRoute> inboundPath : filteredInboundRoutes){
				possibleInboundOutboundDeadlock = false;
				for(MicroRoute mr: inboundPath) {
					for(Vertex v:mr.getVertices()) {
						if(outboundPath.get(0).getStartingVertex()==v.getOtherVertex()) {
							possibleInboundOutboundDeadlock = true;
						}
					}
				}
				if(!possibleInboundOutboundDeadlock){
					return false;
				}
			}
			return true;

		} else {
			return false;
		}
	}

	/**
	 * Counts train's overlaps that meet the departing train's exit path. If any overlap is
	 * SWINGING, every overlap must meet it; otherwise one is enough. Example: three overlaps, one
	 * swinging, two meeting gives no conflict; with none swinging the same two give a conflict.
	 * The warner flag is read with the actual entry, not the alternate key.
	 */
	private boolean checkInboundOverlapExitConflicts(MacroTrainActualPathEntry inboundTrain, MacroTrainActualPathEntry outboundTrain) {
		MacroTrainPathEntry inboundTrainE=inboundTrain;
		if(alternateEntries.containsKey(inboundTrain)) {
			inboundTrainE=alternateEntries.get(inboundTrain);
		}
		MacroTrainPathEntry outboundTrainE=outboundTrain;
		if(alternateEntries.containsKey(outboundTrain)) {
			outboundTrainE=alternateEntries.get(outboundTrain);
		}

		List<MicroRouteOverlapPath> overlaps = inboundTrainStationOverlaps.get(inboundTrainE);
		Set<List<MicroRoute>> outboundRoutes2 = outboundTrainStationRoutes.get(outboundTrainE);
		if(outboundRoutes2==null) {
			return false;
		}
		// Only the first exit alternative is compared.
		List<MicroRoute> op2 = outboundRoutes2.iterator().next();

		boolean swingingOverlap=false;
		int overlapsInConflit=0;
		for(MicroRouteOverlapPath overlap:overlaps) {
			if(overlap.getType()==MicroRouteOverlapType.SWINGING) {
				swingingOverlap=true;
			}
			overlapsInConflit+=checkOverlapConflict(overlap, op2)?1:0;
		}

		boolean overlapConflict;
		if(swingingOverlap) {
			overlapConflict=overlaps.size()==overlapsInConflit;
		} else {
			overlapConflict=overlapsInConflit>0;
		}

		/* Se un treno in partenza possiede un "segnale di rallentamento" su alcuni dei deviatoi, e' necessario
		 * evitare che diventino conflittuali nella circolazione con treni in arrivo sulla stessa pista, altrimenti
		 * una volta atterrato il primo arrivo, il secondo deve attendere che il primo parta. Quindi ignoro loverlap
		 * e considero in conflitto il treno in arrivo, anche se in realta' quelle due circolazioni possono essere eseguite
		 * anche parallelamente */
		if(overlapConflict && Objects.equals(outboundTrainStationWarnerRoutePresence.get(inboundTrain),true)) {
			// The hint is put on the entering train's entry before returning false, so the case is
			// handled through the hint rather than as a rule.
			inboundTrain.addActualDispatchingHint(DispatchingHints.CONFLICT_ON_EXIT);
			return false;
		}

		return overlapConflict;
	}

	/**
	 * Same counting as checkInboundOverlapExitConflicts, but against the first inbound path of
	 * another entering train; the warner flag and the hint concern the train that owns the
	 * overlaps.
	 */
	private boolean checkInboundOverlapEntranceConflicts(MacroTrainActualPathEntry inboundTrainOverlap, MacroTrainActualPathEntry inboundTrain) {

		MacroTrainPathEntry inboundTrainEOverlap=inboundTrainOverlap;
		if(alternateEntries.containsKey(inboundTrainOverlap)) {
			inboundTrainEOverlap=alternateEntries.get(inboundTrainOverlap);
		}
		MacroTrainPathEntry inboundTrainE=inboundTrain;
		if(alternateEntries.containsKey(inboundTrain)) {
			inboundTrainE=alternateEntries.get(inboundTrain);
		}

		List<MicroRouteOverlapPath> overlaps = inboundTrainStationOverlaps.get(inboundTrainEOverlap);
		Set<List<MicroRoute>> inboundRoutes2 = inboundTrainStationRoutes.get(inboundTrainE);
		if(inboundRoutes2==null) {
			return false;
		}
		List<MicroRoute> op2 = inboundRoutes2.iterator().next();

		boolean swingingOverlap=false;
		int overlapsInConflit=0;
		for(MicroRouteOverlapPath overlap:overlaps) {
			if(overlap.getType()==MicroRouteOverlapType.SWINGING) {
				swingingOverlap=true;
			}
			overlapsInConflit+=checkOverlapConflict(overlap, op2)?1:0;
		}

		boolean overlapConflict;
		if(swingingOverlap) {
			overlapConflict=overlaps.size()==overlapsInConflit;
		} else {
			overlapConflict=overlapsInConflit>0;
		}

		/* Se un treno in partenza possiede un "segnale di rallentamento" su alcuni dei deviatoi, e' necessario
		 * evitare che diventino conflittuali nella circolazione con treni in arrivo sulla stessa pista, altrimenti
		 * una volta atterrato il primo arrivo, il secondo deve attendere che il primo parta. Quindi ignoro loverlap
		 * e considero in conflitto il treno in arrivo, anche se in realta' quelle due circolazioni possono essere eseguite
		 * anche parallelamente */
		if(overlapConflict && Objects.equals(outboundTrainStationWarnerRoutePresence.get(inboundTrainOverlap),true)) {
			inboundTrainOverlap.addActualDispatchingHint(DispatchingHints.CONFLICT_ON_EXIT);
			return false;
		}

		return overlapConflict;
	}

	/**
	 * Compares two departing trains by their first outbound paths, read without alternateEntries
	 * translation. Paths starting at the same signal, or where train 1 starts at the signal ending
	 * train 2's first route, are not reported; otherwise any Micro conflict between their routes
	 * counts.
	 */
	private boolean checkOutboundConflict(MacroTrainActualPathEntry train1, MacroTrainActualPathEntry train2) {
		Set<List<MicroRoute>> outgoingRoutes1 = outboundTrainStationRoutes.get(train1);
		Set<List<MicroRoute>> outgoingRoutes2 = outboundTrainStationRoutes.get(train2);
		if (outgoingRoutes1 != null && !outgoingRoutes1.isEmpty() && outgoingRoutes2 != null && !outgoingRoutes2.isEmpty()) {
			List<MicroRoute> p1 = outgoingRoutes1.iterator().next();
			List<MicroRoute> p2 = outgoingRoutes2.iterator().next();

			// Tratto con positivita' incroci nello stesso punto
			if(p1.get(0).getStartingSignal()==p2.get(0).getStartingSignal() ||
					p1.get(0).getStartingSignal()==p2.get(0).getEndingSignal()) {
				return false;
			}
			return checkConflict(p1, p2);
		} else {
			return false;
		}
	}

	/* Check for the case where the two trains enter using the same track but from the two different sides of the platform */
	private boolean areTrainEnteringFromDifferentSideUsingSameTrack(MacroTrainActualPathEntry trainEntry1,
			List<MicroRoute> path1, SimTrain train2, MacroTrainActualPathEntry trainEntry2,
			List<MicroRoute> path2) {
		// Both entries must belong to the same station, else an IllegalArgumentException is
		// thrown; an unknown side for either inbound track, or the same side for both, gives
		// false.
		Preconditions.checkArgument(trainEntry1.getStation()==trainEntry2.getStation());
		MacroStationSide side1=trainEntry1.getStation().getSide(trainEntry1.getInboundTrack());
		MacroStationSide side2=trainEntry2.getStation().getSide(trainEntry2.getInboundTrack());
		if(side1==null || side2==null || side1==side2) {
			return false;
		}

		// Connection entries are never reported; for the others, a train that already holds the
		// SimRoute of its path's last route is not reported either.
		if(!trainEntry2.isConnection()) {
			/* Se il treno ha gia' riservato l'ultimo percorso di ingresso, non lo considero in conflitto.
			 * Altrimenti controllo se i due percorsi hanno binari di stazione in comune. */
			SimRoute sr=factory.createEntityFor(path2.get(path2.size()-1), SimRoute.class);
			if(sr.isReservedTo(train2)) {
				return false;
			}
		
			Set<MacroStationTrack> tracks1=new LinkedHashSet<>();
			for(MicroRoute r:path1) {
				Iterables.addAll(tracks1,r.getMacroStationTracks());
			}

			Set<MacroStationTrack> tracks2=new LinkedHashSet<>();
			for(MicroRoute r:path2) {
				Iterables.addAll(tracks2,r.getMacroStationTracks());
			}

			// Gathers the station tracks of every route on each path; any shared track means both
			// trains enter onto the same track from opposite sides.
			return !Collections.disjoint(tracks1, tracks2);
		} else {
			return false;
		}

	}

	/**
	 * Returns true at the first pair of routes, one from each path, that Micro reports as
	 * conflicting; an empty path gives false.
	 */
	private boolean checkConflict(List<MicroRoute> path,
			List<MicroRoute> conflictingPath) {
		for (MicroRoute r : path) {
			for (MicroRoute cr : conflictingPath) {
				if (micro.conflicts(r, cr)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Only the first route whose starting vertex differs from the overlap's start is examined: its
	 * joints are compared with the overlap's joints and the result is returned at once. A path
	 * whose routes all start at the overlap's starting vertex gives false.
	 */
	private boolean checkOverlapConflict(MicroRouteOverlapPath overlapPath,
			List<MicroRoute> path) {		
		for (MicroRoute r : path) {
			if(r.getStartingVertex()!=overlapPath.getStartingVertex()) {
				/* Un percorso di inoltrepasso di deviatoio interseca i percorsi di accesso fino al punto in comune */
				List<Joint> routeJoints=r.getVertices().stream().map(t->t.getJoint()).collect(Collectors.toList());
				List<Joint> overlapJoints=overlapPath.getVertices().stream().map(t->t.getJoint()).collect(Collectors.toList());
				return !Collections.disjoint(routeJoints, overlapJoints);
			}
		}
		return false;
	}


	/**
	 * Rebuilds the cached route data for train at this entry: every cache entry of the train's
	 * macro train is cleared first, then a route set is chosen by entry kind and each path is
	 * split into inbound and outbound routes inside this station. Entries that are neither segment
	 * boundaries nor at a station track leave the caches empty.
	 */
	@Override
	public void onTrainSpawn(SimTrain train,MacroTrainPathEntry currentEntry,AvailableMicroTrainPaths availablePaths) {
		Preconditions.checkArgument(currentEntry.getStation()==this.simStationDispatcher.getMacroStation());
		// Stored before the caches are cleared, so a later selectedAlternateTrack can rerun this
		// method with the same paths.
		availablePathsMap.put(train,availablePaths);
		clearTrainStationRoutes(train);

		Set<List<MicroRoute>> routeSet;
		boolean addToInboundRoutes=true;
		// At segment boundaries a pass caches nothing, a turnback joins each arrival with each
		// departure whose first joint lies on that arrival, an arrival uses arrival paths, and
		// anything else uses departure paths that go straight to outbound.
		if(currentEntry.isSegmentBoundary()) {
			if(currentEntry.isPass()) {
				routeSet=Collections.emptySet();
			} else if(currentEntry.isTurnback()) {
				routeSet=new LinkedHashSet<>();
				Set<List<MicroRoute>> arrivalRouteSet=availablePaths.findArrival(currentEntry);
				Set<List<MicroRoute>> departureRouteSet=availablePaths.findDeparture(currentEntry);
				for(List<MicroRoute> arrivalPath:arrivalRouteSet) {
					for(List<MicroRoute> departurePath:departureRouteSet) {
						// Example: arrival routes R1, R2 and a departure D1 starting at a joint on
						// R2 give the combined path R1, R2, D1; a departure starting anywhere else
						// is not paired.
						Joint departureStartingJoint = departurePath.get(0).getStartingVertex().getJoint();
						boolean commonJoint=false;
						for(MicroRoute mr:arrivalPath) {
							if(mr.getVertices().stream().anyMatch(t->t.getJoint() == departureStartingJoint)) {
								commonJoint=true;
							}
						}
						if(commonJoint) {
							LinkedList<MicroRoute> route=new LinkedList<>(arrivalPath);
							route.addAll(departurePath);
							routeSet.add(route);
						}
					}
				}
			} else if(currentEntry.isArrival()) {
				routeSet=availablePaths.findArrival(currentEntry);
			} else {
				routeSet=availablePaths.findDeparture(currentEntry);
				addToInboundRoutes=false;
			}
		} else if(currentEntry.isAtStationTrack()){
			// For a stop at a station track, a pass-through path starting at a non-home signal of
			// this station is overwritten in place by the first arrival followed by the first
			// departure, when that arrival ends at the departure's starting signal.
			routeSet=availablePaths.findPassThrough(currentEntry);
			if(!currentEntry.isPass()) {
				for(List<MicroRoute> path:routeSet) {
					if(!path.get(0).getStartingSignal().isHomeSignal()) {
						if(path.get(0).getStartingSignal().getMacroStation()==currentEntry.getStation()) {
							List<MicroRoute> arrivalRouteSet=availablePaths.findArrival(currentEntry).iterator().next();
							List<MicroRoute> departureRouteSet=availablePaths.findDeparture(currentEntry).iterator().next();
							if(arrivalRouteSet.get(arrivalRouteSet.size()-1).getEndingSignal()==departureRouteSet.get(0).getStartingSignal()) {
								path.clear();
								path.addAll(arrivalRouteSet);
								path.addAll(departureRouteSet);
							}
						}
					}
				}
			}
		} else {
			return;
		}

		// Each path is split at the route that brings the train to a fitting stop: routes starting
		// in this station go inbound until, once the train's station track has been seen, a route
		// ends at a signal that allows the train's length and, for passing trains, is not inner;
		// later routes go outbound. The stopping route itself stays inbound.
		double trainsetLength=train.getCurrentTrainset().getLength();
		for(List<MicroRoute> routes:routeSet) {
			boolean addToInboundRoutes2=addToInboundRoutes;
			// An origin train is already on its station track, so the first route ending at a
			// fitting signal closes its inbound part.
			boolean stationTrackFound = currentEntry.isOrigin();
			List<MicroRoute> inboundStationRoutes=new ArrayList<>();
			List<MicroRoute> outboundStationRoutes=new ArrayList<>();
			// Example: a 400-long train on track T with routes R1 (no track), R2 (track T, end
			// signal without length limit), R3: R1 and R2 go inbound, the flag flips after R2 and
			// R3 goes outbound; had R2's signal allowed only 300, R3 would be inbound too.
			for(MicroRoute route:routes) {
				if(route.getStartingVertex().getJoint().getMacroStation()==this.simStationDispatcher.getMacroStation()) {
					if(addToInboundRoutes2) {
						inboundStationRoutes.add(route);
					} else {
						outboundStationRoutes.add(route);
					}

					if(Objects.equals(route.getMacroStationTrack(), currentEntry.getStationTrack())) {
						stationTrackFound = true;
					}

					/* Ignoro i percorsi che fermano i treni con segnali piu' brevi del treno in arrivo, o i segnali interni 
					 * per i treni in transito */
					if( stationTrackFound &&
							(route.getEndingSignal().getMaximumTrainLength()==null ||
							route.getEndingSignal().getMaximumTrainLength()>=trainsetLength) && 
							(!currentEntry.isPass() || !route.getEndingSignal().isInnerSignal()) ) {
						/* This route reaches the end where we'd like to place our train */
						addToInboundRoutes2=false;
					}
				}
			}

			// New inbound lists are merged into the entry's alternatives: a list already contained
			// in an existing one is dropped, and an existing one found inside the new list at an
			// index above 0 is replaced. Example: existing [B, C] and new [A, B, C] give index 1,
			// so [B, C] is removed and [A, B, C] added; an existing [A, B] stays beside [A, B, C],
			// its index being 0.
			if(!inboundStationRoutes.isEmpty()) {
				Set<List<MicroRoute>> setInboundAlternateRoutes = inboundTrainStationRoutes.get(currentEntry);
				if(setInboundAlternateRoutes == null) {
					setInboundAlternateRoutes=new LinkedHashSet<>();
					inboundTrainStationRoutes.put(currentEntry, setInboundAlternateRoutes);
				}

				boolean validInboundStationRoutes = true;
				for(Iterator<List<MicroRoute>> it = setInboundAlternateRoutes.iterator();it.hasNext();) {
					List<MicroRoute> path = it.next();
					if(Collections.indexOfSubList(path, inboundStationRoutes) >= 0 ) {
						validInboundStationRoutes = false;
					}
					/* Se invece il nuovo percorso e' piu' lungo e include il precedente, rimuovo il
					 * percorso che c'era.
					 */
					if(Collections.indexOfSubList(inboundStationRoutes, path) > 0) {
						validInboundStationRoutes = true;
						it.remove();
					}
				}

				if(validInboundStationRoutes) {
					setInboundAlternateRoutes.add(inboundStationRoutes);
				}

				/* Cerco se anche nell'ultimo percorso c'e' un possibile 'overlap' che indichi che si puo'
				 * uscire anche in circolazione dal deviatoio. */
				MicroRoute lastInboundRoute = inboundStationRoutes.get(inboundStationRoutes.size()-1);
				Optional<MainRouteClassConfiguration> mainConf = lastInboundRoute.getRouteClassesConfiguration().getConfigurationIfEnabled(MainRouteClass.getInstance());
				if(mainConf.isPresent()) {
					if(lastInboundRoute.getOverlap() != null) {
						List<MicroRouteOverlapPath> pathList = lastInboundRoute.getOverlap().getPaths();
						if(pathList != null && !pathList.isEmpty()) {
							inboundTrainStationOverlaps.put(currentEntry,pathList);
						}
					}
				}
				
				Optional<WarnerRouteClassConfiguration> warnerConf = lastInboundRoute.getRouteClassesConfiguration().getConfigurationIfEnabled(WarnerRouteClass.getInstance());
				if(warnerConf.isPresent()) {
					outboundTrainStationWarnerRoutePresence.put(currentEntry,true);
				}
			}

			// Outbound lists are added without sub-list merging; equal lists collapse in the
			// LinkedHashSet.
			if(!outboundStationRoutes.isEmpty()) {
				Set<List<MicroRoute>> setOutoundAlternateRoutes = outboundTrainStationRoutes.get(currentEntry);
				if(setOutoundAlternateRoutes == null) {
					setOutoundAlternateRoutes=new LinkedHashSet<>();
					outboundTrainStationRoutes.put(currentEntry, setOutoundAlternateRoutes);
				}
				setOutoundAlternateRoutes.add(outboundStationRoutes);

			}
		}

	}

	/**
	 * Records the alternate entry and rebuilds the caches under it; the clear step in onTrainSpawn
	 * drops all data of the train's macro train, including that under the actual entry, so later
	 * lookups translate through alternateEntries. onTrainSpawn must already have stored this
	 * train's paths, and both entries must share station and macro train.
	 */
	@Override
	void selectedAlternateTrack(SimTrain train,MacroTrainActualPathEntry currentEntry, MacroTrainPathEntry alternateEntry) {
		Preconditions.checkNotNull(train);
		Preconditions.checkNotNull(currentEntry);
		Preconditions.checkNotNull(alternateEntry);
		Preconditions.checkArgument(currentEntry.getStation()==alternateEntry.getStation());
		Preconditions.checkArgument(currentEntry.getMacroTrain()==alternateEntry.getMacroTrain());
		alternateEntries.put(currentEntry,alternateEntry);
		this.onTrainSpawn(train, alternateEntry, availablePathsMap.get(train));		
	}

	/**
	 * Target station track, taken from the alternate entry when one was selected.
	 */
	MacroStationTrack getStationTrack(MacroTrainActualPathEntry currentEntry) {
		if(alternateEntries.containsKey(currentEntry)) {
			return alternateEntries.get(currentEntry).getStationTrack();
		}
		return currentEntry.getStationTrack();
	}

	/**
	 * Only the four route caches are cleared; selectable routes, alternate entries and blocked
	 * exit tracks stay. Entries are matched by macro train, so every entry of that train in this
	 * station goes, not only the one being rebuilt.
	 */
	private void clearTrainStationRoutes(SimTrain train) {
		/* Clear the train's route, overlap and warner data from the previous train course */
		for(Iterator<Entry<MacroTrainPathEntry, Set<List<MicroRoute>>>> entryRouteIterator=inboundTrainStationRoutes.entrySet().iterator();entryRouteIterator.hasNext();) {
			if(Objects.equals(entryRouteIterator.next().getKey().getMacroTrain(), train.getMacroTrain())) {
				entryRouteIterator.remove();
			}
		}

		for(Iterator<Entry<MacroTrainPathEntry, List<MicroRouteOverlapPath>>> overlapIterator=this.inboundTrainStationOverlaps.entrySet().iterator();overlapIterator.hasNext();) {
			if(Objects.equals(overlapIterator.next().getKey().getMacroTrain(), train.getMacroTrain())) {
				overlapIterator.remove();
			}
		}
				
		for(Iterator<Entry<MacroTrainPathEntry, Boolean>> warnerIterator=this.outboundTrainStationWarnerRoutePresence.entrySet().iterator();warnerIterator.hasNext();) {
			if(Objects.equals(warnerIterator.next().getKey().getMacroTrain(), train.getMacroTrain())) {
				warnerIterator.remove();
			}
		}
		
		for(Iterator<Entry<MacroTrainPathEntry, Set<List<MicroRoute>>>> outboundIterator=this.outboundTrainStationRoutes.entrySet().iterator();outboundIterator.hasNext();) {
			if(Objects.equals(outboundIterator.next().getKey().getMacroTrain(), train.getMacroTrain())) {
				outboundIterator.remove();
			}
		}
	}

	@Override
	public boolean isFullDispatcherEnabled() {
		return true;
	}

	/**
	 * matchStation returns true whenever any crossover sector is configured, so this holds for
	 * every station with a non-empty sector list.
	 */
	@Override
	public boolean doesAlgorithmRecalculatesPaths() {
		return matchStation(this.simStationDispatcher.getMacroStation());
	}
	
	@Override
	public double getDelayThreshold() {
		return this.delayThreshold;
	}

	/**
	 * Prefers the entrance path already chosen in stationAlgorithmsData; without one, any cached
	 * inbound alternative crossing the track gives true, and with no cache the entry's own target
	 * track is compared. Tracks are compared by identity.
	 */
	@Override
	boolean doesTrainInboundRoutePassTrack(MacroTrainActualPathEntry currentEntry, MacroStationTrack stationTrack) {
		Preconditions.checkNotNull(currentEntry);
		Preconditions.checkNotNull(stationTrack);
		List<MicroRoute> lr=this.stationAlgorithmsData.getChosenEntrancePath(currentEntry);
		if(lr==null) {
			if(this.inboundTrainStationRoutes.containsKey(currentEntry)) {
				for(List<MicroRoute> path:inboundTrainStationRoutes.get(currentEntry)) {
					for(MicroRoute r:path) {
						for(MacroStationTrack st:r.getMacroStationTracks()) {
							if(st==stationTrack) {
								return true;
							}
						}
					}	
				}
			} else {
				return getStationTrack(currentEntry)==stationTrack;
			}
			
		} else {
			for(MicroRoute r:lr) {
				for(MacroStationTrack st:r.getMacroStationTracks()) {
					if(st==stationTrack) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Computes and caches selectable inbound routes when the target is a home signal and outbound
	 * routes when it is an exit signal, each once per entry. Returns the inbound alternatives
	 * starting at the target's signalling signal; if none, the outbound ones starting there,
	 * possibly an empty set; null when no outbound set exists. The result is a HashSet, so
	 * alternative order is lost.
	 */
	@Override
	public Set<List<MicroRoute>> getSelectableTrainStationRoutes(double time, SimTrain train, MacroTrainActualPathEntry trainEntry, SimStopSignal currentTargetSignal) {
		if(!selectableInboundTrainStationRoutes.containsKey(trainEntry) && currentTargetSignal.isHomeSignal()) {
			selectableInboundTrainStationRoutes.put(trainEntry, inboundRoutesCalculator(train, trainEntry));
		}
		if(!selectableOutboundTrainStationRoutes.containsKey(trainEntry) && currentTargetSignal.isExitSignal()) {
			selectableOutboundTrainStationRoutes.put(trainEntry, outboundRoutesCalculator(time, train, trainEntry));
		}

		Set<List<MicroRoute>> inboundPaths=selectableInboundTrainStationRoutes.get(trainEntry);
		if(inboundPaths!=null && !inboundPaths.isEmpty()) {
			Set<List<MicroRoute>> ret=inboundPaths.stream().filter(e -> e.get(0).getStartingSignal()==currentTargetSignal.getSignallingSignal()).collect(Collectors.toSet());
			if(!ret.isEmpty()) {
				return ret;
			}
		}
		
		Set<List<MicroRoute>> outboundPaths=selectableOutboundTrainStationRoutes.get(trainEntry);
		if(outboundPaths!=null && !outboundPaths.isEmpty()) {
			return outboundPaths.stream().filter(e -> e.get(0).getStartingSignal()==currentTargetSignal.getSignallingSignal()).collect(Collectors.toSet());
		}
		return null;
	}

	/**
	 * Only for entries on a crossover sector: starts from cached alternatives reaching train's
	 * target track, removes those crossing the tracks of other trains still in the station, and if
	 * nothing is left restores the paths removed by the departing train expected to leave first.
	 * Blocking trains of dispatching rules involving train are added to the trains in the station.
	 */
	private Set<List<MicroRoute>> inboundRoutesCalculator(SimTrain train, MacroTrainActualPathEntry currentEntry) {
		Set<List<MicroRoute>> selectableEntryRoutes=new LinkedHashSet<>();
		if(needToChooseMicroPath(currentEntry)) {
			Set<List<MicroRoute>> entryPaths=inboundTrainStationRoutes.get(currentEntry);
			if(entryPaths!=null) {
				Map<SimTrain, MacroTrainActualPathEntry> notAlreadyDepartedTrains = calculateTrainsInStation();
				Collection<StationInterlockingRule> sctc=stationAlgorithmsData.getTrainInvolvedInDispatchingRules(train,true);
				for(StationInterlockingRule ctc:sctc) {
					if(ctc.getBlockingEntry()!=null) {
						notAlreadyDepartedTrains.put(ctc.getBlockingTrain(),ctc.getBlockingEntry());
					}
				}
				
				for(List<MicroRoute> path:entryPaths) {
					boolean feasiblePath=passesStationTrack(path,getStationTrack(currentEntry));
					if(feasiblePath) {
						selectableEntryRoutes.add(path);
					}
				}
				
				// Estimated time the occupant of the target track leaves: for a terminating train
				// with a connection, max(0, its estimated arrival delay) plus the latest departure
				// of its outgoing connected entries; for others not connected to this entry, their
				// estimated departure. Example: delay -30 and departures 3600 and 3900 give 3900.
				// With several occupants the last listed wins.
				Integer estimatedArrivalTrackDepartureTime=null;
				for(Entry<SimTrain, MacroTrainActualPathEntry> candidateCrossingTrain:notAlreadyDepartedTrains.entrySet()) {
					MacroTrainActualPathEntry candidateActualPathEntry = candidateCrossingTrain.getValue();
					if(candidateCrossingTrain.getKey() != train ) {
						if(getStationTrack(candidateActualPathEntry)==getStationTrack(currentEntry)) {
							if(candidateActualPathEntry.isDestination()) {
								if(candidateActualPathEntry.getConnection()!=null) {
									int dep=Integer.MIN_VALUE;
									for(MacroTrainActualPathEntry c:candidateActualPathEntry.getConnection().getOutgoingPathEntriesAfterArrival(candidateCrossingTrain.getKey().getMacroTrain())) {
										dep=Math.max(dep, c.getDepartureTime().intValue());
									}
									estimatedArrivalTrackDepartureTime = Math.max(0, candidateActualPathEntry.getEstimatedArrivalDelay()) + dep;
								}
							} else if(candidateActualPathEntry.getConnection()==null || (candidateActualPathEntry.getConnection()!=null && !candidateActualPathEntry.getConnection().containsPathEntry(currentEntry))) {
								estimatedArrivalTrackDepartureTime=candidateActualPathEntry.getEstimatedDepartureTime();
							}
						}
					}
				}

				Map<MacroTrainActualPathEntry,Set<List<MicroRoute>>> whichTrainRemovedPaths=new LinkedHashMap<>();
				for(Entry<SimTrain,MacroTrainActualPathEntry> blockingTrainCandidate:notAlreadyDepartedTrains.entrySet()) {
					MacroTrainActualPathEntry candidateActualPathEntry = blockingTrainCandidate.getValue();
					// Candidates connected to this entry, and terminating trains without a
					// connection, never remove paths.
					if(blockingTrainCandidate.getKey()!=train && 
							(blockingTrainCandidate.getValue().getConnection()==null || !blockingTrainCandidate.getValue().getConnection().containsPathEntry(currentEntry)) &&
							(blockingTrainCandidate.getValue().getConnection()!=null || !blockingTrainCandidate.getValue().isDestination())) {
						
						boolean process;
						// A non-terminating candidate departing no later than the track occupant
						// removes nothing. Example: occupant estimate 1000; a candidate departing
						// at 900 keeps the paths over its track, one departing at 1100 removes
						// them.
						if(estimatedArrivalTrackDepartureTime==null || candidateActualPathEntry.isDestination()) {
							process=true;
						} else if(candidateActualPathEntry.getEstimatedDepartureTime()<=estimatedArrivalTrackDepartureTime) {
							process=false;
						} else {
							process=true;
						}
						
						/* A questo punto i treni ammessi alla circolazione per rendere la scelta non sono solo quelli da cui si e' connessi */
						if(process) {
							for(Iterator<List<MicroRoute>> iPath = selectableEntryRoutes.iterator();iPath.hasNext();) {
								List<MicroRoute> path=iPath.next();
								/* Elimino i percorsi che passano per il binario del treno candidato */
								boolean unfeasiblePath=passesStationTrack(path,getStationTrack(candidateActualPathEntry));
								/* E memorizzo quale treno ha causato la rimozione */
								if(unfeasiblePath) {
									Set<List<MicroRoute>> setList=whichTrainRemovedPaths.get(candidateActualPathEntry);
									if(setList==null) {
										setList=new LinkedHashSet<>();
										whichTrainRemovedPaths.put(candidateActualPathEntry,setList);
									}
									setList.add(path);
									iPath.remove();
								}
							}	
						}
					}
				}

				/* Se non e' rimasto alcun percorso secondario, ne vado a ricercare uno eliminato con la precedenza da rispettare */
				if(selectableEntryRoutes.isEmpty()) {
					int estimatedDeparture=Integer.MAX_VALUE;
					MacroTrainActualPathEntry blockingTrain=null;
					for(MacroTrainActualPathEntry blockingTrainCandidate:whichTrainRemovedPaths.keySet()) {
						if(blockingTrainCandidate.isDeparture() && estimatedDeparture>blockingTrainCandidate.getEstimatedDepartureTime()) {
							estimatedDeparture=blockingTrainCandidate.getEstimatedDepartureTime();
							blockingTrain=blockingTrainCandidate;
						}
					}

					if(blockingTrain!=null) {
						selectableEntryRoutes.addAll(whichTrainRemovedPaths.get(blockingTrain));
					}
				}

			}
		}
		return selectableEntryRoutes;
	}

	/**
	 * Starts from all cached exit alternatives and drops those passing the station track of any
	 * other train in the station, with no time test. When nothing remains and the train does not
	 * end here, each station track on the first exit alternative gets a self-blocking exit rule,
	 * but only while the train takes part in no dispatching rule.
	 */
	private Set<List<MicroRoute>> outboundRoutesCalculator(double time, SimTrain train, MacroTrainActualPathEntry currentEntry) {
		Set<List<MicroRoute>> selectableExitRoutes=new LinkedHashSet<>();
		if(needToChooseMicroPath(currentEntry)) {
			Set<List<MicroRoute>> exitPaths=outboundTrainStationRoutes.get(currentEntry);
			if(exitPaths!=null) {
				Map<SimTrain,MacroTrainActualPathEntry> notAlreadyDepartedTrains=calculateTrainsInStation();
				selectableExitRoutes.addAll(exitPaths);
				
				for(Entry<SimTrain,MacroTrainActualPathEntry> candidateCrossingTrain:notAlreadyDepartedTrains.entrySet()) {
					MacroTrainActualPathEntry candidateActualPathEntry = candidateCrossingTrain.getValue();
					if(candidateCrossingTrain.getKey() != train ) {
						for(Iterator<List<MicroRoute>> iPath = selectableExitRoutes.iterator();iPath.hasNext();) {
							List<MicroRoute> path=iPath.next();
							/* Elimino quelle tracce che non potranno essere usati */
							boolean unfeasiblePath=passesStationTrack(path,getStationTrack(candidateActualPathEntry));
							if(unfeasiblePath) {
								iPath.remove();
							}
						}
					}
				}


				if(selectableExitRoutes.isEmpty() && !currentEntry.isDestination()) {
					Set<List<MicroRoute>> entryPaths=outboundTrainStationRoutes.get(currentEntry);
					if(entryPaths!=null) {
						List<MicroRoute> mainPath=entryPaths.iterator().next();
						for(MacroStationTrack track:getPassedStationTrack(mainPath)) {
							if(matchStation(track.getMacroStation()) && stationAlgorithmsData.getTrainInvolvedInDispatchingRules(train,true).isEmpty()) {
								// The rule names train on both sides;
								// lookForHomeConflictingTrainCourse hands it to trains whose
								// target track is this one, and trainReservedExitRoute removes it.
								blokedExitTracks.put(new StationInterlockingRule(train, Event.EXIT,train,currentEntry, Event.EXIT,false),track);
							}
						}
					}
				}
			}
		}
		return selectableExitRoutes;
	}

	/**
	 * Trains asking for exit, holding an exit route or holding a home route, later maps
	 * overwriting values for the same train; trains still queued at a home signal are removed, as
	 * are not-spawned entries with an incoming connected entry still queued at a home signal.
	 */
	private Map<SimTrain, MacroTrainActualPathEntry> calculateTrainsInStation() {
		Map<SimTrain,MacroTrainActualPathEntry> notAlreadyDepartedTrains=new LinkedHashMap<>();
		notAlreadyDepartedTrains.putAll(keepExitOrderInStationDispatcher.getAskForExitTrains());
		notAlreadyDepartedTrains.putAll(keepExitOrderInStationDispatcher.getReservedExitRouteTrains());
		notAlreadyDepartedTrains.putAll(keepExitOrderInStationDispatcher.getReservedHomeRouteTrains());
		
		for(Iterator<Entry<SimTrain, MacroTrainActualPathEntry>> trainIterator = notAlreadyDepartedTrains.entrySet().iterator(); trainIterator.hasNext();) {
			Entry<SimTrain, MacroTrainActualPathEntry> e = trainIterator.next();
			if( keepExitOrderInStationDispatcher.getAskForHomeTrains().isInQueue(e.getKey()) != null) {
				trainIterator.remove();
			} else if(!e.getValue().isSpawned()) {
				boolean notAlreadyEntered = false;
				for(MacroActualTrainsConnection conn : e.getValue().getConnections()) {
					for(MacroTrainActualPathEntry connectionEntry : conn.getIncomingPathEntriesBeforeDeparture(e.getValue())) {
						notAlreadyEntered |= keepExitOrderInStationDispatcher.getAskForHomeTrains().isInQueue(connectionEntry) != null;
					}
				}
				if(notAlreadyEntered) {
					trainIterator.remove();
				}
			}
		}
		
		return notAlreadyDepartedTrains;
	}

	/**
	 * True when any vertex of the path sits on a station track joint of the given track, compared
	 * by identity; a null track matches joints that have no macro track.
	 */
	private boolean passesStationTrack(List<MicroRoute> path, MacroStationTrack track) {
		for(MicroRoute r:path) {
			for(Vertex v:r.getVertices()) {
				if(v.getJoint() instanceof MicroStationTrackJoint) {
					MicroStationTrackJoint j=(MicroStationTrackJoint)v.getJoint();
					if(j.getMacroStationTrack()==track) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Station tracks in path order, duplicates kept, joints without a macro track skipped.
	 */
	private List<MacroStationTrack> getPassedStationTrack(List<MicroRoute> path) {
		List<MacroStationTrack> ret=new ArrayList<>();
		for(MicroRoute r:path) {
			for(Vertex v:r.getVertices()) {
				if(v.getJoint() instanceof MicroStationTrackJoint) {
					MicroStationTrackJoint j=(MicroStationTrackJoint)v.getJoint();
					if(j.getMacroStationTrack()!=null) {
						ret.add(j.getMacroStationTrack());
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Drops every blocked exit rule whose blocking train is this train, ending its hold on the
	 * matching home checks.
	 */
	@Override
	public void trainReservedExitRoute(SimTrain train) {
		for(Iterator<Entry<StationInterlockingRule, MacroStationTrack>> blockedIterator=this.blokedExitTracks.entrySet().iterator();blockedIterator.hasNext();) {
			if(blockedIterator.next().getKey().getBlockingTrain()==train) {
				blockedIterator.remove();
			}
		}
	}

	/**
	 * Tests the entry's own track for null but looks up the name of the alternate-aware track;
	 * e.g. sectors {"3A"} and a target track named "3A" give true.
	 */
	@Override
	public boolean needToChooseMicroPath(MacroTrainActualPathEntry currentEntry) {
		if(currentEntry==null || currentEntry.getStationTrack() == null) {
			return false;
		} else {
			return midplatformCrossoverSectors.contains(getStationTrack(currentEntry).getName());
		}
	}

	/**
	 * The argument is not consulted; the result depends only on whether any sector is configured.
	 */
	boolean matchStation(MacroStation station) {
		return !midplatformCrossoverSectors.isEmpty();
	}

}
