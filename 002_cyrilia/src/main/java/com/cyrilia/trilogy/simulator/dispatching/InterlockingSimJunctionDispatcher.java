/*
 * Dispatches trains through one junction of the simulated network by following each train from
 * spawn to leaving the dispatcher area, using maps and sets keyed by SimTrain that are moved
 * between as station events arrive. A train is queued at spawn, asks to enter in
 * trainEnteringStation, reserves its home route, passes the station axis and finally exits, and
 * each step moves it to the next collection or marks it uncontrolled. Up to three optional
 * algorithms, chosen by configuration, are told about these steps and may create interlocking
 * rules that hold one train until another has entered. Exit-order questions are answered from the
 * recorded order of trains or by walking back to previous stations' dispatchers. Previous stations
 * are notified once a train reaches this junction, and entrance line segments are freed when both
 * ends control line segments.
 */
package com.cyrilia.trilogy.simulator.dispatching;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;
import com.cyrilia.trilogy.macro.model.MacroLine;
import com.cyrilia.trilogy.macro.model.MacroLineSegment;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.dispatching.CrossingAreaAlgorithm;
import com.cyrilia.trilogy.micro.model.dispatching.CrossingAreaAlgorithmConfiguration;
import com.cyrilia.trilogy.micro.model.dispatching.KeepOrderInDoubleTrackJunctionAlgorithm;
import com.cyrilia.trilogy.micro.model.dispatching.KeepOrderInDoubleTrackJunctionAlgorithmConfiguration;
import com.cyrilia.trilogy.micro.model.dispatching.SingleTrackJunctionDeadlockPreventionAlgorithm;
import com.cyrilia.trilogy.micro.model.dispatching.SingleTrackJunctionDeadlockPreventionAlgorithmConfiguration;
import com.cyrilia.trilogy.micro.model.dispatching.StationDispatchingConfiguration;
import com.cyrilia.trilogy.micro.train.MicroTrainPath;
import com.cyrilia.trilogy.simulation.MacroActualTrainsDispatchingRule;
import com.cyrilia.trilogy.simulator.SimulationTrainException;
import com.cyrilia.trilogy.simulator.dispatching.algorithms.KeepOrderInDoubleTrackJunction;
import com.cyrilia.trilogy.simulator.dispatching.algorithms.KeepOrderInDoubleTrackJunctionConsideringActiveRules;
import com.cyrilia.trilogy.simulator.dispatching.algorithms.KeepOrderInDoubleTrackJunctionExitStationOrder;
import com.cyrilia.trilogy.simulator.dispatching.algorithms.RoyalOakJunctionDeadlockPrevention;
import com.cyrilia.trilogy.simulator.dispatching.algorithms.SingleTrackJunctionDeadlockPrevention;
import com.cyrilia.trilogy.simulator.dispatching.algorithms.StationMissingSignalsHandler;
import com.cyrilia.trilogy.simulator.dispatching.algorithms.crossingArea.CrossingArea;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.infrastructure.SimStation;
import com.cyrilia.trilogy.simulator.interlocking.IncrementalReservationEvaluator;
import com.cyrilia.trilogy.simulator.interlocking.InterlockingRule;
import com.cyrilia.trilogy.simulator.interlocking.InterlockingRuleBuilder;
import com.cyrilia.trilogy.simulator.interlocking.SimInterlocking;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.journal.SimTrainJournal;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Junction dispatcher interacting with interlocking
 *
 */
