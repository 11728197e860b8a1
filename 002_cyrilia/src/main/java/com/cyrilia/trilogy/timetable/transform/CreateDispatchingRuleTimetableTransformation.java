/*
 * Adds, to a copy of a timetable, a dispatching rule that links one stop of a first train with one
 * stop of a second train at the same station. Instances come from the nested builder reached
 * through atStation, or are read from XML, in which case readResolve rejects a missing station,
 * event or train number and negative entry indices. When transform runs, isValid first looks for
 * both trains and their selected entries in the original timetable; on any miss it logs a warning
 * and the original comes back unchanged. Otherwise both entries are looked up again in a mutable
 * copy, joined into one rule, and the copy is returned.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainsDispatchingRule;
import com.cyrilia.trilogy.macro.train.MacroTrainsDispatchingRuleEvent;
import com.cyrilia.trilogy.timetable.MutableTimetable;
import com.cyrilia.trilogy.timetable.Timetable;

import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateDispatchingRuleTimetableTransformation implements TimetableTransformation {

    private static final Logger logger = LoggerFactory
            .getLogger(CreateDispatchingRuleTimetableTransformation.class);
    private final String station;
    private final String description;
    /**
     * Event of the first train's selected entry that the rule refers to; it is passed straight
     * into the rule entry.
     */
    private final MacroTrainsDispatchingRuleEvent firstTrainEvent;
    private final String firstTrainNumber;
    /**
     * Zero-based occurrence of station among the first train's path entries, so 1 picks the second
     * call at the station when a path passes it twice.
     */
    private final int firstTrainEntryIndex;
    /**
     * Optional delay limit in seconds for the first train; null leaves the first entry
     * unconditional, otherwise transform attaches a delay condition text to it.
     */
    private final Integer firstTrainMaxDelay;
    private final MacroTrainsDispatchingRuleEvent secondTrainEvent;
    private final String secondTrainNumber;
    private final int secondTrainEntryIndex;

    private CreateDispatchingRuleTimetableTransformation(String station, String description,
            MacroTrainsDispatchingRuleEvent firstTrainEvent, String firstTrainNumber, int firstTrainEntryIndex, Integer firstTrainMaxDelay,
            MacroTrainsDispatchingRuleEvent secondTrainEvent, String secondTrainNumber, int secondTrainEntryIndex) {
        this.station = station;
        this.description = description;
        this.firstTrainEvent = firstTrainEvent;
        this.firstTrainNumber = firstTrainNumber;
        this.firstTrainEntryIndex = firstTrainEntryIndex;
        this.firstTrainMaxDelay = firstTrainMaxDelay;
        this.secondTrainEvent = secondTrainEvent;
        this.secondTrainNumber = secondTrainNumber;
        this.secondTrainEntryIndex = secondTrainEntryIndex;
    }

    /**
     * Performs the same lookups that transform later repeats with unchecked get() calls, so any
     * change to the entry selection here must be mirrored there. Each failure is logged and
     * reported as false instead of being thrown.
     */
    private boolean isValid(Timetable originalTimetable) {
        if (station == null || station.isEmpty()) {
            logger.warn("CreateDispatchingRule requires a valid station.");
            return false;
        }
        Optional<MacroTrain> maybeFirstTrain = originalTimetable.getTrainByNumber(firstTrainNumber);
        if (!maybeFirstTrain.isPresent()) {
            logger.warn("CreateDispatchingRule requires a valid first train. " + firstTrainNumber + " was not found");
            return false;
        }
        Optional<MacroTrain> maybeSecondTrain = originalTimetable.getTrainByNumber(secondTrainNumber);
        if (!maybeSecondTrain.isPresent()) {
            logger.warn("CreateDispatchingRule requires a valid second train. " + secondTrainNumber + " was not found");
            return false;
        }
        MacroTrain firstTrain = maybeFirstTrain.get();
        MacroTrain secondTrain = maybeSecondTrain.get();
        // Keeps only entries whose station code equals station, then skips firstTrainEntryIndex of
        // them: with path stops A, B, A and index 1 the third entry is chosen, while index 2 finds
        // nothing and the check fails.
        Optional<MacroTrainPathEntry> maybeFirstTrainEntry = firstTrain.getTrainPath().getEntries().stream()
                .filter(e -> e.getStation().getCode().equals(station)).skip(firstTrainEntryIndex).findFirst();
        if (!maybeFirstTrainEntry.isPresent()) {
            logger.warn(
                    "CreateDispatchingRule requires a valid first train entry. " + station + "#" + firstTrainEntryIndex + " was not found");
            return false;
        }
        Optional<MacroTrainPathEntry> maybeSecondTrainEntry = secondTrain.getTrainPath().getEntries().stream()
                .filter(e -> e.getStation().getCode().equals(station)).skip(secondTrainEntryIndex).findFirst();
        if (!maybeSecondTrainEntry.isPresent()) {
            logger.warn(
                    "CreateDispatchingRule requires a valid second train entry. " + station + "#" + secondTrainEntryIndex + " was not found");
            return false;
        }
        return true;
    }

    @Override
    public Timetable transform(Timetable originalTimetable) {
        // An invalid rule leaves the input untouched, and the very same instance is returned.
        if (!isValid(originalTimetable)) {
            return originalTimetable;
        }
        MutableTimetable newTimetable = originalTimetable.toMutable();
        // The unconditional get() calls depend on isValid having found these trains and entries in
        // the original timetable.
        MacroTrain firstTrain = newTimetable.getTrainByNumber(firstTrainNumber).get();
        MacroTrain secondTrain = newTimetable.getTrainByNumber(secondTrainNumber).get();
        MacroTrainPathEntry firstEntry = firstTrain.getTrainPath().getEntries().stream()
                .filter(e -> e.getStation().getCode().equals(station)).skip(firstTrainEntryIndex).findFirst().get();
        MacroTrainPathEntry secondEntry = secondTrain.getTrainPath().getEntries().stream()
                .filter(e -> e.getStation().getCode().equals(station)).skip(secondTrainEntryIndex).findFirst().get();
        MacroTrainsDispatchingRule rule = new MacroTrainsDispatchingRule(newTimetable, description);
        // Only the first train carries a condition. The delay is compared against arrival when the
        // event is ENTER at a stop that is not the train's origin, and against departure in every
        // other case. With a limit of 300 and ENTER at an intermediate stop the text is estimated
        // arrival delay <= 300; at the origin it becomes estimated departure delay <= 300.
        if (firstTrainMaxDelay != null) {
            if (firstTrainEvent == MacroTrainsDispatchingRuleEvent.ENTER && !firstEntry.isOrigin()) {
                rule.addEntry(firstEntry, firstTrainEvent, "estimated arrival delay <= " + firstTrainMaxDelay);
            } else {
                rule.addEntry(firstEntry, firstTrainEvent, "estimated departure delay <= " + firstTrainMaxDelay);
            }
        } else {
            rule.addEntry(firstEntry, firstTrainEvent);
        }
        // The second entry never gets a condition, and entries are added first train first.
        rule.addEntry(secondEntry, secondTrainEvent);
        newTimetable.addDispatchingRule(rule);
        return newTimetable;
    }

    /**
     * Runs after deserialization to reject instances whose XML lacks a station, either event or
     * either train number, or carries a negative entry index. Description and firstTrainMaxDelay
     * may be absent. Returning this keeps the deserialized object itself.
     */
    public Object readResolve() {
        if (station == null || station.isEmpty()) {
            throw new IllegalStateException("CreateDispatchingRule requires a valid station.");
        } else if (firstTrainEvent == null) {
            throw new IllegalStateException("Missing 'firstTrainEvent' in CreateDispatchingRule transformation");
        } else if (secondTrainEvent == null) {
            throw new IllegalStateException("Missing 'secondTrainEvent' in CreateDispatchingRule transformation");
        } else if (firstTrainNumber == null || firstTrainNumber.isEmpty()) {
            throw new IllegalStateException("Missing 'firstTrain' in CreateDispatchingRule transformation");
        } else if (secondTrainNumber == null || secondTrainNumber.isEmpty()) {
            throw new IllegalStateException("Missing 'secondTrain' in CreateDispatchingRule transformation");
        } else if (station == null || station.isEmpty()) {
            throw new IllegalStateException("CreateDispatchingRule requires a valid station.");
        } else if (firstTrainEntryIndex < 0) {
            throw new IllegalStateException("Negative 'firstTrainEntryIndex' in CreateDispatchingRule transformation");
        } else if (secondTrainEntryIndex < 0) {
            throw new IllegalStateException("Negative 'secondTrainEntryIndex' in CreateDispatchingRule transformation");
        }
        return this;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 83 * hash + Objects.hashCode(this.station);
        hash = 83 * hash + Objects.hashCode(this.firstTrainEvent);
        hash = 83 * hash + Objects.hashCode(this.firstTrainNumber);
        hash = 83 * hash + this.firstTrainEntryIndex;
        hash = 83 * hash + Objects.hashCode(this.firstTrainMaxDelay);
        hash = 83 * hash + Objects.hashCode(this.secondTrainEvent);
        hash = 83 * hash + Objects.hashCode(this.secondTrainNumber);
        hash = 83 * hash + this.secondTrainEntryIndex;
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
        // Comparing getClass rather than using instanceof makes an instance of any subclass
        // unequal to an instance of this class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CreateDispatchingRuleTimetableTransformation other = (CreateDispatchingRuleTimetableTransformation) obj;
        if (this.firstTrainEntryIndex != other.firstTrainEntryIndex) {
            return false;
        }
        if (this.secondTrainEntryIndex != other.secondTrainEntryIndex) {
            return false;
        }
        if (!Objects.equals(this.station, other.station)) {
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
        if (!Objects.equals(this.firstTrainMaxDelay, other.firstTrainMaxDelay)) {
            return false;
        }
        if (this.secondTrainEvent != other.secondTrainEvent) {
            return false;
        }
        return true;
    }

    /**
     * Starts a builder with the station fixed. Entry indices default to 0, the first stop at the
     * station, and the builder performs no checks of its own.
     */
    public static CreateDispatchingRuleTimetableTransformationBuilder atStation(String stationCode) {
        return new CreateDispatchingRuleTimetableTransformationBuilder(stationCode);
    }

    public static class CreateDispatchingRuleTimetableTransformationBuilder {

        private final String station;
        private String description;
        private MacroTrainsDispatchingRuleEvent firstTrainEvent;
        private String firstTrainNumber;
        private int firstTrainEntryIndex;
        private Integer firstTrainMaxDelay;
        private MacroTrainsDispatchingRuleEvent secondTrainEvent;
        private String secondTrainNumber;
        private int secondTrainEntryIndex;

        public CreateDispatchingRuleTimetableTransformationBuilder(String station) {
            this.station = station;
        }

        public CreateDispatchingRuleTimetableTransformationBuilder withDescription(String description) {
            this.description = description;
            return this;
        }

        public CreateDispatchingRuleTimetableTransformationBuilder withFirstTrain(String trainNumber, int entryIndex, MacroTrainsDispatchingRuleEvent event) {
            this.firstTrainNumber = trainNumber;
            this.firstTrainEvent = event;
            this.firstTrainEntryIndex = entryIndex;
            return this;
        }

        /**
         * Selects the train's first entry at the station.
         */
        public CreateDispatchingRuleTimetableTransformationBuilder withFirstTrain(String trainNumber, MacroTrainsDispatchingRuleEvent event) {
            return withFirstTrain(trainNumber, 0, event);
        }

        public CreateDispatchingRuleTimetableTransformationBuilder withSecondTrain(String trainNumber, int entryIndex, MacroTrainsDispatchingRuleEvent event) {
            this.secondTrainNumber = trainNumber;
            this.secondTrainEvent = event;
            this.secondTrainEntryIndex = entryIndex;
            return this;
        }

        public CreateDispatchingRuleTimetableTransformationBuilder withSecondTrain(String trainNumber, MacroTrainsDispatchingRuleEvent event) {
            return withSecondTrain(trainNumber, 0, event);
        }

        public CreateDispatchingRuleTimetableTransformationBuilder withMaxDelaySeconds(Integer delaySeconds) {
            this.firstTrainMaxDelay = delaySeconds;
            return this;
        }

        /**
         * Converts to seconds before storing, so 5 minutes becomes 300.
         */
        public CreateDispatchingRuleTimetableTransformationBuilder withMaxDelayMinutes(Integer delayMinutes) {
            return withMaxDelaySeconds(delayMinutes * 60);
        }

        /**
         * Passes the values as collected. A missing train or station surfaces only later, as a
         * warning in transform or an exception in readResolve.
         */
        public CreateDispatchingRuleTimetableTransformation build() {
            return new CreateDispatchingRuleTimetableTransformation(station, description, firstTrainEvent, firstTrainNumber, firstTrainEntryIndex,
                    firstTrainMaxDelay, secondTrainEvent, secondTrainNumber, secondTrainEntryIndex);
        }
    }
}
