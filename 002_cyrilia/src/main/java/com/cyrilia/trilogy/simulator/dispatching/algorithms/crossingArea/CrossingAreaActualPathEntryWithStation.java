/*
 * Groups a train's consecutive actual path entries in a crossing area like the base group. It also
 * remembers an entry whose station type is Station and the station track assigned to the group.
 * Answers about the stop itself come from that station entry: isStop, usable tracks, alternate
 * track entries, train number, hint and toString. Times, tracks and delays come from the first or
 * last entry of the group. Callers pass the set of taken station tracks to
 * getAlternateStationTrackEntry or getUsableStationTracks to pick a free platform, and record the
 * choice with setStationTrack.
 */
package com.cyrilia.trilogy.simulator.dispatching.algorithms.crossingArea;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;
import com.cyrilia.trilogy.macro.model.MacroLineSegment;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.model.StationType;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.dispatching.DispatchingPriorityDispatchingHint;
import com.cyrilia.trilogy.simulation.MacroActualTrainsDispatchingRule;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class CrossingAreaActualPathEntryWithStation implements CrossingAreaActualPathEntry {

    private final LinkedList<MacroTrainActualPathEntry> trainEntries;
    /**
     * Set from a Station-type entry; the later of the copied group's last entry, the added entry
     * or a queued entry wins. Methods that read it need it to be set.
     */
    private MacroTrainActualPathEntry stationEntry;
    /**
     * Assigned only when the group starts with a single Station-type entry, or later through
     * setStationTrack.
     */
    private MacroStationTrack stationTrack = null;

    /**
     * Copies the entries of an existing group, if one is given, then appends the new entry; either
     * argument may be null. A given group must be non-empty, because its last entry is read.
     */
    CrossingAreaActualPathEntryWithStation(MacroTrainActualPathEntry entry, CrossingAreaActualPathEntry trainEntries) {
        this.trainEntries = new LinkedList<>();
        if (trainEntries != null) {
            this.trainEntries.addAll(trainEntries.getEntries());
            if (this.trainEntries.getLast().getStationType() == StationType.Station) {
                this.stationEntry = this.trainEntries.getLast();
            }
        }
        if (entry != null) {
            this.trainEntries.addLast(entry);
            if (entry.getStationType() == StationType.Station) {
                this.stationEntry = entry;
                // A size of 1 means no group was copied, so the entry's actual track seeds the
                // group's station track.
                if (this.trainEntries.size() == 1) {
                    this.stationTrack = entry.getActualStationTrack();
                }
            }
        }
    }

    @Override
    public Collection<MacroTrainActualPathEntry> getEntries() {
        return this.trainEntries;
    }

    @Override
    public final void queueEntry(MacroTrainActualPathEntry entry) {
        // Same identity rule as the base group: only the dispatcher successor of the last entry is
        // accepted, and the error message names the train and station.
        Preconditions.checkArgument(entry.getDispatcherPreviousEntry() == this.trainEntries.getLast(), "Error queuing train " + entry.getTrainNumber() + " in crossing area " + entry.getStationName());
        this.trainEntries.addLast(entry);
        if (entry.getStationType() == StationType.Station) {
            this.stationEntry = entry;
        }
    }

    boolean isFirstAreaEntry(MacroTrainActualPathEntry currentEntry) {
        return this.trainEntries.getFirst() == currentEntry;
    }

    boolean isLastAreaEntry(MacroTrainActualPathEntry currentEntry) {
        return this.trainEntries.getLast() == currentEntry;
    }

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
        // Unlike the other flags, stop status comes from the station entry alone rather than from
        // any entry of the group.
        return this.stationEntry.isStop();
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
     * Returns the station entry's primary track followed by its alternate control points, with no
     * filtering of used tracks.
     */
    Iterable<MacroStationTrack> getUsableTracks() {
        LinkedList<MacroStationTrack> ret = new LinkedList<>();
        ret.add(this.stationEntry.getStationTrack());
        ret.addAll(stationEntry.getAlternateControlPoints());
        return ret;
    }

    MacroTrainActualPathEntry getEntranceAreaEntry() {
        return this.trainEntries.getFirst();
    }

    MacroTrainActualPathEntry getExitAreaEntry() {
        return this.trainEntries.getLast();
    }

    void setStationTrack(MacroStationTrack stationTrack) {
        this.stationTrack = stationTrack;
    }

    MacroStationTrack getStationTrack() {
        return stationTrack;
    }

    /**
     * Returns the first alternate entry whose track is not in the used set, in getAlternateEntries
     * order; otherwise it returns the station entry itself, whose own track is not checked. E.g.
     * with alternates on tracks 2 and 3 and {2} used, the track-3 alternate is returned.
     */
    MacroTrainPathEntry getAlternateStationTrackEntry(Set<MacroStationTrack> usedAlternateTrainEntryTrack) {

        for (MacroTrainPathEntry.AlternateMacroTrainPathEntry alternateEntry : this.stationEntry.getAlternateEntries()) {
            if (!usedAlternateTrainEntryTrack.contains(alternateEntry.getStationTrack())) {
                return alternateEntry;
            }
        }
        return this.stationEntry;
    }

    /**
     * Lists free tracks in preference order: the primary track first if unused, then each unused
     * alternate track. E.g. with primary 1, alternates 2 and 3, and {1} used, the result is [2,
     * 3]; an empty list means every track is taken.
     */
    List<MacroStationTrack> getUsableStationTracks(Set<MacroStationTrack> usedAlternateTrainEntryTrack) {
        List<MacroStationTrack> ret = new LinkedList<>();
        if (!usedAlternateTrainEntryTrack.contains(this.stationEntry.getStationTrack())) {
            ret.add(this.stationEntry.getStationTrack());
        }

        for (MacroTrainPathEntry.AlternateMacroTrainPathEntry alternateEntry : this.stationEntry.getAlternateEntries()) {
            if (!usedAlternateTrainEntryTrack.contains(alternateEntry.getStationTrack())) {
                ret.add(alternateEntry.getStationTrack());
            }
        }

        return ret;
    }

    public String getTrainNumber() {
        return this.stationEntry.getTrainNumber();
    }

    @Override
    public String toString() {
        // The station entry's own text, followed by the group's station names joined by "-".
        return this.stationEntry.toString() + " " + this.trainEntries.stream().map(e -> e.getStationName()).collect(Collectors.joining("-"));
    }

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
        // Same backward fallback as the base group: the first entry's arrival delay, else the
        // nearest earlier departure or arrival delay, else null.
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
        MacroTrainActualPathEntry e = this.trainEntries.getFirst();
        if (e.getDepartureDelay() != null) {
            return e.getDepartureDelay();
        }
        return getEstimatedArrivalDelay();
    }

    @Override
    public int getEstimatedArrivalDelay(int time) {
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
        // Only the station entry's hint is consulted, unlike the base group, which scans every
        // entry.
        return this.stationEntry.getDispatchingHint(aClass);
    }

}
