package com.cyrilia.trilogy.macro.train;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.cyrilia.trilogy.timetable.Timetable;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The ordered entries of the path of a train. Each entry knows its path and its index; both are
 * transient and set again after loading.
 *
 * @param <T> the entry type
 */
public abstract class AbstractMacroTrainPath<T extends MacroTrainPathEntry> {

    private List<T> entries = new ArrayList<>();

    protected transient MacroTrain owner;

    public Object readResolve() {
        if (entries == null) {
            entries = new ArrayList<>();
        }
        // After loading, each index equals the list position, and each entry points back to this
        // path.
        for (int i = 0; i < entries.size(); i++) {
            entries.get(i).setIndex(i);
            entries.get(i).setOwner(this);
        }
        return this;
    }

    public MacroTrain getOwner() {
        return owner;
    }

    public void setOwner(MacroTrain owner) {
        this.owner = owner;
    }

    public Timetable getTimetable() {
        // Throws IllegalStateException until setOwner has been called.
        Preconditions.checkState(owner != null, "Owner not set");
        return owner.getTimetable();
    }

    /**
     * The entry gets the next index.
     */
    public synchronized void addEntry(T entry) {
        addEntry(entry, entries.size());
    }

    /**
     * The entry is always appended; an index other than its position makes positionOf fall back to
     * a linear scan.
     */
    protected synchronized void addEntry(T entry, int index) {
        entry.setIndex(index);
        entry.setOwner(this);
        entries.add(entry);
    }

    /**
     * The entries of the path; a path limited to a part of the train's path shows only that part.
     */
    public List<T> getEntries() {
        // The first, last, origin, destination and station lookups follow these entries; getEntry
        // and the neighbour lookups always use all of them.
        return getAllEntries();
    }

    public final List<T> getAllEntries() {
        return entries;
    }

    public final List<T> getAllEntriesReverse() {
        return Lists.reverse(entries);
    }

    public final T getFirstEntry() {
        List<T> shownEntries = getEntries();
        Preconditions.checkState(!shownEntries.isEmpty(), "Empty train path");
        return shownEntries.get(0);
    }

    public final T getLastEntry() {
        List<T> shownEntries = getEntries();
        Preconditions.checkState(!shownEntries.isEmpty(), "Empty train path");
        return shownEntries.get(shownEntries.size() - 1);
    }

    private int positionOf(int index) {
        // Fast path when the index equals the position; otherwise scan, and -1 if no entry has it.
        if (index >= 0 && index < entries.size() && entries.get(index).getIndex() == index) {
            return index;
        }
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getIndex() == index) {
                return i;
            }
        }
        return -1;
    }

    public final Optional<T> tryGetEntry(int index) {
        int position = positionOf(index);
        return position < 0 ? Optional.empty() : Optional.of(entries.get(position));
    }

    public final T getEntry(int index) {
        return tryGetEntry(index).orElseThrow(() -> new IndexOutOfBoundsException("No entry with index " + index));
    }

    /**
     * The entry offset positions after (or before, if negative) the given one; null past the ends.
     */
    protected T getEntry(T entry, int offset) {
        // An entry not in this path gives null.
        int position = positionOf(entry.getIndex());
        if (position < 0) {
            return null;
        }
        int newPosition = position + offset;
        return newPosition >= 0 && newPosition < entries.size() ? entries.get(newPosition) : null;
    }

    public final T getPreviousEntry(T entry) {
        return getEntry(entry, -1);
    }

    public final T getNextEntry(T entry) {
        return getEntry(entry, 1);
    }

    boolean isOutsidePath(T entry) {
        return false;
    }

    public final boolean isOrigin(T entry) {
        // Throws IllegalStateException when no entries are shown.
        return entry.getIndex() == getFirstEntry().getIndex();
    }

    public final boolean isDestination(T entry) {
        return entry.getIndex() == getLastEntry().getIndex();
    }

    /**
     * The first shown entry at the station with the given code.
     */
    public final Optional<T> getEntryByStationCode(String stationCode) {
        // The station code must be non-null, or this throws NullPointerException.
        return getEntries().stream().filter(entry -> stationCode.equals(entry.getStationCode())).findFirst();
    }
}
