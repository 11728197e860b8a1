package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.dispatching.DispatcherSorterPrincipleDispatchingHint;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.items.Joint;
import com.cyrilia.trilogy.simulator.dispatching.AvailableMicroTrainPaths;
import com.cyrilia.trilogy.simulator.dispatching.InterlockingSimJunctionDispatcher;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.ArrayList;
import java.util.HashSet;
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
 * Control of incoming trains to a station axis, by examining their possible paths through the junction.<br>
 * Every incoming train has its possible paths throuhgh the junction area. Checks for possible conflict routes between the trains.<br>
 * From the set of possible paths of a couple of trains only the ones belonging to a conflict free pair are kept as selectable paths.<br>
 * If every path of a train conflicts with every path of the other train, all the possible train paths are retained.<br>
 * A train which passed the station axis without announcing at the home signal results in a simulation error.
 */
public class FullJunctionConflictDetection extends JunctionConflictDetection
{
    private final Micro micro;

    private final MacroStation macroStation;
    private final InterlockingSimJunctionDispatcher simJunctionDispatcher;
    private final KeepOrderInDoubleTrackJunction keepOrderInDoubleTrackJunction;
    private final JunctionDispatchingStandardSorter junctionDispatcherStandardSorter;

    private JunctionDispatchingSorter priorityJunctionDispatcherSorter;
    private final Logger logger = LoggerFactory.getLogger(FullJunctionConflictDetection.class);

    private final Map<SimTrain, Set<List<MicroRoute>>> trainStationRoutes;
    private final Map<SimTrain, Set<List<MicroRoute>>> selectableTrainStationRoutes;

    public FullJunctionConflictDetection(InterlockingSimJunctionDispatcher simJunctionDispatcher, KeepOrderInDoubleTrackJunction keepOrderInDoubleTrackJunction,
            Micro micro)
    {
        this.simJunctionDispatcher = simJunctionDispatcher;
        this.macroStation = simJunctionDispatcher.getMacroStation();
        this.micro = micro;
        this.keepOrderInDoubleTrackJunction = keepOrderInDoubleTrackJunction;

        trainStationRoutes = new LinkedHashMap<>();
        selectableTrainStationRoutes = new LinkedHashMap<>();

        junctionDispatcherStandardSorter = new JunctionDispatchingStandardSorter(keepOrderInDoubleTrackJunction);
    }

