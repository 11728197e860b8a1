/*
 * Holds the outcome of a stochastic train simulation: the simulation period and a list of trains,
 * each train with ordered path entries, and each entry with actual-time records keyed by run.
 * Trains come either from the model, through addTrain, addPathEntry and addActualData, or from a
 * compact binary stream through readFrom and appendFrom, which read the layout writeTo produces.
 * Objects rebuilt from a stream keep only times, UUIDs and identity strings, so methods that need
 * the model throw IllegalStateException on them. Delay statistics subtract scheduled or published
 * times from actual times, one value per run record; the predicate-free aggregate getters cache
 * theirs in transient fields, while the predicate overloads build fresh ones on every call.
 */
package com.cyrilia.trilogy.simulation.stochastic;

import com.google.common.base.Preconditions;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.google.common.collect.MoreCollectors;
import com.cyrilia.trilogy.ObjectUtils;
import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.simulation.SimulationPeriod;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

/**
 * Root container of the results. Its train list only grows, through addTrain, readFrom and
 * appendFrom, and every train keeps a reference to the instance that created it.
 */
public class SimulationResults {

    /**
     * Used as a format tag, not by Java serialization: writeTo emits it first, and readFrom and
     * appendFrom throw IOException when the leading long differs. A layout change paired with a
     * new value makes older streams fail at once.
     */
    private static final long serialVersionUID = 4L; // version 4

    private final long version = SimulationResults.serialVersionUID;

    /**
     * SimulationPeriod associato ad una determinata simulazione.
     */
    private final SimulationPeriod simulationPeriod;

    /**
     * Creates an empty result set for the given period; trains are added afterwards.
     */
    public SimulationResults(SimulationPeriod simulationPeriod) {
        this.simulationPeriod = simulationPeriod;
    }

    /**
     * Used by filter. The given trains are added by reference, so the new instance shares Train
     * objects whose owner still points to the source results, while its statistics caches start
     * empty.
     */
    private SimulationResults(SimulationPeriod simulationPeriod, Iterable<Train> trains) {
        this(simulationPeriod);
        // The trains field is declared below, but its initializer has already run inside the
        // delegated constructor, so the list is non-null here.
        Iterables.addAll(this.trains, trains);
    }

    /**
     * Lista di corse modellate durante la simulazione, con tutte le informazioni sull'inoltro dei singoli convogli.
     */
    private final List<Train> trains = new ArrayList<>();

    /**
     * Read-only live view: trains added later show up in it, and removal through its iterator is
     * refused.
     */
    public Iterable<Train> getTrains() {
        return Iterables.unmodifiableIterable(trains);
    }

    public int getTrainsCount() {
        return trains.size();
    }

    /**
     * Flattens all entries into a new accessor, train by train in insertion order and each train's
     * entries in their own order. The accessor copies them on construction, so it is a snapshot
     * with its own caches; call again after adding trains or entries.
     */
    public PathEntriesAccessor getEntries() {
        return new PathEntriesAccessor(Iterables.concat(Iterables.transform(trains, Train::getEntries)));
    }

    /**
     * Fixed list of path entries with lazily computed delay statistics. The list is filled only in
     * the constructor and never changed afterwards, which keeps the caches valid once computed.
     */
    public static class PathEntriesAccessor implements Iterable<PathEntry> {

        private final List<PathEntry> entries = new ArrayList<>();

        public PathEntriesAccessor(Iterable<PathEntry> data) {
            Iterables.addAll(entries, data);
        }

        /**
         * Keeps the entries whose model entry satisfies the predicate and copies them into a new
         * accessor. PathEntry.test throws IllegalStateException for entries rebuilt from a stream,
         * and the constructor consumes the filtered view at once, so that exception surfaces here.
         */
        public PathEntriesAccessor filter(Predicate<? super MacroTrainPathEntry> entryPredicate) {
            return new PathEntriesAccessor(FluentIterable.from(entries).filter(e -> e.test(entryPredicate)));
        }

        public int getEntriesCount() {
            return entries.size();
        }

        @Override
        public Iterator<PathEntry> iterator() {
        	return entries.iterator();
        }

        /**
         * Cache filled on the first call to getArrivalDelay; transient and null until then.
         */
        private transient DescriptiveStatistics arrivalDelayStatistics;

        /**
         * Adds one value per actual record of every entry that has a scheduled arrival: actual
         * arrival minus scheduled arrival. An entry scheduled at 3600 whose runs arrive at 3660
         * and 3540 adds 60 and -60. The method is synchronized, so concurrent callers build the
         * cache only once. The same instance is returned afterwards, so values a caller adds to it
         * change what later calls see.
         */
        public synchronized DescriptiveStatistics getArrivalDelay() {
            if (arrivalDelayStatistics == null) {
                arrivalDelayStatistics = new DescriptiveStatistics();
                for (PathEntry pathEntry : entries) {
                    // Skipping entries without a scheduled arrival keeps the subtraction in
                    // addArrivalDelays from unboxing a null.
                    if (pathEntry.scheduledArrival != null)
                        pathEntry.addArrivalDelays(arrivalDelayStatistics);
                }
            }
            return arrivalDelayStatistics;
        }

        /**
         * Cache filled on the first call to getDepartureDelay.
         */
        private transient DescriptiveStatistics departureDelayStatistics;

        /**
         * Same scheme as getArrivalDelay but for departures: each actual departure minus the
         * entry's scheduled departure, only for entries that have one, computed once under the
         * accessor's lock.
         */
        public synchronized DescriptiveStatistics getDepartureDelay() {
            if (departureDelayStatistics == null) {
                departureDelayStatistics = new DescriptiveStatistics();
                for (PathEntry pathEntry : entries) {
                    if (pathEntry.scheduledDeparture != null)
                        pathEntry.addDepartureDelays(departureDelayStatistics);
                }
            }
            return departureDelayStatistics;
        }
    }
    
    /**
     * Returns the first train with this number in list order. The limit(1) matters:
     * MoreCollectors.toOptional throws IllegalArgumentException when more than one element reaches
     * it, and the same number can appear once per day index.
     */
    public Optional<Train> getTrainByNumber(String trainNumber) {
        return trains.stream()
        		.filter(t -> t.getTrainNumber().equals(trainNumber))
        		.limit(1)
        		.collect(MoreCollectors.toOptional());
    }

    /**
     * Finds the train by number and day index. There is no limit here, so a second train with the
     * same pair makes toOptional throw IllegalArgumentException. appendFrom relies on this lookup
     * to merge a stream into existing trains.
     */
    public Optional<Train> getCourse(String trainNumber, int dayIndex) {
        return trains.stream()
                .filter(t -> t.getTrainNumber().equals(trainNumber) && t.getDayIndex() == dayIndex)
                .collect(MoreCollectors.toOptional());
    }

    /**
     * Lazy view that tests each train's model course on every iteration. For trains rebuilt by
     * readFrom or appendFrom, the predicate receives a null course.
     */
    public Iterable<Train> getTrains(Predicate<? super MacroTrainCourse> trainMatcher) {
        return Iterables.filter(trains, input -> trainMatcher.test(input.course));
    }

