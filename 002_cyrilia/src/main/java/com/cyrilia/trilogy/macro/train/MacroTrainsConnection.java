/*
 * Holds the path entries of several macro trains that meet at one operation control point of a
 * timetable, and classifies and orders their arrivals and departures. addEntry checks each entry,
 * then stores only the train and its path index; the reading methods re-resolve path entries from
 * those stored records on every call. getFirstEntry picks and caches the arrival that gives the
 * shortest overall span. getDayOffset and getConnectionEvents use it to shift times across
 * midnight and sort the events, and the trainset length, direction and before/after queries run on
 * those sorted events. The timetable is transient and must be set through a constructor or
 * setOwner before getTimetable is used; createForNewTimetable rebuilds a connection in another
 * timetable and keeps it only if isValid passes.
 */
package com.cyrilia.trilogy.macro.train;

import com.google.common.base.Functions;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.macro.model.MacroEdge;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationSide;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.timetable.Timetable;
import com.cyrilia.trilogy.timetable.TimetablePeriod;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NavigableMap;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Connection between macro scheduled trains
 *
 */
public class MacroTrainsConnection {

    /**
     * Floor applied by getMinConnectionTime, so a smaller configured value, including the 0
     * default, reads back as 15.
     */
    private static final int ABSOLUTE_MIN_CONNECTION_TIME = 15;
    private static final Logger logger = LoggerFactory.getLogger(MacroTrainsConnection.class);
    public static final String MIME_TYPE = "text/connection+xml";

    /**
     * Stored as given (0 when the constructor receives null); the absolute floor is applied only
     * when it is read.
     */
    protected final int minConnectionTime;
    protected final String description;
    protected final OperationControlPoint controlPoint;
    /**
     * Insertion order of this LinkedHashSet sets the order of getTrains and getPathEntries, and so
     * which passing train isSplit and isJoin treat as the main one. Each train is kept at most
     * once by the containsTrain check in addEntry, not by set equality.
     */
    protected final Set<MacroTrainsConnectionEntry> connectionEntries = new LinkedHashSet<MacroTrainsConnectionEntry>();
    /**
     * Transient, so it can be null after deserialization until setOwner runs; getTimetable throws
     * IllegalStateException while it is null.
     */
    private transient Timetable timetable;
    /**
     * Filled lazily by getFirstEntry and never reset; addEntry does not clear it, so the value
     * reflects the entries present at the first call.
     */
    private transient MacroTrainPathEntry firstEntryCache;

    /**
     * Static form that only delegates to the instance method on original.
     */
    @Deprecated
    public static Optional<MacroTrainsConnection> createForNewTimetable(Timetable timetable, MacroTrainsConnection original) {
        return original.createForNewTimetable(timetable);
    }

    /**
     * Copies control point, minimum time and description but no entries; cloneConnection relies on
     * this so createForNewTimetable can add back only the entries it can match in the new
     * timetable.
     */
    public MacroTrainsConnection(Timetable timetable, MacroTrainsConnection copyFrom) {
        this.timetable = timetable;
        this.controlPoint = copyFrom.controlPoint;
        this.minConnectionTime = copyFrom.minConnectionTime;
        this.description = copyFrom.description;
    }

    /**
     * A null minConnectionTime becomes 0, and an empty description becomes null so toString treats
     * both cases alike.
     */
    public MacroTrainsConnection(Timetable timetable, OperationControlPoint location, Integer minConnectionTime, String description) {
        this.timetable = timetable;
        this.controlPoint = location;
        this.minConnectionTime = minConnectionTime != null ? minConnectionTime : 0;
        this.description = Strings.emptyToNull(description);
    }

    /**
     * The identity mapper keeps each train number unchanged when looking trains up in the new
     * timetable.
     */
    public Optional<MacroTrainsConnection> createForNewTimetable(Timetable timetable) {
        return createForNewTimetable(timetable, Functions.identity());
    }

    /**
     * Each original entry is looked up by mapped train number and unchanged discriminator, then
     * matched against that train's path; a missing train or unmatched entry is dropped without
     * error, but addEntry can still throw if a matched entry fails its checks. For example, if
     * only one of two trains exists in the new timetable, one entry is left, isValid fails its
     * two-entry check and the result is empty.
     */
    public Optional<MacroTrainsConnection> createForNewTimetable(Timetable timetable, Function<String, String> trainNumbersMapper) {
        MacroTrainsConnection newConnection = cloneConnection(timetable);
        for (MacroTrainsConnectionEntry originalConnectionEntry : getConnectionEntries()) {
            timetable.getTrainByKey(trainNumbersMapper.apply(originalConnectionEntry.getTrainNumber()), originalConnectionEntry.getDiscriminator())
                    .flatMap(t -> t.getTrainPath().tryGetMatchingEntry(originalConnectionEntry.getTrainPathEntry()))
                    .ifPresent(newConnection::addEntry);
        }
        if (newConnection.isValid()) {
            return Optional.of(newConnection);
        }
        return Optional.empty();
    }

    /**
     * Hook that lets a subclass return its own type; the copy has no entries and shares the
     * control point, minimum time and description.
     */
    protected MacroTrainsConnection cloneConnection(Timetable timetable) {
        return new MacroTrainsConnection(timetable, this);
    }

    public String getDescription() {
        return description;
    }

    public OperationControlPoint getControlPoint() {
        return controlPoint;
    }

    public MacroStation getMacroStation() {
        return controlPoint.getMacroStation();
    }

    public String getStationCode() {
        return controlPoint.getMacroStation().getCode();
    }

    /**
     * Returns the live set rather than a copy.
     */
    public Iterable<? extends MacroTrainsConnectionEntry> getConnectionEntries() {
        return connectionEntries;
    }

    /**
     * Lazy view: each iteration re-resolves every path entry through its stored connection entry.
     */
    public Iterable<? extends MacroTrainPathEntry> getPathEntries() {
        return Iterables.transform(connectionEntries, MacroTrainsConnectionEntry::getTrainPathEntry);
    }

    public Stream<? extends MacroTrainPathEntry> streamPathEntries() {
        return connectionEntries.stream().map(MacroTrainsConnectionEntry::getTrainPathEntry);
    }

