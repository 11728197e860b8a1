package com.cyrilia.trilogy.macro.train;

import com.google.common.base.Functions;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.timetable.Timetable;
import com.cyrilia.trilogy.timetable.TimetablePeriod;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Timetable constraints for macroscopic model.
 *
 */
public class MacroTrainsTimetableConstraint {

    /**
     * Lower bound in seconds applied by getTransferTime, whatever transferTime is stored.
     */
    private static final int ABSOLUTE_MIN_TRANSFER_TIME = 15;

    private static final Logger logger = LoggerFactory.getLogger(MacroTrainsTimetableConstraint.class);

    public static final String MIME_TYPE = "text/timetableconstraint+xml";

    /**
     * Default timetable constraint transfer time in seconds.
     */
    public static final int DEFAULT_TRANSFER_TIME = 120;

    /**
     * Default timetable constraint minimum waiting time in seconds.
     */
    public static final int DEFAULT_MINIMUM_WAITING_TIME = 0;

    /**
     * Null means no soft limit; see isDepartureDelaySoftLimit.
     */
    public static final Integer DEFAULT_DEPARTURE_DELAY_SOFT_LIMIT = null;

    /**
     * Null means no hard limit; see isDepartureDelayHardLimit.
     */
    public static final Integer DEFAULT_DEPARTURE_DELAY_HARD_LIMIT = null;

    /**
     * Ordered list of timetable constraint entries.
     */
    protected final List<MacroTrainsTimetableConstraintEntry> timetableConstraintEntries;

    /**
     * This timetable constraint transfer time in seconds.
     */
    protected final int transferTime;

    /**
     * This timetable constraint minimum waiting time in seconds.
     */
    protected final int minimumWaitingTime;

    /**
     * This timetable constraint departure delay in seconds.
     */
    protected final Integer departureDelaySoftLimit;

    /**
     * This timetable constraint departure delay in seconds.
     */
    protected final Integer departureDelayHardLimit;

    /**
     * This timetable constraint description (optional)
     */
    protected final String description;

    /**
     * Owner timetable
     */
    private transient Timetable timetable;

    /**
     * Create a timetable constraint if it can be applied to a new timetable
     *
     * @param timetable new timetable
     * @param original
     * @return a new timetable constraint if it can be applied, Optional.empty() otherwise
     */
    @Deprecated
    public static Optional<MacroTrainsTimetableConstraint> createForNewTimetable(Timetable timetable,
            MacroTrainsTimetableConstraint original) {
        // Throws NullPointerException if original is null.
        return original.createForNewTimetable(timetable);
    }

    /**
     * Constructs a timetable constraint belonging to a specific timetable whose
     * attributes are copied from the specified timetable constraint.
     * @param timetable
     * @param copyFrom
     */
    public MacroTrainsTimetableConstraint(Timetable timetable, MacroTrainsTimetableConstraint copyFrom) {
        this(timetable,
                copyFrom.transferTime,
                copyFrom.minimumWaitingTime,
                copyFrom.departureDelaySoftLimit,
                copyFrom.departureDelayHardLimit,
                copyFrom.description);
    }

    /**
     * Constructs a timetable constraint belonging to a specific timetable.
     * @param timetable
     * @param transferTime in seconds
     */
    public MacroTrainsTimetableConstraint(Timetable timetable, int transferTime, int minimumWaitingTime,
            Integer departureDelaySoftLimit, Integer departureDelayHardLimit, String description) {
        this.timetableConstraintEntries = new ArrayList<>();

        // All durations are in seconds and must not be negative; null limits mean unlimited.
        Preconditions.checkArgument(timetable != null);
        Preconditions.checkArgument(minimumWaitingTime >= 0);
        Preconditions.checkArgument(transferTime >= 0);
        Preconditions.checkArgument(departureDelaySoftLimit == null || departureDelaySoftLimit >= 0);
        Preconditions.checkArgument(departureDelayHardLimit == null || departureDelayHardLimit >= 0);

        this.timetable = timetable;
        this.transferTime = transferTime;
        this.departureDelaySoftLimit = departureDelaySoftLimit;
        this.departureDelayHardLimit = departureDelayHardLimit;
        this.minimumWaitingTime = minimumWaitingTime;
        // An empty description is stored as null, so toString treats both the same.
        this.description = Strings.emptyToNull(description);
    }

