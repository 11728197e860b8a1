/*
 * Exposes the actual train courses of a simulation timetable and answers queries over them:
 * finding courses by number, date, key or predicate, mapping a planned path entry to its actual
 * counterpart, and listing actual entries by station or edge track. The static create methods pick
 * the first factory in a lookup that supports the given timetable. The default lookups scan
 * getActualCourses on every call, and implementations may override them with indexed versions. The
 * next and previous entry methods sort the entries on one edge track by estimated time to find the
 * neighbour of a given entry.
 */
package com.cyrilia.trilogy.simulation;

import com.google.common.collect.Iterables;
import com.google.common.collect.MoreCollectors;
import com.google.common.collect.Streams;
import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.NavigableSet;
import java.util.Optional;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.function.Predicate;

import org.openide.util.Lookup;

public interface SimulationActualTimetable extends SimulationTimetable {

    /**
     * Source for every default lookup below; each call walks it again from the start.
     */
    Iterable<MacroActualTrainCourse> getActualCourses();

    /**
     * Lazy filtered view: the predicate runs each time the result is iterated, not once here.
     */
    default Iterable<MacroActualTrainCourse> getSeedingCourses() {
        return Iterables.filter(getActualCourses(), MacroActualTrainCourse::isFirstTrainOfSequence);
    }

    /**
     * Asks each factory found in the default lookup in turn and returns the first one that
     * supports the timetable; throws IllegalArgumentException when none does, including when no
     * factory is registered at all.
     */
    static SimulationActualTimetable create(SimulationTimetable simulationTimetable) {
        var factories = Lookup.getDefault().lookupAll(SimulationActualTimetableFactory.class);
        for (var factory : factories) {
            if (factory.isSupported(simulationTimetable)) {
                return factory.create(simulationTimetable);
            }
        }
        throw new IllegalArgumentException("Unsupported timetable!");
    }

    /**
     * Same search as above, but over the given lookup instead of the default one.
     */
    static SimulationActualTimetable create(SimulationTimetable simulationTimetable, Lookup lookup) {
        var factories = lookup.lookupAll(SimulationActualTimetableFactory.class);
        for (var factory : factories) {
            if (factory.isSupported(simulationTimetable)) {
                return factory.create(simulationTimetable);
            }
        }
        throw new IllegalArgumentException("Unsupported timetable!");
    }

    /**
     * Linear scan; MoreCollectors.toOptional yields empty when nothing matches and throws
     * IllegalArgumentException if two courses share both the number and the date.
     */
    default Optional<MacroActualTrainCourse> getActualCourseByNumberAndDate(String trainNumber, LocalDate scheduledDate) {
        return Streams.stream(getActualCourses())
                .filter(train -> train.getTrainNumber().equals(trainNumber))
                .filter(train -> train.getScheduleDate().equals(scheduledDate))
                .collect(MoreCollectors.toOptional());
    }

    /**
     * Throws IllegalArgumentException if more than one course carries the key.
     */
    default Optional<MacroActualTrainCourse> getActualCourseByKey(String key) {
        return Streams.stream(getActualCourses())
                .filter(train -> train.getKey().equals(key))
                .collect(MoreCollectors.toOptional());
    }

    /**
     * limit(1) keeps toOptional from throwing when several dates share the number; the first
     * course in iteration order wins.
     */
    default Optional<MacroActualTrainCourse> getActualCourseByTrainNumber(String trainNumber) {
        return Streams.stream(getActualCourses())
                .filter(train -> train.getTrainNumber().equals(trainNumber))
                .limit(1L)
                .collect(MoreCollectors.toOptional());
    }

    default Iterable<MacroActualTrainCourse> getActualCoursesByNumber(String trainNumber) {
        return Iterables.filter(getActualCourses(), train -> train.getTrainNumber().equals(trainNumber));
    }

    default Iterable<? extends MacroActualTrainCourse> findAllActualCourses(Predicate<MacroActualTrainCourse> predicate) {
        return Iterables.filter(getActualCourses(), train -> predicate.test(train));
    }

    /**
     * Returns the first match in iteration order; limit(1) lets several matches through without an
     * error.
     */
    default Optional<MacroActualTrainCourse> findActualCourse(Predicate<MacroActualTrainCourse> predicate) {
        return Streams.stream(getActualCourses())
                .filter(predicate)
                .limit(1L)
                .collect(MoreCollectors.toOptional());
    }

    /**
     * Finds the actual course with the entry's train number and schedule date, then the entry at
     * the same path index; empty if either is missing. Throws IllegalArgumentException when the
     * entry's train is not a MacroTrainCourse.
     */
    default Optional<MacroTrainActualPathEntry> getMatchingActualEntry(MacroTrainPathEntry e) {
        MacroTrain train = e.getMacroTrain();
        if (train instanceof MacroTrainCourse) {
            MacroTrainCourse course = (MacroTrainCourse) train;
            return getActualCourseByNumberAndDate(course.getTrainNumber(), course.getScheduleDate())
                    .flatMap(actualCourse -> actualCourse.getTrainPath().tryGetEntry(e.getIndex())
                            .map(MacroTrainActualPathEntry.class::cast));
        }
        throw new IllegalArgumentException("Not an entry for a course!");
    }