    public Iterable<? extends MacroTrain> getTrains() {
        return Iterables.transform(connectionEntries, MacroTrainsConnectionEntry::getMacroTrain);
    }

    public Stream<MacroTrain> streamTrains() {
        return connectionEntries.stream().map(MacroTrainsConnectionEntry::getMacroTrain);
    }

    /**
     * Final so subclasses cannot skip the null check; throws IllegalStateException when no
     * timetable has been set.
     */
    public final Timetable getTimetable() {
        Preconditions.checkState(timetable != null, "Timetable not set");
        return timetable;
    }

    public final TimetablePeriod getTimetablePeriod() {
        return getTimetable().getTimetablePeriod();
    }

    /**
     * Depends only on the timetable period, not on the trains in the connection.
     */
    public boolean isScheduledOn(LocalDate localDate) {
        return getTimetablePeriod().isInsidePeriod(localDate);
    }

    /**
     * Deprecated alias of addEntry that returns this.
     */
    @Deprecated
    public MacroTrainsConnection withPathEntry(MacroTrainPathEntry entry) {
        return addEntry(entry);
    }

    @Deprecated
    public void addPathEntry(MacroTrainPathEntry entry) {
        addEntry(entry);
    }

    public MacroTrainsConnection addEntry(MacroTrainPathEntry entry) {
        // Checks run in this order: same timetable by identity, a control point matching this
        // connection's, then the train not yet present by number and discriminator. Only train and
        // path index are stored, and the method returns this so calls can be chained.
        Preconditions.checkArgument(entry.getTimetable() == timetable, "Train from a different timetable");
        Preconditions.checkArgument(controlPoint.matches(entry.getControlPoint()), "Expecting entry at %s for train %s, found entry at %s", controlPoint.getOCPDescription(), entry.getTrainNumber(), entry.getControlPoint().getOCPDescription());
        Preconditions.checkArgument(!containsTrain(entry.getMacroTrain()), "Train already part of this connection");
        connectionEntries.add(new MacroTrainsConnectionEntry(timetable, entry.getMacroTrain(), entry.getIndex()));
        return this;
    }

    public MacroTrainPathEntry getFirstEntry() {
        // Computed on the first call only; see the note on firstEntryCache about entries added
        // afterwards.
        if (firstEntryCache == null) {
            firstEntryCache = calculateFirstEntry();
        }
        return firstEntryCache;
    }

    protected MacroTrainPathEntry calculateFirstEntry() {
        // Each arriving entry is tried as the first one. Every other time is shifted by whole days
        // into the window from its arrival to 24 hours later, then the latest arrival and latest
        // departure are tracked. Example: A arrives 82800 and departs 84600; B arrives 600 and
        // departs 2400. With A first, B becomes 87000/88800 and the span is 6000. With B first, A
        // stays 82800/84600 and the span is 84000. So A is chosen.
        NavigableMap<Integer, MacroTrainPathEntry> connectionDurationByFirstEntry = new TreeMap<>();
        for (MacroTrainPathEntry candidateFirstEntry : Iterables.filter(getPathEntries(), MacroTrainPathEntry::isArrival)) {
            // A candidate that does not depart starts lastDepartureTime at 0, so any shifted
            // departure of another entry replaces it.
            int firstArrivalTime = candidateFirstEntry.getArrivalTime(), lastArrivalTime = firstArrivalTime, lastDepartureTime = candidateFirstEntry.isDeparture() ? candidateFirstEntry.getDepartureTime() : 0;
            for (MacroTrainPathEntry otherEntry : getOtherEntries(candidateFirstEntry)) {
                if (otherEntry.isArrival()) {
                    int otherEntryArrivalTime = otherEntry.getArrivalTime();
                    // Adds whole days until the time is not before the candidate's arrival; the
                    // next loop then caps it at arrival plus 24 hours, giving the inclusive
                    // window.
                    for (; otherEntryArrivalTime < firstArrivalTime; otherEntryArrivalTime += 24 * 3600)
                        ;
                    for (; otherEntryArrivalTime > firstArrivalTime + 24 * 3600; otherEntryArrivalTime -= 24 * 3600)
                        ;
                    lastArrivalTime = Math.max(lastArrivalTime, otherEntryArrivalTime);
                }
                if (otherEntry.isDeparture()) {
                    int otherEntryDepartureTime = otherEntry.getDepartureTime();
                    for (; otherEntryDepartureTime < firstArrivalTime; otherEntryDepartureTime += 24 * 3600)
                        ;
                    for (; otherEntryDepartureTime > firstArrivalTime + 24 * 3600; otherEntryDepartureTime -= 24 * 3600)
                        ;
                    lastDepartureTime = Math.max(lastDepartureTime, otherEntryDepartureTime);
                }
            }
            // Rejects a candidate whose ordering would leave some train arriving after every
            // departure has already happened.
            if (lastArrivalTime > lastDepartureTime) {
                logger.trace("Cannot use {}  as first entry, there would be an arrival after the last departure", candidateFirstEntry);
                continue;
            }
            logger.trace("Using {}  as first entry, the total connection time is {} seconds", candidateFirstEntry, lastDepartureTime - firstArrivalTime);
            // Keyed by span, so two candidates with equal spans overwrite each other and the later
            // one in iteration order wins.
            connectionDurationByFirstEntry.put(lastDepartureTime - firstArrivalTime, candidateFirstEntry);
        }
        // When no candidate is accepted the map is empty, firstEntry() returns null and getValue
        // throws NullPointerException.
        MacroTrainPathEntry firstEntry = connectionDurationByFirstEntry.firstEntry().getValue();
        logger.trace("Best candidate for first entry is {}", firstEntry);
        return firstEntry;
    }