    /**
     * Create a timetable constraint if it can be applied to a new timetable.
     *
     * @param timetable new timetable
     * @return a new timetable constraint if it can be applied, Optional.empty() otherwise
     */
    public Optional<MacroTrainsTimetableConstraint> createForNewTimetable(Timetable timetable) {
        // Identity mapping: train numbers are looked up unchanged in the new timetable.
        return createForNewTimetable(timetable, Functions.identity());
    }

    /**
     * Create a timetable constraint if it can be applied to a new timetable.
     *
     * @param timetable new timetable
     * @param trainNumbersMapper train number mapper
     * @return a new timetable constraint if it can be applied, Optional.empty() otherwise
     */
    public Optional<MacroTrainsTimetableConstraint> createForNewTimetable(Timetable timetable,
            Function<String, String> trainNumbersMapper) {

        // Clone and extend the original timetable constraint to new timetable
        MacroTrainsTimetableConstraint newConstraint = cloneTimetableConstraint(timetable);

        // For each constraint entry try to map the original train with this new timetable,
        // and try to find the corresponding train path entry.
        // Then join original entry guard with the new entry.
        for (MacroTrainsTimetableConstraintEntry originalTimetableConstraintEntry : getTimetableConstraintEntries()) {

            // Now redefine this entry for each trainNumber involved in the original timetable constraint
            // mapped, or not, by trainNumbersMapper function
            timetable.getTrainByKey(
                    trainNumbersMapper.apply(originalTimetableConstraintEntry.getTrainNumber()),
                    originalTimetableConstraintEntry.getDiscriminator())
                    .flatMap(t -> t.getTrainPath()
                    .tryGetMatchingEntry(originalTimetableConstraintEntry.getTrainPathEntry()))
                    .ifPresent(e -> newConstraint.addEntry(e,
                    originalTimetableConstraintEntry.getEvent(), originalTimetableConstraintEntry.getGuardExpression()));
        }

        // Entries whose train or matching path entry is missing in the new timetable are dropped,
        // so fewer than two may remain and the constraint is rejected.
        if (newConstraint.isValid()) {
            return Optional.of(newConstraint);
        } else {
            return Optional.empty();
        }
    }

    /**
     * Clone the timetable constraint attributes (transfer time, departure delay,
     * soft limit and hard limit) without entries.
     *
     * @param timetable
     * @return cloned timetable constraint
     */
    protected MacroTrainsTimetableConstraint cloneTimetableConstraint(Timetable timetable) {
        // Copies only attributes; entries are added afterwards by the caller.
        return new MacroTrainsTimetableConstraint(timetable, this);
    }

    /**
     * By definition hierarchy impose transfer time is not less than
     * ABSOLUTE_MIN_TRANSFER_TIME.
     *
     * @return transfer time
     */
    public int getTransferTime() {
        // Example: a stored value of 5 returns 15, and 120 returns 120.
        return Math.max(ABSOLUTE_MIN_TRANSFER_TIME, transferTime);
    }

    /**
     * Get the interval that a departing train can be delayed only after
     * the previous arrivals.
     *
     * @return departure delay soft limit
     */
    public int getDepartureDelaySoftLimit() {
        // Unboxing throws NullPointerException when no soft limit is set; check
        // isDepartureDelaySoftLimit first.
        return departureDelaySoftLimit;
    }

    /**
     * Is there a limit for departure delay after previous arrivals?
     *
     * @return true if there is a limit for departure delay after previous arrivals
     */
    public boolean isDepartureDelaySoftLimit() {
        return departureDelaySoftLimit != null;
    }