    /**
     * Builds a new result set with the same period that holds the matching trains. The constructor
     * consumes the view at once, so trains added here later do not reach the copy.
     */
    public SimulationResults filter(Predicate<? super MacroTrainCourse> trainMatcher) {
        return new SimulationResults(simulationPeriod, Iterables.filter(trains, input -> trainMatcher.test(input.course)));
    }
    
    public SimulationPeriod getSimulationPeriod() {
        return simulationPeriod;
    }

    /**
     * Cache for the unfiltered origin departure delay; null until first requested.
     */
    private transient DescriptiveStatistics originDelayStatistics;

    /**
     * For each train, takes the first entry that has actual data and adds actual departure minus
     * scheduled departure for each run. Computed once under this object's lock; trains added
     * afterwards are not reflected in the cached result.
     */
    public synchronized DescriptiveStatistics getOriginDepartureDelay() {
        if (originDelayStatistics == null) {
            originDelayStatistics = new DescriptiveStatistics();
            for (Train train: getTrains()) {
                train.getFirstEntry().addDepartureDelays(originDelayStatistics);
            }
        }
        return originDelayStatistics;
    }
    
    /**
     * Uncached variant: the predicate can differ between calls, so a new DescriptiveStatistics is
     * filled from the filtered trains each time.
     */
    public DescriptiveStatistics getOriginDepartureDelay(Predicate<? super MacroTrainCourse> trainMatcher) {
        DescriptiveStatistics statistics = new DescriptiveStatistics();
        for (Train train: getTrains(trainMatcher))
            train.getFirstEntry().addDepartureDelays(statistics);
        return statistics;
    }
    
    /**
     * Cache for the unfiltered destination arrival delay.
     */
    private transient DescriptiveStatistics destinationDelayStatistics;

    /**
     * Uses each train's last entry with actual data and adds actual arrival minus scheduled
     * arrival for each run. Computed on the first call and then returned as is.
     */
    public DescriptiveStatistics getDestinationArrivalDelay() {
        if (destinationDelayStatistics == null) {
            destinationDelayStatistics = new DescriptiveStatistics();
            for (Train train: getTrains()) {
                train.getLastEntry().addArrivalDelays(destinationDelayStatistics);
            }
        }
        return destinationDelayStatistics;
    }
    
    /**
     * Fresh statistics over the last entries with actual data of the matching trains, one value
     * per run.
     */
    public DescriptiveStatistics getDestinationArrivalDelay(Predicate<? super MacroTrainCourse> trainMatcher) {
        DescriptiveStatistics statistics = new DescriptiveStatistics();
        for (Train train: getTrains(trainMatcher))
            train.getLastEntry().addArrivalDelays(statistics);
        return statistics;
    }
    
    /**
     * Cache for origin delays measured against published rather than scheduled times.
     */
    private transient DescriptiveStatistics originPublishedDelayStatistics;

    /**
     * Like getOriginDepartureDelay but subtracts the published departure. A train published to
     * leave at 7200 that leaves at 7260 and 7200 in two runs adds 60 and 0.
     */
    public synchronized DescriptiveStatistics getOriginPublishedDepartureDelay() {
        if (originPublishedDelayStatistics == null) {
            originPublishedDelayStatistics = new DescriptiveStatistics();
            for (Train train: getTrains()) {
                train.getFirstEntry().addPublishedDepartureDelays(originPublishedDelayStatistics);
            }
        }
        return originPublishedDelayStatistics;
    }
    
    /**
     * Filtered, uncached form of the published origin delay.
     */
    public DescriptiveStatistics getOriginPublishedDepartureDelay(Predicate<? super MacroTrainCourse> trainMatcher) {
        DescriptiveStatistics statistics = new DescriptiveStatistics();
        for (Train train: getTrains(trainMatcher))
            train.getFirstEntry().addPublishedDepartureDelays(statistics);
        return statistics;
    }
    
    /**
     * Cache for destination delays measured against published arrival times.
     */
    private transient DescriptiveStatistics destinationPublishedDelayStatistics;
    
    /**
     * Adds, for each run, the actual arrival minus the published arrival at the last entry with
     * actual data, computing the statistics on the first call only.
     */
    public DescriptiveStatistics getDestinationPublishedArrivalDelay() {
        if (destinationPublishedDelayStatistics == null) {
            destinationPublishedDelayStatistics = new DescriptiveStatistics();
            for (Train train: getTrains()) {
                train.getLastEntry().addPublishedArrivalDelays(destinationPublishedDelayStatistics);
            }
        }
        return destinationPublishedDelayStatistics;
    }
    
    /**
     * Filtered, uncached form of the published destination delay.
     */
    public DescriptiveStatistics getDestinationPublishedArrivalDelay(Predicate<? super MacroTrainCourse> trainMatcher) {
        DescriptiveStatistics statistics = new DescriptiveStatistics();
        for (Train train: getTrains(trainMatcher))
            train.getLastEntry().addPublishedArrivalDelays(statistics);
        return statistics;
    }
    
    @Override
    public int hashCode() {
        // Only the trains count here, matching equals. The period does not, so two results with
        // equal trains but different periods are equal and hash alike.
        int hash = 5;
        hash = 53 * hash + Objects.hashCode(this.trains);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SimulationResults other = (SimulationResults) obj;
        // List equality, so the trains must match pairwise and in the same order.
        if (!Objects.equals(this.trains, other.trains)) {
            return false;
        }
        return true;
    }