    /**
     * Returns the day offset for the specified entry
     *
     * @param otherEntry entry to evaluate
     * @return number of days the entry is shifted relative to the first entry
     */
    public int getDayOffset(MacroTrainPathEntry otherEntry) {
        // Applies the same day shifting as calculateFirstEntry but counts the days. Example: with
        // a first arrival at 82800, an arrival at 600 needs one addition (87000), giving +1. A
        // time of 180000 exceeds 169200 and needs one subtraction (93600), giving -1. The first
        // entry itself is detected by identity and gets 0.
        MacroTrainPathEntry firstEntry = getFirstEntry();
        if (otherEntry == firstEntry)
            return 0;
        int initialConnectionTime = firstEntry.getArrivalTime();
        int daysOffset = 0;
        // The arrival time is used whenever the entry arrives, and the departure time only when it
        // does not; an entry with neither gets 0.
        if (otherEntry.isArrival()) {
            int otherEntryArrivalTime = otherEntry.getArrivalTime();
            while( otherEntryArrivalTime < initialConnectionTime ) {
                otherEntryArrivalTime += 24 * 3600;
                daysOffset++;
            }
            while( otherEntryArrivalTime > initialConnectionTime + 24 * 3600 ) {
                otherEntryArrivalTime -= 24 * 3600;
                daysOffset--;
            }
        } else if (otherEntry.isDeparture()) {
            int otherEntryDepartureTime = otherEntry.getDepartureTime();
            while( otherEntryDepartureTime < initialConnectionTime ) {
                otherEntryDepartureTime += 24 * 3600;
                daysOffset++;
            }
            while( otherEntryDepartureTime > initialConnectionTime + 24 * 3600 ) {
                otherEntryDepartureTime -= 24 * 3600;
                daysOffset--;
            }
        }
        return daysOffset;
    }

    public List<? extends ConnectionEvent> getConnectionEvents() {
        // A new list is built on every call, and getFirstEntry can throw if no first entry can be
        // chosen.
        List<ConnectionEvent> events = new ArrayList<>();
        MacroTrainPathEntry firstEntry = getFirstEntry();
        // The first entry is always an arrival, because calculateFirstEntry only considers
        // arriving entries.
        events.add(ConnectionEvent.arrival(firstEntry, 0));
        if (firstEntry.isDeparture()) {
            events.add(ConnectionEvent.departure(firstEntry, 0));
        }
        for (MacroTrainPathEntry otherEntry : getOtherEntries(firstEntry)) {
            int daysOffset = getDayOffset(otherEntry);
            if (otherEntry.isArrival()) {
                events.add(ConnectionEvent.arrival(otherEntry, daysOffset));
            }
            if (otherEntry.isDeparture()) {
                events.add(ConnectionEvent.departure(otherEntry, daysOffset));
            }
            logger.trace("Offset for entry {} is {} days", otherEntry, daysOffset);
        }
        // Sorting by scheduled time puts shifted events after midnight in order; on equal times
        // arrivals come first because false orders before true.
        Collections.sort(events, SCHEDULED_TIME_EVENT_COMPARATOR);
        return events;
    }

    public MacroTrainPathEntry getEntry(MacroTrain train) {
        // Matches trains with MacroTrain equality and throws IllegalArgumentException when the
        // train is not part of the connection.
        return Iterables.tryFind(getPathEntries(),
                Predicates.compose(Predicates.equalTo(train), MacroTrainPathEntry::getMacroTrain))
                .toJavaUtil().orElseThrow(() -> new IllegalArgumentException("Train "
                        + train.getKey()
                        + " doesn't belong to this connection"));
    }

    public Iterable<? extends MacroTrainPathEntry> getOtherEntries(MacroTrain train) {
        // Membership is checked by train number and discriminator, while the filter then excludes
        // entries by MacroTrain equality.
        if (!containsTrain(train)) {
            throw new IllegalArgumentException("Unknown train " + train);
        }
        return Iterables.filter(getPathEntries(),
                Predicates.not(Predicates.compose(Predicates.equalTo(train),
                        MacroTrainPathEntry::getMacroTrain)));
    }

    public Iterable<? extends MacroTrainPathEntry> getOtherEntries(MacroTrainPathEntry entry) {
        // Membership requires the same train key and path index; the returned view then excludes
        // entries equal to the given one.
        if (!containsPathEntry(entry)) {
            throw new IllegalArgumentException("Unknown entry " + entry);
        }
        return Iterables.filter(getPathEntries(),
                Predicates.not(Predicates.equalTo(entry)));
    }

    public Iterable<? extends MacroTrain> getOtherTrains(MacroTrain train) {
        if (!containsTrain(train)) {
            throw new IllegalArgumentException("Unknown train " + train);
        }
        return Iterables.filter(Iterables.transform(getPathEntries(), MacroTrainPathEntry::getMacroTrain),
                Predicates.not(Predicates.equalTo(train)));
    }

    public MacroTrain getOtherTrain(MacroTrain train) {
        // getOnlyElement throws IllegalArgumentException when more than one other train exists and
        // NoSuchElementException when there is none, so this suits two-train connections only.
        if (!containsTrain(train)) {
            throw new IllegalArgumentException("Unknown train " + train);
        }
        return Iterables.getOnlyElement(Iterables.filter(Iterables.transform(getPathEntries(), MacroTrainPathEntry::getMacroTrain),
                Predicates.not(Predicates.equalTo(train))));
    }

    public boolean containsTrain(MacroTrain train) {
        // Compares number and discriminator with null-tolerant equality instead of
        // MacroTrain.equals, so equal keys from different train objects still match.
        for (MacroTrainsConnectionEntry connectingEntry : connectionEntries) {
            if (Objects.equal(train.getTrainNumber(), connectingEntry.getTrainNumber()) && Objects.equal(train.getDiscriminator(), connectingEntry.getDiscriminator())) {
                return true;
            }
        }
        return false;
    }

    public boolean containsPathEntry(MacroTrainPathEntry entry) {
        MacroTrain train = entry.getMacroTrain();
        for (MacroTrainsConnectionEntry connectingEntry : connectionEntries) {
            // Also requires the same path index, so a different stop of the same train at this
            // connection is not a match.
            if (Objects.equal(train.getTrainNumber(), connectingEntry.getTrainNumber()) && Objects.equal(train.getDiscriminator(), connectingEntry.getDiscriminator()) && entry.getIndex() == connectingEntry.getEntryIndex()) {
                return true;
            }
        }
        return false;
    }

    public int getMinConnectionTime() {
        // For example, a configured 10 reads back as 15, while 30 stays 30.
        return Math.max(minConnectionTime, ABSOLUTE_MIN_CONNECTION_TIME);
    }

