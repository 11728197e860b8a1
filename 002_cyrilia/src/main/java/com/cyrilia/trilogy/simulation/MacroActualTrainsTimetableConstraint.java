/*
 * Adapts a planned timetable constraint to a simulated run. It copies the planned entries, binds
 * each one to its actual path entry, and narrows the inherited getters to the actual types by
 * casting. For each departure it splits the earlier arrivals into ones the departure must wait for
 * and ones it may ignore, and caches both sets per path entry. The expected departure is the
 * latest of three times: the train's own arrival, each waited-for arrival plus the transfer time,
 * and the own arrival plus the minimum waiting time when any arrival was ignored. If a waited-for
 * arrival has not happened yet, it registers arrival callbacks and, with a hard limit, a scheduled
 * cancellation. Whichever of these fires first recomputes the departure and notifies the listener.
 */
package com.cyrilia.trilogy.simulation;

import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.macro.train.DepartureTimeConstraint;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryScheduler;
import com.cyrilia.trilogy.macro.train.MacroTrainsTimetableConstraint;
import com.cyrilia.trilogy.macro.train.MacroTrainsTimetableConstraintEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainsTimetableConstraintEvent;
import com.cyrilia.trilogy.timetable.Timetable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;
import static com.google.common.collect.FluentIterable.from;
import static com.google.common.collect.Iterables.transform;
import static java.lang.Math.max;
import static java.util.Collections.emptySet;

/**
 * An actual train timetable constraint
 *
 * This is the same as its parent, but with added logic to compute the departure time constraints from the actual arrivals
 */
public class MacroActualTrainsTimetableConstraint extends MacroTrainCoursesTimetableConstraint implements DepartureTimeConstraint {

    /**
     * Creates a constraint for the given actual timetable, copying the given constraint
     *
     * @param copyFrom
     * @param physicalTimetable
     */
    public MacroActualTrainsTimetableConstraint (SimulationActualTimetable physicalTimetable, MacroTrainsTimetableConstraint copyFrom) {
        // createForActualTimetable uses this constructor and then adds each entry of copyFrom,
        // mapped to its actual path entry.
        super(physicalTimetable, copyFrom);
    }

    @Override
    public MacroActualTrainsTimetableConstraint addEntry(MacroTrainPathEntry entry, MacroTrainsTimetableConstraintEvent event) {
        // Only actual path entries are accepted, because the cast below and createEntry both need
        // a MacroTrainActualPathEntry; a planned entry fails with IllegalArgumentException.
        checkArgument(entry instanceof MacroTrainActualPathEntry);

        ((MacroTrainActualPathEntry)entry).addTimetableConstraint(this);
        // The path entry is told about this constraint before the parent registers the entry.
        super.addEntry(entry, event);

        return this;
    }

    @Override
    public MacroActualTrainsTimetableConstraint addEntry(MacroTrainPathEntry entry, MacroTrainsTimetableConstraintEvent event, String guardExpression) {
        // This overload takes the same steps; the guard expression is handed on to createEntry,
        // where the entry parses it into its in-effect predicate.
        checkArgument(entry instanceof MacroTrainActualPathEntry);

        ((MacroTrainActualPathEntry)entry).addTimetableConstraint(this);
        super.addEntry(entry, event, guardExpression);

        return this;
    }

    @Override
    protected MacroTrainsTimetableConstraintEntry createEntry(Timetable timetable, MacroTrainPathEntry pathEntry, MacroTrainsTimetableConstraintEvent event, String guardExpression) {
        checkArgument(pathEntry instanceof MacroTrainActualPathEntry);

        // Every entry is created as the actual variant, which the casting getters below rely on.
        return new MacroActualTrainsTimetableConstraintEntry(timetable, (MacroTrainActualPathEntry)pathEntry, event, guardExpression);
    }

    @Override
    public Iterable<MacroTrainActualPathEntry> getPathEntries() {
        // transform returns a lazy view, so each element is cast only as it is iterated.
        return transform(super.getPathEntries(), MacroTrainActualPathEntry.class ::cast);
    }