    /**
     * Get the interval that a departing train cannot be delayed until
     * the last arrival.
     *
     * @return departure delay hard limit
     */
    public int getDepartureDelayHardLimit() {
        // Unboxing throws NullPointerException when no hard limit is set; check
        // isDepartureDelayHardLimit first.
        return departureDelayHardLimit;
    }

    /**
     * Is there a limit that a departing train cannot be delayed until
     * the last arrival?
     *
     * @return true if there is a limit that a departing train cannot be delayed until the last arrival
     */
    public boolean isDepartureDelayHardLimit() {
        return departureDelayHardLimit != null;
    }

    public int getMinimumWaitingTime() {
        return minimumWaitingTime;
    }

    /**
     * Is there a mandatory waiting time?
     *
     * @return true if there is a mandatory waiting time
     */
    public boolean isMandatoryWaitingTime() {
        return minimumWaitingTime > 0;
    }

    /**
     * Add a timetable constraint entry to this timetable constraint.
     *
     * @param pathEntry
     * @param event
     * @return this object
     */
    public MacroTrainsTimetableConstraint addEntry(MacroTrainPathEntry pathEntry,
            MacroTrainsTimetableConstraintEvent event) {
        return addEntry(pathEntry, event, null);
    }

    /**
     * Add a timetable constraint entry to this timetable constraint.
     *
     * @param pathEntry
     * @param originalEntry
     * @return this object
     */
    public MacroTrainsTimetableConstraint addEntry(MacroTrainPathEntry pathEntry,
            MacroTrainsTimetableConstraintEntry originalEntry) {
        return addEntry(pathEntry, originalEntry.event, originalEntry.guardExpression);
    }

    /**
     * Add a timetable constraint entry to this timetable constraint.
     *
     * @param pathEntry
     * @param event
     * @param guardExpression
     * @return this object
     */
    public MacroTrainsTimetableConstraint addEntry(MacroTrainPathEntry pathEntry,
            MacroTrainsTimetableConstraintEvent event, String guardExpression) {
        // Entries keep insertion order, which defines first, last, before and after; duplicates
        // are not rejected.
        this.timetableConstraintEntries.add(createEntry(timetable, pathEntry, event, guardExpression));
        return this;
    }

    /**
     * Create a new timetable constraint entry related to this timetable constraint.
     *
     * @param timetable
     * @param pathEntry
     * @param event arrival or departure event
     * @param guardExpression guard expression
     * @return a new timetable constraint entry
     */
    protected MacroTrainsTimetableConstraintEntry createEntry(Timetable timetable,
            MacroTrainPathEntry pathEntry,
            MacroTrainsTimetableConstraintEvent event,
            String guardExpression) {
        return new MacroTrainsTimetableConstraintEntry(timetable, pathEntry, event, guardExpression);
    }

    /**
     * Timetable constraint entries belonging to this timetable constraint.
     *
     * @return timetable constraint entries
     */
    public Iterable<? extends MacroTrainsTimetableConstraintEntry> getTimetableConstraintEntries() {
        return this.timetableConstraintEntries;
    }

    /**
     * First path entry of this timetable constraint.
     *
     * @return first timetable constraint entry
     */
    public MacroTrainsTimetableConstraintEntry getFirstTimetableConstraintEntry() {
        // Throws IndexOutOfBoundsException when there are no entries.
        return this.timetableConstraintEntries.get(0);
    }

    /**
     * Last path entry of this timetable constraint.
     *
     * @return last timetable constraint entry
     */
    public MacroTrainsTimetableConstraintEntry getLastTimetableConstraintEntry() {
        // Throws IndexOutOfBoundsException when there are no entries.
        return this.timetableConstraintEntries.get(timetableConstraintEntries.size() - 1);
    }