    public int getEarliestTime() {
        // Throws IllegalStateException on an empty connection. Entry times are compared as stored,
        // with no day shift applied.
        Preconditions.checkState(!connectionEntries.isEmpty());
        int earliestTime = Integer.MAX_VALUE;
        for (MacroTrainsConnectionEntry connectionEntry : connectionEntries) {
            earliestTime = Math.min(connectionEntry.getTrainPathEntry().getEarliestTime(), earliestTime);
        }
        return earliestTime;
    }

    public int getLatestTime() {
        // Same rules as getEarliestTime, taking the maximum of each entry's latest time instead.
        Preconditions.checkState(!connectionEntries.isEmpty());
        int latestTime = Integer.MIN_VALUE;
        for (MacroTrainsConnectionEntry connectionEntry : connectionEntries) {
            latestTime = Math.max(connectionEntry.getTrainPathEntry().getLatestTime(), latestTime);
        }
        return latestTime;
    }

    /**
     * @return the station track, if any. Empty otherwise
     */
    public Optional<MacroStationTrack> getStationTrack() {
        // The control point wins when it is itself a track; otherwise the first entry in insertion
        // order that names a track is used.
        if (controlPoint instanceof MacroStationTrack) {
            return Optional.of((MacroStationTrack) controlPoint);
        }
        for (MacroTrainPathEntry pathEntry : getPathEntries()) {
            MacroStationTrack stationTrack = pathEntry.getStationTrack();
            if (stationTrack != null) {
                return Optional.of(stationTrack);
            }
        }
        return Optional.empty();
    }

    public Optional<MacroTrainPathEntry> getPreviousEndingEntry(MacroTrainPathEntry entry) {
        // Walks events from latest to earliest scheduled time and returns the first destination
        // whose arrival time is strictly earlier than the given entry's earliest time. The
        // comparison uses the raw arrival time, not the day-shifted scheduled time.
        return getConnectionEvents().stream().sorted(SCHEDULED_TIME_EVENT_COMPARATOR.reversed())
                .map(ConnectionEvent::getPathEntry)
                .filter(e -> e.isDestination() && e.getArrivalTime() < entry.getEarliestTime())
                .findFirst();
    }

    public boolean isSupported() {
        // connections with passing trains are supported only as simple splits or joins
        for (MacroTrain passingTrain : getPassingTrains()) {
            return isSimpleSplit() || isSimpleJoin();
        }
        return true;
    }

    public boolean isSimpleSplit() {
        // Two shapes qualify. First: one passing train, no ending trains, at least one starting
        // train, and every start departing strictly after the passing train departs. Second: no
        // passing train, exactly one ending train, at least two starting trains, and every start
        // departing strictly after that arrival. Equal times fail: a start at 36000 against a
        // passing departure at 36000 returns false. The entries' own times are compared, without
        // day offsets.
        if (Iterables.size(getPassingTrains()) == 1) {
            if (Iterables.size(getEndingTrains()) > 0)
                return false;
            if (Iterables.size(getStartingTrains()) == 0)
                return false;
            MacroTrain passingTrain = getPassingTrains().iterator().next();
            MacroTrainPathEntry passingTrainEntry = getEntry(passingTrain);
            int passingTrainDepartureTime = passingTrainEntry.getDepartureTime();
            // check if all starting trains happen after the passing train, as supported by our implementation
            for (MacroTrain startingTrain : getStartingTrains()) {
                MacroTrainPathEntry startingTrainEntry = getEntry(startingTrain);
                int startingTrainDepartureTime = startingTrainEntry.getDepartureTime();
                if (startingTrainDepartureTime <= passingTrainDepartureTime)
                    return false;
            }
            return true;
        } else if (Iterables.size(getPassingTrains()) == 0) {
            if (Iterables.size(getEndingTrains()) != 1)
                return false;
            if (Iterables.size(getStartingTrains()) < 2)
                return false;
            MacroTrain endingTrain = getEndingTrains().iterator().next();
            MacroTrainPathEntry endingTrainEntry = getEntry(endingTrain);
            int endingTrainArrivalTime = endingTrainEntry.getArrivalTime();
            // check if all starting trains happen after the ending train, as supported by our implementation
            for (MacroTrain startingTrain : getStartingTrains()) {
                MacroTrainPathEntry startingTrainEntry = getEntry(startingTrain);
                int startingTrainDepartureTime = startingTrainEntry.getDepartureTime();
                if (startingTrainDepartureTime <= endingTrainArrivalTime)
                    return false;
            }
            return true;
        }
        return false;
    }

    public boolean isSimpleJoin() {
        // Mirrors isSimpleSplit. First shape: one passing train, no starts, at least one ending
        // train, and every end arriving strictly after the passing arrival. Second shape: no
        // passing train, exactly one start, at least two ends, and every end arriving strictly
        // before that departure. Raw entry times are used, and a tie on either side returns false.
        if (Iterables.size(getPassingTrains()) == 1) {
            if (Iterables.size(getStartingTrains()) > 0)
                return false;
            if (Iterables.size(getEndingTrains()) == 0)
                return false;
            MacroTrain passingTrain = getPassingTrains().iterator().next();
            MacroTrainPathEntry passingTrainEntry = getEntry(passingTrain);
            int passingTrainArrivalTime = passingTrainEntry.getArrivalTime();
            // check if all ending trains arrive after the passing train, as supported by our implementation
            for (MacroTrain endingTrain : getEndingTrains()) {
                MacroTrainPathEntry endingTrainEntry = getEntry(endingTrain);
                int endingTrainArrivalTime = endingTrainEntry.getArrivalTime();
                if (endingTrainArrivalTime <= passingTrainArrivalTime)
                    return false;
            }
            return true;
        } else if (Iterables.size(getPassingTrains()) == 0) {
            if (Iterables.size(getStartingTrains()) != 1)
                return false;
            if (Iterables.size(getEndingTrains()) < 2)
                return false;
            MacroTrain startingTrain = getStartingTrains().iterator().next();
            MacroTrainPathEntry startingTrainEntry = getEntry(startingTrain);
            int startingTrainDepartureTime = startingTrainEntry.getDepartureTime();
            // check if all ending trains arrive before the starting train departs, as supported by our implementation
            for (MacroTrain endingTrain : getEndingTrains()) {
                MacroTrainPathEntry endingTrainEntry = getEntry(endingTrain);
                int endingTrainArrivalTime = endingTrainEntry.getArrivalTime();
                if (endingTrainArrivalTime >= startingTrainDepartureTime)
                    return false;
            }
            return true;
        }
        return false;
    }

