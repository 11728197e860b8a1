package com.cyrilia.trilogy.simulator.train;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.common.traversal.Path;
import com.cyrilia.trilogy.macro.model.PathElement;
import com.cyrilia.trilogy.macro.train.MacroTrainPath;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathSegment;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;
import com.cyrilia.trilogy.simulator.dispatching.AvailableMicroTrainPaths;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds micro route sequences matching a macro train path around one station track, widening the
 * search window when nothing matches.
 */
public class AvailableMicroTrainPathsImpl implements AvailableMicroTrainPaths {

    /**
     * Highest length at which an empty result still triggers a retry with a wider window.
     */
    private static final int MAX_SEARCH_DEPTH = 5;
    private final Micro micro;

    public AvailableMicroTrainPathsImpl(Micro micro) {
        this.micro = micro;
    }

    @Override
    public Set<List<MicroRoute>> findArrival(MacroTrainPathEntry currentEntry, int length) {
        // currentEntry is an arrival or a destination
        Preconditions.checkArgument(currentEntry.isArrival() || currentEntry.isDestination(), currentEntry + " not an arrival");
        // list of (dis)arrival path entries that arrive on the current station track
        Deque<MacroTrainPathEntry> arrivalEntries = new ArrayDeque<>();
        // add one
        MacroTrainPathEntry previousEntry = currentEntry;
        // The arrival entry itself is always part of the window.
        arrivalEntries.addFirst(previousEntry);
        // Counts station-track interlocking entries still to include going backwards; with length
        // 0 only the current entry is used.
        int remainingLength = length;
        // iterate while remaning length is positive
        while (remainingLength > 0) {
            // fetch previous entry
            previousEntry = previousEntry.getPreviousEntry();
            // check if null
            if (previousEntry == null) {
                // Start of the path reached; the window stays shorter than asked.
                break;
            }
            // register fetched entry
            arrivalEntries.addFirst(previousEntry);
            if (previousEntry.isSegmentBoundary()) {
                // A segment boundary is kept in the window but nothing before it is collected.
                break;
            }
            if (previousEntry.isAtStationTrack() && previousEntry.isAtInterlocking()) {
                // Only entries that are both at a station track and at an interlocking use up
                // length; other entries are added freely.
                remainingLength--;
            }
        }
        // create segment from above edges
        MacroTrainPathSegment arrivalSegment = MacroTrainPath.segmentFromEdges(MacroTrainPath.edgesFromEntries(arrivalEntries));
        // list of (dis)arrivale path entries that follow the current station track
        Deque<MacroTrainPathEntry> nextEntries = new ArrayDeque<>();
        // Entries from the arrival onward up to the next segment boundary form the pattern the
        // paths must continue into.
        MacroTrainPathEntry nextEntry = currentEntry;
        // iterate
        while (nextEntry != null) {
            // register fetched entry
            nextEntries.add(nextEntry);
            if (nextEntry.isSegmentBoundary()) {
                break;
            }
            // fetch next entry
            nextEntry = nextEntry.getNextEntry();
        }
        // next path pattern for reachability search
        Collection<? extends PathElement> nextPathElements = MacroTrainPath.edgesFromEntries(nextEntries);
        // calculate paths
        Collection<Path<StopSignal, MicroRoute>> paths = micro.findMicroStationTrackJoint(arrivalSegment.getOriginTrack())
                .findAllPaths(new ArrayDeque<>(arrivalSegment.getEdges()), nextPathElements, arrivalSegment.getRoutePredicates());
        // result
        Set<List<MicroRoute>> result = new LinkedHashSet<>();
        // transfor result
        for (Path<StopSignal, MicroRoute> path : paths) {
            List<MicroRoute> routes = new ArrayList<>();
            // Each path's relationships, in order, form one route sequence; the linked set drops
            // duplicates and keeps discovery order.
            Iterables.addAll(routes, path.relationships());
            result.add(routes);
        }
        // return value
        if (result.isEmpty() && length < MAX_SEARCH_DEPTH) {
            // No match: retry with one more station track back. With a starting length of 1 this
            // runs at most up to 5, giving up to five searches.
            return findArrival(currentEntry, length + 1);
        }
        return result;
    }