    /**
     * Path entries involved in this timetable constraint.
     *
     * @return path entries
     */
    public Iterable<? extends MacroTrainPathEntry> getPathEntries() {
        // A lazy view: each path entry is resolved again against the timetable as the view is
        // traversed.
        return Iterables.transform(this.timetableConstraintEntries,
                MacroTrainsTimetableConstraintEntry::getTrainPathEntry);
    }

    /**
     * Trains involved in this timetable constraint.
     *
     * @return trains
     */
    public Iterable<? extends MacroTrain> getTrains() {
        return Iterables.transform(this.timetableConstraintEntries,
                MacroTrainsTimetableConstraintEntry::getMacroTrain);
    }

    /**
     * First path entry of this timetable constraint.
     *
     * @return first path entry
     */
    public MacroTrainPathEntry getFirstPathEntry() {
        return getFirstTimetableConstraintEntry().getTrainPathEntry();
    }

    /**
     * Last path entry of this timetable constraint.
     *
     * @return last path entry
     */
    public MacroTrainPathEntry getLastPathEntry() {
        return getLastTimetableConstraintEntry().getTrainPathEntry();
    }

    /**
     * Is the given entry a departure entry?
     *
     * @param pathEntry
     * @return true if pathEntry is a departure entry
     */
    public boolean isDeparture(MacroTrainPathEntry pathEntry) {
        return getTimetableConstraintEntry(pathEntry).isDeparture();
    }

    /**
     * Is this the first entry of the involved train path?
     *
     * @param train given train
     * @return true if this is the first entry of the involved train path
     */
    public boolean isFirstEntry(MacroTrain train) {
        Preconditions.checkArgument(train != null);
        Preconditions.checkArgument(containsTrain(train));

        // Compares only with the first entry; a train with several entries may still be in a later
        // one.
        return getFirstTimetableConstraintEntry().getMacroTrain().equals(train);
    }

    /**
     * Is this the last entry of the involved train path?
     *
     * @param train given train
     * @return true if this is the last entry of the involved train path
     */
    public boolean isLastEntry(MacroTrain train) {
        Preconditions.checkArgument(train != null);
        Preconditions.checkArgument(containsTrain(train));

        return getLastTimetableConstraintEntry().getMacroTrain().equals(train);
    }

    /**
     * Is this the first given path entry?
     *
     * @param entry given entry
     * @return true if this is the first given path entry
     */
    public boolean isFirstEntry(MacroTrainPathEntry entry) {
        Preconditions.checkArgument(entry != null);
        Preconditions.checkArgument(containsPathEntry(entry));

        return getFirstTimetableConstraintEntry().getTrainPathEntry().equals(entry);
    }

    /**
     * Is this the last given path entry?
     *
     * @param entry given entry
     * @return true if this is the last given path entry
     */
    public boolean isLastEntry(MacroTrainPathEntry entry) {
        Preconditions.checkArgument(entry != null);
        Preconditions.checkArgument(containsPathEntry(entry));

        return getLastTimetableConstraintEntry().getTrainPathEntry().equals(entry);
    }

    /**
     * Canonical timetable constraint entries of the involved trains that are behind of
     * the given train.
     *
     * @param otherTrain train following the eventual train
     * @return behind other trains path entries
     */
    public Iterable<? extends MacroTrainsTimetableConstraintEntry> getTimetableConstraintEntriesAfter(MacroTrain otherTrain) {
        Preconditions.checkArgument(containsTrain(otherTrain), "Unknown train: %s", otherTrain);

        MacroTrainsTimetableConstraintEntry otherTrainEntry = getTimetableConstraintEntry(otherTrain);
        // Uses the first entry of the train; the view is backed by the live list, so adding
        // entries afterwards invalidates it.
        int entryIndex = timetableConstraintEntries.indexOf(otherTrainEntry);

        // Live subList view; a later addEntry makes iterating it throw
        // ConcurrentModificationException.
        return timetableConstraintEntries.subList(entryIndex + 1, timetableConstraintEntries.size());
    }