@SuppressWarnings("deprecation")
public class InterlockingSimJunctionDispatcher
                implements SimMicroAwareDispatcher, SimStationDispatcherTrainEventsListener,
                SimStationDispatcherTrainOrdering,
                SimStation.SimStationEventListener {
    private final MacroStation macroStation;
    private final SimEntityFactory factory;
    private final StationDispatchingConfiguration dispatchingConfiguration;
    private final AvailableMicroTrainPaths availablePaths;
    /**
     * Entry a train will use once it passes the station axis; filled when the home route is
     * reserved or when a disabled-line train enters, then moved into trainsInJunction by
     * passStationAxisEvent.
     */
    private final Map<SimTrain, MacroTrainActualPathEntry> trainsToPassStationAxis;
    /**
     * Trains this dispatcher stops following: they skip the algorithms in trainEnteringStation and
     * are ignored by passStationAxisEvent; the mark is cleared on exit, turnback or kill.
     */
    private final Set<SimTrain> uncontrolledTrains;
    /**
     * Ordered record of trains that reserved the home route or left the area;
     * whichTrainExitedFirst compares positions in it, so the order of appends matters.
     */
    private final List<SimTrain> trainsPassedJunction;
    /**
     * Trains inside the junction with their entry, set either on asking for entrance or on passing
     * the station axis.
     */
    private final Map<SimTrain, MacroTrainActualPathEntry> trainsInJunction;
    /**
     * Previous-station notifications deferred because the train entered the area before reserving
     * its home route; flushed on home route reservation or exit, whichever comes first.
     */
    private final Map<SimTrain, MacroTrainActualPathEntry> trainsToBeNotifiedToPreviousStation;
    /**
     * Trains whose entry is on a disabled line and carries no dispatching rules; they pass the
     * junction without the algorithms.
     */
    private final TrainsEnteringStation disabledLinesTrains;
    private final Set<SimTrain> connectionSpawnedTrains; // connected train spawns were already
    // performed by the station, so we must do only
    // non-spawning operations.
    private final TrainsEnteringStation queuedForEntranceTrains;
    /**
     * Value comes from LoopTrainData.getTimes(); callers mostly test only whether a train is
     * present as a key.
     */
    private final Map<SimTrain, Integer> trainsInStationAreaPos;
    /**
     * Trains that asked to enter and were still queued at that moment, kept until they reserve the
     * home route or leave.
     */
    private final Map<SimTrain, MacroTrainActualPathEntry> askForEntranceTrains;
    /**
     * Keyed by the train that must enter first; each set holds the entries of trains held behind
     * it by rules from createInterlockingRule, and the key is dropped when that train reserves its
     * home route.
     */
    private final Map<SimTrain, Set<MacroTrainActualPathEntry>> activeInterlockingRules;

    private final Logger logger = LoggerFactory.getLogger(InterlockingSimJunctionDispatcher.class);
    /**
     * Message templates already logged, so each distinct warning is written at most once per
     * dispatcher regardless of which train caused it.
     */
    private final Set<String> alreadyUsedLoggingStrings = new HashSet<>();


    private final StationMissingSignalsHandler stationMissingSignalsHandler; // itinerary rules
    // learned from trains passing the axis without entering

    private final boolean isADispatcherEnabled;
    /**
     * This and the next two algorithm fields are null when the configuration does not enable them,
     * so every use is guarded by a null check.
     */
    private final KeepOrderInDoubleTrackJunction keepOrderInDoubleTrackJunctions;
    private final SingleTrackJunctionDeadlockPrevention singleTrackJunctionDeadlockPrevention;
    private final CrossingArea crossingArea;

    /**
     * Builds the empty tracking collections, subscribes to station events and instantiates the
     * enabled algorithms, each receiving this dispatcher as callback.
     */
    public InterlockingSimJunctionDispatcher(MacroStation macroStation,
                    StationDispatchingConfiguration dispatchingConfiguration,
                    SimEntityFactory factory,
                    Micro micro,
                    AvailableMicroTrainPaths availablePaths) {
        this.macroStation = macroStation;
        this.factory = factory;
        this.availablePaths = availablePaths;
        this.trainsToPassStationAxis = new LinkedHashMap<>();
        this.uncontrolledTrains = new HashSet<>();
        this.trainsPassedJunction = new LinkedList<>();
        this.trainsInJunction = new LinkedHashMap<>();
        this.trainsToBeNotifiedToPreviousStation = new LinkedHashMap<>();
        this.connectionSpawnedTrains = new HashSet<>();
        this.disabledLinesTrains = new TrainsEnteringStation();
        this.queuedForEntranceTrains = new TrainsEnteringStation();
        this.trainsInStationAreaPos = new LinkedHashMap<>();
        this.askForEntranceTrains = new LinkedHashMap<>();


        this.activeInterlockingRules = new LinkedHashMap<>();
        // Registering as station listener is what feeds onStationEvent; without it no enter, exit,
        // axis or home-route events reach this dispatcher.
        SimStation s = factory.createEntityFor(macroStation, SimStation.class);
        s.addStationEventListener(this);

        // load dispatching algorithms
        if (dispatchingConfiguration.isAlgorithmEnabled(KeepOrderInDoubleTrackJunctionAlgorithm.INSTANCE)) {
            KeepOrderInDoubleTrackJunctionAlgorithmConfiguration c = dispatchingConfiguration.getConfiguration(KeepOrderInDoubleTrackJunctionAlgorithm.INSTANCE);
            // NONDEPENDENT_ENTRANCE_RULES selects the variant that considers active rules; any
            // other configured value falls back to the exit-station-order variant.
            switch(c.getJunctionDispatchingAlgorithm()){
                case NONDEPENDENT_ENTRANCE_RULES:
                    this.keepOrderInDoubleTrackJunctions = new KeepOrderInDoubleTrackJunctionConsideringActiveRules(micro, c,factory, this);
                    break;
                default:
                    this.keepOrderInDoubleTrackJunctions = new KeepOrderInDoubleTrackJunctionExitStationOrder(micro, c,factory, this);
                    break;
            }
        } else {
            this.keepOrderInDoubleTrackJunctions = null;
        }
        if (dispatchingConfiguration.isAlgorithmEnabled(SingleTrackJunctionDeadlockPreventionAlgorithm.INSTANCE)) {
            SingleTrackJunctionDeadlockPreventionAlgorithmConfiguration  c= dispatchingConfiguration.getConfiguration(SingleTrackJunctionDeadlockPreventionAlgorithm.INSTANCE);
            SingleTrackJunctionDeadlockPreventionAlgorithmConfiguration.DispatcherMode dm = c.getDispatcherMode();
            // ROYAL_OAK_JUNCTION selects its dedicated subclass; every other dispatcher mode uses
            // the generic single-track deadlock prevention.
            switch (dm){
                case ROYAL_OAK_JUNCTION:
                    this.singleTrackJunctionDeadlockPrevention = new RoyalOakJunctionDeadlockPrevention(micro, macroStation, c, factory, this);
                    break;
                default:
                    this.singleTrackJunctionDeadlockPrevention = new SingleTrackJunctionDeadlockPrevention(micro, macroStation, c, factory, this);

            }
        } else {
            this.singleTrackJunctionDeadlockPrevention = null;
        }
        if(dispatchingConfiguration.isAlgorithmEnabled(CrossingAreaAlgorithm.INSTANCE))  {
            CrossingAreaAlgorithmConfiguration c = dispatchingConfiguration.getConfiguration(CrossingAreaAlgorithm.INSTANCE);
            this.crossingArea = new CrossingArea(macroStation, factory, c, this);
        } else {
            this.crossingArea = null;
        }


        // True when at least one algorithm is enabled; isLineEnabled returns it, so with no
        // algorithm every spawned train is put in the disabled-lines queue.
        this.isADispatcherEnabled = keepOrderInDoubleTrackJunctions != null || singleTrackJunctionDeadlockPrevention != null || crossingArea != null;

        this.dispatchingConfiguration = dispatchingConfiguration;
        // Initialised last; itinerary rules are added in passStationAxisEvent and consulted in
        // whichTrainExitedFirst.
        stationMissingSignalsHandler = new StationMissingSignalsHandler(macroStation);
    }

    /**
     * A train is asking for departure because it waited for home signal and being granted, and now
     * it is
     * ready to pass the home signal and proceed.
     *
     * @param time time of request
     * @param train train requesting confirmation
     * @param exitSignal signal at which the train is waiting.
     * @param lastReservedRoute last reserved route
     * @param currentEntry current macro-train path entry
     */
    @Override
    public void trainReadyToLeave(double time,
                    SimTrain train,
                    SimStopSignal exitSignal,
                    SimRoute lastReservedRoute,
                    MacroTrainActualPathEntry currentEntry){
        SimInterlocking interlocking = exitSignal.getInterlocking();
        // The incremental evaluator is sized by the number of lookahead routes of the exit signal,
        // so the interlocking decides how far ahead to reserve from the last reserved route.
        interlocking.reserveRoute(time, train, exitSignal, lastReservedRoute, IncrementalReservationEvaluator.count(exitSignal.getLookaheadRoutes()));
    }

    /**
     * A train is asking to enter the dispatching area.
     *
     * @param time event time
     * @param train train ready to enter the station area.
     * @param currentEntry currently used path entry.
     * @return a singleton with the path entry the train has to use: the alternate entry chosen
     * by the crossing area algorithm, if any, otherwise the current entry.
     */
    @Override
    public Iterable<MacroTrainPathEntry> trainEnteringStation(double time, SimTrain train, SimStopSignal targetSignal, MacroTrainActualPathEntry currentEntry){
        MacroTrainPathEntry alternateEntry = null;
        // Non-null only if the train was queued at spawn because its line is disabled.
        LoopTrainData ltd = this.disabledLinesTrains.isInQueue(train);
        // Operator precedence makes this (disabled-line train whose queued entry is the same
        // object as currentEntry) or (uncontrolled train); such trains bypass every algorithm and
        // keep their current entry.
        if(ltd != null && ltd.getEntry()== currentEntry || this.uncontrolledTrains.contains(train)){
            if(ltd != null){
                // train was queued at spawn on a disabled line
                this.trainsToPassStationAxis.put(train, ltd.getEntry());
                this.trainsInStationAreaPos.put(train, ltd.getTimes());
                this.disabledLinesTrains.trainInvolvedStation(train);

            }
            return Collections.singleton(currentEntry);
        }

        // create the required dispatching rules for the algorithms, if enabled
        Set<SimTrain> blockingTrainsByManualDispRuleAtHomeSignal = processDispatchingRules(time, train, targetSignal, currentEntry);

        if(this.keepOrderInDoubleTrackJunctions != null){
            this.keepOrderInDoubleTrackJunctions.createDispatingRulesForTrainOrdering(time, train, targetSignal, currentEntry);
        }

        if(this.singleTrackJunctionDeadlockPrevention != null){
            this.singleTrackJunctionDeadlockPrevention.createRulesForBorderJunction(time, train, targetSignal, currentEntry, blockingTrainsByManualDispRuleAtHomeSignal);
        }

        if(this.crossingArea != null){
            // The crossing area may propose a different entry; it is returned only after the queue
            // bookkeeping below has run.
            alternateEntry = crossingArea.trainEnteringStation(this.macroStation, time, train, targetSignal, currentEntry);
        }
        // A train not found in the entrance queue was never announced at spawn, so it becomes
        // uncontrolled and its entrance line segment is released at once.
        ltd = this.queuedForEntranceTrains.trainInvolvedStation(train);
        if(ltd == null){
            this.uncontrolledTrains.add(train);
            removeIncomingTrainFormLine(train, currentEntry);
        } else {
            // A queued train is recorded both as asking for entrance and as inside the junction,
            // with its timing data kept for whichTrainExitedFirst.
            this.askForEntranceTrains.put(train, ltd.getEntry());
            this.trainsInJunction.put(train, ltd.getEntry());
            this.trainsInStationAreaPos.put(train, ltd.getTimes());
        }
        if(alternateEntry != null){
            return Collections.singleton(alternateEntry);
        }
        return Collections.singleton(currentEntry);
    }

    /**
     * Asks the single track junction deadlock prevention algorithm, if enabled, which trains
     * prevent the departure of the train.
     *
     * @param time event time
     * @param train train asking for departure
     * @param currentEntry current (railway) entry of the path, containing current posizion and
     * next destinatio
     * @param fromStation station we want to depart from
     * @return the trains blocking the departure; empty if the algorithm is not enabled.
     */
    @Override
    public Collection<SimTrain> canLetTrainDepart(double time, SimTrain train, MacroTrainActualPathEntry currentEntry, MacroStation fromStation){
        // Without the single-track algorithm no train is considered blocking, so the departure is
        // allowed.
        if(this.singleTrackJunctionDeadlockPrevention != null) {
            return this.singleTrackJunctionDeadlockPrevention.canLetTrainDepart(time, train, currentEntry, fromStation);
        }
        return Collections.<SimTrain>emptySet();
    }

    /**
     * Same delegation as canLetTrainDepart, passing along the already known blocking trains; an
     * empty set when the algorithm is disabled.
     */
    @Override
    public Collection<SimTrain> canLetTrainDepartAfter(double time, SimTrain train, MacroTrainActualPathEntry currentEntry, MacroStation fromStation, Set<SimTrain> blockingTrains) {
        if(this.singleTrackJunctionDeadlockPrevention != null) {
            return this.singleTrackJunctionDeadlockPrevention.canLetTrainDepartAfter(time, train, currentEntry, fromStation, blockingTrains);
        }
        return Collections.emptySet();
    }

    @Override
    public boolean isLineSegmentControllingDispatcher(){
        // Line segment dispatchers are told about trains only when both this junction and the
        // station at the other end of the segment answer true here.
        return this.singleTrackJunctionDeadlockPrevention != null || crossingArea != null;
    }

    /**
     * Order between two trains for which this dispatcher should have a precedence order between
     * them.
     *
     * @param train1 first train to exit the station/junction/siding
     * @param train2 second train to exit the station/junction
     * @return FIRST if train1 exited before train 2, SECOND otherwise. If the order is still
     * undetermined, NO_DATA is returned.
     * If order is still not known, such that Macro algorithm can apply another algorithm, return
     * NO_DATA
     * or UNKNOWN: otherwise, orders are determined by the earliest event.
     */
    @Override
    public ExitOrderResponse whichTrainExitedFirst(SimTrain train1, SimTrain train2){
        // Both trains recorded: the lower index exited first; for example with the list [B, A],
        // asking (A, B) gives index 1 > 0, so SECOND.
        if(this.trainsPassedJunction.contains(train1) && this.trainsPassedJunction.contains(train2)) {
            if(this.trainsPassedJunction.indexOf(train1) > this.trainsPassedJunction.indexOf(train2)){
                return ExitOrderResponse.SECOND;
            } else {
                return ExitOrderResponse.FIRST;
            }
        } else if(!this.trainsPassedJunction.contains(train1) && !this.trainsPassedJunction.contains(train2)){

            // look up the entries used to enter this junction
            MacroTrainActualPathEntry t1entry = this.askForEntranceTrains.get(train1);
            // A train that has not asked for entrance yet may still be in the spawn queue.
            if(t1entry == null){
                LoopTrainData ltd = this.queuedForEntranceTrains.isInQueue(train1);
                if(ltd != null) t1entry = ltd.getEntry();
            }
            MacroTrainActualPathEntry t2entry = this.askForEntranceTrains.get(train2);
            if(t2entry == null){
                LoopTrainData ltd = this.queuedForEntranceTrains.isInQueue(train2);
                if(ltd != null) t2entry = ltd.getEntry();
            }
            // Missing entries are looked up in the disabled-lines queue instead.
            if(t1entry == null || t2entry == null){
                LoopTrainData ltd1 = this.disabledLinesTrains.isInQueue(train1);
                LoopTrainData ltd2 = this.disabledLinesTrains.isInQueue(train2);
                // If only one train waits on a disabled line while the other is already in the
                // station area, the one inside is taken as first; otherwise nothing is known here.
                if(ltd1 == null || ltd2 == null) {
                    if (ltd2 != null && this.trainsInStationAreaPos.containsKey(train1)) {
                        return ExitOrderResponse.FIRST;
                    } else {
                        if (ltd1 != null && this.trainsInStationAreaPos.containsKey(train2)) {
                            return ExitOrderResponse.SECOND;
                        } else {
                            return ExitOrderResponse.NO_DATA;
                        }
                    }
                }
                // disabled lines entries are used only if itinerary rules exist for both.
                boolean t1b = this.stationMissingSignalsHandler.existItineraryRule(ltd1.getEntry());
                boolean t2b = this.stationMissingSignalsHandler.existItineraryRule(ltd2.getEntry());
                if(!t1b || !t2b){
                    return ExitOrderResponse.NO_DATA;
                }
                t1entry = ltd1.getEntry();
                t2entry = ltd2.getEntry();
            }

            // ask the previous stations' dispatchers until one knows the order
            ExitOrderResponse response = ExitOrderResponse.NO_DATA;
            // Each pass steps both entries back one dispatcher station; the trains must come from
            // the same station on the same outbound track, otherwise the order is UNKNOWN, and the
            // loop ends when a dispatcher answers anything but NO_DATA or a chain runs out.
            do {
                t1entry = t1entry.getDispatcherPreviousEntry();
                t2entry = t2entry.getDispatcherPreviousEntry();
                if(t1entry == null || t2entry == null || t1entry.getStation() != t2entry.getStation() ||
                                !t1entry.getOutboundTrack().equals(t2entry.getOutboundTrack()))
                    return ExitOrderResponse.UNKNOWN;
                SimStationDispatcherTrainOrdering previousStationDispatcher = factory.createEntityFor(t1entry.getStation(), SimStationDispatcherTrainOrdering.class);
                response = previousStationDispatcher.whichTrainExitedFirst(train1, train2);
            } while (response == ExitOrderResponse.NO_DATA);
            return response;

        } else if(this.trainsPassedJunction.contains(train1)){
            return ExitOrderResponse.FIRST;
        } else if(this.trainsPassedJunction.contains(train2)){
            return ExitOrderResponse.SECOND;
        }
        return ExitOrderResponse.UNKNOWN;
    }


    @Override
    public String toString(){
        return "SimStationDispatcher of junction " + this.macroStation.getName();
    }

    @Override
    public void onStationEvent(double time, SimTrain train, SimStation.EventType eventType){
        // Event types not tested here are ignored; several tests are independent ifs, so each
        // event runs only its matching handlers.
        if(eventType == SimStation.EventType.ENTER_DISPATCHER_AREA){
            enterDispatcherAreaEvent(train);
        }
        if(eventType == SimStation.EventType.EXIT_DISPATCHER_AREA){
            exitDispatcherAreaEvent(train);
        }
        if(eventType == SimStation.EventType.PASS_STATION_AXIS){
            passStationAxisEvent(train);
        }
        // Axis handling runs before exit handling so the train first moves into trainsInJunction
        // and is then cleared by the exit handler.
        if(eventType == SimStation.EventType.PASS_STATION_AXIS_INSIDE_DISPATCHING_AREA){
            passStationAxisEvent(train);
            exitDispatcherAreaEvent(train);
        }
        if(eventType == SimStation.EventType.ARRIVE){
            MacroTrainActualPathEntry currentEntry = train.lookup(SimTrainJournal.class).getCurrentEntry();
        }
        // Home route reservation is where the train leaves the asking state and where this train's
        // rules holding others are released.
        if(eventType == SimStation.EventType.HOME_ROUTE_RESERVED){
            homeRouteReservedEvent(time, train);
        }
        // Station-side kill event; onTrainKilled is the separate callback that clears all tracking
        // collections.
        if(eventType == SimStation.EventType.TRAIN_KILLED){
            trainKilledEvent(train);
        }
    }

    @Override
    public void trainSpawned(double time, SimTrain train, SimStopSignal targetSignal, MacroTrainActualPathEntry currentEntry){
        // Trains already on the disabled-lines queue are not queued a second time for a normal
        // entrance.
        if(this.disabledLinesTrains.isInQueue(train)==null)
            this.queuedForEntranceTrains.addTrain(train, currentEntry);
    }

    /**
     * SimStation should be informed if we will enforce macro algorithm rules, because if they are
     * applied,
     * we must have applied best path (the previous path may be not best) not precedent to their
     * spawn.
     *
     * @return true if macro algorithms rules have to be applied to SLICE precedence ruling in the
     * junction
     */
    @Override
    public boolean isPathRecalculationRequiredOnDefaultEntry(){
        // Recalculation is needed only when the keep-order algorithm runs as full dispatcher,
        // since only then does chooseMicroPath restrict the routes.
        return  this.keepOrderInDoubleTrackJunctions != null && this.keepOrderInDoubleTrackJunctions.isFullDispatcherEnabled();
    }



    /**
     * Overrides train path with one or more train path calculated by the dispatcher while waiting
     * for entrance
     * in station.
     *
     * @param time event time
     * @param train train ready to enter the station area.
     * @param availablePaths current available train paths
     * @param currentEntry currently used path entry.
     * @return the available paths containing an admitted route sequence first, followed by all
     * the available paths; the available paths alone if no route sequence is admitted.
     */
    @Override
    public Iterable<? extends MicroTrainPath> chooseMicroPath(double time, SimTrain train, SimStopSignal targetSignal, Iterable<MicroTrainPath> availablePaths, MacroTrainActualPathEntry currentEntry){
        // Stays null, and the input is returned unchanged, unless the full keep-order dispatcher
        // is active.
        Set<List<MicroRoute>> admittedPaths = null;

        if(this.keepOrderInDoubleTrackJunctions != null && this.keepOrderInDoubleTrackJunctions.isFullDispatcherEnabled()){
            admittedPaths = this.keepOrderInDoubleTrackJunctions.getSelectableTrainStationRoutes(train);
        }


        if(admittedPaths!=null&& !admittedPaths.isEmpty()){
            // Copy held in a final variable so the anonymous predicate can capture it;
            // admittedPaths itself is reassigned above.
            final Set<List<MicroRoute>> admittedPaths2 = admittedPaths;
            // Both Guava calls return lazy views, so availablePaths is iterated twice: admitted
            // paths come first and then every path again, admitted ones included.
            return Iterables.concat(Iterables.filter(availablePaths , new Predicate<MicroTrainPath>() {
                public boolean apply(MicroTrainPath t) {
                    for (List<MicroRoute> ar : admittedPaths2) {
                        // A path is admitted if any admitted route list occurs as a contiguous run
                        // of its routes; for example routes [R1, R2, R3] contain [R2, R3] at index
                        // 1.
                        if (Collections.indexOfSubList(t.getRoutes(), ar) >= 0) return true;
                    }
                    return false;
                }
            }), availablePaths);
        }
        return availablePaths;
    }

    private void enterDispatcherAreaEvent(SimTrain train){
        // Non-null when the train asked for entrance or has already passed the axis.
        MacroTrainActualPathEntry currentEntry = this.trainsInJunction.get(train);
        if(currentEntry != null){
            // The train has not reserved its home route yet, so the previous-station notification
            // waits for that reservation or for the exit.
            if(this.askForEntranceTrains.containsKey(train)){
                this.trainsToBeNotifiedToPreviousStation.put(train, currentEntry);
            } else {
                // signal previous station
                signalLastStationDispatcher(train, currentEntry);

            }
        } else {
            // Disabled-line trains still in their queue notify previous stations using their
            // queued entry.
            LoopTrainData ltd = this.disabledLinesTrains.isInQueue(train);
            if(ltd != null){
                this.signalLastStationDispatcher(train, ltd.getEntry());
            }
            else if(this.trainsToPassStationAxis.containsKey(train) && this.trainsInStationAreaPos.containsKey(train)){
                this.signalLastStationDispatcher(train, this.trainsToPassStationAxis.get(train));
            } else {
                warnToLog("Train {} entered junction area {} without passing home signal", train);
            }
        }
    }


    private void exitDispatcherAreaEvent(SimTrain train) {
        // A notification deferred by enterDispatcherAreaEvent is sent before the train's state is
        // cleared.
        MacroTrainActualPathEntry entry = this.trainsToBeNotifiedToPreviousStation.remove(train);
        if (entry != null) {
            signalLastStationDispatcher(train, entry);
        }
        boolean removedTrainsToPassStationAxis = this.trainsToPassStationAxis.remove(train) != null;
        boolean removedUncontrolledTrain = this.uncontrolledTrains.remove(train);
        boolean removedEntranceTrain = false;
        boolean removedAskForEntranceTrain = this.askForEntranceTrains.remove(train) != null;
        // A train still in trainsInJunction has progressed beyond the spawn queue, so only other
        // trains are taken out of it.
        if (!this.trainsInJunction.containsKey(train)) {
            removedEntranceTrain = this.queuedForEntranceTrains.removeTrain(train) != null;
        }
        // Any of these removals means the train left before completing the expected sequence of
        // events.
        if (removedTrainsToPassStationAxis || removedEntranceTrain || removedAskForEntranceTrain) {
            // the train left without being fully processed: still free its entrance line segment.

            if (!removedUncontrolledTrain && this.isADispatcherEnabled) {
                if (removedTrainsToPassStationAxis) {
                    warnToLog("Train {} left station area {} without passing station axis. Probably the station area is not continuous or a path passing through station doesn't meet any station joint!",
                                    train);
                }
                if (removedAskForEntranceTrain || removedEntranceTrain) {
                    warnToLog("Train {} left station area {} without passing home signal. Please check station area and signals!",
                                    train);
                }

            }
            // Looks back one or two entries in the journal for the entry at this station, since
            // the current entry already points beyond it.
            MacroTrainActualPathEntry pathEntry = train.lookup(SimTrainJournal.class).getPreviousEntry();
            if (pathEntry != null && pathEntry.getStation() != this.macroStation) {
                pathEntry = pathEntry.getPreviousEntry();
            }
            // First entries have no entrance line, so only later entries at this station release
            // the incoming train on their segment.
            if (pathEntry != null && pathEntry.getStation() == this.macroStation &&
                            !pathEntry.isFirstEntry()) {
                removeIncomingTrainFormLine(train, pathEntry);
            }

        }
        this.trainsInStationAreaPos.remove(train);
        this.trainsInJunction.remove(train);
        // Appended only once, so the position recorded here is the one whichTrainExitedFirst
        // compares.
        if (!this .trainsPassedJunction.contains(train)) {
            this.trainsPassedJunction.add(train);
        }
    }

    private void homeRouteReservedEvent(double time, SimTrain train){
        // Trains held behind this one are no longer blocked by rules created for it.
        this.activeInterlockingRules.remove(train);

        MacroTrainActualPathEntry entry = this.trainsToBeNotifiedToPreviousStation.remove(train);
        if(entry != null)
               signalLastStationDispatcher(train, entry);


        // Disabled-line trains prepared in trainEnteringStation need no further processing here.
        if(this.trainsToPassStationAxis.containsKey(train) && this.trainsInStationAreaPos.containsKey(train)){
            return;
        }
        // Uncontrolled trains skip the entry lookup but still reach the algorithm notifications
        // below.
        if(!this.uncontrolledTrains.contains(train)){
            MacroTrainActualPathEntry currentEntry = this.askForEntranceTrains.get(train);
            if(currentEntry == null) {
                // the train reserved the home route without asking for entrance: if still
                // queued, free its entrance line and treat it as uncontrolled.
                if(this.trainsPassedJunction.contains(train)){ return;}
                logger.debug("Home route reserved without asking to enter?");
                LoopTrainData ltd = this.queuedForEntranceTrains.isInQueue(train);
                if (ltd != null) {
                    currentEntry = ltd.getEntry();
                    // The train is taken out of the spawn queue and its line segment freed before
                    // it is marked uncontrolled.
                    this.removeIncomingTrainFormLine(train, currentEntry);
                    this.queuedForEntranceTrains.removeTrain(train);
                }
                this.uncontrolledTrains.add(train);
                return;
            }
            // The home route is reserved, so the train no longer counts as incoming on its
            // entrance line segment.
            this.removeIncomingTrainFormLine(train, currentEntry);
        }
        if(this.keepOrderInDoubleTrackJunctions != null){
            this.keepOrderInDoubleTrackJunctions.trainReservedHomeRoute(train);
        }
        if(this.singleTrackJunctionDeadlockPrevention != null){
            this.singleTrackJunctionDeadlockPrevention.trainReservedHomeRoute(time, train);
        }
        if(this.crossingArea != null){
            this.crossingArea.trainReservedHomeRoute(this.macroStation, time, train);
        }
        // The asking entry becomes the entry expected at the station axis.
        MacroTrainActualPathEntry currentEntry = this.askForEntranceTrains.remove(train);
        // Removing before the append below moves the train to the end of the order list, so
        // reservation time sets its place.
        if(this.trainsPassedJunction.contains(train)) this.trainsPassedJunction.remove(train);
        if(currentEntry != null) {
            this.trainsToPassStationAxis.put(train, currentEntry);
        } else if(!this.uncontrolledTrains.contains(train)) {
            logger.debug("Train reserved home route after passing staton axis?");
        }
        this.trainsPassedJunction.add(train);
    }

    private void signalLastStationDispatcher(SimTrain train, MacroTrainActualPathEntry entry) {
        // notify the previous stations that the train passed their next station.
        if (entry == null || entry.isFirstEntry() || entry.isTurnback()) {
            return;
        }
        MacroTrainActualPathEntry e = entry;
        // Walks back through dispatcher stations notifying each; for a path A then B then this
        // junction, B is told first, then A unless B's entry is a first entry or a turnback.
        do {
            MacroTrainActualPathEntry previousStationEntry = e.getDispatcherPreviousEntry();
            // Stops at the start of the chain or when the walk loops back to this junction.
            if (previousStationEntry == null || previousStationEntry.getStation() == macroStation) {
                return;
            }

            SimStationDispatcherTrainOrdering previousStationDispatcher = this.factory.createEntityFor(previousStationEntry.getStation(), SimStationDispatcherTrainOrdering.class);
            previousStationDispatcher.signalDispatcherTrainPassedNextStation(train);
            e = previousStationEntry ;
        } while(!e.isFirstEntry() && !e.isTurnback());

    }

    private void passStationAxisEvent(SimTrain train) {
        // An uncontrolled train's axis passage adds no data.
        if(this.uncontrolledTrains.contains(train)){
            // train is not controlled: no more information are to be stored.
            return;
        }
        if(this.trainsToPassStationAxis.containsKey(train)){
            this.trainsInJunction.put(train, this.trainsToPassStationAxis.get(train));
            this.trainsToPassStationAxis.remove(train);
        } else {
            // No stored entry: scan the journal back to the entry at this station.
            MacroTrainActualPathEntry pathEntry = train.lookup(SimTrainJournal.class).getCurrentEntry();
            while (pathEntry!= null && pathEntry.getStation() != this.macroStation){
                pathEntry = pathEntry.getPreviousEntry();
            }
            // Origin, destination and turnback entries are accepted silently; any other case is
            // checked against the disabled-lines queue.
            if(pathEntry == null || !(pathEntry.isOrigin() || pathEntry.isDestination() || pathEntry.isTurnback())){
                // the train may come from a disabled line.
                LoopTrainData ltd = this.disabledLinesTrains.isInQueue(train);
                // Accepted only if the queued entry is the same object as the entry found in the
                // journal.
                if (ltd != null && ltd.getEntry() == pathEntry) {
                    this.disabledLinesTrains.trainInvolvedStation(train);
                    this.trainsInJunction.put(train, pathEntry);
                } else {
                    if(pathEntry != null) {
                        // no entry at this station may be found
                    stationMissingSignalsHandler.addItineraryRule(pathEntry); //try to learn from this mistake.
                    }
                    warnToLog("Train {} passed station axis before entering station {}: check station area!", train);
                    // From here on the train is ignored by the axis and entrance handling.
                    this.uncontrolledTrains.add(train);
                }
            }
        }
    }

    @Override
    public boolean isUncontrolledTrain(SimTrain train){
        return this.uncontrolledTrains.contains(train);
    }

    private void removeIncomingTrainFormLine(SimTrain train, MacroTrainActualPathEntry entry) {
        // Only entries reached through a previous dispatcher station have an entrance line segment
        // to free.
        if (entry.getDispatcherPreviousEntry() != null) {

            MacroLineSegment entranceLineSegment = entry.getDispatcherEntranceLineSegment();
            if (entranceLineSegment != null) {
                SimStationDispatcherTrainOrdering lastStationDispatcher =
                        factory.createEntityFor(entranceLineSegment.getOtherStation(this.macroStation),
                                SimStationDispatcherTrainOrdering.class);
                // The segment dispatcher is involved only when both ends control line segments,
                // matching isLineSegmentControllingDispatcher.
                if (this.isLineSegmentControllingDispatcher() && lastStationDispatcher.isLineSegmentControllingDispatcher()) {
                    SimLineSegmentDispatcher entranceLineDispatcher = factory.createEntityFor(entranceLineSegment, SimLineSegmentDispatcher.class);
                    entranceLineDispatcher.removeIncomingTrain(train, this.macroStation);
                }
            }

        }

    }

    @Override
    public void onTrainSpawned(SimTrain train, MacroTrainActualPathEntry trainPathEntry)      {
        Preconditions.checkNotNull(train);
        Preconditions.checkNotNull(trainPathEntry);
        // Spawn notifications for entries at other stations are rejected with an
        // IllegalArgumentException.
        Preconditions.checkArgument(trainPathEntry.getStation() == this.macroStation);
        // An entry with a disabled line, or any entry when no algorithm is enabled, and with no
        // dispatching rules goes to the disabled-lines queue.
        if(!isLineEnabled(trainPathEntry)  && trainPathEntry.getDispatchingRules().isEmpty()){
            // Connection-spawned trains were already queued by onConnectedTrainSpawned, so they
            // are not added again.
            if(!this.connectionSpawnedTrains.contains(train))
                this.disabledLinesTrains.addTrain(train, trainPathEntry);
        } else if(!trainPathEntry.isFirstEntry()) {
            if(!this.connectionSpawnedTrains.contains(train))
                this.queuedForEntranceTrains.addTrain(train, trainPathEntry);

            // Algorithms are told about every queued spawn, connection-spawned trains included.
            if(this.keepOrderInDoubleTrackJunctions != null){
                this.keepOrderInDoubleTrackJunctions.onTrainSpawn(train, trainPathEntry, this.availablePaths);
            }
            if(this.crossingArea != null){
                this.crossingArea.onTrainSpawn(macroStation, train, trainPathEntry, this.availablePaths);
            }

            if(this.singleTrackJunctionDeadlockPrevention != null) {
                singleTrackJunctionDeadlockPrevention.onTrainSpawn(train, trainPathEntry, this.availablePaths);
            }
        }
        // The connection mark covers one spawn only, so it is cleared whatever branch ran.
        this.connectionSpawnedTrains.remove(train);
    }

    @Override
    public void onTrainTurnback(SimTrain train, MacroTrainActualPathEntry trainPathEntry)   {
        Preconditions.checkNotNull(train);
        Preconditions.checkNotNull(trainPathEntry);
        Preconditions.checkArgument(trainPathEntry.getStation() == this.macroStation);
        // A turnback restarts the train's passage, so every tracking collection forgets it before
        // it is classified again.
        this.trainsToPassStationAxis.remove(train);
        this.uncontrolledTrains.remove(train);
        this.trainsInJunction.remove(train);
        this.trainsPassedJunction.remove(train);
        this.disabledLinesTrains.removeTrain(train);
        this.queuedForEntranceTrains.removeTrain(train);
        this.askForEntranceTrains.remove(train);
        this.trainsInStationAreaPos.remove(train);
        if(!isLineEnabled(trainPathEntry)  && trainPathEntry.getDispatchingRules().isEmpty()){
            if(!this.connectionSpawnedTrains.contains(train))
                this.disabledLinesTrains.addTrain(train, trainPathEntry);
        } else {
            // Unlike a spawn, a turnback is queued even for a first entry and even when the
            // connection mark is set.
            this.queuedForEntranceTrains.addTrain(train, trainPathEntry);

            if(this.keepOrderInDoubleTrackJunctions != null){
                this.keepOrderInDoubleTrackJunctions.onTrainTurnback(train, trainPathEntry, this.availablePaths);
            }
            if(this.crossingArea != null){
                this.crossingArea.onTrainTurnback(macroStation, train, trainPathEntry, this.availablePaths);
            }
            if(this.singleTrackJunctionDeadlockPrevention != null) {
                // The single-track algorithm has no turnback hook here, so the turnback is
                // reported to it as a spawn.
                singleTrackJunctionDeadlockPrevention.onTrainSpawn(train, trainPathEntry, this.availablePaths);
            }
        }
        this.connectionSpawnedTrains.remove(train);
    }

    @Override
    public void onConnectedTrainSpawned(SimTrain train, MacroTrainActualPathEntry trainPathEntry) {
        // connections pre-spawn SimTrains, but not macro trains. Still, we must track them to know if the macro train can enter inside the dispatching area.
        if (this.connectionSpawnedTrains.contains(train)) return;
        if(!isLineEnabled(trainPathEntry)  && trainPathEntry.getDispatchingRules().isEmpty()){
            this.disabledLinesTrains.addTrain(train, trainPathEntry);
        } else if(!trainPathEntry.isFirstEntry()) {
            // Queued like onTrainSpawned but without telling the algorithms; that happens when the
            // real spawn arrives.
            this.queuedForEntranceTrains.addTrain(train, trainPathEntry);
        }
        // Marks the train so that the following onTrainSpawned does not queue it a second time.
        this.connectionSpawnedTrains.add(train);
    }


    @Override
    public void onTrainKilled(SimTrain train) {
        Preconditions.checkNotNull(train);
        // Clears every per-train tracking collection except the rule, notification and connection
        // bookkeeping.
        this.trainsToPassStationAxis.remove(train);
        this.uncontrolledTrains.remove(train);
        this.trainsInJunction.remove(train);
        this.trainsPassedJunction.remove(train);
        this.disabledLinesTrains.removeTrain(train);
        this.queuedForEntranceTrains.removeTrain(train);
        this.askForEntranceTrains.remove(train);
        this.trainsInStationAreaPos.remove(train);

    }

    public void trainKilledEvent(SimTrain train) {
        this.trainsInJunction.remove(train);
        // A non-null result means the train was killed while still waiting in the spawn queue.
        MacroTrainActualPathEntry e = this.queuedForEntranceTrains.removeTrain(train);
        if(e == null)
            this.askForEntranceTrains.remove(train);
        else {
            // Same condition as removeIncomingTrainFormLine: no previous dispatcher entry or no
            // segment means nothing to release.
            MacroLineSegment entranceLineSegment = e.getDispatcherPreviousEntry() == null ? null :
                    e.getDispatcherEntranceLineSegment();
            SimStationDispatcherTrainOrdering lastStationDispatcher = entranceLineSegment == null ? null :
                    factory.createEntityFor(entranceLineSegment.getOtherStation(this.macroStation),
                            SimStationDispatcherTrainOrdering.class);
            if (lastStationDispatcher != null && this.isLineSegmentControllingDispatcher() && lastStationDispatcher.isLineSegmentControllingDispatcher()) {
                SimLineSegmentDispatcher entranceLineDispatcher = factory.createEntityFor(entranceLineSegment, SimLineSegmentDispatcher.class);
                entranceLineDispatcher.removeIncomingTrain(train, this.macroStation);
        }

            // Previous stations are told the train is gone so they stop keeping it in their exit
            // order.
            this.signalLastStationDispatcher(train, e);
        }

    }

    /**
     * Retrieves the trains queued for entrance in the station, with the entry in the train path
     * used while
     * entering there.
     *
     * @return the queued trains with their path entries.
     */
    public Map<SimTrain, MacroTrainActualPathEntry> getAskForEntranceTrains() {
        // Returns the spawn queue's map, not the askForEntranceTrains field.
        return queuedForEntranceTrains.getQueuedForEntranceTrains();
    }

    public boolean trainEnteredJunction(SimTrain simTrain) {
        // True only while the train is in the exit-order list, which
        // signalDispatcherTrainPassedNextStation and home-route or turnback handling can change.
        return this.trainsPassedJunction.contains(simTrain);
    }

    /**
     * Return true if path entry may enter the station, false if its inbound or outbound macro
     * line is disabled or no dispatching algorithm is enabled.
     *
     * @param entry entry containing the entrance and exit line, or even  exit line only.
     * @return true if the train path entry may be activated, false otherwise.
     */
    public boolean isLineEnabled(MacroTrainPathEntry entry) {
        // A null track is skipped, so an entry with only an outbound track is judged by that line;
        // for example inbound null and outbound on an enabled line gives isADispatcherEnabled.
        if (entry.getInboundTrack() != null && !this.dispatchingConfiguration.isEnabledOnLine(entry.getInboundTrack().getMacroLine())) {
            return false;
        }
        if (entry.getOutboundTrack() != null && !this.dispatchingConfiguration.isEnabledOnLine(entry.getOutboundTrack().getMacroLine())) {
            return false;
        }
        return isADispatcherEnabled;
    }


    /**
     * Return true only if the dispatching configuration is enabled on this line
     *
     * @param line line to made the query
     * @return true if the dispatching configuration is enabled on the line, false if the Macro
     * layer should process the blocking movements
     */
    @Override
    public boolean isLineEnabled(MacroLine line) {
        // Unlike the entry overload, this ignores whether any algorithm is enabled.
        return this.dispatchingConfiguration.isEnabledOnLine(line);
    }


    private void warnToLog(String text, SimTrain train){
        // Keyed by template text, so the same warning for a second train or station event is
        // suppressed.
        if(!alreadyUsedLoggingStrings.contains(text)) {
            // The two placeholders receive the train number and this station's name in that order.
            logger.warn(text, train.getTrainNumber(), this.macroStation.getName());
            alreadyUsedLoggingStrings.add(text);
        }
    }

    @Override
    public SimTrain isStationTrackFree(MacroStationTrack stationTrack){
        // A junction has no station tracks to report on, so every call throws.
        throw new RuntimeException("Not applicable to junctions");
    }


    Set<SimTrain> processDispatchingRules(double time,
                                                           SimTrain train,
                                                           SimStopSignal targetSignal,
                                                           MacroTrainActualPathEntry currentEntry){
        Set<SimTrain> ret = new LinkedHashSet<>();
        // Only rules whose last entry belongs to this train concern it, since that train is the
        // one that must wait.
        for(MacroActualTrainsDispatchingRule rule : currentEntry.getDispatchingRulesInEffect()){
            if (rule.getLastDispatchingRuleEntry().getMacroTrain() == train.getMacroTrain()) {
                // get queued trains & trains that will enter regardless what we do
                LinkedHashMap<SimTrain, MacroTrainPathEntry> trainsToEnter = new LinkedHashMap<>();
                // The candidates are queued trains plus trains asking to enter; putAll keeps the
                // queue's insertion order and replaces the entry for trains in both.
                for(java.util.Map.Entry<SimTrain, LoopTrainData> esl : this.queuedForEntranceTrains.getTrainsQueuedForEntrance().entrySet()) {
                    trainsToEnter.put(esl.getKey(), esl.getValue().getEntry());
                }
                trainsToEnter.putAll(this.askForEntranceTrains);

                for (Map.Entry<SimTrain, MacroTrainPathEntry> trainToEnter : trainsToEnter.entrySet()) {
                    // Matches the rule's first train by macro train and by entry index, so a
                    // different passage of the same train does not match.
                    if(rule.getFirstDispatchingRuleEntry().getMacroTrain() == trainToEnter.getKey().getMacroTrain() && trainToEnter.getValue().getIndex()== rule.getFirstDispatchingRuleEntry().getEntryIndex()) {
                        SimInterlocking interlocking = targetSignal.getInterlocking();
                        // Junctions can only hold a train at entrance, so any EXIT side of a
                        // matching rule raises SimulationTrainException.
                        if (rule.getLastDispatchingRuleEntry().isEnter()) {
                            if (rule.getFirstDispatchingRuleEntry().isEnter()) {
                                // This train may enter only after the other has entered; the other
                                // train is returned as blocking.
                                InterlockingRule ir = InterlockingRuleBuilder.rule(train, InterlockingRuleBuilder.Event.ENTER, InterlockingRuleBuilder.Timing.AFTER, trainToEnter.getKey(), InterlockingRuleBuilder.Event.ENTER).withDispatchingRule(rule);
                                interlocking.addInterlockingRule(time, ir);
                                ret.add(trainToEnter.getKey());
                            } else {
                                throw new SimulationTrainException(rule.getFirstDispatchingRuleEntry().getMacroTrain(), "EXIT rule on %s! Junctions can only enforce ENTER rules", macroStation.toString());
                            }

                        } else {
                            throw new SimulationTrainException(rule.getLastDispatchingRuleEntry().getMacroTrain(), "EXIT rule on %s! Junctions can only enforce ENTER rules", macroStation.toString());

                        }

                    }
                }
            }
        }
        return ret;
    }

    @Override
    public void signalDispatcherTrainPassedNextStation(SimTrain train)  {
        // Dropping the train ends this dispatcher's exit-order knowledge of it once it has passed
        // its next station.
        trainsPassedJunction.remove(train);
    }

    public void createInterlockingRule(double time, SimInterlocking interlocking, SimTrain train1, MacroTrainActualPathEntry train1Entry, SimTrain train2, MacroActualTrainsDispatchingRule rule, String dispatcherAlgorithmName) {
        // train1 is held until train2 has entered, tagged with the rule and the name of the
        // algorithm that asked for it.
        InterlockingRule ir = InterlockingRuleBuilder.rule(train1, InterlockingRuleBuilder.Event.ENTER, InterlockingRuleBuilder.Timing.AFTER, train2, InterlockingRuleBuilder.Event.ENTER).withDispatchingRule(rule).withDispatcherAlgorithm(dispatcherAlgorithmName);
        if(this.dispatchingConfiguration.getMaxDispatchingRulesTime() != null)
            ir = ir.withExpiration(time + this.dispatchingConfiguration.getMaxDispatchingRulesTime().intValue());
        interlocking.addInterlockingRule(time, ir);
        // train1's entry is stored under train2 so homeRouteReservedEvent can release all of
        // train2's followers at once.
        Set<MacroTrainActualPathEntry> blockedTrains = this.activeInterlockingRules.get(train2);
        if(blockedTrains == null){
            blockedTrains = new LinkedHashSet<>();
            this.activeInterlockingRules.put(train2, blockedTrains);
        }
        blockedTrains.add(train1Entry);
    }

    public Set<SimTrain> getTrainsInvolvedInDispatchingRules(SimTrain train, MacroTrainActualPathEntry currentEntry){
        for(MacroActualTrainsDispatchingRule rule : currentEntry.getDispatchingRulesInEffect()){
            // The first rule in effect whose last entry is this train decides; its result is
            // returned even when no candidate matches.
            if(rule.getLastDispatchingRuleEntry().getMacroTrain() == train.getMacroTrain()){
                // get queued trains & trains that will enter regardless what we do
                Map<SimTrain, MacroTrainActualPathEntry> trainsToExitJunction = new LinkedHashMap<>(this.queuedForEntranceTrains.getQueuedForEntranceTrains());
                trainsToExitJunction.putAll(this.askForEntranceTrains);
                trainsToExitJunction.putAll(this.disabledLinesTrains.getQueuedForEntranceTrains());
                Set<SimTrain> trainsInvolved = new HashSet<>();
                for(java.util.Map.Entry<SimTrain, MacroTrainActualPathEntry> esm : trainsToExitJunction.entrySet()){
                    SimTrain trainToEnter = esm.getKey();
                    if(rule.getFirstDispatchingRuleEntry().getMacroTrain() == trainToEnter.getMacroTrain() && rule.getFirstDispatchingRuleEntry().getEntryIndex() == esm.getValue().getIndex()) {
                        trainsInvolved.add(trainToEnter);
                    }
                }
                return trainsInvolved;
            }
        }
        // no timetable rule applies: check the rules created by this dispatcher for trains on the same inbound track.
        if(activeInterlockingRules.isEmpty()) {
            return Collections.emptySet();
        }
        for(Map.Entry<SimTrain , Set<MacroTrainActualPathEntry>> e  : this.activeInterlockingRules.entrySet()){
            for(MacroTrainActualPathEntry entry : e.getValue()){
                if(entry.getInboundTrack() == currentEntry.getInboundTrack()){
                    // If a train holding back an entry on this inbound track is already asking for
                    // entrance, nothing further blocks this train.
                    if(this.askForEntranceTrains.containsKey(e.getKey())){
                       return Collections.emptySet();
                    }
                }
            }
        }
        // the blocking train is still queued: find a train on its inbound track not known to exit after it
            for (Map.Entry<SimTrain, Set<MacroTrainActualPathEntry>> es : this.activeInterlockingRules.entrySet()) {
                for (MacroTrainActualPathEntry entry : es.getValue()) {
                    if (entry.getInboundTrack() == currentEntry.getInboundTrack()) {
                        Map<SimTrain, MacroTrainActualPathEntry> trainQueued = new LinkedHashMap<>(queuedForEntranceTrains.getQueuedForEntranceTrains());
                        trainQueued.putAll(this.askForEntranceTrains);
                        // The holding train's current entry, looked up among queued and asking
                        // trains, gives the inbound track to search.
                        MacroTrainActualPathEntry testEntry = trainQueued.get(es.getKey());
                        if(testEntry == null)
                            continue; // train is no longer queued
                        MacroEdgeTrack testInboundTrack = testEntry.getInboundTrack();
                        for(Map.Entry<SimTrain, MacroTrainActualPathEntry> candidateE: trainQueued.entrySet()){
                            if(candidateE.getValue().getInboundTrack() == testInboundTrack) {
                                if(candidateE.getKey() != es.getKey())
                                {
                                    // A train on the holding train's inbound track that is not
                                    // known to exit after it is returned as the single blocking
                                    // train.
                                    if(this.whichTrainExitedFirst(es.getKey(), candidateE.getKey()) != ExitOrderResponse.FIRST) {
                                        return Collections.singleton(candidateE.getKey());
                                    }
                                }

                            }
                        }
                }
            }
        }
        return Collections.emptySet();
    }

    /**
     * Checks if the first train of the pair is blocked by an existent new rule generated by this
     * dispatcher.
     * This function must be used only for rule generated by this algorithm.
     *
     * @param firstTrain first train that should exit
     * @param secondTrain second train that shouldn't exit before first.
     * @return true if train path calculator should consider a path dependent from first train
     * exit for secondTrain.
     */
    @Override
    public boolean isTrainBlockedByNewRule(SimTrain firstTrain, SimTrain secondTrain){
        // Only rules created through createInterlockingRule are considered; with none nothing is
        // blocked.
        if(this.activeInterlockingRules.isEmpty()) return false;
        for (Map.Entry<SimTrain, Set<MacroTrainActualPathEntry>> es : this.activeInterlockingRules.entrySet()) {
            // Trains are matched by macro train, so the rule is found even if a different SimTrain
            // object is passed.
            if (es.getKey().getMacroTrain() == firstTrain.getMacroTrain()) {

                for(MacroTrainActualPathEntry candidateConflictingEntry : es.getValue()) {
                    // Each held entry is turned back into its SimTrain through the factory to
                    // compare exit order.
                    SimTrain candidateConflictingTrain = factory.createEntityFor(candidateConflictingEntry.getMacroTrain(), SimTrain.class);
                    // A held train other than secondTrain that secondTrain already exited before
                    // is skipped; secondTrain itself, or any held train not known to exit after
                    // it, gives true.
                    if(secondTrain != candidateConflictingTrain && whichTrainExitedFirst(secondTrain, candidateConflictingTrain) == ExitOrderResponse.FIRST ) {
                        continue;
                    }
                    return true; // we have at least a train that must exit after firstTrain
                }
            }
        }
        return false;
    }

    @Override
    public MacroStation getMacroStation()                       {
        return this.macroStation;
    }

    @Override
    public Double getSingleTrackCrossingTrainMaximumLength() {
        // Junctions report no maximum crossing length, so callers receive null.
        return null;
    }


}
