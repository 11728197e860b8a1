/*
 * Adds one dispatching rule to a timetable, linking chosen visits of several trains to the same
 * station. Each entry names a train number, which visit to that station counts (by position), an
 * event and an optional guard expression. transform first checks that every train and visit
 * exists; if any is missing, it logs a warning and returns the original timetable untouched. Only
 * after that check does it copy the timetable into a mutable one and attach the new rule built
 * from that copy's entries. Instances come from atStation(...) and its builder, which requires at
 * least two entries.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainsDispatchingRuleEvent;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesDispatchingRule;
import com.cyrilia.trilogy.simulation.MutableSimulationTimetable;
import com.cyrilia.trilogy.simulation.SimulationTimetable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateAdvancedDispatchingRuleSimTimetableTransformation implements SimulationTimetableTransformation {

    private static final Logger logger = LoggerFactory.getLogger(CreateAdvancedDispatchingRuleSimTimetableTransformation.class);

    private final String stationCode;

    private final String description;

    private final List<AdvancedRuleEntry> advancedRuleEntries;

    public CreateAdvancedDispatchingRuleSimTimetableTransformation(String stationCode, String description,
            List<AdvancedRuleEntry> entries) {

        this.stationCode = stationCode;
        this.description = description;
        this.advancedRuleEntries = entries;
    }

    @Override
    public SimulationTimetable transform(SimulationTimetable originalTimetable) {
        // This validation pass runs before any copy is made, so a missing train or visit returns
        // the input as is, with no partial rule.
        for (AdvancedRuleEntry advancedRuleEntry : advancedRuleEntries) {
            String trainNumber = advancedRuleEntry.getTrainNumber();
            Optional<MacroTrainCourse> maybeTrain = originalTimetable.getCourseByNumber(trainNumber);
            if (!maybeTrain.isPresent()) {
                logger.warn("CreateDispatchingRule requires a valid train. " + trainNumber + " was not found");
                return originalTimetable;
            }

            MacroTrainCourse train = maybeTrain.get();
            int entryIndex = advancedRuleEntry.getEntryIndex();
            // entryIndex counts only entries at this station, starting at zero. For a train that
            // stops at the station twice, 0 picks the first visit and 1 the second. A negative
            // index makes Stream.skip throw IllegalArgumentException.
            Optional<MacroTrainPathEntry> maybeEntry
                    = train.getTrainPath().getEntries().stream()
                    .filter(e -> e.getStation().getCode().equals(stationCode))
                    .skip(entryIndex)
                    .findFirst();
            if (!maybeEntry.isPresent()) {
                logger.warn("CreateDispatchingRule requires a valid train entry. "
                        + stationCode + "#" + entryIndex + " was not found");
                return originalTimetable;
            }
        }

        // The rule is created against the mutable copy, and its entries are looked up again in
        // that copy, so the rule refers to entries of the timetable being returned.
        MutableSimulationTimetable newTimetable = originalTimetable.toMutable();
        MacroTrainCoursesDispatchingRule dispatchingRule
                = new MacroTrainCoursesDispatchingRule(newTimetable, description);

        for (AdvancedRuleEntry advancedRuleEntry : advancedRuleEntries) {
            String trainNumber = advancedRuleEntry.getTrainNumber();
            // The get calls rely on the first pass having found the same train and visit.
            MacroTrainCourse train = newTimetable.getCourseByNumber(trainNumber).get();
            int entryIndex = advancedRuleEntry.getEntryIndex();
            MacroTrainPathEntry entry
                    = train.getTrainPath().getEntries().stream()
                    .filter(e -> e.getStation().getCode().equals(stationCode))
                    .skip(entryIndex)
                    .findFirst().get();

            MacroTrainsDispatchingRuleEvent event = advancedRuleEntry.getEvent();
            String guardExpression = advancedRuleEntry.getGuardExpression();

            dispatchingRule.addEntry(entry, event, guardExpression);
        }

        newTimetable.addDispatchingRule(dispatchingRule);

        return newTimetable;
    }

    @Override
    public int hashCode() {
        // The description is left out of hashing here and of equals below, so two rules that
        // differ only in description compare as equal.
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
        final CreateAdvancedDispatchingRuleSimTimetableTransformation other = (CreateAdvancedDispatchingRuleSimTimetableTransformation) obj;
        if (!Objects.equals(this.stationCode, other.stationCode)) {
            return false;
        }
        if (!Objects.equals(this.advancedRuleEntries, other.advancedRuleEntries)) {
            return false;
        }
        return true;
    }

    /**
     * One participant in the rule. The values here are passed unchanged to
     * dispatchingRule.addEntry, and the guard expression may be null.
     */
    public static class AdvancedRuleEntry {

        private final MacroTrainsDispatchingRuleEvent event;

        private final String trainNumber;

        private final int entryIndex;

        private final String guardExpression;

        public AdvancedRuleEntry(MacroTrainsDispatchingRuleEvent event, String trainNumber,
                int entryIndex, String guardExpression) {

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
            // The event is compared by reference.
            if (this.event != other.event) {
                return false;
            }
            return true;
        }
    }

    public static CreateAdvancedDispatchingRuleTimetableTransformationBuilder atStation(String stationCode) {
        return new CreateAdvancedDispatchingRuleTimetableTransformationBuilder(stationCode);
    }

    /**
     * Collects entries in the order they are added, and that order is the order they are added to
     * the rule. The description is optional and may remain null.
     */
    public static class CreateAdvancedDispatchingRuleTimetableTransformationBuilder {

        private final String station;
        private String description;

        private final List<AdvancedRuleEntry> advancedRuleEntries = new ArrayList<>();

        public CreateAdvancedDispatchingRuleTimetableTransformationBuilder(String station) {
            this.station = station;
        }

        public CreateAdvancedDispatchingRuleTimetableTransformationBuilder withDescription(String description) {
            this.description = description;
            return this;
        }

        public CreateAdvancedDispatchingRuleTimetableTransformationBuilder addTrain(String trainNumber, int entryIndex,
                MacroTrainsDispatchingRuleEvent event, String guardExpression) {

            advancedRuleEntries.add(new AdvancedRuleEntry(event, trainNumber, entryIndex, guardExpression));
            return this;
        }

        public CreateAdvancedDispatchingRuleTimetableTransformationBuilder addTrain(String trainNumber, int entryIndex,
                MacroTrainsDispatchingRuleEvent event) {
            // The shorter addTrain overloads default entryIndex to 0 (the first visit to the
            // station) and the guard to null.
            return addTrain(trainNumber, entryIndex, event, null);
        }

        public CreateAdvancedDispatchingRuleTimetableTransformationBuilder addTrain(String trainNumber,
                MacroTrainsDispatchingRuleEvent event, String guardExpression) {
            return addTrain(trainNumber, 0, event, guardExpression);
        }

        public CreateAdvancedDispatchingRuleTimetableTransformationBuilder addTrain(String trainNumber,
                MacroTrainsDispatchingRuleEvent event) {
            return addTrain(trainNumber, 0, event, null);
        }

        public CreateAdvancedDispatchingRuleSimTimetableTransformation build() {
            Preconditions.checkArgument(advancedRuleEntries != null, "At least two entries are required");
            // A rule must link at least two visits; with one or zero entries,
            // IllegalArgumentException is thrown.
            Preconditions.checkArgument(advancedRuleEntries.size() > 1, "At least two entries are required");

            return new CreateAdvancedDispatchingRuleSimTimetableTransformation(
                    station,
                    description,
                    advancedRuleEntries);
        }
    }
}