    /**
     * Canonical timetable constraint entries of the involved trains that are in front of
     * the given train.
     *
     * @param otherTrain train following the eventual train
     * @return behind other trains path entries
     */
    public Iterable<? extends MacroTrainsTimetableConstraintEntry> getTimetableConstraintEntriesBefore(MacroTrain otherTrain) {
        Preconditions.checkArgument(containsTrain(otherTrain), "Unknown train: %s", otherTrain);

        MacroTrainsTimetableConstraintEntry otherTrainEntry = getTimetableConstraintEntry(otherTrain);
        int entryIndex = timetableConstraintEntries.indexOf(otherTrainEntry);

        // Empty when the given train owns the first entry.
        return timetableConstraintEntries.subList(0, entryIndex);
    }

    /**
     * Canonical timetable constraint entries of the involved trains that are behind of
     * the given train.
     *
     * @param otherTrainPathEntry given entry following the eventual path entry
     * @return behind other trains path entries
     */
    public Iterable<? extends MacroTrainsTimetableConstraintEntry> getTimetableConstraintEntriesAfter(MacroTrainPathEntry otherTrainPathEntry) {
        Preconditions.checkArgument(containsPathEntry(otherTrainPathEntry), "Unknown entry: %s", otherTrainPathEntry);

        int entryIndex = timetableConstraintEntries.indexOf(getTimetableConstraintEntry(otherTrainPathEntry));

        return timetableConstraintEntries.subList(entryIndex + 1, timetableConstraintEntries.size());
    }

    /**
     * Canonical timetable constraint entries of the involved trains that are in front of
     * the given entry.
     *
     * @param otherTrainPathEntry given path entry following the eventual path entry
     * @return behind other trains path entries
     */
    public Iterable<? extends MacroTrainsTimetableConstraintEntry> getTimetableConstraintEntriesBefore(MacroTrainPathEntry otherTrainPathEntry) {
        Preconditions.checkArgument(containsPathEntry(otherTrainPathEntry), "Unknown entry: %s", otherTrainPathEntry);

        int entryIndex = timetableConstraintEntries.indexOf(getTimetableConstraintEntry(otherTrainPathEntry));

        return timetableConstraintEntries.subList(0, entryIndex);
    }

    /**
     * Timetable owner of this timetable constraint.
     *
     * @return timetable owner
     */
    public final Timetable getTimetable() {
        // Null when the object was deserialized and setOwner has not yet been called.
        Preconditions.checkState(timetable != null, "Timetable not set");
        return timetable;
    }

    /**
     * Timetable period of this timetable constraint.
     *
     * @return timetable period
     */
    public final TimetablePeriod getTimetablePeriod() {
        return getTimetable().getTimetablePeriod();
    }

    /**
     * Is this timetable constraint scheduled on a given date?
     *
     * @param localDate
     * @return true if this timetable constraint is scheduled on a given date
     */
    public boolean isScheduledOn(LocalDate localDate) {
        return getTimetablePeriod().isInsidePeriod(localDate);
    }

    /**
     * The number of days elapsed between this first timetable constraint entry
     * and the given entry.
     *
     * @param otherEntry
     * @return days interval counter with one element interval
     */
    public int getDayOffset(MacroTrainsTimetableConstraintEntry otherEntry) {
        return getDayOffset(otherEntry.getTrainPathEntry());
    }

    /**
     * The number of days elapsed between this first timetable constraint entry
     * and the given entry.
     *
     * @param otherEntry
     * @return days interval counter with one element interval
     */
    public int getDayOffset(MacroTrainPathEntry otherEntry) {
        MacroTrainPathEntry firstEntry = getFirstPathEntry();
        // Identity comparison; an equal but different instance goes through the loop and also
        // yields 0.
        if (otherEntry == firstEntry) {
            return 0;
        } else {
            int daysOffset = 0;
            // Times are in seconds; the loops normalize the other time to within 12 hours of the
            // first.
            int firstEntryEarliesTime = firstEntry.getEarliestTime();
            int otherEntryEarliesTime = otherEntry.getEarliestTime();
            // Shift by whole days (86400 s) until within half a day (43200 s) of the first entry
            while (otherEntryEarliesTime < (firstEntryEarliesTime - 43200)) {
                otherEntryEarliesTime += 86400;
                daysOffset++;
            }
            while (otherEntryEarliesTime > (firstEntryEarliesTime + 43200)) {
                otherEntryEarliesTime -= 86400;
                daysOffset--;
            }
            return daysOffset;
        }
    }

