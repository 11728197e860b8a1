/*
 * Adds one dispatching rule at a station that links chosen path entries of two or more trains.
 * Each rule entry names a train, which occurrence of the station in that train's path to use, an
 * event and an optional guard expression. transform first checks every entry against the original
 * timetable and returns that timetable unchanged at the first missing train or station occurrence.
 * Only when all are found does it copy the timetable into a mutable one, resolve the entries again
 * in the copy and attach the rule. The nested builder collects entries in call order and requires
 * at least two.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainsDispatchingRule;
import com.cyrilia.trilogy.macro.train.MacroTrainsDispatchingRuleEvent;
import com.cyrilia.trilogy.macro.train.MacroTrainsDispatchingRuleSchedule;
import com.cyrilia.trilogy.macro.train.OperatingPeriod;
import com.cyrilia.trilogy.timetable.MutableTimetable;
import com.cyrilia.trilogy.timetable.Timetable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates an advanced dispatching rule over two or more trains path entries. If any of the trains or
 * entries within the station is not found this transformation does nothing
 *
 */
public class CreateAdvancedDispatchingRuleTimetableTransformation implements TimetableTransformation {

    private static final Logger logger = LoggerFactory.getLogger(CreateAdvancedDispatchingRuleTimetableTransformation.class);

    private final String stationCode;
    private final String description;
    private final List<AdvancedRuleEntry> advancedRuleEntries;
    /**
     * When null, a plain dispatching rule is created; otherwise a scheduled rule limited to this
     * period.
     */
    private final OperatingPeriod operatingPeriod;

    public CreateAdvancedDispatchingRuleTimetableTransformation(String stationCode, String description, List<AdvancedRuleEntry> entries, OperatingPeriod operatingPeriod) {
        this.stationCode = stationCode;
        this.description = description;
        this.advancedRuleEntries = entries;
        this.operatingPeriod = operatingPeriod;
    }

    @Override
    public Timetable transform(Timetable originalTimetable) {
        // The first pass only validates. Nothing is created until every train and entry has been
        // found, so a partly built rule is never added.
        for (AdvancedRuleEntry advancedRuleEntry : advancedRuleEntries) {
            String trainNumber = advancedRuleEntry.getTrainNumber();
            Optional<MacroTrain> maybeTrain = originalTimetable.getTrainByNumber(trainNumber);
            if (!maybeTrain.isPresent()) {
                logger.warn("CreateDispatchingRule requires a valid train. " + trainNumber + " was not found");
                // A single unresolved entry abandons the whole transformation and returns the
                // input timetable.
                return originalTimetable;
            }
            MacroTrain train = maybeTrain.get();
            //Find the i-th train path entry within the specified station
            int entryIndex = advancedRuleEntry.getEntryIndex();
            // Filters the path down to entries at the station and skips entryIndex of them. If the
            // path has three entries at the station, index 0 picks the first, index 2 the third,
            // and index 3 finds nothing. A negative index makes Stream.skip throw
            // IllegalArgumentException.
            Optional<MacroTrainPathEntry> maybeEntry = train.getTrainPath().getEntries().stream().filter(e -> e.getStation().getCode().equals(stationCode)).skip(entryIndex).findFirst();
            if (!maybeEntry.isPresent()) {
                logger.warn("CreateDispatchingRule requires a valid train entry. " + stationCode + "#" + entryIndex + " was not found");
                return originalTimetable;
            }
        }

        // The rule is built against the new timetable, and its entries are looked up there rather
        // than in the original.
        MutableTimetable newTimetable = originalTimetable.toMutable();
        // A MacroTrainsDispatchingRuleSchedule is used when a period is set; both rule types
        // receive the new timetable and the description.
        MacroTrainsDispatchingRule dispatchingRule = operatingPeriod == null
                ? new MacroTrainsDispatchingRule(newTimetable, description)
                : new MacroTrainsDispatchingRuleSchedule(newTimetable, description, operatingPeriod);
        for (AdvancedRuleEntry advancedRuleEntry : advancedRuleEntries) {
            String trainNumber = advancedRuleEntry.getTrainNumber();
            // get() relies on the first pass having found this train number in the original; it
            // throws NoSuchElementException if the copy lacks that train.
            MacroTrain train = newTimetable.getTrainByNumber(trainNumber).get();
            int entryIndex = advancedRuleEntry.getEntryIndex();
            // Uses the same filter-and-skip selection as the first pass, so it picks the same
            // station occurrence.
            MacroTrainPathEntry entry = train.getTrainPath().getEntries().stream().filter(e -> e.getStation().getCode().equals(stationCode)).skip(entryIndex).findFirst().get();
            MacroTrainsDispatchingRuleEvent event = advancedRuleEntry.getEvent();
            String guardExpression = advancedRuleEntry.getGuardExpression();
            // Entries are added to the rule in builder order.
            dispatchingRule.addEntry(entry, event, guardExpression);
        }
        newTimetable.addDispatchingRule(dispatchingRule);
        return newTimetable;
    }

