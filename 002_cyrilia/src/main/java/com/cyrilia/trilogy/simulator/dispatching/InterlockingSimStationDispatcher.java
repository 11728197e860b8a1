/*
 * Runs the dispatching of one station. The constructor builds, from the station's dispatching
 * configuration, each optional algorithm that is enabled; the code then reacts to three kinds of
 * input. These are train lifecycle callbacks (spawn, turnback, kill), queries made at home and
 * exit signals, and station events (area entry and exit, axis passing, route reservations). A
 * controlled train typically moves from queued for entrance, to asking for entrance at the home
 * signal, to entered and in station once its home route is reserved, to exited once its exit route
 * is reserved or it leaves the area. Centralized rules and algorithm decisions become interlocking
 * rules, recorded per blocked train in two multimaps and dropped when the blocking train reserves
 * the matching route. Dispatchers of neighbouring stations and line segments are reached through
 * the entity factory.
 */
package com.cyrilia.trilogy.simulator.dispatching;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.cyrilia.trilogy.macro.model.MacroLine;
import com.cyrilia.trilogy.macro.model.MacroLineSegment;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.model.StationType;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.dispatching.CrossingAreaAlgorithm;
import com.cyrilia.trilogy.micro.model.dispatching.CrossingAreaAlgorithmConfiguration;
import com.cyrilia.trilogy.micro.model.dispatching.DoubleTrackStationAlternateTracksAlgorithm;
import com.cyrilia.trilogy.micro.model.dispatching.DoubleTrackStationAlternateTracksAlgorithmConfiguration;
import com.cyrilia.trilogy.micro.model.dispatching.EarlyDepartureAvoidanceAlgorithm;
import com.cyrilia.trilogy.micro.model.dispatching.EarlyDepartureAvoidanceConfiguration;
import com.cyrilia.trilogy.micro.model.dispatching.KeepCrossingLongTrainsOutOfStationAlgorithm;
import com.cyrilia.trilogy.micro.model.dispatching.KeepCrossingLongTrainsOutOfStationAlgorithmConfiguration;
import com.cyrilia.trilogy.micro.model.dispatching.KeepExitOrderInStationAlgorithm;
import com.cyrilia.trilogy.micro.model.dispatching.KeepExitOrderInStationAlgorithmConfiguration;
import com.cyrilia.trilogy.micro.model.dispatching.SingleTrackCrossingAlgorithm;
import com.cyrilia.trilogy.micro.model.dispatching.SingleTrackCrossingAlgorithmConfiguration;
import com.cyrilia.trilogy.micro.model.dispatching.SingleTrackStationCrossingKeeperAlgorithm;
import com.cyrilia.trilogy.micro.model.dispatching.SingleTrackStationCrossingKeeperAlgorithmConfiguration;
import com.cyrilia.trilogy.micro.model.dispatching.SingleTrackStationDeadlockPreventionAlgorithm;
import com.cyrilia.trilogy.micro.model.dispatching.SingleTrackStationDeadlockPreventionAlgorithmConfiguration;
import com.cyrilia.trilogy.micro.model.dispatching.SingleTrackTurnbackPointDeadlockPreventionAlgorithm;
import com.cyrilia.trilogy.micro.model.dispatching.SingleTrackTurnbackPointDeadlockPreventionAlgorithmConfiguration;
import com.cyrilia.trilogy.micro.model.dispatching.StationDispatchingConfiguration;
import com.cyrilia.trilogy.micro.model.dispatching.StationWithoutExitDeadlockPreventionAlgorithm;
import com.cyrilia.trilogy.micro.model.dispatching.TerminalStationAlgorithm;
import com.cyrilia.trilogy.micro.model.dispatching.TerminalStationAlgorithmConfiguration;
import com.cyrilia.trilogy.micro.train.MicroTrainPath;
import com.cyrilia.trilogy.regulations.signalling.SignalFunction;
import com.cyrilia.trilogy.simulation.MacroActualTrainsConnection;
import com.cyrilia.trilogy.simulation.MacroActualTrainsDispatchingRule;
import com.cyrilia.trilogy.simulator.dispatching.algorithms.AlternatePlatformTerminalStation;
import com.cyrilia.trilogy.simulator.dispatching.algorithms.DoubleTrackStationAlternateTracks;
import com.cyrilia.trilogy.simulator.dispatching.algorithms.EarlyDepartureAvoidance;
import com.cyrilia.trilogy.simulator.dispatching.algorithms.KeepCrossingLongTrainsOutOfStation;
import com.cyrilia.trilogy.simulator.dispatching.algorithms.KeepExitOrderInStation;
import com.cyrilia.trilogy.simulator.dispatching.algorithms.KeepExitOrderInStationConsideringActiveRules;
import com.cyrilia.trilogy.simulator.dispatching.algorithms.KeepExitOrderInStationExitStationOrder;
import com.cyrilia.trilogy.simulator.dispatching.algorithms.ParisEstTerminalStation;
import com.cyrilia.trilogy.simulator.dispatching.algorithms.SingleTrackStationCrossingKeeper;
import com.cyrilia.trilogy.simulator.dispatching.algorithms.SingleTrackStationDeadlockPrevention;
import com.cyrilia.trilogy.simulator.dispatching.algorithms.SingleTrackStationTrackSelection;
import com.cyrilia.trilogy.simulator.dispatching.algorithms.SingleTrackTurnbackPointDeadlockPrevention;
import com.cyrilia.trilogy.simulator.dispatching.algorithms.StandardTerminalStation;
import com.cyrilia.trilogy.simulator.dispatching.algorithms.StationAlgorithmsData;
import com.cyrilia.trilogy.simulator.dispatching.algorithms.StationConflictDetection;
import com.cyrilia.trilogy.simulator.dispatching.algorithms.StationInterlockingRule;
import com.cyrilia.trilogy.simulator.dispatching.algorithms.StationWithoutExitDeadlockPrevention;
import com.cyrilia.trilogy.simulator.dispatching.algorithms.TerminalStation;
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

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements several dispatcher and listener interfaces at once. Several algorithms receive this
 * instance as constructor arguments, so they can read and change the bookkeeping collections below
 * through the interface methods it exposes.
 */