    @Override
    public Iterable<MacroTrainActualPathEntry> getOtherEntries(MacroTrain train) {
        return transform(super.getOtherEntries(train), MacroTrainActualPathEntry.class ::cast);
    }

    @Override
    public Iterable<MacroTrainActualPathEntry> getOtherEntries(MacroTrainPathEntry entry) {
        return transform(super.getOtherEntries(entry), MacroTrainActualPathEntry.class ::cast);
    }

    /**
     * Day offsets are not used for actual runs, so any call throws.
     */
    @Override
    public int getDayOffset(MacroTrainPathEntry otherEntry) {
        // Not supported for actual train timetable constraints
        throw new UnsupportedOperationException();
    }

    /**
     * Get all time table constraint entries for arrivals and departures of all trains
     */
    @Override
    public Iterable<MacroActualTrainsTimetableConstraintEntry> getTimetableConstraintEntries() {
        // Same lazy per-element cast over the entry list kept by the parent.
        return transform(timetableConstraintEntries, MacroActualTrainsTimetableConstraintEntry.class ::cast);
    }

    @Override
    public MacroActualTrainsTimetableConstraintEntry getFirstTimetableConstraintEntry() {
        // On an empty entry list, get(0) throws IndexOutOfBoundsException.
        return (MacroActualTrainsTimetableConstraintEntry)timetableConstraintEntries.get(0);
    }

    @Override
    public MacroActualTrainsTimetableConstraintEntry getLastTimetableConstraintEntry() {
        // On an empty list the index becomes -1 and get throws IndexOutOfBoundsException.
        return (MacroActualTrainsTimetableConstraintEntry)timetableConstraintEntries.get(timetableConstraintEntries.size() - 1);
    }

    @Override
    public MacroTrainsTimetableConstraintEntry getTimetableConstraintEntry(MacroTrain train) {
        return (MacroActualTrainsTimetableConstraintEntry)super.getTimetableConstraintEntry(train);
    }

    /**
     * Get the arrival/departure entry for this path entry
     *
     * @param pathEntry
     */
    @Override
    public MacroActualTrainsTimetableConstraintEntry getTimetableConstraintEntry(MacroTrainPathEntry pathEntry) {
        return (MacroActualTrainsTimetableConstraintEntry)super.getTimetableConstraintEntry(pathEntry);
    }

    @Override
    public Iterable<MacroActualTrainsTimetableConstraintEntry> getTimetableConstraintEntriesBefore(MacroTrain otherTrain) {
        return transform(super.getTimetableConstraintEntriesBefore(otherTrain), MacroActualTrainsTimetableConstraintEntry.class ::cast);
    }

    @Override
    public Iterable<MacroActualTrainsTimetableConstraintEntry> getTimetableConstraintEntriesAfter(MacroTrain otherTrain) {
        return transform(super.getTimetableConstraintEntriesAfter(otherTrain), MacroActualTrainsTimetableConstraintEntry.class ::cast);
    }

    @Override
    public Iterable<MacroActualTrainsTimetableConstraintEntry> getTimetableConstraintEntriesBefore(MacroTrainPathEntry otherTrain) {
        return transform(super.getTimetableConstraintEntriesBefore(otherTrain), MacroActualTrainsTimetableConstraintEntry.class ::cast);
    }

    @Override
    public Iterable<MacroActualTrainsTimetableConstraintEntry> getTimetableConstraintEntriesAfter(MacroTrainPathEntry otherTrain) {
        return transform(super.getTimetableConstraintEntriesAfter(otherTrain), MacroActualTrainsTimetableConstraintEntry.class ::cast);
    }

    public Iterable<MacroActualTrainsTimetableConstraintEntry> getConstrainingEntries(MacroTrainActualPathEntry currentEntry) {
        // The set is computed on the first call for a path entry and then kept, so later arrivals
        // or new estimates do not change what this returns for that entry.
        return cachedConstrainingEntries.computeIfAbsent(currentEntry, this::calculateConstrainingEntries);
    }

