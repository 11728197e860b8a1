/*
 * Represents a contiguous run of at least two path entries in ascending index order, along with
 * the edges between consecutive entries. Sections are built in two ways. One walks from a start
 * entry with a step function until a terminator matches. The other scans an entry sequence,
 * opening a section where the start predicate holds and closing it where the end predicate holds.
 * The list-based helpers (create, any, apply) are all built on the lazy section iterable. Once
 * built, the entry and edge lists are unmodifiable and expose timings and a shared trainset.
 */
package com.cyrilia.trilogy.macro.train;

import com.google.common.base.Preconditions;
import com.google.common.collect.AbstractIterator;
import com.cyrilia.trilogy.rollingstock.model.Trainset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

public class MacroTrainPathSection<E extends MacroTrainPathEntry> {

    private final List<E> entries;
    private final List<MacroTrainPathEdge> edges;

    private MacroTrainPathSection(List<E> entries) {
        // A single entry has no edge, so fewer than two entries is rejected with an
        // IllegalArgumentException.
        Preconditions.checkArgument(entries.size() > 1, "A section must have at least 2 entries");

        this.entries = Collections.unmodifiableList(entries);
        // Edges are derived once from the entries as passed in. Callers must therefore sort the
        // entries before construction.
        this.edges = Collections.unmodifiableList(MacroTrainPath.edgesFromEntries(entries));
    }

    /**
     * Steps from the start entry using the given function, such as moving to the next or previous
     * entry, until the terminator accepts a reached entry. The terminator is never tested on the
     * start entry itself.
     */
    public static <E extends MacroTrainPathEntry> Optional<MacroTrainPathSection<E>> create(
                                                E from,
                                                Function<E, E> iterator,
                                                Predicate<E> terminator) {

        List<E> entries = new ArrayList<>();

        entries.add(from);

        // If the very first step returns null, the loop is skipped and the result is empty.
        from = iterator.apply(from);

        while (from != null) {

            entries.add(from);

            if (terminator.test(from)) {

                // Make sure the entries are properly sorted
                Collections.sort(entries, Comparator.comparing(MacroTrainPathEntry::getIndex));

                // The sort puts the entries in ascending index order even when the step function
                // walked backwards.
                return Optional.of(new MacroTrainPathSection<>(entries));
            } else {
                from = iterator.apply(from);
            }
        }

        // The step function ran out of entries before the terminator matched, so no section is
        // produced.
        return Optional.empty();
    }

    public static <E extends MacroTrainPathEntry> Optional<MacroTrainPathSection<E>> create(
            Iterable<E> entries,
            Predicate<? super E> from,
            Predicate<? super E> to) {

        // Returns the first section found in the sequence, or empty when none closes.
        return apply(
                entries,
                from,
                to,
                (s -> Optional.of(s)),
                Optional.empty()
        );
    }

    public static <E extends MacroTrainPathEntry> boolean any(
            Iterable<E> entries,
            Predicate<? super E> from,
            Predicate<? super E> to,
            Predicate<MacroTrainPathSection<E>> pred) {

        // Sections are produced lazily, so this stops at the first section the predicate accepts.
        for (MacroTrainPathSection<E> section : iterable(entries, from, to)) {
            if (pred.test(section)) {
                return true;
            }
        }

        return false;
    }

    public static <E extends MacroTrainPathEntry, T> T apply(Iterable<E> entries,
            Predicate<? super E> from,
            Predicate<? super E> to,
            Function<MacroTrainPathSection<E>, T> fn) {

        // Variant of the method below that returns null when no section is found.
        return apply(entries, from, to, fn, null);
    }

    public static <E extends MacroTrainPathEntry, T> T apply(Iterable<E> entries,
            Predicate<? super E> from,
            Predicate<? super E> to,
            Function<MacroTrainPathSection<E>, T> fn,
            T defaultValue) {

        Iterator<MacroTrainPathSection<E>> iterator
                = MacroTrainPathSection.iterable(entries, from, to).iterator();

        // Only the first section is passed to fn. Later sections are never computed.
        if (iterator.hasNext()) {
            MacroTrainPathSection<E> section = iterator.next();
            return fn.apply(section);
        } else {
            return defaultValue;
        }
    }