    /**
     * Checks for possible conflict between the train going to certain signal as last routed train and all the others on the track which are waiting to
     * enter to the junction.<br>
     * Candidate trains whose outbound track is a single track are not considered here.
     *
     * @param time
     * @param train
     * @param currentTargetSignal
     * @param currentEntry
     * @return the trains having a guaranteed conflict with the given train
     */
    @Override
    Map<SimTrain, MacroTrainActualPathEntry> lookForConflictingTrainCourse(double time, SimTrain train, SimStopSignal currentTargetSignal, MacroTrainActualPathEntry currentEntry)
    {
        // Narrows both the full and the selectable path sets of this train to paths starting at
        // the signal it is now heading to, so the first path used below and the conflict check
        // only see paths that can still be set.
        removeNonCompatibleRoutes(train, currentTargetSignal);

        Map<SimTrain, MacroTrainActualPathEntry> notAlreadyEnteredTrains = new LinkedHashMap<>();
        notAlreadyEnteredTrains.putAll(simJunctionDispatcher.getAskForEntranceTrains());
        // Trains waiting to reserve their home route are added after those asking for entrance; a
        // train in both maps keeps the entry put here, while its place in iteration order stays
        // that of the first map.
        notAlreadyEnteredTrains.putAll(keepOrderInDoubleTrackJunction.willReserveHomeRouteTrains);

        for (SimTrain notAlreadyEnteredTrain : notAlreadyEnteredTrains.keySet())
        {
            // Any waiting train that got past the station axis unannounced stops the simulation
            // instead of being left out of the check.
            if (simJunctionDispatcher.isUncontrolledTrain(notAlreadyEnteredTrain))
            {
                throw new RuntimeException("Train " + notAlreadyEnteredTrain.getTrainNumber() + " passed the station axis of " + currentEntry.getStation().getName()
                                + " junction without announcing at home signal. Check the station area and Home signals or turn off dispatching for this station");
            }
        }

        LinkedHashMap<SimTrain, MacroTrainActualPathEntry> conflictingTrains = new LinkedHashMap<>();
        for (Map.Entry<SimTrain, MacroTrainActualPathEntry> candidateCrossingTrain : notAlreadyEnteredTrains.entrySet())
        {
            // The hint-based sorter is used only when both trains carry a sorter principle hint;
            // otherwise the standard sorter decides.
            if ((currentEntry.getDispatchingHint(DispatcherSorterPrincipleDispatchingHint.class) != null)
                            && (candidateCrossingTrain.getValue().getDispatchingHint(DispatcherSorterPrincipleDispatchingHint.class) != null))
            {
                // The sorter is created once from the first hint seen, so a later hint with
                // another name does not change it.
                initialisePriorityJunctionDispatcherSorter(currentEntry.getDispatchingHint(DispatcherSorterPrincipleDispatchingHint.class));

                // A candidate is skipped when it or the current train has no known paths, since
                // the sorter needs one route of each.
                if ((trainStationRoutes.get(train) != null) && !trainStationRoutes.get(train).isEmpty()
                                && (trainStationRoutes.get(candidateCrossingTrain.getKey()) != null)
                                && !trainStationRoutes.get(candidateCrossingTrain.getKey()).isEmpty())
                {
                    // the first route of the first possible path of each train is used by the sorter.
                    MicroRoute trainRoute = trainStationRoutes.get(train).iterator().next().iterator().next();
                    MicroRoute candidateTrainRoute = trainStationRoutes.get(candidateCrossingTrain.getKey()).iterator().next().iterator().next();

                    // As in the standard branch below, a null outbound track is treated like a
                    // multiple track. The conflict check runs last, so paths are pruned only when
                    // reordering is actually required.
                    if (((candidateCrossingTrain.getValue().getOutboundTrack() == null) || (!candidateCrossingTrain.getValue().getOutboundTrack().isSingleTrack()))
                                    && priorityJunctionDispatcherSorter.requireReordering(time, train, trainRoute, currentEntry, candidateCrossingTrain.getKey(),
                                                    candidateTrainRoute, candidateCrossingTrain.getValue())
                                    && (checkConflict(train, candidateCrossingTrain.getKey()) == StandardTerminalStation.ConflictResult.GUARANTEED_CONFLICT))
                    {
                        conflictingTrains.put(candidateCrossingTrain.getKey(), candidateCrossingTrain.getValue());
                    }
                }

            }
            else
            {
                // A null outbound track is treated like a multiple track: the candidate is
                // checked.
                if ((candidateCrossingTrain.getValue().getOutboundTrack() == null) || (!candidateCrossingTrain.getValue().getOutboundTrack().isSingleTrack()))
                {
                    if (junctionDispatcherStandardSorter.requireReordering(time, train, currentEntry, candidateCrossingTrain.getKey(),
                                    candidateCrossingTrain.getValue()))
                    {
                        if (checkConflict(train, candidateCrossingTrain.getKey()) == StandardTerminalStation.ConflictResult.GUARANTEED_CONFLICT)
                        {
                            conflictingTrains.put(candidateCrossingTrain.getKey(), candidateCrossingTrain.getValue());
                        }
                    }
                }
            }
        }

        return conflictingTrains;
    }

    /**
     * Returns the correct dispatching priority method from the dispatching hint.
     *
     * It can be:
     * <ul>
     * <li>"priority": default priority defined by timetable or operational rules</li>
     * <li>"higherDelay": checks if the delay of current train is maximum the delay of candidate train</li>
     * <li>"lowerDelay": checks if the delay of current train is minimum the delay of candidate train</li>
     * </ul>
     *
     * @param junctionDispatchingSorterDispatchingHint
     */
    void initialisePriorityJunctionDispatcherSorter(DispatcherSorterPrincipleDispatchingHint junctionDispatchingSorterDispatchingHint)
    {
        if (priorityJunctionDispatcherSorter != null)
        {
            return;
        }

        // An unknown or missing name falls back to the priority sorter.
        switch (junctionDispatchingSorterDispatchingHint.getName())
        {
            case "lowerDelay":
            {
                priorityJunctionDispatcherSorter = new JunctionDispatchingLowerDelaySorter(keepOrderInDoubleTrackJunction, this);
                break;
            }
            case "higherDelay":
            {
                priorityJunctionDispatcherSorter = new JunctionDispatchingHigherDelaySorter(keepOrderInDoubleTrackJunction, this);
                break;
            }
            case "priority":
            default:
            {
                priorityJunctionDispatcherSorter = new JunctionDispatchingPrioritySorter(keepOrderInDoubleTrackJunction, this);
                break;
            }
        }
    }