    /**
     * Rebuilds results from the layout writeTo produces: the format tag; period start and end,
     * each as epoch day plus second of day; three index-to-UUID dictionaries for stations, station
     * tracks and line tracks; then each train with its entries, and each entry with its run
     * records. The stream has no field markers, so the reads must follow the writes in exactly the
     * same order.
     */
    public static SimulationResults readFrom(ObjectInput in) throws IOException {
        long serialVersionUID = in.readLong();
        if (serialVersionUID != SimulationResults.serialVersionUID) {
            throw new IOException("Invalid serialized object");
        }
        long periodStartDate = in.readLong();
        int periodStartTime = in.readInt();
        long periodEndDate = in.readLong();
        int periodEndTime = in.readInt();
        LocalDateTime startDateTime = LocalDate.ofEpochDay(periodStartDate).atTime(LocalTime.ofSecondOfDay(periodStartTime));
        // The period built here ends one second after the end date and second of day read from the
        // stream. For example, epoch day 0 at second 86399 becomes the start of epoch day 1.
        LocalDateTime endDateTime = LocalDate.ofEpochDay(periodEndDate).atTime(LocalTime.ofSecondOfDay(periodEndTime)).plusSeconds(1L);
        SimulationPeriod simulationPeriod = new SimulationPeriod(startDateTime, endDateTime);
        SimulationResults simulationResults = new SimulationResults(simulationPeriod);
        // Maps the integer stored in place of each UUID back to the string. The key is the index
        // because the index is what each entry carries.
        Map<Integer, String> stationsDict = new HashMap<>();
        int stationsDictSize = in.readInt();
        for (int i = 0; i < stationsDictSize; ++i) {
            String uuid = in.readUTF();
            int index = in.readInt();
            stationsDict.put(index, uuid);
        }
        Map<Integer, String> stationTracksDict = new HashMap<>();
        int stationTracksDictSize = in.readInt();
        for (int i = 0; i < stationTracksDictSize; ++i) {
            String uuid = in.readUTF();
            int index = in.readInt();
            stationTracksDict.put(index, uuid);
        }
        Map<Integer, String> lineTracksDict = new HashMap<>();
        int lineTracksDictSize = in.readInt();
        for (int i = 0; i < lineTracksDictSize; ++i) {
            String uuid = in.readUTF();
            int index = in.readInt();
            lineTracksDict.put(index, uuid);
        }
        int trainCount = in.readInt();
        for (int i = 0; i < trainCount; ++i) {
            String trainNumber = in.readUTF();
            int dayIndex = in.readInt();
            int courseIndex = in.readInt();
            String trainset = in.readUTF();
            String category = in.readUTF();
            // new Color(int) reads only the low 24 bits and yields an opaque color, which matches
            // the alpha-free value writeTo stores.
            Color color = new Color(in.readInt());
            // Deserialized trains have no model course, so course-dependent methods such as test,
            // getCollection or getBundleName throw IllegalStateException on them.
            Train train = simulationResults.addTrain(trainNumber, dayIndex, courseIndex, trainset, category, color);
            int trainPathEntryCount = in.readInt();
            for (int j = 0; j < trainPathEntryCount; ++j) {
                int entryIndex = in.readInt();
                // Times are read as ints and boxed on the way into addPathEntry, so every rebuilt
                // entry has all four times non-null.
                int scheduledArrival = in.readInt();
                int scheduledDeparture = in.readInt();
                int publishedArrival = in.readInt();
                int publishedDeparture = in.readInt();
                String stationUUID = stationsDict.get(in.readInt());
                // HashMap.get returns null for an index with no dictionary entry. This is how the
                // -1 that writeTo emits for an absent track comes back as null, as long as no
                // dictionary used -1 as an index.
                String stationTrackUUID = stationTracksDict.get(in.readInt());
                String lineTrackUUID = lineTracksDict.get(in.readInt());
                // The type is stored as its ordinal, so the order of the PathEntryType constants
                // is part of the format. An ordinal outside the array raises
                // ArrayIndexOutOfBoundsException.
                PathEntryType type = PathEntryType.values()[in.readInt()];
                PathEntry pathEntry = train.addPathEntry(entryIndex, scheduledArrival, scheduledDeparture, publishedArrival, publishedDeparture, stationUUID, stationTrackUUID, lineTrackUUID, type);
                int actualDataCount = in.readInt();
                for (int k = 0; k < actualDataCount; ++k) {
                    int runIndex = in.readInt();
                    int actualArrival = in.readInt();
                    int actualDeparture = in.readInt();
                    String actualStationTrackUUID = stationTracksDict.get(in.readInt());
                    String actualLineTrackUUID = lineTracksDict.get(in.readInt());
                    // The run key is rebuilt from the run index, zero-padded to five digits: run 7
                    // becomes 00007, and run 123456 keeps all six digits.
                    pathEntry.addActualData(String.format("%05d", runIndex), runIndex, actualArrival, actualDeparture, actualStationTrackUUID, actualLineTrackUUID);
                }
            }
        }
        return simulationResults;
    }
    
    /**
     * Merges another stream of the same layout into this object. The tag and the period must match
     * this object's, otherwise IOException is thrown before any train is touched. Trains are
     * matched by number and day index and entries by index; existing ones are reused and missing
     * ones are created from the stream.
     */
    public void appendFrom(ObjectInput in) throws IOException {
        long serialVersionUID = in.readLong();
        if (serialVersionUID != SimulationResults.serialVersionUID) {
            throw new IOException("Invalid serialized object");
        }
        long periodStartDate = in.readLong();
        int periodStartTime = in.readInt();
        long periodEndDate = in.readLong();
        int periodEndTime = in.readInt();
        LocalDateTime startDateTime = LocalDate.ofEpochDay(periodStartDate).atTime(LocalTime.ofSecondOfDay(periodStartTime));
        LocalDateTime endDateTime = LocalDate.ofEpochDay(periodEndDate).atTime(LocalTime.ofSecondOfDay(periodEndTime)).plusSeconds(1L);
        SimulationPeriod simulationPeriod = new SimulationPeriod(startDateTime, endDateTime);
        // Compares start and end separately against a period built with the same one-second
        // adjustment that readFrom applies.
        if (!simulationPeriod.getStartDateTime().equals(this.simulationPeriod.getStartDateTime())
                || !simulationPeriod.getEndDateTime().equals(this.simulationPeriod.getEndDateTime()))
            throw new IOException("Different simulationPeriod");
        Map<Integer, String> stationsDict = new HashMap<>();
        int stationsDictSize = in.readInt();
        for (int i = 0; i < stationsDictSize; ++i) {
            String uuid = in.readUTF();
            int index = in.readInt();
            stationsDict.put(index, uuid);
        }
        Map<Integer, String> stationTracksDict = new HashMap<>();
        int stationTracksDictSize = in.readInt();
        for (int i = 0; i < stationTracksDictSize; ++i) {
            String uuid = in.readUTF();
            int index = in.readInt();
            stationTracksDict.put(index, uuid);
        }
        Map<Integer, String> lineTracksDict = new HashMap<>();
        int lineTracksDictSize = in.readInt();
        for (int i = 0; i < lineTracksDictSize; ++i) {
            String uuid = in.readUTF();
            int index = in.readInt();
            lineTracksDict.put(index, uuid);
        }
        int trainCount = in.readInt();
        for (int i = 0; i < trainCount; ++i) {
            String trainNumber = in.readUTF();
            int dayIndex = in.readInt();
            int courseIndex = in.readInt();
            String trainset = in.readUTF();
            String category = in.readUTF();
            Color color = new Color(in.readInt());
            // An existing train keeps its own course index, trainset, category and color; the
            // values just read are used only when getCourse finds nothing. getCourse throws
            // IllegalArgumentException if this object already holds two trains with the same
            // number and day.
            Train train = getCourse(trainNumber, dayIndex).orElseGet(() -> addTrain(trainNumber, dayIndex, courseIndex, trainset, category, color));
            int trainPathEntryCount = in.readInt();
            for (int j = 0; j < trainPathEntryCount; ++j) {
                int entryIndex = in.readInt();
                int scheduledArrival = in.readInt();
                int scheduledDeparture = in.readInt();
                int publishedArrival = in.readInt();
                int publishedDeparture = in.readInt();
                String stationUUID = stationsDict.get(in.readInt());
                String stationTrackUUID = stationTracksDict.get(in.readInt());
                String lineTrackUUID = lineTracksDict.get(in.readInt());
                PathEntryType type = PathEntryType.values()[in.readInt()];
                // When an entry with this index already exists, the scheduled, published, UUID and
                // type values read from the stream are discarded, and only the records below are
                // added to it.
                PathEntry pathEntry = train.getEntryAt(entryIndex).orElseGet(() -> train.addPathEntry(entryIndex, scheduledArrival, scheduledDeparture, publishedArrival, publishedDeparture, stationUUID, stationTrackUUID, lineTrackUUID, type));
                int actualDataCount = in.readInt();
                // Records are appended without looking at the run keys already present, so each
                // call adds every record it reads.
                for (int k = 0; k < actualDataCount; ++k) {
                    int runIndex = in.readInt();
                    int actualArrival = in.readInt();
                    int actualDeparture = in.readInt();
                    String actualStationTrackUUID = stationTracksDict.get(in.readInt());
                    String actualLineTrackUUID = lineTracksDict.get(in.readInt());
                    pathEntry.addActualData(String.format("%05d", runIndex), runIndex, actualArrival, actualDeparture, actualStationTrackUUID, actualLineTrackUUID);
                }
            }
        }
    }
    
