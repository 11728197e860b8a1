/*
 * Groups the consecutive actual path entries a train has inside a crossing area, answers
 * dispatching questions about them, and records which numbered path the train uses. Path 0 is the
 * regular path, and path i+1 is the i-th name in the configured diverging list. queueEntry appends
 * entries in dispatcher order, so the first entry supplies arrival time, inbound track and
 * previous entry, and the last supplies departure, outbound track, next entry and exit segment.
 * Callers pass a map from path number to the group holding that path: getUsableAlternateEntries
 * and getAlternatePath read it to pick a free path, and calculateAlternateDivergingEntries marks
 * entries whose track lies on the chosen micro path.
 */
package com.cyrilia.trilogy.simulator.dispatching.algorithms.crossingArea;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;
import com.cyrilia.trilogy.macro.model.MacroLineSegment;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.dispatching.DispatchingPriorityDispatchingHint;
import com.cyrilia.trilogy.micro.model.MicroPath;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;
import com.cyrilia.trilogy.simulation.MacroActualTrainsDispatchingRule;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class CrossingAreaActualPathEntryBase implements CrossingAreaActualPathEntry {

    /**
     * Never empty, because the constructor adds the first entry; every first/last accessor relies
     * on that.
     */
    private final LinkedList<MacroTrainActualPathEntry> trainEntries;
    private final List<String> divergingPaths;
    /**
     * Path number currently assigned: 0 (the default) is the regular path, and k >= 1 is
     * divergingPaths.get(k - 1). Only setDivergingPath changes it.
     */
    private int divergingPath = 0;

    /**
     * The diverging name list is held by reference, and its order defines the path numbers.
     */
    CrossingAreaActualPathEntryBase(MacroTrainActualPathEntry currentEntry, List<String> divergingPaths) {
        Preconditions.checkNotNull(currentEntry);
        this.trainEntries = new LinkedList<>();
        this.trainEntries.add(currentEntry);
        this.divergingPaths = divergingPaths;
    }

    @Override
    public Collection<MacroTrainActualPathEntry> getEntries() {
        return this.trainEntries;
    }

    @Override
    public void queueEntry(MacroTrainActualPathEntry entry) {
        // Only the direct dispatcher successor of the current last entry may be queued, compared
        // by identity, so the group stays a contiguous run; any other entry throws
        // IllegalArgumentException.
        Preconditions.checkArgument(entry.getDispatcherPreviousEntry() == this.trainEntries.getLast());
        this.trainEntries.addLast(entry);
    }

    boolean isFirstAreaEntry(MacroTrainActualPathEntry currentEntry) {
        return this.trainEntries.getFirst() == currentEntry;
    }

    boolean isLastAreaEntry(MacroTrainActualPathEntry currentEntry) {
        return this.trainEntries.getLast() == currentEntry;
    }

    /**
     * Null when the group's last entry ends the train's path; otherwise it is that entry's
     * dispatcher successor, the entry following the group.
     */
    public MacroTrainActualPathEntry getDispatcherNextEntry() {
        MacroTrainActualPathEntry lastEntry = this.trainEntries.getLast();
        if (lastEntry.isLastEntry()) {
            return null;
        }
        return this.trainEntries.getLast().getDispatcherNextEntry();
    }

    public MacroTrainActualPathEntry getDispatcherPreviousEntry() {
        return this.trainEntries.getFirst().getDispatcherPreviousEntry();
    }

    MacroLineSegment getDispatcherExitLineSegment() {
        MacroTrainActualPathEntry lastEntry = this.trainEntries.getLast();
        if (lastEntry.isLastEntry()) {
            return null;
        }
        return lastEntry.getDispatcherExitLineSegment();
    }

    MacroStationTrack getStationTrack() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Integer getArrivalTime() {
        return this.trainEntries.getFirst().getArrivalTime();
    }

    @Override
    public Integer getDepartureTime() {
        return this.trainEntries.getLast().getDepartureTime();
    }

    MacroStation getLastStation() {
        return this.trainEntries.getLast().getStation();
    }

    boolean isLastEntry() {
        MacroTrainActualPathEntry lastEntry = this.trainEntries.getLast();
        return lastEntry.isLastEntry();
    }

    @Override
    public boolean isStop() {
        // True if any entry in the group is a stop; the turnback, origin and destination flags use
        // the same any-match rule.
        for (MacroTrainActualPathEntry entry : this.trainEntries) {
            if (entry.isStop()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isTurnback() {
        for (MacroTrainActualPathEntry entry : this.trainEntries) {
            if (entry.isTurnback()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isOrigin() {
        for (MacroTrainActualPathEntry entry : this.trainEntries) {
            if (entry.isOrigin()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isDestination() {
        for (MacroTrainActualPathEntry entry : this.trainEntries) {
            if (entry.isDestination()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public MacroEdgeTrack getInboundTrack() {
        return this.trainEntries.getFirst().getInboundTrack();
    }

    @Override
    public MacroEdgeTrack getOutboundTrack() {
        return this.trainEntries.getLast().getOutboundTrack();
    }

    /**
     * Returns path numbers still free, in order: first 0 if unused, then each diverging number not
     * a key. Example with diverging [A, B] and map {1: g}: the map size 1 is not 3, so the
     * all-used branch is skipped; 0 is absent and is added, 1 is taken, and 2 is added, giving [0,
     * 2].
     */
    List<Integer> getUsableAlternateEntries(Map<Integer, CrossingAreaActualPathEntryBase> usedAlternateTrainEntries) {
        List<Integer> ret = new LinkedList<>();
        //If every path (regular and diverging) is used, return the paths used by trains queuing in other stations
        if (usedAlternateTrainEntries.size() == this.divergingPaths.size() + 1) {
            for (Map.Entry<Integer, CrossingAreaActualPathEntryBase> e : usedAlternateTrainEntries.entrySet()) {
                // In the all-used case, a group's path is listed only if that group ends at a
                // different station than this one and key 0 is absent from the map.
                if (this.getLastStation() != e.getValue().getLastStation() && !usedAlternateTrainEntries.containsKey(0)) {
                    ret.add(e.getValue().getDivergingPath());
                }
            }
            return ret;
        }

        if (!usedAlternateTrainEntries.containsKey(0)) {
            ret.add(0);
        }
        //then the diverging paths not yet in use
        for (String alternatePath : this.divergingPaths) {
            // indexOf returns the first position, so a name listed twice maps both occurrences to
            // the same number.
            if (!usedAlternateTrainEntries.containsKey(this.divergingPaths.indexOf(alternatePath) + 1)) {
                ret.add(this.divergingPaths.indexOf(alternatePath) + 1);
            }
        }

        return ret;
    }

    MacroTrainActualPathEntry getEntranceAreaEntry() {
        return this.trainEntries.getFirst();
    }

    MacroTrainActualPathEntry getExitAreaEntry() {
        return this.trainEntries.getLast();
    }

    /**
     * Maps a path name to its number, e.g. with [A, B], "B" gives 2 and "X" gives 0, so any
     * unlisted name counts as the regular path.
     */
    int calculateDivergingPath(String entrancePathName) {
        if (this.divergingPaths.contains(entrancePathName)) {
            return this.divergingPaths.indexOf(entrancePathName) + 1;
        }
        return 0;
    }

    void setDivergingPath(int divergingPath) {
        this.divergingPath = divergingPath;
    }

    int getDivergingPath() {
        return this.divergingPath;
    }

    /**
     * First pass: scans the micro paths leaving the target signal in the order
     * findOutgoingMicroPaths gives them. It returns the first one whose name is a diverging path
     * whose number is not a key, so with an empty map any diverging path qualifies.
     */
    MicroPath getAlternatePath(Map<Integer, CrossingAreaActualPathEntryBase> usedAlternateTrainEntryTrack, CrossingAreaActualPathEntryBase currentEntry, SimStopSignal currentTargetSignal) {
        // The cast requires the signal behind the sim signal to be a StopSignal; any other type
        // throws ClassCastException.
        StopSignal ms = (StopSignal) currentTargetSignal.getSignallingSignal();
        for (MicroPath path : ms.findOutgoingMicroPaths()) {
            if (this.divergingPaths.contains(path.getName())) {
                if (usedAlternateTrainEntryTrack.isEmpty()) {
                    return path;
                } else {
                    if (!usedAlternateTrainEntryTrack.containsKey(this.divergingPaths.indexOf(path.getName()) + 1)) {
                        return path;
                    }
                }
            }
        }

        //Now, check if a train queuing in the same station is using a platform that has a path from the signal I'm allocating.
        if (usedAlternateTrainEntryTrack.size() == this.divergingPaths.size() + 1) {
            // With every path taken, the first group in the map's iteration order that ends at
            // this same station decides the result. If it holds path 0, the answer is null;
            // otherwise the signal's outgoing path with that group's diverging name is returned so
            // both trains share it. If the signal has no such path, the scan moves on to the next
            // group.
            for (Map.Entry<Integer, CrossingAreaActualPathEntryBase> e : usedAlternateTrainEntryTrack.entrySet()) {
                if (e.getValue().getLastStation() == this.getLastStation()) {
                    if (e.getKey() == 0) {
                        return null;
                    }
                    //get diverging path name for index
                    String divergingPathName = this.divergingPaths.get(e.getKey() - 1);
                    for (MicroPath path : ms.findOutgoingMicroPaths()) {
                        //track is shared, get the path
                        if (path.getName().equals(divergingPathName)) {
                            return path;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Gathers the station tracks the micro path's routes cover, skipping routes with no track; the
     * set drops duplicates. For each group entry at a station owning one of those tracks, the
     * entry's actual control point becomes its own station when one of its alternate entries uses
     * that track.
     */
    void calculateAlternateDivergingEntries(MicroPath microPath) {
        HashSet<MacroStationTrack> alternateMacroStationTracks = new HashSet<>();
        for (MicroRoute mr : microPath.getMicroRoutes()) {
            if (mr.getMacroStationTrack() != null) {
                alternateMacroStationTracks.add(mr.getMacroStationTrack());
            }
        }

        for (MacroTrainActualPathEntry entry : this.trainEntries) {
            for (MacroStationTrack track : alternateMacroStationTracks) {
                if (entry.getStation() == track.getMacroStation()) {
                    for (MacroTrainPathEntry alternate : entry.getAlternateEntries()) {
                        if (alternate.getStationTrack() == track) {
                            entry.setActualControlPoint(entry.getStation());
                        }
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        // Station names joined by "-", e.g. entries at X, Y and Z give "X-Y-Z".
        return this.trainEntries.stream().map(e -> e.getStationName()).collect(Collectors.joining("-"));
    }

    /**
     * Returns the rules of the first entry at the given station; a station with no entry in the
     * group yields the shared immutable empty set.
     */
    Iterable<MacroActualTrainsDispatchingRule> getDispatchingRulesInEffect(MacroStation macroStation) {
        for (MacroTrainActualPathEntry e : this.trainEntries) {
            if (e.getStation() == macroStation) {
                return e.getDispatchingRulesInEffect();
            }
        }
        return Collections.EMPTY_SET;
    }

    @Override
    public Integer getEstimatedArrivalDelay() {
        // Uses the first entry's arrival delay when known. Otherwise it walks back through earlier
        // entries, preferring each one's departure delay over its arrival delay, and returns null
        // if none is known. E.g. the first entry has no arrival delay and its predecessor has
        // departure delay 120, so the result is 120.
        MacroTrainActualPathEntry e = this.trainEntries.getFirst();
        if (e.getArrivalDelay() != null) {
            return e.getArrivalDelay();
        }
        while (e.getPreviousEntry() != null) {
            e = e.getPreviousEntry();
            if (e.getDepartureDelay() != null) {
                return e.getDepartureDelay();
            }
            if (e.getArrivalDelay() != null) {
                return e.getArrivalDelay();
            }
        }
        return null;
    }

    @Override
    public Integer getEstimatedDepartureDelay() {
        // Reads the departure delay of the group's first entry and falls back to the estimated
        // arrival delay above when that is null.
        MacroTrainActualPathEntry e = this.trainEntries.getFirst();
        if (e.getDepartureDelay() != null) {
            return e.getDepartureDelay();
        }
        return getEstimatedArrivalDelay();
    }

    @Override
    public int getEstimatedArrivalDelay(int time) {
        // The timed forms delegate to the first entry for arrival and to the last entry for
        // departure.
        MacroTrainActualPathEntry e = this.trainEntries.getFirst();
        return e.getEstimatedArrivalDelay(time);
    }

    @Override
    public int getEstimatedDepartureDelay(int time) {
        MacroTrainActualPathEntry e = this.trainEntries.getLast();
        return e.getEstimatedDepartureDelay(time);
    }

    @Override
    public DispatchingPriorityDispatchingHint getDispatchingHint(Class<DispatchingPriorityDispatchingHint> aClass) {
        // The first non-null hint in entry order wins; the result is null if no entry has one.
        for (MacroTrainActualPathEntry entry : this.trainEntries) {
            DispatchingPriorityDispatchingHint hint = entry.getDispatchingHint(aClass);
            if (hint != null) {
                return hint;
            }
        }
        return null;
    }

}