    /**
     * Checks if there is a guaranteed conflict between the routes used by the given trains to enter to the station axis.<br>
     * All the routes of the current train must conflict with all the routes of the conflicting train. That is: there are no conflict free routes among them.<br>
     * In case there is at least one conflict free pair of paths, only the paths belonging to conflict free pairs are kept in the selectable routes lists
     * of the two trains for further evaluation.
     *
     * @param train
     * @param conflictingTrain
     *
     * @return GUARANTEED_CONFLICT if every path of the train conflicts with every path of the other train, POSSIBLE_CONFLICT if only some paths conflict,
     *             NO_CONFLICT if no path of the train conflicts with all the paths of the other train or the routes of a train are unknown
     */
    private StandardTerminalStation.ConflictResult checkConflict(SimTrain train, SimTrain conflictingTrain)
    {
        // Pruning works on the selectable copy; the first time a train is checked its full path
        // set is copied, so the full set in trainStationRoutes keeps every path.
        Set<List<MicroRoute>> setAlternativeRoutes = selectableTrainStationRoutes.get(train);
        if (setAlternativeRoutes == null)
        {
            setAlternativeRoutes = trainStationRoutes.get(train);

            if (setAlternativeRoutes == null)
            {
                // A train whose paths are unknown is never reported in conflict.
                return StandardTerminalStation.ConflictResult.NO_CONFLICT;
            }

            // copy the set of routes so that pruning does not affect the full route set.
            setAlternativeRoutes = new HashSet<>(setAlternativeRoutes);
            selectableTrainStationRoutes.put(train, setAlternativeRoutes);
        }

        Set<List<MicroRoute>> setConflictingAlternativeRoutes = selectableTrainStationRoutes.get(conflictingTrain);
        if (setConflictingAlternativeRoutes == null)
        {
            setConflictingAlternativeRoutes = trainStationRoutes.get(conflictingTrain);

            if (setConflictingAlternativeRoutes == null)
            {
                return StandardTerminalStation.ConflictResult.NO_CONFLICT;
            }

            // copy the set of routes so that pruning does not affect the full route set.
            setConflictingAlternativeRoutes = new HashSet<>(setConflictingAlternativeRoutes);
            selectableTrainStationRoutes.put(conflictingTrain, setConflictingAlternativeRoutes);
        }

        // Counts the paths of the given train that have no conflict free partner. Example: 3 paths
        // of which 1 conflicts with every path of the other train gives 1, a possible conflict; 3
        // of 3 is guaranteed.
        int alternativeRoutesConflicts = 0;
        Set<List<MicroRoute>> trainKeepRoute = new HashSet<>();
        Set<List<MicroRoute>> conflictingTrainKeepRoute = new HashSet<>();
        for (List<MicroRoute> routeList : setAlternativeRoutes)
        {
            boolean solutionConflict = true;
            for (List<MicroRoute> conflictingRouteList : setConflictingAlternativeRoutes)
            {
                if (!checkConflict(routeList, conflictingRouteList))
                {
                    // conflict free pair found: both paths are kept.
                    solutionConflict = false;
                    trainKeepRoute.add(routeList);
                    conflictingTrainKeepRoute.add(conflictingRouteList);
                }
            }

            if (solutionConflict)
            {
                alternativeRoutesConflicts++;
            }
        }

        // The result only looks at the given train's paths; with an empty set of paths for either
        // train the count is 0 and the result is no conflict.
        if (alternativeRoutesConflicts == 0)
        {
            return StandardTerminalStation.ConflictResult.NO_CONFLICT;
        }
        else if (alternativeRoutesConflicts == setAlternativeRoutes.size())
        {
            return StandardTerminalStation.ConflictResult.GUARANTEED_CONFLICT;
        }

        // removing from the current train all paths which have no conflict free partner.
        for (Iterator<List<MicroRoute>> iterator = setAlternativeRoutes.iterator(); iterator.hasNext();)
        {
            List<MicroRoute> routeList = iterator.next();

            // always keep at least one path.
            if (!trainKeepRoute.contains(routeList) && (setAlternativeRoutes.size() > 1))
            {
                iterator.remove();
            }
        }

        for (Iterator<List<MicroRoute>> iterator = setConflictingAlternativeRoutes.iterator(); iterator.hasNext();)
        {
            List<MicroRoute> routeList = iterator.next();

            // always keep at least one path.
            if (!conflictingTrainKeepRoute.contains(routeList) && (setConflictingAlternativeRoutes.size() > 1))
            {
                iterator.remove();
            }
        }

        return StandardTerminalStation.ConflictResult.POSSIBLE_CONFLICT;
    }

