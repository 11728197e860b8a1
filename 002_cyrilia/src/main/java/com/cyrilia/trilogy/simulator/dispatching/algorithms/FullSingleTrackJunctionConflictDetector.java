package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.model.MacroLineSegment;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.items.Joint;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;
import com.cyrilia.trilogy.simulator.dispatching.AvailableMicroTrainPaths;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Conflict detection with possible access (inbound or outbound) to a single track to the station. That is: the station can be both in arrival or departure
 * with respect to any track segment given by a Macro-item.<br>
 * Two trains are in conflict when they use the same single track line segment, or when their routes inside the station conflict.<br>
 */
public class FullSingleTrackJunctionConflictDetector implements SingleTrackJunctionConflictDetector
{
    private final Micro micro;

    private final MacroStation macroStation;
    private final int delayThreshold;

    private final Map<MacroTrainPathEntry, Set<List<MicroRoute>>> inboundTrainStationRoutes;

    /**
     * @param micro
     * @param macroStation the junction the detection belongs to.
     * @param delayThreshold trains with a higher estimated arrival delay are never considered in conflict.
     */
    public FullSingleTrackJunctionConflictDetector(Micro micro, MacroStation macroStation, int delayThreshold)
    {
        this.micro = micro;
        this.macroStation = macroStation;
        this.delayThreshold = delayThreshold;

        inboundTrainStationRoutes = new LinkedHashMap<>();
    }

    /**
     * Checks if the two trains are in conflict: the line segments are the same for the two trains, or their station routes conflict.
     * Trains whose estimated arrival delay is above the threshold are never in conflict.
     *
     * @param entry1
     * @param lineSegment1
     *
     * @param train1StopSignal
     *
     * @param entry2
     * @param lineSegment2
     *
     * @return true if the trains are in conflicts, false otherwise.
     */
    @Override
    public boolean areLinesInConflict(MacroTrainActualPathEntry entry1, MacroLineSegment lineSegment1, StopSignal train1StopSignal, MacroTrainActualPathEntry entry2,
            MacroLineSegment lineSegment2)
    {
        Preconditions.checkNotNull(entry1);
        Preconditions.checkNotNull(lineSegment1);
        Preconditions.checkNotNull(entry2);
        Preconditions.checkNotNull(lineSegment2);

        Preconditions.checkArgument(lineSegment1.isSingleTrackLineSegment(),
                        "Single track conflict detector at " + macroStation + ": line segment " + lineSegment1 + " is not a single track line");

        // The delay check runs before the same-segment check, so two delayed trains on one single
        // track segment are still reported as not in conflict.
        if ((entry1.getEstimatedArrivalDelay() > delayThreshold) || (entry2.getEstimatedArrivalDelay() > delayThreshold))
        {
            // trains delayed beyond the threshold are not considered in conflict.
            return false;
        }

        // The single track precondition is checked only on the first segment; equality with the
        // second implies it too.
        if (lineSegment1.equals(lineSegment2))
        {
            // same single track line segment: the two trains are in conflict.
            return true;
        }

        // different lines: the station routes of the trains are compared.
        return checkInboundRoutesConflict(entry1, train1StopSignal, entry2);
    }