    /**
     * Writes the layout that readFrom and appendFrom expect, in two passes. The first pass only
     * feeds every UUID to the three StringDict objects. The dictionaries come before the trains in
     * the stream, so they must already hold every UUID the second pass turns into an index.
     */
    public void writeTo(ObjectOutput out) throws IOException {
        StringDict stationsDict = new StringDict();
        StringDict stationTracksDict = new StringDict();
        StringDict lineTracksDict = new StringDict();
        for (Train train : trains) {
            for (PathEntry entry : train.entries) {
                stationsDict.getIndex(entry.stationUUID);
                if (entry.stationTrackUUID != null)
                    stationTracksDict.getIndex(entry.stationTrackUUID);
                if (entry.lineTrackUUID != null)
                    lineTracksDict.getIndex(entry.lineTrackUUID);
                for (PathEntryActualData actualData : entry.actualData) {
                    if (actualData.stationTrackUUID != null)
                        stationTracksDict.getIndex(actualData.stationTrackUUID);
                    if (actualData.lineTrackUUID != null)
                        lineTracksDict.getIndex(actualData.lineTrackUUID);
                }
            }
        }
        out.writeLong(SimulationResults.serialVersionUID);
        // Start and end each go out as epoch day plus second of day; the readers add one second to
        // the decoded end.
        out.writeLong(simulationPeriod.getStartDate().toEpochDay());
        out.writeInt(simulationPeriod.getStartTime().toSecondOfDay());
        out.writeLong(simulationPeriod.getEndDate().toEpochDay());
        out.writeInt(simulationPeriod.getEndTime().toSecondOfDay());
        out.writeInt(stationsDict.size());
        // Each dictionary is written as its size followed by UUID and index pairs, in the order
        // readFrom reads them.
        for (Map.Entry<String, Integer> entry : stationsDict) {
            out.writeUTF(entry.getKey());
            out.writeInt(entry.getValue());
        }
        out.writeInt(stationTracksDict.size());
        for (Map.Entry<String, Integer> entry : stationTracksDict) {
            out.writeUTF(entry.getKey());
            out.writeInt(entry.getValue());
        }
        out.writeInt(lineTracksDict.size());
        for (Map.Entry<String, Integer> entry : lineTracksDict) {
            out.writeUTF(entry.getKey());
            out.writeInt(entry.getValue());
        }
        out.writeInt(trains.size());
        for (Train train : trains) {
            out.writeUTF(train.trainNumber);
            out.writeInt(train.dayIndex);
            out.writeInt(train.courseIndex);
            out.writeUTF(train.trainset);
            out.writeUTF(train.category);
            // The mask keeps only the red, green and blue bits and drops alpha from getRGB;
            // readFrom rebuilds an opaque color from this.
            out.writeInt(train.color.getRGB() & 0xffffff);
            List<PathEntry> entries = train.entries;
            out.writeInt(entries.size());
            for (PathEntry entry : entries) {
                out.writeInt(entry.index);
                // The argument order passed to ObjectUtils.coalesce differs by slot. Arrival slots
                // list the arrival first and departure slots list the departure first. Published
                // slots list the published time ahead of both scheduled times.
                out.writeInt(ObjectUtils.coalesce(entry.scheduledArrival, entry.scheduledDeparture));
                out.writeInt(ObjectUtils.coalesce(entry.scheduledDeparture, entry.scheduledArrival));
                out.writeInt(ObjectUtils.coalesce(entry.publishedArrival, entry.scheduledArrival, entry.scheduledDeparture));
                out.writeInt(ObjectUtils.coalesce(entry.publishedDeparture, entry.scheduledDeparture, entry.scheduledArrival));
                out.writeInt(stationsDict.getIndex(entry.stationUUID));
                // -1 marks an absent track; the readers turn it back into null.
                out.writeInt(entry.stationTrackUUID == null ? -1 : stationTracksDict.getIndex(entry.stationTrackUUID));
                out.writeInt(entry.lineTrackUUID == null ? -1 : lineTracksDict.getIndex(entry.lineTrackUUID));
                out.writeInt(entry.type.ordinal());
                List<PathEntryActualData> actualDatas = entry.actualData;
                out.writeInt(actualDatas.size());
                for (PathEntryActualData actualData : actualDatas) {
                    // Only the run index is stored, not the run key. The readers rebuild the key
                    // as the five-digit padded index, so a key in any other form does not survive
                    // a round trip.
                    out.writeInt(actualData.runIndex);
                    out.writeInt(ObjectUtils.coalesce(actualData.actualArrival, actualData.actualDeparture));
                    out.writeInt(ObjectUtils.coalesce(actualData.actualDeparture, actualData.actualArrival));
                    out.writeInt(actualData.stationTrackUUID == null ? -1 : stationTracksDict.getIndex(actualData.stationTrackUUID));
                    out.writeInt(actualData.lineTrackUUID == null ? -1 : lineTracksDict.getIndex(actualData.lineTrackUUID));
                }
            }
        }
    }
    
    /**
     * Registers a train built from a model course. The caller then adds its entries and their run
     * records through the returned Train.
     */
    public Train addTrain(MacroTrainCourse course) {
        Train train = new Train(this, course);
        trains.add(train);
        return train;
    }

    /**
     * Stream-side counterpart used by readFrom and appendFrom, with no model course.
     */
    private Train addTrain(String trainNumber, int dayIndex, int courseIndex, String trainset, String category, Color color) {
        Train train = new Train(this, trainNumber, dayIndex, courseIndex, trainset, category, color);
        trains.add(train);
        return train;
    }
    
    /**
     * One train course in the results with its ordered path entries. Identity fields are copied
     * out of the model course when the train is built. The course itself is transient and is null
     * on rebuilt trains.
     */
    public static class Train {

        /**
         * Model-backed constructor. Everything except the entries is taken from the course here,
         * so later changes to the course do not show in these final fields.
         */
        private Train(SimulationResults owner, MacroTrainCourse course) {
            this.owner = owner;
            this.course = course;
            this.dayIndex = course.getDayIndex();
            this.courseIndex = course.getCourseIndex();
            this.trainNumber = course.getTrainNumber();
            this.trainset = course.getTrainset().getName();
            this.category = course.getCategory().getName();
            this.color = course.getColor();
            this.bundleFolder = course.getBundle().getFolder();
            this.bundleName = course.getBundle().getName();
        }