    public Iterable<MacroTrainActualPathEntry> getConstrainingArrivals(MacroTrainActualPathEntry currentEntry) {
        // Maps each cached constraining entry back to its actual path entry.
        return from(getConstrainingEntries(currentEntry)).transform(e -> e.getTrainPathEntry());
    }

    public Iterable<MacroTrainActualPathEntry> getIncomingPathEntriesBeforeDeparture(MacroTrainActualPathEntry currentEntry) {
        // Unlike getConstrainingArrivals, this returns every earlier arrival, with no in-effect,
        // cancellation or soft-limit filter and no caching.
        return from(getTimetableConstraintEntriesBefore(currentEntry)).filter(e -> e.isArrival()).transform(e -> e.getTrainPathEntry());
    }

    /**
     * Only a departure that is in effect and not cancelled can have constraining entries: the
     * earlier arrival entries that pass isConstrainingEntry.
     */
    public Set<MacroActualTrainsTimetableConstraintEntry> calculateConstrainingEntries(MacroTrainActualPathEntry currentEntry) {
        MacroActualTrainsTimetableConstraintEntry currentTimetableConstraintEntry = getTimetableConstraintEntry(currentEntry);
        if (currentTimetableConstraintEntry.isDeparture() && currentTimetableConstraintEntry.isInEffect() && !currentTimetableConstraintEntry.isCancelled()) {
            return from(getTimetableConstraintEntriesBefore(currentEntry)).filter(entryToWaitFor ->
                    entryToWaitFor.isArrival()
            ).filter(entryToWaitFor ->
                    isConstrainingEntry(currentTimetableConstraintEntry, entryToWaitFor)
            ).toSet();
        }
        // Arrivals, cancelled departures and departures whose guard is false wait for nothing.
        return emptySet();
    }

    public Iterable<MacroActualTrainsTimetableConstraintEntry> getIgnoredConstrainingEntries(MacroTrainActualPathEntry currentEntry) {
        // Cached in the same way as getConstrainingEntries, so the first result for a path entry
        // is kept.
        return cachedIgnoredConstrainingEntries.computeIfAbsent(currentEntry, this::calculateIgnoredConstrainingEntries);
    }

    public boolean hasIgnoredEntries(MacroTrainActualPathEntry currentEntry) {
        return !Iterables.isEmpty(getIgnoredConstrainingEntries(currentEntry));
    }

    /**
     * This is the complement of calculateConstrainingEntries within the earlier arrivals, so an
     * arrival whose guard is false ends up here. hasIgnoredEntries uses this set to add the
     * minimum waiting time.
     */
    public Set<MacroActualTrainsTimetableConstraintEntry> calculateIgnoredConstrainingEntries(MacroTrainActualPathEntry currentEntry) {
        MacroActualTrainsTimetableConstraintEntry currentTimetableConstraintEntry = getTimetableConstraintEntry(currentEntry);
        if (currentTimetableConstraintEntry.isDeparture() && currentTimetableConstraintEntry.isInEffect() && !currentTimetableConstraintEntry.isCancelled()) {
            return from(getTimetableConstraintEntriesBefore(currentEntry)).filter(entryToWaitFor ->
                    entryToWaitFor.isArrival()
            ).filter(entryToWaitFor ->
                    !isConstrainingEntry(currentTimetableConstraintEntry, entryToWaitFor)
            ).toSet();
        }
        return emptySet();
    }

    // Cache of the constraining and ignored entries, per path entry
    private final transient Map<MacroTrainActualPathEntry, Set<MacroActualTrainsTimetableConstraintEntry>> cachedConstrainingEntries = new HashMap<>();
    /**
     * Sets are added through computeIfAbsent and never removed in this class.
     */
    private final transient Map<MacroTrainActualPathEntry, Set<MacroActualTrainsTimetableConstraintEntry>> cachedIgnoredConstrainingEntries = new HashMap<>();