public class InterlockingSimStationDispatcher
    implements SimMicroAwareDispatcher, SimStationDispatcherTrainEventsListener,
    SimStationDispatcherTrainOrdering, SimStation.SimStationEventListener, StationAlgorithmsData {

    private final MacroStation macroStation;
    private final SimEntityFactory factory;
    private final Micro micro;
    /**
     * Handed to the algorithms' spawn and turnback callbacks; this class does not read it itself.
     */
    private final AvailableMicroTrainPaths availablePaths;
    /**
     * True when at least one algorithm was built. isLineEnabled(entry) returns it as its final
     * answer, and passStationAxisEvent throws on a second axis passage only when it is set.
     */
    private final boolean isADispatcherEnabled;
    /**
     * Each algorithm field is null when its algorithm is disabled in the configuration, and every
     * use below sits behind a null check. Where several algorithms may each choose a path entry,
     * the order of the guarded calls decides whose choice wins.
     */
    private final SingleTrackStationDeadlockPrevention singleTrackStationDeadlockPrevention;
    private final SingleTrackTurnbackPointDeadlockPrevention
        singleTrackTurnbackPointDeadlockPrevention;
    private final SingleTrackStationTrackSelection stationTrackSelection;
    private final DoubleTrackStationAlternateTracks doubleTrackStationAlternateTracks;
    private final EarlyDepartureAvoidance earlyDepartureAvoidance;
    private final KeepCrossingLongTrainsOutOfStation keepCrossingLongTrainsOutOfStation;
    private final KeepExitOrderInStation keepExitOrderInStation;
    private final TerminalStation terminalStation;
    private final StationWithoutExitDeadlockPrevention stationWithoutExitDeadlockPrevention;
    private final CrossingArea crossingArea;
    private final SingleTrackStationCrossingKeeper singleTrackStationCrossingKeeper;

    /**
     * Station track held for each train. addAssignedPlatform also gives outgoing connection trains
     * the incoming train's track. isStationTrackFree reads it first when looking for an occupant.
     */
    private final Map<SimTrain, MacroStationTrack> assignedPlatforms;
    /**
     * Trains that are known at the home signal but have not yet crossed the station axis. At the
     * axis they move to trainsPassedStationAxisOnce. If they are still here when leaving the area,
     * a specific error is logged.
     */
    private final Set<SimTrain> trainsToPassStationAxis;
    /**
     * Lets passStationAxisEvent detect a train crossing a second axis inside the same station
     * area.
     */
    private final Set<SimTrain> trainsPassedStationAxisOnce;
    /**
     * Trains this dispatcher no longer steers. trainReadyToLeave only reserves the exit route for
     * them, and trainEnteringStation returns their entry unchanged.
     */
    private final Set<SimTrain> uncontrolledTrains;
    /**
     * Next interlocking station per train; addNextTrainStation rejects stations without
     * interlocking.
     */
    private final Map<SimTrain, MacroStation> nextTrainStation;
    private final StationDispatchingConfiguration dispatchingConfiguration;

    // Connections management
    private final Set<SimTrain> connectionSpawnedTrains;

    /**
     * Trains expected to arrive at the home signal, together with the entry they will use.
     * trainEnteringStation treats a train missing from here as not announced.
     */
    private final TrainsEnteringStation queuedForEntranceTrains;
    /**
     * Filled in trainEnteringStation with the queued entry once a train announces at the home
     * signal, and emptied for that train when its home route is reserved.
     */
    private final Map<SimTrain, MacroTrainActualPathEntry> askForEntranceTrains;
    /**
     * Micro route list chosen at entrance when full conflict detection is active, keyed by the
     * path entry chosen before the alternate is built. It is cleared for a macro train on exit
     * route reservation, turnback and kill.
     */
    private final Map<MacroTrainPathEntry, List<MicroRoute>> selectedTrainEntranceRoutes;
    /**
     * Trains in the order of their home route reservation. indexOf on this list gives the entry
     * order used by whichTrainExitedFirst.
     */
    private final List<SimTrain> trainEnteredStation;
    /**
     * Train to path entry, in insertion order. Values can be null when a home route was reserved
     * without a recorded entrance request, so every reader checks the value for null.
     */
    private final LinkedHashMap<SimTrain, MacroTrainActualPathEntry> trainsInStation;
    /**
     * Marks trains whose exit rules were handled in trainReadyToLeave, so that trainLeavingStation
     * skips them. It is cleared when the train leaves the area or is killed.
     */
    private final Set<SimTrain> trainCalledReadyToLeave;
    /**
     * Exit order: trains are appended at the end, moved to the end again on a new exit route
     * reservation, and removed when the next station reports that they passed it.
     */
    private final LinkedList<SimTrain> trainExitedStation;
    /**
     * Trains that left the area while their previous stop in a Station-type station was not yet
     * reached. Their next area entry only clears this flag.
     */
    private final Set<SimTrain> trainsToReenterStationArea;

    /**
     * Both multimaps are keyed by the blocked train and hold the rules created for it. Home holds
     * ENTER-side rules and exit holds EXIT-side rules, as createInterlockingRule decides.
     */
    private final Multimap<SimTrain, StationInterlockingRule> appliedHomeDispatchingRules;
    private final Multimap<SimTrain, StationInterlockingRule> appliedExitDispatchingRules;

    // Disabled lines management (inbounds and outbounds)
    private final TrainsEnteringStation disabledLinesTrains;
    /**
     * Disabled-line trains that crossed the axis, with their entry. They are removed, and recorded
     * as exited, when they leave the dispatcher area.
     */
    private final Map<SimTrain, MacroTrainActualPathEntry> disabledLinesTrainsInStation;

    private final Logger logger = LoggerFactory.getLogger(InterlockingSimStationDispatcher.class);
    /**
     * Each message template is logged at most once per dispatcher, whatever the train.
     */
    private final Set<String> alreadyUsedLoggingStrings = new LinkedHashSet<>();

    public InterlockingSimStationDispatcher(MacroStation macroStation,
        StationDispatchingConfiguration dispatchingConfiguration,
        SimEntityFactory factory, Micro micro, AvailableMicroTrainPaths availablePaths) {
        this.macroStation = macroStation;
        this.factory = factory;
        this.micro = micro;
        this.availablePaths = availablePaths;

        assignedPlatforms = new LinkedHashMap<>();
        nextTrainStation = new LinkedHashMap<>();
        trainsToPassStationAxis = new LinkedHashSet<>();
        trainsPassedStationAxisOnce = new LinkedHashSet<>();
        uncontrolledTrains = new LinkedHashSet<>();
        trainEnteredStation = new LinkedList<>();
        trainsInStation = new LinkedHashMap<>();
        trainCalledReadyToLeave = new LinkedHashSet<>();
        trainExitedStation = new LinkedList<>();
        trainsToReenterStationArea = new LinkedHashSet<>();

        connectionSpawnedTrains = new LinkedHashSet<>();

        queuedForEntranceTrains = new TrainsEnteringStation();
        askForEntranceTrains = new LinkedHashMap<>();
        selectedTrainEntranceRoutes = new LinkedHashMap<>();

        appliedHomeDispatchingRules = MultimapBuilder.linkedHashKeys().arrayListValues().build();
        appliedExitDispatchingRules = MultimapBuilder.linkedHashKeys().arrayListValues().build();

        // Registering as a listener on the station's sim entity is how onStationEvent receives
        // area, axis, arrival, departure and route reservation events.
        SimStation simStation = factory.createEntityFor(macroStation, SimStation.class);
        simStation.addStationEventListener(this);

        if (dispatchingConfiguration
            .isAlgorithmEnabled(SingleTrackStationDeadlockPreventionAlgorithm.INSTANCE)) {
            SingleTrackStationDeadlockPreventionAlgorithmConfiguration configuration =
                dispatchingConfiguration
                    .getConfiguration(SingleTrackStationDeadlockPreventionAlgorithm.INSTANCE);
            singleTrackStationDeadlockPrevention = new SingleTrackStationDeadlockPrevention(
                macroStation, factory, this, configuration);
        } else {
            singleTrackStationDeadlockPrevention = null;
        }

        if (dispatchingConfiguration
            .isAlgorithmEnabled(SingleTrackTurnbackPointDeadlockPreventionAlgorithm.INSTANCE)) {
            SingleTrackTurnbackPointDeadlockPreventionAlgorithmConfiguration configuration =
                dispatchingConfiguration
                    .getConfiguration(SingleTrackTurnbackPointDeadlockPreventionAlgorithm.INSTANCE);
            singleTrackTurnbackPointDeadlockPrevention = new SingleTrackTurnbackPointDeadlockPrevention(
                macroStation, factory, this, configuration);
        } else {
            singleTrackTurnbackPointDeadlockPrevention = null;
        }

        if (dispatchingConfiguration.isAlgorithmEnabled(SingleTrackCrossingAlgorithm.INSTANCE)) {
            SingleTrackCrossingAlgorithmConfiguration configuration =
                dispatchingConfiguration
                    .getConfiguration(SingleTrackCrossingAlgorithm.INSTANCE);
            stationTrackSelection = new SingleTrackStationTrackSelection(macroStation,
                configuration, factory, this, this);
        } else {
            stationTrackSelection = null;
        }

        if (dispatchingConfiguration
            .isAlgorithmEnabled(DoubleTrackStationAlternateTracksAlgorithm.INSTANCE)) {
            DoubleTrackStationAlternateTracksAlgorithmConfiguration configuration =
                dispatchingConfiguration
                    .getConfiguration(DoubleTrackStationAlternateTracksAlgorithm.INSTANCE);
            doubleTrackStationAlternateTracks = new DoubleTrackStationAlternateTracks(macroStation,
                configuration, factory, this);
        } else {
            doubleTrackStationAlternateTracks = null;
        }

        if (dispatchingConfiguration
            .isAlgorithmEnabled(EarlyDepartureAvoidanceAlgorithm.INSTANCE)) {
            EarlyDepartureAvoidanceConfiguration configuration =
                dispatchingConfiguration
                    .getConfiguration(EarlyDepartureAvoidanceAlgorithm.INSTANCE);
            earlyDepartureAvoidance = new EarlyDepartureAvoidance(macroStation, configuration,
                factory);
        } else {
            earlyDepartureAvoidance = null;
        }

        if (dispatchingConfiguration
            .isAlgorithmEnabled(KeepCrossingLongTrainsOutOfStationAlgorithm.INSTANCE)) {
            KeepCrossingLongTrainsOutOfStationAlgorithmConfiguration configuration =
                dispatchingConfiguration
                    .getConfiguration(KeepCrossingLongTrainsOutOfStationAlgorithm.INSTANCE);
            keepCrossingLongTrainsOutOfStation = new KeepCrossingLongTrainsOutOfStation(macroStation,
                configuration, factory, this);
        } else {
            keepCrossingLongTrainsOutOfStation = null;
        }

        if (dispatchingConfiguration
            .isAlgorithmEnabled(KeepExitOrderInStationAlgorithm.INSTANCE)) {
            KeepExitOrderInStationAlgorithmConfiguration configuration =
                dispatchingConfiguration
                    .getConfiguration(KeepExitOrderInStationAlgorithm.INSTANCE);
            // Both NONDEPENDENT_ENTRANCE_RULES settings select the variant that considers active
            // rules; any other setting selects the exit-station-order variant.
            switch (configuration.getStationDispatchingAlgorithm()) {
                case NONDEPENDENT_ENTRANCE_RULES_DEEP2:
                case NONDEPENDENT_ENTRANCE_RULES:
                    keepExitOrderInStation = new KeepExitOrderInStationConsideringActiveRules(
                        macroStation, configuration, factory, micro, this, this);
                    break;
                default:
                    keepExitOrderInStation = new KeepExitOrderInStationExitStationOrder(
                        macroStation, configuration, factory, micro, this, this);
                    break;
            }
        } else {
            keepExitOrderInStation = null;
        }

        if (dispatchingConfiguration
            .isAlgorithmEnabled(TerminalStationAlgorithm.INSTANCE)) {
            TerminalStationAlgorithmConfiguration configuration =
                dispatchingConfiguration
                    .getConfiguration(TerminalStationAlgorithm.INSTANCE);
            // Of the three terminal variants, the alternate-platform one gets neither the
            // configuration nor this instance; the other two get both.
            switch (configuration.getStationDispatchingAlgorithm()) {
                case ALTERNATE_PLATFORM_TERMINAL_STATION:
                    terminalStation = new AlternatePlatformTerminalStation(macroStation, factory,
                        micro);
                    break;
                case PARIS_EST_TERMINAL_STATION:
                    terminalStation = new ParisEstTerminalStation(macroStation, configuration,
                        factory, micro, this, this);
                    break;
                default:
                    terminalStation = new StandardTerminalStation(macroStation, configuration,
                        factory, micro, this, this);
                    break;
            }
        } else {
            terminalStation = null;
        }

        // This algorithm has no configuration object; only whether it is enabled matters.
        if (dispatchingConfiguration.isAlgorithmEnabled(
            StationWithoutExitDeadlockPreventionAlgorithm.INSTANCE)) {
            stationWithoutExitDeadlockPrevention = new StationWithoutExitDeadlockPrevention(
                macroStation, factory, this, this);
        } else {
            stationWithoutExitDeadlockPrevention = null;
        }

        if (dispatchingConfiguration.isAlgorithmEnabled(CrossingAreaAlgorithm.INSTANCE)) {
            CrossingAreaAlgorithmConfiguration configuration = dispatchingConfiguration
                .getConfiguration(CrossingAreaAlgorithm.INSTANCE);
            crossingArea = new CrossingArea(macroStation, factory, configuration);
        } else {
            crossingArea = null;
        }

        if (dispatchingConfiguration
            .isAlgorithmEnabled(SingleTrackStationCrossingKeeperAlgorithm.INSTANCE)) {
            SingleTrackStationCrossingKeeperAlgorithmConfiguration configuration =
                dispatchingConfiguration
                    .getConfiguration(SingleTrackStationCrossingKeeperAlgorithm.INSTANCE);
            // The crossing keeper is told whether deadlock prevention reports a missing exit
            // signal on the default track, or false when deadlock prevention is disabled. It must
            // therefore be built after singleTrackStationDeadlockPrevention.
            singleTrackStationCrossingKeeper = new SingleTrackStationCrossingKeeper(macroStation,
                factory, this, configuration,
                singleTrackStationDeadlockPrevention == null ?
                    false :
                    singleTrackStationDeadlockPrevention.isMissingExitSignalOnDefaultTrack());
        } else {
            singleTrackStationCrossingKeeper = null;
        }

        // If at least one dispatching algorithm is enabled for this station
        // then we activate this station dispatcher
        isADispatcherEnabled =
            singleTrackStationDeadlockPrevention != null ||
                singleTrackTurnbackPointDeadlockPrevention != null ||
                stationTrackSelection != null ||
                doubleTrackStationAlternateTracks != null ||
                earlyDepartureAvoidance != null ||
                keepCrossingLongTrainsOutOfStation != null ||
                keepExitOrderInStation != null ||
                terminalStation != null ||
                stationWithoutExitDeadlockPrevention != null ||
                crossingArea != null ||
                singleTrackStationCrossingKeeper != null;

        // The disabled-line collections and the configuration field are assigned only after every
        // algorithm has been constructed with this instance.
        disabledLinesTrains = new TrainsEnteringStation();
        disabledLinesTrainsInStation = new LinkedHashMap<>();

        this.dispatchingConfiguration = dispatchingConfiguration;
    }

    /**
     * Called when a train at an exit signal is ready to depart. Rules are created in this same
     * call before the reservation is requested. The look-ahead for the reservation is the number
     * of look-ahead routes of the exit signal.
     */
    @Override
    public void trainReadyToLeave(double time, SimTrain train, SimStopSignal exitSignal,
        SimRoute lastReservedRoute, MacroTrainActualPathEntry currentEntry) {
        // Uncontrolled train => let it depart
        if (uncontrolledTrains.contains(train)) {
            // An uncontrolled train gets its exit route requested at once, with no centralized or
            // automatic exit rules.
            SimInterlocking interlocking = exitSignal.getInterlocking();
            interlocking.reserveRoute(time,
                train,
                exitSignal,
                lastReservedRoute,
                IncrementalReservationEvaluator
                    .count(exitSignal.getLookaheadRoutes()));

            return;
        }

        // Exit dispatching rules not already added
        if (!appliedExitDispatchingRules.containsKey(train) &&
            !trainExitedStation.contains(train)) {
            // Centralized dispatching rules
            boolean trainBlockedByDispRule =
                processDispatchingRules(time, train, exitSignal, currentEntry, false);

            // Automatic dispatching rules
            applyExitDispatchingRules(time,
                train,
                exitSignal,
                currentEntry,
                trainBlockedByDispRule);

            // This mark makes a later trainLeavingStation for the same train return without
            // creating exit rules a second time.
            trainCalledReadyToLeave.add(train);
        }

        // Reserve leaving route
        SimInterlocking interlocking = exitSignal.getInterlocking();
        interlocking.reserveRoute(time,
            train,
            exitSignal,
            lastReservedRoute,
            IncrementalReservationEvaluator.count(exitSignal.getLookaheadRoutes()));
    }

    /**
     * Called when a train announces at the home signal; it returns the single path entry the train
     * should follow. Trains without a station track, uncontrolled trains, disabled-line trains and
     * unannounced trains get their entry back unchanged. For the others it creates home and exit
     * rules, then lets the algorithms choose an entry. Each of track selection, alternate tracks,
     * terminal station and keep-exit-order may replace chosenEntry, and the last one to do so
     * wins.
     */
    @Override
    public Iterable<MacroTrainPathEntry> trainEnteringStation(double time, SimTrain train,
        SimStopSignal currentTargetSignal, MacroTrainActualPathEntry currentEntry) {
        Preconditions.checkArgument(currentEntry != null, "currentEntry must be non-null");
        Preconditions.checkArgument(currentEntry.getStation() == getMacroStation(),
            "currentEntry must belong to this station");

        // If the train has no track station defined then we skip all dispatching operations
        if (currentEntry.getStationTrack() == null) {
            if (singleTrackStationDeadlockPrevention != null) {
                errorToLog("Train {} have no station track defined in station {} and single "
                    + "track section deadlock prevention dispatcher is enabled. The simulation "
                    + "will probably fail", train);
            }
            return Collections.singleton(currentEntry);
        }

        // Uncontrolled trains skip further dispatching
        if (uncontrolledTrains.contains(train)) {
            // Both queues are told the train involved the station, so it no longer appears as
            // pending in either.
            queuedForEntranceTrains.trainInvolvedStation(train);
            disabledLinesTrains.trainInvolvedStation(train);
            return Collections.singleton(currentEntry);
        }

        // If the line is disabled and the train entered we skip further dispatching
        LoopTrainData ltd = disabledLinesTrains.isInQueue(train);
        if ((ltd != null && ltd.getEntry() == currentEntry) || uncontrolledTrains.contains(train)) {
            return Collections.singleton(currentEntry);
        }

        // Has the train called the entrance (announced at home signal)?
        ltd = queuedForEntranceTrains.trainInvolvedStation(train);
        // A train that was never queued did not come through normal announcement. Its incoming
        // reservation on the entrance line segment is released when both this and the neighbour
        // dispatcher control line segments. It becomes uncontrolled unless a platform was already
        // assigned, for example at spawn.
        if (ltd == null) {
            // Train not queued for entrance
            MacroLineSegment entranceLineSegment = currentEntry
                .getDispatcherEntranceLineSegment();
            SimStationDispatcherTrainOrdering lastStationDispatcher =
                factory.createEntityFor(entranceLineSegment.getOtherStation(macroStation),
                    SimStationDispatcherTrainOrdering.class);
            if (isLineSegmentControllingDispatcher() &&
                lastStationDispatcher.isLineSegmentControllingDispatcher()) {
                SimLineSegmentDispatcher entranceLineDispatcher = factory.createEntityFor(
                    entranceLineSegment, SimLineSegmentDispatcher.class);
                entranceLineDispatcher.removeIncomingTrain(train, macroStation);
            }
            if (!assignedPlatforms.containsKey(train)) {
                uncontrolledTrains.add(train);
            }
            return Collections.singleton(currentEntry);
        }

        // ########################################################################################
        // Dispatching rules on home signal
        // ########################################################################################

        // Centralized dispatching rules
        boolean trainBlockedByManualDispRuleAtHomeSignal =
            processDispatchingRules(time, train, currentTargetSignal,
                currentEntry, true);

        // Entrance requested: now train will be defined on station axis, then we are ready to
        // create automatic dispatching rules
        askForEntranceTrains.put(train, ltd.getEntry());
        trainsToPassStationAxis.add(train);

        boolean trainBlockedByAutoDipatchingRuleAtHomeSignals = false;
        boolean trainBlockedByManualDipatchingRuleAtExitSignals = false;

        // Opposing trains that block this train for a crossing. Their trains feed the departure
        // rules and their entries feed track selection; insertion order is kept.
        Map<SimTrain, MacroTrainActualPathEntry> crossingBlockingTrains =
            new LinkedHashMap<>();

        // Single track station crossing keeper
        if (singleTrackStationCrossingKeeper != null) {
            crossingBlockingTrains.putAll(
                singleTrackStationCrossingKeeper
                    .establishEntranceCrossingRules(time,
                        train,
                        currentTargetSignal,
                        currentEntry));
        }

        // Single track station deadlock prevention
        if (!currentEntry.isSegmentBoundary() &&
            singleTrackStationDeadlockPrevention != null) {
            // Establish the automatic dispatching rules blocking this train at the entrance
            trainBlockedByAutoDipatchingRuleAtHomeSignals =
                singleTrackStationDeadlockPrevention
                    .createEntranceInterlockingRules(time,
                        train,
                        currentTargetSignal,
                        currentEntry,
                        trainBlockedByManualDispRuleAtHomeSignal);

            // For a pass, home rules whose blocking entry arrives on this train's outbound track,
            // with that entry still queued, mark an opposing crossing train. Departure rules are
            // then created here already, with those trains and the combined manual-block flag.
            if (currentEntry.isPass()) {
                for (StationInterlockingRule sir : appliedHomeDispatchingRules.get(train)) {
                    if (sir.getBlockingEntry().getInboundTrack() ==
                        currentEntry.getOutboundTrack() &&
                        queuedForEntranceTrains.isInQueue(sir.getBlockingEntry()) != null) {
                        crossingBlockingTrains.put(sir.getBlockingTrain(),
                            sir.getBlockingEntry());
                    }
                }
                trainBlockedByManualDipatchingRuleAtExitSignals = processDispatchingRules(time,
                    train, currentTargetSignal, currentEntry, false);

                singleTrackStationDeadlockPrevention
                    .createDepartureInterlockingRules(time,
                        train,
                        currentTargetSignal,
                        currentEntry,
                        crossingBlockingTrains.keySet(),
                        trainBlockedByManualDispRuleAtHomeSignal |
                            trainBlockedByManualDipatchingRuleAtExitSignals);
            }
        }

        // Centralized dispatching rules for exit (if not stop in station or blocked by auto rules)
        if (!currentEntry.isStop() &&
            !trainBlockedByAutoDipatchingRuleAtHomeSignals &&
            !trainBlockedByManualDipatchingRuleAtExitSignals) {
            processDispatchingRules(time, train, currentTargetSignal, currentEntry, false);
        }

        // Keep crossing long trains out of station
        MacroTrainPathEntry chosenEntry = currentEntry;
        if (!currentEntry.isSegmentBoundary() && keepCrossingLongTrainsOutOfStation != null) {
            keepCrossingLongTrainsOutOfStation.trainEnteringStation(time, train,
                currentTargetSignal, currentEntry, appliedExitDispatchingRules);
        }

        // Track selection
        if (stationTrackSelection != null) {
            chosenEntry =
                stationTrackSelection.establishStationTracks(time,
                    train,
                    currentTargetSignal,
                    currentEntry,
                    trainBlockedByAutoDipatchingRuleAtHomeSignals,
                    crossingBlockingTrains.values());
        }

        // Alternate track selection
        if (!currentEntry.isOrigin() &&
            !currentEntry.isDestination() &&
            !currentEntry.isTurnback() &&
            doubleTrackStationAlternateTracks != null) {
            chosenEntry =
                doubleTrackStationAlternateTracks.assignPlatforms(time, train, currentEntry);
        }

        // Entrance in terminal station
        if (terminalStation != null) {
            MacroTrainPathEntry pe =
                terminalStation.createEnteringTrainInterlockingRules(time, train,
                    currentTargetSignal, currentEntry);
            if (pe != null) {
                chosenEntry = pe;
            }
        }

        // getAssignedPlatform is read right after the entrance call, so it reflects the choice
        // that call just made.
        if (keepExitOrderInStation != null) {
            keepExitOrderInStation
                .createDispatingRulesForTrainOrdering(time, train, currentTargetSignal, currentEntry,
                    true);
            MacroTrainPathEntry pe = keepExitOrderInStation.getAssignedPlatform();
            if (pe != null) {
                chosenEntry = pe;
            }

            StationConflictDetection stationConflictDetection =
                keepExitOrderInStation.getStationConflictDetection();
            // Only the first path from the set's iteration is used. It is stored under the entry
            // as chosen so far, and the alternate adds that path's first route as the entry route
            // for the home signal's name.
            if (stationConflictDetection.isFullDispatcherEnabled() &&
                stationConflictDetection.needToChooseMicroPath(currentEntry)) {
                Set<List<MicroRoute>> paths =
                    stationConflictDetection.getSelectableTrainStationRoutes(time, train,
                        currentEntry, currentTargetSignal);
                if (paths != null && !paths.isEmpty()) {
                    List<MicroRoute> mr = paths.iterator().next();
                    selectedTrainEntranceRoutes.put(chosenEntry, mr);
                    MicroRoute r = mr.get(0);
                    chosenEntry = chosenEntry.toAlternate(
                        c -> c.addEntryRoute(currentTargetSignal.getName(), r.getName()));
                }
            }
        }

        // A platform is only recorded when none is known, so one set at spawn or through a
        // connection keeps precedence. A null value counts as unassigned.
        if (assignedPlatforms.get(train) == null) {
            addAssignedPlatform(train, chosenEntry);
        }

        if (earlyDepartureAvoidance != null) {
            earlyDepartureAvoidance
                .createEarlyDepartureInterlockingRules(time,
                    train,
                    currentTargetSignal,
                    currentEntry);
        }

        if (stationWithoutExitDeadlockPrevention != null) {
            stationWithoutExitDeadlockPrevention
                .trainEnteringStation(time, train, currentTargetSignal, currentEntry);
        }

        // Passing trains blocked by queued trains: release the exit line segment reservation
        if (!currentEntry.isSegmentBoundary() &&
            singleTrackStationDeadlockPrevention != null &&
            currentEntry.isPass()) {
            for (StationInterlockingRule sir : appliedHomeDispatchingRules.get(train)) {
                // We check waiting train per station track
                if (sir.getBlockingEntry() != null &&
                    sir.getBlockingEntry().getInboundTrack() ==
                        currentEntry.getOutboundTrack() &&
                    crossingBlockingTrains.get(sir.getBlockingTrain()) !=
                        sir.getBlockingEntry() &&
                    queuedForEntranceTrains
                        .isInQueue(sir
                            .getBlockingEntry()) != null) {
                    MacroLineSegment exitLineSegment = currentEntry
                        .getDispatcherExitLineSegment();
                    SimStationDispatcherTrainOrdering nextStationDispatcher =
                        factory
                            .createEntityFor(exitLineSegment.getOtherStation(macroStation),
                                SimStationDispatcherTrainOrdering.class);
                    if (isLineSegmentControllingDispatcher() &&
                        nextStationDispatcher.isLineSegmentControllingDispatcher()) {
                        SimLineSegmentDispatcher exitLineDispatcher = factory
                            .createEntityFor(exitLineSegment, SimLineSegmentDispatcher.class);
                        exitLineDispatcher
                            .removeIncomingTrain(train, nextStationDispatcher.getMacroStation());
                    }
                }
            }
        }

        return Collections.singleton(chosenEntry);
    }

    /**
     * Called when a train reaches an exit signal to leave. A train flagged to re-enter the area
     * keeps its entry unchanged. Under full conflict detection, the first route of every
     * selectable path is added as an exit route; at entrance only one path is kept. Exit rules are
     * then created here only for intermediate stops that were not handled by trainReadyToLeave,
     * are not disabled-line bound and are controlled.
     */
    @Override
    public Iterable<? extends MacroTrainPathEntry> trainLeavingStation(double time, SimTrain train,
        SimStopSignal currentTargetSignal, MacroTrainActualPathEntry currentEntry) {

        if (trainsToReenterStationArea.contains(train)) {
            return Collections.singleton(currentEntry); // return the same entry
        }

        MacroTrainPathEntry chosenEntry = currentEntry;
        if (keepExitOrderInStation != null) {
            StationConflictDetection stationConflictDetection =
                keepExitOrderInStation.getStationConflictDetection();
            if (stationConflictDetection.isFullDispatcherEnabled() &&
                stationConflictDetection.needToChooseMicroPath(currentEntry)) {
                Set<List<MicroRoute>> paths =
                    stationConflictDetection.getSelectableTrainStationRoutes(time, train,
                        currentEntry, currentTargetSignal);
                if (paths != null && !paths.isEmpty()) {
                    chosenEntry = currentEntry.toAlternate(c -> {
                        for (List<MicroRoute> path : paths) {
                            c.addExitRoute(currentTargetSignal.getName(),
                                path.get(0).getName());
                        }
                    });
                }
            }
        }

        // Manage exit from line-disabled stations
        LoopTrainData ltd = disabledLinesTrains.isInQueue(train);
        if (trainCalledReadyToLeave.contains(train)) {
            // Exit rules already handled when the train called ready to leave
            return Collections.singleton(chosenEntry);
        }
        if (currentEntry.isIntermediateStop() &&
            (ltd == null || ltd.getEntry() != currentEntry) &&
            !uncontrolledTrains.contains(train)) {
            // Centralized rules are evaluated even when automatic exit rules already exist for the
            // train; duplicates are filtered in createInterlockingRule.
            boolean trainBlockedByDispRule =
                processDispatchingRules(time, train, currentTargetSignal, currentEntry, false);

            if (!appliedExitDispatchingRules.containsKey(train)) {
                // Automatic dispatching rules
                applyExitDispatchingRules(time,
                    train,
                    currentTargetSignal,
                    currentEntry,
                    trainBlockedByDispRule);
            }
            return Collections.singleton(chosenEntry);
        }
        return Collections.singleton(chosenEntry);
    }

    /**
     * Creates the automatic exit rules for a train and returns the last blocking train reported by
     * keep-exit-order, or null. The order matters. Exit-order rules come first; the crossing
     * keeper runs only when none were made and no manual rule holds the train. Deadlock prevention
     * receives the exit-order trains and the combined blocked flag. The terminal algorithm runs
     * last.
     */
    SimTrain applyExitDispatchingRules(double time, SimTrain train,
        SimStopSignal exitSignal,
        MacroTrainActualPathEntry currentEntry, boolean trainBlockedByDispRule) {

        // Uncontrolled train in a disabled station
        if (disabledLinesTrainsInStation.get(train) == currentEntry) {
            return null;
        }

        SimTrain lastBlockingTrain = null;
        Set<SimTrain> exitRulesCreated;
        if (keepExitOrderInStation != null) {
            exitRulesCreated = keepExitOrderInStation
                .createDispatingRulesForTrainOrdering(time, train, exitSignal, currentEntry, false);
            lastBlockingTrain = keepExitOrderInStation.getLastBlockingTrain();
        } else {
            // With keep-exit-order disabled the set is empty, which leaves the crossing keeper
            // free to act.
            exitRulesCreated = Collections.EMPTY_SET;
        }

        // Single track station crossing keeper
        boolean trainBlockedByCrossingRule = false;
        if (singleTrackStationCrossingKeeper != null && exitRulesCreated.isEmpty() &&
            !trainBlockedByDispRule) {
            trainBlockedByCrossingRule = singleTrackStationCrossingKeeper
                .establishExitCrossingRules(time, train, exitSignal, currentEntry);
        }

        // Single track station deadlock prevention
        if (singleTrackStationDeadlockPrevention != null) {
            singleTrackStationDeadlockPrevention
                .createDepartureInterlockingRules(time, train, exitSignal, currentEntry,
                    exitRulesCreated, trainBlockedByDispRule | trainBlockedByCrossingRule);
        }

        if (terminalStation != null) {
            terminalStation.createExitTrainInterlockingRules(time, train, exitSignal, currentEntry);
        }

        return lastBlockingTrain;
    }

    /**
     * Returns the trains that prevent a departure towards this station; an empty result means
     * none. Station-without-exit answers alone when enabled. Otherwise deadlock prevention
     * decides, and the long-train check is asked first, only when deadlock prevention is enabled.
     * For example, if the long-train check returns {T2}, that set is returned without asking
     * deadlock prevention. Otherwise the turnback-point algorithm answers, if enabled.
     */
    @Override
    public Collection<SimTrain> canLetTrainDepart(double time, SimTrain train,
        MacroTrainActualPathEntry currentEntry, MacroStation fromStation) {
        if (stationWithoutExitDeadlockPrevention != null) {
            return stationWithoutExitDeadlockPrevention
                .canLetTrainDepart(time, train, currentEntry, fromStation);
        }

        if (singleTrackStationDeadlockPrevention != null) {
            if (keepCrossingLongTrainsOutOfStation != null) {
                Set<SimTrain> ret =
                    keepCrossingLongTrainsOutOfStation.canLetTrainDepart(time, train, currentEntry,
                        fromStation);
                if (!ret.isEmpty()) {
                    return ret;
                }
            }
            return singleTrackStationDeadlockPrevention
                .canLetTrainDepart(time, train, currentEntry, fromStation);
        }

        if (singleTrackTurnbackPointDeadlockPrevention != null) {
            return singleTrackTurnbackPointDeadlockPrevention
                .canLetTrainDepart(time, train, currentEntry, fromStation);
        }

        // Nobody blocks the departure
        return Collections.EMPTY_SET;
    }

    /**
     * Same precedence as canLetTrainDepart; the known blocking trains are passed through to
     * whichever algorithm answers.
     */
    @Override
    public Collection<SimTrain> canLetTrainDepartAfter(double time, SimTrain train,
        MacroTrainActualPathEntry currentEntry, MacroStation fromStation,
        Set<SimTrain> blockingTrains) {

        if (stationWithoutExitDeadlockPrevention != null) {
            return stationWithoutExitDeadlockPrevention
                .canLetTrainDepartAfter(time, train, currentEntry, fromStation, blockingTrains);
        }

        if (singleTrackStationDeadlockPrevention != null) {
            if (keepCrossingLongTrainsOutOfStation != null) {
                Set<SimTrain> ret = keepCrossingLongTrainsOutOfStation
                    .canLetTrainDepartAfter(time, train, currentEntry, fromStation, blockingTrains);
                if (!ret.isEmpty()) {
                    return ret;
                }
            }
            return singleTrackStationDeadlockPrevention
                .canLetTrainDepartAfter(time, train, currentEntry, fromStation, blockingTrains);
        }

        if (singleTrackTurnbackPointDeadlockPrevention != null) {
            return singleTrackTurnbackPointDeadlockPrevention
                .canLetTrainDepartAfter(time, train, currentEntry, fromStation, blockingTrains);
        }

        // Nobody blocks the departure
        return Collections.EMPTY_SET;
    }

    /**
     * True when one of four algorithms that track line segment occupancy is enabled. Both ends of
     * a segment must report true before a segment dispatcher's incoming train is removed.
     */
    @Override
    public boolean isLineSegmentControllingDispatcher() {
        return singleTrackStationDeadlockPrevention != null ||
            stationWithoutExitDeadlockPrevention != null ||
            crossingArea != null ||
            singleTrackTurnbackPointDeadlockPrevention != null;
    }

    /**
     * Compares the exit order of two trains at this station. When both exited, the earlier in
     * trainExitedStation is first: with [A, B], whichTrainExitedFirst(B, A) compares 1 > 0 and
     * returns SECOND. When both entered, entry order decides the same way. When only one exited,
     * that one is first. When neither entered, the previous stations are asked.
     */
    @Override
    public ExitOrderResponse whichTrainExitedFirst(SimTrain train1, SimTrain train2) {
        // Trains exited, is easy
        if (trainExitedStation.contains(train1) && trainExitedStation.contains(train2)) {
            if (trainExitedStation.indexOf(train1) > trainExitedStation.indexOf(train2)) {
                return ExitOrderResponse.SECOND;
            } else {
                return ExitOrderResponse.FIRST;
            }
        }

        if (!trainExitedStation.contains(train1) && !trainExitedStation.contains(train2)) {
            // Trains entered, the first one entered is considered first
            if (trainEnteredStation.contains(train1) && trainEnteredStation.contains(train2)) {
                if (trainEnteredStation.indexOf(train1) > trainEnteredStation.indexOf(train2)) {
                    return ExitOrderResponse.SECOND;
                } else {
                    return ExitOrderResponse.FIRST;
                }
            }
            if (!trainEnteredStation.contains(train1) && !trainEnteredStation.contains(train2)) {
                // Trains in entrance movement, search for exits
                MacroTrainActualPathEntry t1entry = askForEntranceTrains.get(train1);
                if (t1entry == null) {
                    // Maybe they are in queueForEntranceStation (pending)
                    LoopTrainData ltd = queuedForEntranceTrains.isInQueue(train1);
                    if (ltd != null) {
                        t1entry = ltd.getEntry();
                    }
                }
                MacroTrainActualPathEntry t2entry = askForEntranceTrains.get(train2);
                if (t2entry == null) {
                    // Maybe they are in queueForEntranceStation (pending)
                    LoopTrainData ltd = queuedForEntranceTrains.isInQueue(train2);
                    if (ltd != null) {
                        t2entry = ltd.getEntry();
                    }
                }

                // Both entries step back in lockstep to the previous dispatcher entry. The
                // previous station's dispatcher is asked until it gives a real answer, and that
                // dispatcher can itself step back further. Stepping stops with UNKNOWN as soon as
                // the two walks reach different stations, different outbound tracks, or run out of
                // entries.
                if (t1entry != null && t2entry != null) {
                    ExitOrderResponse response = ExitOrderResponse.NO_DATA;
                    do {
                        t1entry = t1entry.getDispatcherPreviousEntry();
                        t2entry = t2entry.getDispatcherPreviousEntry();
                        if (t1entry == null ||
                            t2entry == null ||
                            t1entry.getStation() != t2entry.getStation() ||
                            !t1entry.getOutboundTrack().equals(t2entry.getOutboundTrack())) {
                            return ExitOrderResponse.UNKNOWN;
                        }
                        SimStationDispatcherTrainOrdering previousStationDispatcher = factory
                            .createEntityFor(t1entry.getStation(),
                                SimStationDispatcherTrainOrdering.class);
                        response =
                            previousStationDispatcher
                                .whichTrainExitedFirst(train1, train2);
                    } while (response == ExitOrderResponse.NO_DATA);

                    return response;
                } else {
                    // Without entries for both trains, train1 counts as first only when it is a
                    // disabled-line train queued with a turnback entry. Otherwise NO_DATA lets the
                    // calling station keep walking back.
                    LoopTrainData ltd1 = disabledLinesTrains.isInQueue(train1);
                    if (ltd1 != null && ltd1.getEntry().isTurnback()) {
                        return ExitOrderResponse.FIRST;
                    } else {
                        return ExitOrderResponse.NO_DATA;
                    }
                }
            }
            // Exactly one train entered: it is first, unless the other is a disabled-line train
            // already inside the station.
            if (trainEnteredStation.contains(train1)) {
                return disabledLinesTrainsInStation.containsKey(train2) ?
                    ExitOrderResponse.SECOND :
                    ExitOrderResponse.FIRST;
            }
            if (trainEnteredStation.contains(train2)) {
                return disabledLinesTrainsInStation.containsKey(train1) ?
                    ExitOrderResponse.FIRST :
                    ExitOrderResponse.SECOND;
            }
        }
        if (trainExitedStation.contains(train1)) {
            return ExitOrderResponse.FIRST;
        }
        if (trainExitedStation.contains(train2)) {
            return ExitOrderResponse.SECOND;
        }
        return ExitOrderResponse.UNKNOWN;
    }

    /**
     * Registers a spawned train at this station. A train on a disabled line with no dispatching
     * rules on its entry goes to the disabled-line queue; explicit rules keep it under control. A
     * train whose first entry is here gets its platform and next interlocking station; any other
     * is queued for entrance. Trains already registered through a connection are not queued again.
     * The enabled algorithms are then notified in a fixed order.
     */
    @Override
    public void onTrainSpawned(SimTrain train, MacroTrainActualPathEntry trainPathEntry) {
        Preconditions.checkNotNull(train);
        Preconditions.checkNotNull(trainPathEntry);
        Preconditions.checkArgument(trainPathEntry.getStation() == macroStation);

        if (!isLineEnabled(trainPathEntry) && trainPathEntry.getDispatchingRules().isEmpty()) {
            if (!connectionSpawnedTrains.contains(train)) {
                disabledLinesTrains.addTrain(train, trainPathEntry);
            }
        } else {
            if (trainPathEntry.isFirstEntry()) {
                addAssignedPlatform(train, trainPathEntry);
                MacroTrainActualPathEntry dispatcherNextEntry =
                    trainPathEntry.getDispatcherNextEntry();
                if (dispatcherNextEntry != null) {
                    addNextTrainStation(train, dispatcherNextEntry.getStation());
                }
            } else {
                if (!connectionSpawnedTrains.contains(train)) {
                    queuedForEntranceTrains.addTrain(train, trainPathEntry);
                }
            }

            if (terminalStation != null) {
                terminalStation.onTrainSpawn(train, trainPathEntry, availablePaths);
            }

            if (keepExitOrderInStation != null) {
                keepExitOrderInStation.onTrainSpawn(train, trainPathEntry, availablePaths);
            }

            if (stationWithoutExitDeadlockPrevention != null) {
                stationWithoutExitDeadlockPrevention.onTrainSpawn(train, trainPathEntry,
                    availablePaths);
            }

            if (crossingArea != null) {
                crossingArea.onTrainSpawn(macroStation, train, trainPathEntry, availablePaths);
                // Under the crossing area algorithm every such spawned train is marked
                // uncontrolled, so normal dispatching steps bypass it.
                uncontrolledTrains.add(train);
            }

            if (singleTrackStationCrossingKeeper != null) {
                singleTrackStationCrossingKeeper.onTrainSpawn(train, trainPathEntry, availablePaths);
            }

            if (singleTrackStationDeadlockPrevention != null) {
                singleTrackStationDeadlockPrevention.onTrainSpawn(train, trainPathEntry,
                    availablePaths);
            }

            if (stationTrackSelection != null) {
                stationTrackSelection.onTrainSpawn(train, trainPathEntry, availablePaths);
            }
        }
        connectionSpawnedTrains.remove(train);
    }

    /**
     * Resets the train's bookkeeping for a fresh approach after turning back, then re-registers it
     * as on spawn. Unlike spawn, an enabled-line train is queued even if it was registered through
     * a connection. Only four algorithms are notified, and the crossing area receives its spawn
     * callback without the train being marked uncontrolled.
     */
    @Override
    public void onTrainTurnback(SimTrain train, MacroTrainActualPathEntry trainPathEntry) {
        Preconditions.checkNotNull(train);
        Preconditions.checkNotNull(trainPathEntry);
        Preconditions.checkArgument(trainPathEntry.getStation() == macroStation);

        assignedPlatforms.remove(train);
        trainsToPassStationAxis.remove(train);
        trainsPassedStationAxisOnce.remove(train);
        uncontrolledTrains.remove(train);
        nextTrainStation.remove(train);
        queuedForEntranceTrains.removeTrain(train);
        disabledLinesTrains.removeTrain(train);
        askForEntranceTrains.remove(train);
        trainEnteredStation.remove(train);
        trainsInStation.remove(train);
        trainExitedStation.remove(train);
        appliedExitDispatchingRules.removeAll(train);
        selectedTrainEntranceRoutes.keySet()
            .removeIf(e -> e.getMacroTrain() == train.getMacroTrain());

        if (!isLineEnabled(trainPathEntry) && trainPathEntry.getDispatchingRules().isEmpty()) {
            if (!connectionSpawnedTrains.contains(train)) {
                disabledLinesTrains.addTrain(train, trainPathEntry);
            }
        } else {
            queuedForEntranceTrains.addTrain(train, trainPathEntry);

            if (terminalStation != null) {
                terminalStation.onTrainTurnback(train, trainPathEntry, availablePaths);
            }

            if (keepExitOrderInStation != null) {
                keepExitOrderInStation.onTrainTurnback(train, trainPathEntry, availablePaths);
            }

            if (stationWithoutExitDeadlockPrevention != null) {
                stationWithoutExitDeadlockPrevention.onTrainTurnback(train, trainPathEntry,
                    availablePaths);
            }

            if (crossingArea != null) {
                crossingArea.onTrainSpawn(macroStation, train, trainPathEntry, availablePaths);
            }
        }
        connectionSpawnedTrains.remove(train);
    }

    /**
     * Registers a train created by a connection, at most once. Disabled-line trains go to the
     * disabled queue, and non-first entries to the entrance queue. The mark then stops the
     * following onTrainSpawned or onTrainTurnback from queuing it again, and those calls clear the
     * mark.
     */
    @Override
    public void onConnectedTrainSpawned(SimTrain train,
        MacroTrainActualPathEntry trainPathEntry) {
        if (connectionSpawnedTrains.contains(train)) {
            return;
        }

        if (!isLineEnabled(trainPathEntry) && trainPathEntry.getDispatchingRules().isEmpty()) {
            disabledLinesTrains.addTrain(train, trainPathEntry);
        } else if (!trainPathEntry.isFirstEntry()) {
            queuedForEntranceTrains.addTrain(train, trainPathEntry);
        }
        connectionSpawnedTrains.add(train);
    }

    /**
     * Drops every trace of a killed train. Both deadlock algorithms are told first, and
     * keep-exit-order after the local state is cleared.
     */
    @Override
    public void onTrainKilled(SimTrain train) {
        Preconditions.checkNotNull(train);

        if (singleTrackStationDeadlockPrevention != null) {
            singleTrackStationDeadlockPrevention.onTrainKilled(train);
        }

        if (singleTrackTurnbackPointDeadlockPrevention != null) {
            singleTrackTurnbackPointDeadlockPrevention.onTrainKilled(train);
        }

        assignedPlatforms.remove(train);
        trainsToPassStationAxis.remove(train);
        trainsPassedStationAxisOnce.remove(train);
        uncontrolledTrains.remove(train);
        nextTrainStation.remove(train);
        queuedForEntranceTrains.removeTrain(train);
        disabledLinesTrains.removeTrain(train);
        askForEntranceTrains.remove(train);
        trainEnteredStation.remove(train);
        trainsInStation.remove(train);
        trainExitedStation.remove(train);
        appliedExitDispatchingRules.removeAll(train);
        disabledLinesTrainsInStation.remove(train);
        selectedTrainEntranceRoutes.keySet()
            .removeIf(e -> e.getMacroTrain() == train.getMacroTrain());

        if (keepExitOrderInStation != null) {
            keepExitOrderInStation.onTrainKilled(train);
        }
    }

    @Override
    public String toString() {
        return "SimStationDispatcher of station " + macroStation.getName();
    }

    /**
     * Maps each station event to its handler. For the combined axis-inside event, the axis handler
     * must run before the exit handler. Otherwise the train would still be in
     * trainsToPassStationAxis when leaving, and the "without passing station axis" error would be
     * logged.
     */
    @Override
    public void onStationEvent(double time, SimTrain train, SimStation.EventType eventType) {
        if (eventType == SimStation.EventType.EXIT_DISPATCHER_AREA) {
            exitDispatcherAreaEvent(train);
        }

        if (eventType == SimStation.EventType.ENTER_DISPATCHER_AREA) {
            enterDispatcherAreaEvent(train);
        }

        if (eventType == SimStation.EventType.PASS_STATION_AXIS) {
            passStationAxisEvent(train);
        }

        if (eventType == SimStation.EventType.PASS_STATION_AXIS_INSIDE_DISPATCHING_AREA) {
            passStationAxisEvent(train);
            exitDispatcherAreaEvent(train);
        }

        if (eventType == SimStation.EventType.TRAIN_KILLED) {
            trainKilledEvent(train);
        }

        if (eventType == SimStation.EventType.ARRIVE) {
            if (keepExitOrderInStation != null) {
                keepExitOrderInStation.trainArrivedInStation(train);
            }
        }

        if (eventType == SimStation.EventType.DEPART) {
            if (doubleTrackStationAlternateTracks != null) {
                doubleTrackStationAlternateTracks.trainDeparted(train);
            }
        }

        if (eventType == SimStation.EventType.EXIT_ROUTE_RESERVED) {
            exitRouteReservedEvent(time, train);
        }

        if (eventType == SimStation.EventType.HOME_ROUTE_RESERVED) {
            homeRouteReservedEvent(time, train);
        }

        if (eventType == SimStation.EventType.THROUGH_ROUTE_RESERVED) {
            if (singleTrackTurnbackPointDeadlockPrevention != null) {
                singleTrackTurnbackPointDeadlockPrevention.troughtRouteReserved(train);
            }
        }
    }

    /**
     * Handles a train ending its run inside the station area. If it was still queued, it never
     * reached the home signal. Its entrance segment reservation is then released when both ends
     * control segments, and an error is logged unless crossing area is enabled. The exit-order
     * algorithm is forced to forget it, and previous stations are told it passed. Otherwise only a
     * pending entrance request is dropped.
     */
    private void trainKilledEvent(SimTrain train) {
        trainEnteredStation.remove(train);
        trainsInStation.remove(train);
        appliedExitDispatchingRules.removeAll(train);
        assignedPlatforms.remove(train);
        trainCalledReadyToLeave.remove(train);

        MacroTrainActualPathEntry e = queuedForEntranceTrains.removeTrain(train);
        if (e == null) {
            askForEntranceTrains.remove(train);
        } else {
            // A first entry has no previous dispatcher entry and so no entrance line segment to
            // release.
            MacroLineSegment entranceLineSegment = e.getDispatcherPreviousEntry() == null ? null :
                e.getDispatcherEntranceLineSegment();
            SimStationDispatcherTrainOrdering lastStationDispatcher = entranceLineSegment == null ? null :
                factory.createEntityFor(entranceLineSegment.getOtherStation(macroStation),
                    SimStationDispatcherTrainOrdering.class);

            if (lastStationDispatcher != null && isLineSegmentControllingDispatcher() &&
                lastStationDispatcher.isLineSegmentControllingDispatcher()) {
                SimLineSegmentDispatcher entranceLineDispatcher = factory.createEntityFor(
                    entranceLineSegment, SimLineSegmentDispatcher.class);
                entranceLineDispatcher.removeIncomingTrain(train, macroStation);
            }

            if (crossingArea == null) {
                errorToLog("Train {} ends its course in station {} without passing home " +
                    "signal! Please check station area and home signals!", train);
            }

            if (keepExitOrderInStation != null) {
                keepExitOrderInStation.forceRemoveTrain(train);
            }

            signalLastStationDispatcher(train, e);
        }
    }

    /**
     * A train flagged to re-enter just consumes the flag, and disabled-line trains are ignored.
     * For others, the journal is walked back from the current entry to this station's entry.
     * Previous stations are then signalled so they drop the train from their exit order.
     */
    private void enterDispatcherAreaEvent(SimTrain train) {
        if (trainsToReenterStationArea.contains(train)) {
            // Re-enter station area
            trainsToReenterStationArea.remove(train);
            return;
        }

        if (disabledLinesTrains.isInQueue(train) != null) {
            return;
        }

        if (terminalStation != null) {
            terminalStation.trainEnteredStationArea(train);
        }

        // Search the path entry of this station
        MacroTrainActualPathEntry pathEntry = train
            .lookup(SimTrainJournal.class)
            .getCurrentEntry();

        while (pathEntry != null && pathEntry.getStation() != macroStation) {
            pathEntry = pathEntry.getPreviousEntry();
        }

        if (pathEntry != null) {
            signalLastStationDispatcher(train, pathEntry);
        }
    }

    /**
     * Handles a train leaving the dispatcher area. A train in station whose previous Station-type
     * stop is not yet reached is only flagged to re-enter. Disabled-line trains are recorded as
     * exited, with deadlock prevention told. For the rest, the tracking state is cleared; if any
     * remained, the exit was irregular, and the handler logs an error, releases the entrance
     * segment and notifies the algorithms. Every train reaching the end is recorded as exited and
     * its exit rules are dropped.
     */
    private void exitDispatcherAreaEvent(SimTrain train) {
        if (trainsInStation.get(train) != null) {
            MacroTrainActualPathEntry entry = trainsInStation.get(train);
            if (!entry.isOrigin()) {
                MacroTrainActualPathEntry previousEntry = entry.getPreviousEntry();
                if (previousEntry.getStation().getStationType() == StationType.Station &&
                    !previousEntry.isArrived()) {
                    trainsToReenterStationArea.add(train);
                    return;
                }
            }
        }

        trainCalledReadyToLeave.remove(train);

        // Trains of disabled lines (inbounds or outbounds)
        if (disabledLinesTrainsInStation.containsKey(train)) {
            MacroTrainActualPathEntry entry = disabledLinesTrainsInStation.remove(train);
            if (!trainExitedStation.contains(train)) {
                trainExitedStation.addLast(train);
            }
            if (singleTrackStationDeadlockPrevention != null) {
                singleTrackStationDeadlockPrevention.trainExitedDispatchingArea(train, entry);
            }
            return;
        }

        boolean removedAssignedPlatforms = removeAssignedPlatform(train) != null;
        boolean removedTrainsToPassStationAxis = trainsToPassStationAxis.remove(train);
        trainsPassedStationAxisOnce.remove(train);
        uncontrolledTrains.remove(train);
        boolean removedNextTrainStation = nextTrainStation.remove(train) != null;
        boolean removedEnteredStation = trainEnteredStation.remove(train);
        trainsInStation.remove(train);

        // A train that passed the axis and reserved its exit route normally already had these
        // removed, so this block runs only for irregular exits. Errors are chosen by priority:
        // missed axis first, then missed track, then missed exit signal.
        if (removedAssignedPlatforms ||
            removedTrainsToPassStationAxis ||
            removedNextTrainStation ||
            removedEnteredStation) {
            if (removedTrainsToPassStationAxis) {
                errorToLog("Train {} left station area {} without passing station axis. " +
                    "Probably the station area is not continuous or a path passing through " +
                    "station doesn't meet any station joint!", train);
            } else {
                if (removedAssignedPlatforms) {
                    errorToLog("Train {} left station area {} without passing planned " +
                        "station track or its exit signal. Please check station tracks and " +
                        "station track joints!", train);
                } else if (removedEnteredStation) {
                    errorToLog("Train {} left station area {} passing a home signal but not " +
                        "passing an exit signal. Please check station area and signals " +
                        "function!", train);
                } else {
                    errorToLog("Train {} uncorrectly left station area {}. Please report this " +
                        "error to Acme Rail Software!", train);
                }
            }

            MacroTrainActualPathEntry pathEntry = train.lookup(SimTrainJournal.class)
                .getEntryAt(macroStation);

            if (pathEntry != null && pathEntry.getStation() == macroStation) {
                if (!pathEntry.isFirstEntry()) {
                    MacroLineSegment entranceLineSegment = pathEntry
                        .getDispatcherEntranceLineSegment();
                    MacroStation otherStation =
                        entranceLineSegment.getOtherStation(macroStation);
                    SimStationDispatcherTrainOrdering otherStationDispatcher =
                        factory.createEntityFor(otherStation,
                            SimStationDispatcherTrainOrdering.class);
                    if (isLineSegmentControllingDispatcher() &&
                        otherStationDispatcher.isLineSegmentControllingDispatcher()) {
                        SimLineSegmentDispatcher entranceLineDispatcher = factory
                            .createEntityFor(entranceLineSegment, SimLineSegmentDispatcher.class);
                        if (entranceLineDispatcher != null) {
                            entranceLineDispatcher.removeIncomingTrain(train, macroStation);
                        }
                    }
                }

                // Manage single track station deadlock prevention dispatcher
                if (singleTrackStationDeadlockPrevention != null) {
                    singleTrackStationDeadlockPrevention
                        .trainExitedDispatchingArea(train, pathEntry);
                }

                if (keepExitOrderInStation != null) {
                    keepExitOrderInStation.trainExitedDispatchingArea(train, pathEntry);
                }

                if (terminalStation != null) {
                    terminalStation.trainExitedDispatchingArea(train, pathEntry);
                }
            }
        }

        // The exited train is appended only if absent, so an exit route reservation earlier keeps
        // its place in the order.
        if (!trainExitedStation.contains(train)) {
            trainExitedStation.addLast(train);
        }
        appliedExitDispatchingRules.removeAll(train);
    }

    /**
     * Handles a train crossing the station axis. For an uncontrolled train, only its incoming
     * reservation on a single-track entrance segment is released. A train expected at the axis
     * moves to the passed-once set. Any other train is looked up by its entry at this station.
     * Origin, destination and turnback entries are ignored. A disabled-line train with the
     * matching entry moves into the station.
     */
    private void passStationAxisEvent(SimTrain train) {
        if (uncontrolledTrains.contains(train)) {
            MacroTrainActualPathEntry pathEntry = train.lookup(SimTrainJournal.class)
                .getCurrentEntry();
            if (pathEntry.getStation() == macroStation &&
                pathEntry.getDispatcherPreviousEntry() != null) {
                MacroLineSegment entranceLineSegment = pathEntry
                    .getDispatcherEntranceLineSegment();
                if (entranceLineSegment.isSingleTrackLineSegment()) {
                    SimLineSegmentDispatcher entranceLineDispatcher =
                        factory.createEntityFor(entranceLineSegment,
                            SimLineSegmentDispatcher.class);
                    entranceLineDispatcher.removeIncomingTrain(train, macroStation);
                }
            }
            return;
        }

        if (trainsToPassStationAxis.contains(train)) {
            // Normal train
            trainsToPassStationAxis.remove(train);
            trainsPassedStationAxisOnce.add(train);
        } else {
            // Non-controlled train (spawn / disabled lines, e.g.)
            MacroTrainActualPathEntry pathEntry = train
                .lookup(SimTrainJournal.class)
                .getCurrentEntry();

            while (pathEntry != null && pathEntry.getStation() != macroStation) {
                pathEntry = pathEntry.getPreviousEntry();
            }

            if (pathEntry == null || (!pathEntry.isOrigin() && !pathEntry.isDestination()
                && !pathEntry.isTurnback())) {
                LoopTrainData ltd = disabledLinesTrains.isInQueue(train);
                if (ltd != null && ltd.getEntry() == pathEntry) {
                    disabledLinesTrains.trainInvolvedStation(train);
                    disabledLinesTrainsInStation.put(train, pathEntry);
                } else {
                    // Being in the passed-once set here means the train already crossed one axis
                    // as a normal train and is now crossing another in the same area.
                    if (trainsPassedStationAxisOnce.contains(train) && isADispatcherEnabled) {
                        // Second time we are here!
                        throw new RuntimeException(MessageFormat
                            .format("Train {0} passed two different station axis in station area"
                                    + " {1}. " +
                                    "Check the infrastructure model. One track joint has likely " +
                                    "to be marked off center",
                                train, macroStation.getName()));
                    }

                    errorToLog("Train {} passed the station axis of {} station/junction without " +
                        "announcing at home signal. Check the station area and Home signals or " +
                        "turn off dispatching for this station", train);

                    // An unannounced train is taken out of control and out of the entrance queue.
                    // Its single-track entrance reservation is released only if the segment
                    // dispatcher still queues it.
                    uncontrolledTrains.add(train);
                    queuedForEntranceTrains.removeTrain(train);

                    if (pathEntry != null && pathEntry.getDispatcherPreviousEntry() != null) {
                        MacroLineSegment entranceLineSegment = pathEntry
                            .getDispatcherEntranceLineSegment();
                        if (entranceLineSegment.isSingleTrackLineSegment()) {
                            SimLineSegmentDispatcher entranceLineDispatcher =
                                factory.createEntityFor(entranceLineSegment,
                                    SimLineSegmentDispatcher.class);
                            if (entranceLineDispatcher != null &&
                                entranceLineDispatcher
                                    .isTrainQueued(train)) {
                                entranceLineDispatcher.removeIncomingTrain(train, macroStation);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles a home route reservation. A train without a pending entry here becomes uncontrolled.
     * A disabled-line train is marked entered and its entrance reservation released. For others,
     * the rules blocking this train at entrance are satisfied and dropped, and rules where this
     * train's ENTER was blocking are collected for keep-exit-order. The train is then moved into
     * the station through either the queued or the announced path, and the algorithms are
     * notified.
     */
    private void homeRouteReservedEvent(double time, SimTrain train) {
        if (train.lookup(SimTrainJournal.class).getPendingEntryAt(macroStation) == null) {
            // No pending entry in this station
            uncontrolledTrains.add(train);
            return;
        }

        if (uncontrolledTrains.contains(train)) {
            return;
        }

        if (disabledLinesTrains.isInQueue(train) != null) {
            trainEnteredStation.add(train);
            LoopTrainData ltd = disabledLinesTrains.isInQueue(train);
            if (ltd.getEntry().getDispatcherPreviousEntry() != null) {
                MacroLineSegment entranceLineSegment = ltd
                    .getEntry().getDispatcherEntranceLineSegment();
                SimStationDispatcherTrainOrdering lastStationDispatcher =
                    factory.createEntityFor(entranceLineSegment.getOtherStation(macroStation),
                        SimStationDispatcherTrainOrdering.class);
                if (isLineSegmentControllingDispatcher() &&
                    lastStationDispatcher.isLineSegmentControllingDispatcher()) {
                    SimLineSegmentDispatcher entranceLineDispatcher = factory.createEntityFor(
                        entranceLineSegment, SimLineSegmentDispatcher.class);
                    if (entranceLineDispatcher.isTrainQueued(train)) {
                        entranceLineDispatcher.removeIncomingTrain(train, macroStation);
                    }
                }
            }
            return;
        }

        // Keys are blocked trains, so this drops the rules that held this train itself. The next
        // call drops rules where it was the blocking train.
        appliedHomeDispatchingRules.removeAll(train);
        Collection<StationInterlockingRule> removedRules =
            removeAppliedDispatchingRules(train, InterlockingRuleBuilder.Event.ENTER);

        // A train reserving its home route without having announced is taken straight from the
        // queue into the station with its queued entry.
        if (!askForEntranceTrains.containsKey(train)) {
            // Train reserved the home route without asking for entrance
            LoopTrainData ltd = queuedForEntranceTrains.isInQueue(train);
            if (ltd != null) {
                queuedForEntranceTrains.removeTrain(train);
                trainsToPassStationAxis.add(train); // To intercept exit
                trainsInStation.put(train, ltd.getEntry());
            }
        } else {
            MacroTrainActualPathEntry currentEntry = askForEntranceTrains.get(train);

            if (currentEntry.getDispatcherPreviousEntry() != null) {
                MacroLineSegment entranceLineSegment = currentEntry
                    .getDispatcherEntranceLineSegment();
                SimStationDispatcherTrainOrdering lastStationDispatcher =
                    factory.createEntityFor(entranceLineSegment.getOtherStation(macroStation),
                        SimStationDispatcherTrainOrdering.class);
                if (isLineSegmentControllingDispatcher() &&
                    lastStationDispatcher.isLineSegmentControllingDispatcher()) {
                    SimLineSegmentDispatcher entranceLineDispatcher = factory.createEntityFor(
                        entranceLineSegment, SimLineSegmentDispatcher.class);
                    entranceLineDispatcher.removeIncomingTrain(train, macroStation);
                }
            }

            // Outbound connection trains are put in station too
            if (currentEntry.isConnection()) {
                for (MacroActualTrainsConnection con : currentEntry.getConnections()) {
                    for (MacroTrainActualPathEntry e : con
                        .getOutgoingPathEntriesAfterArrival(train.getMacroTrain())) {
                        SimTrain connectionTrain =
                            factory.createEntityFor(e.getMacroTrain(), SimTrain.class);
                        trainsInStation.put(connectionTrain, e);
                    }
                }
            }
        }

        if (keepExitOrderInStation != null) {
            keepExitOrderInStation.trainReservedHomeRoute(train, removedRules);
        }

        if (terminalStation != null) {
            terminalStation.trainReservedHomeRoute(train);
        }

        if (crossingArea != null) {
            crossingArea.trainReservedHomeRoute(macroStation, time, train);
        }

        // Null for trains that took the queued path above. Such trains are already in
        // trainsInStation, so no null entry is stored for them.
        MacroTrainActualPathEntry currentEntry = askForEntranceTrains.remove(train);

        // Removing and re-adding moves the train to the end, so the entry order follows the latest
        // home reservation.
        if (trainEnteredStation.contains(train)) {
            trainEnteredStation.remove(train);
        }

        // With station-without-exit enabled, the train is never kept as entered. The algorithm is
        // told, and the train is appended to the exit order at once.
        if (stationWithoutExitDeadlockPrevention == null) {
            trainEnteredStation.add(train);
            if (!trainsInStation.containsKey(train)) {
                if (currentEntry == null && trainExitedStation.contains(train)) {
                    // Reserved an exit route first and then an enter route: strange
                    errorToLog("Train {} in station {} reserved a HOME route after having " +
                        "reserved an EXIT route", train);
                } else {
                    trainsInStation.put(train, currentEntry);
                }
            }
        } else {
            stationWithoutExitDeadlockPrevention.trainReservedHomeRoute(time, train);
            trainExitedStation.addLast(train);
        }
    }

    /**
     * Handles an exit route reservation. The train's own exit rules and entrance route choice are
     * dropped, and rules where its EXIT was blocking are collected. For a disabled-line train only
     * the entered mark and platform are cleared. Otherwise the algorithms are told. Deadlock
     * prevention marks the train uncontrolled when it has neither an in-station entry nor an exit
     * record. Finally the train is moved to the end of the exit order: with [A, B], A reserving
     * gives [B, A].
     */
    private void exitRouteReservedEvent(double time, SimTrain train) {
        appliedExitDispatchingRules.removeAll(train);
        selectedTrainEntranceRoutes.keySet()
            .removeIf(e -> e.getMacroTrain() == train.getMacroTrain());
        Collection<StationInterlockingRule> removedRules =
            removeAppliedDispatchingRules(train, InterlockingRuleBuilder.Event.EXIT);

        if (disabledLinesTrains.isInQueue(train) != null) {
            trainEnteredStation.remove(train);
            removeAssignedPlatform(train);
            return;
        }

        if (keepExitOrderInStation != null) {
            keepExitOrderInStation.trainReservedExitRoute(train, removedRules);
        }

        if (terminalStation != null) {
            terminalStation.trainReservedExitRoute(train);
        }

        if (doubleTrackStationAlternateTracks != null) {
            MacroTrainActualPathEntry currentEntry = trainsInStation.get(train);
            if (currentEntry != null) {
                doubleTrackStationAlternateTracks.trainReservedExitRoute(train, currentEntry);
            }
        }

        if (singleTrackStationDeadlockPrevention != null) {
            MacroTrainActualPathEntry currentEntry = trainsInStation.get(train);
            if (currentEntry == null && !trainExitedStation.contains(train)) {
                uncontrolledTrains.add(train);
            }

            if (currentEntry != null && !currentEntry.isDestination()) {
                singleTrackStationDeadlockPrevention
                    .trainReservedExitRoute(train, currentEntry);
            }
        }

        removeAssignedPlatform(train);
        nextTrainStation.remove(train);
        trainEnteredStation.remove(train);
        trainsPassedStationAxisOnce.remove(train);
        trainsInStation.remove(train);
        if (trainExitedStation.contains(train)) {
            // Move the train to the end of the exit order
            trainExitedStation.remove(train);
        }
        trainExitedStation.addLast(train);
    }

    /**
     * Removes, from both multimaps, every rule whose blocking train and blocking event match, and
     * returns them with home rules first. The multimaps are keyed by blocked train, so a full scan
     * through the entries views is needed. Removal through those iterators updates the multimaps
     * themselves. For example, after B reserves its home route, a rule "A enters after B enters"
     * stored under A is removed and returned.
     */
    private Set<StationInterlockingRule> removeAppliedDispatchingRules(SimTrain train,
        InterlockingRuleBuilder.Event event) {
        Preconditions.checkNotNull(train);
        Preconditions.checkNotNull(event);

        Set<StationInterlockingRule> removedRules = new LinkedHashSet<>();

        // Every matching entry of each multimap is removed.
        Iterator<Map.Entry<SimTrain, StationInterlockingRule>> homeIt =
            appliedHomeDispatchingRules.entries().iterator();
        while (homeIt.hasNext()) {
            Map.Entry<SimTrain, StationInterlockingRule> e = homeIt.next();
            if (e.getValue().getBlockingEvent() == event && e.getValue().getBlockingTrain() == train) {
                removedRules.add(e.getValue());
                homeIt.remove();
            }
        }

        Iterator<Map.Entry<SimTrain, StationInterlockingRule>> exitIt =
            appliedExitDispatchingRules.entries().iterator();
        while (exitIt.hasNext()) {
            Map.Entry<SimTrain, StationInterlockingRule> e = exitIt.next();
            if (e.getValue().getBlockingEvent() == event && e.getValue().getBlockingTrain() == train) {
                removedRules.add(e.getValue());
                exitIt.remove();
            }
        }

        return removedRules;
    }

    /**
     * Walks back through previous dispatcher entries, telling each earlier station's dispatcher
     * that the train passed its next station, so it leaves their exit order. The walk stops at a
     * first entry, a turnback, a missing predecessor, or a return to this station. For example, on
     * S1 → S2 → here, S2 is told; S1 is told as well unless S2 is a first entry or a turnback.
     */
    private void signalLastStationDispatcher(SimTrain train,
        MacroTrainActualPathEntry entry) {
        if (entry != null && !entry.isFirstEntry() && !entry.isTurnback()) {
            MacroTrainActualPathEntry e = entry;
            do {
                MacroTrainActualPathEntry previousStationEntry =
                    e.getDispatcherPreviousEntry();
                if (previousStationEntry == null ||
                    previousStationEntry.getStation() == macroStation) {
                    break;
                }
                SimStationDispatcherTrainOrdering previousStationDispatcher = factory
                    .createEntityFor(previousStationEntry.getStation(),
                        SimStationDispatcherTrainOrdering.class);
                previousStationDispatcher.signalDispatcherTrainPassedNextStation(train);
                e = previousStationEntry;
            } while (!e.isFirstEntry() && !e.isTurnback());
        }
    }

    @Override
    public boolean isUncontrolledTrain(SimTrain train) {
        return uncontrolledTrains.contains(train);
    }

    @Override
    public MacroStationTrack getAssignedPlatform(SimTrain train) {
        return assignedPlatforms.get(train);
    }

    @Override
    public boolean isPlatformAssignedForTrain(SimTrain train) {
        return assignedPlatforms.containsKey(train);
    }

    /**
     * Read-only views that still follow later changes to the maps.
     */
    @Override
    public Map<SimTrain, MacroTrainActualPathEntry> getAskForEntranceTrains() {
        return Collections.unmodifiableMap(askForEntranceTrains);
    }

    @Override
    public Map<SimTrain, MacroStationTrack> getAssignedPlatformsMap() {
        return Collections.unmodifiableMap(assignedPlatforms);
    }

    /**
     * Records the platform for a train. If the entry has an entry connection and the train has no
     * platform yet, every outgoing connection train not yet exited gets the same track. The train
     * itself is then set when there is no connection or it is still unassigned. So with a
     * connection, the first assignment sticks; without one, each call overwrites.
     */
    @Override
    public void addAssignedPlatform(SimTrain train, MacroTrainPathEntry entry) {
        Preconditions.checkNotNull(train);
        Preconditions.checkNotNull(entry);
        if (entry.getEntryConnection() != null && !assignedPlatforms.containsKey(train)) {
            for (MacroTrainPathEntry e : entry.getEntryConnection().getOutgoingPathEntries()) {
                SimTrain connectionTrain = factory.createEntityFor(e.getMacroTrain(), SimTrain.class);
                if (!trainExitedStation.contains(connectionTrain)) {
                    assignedPlatforms.put(connectionTrain, entry.getStationTrack());
                }
            }
        }

        if (entry.getEntryConnection() == null || !assignedPlatforms.containsKey(train)) {
            assignedPlatforms.put(train, entry.getStationTrack());
        }
    }

    @Override
    public MacroStationTrack removeAssignedPlatform(SimTrain train) {
        return assignedPlatforms.remove(train);
    }

    @Override
    public List<MicroRoute> getChosenEntrancePath(MacroTrainPathEntry entry) {
        return selectedTrainEntranceRoutes.get(entry);
    }

    @Override
    public Iterable<Map.Entry<SimTrain, MacroStation>> getNextTrainStationIterator() {
        return nextTrainStation.entrySet();
    }

    @Override
    public MacroStation getNextTrainStation(SimTrain train) {
        return nextTrainStation.get(train);
    }

    /**
     * Throws IllegalArgumentException for a station without interlocking, and NullPointerException
     * for null arguments.
     */
    @Override
    public void addNextTrainStation(SimTrain train, MacroStation station) {
        Preconditions.checkNotNull(train);
        Preconditions.checkNotNull(station);
        Preconditions.checkArgument(station.hasInterlocking(), station.getName() + " is not an interlocking " +
            "station");
        nextTrainStation.put(train, station);
    }

    @Override
    public void removeNextTrainStation(SimTrain train) {
        nextTrainStation.remove(train);
    }

    @Override
    public boolean hasTrainBegunToEnter(SimTrain train) {
        return trainEnteredStation.contains(train);
    }

    @Override
    public Map<SimTrain, MacroTrainActualPathEntry> getQueuedForEntranceTrains() {
        return queuedForEntranceTrains.getQueuedForEntranceTrains();
    }

    /**
     * Orders the candidate micro paths. Admitted paths come from the terminal algorithm, then from
     * keep-exit-order when enabled, whose answer replaces the terminal one even if null. When
     * non-empty, paths containing an admitted route list as a contiguous sublist come first,
     * followed by all paths. For example, with available [P1, P2] and only P2 matching, the result
     * iterates P2, P1, P2. Both steps are lazy views over availablePaths.
     */
    @Override
    public Iterable<? extends MicroTrainPath> chooseMicroPath(double time, SimTrain train,
        SimStopSignal currentTargetSignal, Iterable<MicroTrainPath> availablePaths,
        MacroTrainActualPathEntry currentEntry) {
        // Do we know which paths admitted?
        Set<List<MicroRoute>> admittedPaths = null;
        if (terminalStation != null) {
            admittedPaths =
                terminalStation.getSelectableTrainStationRoutes(currentEntry,
                    currentTargetSignal.getSignalFunction() == SignalFunction.HOME);
        }

        if (keepExitOrderInStation != null) {
            admittedPaths = keepExitOrderInStation
                .getSelectableTrainStationRoutes(time, train, currentEntry, currentTargetSignal);
        }

        if (admittedPaths != null && !admittedPaths.isEmpty()) {
            // Yes: so returns only selected paths and fill in with others
            Set<List<MicroRoute>> admittedPaths2 = admittedPaths;
            return Iterables.concat(
                Iterables.filter(availablePaths, path -> {
                    for (List<MicroRoute> admittedPath : admittedPaths2) {
                        if (Collections.indexOfSubList(path.getRoutes(), admittedPath) >= 0) {
                            return true;
                        }
                    }
                    return false;
                }), availablePaths);
        }
        return availablePaths;
    }

    /**
     * A spawned train is placed in the station unless it is queued as a disabled-line train; the
     * turnback-point algorithm is told either way.
     */
    @Override
    public void trainSpawned(double time, SimTrain train, SimStopSignal currentTargetSignal,
        MacroTrainActualPathEntry currentEntry) {
        if (disabledLinesTrains.isInQueue(train) == null) {
            trainsInStation.put(train, currentEntry);
        }
        if (singleTrackTurnbackPointDeadlockPrevention != null) {
            singleTrackTurnbackPointDeadlockPrevention.trainSpawned(train, currentEntry);
        }
    }

    /**
     * False when the line of the inbound or outbound track is disabled; a missing track is not
     * checked. Otherwise the result is whether any algorithm is enabled at this station. For
     * example, an origin entry without an inbound track is judged by its outbound line alone.
     */
    @Override
    public boolean isLineEnabled(MacroTrainPathEntry entry) {
        if (entry.getInboundTrack() != null &&
            !dispatchingConfiguration.isEnabledOnLine(entry.getInboundTrack().getMacroLine())) {
            return false;
        }
        if (entry.getOutboundTrack() != null &&
            !dispatchingConfiguration.isEnabledOnLine(entry.getOutboundTrack().getMacroLine())) {
            return false;
        }
        return isADispatcherEnabled;
    }

    /**
     * Unlike the entry overload, this answers from the configuration alone, even when no algorithm
     * is enabled.
     */
    @Override
    public boolean isLineEnabled(MacroLine line) {
        return dispatchingConfiguration.isEnabledOnLine(line);
    }

    /**
     * Deduplicates by template text, not by train, so a second train hitting the same problem is
     * not logged. The placeholders receive the train number and then the station name, so
     * templates must put the train first.
     */
    private void errorToLog(String text, SimTrain train) {
        if (!alreadyUsedLoggingStrings.contains(text)) {
            logger.error(text, train.getTrainNumber(), macroStation.getName());
            alreadyUsedLoggingStrings.add(text);
        }
    }

    @Override
    public MacroStation getMacroStation() {
        return macroStation;
    }

    /**
     * True with a terminal algorithm, or when keep-exit-order reports that it recalculates paths.
     */
    @Override
    public boolean isPathRecalculationRequiredOnDefaultEntry() {
        if (terminalStation != null ||
            (keepExitOrderInStation != null && keepExitOrderInStation
                .doesAlgorithmRecalculatesPaths())) {
            return true;
        }
        return false;
    }

    /**
     * Returns a train holding the track, or null when the track is free. Assigned platforms are
     * checked before trains in station, and tracks are compared by reference.
     */
    @Override
    public SimTrain isStationTrackFree(MacroStationTrack stationTrack) {
        Preconditions.checkNotNull(stationTrack);

        // Is there some assigned platform or some train in station with this track?
        for (Map.Entry<SimTrain, MacroStationTrack> esm : assignedPlatforms.entrySet()) {
            if (esm.getValue() == stationTrack) {
                return esm.getKey();
            }
        }

        for (Map.Entry<SimTrain, MacroTrainActualPathEntry> esm : trainsInStation.entrySet()) {
            if (esm.getValue() != null && esm.getValue().getStationTrack() == stationTrack) {
                return esm.getKey();
            }
        }

        return null;
    }

    @Override
    public MacroTrainActualPathEntry getTrainInStationEntry(SimTrain train) {
        return trainsInStation.get(train);
    }

    @Override
    public List<SimTrain> getTrainsEnteredStation() {
        // Returns a synchronized wrapper over the live list, in home-reservation order.
        return Collections.synchronizedList(trainEnteredStation);
    }

    /**
     * Applies the centralized rules in effect on this entry where this train is the rule's last
     * train for this side, entrance or exit. Candidates for the first train are gathered from
     * several collections, where later sources overwrite the same train. Those are queued and
     * announcing trains, in-station trains when the first side is an exit, disabled-line queued
     * trains, and outgoing connection trains not exited or departed. A candidate matches by macro
     * train and entry index. For example, "T2 enters after T1 exits" gives T2 ENTER AFTER T1 EXIT.
     * The result is true when any rule matched, even when it already existed.
     */
    boolean processDispatchingRules(double time, SimTrain train, SimStopSignal currentTargetSignal,
        MacroTrainActualPathEntry currentEntry, boolean entrance) {
        boolean ret = false;

        for (MacroActualTrainsDispatchingRule rule : currentEntry.getDispatchingRulesInEffect()) {
            if (rule.getLastDispatchingRuleEntry().getMacroTrain() ==
                train.getMacroTrain() &&
                rule.getLastDispatchingRuleEntry().isEnter() == entrance) {
                // Collect the trains which may be the first train of the rule
                Map<SimTrain, MacroTrainActualPathEntry> trainsToEnterStation =
                    new LinkedHashMap<>(queuedForEntranceTrains.getQueuedForEntranceTrains());
                trainsToEnterStation.putAll(askForEntranceTrains);
                if (!rule.getFirstDispatchingRuleEntry().isEnter()) {
                    trainsToEnterStation.putAll(trainsInStation);
                }
                trainsToEnterStation.putAll(disabledLinesTrains.getQueuedForEntranceTrains());

                // Before processing dispatching rules we add connected trains
                Map<SimTrain, MacroTrainActualPathEntry> connectedTrains = new LinkedHashMap<>();
                for (Map.Entry<SimTrain, MacroTrainActualPathEntry> esm : trainsToEnterStation
                    .entrySet()) {
                    if (esm.getValue() != null) {
                        MacroActualTrainsConnection conn = esm.getValue().getConnection();
                        if (conn != null) {
                            for (MacroTrainActualPathEntry connectionEntry : conn
                                .getOutgoingPathEntries()) {
                                SimTrain connectionTrain = factory.createEntityFor(
                                    connectionEntry.getMacroTrain(), SimTrain.class);
                                if (!trainExitedStation.contains(connectionTrain) &&
                                    !connectionEntry.isDeparted()) {
                                    connectedTrains.put(connectionTrain, connectionEntry);
                                }
                            }
                        }
                    }
                }
                trainsToEnterStation.putAll(connectedTrains);

                for (Map.Entry<SimTrain, MacroTrainActualPathEntry> esm : trainsToEnterStation
                    .entrySet()) {
                    SimTrain trainToEnter = esm.getKey();

                    if (rule.getFirstDispatchingRuleEntry().getMacroTrain() ==
                        trainToEnter.getMacroTrain() &&
                        esm.getValue() != null &&
                        rule.getFirstDispatchingRuleEntry().getEntryIndex() ==
                            esm.getValue().getIndex()) {
                        // Rule found
                        SimInterlocking interlocking = currentTargetSignal.getInterlocking();
                        InterlockingRuleBuilder.Event event1 = rule
                            .getFirstDispatchingRuleEntry()
                            .isEnter() ?
                            InterlockingRuleBuilder.Event.ENTER :
                            InterlockingRuleBuilder.Event.EXIT;
                        InterlockingRuleBuilder.Event event2 = entrance ?
                            InterlockingRuleBuilder.Event.ENTER :
                            InterlockingRuleBuilder.Event.EXIT;

                        createInterlockingRule(time, interlocking, train, currentEntry, event2,
                            InterlockingRuleBuilder.Timing.AFTER, trainToEnter, esm.getValue(),
                            event1, rule, null);
                        ret = true;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Uses the same candidate gathering as processDispatchingRules but creates nothing. It returns
     * the matching first trains of the first applicable rule, possibly empty, without looking at
     * later rules.
     */
    @Override
    public Set<SimTrain> getTrainsInvolvedInManualDispatchingRules(SimTrain train,
        MacroTrainActualPathEntry currentEntry, boolean entrance) {
        for (MacroActualTrainsDispatchingRule rule : currentEntry.getDispatchingRulesInEffect()) {
            if (rule.getLastDispatchingRuleEntry().getMacroTrain() ==
                train.getMacroTrain() &&
                rule.getLastDispatchingRuleEntry().isEnter() == entrance) {
                // Collect the trains which may be the first train of the rule
                Map<SimTrain, MacroTrainActualPathEntry> trainsToEnterStation =
                    new LinkedHashMap<>(queuedForEntranceTrains.getQueuedForEntranceTrains());
                trainsToEnterStation.putAll(askForEntranceTrains);
                if (!rule.getFirstDispatchingRuleEntry().isEnter()) {
                    trainsToEnterStation.putAll(trainsInStation);
                }
                trainsToEnterStation.putAll(disabledLinesTrains.getQueuedForEntranceTrains());

                // Before processing dispatching rules we add connected trains
                Map<SimTrain, MacroTrainActualPathEntry> connectedTrains = new LinkedHashMap<>();
                for (Map.Entry<SimTrain, MacroTrainActualPathEntry> esm : trainsToEnterStation
                    .entrySet()) {
                    if (esm.getValue() != null) {
                        MacroActualTrainsConnection conn = esm.getValue().getConnection();
                        if (conn != null) {
                            for (MacroTrainActualPathEntry connectionEntry : conn
                                .getOutgoingPathEntries()) {
                                SimTrain connectionTrain = factory.createEntityFor(
                                    connectionEntry.getMacroTrain(), SimTrain.class);
                                if (!trainExitedStation.contains(connectionTrain) &&
                                    !connectionEntry.isDeparted()) {
                                    connectedTrains.put(connectionTrain, connectionEntry);
                                }
                            }
                        }
                    }
                }
                trainsToEnterStation.putAll(connectedTrains);

                Set<SimTrain> trainsInvolved = new LinkedHashSet<>();

                for (Map.Entry<SimTrain, MacroTrainActualPathEntry> esm : trainsToEnterStation
                    .entrySet()) {
                    SimTrain trainToEnter = esm.getKey();
                    if (rule.getFirstDispatchingRuleEntry().getMacroTrain() ==
                        trainToEnter.getMacroTrain() &&
                        esm.getValue() != null &&
                        rule.getFirstDispatchingRuleEntry().getEntryIndex() ==
                            esm.getValue().getIndex()) {
                        // Rule found
                        trainsInvolved.add(trainToEnter);
                    }
                }
                return trainsInvolved;
            }
        }

        return Collections.EMPTY_SET;
    }

    @Override
    public Collection<StationInterlockingRule> getTrainInvolvedInDispatchingRules(SimTrain train,
        boolean entrance) {
        // Returns the live multimap view for this blocked train, empty rather than null when none
        // exist.
        if (entrance) {
            return appliedHomeDispatchingRules.get(train);
        } else {
            return appliedExitDispatchingRules.get(train);
        }
    }

    /**
     * True when firstTrain is held by a recorded home or exit rule whose blocking train is
     * secondTrain.
     */
    @Override
    public boolean isTrainBlockedByNewRule(SimTrain firstTrain, SimTrain secondTrain) {
        if (appliedHomeDispatchingRules.containsKey(firstTrain)) {
            for (StationInterlockingRule r : appliedHomeDispatchingRules.get(firstTrain)) {
                if (r.getBlockingTrain() == secondTrain) {
                    return true;
                }
            }
        }

        if (appliedExitDispatchingRules.containsKey(firstTrain)) {
            for (StationInterlockingRule r : appliedExitDispatchingRules.get(firstTrain)) {
                if (r.getBlockingTrain() == secondTrain) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void signalDispatcherTrainPassedNextStation(SimTrain train) {
        // Once the next station reports passage, this station no longer answers exit-order
        // questions for the train.
        trainExitedStation.remove(train);
    }

    /**
     * Adds an interlocking rule and records it under the blocked train. With AFTER, train1 waits
     * for train2's event2; with BEFORE, train2 waits for train1's event1. The multimap is chosen
     * by event1 for both timings. A rule already recorded with the same blocked and blocking train
     * and event is not added again. With a maximum rule time, the rule expires at time plus its
     * int value: for example, 3600 + 900 gives 4500.
     */
    @Override
    public void createInterlockingRule(double time, SimInterlocking interlocking, SimTrain train1,
        MacroTrainActualPathEntry train1Entry, InterlockingRuleBuilder.Event event1,
        InterlockingRuleBuilder.Timing timing,
        SimTrain train2, MacroTrainActualPathEntry train2Entry, InterlockingRuleBuilder.Event event2,
        MacroActualTrainsDispatchingRule rule, String dispatcherAlgorithmName,
        String dispatcherAlgorithmReason) {
        boolean existingRule = false;

        if (event1 == InterlockingRuleBuilder.Event.ENTER) {
            if (timing == InterlockingRuleBuilder.Timing.AFTER) {
                existingRule =
                    checkExisitingRule(appliedHomeDispatchingRules.get(train1),
                        train1, event1, train2, event2);
            }
            if (timing == InterlockingRuleBuilder.Timing.BEFORE) {
                existingRule =
                    checkExisitingRule(appliedHomeDispatchingRules.get(train2),
                        train2, event2, train1, event1);
            }
        } else {
            if (timing == InterlockingRuleBuilder.Timing.AFTER) {
                existingRule =
                    checkExisitingRule(appliedExitDispatchingRules.get(train1),
                        train1, event1, train2, event2);
            }
            if (timing == InterlockingRuleBuilder.Timing.BEFORE) {
                existingRule =
                    checkExisitingRule(appliedExitDispatchingRules.get(train2),
                        train2, event2, train1, event1);
            }
        }

        if (existingRule) {
            return;
        }

        InterlockingRule ir = InterlockingRuleBuilder.rule(train1, event1, timing, train2, event2)
            .withDispatchingRule(rule)
            .withDispatcherAlgorithm(dispatcherAlgorithmName, dispatcherAlgorithmReason);
        if (dispatchingConfiguration.getMaxDispatchingRulesTime() != null) {
            ir = ir.withExpiration(
                time + dispatchingConfiguration.getMaxDispatchingRulesTime().intValue());
        }
        interlocking.addInterlockingRule(time, ir);
        if (event1 == InterlockingRuleBuilder.Event.ENTER) {
            if (timing == InterlockingRuleBuilder.Timing.AFTER) {
                appliedHomeDispatchingRules.put(train1,
                    new StationInterlockingRule(train1, event1, train2, train2Entry, event2,
                        false));
            }
            if (timing == InterlockingRuleBuilder.Timing.BEFORE) {
                appliedHomeDispatchingRules.put(train2,
                    new StationInterlockingRule(train2, event2, train1, train1Entry, event1,
                        false));
            }
        } else {
            if (timing == InterlockingRuleBuilder.Timing.AFTER) {
                appliedExitDispatchingRules.put(train1,
                    new StationInterlockingRule(train1, event1, train2, train2Entry, event2,
                        false));
            }
            if (timing == InterlockingRuleBuilder.Timing.BEFORE) {
                appliedExitDispatchingRules.put(train2,
                    new StationInterlockingRule(train2, event2, train1, train1Entry, event1,
                        false));
            }
        }
    }

    /**
     * Exact match on blocked train, blocked event, blocking train and blocking event; trains and
     * events are compared by reference.
     */
    boolean checkExisitingRule(Iterable<StationInterlockingRule> activeRules,
        SimTrain blockedTrain, InterlockingRuleBuilder.Event blockedEvent, SimTrain blockingTrain,
        InterlockingRuleBuilder.Event blockingEvent) {
        for (StationInterlockingRule rule : activeRules) {
            if (rule.getBlockedTrain() == blockedTrain &&
                rule.getBlockedEvent() == blockedEvent &&
                rule.getBlockingTrain() == blockingTrain &&
                rule.getBlockingEvent() == blockingEvent) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Double getSingleTrackCrossingTrainMaximumLength() {
        // Null when the long-train algorithm is disabled; otherwise its length threshold.
        if (keepCrossingLongTrainsOutOfStation == null) {
            return null;
        }

        return keepCrossingLongTrainsOutOfStation.getLengthThreshold();
    }

    /**
     * Immutable holder of a train, its exit signal and the last route it reserved. Its private
     * constructor lets only code inside the enclosing class create it.
     */
    class ExitRouteInfo {
        private final SimTrain train;
        private final SimStopSignal exitSignal;
        private final SimRoute lastReservedRoute;

        private ExitRouteInfo(SimTrain train, SimStopSignal exitSignal,
            SimRoute lastReservedRoute) {
            this.train = train;
            this.exitSignal = exitSignal;
            this.lastReservedRoute = lastReservedRoute;
        }

        public SimTrain getTrain() {
            return train;
        }

        public SimStopSignal getExitSignal() {
            return exitSignal;
        }

        public SimRoute getLastReservedRoute() {
            return lastReservedRoute;
        }
    }
}