    public boolean isTurnaround() {
        // Requires exactly two entries, a known station track, no passing train, and one ending
        // plus one starting train.
        if (connectionEntries.size() != 2) {
            return false;
        }
        if (!getStationTrack().isPresent()) {
            return false;
        }
        if (Iterables.size(getPassingTrains()) > 0)
            return false;
        if (Iterables.size(getEndingTrains()) != 1)
            return false;
        if (Iterables.size(getStartingTrains()) != 1)
            return false;
        return true;
    }

    public boolean isUnbalanced() {
        // Sums the inbound trainset lengths of arriving entries and the outbound lengths of
        // departing entries. Both lists come from getConnectionEvents, so a first entry must be
        // computable.
        int inboundLength = 0, outboundLength = 0;
        for (MacroTrainPathEntry incomingPathEntry : getIncomingPathEntries()) {
            inboundLength += incomingPathEntry.getInboundTrainset().getLength();
        }
        for (MacroTrainPathEntry outgoingPathEntry : getOutgoingPathEntries()) {
            outboundLength += outgoingPathEntry.getOutboundTrainset().getLength();
        }
        return inboundLength != outboundLength;
    }

    public double getMaximumTrainsetLength() {
        // An unbalanced turnaround yields the larger of its two sums, and any other unbalanced
        // connection throws IllegalStateException. A balanced connection replays the sorted events
        // as a running total: arrivals add, departures subtract the entry's inbound trainset
        // length, and the peak is kept. For example, two arrivals of 100 and 80 before any
        // departure give 180.
        if (isUnbalanced()) {
            if (isTurnaround()) {
                int inboundLength = 0, outboundLength = 0;
                for (MacroTrainPathEntry incomingPathEntry : getIncomingPathEntries()) {
                    inboundLength += incomingPathEntry.getInboundTrainset().getLength();
                }
                for (MacroTrainPathEntry outgoingPathEntry : getOutgoingPathEntries()) {
                    outboundLength += outgoingPathEntry.getOutboundTrainset().getLength();
                }
                return Math.max(inboundLength, outboundLength);
            } else {
                throw new IllegalStateException("Complex unbalanced connection, cannot calculate maximum trainset length");
            }
        } else {
            double maximumTrainsetLength = 0, currentTrainsetLength = 0;
            for (ConnectionEvent connectionEvent : getConnectionEvents()) {
                if (connectionEvent.isArrival()) {
                    currentTrainsetLength += connectionEvent.getPathEntry().getInboundTrainset().getLength();
                    maximumTrainsetLength = Math.max(maximumTrainsetLength, currentTrainsetLength);
                } else {
                    currentTrainsetLength -= connectionEvent.getPathEntry().getInboundTrainset().getLength();
                }
            }
            return maximumTrainsetLength;
        }
    }

