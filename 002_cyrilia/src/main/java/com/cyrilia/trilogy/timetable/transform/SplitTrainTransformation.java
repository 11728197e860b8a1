/*
 * Splits each matching train into two trains at an intermediate path entry and rebuilds the
 * timetable around the split. transform first copies every train, replacing each split train with
 * a first half that keeps the original number and a second half renamed through a SedReplacement,
 * and records each split in a Replacement keyed by the original train. Three later passes then
 * re-point every connection, dispatching rule and timetable constraint entry at the new trains,
 * using that map and lookups by train number. The trains must therefore be added before those
 * passes run.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.google.common.base.Preconditions;
import com.google.common.base.VerifyException;
import com.cyrilia.trilogy.SedReplacement;
import com.cyrilia.trilogy.macro.train.LimitedTrainPath;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPath;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainsConnection;
import com.cyrilia.trilogy.macro.train.MacroTrainsDispatchingRule;
import com.cyrilia.trilogy.macro.train.MacroTrainsDispatchingRuleEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainsTimetableConstraint;
import com.cyrilia.trilogy.macro.train.MacroTrainsTimetableConstraintEntry;
import com.cyrilia.trilogy.rollingstock.model.TrainsetMatcher;
import com.cyrilia.trilogy.timetable.MutableTimetable;
import com.cyrilia.trilogy.timetable.Timetable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Splits matching trains into two trains at the first matching path entry.
 */
public class SplitTrainTransformation implements TimetableTransformation {

    private static final Logger logger = LoggerFactory.getLogger(SplitTrainTransformation.class);

    /**
     * A train is a split candidate only if at least one of these matches it.
     */
    private final List<MacroTrainMatcher> trainMatchers;
    /**
     * The first entry of a candidate's path that any of these matches becomes the pivot where the
     * train is cut.
     */
    private final List<MacroTrainPathEntryMatcher> pathEntryMatchers;
    /**
     * Sed-style expression that renames the second half, as set by the builder; when null or
     * empty, transform uses s/$/-bis/ instead.
     */
    private final String newTrainNumber;
    /**
     * Derived from newTrainNumber on the first transform call and reused by later calls; being
     * transient, XStream does not write it, and equals and hashCode ignore it.
     */
    private transient SedReplacement sedReplacement;

    /**
     * Private, so instances are created through SplitTrainTransformationBuilder, which checks the
     * path-entry matchers first.
     */
    private SplitTrainTransformation(
            List<MacroTrainMatcher> trainMatchers,
            List<MacroTrainPathEntryMatcher> pathEntryMatchers,
            String newTrainNumber) {
        this.trainMatchers = trainMatchers;
        this.pathEntryMatchers = pathEntryMatchers;
        this.newTrainNumber = newTrainNumber;
    }

    @Override
    public String toString() {
        var sb = new StringBuilder();
        sb.append("Duplicate train(s)");
        sb.append("matching ").append(trainMatchers.toString()).append(" ");
        sb.append("at entry matching ").append(pathEntryMatchers.toString());
        return sb.toString();
    }