    /**
     * For a course this gives at most one entry, via getMatchingActualEntry. For any other train,
     * every actual course with the same train number is asked for its matching entry, so one
     * result per schedule date can come back.
     */
    default Iterable<MacroTrainActualPathEntry> getMatchingActualEntries(MacroTrainPathEntry e) {
        MacroTrain train = e.getMacroTrain();
        if (train instanceof MacroTrainCourse) {
            return getMatchingActualEntry(e).<Iterable<MacroTrainActualPathEntry>>map(Collections::singleton)
                    .orElseGet(Collections::emptySet);
        }
        List<MacroTrainActualPathEntry> entries = new ArrayList<>();
        for (MacroActualTrainCourse actualCourse : getActualCourses()) {
            if (actualCourse.getTrainNumber().equals(train.getTrainNumber())) {
                actualCourse.getTrainPath().tryGetMatchingEntry(e)
                        .map(MacroTrainActualPathEntry.class::cast)
                        .ifPresent(entries::add);
            }
        }
        return entries;
    }

    /**
     * Flattens the path entries of every actual course into one lazy view and keeps those at the
     * station; nothing is collected until the result is iterated.
     */
    default Iterable<MacroTrainActualPathEntry> getEntriesByStation(MacroStation station) {
        return Iterables.filter(Iterables.concat(Iterables.transform(getActualCourses(), c -> c.getActualPath().getEntries())),
                e -> e.matchesStation(station));
    }

    default Iterable<MacroTrainActualPathEntry> getEntriesByInboundEdge(MacroEdgeTrack edge) {
        // Origin entries are rejected before getInboundTrack is read; the track is compared by
        // identity, not equals.
        return Iterables.filter(Iterables.concat(Iterables.transform(getActualCourses(), c -> c.getActualPath().getEntries())),
                e -> !e.isOrigin() && e.getInboundTrack() == edge);
    }

    default Iterable<MacroTrainActualPathEntry> getEntriesByOutboundEdge(MacroEdgeTrack edge) {
        // Destination entries are rejected before getOutboundTrack is read; the track is compared
        // by identity.
        return Iterables.filter(Iterables.concat(Iterables.transform(getActualCourses(), c -> c.getActualPath().getEntries())),
                e -> !e.isDestination() && e.getOutboundTrack() == edge);
    }

    /**
     * Other entries with equal arrival times collapse into one in the TreeSet; the entry itself is
     * left out, so a same-time entry counts as next. Returns null when no later entry exists.
     */
    default MacroTrainActualPathEntry getNextEntryByInboundEdge(MacroTrainActualPathEntry entry) {
        MacroEdgeTrack edgeTrack = entry.getInboundTrack();
        NavigableSet<MacroTrainActualPathEntry> otherEntries =
                new TreeSet<>(Comparator.comparing(MacroTrainActualPathEntry::getEstimatedArrivalTime));
        Iterables.addAll(otherEntries, Iterables.filter(getEntriesByInboundEdge(edgeTrack), e -> e != entry));
        return otherEntries.ceiling(entry);
    }

    /**
     * Outbound counterpart of getNextEntryByInboundEdge, ordered by estimated departure time; the
     * same collapsing and same-time rule applies, and null means nothing follows.
     */
    default MacroTrainActualPathEntry getNextEntryByOutboundEdge(MacroTrainActualPathEntry entry) {
        MacroEdgeTrack edgeTrack = entry.getOutboundTrack();
        NavigableSet<MacroTrainActualPathEntry> otherEntries =
                new TreeSet<>(Comparator.comparing(MacroTrainActualPathEntry::getEstimatedDepartureTime));
        Iterables.addAll(otherEntries, Iterables.filter(getEntriesByOutboundEdge(edgeTrack), e -> e != entry));
        return otherEntries.ceiling(entry);
    }

    /**
     * Unlike the next-entry lookups, every entry on the edge is added here, the given entry
     * included.
     */
    default MacroTrainActualPathEntry getPrevEntryByInboundEdge(MacroTrainActualPathEntry entry) {
        MacroEdgeTrack edgeTrack = entry.getInboundTrack();
        NavigableSet<MacroTrainActualPathEntry> otherEntries =
                new TreeSet<>(Comparator.comparing(MacroTrainActualPathEntry::getEstimatedArrivalTime));
        Iterables.addAll(otherEntries, getEntriesByInboundEdge(edgeTrack));
        // remove drops whichever element has the same arrival time, so floor then returns an entry
        // with a strictly earlier time, or null. Example: times 10:00 and 10:05 with the entry at
        // 10:10 give the 10:05 entry.
        otherEntries.remove(entry);
        return otherEntries.floor(entry);
    }

    /**
     * Orders by estimated departure time.
     */
    default MacroTrainActualPathEntry getPrevEntryByOutboundEdge(MacroTrainActualPathEntry entry) {
        return getPrevEntryByOutboundEdge(entry, MacroTrainActualPathEntry::getEstimatedDepartureTime);
    }

    /**
     * The key extractor sets both the order and the equality in the TreeSet: entries with the same
     * key collapse into one, and removing the given entry removes its key, so the result has a
     * strictly smaller key or is null.
     */
    default MacroTrainActualPathEntry getPrevEntryByOutboundEdge(
            MacroTrainActualPathEntry entry, Function<? super MacroTrainActualPathEntry, ? extends Comparable> keyExtractor) {
        MacroEdgeTrack edgeTrack = entry.getOutboundTrack();
        NavigableSet<MacroTrainActualPathEntry> otherEntries =
                new TreeSet<>(Comparator.comparing(keyExtractor));
        Iterables.addAll(otherEntries, getEntriesByOutboundEdge(edgeTrack));
        otherEntries.remove(entry);
        return otherEntries.floor(entry);
    }
}