    public boolean isTurnback() {
        // Collects the track side the arriving train came in on and the side the starting train
        // leaves on; a single distinct side means the train reverses out the way it entered.
        if (!isTurnaround()) {
            return false;
        }
        Set<MacroStationSide> connectionSides = new HashSet<>();
        for (MacroTrainsConnectionEntry connectingEntry : connectionEntries) {
            MacroTrainPathEntry trainPathEntry = connectingEntry.getTrainPathEntry();
            if (trainPathEntry.isOrigin()) {
                connectionSides.add(trainPathEntry.getOutboundTrackSide());
            } else if (trainPathEntry.isDestination()) {
                connectionSides.add(trainPathEntry.getInboundTrackSide());
            }
        }

        // If any side is unknown, the macro edges of the inbound and outbound tracks are compared
        // instead; one distinct edge still counts as a turnback.
        if (connectionSides.contains(null)) {
            Set<MacroEdge> connectionEdges = new HashSet<>();
            for (MacroTrainsConnectionEntry connectingEntry : connectionEntries) {
                MacroTrainPathEntry trainPathEntry = connectingEntry.getTrainPathEntry();
                if (trainPathEntry.isOrigin()) {
                    connectionEdges.add(trainPathEntry.getOutboundTrack().getMacroEdge());
                } else if (trainPathEntry.isDestination()) {
                    connectionEdges.add(trainPathEntry.getInboundTrack().getMacroEdge());
                }
            }
            return connectionEdges.size() == 1;
        } else {
            if (connectionSides.size() == 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * @return True if this connection is a split connection. A split connection has one passing train (and possibly some stops) and at least another consisting only of starts
     */
    public boolean isSplit() {
        // The first passing train in insertion order is the main train, and every other train must
        // start here. A second passing train is not starting, so it makes the result false.
        if (connectionEntries.size() < 2) {
            return false;
        }
        MacroTrain mainTrain = Iterables.getFirst(getPassingTrains(), null);
        if (mainTrain == null) {
            return false;
        }
        for (MacroTrain train : getTrains()) {
            if (train == mainTrain)
                continue;
            else if (!isStarting(train))
                return false;
        }
        return true;
    }

    public boolean isJoinAtEnd() {
        // Needs at least three entries: no passing train, exactly one starting train and at least
        // two ending trains.
        if (connectionEntries.size() < 3) {
            return false;
        }
        return Iterables.size(getPassingTrains()) == 0 && Iterables.size(getStartingTrains()) == 1 && Iterables.size(getEndingTrains()) > 1;
    }

    /**
     * @return True if this connection is a join connection. A join connection has one passing train (and possibly some stops) and at least another consisting only of ends
     */
    public boolean isJoin() {
        // Mirrors isSplit: the first passing train is the main one, and every other train must end
        // here.
        if (connectionEntries.size() < 2) {
            return false;
        }
        MacroTrain mainTrain = Iterables.getFirst(getPassingTrains(), null);
        if (mainTrain == null) {
            return false;
        }
        for (MacroTrain train : getTrains()) {
            if (train == mainTrain)
                continue;
            else if (!isEnding(train))
                return false;
        }
        return true;
    }

    public boolean isStarting(MacroTrain train) {
        // Like every per-train test below, this throws IllegalArgumentException through getEntry
        // when the train is not part of the connection.
        return getEntry(train).isOrigin();
    }

    public boolean isEnding(MacroTrain train) {
        return getEntry(train).isDestination();
    }

    public boolean isInbound(MacroTrain train) {
        // Any entry that is not an origin arrives, so a passing train is both inbound and
        // outbound.
        return !getEntry(train).isOrigin();
    }

    public boolean isOutbound(MacroTrain train) {
        return !getEntry(train).isDestination();
    }

    public boolean isConnectingTrain(MacroTrain train) {
        // Unlike containsTrain, this uses MacroTrain equality rather than number and
        // discriminator.
        for (MacroTrainPathEntry pathEntry : getPathEntries()) {
            if (pathEntry.getMacroTrain().equals(train)) {
                return true;
            }
        }
        return false;
    }

    public boolean isPassing(MacroTrain train) {
        return !isStarting(train) && !isEnding(train);
    }

    public Iterable<? extends MacroTrain> getPassingTrains() {
        // Lazy filters re-evaluate on every iteration, so each Iterables.size call repeats the
        // per-train lookups.
        return Iterables.filter(getTrains(), this::isPassing);
    }

    public Iterable<? extends MacroTrain> getEndingTrains() {
        return Iterables.filter(getTrains(), this::isEnding);
    }

    public Iterable<? extends MacroTrain> getStartingTrains() {
        return Iterables.filter(getTrains(), this::isStarting);
    }

    public Iterable<? extends MacroTrain> getInboundTrains() {
        return Iterables.filter(getTrains(), this::isInbound);
    }

    public Iterable<? extends MacroTrain> getOutboundTrains() {
        return Iterables.filter(getTrains(), this::isOutbound);
    }

    public Iterable<? extends MacroTrainPathEntry> getConnectionEntries(ConnectionEntryDirection dir) {
        // Built from connection events, so the order is by scheduled time and not by insertion.
        return FluentIterable.from(getConnectionEvents(dir)).transform(ConnectionEvent::getPathEntry);
    }

    public Iterable<? extends MacroTrainPathEntry> getConnectionEntries(ConnectionEntryDirection dir, ConnectionEntryTiming timing, ConnectionEntryTimingReferenceType referenceType, MacroTrain referenceTrain) {
        return FluentIterable.from(getConnectionEvents(dir, timing, referenceType, referenceTrain)).transform(ConnectionEvent::getPathEntry);
    }

    public Iterable<? extends MacroTrainPathEntry> getIncomingPathEntries() {
        return getConnectionEntries(ConnectionEntryDirection.INCOMING);
    }

    public Iterable<? extends MacroTrainPathEntry> getIncomingPathEntriesBeforeDeparture(MacroTrain departingTrain) {
        // Uses raw entry times with a strict comparison. The reference train's own entry is
        // included when it also arrives before it departs: a train arriving at 100 and departing
        // at 200 lists itself.
        Preconditions.checkArgument(containsTrain(departingTrain), "Unknown train: %s", departingTrain);
        MacroTrainPathEntry otherTrainEntry = getEntry(departingTrain);
        Preconditions.checkArgument(otherTrainEntry.isDeparture(), "Train does not depart from this connection: %s", departingTrain);
        return Iterables.filter(getPathEntries(), Predicates.and(
                MacroTrainPathEntry::isArrival,
                e -> e.getArrivalTime() < otherTrainEntry.getDepartureTime()));
    }

    public Iterable<? extends MacroTrainPathEntry> getIncomingPathEntriesBeforeArrival(MacroTrain arrivingTrain) {
        // The strict comparison with its own arrival time leaves the reference train's entry out.
        Preconditions.checkArgument(containsTrain(arrivingTrain), "Unknown train: %s", arrivingTrain);
        MacroTrainPathEntry arrivingTrainEntry = getEntry(arrivingTrain);
        Preconditions.checkArgument(arrivingTrainEntry.isArrival(), "Train does not arrive to this connection: %s", arrivingTrain);
        return Iterables.filter(getPathEntries(), Predicates.and(
                MacroTrainPathEntry::isArrival,
                e -> e.getArrivalTime() < arrivingTrainEntry.getArrivalTime()
        ));
    }

    public Iterable<? extends MacroTrain> getIncomingTrainsBeforeDeparture(MacroTrain other) {
        return Iterables.transform(getIncomingPathEntriesBeforeDeparture(other), MacroTrainPathEntry::getMacroTrain);
    }

    public Iterable<? extends MacroTrain> getIncomingTrainsBeforeArrival(MacroTrain other) {
        return Iterables.transform(getIncomingPathEntriesBeforeArrival(other), MacroTrainPathEntry::getMacroTrain);
    }

    public Iterable<? extends MacroTrainPathEntry> getOutgoingPathEntriesBeforeDeparture(MacroTrain departingTrain) {
        // The strict comparison with its own departure time leaves the reference train's entry
        // out.
        Preconditions.checkArgument(containsTrain(departingTrain), "Unknown train: %s", departingTrain);
        MacroTrainPathEntry otherTrainEntry = getEntry(departingTrain);
        Preconditions.checkArgument(otherTrainEntry.isDeparture(), "Train does not depart from this connection: %s", departingTrain);
        return Iterables.filter(getPathEntries(), Predicates.and(
                MacroTrainPathEntry::isDeparture,
                e -> e.getDepartureTime() < otherTrainEntry.getDepartureTime()));
    }

    public Iterable<? extends MacroTrainPathEntry> getOutgoingPathEntriesBeforeArrival(MacroTrain arrivingTrain) {
        // Keeps departures strictly earlier than the reference arrival, comparing raw entry times.
        Preconditions.checkArgument(containsTrain(arrivingTrain), "Unknown train: %s", arrivingTrain);
        MacroTrainPathEntry otherTrainEntry = getEntry(arrivingTrain);
        Preconditions.checkArgument(otherTrainEntry.isArrival(), "Train does not arrive to this connection: %s", arrivingTrain);
        return Iterables.filter(getPathEntries(), Predicates.and(
                MacroTrainPathEntry::isDeparture,
                e -> e.getDepartureTime() < otherTrainEntry.getArrivalTime()
        ));
    }

    public Iterable<? extends MacroTrainPathEntry> getOutgoingPathEntriesAfterArrival(MacroTrain referenceTrain) {
        // Uses the event-based filter, so a departure at exactly the reference arrival time is
        // included.
        return getConnectionEntries(ConnectionEntryDirection.OUTGOING, ConnectionEntryTiming.AFTER, ConnectionEntryTimingReferenceType.ARRIVAL, referenceTrain);
    }

    public Iterable<? extends MacroTrainPathEntry> getOutgoingPathEntriesAfterDeparture(MacroTrain referenceTrain) {
        // Uses the event-based filter, so only departures strictly after the reference departure
        // are kept.
        return getConnectionEntries(ConnectionEntryDirection.OUTGOING, ConnectionEntryTiming.AFTER, ConnectionEntryTimingReferenceType.DEPARTURE, referenceTrain);
    }

    public Iterable<? extends MacroTrainPathEntry> getOutgoingPathEntries() {
        return getConnectionEntries(ConnectionEntryDirection.OUTGOING);
    }


    public void setOwner(Timetable timetable) {
        // Calling again with the same timetable is allowed, and a different one throws
        // IllegalStateException. The owner is also passed on to every stored connection entry.
        Preconditions.checkArgument(timetable != null);
        Preconditions.checkState(this.timetable == null || this.timetable == timetable, "Cannot reassign the owner of a connection");
        this.timetable = timetable;
        for (MacroTrainsConnectionEntry connectingEntry : connectionEntries) {
            connectingEntry.setOwner(timetable);
        }
    }

    public boolean isValid() {
        return isValid(Predicates.alwaysTrue());
    }

    public boolean isValid(Predicate<MacroTrainPathEntry> entryValidator) {
        // Any RuntimeException raised by these steps is caught, logged with the train numbers and
        // turned into false.
        try {
            // remove any badly linked entry
            Set<MacroTrainPathEntry> validEntries = connectionEntries.stream().map(MacroTrainsConnectionEntry::getTrainPathEntry).filter(entryValidator).collect(Collectors.toSet());
            if (validEntries.size() < 2)
                return false;

            // we need at least an arrival and a departure
            long arrivalsCount = validEntries.stream().filter(MacroTrainPathEntry::isArrival).count();
            long departuresCount = validEntries.stream().filter(MacroTrainPathEntry::isDeparture).count();
            if (arrivalsCount == 0 || departuresCount == 0)
                return false;

            // check we are on a single station
            if (validEntries.stream().map(MacroTrainPathEntry::getControlPoint).distinct().count() != 1) {
                // The warning lists the train numbers of all stored entries, including any the
                // validator dropped.
                logger.warn("Connection between trains {} on more than a single station track", connectionEntries.stream().map(MacroTrainsConnectionEntry::getTrainNumber).collect(Collectors.joining(", ")));
                return false;
            }

            // check each connection lasts no more than 24 hours
            int minTime = validEntries.stream().mapToInt(MacroTrainPathEntry::getEarliestTime).min().orElseThrow(IllegalStateException::new);
            int maxTime = validEntries.stream().mapToInt(MacroTrainPathEntry::getLatestTime).max().orElseThrow(IllegalStateException::new);
            if (maxTime - minTime > 24 * 3600) {
                logger.warn("Connection between trains {} lasts longer than 24 hours", connectionEntries.stream().map(MacroTrainsConnectionEntry::getTrainNumber).collect(Collectors.joining(", ")));
                return false;
            }

            // Runs only after the structural checks pass, so isSupported sees a connection with at
            // least one arrival, one departure and a single control point.
            return isSupported();
        } catch(RuntimeException ex) {
            logger.warn("Cannot calculate connection between trains {}. {}", connectionEntries.stream().map(MacroTrainsConnectionEntry::getTrainNumber).collect(Collectors.joining(", ")), ex.getLocalizedMessage());
            return false;
        }
    }


    public String toString() {
        // Train numbers are joined with " and " in insertion order, followed by the station code
        // and then the description when there is one.
        if (Strings.isNullOrEmpty(description)) {
            return String.format("Connection between %s at %s", String.join(" and ", Iterables.transform(getTrains(),
                    MacroTrain::getTrainNumber)),
                    controlPoint.getMacroStation().getCode());
        } else {
            return String.format("Connection between %s at %s  - %s", String.join(" and ", Iterables.transform(getTrains(),
                    MacroTrain::getTrainNumber)),
                    controlPoint.getMacroStation().getCode(),
                    description);
        }
    }

    public MacroTrainsConnection withMinConnectionTime(int minConnectionTime) {
        // A negative value is clamped to 0, and getMinConnectionTime still raises it to the
        // absolute floor on read.
        if (minConnectionTime < 0) {
            minConnectionTime = 0;
        }
        // Builds a new connection in the same timetable and re-adds every entry through addEntry,
        // so all its checks run again; this connection is left unchanged.
        MacroTrainsConnection newConnection = new MacroTrainsConnection(timetable, controlPoint, minConnectionTime, description);
        for (MacroTrainPathEntry pathEntry : getPathEntries()) {
            newConnection.addEntry(pathEntry);
        }
        return newConnection;
    }

    /**
     * Orders by day-shifted scheduled time; on ties arrivals sort before departures because false
     * orders before true.
     */
    protected static final Comparator<ConnectionEvent> SCHEDULED_TIME_EVENT_COMPARATOR = Comparator.comparing(ConnectionEvent::getScheduledTime).thenComparing(ConnectionEvent::isDeparture);

    /**
     * One arrival or departure of a path entry, with the number of days it is shifted relative to
     * the connection's first entry.
     */
    public static class ConnectionEvent {
        protected final boolean departure;
        protected final MacroTrainPathEntry pathEntry;
        protected final int offsetDays;

        protected ConnectionEvent(boolean departure, MacroTrainPathEntry pathEntry, int offsetDays) {
            this.departure = departure;
            this.pathEntry = pathEntry;
            this.offsetDays = offsetDays;
        }

        public static ConnectionEvent arrival(MacroTrainPathEntry pathEntry, int offsetDays) {
            // Throws IllegalArgumentException unless the entry arrives; the departure factory
            // below does the same for departures.
            Preconditions.checkArgument(pathEntry.isArrival());
            return new ConnectionEvent(false, pathEntry, offsetDays);
        }

        public static ConnectionEvent departure(MacroTrainPathEntry pathEntry, int offsetDays) {
            Preconditions.checkArgument(pathEntry.isDeparture());
            return new ConnectionEvent(true, pathEntry, offsetDays);
        }

        public boolean isDeparture() {
            return departure;
        }

        public boolean isArrival() {
            return !departure;
        }

        public boolean isDirection(ConnectionEntryDirection dir) {
            // OUTGOING matches departures and INCOMING matches arrivals.
            return (dir == ConnectionEntryDirection.OUTGOING) == departure;
        }

        public MacroTrainPathEntry getPathEntry() {
            return pathEntry;
        }

        public int getPublishedTime() {
            // Time of day without the day part: a departure at 90000 publishes as 3600.
            int time = departure ? pathEntry.getDepartureTime() : pathEntry.getArrivalTime();
            return time % (24 * 3600);
        }

        public int getScheduledTime() {
            // Adds the day offset to the entry's own time: an arrival at 600 with offset 1
            // schedules at 87000.
            int time = departure ? pathEntry.getDepartureTime() : pathEntry.getArrivalTime();
            return time + offsetDays * 24 * 3600;
        }

        public String toString() {
            // Shows both times, so a shifted event prints a plain time of day followed by its
            // day-prefixed scheduled time.
            return pathEntry.getMacroTrain().toString() + (departure ? " dep " : " arr ") + pathEntry.getControlPoint().getCode() + " " + formatTime(getPublishedTime()) + " " + formatTime(getScheduledTime());
        }

        private static String formatTime(int s) {
            // Example: 90061 seconds gives 1 day, 1 hour, 1 minute and 1 second, formatted as
            // "01d:01:01:01"; values under a day use only hours, minutes and seconds.
            int d = s / (24 * 3600);
            s %= 24 * 3600;
            int h = s / 3600;
            s %= 3600;
            int m = s / 60;
            s %= 60;
            if (d > 0) {
                return String.format("%02dd:%02d:%02d:%02d", d, h, m, s);
            } else {
                return String.format("%02d:%02d:%02d", h, m, s);
            }
        }
    }

    /**
     * Selects arrivals (INCOMING) or departures (OUTGOING) in the event filters.
     */
    public static enum ConnectionEntryDirection {
        INCOMING,
        OUTGOING;
    }

    /**
     * Whether events before or after the reference time are kept.
     */
    public static enum ConnectionEntryTiming {
        BEFORE,
        AFTER;
    }

    /**
     * Whether the reference time is the reference train's arrival or its departure.
     */
    public static enum ConnectionEntryTimingReferenceType {
        ARRIVAL, DEPARTURE;
    }

    /**
     * Gets the connection event for the given entry in the given direction.
     *
     */
    public ConnectionEvent getConnectionEvent(MacroTrainPathEntry entry, ConnectionEntryDirection dir) {
        // Matches the entry by identity; Iterables.find throws NoSuchElementException when that
        // entry has no event in the given direction.
        return Iterables.find(getConnectionEvents(dir), event -> event.getPathEntry() == entry);
    }

    /**
     * Gets the connection events in the given direction.
     *
     * @param dir direction of the entries
     * @return an iterable of connection events, which may be empty
     */
    public Iterable<? extends ConnectionEvent> getConnectionEvents(ConnectionEntryDirection dir) {
        // A lazy filter: each iteration rebuilds and re-sorts the full event list.
        return Iterables.filter(getConnectionEvents(), event -> event.isDirection(dir));
    }

    /**
     * Gets the connection events (arrivals or departures) happening before or after the reference train.
     *
     * @param timing        before or after
     * @param referenceType reference entity: arrival or departure of the reference train
     * @param referenceTrain    reference train  to use
     * @param dir           direction of the entries. INCOMING to get arrivals; OUTGOING to get departures
     * @return an iterable of connection events, which may be empty
     */
    public Iterable<? extends ConnectionEvent> getConnectionEvents(ConnectionEntryDirection dir, ConnectionEntryTiming timing, ConnectionEntryTimingReferenceType referenceType, MacroTrain referenceTrain) {
        // The reference train must belong to the connection and must have the arrival or departure
        // named by referenceType, or IllegalArgumentException is thrown.
        Preconditions.checkArgument(containsTrain(referenceTrain), "Unknown train: %s", referenceTrain);
        MacroTrainPathEntry referenceEntry = getEntry(referenceTrain);

        switch (referenceType) {
            case ARRIVAL:
                Preconditions.checkArgument(referenceEntry.isArrival(), "Train does not arrive to this connection: %s", referenceTrain);
                break;
            case DEPARTURE:
                Preconditions.checkArgument(referenceEntry.isDeparture(), "Train does not depart from this connection: %s", referenceTrain);
                break;
        }
        // The reference time is the entry's own time without a day offset, while the events are
        // compared by their day-shifted scheduled times.
        int referenceTime = referenceType == ConnectionEntryTimingReferenceType.ARRIVAL ? referenceEntry.getArrivalTime() : referenceEntry.getDepartureTime();
        return Iterables.filter(getConnectionEvents(dir), event -> {
            // The reference train's own entry is always left out, in either direction.
            if (event.getPathEntry() == referenceEntry) {
                return false;
            }
            // edge case: an arrival at the same time as the reference departure counts as incoming before departure
            if (dir == ConnectionEntryDirection.INCOMING && referenceType == ConnectionEntryTimingReferenceType.DEPARTURE && timing == ConnectionEntryTiming.BEFORE && event.getScheduledTime() == referenceTime) {
                return true;
            }
            // edge case: next departure can be right at arrival time; outgoing trains after arrival should include
            if (dir == ConnectionEntryDirection.OUTGOING && referenceType == ConnectionEntryTimingReferenceType.ARRIVAL && timing == ConnectionEntryTiming.AFTER && event.getScheduledTime() == referenceTime) {
                return true;
            }
            // Apart from the two tie cases above, comparisons are strict. For example, with a
            // reference arrival at 36000, a departure at 36000 is kept for AFTER but dropped for
            // BEFORE.
            return timing == ConnectionEntryTiming.AFTER ? event.getScheduledTime() > referenceTime : event.getScheduledTime() < referenceTime;
        });
    }
}
