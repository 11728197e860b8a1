package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.dispatching.KeepExitOrderInStationAlgorithmConfiguration;
import com.cyrilia.trilogy.simulator.dispatching.AvailableMicroTrainPaths;
import com.cyrilia.trilogy.simulator.dispatching.LoopTrainData;
import com.cyrilia.trilogy.simulator.dispatching.SimStationDispatcherTrainOrdering;
import com.cyrilia.trilogy.simulator.dispatching.TrainsEnteringStation;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.InterlockingRuleBuilder;
import com.cyrilia.trilogy.simulator.interlocking.SimInterlocking;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeepExitOrderInStationConsideringActiveRules implements KeepExitOrderInStation {

  /**
   * Label passed with every rule this class creates through
   * StationAlgorithmsData.createInterlockingRule.
   */
  private final String ALGORITHM_NAME = "Keep train enter/exit order considering active dispatching rules";

  private final MacroStation macroStation;

  private final SimEntityFactory factory;

  private final StationAlgorithmsData stationAlgorithmsData;

  private final SimStationDispatcherTrainOrdering simStationDispatcher;

  private final StationConflictDetection stationConflictDetection;

  private final Logger logger = LoggerFactory.getLogger(KeepExitOrderInStation.class);

  /**
   * Value of LoopTrainData.getTimes() captured when a home or exit reservation is recorded for a
   * train. The reservation callbacks compare it with the queue's current value to tell whether the
   * queued data is the one that was recorded. It is discarded when the train reserves its exit
   * route.
   */
  private final Map<SimTrain, Integer> trainsInStationAreaPos;

  /**
   * Trains expected to ask for the home route. onTrainSpawn fills it for every entry that is not
   * the train's origin. Exit processing also uses it as the set of trains that have not yet
   * entered.
   */
  private final TrainsEnteringStation askForHomeTrains;

  /**
   * Entry of each train whose entrance was processed while it was in the home queue. It is removed
   * when the train reserves its home route or its exit route, or leaves the area.
   */
  private final Map<SimTrain, MacroTrainActualPathEntry> reservedHomeRouteTrains;

  /**
   * Trains expected to ask for the exit route. This includes connection trains, which are queued
   * when the train feeding them spawns at its destination here.
   */
  private final TrainsEnteringStation askForExitTrains;

  /**
   * Entry of each train whose exit was processed while it was in the exit queue. A train present
   * here never counts as conflicting with reserved home routes.
   */
  private final Map<SimTrain, MacroTrainActualPathEntry> reservedExitRouteTrains;

  /**
   * Trains reported by trainArrivedInStation; they are removed only on turnback or kill.
   */
  private final Set<SimTrain> arrivedTrains;

  /**
   * Platform chosen by the alternate-track search during the last entrance processing, or null;
   * exposed through getAssignedPlatform.
   */
  private MacroTrainPathEntry lastProcessedTrainPlatform = null;

  /**
   * Set only when the last exit processing created exactly one rule.
   */
  private SimTrain lastBlockingTrain = null;

  /**
   * Trains held by active entrance rules, grouped by their inbound track.
   */
  private final LinkedHashMap<MacroEdgeTrack, LinkedHashSet<SimTrain>> activeIncomingDispatchingRules = new LinkedHashMap<>();

  /**
   * Exit rules keyed by the station track of the held train. Each set holds the trains being
   * waited for, and a train leaves these sets when it reserves its own exit route, leaves the
   * area, turns back or is killed.
   */
  private final LinkedHashMap<MacroStationTrack, LinkedHashSet<SimTrain>> activeOutgoingDispatchingRules = new LinkedHashMap<>();

  /**
   * Exit rules are made only while the last known delay is at most this value.
   */
  private final int delayThreshold;

  /**
   * Delay from which an alternate platform may be chosen; null switches the alternate-track search
   * off.
   */
  private final Integer alternateTrackDelayThreshold;

  public KeepExitOrderInStationConsideringActiveRules(MacroStation macroStation,
      KeepExitOrderInStationAlgorithmConfiguration configuration, SimEntityFactory factory, Micro micro,
      StationAlgorithmsData stationAlgorithmsData, SimStationDispatcherTrainOrdering simStationDispatcher) {
    this.macroStation = macroStation;
    this.factory = factory;
    this.stationAlgorithmsData = stationAlgorithmsData;
    this.simStationDispatcher = simStationDispatcher;
    arrivedTrains = new LinkedHashSet<>();
    askForHomeTrains = new TrainsEnteringStation();
    trainsInStationAreaPos = new LinkedHashMap<>();
    reservedHomeRouteTrains = new LinkedHashMap<>();
    askForExitTrains = new TrainsEnteringStation();
    reservedExitRouteTrains = new LinkedHashMap<>();
    delayThreshold = configuration.getDelayThreshold();
    if (configuration.getAlternateTrackEnabled())
      alternateTrackDelayThreshold = configuration.getAlternateTrackDelayThreshold();
    else
      alternateTrackDelayThreshold = null;
    // Later checks that call isFullDispatcherEnabled() on the chosen detector relax the
    // precondition of addEntranceRule and widen isAnyRuleActiveOnStationTrack.
    if (configuration.isFullDispatcherEnabled())
      stationConflictDetection = new FullStationConflictDetection(factory, micro, simStationDispatcher,
          stationAlgorithmsData, this, configuration);
    else
      stationConflictDetection = new LineOnlyStationConflictDetection(simStationDispatcher, configuration, this);
  }

  @Override
  public StationConflictDetection getStationConflictDetection() {
    return stationConflictDetection;
  }

  @Override
  public Set<SimTrain> createDispatingRulesForTrainOrdering(double time, SimTrain train, SimStopSignal currentTargetSignal,
      MacroTrainActualPathEntry currentEntry, boolean trainEnteringStation) {
    // Cleared first so getAssignedPlatform reports only a platform chosen during this call.
    lastProcessedTrainPlatform = null;
    // Collects only the trains named by exit rules; entrance rules are recorded in the maps but
    // not reported to the caller.
    Set<SimTrain> trainsInvolvedInDispatchingRules = new LinkedHashSet<>();
    if (trainEnteringStation) {
      createDispatingRulesForTrainOrderingEntrance(time, train, currentTargetSignal, currentEntry);
      // A passing train that does not end here also gets its exit rules and its exit reservation
      // in this same entering call.
      if (currentEntry.isPass() && !currentEntry.isDestination()) {
        trainsInvolvedInDispatchingRules.addAll(createDispatingRulesForTrainOrderingExit(time, train, currentTargetSignal, currentEntry));
        LoopTrainData ltd = askForExitTrains.trainInvolvedStation(train);
        if (ltd != null)
          reservedExitRouteTrains.put(train, ltd.getEntry());
      }
      // The reservation and queue value captured here are what the reservation callbacks later
      // compare against. A train missing from the home queue is left unrecorded, and for a passing
      // train this value replaces nothing from the exit queue.
      LoopTrainData ltd = askForHomeTrains.trainInvolvedStation(train);
      if (ltd != null) {
        reservedHomeRouteTrains.put(train, ltd.getEntry());
        trainsInStationAreaPos.put(train, ltd.getTimes());
      }
    }
    // A train that stops here or starts here gets exit rules when it asks without entering. Its
    // captured queue value comes from the exit queue instead.
    if (!trainEnteringStation && (currentEntry.isIntermediateStop() || currentEntry.isDeparture())) {
      trainsInvolvedInDispatchingRules.addAll(createDispatingRulesForTrainOrderingExit(time, train, currentTargetSignal, currentEntry));
      LoopTrainData ltd = askForExitTrains.trainInvolvedStation(train);
      if (ltd != null) {
        reservedExitRouteTrains.put(train, ltd.getEntry());
        trainsInStationAreaPos.put(train, ltd.getTimes());
      }
    }
    return trainsInvolvedInDispatchingRules;
  }

  void createDispatingRulesForTrainOrderingEntrance(double time, SimTrain train, SimStopSignal currentTargetSignal,
      MacroTrainActualPathEntry currentEntry) {
    // When no delay is known, the delay is the time since departing the previous segment boundary.
    // For example, time 3600 with a boundary departure of 3000 gives 600. The loop expects such a
    // boundary to exist before the current entry.
    Double delay = StationConflictDetection.getLastKnownDelay(time, currentEntry, true);
    if (delay == null) {
      MacroTrainActualPathEntry refEntry = currentEntry;
      do {
        refEntry = refEntry.getPreviousEntry();
      } while (!refEntry.isSegmentBoundary());
      delay = (time - refEntry.getDepartureTime());
    }
    // The search runs only if it is enabled, the train is at least that late, alternates exist,
    // the train has no platform yet, and its scheduled track is already assigned to a train.
    if (alternateTrackDelayThreshold != null && delay >= alternateTrackDelayThreshold && currentEntry.getAlternateEntries() != null &&
        !currentEntry.getAlternateEntries().isEmpty() && !stationAlgorithmsData.isPlatformAssignedForTrain(train) &&
        stationAlgorithmsData.getAssignedPlatformsMap().containsValue(currentEntry.getStationTrack())) {
      // Occupied tracks are keyed by the departure time of the train standing on them, starting
      // with the scheduled track. On equal times the later candidate replaces the earlier one,
      // because put overwrites.
      TreeMap<Integer, MacroTrainPathEntry> alternateEntriesSortedByDepartureTimes = new TreeMap<>();
      Integer dTime = getDepartureTimeOfTrainStandingOnStationTrack(currentEntry);
      if (dTime != null)
        alternateEntriesSortedByDepartureTimes.put(dTime, currentEntry);
      for (MacroTrainPathEntry.AlternateMacroTrainPathEntry alternateEntry : currentEntry.getAlternateEntries()) {
        // Reachability is verified only for alternates up to the first free one, since the loop
        // breaks there.
        if (!isFeasibleEntry(currentTargetSignal, alternateEntry))
          throw new RuntimeException("Train " + alternateEntry.getMacroTrain().getTrainNumber() +
              " is scheduled to enter station " + alternateEntry.getStationName() + " using invalid alternative track " + alternateEntry
                  .getStationTrack().getName());
        // The first alternate with no train assigned to its track is taken immediately.
        if (!stationAlgorithmsData.getAssignedPlatformsMap().containsValue(alternateEntry.getStationTrack())) {
          lastProcessedTrainPlatform = alternateEntry;
          logger.warn(
              "Train " + train.getTrainNumber() + " selected alternative track " + alternateEntry.getStationTrack().getName() +
                  " at station " + macroStation.getName());
          stationConflictDetection.selectedAlternateTrack(train, currentEntry, lastProcessedTrainPlatform);
          break;
        } else {
          dTime = getDepartureTimeOfTrainStandingOnStationTrack(alternateEntry);
          if (dTime != null)
            alternateEntriesSortedByDepartureTimes.put(dTime, alternateEntry);
        }
      }
      // If every examined track is occupied, the track freed earliest is taken. For example, a
      // departure of 500 on the scheduled track and 400 and 450 on two alternates picks the 400
      // one. The result may be the scheduled entry itself, which is still reported through
      // selectedAlternateTrack.
      if (lastProcessedTrainPlatform == null && !alternateEntriesSortedByDepartureTimes.isEmpty()) {
        lastProcessedTrainPlatform = alternateEntriesSortedByDepartureTimes.firstEntry().getValue();
        logger.warn("Train " + train.getTrainNumber() + " selected alternative track " + lastProcessedTrainPlatform.getStationTrack()
            .getName() + " at station " + macroStation.getName());
        stationConflictDetection.selectedAlternateTrack(train, currentEntry, lastProcessedTrainPlatform);
      }
    }
    SimInterlocking interlocking = currentTargetSignal.getInterlocking();
    Set<StationInterlockingRule> conflictingTrainsCandidates = stationConflictDetection
        .lookForHomeConflictingTrainCourse(time, train, currentEntry, currentTargetSignal);
    // Each accepted candidate becomes a rule that orders this train's entrance after the blocking
    // train's event.
    for (StationInterlockingRule ctc : conflictingTrainsCandidates) {
      MacroEdgeTrack conflictingTrainInboundTrack = ctc.getBlockingEntry().getInboundTrack();
      // When the blocking event is an entrance, the candidate is skipped if the blocking train's
      // inbound track is unknown or already holds a train under an entrance rule.
      if (ctc.getBlockingEvent() == InterlockingRuleBuilder.Event.ENTER) {
        if (conflictingTrainInboundTrack != null && !isAnyRuleActiveOnIncomingTrack(conflictingTrainInboundTrack))
          addEntranceRule(time, train, currentEntry, ctc.getBlockingTrain(), ctc.getBlockingEntry(), ctc.getBlockingEvent(), interlocking);
      } else {
        MacroStationTrack conflictingTrainStationTrack = ctc.getBlockingEntry().getStationTrack();
        // For a blocking entry that is its train's origin, only its station track and the exit
        // rules on it are checked.
        if (ctc.getBlockingEntry().isOrigin()) {
          if (conflictingTrainStationTrack != null && !isAnyRuleActiveOnStationTrack(ctc.getBlockingEntry()))
            addEntranceRule(time, train, currentEntry, ctc.getBlockingTrain(), ctc.getBlockingEntry(), ctc.getBlockingEvent(), interlocking);
        } else if (conflictingTrainStationTrack != null && conflictingTrainInboundTrack != null &&
            !isAnyRuleActiveOnIncomingTrackDelayIndependent(train, ctc) && !isAnyRuleActiveOnStationTrack(ctc.getBlockingEntry()) &&
            !isSymmetricRuleActive(currentEntry, ctc) && stationAlgorithmsData
            .getTrainsInvolvedInManualDispatchingRules(ctc.getBlockingTrain(), ctc.getBlockingEntry(), true).isEmpty()) {
          // All of these must hold: both tracks are known, the
          // isAnyRuleActiveOnIncomingTrackDelayIndependent check passes, no exit rule applies to
          // the blocking entry's track, no rule chain already orders the pair the other way, and
          // no manual rule involves the blocking train.
          addEntranceRule(time, train, currentEntry, ctc.getBlockingTrain(), ctc.getBlockingEntry(), ctc.getBlockingEvent(), interlocking);
        }
      }
    }
  }

  /**
   * Returns the departure time of the first train found assigned to this entry's station track
   * whose in-station entry has a departure time, or null if none; it is the sort key for the
   * alternate-platform choice.
   */
  private Integer getDepartureTimeOfTrainStandingOnStationTrack(MacroTrainPathEntry alternateEntry) {
    for (Map.Entry<SimTrain, MacroStationTrack> esm : stationAlgorithmsData.getAssignedPlatformsMap().entrySet()) {
      if (esm.getValue() == alternateEntry.getStationTrack()) {
        MacroTrainPathEntry e = stationAlgorithmsData.getTrainInStationEntry(esm.getKey());
        if (e != null && e.getDepartureTime() != null)
          return e.getDepartureTime();
      }
    }
    return null;
  }

  Set<SimTrain> createDispatingRulesForTrainOrderingExit(double time, SimTrain train, SimStopSignal currentTargetSignal,
      MacroTrainActualPathEntry currentEntry) {
    // Cleared before the early returns, so an empty result never leaves a stale blocking train.
    lastBlockingTrain = null;
    Double delay = StationConflictDetection.getLastKnownDelay(time, currentEntry, false);
    // Without a known delay no exit rules are made.
    if (delay == null) {
      return Collections.emptySet();
    }
    // For example, with a threshold of 120, a delay of 150 returns an empty set while a delay of
    // 120 goes on. A train at its last entry gets no exit rules either.
    if (delay > delayThreshold || currentEntry.isLastEntry()) {
      return Collections.emptySet();
    }
    Set<SimTrain> exitRulesCreated = new LinkedHashSet<>();
    SimInterlocking interlocking = currentTargetSignal.getInterlocking();
    // First pass: trains whose exit conflicts with this train's exit. Each accepted one makes this
    // train exit after that train exits.
    Map<SimTrain, MacroTrainActualPathEntry> conflictingExitTrains = stationConflictDetection
        .lookForExitExitConflictingTrainCourse(time, train, currentEntry);
    for (Map.Entry<SimTrain, MacroTrainActualPathEntry> conflictingTrain : conflictingExitTrains.entrySet()) {
      MacroStationTrack stationTrack = currentEntry.getStationTrack();
      MacroStationTrack conflictingTrainStationTrack = conflictingTrain.getValue().getStationTrack();
      // Missing track data is logged and that candidate skipped, so the remaining candidates are
      // still processed.
      if (stationTrack == null) {
        logger.error("Unknown station track for train " + train.getTrainNumber() + " in station " + macroStation.getCode());
        continue;
      }
      if (conflictingTrainStationTrack == null) {
        logger.error(
            "Unknown station track for train " + conflictingTrain.getKey().getTrainNumber() + " in station " + macroStation.getCode());
        continue;
      }
      // The candidate is accepted only if all of these hold: no exit rule applies to its track, it
      // has no conflict with reserved home routes, it exits before every not-yet-entered train
      // bound for this train's track along its inbound track, no manual rule already makes it wait
      // for this train, and it is in no other dispatching rule.
      if (!isAnyRuleActiveOnStationTrack(conflictingTrain.getValue()) &&
          !isTrainInConflictWithReservedHomeRouteTrains(stationTrack, conflictingTrain.getKey(), conflictingTrain.getValue()) &&
          verifyConflictingTrainIsTheNextToEnter(conflictingTrain.getKey(), conflictingTrain.getValue(),
              currentEntry.getStationTrack(), askForHomeTrains.getQueuedForEntranceTrains()) && !stationAlgorithmsData
          .getTrainsInvolvedInManualDispatchingRules(conflictingTrain.getKey(), conflictingTrain.getValue(), false).contains(train) &&
          stationAlgorithmsData.getTrainInvolvedInDispatchingRules(conflictingTrain.getKey(), false).isEmpty()) {
        //NOTE relax condition and check symmetric rules as for entrance rules?
        addExitRule(time, train, stationTrack, conflictingTrain.getKey(), conflictingTrain.getValue(),
            InterlockingRuleBuilder.Event.EXIT, interlocking);
        exitRulesCreated.add(conflictingTrain.getKey());
      }
    }
    // Second pass: trains whose entrance conflicts with this train's exit. Each accepted one makes
    // this train exit after that train enters.
    Map<SimTrain, MacroTrainActualPathEntry> conflictingHomeTrains = stationConflictDetection
        .lookForExitHomeConflictingTrainCourse(time, train, currentEntry);
    for (Map.Entry<SimTrain, MacroTrainActualPathEntry> conflictingTrain : conflictingHomeTrains.entrySet()) {
      MacroStationTrack stationTrack = currentEntry.getStationTrack();
      MacroStationTrack conflictingTrainStationTrack = conflictingTrain.getValue().getStationTrack();
      MacroEdgeTrack conflictingTrainInboundTrack = conflictingTrain.getValue().getInboundTrack();
      if (stationTrack == null) {
        logger.error("Unknown station track for train " + train.getTrainNumber() + " in station " + macroStation.getCode());
        continue;
      }
      if (conflictingTrainStationTrack == null) {
        logger.error(
            "Unknown station track for train " + conflictingTrain.getKey().getTrainNumber() + " in station " + macroStation.getCode());
        continue;
      }
      // On top of first-pass style checks, the other train must be bound for a different track,
      // have no entrance rule on its inbound track, and not be blocked by a train that departs
      // after this one.
      if (stationTrack != conflictingTrainStationTrack && !isAnyRuleActiveOnStationTrack(conflictingTrain.getValue()) &&
          !isAnyRuleActiveOnIncomingTrack(conflictingTrainInboundTrack) &&
          !isTrainInConflictWithReservedHomeRouteTrains(stationTrack, conflictingTrain.getKey(), conflictingTrain.getValue()) &&
          !stationAlgorithmsData
              .getTrainsInvolvedInManualDispatchingRules(conflictingTrain.getKey(), conflictingTrain.getValue(), true).contains(train) &&
          stationAlgorithmsData.getTrainInvolvedInDispatchingRules(conflictingTrain.getKey(), true).isEmpty() &&
          !isTrainEntranceBlockedByATrainOnTrack(currentEntry.getDepartureTime(), conflictingTrain.getValue())) {
        //NOTE relax condition and check symmetric rules as for entrance rules?
        addExitRule(time, train, stationTrack, conflictingTrain.getKey(), conflictingTrain.getValue(),
            InterlockingRuleBuilder.Event.ENTER, interlocking);
        exitRulesCreated.add(conflictingTrain.getKey());
      }
    }
    // A single blocking train is kept for getLastBlockingTrain; with zero or several it stays
    // null.
    if (exitRulesCreated.size() == 1)
      lastBlockingTrain = exitRulesCreated.iterator().next();
    return exitRulesCreated;
  }

  /**
   * A train that reserved its exit never conflicts, and one that reserved its home route conflicts
   * only if its own inbound route passes myStationTrack. Otherwise each reserved-home train
   * sharing its inbound track is checked. A conflict is found if that train's route passes
   * myStationTrack, or, when the other train has not arrived, if that route passes the track of an
   * arrived train queued for exit.
   */
  private boolean isTrainInConflictWithReservedHomeRouteTrains(MacroStationTrack myStationTrack, SimTrain otherTrain,
      MacroTrainActualPathEntry otherEntry) {
    if (reservedExitRouteTrains.containsKey(otherTrain))
      return false;
    if (reservedHomeRouteTrains.containsKey(otherTrain))
      return stationConflictDetection.doesTrainInboundRoutePassTrack(otherEntry, myStationTrack);
    for (MacroTrainActualPathEntry conflictingEntry : reservedHomeRouteTrains.values()) {
      if (conflictingEntry.getInboundTrack() == otherEntry.getInboundTrack()) {
        if (stationConflictDetection.doesTrainInboundRoutePassTrack(conflictingEntry, myStationTrack))
          return true;
        if (!otherEntry.isArrived()) {
          //look if a train that has reserved the exit route is on the inbound route of the candidate blocking train
          for (LoopTrainData ltd : askForExitTrains.getTrainsQueuedForEntrance().values()) {
            if (ltd.getEntry() != conflictingEntry && ltd.getEntry().isArrived() &&
                stationConflictDetection.doesTrainInboundRoutePassTrack(conflictingEntry, ltd.getEntry().getStationTrack()))
              return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * True when the other train has not arrived and its inbound route passes the track of an
   * arrived, exit-queued train that departs later than this train. For example, this train departs
   * at 1000 and the train on the crossed track at 1200. An arrived other train or an unknown
   * departure time gives false.
   */
  private boolean isTrainEntranceBlockedByATrainOnTrack(Integer trainDepartureTime, MacroTrainActualPathEntry otherEntry) {
    if (otherEntry.isArrived())
      return false;
    if (trainDepartureTime == null)
      return false;
    for (LoopTrainData ltd : askForExitTrains.getTrainsQueuedForEntrance().values()) {
      // Queued entries without a station track are logged and ignored.
      if (ltd.getEntry().getStationTrack() == null) {
        logger.error("Train " + ltd.getEntry().getTrainNumber() + " has no station track information in station " + macroStation.getCode() +
            ", it will not be dispatched");
      } else if (ltd.getEntry() != otherEntry && ltd.getEntry().isArrived() &&
          ltd.getEntry().getDepartureTime() > trainDepartureTime &&
          stationConflictDetection.doesTrainInboundRoutePassTrack(otherEntry, ltd.getEntry().getStationTrack())) {
        return true;
      }
    }
    return false;
  }

  /**
   * True if the train is absent from notAlreadyEnteredTrains. Otherwise it is true only if the
   * train exits before every other not-entered train using both blockedStationTrack and the
   * train's inbound track; with no such train the result stays true.
   */
  boolean verifyConflictingTrainIsTheNextToEnter(SimTrain train, MacroTrainActualPathEntry currentEntry,
      MacroStationTrack blockedStationTrack, Map<SimTrain, MacroTrainActualPathEntry> notAlreadyEnteredTrains) {
    Preconditions.checkNotNull(train);
    Preconditions.checkNotNull(currentEntry);
    Preconditions.checkNotNull(blockedStationTrack);

    //The specified train has already entered station area
    if (!notAlreadyEnteredTrains.containsKey(train))
      return true;

    boolean ret = true;

    for (Map.Entry<SimTrain, MacroTrainActualPathEntry> candidateCrossingTrain : notAlreadyEnteredTrains.entrySet()) {
      //candidateCrossingTrain can be also the specified train
      if (candidateCrossingTrain.getKey() != train) {
        MacroTrainActualPathEntry candidateActualPathEntry = candidateCrossingTrain.getValue();
        // Objects.equals lets two null tracks match each other.
        if (Objects.equals(candidateActualPathEntry.getStationTrack(), blockedStationTrack)
            && Objects.equals(candidateActualPathEntry.getInboundTrack(), currentEntry.getInboundTrack())) {
          ret &= simStationDispatcher.whichTrainExitedFirst(train, candidateCrossingTrain.getKey()) == SimStationDispatcherTrainOrdering.ExitOrderResponse.FIRST;
        }
      }
    }

    return ret;
  }

  @Override
  public SimTrain getLastBlockingTrain() {
    return lastBlockingTrain;
  }

  /**
   * Searches the signal's outgoing routes for one covering the entry's station track, recursing
   * into routes beyond target signals that are both inner and exit signals.
   */
  boolean isFeasibleEntry(SimStopSignal currentTargetSignal, MacroTrainPathEntry entry) {
    for (SimRoute r : currentTargetSignal.getOutgoingRoutes()) {
      if (Iterables.contains(r.getMacroStationTracks(), entry.getStationTrack())) {
        return true;
      }
      SimStopSignal ms = r.getTargetSignal();
      if (ms.isInnerSignal() && ms.isExitSignal() && isFeasibleEntry(ms, entry)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void trainExitedDispatchingArea(SimTrain train, MacroTrainPathEntry currentEntry) {
    //XXX do I really have to check it here?
    Preconditions.checkArgument(currentEntry.getStation() == simStationDispatcher.getMacroStation());
    // The home queue and arrivedTrains are not touched here.
    reservedHomeRouteTrains.remove(train);
    askForExitTrains.removeTrain(train);
    reservedExitRouteTrains.remove(train);
    //NOTE as in trainReservedExitRoute method
    Iterator<Map.Entry<MacroEdgeTrack, LinkedHashSet<SimTrain>>> iE = activeIncomingDispatchingRules.entrySet().iterator();
    // Removing the train from every set and dropping emptied keys ends its part in any recorded
    // rule, because the isAnyRuleActive checks test only for a key.
    while (iE.hasNext()) {
      Map.Entry<MacroEdgeTrack, LinkedHashSet<SimTrain>> e = iE.next();
      e.getValue().remove(train);
      if (e.getValue().isEmpty()) {
        iE.remove();
      }
    }
    Iterator<Map.Entry<MacroStationTrack, LinkedHashSet<SimTrain>>> iE1 = activeOutgoingDispatchingRules.entrySet().iterator();
    while (iE1.hasNext()) {
      Map.Entry<MacroStationTrack, LinkedHashSet<SimTrain>> e = iE1.next();
      e.getValue().remove(train);
      if (e.getValue().isEmpty()) {
        iE1.remove();
      }
    }
  }

  @Override
  public void onTrainSpawn(SimTrain train, MacroTrainActualPathEntry currentEntry, AvailableMicroTrainPaths availablePaths) {
    stationConflictDetection.onTrainSpawn(train, currentEntry, availablePaths);
    // Only trains that do not start here are expected to ask for the home route.
    if (!currentEntry.isOrigin())
      askForHomeTrains.addTrain(train, currentEntry);
    // A train ending here is not queued for exit itself. Each outgoing connection train, obtained
    // through the factory, is queued once if its line is enabled.
    if (currentEntry.isDestination()) {
      if (currentEntry.getConnection() != null) {
        for (MacroTrainActualPathEntry connectionEntry : currentEntry.getConnection().getOutgoingPathEntries()) {
          SimTrain connectionTrain = factory.createEntityFor(connectionEntry.getMacroTrain(), SimTrain.class);
          if (askForExitTrains.isInQueue(connectionTrain) == null && stationAlgorithmsData.isLineEnabled(connectionEntry)) {
            askForExitTrains.addTrain(connectionTrain, connectionEntry);
          }
        }
      }
    } else {
      if (currentEntry.isOrigin()) {
        if (askForExitTrains.isInQueue(train) == null)
          askForExitTrains.addTrain(train, currentEntry);
      } else {
        // A train already queued for this very entry is not queued again.
        if (askForExitTrains.isInQueue(train) != null && askForExitTrains.isInQueue(train).getEntry() == currentEntry)
          logger.debug("Train " + train.getTrainNumber() + " already queued for exit in station " + macroStation.getCode());
        else
          askForExitTrains.addTrain(train, currentEntry);
      }
    }
  }

  @Override
  public void onTrainTurnback(SimTrain train, MacroTrainActualPathEntry currentEntry, AvailableMicroTrainPaths availablePaths) {
    // Every per-train record and the train's exit-rule sets are cleared; entrance-rule sets are
    // left as they are.
    arrivedTrains.remove(train);
    askForHomeTrains.removeTrain(train);
    reservedHomeRouteTrains.remove(train);
    askForExitTrains.removeTrain(train);
    reservedExitRouteTrains.remove(train);
    //NOTE as in trainReservedExitRoute method
    Iterator<Map.Entry<MacroStationTrack, LinkedHashSet<SimTrain>>> iE = activeOutgoingDispatchingRules.entrySet().iterator();
    while (iE.hasNext()) {
      Map.Entry<MacroStationTrack, LinkedHashSet<SimTrain>> e = iE.next();
      e.getValue().remove(train);
      if (e.getValue().isEmpty()) {
        iE.remove();
      }
    }
    // Queues the train again as if newly spawned with its new entry.
    onTrainSpawn(train, currentEntry, availablePaths);
  }

  @Override
  public void onTrainKilled(SimTrain train) {
    // Same cleanup as a turnback, without queuing the train again.
    arrivedTrains.remove(train);
    askForHomeTrains.removeTrain(train);
    reservedHomeRouteTrains.remove(train);
    askForExitTrains.removeTrain(train);
    reservedExitRouteTrains.remove(train);
    //NOTE as in trainReservedExitRoute method
    Iterator<Map.Entry<MacroStationTrack, LinkedHashSet<SimTrain>>> iE = activeOutgoingDispatchingRules.entrySet().iterator();
    while (iE.hasNext()) {
      Map.Entry<MacroStationTrack, LinkedHashSet<SimTrain>> e = iE.next();
      e.getValue().remove(train);
      if (e.getValue().isEmpty()) {
        iE.remove();
      }
    }
  }

  /**
   * Every removal loop drops a key whose set became empty, so a present key always means at least
   * one held train.
   */
  public boolean isAnyRuleActiveOnIncomingTrack(MacroEdgeTrack inboundTrack) {
    Preconditions.checkNotNull(inboundTrack);
    LinkedHashSet<SimTrain> blockingTrains = activeIncomingDispatchingRules.get(inboundTrack);
    return blockingTrains != null;
  }

  /**
   * False when no train is held on the blocking entry's inbound track, and true when the rule is
   * not delay independent. For a delay-independent rule it is true only if every rule involving
   * the blocking train has this train blocking a train held on that track, which includes the case
   * of no rules at all.
   */
  public boolean isAnyRuleActiveOnIncomingTrackDelayIndependent(SimTrain train, StationInterlockingRule sir) {
    Preconditions.checkNotNull(train);
    Preconditions.checkNotNull(sir);
    LinkedHashSet<SimTrain> blockingTrains = activeIncomingDispatchingRules.get(sir.getBlockingEntry().getInboundTrack());
    if (blockingTrains == null) {
      return false;
    }
    if (!sir.isDelayIndependent()) {
      return true;
    }
    Collection<StationInterlockingRule> cSIR = stationAlgorithmsData.getTrainInvolvedInDispatchingRules(sir.getBlockingTrain(), true);
    for (StationInterlockingRule oldSIR : cSIR) {
      if (blockingTrains.contains(oldSIR.getBlockedTrain()) && train == oldSIR.getBlockingTrain())
        continue;
      return false;
    }
    return true;
  }

  /**
   * Detects rules that already order the pair the opposite way. This covers a direct reverse rule,
   * a rule whose blocking train uses the blocked train's inbound track and exits after the blocked
   * train, or a chain of rules starting from whichever train holds the blocking train.
   */
  public boolean isSymmetricRuleActive(MacroTrainActualPathEntry blockedTrainEntry, StationInterlockingRule sir) {
    Preconditions.checkNotNull(blockedTrainEntry);
    Preconditions.checkNotNull(sir);
    for (StationInterlockingRule r : stationAlgorithmsData.getTrainInvolvedInDispatchingRules(sir.getBlockingTrain(), true)) {
      if (r.getBlockedTrain() == sir.getBlockingTrain() && r.getBlockingTrain() == sir.getBlockedTrain())
        return true;
      //a train on the blocked train's inbound track that exits after the blocked train already holds the blocking train
      if (r.getBlockingTrain() != sir.getBlockedTrain() && r.getBlockingEntry().getInboundTrack() == blockedTrainEntry.getInboundTrack() &&
          simStationDispatcher.whichTrainExitedFirst(sir.getBlockedTrain(), r.getBlockingTrain()) ==
              SimStationDispatcherTrainOrdering.ExitOrderResponse.FIRST)
        return true;
      if (r.getBlockedTrain() == sir.getBlockingTrain()) {
        SimTrain t = r.getBlockingTrain();
        if (isSymmetricRuleActiveRecursion(t, sir))
          return true;
      }
    }
    return false;
  }

  /**
   * Only the first rule returned for t is followed at each step. The result is true if that rule's
   * blocking train is sir's blocked train; otherwise the chain continues from that blocking train,
   * and t having no rules gives false.
   */
  private boolean isSymmetricRuleActiveRecursion(SimTrain t, StationInterlockingRule sir) {
    for (Iterator iterator = stationAlgorithmsData.getTrainInvolvedInDispatchingRules(t, true).iterator(); iterator.hasNext(); ) {
      StationInterlockingRule r2 = (StationInterlockingRule) iterator.next();
      if (r2.getBlockingTrain() == sir.getBlockedTrain())
        return true;
      return isSymmetricRuleActiveRecursion(r2.getBlockingTrain(), sir);
    }
    return false;
  }

  public void addEntranceRule(double time, SimTrain train, MacroTrainActualPathEntry trainEntry, SimTrain conflictingTrain,
      MacroTrainActualPathEntry conflictingEntry, InterlockingRuleBuilder.Event conflictingEvent, SimInterlocking interlocking) {
    Preconditions.checkNotNull(train);
    Preconditions.checkNotNull(trainEntry);
    Preconditions.checkNotNull(conflictingTrain);
    Preconditions.checkNotNull(conflictingEntry);
    Preconditions.checkNotNull(conflictingEvent);
    // Outside the full dispatcher, both trains must come from different inbound tracks and the
    // held train's inbound track must be known.
    Preconditions.checkArgument(
        (trainEntry.getInboundTrack() != conflictingEntry.getInboundTrack() && trainEntry.getInboundTrack() != null) ||
            stationConflictDetection.isFullDispatcherEnabled());
    // Orders train's ENTER AFTER the conflicting train's event.
    stationAlgorithmsData
        .createInterlockingRule(time, interlocking, train, null, InterlockingRuleBuilder.Event.ENTER, InterlockingRuleBuilder.Timing.AFTER,
            conflictingTrain, conflictingEntry, conflictingEvent, null, ALGORITHM_NAME);
    // The held train is recorded under its own inbound track, which is what
    // isAnyRuleActiveOnIncomingTrack tests.
    LinkedHashSet<SimTrain> blockingTrains = activeIncomingDispatchingRules.get(trainEntry.getInboundTrack());
    if (blockingTrains == null) {
      blockingTrains = new LinkedHashSet<>();
      activeIncomingDispatchingRules.put(trainEntry.getInboundTrack(), blockingTrains);
    }
    blockingTrains.add(train);
  }

  /**
   * An exit rule on the entry's station track counts as active. With the full dispatcher, so does
   * an exit rule on any track that the entry's inbound route passes.
   */
  public boolean isAnyRuleActiveOnStationTrack(MacroTrainActualPathEntry entry) {
    Preconditions.checkNotNull(entry);
    Preconditions.checkNotNull(entry.getStationTrack());
    LinkedHashSet<SimTrain> blockingTrains = activeOutgoingDispatchingRules.get(entry.getStationTrack());
    if (blockingTrains != null) {
      return true;
    }
    if (stationConflictDetection.isFullDispatcherEnabled()) {
      for (Map.Entry<MacroStationTrack, LinkedHashSet<SimTrain>> e : activeOutgoingDispatchingRules.entrySet()) {
        if (stationConflictDetection.doesTrainInboundRoutePassTrack(entry, e.getKey()))
          return true;
      }
    }
    return false;
  }

  public void addExitRule(double time, SimTrain train, MacroStationTrack stationTrack, SimTrain conflictingTrain,
      MacroTrainActualPathEntry conflictingEntry, InterlockingRuleBuilder.Event conflictingEvent, SimInterlocking interlocking) {
    Preconditions.checkNotNull(train);
    Preconditions.checkNotNull(stationTrack);
    Preconditions.checkNotNull(conflictingTrain);
    // The caller has already tested this condition. The next precondition forbids ordering against
    // a train on the same actual track.
    Preconditions.checkArgument(!isAnyRuleActiveOnStationTrack(conflictingEntry));
    Preconditions.checkArgument(stationTrack != conflictingEntry.getActualStationTrack());
    // Orders train's EXIT AFTER the conflicting train's EXIT or ENTER.
    stationAlgorithmsData.createInterlockingRule(time, interlocking, train, null, InterlockingRuleBuilder.Event.EXIT,
        InterlockingRuleBuilder.Timing.AFTER, conflictingTrain, conflictingEntry, conflictingEvent, null, ALGORITHM_NAME);
    // Unlike entrance rules, the set under the held train's station track stores the blocking
    // train, so trainReservedExitRoute clears it when that train reserves its own exit.
    LinkedHashSet<SimTrain> blockingTrains = activeOutgoingDispatchingRules.get(stationTrack);
    if (blockingTrains == null) {
      blockingTrains = new LinkedHashSet<>();
      activeOutgoingDispatchingRules.put(stationTrack, blockingTrains);
    }
    blockingTrains.add(conflictingTrain);
  }

  @Override
  public void trainReservedHomeRoute(SimTrain train, Collection<StationInterlockingRule> removedRules) {
    // A train with no recorded home reservation is dropped from the home queue only if no queue
    // value was captured, or if the captured value matches its queued data. Otherwise the queue is
    // kept.
    MacroTrainActualPathEntry pe = reservedHomeRouteTrains.remove(train);
    if (pe == null) {
      LoopTrainData ltd = askForHomeTrains.isInQueue(train);
      Integer pos = trainsInStationAreaPos.get(train);
      if (pos == null || ltd != null && ltd.getTimes() == pos) {
        askForHomeTrains.removeTrain(train);
        logger.debug("Train " + train.getTrainNumber() + " reserved home route of station " + macroStation.getCode() +
            " without asking to enter? (if the station dispatcher is created after train departure this is not an error)");
      }
    } else {
      //NOTE as in trainReservedExitRoute method
      Iterator<Map.Entry<MacroEdgeTrack, LinkedHashSet<SimTrain>>> iE = activeIncomingDispatchingRules.entrySet().iterator();
      while (iE.hasNext()) {
        Map.Entry<MacroEdgeTrack, LinkedHashSet<SimTrain>> e = iE.next();
        for (StationInterlockingRule sir : removedRules) {
          e.getValue().remove(sir.getBlockingTrain());
          e.getValue().remove(sir.getBlockedTrain());
        }
        if (e.getValue().isEmpty()) {
          iE.remove();
        }
      }
    }
  }

  @Override
  public void trainArrivedInStation(SimTrain train) {
    arrivedTrains.add(train);
  }

  @Override
  public void trainReservedExitRoute(SimTrain train, Collection<StationInterlockingRule> removedRules) {
    // With no recorded exit reservation, the captured value decides the outcome. If none was
    // captured, the train leaves the exit queue, and also the home queue when both queues hold
    // matching values. A matching value removes it from the exit queue, and a different value
    // keeps it queued.
    MacroTrainActualPathEntry pe = reservedExitRouteTrains.remove(train);
    if (pe == null) {
      LoopTrainData ltd = askForExitTrains.isInQueue(train);
      Integer pos = trainsInStationAreaPos.get(train);
      if (pos == null) {
        //this means that the station dispatcher was created after the train departed
        LoopTrainData ltdHome = askForHomeTrains.isInQueue(train);
        if (ltd != null && ltdHome != null && ltdHome.getTimes() == ltd.getTimes()) {
          askForHomeTrains.removeTrain(train);
          logger.error("Train " + train.getTrainNumber() + " reserved exit route of station " + macroStation.getCode() +
              " without reserving home route");
        }
        askForExitTrains.removeTrain(train);
      } else if (ltd != null && ltd.getTimes() == pos) {
        askForExitTrains.removeTrain(train);
        logger.debug("Train " + train.getTrainNumber() + " reserved exit route of station " + macroStation.getCode() +
            " without asking to exit? (keep closed for stop is unselected in the exit signal?)");
      } else {
        logger.debug("Train " + train.getTrainNumber() + " reserved exit route of station " + macroStation.getCode() +
            " without asking to exit? (if the station dispatcher is created after train departure this is not an error)");
      }
    } else {
      // The exiting train is removed as a blocker from every exit-rule set, then every train in
      // the removed rules leaves the entrance-rule sets.
      Iterator<Map.Entry<MacroStationTrack, LinkedHashSet<SimTrain>>> iE = activeOutgoingDispatchingRules.entrySet().iterator();
      while (iE.hasNext()) {
        Map.Entry<MacroStationTrack, LinkedHashSet<SimTrain>> e = iE.next();
        e.getValue().remove(train);
        if (e.getValue().isEmpty()) {
          iE.remove();
        }
      }
      //remove all rules with the exited train
      Iterator<Map.Entry<MacroEdgeTrack, LinkedHashSet<SimTrain>>> iE1 = activeIncomingDispatchingRules.entrySet().iterator();
      while (iE1.hasNext()) {
        Map.Entry<MacroEdgeTrack, LinkedHashSet<SimTrain>> e = iE1.next();
        for (StationInterlockingRule sir : removedRules) {
          e.getValue().remove(sir.getBlockingTrain());
          e.getValue().remove(sir.getBlockedTrain());
        }
        if (e.getValue().isEmpty()) {
          iE1.remove();
        }
      }
    }
    // A home reservation still recorded at this point means the home-route reservation was not
    // reported, so it is dropped. Otherwise a leftover home-queue entry is removed when no value
    // was captured or the exit queue's value matches it.
    if (reservedHomeRouteTrains.containsKey(train)) {
      reservedHomeRouteTrains.remove(train);
      logger.debug("Train " + train.getTrainNumber() + " passed home signal of station " + macroStation.getCode() + " without notice?");
    } else {
      LoopTrainData ltd = askForExitTrains.isInQueue(train);
      Integer pos = trainsInStationAreaPos.get(train);
      if (pos == null || ltd != null && ltd.getTimes() == pos) {
        LoopTrainData ltdHome = askForHomeTrains.isInQueue(train);
        if (ltdHome != null) {
          askForHomeTrains.removeTrain(train);
          logger.debug("Train " + train.getTrainNumber() + " passed home signal of station " + macroStation.getCode() + " without notice?");
        }
      }
    }
    // The detector is told last, and the captured queue value is discarded so the train's next
    // reservation starts without one.
    stationConflictDetection.trainReservedExitRoute(train);
    trainsInStationAreaPos.remove(train);
  }

  @Override
  public void forceRemoveTrain(SimTrain train) {
    // Rule-map sets, arrivedTrains and the captured queue value are left untouched.
    askForHomeTrains.removeTrain(train);
    reservedHomeRouteTrains.remove(train);
    askForExitTrains.removeTrain(train);
    reservedExitRouteTrains.remove(train);
  }

  @Override
  public MacroTrainPathEntry getAssignedPlatform() {
    return lastProcessedTrainPlatform;
  }

  @Override
  public TrainsEnteringStation getAskForHomeTrains() {
    return askForHomeTrains;
  }

  @Override
  public Map<SimTrain, MacroTrainActualPathEntry> getReservedHomeRouteTrains() {
    // Read-only view; callers cannot change the reservation map through it.
    return Collections.unmodifiableMap(reservedHomeRouteTrains);
  }

  @Override
  public Set<SimTrain> getTrainsArrivedInStation() {
    return Collections.unmodifiableSet(arrivedTrains);
  }

  @Override
  public Map<SimTrain, MacroTrainActualPathEntry> getAskForExitTrains() {
    // Returned as TrainsEnteringStation supplies it, without a read-only wrapper.
    return askForExitTrains.getQueuedForEntranceTrains();
  }

  @Override
  public Map<SimTrain, MacroTrainActualPathEntry> getReservedExitRouteTrains() {
    return Collections.unmodifiableMap(reservedExitRouteTrains);
  }

  @Override
  public boolean doesAlgorithmRecalculatesPaths() {
    // Delegated to the detector chosen in the constructor.
    return stationConflictDetection.doesAlgorithmRecalculatesPaths();
  }

  @Override
  public Set<List<MicroRoute>> getSelectableTrainStationRoutes(double time, SimTrain train, MacroTrainActualPathEntry trainEntry,
      SimStopSignal currentTargetSignal) {
    // Route choice is left entirely to the detector chosen in the constructor.
    return stationConflictDetection.getSelectableTrainStationRoutes(time, train, trainEntry, currentTargetSignal);
  }

}