    public static <E extends MacroTrainPathEntry> Iterable<MacroTrainPathSection<E>> iterable(
            Iterable<E> entries,
            Predicate<? super E> from,
            Predicate<? super E> to) {

        return new Iterable<MacroTrainPathSection<E>>() {

            @Override
            public Iterator<MacroTrainPathSection<E>> iterator() {

                // Each call to iterator() starts a new pass over the entries.
                Iterator<E> entriesIterator = entries.iterator();

                return new AbstractIterator<MacroTrainPathSection<E>>() {

                    @Override
                    protected MacroTrainPathSection<E> computeNext() {
                        while (entriesIterator.hasNext()) {
                            E entry = entriesIterator.next();
                            // Entries before the first start match are skipped.
                            if (from.test(entry)) {

                                List<E> sectionEntries = new ArrayList<>();

                                sectionEntries.add(entry);

                                while (entriesIterator.hasNext()) {

                                    entry = entriesIterator.next();

                                    // Check if we must reset section entries
                                    if (from.test(entry) && !to.test(entry)) {
                                        // A later entry that satisfies the start predicate but not
                                        // the end predicate restarts the section there. For the
                                        // sequence A(start), B(start), C, D(end), the result is B,
                                        // C, D.
                                        sectionEntries.clear();
                                    }

                                    sectionEntries.add(entry);

                                    // Exit loop when we have found a terminator
                                    if (to.test(entry)) {
                                        // The terminator closes the section and is not
                                        // reconsidered as a start. The next section can only begin
                                        // at a later entry.
                                        break;
                                    }
                                }

                                // The section is emitted only if it was closed by a terminator. A
                                // start entry with nothing after it, or a run that ends without a
                                // terminator, yields nothing.
                                if (sectionEntries.size() > 1 && to.test(entry)) {

                                    return new MacroTrainPathSection<>(sectionEntries);

                                }
                                // if terminator not found, the iteration has ended
                            }

                        }

                        // Reached once the underlying entries are exhausted.
                        return this.endOfData();
                    }
                };

            }

        };
    }

    public List<E> getEntries() {
        return entries;
    }

    public int getSize() {
        return entries.size();
    }

    public List<MacroTrainPathEdge> getEdges() {
        return edges;
    }

    public E getFirstEntry() {
        return entries.get(0);
    }

    public E getLastEntry() {
        return entries.get(entries.size() - 1);
    }

    public List<E> getIntermediateEntries() {
        // Two entries leave no intermediates. Otherwise the result is a view of the entries
        // between the first and the last.
        if (entries.size() == 2) {
            return Collections.emptyList();
        } else {
            return entries.subList(1, entries.size() - 1);
        }
    }

    /**
     * Departure time
     * @return departure time of the first entry
     */
    public Integer getDepartureTime() {
        return getFirstEntry().getDepartureTime();
    }

    /**
     * Arrival time
     * @return arrival time of the last entry
     */
    public Integer getArrivalTime() {
        return getLastEntry().getArrivalTime();
    }

    /**
     * Running time (time between departure and arrival)
     * @return running time, or null if either time is missing
     */
    public Integer getRunningTime() {
        Integer entryTime = getDepartureTime();
        Integer exitTime = getArrivalTime();

        if (entryTime != null && exitTime != null) {
            // For example, a departure of 100 and an arrival of 160 give 60, in the same units as
            // the entry times.
            return exitTime - entryTime;
        } else {
            return null;
        }
    }

    /**
     * Returns the first entry's outbound trainset if every intermediate entry carries the very
     * same instance, and null otherwise. The last entry's outbound trainset is not considered.
     */
    public Trainset getUniqueTrainset() {

        Trainset trainset = getFirstEntry().getOutboundTrainset();

        for(E intermediateEntry : getIntermediateEntries()) {

            // This is a reference comparison, so an equal but distinct Trainset object counts as a
            // different trainset.
            if (trainset != intermediateEntry.getOutboundTrainset()) {
                return null;
            }

        }

        return trainset;
    }
}