        /**
         * Stream-backed constructor. The course and bundle fields are left null, and that null
         * course is what the checks in the course-dependent methods detect.
         */
        private Train(SimulationResults owner, String trainNumber, int dayIndex, int courseIndex, String trainset, String category, Color color) {
            this.owner = owner;
            this.course = null;
            this.trainNumber = trainNumber;
            this.dayIndex = dayIndex;
            this.courseIndex = courseIndex;
            this.trainset = trainset;
            this.category = category;
            this.color = color;
            this.bundleFolder = null;
            this.bundleName = null;
        }
        
        private final transient MacroTrainCourse course;
        private final int dayIndex;
        private final int courseIndex;
        private final String trainNumber;
        private final String trainset;
        private final String category;
        private final Color color;
        private final String bundleFolder;
        private final String bundleName;

        /**
         * Entries in the order they were added. getFirstEntry, getLastEntry, isOrigin and
         * isDestination depend on this order rather than on the index values.
         */
        private final List<PathEntry> entries = new ArrayList<>();

        /**
         * Wraps a model path entry and appends it, so entries have to be added in path order.
         */
        public PathEntry addPathEntry(MacroTrainPathEntry entry) {
            PathEntry pathEntry = new PathEntry(this, entry);
            entries.add(pathEntry);
            return pathEntry;
        }
        
        /**
         * Appends an entry built from raw values; the stream readers use it and pass the index
         * read from the stream.
         */
        public PathEntry addPathEntry(int index, Integer scheduledArrival, Integer scheduledDeparture, Integer publishedArrival, Integer publishedDeparture, String stationUUID, String stationTrackUUID, String lineTrackUUID, PathEntryType type) {
            PathEntry pathEntry = new PathEntry(this, index, scheduledArrival, scheduledDeparture, publishedArrival, publishedDeparture, stationUUID, stationTrackUUID, lineTrackUUID, type);
            entries.add(pathEntry);
            return pathEntry;
        }
        
        private final transient SimulationResults owner;

        public int getDayIndex() {
            return dayIndex;
        }
        
        public String getTrainNumber() {
            return trainNumber;
        }

        public String getTrainset() {
            return trainset;
        }

        public String getCategory() {
            return category;
        }

        /**
         * This accessor and the ones after it up to getGroup throw IllegalStateException on trains
         * rebuilt from a stream, where the course is null.
         */
        public String getBundleFolder() {
            Preconditions.checkState(course != null, "This method is not available on deserialized objects");
            return bundleFolder;
        }
        
        public String getBundleName() {
            Preconditions.checkState(course != null, "This method is not available on deserialized objects");
            return bundleName;
        }
        
        public String getCollection() {
            Preconditions.checkState(course != null, "This method is not available on deserialized objects");
            return course.getCollectionName();
        }
        
        public String getOperator() {
            Preconditions.checkState(course != null, "This method is not available on deserialized objects");
            return course.getOperatorName();
        }

        public String getGroup() {
            Preconditions.checkState(course != null, "This method is not available on deserialized objects");
            return course.getGroupName();
        }

        /**
         * Read-only live view of the entries.
         */
        public Iterable<PathEntry> getEntries() {
            return Iterables.unmodifiableIterable(entries);
        }

        /**
         * Linear search by the entry's index value, not by list position. If indices repeat,
         * findAny does not specify which match is returned.
         */
        public Optional<PathEntry> getEntryAt(int index) {
            return entries.stream().filter(e -> e.index == index).findAny();
        }

        /**
         * The origin as seen by the results: the first entry in list order with at least one
         * actual record, which is not necessarily the path's first entry. Returns null when no
         * entry has records.
         */
        public PathEntry getFirstEntry() {
            for (PathEntry entry : entries) {
                if (entry.hasActualData())
                    return entry;
            }
            return null;
        }

        /**
         * Scans the whole list and keeps the last entry with records; null when no entry has any.
         */
        public PathEntry getLastEntry() {
            PathEntry lastEntry = null;
            for (PathEntry entry : entries) {
                if (entry.hasActualData()) {
                    lastEntry = entry;
                }
            }
            return lastEntry;
        }

        /**
         * Delegates to the cached statistics of the first entry with records. That getter returns
         * null when the entry has no scheduled departure.
         */
        public DescriptiveStatistics getOriginDepartureDelay() {
            return getFirstEntry().getDepartureDelay();
        }

        /**
         * Delegates to the cached arrival statistics of the last entry with records. That getter
         * returns null when the entry has no scheduled arrival.
         */
        public DescriptiveStatistics getDestinationArrivalDelay() {
            return getLastEntry().getArrivalDelay();
        }

        /**
         * Running-time delay between the first and last entries with records, without dwell at
         * either end.
         */
        public DescriptiveStatistics getRunningTimeDelay() {
            return getRunningTimeDelay(getFirstEntry(), getLastEntry(), false);
        }

        public DescriptiveStatistics getRunningTimeDelay(PathEntry from, PathEntry to) {
            return getRunningTimeDelay(from, to, false);
        }

        /**
         * Shorthand that applies the same dwell setting to both ends.
         */
        public DescriptiveStatistics getRunningTimeDelay(PathEntry from, PathEntry to, boolean includeDwellTime) {
            return getRunningTimeDelay(from, to, includeDwellTime, includeDwellTime);
        }

        /**
         * For each run, adds the delay at to minus the delay at from, i.e. the time gained or lost
         * between the two points. Example without dwell: from is scheduled to depart at 1000 and
         * departs at 1030, giving 30; to is scheduled to arrive at 2000 and arrives at 2090,
         * giving 90; so 60 is added. Records are paired by position, so to must hold at least as
         * many records as from, in the same run order, or next() throws NoSuchElementException.
         */
        public DescriptiveStatistics getRunningTimeDelay(PathEntry from, PathEntry to, boolean includeDwellTimeFrom, boolean includeDwellTimeTo) {
            Preconditions.checkArgument(from.index < to.index);
            // Dwell at an end is counted only at a stop that has the time it needs: a scheduled
            // arrival at from and a scheduled departure at to. Otherwise the flag is cleared and
            // the other time is used.
            includeDwellTimeFrom &= from.scheduledArrival != null && from.getType() == PathEntryType.stop;
            includeDwellTimeTo &= to.scheduledDeparture != null && to.getType() == PathEntryType.stop;
            DescriptiveStatistics descriptiveStatistics = new DescriptiveStatistics();
            // These unboxings need a scheduled departure at from and a scheduled arrival at to
            // wherever dwell is not included.
            int scheduledFrom = includeDwellTimeFrom ? from.scheduledArrival : from.scheduledDeparture;
            int scheduledTo = includeDwellTimeTo ? to.scheduledDeparture : to.scheduledArrival;
            Iterator<PathEntryActualData> iteratorFrom = from.getActualData().iterator();
            Iterator<PathEntryActualData> iteratorTo = to.getActualData().iterator();
            while (iteratorFrom.hasNext()) {
                PathEntryActualData actualDataFrom = iteratorFrom.next();
                PathEntryActualData actualDataTo = iteratorTo.next();
                int actualFrom = includeDwellTimeFrom ? actualDataFrom.actualArrival : actualDataFrom.actualDeparture;
                int actualTo = includeDwellTimeTo ? actualDataTo.actualDeparture : actualDataTo.actualArrival;
                // an early arrival is absorbed by the dwell time
                int delayFrom = includeDwellTimeFrom ? Math.max(0, actualFrom - scheduledFrom) : actualFrom - scheduledFrom;
                int delayTo = actualTo - scheduledTo;
                // A positive value is time lost between the two points. With dwell at from, a
                // scheduled arrival of 900 and an actual one of 880 give delayFrom 0 rather than
                // -20, so a delayTo of 50 records 50.
                descriptiveStatistics.addValue(delayTo - delayFrom);
            }
            return descriptiveStatistics;
        }

