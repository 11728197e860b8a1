/*
 * Adds one timetable constraint that links a stop of one train to a stop of another train at the
 * same station. The nested builder collects the two trains, each with an occurrence index and an
 * event, plus transfer time, minimum waiting time, departure delay limits and description. build()
 * turns these into this immutable transformation. transform() first has isValid() confirm that
 * both trains and both station entries exist in the given timetable, then copies the timetable to
 * a mutable one, creates the constraint on it, attaches the two entries and registers the
 * constraint. If a train or entry is missing it logs a warning and hands back the input timetable
 * untouched.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainsTimetableConstraint;
import com.cyrilia.trilogy.macro.train.MacroTrainsTimetableConstraintEvent;
import com.cyrilia.trilogy.timetable.MutableTimetable;
import com.cyrilia.trilogy.timetable.Timetable;

import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateTimetableConstraintTimetableTransformation implements TimetableTransformation {

    private static final Logger logger
            = LoggerFactory.getLogger(CreateTimetableConstraintTimetableTransformation.class);

    /**
     * Compared with each path entry's station code, so both trains' stops are looked up at this
     * one station.
     */
    private final String stationCode;

    /**
     * Event tied to the first train's stop; null becomes ARRIVAL when transform() builds the
     * constraint.
     */
    private final MacroTrainsTimetableConstraintEvent firstTrainEvent;

    private final String firstTrainNumber;

    /**
     * Zero-based occurrence among the first train's path entries at stationCode, not a position in
     * the whole path.
     */
    private final int firstTrainEntryIndex;

    /**
     * Event for the second train's stop; null falls back to DEPARTURE in transform().
     */
    private final MacroTrainsTimetableConstraintEvent secondTrainEvent;

    private final String secondTrainNumber;

    private final int secondTrainEntryIndex;

    /**
     * Passed unchanged to MacroTrainsTimetableConstraint; the builder fills it in seconds and uses
     * 120 unless told otherwise.
     */
    protected final int transferTime;

    protected final int minimumWaitingTime;

    /**
     * Boxed so a null limit can be held; the builder starts both limits from the constraint class
     * defaults.
     */
    protected final Integer departureDelaySoftLimit;

    protected final Integer departureDelayHardLimit;

    /**
     * Free text copied into the constraint; it takes no part in equals() or hashCode().
     */
    protected final String description;

    private CreateTimetableConstraintTimetableTransformation(String stationCode,
            MacroTrainsTimetableConstraintEvent firstTrainEvent,
            String firstTrainNumber, int firstTrainEntryIndex,
            MacroTrainsTimetableConstraintEvent secondTrainEvent,
            String secondTrainNumber, int secondTrainEntryIndex,
            int transferTime, int minimumWaitingTime,
            Integer departureDelaySoftLimit, Integer departureDelayHardLimit,
            String description) {
        this.stationCode = stationCode;
        this.firstTrainEvent = firstTrainEvent;
        this.firstTrainNumber = firstTrainNumber;
        this.firstTrainEntryIndex = firstTrainEntryIndex;
        this.secondTrainEvent = secondTrainEvent;
        this.secondTrainNumber = secondTrainNumber;
        this.secondTrainEntryIndex = secondTrainEntryIndex;
        this.transferTime = transferTime;
        this.minimumWaitingTime = minimumWaitingTime;
        this.departureDelaySoftLimit = departureDelaySoftLimit;
        this.departureDelayHardLimit = departureDelayHardLimit;
        this.description = description;
    }

    /**
     * Performs the same four lookups that transform() later repeats with get(), so transform()
     * never calls get() on an empty Optional. It returns false at the first failure and logs which
     * train or entry was missing.
     */
    private boolean isValid(Timetable originalTimetable) {
        Optional<MacroTrain> maybeFirstTrain
                = originalTimetable.getTrainByNumber(firstTrainNumber);
        if (!maybeFirstTrain.isPresent()) {
            logger.warn("CreateTimetableConstraint requires a valid first "
                    + "train. " + firstTrainNumber + " was not found");
            return false;
        }

        Optional<MacroTrain> maybeSecondTrain
                = originalTimetable.getTrainByNumber(secondTrainNumber);
        if (!maybeSecondTrain.isPresent()) {
            logger.warn("CreateTimetableConstraint requires a valid second "
                    + "train. " + secondTrainNumber + " was not found");
            return false;
        }

        MacroTrain firstTrain = maybeFirstTrain.get();
        MacroTrain secondTrain = maybeSecondTrain.get();

        // Keeps only entries at stationCode, skips firstTrainEntryIndex of them and takes the next
        // one. Example: for a path visiting stations A, B, A, C with stationCode A, index 1 yields
        // the third entry (the second visit to A), while index 2 finds nothing and the check
        // fails.
        Optional<MacroTrainPathEntry> maybeFirstTrainEntry
                = firstTrain.getTrainPath().getEntries().stream()
                        .filter(e -> e.getStation().getCode().equals(stationCode))
                        .skip(firstTrainEntryIndex)
                        .findFirst();
        if (!maybeFirstTrainEntry.isPresent()) {
            logger.warn("CreateTimetableConstraint requires a valid first "
                    + "train entry. " + stationCode + "#" + firstTrainEntryIndex
                    + " was not found");
            return false;
        }

        Optional<MacroTrainPathEntry> maybeSecondTrainEntry
                = secondTrain.getTrainPath().getEntries().stream()
                        .filter(e -> e.getStation().getCode().equals(stationCode))
                        .skip(secondTrainEntryIndex)
                        .findFirst();
        if (!maybeSecondTrainEntry.isPresent()) {
            logger.warn("CreateTimetableConstraint requires a valid second "
                    + "train entry. " + stationCode + "#" + secondTrainEntryIndex
                    + " was not found");
            return false;
        }

        return true;
    }

    @Override
    public Timetable transform(Timetable originalTimetable) {
        // On invalid input the same instance it was given comes back, with nothing added.
        if (!isValid(originalTimetable)) {
            return originalTimetable;
        }

        // Trains and entries are read from originalTimetable; the constraint is the only thing put
        // into the mutable copy.
        MutableTimetable newTimetable = originalTimetable.toMutable();
        // get() cannot fail here because isValid() has just confirmed both trains in the same
        // timetable.
        MacroTrain firstTrain
                = originalTimetable.getTrainByNumber(firstTrainNumber).get();
        MacroTrain secondTrain
                = originalTimetable.getTrainByNumber(secondTrainNumber).get();

        // Same station filter and skip as in isValid(). The two lookups must stay identical, or
        // get() could throw or select a different entry than the one that was validated.
        MacroTrainPathEntry firstEntry
                = firstTrain.getTrainPath().getEntries().stream()
                        .filter(e -> e.getStation().getCode().equals(stationCode))
                        .skip(firstTrainEntryIndex)
                        .findFirst().get();

        MacroTrainPathEntry secondEntry
                = secondTrain.getTrainPath().getEntries().stream()
                        .filter(e -> e.getStation().getCode().equals(stationCode))
                        .skip(secondTrainEntryIndex)
                        .findFirst().get();

        // The constraint is created against the new mutable timetable, not the original.
        MacroTrainsTimetableConstraint constraint
                = new MacroTrainsTimetableConstraint(
                        newTimetable, transferTime, minimumWaitingTime,
                        departureDelaySoftLimit, departureDelayHardLimit,
                        description);

        // The first train's entry is added before the second's. Missing events default to ARRIVAL
        // for the first train and DEPARTURE for the second.
        constraint.addEntry(firstEntry,
                firstTrainEvent == null ? MacroTrainsTimetableConstraintEvent.ARRIVAL
                        : firstTrainEvent);
        constraint.addEntry(secondEntry,
                secondTrainEvent == null ? MacroTrainsTimetableConstraintEvent.DEPARTURE
                        : secondTrainEvent);

        // Registering the constraint is the only change made to the copy.
        newTimetable.addTimetableConstraint(constraint);

        return newTimetable;
    }

    /**
     * Chains every field except description with the multiply-by-59 pattern, covering the same
     * fields that equals() compares.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 59 * hash + Objects.hashCode(this.stationCode);
        hash = 59 * hash + Objects.hashCode(this.firstTrainEvent);
        hash = 59 * hash + Objects.hashCode(this.firstTrainNumber);
        hash = 59 * hash + this.firstTrainEntryIndex;
        hash = 59 * hash + Objects.hashCode(this.secondTrainEvent);
        hash = 59 * hash + Objects.hashCode(this.secondTrainNumber);
        hash = 59 * hash + this.secondTrainEntryIndex;
        hash = 59 * hash + this.transferTime;
        hash = 59 * hash + Objects.hashCode(this.departureDelaySoftLimit);
        hash = 59 * hash + Objects.hashCode(this.departureDelayHardLimit);
        hash = 59 * hash + this.minimumWaitingTime;
        return hash;
    }

    /**
     * Equal when every field except description matches, so two transformations that differ only
     * in description are equal. Ints are compared first, then strings and boxed limits with
     * null-aware Objects.equals, and events by identity.
     */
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
        final CreateTimetableConstraintTimetableTransformation other
                = (CreateTimetableConstraintTimetableTransformation) obj;
        if (this.firstTrainEntryIndex != other.firstTrainEntryIndex) {
            return false;
        }
        if (this.secondTrainEntryIndex != other.secondTrainEntryIndex) {
            return false;
        }
        if (this.transferTime != other.transferTime) {
            return false;
        }
        if (this.minimumWaitingTime != other.minimumWaitingTime) {
            return false;
        }
        if (!Objects.equals(this.stationCode, other.stationCode)) {
            return false;
        }
        if (!Objects.equals(this.firstTrainNumber, other.firstTrainNumber)) {
            return false;
        }
        if (!Objects.equals(this.secondTrainNumber, other.secondTrainNumber)) {
            return false;
        }
        if (this.firstTrainEvent != other.firstTrainEvent) {
            return false;
        }
        if (this.secondTrainEvent != other.secondTrainEvent) {
            return false;
        }
        if (!Objects.equals(this.departureDelayHardLimit, other.departureDelayHardLimit)) {
            return false;
        }
        if (!Objects.equals(this.departureDelaySoftLimit, other.departureDelaySoftLimit)) {
            return false;
        }
        return true;
    }

    /**
     * Entry point of the builder chain, for example atStation(code).withFirstTrain(a,
     * event1).withSecondTrain(b, event2).build().
     */
    public static CreateTimetableConstraintTimetableTransformationBuilder atStation(
            String stationCode) {
        return new CreateTimetableConstraintTimetableTransformationBuilder(stationCode);
    }

    /**
     * Mutable collector for the constructor's twelve arguments. Each with-method sets fields and
     * returns the same builder, and every build() call takes the values current at that moment.
     */
    public static class CreateTimetableConstraintTimetableTransformationBuilder {

        private final String station;

        private MacroTrainsTimetableConstraintEvent firstTrainEvent;
        private String firstTrainNumber;
        /**
         * Default 0 selects the first stop of the train at the station.
         */
        private int firstTrainEntryIndex;

        private MacroTrainsTimetableConstraintEvent secondTrainEvent;
        private String secondTrainNumber;
        private int secondTrainEntryIndex;

        /**
         * Defaults in seconds are 120 for transfer time and 0 for minimum waiting time;
         * description stays null unless set.
         */
        protected int transferTime = 120;
        protected int minimumWaitingTime = 0;
        protected Integer departureDelaySoftLimit
                = MacroTrainsTimetableConstraint.DEFAULT_DEPARTURE_DELAY_SOFT_LIMIT;
        protected Integer departureDelayHardLimit
                = MacroTrainsTimetableConstraint.DEFAULT_DEPARTURE_DELAY_HARD_LIMIT;
        protected String description;

        public CreateTimetableConstraintTimetableTransformationBuilder(
                String station) {
            this.station = station;
        }

        /**
         * Sets all three first-train values together, so a later call replaces all of them. A null
         * event is stored as is and resolved in transform().
         */
        public CreateTimetableConstraintTimetableTransformationBuilder withFirstTrain(
                String trainNumber, int entryIndex, MacroTrainsTimetableConstraintEvent event) {
            firstTrainNumber = trainNumber;
            firstTrainEvent = event;
            firstTrainEntryIndex = entryIndex;
            return this;
        }

        /**
         * Shorthand for the train's first stop at the station, entry index 0.
         */
        public CreateTimetableConstraintTimetableTransformationBuilder withFirstTrain(
                String trainNumber, MacroTrainsTimetableConstraintEvent event) {
            return withFirstTrain(trainNumber, 0, event);
        }

        /**
         * Counterpart of withFirstTrain for the second train, whose null event later becomes
         * DEPARTURE.
         */
        public CreateTimetableConstraintTimetableTransformationBuilder withSecondTrain(
                String trainNumber, int entryIndex, MacroTrainsTimetableConstraintEvent event) {
            secondTrainNumber = trainNumber;
            secondTrainEvent = event;
            secondTrainEntryIndex = entryIndex;
            return this;
        }

        public CreateTimetableConstraintTimetableTransformationBuilder withSecondTrain(
                String trainNumber, MacroTrainsTimetableConstraintEvent event) {
            return withSecondTrain(trainNumber, 0, event);
        }

        public CreateTimetableConstraintTimetableTransformationBuilder withTransferTimeSeconds(
                int timeSeconds) {
            this.transferTime = timeSeconds;
            return this;
        }

        /**
         * Converts to seconds before storing, so 3 minutes is stored as 180.
         */
        public CreateTimetableConstraintTimetableTransformationBuilder withTransferTimeMinutes(
                int timeMinutes) {
            return withTransferTimeSeconds(timeMinutes * 60);
        }

        public CreateTimetableConstraintTimetableTransformationBuilder withDepartureDelaySoftLimitSeconds(
                int delaySeconds) {
            this.departureDelaySoftLimit = delaySeconds;
            return this;
        }

        /**
         * Only seconds are stored; this delegates after multiplying by 60, so 2 minutes becomes a
         * soft limit of 120.
         */
        public CreateTimetableConstraintTimetableTransformationBuilder withDepartureDelaySoftLimitMinutes(
                int delayMinutes) {
            return withDepartureDelaySoftLimitSeconds(delayMinutes * 60);
        }

        public CreateTimetableConstraintTimetableTransformationBuilder withDepartureDelayHardLimitSeconds(
                int delaySeconds) {
            this.departureDelayHardLimit = delaySeconds;
            return this;
        }

        public CreateTimetableConstraintTimetableTransformationBuilder withDepartureDelayHardLimitMinutes(
                int delayMinutes) {
            return withDepartureDelayHardLimitSeconds(delayMinutes * 60);
        }

        /**
         * Minimum waiting time is held in seconds like the other durations and stays 0 when never
         * set.
         */
        public CreateTimetableConstraintTimetableTransformationBuilder withMinimumWaitingTimeSeconds(
                int timeSeconds) {
            this.minimumWaitingTime = timeSeconds;
            return this;
        }

        public CreateTimetableConstraintTimetableTransformationBuilder withMinimumWaitingTimeMinutes(
                int timeMinutes) {
            return withMinimumWaitingTimeSeconds(timeMinutes * 60);
        }

        public CreateTimetableConstraintTimetableTransformationBuilder withDescription(
                String description) {
            this.description = description;
            return this;
        }

        /**
         * Does no checks of its own; whether the trains and stops exist is only tested when
         * transform() runs.
         */
        public CreateTimetableConstraintTimetableTransformation build() {
            return new CreateTimetableConstraintTimetableTransformation(station, firstTrainEvent,
                    firstTrainNumber, firstTrainEntryIndex, secondTrainEvent, secondTrainNumber,
                    secondTrainEntryIndex, transferTime, minimumWaitingTime,
                    departureDelaySoftLimit, departureDelayHardLimit, description);
        }

    }

}