    /**
     * An arrival that is not in effect never constrains. Without a soft limit, every arrival that
     * is in effect constrains. With a soft limit, an arrival is ignored only when its estimated
     * arrival plus the transfer time falls after the scheduled departure plus the soft limit.
     */
    private boolean isConstrainingEntry(MacroActualTrainsTimetableConstraintEntry currentTimetableConstraintEntry, MacroActualTrainsTimetableConstraintEntry entryToWaitFor) {
        if (!entryToWaitFor.isInEffect()) {
            return false;
        } else if (isDepartureDelaySoftLimit()) {
            // The mandatory waiting time keeps an arrival that has already arrived within the wait
            // window. Example: own arrival 900 and minimum wait 180 give 1080; another arrival at
            // 950 with a transfer of 120 gives 1070, which is below 1080, so that arrival is kept.
            if (isMandatoryWaitingTime() && entryToWaitFor.isActualArrivalTimeAvailable() && (entryToWaitFor.getActualArrivalTime() + transferTime) < (currentTimetableConstraintEntry.getActualArrivalTime() + minimumWaitingTime)) {
                return true;
            } else if ((entryToWaitFor.getEstimatedArrivalTime() + transferTime) > (currentTimetableConstraintEntry.getScheduledDepartureTime() + departureDelaySoftLimit)) {
                return false; // This entry can be ignored
            }
        }
        // Reached when the arrival is in effect and either no soft limit applies or the arrival
        // lies within it.
        return true;
    }

    /**
     * Get the last path entry on the train course
     */
    @Override
    public MacroTrainActualPathEntry getLastPathEntry() {
        return (MacroTrainActualPathEntry)super.getLastPathEntry();
    }

    @Override
    public MacroTrainActualPathEntry getFirstPathEntry() {
        return (MacroTrainActualPathEntry)super.getFirstPathEntry();
    }

    /**
     * Each planned entry is replaced by its matching actual path entry, keeping its event and
     * guard expression and the order of the original entries.
     */
    public static MacroActualTrainsTimetableConstraint createForActualTimetable(SimulationActualTimetable actualTimetable, MacroTrainsTimetableConstraint originalTimetableConstraint) {
        MacroActualTrainsTimetableConstraint actualTimetableConstraint = new MacroActualTrainsTimetableConstraint(actualTimetable, originalTimetableConstraint);
        for (MacroTrainsTimetableConstraintEntry timetableConstraintEntry : originalTimetableConstraint.getTimetableConstraintEntries()) {
            // A planned entry with no matching actual entry aborts the copy with an
            // IllegalStateException that carries no message.
            MacroTrainActualPathEntry actualPathEntry = actualTimetable.getMatchingActualEntry(timetableConstraintEntry.getTrainPathEntry()).orElseThrow(() -> new IllegalStateException());
            actualTimetableConstraint.addEntry(actualPathEntry, timetableConstraintEntry.getEvent(), timetableConstraintEntry.getGuardExpression());
        }

        return actualTimetableConstraint;
    }

    @Override
    public boolean isConstraining(MacroTrainActualPathEntry entry) {
        // A path entry that is not part of this constraint never constrains.
        if (!containsPathEntry(entry)) {
            return false;
        }

        MacroActualTrainsTimetableConstraintEntry timetableConstraintEntry = getTimetableConstraintEntry(entry);
        // Only departures constrain; whether the departure is in effect is not checked here.
        return timetableConstraintEntry.isDeparture();
    }

