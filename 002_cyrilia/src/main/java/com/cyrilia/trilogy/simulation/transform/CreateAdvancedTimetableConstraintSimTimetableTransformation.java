/*
 * Builds a timetable transformation that adds one timetable constraint linking chosen stops of
 * several trains. Each AdvancedConstraintEntry names a train number, a station code, which visit
 * to that station to use (entryIndex), an event and an optional guard expression. transform first
 * checks every entry against the input timetable and returns that timetable untouched on the first
 * miss. Only when all entries match does it make a mutable copy, resolve each entry again on the
 * copy, add the entries to a new MacroTrainCoursesTimetableConstraint and attach that constraint.
 * The nested builders collect the entries and settings, and build requires at least two entries.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.ObjectUtils;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainsTimetableConstraintEvent;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesTimetableConstraint;
import com.cyrilia.trilogy.simulation.MutableSimulationTimetable;
import com.cyrilia.trilogy.simulation.SimulationTimetable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateAdvancedTimetableConstraintSimTimetableTransformation implements SimulationTimetableTransformation {

    private static final Logger logger = LoggerFactory.getLogger(CreateAdvancedTimetableConstraintSimTimetableTransformation.class);
    
    /**
     * Used as the second argument to coalesce with each entry's station code when path entries are
     * matched; atStation sets it, and atMultipleStations leaves it null.
     */
    private final String defaultStationCode;
    /**
     * Entries are added to the constraint in list order; the list is the builder's own list, taken
     * without copying.
     */
    private final List<AdvancedConstraintEntry> advancedConstraintEntries;
    /**
     * Time values are seconds: the builder's minute setters multiply by 60, and the XStream
     * configurer registers DurationToSecondsSingleValueConverter on these fields.
     */
    protected final int transferTime;
    protected final int minimumWaitingTime;
    /**
     * Boxed so they can be null; both limits are handed unchanged to the
     * MacroTrainCoursesTimetableConstraint constructor.
     */
    protected final Integer departureDelaySoftLimit;
    protected final Integer departureDelayHardLimit;
    protected final String description;

    public CreateAdvancedTimetableConstraintSimTimetableTransformation(String stationCode, int transferTime, int minimumWaitingTime, Integer departureDelaySoftLimit, Integer departureDelayHardLimit, String description, List<AdvancedConstraintEntry> advancedConstraintEntries) {
        this.defaultStationCode = stationCode;
        this.advancedConstraintEntries = advancedConstraintEntries;
        this.transferTime = transferTime;
        this.minimumWaitingTime = minimumWaitingTime;
        this.departureDelaySoftLimit = departureDelaySoftLimit;
        this.departureDelayHardLimit = departureDelayHardLimit;
        this.description = description;
    }
    
    /**
     * Returns either the original timetable, with a warning logged, when any train or stop cannot
     * be matched, or the object from toMutable with one extra constraint; every change goes to
     * that object.
     */
    @Override
    public SimulationTimetable transform(SimulationTimetable originalTimetable) {
        
        // See if all specified trains and station were specified
        for (AdvancedConstraintEntry advancedConstraintEntry: this.advancedConstraintEntries) {
            final String trainNumber = advancedConstraintEntry.getTrainNumber();
            final Optional<MacroTrainCourse> maybeTrain = originalTimetable.getCourseByNumber(trainNumber);
            if (!maybeTrain.isPresent()) {
                logger.warn("CreateTimetableConstraint requires a valid train. "+trainNumber+" was not found");
                return originalTimetable;
            }
            final MacroTrainCourse train = maybeTrain.get();
            // entryIndex picks the occurrence of the station in the train's path, counted from
            // zero: for a path A, B, A and station A, index 0 is the first A, index 1 the second,
            // and index 2 finds nothing. A negative index makes skip throw
            // IllegalArgumentException.
            final int entryIndex = advancedConstraintEntry.getEntryIndex();
            // Check if entry index is valid
            final Optional<MacroTrainPathEntry> maybeEntry = train.getTrainPath().getEntries().stream()
                .filter(e -> e.getStation().getCode().equals(ObjectUtils.coalesce(advancedConstraintEntry.stationCode, this.defaultStationCode)))
                .skip(entryIndex)
                .findFirst();
            // One unmatched entry aborts the whole transformation, so a constraint is never built
            // from only some of the entries.
            if (!maybeEntry.isPresent()) {
                logger.warn("CreateTimetableConstraint requires a valid train entry. "+advancedConstraintEntry.stationCode + "#" + entryIndex +" was not found");
                return originalTimetable;
            }
        }
        
        // OK, so, the stations and trains were all successfully matched. Let's 
        // create our new timetable constraint
        final MutableSimulationTimetable newTimetable = originalTimetable.toMutable();
        // The constraint is created against the new timetable before any entries are added, and is
        // attached to it only after all entries are in.
        final MacroTrainCoursesTimetableConstraint timetableConstraint = new MacroTrainCoursesTimetableConstraint(newTimetable, transferTime, minimumWaitingTime, departureDelaySoftLimit, departureDelayHardLimit, description);
        
        for (AdvancedConstraintEntry advancedConstraintEntry: this.advancedConstraintEntries) {
            final String trainNumber = advancedConstraintEntry.getTrainNumber();
            // The unchecked get() calls here and below rely on the first loop having matched every
            // entry; that holds only while the copy exposes the same courses and path entries as
            // the original.
            final MacroTrainCourse train = newTimetable.getCourseByNumber(trainNumber).get();
            final int entryIndex = advancedConstraintEntry.getEntryIndex();
            // Same lookup as in the validation loop; the two must stay identical, or a stop that
            // passed validation could fail here.
            final MacroTrainPathEntry entry = train.getTrainPath().getEntries().stream()
                .filter(e -> e.getStation().getCode().equals(ObjectUtils.coalesce(advancedConstraintEntry.stationCode, this.defaultStationCode)))
                .skip(entryIndex)  
                .findFirst()
                .get();
            final MacroTrainsTimetableConstraintEvent event = advancedConstraintEntry.getEvent();
            final String guardExpression = advancedConstraintEntry.getGuardExpression();
            // A null guard expression comes from the builder overloads that omit one and is passed
            // on as is.
            timetableConstraint.addEntry(entry, event, guardExpression);
        }
        
        // With an empty entry list, which only the constructor allows because build demands two,
        // both loops are skipped and a constraint without entries is still attached.
        newTimetable.addTimetableConstraint(timetableConstraint);
        return newTimetable;
    }

    /**
     * The hash and equals leave out the description, so two transformations that differ only in
     * that field count as equal.
     */
    @Override
    public int hashCode() {
        // Uses a 53-multiplier combination over the same fields that equals compares, so equal
        // transformations hash equally; the list contributes through List.hashCode, which depends
        // on entry order.
        int hash = 7;
        hash = 53 * hash + Objects.hashCode(this.defaultStationCode);
        hash = 53 * hash + Objects.hashCode(this.advancedConstraintEntries);
        hash = 53 * hash + this.transferTime;
        hash = 53 * hash + this.minimumWaitingTime;
        hash = 53 * hash + Objects.hashCode(this.departureDelaySoftLimit);
        hash = 53 * hash + Objects.hashCode(this.departureDelayHardLimit);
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
        final CreateAdvancedTimetableConstraintSimTimetableTransformation other = (CreateAdvancedTimetableConstraintSimTimetableTransformation) obj;
        if (this.transferTime != other.transferTime) {
            return false;
        }
        if (this.minimumWaitingTime != other.minimumWaitingTime) {
            return false;
        }
        if (!Objects.equals(this.defaultStationCode, other.defaultStationCode)) {
            return false;
        }
        // Lists compare element by element in order, so the same entries in a different order make
        // two transformations unequal.
        if (!Objects.equals(this.advancedConstraintEntries, other.advancedConstraintEntries)) {
            return false;
        }
        if (!Objects.equals(this.departureDelaySoftLimit, other.departureDelaySoftLimit)) {
            return false;
        }
        if (!Objects.equals(this.departureDelayHardLimit, other.departureDelayHardLimit)) {
            return false;
        }
        return true;
    }
    
    /**
     * One train stop in a constraint: train number, optional station code, zero-based occurrence
     * of that station in the train's path, event, and optional guard expression; all fields are
     * final.
     */
    public static class AdvancedConstraintEntry {
        private final MacroTrainsTimetableConstraintEvent event;
        private final String trainNumber;
        private final String stationCode;
        private final int entryIndex;
        private final String guardExpression;
        
        public AdvancedConstraintEntry(MacroTrainsTimetableConstraintEvent event, String trainNumber, String stationCode, int entryIndex, String guardExpression) {
            this.event = event;
            this.trainNumber = trainNumber;
            this.stationCode = stationCode;
            this.entryIndex = entryIndex;
            this.guardExpression = guardExpression;
        }

        public MacroTrainsTimetableConstraintEvent getEvent() {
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

        public String getStationCode() {
            return stationCode;
        }

        @Override
        public int hashCode() {
            // Covers all five fields, which matches the fields compared in equals.
            int hash = 7;
            hash = 29 * hash + Objects.hashCode(this.event);
            hash = 29 * hash + Objects.hashCode(this.trainNumber);
            hash = 29 * hash + Objects.hashCode(this.stationCode);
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
            final AdvancedConstraintEntry other = (AdvancedConstraintEntry) obj;
            if (this.entryIndex != other.entryIndex) {
                return false;
            }
            if (!Objects.equals(this.trainNumber, other.trainNumber)) {
                return false;
            }
            if (!Objects.equals(this.stationCode, other.stationCode)) {
                return false;
            }
            if (!Objects.equals(this.guardExpression, other.guardExpression)) {
                return false;
            }
            // The event is compared by reference rather than with equals.
            if (this.event != other.event) {
                return false;
            }
            return true;
        }
        
        
    }
    
    /*
     * Fluent API
     */
    
    public static CreateAdvancedSingleStationSimTimetableConstraintTimetableTransformationBuilder atStation(String stationCode) {
        // Entry point for constraints where every stop is at one station: entries added through
        // the returned builder carry a null station code, and transform coalesces it with
        // stationCode.
        return new CreateAdvancedSingleStationSimTimetableConstraintTimetableTransformationBuilder(stationCode);
    }
    
    public static CreateAdvancedTimetableConstraintSimTimetableTransformationBuilder atMultipleStations() {
        // Entry point where each entry names its own station; this builder keeps no default
        // station, so each addTrain call supplies the station to match.
        return new CreateAdvancedTimetableConstraintSimTimetableTransformationBuilder();
    }
    
    /**
     * Holds the settings shared by both builders. Each setter returns the base type, which has no
     * addTrain, so in a chain the addTrain calls must come before any setting.
     */
    public static class CreateAdvancedTimetableConstraintSimTimetableTransformationBuilderBase {
        
        private final String defaultStationCode;
        
        /**
         * Defaults are 120 seconds of transfer time, no minimum wait, and delay limits from
         * MacroTrainCoursesTimetableConstraint's constants; description stays null unless set.
         */
        protected int transferTime = 120;
        protected int minimumWaitingTime = 0;
        protected Integer departureDelaySoftLimit = MacroTrainCoursesTimetableConstraint.DEFAULT_DEPARTURE_DELAY_SOFT_LIMIT;
        protected Integer departureDelayHardLimit = MacroTrainCoursesTimetableConstraint.DEFAULT_DEPARTURE_DELAY_HARD_LIMIT;
        protected String description;
        
        /**
         * Filled by the subclasses' addTrain methods and handed to the built transformation
         * without copying, so entries added after build also appear in transformations already
         * built from this builder.
         */
        protected final List<AdvancedConstraintEntry> advancedConstraintEntries = new ArrayList<>();
        
        public CreateAdvancedTimetableConstraintSimTimetableTransformationBuilderBase(String defaultStationCode) {
            this.defaultStationCode = defaultStationCode;
        }

        public CreateAdvancedTimetableConstraintSimTimetableTransformationBuilderBase withTransferTimeSeconds(int timeSeconds) {
            this.transferTime = timeSeconds;
            return this;
        }
        
        public CreateAdvancedTimetableConstraintSimTimetableTransformationBuilderBase withTransferTimeMinutes(int timeMinutes) {
            // Minutes are converted with int arithmetic, for example 3 becomes 180; values above
            // Integer.MAX_VALUE / 60, which is 35791394, overflow.
            return withTransferTimeSeconds(timeMinutes * 60);
        }
        
        public CreateAdvancedTimetableConstraintSimTimetableTransformationBuilderBase withDepartureDelaySoftLimitSeconds(int delaySeconds) {
            this.departureDelaySoftLimit = delaySeconds;
            return this;
        }
        
        public CreateAdvancedTimetableConstraintSimTimetableTransformationBuilderBase withDepartureDelaySoftLimitMinutes(int delayMinutes) {
            // Same minute-to-seconds conversion and overflow bound as the transfer time.
            return withDepartureDelaySoftLimitSeconds(delayMinutes * 60);
        }
        
        public CreateAdvancedTimetableConstraintSimTimetableTransformationBuilderBase withDepartureDelayHardLimitSeconds(int delaySeconds) {
            this.departureDelayHardLimit = delaySeconds;
            return this;
        }
        
        public CreateAdvancedTimetableConstraintSimTimetableTransformationBuilderBase withDepartureDelayHardLimitMinutes(int delayMinutes) {
            // Same conversion as the soft limit; the soft and hard limits are set independently,
            // and nothing here checks one against the other.
            return withDepartureDelayHardLimitSeconds(delayMinutes * 60);
        }
        
        public CreateAdvancedTimetableConstraintSimTimetableTransformationBuilderBase withMinimumWaitingTimeSeconds(int timeSeconds) {
            this.minimumWaitingTime = timeSeconds;
            return this;
        }
        
        public CreateAdvancedTimetableConstraintSimTimetableTransformationBuilderBase withMinimumWaitingTimeMinutes(int timeMinutes) {
            return withMinimumWaitingTimeSeconds(timeMinutes * 60);
        }
        
        public CreateAdvancedTimetableConstraintSimTimetableTransformationBuilderBase withDescription(String description) {
            this.description = description;
            return this;
        }
        
        public CreateAdvancedTimetableConstraintSimTimetableTransformation build() {
            Preconditions.checkArgument(this.advancedConstraintEntries != null, "At least two entries are required");
            // Fewer than two entries makes Guava's Preconditions throw IllegalArgumentException;
            // for example, a builder with a single addTrain call fails here.
            Preconditions.checkArgument(this.advancedConstraintEntries.size() > 1, "At least two entries are required");
            return new CreateAdvancedTimetableConstraintSimTimetableTransformation(defaultStationCode, transferTime, minimumWaitingTime, departureDelaySoftLimit, departureDelayHardLimit, description, advancedConstraintEntries);
        }
    }
    
    public static class CreateAdvancedTimetableConstraintSimTimetableTransformationBuilder extends CreateAdvancedTimetableConstraintSimTimetableTransformationBuilderBase {

        public CreateAdvancedTimetableConstraintSimTimetableTransformationBuilder() {
            // No default station is kept for this builder.
            super(null);
        }
        
        /**
         * Entries are appended in call order; the overloads without entryIndex use 0, the train's
         * first visit to that station, and those without a guard pass null.
         */
        public CreateAdvancedTimetableConstraintSimTimetableTransformationBuilder addTrain(String trainNumber, String stationCode, int entryIndex, MacroTrainsTimetableConstraintEvent event, String guardExpression) {
            this.advancedConstraintEntries.add(new AdvancedConstraintEntry(event, trainNumber, stationCode, entryIndex, guardExpression));
            return this;
        }
        
        public CreateAdvancedTimetableConstraintSimTimetableTransformationBuilder addTrain(String trainNumber, String stationCode, int entryIndex, MacroTrainsTimetableConstraintEvent event) {
            return addTrain(trainNumber, stationCode, entryIndex, event, null);
        }
        
        public CreateAdvancedTimetableConstraintSimTimetableTransformationBuilder addTrain(String trainNumber, String stationCode, MacroTrainsTimetableConstraintEvent event, String guardExpression) {
            return addTrain(trainNumber, stationCode, 0, event, guardExpression);
        }
        
        public CreateAdvancedTimetableConstraintSimTimetableTransformationBuilder addTrain(String trainNumber, String stationCode, MacroTrainsTimetableConstraintEvent event) {
            return addTrain(trainNumber, stationCode, 0, event, null);
        }
    }
    
    /**
     * Shortcut for when all entries are on the same stationCode
     */
    public static class CreateAdvancedSingleStationSimTimetableConstraintTimetableTransformationBuilder extends CreateAdvancedTimetableConstraintSimTimetableTransformationBuilderBase {
        public CreateAdvancedSingleStationSimTimetableConstraintTimetableTransformationBuilder(String stationCode) {
            super(stationCode);
        }
        
        public CreateAdvancedSingleStationSimTimetableConstraintTimetableTransformationBuilder addTrain(String trainNumber, int entryIndex, MacroTrainsTimetableConstraintEvent event, String guardExpression) {
            // Leaves the entry's station code null, so the lookup in transform coalesces it with
            // the station given to atStation.
            this.advancedConstraintEntries.add(new AdvancedConstraintEntry(event, trainNumber, null, entryIndex, guardExpression));
            return this;
        }
        
        public CreateAdvancedSingleStationSimTimetableConstraintTimetableTransformationBuilder addTrain(String trainNumber, int entryIndex, MacroTrainsTimetableConstraintEvent event) {
            return addTrain(trainNumber, entryIndex, event, null);
        }
        
        public CreateAdvancedSingleStationSimTimetableConstraintTimetableTransformationBuilder addTrain(String trainNumber, MacroTrainsTimetableConstraintEvent event, String guardExpression) {
            // Without an index, the first visit (index 0) is used.
            return addTrain(trainNumber, 0, event, guardExpression);
        }
        
        public CreateAdvancedSingleStationSimTimetableConstraintTimetableTransformationBuilder addTrain(String trainNumber, MacroTrainsTimetableConstraintEvent event) {
            return addTrain(trainNumber, 0, event, null);
        }
    }
}