    @Override
    public Set<List<MicroRoute>> findDeparture(MacroTrainPathEntry currentEntry, int length) {
        // currentEntry is a deparure or a origin
        Preconditions.checkArgument(currentEntry.isDeparture() || currentEntry.isOrigin(), currentEntry + " not a departure");
        // list of path entries that depart from the current station track
        Deque<MacroTrainPathEntry> entries = new ArrayDeque<>();
        // add one
        MacroTrainPathEntry nextEntry = currentEntry;
        // The departure entry itself is always part of the window.
        entries.addFirst(nextEntry);
        int remainingLength = length;
        // iterate while remaning length is positive
        while (remainingLength > 0) {
            // fetch next entry
            nextEntry = nextEntry.getNextEntry();
            // check if null
            if (nextEntry == null) {
                // End of the path reached; the window stays shorter than asked.
                break;
            }
            // register fetched entry
            entries.addLast(nextEntry);
            // check if segment boundary
            if (nextEntry.isSegmentBoundary()) {
                // A boundary is kept but ends the forward window.
                break;
            }
            if (nextEntry.isAtStationTrack() && nextEntry.isAtInterlocking()) {
                // Only station-track interlocking entries count against the length.
                remainingLength--;
            }
        }
        // create segment from above edges
        MacroTrainPathSegment departureSegment = MacroTrainPath.segmentFromEdges(MacroTrainPath.edgesFromEntries(entries));
        // list of (dis)arrivale path entries that follow the current station track
        Deque<MacroTrainPathEntry> nextEntries = new ArrayDeque<>();
        // iterate
        while (nextEntry != null) {
            // register fetched entry
            nextEntries.add(nextEntry);
            // This loop starts from the last entry of the window, so that entry is also the first
            // one of the continuation pattern.
            if (nextEntry.isSegmentBoundary()) {
                break;
            }
            // fetch next entry
            nextEntry = nextEntry.getNextEntry();
        }
        // next path pattern for reachability search
        Collection<? extends PathElement> nextPathElements = MacroTrainPath.edgesFromEntries(nextEntries);
        // calculate paths
        Collection<Path<StopSignal, MicroRoute>> paths = micro.findMicroStationTrackJoint(departureSegment.getOriginTrack())
                .findAllPaths(new ArrayDeque<>(departureSegment.getEdges()), nextPathElements, departureSegment.getRoutePredicates());
        // result
        Set<List<MicroRoute>> result = new LinkedHashSet<>();
        // transfor result
        for (Path<StopSignal, MicroRoute> path : paths) {
            List<MicroRoute> routes = new ArrayList<>();
            Iterables.addAll(routes, path.relationships());
            result.add(routes);
        }
        // return value
        if (result.isEmpty() && length < MAX_SEARCH_DEPTH) {
            // No match: retry with one more station track forward, up to the depth limit.
            return findDeparture(currentEntry, length + 1);
        }
        return result;
    }

    @Override
    public Set<List<MicroRoute>> findPassThrough(MacroTrainPathEntry currentEntry, int length) {
        // currentEntry is neither an origin, a destination nor a segment boundary
        Preconditions.checkArgument(!currentEntry.isOrigin() && !currentEntry.isDestination() && !currentEntry.isSegmentBoundary(), currentEntry + " is a segment boundary");
        // list of path entries that pass through the current station track
        Deque<MacroTrainPathEntry> entries = new ArrayDeque<>();
        // add one
        entries.addFirst(currentEntry);
        {
            // The backward part of the window is scoped so its counters cannot be mixed up with
            // the forward part.
            int prevLength = length;
            MacroTrainPathEntry prevEntry = currentEntry;
            // iterate while remaning length is positive
            while (prevLength > 0) {
                // fetch previous entry
                prevEntry = prevEntry.getPreviousEntry();
                // check if null
                if (prevEntry == null) {
                    break;
                }
                // register fetched entry
                entries.addFirst(prevEntry);
                // check if segment boundary
                if (prevEntry.isSegmentBoundary()) {
                    break;
                }
                if (prevEntry.isAtStationTrack() && prevEntry.isAtInterlocking()) {
                    prevLength--;
                }
            }
        }
        // The forward part uses its own count, so the window can reach the same length on both
        // sides of the current entry.
        int nextLength = length;
        MacroTrainPathEntry nextEntry = currentEntry;
        // iterate while remaning length is positive
        while (nextLength > 0) {
            // fetch next entry
            nextEntry = nextEntry.getNextEntry();
            // check if null
            if (nextEntry == null) {
                break;
            }
            // register fetched entry
            entries.addLast(nextEntry);
            // check if segment boundary
            if (nextEntry.isSegmentBoundary()) {
                break;
            }
            if (nextEntry.isAtStationTrack() && nextEntry.isAtInterlocking()) {
                nextLength--;
            }
        }
        // create segment from above edges
        MacroTrainPathSegment departureSegment = MacroTrainPath.segmentFromEdges(MacroTrainPath.edgesFromEntries(entries));
        // list of (dis)arrivale path entries that follow the current station track
        Deque<MacroTrainPathEntry> nextEntries = new ArrayDeque<>();
        // iterate
        while (nextEntry != null) {
            // register fetched entry
            nextEntries.add(nextEntry);
            // The continuation starts from the entry where the forward window stopped.
            if (nextEntry.isSegmentBoundary()) {
                break;
            }
            // fetch next entry
            nextEntry = nextEntry.getNextEntry();
        }
        // next path pattern for reachability search
        Collection<? extends PathElement> nextPathElements = MacroTrainPath.edgesFromEntries(nextEntries);
        // calculate paths
        Collection<Path<StopSignal, MicroRoute>> paths = micro.findMicroStationTrackJoint(departureSegment.getOriginTrack())
                .findAllPaths(new ArrayDeque<>(departureSegment.getEdges()), nextPathElements, departureSegment.getRoutePredicates());
        // result
        Set<List<MicroRoute>> result = new LinkedHashSet<>();
        // transfor result
        for (Path<StopSignal, MicroRoute> path : paths) {
            List<MicroRoute> routes = new ArrayList<>();
            Iterables.addAll(routes, path.relationships());
            result.add(routes);
        }
        // return value
        if (result.isEmpty() && length < MAX_SEARCH_DEPTH) {
            // No match: widen both sides by one station track and retry, up to the depth limit.
            return findPassThrough(currentEntry, length + 1);
        }
        return result;
    }

}