    /**
     * Checks if the preferred station path of the first train has a conflict with the preferred station path of the second train.
     *
     * @param entry1
     * @param signal1
     * @param entry2
     * @return true if the paths conflict, false otherwise or when the paths of a train are unknown.
     */
    private boolean checkInboundRoutesConflict(MacroTrainPathEntry entry1, StopSignal signal1, MacroTrainPathEntry entry2)
    {
        Preconditions.checkNotNull(entry1);
        Preconditions.checkNotNull(entry2);

        Set<List<MicroRoute>> inboundRoutes1 = inboundTrainStationRoutes.get(entry1);
        Set<List<MicroRoute>> inboundRoutes2 = inboundTrainStationRoutes.get(entry2);

        // Paths are stored per path entry, so a train whose current entry has no stored inbound
        // routes is never in conflict here.
        if (inboundRoutes1 == null || inboundRoutes1.isEmpty() || inboundRoutes2 == null || inboundRoutes2.isEmpty())
        {
            // trains without inbound routes: trains are not in conflict according to the the present algorithm.
            return false;
        }

        // Paths are sorted by route priority and the first one is the preferred path. Without a
        // signal, or when no path starts at it, the last path reached is used: the first when
        // signal1 is null, the last in sorted order when none matches.
        Iterator<List<MicroRoute>> sortedIterator1 = inboundRoutes1.stream().sorted(new ItineraryComparator()).iterator();
        List<MicroRoute> path1 = sortedIterator1.next();

        // prefer the path starting at the given signal of the first train.
        while ((signal1 != null) && !Objects.equals(path1.get(0).getStartingSignal(), signal1) && sortedIterator1.hasNext())
        {
            path1 = sortedIterator1.next();
        }

        // The second train always takes its first path in sorted order, with no signal preference.
        List<MicroRoute> path2 = inboundRoutes2.stream().sorted(new ItineraryComparator()).iterator().next();

        // Two paths starting at the same signal are treated as not in conflict, since the trains
        // would queue at that signal.
        if (Objects.equals(path1.get(0).getStartingSignal(), path2.get(0).getStartingSignal()))
        {
            // same starting signal: never in conflict.
            return false;
        }

        return checkConflict(path1, path2);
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
        Preconditions.checkArgument(currentEntry.getStation() == macroStation);
        // Entries are keyed by path entry, so every earlier entry of the same macro train is
        // removed before the new one is stored.
        clearTrainStationRoutes(train);

        Set<List<MicroRoute>> routeSet;
        if (currentEntry.isSegmentBoundary())
        {
            if (currentEntry.isPass())
            {
                // A train passing the station at a segment boundary stores no routes, so it is
                // never found in conflict through station routes.
                routeSet = Collections.emptySet();
            }
            else if (currentEntry.isTurnback())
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
            else if (currentEntry.isArrival())
            {
                routeSet = availablePaths.findArrival(currentEntry);
            }
            else
            {
                routeSet = availablePaths.findDeparture(currentEntry);
            }
        }
        else
        {
            // pass-through case: will store both the inbound and outbound paths.
            routeSet = availablePaths.findPassThrough(currentEntry);
        }

        for (List<MicroRoute> routes : routeSet)
        {
            List<MicroRoute> inboundStationRoutes = new ArrayList<>();
            for (MicroRoute route : routes)
            {
                // The same station filter as in the full junction detector; the routes kept may be
                // both inbound and outbound here.
                if (route.getStartingVertex().getJoint().getMacroStation() == macroStation)
                {
                    inboundStationRoutes.add(route);
                }
            }

            // Paths coming out directly from this station without entering in another one may have not inbound routes.

            if (!inboundStationRoutes.isEmpty())
            {
                Set<List<MicroRoute>> setInboundAlternateRoutes = inboundTrainStationRoutes.get(currentEntry);
                if (setInboundAlternateRoutes == null)
                {
                    setInboundAlternateRoutes = new HashSet<>();
                    inboundTrainStationRoutes.put(currentEntry, setInboundAlternateRoutes);
                }

                setInboundAlternateRoutes.add(inboundStationRoutes);
            }
        }
    }

    private void clearTrainStationRoutes(SimTrain train)
    {
        // Trains are matched through their macro train, as the map holds path entries rather than
        // trains.
        for (Iterator<Map.Entry<MacroTrainPathEntry, Set<List<MicroRoute>>>> entryIterator = inboundTrainStationRoutes.entrySet().iterator(); entryIterator.hasNext();)
        {
            if (Objects.equals(entryIterator.next().getKey().getMacroTrain(), train.getMacroTrain()))
            {
                entryIterator.remove();
            }
        }
    }

    /**
     * Comparator between two micro routes paths.
     */
    class ItineraryComparator implements Comparator<List<MicroRoute>>
    {
        /**
         * Compares two paths route by route.
         *
         * @param o1, o2 paths.
         * @return the priority difference of the first pair of routes with the same starting signal and different priorities, 0 if there is none
         */
        @Override
        public int compare(List<MicroRoute> o1, List<MicroRoute> o2)
        {
            Iterator<MicroRoute> iterator1 = o1.iterator();
            Iterator<MicroRoute> iterator2 = o2.iterator();

            int priority = 0;

            // Routes are compared pairwise by position and stop at the end of the shorter path.
            // Example: priorities 2 and 5 at the same starting signal give -3, so the first path
            // sorts first.
            while ((priority == 0) && iterator1.hasNext() && iterator2.hasNext())
            {
                MicroRoute r1 = iterator1.next();
                MicroRoute r2 = iterator2.next();

                // Signals are compared by identity; pairs with different starting signals are
                // skipped, and if all pairs are skipped or equal the paths compare as equal.
                if (r1.getStartingSignal() == r2.getStartingSignal())
                {
                    int difference = r1.getPriority() - r2.getPriority();
                    if (difference != 0)
                    {
                        return difference;
                    }
                }
            }

            return 0;
        }
    }
}