    /**
     * Get the timetable constraint entry with corresponding train as the given train.
     *
     * @param train given train
     * @return timetable constraint entry with corresponding train as the given train
     */
    public MacroTrainsTimetableConstraintEntry getTimetableConstraintEntry(MacroTrain train) {
        for (MacroTrainsTimetableConstraintEntry timetableConstraintEntry : timetableConstraintEntries) {
            if (timetableConstraintEntry.getMacroTrain().equals(train)) {
                return timetableConstraintEntry;
            }
        }
        // Throws NullPointerException instead when train is null.
        throw new IllegalArgumentException("Train " + train.getKey() + " doesn't belong to this timetable constraint");
    }

    /**
     * Get the timetable constraint entry containing the given path entry.
     *
     * @param pathEntry given path entry
     * @return timetable constraint entry containing the given path entry
     */
    public MacroTrainsTimetableConstraintEntry getTimetableConstraintEntry(MacroTrainPathEntry pathEntry) {
        for (MacroTrainsTimetableConstraintEntry timetableConstraintEntry : timetableConstraintEntries) {
            if (timetableConstraintEntry.getTrainPathEntry().equals(pathEntry)) {
                return timetableConstraintEntry;
            }
        }
        throw new IllegalArgumentException("Path entry " + pathEntry + " doesn't belong to this timetable constraint");
    }

    /**
     * All involved entries that belong to other trains.
     *
     * @param train existing train in this timetable constraint
     * @return involved entries that belong to other trains
     */
    public Iterable<? extends MacroTrainPathEntry> getOtherEntries(MacroTrain train) {
        if (containsTrain(train) == false) {
            throw new IllegalArgumentException("Unknown train " + train);
        }
        return Iterables.filter(getPathEntries(),
                Predicates.not(Predicates.compose(Predicates.equalTo(train),
                        MacroTrainPathEntry::getMacroTrain)));
    }

    /**
     * All involved entries except for the given one.
     *
     * @param entry existing entry in this timetable constraint
     * @return involved entries except for the given one
     */
    public Iterable<? extends MacroTrainPathEntry> getOtherEntries(MacroTrainPathEntry entry) {
        if (containsPathEntry(entry) == false) {
            throw new IllegalArgumentException("Unknown entry " + entry);
        }
        return Iterables.filter(getPathEntries(),
                Predicates.not(Predicates.equalTo(entry)));
    }

    /**
     * Trains involved in this timetable constraint other than the given one.
     *
     * @param train
     * @return trains other than the given one
     */
    public Iterable<MacroTrain> getOtherTrains(MacroTrain train) {
        if (containsTrain(train) == false) {
            throw new IllegalArgumentException("Unknown train " + train);
        }
        return Iterables.filter(Iterables.transform(getPathEntries(), MacroTrainPathEntry::getMacroTrain),
                Predicates.not(Predicates.equalTo(train)));
    }

    /**
     * Train involved in this timetable constraint other than the given one.
     *
     * @param train
     * @return train which is not the given one
     * @exception IllegalArgumentException a timetable constraint is binary by definition
     */
    public MacroTrain getOtherTrain(MacroTrain train) {
        if (containsTrain(train) == false) {
            throw new IllegalArgumentException("Unknown train " + train);
        }
        // Throws IllegalArgumentException unless exactly one other entry remains, so the
        // constraint must hold exactly two trains.
        return Iterables.getOnlyElement(
                Iterables.filter(
                        Iterables.transform(getPathEntries(), MacroTrainPathEntry::getMacroTrain),
                        Predicates.not(Predicates.equalTo(train))));
    }