    @Override
    public Timetable transform(Timetable originalTimetable) {
        // A null or empty newTrainNumber selects the default expression on every call, overwriting
        // any cached value.
        if (newTrainNumber == null || newTrainNumber.isEmpty()) {
            this.sedReplacement = new SedReplacement("s/$/-bis/");
        }
        // Otherwise the expression is built once and cached, so later changes could not reach it,
        // but newTrainNumber is final.
        if (sedReplacement == null) {
            this.sedReplacement = new SedReplacement(newTrainNumber);
        }
        // Target timetable that receives every train, connection, dispatching rule and constraint
        // rebuilt below.
        var newTimetable = originalTimetable.toEmptyMutable();

        // Maps each original train that was split to its two halves; the connection, rule and
        // constraint passes use it to tell split trains from copied ones.
        var replacements = new HashMap<MacroTrain, Replacement>();

        for (var train : originalTimetable.getTrains()) {

            // Each of the three filters below copies a non-qualifying train unchanged via
            // ensureNew, so every original train leaves exactly one or two trains in the new
            // timetable.
            if (!TimetableTransformationsUtil.anyMatch(trainMatchers, train)) {
                newTimetable.addTrain(train.ensureNew());
                continue;
            }

            var trainNumber = train.getTrainNumber();

            // A train whose number the expression does not match is kept whole, since its second
            // half could not be renamed.
            if (!sedReplacement.matches(trainNumber)) {
                newTimetable.addTrain(train.ensureNew());
                continue;
            }

            var trainPath = train.getTrainPath();
            if (!TimetableTransformationsUtil.anyMatch(pathEntryMatchers, trainPath.getEntries())) {
                newTimetable.addTrain(train.ensureNew());
                continue;
            }

            var firstEntryIndex = trainPath.getFirstEntry().getIndex();
            var lastEntryIndex = trainPath.getLastEntry().getIndex();
            // The pivot is the first matching entry, so a later matching entry never causes a
            // second split.
            var pivotEntryIndex = TimetableTransformationsUtil.firstMatchingIndex(pathEntryMatchers, trainPath.getEntries());

            // The pivot must lie strictly between origin and destination. With entries 0..5, a
            // pivot of 0 or 5 keeps the train whole, and a pivot of 3 gives halves 0..3 and 3..5.
            if (firstEntryIndex >= pivotEntryIndex || pivotEntryIndex >= lastEntryIndex) {
                newTimetable.addTrain(train.ensureNew());
                continue;
            }

            var pivotEntry = train.getTrainPath().getEntry(pivotEntryIndex);

            // Each half wraps its own clone of the path, so the halves do not share entry objects.
            // Both include the pivot entry, as the destination of the first half and the origin of
            // the second; entries keep their original indices, which the later passes rely on.
            var firstTrain = train.withPath(new LimitedTrainPath(trainPath.clonePath(), firstEntryIndex, pivotEntryIndex));
            // Only the second half is renamed, so the original number still resolves to the first
            // half in the lookups below.
            var secondTrain = train.withPath(new LimitedTrainPath(trainPath.clonePath(), pivotEntryIndex, lastEntryIndex))
                    .withTrainNumber(sedReplacement.replace(train.getTrainNumber()));

            newTimetable.addTrain(firstTrain);
            newTimetable.addTrain(secondTrain);

            replacements.put(train, new Replacement(pivotEntry, firstTrain, secondTrain));

            // If the pivot already belongs to a connection, the connection pass below joins both
            // halves to it; otherwise a new connection is created here to tie them together.
            if (pivotEntry.isConnection()) {
                continue;
            } else {
                // The new connection sits at the pivot's control point and uses the pivot's
                // minimum stop time.
                var newConnection = new MacroTrainsConnection(newTimetable, pivotEntry.getControlPoint(), pivotEntry.getMinimumStopTime(), String.format("Split trian %s", train));

                newConnection.addEntry(firstTrain.getDestinationEntry());
                newConnection.addEntry(secondTrain.getOriginEntry());

                newTimetable.addConnection(newConnection);
            }

        }

        // Rebuilds each original connection on the new timetable, replacing every entry with the
        // matching entry of the new train.
        for (var connection : originalTimetable.getConnections()) {
            var newConnection = new MacroTrainsConnection(newTimetable, connection);
            for (var connectionPathEntry : connection.getPathEntries()) {
                var train = connectionPathEntry.getMacroTrain();
                // Unsplit trains are found again by number; the entry at the same index is the
                // copy made by ensureNew.
                if (!replacements.containsKey(train)) {
                    var newTrain = newTimetable.getTrainByNumber(train.getTrainNumber())
                            .orElseThrow(VerifyException::new);
                    var newEntry = newTrain.getTrainPath().getEntry(connectionPathEntry.getIndex());
                    newConnection.addEntry(newEntry);
                    continue;
                }

                var replacement = replacements.get(train);

                var pivotIndex = replacement.pivotEntry.getIndex();

                // A connection at the pivot receives both halves: the first half's destination and
                // the second half's origin.
                if (connectionPathEntry.getIndex() == pivotIndex) {
                    newConnection.addEntry(replacement.firstReplacementTrain.getDestinationEntry());
                    newConnection.addEntry(replacement.secondReplacementTrain.getOriginEntry());
                } else if (connectionPathEntry.getIndex() > pivotIndex) {
                    // Entries after the pivot live only in the second half, found by the original
                    // index.
                    var newEntry = replacement.secondReplacementTrain.getTrainPath().getEntry(connectionPathEntry.getIndex());
                    newConnection.addEntry(newEntry);
                } else {
                    // Entries before the pivot live in the first half, which kept the original
                    // number, so a lookup by number finds it.
                    var newTrain = newTimetable.getTrainByNumber(train.getTrainNumber())
                            .orElseThrow(VerifyException::new);
                    var newEntry = newTrain.getTrainPath().getEntry(connectionPathEntry.getIndex());
                    newConnection.addEntry(newEntry);
                }
            }
            newTimetable.addConnection(newConnection);
        }

        // Dispatching rules are remapped the same way as connections, except at the pivot, where
        // the event picks one half.
        for (var dispatchingRule : originalTimetable.getDispatchingRules()) {
            var newDispatchingRule = new MacroTrainsDispatchingRule(newTimetable, dispatchingRule);
            for (var dispatchingRuleEntry : dispatchingRule.getDispatchingRuleEntries()) {
                var dispatchingRulePathEntry = dispatchingRuleEntry.getTrainPathEntry();
                var train = dispatchingRulePathEntry.getMacroTrain();

                if (!replacements.containsKey(train)) {
                    var newTrain = newTimetable.getTrainByNumber(train.getTrainNumber())
                            .orElseThrow(VerifyException::new);
                    var newPathEntry = newTrain.getTrainPath().getEntry(dispatchingRulePathEntry.getIndex());
                    newDispatchingRule.addEntry(newPathEntry, dispatchingRuleEntry);
                    continue;
                }

                var replacement = replacements.get(train);

                var pivotIndex = replacement.pivotEntry.getIndex();

                if (dispatchingRulePathEntry.getIndex() == pivotIndex) {
                    switch (dispatchingRuleEntry.getEvent()) {
                        // An ENTER event at the pivot stays with the arriving first half.
                        case ENTER ->
                            newDispatchingRule.addEntry(replacement.firstReplacementTrain.getDestinationEntry(), dispatchingRuleEntry);
                        // An EXIT event at the pivot moves to the departing second half.
                        case EXIT ->
                            newDispatchingRule.addEntry(replacement.secondReplacementTrain.getOriginEntry(), dispatchingRuleEntry);
                    }
                } else if (dispatchingRulePathEntry.getIndex() > pivotIndex) {
                    var newTrainPathEntry = replacement.secondReplacementTrain.getTrainPath().getEntry(dispatchingRulePathEntry.getIndex());
                    newDispatchingRule.addEntry(newTrainPathEntry, dispatchingRuleEntry);
                } else {
                    var newTrain = newTimetable.getTrainByNumber(train.getTrainNumber())
                            .orElseThrow(VerifyException::new);
                    var newPathEntry = newTrain.getTrainPath().getEntry(dispatchingRulePathEntry.getIndex());
                    newDispatchingRule.addEntry(newPathEntry, dispatchingRuleEntry);
                }
            }
            newTimetable.addDispatchingRule(newDispatchingRule);
        }

        // Timetable constraints follow the same remapping: ARRIVAL at the pivot goes to the first
        // half and DEPARTURE to the second half.
        for (var timetableConstraint : originalTimetable.getTimetableConstraints()) {
            var newTimetableConstraint = new MacroTrainsTimetableConstraint(newTimetable, timetableConstraint);
            for (var timetableConstraintEntry : timetableConstraint.getTimetableConstraintEntries()) {
                var dispatchingRulePathEntry = timetableConstraintEntry.getTrainPathEntry();
                var train = dispatchingRulePathEntry.getMacroTrain();

                if (!replacements.containsKey(train)) {
                    var newTrain = newTimetable.getTrainByNumber(train.getTrainNumber())
                            .orElseThrow(VerifyException::new);
                    var newPathEntry = newTrain.getTrainPath().getEntry(dispatchingRulePathEntry.getIndex());
                    newTimetableConstraint.addEntry(newPathEntry, timetableConstraintEntry);
                    continue;
                }

                var replacement = replacements.get(train);

                var pivotIndex = replacement.pivotEntry.getIndex();

                if (dispatchingRulePathEntry.getIndex() == pivotIndex) {
                    switch (timetableConstraintEntry.getEvent()) {
                        case ARRIVAL ->
                            newTimetableConstraint.addEntry(replacement.firstReplacementTrain.getDestinationEntry(), timetableConstraintEntry);
                        case DEPARTURE ->
                            newTimetableConstraint.addEntry(replacement.secondReplacementTrain.getOriginEntry(), timetableConstraintEntry);
                    }
                } else if (dispatchingRulePathEntry.getIndex() > pivotIndex) {
                    var newTrainPathEntry = replacement.secondReplacementTrain.getTrainPath().getEntry(dispatchingRulePathEntry.getIndex());
                    newTimetableConstraint.addEntry(newTrainPathEntry, timetableConstraintEntry);
                } else {
                    var newTrain = newTimetable.getTrainByNumber(train.getTrainNumber())
                            .orElseThrow(VerifyException::new);
                    var newPathEntry = newTrain.getTrainPath().getEntry(dispatchingRulePathEntry.getIndex());
                    newTimetableConstraint.addEntry(newPathEntry, timetableConstraintEntry);
                }
            }
            newTimetable.addTimetableConstraint(newTimetableConstraint);
        }

        // The result holds every train, connection, rule and constraint from the original
        // timetable, rebuilt against the new train objects.
        return newTimetable;
    }