    /**
     * Only the station code and the entries take part here. Two transformations that differ only
     * in description or operating period compare equal and get equal hashes.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 89 * hash + Objects.hashCode(this.stationCode);
        hash = 89 * hash + Objects.hashCode(this.advancedRuleEntries);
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
        final CreateAdvancedDispatchingRuleTimetableTransformation other = (CreateAdvancedDispatchingRuleTimetableTransformation) obj;
        if (!Objects.equals(this.stationCode, other.stationCode)) {
            return false;
        }
        if (!Objects.equals(this.advancedRuleEntries, other.advancedRuleEntries)) {
            return false;
        }
        return true;
    }

    /**
     * One train's part in the rule: the event, the train number, the occurrence index at the
     * station, and a guard expression that may be null.
     */
    public static class AdvancedRuleEntry {

        private final MacroTrainsDispatchingRuleEvent event;
        private final String trainNumber;
        private final int entryIndex;
        private final String guardExpression;

        public AdvancedRuleEntry(MacroTrainsDispatchingRuleEvent event, String trainNumber, int entryIndex, String guardExpression) {
            this.event = event;
            this.trainNumber = trainNumber;
            this.entryIndex = entryIndex;
            this.guardExpression = guardExpression;
        }

        public MacroTrainsDispatchingRuleEvent getEvent() {
            return event;
        }

        public String getTrainNumber() {
            return trainNumber;
        }

        public int getEntryIndex() {
            return entryIndex;
        }

        public String getGuardExpression() {
            return guardExpression;
        }

        @Override
        public int hashCode() {
            int hash = 7;
            hash = 29 * hash + Objects.hashCode(this.event);
            hash = 29 * hash + Objects.hashCode(this.trainNumber);
            // entryIndex enters the hash directly as an int.
            hash = 29 * hash + this.entryIndex;
            hash = 29 * hash + Objects.hashCode(this.guardExpression);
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
            final AdvancedRuleEntry other = (AdvancedRuleEntry) obj;
            if (this.entryIndex != other.entryIndex) {
                return false;
            }
            if (!Objects.equals(this.trainNumber, other.trainNumber)) {
                return false;
            }
            if (!Objects.equals(this.guardExpression, other.guardExpression)) {
                return false;
            }
            // The event is compared by reference, not with equals.
            if (this.event != other.event) {
                return false;
            }
            return true;
        }

    }

    /**
     * Starts a builder for a rule at the given station code.
     */
    public static CreateAdvancedDispatchingRuleTimetableTransformationBuilder atStation(String stationCode) {
        return new CreateAdvancedDispatchingRuleTimetableTransformationBuilder(stationCode);
    }

    public static class CreateAdvancedDispatchingRuleTimetableTransformationBuilder {

        private final String station;
        private String description;
        private final List<AdvancedRuleEntry> advancedRuleEntries = new ArrayList<>();
        private OperatingPeriod operatingPeriod;

        public CreateAdvancedDispatchingRuleTimetableTransformationBuilder(String station) {
            this.station = station;
        }

        public CreateAdvancedDispatchingRuleTimetableTransformationBuilder withOperatingPeriod(OperatingPeriod operatingPeriod) {
            this.operatingPeriod = operatingPeriod;
            return this;
        }
        
        public CreateAdvancedDispatchingRuleTimetableTransformationBuilder withDescription(String description) {
            this.description = description;
            return this;
        }

        /**
         * Appends entries in call order. The same train may be added more than once, for example
         * for two visits with different indexes.
         */
        public CreateAdvancedDispatchingRuleTimetableTransformationBuilder addTrain(String trainNumber, int entryIndex, MacroTrainsDispatchingRuleEvent event, String guardExpression) {
            advancedRuleEntries.add(new AdvancedRuleEntry(event, trainNumber, entryIndex, guardExpression));
            return this;
        }

        /**
         * The shorter overloads default the guard expression to null and the entry index to 0,
         * which is the first occurrence at the station.
         */
        public CreateAdvancedDispatchingRuleTimetableTransformationBuilder addTrain(String trainNumber, int entryIndex, MacroTrainsDispatchingRuleEvent event) {
            return addTrain(trainNumber, entryIndex, event, null);
        }

        public CreateAdvancedDispatchingRuleTimetableTransformationBuilder addTrain(String trainNumber, MacroTrainsDispatchingRuleEvent event, String guardExpression) {
            return addTrain(trainNumber, 0, event, guardExpression);
        }

        public CreateAdvancedDispatchingRuleTimetableTransformationBuilder addTrain(String trainNumber, MacroTrainsDispatchingRuleEvent event) {
            return addTrain(trainNumber, 0, event, null);
        }

        public CreateAdvancedDispatchingRuleTimetableTransformation build() {
            Preconditions.checkArgument(this.advancedRuleEntries != null, "At least two entries are required");
            // A single addTrain call is not enough; one entry fails here with
            // IllegalArgumentException.
            Preconditions.checkArgument(this.advancedRuleEntries.size() > 1, "At least two entries are required");
            // The builder's list is passed without copying, so later addTrain calls on this
            // builder also change the built transformation's entries.
            return new CreateAdvancedDispatchingRuleTimetableTransformation(station, description, advancedRuleEntries, operatingPeriod);
        }
    }
}