    /**
     * Checks if there exists a conflict between two itineraries.
     *
     * @param path
     * @param conflictingPath
     * @return true if any route of the first path conflicts with any route of the second one
     */
    private boolean checkConflict(List<MicroRoute> path, List<MicroRoute> conflictingPath)
    {
        // Any single conflicting pair of routes makes the whole pair of paths conflict.
        for (MicroRoute r : path)
        {
            for (MicroRoute cr : conflictingPath)
            {
                if (micro.conflicts(r, cr))
                {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onTrainSpawn(SimTrain train, MacroTrainActualPathEntry currentEntry, AvailableMicroTrainPaths availablePaths)
    {
        // A detector belongs to one station; spawning a train at an entry of another station is a
        // programming error.
        Preconditions.checkArgument(currentEntry.getStation() == macroStation);
        // Only the full path set is reset here; the selectable set from a previous check is kept,
        // unlike on turnback.
        trainStationRoutes.remove(train);

        Set<List<MicroRoute>> routeSet;
        if (currentEntry.isSegmentBoundary())
        {
            // For a turnback every arrival path is combined with every departure path that starts
            // on a joint crossed by the arrival path, giving arrival-then-departure paths.
            if (currentEntry.isTurnback())
            {
                // An arrival path and a departure path are joined when the departure starts from a joint of the arrival path.
                routeSet = new LinkedHashSet<>();
                Set<List<MicroRoute>> arrivalRouteSet = availablePaths.findArrival(currentEntry);
                Set<List<MicroRoute>> departureRouteSet = availablePaths.findDeparture(currentEntry);

                for (List<MicroRoute> arrivalPath : arrivalRouteSet)
                {
                    for (List<MicroRoute> departurePath : departureRouteSet)
                    {
                        Joint departureStartingJoint = departurePath.get(0).getStartingVertex().getJoint();
                        boolean commonJoint = false;

                        for (MicroRoute mr : arrivalPath)
                        {
                            if (mr.getVertices().stream().anyMatch(t -> t.getJoint() == departureStartingJoint))
                            {
                                commonJoint = true;
                            }
                        }

                        if (commonJoint)
                        {
                            LinkedList<MicroRoute> route = new LinkedList<>(arrivalPath);
                            route.addAll(departurePath);
                            routeSet.add(route);
                        }
                    }
                }
            }
            else
            {
                routeSet = availablePaths.findRoutes(currentEntry);
            }
        }
        else
        {
            // pass-through case: will store both the inbound and outbound paths.
            routeSet = availablePaths.findPassThrough(currentEntry);
        }

        for (List<MicroRoute> routes : routeSet)
        {
            List<MicroRoute> stationRoutes = new ArrayList<>();
            for (MicroRoute route : routes)
            {
                // Only routes starting at a joint of this station are kept, so a path stored here
                // is the part of the train path that lies inside the junction.
                if (route.getStartingVertex().getJoint().getMacroStation() == macroStation)
                {
                    // can be both inbound and outbound routes with respect to the given macro-station.
                    stationRoutes.add(route);
                }
            }

            // The set is created even if every path turns out empty, so a known train can have an
            // empty path set.
            Set<List<MicroRoute>> setAlternativeRoutes = trainStationRoutes.get(train);
            if (setAlternativeRoutes == null)
            {
                setAlternativeRoutes = new HashSet<>();
                trainStationRoutes.put(train, setAlternativeRoutes);
            }

            if (!stationRoutes.isEmpty())
            {
                setAlternativeRoutes.add(stationRoutes);
            }
            else
            // a selectable path which does not meet any signal of the junction is reported.
            {
                logger.error("Train " + train.getTrainNumber() + " have a selectable route passing through junction " + currentEntry.getStationName()
                                + " without meeting any signal belonging to the junction");
            }
        }
    }

    @Override
    public void onTrainTurnback(SimTrain train, MacroTrainActualPathEntry currentEntry, AvailableMicroTrainPaths availablePaths)
    {
        // The selectable set is dropped too, so pruning done for the old direction does not
        // restrict the new paths.
        trainStationRoutes.remove(train);
        selectableTrainStationRoutes.remove(train);
        onTrainSpawn(train, currentEntry, availablePaths);
    }

    private void removeNonCompatibleRoutes(SimTrain train, SimStopSignal currentTargetSignal)
    {
        if (trainStationRoutes.get(train) != null)
        {
            for (Iterator<List<MicroRoute>> routeIterator = trainStationRoutes.get(train).iterator(); routeIterator.hasNext();)
            {
                List<MicroRoute> routeList = routeIterator.next();

                // paths not starting at the current target signal are discarded.
                if (!currentTargetSignal.matches(routeList.get(0).getStartingSignal()))
                {
                    routeIterator.remove();
                }
            }
        }

        if (selectableTrainStationRoutes.get(train) != null)
        {
            for (Iterator<List<MicroRoute>> routeIterator = selectableTrainStationRoutes.get(train).iterator(); routeIterator.hasNext();)
            {
                List<MicroRoute> routeList = routeIterator.next();

                // paths not starting at the current target signal are discarded.
                if (!currentTargetSignal.matches(routeList.get(0).getStartingSignal()))
                {
                    routeIterator.remove();
                }
            }
        }
    }

    @Override
    public boolean isFullDispatcherEnabled()
    {
        // This detector always reports the full dispatcher as enabled.
        return true;
    }

    /**
     * @param train
     * @return the selectable paths of a train, null if none have been selected yet.
     */
    @Override
    public Set<List<MicroRoute>> getSelectableTrainStationRoutes(SimTrain train)
    {
        return selectableTrainStationRoutes.get(train);
    }
}