        /**
         * Runs the predicate on the model course; throws IllegalStateException on rebuilt trains.
         */
        public boolean test(Predicate<? super MacroTrainCourse> predicate) {
            Preconditions.checkState(course != null, "This method is not available on deserialized objects");
            return predicate.test(course);
        }

        /**
         * Applies the function to the model course and returns its Comparable result; throws
         * IllegalStateException on rebuilt trains.
         */
        public Object evaluate(Function<? super MacroTrainCourse, ? extends Comparable> fn) {
            Preconditions.checkState(course != null, "This method is not available on deserialized objects");
            return fn.apply(course);
        }

        @Override
        public int hashCode() {
            // Day index, course index and color are left out of both the hash and equals. Trains
            // with the same number, trainset, category and entries are therefore equal even on
            // different days.
            int hash = 3;
            hash = 29 * hash + Objects.hashCode(this.trainNumber);
            hash = 29 * hash + Objects.hashCode(this.trainset);
            hash = 29 * hash + Objects.hashCode(this.category);
            hash = 29 * hash + Objects.hashCode(this.entries);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final Train other = (Train) obj;
            if (!Objects.equals(this.trainNumber, other.trainNumber)) {
                return false;
            }
            if (!Objects.equals(this.trainset, other.trainset)) {
                return false;
            }
            if (!Objects.equals(this.category, other.category)) {
                return false;
            }
            if (!Objects.equals(this.entries, other.entries)) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            // Prints number and course index, for example 1234@0; PathEntry.toString uses this as
            // its prefix.
            return trainNumber + "@" + courseIndex;
        }
    }

    /**
     * One point of a train's path: scheduled and published times, station and track UUIDs, stop or
     * pass type, and a list of actual records keyed by run. Codes and the model entry exist only
     * on entries built from the model.
     */
    public static class PathEntry {

        /**
         * Copies values from the model entry. The original times become the scheduled ones.
         * Station track and outbound line track are optional, and their UUID and code stay null
         * when absent. isStop chooses between stop and pass.
         */
        public PathEntry(Train owner, MacroTrainPathEntry entry) {
            this.owner = owner;
            this.entry = entry;
            this.index = entry.getIndex();
            this.scheduledArrival = entry.getOriginalArrivalTime();
            this.scheduledDeparture = entry.getOriginalDepartureTime();
            this.publishedArrival = entry.getPublishedArrivalTime();
            this.publishedDeparture = entry.getPublishedDepartureTime();
            this.stationUUID = entry.getStation().getUUID();
            this.stationCode = entry.getStation().getCode();
            if (entry.getStationTrack() != null) {
                this.stationTrackUUID = entry.getStationTrack().getUUID();
                this.stationTrackCode = entry.getStationTrack().getName();
            }
            else {
                this.stationTrackUUID = null;
                this.stationTrackCode = null;
            }
            MacroEdgeTrack outboundTrack = entry.getOutboundTrack();
            if (outboundTrack != null) {
                this.lineTrackUUID = outboundTrack.getUUID();
                this.lineTrackCode = outboundTrack.getMacroLineCode();
            }
            else {
                this.lineTrackUUID = null;
                this.lineTrackCode = null;
            }
            this.type = entry.isStop() ? PathEntryType.stop : PathEntryType.pass;
        }

        /**
         * Stream-side constructor: no model entry and no codes. Code getters return null, and
         * methods that check for the model entry throw IllegalStateException.
         */
        private PathEntry(Train owner, int index, Integer scheduledArrival, Integer scheduledDeparture, Integer publishedArrival, Integer publishedDeparture, String stationUUID, String stationTrackUUID, String lineTrackUUID, PathEntryType type) {
            this.owner = owner;
            this.entry = null;
            this.index = index;
            this.scheduledArrival = scheduledArrival;
            this.scheduledDeparture = scheduledDeparture;
            this.publishedArrival = publishedArrival;
            this.publishedDeparture = publishedDeparture;
            this.stationUUID = stationUUID;
            this.stationTrackUUID = stationTrackUUID;
            this.lineTrackUUID = lineTrackUUID;
            this.type = type;            
            this.stationCode = null;
            this.stationTrackCode = null;
            this.lineTrackCode = null;
        }

        private final transient MacroTrainPathEntry entry;
        private final int index;
        private final Integer scheduledArrival;
        private final Integer scheduledDeparture;
        private final Integer publishedArrival;
        private final Integer publishedDeparture;
        private final String stationUUID;
        private final String stationCode;
        private final String stationTrackUUID;
        private final String stationTrackCode;
        private final String lineTrackUUID;
        private final String lineTrackCode;
        private final PathEntryType type;

        /**
         * Records in insertion order; getRunningTimeDelay pairs them by position between two
         * entries.
         */
        private final List<PathEntryActualData> actualData = new ArrayList<>();