    @Override
    public boolean isExpectedDepartureTimeConstraintAvailable(MacroTrainActualPathEntry entry) {
        // These preconditions, repeated in the two methods below, require a stopped, non-free
        // departure that is not the first entry; a breach throws IllegalArgumentException.
        checkArgument(containsPathEntry(entry));
        checkArgument(entry != getFirstPathEntry(), "Entry %s is the first entry!", entry);
        checkArgument(entry.isDeparture(), "Entry %s is not a departure!", entry);
        checkArgument(!entry.isFreeDepartureTime());
        checkArgument(entry.isStoppedAtStation());

        MacroActualTrainsTimetableConstraintEntry currentTimetableConstraintEntry = getTimetableConstraintEntry(entry);
        // A cancelled departure always has a value available, taken from the lower bound that
        // cancel set.
        if (currentTimetableConstraintEntry.isCancelled()) {
            return true;
        } else if (currentTimetableConstraintEntry.isInEffect()) {
            // An in-effect departure is available once every constraining arrival has actually
            // arrived; a departure whose guard is false is available at once.
            for (MacroActualTrainsTimetableConstraintEntry entryToWaitFor : getConstrainingEntries(entry)) {
                if (!entryToWaitFor.isActualArrivalTimeAvailable()) {
                    // There is a constraining entry whose arrival time is not yet available
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public double getExpectedDepartureTimeConstraint(MacroTrainActualPathEntry entry) {
        checkArgument(containsPathEntry(entry));
        checkArgument(entry != getFirstPathEntry(), "Entry %s is the first entry!", entry);
        checkArgument(entry.isDeparture(), "Entry %s is not a departure!", entry);
        checkArgument(!entry.isFreeDepartureTime());
        checkArgument(entry.isStoppedAtStation());

        // The train's own actual arrival is the earliest possible departure.
        int expectedDepartureTime = entry.getActualArrivalTime();

        MacroActualTrainsTimetableConstraintEntry currentTimetableConstraintEntry = getTimetableConstraintEntry(entry);
        if (currentTimetableConstraintEntry.isCancelled()) {
            // Example: scheduled departure 1000 and hard limit 600 give a bound of 1600, set when
            // the scheduled cancellation fired.
            expectedDepartureTime = max(expectedDepartureTime, currentTimetableConstraintEntry.getExpectedDepartureTimeLowerBound());
        } else if (currentTimetableConstraintEntry.isInEffect()) {
            for (MacroActualTrainsTimetableConstraintEntry entryToWaitFor : getConstrainingEntries(entry)) {
                // Callers must first check isExpectedDepartureTimeConstraintAvailable; a pending
                // arrival here throws IllegalStateException.
                checkState(entryToWaitFor.isActualArrivalTimeAvailable());
                // Example: own arrival 900, waited-for arrivals at 950 and 1010, transfer 120: the
                // departure becomes 1130.
                expectedDepartureTime = max(expectedDepartureTime, entryToWaitFor.getActualArrivalTime() + transferTime);
            }

            // Even when some arrivals were ignored, the train still waits the minimum waiting time
            // after its own arrival.
            if (hasIgnoredEntries(entry)) {
                expectedDepartureTime = max(expectedDepartureTime, entry.getActualArrivalTime() + minimumWaitingTime);
            }
        }

        // The int result is widened to double.
        return expectedDepartureTime;
    }

    @Override
    public String getPendingConstraintDescription(MacroTrainActualPathEntry entry) {
        // Names the constraining trains that are neither cancelled nor arrived yet, separated by
        // commas; if none remain, the text ends right after "after arrival of ".
        String description = SecondsAsTime.toString(transferTime) + " after arrival of " + from(getConstrainingEntries(entry)).filter(e -> !e.isCancelled() && !e.isActualArrivalTimeAvailable()).transform(e -> "train " + e.getMacroTrain().getTrainNumber()).join(Joiner.on(", "));
        if (isDepartureDelayHardLimit()) {
            // The alternative time is the scheduled departure plus the hard limit, the time the
            // pending cancellation sets as the lower bound.
            description += " or at " + SecondsAsTime.toString(entry.getDepartureTime() + departureDelayHardLimit);
        }
        return description;
    }

    @Override
    public void onExpectedDepartureTimeConstraintAvailable(double currentTime, MacroTrainActualPathEntry entry, MacroTrainPathEntryScheduler scheduler, ExpectedDepartureTimeConstraintListener listener) {
        // Same preconditions as getExpectedDepartureTimeConstraint.
        checkArgument(containsPathEntry(entry));
        checkArgument(entry != getFirstPathEntry(), "Entry %s is the first entry!", entry);
        checkArgument(entry.isDeparture(), "Entry %s is not a departure!", entry);
        checkArgument(!entry.isFreeDepartureTime());
        checkArgument(entry.isStoppedAtStation());

        int expectedDepartureTime = entry.getActualArrivalTime();
        // Shared by every callback registered in this call, so that the first one to fire
        // recomputes and the rest do nothing.
        AtomicBoolean invoked = new AtomicBoolean();

        MacroActualTrainsTimetableConstraintEntry currentTimetableConstraintEntry = getTimetableConstraintEntry(entry);
        if (currentTimetableConstraintEntry.isCancelled()) {
            expectedDepartureTime = max(expectedDepartureTime, currentTimetableConstraintEntry.getExpectedDepartureTimeLowerBound());
        } else if (currentTimetableConstraintEntry.isInEffect()) {
            for (MacroActualTrainsTimetableConstraintEntry entryToWaitFor : getConstrainingEntries(entry)) {
                // Known arrivals are folded in as in getExpectedDepartureTimeConstraint; the loop
                // stops at the first arrival still pending.
                if (entryToWaitFor.isActualArrivalTimeAvailable()) {
                    expectedDepartureTime = max(expectedDepartureTime, entryToWaitFor.getActualArrivalTime() + transferTime);
                } else {
                    // Wait for the arrival of the train; only the first of the callbacks takes effect
                    entryToWaitFor.onActualArrivalTimeAvailable(actualTime -> {
                        // The nested call starts from the actual time and may register new
                        // callbacks with a fresh flag if other arrivals are still pending.
                        if (!invoked.getAndSet(true)) {
                            // Update the departure time constraint using updated parameters
                            onExpectedDepartureTimeConstraintAvailable(actualTime, entry, scheduler, listener);
                            // Notify the listener that the constraint description changed
                            listener.onExpectedDepartureTimeConstraintDescriptionChanged(actualTime, this, entry);
                        }
                    });
                    // Check for a possible pending cancellation
                    if (isDepartureDelayHardLimit() && from(getConstrainingEntries(entry)).anyMatch(e -> !e.isActualArrivalTimeAvailable())) {
                        // Schedule a cancellation at the hard limit, minus the transfer time
                        scheduler.schedule(entry.getDepartureTime() + departureDelayHardLimit - transferTime, actualTime -> {
                            // Example: scheduled departure 1000, hard limit 600, transfer 120:
                            // this fires at 1480 and cancels with a bound of 1600, so the nested
                            // call takes the cancelled branch.
                            if (!invoked.getAndSet(true)) {
                                // Set the cancelled flag
                                currentTimetableConstraintEntry.cancel(entry.getDepartureTime() + departureDelayHardLimit);
                                // Update the departure time constraint using updated parameters
                                onExpectedDepartureTimeConstraintAvailable(actualTime, entry, scheduler, listener);
                                // Notify the listener that the constraint description changed
                                listener.onExpectedDepartureTimeConstraintDescriptionChanged(actualTime, this, entry);
                            }
                        });
                    }
                    // Do not invoke the listener now, wait for the pending arrival
                    return;
                }
            }

            // Reached only when every constraining arrival is known.
            if (hasIgnoredEntries(entry)) {
                expectedDepartureTime = max(expectedDepartureTime, entry.getActualArrivalTime() + minimumWaitingTime);
            }
        }

        // Called directly only when nothing is pending; otherwise the callback above reports the
        // value later.
        listener.onExpectedDepartureTimeConstraintAvailable(currentTime, this, entry, expectedDepartureTime);
    }
}
