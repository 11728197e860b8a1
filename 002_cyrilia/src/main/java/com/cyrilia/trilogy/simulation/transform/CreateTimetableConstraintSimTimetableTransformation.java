/*
 * Adds a timetable constraint that links a stop of one train to a stop of another at a single
 * station, and is set up through the nested builder reached via atStation. transform first runs
 * isValid. If any check fails, isValid logs a warning and transform returns the input timetable
 * unchanged. Otherwise transform works on the mutable timetable from toMutable. For every pair of
 * courses with the two train numbers whose chosen stops lie within 12 hours, it attaches a
 * separate constraint holding both stops and their events. The timing fields are handed unchanged
 * to every constraint it creates.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainsTimetableConstraintEvent;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesTimetableConstraint;
import com.cyrilia.trilogy.simulation.MutableSimulationTimetable;
import com.cyrilia.trilogy.simulation.SimulationTimetable;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The private constructor is reached from the builder's build method, and all fields are final
 * once set.
 */
public class CreateTimetableConstraintSimTimetableTransformation implements SimulationTimetableTransformation {

    private static final Logger logger = LoggerFactory.getLogger(CreateTimetableConstraintSimTimetableTransformation.class);

    private final String stationCode;

    /**
     * Event for the first train's stop. It may be null, and transform then uses ARRIVAL.
     */
    private final MacroTrainsTimetableConstraintEvent firstTrainEvent;
    private final String firstTrainNumber;
    /**
     * Zero-based position among the first train's entries at stationCode, not among all its
     * entries: 0 picks its first visit to the station, 1 its second.
     */
    private final int firstTrainEntryIndex;

    /**
     * Event for the second train's stop. If it is null, transform uses DEPARTURE.
     */
    private final MacroTrainsTimetableConstraintEvent secondTrainEvent;
    private final String secondTrainNumber;
    private final int secondTrainEntryIndex;

    /**
     * These timing values and the description go as they are to each
     * MacroTrainCoursesTimetableConstraint. The builder's setters store them in seconds.
     */
    protected final int transferTime;

    protected final int minimumWaitingTime;

    protected final Integer departureDelaySoftLimit;

    protected final Integer departureDelayHardLimit;

    protected final String description;