        @Override
        public int hashCode() {
            // actualData is left out of the hash but compared in equals, so equal entries still
            // hash alike.
            int hash = 7;
            hash = 29 * hash + this.index;
            hash = 29 * hash + Objects.hashCode(this.scheduledArrival);
            hash = 29 * hash + Objects.hashCode(this.scheduledDeparture);
            hash = 29 * hash + Objects.hashCode(this.publishedArrival);
            hash = 29 * hash + Objects.hashCode(this.publishedDeparture);
            hash = 29 * hash + Objects.hashCode(this.stationUUID);
            hash = 29 * hash + Objects.hashCode(this.stationTrackUUID);
            hash = 29 * hash + Objects.hashCode(this.lineTrackUUID);
            hash = 29 * hash + Objects.hashCode(this.type);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final PathEntry other = (PathEntry) obj;
            if (this.index != other.index) {
                return false;
            }
            if (!Objects.equals(this.stationUUID, other.stationUUID)) {
                return false;
            }
            if (!Objects.equals(this.stationTrackUUID, other.stationTrackUUID)) {
                return false;
            }
            if (!Objects.equals(this.lineTrackUUID, other.lineTrackUUID)) {
                return false;
            }
            if (!Objects.equals(this.scheduledArrival, other.scheduledArrival)) {
                return false;
            }
            if (!Objects.equals(this.scheduledDeparture, other.scheduledDeparture)) {
                return false;
            }
            if (!Objects.equals(this.publishedArrival, other.publishedArrival)) {
                return false;
            }
            if (!Objects.equals(this.publishedDeparture, other.publishedDeparture)) {
                return false;
            }
            if (this.type != other.type) {
                return false;
            }
            // Sizes are compared first because the search below only checks that each of this
            // entry's records has a match. Without this check, another entry with extra records
            // would be accepted.
            if (this.actualData.size() != other.actualData.size()) {
                return false;
            }
            // actual data are matched by run key, regardless of their order
            for (Iterator<PathEntryActualData> it = this.actualData.iterator(); it.hasNext();) {
                PathEntryActualData thisActualData = it.next();
                boolean found = false;
                for (PathEntryActualData otherActualData : other.actualData) {
                    if (thisActualData.runKey.equals(otherActualData.runKey)) {
                        if (!Objects.equals(thisActualData, otherActualData)) {
                            return false;
                        }
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public String toString() {
            // The owner prefix reads as number@courseIndex; the code part prints null on entries
            // built from a stream.
            if (owner != null)
                return owner + " " + getType() + "@" + stationCode;
            else
                return getType() + "@" + stationCode;
        }

        public int getIndex() {
            return index;
        }

        /**
         * Compares with the first entry in the owner's list, so it follows insertion order rather
         * than the smallest index.
         */
        public boolean isOrigin() {
            return index == owner.entries.get(0).index;
        }

        /**
         * Compares with the last entry in the owner's list, again by insertion order.
         */
        public boolean isDestination() {
            return index == owner.entries.get(owner.entries.size() - 1).index;
        }

        public Integer getScheduledArrival() {
            return scheduledArrival;
        }

        public Integer getScheduledDeparture() {
            return scheduledDeparture;
        }

        public Integer getPublishedArrival() {
            return publishedArrival;
        }

        public Integer getPublishedDeparture() {
            return publishedDeparture;
        }

        public String getStationUUID() {
            return stationUUID;
        }

        public String getStationCode() {
            return stationCode;
        }

        public String getStationTrackUUID() {
            return stationTrackUUID;
        }

        public String getStationTrackCode() {
            return stationTrackCode;
        }
        
        public String getLineTrackUUID() {
            return lineTrackUUID;
        }

        public String getLineTrackCode() {
            return lineTrackCode;
        }

        public boolean isDeparture() {
            return entry.isDeparture();
        }

        public boolean isArrival() {
            return entry.isArrival();
        }

        /**
         * This accessor and the ones after it up to isOriginalDestination forward to the model
         * entry and throw IllegalStateException on entries rebuilt from a stream.
         */
        public boolean isInterpolation() {
            Preconditions.checkState(entry != null, "This method is not available on deserialized objects");
            return entry.isInterpolation();
        }

        public String getServiceCode() {
            Preconditions.checkState(entry != null, "This method is not available on deserialized objects");
            return entry.getServiceCode();
        }

        public String getInboundServiceCode() {
            Preconditions.checkState(entry != null, "This method is not available on deserialized objects");
            return entry.getInboundServiceCode();
        }

        public String getOutboundServiceCode() {
            Preconditions.checkState(entry != null, "This method is not available on deserialized objects");
            return entry.getOutboundServiceCode();
        }

        public boolean isOriginalOrigin() {
            Preconditions.checkState(entry != null, "This method is not available on deserialized objects");
            return entry.isOriginalOrigin();
        }

        public boolean isOriginalDestination() {
            Preconditions.checkState(entry != null, "This method is not available on deserialized objects");
            return entry.isOriginalDestination();
        }

        public PathEntryType getType() {
            return type;
        }

        /**
         * True once at least one run record has been added; getFirstEntry and getLastEntry depend
         * on it.
         */
        public boolean hasActualData() {
            return !actualData.isEmpty();
        }

        /**
         * Used by PathEntriesAccessor.filter; throws IllegalStateException when there is no model
         * entry.
         */
        public boolean test(Predicate<? super MacroTrainPathEntry> predicate) {
            Preconditions.checkState(entry != null, "This method is not available on deserialized objects");
            return predicate.test(entry);
        }

        public Object evaluate(Function<? super MacroTrainPathEntry, ? extends Comparable> fn) {
            Preconditions.checkState(entry != null, "This method is not available on deserialized objects");
            return fn.apply(entry);
        }

        /**
         * Adds one run's record from the model. The run key must be non-null and non-empty because
         * equals matches records across entries by it.
         */
        public PathEntryActualData addActualData(String runKey, int runIndex, MacroTrainActualPathEntry entry) {
            Preconditions.checkArgument(runKey != null, "runKey cannot be null");
            Preconditions.checkArgument(!runKey.isEmpty(), "runKey cannot be empty");            
            Preconditions.checkArgument(entry != null, "entry cannot be null");            
            PathEntryActualData newActualData = new PathEntryActualData(this, runKey, runIndex, entry);
            actualData.add(newActualData);
            return newActualData;
        }
        
        /**
         * Raw-value variant that the stream readers call with the key rebuilt from the run index.
         */
        public PathEntryActualData addActualData(String runKey, int runIndex, Integer actualArrival, Integer actualDeparture, String stationTrackUUID, String lineTrackUUID) {
            Preconditions.checkArgument(runKey != null, "runKey cannot be null");
            Preconditions.checkArgument(!runKey.isEmpty(), "runKey cannot be empty");            
            PathEntryActualData newActualData = new PathEntryActualData(this, runKey, runIndex, actualArrival, actualDeparture, stationTrackUUID, lineTrackUUID);
            actualData.add(newActualData);
            return newActualData;
        }

        public Iterable<PathEntryActualData> getActualData() {
            return Iterables.unmodifiableIterable(actualData);
        }

        /**
         * Private, but SimulationResults and PathEntriesAccessor can call it as enclosing code.
         * Adds one value per record: actual arrival minus scheduled arrival, so 3725 against 3600
         * gives 125. A null scheduled arrival makes the unboxing throw NullPointerException, which
         * is why the cached getter below checks for it first.
         */
        private void addArrivalDelays(DescriptiveStatistics statistics) {
            for (PathEntryActualData pathEntryActualData : actualData)  {                
                statistics.addValue(pathEntryActualData.actualArrival - scheduledArrival);
            }
        }

        /**
         * Departure counterpart: actual departure minus scheduled departure for each record.
         */
        private void addDepartureDelays(DescriptiveStatistics statistics) {
            for (PathEntryActualData pathEntryActualData : actualData)  {                
                statistics.addValue(pathEntryActualData.actualDeparture - scheduledDeparture);
            }
        }

        /**
         * Cached arrival statistics; stays null while the entry has no scheduled arrival.
         */
        private transient DescriptiveStatistics arrivalDelayStatistics;

        /**
         * Returns null when there is no scheduled arrival instead of building empty statistics.
         * Otherwise it fills the cache once under this entry's lock, and records added after the
         * first call are not reflected.
         */
        public synchronized DescriptiveStatistics getArrivalDelay() {
            if (arrivalDelayStatistics == null && scheduledArrival != null) {
                arrivalDelayStatistics = new DescriptiveStatistics();
                addArrivalDelays(arrivalDelayStatistics);
            }
            return arrivalDelayStatistics;
        }

        private transient DescriptiveStatistics departureDelayStatistics;

        /**
         * Departure counterpart; returns null when there is no scheduled departure.
         */
        public synchronized DescriptiveStatistics getDepartureDelay() {
            if (departureDelayStatistics == null && scheduledDeparture != null) {
                departureDelayStatistics = new DescriptiveStatistics();
                addDepartureDelays(departureDelayStatistics);
            }
            return departureDelayStatistics;
        }

        /**
         * Same as addArrivalDelays but measured from the published arrival: an actual 3725 against
         * a published 3660 gives 65.
         */
        private void addPublishedArrivalDelays(DescriptiveStatistics statistics) {
            for (PathEntryActualData pathEntryActualData : actualData)  {
                statistics.addValue(pathEntryActualData.actualArrival - publishedArrival);
            }
        }

        /**
         * Same as addDepartureDelays but measured from the published departure.
         */
        private void addPublishedDepartureDelays(DescriptiveStatistics statistics) {
            for (PathEntryActualData pathEntryActualData : actualData)  {
                statistics.addValue(pathEntryActualData.actualDeparture - publishedDeparture);
            }
        }

        private transient DescriptiveStatistics publishedArrivalDelayStatistics;

        /**
         * Cached published arrival delay; null when the entry has no published arrival.
         */
        public synchronized DescriptiveStatistics getPublishedArrivalDelay() {
            if (publishedArrivalDelayStatistics == null && publishedArrival != null) {
                publishedArrivalDelayStatistics = new DescriptiveStatistics();
                addPublishedArrivalDelays(publishedArrivalDelayStatistics);
            }
            return publishedArrivalDelayStatistics;
        }

        private transient DescriptiveStatistics publishedDepartureDelayStatistics;

        /**
         * Cached published departure delay; null when the entry has no published departure.
         */
        public synchronized DescriptiveStatistics getPublishedDepartureDelay() {
            if (publishedDepartureDelayStatistics == null && publishedDeparture != null) {
                publishedDepartureDelayStatistics = new DescriptiveStatistics();
                addPublishedDepartureDelays(publishedDepartureDelayStatistics);
            }
            return publishedDepartureDelayStatistics;
        }
        
        /**
         * The train this entry was added to; isOrigin, isDestination and toString read it.
         */
        private transient Train owner;
    }

    /**
     * writeTo stores the ordinal and readFrom indexes values() with it, so reordering or inserting
     * constants changes how existing streams are read.
     */
    public enum PathEntryType {
        stop,
        pass;
    }

    /**
     * One run's actual times at a path entry, identified by its run key. It has its own station
     * and line track fields, separate from the planned ones on the owning entry.
     */
    public static class PathEntryActualData {

        /**
         * Model-backed constructor. It repeats the key and entry checks of PathEntry.addActualData
         * and takes the actual times and the optional station and outbound tracks; the line code
         * is read through the track's macro line.
         */
        private PathEntryActualData(PathEntry owner, String runKey, int runIndex, MacroTrainActualPathEntry entry) {
            Preconditions.checkArgument(runKey != null, "runKey cannot be null");
            Preconditions.checkArgument(!runKey.isEmpty(), "runKey cannot be empty");            
            Preconditions.checkArgument(entry != null, "entry cannot be null");            
            this.owner = owner;
            this.runKey = runKey;
            this.runIndex = runIndex;
            this.actualArrival = entry.getActualArrivalTime();
            this.actualDeparture = entry.getActualDepartureTime();
            if (entry.getStationTrack() != null) {
                this.stationTrackUUID = entry.getStationTrack().getUUID();
                this.stationTrackCode = entry.getStationTrack().getName();
            }
            else {
                this.stationTrackUUID = null;
                this.stationTrackCode = null;
            }
            if (entry.getOutboundTrack() != null) {
                this.lineTrackUUID = entry.getOutboundTrack().getUUID();
                this.lineTrackCode = entry.getOutboundTrack().getMacroLine().getCode();
            }
            else {
                this.lineTrackUUID = null;
                this.lineTrackCode = null;
            }
        }
        
        /**
         * Stream-side constructor without argument checks; both codes stay null.
         */
        private PathEntryActualData(PathEntry owner, String runKey, int runIndex, Integer actualArrival, Integer actualDeparture, String stationTrackUUID, String lineTrackUUID) {
            this.owner = owner;
            this.runKey = runKey;
            this.runIndex = runIndex;
            this.actualArrival = actualArrival;
            this.actualDeparture = actualDeparture;
            this.stationTrackUUID = stationTrackUUID;
            this.stationTrackCode = null;
            this.lineTrackUUID = lineTrackUUID;
            this.lineTrackCode = null;
        }
        
        /**
         * equals matches records across PathEntry instances by this key. The stream stores only
         * the run index, and the readers rebuild the key from it.
         */
        private final String runKey;
        private final int runIndex;
        private final Integer actualArrival;
        private final Integer actualDeparture;
        private final String stationTrackUUID;
        private final String stationTrackCode;
        private final String lineTrackUUID;
        private final String lineTrackCode;

        private final transient PathEntry owner;

        public Integer getActualArrival() {
            return actualArrival;
        }

        public Integer getActualDeparture() {
            return actualDeparture;
        }

        public String getRunKey() {
            return runKey;
        }

        public int getRunIndex() {
            return runIndex;
        }
        
        public String getStationTrackUUID() {
            return stationTrackUUID;
        }

        public String getStationTrackCode() {
            Preconditions.checkState(owner != null, "This method is not available on deserialized objects");
            return stationTrackCode;
        }

        public String getLineTrackUUID() {
            return lineTrackUUID;
        }

        public String getLineTrackCode() {
            Preconditions.checkState(owner != null, "This method is not available on deserialized objects");
            return lineTrackCode;
        }

        /**
         * Null at the origin, i.e. the first entry in the train's list. Otherwise returns actual
         * arrival minus the owner's scheduled arrival, so 5400 against 5340 gives 60.
         */
        public Integer getArrivalDelay() {
            if (owner.isOrigin())
                return null;
            return actualArrival - owner.scheduledArrival;
        }

        /**
         * Null at the destination, i.e. the last entry in the train's list. Otherwise returns
         * actual departure minus the owner's scheduled departure.
         */
        public Integer getDepartureDelay() {
            if (owner.isDestination())
                return null;
            return actualDeparture - owner.scheduledDeparture;
        }

        @Override
        public int hashCode() {
            // runIndex and the track codes are left out of both the hash and equals, so records
            // with the same key, times and track UUIDs are equal.
            int hash = 7;
            hash = 13 * hash + Objects.hashCode(this.runKey);
            hash = 13 * hash + Objects.hashCode(this.actualArrival);
            hash = 13 * hash + Objects.hashCode(this.actualDeparture);
            hash = 13 * hash + Objects.hashCode(this.stationTrackUUID);
            hash = 13 * hash + Objects.hashCode(this.lineTrackUUID);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final PathEntryActualData other = (PathEntryActualData) obj;
            if (!Objects.equals(this.runKey, other.runKey)) {
                return false;
            }
            if (!Objects.equals(this.actualArrival, other.actualArrival)) {
                return false;
            }
            if (!Objects.equals(this.actualDeparture, other.actualDeparture)) {
                return false;
            }
            if (!Objects.equals(this.stationTrackUUID, other.stationTrackUUID)) {
                return false;
            }
            if (!Objects.equals(this.lineTrackUUID, other.lineTrackUUID)) {
                return false;
            }
            return true;
        }
    }

    public static SimulationResultsBuilder builder() {
        return new SimulationResultsBuilder();
    }

}