    /**
     * Records one split so that the later passes can route each entry to the correct half by
     * comparing its index with the pivot index.
     */
    private static final class Replacement {

        // The path entry where the train is split: the first replacement
        // train terminates at this entry, and the second replacement train
        // originates at it.
        private final MacroTrainPathEntry pivotEntry;
        /**
         * Keeps the original train number and covers the path from the origin up to the pivot.
         */
        private final MacroTrain firstReplacementTrain;
        /**
         * Carries the renamed number and covers the path from the pivot to the destination.
         */
        private final MacroTrain secondReplacementTrain;

        public Replacement(
                MacroTrainPathEntry pivotEntry,
                MacroTrain firstReplacementTrain,
                MacroTrain secondReplacementTrain) {
            this.pivotEntry = pivotEntry;
            this.firstReplacementTrain = firstReplacementTrain;
            this.secondReplacementTrain = secondReplacementTrain;
        }

    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares; the cached sedReplacement is left out
        // because it is derived.
        int hash = 3;
        hash = 89 * hash + Objects.hashCode(this.trainMatchers);
        hash = 89 * hash + Objects.hashCode(this.pathEntryMatchers);
        hash = 89 * hash + Objects.hashCode(this.newTrainNumber);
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
        final SplitTrainTransformation other = (SplitTrainTransformation) obj;
        if (!Objects.equals(this.newTrainNumber, other.newTrainNumber)) {
            return false;
        }
        if (!Objects.equals(this.trainMatchers, other.trainMatchers)) {
            return false;
        }
        if (!Objects.equals(this.pathEntryMatchers, other.pathEntryMatchers)) {
            return false;
        }
        return true;
    }