    private CreateTimetableConstraintSimTimetableTransformation(
            String stationCode,
            MacroTrainsTimetableConstraintEvent firstTrainEvent, String firstTrainNumber, int firstTrainEntryIndex,
            MacroTrainsTimetableConstraintEvent secondTrainEvent, String secondTrainNumber, int secondTrainEntryIndex,
            int transferTime, int minimumWaitingTime, Integer departureDelaySoftLimit, Integer departureDelayHardLimit,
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
     * Returns true only when all of these hold: the station code is non-empty; both train numbers
     * have at least one course; every course of each number visits the station more times than its
     * entry index; and at least one first/second pair of chosen stops has earliest times at most
     * 12 hours apart. Each failure logs a warning naming both trains and the station.
     */
    private boolean isValid(SimulationTimetable originalTimetable) {
        if ((stationCode == null) || stationCode.isEmpty()) {
            logger.warn("CreateTimetableConstraint requires a valid station.");
            return false;
        }

        if (Iterables.isEmpty(originalTimetable.getCoursesByNumber(firstTrainNumber))) {
            logger.warn("CreateTimetableConstraint requires a valid first train. {} - {} @ {}", firstTrainNumber, secondTrainNumber, stationCode);
            return false;
        }

        if (Iterables.isEmpty(originalTimetable.getCoursesByNumber(secondTrainNumber))) {
            logger.warn("CreateTimetableConstraint requires a valid second train. {} - {} @ {}", firstTrainNumber, secondTrainNumber, stationCode);
            return false;
        }

        // Filtering to the station and skipping entryIndex leaves nothing when a course visits the
        // station entryIndex times or fewer. For example, index 1 with a single visit gives a
        // count of 0 and fails. The findFirst().get() calls below rely on this check to find an
        // entry.
        for (MacroTrainCourse firstTrain: originalTimetable.getCoursesByNumber(firstTrainNumber)) {

            if (firstTrain.getTrainPath()
                    .getEntries()
                    .stream()
                    .filter(e -> e.getStation().getCode().equals(stationCode))
                    .skip(firstTrainEntryIndex)
                    .count() == 0) {
                logger.warn("CreateTimetableConstraint requires a valid first train entry. {} - {} @ {}", firstTrainNumber, secondTrainNumber, stationCode);
                return false;
            }
        }

        for (MacroTrainCourse secondTrain: originalTimetable.getCoursesByNumber(secondTrainNumber)) {

            if (secondTrain.getTrainPath()
                    .getEntries()
                    .stream()
                    .filter(e -> e.getStation().getCode().equals(stationCode))
                    .skip(secondTrainEntryIndex)
                    .count() == 0) {
                logger.warn("CreateTimetableConstraint requires a valid second train entry. {} - {} @ {}", firstTrainNumber, secondTrainNumber, stationCode);
                return false;
            }
        }

        // Returns at the first qualifying pair. Pairs that are further apart do not make the input
        // invalid as long as one pair is within the window.
        for (MacroTrainCourse firstTrain: originalTimetable.getCoursesByNumber(firstTrainNumber)) {
            for (MacroTrainCourse secondTrain: originalTimetable.getCoursesByNumber(secondTrainNumber)) {
                MacroTrainPathEntry firstEntry = firstTrain.getTrainPath()
                        .getEntries()
                        .stream()
                        .filter(e -> e.getStation().getCode().equals(stationCode))
                        .skip(firstTrainEntryIndex)
                        .findFirst()
                        .get();

                MacroTrainPathEntry secondEntry = secondTrain.getTrainPath()
                        .getEntries()
                        .stream()
                        .filter(e -> e.getStation().getCode().equals(stationCode))
                        .skip(secondTrainEntryIndex)
                        .findFirst()
                        .get();

                // 12 * 60 * 60 gives 43200. Earliest times of 36000 and 75600 differ by 39600 and
                // pass, while 36000 and 82800 differ by 46800 and do not.
                if (Math.abs(firstEntry.getEarliestTime() - secondEntry.getEarliestTime()) <= (12 * 60 * 60)) {
                    return true;
                }
            }
        }

        logger.warn("CreateDispatchingRule requires two train entries less than 12 hours apart. {} - {} @ {}", firstTrainNumber, secondTrainNumber, stationCode);
        return false;
    }

    @Override
    public SimulationTimetable transform(SimulationTimetable originalTimetable) {
        // An invalid configuration is not thrown as an error: the same timetable object comes
        // back, so callers can tell only by comparing with the input whether anything was added.
        if (!isValid(originalTimetable)) {
            return originalTimetable;
        }

        // Constraints are registered on the mutable timetable returned by toMutable, and that
        // object is what transform returns.
        MutableSimulationTimetable newTimetable = originalTimetable.toMutable();

        // Every course with the first number is paired with every course with the second number.
        // With 2 and 3 courses that is 6 pairs, each considered separately.
        for (MacroTrainCourse firstTrain: newTimetable.getCoursesByNumber(firstTrainNumber)) {

            MacroTrainPathEntry firstEntry = firstTrain.getTrainPath()
                    .getEntries()
                    .stream()
                    .filter(e -> e.getStation().getCode().equals(stationCode))
                    .skip(firstTrainEntryIndex)
                    .findFirst()
                    .get();

            if (firstEntry == null) {
                continue;
            }

            for (MacroTrainCourse secondTrain: newTimetable.getCoursesByNumber(secondTrainNumber)) {
                MacroTrainPathEntry secondEntry = secondTrain.getTrainPath()
                        .getEntries()
                        .stream()
                        .filter(e -> e.getStation().getCode().equals(stationCode))
                        .skip(secondTrainEntryIndex)
                        .findFirst()
                        .get();

                if (secondEntry == null) {
                    continue;
                }

                // Uses the same 43200 window as isValid, so only nearby runs of the two train
                // numbers get linked.
                if (Math.abs(firstEntry.getEarliestTime() - secondEntry.getEarliestTime()) > (12 * 60 * 60)) {
                    continue;
                }

                // A new constraint is created per pair, each bound to newTimetable and carrying
                // the same timing limits and description.
                MacroTrainCoursesTimetableConstraint constraint = new MacroTrainCoursesTimetableConstraint(
                        newTimetable,
                        transferTime,
                        minimumWaitingTime,
                        departureDelaySoftLimit,
                        departureDelayHardLimit,
                        description);

                // The first train's stop is added before the second's. A null event means ARRIVAL
                // for the first train and DEPARTURE for the second.
                constraint.addEntry(
                        firstEntry,
                        (firstTrainEvent == null ? MacroTrainsTimetableConstraintEvent.ARRIVAL : firstTrainEvent));

                constraint.addEntry(
                        secondEntry,
                        (secondTrainEvent == null ? MacroTrainsTimetableConstraintEvent.DEPARTURE : secondTrainEvent));

                newTimetable.addTimetableConstraint(constraint);
            }
        }

        return newTimetable;
    }

    /**
     * Combines every field except description with the multiplier 59. This matches equals, which
     * also leaves description out.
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
     * Two transformations that differ only in description compare equal. Events are compared by
     * reference, while strings and the boxed delay limits use Objects.equals.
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
        final CreateTimetableConstraintSimTimetableTransformation other = (CreateTimetableConstraintSimTimetableTransformation) obj;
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
     * Starts the fluent builder. The station code is fixed here and is not checked until transform
     * calls isValid.
     */
    public static CreateTimetableConstraintSimTimetableTransformationBuilder atStation(String stationCode) {
        return new CreateTimetableConstraintSimTimetableTransformationBuilder(stationCode);
    }

    /**
     * Holds settings until build. Unset events stay null and are replaced in transform, and unset
     * entry indices stay 0.
     */
    public static class CreateTimetableConstraintSimTimetableTransformationBuilder {

        private final String stationCode;

        private MacroTrainsTimetableConstraintEvent firstTrainEvent;
        private String firstTrainNumber;
        private int firstTrainEntryIndex;

        private MacroTrainsTimetableConstraintEvent secondTrainEvent;
        private String secondTrainNumber;
        private int secondTrainEntryIndex;

        /**
         * Default transfer time is 120 seconds. Minimum waiting time defaults to 0.
         */
        protected int transferTime = 60 * 2;

        protected int minimumWaitingTime = 0;

        /**
         * Delay limits default to the constraint class's own defaults. The setters take int, so
         * they cannot reset a limit to null.
         */
        protected Integer departureDelaySoftLimit = MacroTrainCoursesTimetableConstraint.DEFAULT_DEPARTURE_DELAY_SOFT_LIMIT;

        protected Integer departureDelayHardLimit = MacroTrainCoursesTimetableConstraint.DEFAULT_DEPARTURE_DELAY_HARD_LIMIT;

        protected String description;

        public CreateTimetableConstraintSimTimetableTransformationBuilder(String stationCode) {
            this.stationCode = stationCode;
        }

        /**
         * Replaces any earlier first-train setting, so calling it twice keeps only the last
         * values.
         */
        public CreateTimetableConstraintSimTimetableTransformationBuilder withFirstTrain(String trainNumber, int entryIndex, MacroTrainsTimetableConstraintEvent event) {
            this.firstTrainNumber = trainNumber;
            this.firstTrainEvent = event;
            this.firstTrainEntryIndex = entryIndex;
            return this;
        }

        /**
         * Uses entry index 0, the train's first visit to the station.
         */
        public CreateTimetableConstraintSimTimetableTransformationBuilder withFirstTrain(String trainNumber, MacroTrainsTimetableConstraintEvent event) {
            return withFirstTrain(trainNumber, 0, event);
        }

        public CreateTimetableConstraintSimTimetableTransformationBuilder withSecondTrain(String trainNumber, int entryIndex, MacroTrainsTimetableConstraintEvent event) {
            this.secondTrainNumber = trainNumber;
            this.secondTrainEvent = event;
            this.secondTrainEntryIndex = entryIndex;
            return this;
        }

        public CreateTimetableConstraintSimTimetableTransformationBuilder withSecondTrain(String trainNumber, MacroTrainsTimetableConstraintEvent event) {
            return withSecondTrain(trainNumber, 0, event);
        }

        public CreateTimetableConstraintSimTimetableTransformationBuilder withTransferTimeSeconds(int timeSeconds) {
            this.transferTime = timeSeconds;
            return this;
        }

        /**
         * Each minute variant multiplies by 60 and delegates to its seconds setter, so 3 minutes
         * is stored as 180 seconds.
         */
        public CreateTimetableConstraintSimTimetableTransformationBuilder withTransferTimeMinutes(int timeMinutes) {
            return withTransferTimeSeconds(timeMinutes * 60);
        }

        public CreateTimetableConstraintSimTimetableTransformationBuilder withDepartureDelaySoftLimitSeconds(int delaySeconds) {
            this.departureDelaySoftLimit = delaySeconds;
            return this;
        }

        public CreateTimetableConstraintSimTimetableTransformationBuilder withDepartureDelaySoftLimitMinutes(int delayMinutes) {
            return withDepartureDelaySoftLimitSeconds(delayMinutes * 60);
        }

        public CreateTimetableConstraintSimTimetableTransformationBuilder withDepartureDelayHardLimitSeconds(int delaySeconds) {
            this.departureDelayHardLimit = delaySeconds;
            return this;
        }

        public CreateTimetableConstraintSimTimetableTransformationBuilder withDepartureDelayHardLimitMinutes(int delayMinutes) {
            return withDepartureDelayHardLimitSeconds(delayMinutes * 60);
        }

        public CreateTimetableConstraintSimTimetableTransformationBuilder withMinimumWaitingTimeSeconds(int timeSeconds) {
            this.minimumWaitingTime = timeSeconds;
            return this;
        }

        public CreateTimetableConstraintSimTimetableTransformationBuilder withMinimumWaitingTimeMinutes(int timeMinutes) {
            return withMinimumWaitingTimeSeconds(timeMinutes * 60);
        }

        public CreateTimetableConstraintSimTimetableTransformationBuilder withDescription(String description) {
            this.description = description;
            return this;
        }

        /**
         * May be called more than once. Each call creates a new transformation from the current
         * settings.
         */
        public CreateTimetableConstraintSimTimetableTransformation build() {
            return new CreateTimetableConstraintSimTimetableTransformation(
                    stationCode,
                    firstTrainEvent, firstTrainNumber, firstTrainEntryIndex,
                    secondTrainEvent, secondTrainNumber, secondTrainEntryIndex,
                    transferTime, minimumWaitingTime,
                    departureDelaySoftLimit, departureDelayHardLimit,
                    description);
        }
    }
}