    /**
     * Does this constraint contain a given train?
     *
     * @param train
     * @return true if this constraint contains a given train
     */
    public boolean containsTrain(MacroTrain train) {
        // Resolves every entry's path entry, so it may throw IllegalStateException if a train is
        // missing.
        return Iterables.tryFind(getTrains(), Predicates.equalTo(train)).isPresent();
    }

    /**
     * Does this constraint contain a given train path entry?
     *
     * @param entry
     * @return true if this constraint contains a given train path entry
     */
    public boolean containsPathEntry(MacroTrainPathEntry entry) {
        return Iterables.tryFind(getPathEntries(), Predicates.equalTo(entry)).isPresent();
    }

    /**
     * Set the owner of this timetable constraint.
     *
     * @param timetable new owner
     */
    public void setOwner(Timetable timetable) {

        Preconditions.checkArgument(timetable != null);
        // Re-setting the same owner is allowed and refreshes entries, as after deserialization.
        Preconditions.checkState(this.timetable == null || this.timetable == timetable,
                "Cannot reassign the owner of a timetable constraint");

        this.timetable = timetable;
        for (MacroTrainsTimetableConstraintEntry timetableConstraintEntry : timetableConstraintEntries) {
            // Entries resolve their path entry through their own timetable, so they must get the
            // same owner.
            timetableConstraintEntry.setOwner(timetable);
        }
    }

    /**
     * Is this timetable constraint valid for traffic circulation?
     *
     * @return true if this timetable constraint is valid for traffic circulation
     */
    public boolean isValid() {
        return isValid(Predicates.alwaysTrue());
    }

    /**
     * Is this timetable constraint valid for traffic circulation?
     *
     * @param entryValidator
     * @return true if this timetable constraint is valid for traffic circulation
     */
    public boolean isValid(Predicate<MacroTrainPathEntry> entryValidator) {
        try {
            // Collected into a set, so two entries on the same path entry count once.
            Set<MacroTrainPathEntry> validEntries = timetableConstraintEntries.stream()
                    .map(MacroTrainsTimetableConstraintEntry::getTrainPathEntry)
                    .filter(entryValidator)
                    .collect(Collectors.toSet());
            // A constraint needs at least two distinct valid path entries.
            if (validEntries.size() < 2) {
                return false;
            }

            for (MacroTrainsTimetableConstraintEntry timetableConstraintEntry : timetableConstraintEntries) {
                MacroTrainPathEntry trainPathEntry = timetableConstraintEntry.getTrainPathEntry();
                if (timetableConstraintEntry.isDeparture()) {
                    // A departure constraint needs a real departure with a fixed departure time.
                    if (!trainPathEntry.isDeparture() || trainPathEntry.isFreeDepartureTime()) {
                        return false;
                    }
                }
                if (timetableConstraintEntry.isArrival()) {
                    if (!trainPathEntry.isArrival()) {
                        return false;
                    }
                }
            }
            return true;
        } catch (RuntimeException ex) {
            logger.warn("Cannot calculate timetable constraint between trains "
                    + timetableConstraintEntries.stream()
                    .map(MacroTrainsTimetableConstraintEntry::getTrainNumber)
                    .collect(Collectors.joining(", ")), ex);
            return false;
        }
    }

    @Override
    public String toString() {
        // Lists every involved train number joined by " and ", description appended when present.
        if (Strings.isNullOrEmpty(description)) {
            return String.format("Timetable constraint between %s",
                    String.join(" and ", Iterables.transform(getTrains(), MacroTrain::getTrainNumber)));
        } else {
            return String.format("Timetable constraint between %s - %s",
                    String.join(" and ", Iterables.transform(getTrains(), MacroTrain::getTrainNumber)),
                    description);
        }
    }
}