    /**
     * Entry points that each start a builder with a naming rule for the second half; the matchers
     * are added through the inherited builder methods.
     */
    public static SplitTrainTransformationBuilder withNewTrainNumber(String newTrainNumber) {
        return new SplitTrainTransformationBuilder().withNewTrainNumber(newTrainNumber);
    }

    public static SplitTrainTransformationBuilder withSuffix(String suffix) {
        return new SplitTrainTransformationBuilder().withSuffix(suffix);
    }

    public static SplitTrainTransformationBuilder withPrefix(String prefix) {
        return new SplitTrainTransformationBuilder().withPrefix(prefix);

    }

    public static class SplitTrainTransformationBuilder extends AbstractTimetableTransformationBuilder<SplitTrainTransformation> {

        private String newTrainNumber;

        public SplitTrainTransformationBuilder withNewTrainNumber(String newTrainNumber) {
            this.newTrainNumber = newTrainNumber;
            return this;
        }

        /**
         * Builds a sed-style expression anchored at the end ($). A slash would end the replacement
         * text early, so it is rejected: suffix "X" yields s/$/X/.
         */
        public SplitTrainTransformationBuilder withSuffix(String suffix) {
            Preconditions.checkArgument(!suffix.contains("/"), "Suffix cannot contain a slash symbol.");
            return withNewTrainNumber("s/$/" + suffix + "/");
        }

        /**
         * Same as withSuffix, but anchored at the start (^), so prefix "X" yields s/^/X/.
         */
        public SplitTrainTransformationBuilder withPrefix(String prefix) {
            Preconditions.checkArgument(!prefix.contains("/"), "PRefix cannot contain a slash symbol.");
            return withNewTrainNumber("s/^/" + prefix + "/");
        }

        @Override
        protected SplitTrainTransformation build(
                List<MacroTrainMatcher> trainMatchers,
                List<MacroTrainPathEntryMatcher> pathEntryMatchers,
                List<TrainsetMatcher> trainsetMatchers) {
            // Without a path-entry matcher there could be no pivot, so an empty or null list is
            // refused at build time.
            Preconditions.checkArgument(pathEntryMatchers != null && !pathEntryMatchers.isEmpty(), "At least one PathEntryMatcher is required");
            return new SplitTrainTransformation(trainMatchers, pathEntryMatchers, newTrainNumber);
        }

    }

}
